package com.dallavan.audiovideocutter.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dallavan.audiovideocutter.model.AbsModel;

import java.io.File;
import java.net.URLConnection;

/**
 * File paths behind picked uris, and the media store rows of renamed and new files.
 */
public class FileRenamer {

    /**
     * The file behind a uri's path: a file path as it is, or a storage document path such as
     * "/document/primary:Music/a.mp3". "" when no such file exists.
     */
    public static String getRealPath(String uriPath) {
        int colon = uriPath.indexOf(':');
        // Everything before the first colon is dropped, volume name included, so the path always
        // lands on primary storage. "/document/primary:Music/a.mp3" gives root + "/Music/a.mp3".
        String path = colon < 0 ? uriPath : Environment.getExternalStorageDirectory() + "/" + uriPath.substring(colon + 1);
        // A folder or a missing file gives "".
        return new File(path).isFile() ? path : "";
    }

    /** The file path of a file uri, or the media store path of a content uri. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // Gives null when the content uri has no row.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /** Moves the model's file to newPath and points its media store row at it. */
    public static void rename(String newName, String extension, AbsModel model, Context context, String newPath) {
        // The row is matched by the old path, so model.getPath() must still hold it. This method
        // never changes the model.
        new File(model.getPath()).renameTo(new File(newPath));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.TITLE, newName);
        // newName is the bare name: "b" with ".mp3" gives "b.mp3".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName + extension);
        String[] args = {model.getPath()};
        // Runs on both tables, since the file may be audio or video.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + " = ?", args);
        context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + " = ?", args);
    }

    /** Adds a new file to the media store: audio types to the audio table, others to the video one. */
    public static void addToMediaStore(Context context, String path, String title, String artist, String album) {
        File file = new File(path);
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        // An unknown extension gives a null type, and the row goes to the video table.
        boolean audio = mimeType != null && mimeType.startsWith("audio/");
        // Media store dates are in seconds.
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Reads the file's duration, so the file must exist and be readable before the insert.
        values.put(MediaStore.MediaColumns.DURATION, AudioUtils.getDuration(path));
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        values.put(MediaStore.MediaColumns.ARTIST, artist);
        values.put(MediaStore.MediaColumns.ALBUM, album);
        context.getContentResolver().insert(audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
