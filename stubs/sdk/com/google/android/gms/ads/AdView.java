// Stand-in for Google Mobile Ads' banner AdView (ad service SDK, not rebuilt): a plain view that
// keeps the last request it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** Kept by this stand-in so that a test can see what was asked for. */
    public AdRequest getRequest() {
        return request;
    }
}
