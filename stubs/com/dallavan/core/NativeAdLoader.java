// Stand-in for the native ad service: no ad is ever loaded here.
package com.dallavan.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Loads a native ad into a container; here every load fails with {@link #ERROR_NO_FILL}.
 */
public class NativeAdLoader {

    /** No ad is available. */
    public static final int ERROR_NO_FILL = 3;

    private Listener listener;

    /**
     * Starts a load; its failure is posted to the listener set by then.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailed(ERROR_NO_FILL);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Hears the result of a load.
     */
    public interface Listener {
        void onAdLoaded();

        void onAdFailed(int code);
    }

    /**
     * Keeps the ad's settings; no ad is requested with them here.
     */
    public static class Builder {
        private final Context context;
        private FrameLayout adContainer;
        private int layout;
        private String adUnitId;

        public Builder(Context context) {
            this.context = context;
        }

        /** The view the ad would be shown in. */
        public Builder setAdContainer(FrameLayout adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        /** The ad's layout resource. */
        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
