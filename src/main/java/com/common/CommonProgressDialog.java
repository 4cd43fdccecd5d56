package com.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The update download dialog. Its callers (UpdateFile, TestActivity) use it exactly as
 * android.app.ProgressDialog, so it is one: style, title, message, max (100 unless set),
 * progress, button and cancelable as ProgressDialog has them.
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
