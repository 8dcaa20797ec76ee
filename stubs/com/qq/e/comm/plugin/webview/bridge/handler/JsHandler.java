// Stand-in for the ad SDK's JS action handler base.
package com.qq.e.comm.plugin.webview.bridge.handler;

import android.view.View;

import com.qq.e.comm.plugin.webview.bridge.JsBridge;
import com.qq.e.comm.plugin.webview.response.JsResponse;

/**
 * Answers one action called from a page's script.
 */
public abstract class JsHandler {

    public abstract JsResponse<?> handle(JsBridge bridge, View target, String method, String action, String params, String callback);
}
