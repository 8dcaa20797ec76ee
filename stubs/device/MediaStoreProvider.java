// Stand-in for the device's media store (Robolectric has none): a ContentProvider for the
// authority "media" that lists the audio and video files under external storage, with their
// durations from ffprobe, in two SQLite tables, and answers queries, inserts, updates and deletes
// on content://media/external/{audio,video}/media[/id] with SQL semantics.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    /** The only columns a row has. */
    static final List<String> COLUMNS = Arrays.asList("_id", "_data", "title", "_display_name",
            "duration", "_size", "date_added", "date_modified", "artist", "album", "mime_type");

    /** Mime type by extension; the type's first part picks the table. */
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        String[] pairs = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "mp4", "video/mp4",
                "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi",
                "mov", "video/quicktime"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " title TEXT, _display_name TEXT, duration INTEGER, _size INTEGER, date_added INTEGER,"
                    + " date_modified INTEGER, artist TEXT, album TEXT, mime_type TEXT)");
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Storage is rescanned on every call, so a new file is listed at once, whereas the
        // device's store lists it only after a media scan.
        sync();
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return uri.getPathSegments().size() > 3 && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Inserts a row, filled from the file at _data as a scan would; a row for the same file is
     * updated instead, as the device keeps one row a file.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        sync();
        String table = table(uri);
        String path = values.getAsString("_data");
        ContentValues row = path != null && new File(path).isFile() ? scan(new File(path)) : new ContentValues();
        row.putAll(known(values));
        long id = path == null ? -1 : idOf(table, path);
        if (id < 0) {
            id = db.insertOrThrow(table, null, row);
        } else {
            db.update(table, row, "_id = ?", new String[]{String.valueOf(id)});
        }
        Uri item = ContentUris.withAppendedId(Uri.parse("content://media/external/" + table + "/media"), id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        sync();
        int count = db.update(table(uri), known(values), where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        sync();
        // Only the row is dropped and the file stays, unlike the device's store, which deletes the
        // file with its row; as the file is still there, the next call's sync lists it again.
        int count = db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** "audio" or "video", from content://media/external/audio/media[/id]. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(1);
        if (!table.equals("audio") && !table.equals("video")) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    /** The selection, narrowed to the row when the uri ends with an id. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /** The selection's arguments, with the uri's id first when it ends with one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 4) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(Long.parseLong(uri.getLastPathSegment())));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /** The values of known columns only, as the device ignores the ones this store lacks. */
    private static ContentValues known(ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key) && !key.equals("_id")) {
                row.putObject(key, values.get(key));
            }
        }
        return row;
    }

    private long idOf(String table, String path) {
        try (Cursor c = db.query(table, new String[]{"_id"}, "_data = ?", new String[]{path}, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Drops the rows of files that are gone and adds the media files found under storage. */
    private void sync() {
        for (String table : new String[]{"audio", "video"}) {
            try (Cursor c = db.query(table, new String[]{"_id", "_data"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (c.getString(1) == null || !new File(c.getString(1)).isFile()) {
                        db.delete(table, "_id = ?", new String[]{c.getString(0)});
                    }
                }
            }
        }
        walk(Environment.getExternalStorageDirectory());
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file);
                continue;
            }
            String mime = mimeOf(file);
            if (mime != null) {
                String table = mime.substring(0, mime.indexOf('/'));
                if (idOf(table, file.getAbsolutePath()) < 0) {
                    db.insert(table, null, scan(file));
                }
            }
        }
    }

    /** A row for a file, as the device's scanner makes it. */
    private static ContentValues scan(File file) {
        Map<String, String> info = Probe.probe(file.getAbsolutePath());
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", info.containsKey("title") ? info.get("title")
                : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("duration", info.containsKey("duration") ? Long.parseLong(info.get("duration")) : 0);
        row.put("_size", file.length());
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("artist", info.getOrDefault("artist", "<unknown>"));
        row.put("album", info.getOrDefault("album", "<unknown>"));
        row.put("mime_type", mimeOf(file));
        return row;
    }

    private static String mimeOf(File file) {
        String name = file.getName();
        return MIME.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }
}
