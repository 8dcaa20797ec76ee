/*
 * Supplies pages for a three-tab editor pager. The public tab constants are the page indexes, and
 * the page count comes from the title array, so adding a tab means extending both. The video
 * passed to the constructor is kept for building page arguments.
 */
package com.dallavan.audiovideocutter.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallavan.audiovideocutter.model.VideoModel;

public class EditorPagerAdapter extends FragmentStatePagerAdapter {

    public static final int CUTTER_TAB = 0;
    public static final int GIF_TAB = 1;
    public static final int ADD_MUSIC_TAB = 2;

    private static final String CUTTER_TITLE = "Cutter";
    private static final String GIF_TITLE = "Gif";
    private static final String ADD_MUSIC_TITLE = "Add Music";
    private VideoModel video;
    private String title;

    private String tabTitles[] = new String[]{CUTTER_TITLE, GIF_TITLE, ADD_MUSIC_TITLE};

    public EditorPagerAdapter(FragmentManager fm, VideoModel video, String title) {
        super(fm);
        this.video = video;
        this.title = title;
    }

    @Override
    public Fragment getItem(int i) {
        final Bundle bundle = new Bundle();
        // Each call builds a fresh Bundle that carries the video under the key video_model.
        bundle.putParcelable("video_model", video);
        return null;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
