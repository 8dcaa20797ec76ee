/*
 * Lists the app's saved audio clips, loaded from MediaDbHelper on a background AsyncTask in the
 * chosen sort order. From the list the user can play, rename, delete, share, inspect or set a clip
 * as the ringtone. A tap on a row or its more button stores selectedPosition, and the option-sheet
 * callbacks that follow read audioList at that index, so they must come after that tap. A long
 * press opens a support ActionMode in which checkboxes fill selectedList and selectedCount for
 * bulk delete or select-all. One BroadcastReceiver lets other screens end the action mode, change
 * the sort order or retry the ringtone step, and most changes end in refreshAfterChange, which
 * reloads the list.
 */
package com.dallavan.audiovideocutter.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.MusicAdapter;
import com.dallavan.audiovideocutter.dialog.DetailDialog;
import com.dallavan.audiovideocutter.dialog.OptionBottomSheet;
import com.dallavan.audiovideocutter.dialog.SaveFileDialog;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.media.MediaStoreHelper;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.qb.ad.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter, option-sheet and file-action callbacks, so row taps, sheet choices and
 * rename dialog results all arrive back in this fragment.
 */
public class StudioAudioFragment extends BaseFragment implements MusicAdapter.MusicItemListener, OptionBottomSheet.OptionListener, FileActionListener {

    private MediaDbHelper audioDatabase;

    /**
     * Rows the adapter shows; after filterAudio it holds only the matches, and every
     * position-based method indexes into this list, not into allAudioList.
     */
    private List<MusicModel> audioList = new ArrayList<>();
    /**
     * Full result of the last database load; filterAudio always starts from this list, so a new
     * keyword never narrows an earlier filter.
     */
    private List<MusicModel> allAudioList = new ArrayList<>();
    /**
     * Items checked in action mode; selectedCount is kept in step with its size and shown as the
     * action mode title.
     */
    private List<MusicModel> selectedList = new ArrayList<>();

    public boolean inActionMode = false;
    public boolean allSelected = false;
    public int selectedCount = 0;
    private MusicAdapter adapter;
    private StudioFragment.OnHideKeyboardListener hideKeyboardListener;
    private ProgressBar progressBar;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private String folderPath = null;
    /**
     * Index into audioList set by onItemClick and onMoreClick and read by the delete, open, share,
     * detail, ringtone and rename paths.
     */
    private int selectedPosition = 0;
    private ActionMode actionMode = null;
    private MainActivity mainActivity;
    private int sortOrder = StudioFragment.SORT_DATE_DESC;
    /**
     * Set once the system write-settings screen has been opened, so the next call to onSetRingtone
     * that still lacks permission stops instead of opening the screen again.
     */
    private boolean waitingForSettings = false;

    public static StudioAudioFragment newInstance() {
        Bundle args = new Bundle();
        StudioAudioFragment fragment = new StudioAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_audio;
    }

