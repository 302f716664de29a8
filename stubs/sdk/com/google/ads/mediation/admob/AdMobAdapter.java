// Stand-in for Google Mobile Ads' AdMobAdapter (ad service SDK, not rebuilt): the class that
// extras bundles for AdMob itself are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
