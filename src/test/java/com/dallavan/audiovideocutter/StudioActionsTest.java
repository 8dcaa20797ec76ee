/*
 * Checks the per-item actions of My studio on both tabs (play, detail, share, open, rename, delete
 * and set as ringtone), and the long-press selection that deletes several rows at once. Each test
 * seeds files and database rows through studio(), which opens the studio once per test and
 * afterwards only switches tabs. row() forces a layout so the rows can be read. option() opens a
 * row's options dialog and presses one of its buttons, and yes() confirms the question that
 * follows a delete. Each action is checked on screen, on disk and in MediaDbHelper.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.fragment.MusicDialogFragment;
import com.dallavan.audiovideocutter.fragment.StudioAudioFragment;
import com.dallavan.audiovideocutter.fragment.StudioVideoFragment;
import com.dallavan.audiovideocutter.fragment.VideoPlayerFragment;
import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** Jobs 7 and 8: the studio's item actions and its multi-select delete. */
public class StudioActionsTest extends AppTest {
    /**
     * The AudioVideoCutter folder under external storage, where the seeded files and the outputs
     * live; studio() sets it.
     */
    private File dir;
    /**
     * Set by studio() and used for the assertions on saved rows.
     */
    private MediaDbHelper db;

    /** Records the files as the cutters do, opens My studio on a tab, waits for its rows. */
    private RecyclerView studio(boolean audio, int rows, String... names) throws Exception {
        // FileProvider caches the storage root, and each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        db = MediaDbHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String name : names) {
            File file = media("AudioVideoCutter/" + name, 2);
            // Seeds a row as a cutter would. The title is the name's first letter, so i.mp3
            // becomes i. The type is 0 for names ending in 4 (.mp4) and 1 otherwise, so each file
            // lands on the video or the audio tab.
            db.insertModel(name.substring(0, 1), file.getPath(), 2000L, "" + file.length(), name.endsWith("4") ? 0 : 1, "", "", 1);
        }
        dir = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter");
        // Only the first call in a test starts the app and opens the studio. Later calls, which
        // may pass no names, only switch the tab of the studio that is already open.
        if (activity == null) {
            start();
            click(R.id.btn_my_studio);
            allowPermissions();
        }
        ((ViewPager) view(R.id.viewPager)).setCurrentItem(audio ? 1 : 0);
        idle();
        RecyclerView list = tab(audio ? StudioAudioFragment.class : StudioVideoFragment.class).getView().findViewById(R.id.recycle_view);
        // The rows load after the tab shows, so the count is polled until it equals rows.
        waitFor("the rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 320 by 800 makes the list bind its visible rows; without
        // this, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 320, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog option(RecyclerView list, int button) {
        row(list, 0).findViewById(R.id.iv_more).performClick();
        idle();
        // The options dialog is the latest one. The dialog returned is whatever the button opened,
        // or that same options dialog if the button opened none.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void writeSettings(int mode) {
        // Sets the app op behind the write-settings permission for this app, which decides whether
        // the ringtone action must ask first.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void itemsPlayShowShareOpenRenameDeleteAndSetTheRingtone() throws Exception {
        RecyclerView audios = studio(true, 1, "i.mp3", "i.mp4");
        row(audios, 0).performClick();
        idle();
        // The music player is a dialog fragment added under the tag " ", and its only text is the
        // title i.
        MusicDialogFragment player = (MusicDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(" ");
        assertEquals("[i]", texts(player.getView()).toString());
        player.dismiss();

        // The permission is denied first, so the ringtone option opens the system write-settings
        // screen. It is allowed before the result comes back, so handling that result sets the
        // ringtone.
        writeSettings(AppOpsManager.MODE_ERRORED);
        option(audios, R.id.btn_set_ringtone);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        // The default ringtone's URI must resolve to a media row whose _data is the seeded i.mp3.
        Cursor c = activity.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_RINGTONE), new String[]{"_data"}, null, null, null);
        assertTrue(c.moveToFirst() && c.getString(0).equals(new File(dir, "i.mp3").getPath()));
        c.close();

