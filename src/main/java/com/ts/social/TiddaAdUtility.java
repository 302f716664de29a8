/*
 * Runs the app's ads: a rotating banner chain held in TiddaAds, and full-screen interstitials from
 * Chartboost and the Facebook ads SDK. Each init method reads a saved network order from the
 * "netAds" shared preferences and falls back to a fixed order when nothing is saved. It then
 * starts the ads and, on the first call in the process, starts a thread that fetches a fresh order
 * through TiddaUser1 and saves its JSON for later inits. The show methods walk the interstitial
 * order with two cursors kept on the instance, trying each network until one has an ad ready and
 * asking the others to cache as they go. The host activity forwards its lifecycle events to
 * Chartboost through StopFSAd.
 */
package com.ts.social;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ts.ads.FacebookBannerAd;
import com.ts.ads.TiddaAds;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner state and the parsed settings are static and shared by the whole process. The
 * interstitial order, its two cursors and the Facebook interstitial belong to each instance, so
 * the instance that ran InitFSAd5 is the one whose show methods have a list to walk.
 */
public class TiddaAdUtility {

    /**
     * Filled in by getBuildVersion; the initial 6 stands until that runs.
     */
    static int nVersion = 6;
    /**
     * Overwritten by getAdList from the "t" field of the saved banner config. initBanner and
     * initBannerNative pass this static value to TiddaAds.startAdsNew, not their
     * adRefreshInterval_ argument.
     */
    public static int adRefreshInterval = 20;
    /**
     * Set by getAdList from the "f" field of the saved interstitial config. A value of 1 lets
     * ShowFSAd4 use the full network rotation; any other value makes it try Chartboost only.
     */
    public static int adFlag = 1;
    /**
     * Set true in InitFSAd5 right after the Chartboost start calls, and again by the delegate's
     * didInitialize callback.
     */
    public static boolean bCBInitDone = false;
    /**
     * Gate for startStopBannerAds; it becomes true once initBanner or initBannerNative has started
     * the banner chain.
     */
    static boolean bInitDone = false;
    static boolean bBannerRunningAds = true;
    /**
     * These two flags let each background config fetch run at most once per process, however many
     * times the init methods are called.
     */
    static boolean bInitBannerAds = false;
    static boolean bInitFullScreenAds = false;
    final int FSHEYZAP_NEW = 0;
    /**
     * With these values FSCB_NEW is 1 and FSCB is 4, so every `FSCB_NEW == 1 || FSCB == 1` test
     * below always holds, as does the `== 4` test on destroy.
     */
    final int FSCB_NEW = 1;
    final int FSFACEBOOK_NEW = 2;
    final int FSFLYMOB_NEW = 4;
    final int FSZERO_NEW = 3;
    final int FSAPLOVIN_NEW = 3;
    final int FSMM = 1;
    final int FSAPLOVIN = 3;
    final int FSFACEBOOK = 5;
    final int FSCB = 4;
    final int FSHEYZAP = 2;
    /**
     * Told through onAdEnd when Chartboost reports a completed rewarded video. While it is null,
     * completions are ignored and the rewarded video is not recached.
     */
    public static listnerCompleted listnerRV =null;
    /**
     * Status codes passed to StopFSAd to choose which lifecycle call is forwarded.
     */
    public static int FS_STOP = 1;
    public static int FS_PAUSE = 2;
    public static int FS_BACK = 3;
    public static int FS_START = 5;
    public static int FS_DESTROY = 4;
    public static int FS_RESUME = 6;

    public static int AD_STOP = 1;
    public static int AD_PAUSE = 2;
    public static int AD_BACK = 3;
    public static int AD_DESTRPY = 4;
    /**
     * Reset to false at the start of each ShowFSAd4 and ShowFSAd5 call.
     */
    boolean bCharAdShow = false;
    /**
     * Created in InitFSAd5 only when a non-empty unit ID is given, and set back to null on
     * FS_DESTROY. Every use below checks for null first.
     */
    InterstitialAd interstitialAdFB = null;

