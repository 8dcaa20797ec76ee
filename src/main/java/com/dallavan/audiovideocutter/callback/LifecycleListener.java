package com.dallavan.audiovideocutter.callback;

/**
 * A row told when a drag on it starts and ends.
 */
public interface LifecycleListener {
    /**
     * Called as a drag on this row begins.
     */
    void onStart();

    void onStop();
}
