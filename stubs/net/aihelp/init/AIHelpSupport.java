// Stand-in for the AIHelp customer-service SDK (net.aihelp.init.AIHelpSupport): its screen is a plain dialog showing the user info it was given.
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class AIHelpSupport {

    private static final Map<String, String> userInfo = new LinkedHashMap<>();

    /** Replaces the user info the service screen shows. */
    public static synchronized void updateUserInfo(Map<String, String> info) {
        userInfo.clear();
        userInfo.putAll(info);
    }

    /** Opens the customer-service screen over the activity (call on the main thread). */
    public static void show(Activity activity) {
        StringBuilder text = new StringBuilder();
        synchronized (AIHelpSupport.class) {
            for (Map.Entry<String, String> e : userInfo.entrySet()) {
                text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("Customer service")
                .setMessage(text.length() == 0 ? "No user info" : text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
