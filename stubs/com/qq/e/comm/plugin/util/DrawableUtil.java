// Stand-in for the ad SDK's drawable helper.
package com.qq.e.comm.plugin.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {

    /**
     * A rectangle of that colour and alpha (0-255) with corners of that radius in pixels.
     */
    public static Drawable createRoundRect(int radius, int color, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setAlpha(alpha);
        return drawable;
    }
}
