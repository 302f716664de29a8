/*
 * Runs the online lobby: on start it reads the saved login through usageDB and shows either a
 * login screen or a menu, then leads the user from a room list to a table list to a join request,
 * and hands the chosen game to gameInterface. Most state is kept in public static fields such as
 * pid, gameid, gamedata, gameWait and dialogPost, so the static helpers used during play
 * (getGameData, sendData, StartListen, showGameMenu, UnJoinGame) share it with the lobby screens.
 * Each network call runs on a new Thread over a fresh NGService, and its status and error fields
 * are read only after the call returns. Results are passed back to the UI through a Handler or
 * runOnUiThread. dbPath, buttonIds and gameInterface must be set before the activity starts, and
 * dataInterface must be set before StartListen, because all of them are used without null checks.
 */
package com.ts.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.utility.usageDB;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ILoginUpdate so that LoginForm can report a successful login through
 * updateUserPassword once onCreate has registered this instance.
 */
public class NGamesActivity1 extends Activity implements ILoginUpdate {
	/**
	 * Set in onCreate from the stored ids and changed by the login and logout handlers in
	 * showRooms. The screen choice does not read it; showFirstScreen applies its own test.
	 */
	int nVal=0;		//0 means user is not logged in, 1 means user is logged in
	/**
	 * Read from the stored "userid" entry. It appears in the "Logged in as" label, is put in front
	 * of chat messages and is sent with every join.
	 */
	private static String userid="";
	/**
	 * Player id. An empty string means logged out. It is passed with every join, broadcast, wait
	 * and unjoin call.
	 */
	public static String pid="";
    /**
     * Maps the names used below to background resource ids. setBackgroundResource takes an int, so
     * a name missing from the table unboxes null and throws NullPointerException.
     */
    public static Hashtable<String, Integer> buttonIds;
    /**
     * Callback into the game screen. Every path in this file dereferences it without a null check.
     */
    public static IGames gameInterface;
    /**
     * Queried by StartListen after each successful wait to decide whether the loop continues.
     */
    public static INGames dataInterface;
    /**
     * Copied into usageDB.dbPath at the start of onCreate, so it must hold the database path
     * before the activity starts.
     */
    public static String dbPath="";
    /**
     * Set by radio-button clicks: to a table's gid in showRoomGames and to a player's pid in
     * showPlayers.
     */
    public static String pidTo="";
    /**
     * Default body text placed in the message box of the invite form.
     */
    public static String messageText="";
    /**
     * Subject line passed with every invite email.
     */
    public static String strSubject="";
    /**
     * Shared id with several uses: the last played game loaded from storage, the room id set by
     * radio clicks in showRooms, and the game id used by getGameData, the player-list join and
     * broadcasts.
     */
    public static String gameid="";
    public static String gameName="";
    /**
     * Index into gamedata.listPlayers of the player allowed to unjoin others and free the table.
     * At the default 0 this is the first listed player. It must stay below the list size, or the
     * get call throws.
     */
    public static int moderator=0;
    /**
     * Shared game state. It stays null until assigned elsewhere; the menu and send paths check for
     * null, but showunjoinUI assumes a value.
     */
    public static gameBaseData gamedata;
    /**
     * Wait interval copied into the listener before every waitForData call, so a change takes
     * effect on the next loop pass.
     */
    public static int sleepTime=400;
    int fontSize=20;
    int min=2;
    int max=4;
    /**
     * The listener that is currently active. StartListen threads exit once this reference changes
     * or its bWait becomes false.
     */
    public static NGService gameWait;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature must be called before any content view is set. Content is set
	        // later in showFirstScreen, so this order has to stay.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        // The static gameid may still hold a value from an earlier run. Clearing it here means
	        // showMenuUI starts from the stored value only.
	        gameid="";
	        // Registers this activity so a successful login in LoginForm calls updateUserPassword
	        // below. The login button in showRooms later replaces this callback with its own.
	        LoginForm.loginUpdate=this;
	        //check whether user is loggedin or not
	        usageDB.dbPath=dbPath;
	        userid=usageDB.getValue("userid", "");
	        pid=usageDB.getValue("pid", "");
	        	//not loggedin if both pid and userid are empty
	        	if((pid.compareTo("")==0) && (userid.compareTo("")==0))
	        	{
	        		// nVal is 1 when either id is non-empty, while showFirstScreen needs both. For
	        		// example, pid "p1" with userid "" gives nVal 1 but still shows the login
	        		// screen.
	        		nVal=0;	//not logged in	
	        		
	        	}else{
	        		//already loggedin
	        		nVal=1;	
	        	}
	        	
