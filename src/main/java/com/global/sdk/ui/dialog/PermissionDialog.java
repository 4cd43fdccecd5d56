package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.global.sdk.R;

/**
 * Shown when the storage permission was asked for and is still denied: leads to the app's
 * system settings, where it can be granted.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.gm_online_customer_hint5));
        setButton(BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.gm_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
