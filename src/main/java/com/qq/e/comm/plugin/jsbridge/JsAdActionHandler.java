/*
 * Answers two bridge calls from web content for a reward-video ad: one returns the ad info string
 * given at construction, the other passes a click with an anti-spam token to the
 * RewardVideoController, and every other action gets an error response.
 */
package com.qq.e.comm.plugin.jsbridge;

import android.view.View;

import com.qq.e.comm.plugin.webview.response.JsResponse;
import com.qq.e.comm.plugin.webview.bridge.handler.JsHandler;
import com.qq.e.comm.plugin.webview.bridge.JsBridge;
import com.qq.e.comm.plugin.rewardvideo.RewardVideoController;
import com.qq.e.comm.plugin.stat.StatExtra;
import com.qq.e.comm.plugin.stat.StatTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class JsAdActionHandler extends JsHandler {
  private final String adInfo;
  private final RewardVideoController adData;

  public JsAdActionHandler(String adInfo, RewardVideoController adData) {
    this.adInfo = adInfo;
    this.adData = adData;
  }

  /**
   * 本handler只用于处理两个特定的JS行为
   *   getCurrentAdInfo: 返回当前广告信息
   *   onClick: 汇报点击行为，携带antiSpam参数
   */
  @Override
  public JsResponse<String> handle(JsBridge bridge, View target, String method, String action, String params, String callback) {
    JSONObject actionParams;
    if ("getCurrentAdInfo".equals(action)) {
      return new JsResponse<String>(adInfo);
    } else if ("onClick".equals(action)) {
      String antiSpam = null;
      try {
        actionParams = new JSONObject(params);
        antiSpam = actionParams.optString("antiSpam");
      } catch (JSONException e) {
        e.printStackTrace();
        StatTracker.report(20162, 0, (StatExtra) null);  // 异常上报
      }
      adData.handleClick(2, antiSpam);
      return new JsResponse<String>(null);
    }
    // Error code 1000 covers every other action, null included, since equals is called on the
    // string literal.
    return new JsResponse<String>(1000, "Unsupported action");
  }

}
