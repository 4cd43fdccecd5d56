// Stand-in for AndroidX Core's FileProvider (androidx.core.content.FileProvider, AAR-only): serves, read-only, the files it has handed out as content:// URIs.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FileProvider extends ContentProvider {

    /** Absolute paths handed out by getUriForFile; only these are served. */
    private static final Set<String> SHARED = Collections.synchronizedSet(new HashSet<>());

    /** content://authority/<absolute path of the file> */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Any file is accepted and its absolute path becomes the URI path, unlike AndroidX, which
        // maps it through its configured paths and throws IllegalArgumentException for files
        // outside them.
        String path = file.getAbsolutePath();
        SHARED.add(path);
        return new Uri.Builder().scheme("content").authority(authority).path(path).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileFor(uri).getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only, whereas AndroidX opens it in
        // the requested mode.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    private static File fileFor(Uri uri) {
        String path = uri.getPath();
        if (path == null || !SHARED.contains(path)) {
            throw new SecurityException("Not a shared file: " + uri);
        }
        return new File(path);
    }
}
