/*
 * Shows a Facebook Audience Network banner inside the shared parentView as one entry in the
 * TiddaAds rotation. initAd builds, attaches and loads the AdView; onAdLoaded marks the ad
 * available and shows it; stopAd and resumeAd toggle bStop, which gates refreshAd.
 */
package com.ts.ads;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBannerAd extends TiddaAds implements AdListener {

	private AdView mBanner = null;
	boolean bStop = false;
	/**
	 * Returns bStop, so showNextAd(true) reloads this banner only while it is not stopped.
	 */
	@Override
	public boolean isAdEnabled() {
		return bStop;
	}
	@Override
	public void refreshAd() {
		if(!bStop)
			mBanner.loadAd();
	}

	@Override
	public void showAd() {
		// This also hides mBanner itself, so it is made visible again below.
		HideAllView();		
		mBanner.bringToFront();
		mBanner.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public void stopAd() {
		bStop = true;
	}
	@Override
	public void resumeAd() {
		bStop = false;
	}
	@Override
	public void hide() {
		if(mBanner != null)
			mBanner.setVisibility(View.INVISIBLE);
		
	}	

	@Override
	public void initAd() {
		// Needs setParentView first, because context and parentView are read here.
		mBanner = new AdView(context, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		mBanner.setAdListener(this);		
		parentView.addView(mBanner,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mBanner.setBackgroundColor(Color.TRANSPARENT);
		mBanner.loadAd();
	}
	
	@Override
	public void onAdLoaded(Ad ad) {
		Log.d("FB ad", "ad fetched");
		adAvailable = true;
		showAd();
	}

	@Override
	public void onError(Ad ad, AdError error) {
		Log.d("FB ad", "ad fetch failed : " + error.getErrorMessage() );
		adAvailable = false;
	}
	@Override
	public void onAdClicked(Ad ad) {
		
	}
	@Override
	public void onLoggingImpression(Ad ad) {
		
	}
}
