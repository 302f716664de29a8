// Stand-in for Google Mobile Ads' AdSize (ad service SDK, not rebuilt).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
