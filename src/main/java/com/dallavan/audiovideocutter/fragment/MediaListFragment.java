/*
 * Lists the device's audio or video files, the mode being fixed once from the "data_choose_file"
 * argument, and opens a trim screen for the file the user taps or picks through the system
 * chooser. setupViews builds only that mode's adapter, then starts a background load whose
 * onPostExecute fills a full list and a filtered list; the adapter displays the filtered one. Each
 * change of search text rebuilds the filtered list from the full list and refreshes the
 * empty-state label. A picked file goes through onActivityResult, which resolves a path, builds
 * the model from the file's metadata when AudioUtils returns one with an empty path, and checks
 * duration and extension before adding the trim fragment.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.MusicListAdapter;
import com.dallavan.audiovideocutter.adapter.VideoListAdapter;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.FileRenamer;
import com.dallavan.audiovideocutter.utils.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.qb.ad.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for the toolbar's pick item and for whichever adapter setupViews builds;
 * onMoreClick and onItemLongClick take no action.
 */
public class MediaListFragment extends BaseFragment implements
        MenuItem.OnMenuItemClickListener, MusicListAdapter.MusicClickListener, VideoListAdapter.OnItemActionListener {
    /**
     * Values of the "data_choose_file" argument; any value other than AUDIO_TYPE selects the video
     * branches throughout.
     */
    public static final int AUDIO_TYPE = 0;
    public static final int VIDEO_TYPE = 1;

    /**
     * The list the audio adapter shows. setupViews hands this exact object to the adapter, and
     * onPostExecute refills it in place with clear and addAll so the adapter keeps seeing the same
     * list. filterList instead swaps in a new list and passes it through setItems.
     */
    private List<MusicModel> filteredAudios = new ArrayList<>();
    /**
     * Every audio file from the last load. Search filters from this list and not from
     * filteredAudios, so clearing the query brings the full list back.
     */
    private List<MusicModel> allAudios = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * FFmpeg runner used by convertFiles.
     */
    private FFmpeg converter;
    private boolean ready = true;
    private FFmpeg scanner;
    private int mode = 0;
    private MenuItem[] menuItems;
    private ProgressBar progressBar;
    private TextView emptyView;
    private MusicListAdapter audioAdapter;
    private VideoListAdapter videoAdapter;
    /**
     * Passed unchanged to AudioUtils.getVideoFiles when loading videos.
     */
    private int sortOrder = StudioFragment.SORT_DATE_DESC;
    private String[] fileTypes;
    private SearchView searchView;
    /**
     * Request codes for pickFile's chooser; onActivityResult branches on them, so they must stay
     * distinct.
     */
    private static final int REQUEST_PICK_AUDIO = 12;
    private static final int REQUEST_PICK_VIDEO = 122;

    /**
     * The bundle should carry the int "data_choose_file"; when the key is absent, getInt returns
     * 0, which is AUDIO_TYPE.
     */
    public static MediaListFragment newInstance(Bundle bundle) {
        MediaListFragment fragment = new MediaListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Video counterparts of filteredAudios and allVideos' audio twin, shared with the video
     * adapter under the same in-place refill rule.
     */
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered, as
     * when setupViews never ran; catching it lets super.onDestroy still run.
     */
    @Override
    public void onDestroy() {
        try {
            if (searchView != null)
                searchView.clearFocus();
            getContext().unregisterReceiver(keyboardReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Registered for the "close_keyboard" broadcast in registerKeyboardReceiver and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                intent.getAction();
            }
        }
    };

    /**
     * AUDIO_TYPE until setupViews reads the argument.
     */
    private int mediaType = MediaListFragment.AUDIO_TYPE;

    @Override
    public void setupViews() {
        converter = FFmpeg.getInstance(getContext());
        // Only the audio or the video adapter is created, so every later branch on isAudio()
        // relies on this value not changing.
        mediaType = getArguments().getInt("data_choose_file");
        // Each new list replaces the field before the adapter receives it, so the adapter and
        // onPostExecute share this one instance.
        if (mediaType == AUDIO_TYPE) {
            filteredAudios = new ArrayList<>();
            audioAdapter = new MusicListAdapter(getContext(), filteredAudios, this);
        } else {
            filteredVideos = new ArrayList<>();
            videoAdapter = new VideoListAdapter(filteredVideos, this,getContext(),false);
        }

        scanner = FFmpeg.getInstance(getContext());
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.tv_no_video);
        // The empty-state label text follows the mode, e.g. no_audio in audio mode.
        emptyView.setText(getString(mediaType == AUDIO_TYPE ? R.string.no_audio : R.string.no_video));
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mediaType == AUDIO_TYPE ? audioAdapter : videoAdapter);
        // loadMedia shows progressBar and its callback uses emptyView and the adapter, so it has
        // to run after all three are assigned above.
        loadMedia();
        registerKeyboardReceiver();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        if (toolbar != null) {
            toolbar.setTitle(getString(mediaType == AUDIO_TYPE ? R.string.pick_a_song : R.string.pick_a_video));
            // The menu is cleared before inflating, so calling setupToolbar again does not stack
            // duplicate items.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_media_list);
            toolbar.getMenu().findItem(R.id.item_pick_file).setOnMenuItemClickListener(this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("xxx 1111111111 2222222222222222");
                    // Leaves the list by popping the activity's back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            // The search field comes from the inflated menu, so it exists only once the toolbar is
            // non-null.
            searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
            ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search);
            // Integer.MAX_VALUE lets the expanded search field take the toolbar's whole width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Filtering runs on every keystroke; submit returns false, so SearchView keeps its
            // default submit handling.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterList(newText);
                    return true;
                }
            });
        }
    }

    /**
     * Returns true in audio mode.
     */
    private boolean isAudio() {
        return mediaType == AUDIO_TYPE;
    }

    /**
     * Rebuilds the shown list from the full list for the query and hands it to the adapter. Any
     * exception is printed and swallowed, and updateEmptyView still runs on whatever the filtered
     * field holds then, so the label stays consistent with that field.
     */
    private void filterList(String query) {
        if (isAudio()) {
            try {
                filteredAudios = AudioUtils.filterMusic(allAudios, query);
                audioAdapter.setItems(filteredAudios);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                filteredVideos = AudioUtils.filterVideos(allVideos, query);
                videoAdapter.setVideos(filteredVideos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateEmptyView();
    }

    /**
     * Paired with the unregister call in onDestroy.
     */
    private void registerKeyboardReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_keyboard");
        getContext().registerReceiver(keyboardReceiver, intentFilter);
    }

    /**
     * The background task only reads the device's files; onPostExecute fills the lists on the
     * main thread, where the adapter and the search filter read them, then hides the progress bar
     * and refreshes the adapter.
     */
    private void loadMedia() {
        // Hidden only in onPostExecute, so it stays visible for the whole load.
        progressBar.setVisibility(View.VISIBLE);

        // The result type is List<?> so one task serves both modes; onPostExecute casts it back by
        // mediaType, which matches the branch doInBackground took because only setupViews assigns
        // mediaType.
        AsyncTask<Void, Void, List<?>> task = new AsyncTask<Void, Void, List<?>>() {
            @Override
            protected List<?> doInBackground(Void... voids) {
                if (mediaType == AUDIO_TYPE) {
                    return AudioUtils.getAudioFiles(getContext());
                } else {
                    return AudioUtils.getVideoFiles(getContext(), sortOrder);
                }
            }

            @Override
            protected void onPostExecute(List<?> media) {
                super.onPostExecute(media);
                if (mediaType == AUDIO_TYPE) {
                    // Clearing before addAll makes a reload replace the contents rather than
                    // append; the filtered list starts as a full copy, i.e. an unfiltered view.
                    allAudios.clear();
                    allAudios.addAll((List<MusicModel>) media);
                    filteredAudios.clear();
                    filteredAudios.addAll(allAudios);
                } else {
                    allVideos.clear();
                    allVideos.addAll((List<VideoModel>) media);
                    filteredVideos.clear();
                    filteredVideos.addAll(allVideos);
                }
                progressBar.setVisibility(View.GONE);
                // Runs before the adapter refresh, with the lists already filled, so the label
                // reflects the loaded count.
                updateEmptyView();
                if (isAudio())
                    audioAdapter.notifyDataSetChanged();
                else
                    videoAdapter.notifyDataSetChanged();

            }
        };

        task.execute();
    }

    /**
     * Shows the label whenever the shown list is empty, which also covers a search with no
     * matches; e.g. 0 items gives VISIBLE, 3 gives GONE.
     */
    private void updateEmptyView() {
        if (isAudio())
            emptyView.setVisibility(filteredAudios.size() == 0 ? View.VISIBLE : View.GONE);
        else
            emptyView.setVisibility(filteredVideos.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Indexes the filtered list, which is what the adapter displays, so the tapped row and the
     * model match; a position of -1 is mapped to index 0. The model goes under the same keys that
     * onActivityResult uses, and the main view is hidden behind the trim screen.
     */
    @Override
    public void onItemClick(int position) {
        // Drops focus from the search field before the trim screen is added.
        if (searchView != null)
            searchView.clearFocus();
        if (isAudio()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("choose_audio", filteredAudios.get(position == -1 ? 0 : position));
            addFragment(TrimAudioFragment.newInstance(bundle));
            ((MainActivity)getActivity()).setMainViewVisible(false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("update_choose_video", filteredVideos.get(position == -1 ? 0 : position));
            addFragment(TrimVideoFragment.newInstance(bundle));
            ((MainActivity)getActivity()).setMainViewVisible(false);
        }
    }


    /**
     * Runs the given FFmpeg arguments on converter. If a command is already running,
     * FFmpegCommandAlreadyRunningException is caught and printed and nothing is run.
     */
    private void convertFiles(String[] paths) {
        try {
            converter.execute(paths, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(String s) {
                    // On failure the output string and the format AudioUtils.getFormat reads from
                    // it are logged.
                    Logger.log("Successs     " + s);
                    Logger.log("Successs  format   " + AudioUtils.getFormat(s));
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onProgress(String s) {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMoreClick(int position) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // setupToolbar attaches this listener only to the pick item.
        if (item.getItemId() == R.id.item_pick_file)
            pickFile();
        return false;
    }

    /**
     * Opens a chooser for any content of the mode's MIME family; the request code tells
     * onActivityResult which checks to apply.
     */
    private void pickFile() {
        if (isAudio()) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_PICK_AUDIO);
        } else {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_PICK_VIDEO);
        }
    }

    /**
     * Acts only on RESULT_OK for the two pick request codes; any other result leaves the screen as
     * it is.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_AUDIO) {
            // A cancelled or empty pick has no URI to work with, so a toast is shown and nothing
            // more happens.
            if (intent == null || intent.getData() == null) {
                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                return;
            }
            // The path comes from FileRenamer.getRealPath on the URI's path first, and from
            // FileRenamer.getPathFromUri when that gives an empty string; an exception in either
            // leaves path null, which the next block reports.
            String path = null;
            try {
                Logger.log("xxx " + intent.getData().getPath());
                if (!FileRenamer.getRealPath(intent.getData().getPath()).equals(""))  {
                    Logger.log("xxx 1111111");
                    path = FileRenamer.getRealPath(intent.getData().getPath());
                }
                else  {
                    Logger.log("xxx 22222222");
                    path = FileRenamer.getPathFromUri(getContext(), intent.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (path == null) {
                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The returned model is used as it is when its path is non-empty; an empty path
                // means it is built from the file itself below.
                MusicModel musicModel = AudioUtils.getAudioByPath(getContext(), path);
                Logger.log("xxx11 " + musicModel.getPath() + "___"+ musicModel.getTitle());
                 {
                    if (musicModel.getPath().equals("")) {
                        musicModel.setPath(path);
                        // The title is the text after the last '/', e.g. "/sdcard/Music/a.mp3"
                        // gives "a.mp3".
                        String name = path.split("/")[path.split("/").length - 1];
                        musicModel.setTitle(name);
                        musicModel.setAlbum("");
                        Uri uri = Uri.parse(path);
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        metaRetriever.setDataSource(getContext(), uri);
                        String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String artistName = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        metaRetriever.release();
                        // A file with no artist tag gets "<unknown>".
                        musicModel.setArtist(artistName == null ? "<unknown>" : artistName);
                        try {
                            // A missing or non-numeric duration makes parseLong throw, and a zero
                            // or negative one is refused; both show the cannot-pick toast and
                            // return before the trim screen opens.
                            if (Long.parseLong(durationStr) <= 0) {
                                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            musicModel.setDuration(Long.parseLong(durationStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A model built here is accepted only for these six extensions; e.g.
                        // ".ogg" is refused with a toast.
                        String type = AudioUtils.getExtension(path);
                        if (!type.equals(".mp3")
                                && !type.equals(".aac")
                                && !type.equals(".m4a")
                                && !type.equals(".flac")
                                && !type.equals(".amr")
                                && !type.equals(".wav")) {
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                Logger.log("xxx333 " + musicModel.getPath());
                Bundle bundle = new Bundle();
                bundle.putParcelable("choose_audio", musicModel);
                addFragment(TrimAudioFragment.newInstance(bundle));
            } catch (Exception e) {
                // Other failures, such as MediaMetadataRetriever.setDataSource throwing on an
                // unreadable source, show the cannot-cut message instead.
                Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                Logger.log("xxx222333333333 ");
                e.printStackTrace();
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_VIDEO) {
            Logger.log("xxx 00000000000000000000000");
            if (intent == null || intent.getData() == null) {
                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                return;
            }
            String path = null;
            try {
                Logger.log("xxx " + intent.getData().getPath());
                if (!FileRenamer.getRealPath(intent.getData().getPath()).equals(""))  {
                    Logger.log("xxx 1111111eeeee");
                    path = FileRenamer.getRealPath(intent.getData().getPath());
                }
                else  {
                    Logger.log("xxx 22222222");
                    path = FileRenamer.getPathFromUri(getContext(), intent.getData());
                }
            } catch (Exception e) {
                Logger.log("xxx vxcvxcvxcvxcvxcvxcv");
                e.printStackTrace();
            }
            try {
                if (path == null) {
                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoModel videoModel = AudioUtils.getVideoByPath(getContext(), path);
                if (videoModel.getPath().equals("")) {
                    videoModel.setPath(path);
                    String name = path.split("/")[path.split("/").length - 1];
                    videoModel.setTitle(name);
                    Uri uri = Uri.parse(path);
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(getContext(), uri);
                    String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    metaRetriever.release();
                    // This setDuration runs before the guarded check below, so an unparsable
                    // duration is thrown to the outer catch and shows the cannot-cut message
                    // rather than cannot-pick.
                    videoModel.setDuration(Long.parseLong(durationStr));
                    try {
                        if (Long.parseLong(durationStr) <= 0) {
                            Logger.log("xxx vxcvxcvxcvxcvxcvxcv 11111");
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        videoModel.setDuration(Long.parseLong(durationStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("xxx vxcvxcvxcvxcvxcvxcv 2222222");
                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A video model built here is accepted only for these four extensions; e.g.
                    // ".webm" is refused.
                    String type = AudioUtils.getExtension(path);
                    if (!type.equals(".mp4")
                            && !type.equals(".mkv")
                            && !type.equals(".mov")
                            && !type.equals(".avi")) {
                        Logger.log("xxx vxcvxcvxcvxcvxcvxcv 333333");
                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("update_choose_video", videoModel);
                addFragment(TrimVideoFragment.newInstance(bundle));
            } catch (Exception e) {
                Logger.log("xxx vxcvxcvxcvxcvxcvxcv 44444");
                Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

}
