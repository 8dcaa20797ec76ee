/*
 * Lists the videos recorded in the app's database, lets the user open, share, rename, inspect or
 * delete one through an option sheet, and delete many at once in a long-press selection mode.
 * setupViews builds the views, registers a broadcast receiver and starts an asynchronous load; the
 * load task fills allVideos and displayedVideos, which every adapter position and currentPosition
 * index into. A tap or "more" press records currentPosition before the option callbacks read it,
 * and every change to the files ends in reloadVideos, which re-queries the database. The selection
 * mode shares inEditMode, allSelected, selectedCount and selectedVideos with toggleSelection and
 * the delete path, and its destroy callback resets all four. Broadcasts from outside can change
 * the sort order, which triggers a reload, or close the selection mode.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.VideoSelectAdapter;
import com.dallavan.audiovideocutter.dialog.DetailDialog;
import com.dallavan.audiovideocutter.dialog.OptionBottomSheet;
import com.dallavan.audiovideocutter.dialog.SaveFileDialog;
import com.dallavan.audiovideocutter.callback.FileActionListener;
import com.dallavan.audiovideocutter.custom.LayoutMangager;
import com.dallavan.audiovideocutter.database.MediaDbHelper;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.qb.ad.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioVideoFragment extends BaseFragment implements
        VideoSelectAdapter.OnItemActionListener, OptionBottomSheet.OptionListener, FileActionListener {

    /**
     * Set in onAttach by casting the host context, so the host must be a MainActivity;
     * startActionMode uses it to start the contextual bar.
     */
    private MainActivity mainActivity;
    private ProgressBar progressBar;
    private TextView emptyView;
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Singleton helper from initViews; the load task reads it and the rename and delete paths
     * write to it.
     */
    private MediaDbHelper database;
    private StudioFragment.OnHideKeyboardListener hideKeyboardListener;
    private VideoSelectAdapter videoAdapter;

    /**
     * Full result of the last load, left unfiltered; filterVideos derives the visible list from
     * it.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    /**
     * Visible list; every adapter position and every currentPosition lookup indexes into this
     * list, not into allVideos.
     */
    private List<VideoModel> displayedVideos = new ArrayList<>();
    /**
     * Videos ticked in selection mode; toggleSelection adds and removes entries one at a time,
     * selectAll replaces them wholesale, and onDestroyActionMode clears them.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();

    private RecyclerView recyclerView;
    private String videoFolder = null;
    private SaveFileDialog renameDialog;
    /**
     * Position of the last tapped or "more" item; the sheet callbacks for rename, delete, open,
     * share and detail read displayedVideos at this index, so it must be set before they run.
     */
    private int currentPosition = 0;

    /**
     * Non-null only while the contextual bar is open; the receiver checks it before finishing, and
     * updateTitle dereferences it without a check.
     */
    private ActionMode actionMode = null;
    public boolean inEditMode = false;
    public boolean allSelected = false;
    /**
     * Number shown as the selection-mode title; it moves with each change to selectedVideos and
     * returns to 0 when the mode ends.
     */
    public int selectedCount = 0;
    /**
     * SORT_DATE_DESC is used as the fallback both when reading the stored preference and when
     * the broadcast carries no extra.
     */
    private int sortOrder = StudioFragment.SORT_DATE_DESC;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MainActivity makes this cast throw ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    public static StudioVideoFragment newInstance() {
        // The arguments bundle stays empty, so the fragment carries no initial state.
        Bundle args = new Bundle();
        StudioVideoFragment fragment = new StudioVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnHideKeyboardListener(StudioFragment.OnHideKeyboardListener listener) {
        this.hideKeyboardListener = listener;
    }

    @Override
    public void setupViews() {
        initViews();
        registerSortReceiver();
        loadVideos();
    }

    private void registerSortReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_action_mode");
        intentFilter.addAction("update_choose_sort_order");
        // Registered on the context for both actions and paired with unregisterReceiver in
        // onDestroy.
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch logs it and lets destruction go on.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initViews() {
        database = MediaDbHelper.getInstance(getContext());
        // Restores the last saved order, falling back to SORT_DATE_DESC when nothing is stored
        // under "current_sort_order".
        sortOrder = PreferenceHelper.getInstance(getContext()).get(
                "current_sort_order",
                Integer.class, StudioFragment.SORT_DATE_DESC);
        videoFolder = "/AudioVideoCutter/Video";
        videoAdapter = new VideoSelectAdapter(displayedVideos, this, this,true);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.tv_no_video);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes skip a full relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * Runs after every rename or delete: it starts a fresh query, closes the item sheet if one
     * exists, and broadcasts so the search view is cleared, which fits the full unfiltered list
     * that the load restores.
     */
    private void reloadVideos() {
        loadVideos();
        dismissItemMenu();
        getContext().sendBroadcast(new Intent("action_clear_search_view"));
    }

    private void dismissItemMenu() {
        // itemMenu stays null until showItemMenu has run once.
        if (itemMenu != null) {
            itemMenu.dismiss();
        }
    }

    /**
     * doInBackground reads the videos off the main thread, and onPostExecute fills both lists and
     * notifies the adapter on the main thread, so the adapter's list never changes under it.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        @Override
        protected List<VideoModel> doInBackground(Void... voids) {
            // Reads sortOrder on the worker thread, so the order in effect when the task runs
            // decides the result.
            return database.getVideos(sortOrder);
        }

        @Override
        protected void onPostExecute(List<VideoModel> videos) {
            super.onPostExecute(videos);
            // Both lists are cleared and refilled in place rather than reassigned.
            allVideos.clear();
            allVideos.addAll(videos);
            displayedVideos.clear();
            displayedVideos.addAll(allVideos);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void loadVideos() {
        // Shown here and hidden in onPostExecute; each call starts a separate task, so overlapping
        // reloads each overwrite the lists when they finish.
        progressBar.setVisibility(View.VISIBLE);
        new LoadVideosTask().execute();
    }

    @Override
    public void onItemClick(int position) {
        // -1 is the value of RecyclerView.NO_POSITION, so that press maps to no item and is
        // ignored.
        if (position == -1) {
            return;
        }
        currentPosition = position;
        // Asks the listener of this broadcast to close the keyboard before navigating.
        getContext().sendBroadcast(new Intent("close_keyboard_studio"));
        int index = currentPosition < 0 ? 0 : currentPosition;
        // Only a file still on disk is opened; if it was removed outside the app, a toast is shown
        // instead.
        if (fileExists(displayedVideos.get(index).getPath())) {
            openPlayerFragment();
        } else {
            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void openPlayerFragment() {
        Bundle bundle = new Bundle();
        // The selected model travels to the player as a Parcelable under "video_model".
        bundle.putParcelable("video_model", displayedVideos.get(currentPosition));
        try {
            // The player is added on top of this fragment and put on the back stack, so Back
            // returns to the list.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_enter,
                            R.anim.fragment_exit,
                            R.anim.fragment_enter,
                            R.anim.fragment_exit)
                    .add(R.id.view_container, VideoPlayerFragment.newInstance(bundle)).addToBackStack(null).commit();
        } catch (Exception e) {
            // If the normal commit throws, for example IllegalStateException after the state is
            // saved, the same transaction is retried with commitAllowingStateLoss.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_enter,
                            R.anim.fragment_exit,
                            R.anim.fragment_enter,
                            R.anim.fragment_exit)
                    .add(R.id.view_container, VideoPlayerFragment.newInstance(bundle)).addToBackStack(null).commitAllowingStateLoss();
            e.printStackTrace();
        }

    }

    @Override
    public boolean onItemLongClick(int position) {
        // A long press starts selection mode only once. onCreateActionMode clears every selected
        // flag, and only afterwards is the pressed item marked, added to selectedVideos and
        // counted.
        if (!inEditMode) {
            getContext().sendBroadcast(new Intent("close_keyboard_studio"));
            startActionMode();
            displayedVideos.get(position).setSelected(true);
            selectedVideos.add(displayedVideos.get(position));
            selectedCount++;
            updateTitle();
            videoAdapter.notifyDataSetChanged();
        }
        return true;
    }

    public void startActionMode() {
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Sets edit mode before the long-press handler marks its item, so later long
                // presses are ignored until the mode ends.
                inEditMode = true;
                for (VideoModel video : displayedVideos) {
                    video.setSelected(false);
                }
                videoAdapter.notifyDataSetChanged();
                actionMode = mode;
                // The title starts at "0"; the long-press handler then counts the pressed item and
                // updates it.
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed after creation.
                return false;

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                // "Check all" and "delete" are the only actions handled; any other item id is
                // consumed with no effect.
                if (itemId == R.id.item_check_all) {
                    selectAll();
                } else if (itemId == R.id.item_delete) {
                    confirmDelete(mode);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets every piece of selection state and unticks every visible row, so the next
                // long press starts from nothing.
                inEditMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedVideos != null) selectedVideos.clear();
                for (VideoModel video : displayedVideos) {
                    video.setSelected(false);
                }
                videoAdapter.notifyDataSetChanged();
                actionMode.finish();
                actionMode = null;
            }
        });
    }

    private void selectAll() {
        if (!allSelected) {
            // Counts every visible row, e.g. 7 shown videos give the title "7"; while allSelected
            // is true a second tap does nothing, and it is reset only when the mode ends or a
            // delete is confirmed.
            selectedCount = displayedVideos.size();
            allSelected = true;
            for (VideoModel video : displayedVideos) {
                video.setSelected(true);
            }
            videoAdapter.notifyDataSetChanged();
            actionMode.setTitle(selectedCount + "");
            selectedVideos.clear();
            selectedVideos.addAll(displayedVideos);
        }
    }

    private boolean fileExists(String filePath) {
        // exists() is also false when the path cannot be accessed, which this treats as a missing
        // file.
        File file = new File(filePath);
        return file.exists();
    }

    @Override
    public void onMoreClick(int position) {
        Logger.log("xxxxxxxxxxxxxxx   " + position);
        if (position == -1) {
            return;
        }
        getContext().sendBroadcast(new Intent("close_keyboard_studio"));
        currentPosition = position;
        int index = position < 0 ? 0 : position;
        // The existence check reads the clamped index, but the sheet is built from the unclamped
        // position, which is the same value once -1 has returned.
        if (fileExists(displayedVideos.get(index).getPath())) {
            showItemMenu(displayedVideos.get(position));
        } else {
            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sheet built by the latest "more" press; each option callback dismisses it after acting.
     */
    OptionBottomSheet itemMenu;

    public void showItemMenu(VideoModel video) {
        // A new sheet is built for each press with this fragment as its listener, replacing the
        // previous reference.
        itemMenu = new OptionBottomSheet(getContext(), video, this, true);
        itemMenu.show();
    }

    @Override
    public void onRename(String fileNameWithoutExt) {
        showRenameDialog(fileNameWithoutExt);
    }

    @Override
    public void onDelete() {
        showDeleteDialog();
    }


    @Override
    public void onSetRingtone() {

    }

    private void showRenameDialog(String fileName) {
        // This fragment is passed as the FileActionListener, so onRenamed, onEmptyName,
        // onInvalidName and onDialogDismiss come back here.
        renameDialog = new SaveFileDialog(getContext(), this, fileName, getString(R.string.rename));
        renameDialog.createDialog();
        dismissItemMenu();
    }

    private void showDeleteDialog() {
        // Captures the model now, so a confirm deletes this video even if currentPosition changes
        // while the dialog is open.
        VideoModel video = displayedVideos.get(currentPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (di, i) -> cancelDialog(di, i));
        builder.setPositiveButton(android.R.string.yes, (di, i) -> deleteVideo(video, di, i));
        builder.create().show();
        // Closes the sheet that led here once the confirmation is shown.
        itemMenu.dismiss();
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Once the file is deleted, its MediaStore entry and database row go too, as in
     * deleteSelectedFiles; a file that can't be deleted keeps both and shows an error.
     */
    private void deleteVideo(VideoModel video, DialogInterface dialogInterface, int i) {
        File file = new File(video.getPath());
        boolean deleted = file.delete();
        Toast.makeText(getContext(), getString(deleted ? R.string.delete_video_success : R.string.error), Toast.LENGTH_SHORT).show();
        if (deleted) {
            AudioUtils.removeFromMediaStore(getContext(), video.getPath());
            // The id is stored as a string and parsed here, so a non-numeric id throws
            // NumberFormatException.
            database.deleteById(Integer.parseInt(video.getId()));
        }
        // The list reloads even when deletion failed.
        reloadVideos();
    }

    @Override
    public void onOpenFile() {
        VideoModel video = displayedVideos.get(currentPosition);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                FileProvider.getUriForFile(getContext(), "com.tool.video.trimmer.mp3.cutter.ringtone.provider", new File(video.getPath()))
                : Uri.fromFile(new File(video.getPath()));
        intent.setDataAndType(uri, "video/*");
        // Grants the viewer temporary read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);


        itemMenu.dismiss();
    }

    @Override
    public void onShare() {
        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(),
                    "com.tool.video.trimmer.mp3.cutter.ringtone.provider",
                    new File(displayedVideos.get(currentPosition).getPath()));
        } else {
            uri = Uri.fromFile(new File(displayedVideos.get(currentPosition).getPath()));
        }
        i.setType("video/*");
        // The file goes as EXTRA_STREAM with a generic video type, and the chooser lets the user
        // pick the target app.
        i.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(i, getString(R.string.share)));
        itemMenu.dismiss();
    }

    @Override
    public void onDetail() {
        VideoModel video = displayedVideos.get(currentPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        // The yes button only closes the dialog.
        detailDialog.setYesListener(v -> dismissInfo(detailDialog, v));
        View view = detailDialog.getView();
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvFilePath = view.findViewById(R.id.tvFilePath);
        TextView tvDuration = view.findViewById(R.id.tvDuaration);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + video.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + AudioUtils.formatSize(video.getSize()));
        tvFilePath.setText(getResources().getString(R.string.path) + ": " + video.getPath());
        tvDuration.setText(getResources().getString(R.string.duration) + ": " + AudioUtils.formatDuration(video.getDuration()));
        // The stored date value is turned into a string and formatted as day/month/year with a
        // 24-hour time.
        tvDateTime.setText(getString(R.string.date_time) + ": " + AudioUtils.formatDate(String.valueOf(video.getDateTime()), "dd/MM/yyyy HH:mm:ss"));
        itemMenu.dismiss();
    }

    private static void dismissInfo(DetailDialog detailDialog, View v) {
        detailDialog.dismiss();
    }

    private void renameFile(String name) {
        VideoModel video = displayedVideos.get(currentPosition);
        // Strips title plus extension from the path and appends the new name: if getExtension
        // gives ".mp4" for "/x/Video/clip.mp4" titled "clip", "trip" yields "/x/Video/trip.mp4";
        // replace removes every match of that text.
        File newFile = new File(video.getPath().replace(video.getTitle() + AudioUtils.getExtension(video.getPath()), "")
                + name + AudioUtils.getExtension(video.getPath()));
        // An existing target cancels the rename and leaves the dialog open so another name can be
        // entered.
        if (newFile.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
        } else {
            // The file is renamed first, then the database row gets the new absolute path and
            // title, then the list reloads.
            FileRenamer.rename(name, AudioUtils.getExtension(video.getPath()), video, getContext(), newFile.getAbsolutePath());
            MediaDbHelper.getInstance(getContext()).updatePathAndTitle(newFile.getAbsolutePath(), name, Integer.parseInt(video.getId()));
            reloadVideos();
            dismissRenameDialog();
        }

    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    private boolean moveFile(File source, File dest) {
        // Returns false without trying when the source or its parent folder is missing; otherwise
        // returns File.renameTo's result.
        if (source.getParentFile().exists() && source.exists()) {
            return source.renameTo(dest);
        }
        return false;
    }

    @Override
    public void onRenamed(String fileName, String value) {
        renameFile(fileName);
    }

    @Override
    public void onDialogDismiss() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    /**
     * The SaveFileDialog callbacks are used as validation messages. onEmptyName reports an empty
     * name, and onInvalidName reports a name with invalid characters.
     */
    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    private void refreshAdapter() {
        videoAdapter.notifyDataSetChanged();
    }

    private void updateEmptyView() {
        // Shown only when no video is visible; it is updated after each load, not after
        // filterVideos.
        if (displayedVideos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void confirmDelete(ActionMode mode) {
        // With nothing selected, no dialog is shown.
        if (selectedVideos.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (di, i) -> dismissDialog(di, i));
        // The mode is captured so confirming can finish it.
        builder.setPositiveButton(android.R.string.yes, (di, i) -> deleteSelected(mode, di, i));
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void deleteSelected(ActionMode mode, DialogInterface dialogInterface, int i) {
        deleteSelectedFiles();
        inEditMode = false;
        allSelected = false;
        videoAdapter.notifyDataSetChanged();
        // finish() triggers onDestroyActionMode, which clears selectedVideos, the count and the
        // row ticks.
        mode.finish();
    }

    private void deleteSelectedFiles() {
        if (selectedVideos.size() == 0) {
            return;
        }
        for (VideoModel video : selectedVideos) {
            // Decremented for every selected video whether or not its deletion worked, so 3
            // selected leaves 0 and the title "0".
            selectedCount--;
            File file = new File(video.getPath());
            if (file.delete()) {
                AudioUtils.removeFromMediaStore(getContext(), video.getPath());
                database.deleteById(Integer.parseInt(video.getId()));
            }
        }
        // reloadVideos only starts an asynchronous load, so refreshAdapter below redraws the
        // current lists; the rows change when the task finishes.
        reloadVideos();
        updateTitle();
        refreshAdapter();
        // Tells other receivers that videos were deleted.
        getContext().sendBroadcast(new Intent("update_delete_video"));
    }

    public void updateTitle() {
        // Both branches set the count as text, e.g. 3 gives "3"; actionMode must be non-null, so
        // call this only while the mode is open.
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle(selectedCount + "");
        }
    }

    /**
     * Runs after the checkbox has already changed state; the contains checks stop an item from
     * being counted twice or uncounted when absent.
     */
    public void toggleSelection(View v, final int position) {
        CheckBox checkbox = (CheckBox) v;
        if (checkbox.isChecked()) {
            if (!selectedVideos.contains(displayedVideos.get(position))) {
                selectedVideos.add(displayedVideos.get(position));
                selectedCount++;
                updateTitle();
            }
        } else if (selectedVideos.contains(displayedVideos.get(position))) {
            selectedVideos.remove(displayedVideos.get(position));
            selectedCount--;
            updateTitle();
        }
    }

    public void filterVideos(String filterText) {
        // The field is reassigned to the filter's result and passed to setVideos; later loads
        // clear and refill whatever list the field then holds.
        displayedVideos = AudioUtils.filterVideos(allVideos, filterText);
        videoAdapter.setVideos(displayedVideos);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action would make the string switch throw NullPointerException, so it is
            // dropped.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "clear_action_mode":
                    if (actionMode == null) {
                        break;
                    }
                    // Finishing runs onDestroyActionMode, which resets all selection state.
                    actionMode.finish();
                    break;
                case "update_choose_sort_order":
                    // A missing extra falls back to SORT_DATE_DESC; the reload's task then queries
                    // with the new order.
                    sortOrder = intent.getIntExtra("current_sort_order", StudioFragment.SORT_DATE_DESC);
                    reloadVideos();
                    break;
                default:
                    break;
            }
        }
    };
}
