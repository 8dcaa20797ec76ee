// Stand-in for the ad SDK's display helper.
package com.qq.e.comm.plugin.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to pixels by the display density.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
