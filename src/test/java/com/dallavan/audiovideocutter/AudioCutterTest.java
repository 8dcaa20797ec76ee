/*
 * Drives the audio cutter from home the way a user does, on tones ffmpeg made on the device. One
 * test narrows the list by search, sets a range with the step buttons and cuts it, then checks the
 * output's length, its database row and the studio page it opens on. The other opens the trim
 * screen from a file handed back by the system picker.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.StudioAudioFragment;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.qb.ad.sdk.R;

import org.junit.Test;

import java.io.File;

import device.Probe;

/** The audio cutter, from the home button to the studio. */
public class AudioCutterTest extends AppTest {

    @Test
    public void cutsTheChosenRangeAndOpensTheStudio() throws Exception {
        media("Music/tone.mp3", 6);
        media("Music/beep.mp3", 2);
        start();
        click(R.id.btn_audio_cutter);
        allowPermissions();
        RecyclerView list = view(R.id.recycle_view);
        waitFor("the device's audio", () -> list.getAdapter().getItemCount() == 2);
        Toolbar toolbar = view(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("ton", false);
        idle();
        // The query "ton" matches tone but not beep, so one row is left.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        assertEquals("tone", ((TextView) view(R.id.tv_audio)).getText().toString());
        // The end of the range starts at the tone's full 6 s.
        assertEquals("00:06.0", ((TextView) view(R.id.tv_end_range)).getText().toString());
        click(R.id.iv_play);
        // While playing, the button shows the pause icon; the second click stops playback before
        // the range is changed.
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) view(R.id.iv_play)).getDrawable()).getCreatedFromResId());
        click(R.id.iv_play);
        click(R.id.iv_minus_end_time);
        click(R.id.edt_input_time);
        assertEquals("1s", ((TextView) view(R.id.edt_input_time)).getText().toString());
        click(R.id.iv_add_start_time);
        click(R.id.iv_minus_end_time);
        assertEquals("00:01.0", ((TextView) view(R.id.tv_start_range)).getText().toString());
        // Worked through: the end went from 6.0 to 4.9 over two presses, the second of 1 s, so the
        // first took 0.1 s; one press raised the start from zero to 1.0.
        assertEquals("00:04.9", ((TextView) view(R.id.tv_end_range)).getText().toString());
        ((EditText) view(R.id.edt_input_name)).setText("cut_one");
        click(R.id.iv_cut);

        File out = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/cut_one.mp3");
        waitFor("the studio", () -> top() instanceof StudioFragment);
        // The cut spans 4.9 − 1.0 = 3.9 s, so ffprobe should find about 3900 ms, within 150 ms.
        assertEquals(3900, Probe.durationMs(out.getPath()), 150);
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getMusics(3).get(0).getPath());
        // The studio opens on its second page, whose audio tab must list the one cut.
        assertEquals(1, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
        RecyclerView audios = tab(StudioAudioFragment.class).getView().findViewById(R.id.recycle_view);
        waitFor("the studio's audio list", () -> audios.getAdapter().getItemCount() == 1);
    }

    @Test
    public void thePickedFileOpensTheTrimScreen() throws Exception {
        File tone = media("Download/picked.mp3", 3);
        start();
        click(R.id.btn_audio_cutter);
        allowPermissions();
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_pick_file, 0);
        // The chooser wraps the real request, whose type asks for audio.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A file uri comes back as the pick; the trim screen shows its name without the extension
        // and ends the range at its 3 s.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        idle();
        assertEquals("picked", ((TextView) view(R.id.tv_audio)).getText().toString());
        assertEquals("00:03.0", ((TextView) view(R.id.tv_end_range)).getText().toString());
    }
}