	        	//check what to show?
	        	showFirstScreen();
	 }
	 
	 /**
	  * Shows the menu only when both pid and userid are non-empty. Otherwise it shows the single
	  * login button.
	  */
	 void showFirstScreen()
	 {
		 if((pid.compareToIgnoreCase("")!=0) && (userid.compareToIgnoreCase("")!=0))
			{
				//check whether Last Played game data is present?
				showMenuUI(this);
			}else{
				//show login screen
				showLoginUI(this);
			}
	 }
	 
	/**
	 * Builds the start menu as the activity's content. If a last played game is stored, a label
	 * and a Resume button come first. The buttons after it are New Game, a hidden Find Table,
	 * Invite and Close.
	 */
	void showMenuUI(final Activity activity){
		 //load last played game id
		 gameid=usageDB.getValue("gameid", "");
		 
		//application start screen
	  	LinearLayout lstart=new LinearLayout(activity);
	  	  LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lstart);
	  	  lstart.setBackgroundResource(buttonIds.get("onlinemain"));
	  	lstart.setOrientation(LinearLayout.VERTICAL);
	  	lstart.setGravity(Gravity.CENTER);
	  	
		//show last played game
	  	 boolean bLastPlayed=false;
		// A stored non-empty gameid is what makes the Resume block appear. Its label text comes
		// from the separately stored "gname".
		if(gameid.compareToIgnoreCase("")!=0){
			bLastPlayed=true;
			TextView lbLastPlayed=new TextView(this);
			LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lbLastPlayed);
			lbLastPlayed.setText("Last game played: "+usageDB.getValue("gname", "" ));
			lbLastPlayed.setGravity(Gravity.CENTER_HORIZONTAL);
			// The cast depends on applyLinearLayoutParams having installed
			// LinearLayout.LayoutParams. Any other params type would throw ClassCastException
			// here.
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) lbLastPlayed.getLayoutParams();
			// Exactly one view receives the 150 px top margin: this label when Resume is shown,
			// otherwise the New Game button further down. The first visible item therefore always
			// sits at the same height.
			lp.topMargin=150;
			lp.bottomMargin=10;
			Button btResume=new Button(activity);
			btResume.setBackgroundResource(buttonIds.get("resume"));
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btResume);
			btResume.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Resumes by passing the stored game id and the current pid straight to the
					// game screen, with no network call from here.
					gameInterface.playerSelected(gameid, pid);
					finish();
				}});
			lstart.addView(lbLastPlayed);
			lstart.addView(btResume);
		}
		
		Button bt=new Button(activity);
		bt.setBackgroundResource(buttonIds.get("newgame"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(bt);
		// This is the other half of the 150 px rule: the margin goes on New Game only when there
		// is no Resume block above it.
		if(!bLastPlayed){
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) bt.getLayoutParams();
			lp.topMargin=150;
		}
		bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Shows a placeholder screen with a loading label and a Close button straight
				// away. showGames then fetches the data in the background and opens the table
				// dialog over it.
				LinearLayout lstart=new LinearLayout(activity);
		      	  LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lstart);
		      	lstart.setBackgroundResource(buttonIds.get("back"));
		      	lstart.setOrientation(LinearLayout.VERTICAL);
		      	lstart.setGravity(Gravity.CENTER);
		      	
				//show loading
			      	final TextView lbLoading=new TextView(activity);
			      	lbLoading.setText("Loading games data...");
			      	lbLoading.layout(0, 0, 0, 25);
			      	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lbLoading);
			      	
			      	Button btClose=new Button(activity);
			      	 LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
			      	btClose.setBackgroundResource(buttonIds.get("closebig"));
			      	btClose.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							finish();
						}});
			      	
			      	lstart.addView(lbLoading);
			      	lstart.addView(btClose);
			      	// The placeholder content is set before showGames starts its thread, so the
			      	// user sees it while the fetch runs.
			      	setContentView(lstart);
				//show games	
				showGames(activity);
			}});
		lstart.addView(bt);
		
		bt=new Button(activity);
		bt.setBackgroundResource(buttonIds.get("findtable"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(bt);
		bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginForm.showLoginForm(activity);
			}});
		// The Find Table button gets a click handler but is hidden with GONE, so it takes no space
		// and cannot be tapped.
		bt.setVisibility(View.GONE);
		lstart.addView(bt);
		
		bt=new Button(activity);
		bt.setBackgroundResource(buttonIds.get("invite"));
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(bt);
		bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showInviteDialog(activity);
			}});
		lstart.addView(bt);
		
		bt=new Button(activity);
    	 LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(bt);
    	bt.setBackgroundResource(buttonIds.get("closebig"));
    	bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {				
				finish();
			}});
    	
    	lstart.addView(bt);
		
		setContentView(lstart);
	}
	
	/**
	 * Shows the logged-out screen: a single button that opens LoginForm. onCreate has already
	 * registered this activity as the login callback, so success continues in updateUserPassword.
	 */
	void showLoginUI(final Activity activity){
	 	LinearLayout lstart=new LinearLayout(activity);
	  	LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lstart);
	  	lstart.setBackgroundResource(buttonIds.get("onlinemain"));
	  	lstart.setOrientation(LinearLayout.VERTICAL);
	  	lstart.setGravity(Gravity.CENTER);
	      
	      Button bt=new Button(activity);
	      LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(bt);
	      bt.setBackgroundResource(buttonIds.get("loginbig"));
	      bt.setOnClickListener(new OnClickListener(){
	      	@Override
				public void onClick(View v) {
	      		LoginForm.showLoginForm(activity);
	      	}});
	      lstart.addView(bt);
	      
	      setContentView(lstart);
	}
	
	/**
	 * Fetches the tables for appName on a worker thread and opens showRoomGames with
	 * service.listRoomGames once getRoomGames returns. The list is shown without checking
	 * service.status.
	 */
	void showGames(final Activity activity){
		final NGService service=new NGService();
		final ProgressDialog dialog = ProgressDialog.show(activity, "",  "Loading...", true);
	    // When cancelled with Back, only the progress dialog closes. The worker keeps running, and
	    // the table dialog still opens when it finishes.
	    dialog.setCancelable(true);
        // A Handler created without a Looper attaches to the thread that creates it. When this
        // method is called from a click or from onCreate, handleMessage therefore runs on the main
        // thread.
        final Handler handler = new Handler() {
		    @Override
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            activity.runOnUiThread(new Runnable(){
					    public void run()
					    {
					    	dialog.dismiss();
			          		showRoomGames(activity,service.listRoomGames);
					    }});
		        }
		    };
		
			new Thread() {
	            public void run() {
	            		service.getRoomGames(appName);
	                // The empty message is sent only after getRoomGames returns, so the handler
	                // never reads a list that is still being filled.
	                handler.sendEmptyMessage(0);
	            }
	            }.start();
	}
	
	/**
	 * Builds a full-screen room picker from roomlist. It contains a status header, Login/Logout
	 * and Refresh buttons, a scrolling radio list of rooms, and a row with Table and Close
	 * buttons.
	 */
	void showRooms(final Activity activity, List<NGService.room> roomlist){
		//room list view
        LinearLayout lroom_main=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lroom_main);
        lroom_main.setOrientation(LinearLayout.VERTICAL);
        lroom_main.setBackgroundResource(buttonIds.get("back"));
        
        //add room and end room label header
        LinearLayout lroom=new LinearLayout(activity);
        lroom.setOrientation(LinearLayout.VERTICAL);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lroom);
        lroom.layout(5, 10, 5, 3);
        lroom.setGravity(Gravity.CENTER);
        final TextView tvStatus=new TextView(activity);
        tvStatus.setText("Logged in as "+ userid);
        tvStatus.setHeight(45);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvStatus);
        tvStatus.setTextSize(20);
        tvStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tvRoom=new TextView(activity);
        tvRoom.setText("Select a Room and Tap table to see game tables");
        tvRoom.setHeight(55);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvRoom);
        tvRoom.setTextSize(16);
        tvRoom.setGravity(Gravity.CENTER_HORIZONTAL);
        lroom.addView(tvStatus);
        lroom.addView(tvRoom);
        //add room
        final RadioGroup grp=new RadioGroup(activity);
        grp.setOrientation(LinearLayout.VERTICAL);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
        NGService.room p;
        
        // One radio button is added per room, in list order. An empty list leaves the group empty,
        // and the Table button then finds no checked button and does nothing.
        for(int i=0;i<roomlist.size();i++)
        {
        	p=roomlist.get(i);
        	RadioButton rb = new RadioButton(activity);
	        rb.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Each room's tag is its rid, so tapping a room writes that room id into the
					// static gameid.
					gameid=arg0.getTag().toString();					
				}});
	        // The label is the name followed by the table count in brackets. For example, name
	        // "Main" with tables 5 becomes "Main (5)".
	        rb.setText(p.name+" ("+p.tables+")");
	        rb.setTag(p.rid);
	        grp.addView(rb);        
        }
        
      //add action buttons
        LinearLayout lroom1=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lroom1);
        
        Button btLogin=new Button(activity);
        // The button face reflects the login state when the screen is built: a non-empty pid shows
        // Logout, otherwise Login.
        if(pid.compareTo("")!=0){
        	btLogin.setBackgroundResource(buttonIds.get("logout"));
        }else{
        	btLogin.setBackgroundResource(buttonIds.get("login"));
        }
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btLogin);
        btLogin.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Logout clears the stored userid, password and pid and the static pid in memory.
				// The static userid is left as it was.
				if(pid.compareTo("")!=0){
					usageDB.updateValue("userid","");
					usageDB.updateValue("password","");
					usageDB.updateValue("pid","");
					pid="";
					tvStatus.setText("Not logged in");
					btLogin.setBackgroundResource(buttonIds.get("login"));
					nVal=0;
				}else{					
					// Replaces the LoginForm callback with one bound to this screen. On success it
					// flips the button to Logout and reloads userid and pid. From then on the
					// activity's own updateUserPassword is no longer called.
					LoginForm.loginUpdate=new ILoginUpdate(){

						@Override
						public void updateUserPassword(boolean bOk,	String password) {
							if(bOk){								
								btLogin.setBackgroundResource(buttonIds.get("logout"));
								userid=usageDB.getValue("userid", "");
								pid=usageDB.getValue("pid", "");
								if(pid.compareTo("")!=0){
									nVal=1;
								}else{
									nVal=0;
								}
							}
						}};
					LoginForm.showLoginForm(activity);
				}
			}});
        
        Button btRefresh=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btRefresh);
        btRefresh.setBackgroundResource(buttonIds.get("refresh"));
        btRefresh.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   // Refresh reloads the app-wide table list through showGames. It does not rebuild
        	   // this room screen.
        	   showGames(activity);
        }});
        
        Button btNew=new Button(activity);
        btNew.setText("New Game");
        btNew.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LinearLayout lgame=new LinearLayout(activity);
		        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lgame);
		        lgame.setOrientation(LinearLayout.VERTICAL);
		        
		        //add game name edit
		        final EditText edGame=new EditText(activity);
		        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(edGame);
		        
		        LinearLayout ll=new LinearLayout(activity);
		        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ll);
		        
		        final Dialog dlg=new Dialog(activity);
		        
		        //add button
		        Button btAddRoom=new Button(activity);
		        btAddRoom.setText("OK");
		        btAddRoom.setWidth(100);
		        btAddRoom.setHeight(50);
		        btAddRoom.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						final NGService service=new NGService();
						final ProgressDialog dialog = ProgressDialog.show(activity, "",  "Progress...", true);
					    dialog.setCancelable(true);
				        final Handler handler = new Handler() {
						    @Override
						        public void handleMessage(Message msg) {
						            super.handleMessage(msg);
						            activity.runOnUiThread(new Runnable(){
									    public void run()
									    {
									    	dialog.dismiss();
									    	dlg.dismiss();
							          		showGames(NGamesActivity1.this);
									    }});
						        }
						    };
						
							new Thread() {
					            public void run() {
					            		handler.sendEmptyMessage(0);
					            }
					            }.start();
					}});
		        
		        Button btClose=new Button(activity);
		        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
		        btClose.setBackgroundResource(buttonIds.get("close"));
		        btClose.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}});		        
		        
		        ll.addView(btAddRoom);
		        ll.addView(btClose);
		        lgame.addView(edGame);
		        lgame.addView(ll);
		        
		        dlg.setTitle("Create New Game");
		        dlg.setContentView(lgame);
		        
		        dlg.show();
			}});
        
        lroom1.addView(btLogin);
        lroom1.addView(btRefresh);
        
        LinearLayout lroom2=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lroom2);
        
        Button btClose=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
        btClose.setBackgroundResource(buttonIds.get("close"));
        btClose.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
        	   finish();
        }});
        
        //table button
        Button btTable=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btTable);
        btTable.setBackgroundResource(buttonIds.get("table"));
        btTable.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
	           // findViewById on the activity works here because the radio group is part of the
	           // activity's content view set at the end of this method.
	           int selectedId = grp.getCheckedRadioButtonId();
	           final RadioButton radioButton = findViewById(selectedId);
	           if(radioButton!=null){	        	   
	        	   // This local gameid shadows the static field. The selected room's rid is what
	        	   // gets passed to getRoomGames.
	        	   final String gameid=radioButton.getTag().toString();
	        	   final NGService service=new NGService();
					
					final ProgressDialog dialog = ProgressDialog.show(activity, "",  "Loading...", true);
			        dialog.setCancelable(true);
			        final Handler handler = new Handler() {
					    @Override
					        public void handleMessage(Message msg) {
					            super.handleMessage(msg);
					            activity.runOnUiThread(new Runnable(){
								    public void run()
								    {
								    	dialog.dismiss();
								    	// The table dialog opens only when the service reports
								    	// "success", compared case-insensitively. On any other
								    	// status the progress dialog just closes.
								    	if(service.status.compareToIgnoreCase("success")==0){
								    		//show games in a room
								    		showRoomGames(activity,service.listRoomGames);
								    	}
								    }});
					        }
					    };
					
						new Thread() {
				            public void run() {
				            		service.getRoomGames(gameid);
				                handler.sendEmptyMessage(0);
				            }
				            }.start();
               } 
       }});
        
        // The scroll view reserves a 50 px bottom margin, and the button row below it uses a -50
        // px top margin. The row therefore sits inside that strip, and the list cannot push it off
        // screen.
        ScrollView scroll = new ScrollView(activity); 
        LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(scroll);
        ((LinearLayout.LayoutParams)scroll.getLayoutParams()).setMargins(0, 0, 0, 50);
        ((LinearLayout.LayoutParams)lroom2.getLayoutParams()).setMargins(0, -50, 0, 0);
        scroll.addView(grp);
        
        lroom2.addView(btTable);
        lroom2.addView(btClose);
        
        lroom_main.addView(lroom);
        lroom_main.addView(lroom1);
        lroom_main.addView(scroll);
        lroom_main.addView(lroom2);
        
        setContentView(lroom_main);
	
	}
	
	/**
	 * Shows the tables of gameslist in a dialog with Join, Invite and Close. Join asks the server
	 * to add this player and, on success, stores the table as the last played game and hands it to
	 * gameInterface.
	 */
	void showRoomGames(final Activity activity, List<NGService.roomGames> gameslist){
		LinearLayout lgame=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lgame);
        lgame.setOrientation(LinearLayout.VERTICAL);
        lgame.setBackgroundResource(buttonIds.get("back"));
		 
		final RadioGroup grp=new RadioGroup(activity);
        grp.setOrientation(LinearLayout.VERTICAL);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
        NGService.roomGames p;
        for(int i=0;i<gameslist.size();i++)
        {
        	p=gameslist.get(i);
        	RadioButton rb = new RadioButton(activity);
	        rb.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					pidTo=arg0.getTag().toString();					
				}});
	        // Builds the label from the name and player count, and adds the last activity only
	        // when it is non-empty. For example, "Ace", 3 players and "" give "Ace (3)".
	        String pl=" ("+p.players+")";
	        if(p.lastActivity.compareTo("")!=0){
	        	pl=pl+"    Last played: "+p.lastActivity;
	        }
	        rb.setText(p.name+pl);
	        // The tag holds the table's gid. Join reads it back as the id to join.
	        rb.setTag(p.gid);
	        grp.addView(rb);        
        }
        final Dialog dlg=new Dialog(activity);
        dlg.setTitle("Select a Table");
        
        LinearLayout llButton=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(llButton);
        Button btShow=new Button(activity);
        btShow.setText("Show Players");
        btShow.setWidth(100);
        btShow.setHeight(50);
        btShow.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
        
        Button btInvite=new Button(activity);
        btInvite.setText("Invite");
        btInvite.setWidth(100);
        btInvite.setHeight(50);
        btInvite.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
        
        Button btJoin=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btJoin);
        btJoin.setBackgroundResource(buttonIds.get("join"));
        btJoin.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//join request
			   int selectedId = grp.getCheckedRadioButtonId();
		       // The radio buttons belong to the dialog's window, not the activity, so the lookup
		       // has to go through dlg.
		       final RadioButton radioButton = dlg.findViewById(selectedId);
		       if(radioButton!=null){
		       // These locals shadow the static pidTo and gameName. Here pidTo holds the table
		       // gid, not a player id.
		       final String pidTo=radioButton.getTag().toString();
		       final String gameName=radioButton.getText().toString();
		       final NGService service=new NGService();
				final ProgressDialog dialog = ProgressDialog.show(activity, "",  "Progress...", true);
			    dialog.setCancelable(true);
		        final Handler handler = new Handler() {
				    @Override
				        public void handleMessage(Message msg) {
				            super.handleMessage(msg);
				            activity.runOnUiThread(new Runnable(){
							    public void run()
							    {
							    	dialog.dismiss();
							    	// All of the following runs only after a successful join:
							    	// storing the ids, calling gameInterface and finishing the
							    	// activity. On failure the table dialog stays open.
							    	if(service.status.compareToIgnoreCase("success")==0){
							    		//update game id to last played game
							    		usageDB.getValue("gameid", ""); // creates the row that updateValue writes
							    		usageDB.updateValue("gameid", pidTo);
							    		// Cuts the label at its first "(" so only the name is
							    		// stored. For example, "Ace (3)" gives index 4 and the
							    		// stored name "Ace " with its trailing space. A name
							    		// containing "(" is cut earlier.
							    		int nId=gameName.indexOf("(");
							    		usageDB.getValue("gname", ""); // creates the row that updateValue writes
							    		usageDB.updateValue("gname", gameName.substring(0, nId));
							    		//join server
							          	gameInterface.playerSelected(pidTo, pid);
								    	finish();
							    	}
							    }});
				        }
				    };
				
					new Thread() {
			            public void run() {
			            		// The join sends the table id, pid and userid. The handler then
			            		// reads service.status, which this call sets.
			            		service.join(pidTo, pid, userid);
			                handler.sendEmptyMessage(0);
			            }
			            }.start();
		       }
			}});
       
        Button btClose=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
        btClose.setBackgroundResource(buttonIds.get("close"));
        btClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					dlg.dismiss();					
			}});
       
        // Opens the same invite dialog as the start menu, over the table dialog.
        Button btInviteSmall=new Button(activity);
        btInviteSmall.setWidth(70);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btInviteSmall);
        btInviteSmall.setBackgroundResource(buttonIds.get("invitesmall"));
        btInviteSmall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInviteDialog(activity);				
			}});
        
        // Uses the same 50 px margin pairing as in showRooms, so the button row stays visible
        // under a long table list.
        ScrollView scroll = new ScrollView(activity); 
        LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(scroll);
        ((LinearLayout.LayoutParams)scroll.getLayoutParams()).setMargins(0, 0, 0, 50);
        ((LinearLayout.LayoutParams)llButton.getLayoutParams()).setMargins(0, -50, 0, 0);
        scroll.addView(grp);
        lgame.addView(scroll);
        llButton.addView(btJoin);
        llButton.addView(btInviteSmall);
        llButton.addView(btClose);	
        lgame.addView(llButton);
        dlg.setContentView(lgame);
        dlg.show();
	}
	
	/**
	 * Shows playerlst as a radio list in a dialog. Close sends the selected player together with
	 * the current gameid to gameInterface.playerSelected and then closes the dialog.
	 */
	void showPlayers(final Activity activity, List<TiddaNG.player> playerlst){
		LinearLayout lgame=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lgame);
        lgame.setOrientation(LinearLayout.VERTICAL);
        lgame.setBackgroundResource(buttonIds.get("back"));
		    
		final RadioGroup grp=new RadioGroup(activity);
        grp.setOrientation(LinearLayout.VERTICAL);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
        TiddaNG.player p;
        for(int i=0;i<playerlst.size();i++)
        {
        	p=playerlst.get(i);
        	RadioButton rb = new RadioButton(activity);
	        rb.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					pidTo=arg0.getTag().toString();					
				}});
	        rb.setText(p.name);
	        rb.setTag(p.pid);
	        grp.addView(rb);        
        }
        lgame.addView(grp);
        LinearLayout llButton=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(llButton);
        Button btShow=new Button(activity);
        btShow.setText("Show Players");
        btShow.setWidth(100);
        btShow.setHeight(50);
        btShow.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
        
        Button btInvite=new Button(activity);
        btInvite.setText("Invite");
        btInvite.setWidth(100);
        btInvite.setHeight(50);
        btInvite.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
        
        final Dialog dlg=new Dialog(activity);
        dlg.setTitle("Game Players");
        
        Button btClose=new Button(activity);
        btClose.setText("Close");
        btClose.setWidth(100);
        btClose.setHeight(50);
        btClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// Pressing Close with nothing selected only dismisses the dialog. With a
					// selection, it records that player's pid in the static pidTo and passes it to
					// playerSelected.
					int selectedId = grp.getCheckedRadioButtonId();
			        final RadioButton radioButton = dlg.findViewById(selectedId);
			        if(radioButton!=null)
			        {
			           //join the selected game
			        	pidTo=radioButton.getTag().toString();
			        	gameInterface.playerSelected(gameid,pidTo);
			        }
					dlg.dismiss();					
			}});
       
        llButton.addView(btClose);	
        lgame.addView(llButton);
        dlg.setContentView(lgame);
        dlg.show();
	}

	/**
	 * The parameter pid shadows the static field, so the assignment below names the class
	 * explicitly. On success, userid is reloaded from storage and the table list is fetched. A
	 * failed login changes nothing.
	 */
	@Override
	public void updateUserPassword(boolean bOk, String pid) {
		if(bOk)
		{
			NGamesActivity1.pid=pid;
			userid=usageDB.getValue("userid", "");
			//show game list
			showGames(this);
		}
		
	}
	
	/**
	 * App name used for table listing and game data. Change it through setAppName so that
	 * NGService.app stays the same value.
	 */
	public static String appName="teen"; 
	/**
	 * Sets both copies of the app name together, because showGames and getGameData read appName
	 * while NGService keeps its own static copy.
	 */
	public static void setAppName(String name)
	{
		appName=name;
		NGService.app=name;
	}
	
	//invite friends to your network
	private void showInviteDialog(Activity activity){
		// The invite dialog is stored in the static dialogPost, which is also used by
		// showPostMessageDialog. Opening either dialog replaces the reference the other one's
		// buttons dismiss.
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createInviteForm(activity));
		dialogPost.setTitle("Invite Friends");
		dialogPost.show();
	}
	
	/**
	 * Builds the invite form: an address box (edtMessage), a message box (editText) prefilled with
	 * messageText, Send and Close buttons, and a red error line at the bottom.
	 */
	private View createInviteForm(final Activity activity) {

		LinearLayout ml = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ml);
		ml.setOrientation(LinearLayout.VERTICAL);
		ml.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView lbLoginId = new TextView(activity);
		lbLoginId.setText("Enter your friend's email id:");
		lbLoginId.setTextColor(Color.WHITE);
		lbLoginId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbLoginId);
		lbLoginId.setWidth(320);
		
		final TextView lbErrorMsg = new TextView(activity);
		lbErrorMsg.setText("");
		lbErrorMsg.setTextColor(Color.RED);
		lbErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbErrorMsg);
		lbErrorMsg.setWidth(320);
		
		final EditText edtMessage = new EditText(activity);
		LinearLayout.LayoutParams llparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		edtMessage.setLayoutParams(llparms);
		edtMessage.setHeight(45);
		
		TextView lbMessage = new TextView(activity);
		lbMessage.setText("Message:");
		lbMessage.setTextColor(Color.WHITE);
		lbMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbMessage);
		lbMessage.setWidth(320);

		
		final EditText editText = new EditText(activity);
		LinearLayout.LayoutParams llparms1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(llparms1);
		editText.setHeight(125);
		editText.setText(messageText);
		
		
		LinearLayout ml1 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ml1);
		ml1.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout lytControl=new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(lytControl);
		
		final Button btnlogin = new Button(activity);
		btnlogin.setBackgroundResource(buttonIds.get("send"));
		btnlogin.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// The address is read from the first edit box. An empty address shows the error
				// line and sends nothing. No other format check is made.
				String emailid = edtMessage.getText().toString();
				if (emailid.compareTo("") != 0) {
					new Thread()
					{
				        public void run() {
							TiddaNG tNG=new TiddaNG();
							// Sends the address, the static strSubject and the current body text
							// on a background thread, and dismisses the dialog only after
							// sendemailmsg returns.
							tNG.sendemailmsg(emailid, strSubject, editText.getText().toString());
							dialogPost.dismiss();
				        }
				    }.start();
					
				} else {
					lbErrorMsg.setText("Enter a valid email id");
				}
			}
		});
		
		Button btnlogout = new Button(activity);
		btnlogout.setBackgroundResource(buttonIds.get("close"));
		btnlogout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					dialogPost.dismiss();
			}
		});
		
		TableRow row = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btnlogin);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btnlogout);
		row.addView(btnlogin);
		row.addView(btnlogout);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		lytControl.addView(row);
		

		ml1.addView(lytControl);
		ml.addView(lbLoginId);
		ml.addView(edtMessage);
		ml.addView(lbMessage);
		ml.addView(editText);
		ml.addView(ml1);
		ml.addView(lbErrorMsg);
		
		ml.setBackgroundResource(buttonIds.get("back"));
		
		return ml;
	}
	
	/**
	 * Opens the chat-message dialog in the shared dialogPost slot. Send builds the message into
	 * gamedata and broadcasts it through sendData.
	 */
	public static void showPostMessageDialog(Activity activity){
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createMessageEditForm(activity));
		dialogPost.setTitle("Send Message");
		dialogPost.show();
	}
	
	/**
	 * Holds whichever of the invite and message dialogs was opened last. Every Send and Close
	 * button in both forms dismisses this reference.
	 */
	static Dialog dialogPost;
	/**
	 * Builds the message form: one edit box with Send and Close buttons. It is static, so it uses
	 * only static state.
	 */
	private static View createMessageEditForm(final Activity activity) {

		LinearLayout ml = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ml);
		ml.setOrientation(LinearLayout.VERTICAL);
		ml.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView lbLoginId = new TextView(activity);
		lbLoginId.setText("Enter Message (32 characters max):");
		lbLoginId.setTextColor(Color.WHITE);
		lbLoginId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbLoginId);
		lbLoginId.setWidth(320);
		
		final EditText edtMessage = new EditText(activity);
		LinearLayout.LayoutParams llparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		edtMessage.setLayoutParams(llparms);
		edtMessage.setHeight(80);
		
		LinearLayout ml1 = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ml1);
		ml1.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout lytControl=new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(lytControl);
		
		final Button btnlogin = new Button(activity);
		btnlogin.setBackgroundResource(buttonIds.get("send"));
		btnlogin.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// With no gamedata, Send only closes the dialog. Otherwise the text is cut to 32
				// characters and stored with the sender's prefix before being broadcast.
				if(gamedata!=null)
				{
					String message=edtMessage.getText().toString();
					if(message.length()>32){
						// Keeps the first 32 characters. A 40-character entry loses its last 8,
						// and userid plus " > " is then put in front, so the stored message can be
						// longer than 32.
						message=message.substring(0, 32);
					}
					gamedata.message=userid+" > "+message;
					// false means the current game JSON is sent. It is sent only if gameInterface
					// reports the player as joined.
					sendData(false);
				}
				dialogPost.dismiss();
			}
		});
		
		Button btnlogout = new Button(activity);
		btnlogout.setBackgroundResource(buttonIds.get("close"));
		btnlogout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					dialogPost.dismiss();
			}
		});
		
		TableRow row = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btnlogin);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btnlogout);
		row.addView(btnlogin);
		row.addView(btnlogout);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		lytControl.addView(row);
		

		ml1.addView(lytControl);
		ml.addView(lbLoginId);
		ml.addView(edtMessage);
		ml.addView(ml1);
		
		ml.setBackgroundResource(buttonIds.get("back"));
		
		return ml;
	}
	
	/**
	 * Reloads the current game and rejoins it on a worker thread. When both succeed,
	 * getGameDataDone(bListen) runs on the UI thread. A failure calls maximumPlayerReached or
	 * updateConnectionStatus(false,false) directly from the worker thread.
	 */
	public static void getGameData(final Activity activity, final boolean bListen)
	{
		//if partial refresh update network status as in progress
		if(bListen){
			// Only the partial refresh (bListen true) marks the connection as in progress before
			// the request starts.
			gameInterface.updateConnectionStatus(false,true);
		}
		final NGService tNG=new NGService();
		
		new Thread()
		{
	        public void run() {
				// Uses appName and the static gameid as they are when the thread runs, not when
				// getGameData was called.
				tNG.getGameData(appName, gameid);
				if(tNG.status.compareToIgnoreCase("success")==0){
					// The join is attempted only after a successful fetch, and it reuses the same
					// NGService. Its status therefore overwrites the fetch status before the next
					// check.
					tNG.join(gameid, pid, userid);					
					if(tNG.status.compareToIgnoreCase("success")==0){											
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								gameInterface.getGameDataDone(bListen);								
							}});
					}else{
						// A failed join with error "maxplayer" is reported as a full table. Any
						// other error, and any failed fetch, is reported as the connection being
						// down.
						if(tNG.error.compareToIgnoreCase("maxplayer")==0){
							//maximum number of players reached
							gameInterface.maximumPlayerReached();
						}else{
							//show network down message
							gameInterface.updateConnectionStatus(false,false);
						}
					}
				}else{
					//show network down message
					gameInterface.updateConnectionStatus(false,false);
				}	
	        }
	    }.start();
	}
	
	//show menu options
	public static void showGameMenu(final Activity activity)
	{
		// Builds the in-game options dialog: full refresh, reconnect, quit, unjoin a player, free
		// table and close. A red line at the top shows why an action was refused.
		final Dialog dlg=new Dialog(activity);
		dlg.setCancelable(true);
		LinearLayout ll_menu=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(ll_menu);
		ll_menu.setOrientation(LinearLayout.VERTICAL);
		ll_menu.setBackgroundResource(buttonIds.get("back"));
		
		LinearLayout ll_Msg=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ll_Msg);
		ll_Msg.layout(5, 10,5 , 10);
		ll_Msg.setGravity(Gravity.CENTER);
        final TextView tvMsg=new TextView(activity);
        tvMsg.setText("");
        tvMsg.setTextColor(Color.RED);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvMsg);
        tvMsg.setTextSize(18);
        ll_Msg.addView(tvMsg);
		
		LinearLayout llButton=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(llButton);
        llButton.setOrientation(LinearLayout.VERTICAL);
        llButton.setGravity(Gravity.CENTER);
        
        Button btShow=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btShow);
        btShow.setBackgroundResource(buttonIds.get("refreshbig"));
        btShow.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tvMsg.setText("");
				// Full refresh passes false, so no in-progress status is shown. Reconnect below
				// passes true.
				getGameData(activity,false);
				dlg.dismiss();
			}});
        
        Button btPartialShow=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btPartialShow);
        btPartialShow.setBackgroundResource(buttonIds.get("reconnect"));
        btPartialShow.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tvMsg.setText("");
				getGameData(activity,true);
				dlg.dismiss();
			}});
        
        Button btQuit=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btQuit);
        btQuit.setBackgroundResource(buttonIds.get("quitgame"));
        btQuit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tvMsg.setText("");
				// gameInterface decides whether quitting is allowed. When it returns false the
				// dialog stays open and shows the reason.
				if(gameInterface.unjoinGame()==false)
				{
					tvMsg.setText("You can unjoin after finishing this game");
				}else
				{
					dlg.dismiss();
				}			
			}});
        
        Button btUnJoinPlayer=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btUnJoinPlayer);
        btUnJoinPlayer.setBackgroundResource(buttonIds.get("unjoinplayer"));
        btUnJoinPlayer.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tvMsg.setText("");
				//unjoin a player only moderator can perform this operation
				if(gamedata!=null && gamedata.listPlayers.size()>0){
					// Only the player at index moderator may continue. Their pid is compared
					// case-insensitively with this device's pid. With an empty list or no gamedata
					// the tap does nothing.
					basePlayerInfo bp=gamedata.listPlayers.get(moderator);
					if(bp.pid.compareToIgnoreCase(pid)==0){
						dlg.dismiss();
						showunjoinUI(activity);
					}else{
						tvMsg.setText("Only moderator "+bp.name+" can unjoin a player");
					}
				}
			}});
        
        Button btFreeTable=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btFreeTable);
        btFreeTable.setBackgroundResource(buttonIds.get("freetable"));
        btFreeTable.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tvMsg.setText("");
				//only moderator can free table.
				if(gamedata!=null && gamedata.listPlayers.size()>0){
					basePlayerInfo bp=gamedata.listPlayers.get(moderator);
					if(bp.pid.compareToIgnoreCase(pid)==0){
						// The table is freed locally first, then sendData(true) sends an empty
						// payload to the others. This only happens when the player is joined.
						gameInterface.freeTable();
						//again send the request to everyone with free table
						sendData(true);
						dlg.dismiss();
					}else{
						tvMsg.setText("Only moderator '"+bp.name+"' can free table");
					}
				}
			}});
        
        Button btClose=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
        btClose.setBackgroundResource(buttonIds.get("closebig"));
        btClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tvMsg.setText("");
				dlg.dismiss();
			}});
        
        ScrollView scroll = new ScrollView(activity); 
        LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(scroll);
        ((LinearLayout.LayoutParams)scroll.getLayoutParams()).setMargins(0, 0, 0, 50);
        ((LinearLayout.LayoutParams)llButton.getLayoutParams()).setMargins(0, -50, 0, 0);
        scroll.addView(llButton);
        llButton.addView(btShow);
        llButton.addView(btPartialShow);
        llButton.addView(btQuit);
        llButton.addView(btUnJoinPlayer);        
        llButton.addView(btFreeTable);
        llButton.addView(btClose);
        
		ll_menu.addView(ll_Msg);
        ll_menu.addView(scroll);
        dlg.setContentView(ll_menu);
        dlg.setTitle("Game Options");
        dlg.show();
	}
	
	/**
	 * Broadcasts on a worker thread without checking whether the player has joined. It sends the
	 * game JSON, or an empty string when bClear is true, and does nothing when gamedata is null.
	 */
	public static void sendDataAnyWay(boolean bClear)
	{
		final NGService ng=new NGService();
		
		new Thread()
		{
	        public void run() {
	        	String message="";
	        	//if clear is false then send the current game data
	        	if(bClear==false)
	        	{
	        		// getGameDataJson is called on the worker thread, not the UI thread.
	        		message=gameInterface.getGameDataJson().toString();
	        	}
	        	if(gamedata!=null){
		        	//Broadcast data
	        		int max=gamedata.listPlayers.size()+gamedata.listWaiting.size();
			        ng.Broadcast(gameid, pid, message, max);
			        if(ng.status.compareToIgnoreCase("success")==0){
			        	
			        }
	        	}
	        }
	    }.start();
	}
	
	/**
	 * Sends only when gameInterface reports the player as joined. Otherwise the call is a no-op.
	 */
	public static void sendData(boolean bClear){
		if(gameInterface.isPlayerJoined()==true)
		{
			sendDataAnyWay(bClear);
		}
	}

	/**
	 * Lists gamedata's players in a dialog so the moderator can remove one. gamedata must be
	 * non-null and is only read here; showGameMenu checks the moderator before calling this.
	 */
	public static void showunjoinUI(final Activity activity)
	{
		LinearLayout ll_menu=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(ll_menu);
		ll_menu.setOrientation(LinearLayout.VERTICAL);
		ll_menu.setBackgroundResource(buttonIds.get("back"));
		
		LinearLayout ll_Msg=new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ll_Msg);
		ll_Msg.layout(5, 10,5 , 10);
		ll_Msg.setGravity(Gravity.CENTER);
        TextView tvMsg=new TextView(activity);
        tvMsg.setText("Select player you want to unjoin ( this action should be performed when a player is not responding )");
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvMsg);
        tvMsg.setTextSize(15);
        ll_Msg.addView(tvMsg);
		
		final RadioGroup grp=new RadioGroup(activity);
        grp.setOrientation(LinearLayout.VERTICAL);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
        // One radio button per player, with the pid as its tag. The Quit button matches on that
        // tag.
        for(int i=0;i<gamedata.listPlayers.size();i++)
        {
        	basePlayerInfo p=gamedata.listPlayers.get(i);
        	RadioButton rb = new RadioButton(activity);
	        rb.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
				}});
	        rb.setText(p.name);
	        rb.setTag(p.pid);
	        grp.addView(rb);        
        }
        
        final Dialog dlg=new Dialog(activity);
        LinearLayout llButton=new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(llButton);
        Button btQuit=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btQuit);
        btQuit.setBackgroundResource(buttonIds.get("quitgame"));
        btQuit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// With no selection nothing happens and the dialog stays open. With a selection,
				// the first player whose pid matches case-insensitively is unjoined through
				// gameInterface, removed from the list, and the updated data is broadcast.
				int selectedId = grp.getCheckedRadioButtonId();
		        final RadioButton radioButton = dlg.findViewById(selectedId);
		        if(radioButton!=null)
		        {
		           //unjoin the selected player
		        	String p=radioButton.getTag().toString();
		        	for(int i=0;i<gamedata.listPlayers.size();i++){
		        		basePlayerInfo bp=gamedata.listPlayers.get(i);
		        		if(p.compareToIgnoreCase(bp.pid)==0){
		        			//remove from list and send the data to everyone
		        			gameInterface.unjoinAPlayer(p);
		        			// Removal happens after unjoinAPlayer, so gameInterface is called
		        			// while the player is still in the list. The loop breaks right away
		        			// because the list has just changed.
		        			gamedata.listPlayers.remove(bp);
		        			sendData(false);
		        			break;
		        		}
		        	}
		        	dlg.dismiss();
		        }					
			}});
       
        Button btClose=new Button(activity);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
        btClose.setBackgroundResource(buttonIds.get("closebig"));
        btClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			               dlg.dismiss();					
			}});
        
        ScrollView scroll = new ScrollView(activity); 
        LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(scroll);
        ((LinearLayout.LayoutParams)scroll.getLayoutParams()).setMargins(0, 0, 0, 50);
        ((LinearLayout.LayoutParams)llButton.getLayoutParams()).setMargins(0, -50, 0, 0);
        scroll.addView(grp);
        llButton.addView(btQuit);
        llButton.addView(btClose);
		ll_menu.addView(ll_Msg);
        ll_menu.addView(scroll);   
        ll_menu.addView(llButton);
        dlg.setContentView(ll_menu);
        dlg.setTitle("Unjoin a Player");
        dlg.show();
	}
	
	/**
	 * Callback contract for the game screen. This file calls it to resume or join a game, refresh
	 * after data arrives, report connection state, quit, unjoin a player, free a table and fetch
	 * the JSON to broadcast.
	 */
	public interface IGames {
		//check whether user joined a game or not.
		public boolean isPlayerJoined();
		//check whether the game is paused
		public boolean isGamePaused();
		//check whether user really wants to quit the game
		public boolean isGameQuit();
		//called just after join is done successfully
		public void getGameDataDone(boolean bListen);
		//unjoin a normal game
		public boolean unjoinGame();
		//unjoin a particular player when the user is not responding.
		public boolean unjoinAPlayer(String pid);
		//set proper status for the user
		public void updateConnectionStatus(Boolean bConnected, boolean bAutoConnect);
		//when player is selected
		public void playerSelected(String game, String pid);
		//game and players
		public void gameSelected(String gameid);
		/**
		 * Its toString() result is the broadcast payload in sendDataAnyWay whenever bClear is
		 * false.
		 */
		public JSONObject getGameDataJson();
		public void play(String message);
		/**
		 * Called only by the moderator's Free Table action, before an empty payload is broadcast.
		 */
		public boolean freeTable();
		public String encodeGameData();
		/**
		 * Called from getGameData's worker thread when the join fails with "maxplayer".
		 */
		public void maximumPlayerReached();
	}
	
	/**
	 * Starts a background loop that waits for server data for gameid and refreshes the game after
	 * each message. Any earlier listener is stopped first, so at most one loop stays active.
	 */
	public static void StartListen(final Activity activity, final String gameid){
		//used for listening for data from server
		if(gameWait!=null)
		{
			// Clearing the old listener's bWait makes its loop exit at the next check, even if it
			// is still blocked inside waitForData.
			gameWait.bWait=false;
		}
		gameWait=new NGService();
		// The thread keeps its own reference. Comparing it with the static gameWait tells the
		// thread whether a newer StartListen has taken over.
		final NGService listener = gameWait;
        new Thread(new Runnable()
        {	        	
		public void run() {
			// Runs only while the player is joined, this listener is still the current one, and
			// its bWait is true. If any of these is false at the start, the thread ends without
			// waiting.
			while (gameInterface.isPlayerJoined() && gameWait == listener && listener.bWait) {
				// Copies the static interval on every pass, so a change to sleepTime applies to
				// the next wait.
				listener.sleepTime=sleepTime;
				listener.waitForData(gameid, pid);
				// waitForData can block for a long time, so the stop conditions are checked again
				// after it returns. The listener may have been replaced or the game quit while it
				// was waiting; a replaced one stops.
				if(gameWait!=listener || gameInterface.isGameQuit() || listener.bWait==false)
				{
					gameInterface.updateConnectionStatus(false,false);
					//stop program execution from here
					break;
				}
				// On success, dataInterface decides whether to continue. true queues
				// getGameDataDone(false) on the UI thread and loops again; false reports the
				// connection as down and ends the loop.
				if(gameWait.status.compareTo("success")==0){
					if(dataInterface.messageReceived())
					{
						//try to refresh the game data so that user can see the changes
						activity.runOnUiThread(new Runnable(){
								public void run() {
									gameInterface.getGameDataDone(false);

								}});
					}else{
						//show connection down
						gameInterface.updateConnectionStatus(false,false);
						//stop program execution from here
						break;
					}
				}else{
					//check if error message
					if(gameWait.error.compareTo("plerror") == 0 && gameInterface.isPlayerJoined())
					{
						// The "plerror" error while still joined ends the loop with auto-reconnect
						// status. Any other error keeps looping while the player is joined.
						gameInterface.updateConnectionStatus(false,true);
						//stop program execution from here
						break;
					}else{
						// Another error after the player has left also ends the loop, with the
						// same auto-reconnect status.
						if(gameInterface.isPlayerJoined()==false)
						{
							//stop program execution from here, because already no player present
							gameInterface.updateConnectionStatus(false,true);
							break;							
						}
					}
				}
			}
        	}
        }).start();	
	}
	
	/**
	 * Shows a Close / Re-Connect alert, unless gameInterface reports the game as paused.
	 * Re-Connect runs a partial refresh through getGameData.
	 */
	public static void showDisconnectMessageBox(Activity activity, String message, String title, String messageText)
	{
		if(!gameInterface.isGamePaused())
		{
		  AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setNegativeButton
				    ("Close", new DialogInterface.OnClickListener()
				    {
				                public void onClick(DialogInterface dialog, int which)
				                {
				                	
				                }
				    }).setPositiveButton("Re-Connect", new DialogInterface.OnClickListener()
				    {

				                @Override
				                public void onClick(DialogInterface dialog, int which)
				                {
				                	dialog.dismiss();
				                	// true marks the connection as in progress before the reload
				                	// starts.
				                	getGameData(activity,true);
				                }
				    }
				 ).show();
		}
	}
	
	/**
	 * Leaves the current game on a worker thread, but only when the player is joined. On success
	 * it also stops the active listener.
	 */
	public static void UnJoinGame()
	{
		final NGService ng=new NGService();
		Thread t=new Thread() {
			public void run() {
				if(gamedata!=null)
				{
			        // Uses gamedata.gameid rather than the static gameid.
			        ng.unjoin(gamedata.gameid, pid);
			        if(ng.status.compareToIgnoreCase("success")==0){
			        	//stop the waiting thread if any
			        	if(gameWait!=null)
			        	{
			        		// Clearing bWait makes the StartListen loop exit at its next check
			        		// instead of waiting again.
			        		gameWait.bWait=false;
			        	}
			        }
				}

		     }
		};
		// The thread is created every time but started only while joined. Otherwise the call does
		// nothing.
		if(gameInterface.isPlayerJoined()==true)
		{
			t.start();
		}
	
	}
	
}
