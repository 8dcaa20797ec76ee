/*
 * Plays one video full screen: setupViews sets the window's fullscreen flag, reads the VideoModel
 * under "video_model" and starts the player on a file URI of its path, while onDestroy clears the
 * flag again. The toolbar shows the video's title and its back button pops the fragment.
 */
package com.dallavan.audiovideocutter.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dallavan.audiovideocutter.activity.MainActivity;
import com.dallavan.audiovideocutter.model.VideoModel;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.qb.ad.sdk.R;

import java.io.File;

public class VideoPlayerFragment extends BaseFragment{
    private BetterVideoPlayer player;
    private VideoModel video;
    public static VideoPlayerFragment newInstance(Bundle bundle) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupViews() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The bundle must hold a VideoModel under "video_model"; its path is treated as a local
        // file, since Uri.fromFile wraps it.
        video = getArguments().getParcelable("video_model");
        Uri uri = Uri.fromFile(new File(video.getPath()));
        player = (BetterVideoPlayer) findViewById(R.id.bvp);
        // Playback starts as soon as the source is set, and controls hide while it plays.
        player.setAutoPlay(true);
        player.setSource(uri);
        player.setHideControlsOnPlay(true);
        player.a(getActivity().getWindow());
        player.setCallback(new com.halilibo.bettervideoplayer.a_2() {
            @Override
            public void a(int value) {

            }

            @Override
            public void a(BetterVideoPlayer player, boolean isPlaying) {

            }

            @Override
            public void a(BetterVideoPlayer player) {

            }

            @Override
            public void a(boolean toolbarVisible) {

            }

            @Override
            public void b(BetterVideoPlayer player) {

            }

            @Override
            public void c(BetterVideoPlayer player) {

            }

            @Override
            public void d(BetterVideoPlayer player) {

            }

            @Override
            public void e(BetterVideoPlayer player) {

            }

            @Override
            public void f(BetterVideoPlayer player) {

            }

            @Override
            public void a(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void a(int percent, BetterVideoPlayer player) {

            }
        });
    }

    /**
     * Clears the flag set in setupViews so the activity's window leaves fullscreen once this
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    /**
     * Reads video for the title, so it needs setupViews to have assigned it first.
     */
    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Clearing the menu leaves the toolbar with only the back icon and title.
        getToolbar().getMenu().clear();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        // Going back pops this fragment and shows the main view again.
        getToolbar().setNavigationOnClickListener(this::onBackClicked);
        getToolbar().setTitle(video.getTitle());
    }

    private void onBackClicked(View view) {
        // Uses the fragment's own manager to pop this fragment.
        getFragmentManager().popBackStack();
        ((MainActivity)getActivity()).setMainViewVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        player.o();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }
}
