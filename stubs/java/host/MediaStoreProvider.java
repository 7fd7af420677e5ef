// Stand-in for the host's MediaStore images provider, which Robolectric lacks: rows kept in
// memory, each backed by a file under external storage, with insert, open, query and delete as
// the app uses them. The start program and the tests register it under the "media" authority.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATA};
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.Images.Media._ID, id);
        if (row.getAsString(MediaStore.Images.Media.DATA) == null) {
            String folder = row.getAsString(MediaStore.Images.Media.RELATIVE_PATH);
            String name = row.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
            File file = new File(new File(Environment.getExternalStorageDirectory(), folder == null ? "Pictures" : folder),
                    name == null ? id + ".jpg" : name);
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        File file = new File(row.getAsString(MediaStore.Images.Media.DATA));
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> gone = matching(uri, selection, selectionArgs);
        for (ContentValues row : gone) {
            rows.remove(row.getAsLong(MediaStore.Images.Media._ID));
            new File(row.getAsString(MediaStore.Images.Media.DATA)).delete();
        }
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always 0 with values ignored, unlike MediaStore, which changes the matched rows and
        // returns how many it changed.
        return 0;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(idOf(uri));
        return row == null ? null : row.getAsString(MediaStore.Images.Media.MIME_TYPE);
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The row the Uri names, or, for the table's Uri, the rows whose column equals the argument
     * in a selection of the form "column = ?" (all rows with no selection).
     */
    private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> result = new ArrayList<>();
        long id = idOf(uri);
        for (ContentValues row : rows.values()) {
            if (id >= 0) {
                if (row.getAsLong(MediaStore.Images.Media._ID) == id) {
                    result.add(row);
                }
            } else if (selection == null) {
                result.add(row);
            } else {
                // Only the form "column = ?" with one argument is understood, unlike MediaStore,
                // which takes a full SQL WHERE clause.
                String column = selection.replace("?", "").replace("=", "").trim();
                if (selectionArgs[0].equals(row.getAsString(column))) {
                    result.add(row);
                }
            }
        }
        return result;
    }
}
