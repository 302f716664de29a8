/*
 * Manages ads for an Android app: it works out ad personalization consent, starts banner rotation
 * through TiddaAds, and rotates full-screen interstitials across Chartboost, Facebook and AdMob.
 * Consent comes from the Google consent SDK, or from PersonalizationConsent when that SDK fails,
 * and the result is passed to listnerInitAds. Banner and interstitial network orders are read from
 * JSON cached in the "netAds" SharedPreferences. A background thread fetches fresh lists and
 * writes them back to that cache. For interstitials, InitFSAd6 must run before ShowFSAd6: it
 * starts every SDK and guarantees listFSAds is non-empty. The adCaching array holds one slot per
 * network ID and ensures each network has at most one load in flight.
 */
package com.ts.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ts.social.PersonalizationConsent;
import com.ts.social.TiddaUser1;
import com.ts.social.listnerCompleted;
import com.ts.social.listnerConsent;
import com.ts.social.scoreMain;
import com.ts.social.TiddaUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiddaPersonalizedAd {

    final int FSMM=1, FSHEYZAP=2, FSAPLOVIN=3, FSFACEBOOK=5;

    final int FSCB = 4;
    ////////////////////////////

    public static boolean bCBInitDone = false;
    /**
     * Receives the final consent decision from checkAndInitAds: true for personalized ads, false
     * for non-personalized. Each call site checks it for null, so it must be set before
     * checkAndInitAds is called or the result is lost.
     */
    public static listnerConsent listnerInitAds = null;
    /**
     * Chartboost's rewarded-video completion callback calls onAdEnd on this listener and then
     * caches the next rewarded video.
     */
    public static listnerCompleted listnerRV = null;
    static int nVersion = 6;
    /**
     * Set when InitFSAd6 runs and again whenever a Facebook interstitial finishes loading;
     * ShowFSAd6 turns it into the ad's age in hours.
     */
    static long miliSecondsAdFetch = 0;
    static boolean bBannerRunningAds = true;
    //--Interestial Ads-----------------
    public static int FSCB_NEW = 1;
    public static int FSFB_NEW = 2;
    public static int FSMOBFOX_NEW = 3;
    public static int FSPOKKT_NEW = 4;
    /**
     * Lifecycle codes that StopFSAd maps onto Chartboost lifecycle calls.
     */
    public static int FS_STOP = 1;
    public static int FS_PAUSE = 2;
    public static int FS_BACK = 3;
    public static int FS_DESTROY = 4;
    public static int FS_START = 5;
    public static int FS_RESUME = 6;
    public static int AD_STOP = 1;
    public static int AD_PAUSE = 2;
    public static int AD_BACK = 3;
    public static int AD_DESTRPY = 4;
    /////////////////////////
    static boolean bInitBannerAds = false, bInitFullScreenAds = false;
    /**
     * Stored by InitFSAd6; loadFBAd uses it to rebuild the Facebook interstitial.
     */
    static Activity activity = null;
    /**
     * Set once a banner init has run; until then startStopBannerAds does nothing.
     */
    static boolean bInitDone = false;

    ///////////////////////////////
    private InterstitialAd mInterstitialAd;
    /**
     * Static and replaced on each initializeAdmobBanner call, so only the latest banner view is
     * kept here.
     */
    static com.google.android.gms.ads.AdView mAdView = null;


    /**
     * The outcome is reported through listnerInitAds. Outside the EEA it reports true. Inside the
     * EEA, a stored PERSONALIZED or NON_PERSONALIZED status is reported as it stands, and UNKNOWN
     * asks the user through PersonalizationConsent. If the SDK update fails, locally stored
     * consent is used instead.
     */
    public static void checkAndInitAds(final Activity context, final String strAppId, final String appName) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context.getApplicationContext());
        consentInformation.requestConsentInfoUpdate(new String[]{strAppId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(context.getApplicationContext());
                boolean inEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
                // The EEA flag is saved through PersonalizationConsent before any branch runs, so
                // every path records it.
                PersonalizationConsent.setEEUUser(context, inEeaOrUnknown);
                if (inEeaOrUnknown == true) {
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        // When the user answers, the choice is written back to the Google consent
                        // SDK so the next launch sees a known status, and then it is forwarded to
                        // listnerInitAds.
                        PersonalizationConsent.listner = new listnerConsent() {
                            @Override
                            public void UserResponse(boolean response) {
                                ConsentInformation.getInstance(context.getApplicationContext()).getAdProviders();
                                if (response == true) {
                                    ConsentInformation.getInstance(context.getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                                } else {
                                    ConsentInformation.getInstance(context.getApplicationContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                }
                                if (listnerInitAds != null)
                                    listnerInitAds.UserResponse(response);
                            }
                        };
                        try {
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A result of 2 maps to false and any other nonzero value maps
                                    // to true. A result of zero forwards nothing here, so any
                                    // later answer can arrive only through
                                    // PersonalizationConsent.listner set above.
                                    int n = PersonalizationConsent.getConsent(context, appName);

                                    if (n != 0) {
                                        if (listnerInitAds != null) {
                                            if (n == 2) {
                                                // not personalized
                                                listnerInitAds.UserResponse(false);
                                            } else {
                                                // personalized
                                                listnerInitAds.UserResponse(true);
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    } else {
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            if (listnerInitAds != null)
                                listnerInitAds.UserResponse(true);
                        } else {
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                if (listnerInitAds != null)
                                    listnerInitAds.UserResponse(false);
                            }
                        }
                    }
                } else {
                    // Load ads normally
                    if (listnerInitAds != null)
                        listnerInitAds.UserResponse(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // fall back to the locally stored consent
                int n = PersonalizationConsent.QueryConsent(context);
                // The codes match the UNKNOWN path: 0 sends no callback, 2 means non-personalized,
                // and any other value means personalized.
                if (n != 0) {
                    if (listnerInitAds != null) {
                        if (n == 2) {
                            // not personalized
                            listnerInitAds.UserResponse(false);
                        } else {
                            // personalized
                            listnerInitAds.UserResponse(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lets the user change consent later. The new choice is saved to the consent SDK, but no ad
     * object is rebuilt here, which is why the dialog asks the user to relaunch.
     */
    public static void ShowModifyConsent(final Activity context, final String appName) {
        // Overwrites the shared PersonalizationConsent.listner, replacing any listener installed
        // by checkAndInitAds.
        PersonalizationConsent.listner = new listnerConsent() {
            @Override
            public void UserResponse(boolean response) {
                ConsentInformation.getInstance(context).getAdProviders();
                if (response == true) {
                    ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Quit game and re-launch to apply consent");
                builder.setNeutralButton("OK", null);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
        };
        try {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    PersonalizationConsent.showConsent(context, appName);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Calls resumeAd or stopAd on every TiddaAds entry registered in adList, after copying the
     * keys into an array first. It returns immediately until a banner init has set bInitDone.
     */
    public static void startStopBannerAds(boolean bStart) {
        if (bInitDone == false)
            return;
        Object[] keys = TiddaAds.adList.keySet().toArray();
        for (int nCount = 0; nCount < keys.length; nCount++) {
            TiddaAds tAd = TiddaAds.adList.get(keys[nCount].toString());
            if (bStart == true)
                tAd.resumeAd();
            else
                tAd.stopAd();
        }
    }

    /**
     * Only stores the flag; no ad is started or stopped here.
     */
    public static void resumeBannerAds(boolean bStart) {
        bBannerRunningAds = bStart;
    }

    /**
     * The layout overloads each register the parent view with TiddaAds before delegating, because
     * the ad views need that parent.
     */
    public static void initBannerAd(Activity context, FrameLayout parentLayout, String strUrlAds, int nAdRefreshSec,
                                    String fbBanner, String fbInter, String mobfoxBanner, String pokktAd) {
        TiddaAds.setParentView(context, parentLayout);
        initBanner(context, strUrlAds, nAdRefreshSec, fbBanner, fbInter, mobfoxBanner, pokktAd);
    }

    public static void initBannerNativeAd(Activity context, FrameLayout parentLayout, String strUrlAds, int nAdRefreshSec,
                                          String fbBanner, String fbInter, String mobfoxBanner, String pokktAd) {
        TiddaAds.setParentView(context, parentLayout);
        initBannerNative(context, strUrlAds, nAdRefreshSec, fbBanner, fbInter, mobfoxBanner, pokktAd);
    }

    public static void initBannerAd(Activity context, int parentResID, String strUrlAds, int nAdRefreshSec,
                                    String fbBanner, String fbInter, String mobfoxBanner, String pokktAd, String channelID) {
        TiddaAds.setParentView(context, parentResID);
        initBanner(context, strUrlAds, nAdRefreshSec, fbBanner, fbInter, mobfoxBanner, pokktAd);
    }

    public static void initBanner(Activity context, int parentLayoutID, String strUrlAds, int nAdRefreshSec,
                                  String fbBanner, String fbInter, String mobfoxBanner, String pokktAd, String channelID) {
        TiddaAds.setParentView(context, parentLayoutID);
        initBanner(context, strUrlAds, nAdRefreshSec, fbBanner, fbInter, mobfoxBanner, pokktAd);
    }

    /**
     * Registers a Facebook banner and loads the cached banner order, defaulting to 3, 1, 2. The
     * refresh interval passed to startAdsNew is adRefreshInterval, not nAdRefreshSecond, so
     * getAdList must run first: it updates that interval from the cached "t" field.
     */
    public static void initBanner(final Activity context, final String strUrlAds, int nAdRefreshSecond, String fbBanner, String fbInter, String mobfoxBanner, String pokktAd) {
        FacebookBannerAd facebookBannerAd = new FacebookBannerAd();
        facebookBannerAd.initAd();
        TiddaAds.adList.put(TiddaAds.FACEBOOK, facebookBannerAd);
        TiddaAds.listAds = getAdList(context, "bannerads");
        if (TiddaAds.listAds.size() == 0) {
            TiddaAds.listAds.add(Integer.valueOf(3));
            TiddaAds.listAds.add(Integer.valueOf(1));
            TiddaAds.listAds.add(Integer.valueOf(2));
        }

        TiddaAds.startAdsNew(strUrlAds, adRefreshInterval);
        bInitDone = true;
        if (bInitBannerAds == false) {
            bInitBannerAds = true;
            // The fetched list is only cached here; TiddaAds.listAds is not replaced, so the new
            // order takes effect at the next launch through getAdList.
            new Thread() {
                public void run() {
                    TiddaUser1 user = new TiddaUser1();
                    // Type code 0 requests the banner list; InitFSAd6 uses 2 for interstitials.
                    user.getAds(strUrlAds, 0);
                    if (user.status.compareToIgnoreCase("success") == 0) {
                        if (user.listAds.size() > 0) {
                            SharedPreferences shared = context.getSharedPreferences("netAds", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shared.edit();
                            // The raw server JSON is stored as-is. getAdList later expects an
                            // object with an integer "list" array and an optional "t" field.
                            editor.putString("bannerads", user.outJson);
                            editor.commit();
                        }
                    }
                }
            }.start();
        }
    }

    private Hashtable<String, String> createMetaData() {
        Hashtable metaData = new Hashtable();
        return metaData;
    }

    /**
     * Creates a new AdView each time and adds it to parentLayout with wrap-content size; nothing
     * happens when parentLayout is null.
     */
    public static void initializeAdmobBanner(Activity context, FrameLayout parentLayout, boolean bPersonalized, String admobUnitId) {
        if (parentLayout == null)
            return;
        mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(admobUnitId);
        parentLayout.addView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mAdView.setVisibility(View.VISIBLE);
        parentLayout.setBackgroundColor(Color.TRANSPARENT);
        // For non-personalized consent, "npa"="1" is attached through the AdMob adapter extras
        // bundle, the same way loadAdmobAd does for interstitials.
        if (bPersonalized == false) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            mAdView.loadAd(adRequest);

        } else {
            AdRequest.Builder builder = new AdRequest.Builder();
            mAdView.loadAd(builder.build());
        }
    }

    /**
     * Works like initBanner but registers no Facebook banner and defaults to 3, 1, 3. Its fetch
     * thread also swaps the new list into TiddaAds.listAds at once, besides caching it.
     */
    public static void initBannerNative(final Activity context, final String strUrlAds, int nAdRefreshSecond, String fbBanner, String fbInter, String mobfoxBanner, String pokktAd) {
        TiddaAds.listAds = getAdList(context, "bannerads");
        if (TiddaAds.listAds.size() == 0) {
            TiddaAds.listAds.add(Integer.valueOf(3));
            TiddaAds.listAds.add(Integer.valueOf(1));
            TiddaAds.listAds.add(Integer.valueOf(3));
        }
        TiddaAds.startAdsNew(strUrlAds, adRefreshInterval);
        bInitDone = true;
        if (bInitBannerAds == false) {
            bInitBannerAds = true;
            new Thread() {
                public void run() {
                    TiddaUser1 user = new TiddaUser1();
                    user.getAds(strUrlAds, 0);
                    if (user.status.compareToIgnoreCase("success") == 0) {
                        if (user.listAds.size() != 0) {
                            TiddaAds.listAds = user.listAds;
                            if (user.listAds.size() > 0) {
                                SharedPreferences shared = context.getSharedPreferences("netAds", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString("bannerads", user.outJson);
                                editor.commit();
                            }
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Rotation order of interstitial network IDs. The InitFSAd6 fetch thread can replace it with a
     * list of a different length while the app is running.
     */
    List<Integer> listFSAds = new ArrayList<Integer>();

    public void StartFSAd(Activity context) {
        Chartboost.onStart(context);
    }

    /**
     * Any value outside the FS_ codes does nothing. FS_DESTROY also destroys the Facebook
     * interstitial, and FS_START recaches a Chartboost interstitial when none is ready.
     */
    public void StopFSAd(Activity context, int nValue) {
        if (nValue == FS_STOP) {
            Chartboost.onStop(context);
        } else if (nValue == FS_PAUSE) {
            Chartboost.onPause(context);
            if (!bInitDone) {
                return;
            }
        } else if (nValue == FS_BACK) {
            Chartboost.onBackPressed();
        } else if (nValue == FS_DESTROY) {
            Chartboost.onDestroy(context);
            if (interstitialAdFB != null) {
                interstitialAdFB.destroy();
                interstitialAdFB = null;
            }
        } else if (nValue == FS_START) {
            Chartboost.onStart(context);
            if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT) == false) {
                Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
            }
        } else if (nValue == FS_RESUME) {
            Chartboost.onResume(context);
        }
    }

    public void ResumeFSAd(Activity context) {
        Chartboost.onResume(context);
        if (!bInitDone) {

            return;
        }
    }

    /**
     * Returns an empty list when nothing is cached or the JSON cannot be parsed. A non-integer
     * entry stops the loop, leaving only the entries before it. For example,
     * {"list":[2,0,1],"f":1} under "interestitialads" gives [2,0,1] and sets adFlag to 1.
     */
    static List<Integer> getAdList(Activity context, String key) {
        List<Integer> list = new ArrayList<Integer>();
        SharedPreferences shared = context.getSharedPreferences("netAds", Context.MODE_PRIVATE);
        String strListOfAds = shared.getString(key, "");
        if (strListOfAds.compareTo("") == 0)
            return list;
        try {
            JSONObject j = new JSONObject(strListOfAds);
            JSONArray jArray = j.getJSONArray("list");
            try {
                // The key spelling must match what InitFSAd6 writes. A missing "f" or "t" keeps
                // the previous value, because that JSONException is caught separately.
                if (key.compareTo("interestitialads") == 0)
                    adFlag = j.getInt("f");
                else
                    adRefreshInterval = j.getInt("t");
            } catch (JSONException ex) {
            }
            if (jArray != null) {
                Log.d("Tidda ADS" + key, j.toString());
                for (int i = 0; i < jArray.length(); i++) {
                    int nId = jArray.getInt(i);
                    list.add(nId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Index of the next primary network in listFSAds; ShowFSAd6 advances it on every call and
     * wraps it to 0.
     */
    private int nAdMain = 0;

    /**
     * Has no initializer, so it is 0: AdMob uses slot 0 of the tracking arrays, and a 0 in a
     * server list selects AdMob.
     */
    public static int FSADMOB_NEW;

    /**
     * Taken from the "f" field of the cached interstitial JSON; defaults to 1.
     */
    public static int adFlag = 1;

    /**
     * Taken from the "t" field of the cached banner JSON, defaults to 20, and is passed to
     * TiddaAds.startAdsNew.
     */
    public static int adRefreshInterval = 20;

    /**
     * The page load starts whether or not a network is present. Without a connection the view is
     * only made INVISIBLE, so it still takes up layout space.
     */
    public static View getAdvertising(Activity context) {
        WebView myWebView = new WebView(context);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.loadUrl("http://s.ads.example/ads.aspx?type=2&id=" + scoreMain.gameName);
        if (TiddaUtility.isNetworkConnected(context) == false)
            myWebView.setVisibility(View.INVISIBLE);
        else
            myWebView.setVisibility(View.VISIBLE);
        return myWebView;
    }

    boolean bCharAdShow = false;
    /**
     * True means a Mobfox ad counts as ready; showFSAd clears it when it counts that ad as shown.
     */
    public static boolean bMobfoxkAd = false;
    public static boolean bPokktAd = false;
    public static boolean bPokktRewardAd = false;
    /**
     * Null when InitFSAd6 got an empty Facebook ID or non-personalized consent. createFBAds
     * replaces the object on every reload.
     */
    com.facebook.ads.InterstitialAd interstitialAdFB = null;
    /**
     * A slot is 1 while a load for that network ID is in flight. The network's own loaded or
     * failed callback sets it back to 0, so the load methods never send two requests at once.
     */
    int[] adCaching = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Start index for ShowFSAd6's fallback scan; it is separate from nAdMain, and the fetch thread
     * resets it to 1.
     */
    private int nAd = 0;
    int currentIndex = 0;
    public static boolean bPersonalizedAds = true;

    /**
     * Shows the given network if it has an ad ready and returns true. Otherwise it starts at most
     * one load for that network per ShowFSAd6 call. nShown marks networks shown this call, and
     * nLoadRequested marks those asked to load.
     */
    private boolean showFSAd(int nAdId, int [] nShown, int [] nLoadRequested, float nHours) {
        boolean bAlreadyShow = false;
        // Each branch either shows a ready ad, or requests a load only when nLoadRequested shows
        // none yet this round. A second visit to the same network in one ShowFSAd6 call therefore
        // does nothing more.
        if (nAdId == FSADMOB_NEW) {
            if (mInterstitialAd != null) {
                Log.d("ads", "adb");
                if (mInterstitialAd.isLoaded()) {
                    nShown[FSADMOB_NEW] = 1;
                    bAlreadyShow = true;
                    mInterstitialAd.show();
                } else if (nLoadRequested[FSADMOB_NEW] == 0) {
                    nLoadRequested[FSADMOB_NEW] = 1;
                    loadAdmobAd();
                }
            }
        } else if (nAdId == FSCB_NEW) {
            Log.d("ads", "CB");
            if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
                nShown[FSCB_NEW] = 1;
                bAlreadyShow = true;
                Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
            } else if (nLoadRequested[FSCB_NEW] == 0) {
                nLoadRequested[FSCB_NEW] = 1;
                loadChartboostAd();
            }
        } else if (nAdId == FSPOKKT_NEW) {
            // Pokkt ads are not shown here
        } else if (nAdId == FSFB_NEW) {
            if (interstitialAdFB != null) {
                // A Facebook ad 5 hours old or more is not shown; a reload is requested instead.
                if (interstitialAdFB.isAdLoaded() == true && (nHours < 5)) {
                    nShown[FSFB_NEW] = 1;
                    try {
                        bAlreadyShow = true;
                        interstitialAdFB.show();
                    } catch (Exception e) {
                    }
                } else if (nLoadRequested[FSFB_NEW] == 0) {
                    nLoadRequested[FSFB_NEW] = 1;
                    loadFBAd();
                }
            }
        } else if (nAdId == FSMOBFOX_NEW) {
            Log.d("ads", "zero");
            // This branch makes no SDK call: it only consumes the readiness flag and reports the
            // ad as shown.
            if (bMobfoxkAd == true) {
                Log.d("showZeroParkAd", "showZeroParkAd");
                nShown[FSMOBFOX_NEW] = 1;
                bMobfoxkAd = false;
                bAlreadyShow = true;
            } else {
                Log.d("loadzeroads", "loadzeroads");
                if (nLoadRequested[FSMOBFOX_NEW] == 0) {
                    nLoadRequested[FSMOBFOX_NEW] = 1;
                    if (bMobfoxkAd == false)
                        loadMobfoxAd();
                }
            }
        } else {
            if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
                nShown[FSCB_NEW] = 1;
                bAlreadyShow = true;
                loadChartboostAd();
            } else if (nLoadRequested[FSCB_NEW] == 0) {
                nLoadRequested[FSCB_NEW] = 1;
                loadChartboostAd();
            }
        }

        return bAlreadyShow;
    }

    /**
     * First tries the primary network at nAdMain. If that shows nothing, it scans listFSAds in a
     * circle from nAd and stops at the first network that shows, or after one full lap. Example:
     * list [2,0,1,2] with nAdMain and nAd at 0. Facebook (2) is not loaded, so a load is
     * requested. The scan then visits Facebook again, which is skipped as already requested, and
     * AdMob (0), which is loaded, so it shows and nAd becomes 2. Chartboost, untouched this call,
     * is then refreshed.
     */
    public boolean ShowFSAd6() {
        bCharAdShow = false;
        int[] nShown = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] nLoadRequested = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        boolean bAlreadyShow = false;
        // This guard is needed because the fetch thread may have replaced listFSAds with a shorter
        // list since the last call.
        if (nAdMain > listFSAds.size() - 1)
            nAdMain = 0;

        int nAdNew = listFSAds.get(nAdMain);
        // Hours since the last Facebook fetch, from whole minutes: 90 minutes gives 1.5.
        float nHours = (System.currentTimeMillis() - miliSecondsAdFetch) / 60000 / 60.0f;
        bAlreadyShow = showFSAd(nAdNew, nShown, nLoadRequested,nHours);
        nAdMain = nAdMain + 1;
        if (nAdMain > listFSAds.size() - 1)
            nAdMain = 0;

        if (bAlreadyShow == false) {
            // nLastTime is the entry just before nAd, so the scan covers every entry once. The
            // loop resets nCount to -1 at the end of the list, so it wraps to index 0 and stops at
            // nLastTime.
            int nLastTime = nAd - 1;
            if (nLastTime < 0)
                nLastTime = listFSAds.size() - 1;
            if (nAd > listFSAds.size() - 1) {
                nAd = 0;
                nLastTime = listFSAds.size() - 1;
            }
            for (int nCount = nAd; nCount < listFSAds.size(); nCount++) {
                nAdNew = listFSAds.get(nCount);
                bAlreadyShow = showFSAd(nAdNew, nShown, nLoadRequested,nHours);
                if (nCount == nLastTime) {
                    nAd = nCount;
                    break;
                }
                if (bAlreadyShow) {
                    nAd = nCount;
                    break;
                }
                if (nCount == listFSAds.size() - 1) {
                    nCount = -1;
                }
            }
            nAd = nAd + 1;
            if (nAd > listFSAds.size() - 1)
                nAd = 0;
        }
        // Top-up step: every network not shown and not yet asked to load this call gets a load
        // attempt, so caches refill for the next call. The load methods skip requests already in
        // flight.
        if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT) == false && nShown[FSCB_NEW] == 0 && nLoadRequested[FSCB_NEW] == 0) {
            Log.d("refresh", "Refresh CB");
            loadChartboostAd();
        }
        // A Facebook ad older than five hours also leads to a loadFBAd call.
        if (interstitialAdFB != null) {
            if ((interstitialAdFB.isAdLoaded() == false && nShown[FSFB_NEW] == 0 && nLoadRequested[FSFB_NEW] == 0) ||
                    (nHours > 5)) {
                Log.d("loadFB", "loadFB");
                loadFBAd();
            }
        }
        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded() == false && (nShown[FSADMOB_NEW] == 0 && nLoadRequested[FSADMOB_NEW] == 0)) {
            Log.d("refresh", "Refresh admob");
            loadAdmobAd();
        }
        if (bMobfoxkAd == false && (nShown[FSMOBFOX_NEW] == 0 && nLoadRequested[FSMOBFOX_NEW] == 0)) {
            Log.d("loadZeroParkAd", "loadZeroParkAd");
            loadMobfoxAd();
        }

        return bAlreadyShow;
    }

    /**
     * Same as the full overload, with an empty Pokkt ID.
     */
    public void InitFSAd6(final String strUrlAds, final Activity context, boolean bPersonalized, String chartboostAppid, String chartboostAppSignature, String admob_id, String facebook_id) {
        InitFSAd6(strUrlAds, context, bPersonalized, chartboostAppid, chartboostAppSignature, admob_id, facebook_id, "");
    }

    /**
     * Call order matters: the timestamp, activity and consent flag are stored first, because
     * loadFBAd and loadAdmobAd read them later. The cached order is then read, Chartboost is
     * configured, started and cached, and Facebook and AdMob are built. Only after that are the
     * defaults applied and the fetch started.
     */
    public void InitFSAd6(final String strUrlAds, final Activity context, boolean bPersonalized, String chartboostAppid, String chartboostAppSignature, String admob_id, String facebook_id, String pokktId) {
        miliSecondsAdFetch = System.currentTimeMillis();
        activity = context;
        bPersonalizedAds = bPersonalized;
        listFSAds = getAdList(context, "interestitialads");
        // Consent is handed to Chartboost before startWithAppId.
        if (bPersonalized == true)
            Chartboost.setPIDataUseConsent(context, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
        else
            Chartboost.setPIDataUseConsent(context, Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
        Chartboost.startWithAppId(context, chartboostAppid, chartboostAppSignature);
        // The cache and fail callbacks clear Chartboost's adCaching slot so loadChartboostAd can
        // request again, and a dismissed interstitial triggers the next cache right away.
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didInitialize() {
                bCBInitDone = true;
            }
            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                if (listnerRV != null)
                {
                    listnerRV.onAdEnd();
                    Chartboost.cacheRewardedVideo(CBLocation.LOCATION_ACHIEVEMENTS);
                }
            }

            @Override
            public void didCacheInterstitial(String location) {
                adCaching[FSCB_NEW] = 0;
            }

            @Override
            public void didFailToLoadInterstitial(String location,
                                                  CBError.CBImpressionError error) {
                adCaching[FSCB_NEW] = 0;
            }

            @Override
            public void didDismissInterstitial(String location) {
                loadChartboostAd();
            }

            @Override
            public void didCloseInterstitial(String location) {
            }
        });

        Chartboost.onCreate(context);

        Chartboost.onStart(context);
        Chartboost.setAutoCacheAds(true);
        Chartboost.setShouldRequestInterstitialsInFirstSession(true);

        Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
        Chartboost.cacheRewardedVideo(CBLocation.LOCATION_ACHIEVEMENTS);
        // Set here directly as well, so it does not depend on didInitialize being called.
        bCBInitDone = true;


        interstitialAdFB = null;

        // Stored so loadFBAd can rebuild the ad later with the same placement ID.
        FBplacementID = facebook_id;
        createFBAds(context, facebook_id, bPersonalized);

        mInterstitialAd = null;
        // AdMob is set up only for a non-empty unit ID. Its load and fail callbacks clear slot 0
        // of adCaching, and closing an ad starts the next load.
        if (admob_id.compareTo("") != 0) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(admob_id);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.i("Ads", "onAdLoaded");
                    adCaching[FSADMOB_NEW] = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.i("Ads", "onAdFailedToLoad");
                    adCaching[FSADMOB_NEW] = 0;
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    Log.i("Ads", "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the interstitial ad is closed.
                    Log.i("Ads", "onAdClosed");
                    loadAdmobAd();
                }
            });
        }
        // Has no effect when mInterstitialAd is null.
        loadAdmobAd();
        // Defaults used when nothing is cached: 3 Facebook, 2 AdMob and 3 Chartboost entries out
        // of 8, interleaved.
        if (listFSAds.size() == 0) {

            listFSAds.add(FSFB_NEW);
            listFSAds.add(FSADMOB_NEW);
            listFSAds.add(FSCB_NEW);
            listFSAds.add(FSFB_NEW);
            listFSAds.add(FSCB_NEW);
            listFSAds.add(FSFB_NEW);
            listFSAds.add(FSCB_NEW);
            listFSAds.add(FSADMOB_NEW);

        }
        if (bInitFullScreenAds == false) {
            bInitFullScreenAds = true;
            new Thread() {
                public void run() {
                    TiddaUser1 user = new TiddaUser1();
                    // Type code 2 requests the interstitial list. A non-empty result replaces
                    // listFSAds at once, moves the fallback start index to 1, and is cached for
                    // getAdList on the next launch.
                    user.getAds(strUrlAds, 2);
                    if (user.status.compareToIgnoreCase("success") == 0) {
                        if (user.listAds.size() != 0) {
                            nAd = 1;
                            listFSAds = user.listAds;
                            if (user.listAds.size() > 0) {
                                SharedPreferences shared = context.getSharedPreferences("netAds", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString("interestitialads", user.outJson);
                                editor.commit();
                            }
                        }
                    }
                }
            }.start();

        }
    }

    static String FBplacementID = "";

    /**
     * Requests a Chartboost cache only when no request is in flight and no interstitial is already
     * cached. The slot stays 1 until the delegate reports success or failure.
     */
    void loadChartboostAd() {
        if (adCaching[FSCB_NEW] == 0) {
            if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT) == false) {
                adCaching[FSCB_NEW] = 1;
                Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
            }
        }
    }

    void loadMobfoxAd() {

    }

    /**
     * Any existing instance is destroyed first, and then a new one is created and starts loading.
     * loadFBAd reloads through this method, so every Facebook reload builds a fresh object.
     */
    void createFBAds(Activity c, String id, boolean bPersonalized) {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
            interstitialAdFB = null;
        }

        if (id.compareTo("") != 0 && bPersonalized == true) {
            interstitialAdFB = new com.facebook.ads.InterstitialAd(c, id);
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Clearing the slot on error lets the next loadFBAd call retry.
                    adCaching[FSFB_NEW] = 0;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adCaching[FSFB_NEW] = 0;
                    // Marks the ad's age for the 5-hour staleness check in ShowFSAd6.
                    miliSecondsAdFetch = System.currentTimeMillis();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // A dismissed ad triggers the next load so one is ready for a later call.
                    loadFBAd();

                }

            });
            interstitialAdFB.loadAd();
        }
    }

    /**
     * Does nothing when interstitialAdFB is null, so Facebook loads only happen after InitFSAd6
     * built an instance with an ID and personalized consent. It also skips while a load is in
     * flight or an ad is already loaded.
     */
    void loadFBAd() {
        if (interstitialAdFB != null) {
            if (adCaching[FSFB_NEW] == 0 && interstitialAdFB.isAdLoaded() == false) {
                adCaching[FSFB_NEW] = 1;
                createFBAds(activity, FBplacementID, bPersonalizedAds);
            }
        }
    }

    /**
     * Loads only when an AdMob interstitial exists, is not loaded and has no request in flight.
     * Non-personalized requests carry "npa"="1" through the AdMob adapter extras.
     */
    void loadAdmobAd() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded() == false) {
                if (adCaching[FSADMOB_NEW] == 0) {
                    adCaching[FSADMOB_NEW] = 1;
                    if (bPersonalizedAds == false) {
                        Bundle bundle = new Bundle();
                        bundle.putString("npa", "1");
                        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
                        mInterstitialAd.loadAd(adRequest);
                    } else {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        mInterstitialAd.loadAd(builder.build());
                    }
                }
            }
        }
    }

}
