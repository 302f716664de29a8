/*
 * Runs the online lobby for a networked multiplayer game and holds the static helpers the running
 * game uses to talk to the TiddaNG server. The activity opens on a login screen or a menu, chosen
 * from values stored in usageDB. From there the user goes room list → table dialog → join, and the
 * chosen table is handed to the game through gameInterface.playerSelected before the lobby
 * finishes. Every server call runs on a new Thread and reports back through a Handler or
 * runOnUiThread, with a ProgressDialog shown meanwhile. The static fields are shared state that
 * must be set before any screen or helper runs, above all buttonIds and gameInterface. During
 * play, getGameData, StartListen, sendData and UnJoinGame fetch table state, listen for it,
 * broadcast it and leave the table.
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

// Generic activity for all TiddaNG enabled games
//
public class NGamesActivity extends Activity  implements ILoginUpdate {
	
	/**
	 * The one dialog that the invite and message forms live in. Each showInviteDialog or
	 * showPostMessageDialog call replaces it, and the forms' Send and Close buttons dismiss
	 * whatever dialog it holds at the moment of the click.
	 */
	static Dialog dialogPost ;
	/**
	 * The TiddaNG object of the current listen loop. StartListen clears the old one's bWait and
	 * stores a new one here, and a loop keeps running only while its own object is still the one
	 * stored here, so the newest loop is the one that acts on incoming data.
	 */
	static public TiddaNG gameWait;
	
	/**
	 * Callbacks into the running game. It must be set before any helper here runs, because the
	 * menus, getGameData, sendData and StartListen call it without a null check.
	 */
	static public IGames gameInterface;
	/**
	 * Only messageReceived is used, by the listen loop after each successful wait; a false result
	 * ends that loop.
	 */
	static public INGames dataInterface;
	
	/**
	 * Maps string keys such as "back", "close" or "join" to drawable resource ids. Every key
	 * looked up must be present: get returns null for a missing key, and unboxing that null for
	 * setBackgroundResource throws a NullPointerException.
	 */
	static public Hashtable<String, Integer> buttonIds;
	/**
	 * Sent to the server by getRooms and getGameData; setAppName changes it together with
	 * TiddaNG.app so the two stay equal.
	 */
	static public String appName = "teen"; 
	static public String gameName = "";
	/**
	 * Copied into the listener's sleepTime before every wait, so a change takes effect on the next
	 * pass of the listen loop.
	 */
	static public int sleepTime = 400;
	
	public NGamesActivity()
	{
	}

	/**
	 * 1 when a stored pid or userid exists, 0 when neither is stored or after logout; updated at
	 * start, on logout and after a login made from the room screen.
	 */
	int nVal = 0;
	int fontSize = 20;
	
	/**
	 * Minimum and maximum player counts for a table created from the room screen; createGame
	 * receives them as the strings "2" and "4".
	 */
	int min = 2;
	int max = 4;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before any content is set, which is why the window setup
        // comes first and showFirstScreen builds the screen last.
        super.onCreate(savedInstanceState);
        
		// Full screen
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		
		// Cleared at start so no table from an earlier run in this process carries over;
		// showMenuUI reloads it from storage when the menu is built.
		gameid = "";
        // Registers this activity as the login callback, so a successful login started from the
        // first screen lands in updateUserPassword and opens the room list.
        LoginForm.loginUpdate =this;
        
        // Update db path
		usageDB.dbPath = dbPath;
        // usageDB.dbPath must be set before these reads. Each read returns an empty string when
        // nothing is stored.
        userid = usageDB.getValue("userid", "");
        pid = usageDB.getValue("pid","");
        // Example: a stored pid of "" with userid "u1" gives nVal 1, while showFirstScreen still
        // picks the login screen because it needs both values.
        if (pid.compareTo("") == 0 &&  userid.compareTo("") == 0){
        	nVal = 0;
        }
        else
        	nVal = 1;
        
        showFirstScreen();
    }
    
    /**
     * Skips the login screen only when both pid and userid are non-empty; if either one is
     * missing, the login button is shown.
     */
    void showFirstScreen(){
         if (pid.compareToIgnoreCase("") != 0 && userid.compareToIgnoreCase("") != 0)
    	     showMenuUI(this);
         else
        	 showLoginUI(this);
    }
    
    //////////////////////////////////////////////////////
    //
    // Show initial menu options
    //
    //////////////////////////////////////////////////////
    void showMenuUI(final Activity activity){
    
    	// Read the recent game played
        gameid = usageDB.getValue("gameid","");
   	 
   	 	// Create main layout
    	final LinearLayout lnMain = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lnMain);
    	lnMain.setBackgroundResource(buttonIds.get("onlinemain"));
	
    	lnMain.setOrientation(LinearLayout.VERTICAL);
    	lnMain.setGravity(Gravity.CENTER); 
    	 
    	// Resume is offered only when a table id was saved, which the Join button of showRoomGames
    	// does after a successful join.
    	boolean bResume = gameid.compareToIgnoreCase("") != 0;
    	
    	 if (bResume)
    	 {
    		 TextView tvName = new TextView(this);
    		 LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvName);
    		 tvName.setText("Last game played: " + usageDB.getValue("gname", ""));
    		 tvName.setGravity(Gravity.CENTER_HORIZONTAL);
    		 LinearLayout.LayoutParams pp1 = (LinearLayout.LayoutParams) tvName.getLayoutParams();    		 
    		 // The 150 top margin goes on whichever item is shown first: this caption when
    		 // resuming, otherwise the New button below it.
    		 pp1.topMargin = 150;
    		 pp1.bottomMargin = 10;
    		 
    		 // Resume button
        	 Button btResume = new Button(activity);
    		 btResume.setBackgroundResource(buttonIds.get("resume"));        	 
        	 LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btResume);
     		 btResume.setOnClickListener(new OnClickListener() {
     			 public void onClick(View v) {
                     	// Hands the saved table and this player's id to the game and closes the
                     	// lobby.
                     	gameInterface.playerSelected(gameid, pid);
                     	finish();
     			 }
     		 });
             lnMain.addView(tvName);
             lnMain.addView(btResume);             	
    	 }
    	
    	// New table
    	Button btNew =  new Button(activity);
   	 	btNew.setBackgroundResource(buttonIds.get("newgame"));    	 	
   	 	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btNew);
   	 	if (!bResume)
   	 		((LinearLayout.LayoutParams) btNew.getLayoutParams()).topMargin = 150;
   	 	btNew.setOnClickListener(new OnClickListener() {
   			 public void onClick(View v) {
   				// New game first swaps the whole screen for a loading view with its own Close
   				// button. showGames then fetches the rooms in the background and replaces this
   				// view with the room list when they arrive.
   				LinearLayout lnMain = new LinearLayout(activity);
   			    LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lnMain);
   			    lnMain.setBackgroundResource(buttonIds.get("back"));    	
   			    lnMain.setOrientation(LinearLayout.VERTICAL);
   			    lnMain.setGravity(Gravity.CENTER); 
   			    
   			    TextView tvText = new  TextView(activity);
   			    tvText.setText("Loading games data...");  			    
   			    int nTopMargin = 0; 
   			    tvText.layout(0, nTopMargin, 0, 25);
   			    LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvText);
   			    
   			    Button btClose = new Button(activity);
   			    LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
       		    btClose.setBackgroundResource(buttonIds.get("closebig"));
       		    btClose.setOnClickListener(new OnClickListener() {
       			 public void onClick(View v) {
       				finish();
       			 }
       		    } );
   			    
       		    lnMain.addView(tvText);
       		    lnMain.addView(btClose);
       		
       		    // Set as activity layout
   			    setContentView(lnMain);
   				showGames(activity);
   			 }
   		});
        lnMain.addView(btNew);
        
   		// Find table
    	Button btFind =  new Button(activity);
   	 	btFind.setBackgroundResource(buttonIds.get("findtable"));    	 	
   	 	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btFind);
   		btFind.setOnClickListener(new OnClickListener() {
   			 public void onClick(View v) {
   				LoginForm.showLoginForm(activity);   				
   			 }
   		});
   		// The find-table button is built and wired but set to GONE, so it takes no space in the
   		// menu.
   		btFind.setVisibility(View.GONE);
        lnMain.addView(btFind);
        
    	 // Invite
       	Button btInvite =  new Button(activity);
      	btInvite.setBackgroundResource(buttonIds.get("invite")); 
      	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btInvite);
      	btInvite.setOnClickListener(new OnClickListener() {
   			 public void onClick(View v) {
   				showInviteDialog(activity);
   				
   			 }
   		   });
        lnMain.addView(btInvite);
   		
        // Close
   	 	Button btClose =  new Button(activity);
   	 	btClose.setBackgroundResource(buttonIds.get("closebig")); 
   	 	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
   	 	btClose.setOnClickListener(new OnClickListener() {
   			 public void onClick(View v) {
   				finish();
   			 }
   		});
        lnMain.addView(btClose);      
   		
        setContentView(lnMain);
    }
    
    //////////////////////////////////////////////////////
    //
    //  Show the login screen
    //
    //////////////////////////////////////////////////////
    void showLoginUI(final Activity activity){
   	 	// The login screen holds a single button. The LoginForm result comes back through
   	 	// LoginForm.loginUpdate, which onCreate points at this activity.
   	 	LinearLayout lnMain = new LinearLayout(activity);
   	 	LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lnMain);   	 	
   	 	lnMain.setBackgroundResource(buttonIds.get("onlinemain"));
        lnMain.setOrientation(LinearLayout.VERTICAL);
        lnMain.setGravity(Gravity.CENTER);
        
		Button btLogin = new Button(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btLogin);
		btLogin.setBackgroundResource(buttonIds.get("loginbig"));
		btLogin.setOnClickListener(new  OnClickListener() {
			public void onClick(View v) {
				LoginForm.showLoginForm(activity);
			}
		} );				
		lnMain.addView(btLogin);
        setContentView(lnMain);
    }
    
    /**
     * Loads the room list off the UI thread. The Handler is created on the calling UI thread, so
     * handleMessage runs there after the worker's getRooms returns and posts its empty message;
     * the spinner is then dismissed and showRooms draws game.listRooms. showRooms is called
     * whatever the outcome of getRooms, and each call uses a fresh TiddaNG, so results from
     * separate fetches stay apart.
     */
    void showGames(final Activity activity){

    	final TiddaNG game = new TiddaNG();
    	// Cancelling only hides the spinner. The worker keeps running and still replaces the
    	// screen with the rooms when it finishes.
    	final ProgressDialog dialog= ProgressDialog.show(activity , "", "Loading...", true);
    	dialog.setCancelable(true);    	
    	final Handler handler = new Handler() {
 			  @Override
 			  public void handleMessage(Message msg) {
 			    super.handleMessage(msg);   

 			    activity.runOnUiThread(new Runnable() {
 			    	  public void run() {
 			    		dialog.dismiss();
 			    		showRooms(activity, game.listRooms);
 			    	}
 				  });
 			  }
 			};
        			   
 		final Thread downloader = new Thread() {
 				@Override
 			public void run() {		    			   
 				game.getRooms(appName);		    				
 				handler.sendEmptyMessage(0);
 			}
 		};
 		   
 		downloader.start();

    }
    
    /**
     * Builds the room screen. It has a status header, a row of login/logout, refresh and create
     * buttons, a scrolling radio list with one entry per room, and a bottom row with Table and
     * Close. Tapping a room stores its id, and Table loads that room's tables into a dialog.
     */
    void showRooms(final Activity activity, List<TiddaNG.room> rms) {
    		LinearLayout ln = new LinearLayout(activity);
    		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(ln);		
    		ln.setOrientation(LinearLayout.VERTICAL);
    		ln.setBackgroundResource(buttonIds.get("back"));

    		LinearLayout lnTitle = new LinearLayout(activity);
    		lnTitle.setOrientation(LinearLayout.VERTICAL);
    		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnTitle);
    		lnTitle.layout(5, 10, 5, 3);
    		lnTitle.setGravity(Gravity.CENTER);
    		
    		// Show name if user is logged in
    		final TextView tvStatus = new TextView(activity);
    		tvStatus.setText("Logged in as " + userid);
    		tvStatus.setHeight(45);
    		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvStatus);
    		tvStatus.setTextSize(20);
    		tvStatus.setGravity(Gravity.CENTER_HORIZONTAL);

    		// Show instructions
    		TextView tvTitle = new TextView(activity);
    		tvTitle.setText("Select a Room and Tap table to see game tables");
    		tvTitle.setHeight(55);
    		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvTitle);
    		tvTitle.setTextSize(16);
    		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

    		lnTitle.addView(tvStatus);
    		lnTitle.addView(tvTitle);

    		final RadioGroup grp = new RadioGroup(activity);            
    		grp.setOrientation(RadioGroup.VERTICAL);                        
    		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);


    		// Each room becomes one radio button labelled "name (tables)". For example, a room
    		// "Lobby" with 3 tables reads "Lobby (3)". The button is tagged with the room id,
    		// which the Table button reads back.
    		for (int i = 0; i < rms.size(); i++) {
    			TiddaNG.room rm = rms.get(i);

    			final RadioButton rd = new RadioButton(activity);
    			rd.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					// Writes the room id into the shared gameid as soon as a room is tapped,
    					// before any table is chosen.
    					gameid = v.getTag().toString();
    				}
    			});
    			rd.setText(rm.name + " (" + rm.tables + ")");
    			rd.setTag(rm.rid);
    			grp.addView(rd);

    		}
    																		

    		LinearLayout lnButtons = new LinearLayout(activity);
            LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnButtons);

            
            final Button btLogin = new Button(activity);            
            // The button face follows pid, not userid: a stored userid without a pid still shows
            // Login.
            if (pid.compareTo("") != 0)
            	btLogin.setBackgroundResource(buttonIds.get("logout"));
            else
            	btLogin.setBackgroundResource(buttonIds.get("login"));
		    LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btLogin);
		    btLogin.setOnClickListener(new  OnClickListener() {
		   			public void onClick(View v) {
		   				// Logout clears the stored userid, password and pid, then updates this
		   				// screen in place. The static userid keeps its value.
		   				if (pid.compareTo("") != 0)
		   				{
		   					usageDB.updateValue("userid", "");
		   				    usageDB.updateValue("password", "");
		   				    usageDB.updateValue("pid", "");
		   				    pid = "";
		   				    tvStatus.setText("Not logged in");
		   				    btLogin.setBackgroundResource(buttonIds.get("login"));
		   				    nVal = 0;
		   				} else {
		   					// Logging in from here replaces the callback set in onCreate. A
		   					// successful login therefore refreshes the header and button on this
		   					// screen instead of reloading the room list, and the new pid is read
		   					// back from storage.
		   					LoginForm.loginUpdate = new ILoginUpdate() {
		   						public void updateUserPassword(boolean bLoggedIn, String pid){
		   							if (bLoggedIn) {
		   								btLogin.setBackgroundResource(buttonIds.get("logout"));
		   								userid = usageDB.getValue("userid", "");
		   								tvStatus.setText("Logged in as " + userid);
		   								NGamesActivity.pid = usageDB.getValue("pid", "");
		   								if (NGamesActivity.pid.compareTo("") != 0)
		   									nVal = 1;
		   								else
		   									nVal = 0;
		   							}
		   						}
		   					};
		   					LoginForm.showLoginForm(activity);		   					
		   				}
		   			}
		    } );
		    
            Button btRefresh = new Button(activity);
            LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btRefresh);
            btRefresh.setBackgroundResource(buttonIds.get("refresh"));             
            btRefresh.setOnClickListener(new OnClickListener() {
  			 public void onClick(View v) {
  				// Refresh runs a new fetch, and showRooms rebuilds the whole screen when it
  				// returns.
  				showGames(activity);
  			 }
  		   });
            
            // Create game
            Button btCreate = new Button(activity);
            btCreate.setText("New Game");
            btCreate.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		// New Game opens a small dialog with a name field. OK creates the table on a
            		// worker thread with the current pid and userid. Afterwards the spinner and
            		// the dialog are closed and the rooms are reloaded, whatever createGame
            		// reported.
            		LinearLayout ln = new LinearLayout(activity);
            		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ln);   	 	              
            		ln.setOrientation(LinearLayout.VERTICAL);
            		final EditText edt = new EditText(activity);
            		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(edt);
            		LinearLayout lnb = new LinearLayout(activity);
            		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnb);    
            		            		
            		final Dialog dlg = new Dialog(activity);
            		Button btc = new Button(activity);            		
            		btc.setText("OK"); 
            		btc.setWidth(100);
            		btc.setHeight(50);
            		btc.setOnClickListener(new OnClickListener() {
            			public void onClick(View vv) {
            				final TiddaNG game = new TiddaNG();
            				final ProgressDialog progress = ProgressDialog.show(activity , "", "Progress...", true);
            				progress.setCancelable(true);   

            				final Handler handler = new Handler() {
            					@Override
            					public void handleMessage(Message msg) {
            						super.handleMessage(msg);   
            						activity.runOnUiThread(new Runnable() {
            							public void run() {
            								progress.dismiss();
            								dlg.dismiss();
            								showGames(NGamesActivity.this);
            							}
            						});
            					}
            				};

            				// Create a game...
            				final Thread downloader = new Thread() {
            					@Override
            					public void run() {		   
            						// The name is sent as typed, including an empty string; min
            						// and max are sent as "2" and "4".
            						game.createGame(edt.getText().toString(), pid, userid, min + "", max + "");
            						handler.sendEmptyMessage(0);            		
            					}
            				};

            				downloader.start();

            			}	            			
            		});

            		Button btClose = new Button(activity);
            		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
            		btClose.setBackgroundResource(buttonIds.get("close"));  
            		btClose.setOnClickListener(new OnClickListener() {
            			public void onClick(View vv){
            				dlg.dismiss();
            			}
            		});

            		lnb.addView(btc);
            		lnb.addView(btClose);

            		ln.addView(edt);           
            		ln.addView(lnb);

            		dlg.setTitle("Create New Game");            
            		dlg.setContentView(ln);
            		dlg.show();

            	}
            });

            lnButtons.addView(btLogin);
            lnButtons.addView(btRefresh);
            lnButtons.addView(btCreate);
            
             LinearLayout btnTable = new LinearLayout(activity);
             LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(btnTable);   	 
             Button btTable = new Button(activity);
    		 LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btTable);
    		 btTable.setBackgroundResource(buttonIds.get("table"));
    		 btTable.setOnClickListener(new OnClickListener() {
    			 public void onClick(View v) {
    			      // The checked button is looked up through the activity, which works because
    			      // the group is part of the content view. With no room checked the id is -1,
    			      // findViewById returns null, and the click does nothing.
    			      int selectedId = grp.getCheckedRadioButtonId();    	   
    			      final RadioButton r =  findViewById(selectedId);
    			      if (r != null) {
    			    	  final String gid = r.getTag().toString();
    			    	  final TiddaNG game = new TiddaNG();
    	            		final ProgressDialog progress = ProgressDialog.show(activity , "", "Loading...", true);
    	            		progress.setCancelable(true);   

    	            		final Handler handler = new Handler() {
    	            			@Override
    	            			public void handleMessage(Message msg) {
    	            				super.handleMessage(msg);   
    	            				activity.runOnUiThread(new Runnable() {
    	            					public void run() {
    	            						progress.dismiss();
    	            						// Tables are shown only when the status is "success"
    	            						// (case ignored); otherwise the spinner just closes
    	            						// and the room screen stays.
    	            						if (game.status.compareToIgnoreCase("success") == 0){
    	            							NGamesActivity.this.showRoomGames(activity, game.listRoomGames);
    	            						}
    	            					}
    	            				});
    	            			}
    	            		};

    	            		// Load the tables of the room...
    	            		final Thread downloader = new Thread() {
    	            			@Override
    	            			public void run() {		   
    	            					game.getRoomGames(gid);
    	            					handler.sendEmptyMessage(0);            		
    	            			}
    	            		};

    	            		downloader.start();
    	            		
    			    	  
    			      }
    			 }
    		   });
    		 btnTable.addView(btTable);

    		 
    		final Button btClose = new Button(activity);
    		LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
    		btClose.setBackgroundResource(buttonIds.get("close"));  
    		btClose.setOnClickListener(new OnClickListener() {
    			public void onClick(View v){    			
    				finish();
    			}
    		});
    		
    		ScrollView scrollView = new ScrollView(activity);                 
    		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(scrollView);            
    		// The scroll area reserves 50 px at its bottom, and the button row below is pulled up
    		// by the same 50 px with a negative top margin. The buttons therefore sit in that
    		// reserved strip instead of being pushed off screen by the fill-height list.
    		LinearLayout.LayoutParams pp1 =   (LinearLayout.LayoutParams) scrollView.getLayoutParams();
    		pp1.setMargins(0, 0, 0, 50);
    		pp1 =   (LinearLayout.LayoutParams) btnTable.getLayoutParams();
    		
    		// Adjust buttons
    		pp1.setMargins(0, -50, 0, 0);
    		
    		scrollView.addView(grp);
    		
    		btnTable.addView(btClose);

    		ln.addView(lnTitle);
    		ln.addView(lnButtons);
    		ln.addView(scrollView);                        
    		ln.addView(btnTable);
    		
    		setContentView(ln);
    }
    
    /**
     * Shows a room's tables in a dialog over the room screen. Join sends a join for the checked
     * table on a worker thread. On success it saves the table for the menu's Resume button, hands
     * the table to the game and closes the lobby.
     */
    void showRoomGames(final Activity activity, List<TiddaNG.roomGames> games) {
    	LinearLayout ln = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ln);		
		ln.setOrientation(LinearLayout.VERTICAL);
		
		ln.setBackgroundResource(buttonIds.get("back"));
		
		final RadioGroup grp = new RadioGroup(activity);            
    	grp.setOrientation(RadioGroup.VERTICAL);                        
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
    	 
    	for (int i = 0; i < games.size(); i++) {
    		TiddaNG.roomGames gm = games.get(i);
    		
    		final RadioButton rd = new RadioButton(activity);
    		rd.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				// The tag here is a table id, so after a tap in this dialog pidTo holds a
    				// table id.
    				pidTo = v.getTag().toString();
    			}
    		});
    		// Example: a table "T1" with 3 players and a lastActivity of "x" reads "T1 (3)    Last
    		// played: x"; with an empty lastActivity it reads just "T1 (3)".
    		String szText = " (" + gm.players + ")";
    		if (gm.lastActivity.compareTo("")!= 0)
    		   szText = szText + "    Last played: " + gm.lastActivity;
    		
    		rd.setText(gm.name + szText);
    		rd.setTag(gm.gid);
    		grp.addView(rd);
    	}
    	
    	final Dialog dlg = new Dialog(activity);
    	dlg.setTitle("Select a Table");
    	  
    	// Join
    	LinearLayout lnb1 = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnb1);

    	Button btShowPlayers = new Button(activity);
    	btShowPlayers.setText("Show Players");
    	btShowPlayers.setWidth(100);
    	btShowPlayers.setHeight(50);
    	btShowPlayers.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv) {
    			
    		}
    	});
    	
    	Button btInvite = new Button(activity);
    	btInvite.setText("Invite");
    	btInvite.setWidth(100);
    	btInvite.setHeight(50);
    	btInvite.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv) {
    			
    		}
    	});
    		
    	Button btJoin = new Button(activity);
    	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btJoin);
    	btJoin.setBackgroundResource(buttonIds.get("join"));  
    	btJoin.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv) {
    			int selectedId = grp.getCheckedRadioButtonId();    	   
    			// The lookup goes through the dialog because the radio group lives in the dialog's
    			// view tree, not the activity's.
    			final RadioButton r =  dlg.findViewById(selectedId);
    			if (r != null) {
    				final String gid = r.getTag().toString();
    				final String gameName = r.getText().toString();

    				final TiddaNG game = new TiddaNG();
    				final ProgressDialog progress = ProgressDialog.show(activity , "", "Progress...", true);
    				progress.setCancelable(true);   

    				final Handler handler = new Handler() {
    					@Override
    					public void handleMessage(Message msg) {
    						super.handleMessage(msg);   
    						activity.runOnUiThread(new Runnable() {
    							public void run() {
    								progress.dismiss();
    								if (game.status.compareToIgnoreCase("success")== 0){
    		    					    usageDB.getValue("gameid", ""); // creates the row that updateValue writes
    		    					    usageDB.updateValue("gameid",gid);
    		    					    // The saved name is the label up to the first "(", so "T1
    		    					    // (3)" is stored as "T1 " with its trailing space. Every
    		    					    // label contains " (", so indexOf never returns -1 here; a
    		    					    // table name that itself contains "(" is cut at that point
    		    					    // instead.
    		    					    int nMax = gameName.indexOf("(");
    		    					    usageDB.getValue("gname", ""); // creates the row that updateValue writes
    		    					    usageDB.updateValue("gname", gameName.substring(0, nMax));
    		    					    // After a failed join only the spinner closes, and the
    		    					    // table dialog stays open for another try.
    		    					    gameInterface.playerSelected(gid, pid);
    		    						finish();
    								}
    							}
    						});
    					}
    				};

    				// Join the table...
    				final Thread downloader = new Thread() {
    					@Override
    					public void run() {		   
    						// The join carries the table id, this player's pid and userid; the
    						// empty message then wakes the handler on the UI thread.
    						game.join(gid, pid, userid);
    						handler.sendEmptyMessage(0);            		
    					}
    				};

    				downloader.start();
    				
    			}
    		}
    	});
    		
    	Button btClose =  new Button(activity);
    	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
    	btClose.setBackgroundResource(buttonIds.get("close"));  
    	btClose.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv){
    			
    			dlg.dismiss();
    		}
    	});
    		
    	Button btSend = new Button(activity);
    	btSend.setWidth(70);
    	
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btSend);
        btSend.setBackgroundResource(buttonIds.get("invitesmall"));
    			 		
	    btSend.setOnClickListener(new OnClickListener() {
    		public void onClick(View v){
    			showInviteDialog(activity);
    		}
    	});
    	
    	ScrollView view = new ScrollView(activity);                 
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(view);            
		LinearLayout.LayoutParams pp =   (LinearLayout.LayoutParams) view.getLayoutParams();
		pp.setMargins(0, 0, 0, 50);
		pp =   (LinearLayout.LayoutParams) lnb1.getLayoutParams();
		pp.setMargins(0, -50, 0, 0);
		
		view.addView(grp);
		ln.addView(view);
		
		lnb1.addView(btJoin);
		lnb1.addView(btSend);
		lnb1.addView(btClose);
		ln.addView(lnb1);
						
    	dlg.setContentView(ln);
    	dlg.show();
    }
    
    /**
     * Dialog listing a table's players as radio buttons tagged with their pid. Close doubles as
     * the select action: when a player is checked, it passes the current gameid and that pid to
     * playerSelected before dismissing.
     */
    void showPlayers(final Activity activity, List<TiddaNG.player> players) {    	 
    	LinearLayout ln = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(ln);		
		ln.setOrientation(LinearLayout.VERTICAL);
		
		ln.setBackgroundResource(buttonIds.get("back"));
		
		final RadioGroup grp = new RadioGroup(activity);            
    	grp.setOrientation(RadioGroup.VERTICAL);                        
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
    	
    	for (int i = 0; i < players.size(); i++) {
    		TiddaNG.player pl = players.get(i);
    		
    		final RadioButton rd = new RadioButton(activity);
    		rd.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				pidTo = v.getTag().toString();
    			}
    		});
    		rd.setText(pl.name);
    		rd.setTag(pl.pid);
    		grp.addView(rd);
    	}
    	
    	ln.addView(grp);           
    	    	
    	LinearLayout lnb = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnb);

    	Button btSend = new Button(activity);
    	btSend.setText("Show Players");
    	btSend.setWidth(100);
    	btSend.setHeight(50);
    	btSend.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv) {
    			
    		}
    	});
    	
    	Button btInvite = new Button(activity);
    	btInvite.setText("Invite");
    	btInvite.setWidth(100);
    	btInvite.setHeight(50);
    	btInvite.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv) {
    			
    		}
    	});
    		
    	final Dialog dlg = new Dialog(activity);
    	dlg.setTitle("Game Players");
    	    		
    	Button btClose =  new Button(activity);
    	btClose.setText("Close");
    	btClose.setWidth(100);
    	btClose.setHeight(50);
    	btClose.setOnClickListener(new OnClickListener() {
    		public void onClick(View vv){
    			int selectedId = grp.getCheckedRadioButtonId();    	   
    			final RadioButton r =  dlg.findViewById(selectedId);
    			if (r != null) {
    				pidTo = r.getTag().toString();
    				gameInterface.playerSelected(gameid, pidTo);
    			}
    			
    			dlg.dismiss();
    		}
    	});
    		    	    		
    	lnb.addView(btClose);
    	ln.addView(lnb);
    				    	
    	dlg.setContentView(ln);
    	dlg.show();
    }

	/**
	 * LoginForm callback for the first screen. On success it takes the pid it was given, rereads
	 * userid from storage and loads the room list; after a failed login the screen stays as it
	 * was.
	 */
	public void updateUserPassword(boolean bLoggedIn, String pid){
		if (bLoggedIn) { 
			NGamesActivity.pid = pid;
			userid = usageDB.getValue("userid", "");
			showGames(this);
		}
	}
	
	/**
	 * Keeps the lobby's app name and the one TiddaNG uses in step; call it before showing rooms or
	 * fetching game data.
	 */
	public static void setAppName(String name) {
		appName = name;
		TiddaNG.app = name;
	}
	 				    					
	/**
	 * Builds the invite form: an email field, a message field prefilled with messageText, a
	 * Send/Close row and a red error label at the bottom. Send with an empty email only shows the
	 * error. Any other input is mailed in the background with the subject "Teen Patti", and no
	 * format check is made.
	 */
	private View createInviteForm(final Activity activity)
	{
		LinearLayout lnMAin = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnMAin);   	 	              
		lnMAin.setOrientation(LinearLayout.VERTICAL);
		lnMAin.setGravity(Gravity.CENTER_HORIZONTAL);

		
		final TextView lbEnter = new TextView(activity);
		lbEnter.setText("Enter your friend's email id:");
		lbEnter.setTextColor(Color.WHITE);
		lbEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbEnter);
		lbEnter.setWidth(320);
		
		final TextView lbErrorMsg = new TextView(activity);
		lbErrorMsg.setText("");
		lbErrorMsg.setTextColor(Color.RED);
		lbErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbErrorMsg);
		lbErrorMsg.setWidth(320);
		

		
		final EditText edtMessage = new EditText(activity);
		ViewGroup.LayoutParams layout =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		edtMessage.setLayoutParams(layout);
		edtMessage.setHeight(45);
		
		final TextView lbMessage = new TextView(activity);
		lbMessage.setText("Message:");
		lbMessage.setTextColor(Color.WHITE);
		lbMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbMessage);
		lbMessage.setWidth(320);

		final EditText edtMessage1 = new EditText(activity);
		ViewGroup.LayoutParams layout1 =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		edtMessage1.setLayoutParams(layout1);
		edtMessage1.setHeight(125);
		edtMessage1.setText(messageText);
		
		
		LinearLayout lnbuttons = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnbuttons);
		lnbuttons.setOrientation(LinearLayout.HORIZONTAL);
		
		TableLayout tbl = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tbl);
		
		Button btOK = new Button(activity);
		btOK.setBackgroundResource(buttonIds.get("send"));
		
		btOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String email = edtMessage.getText().toString();
				if (email.compareTo("") != 0) {
					final String text = edtMessage1.getText().toString();
					// Email and text are captured when Send is tapped, so the worker thread uses
					// the values as they were at that moment.
					new Thread() {
						public void run() {
							TiddaNG teen = new TiddaNG();
							teen.sendemailmsg(email, "Teen Patti", text);
							// The send runs off the UI thread, and the dialog closes right after
							// it, whatever the result.
							dialogPost.dismiss();
						}
					}.start();
				} else {
					lbErrorMsg.setText("Enter a valid email id");
				}
			}
		});
		
		Button btClose = new Button(activity);
		btClose.setBackgroundResource(buttonIds.get("close"));
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogPost.dismiss();
			}
		});
		
		// Both buttons sit in a one-row table inside the horizontal row, which gives them
		// table-row layout params side by side.
		TableRow br = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btOK);  
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btClose);  		
	    br.addView(btOK);
	    br.addView(btClose);
	    LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(br);		
	    tbl.addView(br);
	    
	    lnbuttons.addView(tbl);
	
		lnMAin.addView(lbEnter);
		lnMAin.addView(edtMessage);
		lnMAin.addView(lbMessage);
		lnMAin.addView(edtMessage1);
		lnMAin.addView(lnbuttons);
		lnMAin.addView(lbErrorMsg);
	
		lnMAin.setBackgroundResource(buttonIds.get("back"));

		return lnMAin;
	}
	
		
	/**
	 * Makes a new dialog on every call and stores it in dialogPost. The form's buttons read
	 * dialogPost when clicked, not when built, so they close this dialog as long as no other form
	 * has replaced it meanwhile.
	 */
	private void showInviteDialog(final Activity activity) {
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createInviteForm(activity));
		dialogPost.setTitle("Invite Friends");
		dialogPost.show();
	}

	/**
	 * Static, so the game screen can open the chat form without this activity; it shares
	 * dialogPost with the invite form.
	 */
	public static void showPostMessageDialog(final Activity activity) {
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createMessageEditForm(activity));
		dialogPost.setTitle("Send Message");
		dialogPost.show();
	}

	/**
	 * Builds the chat form. When gamedata exists, Send writes "userid > text" into
	 * gamedata.message and broadcasts the game state through sendData, which sends only while the
	 * player is joined. The dialog closes in every case.
	 */
	private static View createMessageEditForm(final Activity activity)
	{
		LinearLayout lnMAin = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnMAin);
		lnMAin.setOrientation(LinearLayout.VERTICAL);
		lnMAin.setGravity(Gravity.CENTER_HORIZONTAL);

		final TextView lbEnter = new TextView(activity);
		lbEnter.setText("Enter Message (32 characters max):");
		lbEnter.setTextColor(Color.WHITE);
		lbEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(lbEnter);
		lbEnter.setWidth(320);

		final EditText edtMessage = new EditText(activity);
		ViewGroup.LayoutParams layout =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		edtMessage.setLayoutParams(layout);
		edtMessage.setHeight(80);

		LinearLayout lnbuttons = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnbuttons);
		lnbuttons.setOrientation(LinearLayout.HORIZONTAL);

		TableLayout tbl = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(tbl);

		Button btOK = new Button(activity);
		btOK.setBackgroundResource(buttonIds.get("send"));

		btOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (gamedata != null) {
					String text = edtMessage.getText().toString();
					// Messages are limited to 32 characters
					String shortText = text.length() > 32 ? text.substring(0, 32) : text;
					// Example: with userid "u1" and a 40-character text, the message becomes "u1 >
					// " followed by the first 32 characters.
					gamedata.message = userid + " > " + shortText;
					sendData(false);
				}
				dialogPost.dismiss();
			}
		});

		Button btClose = new Button(activity);
		btClose.setBackgroundResource(buttonIds.get("close"));
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogPost.dismiss();
			}
		});

		TableRow br = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btOK);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btClose);
	    br.addView(btOK);
	    br.addView(btClose);
	    LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(br);
	    tbl.addView(br);

	    lnbuttons.addView(tbl);

		lnMAin.addView(lbEnter);
		lnMAin.addView(edtMessage);
		lnMAin.addView(lnbuttons);

		lnMAin.setBackgroundResource(buttonIds.get("back"));

		return lnMAin;
	}
	
	//////////////////////////////////////////////////////////////
	//
	// Template for TiddaNG game
	//
	//////////////////////////////////////////////////////////////

	// Interface used for communication
    public static interface IGames {
    	/**
    	 * Checked by the listen loop after each wait; true ends the loop.
    	 */
    	public boolean isGameQuit();
    	public boolean isGamePaused();
    	/**
    	 * Called with (false, true) when a listen-mode fetch starts and when the listen loop stops
    	 * on "plerror" or because the player left. Called with (false, false) on a failed fetch or
    	 * join and on the loop's other stops. Except for the first of these, all calls come from
    	 * worker threads.
    	 */
    	public void updateConnectionStatus(Boolean connected, boolean error);
    	public void maximumPlayerReached();
    	/**
    	 * Runs on the UI thread. The flag is the one given to getGameData, and it is false when
    	 * called from the listen loop.
    	 */
    	public void getGameDataDone(boolean bListen);
    	public boolean freeTable();
    	/**
    	 * Gates sendData, UnJoinGame and the listen loop: while it returns false nothing is
    	 * broadcast and listening stops.
    	 */
    	public boolean isPlayerJoined();
    	/**
    	 * A false result refuses to leave, and the game menu then shows "You can unjoin after
    	 * finishing this game".
    	 */
    	public boolean unjoinGame();
    	public boolean unjoinAPlayer(String pid);
    	/**
    	 * Called on the broadcast worker thread for each send that is not a clear; its result is
    	 * sent as the game data.
    	 */
    	public String encodeGameData();
    	public JSONObject getGameDataJson();
    	public void play(String teenData);	
		void gameSelected(String gameid);
		/**
		 * The second argument is a pid: this player's own from Resume and Join, and pidTo from the
		 * players dialog.
		 */
		void playerSelected(String gameid, String playerName);
   }
    
    /**
     * Current id: a room id after a tap on the room screen, a table id after a join or when loaded
     * from storage. getGameData and the menu's Resume button use it.
     */
    public static String gameid = "";
    /**
     * This player's id from login; empty when logged out, which the room screen reads as "not
     * logged in".
     */
    public static String pid = "";
    public static String pidTo = "";
    public static String messageText = "";
    public static String dbPath = "";
    /**
     * Index into gamedata.listPlayers of the table's moderator. It must be a valid index whenever
     * that list is non-empty, because the game menu reads it without a range check.
     */
    public static int moderator = 0;
    /**
     * Shared game state set by the game. While it is null, broadcasts, chat messages and moderator
     * actions do nothing.
     */
    public static gameBaseData gamedata = null;

    /**
     * Shown in headers and sent with create, join and chat; read from storage at start and after
     * each login.
     */
    private static String userid = "";
    	
	// Start off a thread to get the new game data from the server
	public static void getGameData(final Activity activity, final boolean bListen) {
		// In listen mode only, the game is told first, on the calling thread, that the connection
		// is not yet up.
		if (bListen)
			gameInterface.updateConnectionStatus(false, true);
			
		final TiddaNG tNG = new TiddaNG();
		Thread threadgetGameData = new Thread () {
			@Override
			public void run() {
				
				// The fetch runs first, and the join runs only after a successful fetch; only a
				// successful join reports done. Example: the fetch succeeds and the join fails
				// with error "maxplayer" → maximumPlayerReached; any other join error →
				// updateConnectionStatus(false, false).
				tNG.getGameData(appName, gameid);
				if (tNG.status.compareToIgnoreCase("success") == 0) {
					
					// Assuming that game data is found in "tNG"
					           					
					// Join the game
					tNG.joinNG(gameid, pid, userid);
					if (tNG.status.compareToIgnoreCase("success") == 0)
					{    								
						// Only this success callback is moved to the UI thread.
						// maximumPlayerReached and the failure calls below run on this worker
						// thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
									gameInterface.getGameDataDone(bListen);
								
					                }
							});
					} else{
						if (tNG.error.compareToIgnoreCase("maxplayer") == 0) {
							gameInterface.maximumPlayerReached();
  			            } else {
							// Error player cannot join this game
							gameInterface.updateConnectionStatus(false, false);
						}
					}
				}
				else{
					gameInterface.updateConnectionStatus(false, false);
				}						
			}

		};
		threadgetGameData.start();
	}
	
	
	/**
	 * In-game options dialog. Refresh and Reconnect both refetch and rejoin through getGameData
	 * and differ only in listen mode, which Reconnect turns on. Exit asks the game to unjoin.
	 * Unjoin player and Free table are allowed only for the moderator.
	 */
	static public void showGameMenu(final Activity activity){
        final Dialog dlg = new Dialog(activity);
        dlg.setCancelable(true);
        
        LinearLayout lnMain = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lnMain);
    	lnMain.setOrientation(LinearLayout.VERTICAL);        
        lnMain.setBackgroundResource(buttonIds.get("back"));
        
        LinearLayout lnText = new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnText);
        lnText.layout(5, 10, 5, 10);
        lnText.setGravity(Gravity.CENTER);
        
        final TextView tvMsg = new TextView(activity);                  	
    	tvMsg.setText("");
    	tvMsg.setTextColor(Color.RED);
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvMsg);
    	tvMsg.setTextSize(18);
    	lnText.addView(tvMsg);
        LinearLayout lnb = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnb);
    	lnb.setOrientation(LinearLayout.VERTICAL);
    	lnb.setGravity(Gravity.CENTER);
    	
    	Button btRefresh = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btRefresh);
       	btRefresh.setBackgroundResource(buttonIds.get("refreshbig"));
   		
    	btRefresh.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    		tvMsg.setText("");
    		getGameData(activity, false); // To refresh table
    		dlg.dismiss();	
    		}
        });
    	
    	Button btReconnect = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btReconnect);
       	btReconnect.setBackgroundResource(buttonIds.get("reconnect"));   		
    	btReconnect.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    		tvMsg.setText("");
    		getGameData(activity, true); // Reload table and listen again
    		dlg.dismiss();	
    		}
        });

    	Button btExit = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btExit);
       	btExit.setBackgroundResource(buttonIds.get("quitgame"));
    	btExit.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    			tvMsg.setText("");
    			if (gameInterface.unjoinGame())
    			{  				
					dlg.dismiss();
       	        }
       	        else
       	        	tvMsg.setText("You can unjoin after finishing this game");
   				   
   				
    		}
        });
    	
    	Button btUnjoinPlayer = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btUnjoinPlayer);
       	btUnjoinPlayer.setBackgroundResource(buttonIds.get("unjoinplayer"));
    	btUnjoinPlayer.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    			tvMsg.setText("");
    			// Moderator check: the player at index moderator must have this pid, compared
    			// ignoring case. With no game data or an empty list the click does nothing.
    			if (gamedata != null && gamedata.listPlayers.size() > 0) {
    				basePlayerInfo palyerInfo = gamedata.listPlayers.get(moderator);   				  			
    				if (palyerInfo.pid.compareToIgnoreCase(pid) == 0) {
    					dlg.dismiss();
    					// Only the moderator may unjoin a player
    					showunjoinUI(activity);
    				} else {
    					tvMsg.setText("Only moderator " + palyerInfo.name + " can unjoin a player");
    					
    				}   
    			}
        }
    		});
    	
    	Button btFreeTable = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btFreeTable);
       	btFreeTable.setBackgroundResource(buttonIds.get("freetable"));   		
    	btFreeTable.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    			tvMsg.setText("");
    			if (gamedata != null && gamedata.listPlayers.size() > 0) {
    				basePlayerInfo palyerInfo = gamedata.listPlayers.get(moderator);   				  			
    				if (palyerInfo.pid.compareToIgnoreCase(pid) == 0) {
    					// The result of freeTable is not checked. sendData(true) then broadcasts
    					// an empty data string, but only while the player is still joined.
    					gameInterface.freeTable();
    					sendData(true);
    					// Close form
    					dlg.dismiss();
    				} else {
    					tvMsg.setText("Only moderator '" + palyerInfo.name + "' can free table");    					
    				}   
    			}
    		}
    	});

    	Button btClose = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
       	btClose.setBackgroundResource(buttonIds.get("closebig"));
    	btClose.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    			tvMsg.setText("");
    			dlg.dismiss();	
    		}
        });
    	
    	ScrollView view = new ScrollView(activity);                 
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(view);            
		LinearLayout.LayoutParams pp =   (LinearLayout.LayoutParams) view.getLayoutParams();
		// The same 50 px reserve-and-pull-up layout as the room screen keeps the button column
		// from pushing past the dialog's bottom.
		pp.setMargins(0, 0, 0, 50);
		pp =   (LinearLayout.LayoutParams) lnb.getLayoutParams();
		pp.setMargins(0, -50, 0, 0);

		view.addView(lnb);
    	lnb.addView(btRefresh);
    	lnb.addView(btReconnect);
    	lnb.addView(btExit);
    	lnb.addView(btUnjoinPlayer);
    	lnb.addView(btFreeTable);
    	lnb.addView(btClose);
    	
        lnMain.addView(lnText);    	  	
        lnMain.addView(view);   
        
        dlg.setContentView(lnMain);
        dlg.setTitle("Game Options");
        dlg.show();    		       
    }
	
	/**
	 * Broadcasts on a worker thread without checking isPlayerJoined. A clear sends an empty string
	 * instead of calling encodeGameData, and nothing is sent while gamedata is null.
	 */
	static public void sendDataAnyWay(final boolean bClear){
    	// Start a thread to send data to server
		final TiddaNG tNG =  new TiddaNG();
    	Thread thread = new Thread(){
    			public void run() {
    			
    				String gameData = "";
    				if (!bClear)
    				   gameData= gameInterface.encodeGameData();
    				
    				if (gamedata != null) {
    					// The receiver count includes waiting players: 3 playing plus 1 waiting
    					// gives 4.
    					final int totalPlayers = gamedata.listPlayers.size() + gamedata.listWaiting.size();
    					tNG.Broadcast(gameid, pid, gameData,totalPlayers);
    					if (tNG.status.compareToIgnoreCase("success")!= 0){
    					} 
    				}
    		}
    	};
    	
    	thread.start();
    }
	
	/**
	 * The usual way to broadcast: it sends only while the game says this player is joined.
	 */
	static public void sendData( final boolean bClear){
    	if (gameInterface.isPlayerJoined())
    		sendDataAnyWay(bClear);
    }
	
	/**
	 * Moderator dialog for dropping a player who is not responding. gamedata must be non-null,
	 * since its player list is read without a check; the game menu opens this only after that
	 * check.
	 */
	static public void showunjoinUI(final Activity activity)   {
      
        LinearLayout lnMain = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(lnMain);
    	lnMain.setOrientation(LinearLayout.VERTICAL);
  
        lnMain.setBackgroundResource(buttonIds.get("back"));
        
        LinearLayout lnText = new LinearLayout(activity);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnText);
        lnText.layout(5, 10, 5, 10);
        lnText.setGravity(Gravity.CENTER);
        
        final TextView tvMsg1 = new TextView(activity);                  	
    	tvMsg1.setText("Select player you want to unjoin ( this action should be performed when a player is not responding )");
        LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(tvMsg1);
    	tvMsg1.setTextSize(15);
    	lnText.addView(tvMsg1);
    	
    	// Show players
		final RadioGroup grp = new RadioGroup(activity);            
    	grp.setOrientation(RadioGroup.VERTICAL);                        
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(grp);
    	for (int i = 0; i < NGamesActivity.gamedata.listPlayers.size(); i++) {
    		basePlayerInfo pl = NGamesActivity.gamedata.listPlayers.get(i);
    		final RadioButton rd = new RadioButton(activity);
    		rd.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    			}
    		});
    		rd.setText(pl.name);
    		rd.setTag(pl.pid);
    		grp.addView(rd);
    	}
    	
    	final Dialog dlg = new Dialog(activity);
    	LinearLayout lnb = new LinearLayout(activity);
    	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(lnb);
    	
    	Button btUnjoinPlayer = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btUnjoinPlayer);
       	btUnjoinPlayer.setBackgroundResource(buttonIds.get("quitgame"));
    	btUnjoinPlayer.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    			int selectedId = grp.getCheckedRadioButtonId();    	   
    		    final RadioButton r =  dlg.findViewById(selectedId);
    		    if (r != null) {
    		    	// This local pid is the chosen player's id, and it shadows the static pid of
    		    	// this device's player.
    		    	final String pid = r.getTag().toString();
    		    	for (int i = 0; i < NGamesActivity.gamedata.listPlayers.size(); i++){
    		    		basePlayerInfo pl = NGamesActivity.gamedata.listPlayers.get(i);
    		    		// Matching ignores case. The game is told first, then the player is
    		    		// removed from the local list and the new state is broadcast. The loop
    		    		// stops right away because the list was just changed, so only the first
    		    		// match is removed.
    		    		if (pid.compareToIgnoreCase(pl.pid) == 0){
    		    			gameInterface.unjoinAPlayer(pid);
    		    			// Unjoin
    		    			// Remove this from playing     			
    		    			NGamesActivity.gamedata.listPlayers.remove(pl);
    		    			NGamesActivity.sendData(false);
    		    			break;
    		    		}
    		    	}
    		    	
    		    	// The dialog closes only when a player was checked; with none checked it stays
    		    	// open.
    		    	dlg.dismiss();
    		    }
    		}
        });
    	
	
    	Button btClose = new Button(activity);        	
       	LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btClose);
       	btClose.setBackgroundResource(buttonIds.get("closebig"));
    	btClose.setOnClickListener(new OnClickListener() {
    		public void onClick(View arg0) {
    			dlg.dismiss();	
    		}
        });
	    	   	
    	ScrollView view = new ScrollView(activity);                 
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(view);            
		LinearLayout.LayoutParams pp =   (LinearLayout.LayoutParams) view.getLayoutParams();
		pp.setMargins(0, 0, 0, 50);
		pp =   (LinearLayout.LayoutParams) lnb.getLayoutParams();
		pp.setMargins(0, -50, 0, 0);

		view.addView(grp);

    	lnb.addView(btUnjoinPlayer);
    	lnb.addView(btClose);
    	 
    	lnMain.addView(lnText);    	
    	lnMain.addView(view);
    	lnMain.addView(lnb);
    	
        dlg.setContentView(lnMain);
        dlg.setTitle("Unjoin a Player");
        dlg.show();    		       
    	
	}
	
	
	/**
	 * Starts a long-poll loop for gameid1 on a new thread. Clearing bWait on the old listener and
	 * storing a new one in gameWait makes any older loop exit at its next check, so only the
	 * newest loop keeps handling data.
	 */
	public static void StartListen(final Activity activity,final String gameid1){
		if (NGamesActivity.gameWait != null)
        {
			NGamesActivity.gameWait.bWait = false;
        }
        
        gameWait = new TiddaNG();
        final TiddaNG listener = gameWait;
        final String gameid = gameid1;
   	 	new Thread(new Runnable() {
            @Override
            public void run() {
            	// The loop runs only while the player is joined, this listener is still the
            	// current one and its bWait is set; UnJoinGame and a later StartListen clear
            	// these.
            	while (gameInterface.isPlayerJoined() && NGamesActivity.gameWait == listener && listener.bWait)
            	{
            		listener.sleepTime = NGamesActivity.sleepTime;
            		// Blocks until the server answers for this table and player, using the
            		// sleepTime copied just above.
            		listener.waitForData(gameid, pid);
            		// A listener that another StartListen call has replaced stops here, so the
            		// status read below is always this listener's own.
            		if (NGamesActivity.gameWait != listener || gameInterface.isGameQuit() || !listener.bWait)
            		{
            		    NGamesActivity.gameInterface.updateConnectionStatus(false, false);
            		    break;
            	    }
            	 
         		   // On success: if dataInterface.messageReceived accepts the data, the game is
         		   // told on the UI thread and the loop waits again; if it returns false, the loop
         		   // reports failure and stops.
         		   if (NGamesActivity.gameWait.status.compareTo("success") == 0){
         			   //Assuming that some gamedata is available...
         			  if (dataInterface.messageReceived()){   			  		
         					activity.runOnUiThread(new Runnable() {
         				   public void run() {
         					   gameInterface.getGameDataDone(false);
         					   }
         				  });
         			  } else
         			  {
         				  NGamesActivity.gameInterface.updateConnectionStatus(false, false);
         			      break;
         			  }
         		   } else{
	         			   // On failure: "plerror" while still joined, or any error after the
	         			   // player has left, reports (false, true) and stops. Any other error
	         			   // while joined loops back and waits again.
	         			   if (NGamesActivity.gameWait.error.compareTo("plerror") == 0
	         					   && NGamesActivity.gameInterface.isPlayerJoined()){
	         				  NGamesActivity.gameInterface.updateConnectionStatus(false, true);
	         				  break;
	         			   } else
	         			   {
	         				   if (!NGamesActivity.gameInterface.isPlayerJoined()) {
	         					   NGamesActivity.gameInterface.updateConnectionStatus(false, true);
	         				       break;       					   
	         				   }
         				  
	         			   }
         		  }
            }
            }
   	 	}).start();
	}
    
   /**
    * Offers to reconnect unless the game is paused. Close just lets the dialog dismiss, which
    * AlertDialog buttons do by default. Re-Connect refetches and rejoins in listen mode.
    */
   public static  void showDisconnectMessageBox(final Activity activity, String message, String title, final String gameid)
   {
	   if (gameInterface.isGamePaused()) return;
 
	   new AlertDialog.Builder(activity)
       .setTitle(title)
       .setMessage(message)
       .setNegativeButton("Close", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) { 
         }
       })
       .setPositiveButton("Re-Connect", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();           
                getGameData(activity, true);
            }
       })
       .show();

   
  	   }

   /**
    * Leaves the table on a worker thread, and only while the game says the player is joined. It
    * uses gamedata.gameid rather than the static gameid, and does nothing when gamedata is null.
    */
   public static void UnJoinGame(){
	   final TiddaNG tNG =  new TiddaNG();
       Thread thread = new Thread(){
    	    	public void run() {
    			    			
    				if (gamedata != null) {
    					// Assume game is over, now remove self from game
    					tNG.unjoinNG(gamedata.gameid, pid);
						// Only a successful unjoin clears bWait on the current listener, so its
						// loop ends after the wait in progress. On failure nothing changes
						// locally.
						if (tNG.status.compareToIgnoreCase("success") == 0) {
							// Turn off self listening
							if (gameWait != null) {
								gameWait.bWait = false;
							}
						}
				    } 
    		}
    	};
    	
    	if (gameInterface.isPlayerJoined()) {
    		thread.start();
    	}	
	}

	}
