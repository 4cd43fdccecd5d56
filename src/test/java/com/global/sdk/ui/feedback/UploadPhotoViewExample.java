/*
 * Walks UploadPhotoView through a whole session under Robolectric, printing what happens at each
 * step instead of asserting. A host Activity is registered with GMSDK.onResume, and Base64-decoded
 * image bytes are written to photo.png in its cache directory. The Gallery provider under
 * authority "gallery" answers queries with that file's path, while the resolver shadow serves the
 * file's bytes for the same URI. The steps are: tap the empty image, press the chooser's positive
 * button, read the pick intent, deliver a result, tap the filled image, and press close.
 */
package com.global.sdk.ui.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.global.sdk.GMSDK;
import com.global.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Base64;

/** Example of UploadPhotoView (run: mvn -q test -Dtest=UploadPhotoViewExample): pick, show, preview, clear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadPhotoViewExample {

    /**
     * These fields are static because Robolectric creates the Gallery instance itself, so the test
     * and the provider share them through the class.
     */
    static File photo;
    static MatrixCursor given;

    /** The gallery: answers the picked image's file path (column _data). */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor uses the requested projection, so the path sits under whatever column
            // name the view asks for; each query replaces given with the new cursor.
            given = new MatrixCursor(p);
            // addRow with one value works only when exactly one column was requested; a longer
            // projection makes MatrixCursor throw.
            given.addRow(new Object[] {photo.getPath()});
            return given;
        }
        public String getType(Uri u) { return "image/png"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void main() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GMSDK.onResume(host); // the SDK's current activity, as a host forwards it
        photo = new File(host.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri uri = Uri.parse("content://gallery/images/1");
        // The file's bytes for this URI come from this stream, while its path comes from the
        // Gallery query.
        shadowOf(host.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));

        UploadPhotoView view = new UploadPhotoView(host);
        view.setActivity(host);
        host.setContentView(view);
        View image = view.findViewById(R.id.view_upload_photo_iv_photo);
        View close = view.findViewById(R.id.view_upload_photo_iv_close);

        image.performClick();
        System.out.println("tap on the empty photo: chooser " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // -1 is the value of DialogInterface.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        // Running pending main-looper tasks makes sure the activity start is recorded before the
        // next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        System.out.println("its image button started " + pick.getAction() + " " + pick.getType());

        // The picked URI goes straight to onActivityResult with request code 100, as the host
        // activity would forward it.
        view.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(uri));
        System.out.println("picked " + uri + ": path " + view.getImgPath() + ", close shown " + close.isShown()
                + " (gallery cursor left open: " + !given.isClosed() + ")");
        // The example closes the cursor itself after printing whether the view left it open.
        given.close();

        // With a photo set, a tap is expected to open a preview dialog rather than the chooser.
        image.performClick();
        System.out.println("tap on the photo: " + ShadowDialog.getLatestDialog().getClass().getSimpleName()
                + " showing " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Close is expected to clear the path and hide itself.
        close.performClick();
        System.out.println("close: path " + view.getImgPath() + ", close shown " + close.isShown());
    }
}
