package com.global.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.global.sdk.GMSDK;

public class UrlUtils {

    /**
     * Opens the game's page in the store app, or the store's web page when no app takes
     * market:// links.
     */
    public static void launchAppDetail() {
        Activity activity = GMSDK.getActivity();
        Context context = activity != null ? activity : GMSDK.getApplication();
        String pkg = context.getPackageName();
        try {
            context.startActivity(viewIntent(context, "market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, "https://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
