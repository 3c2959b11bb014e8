// Stand-in for the StartApp ad SDK's ads: it shows none; it remembers what the app asked of it.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    /** The splash asked for with showSplash, or null while none was. */
    public static SplashConfig splash;
    public static AutoInterstitialPreferences autoInterstitial;
    public static int backPresses;

    public static void disableSplash() {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        splash = config;
    }

    public static void disableAutoInterstitial() {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        autoInterstitial = preferences;
    }

    /** Shows no ad, so it never takes the back press for itself. */
    public static boolean onBackPressed(Activity activity) {
        backPresses++;
        return false;
    }
}
