package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * User-agreement notice shown to new users after their first login.
 */
public class AgreementDialog extends AlertDialog {

    public AgreementDialog(Activity activity) {
        super(activity);
        setTitle("用户协议");
        setMessage("欢迎加入游戏！继续游戏即表示您已阅读并同意《用户协议》和《隐私政策》。");
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
