// Stand-in for Glide (com.bumptech.glide.Glide): loads local image files into ImageViews.
package com.bumptech.glide;

import android.app.Activity;

public class Glide {

    private Glide() {
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }
}
