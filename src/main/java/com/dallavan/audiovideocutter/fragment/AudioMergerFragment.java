/*
 * Shows an ordered list of audio files and merges them into one MP3 with the FFmpeg concat
 * demuxer. The list comes from the fragment arguments, can be reordered by dragging, and can grow
 * through the system audio picker. Pressing the merge button opens a save dialog for the name and
 * folder. Its confirmation calls mergeAudio, which writes a list file in the temp folder and hands
 * it to runFfmpeg, whose callbacks drive a progress dialog and then register the result. musicList
 * is shared with the adapter, and savePath, outputPath, cancelled and progressDialog carry state
 * between these steps.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.activity.SelectFolderActivity;
import com.dallavan.audiovideocutter.adapter.ItemMoveCallback;
import com.dallavan.audiovideocutter.adapter.MainPagerAdapter;
import com.dallavan.audiovideocutter.adapter.MusicSortAdapter;
import com.dallavan.audiovideocutter.adapter.VideoSortAdapter;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.dialog.SaveMergerDialog;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.AppPaths;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.qb.ad.sdk.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioMergerFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, VideoSortAdapter.DragStartListener, MusicSortAdapter.ListChangeListener, MusicSortAdapter.DragStartListener,
        SaveMergerDialog.MergerListener, FileActionListener, SelectFolderFragment.DismissCallback {
    /**
     * Request codes that let onActivityResult tell a picked audio file from a picked save folder.
     */
    private static final int REQUEST_PICK_FILE = 452;
    private static final int REQUEST_SELECT_FOLDER = 1232;
    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; its order is the order the files are written to the concat list.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MusicSortAdapter musicAdapter;
    private ImageView mergeButton;
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback touchCallback;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private ProgressDialog progressDialog;
    private EditText nameEditText;
    /**
     * Builds the suggested output name in onMergeClicked, a year-month-day_hour-minute-second
     * stamp after "AM_".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Full path of the file being written, set in mergeAudio before the progress dialog appears;
     * cancelMerge deletes this file.
     */
    private String outputPath;
    /**
     * Set by cancelMerge so that a later onSuccess skips adding the output to the media store and
     * database.
     */
    private boolean cancelled = false;
    private boolean fileNameInput = false;
    private FFmpeg ffmpeg;
    private SaveMergerDialog saveDialog;
    /**
     * Total length of the inputs from the arguments, used in onProgress as the base for the
     * percentage.
     */
    private long durationMillis;
    /**
     * Folder chosen in the folder picker; an empty string means mergeAudio uses the default
     * folder. It is kept across save dialogs.
     */
    private String savePath = "";

    /**
     * The bundle must hold the parcelable list "list_video" and the long "duration_video_merger",
     * both read in setupViews.
     */
    public static AudioMergerFragment newInstance(Bundle bundle) {
        AudioMergerFragment fragment = new AudioMergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort;
    }

    @Override
    public void onDestroy() {
        AudioUtils.cleanUp(getActivity());
        super.onDestroy();
    }

    @Override
    public void setupViews() {
        ffmpeg = FFmpeg.getInstance(getContext());
        // The arguments hold the initial files and their combined duration.
        durationMillis = getArguments().getLong("duration_video_merger");
        // Clearing first keeps a repeated setupViews call from adding the same entries twice.
        musicList.clear();
        musicList.addAll(getArguments().getParcelableArrayList("list_video"));
        // The fragment is passed twice and serves as both of the adapter's listeners.
        musicAdapter = new MusicSortAdapter(musicList, getContext(), this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(musicAdapter);
        mergeButton = (ImageView) findViewById(R.id.iv_merger);
        mergeButton.setOnClickListener(this);
        // Drag gestures are handled by an ItemTouchHelper built on the adapter; onStartDrag starts
        // a drag for a given row.
        touchCallback = new ItemMoveCallback(musicAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle(R.string.merger_audio);
        // Clearing before inflating keeps the pick-file item from appearing twice when the toolbar
        // is set up again.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_merger);
        getToolbar().getMenu().findItem(R.id.item_pick_file).setOnMenuItemClickListener(this);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A folder picked while the save dialog is open is passed to it, and the dialog is
        // reopened if it was closed to launch the picker; saveDialog is only created in
        // onMergeClicked, so this result assumes that dialog exists.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_FOLDER) {
            savePath = data.getStringExtra("path_save_file");
            saveDialog.setLocationText(savePath);
            if (!saveDialog.isShowing()) {
                saveDialog.show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            // The picker may return no Uri, and then nothing is added.
            if (data == null || data.getData() == null) {
                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                return;
            }
            String path = null;

            try {
                Logger.log("xxx " + data.getData().getPath());
                String pathd = data.getData().getPath();
                // getRealPath is tried first and an empty result means it could not map the path,
                // in which case the content resolver lookup is used instead.
                if (!FileRenamer.getRealPath(pathd).equals("")) {
                    Logger.log("xxx 1111111");
                    // getRealPath is called a second time here to get the mapped value.
                    path = FileRenamer.getRealPath(pathd);
                } else {
                    Logger.log("xxx 22222222");
                    path = FileRenamer.getPathFromUri(getContext(), data.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (path != null) {
                    // Any exception in this block, including one thrown by the lookup itself, ends
                    // in the same "can not pick" toast.
                    MusicModel musicModel = AudioUtils.getAudioByPath(getContext(), path);
                    Logger.log("xxx11 " + musicModel.getPath() + "___" + musicModel.getTitle());
                    // Not found in the media store: fill the model from the file itself
                    if (musicModel.getPath().equals("")) {
                        musicModel.setPath(path);
                        // The title is the last path segment, so "/sdcard/Music/a.mp3" gives
                        // "a.mp3".
                        String[] names = path.split("/");
                        String name = names[names.length - 1];
                        musicModel.setTitle(name);
                        musicModel.setId("");

                        Uri uri = Uri.parse(path);
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(getContext(), uri);
                        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        mmr.release();
                        musicModel.setArtist(artist == null ? "<unknown>" : artist);
                        try {
                            // A missing duration makes parseLong throw, and a zero or negative
                            // duration is refused. Both cases end with the toast and no file
                            // added.
                            if (Long.parseLong(durationStr) <= 0) {
                                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                                return;
                            } else
                                musicModel.setDuration(Long.parseLong(durationStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The extension is compared with its leading dot. This check runs only for
                        // files found outside the media store, while media store entries are added
                        // whatever their type.
                        String type = AudioUtils.getExtension(path);
                        if (!type.equals(".mp3") && !type.equals(".aac") && !type.equals(".m4a") && !type.equals(".flac") && !type.equals(".amr") && !type.equals(".wav")) {
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();

                            return;
                        }
                    }
                    // New files always go to the end of the list.
                    musicList.add(musicModel);
                    musicAdapter.notifyDataSetChanged();
                    Logger.log("xxx333 " + musicModel.getPath());
                } else
                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                Logger.log("xxx222333333333 ");
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_pick_file) {
            openFilePicker();
        }
        return true;
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_PICK_FILE);
    }

    // Appends one line to the list file read by the FFmpeg concat demuxer
    public static void writeConcatList(String line) {
        File output;

        // mkdirs creates the temp folder and any missing parents before the list file is opened.
        if (!AppPaths.TEMP_DIR.exists()) {
            AppPaths.TEMP_DIR.mkdirs();
        }

        output = new File(AppPaths.TEMP_DIR, "audio" + ".txt");

        if (!output.exists()) {
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {

            // FileWriter is opened in append mode, so each call adds one line. For this reason
            // mergeAudio deletes the old list before writing a new one.
            BufferedWriter buf = new BufferedWriter(new FileWriter(output, true));
            buf.append(line);
            buf.newLine();
            // Closing flushes the buffered line to disk.
            buf.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so its Cancel button is the only
     * way to stop a merge. Progress runs on the default 0 to 100 scale set from onProgress.
     */
    private void showSavingDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> cancelSave(dialog, which));
        progressDialog.show();
    }

    private void cancelSave(DialogInterface dialog, int which) {
        cancelMerge();
    }

    /**
     * The flag is raised before the process is killed, so an onSuccess that still arrives does
     * nothing. The partial output file is then removed.
     */
    private void cancelMerge() {
        cancelled = true;
        ffmpeg.killRunningProcesses();
        new File(outputPath).delete();
    }

    private boolean mergeAudio(String fileName) {
        // The save dialog is closed first, whichever branch follows.
        saveDialog.dismiss();
        cancelled = false;
        boolean supported = true;
        // Every input must end in .mp3, because the command copies streams without re-encoding
        // into an .mp3 output. One file with another extension rejects the whole merge.
        for (MusicModel m : musicList) {
            Logger.log("exxxxxxxxxxxxxxx   " + AudioUtils.getExtension(m.getPath()));
            if (!AudioUtils.getExtension(m.getPath()).equals(".mp3")) {
                supported = false;
            }
        }
        if (supported) {
            if (!fileName.isEmpty()) {
                // With no folder picked, the output goes to "AudioVideoCutter/" under external
                // storage.
                if (!savePath.equals(""))
                    outputPath = savePath;
                else
                outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioVideoCutter/";
                File file = new File(outputPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // For example, the default folder plus the name "song" gives
                // ".../AudioVideoCutter/song.mp3".
                outputPath += fileName + ".mp3";
                // An existing file is never overwritten; the user only sees a toast and no merge
                // starts.
                if (new File(outputPath).exists()) {
                    Toast.makeText(getContext(), getString(R.string.file), Toast.LENGTH_SHORT).show();
                } else {
                    cancelled = false;

                    showSavingDialog();
                    // The list file must be emptied here because writeConcatList only appends, and
                    // old lines would otherwise be merged again.
                    new File(AppPaths.TEMP_DIR, "audio.txt").delete();
                    for (MusicModel m : musicList) {
                        // Each input becomes one line such as file '/sdcard/Music/a.mp3'; a single
                        // quote in the path is closed, escaped and reopened as '\''.
                        String fileListInfo = String.format("file '%s'", m.getPath().replace("'", "'\\''"));
                        writeConcatList(fileListInfo);
                    }

                    File listFile = new File(AppPaths.TEMP_DIR, "audio.txt");
                    // "-safe 0" lets the list hold absolute paths, and "-c copy" joins the streams
                    // without decoding them.
                    String[] cmd = new String[]{"-f", "concat", "-safe", "0", "-i", listFile.getAbsolutePath(), "-c", "copy", outputPath};
                    runFfmpeg(cmd, outputPath, fileName);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            }

        } else {
            // On a non-MP3 input the fragment also leaves the back stack.
            Toast.makeText(getContext(), getString(R.string.support_mp3), Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }


        // Closes any dialog opened by showViewDialog.
        if (dialog != null) {
            dialog.dismiss();
        }

        return true;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Stores the created dialog in the dialog field so mergeAudio can close it later.
     */
    private void showViewDialog(View view) {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * A merge needs at least two files. With fewer, an error dialog offers to leave the screen
     * (yes) or stay (no).
     */
    private boolean onMergeClicked() {
        if (musicList.size() >= 2) {
            String name = "AM_" + dateFormat.format(System.currentTimeMillis());
            // The timestamped name is only a suggestion that the user may edit. Confirming it
            // calls back into onRenamed.
            saveDialog = new SaveMergerDialog(getContext(), this, name, this);
            saveDialog.createDialog();
            // A folder picked during an earlier dialog is shown again in the new dialog.
            if (saveDialog != null && !savePath.equals("")) {
                saveDialog.setLocationText(savePath);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.error));
            builder.setMessage(getString(R.string.you_need_to_have));
            builder.setPositiveButton(getResources().getString(R.string.lib_crs_yes), (dialog, which) -> onConfirmBack(dialog, which));
            builder.setNegativeButton(getResources().getString(R.string.lib_crs_no), (dialog, which) -> dismissDialog(dialog, which));
            builder.create().show();
        }
        return true;
    }

    private void onConfirmBack(DialogInterface dialog, int which) {
        dialog.dismiss();
        getFragmentManager().popBackStack();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs the command asynchronously. Callbacks come back through the handler, which closes over
     * outputFile and fileName.
     */
    private void runFfmpeg(String[] cmd, String outputFile, String fileName) {
        Logger.log("xxx", "cccccccccccccc");
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(String s) {
                    // On failure the partial output is deleted and the fragment leaves the back
                    // stack. getFragmentManager is checked first because it is null once the
                    // fragment is detached.
                    Logger.log("xxx", "FAILED with output: " + s);
                    new File(outputFile).delete();
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file_audio), Toast.LENGTH_SHORT).show();
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    // A cancelled merge leaves the output alone here, since cancelMerge has
                    // already deleted it.
                    if (cancelled) {
                        return;
                    }
                    // The new file is registered with the system media store, then recorded in the
                    // app database with its duration and byte size.
                    FileRenamer.addToMediaStore(getContext(), outputFile, fileName, null, null);
                    MediaDbHelper.getInstance(getContext()).insertModel(fileName, outputFile, AudioUtils.getDuration(outputFile), String.valueOf(new File(outputFile).length()), 1, "", "", 2);
                    Toast.makeText(getContext(), getString(R.string.create_file) + outputFile, Toast.LENGTH_SHORT).show();
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(100);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", MainPagerAdapter.MP3_TAB);
                    // After saving, the studio screen opens on the MP3 tab.
                    replaceFragment(StudioFragment.newInstance(bundle));
                    if (!stopped) {
                        ((MainActivity) getActivity()).setFileSaved(true);
                    }

                }

                @Override
                public void onProgress(String s) {
                    Logger.log(s);
                    try {
                        // Processed time in seconds relative to the total duration in seconds
                        long timeMs = (long) AudioUtils.parseProgressTime(s, durationMillis / 1000);
                        // Example: durationMillis 90000 gives a base of 90 seconds. A parsed time
                        // of 45 then gives a percent of 0.5, and the dialog shows 50.
                        int progress = (int) timeMs;
                        float percent = (float) progress / (durationMillis / 1000);
                        // Values that are not above zero are ignored, so the bar never goes
                        // backwards to zero.
                        if (progressDialog != null && percent * 100 > 0)
                            progressDialog.setProgress((int) (percent * 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If a command is already running, this merge does not start and the exception is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onRenamed(String name, String value) {
        // Called when the save dialog confirms a name. Only the name is used.
        mergeAudio(name);
    }

    @Override
    public void onDialogDismiss() {
        // saveDialog exists only after onMergeClicked, so a dismiss before that does nothing.
        if (saveDialog == null) {
            return;
        }
        saveDialog.dismiss();
    }


    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onListChanged(List<MusicModel> list) {
        // Reordering needs no action here: the adapter works on musicList itself, and only the
        // size is logged.
        Logger.log("xxx sizeeeeeeeeeeeeeee" + list.size());
    }

    @Override
    public void onClick(View v) {
        // The merge button is the only view that registers this listener.
        switch (v.getId()) {
            case R.id.iv_merger:
                onMergeClicked();
                break;
        }
    }

    @Override
    public void onFolderClick() {
        // The save dialog's folder icon opens the folder picker; its result arrives in
        // onActivityResult under REQUEST_SELECT_FOLDER.
        startActivityForResult(new Intent(getActivity(), SelectFolderActivity.class), REQUEST_SELECT_FOLDER);
    }

    @Override
    public void onDismiss() {
        // The folder picker closing needs no action here; the event is only logged.
        Logger.log("xxx showwwwwwwwwwwww");
    }
}
