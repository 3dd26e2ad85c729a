// Stand-in for the Baidu map SDK's SDKInitializer; the SDK is not served here and needs native libraries.
// It records the privacy consent and the application context; no map engine is started.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static volatile boolean agreePrivacy;
    static volatile Context appContext;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
