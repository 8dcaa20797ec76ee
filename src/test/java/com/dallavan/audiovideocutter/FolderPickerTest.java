/*
 * Exercises the export-folder picker reached from the audio trim screen. Tree rows are found by
 * the text of their node_value view and clicked as a user would. The tests check which folders
 * each click reveals, the previewed path, what the trim screen and the "local_save_file"
 * preference keep, and where the cut is written. The second test also covers the add-folder
 * dialog's refusals and the reset to the default folder.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.audiovideocutter.fragment.SelectFolderFragment;
import com.dallavan.audiovideocutter.fragment.StudioFragment;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The folder picker, opened from the audio trim screen. */
public class FolderPickerTest extends AppTest {
    /**
     * External storage's root; every expected path is built from it, with a trailing slash where
     * the app shows a folder.
     */
    private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    private void openPicker() {
        click(R.id.iv_folder_export);
        // The folder button puts the picker fragment on top of the trim screen.
        assertTrue(top() instanceof SelectFolderFragment);
    }

    /** Clicks the shown tree row with that text (null: the first row). */
    private void clickRow(String text) {
        View row = row(view(R.id.container), text);
        // A match that is hidden, such as one under a closed node, fails the test.
        assertTrue("row " + text, row != null && row.isShown());
        row.performClick();
        idle();
    }

    private static View row(View view, String text) {
        // The row is the text view's parent, so the click reaches the row's own listener; a null
        // text matches the first node_value view in depth-first order.
        if (view instanceof TextView && view.getId() == R.id.node_value && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String savedPreference() {
        // Reads the saved folder straight from preferences, null if none was saved.
        return PreferenceHelper.getInstance(activity).get("local_save_file", String.class, null);
    }

    @Test
    public void theChosenFolderIsWhereTheCutIsSaved() throws Exception {
        // Made before the app starts, so the tree has a folder two levels deep to open.
        new File(root, "Ringtones/Old").mkdirs();
        media("Music/tone.mp3", 3);
        openTrimScreen(R.id.btn_audio_cutter);
        openPicker();
        // The storage row: used and total sizes of external storage
        StatFs stat = new StatFs(root);
        // The label must match exactly, since clickRow compares whole texts.
        String disk = activity.getString(R.string.internal_storage) + "("
                + Formatter.formatFileSize(activity, stat.getTotalBytes() - stat.getAvailableBytes()) + "/"
                + Formatter.formatFileSize(activity, stat.getTotalBytes()) + ")";
        // The tree starts closed: the storage's folders show only after its row is clicked, and
        // Old only after Ringtones.
        assertFalse(texts(view(R.id.container)).contains("Ringtones"));
        clickRow(disk);
        assertEquals(root + "/", text(R.id.tv_preview_folder));
        assertTrue(texts(view(R.id.container)).containsAll(Arrays.asList("Music", "Ringtones")));
        assertFalse(texts(view(R.id.container)).contains("Old"));
        clickRow("Ringtones");
        assertTrue(texts(view(R.id.container)).contains("Old"));
        assertEquals(root + "/Ringtones/", text(R.id.tv_preview_folder));
        click(R.id.tv_select);

        // Select closes the picker; the trim screen then shows the folder and the preference holds
        // it.
        assertFalse(top() instanceof SelectFolderFragment);
        assertEquals(root + "/Ringtones/", text(R.id.tv_show_export_path));
        assertEquals(root + "/Ringtones/", savedPreference());
        ((EditText) view(R.id.edt_input_name)).setText("there");
        click(R.id.iv_cut);
        waitFor("the studio", () -> top() instanceof StudioFragment);
        assertTrue(new File(root, "Ringtones/there.mp3").exists());
        // The cut goes to the chosen folder and not to the default AudioVideoCutter one.
        assertFalse(new File(root, "AudioVideoCutter/there.mp3").exists());
    }

    @Test
    public void foldersAreCreatedOnlyWithValidNamesAndDefaultResets() throws Exception {
        media("Music/tone.mp3", 3);
        openTrimScreen(R.id.btn_audio_cutter);
        openPicker();
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_add, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name_file);
        // Each pair is a name and the toast it must raise, a blank name and one holding a colon;
        // the dialog stays open after either.
        String[][] refused = {{" ", activity.getString(R.string.input_name_folder)},
                {"a:b", activity.getString(R.string.name_file_can_not_contain_character)}};
        for (String[] c : refused) {
            name.setText(c[0]);
            dialog.findViewById(R.id.btn_local_ok).performClick();
            idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        name.setText("Clips");
        // The preview puts the new folder under the default AudioVideoCutter folder.
        assertEquals(activity.getString(R.string.foler_will_be_create) + ": " + root + "/AudioVideoCutter/Clips",
                ((TextView) dialog.findViewById(R.id.tv_preview)).getText().toString());
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // OK creates the folder, closes the dialog and makes the new folder the export folder.
        assertTrue(new File(root, "AudioVideoCutter/Clips").isDirectory());
        assertEquals(root + "/AudioVideoCutter/Clips/", text(R.id.tv_show_export_path));
        assertEquals(root + "/AudioVideoCutter/Clips/", savedPreference());

        // Reopened, the tree has the new folder under AudioVideoCutter
        openPicker();
        // The null row is the tree's first, opened to reach AudioVideoCutter.
        clickRow(null);
        clickRow("AudioVideoCutter");
        assertTrue(texts(view(R.id.container)).contains("Clips"));
        // The default button sets the export folder back to AudioVideoCutter on the screen and in
        // the preference.
        click(R.id.tv_default);
        assertEquals(root + "/AudioVideoCutter/", text(R.id.tv_show_export_path));
        assertEquals(root + "/AudioVideoCutter/", savedPreference());
    }
}
