package com.dallavan.audiovideocutter.utils;

import com.dallavan.audiovideocutter.common.Constants;

import java.io.File;

/**
 * Folders the app works in.
 */
public class AppPaths {
    /** Holds the merger's list file for FFmpeg's concat demuxer. */
    public static File TEMP_DIR = new File(Constants.SAVE_FOLDER_PATH, ".temp");
}
