// Stand-in for the video player view's callback.
package com.halilibo.bettervideoplayer;

/**
 * Hears a {@link BetterVideoPlayer}, on the main thread.
 */
public interface a_2 {

    /** The source is being prepared. */
    void a(BetterVideoPlayer player);

    /** Playback started. */
    void b(BetterVideoPlayer player);

    /** The source is prepared. */
    void c(BetterVideoPlayer player);

    /** Playback paused. */
    void d(BetterVideoPlayer player);

    /** A seek is done. */
    void e(BetterVideoPlayer player);

    /** Playback reached the end. */
    void f(BetterVideoPlayer player);

    /** The source's duration in ms, once prepared. */
    void a(int duration);

    /** The position in ms, while playing. */
    void a(int position, BetterVideoPlayer player);

    /** The controls were shown (true) or hidden. */
    void a(BetterVideoPlayer player, boolean controlsShown);

    /** The source could not be played. */
    void a(BetterVideoPlayer player, Exception e);

    /** Playing (true) or not. */
    void a(boolean playing);
}
