/*
 * Holds process-wide static state for a score feature and runs its network work on one-shot Timer
 * threads. setParams stores the context, database path, game name and listeners, then getUniqueID
 * loads the player record through gamePlayerdb and copies its devID into devKey. Each
 * updateTopScore variant checks devKey first: if it is empty, it calls retrieveUniqueID, which
 * lets only one key request run at a time through TiddaScore1. Otherwise it fetches or posts
 * through TiddaScore2 and keeps the rank text and the listAhead list. The
 * showNotificationRankImproved variants throttle with notificationCount. Once the player's score
 * beats the first entry of listAhead, they drop that entry and post the score again.
 */
package com.ts.social;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.ts.utility.gamePlayerdb;
import com.ts.utility.usageDB;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class scoreMain extends TabActivity {
	/**
	 * Set by setParams. getUniqueID, updatePlayerID and the backup timer pass it to
	 * gamePlayerdb.init, so setParams must run before them.
	 */
	public static Context context = null;
	public static boolean bShowAds=true;
	
	public static String gameName = "";
	
	
	
	
	/**
	 * setParams and onCreate also copy this into usageDB.dbPath. Every gamePlayerdb load in this
	 * class reads from this path.
	 */
	public static  String DBPath="";
	public static String gameScore = "";
	
	/**
	 * Empty means no player key yet. While it stays empty, every updateTopScore variant returns
	 * early and calls retrieveUniqueID.
	 */
	public static String devKey = "";
	public static String pid="";
	
	public static int conversionRate = 100;
	public static int defaultCredits = 300;
	
	/**
	 * The last rank string returned by the server, or empty after a reset or a failed request. It
	 * is written from timer threads or UI threads.
	 */
	public static  String myRankText = "";
	
	
	public static boolean bScheduleBackup=false;

	public static boolean bRichest=true;
	
	/**
	 * Taken from the last successful TiddaScore2 reply. The notification methods treat element 0
	 * as the next score to beat and remove it once it is beaten.
	 */
	public static List<TiddaScore2.score> listAhead = null;
	
	/**
	 * Player record shared by the static methods. It is created lazily by getUniqueID or
	 * updatePlayerID.
	 */
	static gamePlayerdb oScore;
	
	
	/**
	 * Set while a key request runs, so retrieveUniqueID schedules no second one. It is cleared
	 * only when the reply status is not success.
	 */
	static boolean bRequestSend=false;
	/**
	 * Call counter used to throttle the rank checks. It is reset to zero each time a check
	 * actually runs.
	 */
	static int notificationCount = 0;
	
	public static ScoreRecoverListner listner=null;
	public static ScoreListner scoreListner = null;
	
	/**
	 * Must be called before the other static methods, because it sets the context and DBPath they
	 * pass on. It ends by loading the player record, so devKey then holds the stored key, possibly
	 * empty.
	 */
	public static void setParams(String dbPath, String gameTitle,String game_name, Context con, ScoreRecoverListner mylistner, ScoreListner scoreListnerInterface)
	{
		context = con;
		gameName = game_name;
		listner=mylistner;
		scoreListner = scoreListnerInterface;
		
		DBPath=dbPath;
		usageDB.dbPath = DBPath;
		
		getUniqueID();
		
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before any content is set, so this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                 									WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		TabHost tabHost = getTabHost();
		// Initialize Score Database.
		gamePlayerdb.init( this , DBPath);
		usageDB.dbPath = DBPath;
		usageDB.init( this , DBPath);
		
		pid = usageDB.getValue("pid","");
		
		tabHost.setCurrentTab(0);		  
	}   
	
	public static String getUniqueID(){
		gamePlayerdb.init( context,DBPath);
		
		if(oScore==null){
			oScore = new gamePlayerdb();
		}
		oScore.loadPlayerInfo(DBPath);
		// A record that has a name but no devID gets the name as its devID and is saved, so such a
		// record still yields a non-empty key.
		if(oScore.devID.compareTo("")==0 && oScore.name.compareTo("")!=0 ){
			oScore.devID = oScore.name;
			oScore.updateScore();
			
		}
		devKey = oScore.devID;

		return devKey;
		
	}
	/**
	 * Stores an id obtained elsewhere as devKey and in the player record, then passes statusMsg to
	 * the score listener. If no record is loaded yet, it is first initialised with
	 * scoreMain.context.
	 */
	public static void updatePlayerID( Context context,String id, String statusMsg){
		if(oScore==null){
			gamePlayerdb.init( scoreMain.context,DBPath);
			
			oScore = new gamePlayerdb();
			oScore.loadPlayerInfo(DBPath);
			
			
		}
		devKey = id;
		oScore.devID = devKey;
		oScore.updateScore();
		
		if(scoreListner!=null){
			scoreListner.updateScore(statusMsg);
		}
	}

	
	/**
	 * Schedules one background attempt, 5 ms later, to fetch a key while devKey is empty. On
	 * success with a non-empty deviceID, the key goes into devKey and the player record. A
	 * non-success status clears bRequestSend so a later call can retry.
	 */
	public static void retrieveUniqueID(){
		// Check if the call is already send.
		if(bRequestSend){
			return;
		}
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				timer.cancel(); // one run: the timer's thread ends after it
				
				// Checked again on the timer thread, because devKey may have been set between
				// scheduling and running.
				if(devKey.compareToIgnoreCase("")==0){
					bRequestSend = true;
					// Getting free key.
					TiddaScore1 scr = new TiddaScore1();

					scr.getKeyValue(gameName);
					// Check for status.
					if(scr.status.compareToIgnoreCase("success")==0){
						if(scr.deviceID!=null){
							if(scr.deviceID.compareTo("")!=0) {
								// Found the right id.
								devKey = scr.deviceID;
								oScore.devID = devKey;
								oScore.updateScore();
							}
						}
					}
					else{
						bRequestSend = false;
					}
				}
								
				return;
			}
		},5);
	}
	
	/**
	 * Keeps the last run time in usageDB under "bscheduele", in milliseconds. The first call
	 * stores the current time and schedules nothing. A later call reloads the player record 10 s
	 * later once 86,400,000 ms (24*60*60*1000) have passed. For example, stored 1,000,000 means
	 * the next run happens at 87,400,000 or later.
	 */
	public static void ScheduleBackup(){
		bScheduleBackup = true;
		
		Long scheduleTime = Long.parseLong(usageDB.getValue("bscheduele","0"));
		if(scheduleTime==0){
			scheduleTime = System.currentTimeMillis();
			usageDB.updateValue("bscheduele", ""+scheduleTime);
		}
		//after 1 day
		if(System.currentTimeMillis()>=scheduleTime + ( 24*60*60*1000L)){
			// The new time is stored before scheduling, so further calls within the next day do
			// nothing.
			usageDB.updateValue("bscheduele", ""+System.currentTimeMillis());
			
        	final Timer timer = new Timer();
			
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					timer.cancel(); // one run: the timer's thread ends after it
					
					gamePlayerdb.init( context,DBPath);
					
					oScore = new gamePlayerdb();
					oScore.loadPlayerInfo(DBPath);

	        		
				}
			},10000);
			
		}
	}
	
	/**
	 * With nSubmit 0, the views and the rank are cleared and the current rank is fetched; any
	 * other value posts scr1. The request runs on a Timer thread, and the views are written
	 * through actvty.runOnUiThread because Android views may only be touched on the UI thread.
	 * When starPlayer1 is given, it shows myRank on success and the error text on failure; without
	 * it, starPlayer shows the error.
	 */
	public static void updateTopScore(final Activity actvty,final TextView starPlayer, final TextView starPlayer1, final String strErrorMsg, final String myRank, final long scr1, final int nSubmit){
		
			if(nSubmit == 0){
				starPlayer.setText("");
				myRankText="";
				if(starPlayer1!=null){
					starPlayer1.setText("");
				}
			}
			
			// With no key, the error is shown and a key is requested, so a later call can succeed.
			if(devKey.compareTo("")==0){
				listAhead = null;
        		if(starPlayer1!=null){
    				starPlayer1.setText(strErrorMsg);
    			}
    			else{
    				starPlayer.setText(strErrorMsg);
    			}
        		retrieveUniqueID();
        		return;
			}
			
        	final Timer timer = new Timer();
			
			timer.schedule(new TimerTask(){
				TiddaScore2 scr;
				
        		
        		@Override
				public void run() {
        			timer.cancel(); // one run: the timer's thread ends after it
        			scr = new TiddaScore2();
        			
        			if(nSubmit == 0){
        				scr.getMyRank( devKey, gameName, 0 , "all");
        			}
        			else{
        				scr.postScore( devKey, gameName, scr1 , 2);
        			}
        			
					actvty.runOnUiThread(new Runnable() {
						
	        			public void run() {
							// A reply counts as success only if it also has a non-empty rank;
							// anything else falls through to the failure branch.
							if(scr.status.compareToIgnoreCase("success")==0){
								if(scr.rank.compareTo("")!=0){
									myRankText = ""+ scr.rank;
									starPlayer.setText(myRankText);
									if(starPlayer1!=null){
										starPlayer1.setText("  " + myRank );
									}
									listAhead = scr.listAhead;
									return;
								}		
							}
							listAhead = null;
				    		if(starPlayer1!=null){
								starPlayer1.setText(strErrorMsg);
								starPlayer.setText("");
								myRankText="";
							}
							else{
								starPlayer.setText(strErrorMsg);
							}
				    		return;
							
	        			}
					});

	        		
				}
			},10);
	}
	
	/**
	 * The first 13 calls (count 0 to 12) count up and return false. From then on it returns true
	 * without changing the count.
	 */
	public static boolean isShowNotification()
	{
		if (notificationCount>12)
		{
			return true;
		}
		else
		{
			notificationCount++;
			return false;
		}
	}
	
	/**
	 * Each call with a null list or a count of 6 or less only counts up. After a check resets the
	 * count, the next seven calls do nothing else, and the eighth checks again.
	 */
	public static void showNotificationRankImproved(final Activity actvty,final TextView starPlayer, final TextView starPlayer1, final String strErrorMsg, final String myRank, final long scr1){
		if(listAhead!=null && notificationCount > 6){

			notificationCount=0;
			
			if(listAhead.size()>0){
				TiddaScore2.score top = listAhead.get(0);
				
				// Compare the values.
				String scr = "" + top.score;
				int nPos = scr.indexOf(".");
				if(nPos!=-1){
					scr = scr.substring(0,nPos);
				}
				
				long minScore = Long.parseLong(scr);
				// Strictly greater, so an equal score does not pass the entry. The beaten entry is
				// removed and the score is posted, which refreshes the rank and listAhead.
				if(scr1>minScore){
					listAhead.remove(0);
					updateTopScore(actvty , starPlayer, starPlayer1, strErrorMsg, myRank, scr1, 1);
				}
			}
		}
		else{
			notificationCount++;
		}
		
	}
	
	
	
	/**
	 * Same request flow as updateTopScore but without views: only myRankText and listAhead change,
	 * and they are still set on the activity's UI thread.
	 */
	public static void updateTopScore1(Activity actvty, final long scr1, final int nSubmit){
		if(nSubmit == 0){
			myRankText="";
		}
		
		if(devKey.compareTo("")==0){
			listAhead = null;
    		retrieveUniqueID();
    		return;
		}
		
    	final Timer timer = new Timer();
		
		timer.schedule(new TimerTask(){
			TiddaScore2 scr;
			
    		
    		@Override
			public void run() {
    			timer.cancel(); // one run: the timer's thread ends after it
    			scr = new TiddaScore2();
    			
    			if(nSubmit == 0){
    				scr.getMyRank( devKey, gameName, 0 , "all");
    			}
    			else{
    				scr.postScore( devKey, gameName, scr1 , 2);
    			}
    			
				actvty.runOnUiThread(new Runnable() {
					
        			public void run() {
        				
						if(scr.status.compareToIgnoreCase("success")==0){
							if(scr.rank.compareTo("")!=0){
								myRankText = ""+ scr.rank;
								listAhead = scr.listAhead;
								return;
							}		
						}
						listAhead = null;
						myRankText="";
		    		
			    		return;
						
        			}
				});

        		
			}
		},10);
		
		
	}
	
	/**
	 * Same check as showNotificationRankImproved but with a threshold of 12, so after a check the
	 * next 13 calls only count up.
	 */
	public static void showNotificationRankImproved1(Activity actvty, long scr1){
		if(listAhead!=null && notificationCount > 12){

			notificationCount=0;
			
			if(listAhead.size()>0){
				TiddaScore2.score top = listAhead.get(0);
				
				// Compare the values.
				String scr = "" + top.score;
				int nPos = scr.indexOf(".");
				if(nPos!=-1){
					scr = scr.substring(0,nPos);
				}
				
				long minScore = Long.parseLong(scr);
				if(scr1>minScore){
					listAhead.remove(0);
					updateTopScore1(actvty , scr1, 1);
				}
			}
		}
		else{
			notificationCount++;
		}
		
	}
	
	/**
	 * Needs no Activity, because the result is stored from the timer thread itself.
	 * scoreListner.rankUpdate gets false for a fetched rank and true for a posted score.
	 */
	public static void updateTopScore2(final long scr1, final int nSubmit){
		if(nSubmit == 0){
			myRankText="";
		}
		
		if(devKey.compareTo("")==0){
			listAhead = null;
    		retrieveUniqueID();
    		return;
		}
		
    	final Timer timer = new Timer();
		
		timer.schedule(new TimerTask(){
			TiddaScore2 scr;
			
    		
    		@Override
			public void run() {
    			timer.cancel(); // one run: the timer's thread ends after it
    			scr = new TiddaScore2();
    			
    			if(nSubmit == 0){
    				scr.getMyRank( devKey, gameName, 0 , "all");
    			}
    			else{
    				scr.postScore( devKey, gameName, scr1 , 2);
    			}
    			
			
					if(scr.status.compareToIgnoreCase("success")==0){
						if(scr.rank.compareTo("")!=0){
							myRankText = ""+ scr.rank;
							listAhead = scr.listAhead;
							if (scoreListner!=null)
							{
								// A call back to update highest rank
								if (nSubmit==0)
								{
									scoreListner.rankUpdate(false, myRankText);
								}
								else
								{
									scoreListner.rankUpdate(true, myRankText);
								}
							}
							return;
						}		
					}
					listAhead = null;
					myRankText="";
		    		
			    		return;
        		
			}
		},10);
		
		
	}
	
	/**
	 * Like showNotificationRankImproved1, but before posting it tells scoreListner that an entry
	 * was passed. It names that entry's player when the player is non-empty.
	 */
	public static void showNotificationRankImproved2(long myScore){
		if(listAhead!=null && notificationCount > 12){

			notificationCount=0;
			
			if(listAhead.size()>0){
				TiddaScore2.score top = listAhead.get(0);
				
				// Compare the values.
				String scr = "" + top.score;
				int nPos = scr.indexOf(".");
				if(nPos!=-1){
					scr = scr.substring(0,nPos);
				}
				
				long minScore = Long.parseLong(scr);
				if(myScore>minScore){
					listAhead.remove(0);
					
					String strNotificationMessage="Rank Improved"; // static message in case playuser didn't enter the name 
					
					if(top.player.compareTo("")!=0)
					{
						// if play user had enter name, use that with notification message.
						strNotificationMessage = "Score defeated: "+top.player;
					}
							
					if (scoreListner!=null)
					{
						// Pass the notification message to the listener.
						scoreListner.rankImproved(strNotificationMessage);
					}
					
					updateTopScore2(myScore,1);
				}
			}
		}
		else{
			notificationCount++;
		}
		
	}

}
