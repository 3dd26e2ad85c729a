/*
 * Stand-in for Tencent Bugly's crash reporting. The served SDK runs here, but it reports to Bugly's servers, and no
 * run or test may call an outside host; this plain stand-in only records the initialisation.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
