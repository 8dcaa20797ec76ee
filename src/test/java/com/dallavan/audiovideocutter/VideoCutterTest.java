/*
 * Cuts a 6 s clip on the video cutter's trim screen and follows the result into the studio. It
 * checks the shown name and the play button, moves the start, saves under a new name, and waits
 * for the studio to show the output on its video tab.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.fragment.StudioVideoFragment;
import com.qb.ad.sdk.R;

import org.junit.Test;

import java.io.File;

import device.Probe;

/** The video cutter, from the home button to the studio's video tab. */
public class VideoCutterTest extends AppTest {

    @Test
    public void cutsTheChosenRangeAndOpensTheStudio() throws Exception {
        media("Movies/clip.mp4", 6);
        openTrimScreen(R.id.btn_video_cutter);

        // The name is shown without its extension.
        assertEquals("clip", ((TextView) view(R.id.tv_audio)).getText().toString());
        click(R.id.iv_play);
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) view(R.id.iv_play)).getDrawable()).getCreatedFromResId());
        click(R.id.iv_play);
        // One click at the first step, then two more after one tap on the time field, give
        // 00:02.1. This fits steps of 0.1 s and then 1 s: 0.1 + 1 + 1 = 2.1.
        click(R.id.iv_add_start_time);
        click(R.id.edt_input_time);
        click(R.id.iv_add_start_time);
        click(R.id.iv_add_start_time);
        assertEquals("00:02.1", ((TextView) view(R.id.tv_start_range)).getText().toString());
        ((EditText) view(R.id.edt_input_name)).setText("clip_cut");
        click(R.id.iv_cut);

        File out = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/clip_cut.mp4");
        waitFor("the studio", () -> top() instanceof StudioFragment);
        // The range runs from 2.1 s to the clip's end at 6 s, so the output should last 3900 ms,
        // within 300 ms.
        assertEquals(3900, Probe.durationMs(out.getPath()), 300);
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getVideos(3).get(0).getPath());
        // Page 0, the video tab, is the one shown.
        assertEquals(0, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
        RecyclerView videos = tab(StudioVideoFragment.class).getView().findViewById(R.id.recycle_view);
        waitFor("the studio's video list", () -> videos.getAdapter().getItemCount() == 1);
    }
}
