// Stand-in for the ad SDK's circular progress view: a plain view keeping its settings.
package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.view.View;

/**
 * Each setter only stores its value in the matching public field, and nothing is drawn from these
 * settings.
 */
public class CircleProgressView extends View {

    public int strokeWidth;
    public int trackColor;
    public int progressColor;
    public int fillColor;
    public int textSize;

    public CircleProgressView(Context context) {
        super(context);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