    /**
     * When true, the default case of showFSAd_1 stops before its Facebook step, and ShowFSAd5
     * skips its closing loadZeroParkAd call.
     */
    public static boolean bZeroParkAd = false;
    /**
     * nAdMain picks the network tried first on each show and moves on by one per call. nAd is
     * where the fallback scan starts, one past the slot where the previous scan stopped. Both
     * index listFSAds and wrap to 0 when they pass its end.
     */
    private int nAd = 0;
    private int nAdMain = 0;

    /**
     * Parses the SDK level string from Build.VERSION.SDK, caches it in nVersion and returns it. A
     * non-numeric string would throw NumberFormatException.
     */
    static int getBuildVersion() {
        nVersion = Integer.parseInt(Build.VERSION.SDK);
        return nVersion;
    }


    /**
     * Set by InitFSAd5 to the activity passed there.
     */
    static Activity activity;


    /**
     * Resumes every banner in TiddaAds.adList when bFlag_ is true and stops each one otherwise.
     * Before initBanner or initBannerNative has run, it returns at once. Each entry is looked up
     * by the string form of its key.
     */
    public static void startStopBannerAds(boolean bFlag_) {

        if (!bInitDone) {
            return;
        }

        Object[] keys = TiddaAds.adList.keySet().toArray();


        for (int i = 0; i < keys.length; i++) {
            TiddaAds ads = TiddaAds.adList.get(keys[i].toString());
            if (bFlag_) {
                ads.resumeAd();
            } else {
                ads.stopAd();
            }
        }
    }

    /**
     * Only records the flag; unlike startStopBannerAds, it does not start or stop any banner.
     */
    public static void resumeBannerAds(boolean bFlag_) {
        bBannerRunningAds = bFlag_;
    }

    /**
     * Attaches the banners to the given layout before running the shared initBanner path. The next
     * overload does the same for initBannerNative, and the two after it find the parent by view
     * ID.
     */
    public static void initBannerAd(final Activity activity_, final FrameLayout parentView, final String strURL_, final int adRefreshInterval_, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final String lZeroParkTestUnitId, final String FlurryApiKey) {
        TiddaAds.setParentView(activity_, parentView);
        initBanner(activity_, strURL_, adRefreshInterval_, lSwipedonChartboostAppId_, lSwipedonChartboostAppSignature_, lZeroParkTestUnitId, FlurryApiKey);
    }

    public static void initBannerNativeAd(final Activity activity_, final FrameLayout parentView, final String strURL_, final int adRefreshInterval_, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final String lZeroParkTestUnitId, final String FlurryApiKey) {
        TiddaAds.setParentView(activity_, parentView);
        initBannerNative(activity_, strURL_, adRefreshInterval_, lSwipedonChartboostAppId_, lSwipedonChartboostAppSignature_, lZeroParkTestUnitId, FlurryApiKey);
    }

    public static void initBannerAd(final Activity activity_, final int parentViewId, final String strURL_, final int adRefreshInterval_, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final String lZeroParkTestUnitId, final String FlurryApiKey, final String FlymobApiKey) {
        TiddaAds.setParentView(activity_, parentViewId);
        initBanner(activity_, strURL_, adRefreshInterval_, lSwipedonChartboostAppId_, lSwipedonChartboostAppSignature_, lZeroParkTestUnitId, FlurryApiKey);
    }

    public static void initBanner(final Activity activity_, final int parentViewId, final String strURL_, final int adRefreshInterval_, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final String lZeroParkTestUnitId, final String FlurryApiKey, final String FlymobApiKey) {
        TiddaAds.setParentView(activity_, parentViewId);
        initBanner(activity_, strURL_, adRefreshInterval_, lSwipedonChartboostAppId_, lSwipedonChartboostAppSignature_, lZeroParkTestUnitId, FlurryApiKey);
    }

