package com.dallavan.audiovideocutter.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dallavan.audiovideocutter.media.MediaStoreHelper;
import com.dallavan.audiovideocutter.model.AbsModel;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.model.VideoModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatting, file name checks, FFmpeg output parsing and media store lookups.
 */
public class AudioUtils {
    private static final String INVALID_CHARACTERS = "/\\:*?\"<>|";
    /**
     * Hours and minutes must be whole numbers, while seconds may carry a fraction, e.g.
     * "time=00:01:02.50".
     */
    private static final Pattern PROGRESS_TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    /**
     * The match is lazy, so it ends at the first ", from": "Input #0, mov,mp4, from 'a'" gives
     * "mov,mp4".
     */
    private static final Pattern INPUT_FORMAT = Pattern.compile("Input #0, (.+?), from");

    /** Bytes as "512 B", "1.5 KB", "2.3 MB" or "1.1 GB". */
    public static String formatSize(long size) {
        // The unit is capped at GB: 1536 gives "1.5 KB", and 2^40 bytes gives "1024.0 GB".
        if (size < 1024) {
            return size + " B";
        }
        int unit = Math.min((int) (Math.log(size) / Math.log(1024)), 3);
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, unit), "KMG".charAt(unit - 1));
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up. */
    public static String formatDuration(long millis) {
        // Milliseconds under a second are dropped: 3,725,999 gives "1:02:05", and 65,000 gives
        // "01:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as the trim screens' "mm:ss.t". */
    public static String formatTime(long millis) {
        // Minutes don't wrap into hours: 65,432 gives "01:05.4", and 3,600,000 gives "60:00.0".
        return String.format(Locale.US, "%02d:%02d.%d", millis / 60000, millis / 1000 % 60, millis / 100 % 10);
    }

    /** Milliseconds as FFmpeg's "HH:MM:SS.mmm" time. */
    public static String formatFfmpegTime(long millis) {
        // For example, 3,725,432 gives "01:02:05.432".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    /** The path as seen from the storage root. */
    public static String formatPath(String path) {
        // Every occurrence of the storage root is removed, so root + "/Music/a.mp3" becomes
        // "/Music/a.mp3".
        return path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
    }

    /** Epoch milliseconds, as text, in the given date pattern. */
    public static String formatDate(String millis, String pattern) {
        // millis must be numeric text; anything else makes parseLong throw.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /** True when the name holds a character a file name can't hold. */
    public static boolean isInvalidFileName(String name) {
        // An empty name holds none of these characters, so it passes.
        for (char c : INVALID_CHARACTERS.toCharArray()) {
            if (name.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The items whose title contains the query, ignoring case. */
    public static List<MusicModel> filterMusic(List<MusicModel> list, String query) {
        return filter(list, query);
    }

    /** The items whose title contains the query, ignoring case. */
    public static List<VideoModel> filterVideos(List<VideoModel> list, String query) {
        return filter(list, query);
    }

    private static <T extends AbsModel> List<T> filter(List<T> list, String query) {
        // An empty query keeps every item. Every title must be non-null.
        String needle = query.toLowerCase(Locale.getDefault());
        List<T> result = new ArrayList<>();
        for (T model : list) {
            if (model.getTitle().toLowerCase(Locale.getDefault()).contains(needle)) {
                result.add(model);
            }
        }
        return result;
    }

    /** The device's audio files, by name. */
    public static List<MusicModel> getAudioFiles(Context context) {
        return MediaStoreHelper.getInstance().queryMusic(context, null, null, 0);
    }

    /** The device's video files in the sort order 0..3 (name asc, name desc, date asc, date desc). */
    public static List<VideoModel> getVideoFiles(Context context, int sortOrder) {
        return MediaStoreHelper.getInstance().queryVideos(context, null, null, sortOrder);
    }

    /** The media store's audio row for the path, or a model whose path is "". */
    public static MusicModel getAudioByPath(Context context, String path) {
        List<MusicModel> list = MediaStoreHelper.getInstance().queryMusic(context, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, 0);
        // When several rows share the path, only the first is used.
        return list.isEmpty() ? new MusicModel() : list.get(0);
    }

    /** The media store's video row for the path, or a model whose path is "". */
    public static VideoModel getVideoByPath(Context context, String path) {
        List<VideoModel> list = MediaStoreHelper.getInstance().queryVideos(context, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, 0);
        return list.isEmpty() ? new VideoModel() : list.get(0);
    }

    /** Deletes the media store's row for the path. */
    public static void removeFromMediaStore(Context context, String path) {
        String[] args = {path};
        // The path may sit in either table, so both are asked. A table without the row is left
        // unchanged.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", args);
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " = ?", args);
    }

    /** The file's extension with its dot, e.g. ".mp3"; "" when it has none. */
    public static String getExtension(String path) {
        // Only the last name is looked at: "/my.dir/file" gives "", and "a.tar.gz" gives ".gz".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The container format FFmpeg reports for its first input, or "". */
    public static String getFormat(String ffmpegOutput) {
        Matcher matcher = INPUT_FORMAT.matcher(ffmpegOutput);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** The file's duration in milliseconds. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Throws when the path can't be opened, and a null duration makes parseLong throw too.
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                // release() declares IOException. Catching it here keeps it from replacing the
                // result or an earlier exception.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The seconds an FFmpeg progress line ("... time=00:01:02.50 ...") has reached, at most
     * totalSeconds; 0 when the line carries no time.
     */
    public static double parseProgressTime(String line, long totalSeconds) {
        Matcher matcher = PROGRESS_TIME.matcher(line);
        if (!matcher.find()) {
            return 0;
        }
        // "time=01:02:03.5" gives 3723.5 seconds before the cap.
        double seconds = Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60 + Double.parseDouble(matcher.group(3));
        // The cap keeps the reported progress from ever passing totalSeconds.
        return Math.min(seconds, totalSeconds);
    }

    /** The first line of FFmpeg's output that tells of an error, or "". */
    public static String findErrorMessage(String ffmpegOutput) {
        return findLine(ffmpegOutput, "error");
    }

    /** The first line of FFmpeg's output that tells of a failure, or "". */
    public static String findFailedMessage(String ffmpegOutput) {
        return findLine(ffmpegOutput, "failed");
    }

    private static String findLine(String output, String word) {
        // The word must be lowercase, since lines are lowered before the search; "Conversion
        // failed!" matches "failed".
        for (String line : output.split("\n")) {
            if (line.toLowerCase(Locale.US).contains(word)) {
                return line;
            }
        }
        return "";
    }

    /** Deletes the merger's temporary files. */
    public static void cleanUp(Activity activity) {
        File[] files = AppPaths.TEMP_DIR.listFiles();
        if (files != null) {
            // Deletes only entries directly in the folder, and ignores the delete results. A
            // missing folder gives null and is skipped.
            for (File file : files) {
                file.delete();
            }
        }
    }
}
