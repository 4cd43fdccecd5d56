// Stand-in for Glide (com.bumptech.glide.RequestBuilder): shows the placeholder, then the decoded file.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class RequestBuilder {

    private final String path;
    private int placeholderId;

    RequestBuilder(String path) {
        this.path = path;
    }

    public RequestBuilder placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    /** The placeholder stays when the file is missing or is not an image. */
    public void into(ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
