// Stand-in for Chartboost's SDK entry point (ad service SDK, not rebuilt): keeps the set of
// locations with a cached interstitial; a cache request succeeds on the main thread and tells the
// delegate, and showing an interstitial uses up its location's cache.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public enum CBPIDataUseConsent {
        NO_BEHAVIORAL, YES_BEHAVIORAL
    }

    private static final Set<String> interstitials = new HashSet<>();
    private static ChartboostDelegate delegate;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        post(() -> {
            if (delegate != null)
                delegate.didInitialize();
        });
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent c) {
    }

    public static void setAutoCacheAds(boolean b) {
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean b) {
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(String location) {
        post(() -> {
            interstitials.add(location);
            if (delegate != null)
                delegate.didCacheInterstitial(location);
        });
    }

    /**
     * Shows nothing and calls no delegate method, unlike the real SDK.
     */
    public static void showInterstitial(String location) {
        interstitials.remove(location);
    }

    public static void cacheRewardedVideo(String location) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean onBackPressed() {
        return false;
    }
}
