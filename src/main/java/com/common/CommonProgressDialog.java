package com.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The update download dialog: a plain android.app.ProgressDialog (style, title, message, max 100
 * unless set, progress, button and cancelable).
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
