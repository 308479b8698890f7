/*
 * Records a copy of each inserted row in rows and returns a URI whose id is that row's 1-based
 * position, so openFile and update find the row again at id minus one. openFile creates the public
 * directory named by RELATIVE_PATH and opens DISPLAY_NAME inside it. update merges new values into
 * the stored row, and query, getType and delete do nothing.
 */
package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media provider (Robolectric has none): keeps the inserted rows and
 * writes each under its RELATIVE_PATH in shared storage. Set up for MediaStore.AUTHORITY by the
 * start command and by the tests.
 */
public class MediaProvider extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        // The first insert gets id 1 and the second id 2; ids never repeat because rows are never
        // removed.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
        File dir = Environment.getExternalStoragePublicDirectory(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        try {
            return ParcelFileDescriptor.open(new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)),
                    ParcelFileDescriptor.parseMode(mode));
        } catch (java.io.FileNotFoundException e) {
            // A file that cannot be opened fails the caller with an unchecked exception instead of
            // returning null.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        // Reports one changed row whatever the selection.
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
