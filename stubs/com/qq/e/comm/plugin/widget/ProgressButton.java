// Stand-in for the ad SDK's progress button: a plain view keeping its settings.
package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.view.View;

public class ProgressButton extends View {

    public int cornerRadius;
    public boolean showProgress;
    public int maxProgress;

    public ProgressButton(Context context) {
        super(context);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
