/*
 * Prepares a MediaPlayer for the file kept in the arguments, starts it at once and lets the button
 * toggle play and pause. While playing, a handler repeats progressUpdater to move the seek bar,
 * whose scale is the file's duration in milliseconds. A user drag on the bar seeks the player.
 * onDestroyView stops the updates before it releases the player.
 */
package com.dallavan.audiovideocutter.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.audiovideocutter.model.MusicModel;
import com.qb.ad.sdk.R;

import java.io.IOException;

/**
 * Plays a studio audio file: title, play / pause and a seek bar that follows playback. The player
 * is released when the dialog closes.
 */
public class MusicDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    private MediaPlayer player;
    private ImageView playButton;
    private SeekBar seekBar;
    private final Handler handler = new Handler();

    /**
     * Re-posts itself every 200 ms until pause or onDestroyView removes it. It reads the player's
     * position, so it has to be removed before the player is released.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(player.getCurrentPosition());
            handler.postDelayed(this, 200);
        }
    };

    /**
     * Kept in the arguments so a recreated dialog plays the same file.
     */
    public MusicDialogFragment setMusic(MusicModel music) {
        // Each call replaces the arguments with a new bundle that holds only this file.
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        setArguments(args);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music, container, false);
        MusicModel music = getArguments().getParcelable("music");
        ((TextView) view.findViewById(R.id.tv_title)).setText(music.getTitle());
        playButton = view.findViewById(R.id.iv_play);
        seekBar = view.findViewById(R.id.seekbar);
        player = new MediaPlayer();
        try {
            player.setDataSource(music.getPath());
            // Prepares synchronously, so the duration is known on the lines that follow.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
            // If the player can't open the file, the dialog closes before any listener is set, and
            // onDestroyView still releases the player.
            dismissAllowingStateLoss();
            return view;
        }
        seekBar.setMax(player.getDuration());
        seekBar.setOnSeekBarChangeListener(this);
        // At the end of the file the player has already stopped, so pause only halts the updates,
        // sets the bar and shows the play icon.
        player.setOnCompletionListener(mp -> pause());
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) pause();
            else play();
        });
        play();
        return view;
    }

    private void play() {
        player.start();
        playButton.setImageResource(R.drawable.ic_pause);
        // post rather than postDelayed updates the bar at once, then every 200 ms after that.
        handler.post(progressUpdater);
    }

    private void pause() {
        if (player.isPlaying()) player.pause();
        handler.removeCallbacks(progressUpdater);
        seekBar.setProgress(player.getCurrentPosition());
        playButton.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. The updater's own setProgress calls arrive with fromUser false,
        // and would otherwise seek on every tick.
        if (fromUser) player.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroyView();
    }
}
