// Stand-in for the StartApp ad SDK's entry point: no ad service is reached; it remembers what the app told it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /** The last consent handed over, or null while none was. */
    public static Boolean consent;

    public static void init(Context context, String id, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean given) {
        consent = given;
    }
}
