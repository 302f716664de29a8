/*
 * Rotates banner ads from several networks through one shared FrameLayout, keeping all state in
 * static fields. setParentView stores the Activity and container. startAdsNew fills listKeys and
 * schedules a timer task that posts showNextAd(true) to the UI thread every refreshInterval
 * seconds. showNextAd maps each listAds entry to a key in listKeys, then to an instance in adList,
 * and either refreshes or shows that ad. Subclasses override the empty hooks such as initAd,
 * showAd and hide.
 */
package com.ts.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ts.social.TiddaUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TiddaAds {

	public static String FACEBOOK = "facebook";
	
	public static int refreshInterval = 30;
	public static FrameLayout parentView = null;
	/**
	 * Maps network keys such as FACEBOOK or HEYZAP to their ad instances; showNextAd and the hide
	 * helpers read it.
	 */
	public static Hashtable<String,TiddaAds> adList = new Hashtable<String,TiddaAds>();
	private static int nAd = 1;
	public static int[] adOnOff = new int[9];
	private static WebView viewAd; 
	public static Timer timer = new Timer();	
	public static Timer timerNew = new Timer();	
	static Timer timer1;
	public static BroadcastReceiver networkStateReceiver = null;
	static Activity context;
	/**
	 * One-based positions into listKeys, in rotation order; nCurrentIndex is the next position to
	 * read in this list.
	 */
	public static List<Integer> listAds = new ArrayList<Integer>();
	public static int nCurrentIndex = 0;
	public static List<String> listKeys = new ArrayList<String>();
	
	
	/**
	 * Picks the ad at nCurrentIndex and advances with wraparound. With listKeys set by startAdsNew
	 * and listAds [3,1] at index 0, entry 3 becomes key index 2, FACEBOOK, and nCurrentIndex moves
	 * to 1. An index outside listKeys, or a key with no instance, falls back to HEYZAP. A true
	 * refresh reloads the ad; a false one shows it when available.
	 */
	static void showNextAd(boolean refresh)
	{
		// Does nothing until startAdsNew or the connectivity receiver sets bAdStarted.
		if(!bAdStarted)
			return;
		
		// Guards against listAds having shrunk since the last call.
		if(nCurrentIndex > listAds.size() - 1)
			nCurrentIndex = 0;
		int nIndex = listAds.get(nCurrentIndex);
		nCurrentIndex++;		
		if(nCurrentIndex > listAds.size() - 1)
			nCurrentIndex = 0;
		
		TiddaAds ad = null;
		nIndex--;//as index > 1
		boolean bKnownIndex = nIndex >= 0 && nIndex < listKeys.size();
		if(bKnownIndex)
			ad=  adList.get(listKeys.get(nIndex));
		if(ad == null)
			ad=  adList.get(HEYZAP);
		if(ad!=null)		
		{
			if(refresh)
			{
				if(!ad.isAdEnabled())
				{
					Log.w("new ad: ", "index refresh ad" + (bKnownIndex ? listKeys.get(nIndex) : HEYZAP));
					ad.refreshAd();
				}
			}
			else
			{
				if(ad.isAdAvailable()) //show ad if ad available
				{
					// Steps back so the same entry is picked again on the next call; from 0 this
					// wraps to the last entry.
					nCurrentIndex--;
					if(nCurrentIndex < 0)
						nCurrentIndex = listAds.size() -1;
					ad.showAd();
				}				
			}
		}
	}
	public boolean isAdEnabled() {
		return true;
	}
	public void refreshAd()
	{		
	}
	
	public boolean isAdAvailable()
	{
		return adAvailable;
	}
	
	public void showAd()
	{		
	}
	
	public void stopAd()
	{		
	}
	public void resumeAd()
	{		
	}	
	public static String MILLENIAL = "millenial";
	
	public static String SOMAADS = "somaato";
	public static String GREYSTRIPE = "greystripe";		
	public static String MOBFOX = "mobfox";	
	public static String MDOTM = "mdotm";
	public static String HEYZAP = "heyzap";
	
	public boolean adAvailable = true; 	
	
	private static class rotateAdsNew extends TimerTask
	{	
		/**
		 * Runs on the Timer thread, so the view work is posted to the Activity's UI thread.
		 */
		public void run() {
			
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNextAd(true);
					}				
				});
		}   
	}	
	
	// The rotation now scheduled; a new start cancels it
	static rotateAdsNew rotation;
	static String strAdCode = "";
	static String strAdURL = "";
	/**
	 * Returns without scheduling when listAds is empty. Timer.schedule throws on a period of zero
	 * or less, so with an interval of 0 the catch absorbs the error and no rotation starts.
	 */
	public static void startAdsNew(String _strAdCode, int interval)
	{
		int nAdSize = listAds.size();
		if(nAdSize == 0)
			return;
		listKeys.clear();	
		
		
		// Keys in this order make listAds values 1 and 2 mean HEYZAP and 3 to 5 mean FACEBOOK.
		listKeys.add(HEYZAP);
		listKeys.add(HEYZAP);
		
		listKeys.add(FACEBOOK);
		listKeys.add(FACEBOOK);
		listKeys.add(FACEBOOK);
		

		strAdCode = _strAdCode;
		bAdStarted = false;
		refreshInterval = interval;
		bAdStarted = true;
		rotateAdsNew ran = new rotateAdsNew();
		try
		{
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}		
			// Cancelling the previous task keeps a second call from running two rotations on
			// timerNew.
			if(rotation != null)
				rotation.cancel();
			rotation = ran;
			// First run after 5 seconds, then every refreshInterval seconds; an interval of 30
			// gives 30000 ms.
			timerNew.schedule(ran, 5000,refreshInterval * 1000);
		}
		catch(Exception e)
		{
		}	
	}	
	
	
	static boolean bIgnoreUrl;
	public void destropAd() {
		
	}
	
	public static void unregister()
	{
		if(networkStateReceiver != null)
		{
			context.unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}		
	}
	private static boolean checkInternerConnectivity()
	{
		// When offline, registers a receiver that sets bAdStarted on reconnect and, on loss,
		// clears it and hides all ads; unregister removes it.
		if(TiddaUtility.isNetworkConnected(context) == false)
		{
			 networkStateReceiver = 
						 new BroadcastReceiver(){
							 @Override
							 public void onReceive(Context context, Intent intent) {

								 Log.d("network", "Networkboardcast receiver");
								 
								 // True when the broadcast reports that no network is available.
								 boolean bCon = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

								TiddaAds.context.runOnUiThread(new Runnable() 
								{

									@Override
									public void run() 
									{
										if(bAdStarted == false && bCon == false)
										{
											bAdStarted = true;
											Log.d("network", "started");
										}
										else
											if(bCon && bAdStarted)
											{
											bAdStarted = false;
											 HideAllView();		
											}
									}									
									
								});

							 }
						 };

						 IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
						 context.registerReceiver(networkStateReceiver , intentFilter);		
				return false;
		}
		return true;
		
	}
	
	static boolean bAdStarted = false;
	static int adIndex = 1;

	public static void setParentView(Activity _context, int id)
	{
		context = _context;
		// The id must name a FrameLayout, since the result is assigned to parentView.
		parentView = context.findViewById(id);
		
	}
	
	public void initAd()
	{}
	
	static int nTimes=0;
	static int nClickValue = 0;
	static int nInterval = 0;

	static Random rd = new Random();
	static public void setParentView(Activity _context, FrameLayout layout) 
	{
		context = _context;
		parentView = layout;		
	}

	static public void setParentView(Activity _context, int id,int interval ) 
	{		
		refreshInterval = interval;
		context = _context;
		parentView = context.findViewById(id);		
	}

	public static void setRefreshInterval(int interval) 
	{		
		refreshInterval = interval;		
	}	
	
	public void hide()
	{
		
	}
	public static void HideAllView()
	{
		for(Map.Entry<String,TiddaAds> entry : adList.entrySet())
		{
			entry.getValue().hide();
		}
	}
	
	/**
	 * Compares by reference, so only that exact instance stays visible.
	 */
	public static void HideAllViewExcept(TiddaAds adToExcept)
	{
		for(Map.Entry<String,TiddaAds> entry : adList.entrySet())
		{
			TiddaAds ad = entry.getValue();
			if(ad != adToExcept)
				ad.hide();
		}
	}	
	
	static int nMill = 1;
	static boolean bParse =false;
	protected static void parseAdConfig()
	{

		// Resets every slot, then switches on only slots 2 and 4.
		for(int i = 0 ; i < adOnOff.length; i++)
		{
			adOnOff[i] = 0;
		}
		
		adOnOff[2] = 1;
		adOnOff[4] = 1;
	}
	
	
	public static void showHouseWebAd(Activity activity, boolean bshow, int nId, String _strId)
	{
 	   // Loads the page for _strId into an existing WebView only when bshow is true and a network
 	   // is connected; otherwise the view is just hidden.
 	   WebView view = activity.findViewById(nId);
 	   if(bshow && TiddaUtility.isNetworkConnected(activity))
 	   {
 	   	view.getSettings();
 	   	String strUrl = "http://s.studio.example/ads.aspx?type=2&id=" + _strId;
 	   	view.loadUrl(strUrl);
 	   	view.setVisibility(View.VISIBLE);
 	   }
 	   else
 		   view.setVisibility(View.INVISIBLE);
	}	
	
    public static void showHouseAd(Activity activity, boolean bshow, int nId, String _strId)
    {
		
		// Each call with bshow true adds a new WebView to the layout; the page load starts even
		// when offline, but the view stays invisible then.
		FrameLayout layout = activity.findViewById(nId);
    	
      if(bshow)
      {
      	WebView view;
      	view = new WebView(activity);
      	String strUrl = "http://s.studio.example/ads.aspx?type=2&id=" + _strId;
      	view.loadUrl(strUrl);
		layout.addView(view);
		
		if(TiddaUtility.isNetworkConnected(activity))
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
      }
      
    }		 	 
}
