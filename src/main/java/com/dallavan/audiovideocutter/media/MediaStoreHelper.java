/*
 * Queries the media store's audio or video table through one shared query method and turns each
 * cursor row into a model. read fills the fields common to both models from the first six
 * projected columns, and queryMusic adds artist and album from the last two. Each list is built in
 * full and its cursor closed before the list is returned.
 */
package com.dallavan.audiovideocutter.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dallavan.audiovideocutter.model.AbsModel;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's audio and video lists from the media store.
 */
public class MediaStoreHelper {
    /**
     * A single instance created eagerly; it holds no state, so this one object serves all callers.
     */
    private static final MediaStoreHelper instance = new MediaStoreHelper();
    /**
     * The column order is the contract with read and queryMusic, which fetch by index 0 to 7.
     * Inserting or moving a column shifts every read after it.
     */
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.ARTIST, MediaStore.MediaColumns.ALBUM};

    public static MediaStoreHelper getInstance() {
        return instance;
    }

    /** The audio files under the given folder of any storage, in the sort order 0..3. */
    public List<MusicModel> searchMusic(Context context, String folder, int sortOrder) {
        // The folder is wrapped as %folder/%, so LIKE matches files directly in the folder and in
        // any of its subfolders, on any storage root. Example: the folder /Music matches
        // .../Music/a.mp3 and .../Music/x/b.mp3.
        return queryMusic(context, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{"%" + folder + "/%"}, sortOrder);
    }

    /**
     * The audio rows matching the selection. Sort order: 0 name ascending, 1 name descending,
     * 2 date ascending, 3 date descending.
     */
    public ArrayList<MusicModel> queryMusic(Context context, String selection, String[] selectionArgs, int sortOrder) {
        ArrayList<MusicModel> list = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            MusicModel model = new MusicModel();
            read(cursor, model);
            model.setArtist(cursor.getString(6));
            model.setAlbum(cursor.getString(7));
            list.add(model);
        }
        cursor.close();
        return list;
    }

    /** The video rows matching the selection, sorted like {@link #queryMusic}. */
    public ArrayList<VideoModel> queryVideos(Context context, String selection, String[] selectionArgs, int sortOrder) {
        ArrayList<VideoModel> list = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            VideoModel model = new VideoModel();
            read(cursor, model);
            list.add(model);
        }
        cursor.close();
        return list;
    }

    private static Cursor query(Context context, Uri table, String selection, String[] selectionArgs, int sortOrder) {
        // Orders 0 and 1 sort by title, and any higher order sorts by date added; an even order
        // sorts ascending, an odd one descending. Example: 3 gives date_added DESC.
        String column = sortOrder < 2 ? MediaStore.MediaColumns.TITLE : MediaStore.MediaColumns.DATE_ADDED;
        return context.getContentResolver().query(table, COLUMNS, selection, selectionArgs,
                column + (sortOrder % 2 == 0 ? " ASC" : " DESC"));
    }

    /** The media store keeps dates in seconds; the models hold milliseconds. */
    private static void read(Cursor cursor, AbsModel model) {
        model.setId(cursor.getString(0));
        model.setPath(cursor.getString(1));
        model.setTitle(cursor.getString(2));
        model.setDuration(cursor.getLong(3));
        model.setSize(cursor.getLong(4));
        // Example: a stored 120 becomes the string 120000.
        model.setDateTime(String.valueOf(cursor.getLong(5) * 1000));
    }
}
