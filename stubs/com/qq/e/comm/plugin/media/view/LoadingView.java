// Stand-in for the ad SDK's loading spinner: a plain view keeping whether it spins.
package com.qq.e.comm.plugin.media.view;

import android.content.Context;
import android.view.View;

public class LoadingView extends View {

    public boolean loading;

    public LoadingView(Context context) {
        super(context);
    }

    public void startLoading() {
        loading = true;
    }
}
