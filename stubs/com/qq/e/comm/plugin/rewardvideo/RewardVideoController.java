// Stand-in for the ad SDK's reward video controller: records the clicks it is handed.
package com.qq.e.comm.plugin.rewardvideo;

public class RewardVideoController {

    public int clickCount;
    public int clickType;
    public String antiSpam;

    public void handleClick(int clickType, String antiSpam) {
        clickCount++;
        this.clickType = clickType;
        this.antiSpam = antiSpam;
    }
}
