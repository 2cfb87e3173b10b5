// Stand-in for the system MediaStore provider (authority "media"), which the Robolectric host
// lacks. It keeps image rows in an in-memory SQLite table and their bytes in files under the
// external storage directory. Tests register it; the app's manifest does not.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // This table lives only in memory, so its rows are lost when the provider is created
        // again, unlike the real store's, which persist.
        db = SQLiteDatabase.create(null);
        // Columns of the real store not listed here, such as width and height, make a query naming
        // them fail with an SQLite error.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, "
                + "mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0, date_added INTEGER, "
                + "date_modified INTEGER, _size INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT)");
        return true;
    }

    // content://media/<volume>/images/media[/<id>]; any other path is not kept here.
    private static boolean isImages(Uri uri) {
        // The volume segment goes unchecked, so all volumes share this one table, where the real
        // store keeps internal and external apart.
        List<String> s = uri.getPathSegments();
        if (s.size() < 3 || s.size() > 4 || !"images".equals(s.get(1)) || !"media".equals(s.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s.size() == 4;
    }

    // The selection with the row id of an item Uri added in front; see args.
    private static String where(Uri uri, String selection) {
        if (!isImages(uri)) return selection;
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    // The selection arguments with the row id of an item Uri bound first.
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isImages(uri)) return selectionArgs;
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = uri.getLastPathSegment();
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sel;
        try {
            sel = where(uri, selection);
        } catch (IllegalArgumentException e) {
            // Other tables, such as the thumbnails Glide asks for, hold no rows here: an empty
            // answer, as the real store gives for a missing thumbnail.
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        if (!isImages(uri)) {
            // Pending items stay hidden from collection queries, as in the real store.
            sel = TextUtils.isEmpty(sel) ? "is_pending=0" : "is_pending=0 AND (" + sel + ")";
        }
        return db.query(TABLE, projection, sel, args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        isImages(uri);
        ContentValues v = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED)) v.put(MediaStore.MediaColumns.DATE_ADDED, now);
        if (!v.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) v.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        File file;
        if (v.containsKey(MediaStore.MediaColumns.DATA)) {
            file = new File(v.getAsString(MediaStore.MediaColumns.DATA));
        } else {
            String relative = v.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                    ? v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES + "/";
            // Any relative path is kept, where the real store rejects images outside its allowed
            // top-level folders, such as Pictures or DCIM.
            if (!relative.endsWith("/")) relative += "/";
            v.put(MediaStore.MediaColumns.RELATIVE_PATH, relative);
            file = new File(new File(Environment.getExternalStorageDirectory(), relative),
                    v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        File dir = file.getParentFile();
        dir.mkdirs();
        v.put(MediaStore.Images.Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        long id = db.insert(TABLE, null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String sel = where(uri, selection);
        String[] selArgs = args(uri, selectionArgs);
        try (Cursor c = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, sel, selArgs, null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete(TABLE, sel, selArgs);
    }

    @Override
    public String getType(Uri uri) {
        if (!isImages(uri)) return "vnd.android.cursor.dir/image";
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isImages(uri)) throw new FileNotFoundException(uri.toString());
        String path;
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            path = c.getString(0);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
