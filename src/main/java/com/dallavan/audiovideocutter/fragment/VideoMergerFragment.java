/*
 * Shows the videos passed in the arguments as a list the user can drag to reorder. The merge
 * button opens a save dialog with a default name of VM_ plus the current time. The dialog's folder
 * icon hides it and opens SelectFolderFragment, whose broadcast brings the dialog back and may
 * store a folder in savePath. A valid name runs mergeVideos, which writes an FFmpeg concat list in
 * the list's order and starts FFmpeg behind a cancellable progress dialog. Success records the new
 * file and replaces this screen with the studio on its video tab; failure deletes the output and
 * leaves the screen.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.ItemMoveCallback;
import com.dallavan.audiovideocutter.adapter.MainPagerAdapter;
import com.dallavan.audiovideocutter.adapter.VideoSortAdapter;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.callback.VideoListListener;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.dialog.SaveMergerDialog;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AppPaths;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.qb.ad.sdk.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The video twin of AudioMergerFragment: reorder or remove the chosen videos, name the output and
 * pick its folder, then join them with FFmpeg's concat demuxer without re-encoding.
 */
public class VideoMergerFragment extends BaseFragment implements View.OnClickListener,
        VideoSortAdapter.DragStartListener, VideoListListener, SaveMergerDialog.MergerListener, FileActionListener {
    /**
     * The adapter gets this same list object, and mergeVideos writes the concat list from it, so
     * the order the list holds at merge time is the order written.
     */
    private List<VideoModel> videoList = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    private SaveMergerDialog saveDialog;
    private ProgressDialog progressDialog;
    /**
     * Locale.US keeps the digits of default names plain ASCII whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private FFmpeg ffmpeg;
    /**
     * Total length of the videos, read from the arguments. Only the progress bar uses it; a
     * missing value reads as 0 and leaves the bar at zero.
     */
    private long durationMillis;
    /**
     * Empty means the default folder. Once a folder is picked, it is kept for later save dialogs
     * on this screen.
     */
    private String savePath = "";
    /**
     * Full path of the file being written, kept so cancelMerge can delete it.
     */
    private String outputPath;
    /**
     * Set by cancelMerge and read by the FFmpeg callbacks; reset at the start of every merge.
     */
    private boolean cancelled = false;

    /**
     * The folder picker opened from the save dialog closes with a folder or without one; either
     * way the save dialog comes back.
     */
    private final BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a chosen folder changes savePath. The picker's back arrow sends the other
            // action and keeps the earlier folder.
            if ("action_choose_folder".equals(intent.getAction())) {
                savePath = intent.getStringExtra("path_save_file");
                saveDialog.setLocationText(savePath);
            }
            saveDialog.show();
        }
    };

    public static VideoMergerFragment newInstance(Bundle bundle) {
        VideoMergerFragment fragment = new VideoMergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("action_choose_folder");
        filter.addAction("action_show_dialog_save");
        // Registered for the fragment's whole life rather than for its view, and paired with the
        // unregister in onDestroy. Unregistering a receiver that isn't registered throws.
        getContext().registerReceiver(folderReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(folderReceiver);
        super.onDestroy();
    }

    @Override
    public void setupViews() {
        ffmpeg = FFmpeg.getInstance(getContext());
        durationMillis = getArguments().getLong("duration_video_merger");
        // Cleared first so that running setupViews again does not add the rows twice.
        videoList.clear();
        videoList.addAll(getArguments().getParcelableArrayList("list_video"));
        VideoSortAdapter adapter = new VideoSortAdapter(videoList, getContext(), this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        // The touch helper carries out drags and swipes through ItemMoveCallback; onStartDrag
        // starts a drag when the adapter asks for one.
        itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        findViewById(R.id.iv_merger).setOnClickListener(this);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle(R.string.video_merger);
    }

    @Override
    public void onClick(View v) {
        // VideoSortAdapter keeps at least two videos, so there is always something to merge.
        String name = "VM_" + dateFormat.format(System.currentTimeMillis());
        // This fragment serves as both the name listener and the folder-icon listener of the
        // dialog, and a new dialog is built on each press.
        saveDialog = new SaveMergerDialog(getContext(), this, name, this);
        saveDialog.createDialog();
        // A folder chosen earlier on this screen is shown in each new save dialog.
        if (!savePath.equals("")) {
            saveDialog.setLocationText(savePath);
        }
    }

    /**
     * The save dialog's folder icon: the dialog hides while SelectFolderFragment is open.
     */
    @Override
    public void onFolderClick() {
        // The dialog object stays in saveDialog, so the folder broadcast can show it again.
        saveDialog.dismiss();
        addFragment(SelectFolderFragment.newInstance());
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onVideosChanged(List<VideoModel> videos) {
        Logger.log("videos to merge: " + videos.size());
    }

    @Override
    public void onRenamed(String name, String sameName) {
        // The dialog's second value is not needed here; the name alone becomes the file name.
        mergeVideos(name);
    }

    @Override
    public void onDialogDismiss() {
        saveDialog.dismiss();
    }

    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the list file in the current order and joins the streams into an .mp4 in the chosen
     * folder (by default the one the other tools use). An existing file is never overwritten.
     */
    private void mergeVideos(String fileName) {
        // The default folder ends with a slash so the name joins it directly: the name VM_a
        // becomes .../AudioVideoCutter/VM_a.mp4.
        outputPath = savePath.equals("") ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter/" : savePath;
        // Creates the folder before the file name is appended; mkdirs leaves an existing folder as
        // it is.
        new File(outputPath).mkdirs();
        outputPath += fileName + ".mp4";
        // When the name is taken, the merge stops before FFmpeg or the progress dialog start.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // A cancel from an earlier merge on this screen left this true. Without the reset, the new
        // merge's result would be ignored.
        cancelled = false;
        showSavingDialog();
        File listFile = new File(AppPaths.TEMP_DIR, "audio.txt");
        // writeConcatList appends, so a list left by an earlier merge goes first.
        listFile.delete();
        for (VideoModel m : videoList) {
            // Each single quote in a path is closed, escaped and reopened for the concat list: the
            // path /v/it's.mp4 is written as file '/v/it'\''s.mp4'.
            AudioMergerFragment.writeConcatList(String.format("file '%s'", m.getPath().replace("'", "'\\''")));
        }
        // -safe 0 allows absolute paths in the list, and -c copy joins the streams as they are,
        // without re-encoding, into outputPath.
        String[] cmd = new String[]{"-f", "concat", "-safe", "0", "-i", listFile.getAbsolutePath(), "-c", "copy", outputPath};
        runFfmpeg(cmd, outputPath, fileName);
    }

    private void showSavingDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        // Back and outside taps can't dismiss this dialog; it closes through this Cancel button or
        // through the FFmpeg callbacks.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> cancelMerge());
        progressDialog.show();
    }

    private void cancelMerge() {
        // Set first so a success arriving after the stop is ignored.
        cancelled = true;
        ffmpeg.killRunningProcesses();
        // Removes whatever part of the output FFmpeg had already written.
        new File(outputPath).delete();
    }

    private void runFfmpeg(String[] cmd, String outputFile, String fileName) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(String s) {
                    // A cancel stops FFmpeg, which ends here too; the screen then stays.
                    if (cancelled) {
                        return;
                    }
                    Logger.log("video merge failed: " + s);
                    // A failed run can leave a partial file, which would make the exists check
                    // refuse the same name on the next try.
                    new File(outputFile).delete();
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                    popBackStackSafely();
                }

                @Override
                public void onSuccess(String s) {
                    if (cancelled) {
                        return;
                    }
                    // Before the screen changes, the file is passed to the media store and
                    // recorded in the app's database with its measured duration and its size in
                    // bytes.
                    FileRenamer.addToMediaStore(getContext(), outputFile, fileName, null, null);
                    MediaDbHelper.getInstance(getContext()).insertModel(fileName, outputFile, AudioUtils.getDuration(outputFile), String.valueOf(new File(outputFile).length()), 0, "", "", 2);
                    Toast.makeText(getContext(), getString(R.string.create_file) + outputFile, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", MainPagerAdapter.VIDEO_TAB);
                    // The studio replaces this screen and opens on its video tab.
                    replaceFragment(StudioFragment.newInstance(bundle));
                    if (!stopped) {
                        ((MainActivity) getActivity()).setFileSaved(true);
                    }
                }

                @Override
                public void onProgress(String s) {
                    // Seconds done against the total seconds; under one second there is no bar.
                    long total = durationMillis / 1000;
                    // Example: durationMillis 95000 gives a total of 95. A progress line read as
                    // 38 seconds sets the bar to 38 * 100 / 95 = 40.
                    long done = (long) AudioUtils.parseProgressTime(s, total);
                    if (total > 0 && done > 0) {
                        progressDialog.setProgress((int) (done * 100 / total));
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }
}
