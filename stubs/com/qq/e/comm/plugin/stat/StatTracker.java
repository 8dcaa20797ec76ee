// Stand-in for the ad SDK's statistics service: records the last report.
package com.qq.e.comm.plugin.stat;

public class StatTracker {

    public static int reportCount;
    public static int eventId;
    public static int code;
    public static StatExtra extra;

    public static void report(int eventId, int code, StatExtra extra) {
        reportCount++;
        StatTracker.eventId = eventId;
        StatTracker.code = code;
        StatTracker.extra = extra;
    }
}
