/*
 * Asserts UploadPhotoView's pick, show, preview and clear cycle in a plain host Activity
 * registered with GMSDK.onResume. The Photos provider answers any query with a one-column cursor
 * holding the path of photo.png in the cache directory. The resolver shadow supplies that file's
 * bytes for the picked URI, so the view can get both a path and an image. The checks cover the
 * pick intent's action and type, a cancelled result leaving the path null, an OK result setting
 * the path and filling the image, a tap on a filled image opening CheckPhotoDialog, and close
 * resetting the view so the next tap builds a new chooser.
 */
package com.global.sdk.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Base64;

/** UploadPhotoView in a plain host activity, through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoViewTest {

    /**
     * Static so the provider instance that Robolectric creates can read the path the test writes.
     */
    static File photo;

    /** A media provider answering the picked image's file path (DATA column). */
    public static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The requested projection is ignored: the cursor always has the single DATA column
            // with one row, so any lookup of that column finds the path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photo.getPath()});
            return cursor;
        }
        public String getType(Uri u) { return "image/png"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickShowPreviewAndClear() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GMSDK.onResume(host);
        photo = new File(host.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        Robolectric.setupContentProvider(Photos.class, "photos");
        UploadPhotoView view = new UploadPhotoView(host);
        view.setActivity(host);
        host.setContentView(view);
        ImageView image = view.findViewById(R.id.view_upload_photo_iv_photo);
        View close = view.findViewById(R.id.view_upload_photo_iv_close);

        image.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri uri = Uri.parse("content://photos/images/1");
        // The stream is registered before any result is delivered, so the view can open the URI
        // when the OK result arrives.
        shadowOf(host.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        Intent picked = new Intent().setData(uri);
        // The same intent is delivered twice; RESULT_CANCELED must leave the path null, and only
        // RESULT_OK sets it.
        view.onActivityResult(100, Activity.RESULT_CANCELED, picked);
        assertNull(view.getImgPath());
        view.onActivityResult(100, Activity.RESULT_OK, picked);
        assertEquals(photo.getPath(), view.getImgPath());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertNotNull(image.getDrawable());

        // The current chooser is kept so the final check can tell a newly built chooser from this
        // one.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckPhotoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        close.performClick();
        assertNull(view.getImgPath());
        // After close, the image still holds a BitmapDrawable but with a null bitmap, so the cast
        // succeeds and the bitmap check applies.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(View.GONE, close.getVisibility());
        image.performClick();
        // A tap after clearing must build a new chooser dialog rather than reuse the earlier one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != chooser);
    }
}
