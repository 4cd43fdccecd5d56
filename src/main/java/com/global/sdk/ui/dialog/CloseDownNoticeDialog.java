package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.global.sdk.R;

/**
 * Notice that the account is closed, with the server's close remark.
 */
public class CloseDownNoticeDialog extends AlertDialog {

    public CloseDownNoticeDialog(Activity activity, String closeRemark) {
        super(activity);
        setTitle("账号已关闭");
        setMessage(closeRemark);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.gm_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