    /**
     * Shared banner setup: registers the Facebook banner, builds the network order, starts the
     * chain and opens startStopBannerAds. On the first call only, it also launches the config
     * fetch.
     */
    public static void initBanner(final Activity activity_, final String strURL_, final int adRefreshInterval_, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final String lZeroParkTestUnitId, final String FlurryApiKey) {

        // Registered in TiddaAds.adList before startAdsNew runs, so startStopBannerAds also
        // reaches this banner.
        FacebookBannerAd facebookBannerAd = new FacebookBannerAd();
        facebookBannerAd.initAd();
        TiddaAds.adList.put(TiddaAds.FACEBOOK, facebookBannerAd);

        // getAdList also refreshes adRefreshInterval from the saved "t" field, so a saved interval
        // takes effect in the startAdsNew call below. With nothing saved, the order becomes 3, 1,
        // 2.
        TiddaAds.listAds = getAdList(activity_, "bannerads");
        if (TiddaAds.listAds.size() == 0) {
            TiddaAds.listAds.add(3);
            TiddaAds.listAds.add(1);
            TiddaAds.listAds.add(2);
        }
        TiddaAds.startAdsNew(strURL_, adRefreshInterval);

        // Set only after the chain has started, so startStopBannerAds ignores calls made before
        // this point.
        bInitDone = true;

        if (!bInitBannerAds) {
            bInitBannerAds = true;
            // Fetches the config on a worker thread. Only the saved JSON changes here; the running
            // TiddaAds.listAds keeps its order until a later init reads the saved value. A status
            // other than success, or an empty list, leaves the saved JSON as it was.
            Thread t = new Thread() {

                public void run() {

                    TiddaUser1 user = new TiddaUser1();
                    user.getAds(strURL_, 0);
                    if (user.status.compareToIgnoreCase("success") == 0) {
                        if (user.listAds.size() > 0) {

                            SharedPreferences settings = activity_.getSharedPreferences("netAds", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("bannerads", user.outJson);

                            // Commit the edits!
                            editor.commit();
                        }
                    }
                }
            };
            t.start();
        }

    }


    /**
     * Same as initBanner, except that no Facebook banner is registered, the fallback order is 3,
     * 1, 3, and a successful fetch also replaces TiddaAds.listAds at once from the worker thread.
     */
    public static void initBannerNative(final Activity activity_, final String strURL_, final int adRefreshInterval_, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final String lZeroParkTestUnitId, final String FlurryApiKey) {

        TiddaAds.listAds = getAdList(activity_, "bannerads");
        if (TiddaAds.listAds.size() == 0) {
            TiddaAds.listAds.add(3);
            TiddaAds.listAds.add(1);
            TiddaAds.listAds.add(3);
        }
        TiddaAds.startAdsNew(strURL_, adRefreshInterval);

        bInitDone = true;

        if (!bInitBannerAds) {
            bInitBannerAds = true;
            Thread t = new Thread() {

                public void run() {
                    TiddaUser1 user = new TiddaUser1();
                    user.getAds(strURL_, 0);
                    if (user.status.compareToIgnoreCase("success") == 0) {
                        if (user.listAds.size() > 0) {

                            TiddaAds.listAds = user.listAds;

                            SharedPreferences settings = activity_.getSharedPreferences("netAds", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("bannerads", user.outJson);

                            // Commit the edits!
                            editor.commit();
                        }
                    }
                }
            };
            t.start();
        }

    }


    /**
     * Forwards onStart to Chartboost; the constant test always holds.
     */
    public void StartFSAd(final Activity lActivity) {
        // Let Chartboost start the session.
        if (FSCB_NEW == 1 || FSCB == 1)
            Chartboost.onStart(lActivity);

    }

    /**
     * Maps each FS_ code to the matching Chartboost lifecycle call. FS_START also caches the
     * Default interstitial when none is ready. FS_DESTROY also destroys the Facebook interstitial
     * and drops it, so later shows skip Facebook until InitFSAd5 builds a new one. A flag that
     * matches no case does nothing.
     */
    public void StopFSAd(final Activity lActivity, int statusFlag) {
        if (statusFlag == FS_STOP) {
            if (FSCB_NEW == 1 || FSCB == 1)
                Chartboost.onStop(lActivity);
        } else if (statusFlag == FS_PAUSE) {
            if (FSCB_NEW == 1 || FSCB == 1) {
                Chartboost.onPause(lActivity);
            }
            if (!bInitDone) return;
        } else if (statusFlag == FS_BACK) {
            if (FSCB_NEW == 1 || FSCB == 1)
                Chartboost.onBackPressed();
        } else if (statusFlag == FS_DESTROY) {
            if (FSCB_NEW == 4 || FSCB == 4)
                Chartboost.onDestroy(lActivity);

            if (interstitialAdFB != null) {
                interstitialAdFB.destroy();
                interstitialAdFB = null;
            }

        } else if (statusFlag == FS_START) {
            if (FSCB_NEW == 1 || FSCB == 1)
                Chartboost.onStart(lActivity);

            if (!Chartboost.hasInterstitial("Default")) {
                Chartboost.cacheInterstitial("Default");
            }

        } else if (statusFlag == FS_RESUME) {
            if (FSCB_NEW == 1 || FSCB == 1)
                Chartboost.onResume(lActivity);
        }

    }


    /**
     * Forwards onResume to Chartboost.
     */
    public void ResumeFSAd(final Activity lActivity) {
        // Let Chartboost resume the session.
        if (FSCB_NEW == 1 || FSCB == 1)
            Chartboost.onResume(lActivity);

        if (!bInitDone) return;

    }


    /**
     * Always returns a new, empty table.
     */
    private Hashtable<String, String> createMetaData() {
        Hashtable<String, String> metaData = new Hashtable<String, String>();

        return metaData;
    }

    /**
     * This method and keywords both return null.
     */
    public String query() {
        return null;
    }

    public String keywords() {
        return null;
    }


    /**
     * Reads the JSON saved under lKeyName in "netAds" and returns its "list" array as network
     * codes. A missing or empty value, a missing "list" or unparsable JSON gives an empty list,
     * which callers replace with their defaults. Example: {"list":[3,1,2],"t":30} under
     * "bannerads" returns [3, 1, 2] and sets adRefreshInterval to 30.
     */
    static List<Integer> getAdList(Activity lActivity, String lKeyName) {
        List<Integer> listAds = new ArrayList<Integer>();
        SharedPreferences settings = lActivity.getSharedPreferences("netAds", 0);
        String strJson = settings.getString(lKeyName, "");
        if (strJson.compareTo("") != 0) {
            try {
                JSONObject obj = new JSONObject(strJson);
                JSONArray adsList = obj.getJSONArray("list");
                try {
                    // The key "interestitialads", the same one InitFSAd5 writes, carries the
                    // adFlag switch; any other key carries the refresh interval. A missing field
                    // is skipped without affecting the list.
                    if (lKeyName.compareTo("interestitialads") == 0) {
                        adFlag = obj.getInt("f");
                    } else {
                        adRefreshInterval = obj.getInt("t");
                    }
                } catch (JSONException exception) {
                }


                if (adsList != null) {
                    Log.d("Nimbo ADS" + lKeyName, obj.toString());
                    // An element that can't be read as an int throws and ends parsing. The
                    // returned list keeps only the entries read before it.
                    for (int i = 0; i < adsList.length(); i++) {
                        listAds.add(adsList.getInt(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listAds;

    }


    /**
     * Interstitial order as network codes, filled by InitFSAd5 and possibly replaced later by its
     * fetch thread. It must be non-empty before any show method runs, because both call get on it
     * without checking its size.
     */
    List<Integer> listFSAds = new ArrayList<Integer>();

    /**
     * Tries the network for one code and returns true once an ad is shown. Code 1 is Chartboost
     * and code 2 is Facebook. bShow records which array slot showed an ad, and bRequest which slot
     * has already asked for a cache or load during this show call.
     */
    private boolean showFSAd(int nFSAd, int bShow[], int bRequest[]) {
        switch (nFSAd) {

            case 1:
                Log.d("ads", "CB");
                // Index 1 of bRequest makes Chartboost cache at most once per ShowFSAd4 call, even
                // when the scan visits several slots holding code 1.
                if (Chartboost.hasInterstitial("Default")) {
                    bShow[1] = 1;
                    Chartboost.showInterstitial("Default");
                    return true;
                } else {
                    if (bRequest[1] == 0) {
                        bRequest[1] = 1;
                        Chartboost.cacheInterstitial("Default");
                    }
                }
                break;

            case 2:
                Log.d("ads", "FB");
                if (interstitialAdFB != null) {
                    if (interstitialAdFB.isAdLoaded()) {
                        bShow[2] = 1;
                        try {
                            interstitialAdFB.show();
                        } catch (Exception ex) {
                        }
                        return true;
                    } else {
                        if (bRequest[2] == 0) {
                            bRequest[2] = 1;
                            interstitialAdFB.loadAd();
                        }
                    }
                }
                break;

            // Any other code, including 3 in the default orders, tries Chartboost first and then
            // Facebook, sharing the same request guards.
            default:
                if (Chartboost.hasInterstitial("Default")) {
                    bShow[1] = 1;
                    Chartboost.showInterstitial("Default");
                    return true;
                } else {
                    if (bRequest[1] == 0) {
                        bRequest[1] = 1;
                        Chartboost.cacheInterstitial("Default");
                    }
                }
                if (interstitialAdFB != null) {
                    if (interstitialAdFB.isAdLoaded()) {
                        bShow[2] = 1;
                        try {
                            interstitialAdFB.show();
                        } catch (Exception ex) {
                        }
                        return true;
                    } else {
                        if (bRequest[2] == 0) {
                            bRequest[2] = 1;
                            interstitialAdFB.loadAd();
                        }
                    }
                }
                break;
        }
        return false;
    }

    int currentIndex = 0;
    /**
     * Shows one interstitial if any network has one ready and returns whether it did. When adFlag
     * is 1, the slot at nAdMain gets the first try. If that shows nothing, a circular scan
     * starting at nAd tries each slot in turn. Networks that did not show are then asked to cache
     * again.
     */
    public boolean ShowFSAd4() {
        int bShow[] = {0, 0, 0, 0, 0};
        int bRequest[] = {0, 0, 0, 0, 0};
        boolean bFlag = false;
        bCharAdShow = false;

        // Clamps the cursor in case the list was swapped for a shorter one since the last call. An
        // empty list throws on the get below.
        if (nAdMain > listFSAds.size() - 1) nAdMain = 0;
        int nFSAd = listFSAds.get(nAdMain);
        // With adFlag other than 1, this first attempt is skipped and nAdMain does not move.
        if (adFlag == 1) {
            bFlag = showFSAd(nFSAd, bShow, bRequest);
            nAdMain++;
            if (nAdMain > listFSAds.size() - 1) {
                nAdMain = 0;
            }
        }


        if (!bFlag) {
            // Stop once the scan wraps around to the slot before the start.
            int currentIndex = nAd-1;
            if (currentIndex < 0) currentIndex =listFSAds.size()-1;

            if (nAd > listFSAds.size() - 1) nAd = 0;
            // Example: with seven slots and nAd at 3, currentIndex is 2. The loop visits 3, 4, 5
            // and 6, wraps, then visits 0, 1 and 2, and stops at 2 unless an ad shows sooner.
            for (int i = nAd; i < listFSAds.size(); i++) {
                nFSAd = listFSAds.get(i);
                if (adFlag == 1) {
                    bFlag = showFSAd(nFSAd, bShow, bRequest);
                } else {
                    // Both branches act alike: with adFlag not 1, every slot tries only
                    // Chartboost, using index 4 of the arrays.
                    if (nFSAd != 4) {
                        Log.d("ads", "CB");
                        if (!Chartboost.hasInterstitial("Default")) {
                            if (bRequest[4] == 0) {
                                bRequest[4] = 1;
                                Chartboost.cacheInterstitial("Default");
                            }
                        } else {
                            bShow[4] = 1;
                            Chartboost.showInterstitial("Default");
                            bFlag = true;
                        }
                    } else {
                        Log.d("ads", "CB");
                        if (!Chartboost.hasInterstitial("Default")) {
                            if (bRequest[4] == 0) {
                                bRequest[4] = 1;
                                Chartboost.cacheInterstitial("Default");
                            }
                        } else {
                            bShow[4] = 1;
                            Chartboost.showInterstitial("Default");
                            bFlag = true;
                        }


                    }
                }

                if (i==currentIndex || bFlag) {
                    nAd = i;
                    break;
                }
                // Setting i to -1 lets the loop's i++ restart at 0, which makes the scan circular.
                if (i == listFSAds.size() - 1) i = -1;
            }
            // The next scan starts one past the slot where this one stopped, whether that slot
            // showed an ad or ended the ring.
            nAd++;
            if (nAd > listFSAds.size() - 1) nAd = 0;

        }


        // Re-requests only for networks that showed nothing in this call and have nothing ready,
        // so the next call can find an ad.
        if (adFlag == 1) {
            if (!Chartboost.hasInterstitial("Default")) {
                if (bShow[1] == 0) {
                    Log.d("refresh", "Refresh CB");
                    Chartboost.cacheInterstitial("Default");
                }
            }
            if (interstitialAdFB != null)
                if (!interstitialAdFB.isAdLoaded())
                    if (bShow[2] == 0)
                        interstitialAdFB.loadAd();


        } else {
            // With adFlag not 1, Chartboost gets one more try if the scan showed nothing.
            if (!bFlag) {
                if (Chartboost.hasInterstitial("Default")) {
                    bShow[4] = 1;
                    Chartboost.showInterstitial("Default");
                    bFlag = true;
                }
            }

            if (!Chartboost.hasInterstitial("Default")) {
                if (bShow[4] == 0) {
                    Log.d("refresh", "Refresh CB");
                    Chartboost.cacheInterstitial("Default");
                }

            }


        }
        return bFlag;
    }


    /**
     * When games.DownloadStore is 1, returns a zoomable WebView that loads the ad page for
     * scoreMain.gameName. Otherwise it returns null, which callers must handle.
     */
    public static View getAdvertising(Activity activity_) {

        if (games.DownloadStore == 1) {
            WebView ad;
            ad = new WebView(activity_);
            ad.getSettings().setSupportZoom(true);
            String addurl = "http://s.nimbogames.example/ads.aspx?type=2&id=" + scoreMain.gameName;
            ad.loadUrl(addurl);
            // Without a network the view is made INVISIBLE but still returned, so it keeps its
            // layout space.
            if (!TiddaUtility.isNetworkConnected(activity_)) {
                ad.setVisibility(View.INVISIBLE);
            } else {
                ad.setVisibility(View.VISIBLE);
            }
            return ad;
        } else {
            return null;
        }
    }


    static void loadZeroParkAd(){
    }
    /**
     * Sets up the interstitials: reads the saved order and adFlag, starts Chartboost with its
     * delegate, builds the Facebook interstitial when a unit ID is given, and fills in default
     * order codes. On the first call in the process, it also starts the fetch thread. It must run
     * on this instance before ShowFSAd4 or ShowFSAd5.
     */
    public void InitFSAd5(final String strUrl_,final Activity lActivity, final String lSwipedonChartboostAppId_, final String lSwipedonChartboostAppSignature_, final int adRefreshInterval_, final String FBUnitID_) {
        interstitialAdFB=null;
        activity = lActivity;
        listFSAds = getAdList(lActivity, "interestitialads");


        if (FSCB_NEW == 1 || FSCB == 1) {
            // With the constants as set, this block always runs.
            Chartboost.startWithAppId(lActivity, lSwipedonChartboostAppId_, lSwipedonChartboostAppSignature_);
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didCompleteRewardedVideo(String location, int reward) {
                    // The rewarded video is cached again only when a listener is set.
                    if (listnerRV!=null){
                        listnerRV.onAdEnd();
                        Chartboost.cacheRewardedVideo("Achievements");
                    }

                }

                // Repeats the flag that is already set below, right after the start calls.
                public void didInitialize() {
                    bCBInitDone = true;

                };


               public void didCloseInterstitial(String location) {
                }

               // Starts caching the next Default interstitial as soon as one is dismissed.
               public void didDismissInterstitial(String location) {
                   Chartboost.cacheInterstitial("Default");

                }


            });
            Chartboost.onCreate(lActivity);
            Chartboost.onStart(lActivity);
            // Auto caching, together with the explicit calls below, requests both the Default
            // interstitial and the Achievements rewarded video up front.
            Chartboost.setAutoCacheAds(true);

            // Cache the interstitial
            Chartboost.cacheInterstitial("Default");
            Chartboost.cacheRewardedVideo("Achievements");
            // Set without waiting for didInitialize.
            bCBInitDone = true;
        }

        // An empty ID leaves interstitialAdFB null, so every Facebook step in the show methods is
        // skipped. A null ID would throw here.
        if (FBUnitID_.compareTo("") != 0) {
            interstitialAdFB = new InterstitialAd(lActivity, FBUnitID_);
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloads right after a dismissal so the next show can find an ad loaded.
                    interstitialAdFB.loadAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override

                public void onError(Ad ad, AdError adError) {
                }

            });

            interstitialAdFB.loadAd();
        }


        loadZeroParkAd();

        // With nothing saved, the order is 3, 1, 2, 1, 3, 2, 1. Code 3 takes the try-both default
        // case in showFSAd but never shows anything in showFSAd_1.
        if (listFSAds.size() == 0) {
            listFSAds.add(3);
            listFSAds.add(1);
            listFSAds.add(2);
            listFSAds.add(1);
            listFSAds.add(3);
            listFSAds.add(2);
            listFSAds.add(1);

        }
        if (!bInitFullScreenAds) {
            bInitFullScreenAds = true;
            // On success it sets nAd to 1 and swaps in the fetched order at once, and it saves the
            // JSON so later InitFSAd5 calls start from that order and its "f" flag. nAdMain is not
            // reset; the clamps in the show methods keep it in range.
            Thread t = new Thread() {

                public void run() {

                    TiddaUser1 user = new TiddaUser1();
                    user.getAds(strUrl_, 2);
                    if (user.status.compareToIgnoreCase("success") == 0) {
                        if (user.listAds.size() > 0) {
                            nAd = 1;
                            listFSAds = user.listAds;

                            SharedPreferences settings = lActivity.getSharedPreferences("netAds", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("interestitialads", user.outJson);

                            // Commit the edits!
                            editor.commit();
                        }
                    }

                }
            };
            t.start();
        }
    }

    /**
     * Like showFSAd, but code 0 also means Chartboost, code 3 returns false at once without
     * touching the arrays, and the default case calls loadZeroParkAd once per show call between
     * its Chartboost and Facebook steps.
     */
    private boolean showFSAd_1(int nFSAd, int bShow[], int bRequest[]) {
        switch (nFSAd) {

            case 1:
            case 0:
                Log.d("ads", "CB");
                if (Chartboost.hasInterstitial("Default")) {
                    bShow[1] = 1;
                    Chartboost.showInterstitial("Default");
                    return true;
                } else {
                    if (bRequest[1] == 0) {
                        bRequest[1] = 1;
                        Chartboost.cacheInterstitial("Default");
                    }
                }
                break;

            case 2:
                Log.d("ads", "FB");
                if (interstitialAdFB != null) {
                    if (interstitialAdFB.isAdLoaded()) {
                        bShow[2] = 1;
                        try {
                            interstitialAdFB.show();
                        } catch (Exception ex) {
                        }
                        return true;
                    } else {
                        if (bRequest[2] == 0) {
                            bRequest[2] = 1;
                            interstitialAdFB.loadAd();
                        }
                    }
                }
                break;
            case 3:
                // Zero Park slot never shows an ad.
                return false;

            default:
                if (Chartboost.hasInterstitial("Default")) {
                    bShow[1] = 1;
                    Chartboost.showInterstitial("Default");
                    return true;
                } else {
                    if (bRequest[1] == 0) {
                        bRequest[1] = 1;
                        Chartboost.cacheInterstitial("Default");
                    }
                }
                // When bZeroParkAd is true, the default case ends after the Chartboost step and
                // never tries Facebook.
                if (bZeroParkAd) return false;

                if (bRequest[3] == 0) {
                    bRequest[3] = 1;
                    loadZeroParkAd();
                }

                if (interstitialAdFB != null) {
                    if (interstitialAdFB.isAdLoaded()) {
                        bShow[2] = 1;
                        try {
                            interstitialAdFB.show();
                        } catch (Exception ex) {
                        }
                        return true;
                    } else {
                        if (bRequest[2] == 0) {
                            bRequest[2] = 1;
                            interstitialAdFB.loadAd();
                        }
                    }
                }
                break;

        }
        return false;
    }
    /**
     * Same two-cursor scan as ShowFSAd4, but always through showFSAd_1 and with no adFlag switch.
     * The first try at nAdMain always happens and always moves the cursor on.
     */
    public boolean ShowFSAd5() {
        int bShow[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int bRequest[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        boolean bFlag = false;
        bCharAdShow = false;

        // Example: with the seven-slot default order and nAdMain at 6, slot 6 (code 1) gets the
        // first try and nAdMain wraps to 0 for the next call.
        if (nAdMain > listFSAds.size() - 1) nAdMain = 0;
        int nFSAd = listFSAds.get(nAdMain);
        bFlag = showFSAd_1(nFSAd, bShow, bRequest);
        nAdMain++;
        if (nAdMain > listFSAds.size() - 1) {
            nAdMain = 0;
        }

        if (!bFlag) {
            // Stop once the scan wraps around to the slot before the start.
            int currentIndex = nAd-1;
            if (currentIndex < 0) currentIndex =listFSAds.size()-1;
            if (nAd > listFSAds.size() - 1) nAd = 0;
            // A slot holding 3 never shows an ad, so the scan moves past it; the wrap and stop
            // rules are the same as in ShowFSAd4.
            for (int i = nAd; i < listFSAds.size(); i++) {
                nFSAd = listFSAds.get(i);

                bFlag = showFSAd_1(nFSAd, bShow, bRequest);

                if (i==currentIndex || bFlag) {
                    nAd = i;
                    break;
                }
                if (i == listFSAds.size() - 1) i = -1;
            }
            nAd++;
            if (nAd > listFSAds.size() - 1) nAd = 0;

        }

        // Re-caches Chartboost and reloads Facebook only when that network showed nothing in this
        // call and has nothing ready.
        if (!Chartboost.hasInterstitial("Default")) {
            if (bShow[1] == 0)
                if (bShow[1] == 0) {
                    Log.d("refresh", "Refresh CB");
                    Chartboost.cacheInterstitial("Default");
                }
        }
        if (interstitialAdFB != null)
            if (!interstitialAdFB.isAdLoaded())
                if (bShow[2] == 0)
                    if (bShow[2] == 0)
                        interstitialAdFB.loadAd();


        // Nothing in this class sets bShow[3], so only bZeroParkAd decides whether this call runs.
        if (!bZeroParkAd)
        if (bShow[3] == 0) if (bShow[3] == 0) {
            Log.d("loadZeroParkAd", "loadZeroParkAd");
            loadZeroParkAd();
        }
        return bFlag;
    }

}
