/*
 * Lets the user pick at least two videos to merge. setupViews loads the device's videos by date
 * through AudioUtils into a VideoGalleryAdapter, hands it and a GalleryAdapter to a b_2 builder,
 * and keeps builder.a() as selectionManager; taps in either adapter pass their positions to
 * selectionManager. The search menu opens SearchFragment with the videos not yet selected, and
 * while registered, an "update_choose_video" broadcast carrying a path in "model" acts on the
 * matching list item. Saving sums the selected durations and opens VideoMergerFragment.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.adapter.GalleryAdapter;
import com.dallavan.audiovideocutter.adapter.VideoGalleryAdapter;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;
import com.yalantis.multiselection.lib.a_2;
import com.yalantis.multiselection.lib.b_2;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null until setupViews has run, so searching, tapping and saving all require the view
     * to be set up.
     */
    private a_2<VideoModel> selectionManager;
    private ImageView saveButton;
    private VideoGalleryAdapter mediaAdapter;
    private GalleryAdapter selectedAdapter;
    private TextView emptyText;
    private View listContainer;
    /**
     * Reassigned as a whole by refreshSelection and the search menu, never edited in place.
     */
    private List<VideoModel> selectedItems = new ArrayList<>();
    private List<VideoModel> videoList = new ArrayList<>();

    public static VideoSelectFragment newInstance() {
        Bundle bundle = new Bundle();
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The toolbar is used without a null check, so the layout must provide R.id.toolbar.
        this.getToolbar().setTitle(getString(R.string.select_file));
        this.getToolbar().getMenu().clear();
        this.getToolbar().inflateMenu(R.menu.menu_select);
        this.getToolbar().setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_search:
                // Search loads by name while the main list below loads by date.
                List<VideoModel> list = AudioUtils.getVideoFiles(getContext(), StudioFragment.SORT_NAME_ASC);
                if (selectionManager.getSelectedItems().size() > 0) {
                    selectedItems = selectionManager.getSelectedItems();
                    for (VideoModel selected : selectedItems) {
                        for (VideoModel model : list) {
                            // Selected and listed videos are matched by exact path string.
                            if (selected.getPath().equals(model.getPath())) {
                                // Breaking right after the removal keeps the for-each from
                                // touching the changed list, which would throw
                                // ConcurrentModificationException, and drops one video per
                                // selected path; for example, 8 videos with 3 selected leave 5.
                                list.remove(model);
                                break;
                            }
                        }
                    }
                }

                Bundle bundle = new Bundle();
                // Unlike the audio screen, the search also receives the media type under
                // "data_choose_file".
                bundle.putInt("data_choose_file", MediaListFragment.VIDEO_TYPE);
                // The raw cast only works when getVideoFiles returns an ArrayList; another List
                // type would throw ClassCastException.
                bundle.putParcelableArrayList("list_video", (ArrayList) list);
                addFragment(SearchFragment.newInstance(bundle));
                break;
        }

        // Returns true for every item, so every menu click counts as handled.
        return true;
    }

    public boolean refreshSelection() {
        selectedItems = selectionManager.getSelectedItems();
        // The result is always false; what callers use is the reassigned selectedItems.
        return false;
    }

    private void setupAdapters(b_2<VideoModel> builder) {
        // Sorted by date ascending, the order the main list shows; this needs emptyText and
        // listContainer bound first.
        videoList = AudioUtils.getVideoFiles(getContext(), StudioFragment.SORT_DATE_ASC);
        mediaAdapter = new VideoGalleryAdapter(getContext(), this::selectItem);
        selectedAdapter = new GalleryAdapter(getContext(), this::deselectItem);

        mediaAdapter.a(videoList);
        builder.a(mediaAdapter).a(selectedAdapter);

        // An empty video list shows only the empty-state text and hides the list container;
        // otherwise the reverse.
        emptyText.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);
        listContainer.setVisibility(videoList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void selectItem(int position) {
        selectionManager.a(position);
    }

    private void deselectItem(int position) {
        selectionManager.b(position);
    }

    @Override
    public void setupViews() {
        saveButton = (ImageView) findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_no_audio);
        listContainer = findViewById(R.id.viewDetailsSelectFolder);

        b_2<VideoModel> builder = new b_2<>(VideoModel.class)
                .a(getActivity())
                .a((ViewGroup) findViewById(R.id.viewDetailsSelectFolder))
                .a(62f);

        setupAdapters(builder);
        // Called only after setupAdapters has given both adapters to the builder.
        selectionManager = builder.a();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_video");
        // Registered on the context cached at attach, the same one onDestroy unregisters from.
        getContext().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            // Catching IllegalArgumentException lets super.onDestroy still run when the receiver
            // isn't registered.
            getContext().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                refreshSelection();
                // Fewer than two videos only shows a toast; for example, a single selection opens
                // nothing.
                if (selectedItems.size() < 2) {
                    Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
                } else {
                    // Summed as a long so large totals don't overflow; for example, 60000 and
                    // 120000 give 180000, in the unit getDuration uses.
                    long duration = 0;
                    for (VideoModel model : selectedItems) {
                        duration += model.getDuration();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list_video", (ArrayList) selectedItems);
                    bundle.putLong("duration_video_merger", duration);
                    // The merge screen gets the list and total under "list_video" and
                    // "duration_video_merger".
                    addFragment(VideoMergerFragment.newInstance(bundle));
                    ((MainActivity) getActivity()).onFragmentOpened(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }

    // Moves the item whose path arrives with the broadcast into the selected list
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before the switch.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "update_choose_video":
                    String path = intent.getExtras().getString("model");
                    // Compares the broadcast path with each item in mediaAdapter.b(), re-reading
                    // its size on every pass.
                    for (int i = 0; i < mediaAdapter.b().size(); i++) {
                        if (((VideoModel) mediaAdapter.b().get(i)).getPath().equals(path)) {
                            // d(i) is taken before c(i) is called, so pickedModel holds the item
                            // that was at i.
                            VideoModel pickedModel = (VideoModel) mediaAdapter.d(i);
                            mediaAdapter.c(i);
                            selectedAdapter.a(pickedModel, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
