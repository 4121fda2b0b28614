package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK, which is not rebuilt here: init shows no ad and opens no
 * connection.
 */
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
