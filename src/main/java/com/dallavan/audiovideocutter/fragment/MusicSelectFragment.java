/*
 * Lets the user pick at least two audio files to merge. setupViews loads the device's audio files
 * through AudioUtils into a MusicMergerAdapter, hands it and a MergerAdapter to a b_2 builder, and
 * keeps builder.a() as selectionManager; taps in the two adapters pass their positions to
 * selectionManager. The search menu opens SearchFragment with the files not yet selected, and
 * while registered, an "update_choose_video" broadcast carrying a path in "model" acts on the
 * matching list item. Saving sums the selected durations and opens AudioMergerFragment.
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
import com.dallavan.audiovideocutter.adapter.MergerAdapter;
import com.dallavan.audiovideocutter.adapter.MusicMergerAdapter;
import com.dallavan.audiovideocutter.model.MusicModel;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.qb.ad.sdk.R;
import com.yalantis.multiselection.lib.a_2;
import com.yalantis.multiselection.lib.b_2;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until setupViews finishes, so the menu, the item taps and the save button all depend on
     * the view having been set up.
     */
    private a_2<MusicModel> selectionManager;
    private ImageView saveButton;
    private MusicMergerAdapter mediaAdapter;
    private MergerAdapter selectedAdapter;
    private TextView emptyText;
    private View listContainer;
    /**
     * Replaced wholesale from selectionManager by refreshSelection and the search menu, not
     * updated item by item.
     */
    private List<MusicModel> selectedItems=new ArrayList<>();
    private List<MusicModel> musicList=new ArrayList<>();

    public static MusicSelectFragment newInstance() {
        Bundle bundle = new Bundle();
        MusicSelectFragment fragment = new MusicSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Assumes the layout has R.id.toolbar, since getToolbar() is used without a null check.
        this.getToolbar().setTitle(getString(R.string.select_file));
        this.getToolbar().getMenu().clear();
        this.getToolbar().inflateMenu(R.menu.menu_select);
        this.getToolbar().setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_search:
                // A fresh query on each search, so it reflects files added since the screen
                // opened.
                List<MusicModel> list = AudioUtils.getAudioFiles(getContext());
                if (selectionManager.getSelectedItems().size() > 0) {
                    selectedItems = selectionManager.getSelectedItems();
                    for (MusicModel selected : selectedItems) {
                        for (MusicModel model : list) {
                            if (selected.getPath().equals(model.getPath())) {
                                // The break right after removal is needed: continuing a for-each
                                // over a list just changed would throw
                                // ConcurrentModificationException. It also removes only the first
                                // file per selected path; for example, 5 files with 2 selected
                                // leaves 3 for the search.
                                list.remove(model);
                                break;
                            }
                        }
                    }
                }
                Bundle bundle = new Bundle();
                // The raw cast needs getAudioFiles to return an ArrayList; any other List type
                // would throw ClassCastException here.
                bundle.putParcelableArrayList("list_video", (ArrayList) list);
                addFragment(SearchFragment.newInstance(bundle));
                break;
        }

        // Every menu item is reported as handled, including ids other than search.
        return true;
    }

    public boolean refreshSelection() {
        selectedItems = selectionManager.getSelectedItems();
        // Always returns false; callers read selectedItems rather than the result.
        return false;
    }

    private void setupAdapters(b_2<MusicModel> builder) {
        // emptyText and listContainer must already be bound, which setupViews does before calling
        // this.
        musicList=   AudioUtils.getAudioFiles(getContext());
        mediaAdapter = new MusicMergerAdapter(getContext(), this::selectItem);
        selectedAdapter = new MergerAdapter(getContext(), this::deselectItem);

        mediaAdapter.a(musicList);
        builder.a(mediaAdapter).a(selectedAdapter);

        // With no audio files, only the empty-state text shows; otherwise only the list container
        // does.
        emptyText.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
        listContainer.setVisibility(musicList.size() == 0 ? View.GONE : View.VISIBLE);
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

        b_2<MusicModel> builder = new b_2<>(MusicModel.class)
                .a(getActivity())
                .a((ViewGroup) findViewById(R.id.viewDetailsSelectFolder))
                .a(62f);

        setupAdapters(builder);
        // Runs after setupAdapters, so both adapters have been handed to the builder before
        // builder.a() is called.
        selectionManager = builder.a();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_video");
        // getContext returns the context cached at attach, so onDestroy unregisters from the same
        // context.
        getContext().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            // Throws IllegalArgumentException when setupViews never registered it.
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
                // With one selected file the toast shows and nothing opens; two or more open the
                // merge screen.
                if (selectedItems.size() < 2) {
                    Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
                } else {
                    // A long total avoids int overflow; for example, durations 30000, 45000 and
                    // 15000 sum to 90000, in whatever unit getDuration returns.
                    long duration = 0;
                    for (MusicModel model : selectedItems) {
                        duration += model.getDuration();
                    }
                    Bundle bundle = new Bundle();
                    // Sent under the same keys the video screen uses, "list_video" and
                    // "duration_video_merger".
                    bundle.putParcelableArrayList("list_video", (ArrayList) selectedItems);
                    bundle.putLong("duration_video_merger", duration);
                    addFragment(AudioMergerFragment.newInstance(bundle));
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
            // Null intents or actions are ignored, and any other action falls to the default
            // branch.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "update_choose_video":
                    String path = intent.getExtras().getString("model");
                    // Matching is by exact path string against each item of mediaAdapter.b(), with
                    // its size read again on every pass.
                    for (int i = 0; i < mediaAdapter.b().size(); i++) {
                        if (((MusicModel) mediaAdapter.b().get(i)).getPath().equals(path)) {
                            // d(i) is read before c(i) is called, so pickedModel is the item found
                            // at i before that call.
                            MusicModel pickedModel = (MusicModel) mediaAdapter.d(i);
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
