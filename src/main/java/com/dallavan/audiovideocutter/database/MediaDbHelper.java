/*
 * Keeps one SQLite table of produced media files in a database file under external storage, with
 * section 0 holding videos and section 1 holding music. getInstance makes sure the database folder
 * exists and returns one shared helper. insertModel adds a row stamped with the current time.
 * getVideos and getMusics read one section in a chosen order, delete rows whose file no longer
 * exists on disk, and return only the rows that remain. deleteById, updateTitle and
 * updatePathAndTitle change single rows by _id.
 */
package com.dallavan.audiovideocutter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.MediaStore;

import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDbHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file; the constructor joins it with DB_DIR under the external storage
     * root.
     */
    private static final String DB_NAME = "DbConvert";
    private static final String TABLE_NAME = "Model";
    private static final String SECTION_COLUMN = "section";
    private static final String ACTION_COLUMN = "action_cut_merger";
    private static final String ID_COLUMN = "_id";
    private static final String TITLE_COLUMN = "Title";
    private static final String PATH_COLUMN = "Path";
    private static final String DURATION_COLUMN = "Duration";
    private static final String SIZE_COLUMN = "Size";
    private static final String DATE_TIME_COLUMN = "DateTime";
    private static final String RESOLUTION_COLUMN = "Resolution";
    private static final String BITRATE_COLUMN = "Bitrate";
    /**
     * The column order here fixes the positions the COL_INDEX constants read through SELECT *.
     * Size is TEXT while Duration and DateTime are declared LONG, so size comes back as a string
     * and is parsed on read.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME
                    + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + TITLE_COLUMN + " TEXT"
                    + ", " + PATH_COLUMN + " TEXT" + ", " + DURATION_COLUMN + " LONG" + ", " + SIZE_COLUMN + " TEXT" + ","
                    + " " + DATE_TIME_COLUMN + " LONG" + ", " + SECTION_COLUMN + " INTEGER" + ""
                    + "," + RESOLUTION_COLUMN + " TEXT" + "," + BITRATE_COLUMN + " STRING"
                    + "," + ACTION_COLUMN + " INTEGER" + ")";
    /**
     * Folder relative to the external storage root; joined with DB_NAME it gives the file
     * root/AudioVideoCutter/.db/DbConvert.
     */
    private static final String DB_DIR = "AudioVideoCutter" + File.separator + ".db";
    /**
     * Shared helper, built once by getInstance around the application context.
     */
    private static MediaDbHelper instance;
    /**
     * Positions 0 to 9 follow the column order in CREATE_TABLE_SQL, so any change to that
     * statement must be mirrored here, or the readers take values from the wrong columns.
     */
    private static int COL_INDEX_ID = 0;
    private static int COL_INDEX_TITLE = 1;
    private static int COL_INDEX_PATH = 2;
    private static int COL_INDEX_DURATION = 3;
    private static int COL_INDEX_SIZE = 4;
    private static int COL_INDEX_DATE_TIME = 5;
    private static int COL_INDEX_SECTION = 6;
    private static int COL_INDEX_RESOLUTION = 7;
    private static int COL_INDEX_BITRATE = 8;
    private static int COL_INDEX_ACTION = 9;
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate only when the database is first created.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The folder is created before the helper is used because SQLite can open the file only if its
     * parent directory exists. mkdirs runs on every call, but the helper is built only on the
     * first, using the application context so that no activity is held by the static field.
     */
    public static synchronized MediaDbHelper getInstance(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + DB_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (instance == null) {
            instance = new MediaDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Passing an absolute path as the name makes SQLiteOpenHelper open the file at that path
     * instead of in the app's private database folder.
     */
    public MediaDbHelper(Context context) {
        super(context, Environment.getExternalStorageDirectory() + File.separator + DB_DIR + File.separator + DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the video rows (section 0) whose file still exists. For example, SORT_NAME_DESC
     * builds SELECT * FROM Model WHERE section = 0 ORDER BY Title DESC. The sort text is joined
     * straight into the SQL, so it must come only from this switch.
     */
    public List<VideoModel> getVideos(int sortOrder) {

        String sort = MediaStore.Images.Media.DATE_ADDED + " DESC";
        switch (sortOrder) {
            case StudioFragment.SORT_NAME_ASC:
                sort = TITLE_COLUMN;
                break;
            case StudioFragment.SORT_NAME_DESC:
                sort = TITLE_COLUMN + " DESC";
                break;
            case StudioFragment.SORT_DATE_ASC:

                // DateTime holds System.currentTimeMillis from insertModel, so date order is the
                // order of insertion.
                sort = DATE_TIME_COLUMN;
                break;
            case StudioFragment.SORT_DATE_DESC:

                sort = DATE_TIME_COLUMN + " DESC";
                break;
            default:
                break;
        }

        List<VideoModel> videoModels = new ArrayList<>();
        List<Integer> missingIds = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + SECTION_COLUMN + " = 0 ORDER BY " + sort;
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                VideoModel videoModel = new VideoModel();
                // The integer key is kept as a string in the model and parsed back with
                // Integer.parseInt when the row is queued for deletion.
                videoModel.setId(String.valueOf(cursor.getInt(COL_INDEX_ID)));
                videoModel.setTitle(cursor.getString(COL_INDEX_TITLE));
                videoModel.setPath(cursor.getString(COL_INDEX_PATH));
                // Size is stored as TEXT, so Long.parseLong on the size line throws if a row holds
                // a null or non-numeric size.
                videoModel.setDuration(cursor.getLong(COL_INDEX_DURATION));
                videoModel.setSize(Long.parseLong(cursor.getString(COL_INDEX_SIZE)));
                videoModel.setDateTime(String.valueOf(cursor.getLong(COL_INDEX_DATE_TIME)));
                videoModel.setResolution(cursor.getString(COL_INDEX_RESOLUTION));
                videoModel.setType(cursor.getInt(COL_INDEX_ACTION));
                Logger.log("xxx   " + videoModel.getPath());
                File file = new File(videoModel.getPath());
                // Rows whose file is gone are removed from the table once the cursor is closed, so
                // that a later window of the cursor is not read from a shifted result
                if (file.exists()) {
                    videoModels.add(videoModel);
                } else {
                    // The File.delete call on a path that does not exist has no effect.
                    missingIds.add(Integer.parseInt(videoModel.getId()));
                    file.delete();
                }
            } while (cursor.moveToNext());
        }
        // Deletions run only after the cursor is closed. Each deleteById fetches the writable
        // database itself, and the database is closed only after all of them have run.
        cursor.close();
        for (int id : missingIds) deleteById(id);
        db.close();
        return videoModels;
    }

    /**
     * Follows the same steps as getVideos, but for section 1, and fills Bitrate instead of
     * Resolution. Bitrate is read with getLong and turned back into a string.
     */
    public List<MusicModel> getMusics(int sortOrder) {

        String sort = MediaStore.Images.Media.DATE_ADDED + " DESC";
        switch (sortOrder) {
            case StudioFragment.SORT_NAME_ASC:
                sort = TITLE_COLUMN;
                break;
            case StudioFragment.SORT_NAME_DESC:
                sort = TITLE_COLUMN + " DESC";
                break;
            case StudioFragment.SORT_DATE_ASC:

                sort = DATE_TIME_COLUMN;
                break;
            case StudioFragment.SORT_DATE_DESC:

                sort = DATE_TIME_COLUMN + " DESC";
                break;
            default:
                break;
        }

        List<MusicModel> musicModels = new ArrayList<>();
        List<Integer> missingIds = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + SECTION_COLUMN + " = 1 ORDER BY " + sort;
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                MusicModel musicModel = new MusicModel();
                musicModel.setId(String.valueOf(cursor.getInt(COL_INDEX_ID)));
                musicModel.setTitle(cursor.getString(COL_INDEX_TITLE));
                musicModel.setPath(cursor.getString(COL_INDEX_PATH));
                musicModel.setDuration(cursor.getLong(COL_INDEX_DURATION));
                musicModel.setSize(Long.parseLong(cursor.getString(COL_INDEX_SIZE)));
                musicModel.setDateTime(String.valueOf(cursor.getLong(COL_INDEX_DATE_TIME)));
                musicModel.setBitrate(String.valueOf(cursor.getLong(COL_INDEX_BITRATE)));
                musicModel.setType(cursor.getInt(COL_INDEX_ACTION));
                File file = new File(musicModel.getPath());
                // Rows whose file is gone are removed from the table once the cursor is closed
                if (file.exists()) {
                    musicModels.add(musicModel);
                } else {
                    file.delete();
                    missingIds.add(Integer.parseInt(musicModel.getId()));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (int id : missingIds) deleteById(id);
        db.close();
        return musicModels;
    }

    /**
     * Adds one row. DateTime comes from the clock, not from the caller, so the date sorts reflect
     * insertion order. section decides which reader returns the row (0 for videos, 1 for music).
     * size must be decimal digits, because both readers pass it to Long.parseLong.
     */
    public void insertModel(String title, String path, Long duration, String size, int section, String resolution, String bitRate, int action) {
        final SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TITLE_COLUMN, title);
        values.put(PATH_COLUMN, path);
        values.put(DURATION_COLUMN, duration);
        values.put(SIZE_COLUMN, size);
        values.put(DATE_TIME_COLUMN, System.currentTimeMillis());
        values.put(SECTION_COLUMN, section);
        values.put(RESOLUTION_COLUMN, resolution);
        values.put(BITRATE_COLUMN, bitRate);
        values.put(ACTION_COLUMN, action);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Removes the row with the given _id, or nothing if no row has it, and leaves the database
     * open.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, ID_COLUMN + " = " + id, null);
    }

    /**
     * Runs when the database file is first created at the external path. IF NOT EXISTS lets the
     * statement succeed when the table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * Changes only the title of the row with the given id; an id with no matching row updates
     * nothing.
     */
    public void updateTitle(String title, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TITLE_COLUMN, title);
        db.update(TABLE_NAME, values, ID_COLUMN + " = " + id, null);
    }

    /**
     * Writes path and title in a single update. The readers check the stored path with
     * File.exists, so it must name the file on disk, or the row is deleted on the next read.
     */
    public void updatePathAndTitle(String path, String title, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PATH_COLUMN, path);
        values.put(TITLE_COLUMN, title);
        db.update(TABLE_NAME, values, ID_COLUMN + " = " + id, null);
    }
}
