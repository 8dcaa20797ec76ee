package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import device.Probe;

/** Job 4: the audio merger, from the two-list picker to the studio. */
public class AudioMergerTest extends AppTest {

    @Test
    public void mergesTwoPickedFilesInOrder() throws Exception {
        media("Music/one.mp3", 2);
        media("Music/two.mp3", 3);
        start();
        click(R.id.btn_merger_audio);
        allowPermissions();
        RecyclerView left = firstList(view(R.id.viewDetailsSelectFolder));
        waitFor("the device's audio", () -> left.getAdapter().getItemCount() == 2);
        pick(left);
        click(R.id.iv_save);
        assertEquals(activity.getString(R.string.you_need_to_have), ShadowToast.getTextOfLatestToast());
        pick(left);
        click(R.id.iv_save);

        RecyclerView sorted = view(R.id.rv_audio);
        assertEquals(2, sorted.getAdapter().getItemCount());
        click(R.id.iv_merger);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText("both");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        waitFor("the studio", () -> top() instanceof StudioFragment);
        File out = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/both.mp3");
        assertEquals(5000, Probe.durationMs(out.getPath()), 400);
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getMusics(3).get(0).getPath());
    }

    /** Picks the first row left in the picker's list; the row answers after 200 ms. */
    private static void pick(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
