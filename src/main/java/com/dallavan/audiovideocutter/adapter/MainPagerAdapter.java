/*
 * Backs the two-tab main pager: position 0 yields a new video studio page and position 1 a new
 * audio page. The page count is the length of the title array, which has to stay in step with the
 * switch cases.
 */
package com.dallavan.audiovideocutter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallavan.audiovideocutter.fragment.StudioAudioFragment;
import com.dallavan.audiovideocutter.fragment.StudioVideoFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public static final int VIDEO_TAB = 0;
    public static final int MP3_TAB = 1;

    private static final String VIDEO_TITLE = "Video";
    private static final String MP3_TITLE = "Mp3 Convert";

    private String tabTitles[] = new String[]{VIDEO_TITLE, MP3_TITLE};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case VIDEO_TAB: {
                return StudioVideoFragment.newInstance();
            }
            case MP3_TAB: {
                return StudioAudioFragment.newInstance();
            }

        }
        // Positions that match neither tab constant fall through to null.
        return null;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
