/*
 * Seeds two audio rows (beta, then alpha) and one video row, then opens My studio. It checks that
 * each tab lists its rows, that a search narrows the audio list, and that each of the four sort
 * items reorders the list and stores its index under current_sort_order. Finally it picks z-a,
 * leaves, reopens the studio and expects the list in that order again.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.StudioAudioFragment;
import com.dallavan.audiovideocutter.fragment.StudioVideoFragment;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The studio lists the saved outputs, searches them and keeps its sort order. */
public class StudioTest extends AppTest {

    @Test
    public void listsSearchesAndSortsTheSavedFiles() throws Exception {
        MediaDbHelper db = MediaDbHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"beta", "alpha"}) {
            File file = media("AudioVideoCutter/" + name + ".mp3", 2);
            // Type 1 puts these rows on the audio tab; the clip below uses 0 for the video tab.
            db.insertModel(name, file.getPath(), 2000L, String.valueOf(file.length()), 1, "", "", 1);
        }
        File clip = media("AudioVideoCutter/clip.mp4", 2);
        db = MediaDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertModel("clip", clip.getPath(), 2000L, String.valueOf(clip.length()), 0, "", "", 2);
        start();
        click(R.id.btn_my_studio);
        allowPermissions();
        RecyclerView videos = tab(StudioVideoFragment.class).getView().findViewById(R.id.recycle_view);
        RecyclerView audios = tab(StudioAudioFragment.class).getView().findViewById(R.id.recycle_view);
        waitFor("both tabs", () -> videos.getAdapter().getItemCount() == 1 && audios.getAdapter().getItemCount() == 2);

        Toolbar toolbar = view(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("bet", false);
        idle();
        assertEquals(1, audios.getAdapter().getItemCount());
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("", false);

        // The loop index is the stored preference value: a-z is 0, z-a 1, date ascending 2 and
        // date descending 3. Sorted by date ascending, beta comes first because it was seeded
        // first.
        int[] items = {R.id.item_a_z, R.id.item_z_a, R.id.item_date_ascending, R.id.item_date_descending};
        String[] firsts = {"alpha", "beta", "beta", "alpha"};
        for (int order = 0; order < 4; order++) {
            String first = firsts[order];
            toolbar.getMenu().performIdentifierAction(items[order], 0);
            waitFor("sort " + order + " with " + first + " first",
                    () -> audios.getAdapter().getItemCount() == 2 && first.equals(firstTitle(audios)));
            // Each choice is saved at once; 3 is only the default that get() falls back on.
            assertEquals(order, (int) PreferenceHelper.getInstance(activity).get("current_sort_order", Integer.class, 3));
        }

        // The order is kept when the screen opens again
        toolbar.getMenu().performIdentifierAction(R.id.item_z_a, 0);
        // The loop ends on date descending, with alpha first. Beta can lead after the reopen only
        // because z-a was chosen just before leaving.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.btn_my_studio);
        RecyclerView again = tab(StudioAudioFragment.class).getView().findViewById(R.id.recycle_view);
        waitFor("the list again in z-a order", () -> again.getAdapter().getItemCount() == 2 && "beta".equals(firstTitle(again)));
    }

    private static String firstTitle(RecyclerView list) {
        list.measure(0, 0);
        // Laying out at 320 by 400 binds the first row, so its holder can be found.
        list.layout(0, 0, 320, 400);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString();
    }
}
