// Stand-in for AndroidX Core (androidx.core.app.ActivityCompat, AAR-only): hands on to the platform call.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
