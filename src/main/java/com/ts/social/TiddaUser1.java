/*
 * Sends JSON requests to a user web service over POST and keeps the latest results in public
 * fields for the game to read. Each request method builds a JSONObject and stores its string in
 * the inherited jsonData field just before calling executePostRequest with an endpoint path. A
 * non-null reply is then unpacked into fields such as pid, credits, listScore, listAds or
 * listCrossAds. Exceptions inside these calls are caught and discarded, so a failure leaves those
 * fields reset or unchanged. Because jsonData and the result fields are instance state, two calls
 * running at once on one object would share them.
 */
package com.ts.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.iharder.Base64;

////////////////////////////////////////////////////////////////////////////////////
// Communication with the .svc web service
////////////////////////////////////////////////////////////////////////////////
public class TiddaUser1 extends TiddaRestService{

	public static String strHost = "s.gamestudio.example";
	/**
	 * Scratch entry that getRichest reuses; after a successful call it refers to the last entry
	 * added to listScore.
	 */
	public score currentScore = new score();
	public List<score> listScore = new ArrayList<score>();
	/**
	 * Stays null until getProfile runs, which then always replaces it with a fresh profile before
	 * sending its request.
	 */
	public profile playerProfile = null;
	public String richRank = "";
	public boolean bValid = false; 
	/**
	 * Written by isValid from the reply even when the credentials are rejected.
	 */
	public String pid = "";// player id
	public String credits = ""; // current player credits
	public String referralKey = ""; // referral key for the thankyou
	public String referralUID = ""; // processed authtoken for calling android update referral service
	public int referralBonus = 0;// total bonus equivalent level increased
	public int referralsCount = 0;// total referrals
	
	/**
	 * The constructor copies these into the inherited username and password fields, so changing
	 * user or pass later does not change those copies.
	 */
	public String user = "user1";
	public String pass = "test";
	public int refreshTime = 20; // refresh ad time
	public int adFlag = 1; // which ad
	/**
	 * Filled by getAds from the reply's list array.
	 */
	public List<Integer> listAds = new ArrayList<Integer>();
	/**
	 * Rebuilt by getCrossAds and holding only ads that took over a cache slot, not ads that
	 * matched one already cached.
	 */
	public List <crossAdItem> listCrossAds = new ArrayList<crossAdItem>();
	
	public TiddaUser1(){
		super(strHost);
		username = user;
		password = pass;
		
	}
	
	/////////////////////////////////////////////////////
	// create account for player
	/////////////////////////////////////////////////////
	public void createAccount(String name, String uid , 
		String email, String password1, int type){
		
		// uid, email and password are Base64-encoded from their platform-default bytes, while name
		// and type go as they are. A null uid, email or password makes getBytes throw a
		// NullPointerException that passes the inner JSONException handler and is swallowed here,
		// so no request is sent.
		try
		{
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("uid", Base64.encodeBytes((uid).getBytes()));
		      jsonobj.put("name", name);
		      jsonobj.put("email", Base64.encodeBytes((email).getBytes()));
		      jsonobj.put("pass", Base64.encodeBytes((password1).getBytes()));
		      jsonobj.put("type", type);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  executePostRequest("/users.svc/Rest/account");
		
		}
		catch(Exception ex)
		{
		}
		
	}
	
	/////////////////////////////////////////////////////
	// edit player profile
	/////////////////////////////////////////////////////
	public void editProfile(String pid, String name, String city , 
				String country,String email,String password1){
		
		// Only email and password are Base64-encoded; pid, name, city and country go as plain
		// strings, with the country under the key cont.
		try
		{
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("pid", pid);
		      jsonobj.put("name", name);
		      jsonobj.put("email", Base64.encodeBytes((email).getBytes()));
		      jsonobj.put("pass", Base64.encodeBytes((password1).getBytes()));
		      jsonobj.put("city", city);
		      jsonobj.put("cont", country);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  executePostRequest("/users.svc/Rest/updateprofile");
		
		}
		catch(Exception ex)
		{
		}
		
	}	
	
	/////////////////////////////////////////////////////
	// get player profile
	/////////////////////////////////////////////////////
	public void getProfile(String pid){
		
		try
		{
		    JSONObject jsonobj = new JSONObject();
		    try {
			   jsonobj.put("pid", pid);
		  	} catch (JSONException e) {
			    e.printStackTrace();
			}
		   jsonData = jsonobj.toString();
		   
		   // Replaced before the request, so a failed call leaves blank strings rather than the
		   // previous profile. A key missing partway leaves the fields read before it filled and
		   // the rest blank.
		   playerProfile = new profile(); 	
		   JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/profile");
		   if(jsonobj1 != null)
		   {
			    playerProfile.player = jsonobj1.getString("name");
				playerProfile.city= jsonobj1.getString("city");
				playerProfile.country = jsonobj1.getString("cont");
				String password1 = jsonobj1.getString("pass");
				// Password and email come back Base64-encoded, the same way editProfile sends
				// them, and are decoded with the platform charset.
				playerProfile.password = new String(Base64.decode(password1));
				
				String email = jsonobj1.getString("email");
				playerProfile.email = new String(Base64.decode(email));
		   }
		   
		 
		}
		catch(Exception ex)
		{
		}
	}
	
