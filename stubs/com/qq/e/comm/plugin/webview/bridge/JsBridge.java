// Stand-in for the ad SDK's JS bridge; the handlers only receive it.
package com.qq.e.comm.plugin.webview.bridge;

public class JsBridge {
}
