package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.common.Constants;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.BaseFragment;
import com.dallavan.audiovideocutter.utils.AppPaths;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.qb.ad.sdk.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.MediaStoreProvider;
import device.Probe;

/**
 * Puts the device stand-ins in place (media store, player info, metadata from ffprobe, the ABI),
 * makes test media with ffmpeg under external storage and drives MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Media made once a run, copied into each test's storage. */
    private static File cache;

    /**
     * The activity start() built; top(), view() and the other helpers read their screens from it.
     */
    protected MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // The app's singletons would keep the last test's context and database
        for (Class<?> type : new Class<?>[]{MediaDbHelper.class, PreferenceHelper.class, FFmpeg.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // and the folders made from the first test's storage
        Constants.SAVE_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter";
        // Set after SAVE_FOLDER_PATH because it is built from it.
        AppPaths.TEMP_DIR = new File(Constants.SAVE_FOLDER_PATH, ".temp");
        // The start loads FFmpeg's binary for the device's ABI: Robolectric's armeabi-v7a would ask
        // the library's native code, so the device reports arm64-v8a (MachineFFmpeg gives the binary).
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        // FFmpeg's first call writes over the app's ApplicationInfo flags, which a device's package
        // manager never sees; Robolectric's shares them, so they are put back.
        Application app = RuntimeEnvironment.getApplication();
        int flags = app.getApplicationInfo().flags;
        FFmpeg.getInstance(app);
        app.getApplicationInfo().flags = flags;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The player reports the probed length of the real file, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo((int) Probe.durationMs(pathOf(source)), 0));
    }

    /** The file a data source names: a path, a file uri or a media store uri. */
    static String pathOf(DataSource source) {
        // The string the data source was made from is read from the shadow's private "dataSource"
        // field.
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (name.startsWith("file:")) {
            return Uri.parse(name).getPath();
        }
        // A media store uri is looked up in the registered provider, whose _data column holds the
        // path. With no row, the uri itself is returned.
        if (name.startsWith("content://media/")) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse(name), new String[]{"_data"}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        }
        // A plain path is returned as given.
        return name;
    }

    /**
     * Makes a media file under external storage: a tone for audio names, a test picture with a
     * tone for video names (.mp4).
     */
    protected static File media(String path, int seconds) throws Exception {
        // Static, so one folder serves the whole run and each file is made at most once.
        if (cache == null) {
            cache = Files.createTempDirectory("media").toFile();
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The key holds the length, so the same name at two lengths does not collide. For example,
        // ("Music/tone.mp3", 6) gives "6_tone.mp3".
        File made = new File(cache, seconds + "_" + name);
        if (!made.exists()) {
            String sine = "sine=frequency=440:duration=" + seconds;
            // Video is a 160x120 picture at 10 fps with the tone, and -shortest ends at the
            // shorter input. Audio gets its format from the extension.
            String[] cmd = name.endsWith(".mp4")
                    ? new String[]{"ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds
                    + ":size=160x120:rate=10", "-f", "lavfi", "-i", sine, "-shortest", "-pix_fmt", "yuv420p", made.getPath()}
                    : new String[]{"ffmpeg", "-v", "error", "-f", "lavfi", "-i", sine, made.getPath()};
            // Needs ffmpeg on the machine's PATH. A non-zero exit fails the test.
            assertTrue("ffmpeg made " + name, new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        }
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Files.copy throws if the target exists, so each path can be made only once per test.
        Files.copy(made.toPath(), file.toPath());
        return file;
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, resume and visible before the looper
        // runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, frames included. */
    protected static void idle() {
        // Each call moves the paused clock 20 ms. tap() in MergerTest counts on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The screen on top: the last screen added (Glide adds headless fragments too). */
    protected BaseFragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // There is no lower bound. The loop assumes a BaseFragment is present; otherwise get(-1)
        // throws.
        for (int i = fragments.size() - 1; ; i--) {
            if (fragments.get(i) instanceof BaseFragment) {
                return (BaseFragment) fragments.get(i);
            }
        }
    }

    /** The studio's tab of that type. */
    protected Fragment tab(Class<? extends Fragment> type) {
        for (Fragment fragment : top().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** A view of the screen on top. */
    protected <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    /** Clicks a view of the screen on top that the user sees. */
    protected void click(int id) {
        View view = view(id);
        // Fails instead of clicking a view the user could not see.
        assertTrue("shown: " + view, view.isShown());
        view.performClick();
        idle();
    }

    /** Answers the app's last permission request as a user who allows it. */
    protected void allowPermissions() {
        // A permission request must already have been made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A zeroed array means every result is PERMISSION_GRANTED, which is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle();
    }

    /** Opens the tool's trim screen on the device's only file, as the user does from home. */
    protected void openTrimScreen(int toolButton) throws Exception {
        start();
        click(toolButton);
        allowPermissions();
        RecyclerView list = view(R.id.recycle_view);
        // The device must hold exactly one matching file.
        waitFor("the device's files", () -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds, as ffmpeg and loaders work off it. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 60 seconds of wall-clock time, enough for the machine's ffmpeg.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Sleeping lets background threads finish; idle() then runs what they posted.
            Thread.sleep(50);
            idle();
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and empty text views are skipped. Children follow depth-first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