	/////////////////////////////////////////////////////
	// players forgot password
	/////////////////////////////////////////////////////
	public void forgotPassword(String email){
		
		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("email", Base64.encodeBytes((email).getBytes()));
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  executePostRequest("/users.svc/Rest/password");
		
		}
		catch(Exception ex)
		{
		}
	}
	
	/////////////////////////////////////////////////////
	// player has earnt credits
	/////////////////////////////////////////////////////
	public void updateCredits(String pid, String credits1, int option){
		// The reply is ignored and the credits field is not touched, so only getCredits shows the
		// new balance.
		try
		{
			
			  JSONObject jsonobj = new JSONObject();
			  try {
				  jsonobj.put("pid", pid);
				  jsonobj.put("crd", credits1);
			      jsonobj.put("op", option);
			      
			  } catch (JSONException e) {
				  e.printStackTrace();
				  }
			
			   
			  jsonData = jsonobj.toString();
			  executePostRequest("/users.svc/Rest/credits");
			
			}
			catch(Exception ex)
			{
			}
	}
	
	/////////////////////////////////////////////////////
	// get the player's credits
	/////////////////////////////////////////////////////
	public String getCredits(String pid){
		// Reset first, so a null reply, a missing crd key or any other failure returns an empty
		// string.
		credits  = "";
		
		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("pid", pid);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/coins");
		  if(jsonobj1 != null)
		       credits = jsonobj1.getString("crd");
		
		
		}
		catch(Exception ex)
		{
		}
		
		return credits;
	}	
	////////////////////////////////////////////////////////
	// is uid and pass is valid, stores the player id
	////////////////////////////////////////////////////////
	public boolean isValid(String uid, String pass){
		
		try
		{
		  bValid = false;
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("uid", Base64.encodeBytes((uid).getBytes()));
		      jsonobj.put("pass", Base64.encodeBytes((pass).getBytes()));
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/valid");
		  if(jsonobj1 != null)
		  {
			   // pid is stored before the valid flag is checked. It is therefore set even for a
			   // rejected login, and a missing valid key leaves bValid false after pid has
			   // changed.
			   pid = jsonobj1.getString("pid");
			   // Case-insensitive match: yes, Yes or YES give true, and any other text gives
			   // false.
			   if(jsonobj1.getString("valid").compareToIgnoreCase("yes") == 0)
				   bValid = true;
			   else
				   bValid = false;
		  }
		
		
		}
		catch(Exception ex)
		{
		}
		
		
		
	  return bValid;
	}	
	
	////////////////////////////////////////////////////////
	// Richest players
	////////////////////////////////////////////////////////
	public void getRichest(String pid){
		
		   try
			{
				
			    JSONObject jsonobj = new JSONObject();
			    try {
				   jsonobj.put("pid", pid);
			  	} catch (JSONException e) {
				    e.printStackTrace();
				}
			   jsonData = jsonobj.toString();
			   
			   // Cleared before the request, so a failure leaves an empty list. An exception
			   // partway through the array keeps only the entries parsed before it.
			   listScore.clear();
			   JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/richest");
			   
			   if(jsonobj1 != null)
			      {
				    richRank = jsonobj1.getString("rank");
				    JSONArray list = jsonobj1.getJSONArray("list");
					if(list != null)
					{
						for( int i = 0 ; i < list.length(); i++){
							
							JSONObject jsonObject = list.getJSONObject(i) ; 
							if(jsonObject != null)
							{
								currentScore = new score();
								currentScore.player = jsonObject.getString("name") ;
								currentScore.city = jsonObject.getString("city") ;							
								currentScore.country = jsonObject.getString("cont") ;
								String sCoins = jsonObject.getString("scr");								
								// Parsed as a long and widened into the float score field. For
								// example "1500" becomes 1500.0f, while non-numeric text throws
								// and stops all further parsing.
								currentScore.score = Long.parseLong(sCoins);
								listScore.add(currentScore);

							}
						}
					}			
				}
			
			}
			catch(Exception ex)
			{
			}
			
			
	}
	
	////////////////////////////////////////////////////////////////	
	// get ad settings
	////////////////////////////////////////////////////////////////
	public void getAds(String game, int ver){

		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("game", game);
		      jsonobj.put("f", ver);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  Log.d("Tidda ADS","gettings ad settings");
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/ads1");
		  if(jsonobj1 != null)
		  {
		  
			   // Written before the list is read, so these change even when the list then fails.
			   refreshTime =  jsonobj1.getInt("t");
			   adFlag =  jsonobj1.getInt("f");
			   JSONArray list = jsonobj1.getJSONArray("list");
			   if(list != null)
			   {
					// Cleared only here, so a reply without a usable list keeps the previous ad
					// ids.
					listAds.clear();
					Log.d("Tidda ADS",jsonobj1.toString());
					for( int i = 0 ; i < list.length(); i++){							
						listAds.add(list.getInt(i));
					}
					
			   }	
		  }
		  else
		  {
			  Log.d("Tidda ADS","Unable to get settings");
		  }
		}
		catch(Exception ex)
		{
		}
		
		
	
	}

	////////////////////////////////////////////////////////////////
	// cross promotion ads
	// loops from 1 to 4 cached ad 
	////////////////////////////////////////////////////////////////
	public class crossAdItem{		
		public String image;
		public String url;
		public String id;
		/**
		 * True once this slot has been matched by, or reassigned to, an ad in the current
		 * getCrossAds reply; slots still false are free to be overwritten.
		 */
		public boolean bVisited; // use for matching
		/**
		 * Slot number 1 to 4, naming both the crossadjson preference key and the crossad image
		 * file.
		 */
		public int index; //current index
	};
	/**
	 * Syncs up to four cached ads, kept as JSON under crossadjson1 to crossadjson4 in the crossad
	 * preferences, with the server's list. A cached ad whose url reappears keeps its slot. Each
	 * new url takes over a slot not matched in this reply, gets its image saved as
	 * crossad<slot>.png and its JSON stored in the slot, and the server's stamp is saved too.
	 */
	public void getCrossAds(Activity _act,String country,String stamp,int orientation){
		
		SharedPreferences prefs = _act.getSharedPreferences("crossad", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("code", _act.getPackageName());
			  jsonobj.put("con", country);
		      jsonobj.put("stamp", stamp);
		      jsonobj.put("orient", orientation);
		      jsonobj.put("ver", games.DownloadStore);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		  jsonData = jsonobj.toString();
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/crossad");
		  if(jsonobj1 != null)
		  {
			  // reference folder
				final String folder = TiddaUtility.getFilePath(_act) + "/";
				
				/////////////////////////////////////////
				// get cross ad settings
				/////////////////////////////////////////
				JSONArray list = jsonobj1.getJSONArray("list");
				if(list != null)
				{
					listCrossAds.clear();
					// cached ads keyed by url
					 Hashtable<String, crossAdItem> htAds = new Hashtable<String, crossAdItem>();
					
				     // fill the table from the cached ads
					 for(int i = 1; i <= 4; i++)
					 {
				       // An empty or malformed slot makes the JSONObject constructor throw,
				       // leaving that slot out of the table. Only slots that already hold parsable
				       // JSON can be reused below.
				       String json1 = prefs.getString("crossadjson" + i, "");
					   try {
							
						crossAdItem item = new crossAdItem();
			    		JSONObject jsonitem = new JSONObject(json1);
			    		String url1 = jsonitem.getString("url");
			    		item.image = jsonitem.getString("image");
			    		item.url = url1;
			    		item.id = jsonitem.getString("id");
			    		item.index = i;
			    		item.bVisited = false;
			    		// Keyed by url, so two slots with the same url collapse into one entry and
			    		// the later slot wins.
			    		htAds.put(url1, item);
			    		
			    	   } catch (Exception e) {
			    		e.printStackTrace();
					    }
					 }
					 
					 List<Integer> unmatched = new ArrayList<Integer>(); // indexs not matched
					 // Example: slots hold urls A, B, C and D and the reply lists B then E. B's
					 // slot is marked visited and E's position, 1, goes into unmatched.
					 for(int i = 0 ; i < list.length(); i++){
						 
						 JSONObject jsonItem = list.getJSONObject(i);
						 String url1 = jsonItem.getString("url");
						 crossAdItem matchedItem = htAds.get(url1);
						 if(matchedItem != null)
						 {
							 matchedItem.bVisited = true;
						 }
						 else
							 unmatched.add(i);
						 
					}
					
					//////////////////////////////////////////////////////////
					// put the unmatched ads into unused cache slots
					////////////////////////////////////////////////////////
					 for( int i = 0 ; i < unmatched.size(); i++){							
						 int index = unmatched.get(i);
						 if(index < list.length())
						 {
							JSONObject jsonItem = list.getJSONObject(index);
							// Free slots are found in Hashtable key order, not slot order.
							// Continuing the example, E takes whichever of A, C or D comes first.
							Object[] objs = htAds.keySet().toArray();
							crossAdItem item = null;
							for(int k = 0 ; k < objs.length; k++){
								item = htAds.get(objs[k]);
								if(item != null && item.bVisited == false)
									break;								
							}
							// Checked again because the loop leaves item at the last entry even
							// when every slot was visited. With no free slot the new ad is
							// dropped.
							if(item != null && item.bVisited == false)
							{
								item.image = jsonItem.getString("image");
								item.url = jsonItem.getString("url");
					    		item.id = jsonItem.getString("id");
					    		item.bVisited = true; 
					    		
					    		
								// alright save the image
								String image = "crossad" + item.index + ".png";
								int index1 = item.index;
								String jsonKey = "crossadjson" + index1;
								// Read before the slot is overwritten, so Crosspromotion.htJson
								// gets the slot's previous JSON while the preferences get the new
								// one.
								String json1 = prefs.getString(jsonKey, "");
								String imagePath = folder + image;
								try
								{
									// Returns at once because the download runs on its own thread,
									// so the file may not exist yet when the item is listed.
									TiddaUtility.SaveImageFromWeb(item.image,imagePath);
									
									Crosspromotion.htJson.put(jsonKey, json1);
									Log.d("Tidda ADS crossadjson " + index1,jsonItem.toString());
									// keep json to display once after
									edit.putString("crossadjson" + index1,jsonItem.toString());
								   
								}
								catch(Exception ex)
								{
								}
								listCrossAds.add(item);
							}
						 }
					 }
			
				}
				/////////////////////////////////////////////////////////////
				edit.putString("stamp", jsonobj1.getString("stamp"));
				
		  }
		  else
		  {
			  Log.d("Tidda cross ADS","Unable to get settings");
		  }
		}
		catch(Exception ex)
		{
		}

		 // Placed after the catch so edits staged before a failure, such as rewritten slots, are
		 // still written. After a null reply nothing was staged.
		 edit.commit();
 
	
	}
	
	/**
	 * Reports an ad click, with flag sent under the store key; the reply is checked only for null
	 * to log a failure.
	 */
	public void updateCrossAds(String code,String con,String id,int flag){
		
		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("code", code);
			  jsonobj.put("con", con);
		      jsonobj.put("id", id);
		      jsonobj.put("store", flag);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		  jsonData = jsonobj.toString();
		  Log.d("Tidda cross ADS","updating ad click");
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/updatecrossad");
		  if(jsonobj1 != null)
		  {
		
		  }
		  else
		  {
			  Log.d("Tidda cross ADS","Unable to get update");
		  }
		}
		catch(Exception ex)
		{
		}
				 

	}
	
	////////////////////////////////////////////////////////////////	
	// get referral key which is also the authkey
	////////////////////////////////////////////////////////////////
	public void getReferralKey(String game){

		
		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("game", game);
		      
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  Log.d("Tidda user","gettings referral key");
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/key");
		  if(jsonobj1 != null)
		  {
		      // If uid is missing, key has already been updated while uid keeps its old value.
		      referralKey =  jsonobj1.getString("key");
		      referralUID =  jsonobj1.getString("uid");		      
		  }
		  else
		  {
			  Log.d("Tidda ADS","Unable to get referral key");
		  }
		}
		catch(Exception ex)
		{
		}

	}
    ////////////////////////////////////////////////////////
    // get referral bonus
    ///////////////////////////////////////////////////////
	public void getReferralBonus(String game,String key){

		
		try
		{
			
		  JSONObject jsonobj = new JSONObject();
		  try {
			  jsonobj.put("game", game);
			  jsonobj.put("key", key);
		      
		  } catch (JSONException e) {
			  e.printStackTrace();
			  }
		
		   
		  jsonData = jsonobj.toString();
		  Log.d("Tidda user","gettings referral bonus");
		  JSONObject jsonobj1 = executePostRequest("/users.svc/Rest/bonus");
		  if(jsonobj1 != null)
		  {
		      referralBonus =  jsonobj1.getInt("bonus");
		      referralsCount =  jsonobj1.getInt("count");
		                   
		  }
		  else
		  {
			  Log.d("Tidda ADS","Unable to get bonus");
		  }
		}
		catch(Exception ex)
		{
		}

	}
	////////////////////////////////////////////////////////
	// player profile
	////////////////////////////////////////////////////////
	public class profile{
		/**
		 * Inner, non-static class, so creating one needs a TiddaUser1 instance.
		 */
		public String player = "";
		public String city = "";
		public String country = "";
		public String email = "";
		public String password = "";
		
	}
	
   ////////////////////////////////////////////////////////
	// leaderboard score entry
	////////////////////////////////////////////////////////
	public class score{
		public float score = 0;
		public String player = "";
		public String city = "";
		public String country = "";
	}
	
}
