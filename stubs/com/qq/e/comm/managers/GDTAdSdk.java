package com.qq.e.comm.managers;

import android.content.Context;

/** Stand-in for the GDT ad SDK's entry point (an ad service, not served): init records the app id. */
public final class GDTAdSdk {
    /** The app id given to init; null until then. */
    public static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
