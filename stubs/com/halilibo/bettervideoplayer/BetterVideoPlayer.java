// Stand-in for the video player view: keeps source, position and play state; renders nothing.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays a source by the clock: the position advances while playing and is reported to the
 * callback every 100 ms.
 */
public class BetterVideoPlayer extends FrameLayout {

    private static final int TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private a_2 callback;
    private Uri source;
    private Window window;
    private boolean autoPlay;
    private boolean hideControlsOnPlay;
    private boolean hideControlPlay;
    private boolean toolbarHidden;
    private boolean controlsShown = true;
    private boolean prepared;
    private boolean playing;
    private int duration;
    private int position;
    private long lastTime;

    public BetterVideoPlayer(Context context) {
        super(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(a_2 callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideControlsOnPlay = hideControlsOnPlay;
    }

    /**
     * Hides the play button of the player's own controls.
     */
    public void setHideControlPlay(boolean hideControlPlay) {
        this.hideControlPlay = hideControlPlay;
    }

    /**
     * Hides the player's toolbar.
     */
    public void u() {
        toolbarHidden = true;
    }

    /**
     * The window that swipe gestures act on.
     */
    public void a(Window window) {
        this.window = window;
    }

    /**
     * Sets the source and prepares it on the main looper, so a callback set right after hears it.
     */
    public void setSource(Uri source) {
        handler.removeCallbacks(tick);
        this.source = source;
        prepared = false;
        playing = false;
        position = 0;
        handler.post(this::prepare);
    }

    private void prepare() {
        callback.a(this);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(source.getPath());
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException | IOException e) {
            callback.a(this, e);
            return;
        }
        prepared = true;
        callback.c(this);
        callback.a(duration);
        if (autoPlay) {
            start();
        }
    }

    private void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        lastTime = SystemClock.uptimeMillis();
        callback.b(this);
        callback.a(true);
        if (hideControlsOnPlay && controlsShown) {
            controlsShown = false;
            callback.a(this, false);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        advance();
        if (position >= duration) {
            position = duration;
            stop();
            callback.f(this);
            return;
        }
        callback.a(position, this);
        if (playing) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    // Moves the position on by the time played since the last look
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position += (int) (now - lastTime);
        }
        lastTime = now;
    }

    private void stop() {
        playing = false;
        handler.removeCallbacks(tick);
        callback.a(false);
        if (!controlsShown) {
            controlsShown = true;
            callback.a(this, true);
        }
    }

    /**
     * Whether it plays.
     */
    public boolean m() {
        return playing;
    }

    /**
     * Pauses.
     */
    public void o() {
        if (playing) {
            advance();
            stop();
            callback.d(this);
        }
    }

    /**
     * Seeks to the position in ms.
     */
    public void b(int position) {
        advance();
        this.position = position;
        callback.e(this);
    }

    /**
     * Plays when paused, pauses when playing.
     */
    public void t() {
        if (playing) {
            o();
        } else {
            start();
        }
    }
}
