// Stand-in for the FFmpeg wrapper's execute-response handler.
package com.github.a.a;

/**
 * Hears one FFmpeg run, always on the main thread.
 */
public interface f {

    /** The run starts. */
    void a_();

    /** One line of FFmpeg's output. */
    void c(String line);

    /** FFmpeg exited with 0; the whole output. */
    void b(String output);

    /** FFmpeg failed or could not start; the whole output. */
    void a(String output);

    /** The run is over (after b(String) or a(String)). */
    void b();
}
