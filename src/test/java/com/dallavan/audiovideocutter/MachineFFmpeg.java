package com.dallavan.audiovideocutter;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stands in for the FFmpeg library's copy of its Android binary out of its assets: aapt packs no
 * assets here, and that binary could not run on this machine, so the machine's ffmpeg is linked
 * into the app's files under the name the library gives.
 */
@Implements(className = "com.github.hiteshsondhi88.libffmpeg.FileUtils", isInAndroidSdk = false)
public class MachineFFmpeg {

    @Implementation
    protected static boolean copyBinaryFromAssetsToData(Context context, String fileNameFromAssets, String outputFileName)
            throws IOException {
        // Needs ffmpeg at /usr/bin/ffmpeg. createSymbolicLink throws if the link already exists in
        // the files folder.
        Files.createSymbolicLink(new File(context.getFilesDir(), outputFileName).toPath(), Paths.get("/usr/bin/ffmpeg"));
        // Returning true tells the library the binary is in place.
        return true;
    }
}
