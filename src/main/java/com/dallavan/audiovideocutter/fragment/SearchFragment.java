/*
 * Shows a searchable list of either audio or video items passed in through the fragment arguments,
 * narrowing it as the user types and reporting the chosen item's path. setupViews reads the media
 * type and list, builds only the matching adapter and opens the toolbar's search field already
 * expanded. Each text change filters the full list again into a separate filtered list, which the
 * adapter then displays. A tap broadcasts "update_choose_video" with the item's path and pops this
 * fragment off the back stack.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dallavan.audiovideocutter.adapter.MusicListAdapter;
import com.dallavan.audiovideocutter.adapter.VideoListAdapter;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements MusicListAdapter.MusicClickListener, VideoListAdapter.OnItemActionListener {
    private MusicListAdapter musicAdapter;
    private VideoListAdapter videoAdapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Defaults to audio until setupViews overwrites it from the arguments; every later choice
     * between the music and video paths reads it through isMusic.
     */
    private int dataType = MediaListFragment.AUDIO_TYPE;
    private List<MusicModel> musicList = new ArrayList<>();
    /**
     * Stays empty until a query has been filtered; onItemClick treats an empty filtered list as a
     * signal to index the full list instead.
     */
    private List<MusicModel> filteredMusic = new ArrayList<>();
    private List<VideoModel> videoList = new ArrayList<>();
    private List<VideoModel> filteredVideos = new ArrayList<>();

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isMusic() {
        return dataType == MediaListFragment.AUDIO_TYPE;
    }

    @Override
    public void setupViews() {
        // Both media types arrive under the same "list_video" key, so only the "data_choose_file"
        // int decides whether the list is read as music or video models.
        dataType = getArguments().getInt("data_choose_file", MediaListFragment.AUDIO_TYPE);
        if (isMusic()) {
            musicList.clear();
            musicList.addAll(getArguments().getParcelableArrayList("list_video"));
            musicAdapter = new MusicListAdapter(getContext(), musicList, this);
        } else {
            videoList.clear();
            videoList.addAll(getArguments().getParcelableArrayList("list_video"));
            videoAdapter = new VideoListAdapter(videoList, this, getContext(), false);
        }

        // Only the adapter for the chosen type is created, so the other adapter field stays null
        // for this fragment's life.
        recyclerView = (RecyclerView) findViewById(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(isMusic() ? musicAdapter : videoAdapter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_file);
        // Clearing first stops the menu from holding duplicate items if setupViews runs again on
        // the same toolbar.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearchView(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    private void closeSearch() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        getFragmentManager().popBackStack();
    }

    private void setupSearchView(Toolbar toolbar) {
        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // An unbounded max width lets the field fill the toolbar, and onActionViewExpanded opens
        // it straight away instead of as a collapsed icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                // Returning true marks the submit as handled; the list was already filtered while
                // typing.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every keystroke, including an empty string when the text is cleared.
                filter(s);

                return true;
            }
        });
    }

    private void filter(String query) {
        if (isMusic()) {
            // Each result is taken from the full list, not from the previous filtered list, so
            // deleting characters widens the results again.
            filteredMusic = AudioUtils.filterMusic(musicList, query);
            musicAdapter.setItems(filteredMusic);
        } else {
            filteredVideos = AudioUtils.filterVideos(videoList, query);
            videoAdapter.setVideos(filteredVideos);

        }

    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public void onItemClick(int position) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        if (isMusic()) {
            // When filteredMusic is empty the position indexes musicList, otherwise filteredMusic;
            // a negative position is clamped to 0. For example, position 2 before any query sends
            // musicList.get(2).getPath().
            getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", filteredMusic.size() == 0 ? musicList.get(position < 0 ? 0 : position).getPath() : filteredMusic.get(position < 0 ? 0 : position).getPath()));

            // Popping right after the broadcast returns to the screen that opened the search.
            getFragmentManager().popBackStack();
        } else {
            getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", (filteredVideos.size() == 0 ? videoList.get(position < 0 ? 0 : position).getPath() : filteredVideos.get(position < 0 ? 0 : position).getPath())));
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {


        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onDestroy() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroy();
    }
}
