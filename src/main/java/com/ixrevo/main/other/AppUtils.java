package com.ixrevo.main.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AppUtils {

    /**
     * Asks for consent to the privacy policy. onAccept runs only when the user accepts; refusing
     * closes the activity, as the game cannot run without consent. Back and outside taps do nothing.
     */
    public static void showPrivacyDialog(final Activity activity, final Runnable onAccept) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("隐私政策");
        builder.setMessage("请阅读并同意《用户协议》和《隐私政策》。我们会按照政策收集和使用设备信息，以提供游戏、登录、支付和客服服务。");
        builder.setCancelable(false);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onAccept.run();
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.show();
    }
}
