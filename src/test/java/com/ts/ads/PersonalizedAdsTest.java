/*
 * Exercises the ad helpers against the in-process StudioServer. It covers banner rotation and the
 * network order saved to the "netAds" preferences, the rotation timer, native banners, the
 * interstitial order with Facebook only under consent, AdMob's non-personalized flag, and the
 * house-ad web pages. setUp clears the static state in TiddaAds and TiddaPersonalizedAd because
 * those statics outlive each test and would otherwise carry one test's init flags and ad list into
 * the next.
 */
package com.ts.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.ts.server.StudioServer;
import com.ts.social.games;
import com.ts.test.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalizedAdsTest {
    private Activity activity;
    /**
     * This is the content view that banners are added to; the tests read the ad view as its first
     * child.
     */
    private FrameLayout frame;

    @Before
    public void setUp() {
        StudioServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        TiddaAds.adList.clear();
        TiddaPersonalizedAd.bInitBannerAds = false;
        TiddaPersonalizedAd.bInitFullScreenAds = false;
        TiddaPersonalizedAd.bInitDone = false;
        Ui.waitFor(() -> true);
        // A Chartboost interstitial still cached from an earlier test is shown here, so the later
        // hasInterstitial checks start without one loaded.
        if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT))
            Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
    }

    /**
     * Reads a string saved under key in the "netAds" preferences, or "" when it is absent.
     */
    private String saved(String key) {
        return activity.getSharedPreferences("netAds", Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void bannerRotatesTheCachedListAndSavesTheFetchedOne() {
        // initBannerAd adds a Facebook AdView at once and starts from the built-in order 3, 1, 2.
        // The order fetched from the server, 1 then 3, is only saved, so listAds stays unchanged
        // after the save.
        TiddaPersonalizedAd.initBannerAd(activity, frame, "ninja", 30, "", "", "", "");
        assertTrue(frame.getChildAt(0) instanceof com.facebook.ads.AdView);
        View banner = frame.getChildAt(0);
        assertEquals(List.of(3, 1, 2), TiddaAds.listAds);
        Ui.waitFor(() -> saved("bannerads").contains("[1,3]"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of(3, 1, 2), TiddaAds.listAds);

        // a rotation tick refreshes the banner, and the loaded banner is shown again
        TiddaAds.nCurrentIndex = 0;
        // Hiding the banner and resetting the index means a later rotation tick must refresh the
        // banner and show it again; the wait allows up to 8 seconds for that tick.
        banner.setVisibility(View.INVISIBLE);
        Ui.waitFor(8000, () -> banner.getVisibility() == View.VISIBLE);

        // While rotation is stopped, showNextAd leaves the hidden banner hidden; after a restart,
        // the same call makes it visible again.
        TiddaPersonalizedAd.startStopBannerAds(false);
        banner.setVisibility(View.INVISIBLE);
        TiddaAds.nCurrentIndex = 0;
        TiddaAds.showNextAd(true);
        Ui.waitFor(() -> true);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        TiddaPersonalizedAd.startStopBannerAds(true);
        TiddaAds.nCurrentIndex = 0;
        TiddaAds.showNextAd(true);
        Ui.waitFor(() -> banner.getVisibility() == View.VISIBLE);

        // the next launch starts from the saved list
        TiddaPersonalizedAd.bInitBannerAds = false;
        // initBanner reads the saved order, so listAds becomes 1, 3, and the refresh interval
        // passed in is kept in adRefreshInterval.
        TiddaPersonalizedAd.initBanner(activity, "ninja", 30, "", "", "", "");
        assertEquals(List.of(1, 3), TiddaAds.listAds);
        assertEquals(30, TiddaPersonalizedAd.adRefreshInterval);
    }

    @Test
    public void startingTheRotationAgainLeavesOneTask() {
        // A one-element array lets the anonymous ad's refreshAd count its calls from inside the
        // class.
        int[] refreshes = {0};
        TiddaAds.adList.put(TiddaAds.HEYZAP, new TiddaAds() {
            public boolean isAdEnabled() { return false; }
            public void refreshAd() { refreshes[0]++; }
        });
        TiddaAds.context = activity;
        TiddaAds.listAds = new ArrayList<>(List.of(1));
        // The 5800 ms deadline is after the 5000 ms first delay but before the following tick at
        // 7000 ms. A count of exactly 1 therefore shows that the second start replaced the first
        // schedule.
        long due = System.currentTimeMillis() + 5800;
        TiddaAds.startAdsNew("", 2);
        TiddaAds.startAdsNew("", 2);
        // both were due 5 s after their start, the next tick 2 s later; only the second one runs
        Ui.waitFor(() -> System.currentTimeMillis() > due);
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void nativeBannerUsesTheFetchedListAtOnce() {
        // Unlike initBannerAd, the native banner adds no view at once, and it replaces listAds
        // with the fetched order 1, 3 as soon as that order arrives.
        TiddaPersonalizedAd.initBannerNativeAd(activity, frame, "ninja", 30, "", "", "", "");
        assertEquals(0, frame.getChildCount());
        Ui.waitFor(() -> TiddaAds.listAds.equals(List.of(1, 3)));
    }

    @Test
    public void interstitialsFollowTheListAndFacebookNeedsConsent() {
        TiddaPersonalizedAd ads = new TiddaPersonalizedAd();
        // With consent true and a Facebook unit given, both the Facebook and the Chartboost
        // interstitials load, and listFSAds holds 2, 2, 1.
        ads.InitFSAd6("ninja", activity, true, "cb", "sig", "", "fb-unit");
        Ui.waitFor(() -> ads.listFSAds.equals(List.of(2, 2, 1)) && ads.interstitialAdFB.isAdLoaded()
                && Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
        // The first show uses the Facebook interstitial and leaves Chartboost's loaded; the second
        // show uses Chartboost's.
        assertTrue(ads.ShowFSAd6());
        assertFalse(ads.interstitialAdFB.isAdLoaded());
        assertTrue(Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
        assertTrue(ads.ShowFSAd6());
        assertFalse(Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));

        // FS_START loads a fresh Chartboost interstitial, and FS_DESTROY drops the Facebook one,
        // leaving interstitialAdFB null.
        ads.StopFSAd(activity, TiddaPersonalizedAd.FS_START);
        Ui.waitFor(() -> Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
        ads.StopFSAd(activity, TiddaPersonalizedAd.FS_DESTROY);
        assertNull(ads.interstitialAdFB);

        // Without consent no Facebook interstitial is created, yet ShowFSAd6 still succeeds by
        // using Chartboost.
        TiddaPersonalizedAd plain = new TiddaPersonalizedAd();
        plain.InitFSAd6("ninja", activity, false, "cb", "sig", "", "fb-unit");
        assertNull(plain.interstitialAdFB);
        assertTrue(plain.ShowFSAd6());
        assertFalse(Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
    }

    @Test
    public void admobBannerAsksForNonPersonalizedAdsWithoutConsent() {
        // Without consent the request carries npa set to "1" in the AdMob extras; with consent no
        // extras bundle is attached at all.
        TiddaPersonalizedAd.initializeAdmobBanner(activity, frame, false, "unit");
        com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView) frame.getChildAt(0);
        assertEquals("1", banner.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        FrameLayout other = new FrameLayout(activity);
        TiddaPersonalizedAd.initializeAdmobBanner(activity, other, true, "unit");
        assertNull(((com.google.android.gms.ads.AdView) other.getChildAt(0)).getRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        // A null container makes initializeAdmobBanner leave mAdView as it was.
        com.google.android.gms.ads.AdView before = TiddaPersonalizedAd.mAdView;
        TiddaPersonalizedAd.initializeAdmobBanner(activity, null, false, "unit");
        assertSame(before, TiddaPersonalizedAd.mAdView);
    }

    @Test
    public void houseAdsLoadTheStudioPage() {
        // The house-ad helpers find their views by id, so both views get generated ids and are put
        // in the activity's content.
        LinearLayout root = new LinearLayout(activity);
        WebView web = new WebView(activity);
        web.setId(View.generateViewId());
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        root.addView(web);
        root.addView(box);
        activity.setContentView(root);

        // Showing loads the studio ads page for the game id, hiding makes the WebView INVISIBLE,
        // and showing again makes it VISIBLE.
        TiddaAds.showHouseWebAd(activity, true, web.getId(), "ninja");
        assertEquals("http://s.studio.example/ads.aspx?type=2&id=ninja", shadowOf(web).getLastLoadedUrl());
        TiddaAds.showHouseWebAd(activity, false, web.getId(), "ninja");
        assertEquals(View.INVISIBLE, web.getVisibility());
        TiddaAds.showHouseWebAd(activity, true, web.getId(), "ninja");
        assertEquals(View.VISIBLE, web.getVisibility());

        // showHouseAd instead adds a new WebView into the container with the given id and loads
        // the page for the game passed in.
        TiddaAds.showHouseAd(activity, true, box.getId(), "dominoes");
        WebView added = (WebView) box.getChildAt(0);
        assertEquals("http://s.studio.example/ads.aspx?type=2&id=dominoes", shadowOf(added).getLastLoadedUrl());
        assertEquals(View.VISIBLE, added.getVisibility());

        // getAdvertising takes the game from the static scoreMain.gameName and loads from a
        // different host than the house ads.
        com.ts.social.scoreMain.gameName = "ninja";
        WebView ad = (WebView) TiddaPersonalizedAd.getAdvertising(activity);
        assertEquals("http://s.ads.example/ads.aspx?type=2&id=ninja", shadowOf(ad).getLastLoadedUrl());
        // TiddaAdUtility.getAdvertising depends on games.DownloadStore: with 1 it loads a page
        // ending in the game id, and with 2 it returns null. The static is set back to 0
        // afterwards.
        games.DownloadStore = 1;
        WebView store = (WebView) com.ts.social.TiddaAdUtility.getAdvertising(activity);
        assertTrue(shadowOf(store).getLastLoadedUrl().endsWith("id=ninja"));
        games.DownloadStore = 2;
        assertNull(com.ts.social.TiddaAdUtility.getAdvertising(activity));
        games.DownloadStore = 0;
    }
}