        RecyclerView videos = studio(false, 1);
        row(videos, 0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view_container) instanceof VideoPlayerFragment);
        // Leaves the video player and returns to the studio.
        activity.getSupportFragmentManager().popBackStack();
        idle();

        for (RecyclerView list : new RecyclerView[]{audios, videos}) {
            String ext = list == audios ? ".mp3" : ".mp4";
            Dialog detail = option(list, R.id.btn_detail);
            String shown = texts(detail.getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains(": i,") && shown.contains(": " + new File(dir, "i" + ext) + ","));
            detail.dismiss();

            // Earlier started activities are cleared so that the next one read belongs to the
            // share.
            shadowOf(activity).clearNextStartedActivities();
            // Share and open are both expected to hand out this FileProvider URI for the file.
            // studio() cleared the provider's cache, so the URI maps this test's storage.
            String uri = "content://com.tool.video.trimmer.mp3.cutter.ringtone.provider/external/AudioVideoCutter/i" + ext;
            option(list, R.id.btn_share);
            // Share starts a chooser, and the send intent travels in its EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND + " " + uri, send.getAction() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
            option(list, R.id.btn_open_file);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + uri, open.getAction() + " " + open.getData());

            Dialog save = option(list, R.id.btn_rename);
            ((EditText) save.findViewById(R.id.edt_name_file)).setText("renamed");
            // Renaming keeps the extension: renamed.mp3 or renamed.mp4 replaces i's file, and the
            // row's title and path follow the new name.
            save.findViewById(R.id.btn_local_ok).performClick();
            waitFor("the reloaded list", () -> texts(row(list, 0)).contains("renamed"));
            File renamed = new File(dir, "renamed" + ext);
            assertTrue(renamed.exists() && !new File(dir, "i" + ext).exists());
            var saved = (list == audios ? db.getMusics(3) : db.getVideos(3)).get(0);
            assertEquals("renamed " + renamed, saved.getTitle() + " " + saved.getPath());

            // Delete asks first. After yes() confirms, the file and the row must both be gone.
            option(list, R.id.btn_delete);
            yes();
            waitFor("the emptied list", () -> list.getAdapter().getItemCount() == 0);
            assertFalse(renamed.exists());
            assertTrue((list == audios ? db.getMusics(3) : db.getVideos(3)).isEmpty());
        }
    }

    @Test
    public void longPressSelectsAndDeletesTheCheckedRows() throws Exception {
        RecyclerView videos = studio(false, 3, "a.mp4", "b.mp4", "c.mp4", "d.mp3", "e.mp3");
        // A long press starts selection with that row checked, so the action mode title shows the
        // count 1.
        row(videos, 0).performLongClick();
        assertEquals("1", modeTitle());
        idle();
        CheckBox second = row(videos, 1).findViewById(R.id.checkbox);
        // In selection mode each row shows its checkbox instead of the more button.
        assertTrue(second.isShown() && !row(videos, 1).findViewById(R.id.iv_more).isShown());
        second.performClick();
        assertEquals("2", modeTitle());
        // Rows 0 and 1 must be b.mp4 and c.mp4 in some order, since a.mp4 is the file left.
        activity.findViewById(R.id.item_delete).performClick();
        yes();
        waitFor("one video left", () -> videos.getAdapter().getItemCount() == 1);
        assertTrue(new File(dir, "a.mp4").exists());
        assertFalse(new File(dir, "b.mp4").exists() || new File(dir, "c.mp4").exists());
        assertEquals(1, db.getVideos(3).size());

        RecyclerView audios = studio(true, 2);
        // The audio tab starts its own selection. Check all marks both rows, so the count reads 2.
        row(audios, 1).performLongClick();
        idle();
        activity.findViewById(R.id.item_check_all).performClick();
        assertEquals("2", modeTitle());
        assertTrue(((CheckBox) row(audios, 0).findViewById(R.id.checkbox)).isChecked());
        activity.findViewById(R.id.item_delete).performClick();
        yes();
        waitFor("no audio left", () -> audios.getAdapter().getItemCount() == 0);
        assertFalse(new File(dir, "d.mp3").exists() || new File(dir, "e.mp3").exists());
        assertTrue(db.getMusics(3).isEmpty());
    }

    private String modeTitle() {
        // The selection count is read from the title of the action mode bar.
        return ((ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar)).getTitle().toString();
    }

    /** Confirms the last shown question. */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((a, b) -> b).get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
