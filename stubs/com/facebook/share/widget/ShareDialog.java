// Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): no Facebook app here, so a share completes at once (a photo without an image fails as the SDK's check does).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    /** The SDK's request code for share results (0xface offset). */
    private static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Also answers results of the share request code that reach the CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            });
        }
    }

    /** Delivers exactly one result to the registered callback, on the main looper. */
    public void show(ShareContent content) {
        final FacebookException error = validate(content);
        Log.d("ShareDialog", "share from " + activity.getLocalClassName() + (error == null ? "" : ": " + error.getMessage()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    private static FacebookException validate(ShareContent content) {
        if (content == null) {
            return new FacebookException("Must provide non-null content to share");
        }
        if (content instanceof SharePhotoContent) {
            SharePhotoContent photos = (SharePhotoContent) content;
            if (photos.getPhotos().isEmpty()) {
                return new FacebookException("Must specify at least one Photo in SharePhotoContent.");
            }
            for (SharePhoto photo : photos.getPhotos()) {
                if (photo.getBitmap() == null) {
                    return new FacebookException("SharePhoto does not have a Bitmap or ImageUrl specified");
                }
            }
        }
        return null;
    }
}
