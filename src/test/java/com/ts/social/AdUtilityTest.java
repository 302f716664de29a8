/*
 * Exercises the ad helper under Robolectric against the studio server: banner setup, rotation and
 * stopping, then interstitial order across the Facebook and Chartboost networks. Both tests read
 * and write static state on TiddaAds and TiddaAdUtility, so setUp clears that state before each
 * one. A banner is expected as the first child of the frame it is given, and the ad order is read
 * from TiddaAds.listAds, which a background fetch later replaces.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.ts.ads.TiddaAds;
import com.ts.server.StudioServer;
import com.ts.test.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUtilityTest {
    private Activity activity;

    @Before
    public void setUp() {
        StudioServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The init flags and the shared list are static and survive between tests in one JVM, so
        // clearing them gives each init call below the same starting state.
        TiddaAds.adList.clear();
        TiddaAdUtility.bInitBannerAds = false;
        TiddaAdUtility.bInitFullScreenAds = false;
        TiddaAdUtility.bInitDone = false;
        Ui.waitFor(() -> true);
        // Showing an interstitial empties its cache, as the checks after each show in the second
        // test confirm, so this drops any ad left over from an earlier test.
        if (Chartboost.hasInterstitial("Default"))
            Chartboost.showInterstitial("Default");
    }

    @Test
    public void bannersStartFromTheCacheOrDefaultsAndStop() {
        FrameLayout frame = new FrameLayout(activity);
        TiddaAdUtility.initBannerAd(activity, frame, "ninja", 30, "", "", "", "");
        View banner = frame.getChildAt(0);
        assertTrue(banner instanceof com.facebook.ads.AdView);
        // Before any fetch the order is [3, 1, 2]; the server's order, saved by the fetch, is [1,
        // 3].
        assertEquals(List.of(3, 1, 2), TiddaAds.listAds);
        // Waiting until "[1,3]" is stored under "bannerads" ensures the native init further down
        // reads the fetched order from the cache.
        Ui.waitFor(() -> activity.getSharedPreferences("netAds", 0).getString("bannerads", "").contains("[1,3]"));
        assertEquals(View.VISIBLE, banner.getVisibility());

        TiddaAdUtility.startStopBannerAds(false);
        banner.setVisibility(View.INVISIBLE);
        // Resetting the index to 0 and waiting, with a limit of 8000, for it to move shows that
        // rotation still runs after the stop; the banner must still stay invisible.
        TiddaAds.nCurrentIndex = 0;
        Ui.waitFor(8000, () -> TiddaAds.nCurrentIndex != 0);
        Ui.waitFor(() -> true);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        TiddaAdUtility.bInitBannerAds = false;
        TiddaAdUtility.initBannerNative(activity, "ninja", 30, "", "", "", "");
        // The reference is kept because the later fetch replaces the list object, so the final
        // wait compares by identity.
        List<Integer> cached = TiddaAds.listAds;
        assertEquals(List.of(1, 3), cached);
        assertEquals(30, TiddaAdUtility.adRefreshInterval);
        // its fetch swaps the list in later; it must not land in the next test
        Ui.waitFor(() -> TiddaAds.listAds != cached);
    }

    @Test
    public void interstitialsFollowTheListSkippingEmptyNetworks() {
        TiddaAdUtility ads = new TiddaAdUtility();
        ads.InitFSAd5("ninja", activity, "cb", "sig", 30, "fb-unit");
        Ui.waitFor(() -> ads.listFSAds.equals(List.of(2, 2, 1)) && ads.interstitialAdFB.isAdLoaded()
                && Chartboost.hasInterstitial("Default"));

        // The first show takes the loaded Facebook ad and leaves Chartboost cached; the second
        // finds Facebook empty and falls through to Chartboost.
        assertTrue(ads.ShowFSAd4());
        assertFalse(ads.interstitialAdFB.isAdLoaded());
        assertTrue(Chartboost.hasInterstitial("Default"));
        assertTrue(ads.ShowFSAd4());
        assertFalse(Chartboost.hasInterstitial("Default"));

        Ui.waitFor(() -> ads.interstitialAdFB.isAdLoaded());
        assertTrue(ads.ShowFSAd5());
        assertFalse(ads.interstitialAdFB.isAdLoaded());
        Ui.waitFor(() -> Chartboost.hasInterstitial("Default"));

        Chartboost.showInterstitial("Default");
        // After the Chartboost ad is shown here, a new one is expected once FS_START is handled;
        // FS_DESTROY then releases the Facebook ad object.
        ads.StopFSAd(activity, TiddaAdUtility.FS_START);
        Ui.waitFor(() -> Chartboost.hasInterstitial("Default"));
        ads.StopFSAd(activity, TiddaAdUtility.FS_DESTROY);
        assertNull(ads.interstitialAdFB);
    }
}
