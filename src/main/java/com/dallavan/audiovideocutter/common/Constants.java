package com.dallavan.audiovideocutter.common;

import android.os.Environment;

/**
 * App-wide values.
 */
public class Constants {
    /** The default output folder of the cutters and mergers, without the trailing slash. */
    public static String SAVE_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter";
}
