/*
 * Keeps cross-promotion ad data in the crossad shared preferences and in image files copied from
 * the app's assets. getCrossAds returns early if a fetch succeeded within the refresh window.
 * Otherwise it seeds default images and per-slot JSON through CheckFiles, fetches ads through
 * TiddaUser1 on a timer thread and stamps date_launch on success. getLaunchUrl reads a slot's JSON
 * from the htJson cache or the preferences. updateClick reports clicks on its own thread, and
 * copyUserFile installs a default profile picture.
 */
package com.ts.social;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Crosspromotion {

	/**
	 * Entries here, keyed crossadjson plus the ad id, take precedence over the stored preferences
	 * in getLaunchUrl.
	 */
	public static Hashtable<String,String> htJson=new Hashtable<String,String>();
	
	public List<TiddaUser1.crossAdItem> listCrossAds=new ArrayList<TiddaUser1.crossAdItem>();
	
	/**
	 * For adid 2 the key is crossadjson2, which CheckFiles seeds with the second package name of
	 * its list as url. An empty value, bad JSON or a missing url all fall through to the fixed
	 * default.
	 */
	public static String getLaunchUrl(Activity act, int adid)
	{	
		String jsonStr = "";
		String strJsonTag = "crossadjson" + adid;
		
		if(htJson.size()>0 && htJson.containsKey(strJsonTag)){
			jsonStr = htJson.get(strJsonTag);
		}else{
			SharedPreferences pref = act.getSharedPreferences("crossad",0);
			jsonStr =	pref.getString(strJsonTag, "");
		}
		
		if(jsonStr.compareTo("")!=0){
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				return jObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return "com.ts.grogiworld";
	}
	
	public static void getCrossAds(final Activity act)
	{ 
		final SharedPreferences pref = act.getSharedPreferences("crossad",0);
		// Written only after a successful fetch; 0 means none has succeeded yet.
		long time_stamp = pref.getLong("date_launch", 0);
		int init_date = 0; 
		if(time_stamp==0){
			init_date=1;
		}
		final String stmp = pref.getString("stamp", "");
		// Refresh window in hours, at least 3; the default of 24 gives 86,400,000 ms.
		int nTime = pref.getInt("reftime", 24);
		if(nTime<3)
			nTime=3;
		// Skips only when inside the window, a launch time exists and a stamp is stored, so the
		// first run always fetches.
		if(System.currentTimeMillis() < time_stamp + (nTime*60*60*1000) && init_date==0 && stmp.compareTo("")!=0)
			return;
		
			// The country is cached on first use; an empty locale country becomes EN.
			String strCont = pref.getString("cont", "");
			if("".equals(strCont)){
				 SharedPreferences.Editor editor = pref.edit();
				 strCont = act.getResources().getConfiguration().locale.getCountry();
				 if("".equals(strCont))
					 strCont="EN";
				 editor.putString("cont",strCont);
				 editor.commit();
			} 
			final String country = strCont; 
			// Runs on the calling thread before the fetch is scheduled, so default slots exist
			// even if the fetch fails.
			CheckFiles(act); 
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int w=metrics.widthPixels;
			int h=metrics.heightPixels;
			
			// 1 when height exceeds width, else 2, so a square screen counts as 2.
			int nOrient=1;
			if(h>w)
			{
				nOrient=1;
			}else{
				nOrient=2;
			}
			final int orientation=nOrient;
		 
	    	// Runs on the Timer's thread after 4000 ms. On failure date_launch stays unchanged, so
	    	// the next call fetches again.
	    	TimerTask task = new TimerTask() { 
				@Override
				public void run() { 
		    		 TiddaUser1 usr=new TiddaUser1();
		    		 usr.getCrossAds(act, country, stmp,orientation); 
		    		 if(usr.status.compareToIgnoreCase("success")==0)
		    		 {
		    			 SharedPreferences.Editor editorq = pref.edit();
			    		 editorq.putLong("date_launch", System.currentTimeMillis());
			    		 editorq.commit();
		    		 }
				} 
			}; 
			Timer timer = new Timer();
			timer.schedule(task, 4000); 
	}
	
	/**
	 * An empty country is sent as OTH here, not EN as in getCrossAds; the result of the report is
	 * ignored.
	 */
	public static void updateClick(final Activity act, final String adid, final int id)
	{ 
		String strCN = act.getResources().getConfiguration().locale.getCountry();
		if("".equals(strCN))
			strCN = "OTH";
		 final String cont = strCN;
		Thread t = new Thread(){
			public void run(){
				 TiddaUser1 usr=new TiddaUser1();
		    	 usr.updateCrossAds(act.getPackageName(), cont,adid, id);
			}
		}; 
		t.start();
	}
	
	public static void CheckFiles(Activity act)
	{
		
		
		String strDest = TiddaUtility.getFilePath(act);

		List<String> listUrl = new ArrayList<String>();
		listUrl.add("com.ts.colorrush");
		listUrl.add("com.ts.bubbleshift");
		listUrl.add("com.ts.dominoes");
		listUrl.add("com.ts.bubbleshooter");
		

		// The bound of 4 must match listUrl's size. Slot i+1 pairs crossad(i+1).png with listUrl
		// entry i, and each slot has its own try, so one failure does not stop the rest.
		for (int i = 0; i < 4; i++) {
			String strAdfiledest = strDest + "/crossad" +(i+1)+ ".png";
			try {
				copyFile(act, "ads1/crossad" + (i+1) + ".png", strAdfiledest,listUrl.get(i),(i+1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try
		{
			// nInx 0 copies these images without writing any preference entry.
			copyFile(act, "ads1/adbar1.png", strDest + "/adbar1.png",  "",0);
			copyFile(act, "ads1/adclose1.png", strDest + "/adclose1.png",   "",0);
			copyFile(act, "ads1/crossadmain1.png", strDest + "/crossadmain1.png",  "",0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns before touching preferences when the file exists. The default JSON is therefore
	 * written only on the first copy, and an existing entry is left as is.
	 */
	public static void copyFile(Activity act, String filename, String outFile,String id,int nInx){
		
		if(new File(outFile).exists())
			return;
		
		  AssetManager assetManager = act.getAssets(); 
		  InputStream inAsset=null; 
		  try { 
		  inAsset = assetManager.open(filename); 
		  BufferedInputStream in = new BufferedInputStream(inAsset); 
		   
		   
		  FileOutputStream out = new FileOutputStream(outFile); 
		  int d; 
		  while((d=in.read())!=-1){ 
		   out.write(d); 
		  } 
		  out.close(); 
		  } catch (IOException e) {
		   e.printStackTrace(); 
		  }
		  
		  // Runs even when the copy above failed, since its IOException is caught; the same id
		  // fills both url and id.
		  if(nInx>0)
		  {
			  SharedPreferences pref = act.getSharedPreferences("crossad",0);
		  
			  SharedPreferences.Editor editor = pref.edit();
		  
			  JSONObject jObj =new JSONObject();
			  try {
				jObj.put("image", "");
				jObj.put("url", id);
				jObj.put("id", id);
				jObj.put("indx", nInx);
				
			  } catch (JSONException e) {
				e.printStackTrace();
			  }
		
			  editor.putString("crossadjson" + nInx, jObj.toString()); 
			  editor.commit();
		  }
	}
	
	
	/**
	 * 1 forces the profile picture to be overwritten; any other value copies it only when it is
	 * missing.
	 */
	public static void copyUserFile(Activity act, int nInx)
	{	
		 if(nInx==1)
		 {
			 CheckFiles1(act,1); 
		 }else{
			 CheckFiles1(act,0); 
		 }
		
		
	}
	
	public static void CheckFiles1(Activity act,int force)
	{
		String strDest = TiddaUtility.getFilePath(act);   

		try
		{
			copyUserFile1(act, "ads1/profile_pic.png", strDest + "/profile_pic.png",  force);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void copyUserFile1(Activity act, String filename, String outFile,int force){
		
		if(force==0 && new File(outFile).exists())
			return;
		
		  AssetManager assetManager = act.getAssets(); 
		  InputStream inAsset=null; 
		  try { 
		  inAsset = assetManager.open(filename); 
		  BufferedInputStream in = new BufferedInputStream(inAsset); 
		   
		   
		  FileOutputStream out = new FileOutputStream(outFile); 
		  int d; 
		  while((d=in.read())!=-1){ 
		   out.write(d); 
		  } 
		  out.close(); 
		  Log.d("saving file %s",filename);
		  
		  } catch (IOException e) {
		   e.printStackTrace();
		   Log.d("exception %s",e.getMessage());
		  }
		   
		   
	}
}