    @Override
    public void setupViews() {
        // initViews must run first, because loadAudioList shows progressBar and LoadAudioTask
        // later uses emptyView and the adapter created there.
        initViews();
        registerSortReceiver();
        registerActionReceiver();
        loadAudioList();
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_action_mode");
        intentFilter.addAction("update_choose_sort_order");
        intentFilter.addAction("action_request_write_setting");
        // The one receiver handles all three actions; it is unregistered in onDestroy.
        getContext().registerReceiver(actionReceiver, intentFilter);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored rather than reaching the switch.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "clear_action_mode":
                    // With no action mode running there is nothing to finish.
                    if (actionMode == null)
                        return;
                    actionMode.finish();
                    break;
                case "action_request_write_setting":
                    // Re-enters the ringtone flow, for example after the write-settings screen; if
                    // permission is still missing and waitingForSettings is set, onSetRingtone
                    // clears the flag and stops.
                    onSetRingtone();
                    break;
                case "update_choose_sort_order":
                    // A missing extra falls back to newest-first, and the list is then reloaded in
                    // the new order.
                    sortOrder = intent.getIntExtra("current_sort_order", StudioFragment.SORT_DATE_DESC);
                    refreshAfterChange();
                    break;
            }
        }
    };

    public void updateSelectionTitle() {
        // Needs a running action mode, since actionMode is null outside it; both branches end up
        // showing the count as text.
        if (selectedCount == 0)
            actionMode.setTitle("0");
        else
            actionMode.setTitle("" + selectedCount);
    }

    /**
     * The view must be the row's CheckBox; the contains checks keep a repeated check or uncheck
     * from changing selectedCount twice.
     */
    public void toggleItemSelection(final View view, int position) {

        final CheckBox checkBox = (CheckBox) view;

        if (checkBox.isChecked()) {
            if (!selectedList.contains(audioList.get(position))) {
                selectedList.add(audioList.get(position));
                selectedCount++;
                updateSelectionTitle();
            }
        } else {
            if (selectedList.contains(audioList.get(position))) {
                selectedList.remove(audioList.get(position));
                selectedCount--;
                updateSelectionTitle();
            }
        }
    }

    private void initViews() {
        audioDatabase = MediaDbHelper.getInstance(getContext());
        // The saved sort order is restored before the first query so the initial list matches what
        // the user last picked.
        sortOrder = PreferenceHelper.getInstance(getContext()).get("current_sort_order", Integer.class, StudioFragment.SORT_DATE_DESC);
        folderPath = "/AudioVideoCutter/Audio";
        // A first list taken from the folder scan; LoadAudioTask later replaces its contents with
        // the database rows.
        audioList = MediaStoreHelper.getInstance().searchMusic(getContext(), folderPath, sortOrder);
        adapter = new MusicAdapter(audioList, this, this, true);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        this.emptyView = (TextView) findViewById(R.id.tv_no_video);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void setOnHideKeyboardListener(StudioFragment.OnHideKeyboardListener listener) {
        this.hideKeyboardListener = listener;
    }

    public void filterAudio(String keyword) {
        // Rebuilds the visible list from allAudioList and hands it to the adapter; positions from
        // here on refer to the filtered list.
        audioList = AudioUtils.filterMusic(allAudioList, keyword);
        adapter.setMusicList(audioList);
    }

    @Override
    public void onItemClick(int position) {
        // -1 is RecyclerView.NO_POSITION, which a row reports while it is detached or being
        // rebound.
        if (position == -1)
            return;
        getContext().sendBroadcast(new Intent("close_keyboard_studio"));
        selectedPosition = position;
        // The file may have been removed outside the app, so it is checked on disk before the
        // player dialog opens.
        if (new File(audioList.get(selectedPosition < 0 ? 0 : selectedPosition).getPath()).exists())
            new MusicDialogFragment().setMusic(audioList.get(selectedPosition)).show(((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction(), " ");
        else
            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Only the first long press starts action mode; later ones are consumed but change
        // nothing.
        if (!inActionMode) {
            getContext().sendBroadcast(new Intent("close_keyboard_studio"));
            startActionMode();
            // The item is marked after startActionMode, whose onCreateActionMode clears every
            // row's flag, so the pressed row ends up as the single selection and the title reads
            // 1.
            audioList.get(position).setSelected(true);
            selectedList.add(audioList.get(position));
            selectedCount++;
            updateSelectionTitle();
            adapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public void onMoreClick(int position) {
        if (position == -1)
            return;

        getContext().sendBroadcast(new Intent("close_keyboard_studio"));
        selectedPosition = position;
        // Same on-disk check as onItemClick, so options are only offered for files that still
        // exist.
        if (new File(audioList.get(selectedPosition < 0 ? 0 : selectedPosition).getPath()).exists())
            openOptionsDialog(audioList.get(position));
        else
            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
    }

    public void openOptionsDialog(MusicModel musicModel) {
        optionsDialog = new OptionBottomSheet(getContext(), musicModel, this, false);
        optionsDialog.show();
    }

    private OptionBottomSheet optionsDialog;

    @Override
    public void onRename(String fileName) {
        showRenameDialog(fileName);
    }

    private SaveFileDialog renameDialog;

    private void showRenameDialog(String fileName) {
        // The result comes back through onRenamed, onEmptyName, onInvalidName or onDialogDismiss;
        // the option sheet is closed once the rename dialog is up.
        renameDialog = new SaveFileDialog(getContext(), this, fileName, getString(R.string.rename));
        renameDialog.createDialog();
        optionsDialog.dismiss();
    }

    @Override
    public void onDelete() {
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        // The model is captured now, so the confirmation deletes this file even if the list is
        // reloaded while the dialog is open.
        final MusicModel musicModel = audioList.get(selectedPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no,
                (dialog, which) -> dismissDialog(dialog, which)
        );
        builder.setPositiveButton(android.R.string.yes,
                (dialog, which) -> deleteAudioFile(musicModel, dialog, which)
        );
        AlertDialog dialog = builder.create();
        dialog.show();
        optionsDialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteAudioFile(final MusicModel musicModel, DialogInterface dialog, int id) {
        // MediaStore and database rows are removed only when the file delete succeeds; the id must
        // parse as an int or parseInt throws NumberFormatException.
        boolean deleted = new File(musicModel.getPath()).delete();
        if (deleted) {
            AudioUtils.removeFromMediaStore(getContext(), musicModel.getPath());
            MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(musicModel.getId()));
        }
        // The list is reloaded on success and on failure alike, and the toast shows which case
        // happened.
        refreshAfterChange();
        Toast.makeText(getContext(), getString(deleted ? R.string.delete_audio_success : R.string.error), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onOpenFile() {
        MusicModel musicModel = audioList.get(selectedPosition);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24)
            uri = FileProvider.getUriForFile(getContext(), "com.tool.video.trimmer.mp3.cutter.ringtone.provider", new File(musicModel.getPath()));
        else
            uri = Uri.fromFile(new File(musicModel.getPath()));
        intent.setDataAndType(uri, "audio/*");
        // Lets the viewer app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        optionsDialog.dismiss();
    }

    @Override
    public void onShare() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24)
            uri = FileProvider.getUriForFile(getContext(), "com.tool.video.trimmer.mp3.cutter.ringtone.provider", new File(audioList.get(selectedPosition).getPath()));
        else
            uri = Uri.fromFile(new File(audioList.get(selectedPosition).getPath()));
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser makes the system show an app picker every time instead of using a remembered
        // default.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        optionsDialog.dismiss();
    }

    @Override
    public void onDetail() {
        final MusicModel musicModel = audioList.get(selectedPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        // The yes button only closes the dialog.
        detailDialog.setYesListener(view -> dismissDetail(detailDialog, view));
        View view = detailDialog.getView();
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvPath = view.findViewById(R.id.tvFilePath);
        TextView tvDuration = view.findViewById(R.id.tvDuaration);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + musicModel.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + AudioUtils.formatSize(musicModel.getSize()));
        tvPath.setText(getResources().getString(R.string.path) + ": " + musicModel.getPath());
        tvDuration.setText(getResources().getString(R.string.duration) + ": " + AudioUtils.formatDuration(musicModel.getDuration()));
        // The stored date value is turned into a string and formatted as day/month/year with a
        // 24-hour time.
        String dateStr = AudioUtils.formatDate(String.valueOf(musicModel.getDateTime()), "dd/MM/yyyy HH:mm:ss");
        tvDateTime.setText(getString(R.string.date_time) + ": " + dateStr);
        optionsDialog.dismiss();
    }

    private static void dismissDetail(DetailDialog detailDialog, View view) {
        detailDialog.dismiss();
    }

    @Override
    public void onSetRingtone() {
        MusicModel musicModel = audioList.get(selectedPosition);
        boolean permission;
        // From API 23 on, WRITE_SETTINGS is a special permission that can only be checked with
        // canWrite; below that a normal permission check is used.
        if (Build.VERSION.SDK_INT >= 23) {
            permission = Settings.System.canWrite(getContext());
        } else {
            permission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS);
        }
        if (permission) {
            File ringtoneFile = new File(musicModel.getPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.DURATION, musicModel.getDuration());
            values.put(MediaStore.Audio.AudioColumns.TITLE, musicModel.getTitle());
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.SIZE, ringtoneFile.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "<unknow>");
            values.put(MediaStore.Audio.AudioColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, musicModel.getDateTime());
            values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, musicModel.getDateTime());
            // Any MediaStore row for this path is removed first, so the insert creates a new row
            // that carries IS_RINGTONE for the file.
            AudioUtils.removeFromMediaStore(requireContext(), musicModel.getPath());
            Uri newUri = requireContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            // A null insert result means no MediaStore row was created, so the ringtone is left
            // unchanged and an error toast is shown.
            if (newUri != null) {
                // A failure while setting the default ringtone is only logged; the success toast
                // and the MainActivity notice still follow.
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getContext(), getString(R.string.default_ringtone_success_message), Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).onRingtoneChanged(true);
            } else {
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // On the first denial the app's write-settings page is opened and the flag is set; the
            // result returns to the activity under REQUEST_WRITE_SETTING.
            if (!waitingForSettings) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_WRITE_SETTING);
                    waitingForSettings = true;
                } else {
                    // Below API 23 the flag stays false, so each call asks for the permission
                    // again.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_SETTINGS}, MainActivity.REQUEST_WRITE_SETTING);
                }
            } else {
                // Back from the settings screen without permission: stop asking
                waitingForSettings = false;
                Logger.log("xxx 888888888");
                // Returning here also skips the option-sheet dismiss at the end.
                return;
            }
        }
        optionsDialog.dismiss();
    }


    @Override
    public void onRenamed(String newName, String value) {
        renameAudioFile(newName);
    }

    private void renameAudioFile(String fileName) {
        Logger.log("xxx 00000000000");
        final MusicModel musicModel = audioList.get(selectedPosition);
        String oldPath = musicModel.getPath();
        // Strips the title plus extension from the old path and appends the new name with the same
        // extension; if getExtension gives ".mp3", then ".../Audio/song.mp3" with title "song"
        // renamed to "clip" becomes ".../Audio/clip.mp3".
        String newPath = oldPath.replace(musicModel.getTitle() + AudioUtils.getExtension(musicModel.getPath()), "") + fileName + AudioUtils.getExtension(musicModel.getPath());
        File newFile = new File(newPath);
        // A name already in use only shows a toast, leaving the dialogs open so the user can try
        // another name.
        if (newFile.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
        } else {
            Logger.log("xxx 999999999999");
            // The file is renamed first, then the database row gets the new path and title, and
            // the list is reloaded.
            FileRenamer.rename(fileName, AudioUtils.getExtension(musicModel.getPath()), musicModel, getContext(), newFile.getAbsolutePath());
            MediaDbHelper.getInstance(getContext()).updatePathAndTitle(newFile.getAbsolutePath(), fileName, Integer.parseInt(musicModel.getId()));
            refreshAfterChange();
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so any failure here is caught and logged.
            getContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDialogDismiss() {
        // renameDialog stays null until a rename has been started.
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }


    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }


    private void updateEmptyView() {
        if (audioList.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }


    private void deleteSelectedAudios() {
        // With nothing selected there is nothing to delete or refresh.
        if (selectedList.size() == 0)
            return;
        for (MusicModel audioModel : selectedList) {
            // The count drops once per item whether or not its delete succeeds, so it reaches 0
            // when it matched the list size; files that fail to delete keep their database rows.
            selectedCount--;
            if (new File(audioModel.getPath()).delete()) {
                AudioUtils.removeFromMediaStore(getContext(), audioModel.getPath());
                audioDatabase.deleteById(Integer.parseInt(audioModel.getId()));
            }
        }
        refreshAfterChange();
        updateSelectionTitle();
        notifyAdapterChanged();
        // Tells other screens that items were deleted.
        getContext().sendBroadcast(new Intent("update_delete_video"));
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    private void showDeleteSelectedDialog(final ActionMode mode) {
        // No confirmation is shown for an empty selection.
        if (selectedList.size() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no,
                (dialog, which) -> cancelDialog(dialog, which)
        );
        builder.setPositiveButton(android.R.string.yes,
                (dialog, which) -> confirmDeleteSelected(mode, dialog, which)
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void confirmDeleteSelected(ActionMode mode, DialogInterface dialog, int id) {
        deleteSelectedAudios();
        notifyAdapterChanged();
        inActionMode = false;
        allSelected = false;
        // Finishing the mode runs onDestroyActionMode, which clears selectedList, selectedCount
        // and every row's selected flag.
        mode.finish();
    }

    public void startActionMode() {
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Clears any leftover row selection so the mode starts at 0 items before the menu
                // is shown.
                inActionMode = true;
                for (MusicModel musicModel : audioList) {
                    musicModel.setSelected(false);
                }
                notifyAdapterChanged();
                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // Delete asks for confirmation first; nothing is removed until the user
                    // answers yes.
                    case R.id.item_delete:
                        showDeleteSelectedDialog(mode);
                        break;

                    case R.id.item_check_all:
                        // Select-all applies to the rows visible now, which may be a filtered
                        // subset.
                        selectAll();
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs on every exit path (back, the done button, or finish from a broadcast or a
                // delete) and resets all selection state.
                inActionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedList != null) {
                    selectedList.clear();
                }
                for (MusicModel musicModel : audioList) {
                    musicModel.setSelected(false);
                }
                notifyAdapterChanged();
                actionMode.finish();
                // Clearing the field lets the broadcast handler see that no mode is running.
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update.
                return false;
            }
        });
    }

    private void loadAudioList() {
        folderPath = "/AudioVideoCutter/Audio";
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until LoadAudioTask's onPostExecute hides it.
        new LoadAudioTask().execute();
    }

    private void registerSortReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Registers actionReceiver for two of the actions that registerActionReceiver also lists.
        intentFilter.addAction("clear_action_mode");
        intentFilter.addAction("update_choose_sort_order");
        getContext().registerReceiver(actionReceiver, intentFilter);
    }

    private class LoadAudioTask extends AsyncTask<Void, Void, List<MusicModel>> {
        @Override
        protected List<MusicModel> doInBackground(Void... voids) {
            // Runs off the main thread and uses whatever sortOrder holds when the task starts.
            return MediaDbHelper.getInstance(getContext()).getMusics(sortOrder);
        }

        @Override
        protected void onPostExecute(List<MusicModel> musics) {
            super.onPostExecute(musics);
            // Both lists are refilled in place, so the audioList object handed to the adapter
            // keeps its identity, and allAudioList again holds the full unfiltered set.
            allAudioList.clear();
            allAudioList.addAll(musics);
            audioList.clear();
            audioList.addAll(allAudioList);
            progressBar.setVisibility(View.GONE);
            // The empty message shows only when the load returned no rows.
            emptyView.setVisibility(audioList.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshAfterChange() {
        // Reloads the list, hides the keyboard and asks the search view to clear, so the reloaded
        // rows are not left under a stale keyword.
        loadAudioList();
        AudioUtils.hideKeyboard(getActivity());
        Logger.log("xxx sendddddddddddd");
        getContext().sendBroadcast(new Intent("action_clear_search_view"));
        // The option sheet may never have been opened, so it is dismissed only if it exists.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    private void selectAll() {
        // A second press while all are selected does nothing; allSelected is only reset when the
        // action mode ends.
        if (!allSelected) {
            for (MusicModel musicModel : audioList) {
                musicModel.setSelected(true);
            }
            notifyAdapterChanged();
            allSelected = true;
            // The count becomes the number of visible rows, so with 7 rows shown the title reads 7
            // and selectedList holds those same 7 models.
            selectedCount = audioList.size();
            actionMode.setTitle("" + selectedCount);
            selectedList.clear();
            selectedList.addAll(audioList);
        }
    }
}
