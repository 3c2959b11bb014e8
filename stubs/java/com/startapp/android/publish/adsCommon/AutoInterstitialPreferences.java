// Stand-in for the StartApp ad SDK's interstitial settings: no ads are shown; it only keeps the interval.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

    public int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        secondsBetweenAds = seconds;
        return this;
    }
}
