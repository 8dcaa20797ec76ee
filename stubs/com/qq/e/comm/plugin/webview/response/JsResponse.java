// Stand-in for the ad SDK's answer to a page's script.
package com.qq.e.comm.plugin.webview.response;

/**
 * A value (code 0), or an error code and message.
 */
public class JsResponse<T> {

    public final T value;
    public final int code;
    public final String message;

    public JsResponse(T value) {
        this.value = value;
        this.code = 0;
        this.message = null;
    }

    public JsResponse(int code, String message) {
        this.value = null;
        this.code = code;
        this.message = message;
    }
}
