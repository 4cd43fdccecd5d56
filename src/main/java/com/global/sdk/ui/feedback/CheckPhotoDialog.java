package com.global.sdk.ui.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen preview of a picked image; a tap closes it.
 */
public class CheckPhotoDialog extends Dialog {

    private final String filePath;
    private final ImageView imageView;

    public CheckPhotoDialog(Activity activity, String filePath) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.filePath = filePath;
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView);
    }

    /** The image to show; null loads it from the file path. */
    public void setmDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable != null ? drawable : Drawable.createFromPath(filePath));
    }
}
