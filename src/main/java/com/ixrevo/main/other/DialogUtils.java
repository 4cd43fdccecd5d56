/*
 * Shows dialogs on behalf of callers: showSelf defers an existing dialog's show() to its owner
 * activity's UI queue, and the showAlert and showConfirm overloads build an AlertDialog with a 确定
 * button (plus a 取消 button for confirms), show it at once and return it so the caller can dismiss
 * it later. The RunnableArgClass overloads write the pressed button into command.state (1 for 确定,
 * 2 for 取消) before running it, so one command can branch on the choice.
 */
package com.ixrevo.main.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class DialogUtils {
    private static final String TAG = "DialogUtils";

    private DialogUtils() {
    }

    // 检查所属activity的状态后，放到post里等待显示
    public static boolean showSelf(final Dialog dialog) {
        if (dialog == null) {
            return false;
        }

        Activity act = dialog.getOwnerActivity();
        if (act == null) {
            Log.e(TAG, "act is null");
            return false;
        }

        // A finishing activity's window may already be going away, so showing there is refused
        // rather than attempted.
        if (act.isFinishing()) {
            Log.e(TAG, "activity is finishing");
            return false;
        }

        // A true result only means show() was queued on the decor view and will run later on the
        // UI thread; an exception while posting is logged and gives false.
        try {
            act.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "showSelf error " + ex.getLocalizedMessage());
            return false;
        }
    }

    public static AlertDialog showAlert(Context context, String alertTitle,
                                        String alertMessage, final Runnable command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A null command is allowed here, and the button then only closes the dialog.
                if (command != null) {
                    command.run();
                }
            }
        });

        return builder.show();
    }

    public static AlertDialog showAlert(Context context, String alertTitle,
                                        String alertMessage, final RunnableArgClass command,
                                        boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (command != null) {
                    command.state = 1;
                    command.run();
                }
            }
        });

        // With cancelable false, back presses and outside touches do not close it, so 确定 is the
        // only way out.
        return builder.setCancelable(cancelable).show();
    }


    public static AlertDialog showConfirm(Context context, String alertTitle,
                                          String alertMessage, final Runnable command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // command is called without a null check here, so callers must pass a non-null
                // one.
                command.run();
            }
        });

        // The empty listener still closes the dialog, but command is not run.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.show();
    }

    public static AlertDialog showConfirm(Context context, String alertTitle,
                                          String alertMessage, final RunnableArgClass command,
                                          boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                command.state = 1;
                command.run();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                command.state = 2;
                command.run();
            }
        });

        // When cancelable is true, closing by back or outside touch runs no command, so state
        // keeps whatever value it had before.
        return builder.setCancelable(cancelable).show();
    }
}
