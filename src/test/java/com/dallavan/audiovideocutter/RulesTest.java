/*
 * Checks that the cutter refuses bad input before writing anything, that cancelling a running save
 * removes its partial output, and that the AudioUtils helpers parse and format ffmpeg times and
 * file names as expected. The first two tests drive the trim screen opened from the audio cutter
 * button and read each outcome from the latest toast through cutAs. They then look on disk and in
 * MediaDbHelper for anything left behind. The third test calls the static helpers directly.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.EditText;

import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules and error paths the cutters rest on. */
public class RulesTest extends AppTest {

    /**
     * Returns the latest toast of the whole test, so a click that shows no toast yields the
     * previous toast's text.
     */
    private String cutAs(String name) {
        ((EditText) view(R.id.edt_input_name)).setText(name);
        click(R.id.iv_cut);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void badNamesAndShortRangesAreRefused() throws Exception {
        media("Music/tone.mp3", 3);
        openTrimScreen(R.id.btn_audio_cutter);
        assertEquals(activity.getString(R.string.name_file_can_not_empty), cutAs("  "));
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), cutAs("a:b"));
        // A file already at the output path makes the name taken; that it survives the refused cut
        // is checked below.
        File taken = media("AudioVideoCutter/taken.mp3", 1);
        assertEquals(activity.getString(R.string.name_file_exist), cutAs("taken"));
        // 5 s steps: the end goes down to the start
        click(R.id.edt_input_time);
        click(R.id.edt_input_time);
        // With 5 s steps on a 3 s file, 3 s minus 5 s would fall below the start, so the end stops
        // at it and the range is empty.
        click(R.id.iv_minus_end_time);
        assertEquals(activity.getString(R.string.file_is_too_small), cutAs("short"));
        assertTrue(taken.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/short.mp3").exists());
        assertTrue(MediaDbHelper.getInstance(activity).getMusics(3).isEmpty());
    }

    @Test
    public void aCancelledSaveLeavesNoFileAndNoRow() throws Exception {
        // 300 s of input keeps ffmpeg busy long enough for the cancel to land while it writes.
        media("Music/long.mp3", 300);
        openTrimScreen(R.id.btn_audio_cutter);
        cutAs("cancelled");
        File output = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/cancelled.mp3");
        // Waiting for the file means the cancel must delete a partial output, not just prevent
        // one.
        waitFor("ffmpeg to write", output::exists);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        waitFor("ffmpeg to stop", () -> !FFmpeg.getInstance(activity).isFFmpegCommandRunning());
        idle();
        assertFalse(output.exists());
        assertTrue(MediaDbHelper.getInstance(activity).getMusics(3).isEmpty());
    }

    @Test
    public void ffmpegTimesAndNamesAreReadAndWritten() {
        // time=00:01:02.50 is 62.5 s. The second argument caps the result, so with 10 the same
        // line gives 10, and a line without time= gives 0.
        assertEquals(62.5, AudioUtils.parseProgressTime("size= 9kB time=00:01:02.50 bitrate=1.2kbits/s", 100), 1e-9);
        assertEquals(10, AudioUtils.parseProgressTime("time=00:01:02.50", 10), 1e-9);
        assertEquals(0, AudioUtils.parseProgressTime("Press [q] to stop", 10), 1e-9);
        // 123004 ms is 2 min 3.004 s. formatTime drops hours and keeps tenths, so 61500 ms becomes
        // 01:01.5.
        assertEquals("00:02:03.004", AudioUtils.formatFfmpegTime(123_004));
        assertEquals("01:01.5", AudioUtils.formatTime(61_500));
        // Only a dot after the last slash counts, so a dotted folder holding a file without an
        // extension gives an empty string.
        assertEquals(".mp3", AudioUtils.getExtension("/music.v2/a.b.mp3"));
        assertEquals("", AudioUtils.getExtension("/music.v2/noext"));
        for (String bad : new String[]{"a/b", "a\\b", "a*b", "a?b", "a\"b", "a<b", "a|b"}) {
            assertTrue(bad, AudioUtils.isInvalidFileName(bad));
        }
        assertFalse(AudioUtils.isInvalidFileName("my song (1).v2"));
    }
}
