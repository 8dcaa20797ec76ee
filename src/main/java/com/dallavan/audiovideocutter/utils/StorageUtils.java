/*
 * Lists the roots of the storage volumes and asks StatFs for each root's total and free bytes.
 */
package com.dallavan.audiovideocutter.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage volumes and their sizes.
 */
public class StorageUtils {

    /** The roots of the storage volumes, the primary one first. */
    public static ArrayList<String> getStorageList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Index 0 is the primary volume, which was added above, so the loop starts at 1. Null
        // entries are volumes that are not available now.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                // Cuts off the app folder, e.g. "/storage/AB12-34CD/Android/data/x/files" gives
                // "/storage/AB12-34CD".
                list.add(path.substring(0, path.indexOf("/Android/")));
            }
        }
        return list;
    }

    public static long getTotalSize(String path) {
        return new StatFs(path).getTotalBytes();
    }

    public static long getAvailableSize(String path) {
        return new StatFs(path).getAvailableBytes();
    }
}
