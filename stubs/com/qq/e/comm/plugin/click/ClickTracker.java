// Stand-in for the ad SDK's click tracker.
package com.qq.e.comm.plugin.click;

/**
 * Keeps where and when an ad view was last pressed and released.
 */
public class ClickTracker {

    private final ClickInfo clickInfo = new ClickInfo();

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    /**
     * One press: screen positions and times in ms; 0 when unset.
     */
    public static class ClickInfo {
        public float downX;
        public float downY;
        public long downTime;
        public float upX;
        public float upY;
        public long upTime;

        public void reset() {
            downX = 0;
            downY = 0;
            downTime = 0;
            upX = 0;
            upY = 0;
            upTime = 0;
        }

        public void setDownX(float downX) {
            this.downX = downX;
        }

        public void setDownY(float downY) {
            this.downY = downY;
        }

        public void setDownTime(long downTime) {
            this.downTime = downTime;
        }

        public void setUpX(float upX) {
            this.upX = upX;
        }

        public void setUpY(float upY) {
            this.upY = upY;
        }

        public void setUpTime(long upTime) {
            this.upTime = upTime;
        }
    }
}
