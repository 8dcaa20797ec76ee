/*
 * Hosts a two-tab pager of video and audio lists under a toolbar with a search box and a sort
 * menu, and passes the user's actions on to those lists. setupViews registers a broadcast receiver
 * and then builds the pager and tabs. setupToolbar reads viewPager, so it must run after
 * setupViews. Search text goes straight to each added list fragment, while a chosen sort order is
 * saved in preferences and announced by broadcast. Incoming broadcasts clear the search query or
 * drop its focus, and onDestroy unregisters the receiver.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dallavan.audiovideocutter.adapter.MainPagerAdapter;
import com.dallavan.audiovideocutter.utils.AudioUtils;
import com.dallavan.audiovideocutter.utils.Logger;
import com.dallavan.audiovideocutter.utils.PreferenceHelper;
import com.qb.ad.sdk.R;

public class StudioFragment extends BaseFragment {


    /**
     * These four values also serve as indexes into sortMenuItems, so their order must match the
     * array built in setupSortMenu.
     */
    public static final int SORT_NAME_ASC = 0;
    public static final int SORT_NAME_DESC = 1;
    public static final int SORT_DATE_ASC = 2;
    public static final int SORT_DATE_DESC = 3;
    private int savedTab = 0;
    private SearchView searchView;

    /**
     * Page shown first, read from the "open_fragment" argument in setupTabs.
     */
    private int startTab = 0;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private StudioVideoFragment videoListFragment;
    private StudioAudioFragment audioListFragment;
    /**
     * Indexed by the SORT_ constants, so sortMenuItems[SORT_DATE_ASC] is the "date ascending"
     * item.
     */
    private MenuItem[] sortMenuItems;
    private OnHideKeyboardListener hideKeyboardListener;
    /**
     * Passes an empty bundle, so setupTabs finds no "open_fragment" key and opens the video tab.
     */
    public static StudioFragment newInstance() {
        Bundle args = new Bundle();

        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }

    private void setupTabs() {

        // Both factory methods set arguments, so args is non-null when created through them.
        Bundle args = getArguments();
        startTab = args.getInt("open_fragment", MainPagerAdapter.VIDEO_TAB);

        // The child fragment manager makes this fragment the owner of the page fragments.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startTab);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, and these lines then replace the
        // titles of the video and audio tabs.
        tabLayout.getTabAt(MainPagerAdapter.VIDEO_TAB).setText(getString(R.string.video));
        tabLayout.getTabAt(MainPagerAdapter.MP3_TAB).setText(getString(R.string.audio));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Any tab switch broadcasts "clear_action_mode", whoever is listening for it.
                getContext().sendBroadcast(new Intent("clear_action_mode"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void setupViews() {
        // Registration here is paired with unregistration in onDestroy.
        registerReceivers();
        setupTabs();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("action_clear_search_view");
        intentFilter.addAction("close_keyboard_studio");
        getContext().registerReceiver(clearReceiver, intentFilter);
    }

    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first case deliberately has no break, so a clear request also runs the
            // focus-clearing case.
            switch (intent.getAction()) {
                case "action_clear_search_view":
                    Logger.debug("xxx clearrrrrrrrrrrrr");

                    if (searchView != null) {
                        // Empty text with submit=true does not submit, because SearchView skips
                        // submitting an empty query. If the query was not already empty, the
                        // change still reaches onQueryTextChange, which refilters both lists with
                        // "".
                        searchView.setQuery("", true);
                    }
                    // falls through: clearing the query also drops the focus

                case "close_keyboard_studio":
                    if (searchView != null) {
                        searchView.clearFocus();
                    }
            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when setupViews did not run, so the failure is caught and
            // logged.
            getContext().unregisterReceiver(clearReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        // Clearing first keeps items from piling up if setupToolbar runs again on the same
        // toolbar.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_studio);

        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(view -> onBackClicked(view));
        // Both calls look up items from menu_studio, so they must follow inflateMenu.
        setupSearchView();
        setupSortMenu();

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only page fragments already added get a hide-keyboard callback. A page attached
            // later is not wired here.
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment.isAdded()) {
                if (fragment instanceof StudioVideoFragment) {
                    Logger.debug("xxx fafasfwfaf 2222222222");

                    videoListFragment = (StudioVideoFragment) fragment;
                    videoListFragment.setOnHideKeyboardListener(() -> hideKeyboardFromVideoList());
                } else if (fragment instanceof StudioAudioFragment) {
                    audioListFragment = (StudioAudioFragment) fragment;
                    audioListFragment.setOnHideKeyboardListener(() -> hideKeyboardFromAudioList());
                }
            }
        }
    }

    private void onBackClicked(View view) {
        AudioUtils.hideKeyboard(getActivity());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop, and one pop is
        // queued for every current entry before the home fragment replaces this one.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        replaceFragment(new HomeFragment());
    }

    /**
     * The list fragments call this to take focus away from the search field, which dismisses its
     * keyboard.
     */
    private void hideKeyboardFromVideoList() {
        if (searchView != null) {
            Logger.debug("xxx fafasfwfaf 1111111");
            searchView.clearFocus();
        } else {
            Logger.debug("xxx fafasfwfaf 34234234");
        }
    }

    private void hideKeyboardFromAudioList() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    private void setupSortMenu() {
        // With nothing stored, the default is SORT_DATE_DESC (3), so "date descending" starts
        // checked.
        int currentSortOrder = PreferenceHelper.getInstance(getContext())
                .get("current_sort_order", Integer.class, SORT_DATE_DESC);

        // Makes the items with no group id exclusively checkable, so checking one sort item
        // unchecks the others.
        getToolbar().getMenu().setGroupCheckable(Menu.NONE, true, true);

        MenuItem sortNameAsc = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem sortDateAsc = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem sortDateDesc = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem sortNameDesc = getToolbar().getMenu().findItem(R.id.item_z_a);

        sortMenuItems = new MenuItem[]{sortNameAsc, sortNameDesc, sortDateAsc, sortDateDesc};
        // A stored value outside 0–3 would throw ArrayIndexOutOfBoundsException here.
        sortMenuItems[currentSortOrder].setChecked(true);

        sortNameAsc.setOnMenuItemClickListener(this::onSortNameAscSelected);
        sortNameDesc.setOnMenuItemClickListener(this::onSortNameDescSelected);
        sortDateAsc.setOnMenuItemClickListener(this::onSortDateAscSelected);
        sortDateDesc.setOnMenuItemClickListener(this::onSortDateDescSelected);
    }

    private boolean onSortNameAscSelected(MenuItem item) {
        return applySortOrder(SORT_NAME_ASC, item);
    }

    private boolean onSortNameDescSelected(MenuItem item) {
        return applySortOrder(SORT_NAME_DESC, item);
    }

    private boolean onSortDateAscSelected(MenuItem item) {
        return applySortOrder(SORT_DATE_ASC, item);
    }

    private boolean onSortDateDescSelected(MenuItem item) {
        return applySortOrder(SORT_DATE_DESC, item);
    }

    /**
     * Checks the item, saves the order, and broadcasts "update_choose_sort_order" with the new
     * value as an extra. Returning true consumes the click. For example, tapping Z–A stores and
     * sends 1.
     */
    private boolean applySortOrder(int newSortOrder, @NonNull MenuItem item) {
        Logger.debug("xxxxx       clicccccccccccc" + newSortOrder);
        item.setChecked(true);

        PreferenceHelper.getInstance(getContext()).put("current_sort_order", newSortOrder);

        Intent intent = new Intent("update_choose_sort_order");
        intent.putExtra("current_sort_order", newSortOrder);
        getContext().sendBroadcast(intent);
        return true;
    }

    private void setupSearchView() {
        MenuItem searchItem = getToolbar().getMenu().findItem(R.id.item_search);
        searchView = (SearchView) searchItem.getActionView();
        // Lifts the default width cap so the expanded search field can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because filtering already happens on every
                // keystroke.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every change filters each added page and refreshes the cached fragment
                // references. Pages that are not added are skipped and get no filter text.
                PagerAdapter adapter = viewPager.getAdapter();

                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (fragment.isAdded()) {
                        if (fragment instanceof StudioVideoFragment) {
                            videoListFragment = (StudioVideoFragment) fragment;
                            videoListFragment.filterVideos(newText);
                        } else if (fragment instanceof StudioAudioFragment) {
                            audioListFragment = (StudioAudioFragment) fragment;
                            audioListFragment.filterAudio(newText);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Implemented by lambdas in setupToolbar that clear the search view's focus.
     */
    public interface OnHideKeyboardListener {
        void onHideKeyboard();
    }

    /**
     * Lets the caller choose the starting tab through the "open_fragment" key, such as
     * MainPagerAdapter.MP3_TAB.
     */
    public static StudioFragment newInstance(Bundle args) {
        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
