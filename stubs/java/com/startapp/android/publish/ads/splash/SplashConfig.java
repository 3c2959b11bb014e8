// Stand-in for the StartApp ad SDK's splash settings: no ads are shown, so the theme is not kept.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { SKY }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
