/*
 * Drives the audio and video mergers from their home buttons. Files are tapped out of the picker's
 * left list into a sort list, reordered by a simulated drag, then merged under a name typed into
 * the save dialog. The tests check the output's length against the sum of its inputs, the order of
 * the concat list ffmpeg was given, the database row and the studio page. The save folder is left
 * at the default, chosen in a picker screen inside the activity, or chosen in
 * SelectFolderActivity, whose result is handed back by hand. Small helpers lay lists out so their
 * rows exist, and they wait out the picker's delayed clicks.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.audiovideocutter.activity.SelectFolderActivity;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.fragment.StudioVideoFragment;
import com.dallavan.audiovideocutter.utils.AppPaths;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import device.Probe;

/** Jobs 4 and 5: the audio and video mergers, from the two-list picker to the studio. */
public class MergerTest extends AppTest {

    @Test
    public void audioMergerNeedsTwoFilesAndSavesInTheDefaultFolder() throws Exception {
        media("Music/one.mp3", 2);
        media("Music/it's.mp3", 3);
        RecyclerView left = openPicker(R.id.btn_merger_audio);
        tap(row(left, 0));
        click(R.id.iv_save);
        // With one file picked, saving is refused with a toast.
        assertEquals(activity.getString(R.string.you_need_to_have), ShadowToast.getTextOfLatestToast());
        // A picked file leaves the left list, so row 0 is now the other file.
        tap(row(left, 0));
        click(R.id.iv_save);

        assertEquals(2, ((RecyclerView) view(R.id.rv_audio)).getAdapter().getItemCount());
        click(R.id.iv_merger);
        save(ShadowDialog.getLatestDialog(), "both");
        waitFor("the studio", () -> top() instanceof StudioFragment);
        File out = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/both.mp3");
        // 2 s plus 3 s gives about 5000 ms, within 400 ms.
        assertEquals(5000, Probe.durationMs(out.getPath()), 400);
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getMusics(3).get(0).getPath());
    }

    @Test
    public void videosMergeInTheDraggedOrderIntoTheChosenFolder() throws Exception {
        File a = media("Movies/a.mp4", 2);
        media("Movies/b.mp4", 3);
        RecyclerView left = openPicker(R.id.btn_video_merger);
        tap(row(left, 0));
        // Two taps on row 0 pick both videos, each tap taking the file that is then on top.
        tap(row(left, 0));
        click(R.id.iv_save);

        RecyclerView sorted = view(R.id.rv_audio);
        row(sorted, 0).findViewById(R.id.iv_remove).performClick();
        assertEquals(2, sorted.getAdapter().getItemCount());
        String first = title(sorted, 0);
        // Dragging row 0 onto row 1 swaps the two: the title that was first is now second.
        drag(sorted, 0, 1);
        assertEquals(first, title(sorted, 1));
        String second = title(sorted, 0);

        click(R.id.iv_merger);
        // From the video save dialog, the folder button opens the picker as a fragment within the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_folder).performClick();
        idle();
        chooseFolder(top().getView(), "Movies");
        click(R.id.tv_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back from the picker, the dialog is still open and shows Movies, the folder a.mp4 lies
        // in, with a trailing slash.
        assertEquals(a.getParent() + "/", location(dialog));
        save(dialog, "both");

        waitFor("the studio", () -> top() instanceof StudioFragment);
        File out = new File(a.getParent(), "both.mp4");
        assertEquals(5000, Probe.durationMs(out.getPath()), 500);
        // The concat list follows the sort list after the drag, so the video that ended up on top
        // comes first.
        assertMergedInOrder(a.getParent(), second + ".mp4", first + ".mp4");
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getVideos(3).get(0).getPath());
        // Video output opens the studio on page 0; audio output opens it on page 1.
        assertEquals(0, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
        RecyclerView videos = tab(StudioVideoFragment.class).getView().findViewById(R.id.recycle_view);
        waitFor("the studio's video list", () -> videos.getAdapter().getItemCount() == 1);
    }

    @Test
    public void audioMergerTakesASearchedFileAndThePickedFolder() throws Exception {
        File one = media("Music/one.mp3", 2);
        media("Music/two.mp3", 3);
        RecyclerView left = openPicker(R.id.btn_merger_audio);
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_search, 0);
        idle();
        ((SearchView) ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.item_search).getActionView()).setQuery("two", false);
        idle();
        // Once the search is expanded and queried, its results fill the rv_audio list; only "two"
        // matches.
        RecyclerView found = view(R.id.rv_audio);
        assertEquals(1, found.getAdapter().getItemCount());
        tap(row(found, 0));
        // Picking from the results also takes the file out of the left list, leaving one.
        assertEquals(1, left.getAdapter().getItemCount());
        tap(row(left, 0));
        click(R.id.iv_save);

        RecyclerView sorted = view(R.id.rv_audio);
        // "two" was picked first, so it heads the sort list; the drag puts it behind "one".
        assertEquals("two", title(sorted, 0));
        drag(sorted, 0, 1);
        assertEquals("two", title(sorted, 1));
        click(R.id.iv_merger);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_folder).performClick();
        idle();

        // The app's folder picker activity, driven as a user does; its result goes back
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is built with the same intent the app started, so it reads the same extras;
        // after Select, its result code and intent are what the app receives.
        Activity picker = Robolectric.buildActivity(SelectFolderActivity.class, request.intent).setup().get();
        View tree = picker.getWindow().getDecorView();
        chooseFolder(tree, "Music");
        tap(tree.findViewById(R.id.tv_select));
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(one.getParent() + "/", location(dialog));
        save(dialog, "joined");

        waitFor("the studio", () -> top() instanceof StudioFragment);
        File out = new File(one.getParent(), "joined.mp3");
        assertEquals(5000, Probe.durationMs(out.getPath()), 400);
        // After the drag, the concat order is one, then two.
        assertMergedInOrder(one.getParent(), "one.mp3", "two.mp3");
        assertEquals(out.getPath(), MediaDbHelper.getInstance(activity).getMusics(3).get(0).getPath());
    }

    /** Opens the merger's two-list picker from home on the device's two files. */
    private RecyclerView openPicker(int toolButton) throws Exception {
        start();
        click(toolButton);
        allowPermissions();
        // The first RecyclerView under the picker's details view is the left list of device files.
        RecyclerView left = find(view(R.id.viewDetailsSelectFolder), RecyclerView.class, null);
        waitFor("the device's two files", () -> left.getAdapter().getItemCount() == 2);
        return left;
    }

    /** FFmpeg's concat list follows the sort list. */
    private static void assertMergedInOrder(String dir, String... names) throws Exception {
        // Both mergers write their concat list to audio.txt in the temp folder, one "file
        // '<path>'" line per input; only the first two names are compared.
        assertEquals(Arrays.asList("file '" + dir + "/" + names[0] + "'", "file '" + dir + "/" + names[1] + "'"),
                Files.readAllLines(new File(AppPaths.TEMP_DIR, "audio.txt").toPath()));
    }

    private static String location(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_local_save)).getText().toString();
    }

    /** In the folder tree: opens the storage node, then picks its folder of that name. */
    private static void chooseFolder(View tree, String name) {
        // startsWith lets the storage string match the storage row's label, which has the sizes
        // after it.
        tap(find(tree, TextView.class, tree.getContext().getString(R.string.internal_storage)));
        tap(find(tree, TextView.class, name));
    }

    private static void save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText(name);
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
    }

    /** Drags a row onto another through the screen's ItemTouchHelper. */
    private static void drag(RecyclerView list, int from, int to) {
        Object helper = null;
        // The last ItemTouchHelper among the list's decorations is kept.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            helper = list.getItemDecorationAt(i) instanceof ItemTouchHelper ? list.getItemDecorationAt(i) : helper;
        }
        // The callback is read from the helper's private field and onMove is called directly, with
        // no touch events; true means the move was accepted.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to)));
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying the list out at 320×400 binds its view holders; without them,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Clicks the view or its clickable parent; picker rows answer after 200 ms. */
    private static void tap(View view) {
        // Walks up from a label to the nearest ancestor with a click listener, such as the row
        // around it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Each idle advances the main looper 20 ms, so 13 calls pass 260 ms, beyond the rows' 200
        // ms delay.
        for (int i = 0; i < 13; i++) {
            idle();
        }
    }

    /** The first view of the type under root (a text view starting with text, if given). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth-first, parent before children; the text is read only when one is given,
        // so type must then be a TextView.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
