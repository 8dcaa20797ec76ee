// Stand-in for the ad SDK's rounded image view: a plain ImageView keeping its corner radii.
package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public int radius;
    /** Corner pairs: top-left, top-right, bottom-right, bottom-left. */
    public float[] radii;

    public RoundedImageView(Context context) {
        super(context);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRadii(float[] radii) {
        this.radii = radii;
    }
}
