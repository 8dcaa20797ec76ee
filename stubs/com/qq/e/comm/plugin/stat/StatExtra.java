// Stand-in for the ad SDK's extra statistics data.
package com.qq.e.comm.plugin.stat;

public class StatExtra {
}
