package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.global.sdk.R;

public class DialogPresenter {

    private static Dialog loadingDialog;

    /** The loading dialog of the activity; one instance is kept and reused for that activity. */
    public static Dialog loadingDialog(Activity activity) {
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(activity));
            TextView text = new TextView(activity);
            text.setText(R.string.gm_login_loading);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text);

            Dialog dialog = new Dialog(activity);
            dialog.setContentView(layout);
            loadingDialog = dialog;
        }
        return loadingDialog;
    }
}
