/*
 * Shows either a start screen with account and message buttons or, when nMode is nonzero, opens
 * the tips message screen directly. The saved userid and password are read from usageDB at dbPath,
 * and both being non-empty counts as logged in (nVal 1). LoginForm reports back through
 * updateUserPassword, which rereads the credentials, relabels the login button and enables the
 * message buttons. The static dbPath, gameName and nMode must be set before the activity starts,
 * since onCreate reads them.
 */
package com.ts.social;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ts.utility.usageDB;

import java.util.Hashtable;

public class MessageActivity extends Activity implements ILoginUpdate {

	public final static int MENU_ITEM_START     = 1;
	public final static int MENU_ITEM_PREF		= 2;
	
	public static Hashtable<String , Integer> imageIDs = new Hashtable<String, Integer>();
	public static boolean		bcustomImages = false;
	static Dialog				dialogPost = null;
	
	/**
	 * Copied into usageDB.dbPath before every credential read, so usageDB reads from this path.
	 */
	public static String 	  dbPath="";
	public static String 	  gameName="";
	
	// 0 - show login screen
	// 1 - show details screen
	public static int		  nMode=0;
	private Button	          btLogin=null;
	private String 	 	      userid="";
	private String            password="";
	private Button btCreateNewAccount;
	private Button btFeedback;
	private Button btGameTips;

	/**
	 * 1 when both stored credentials are non-empty, else 0; the login button uses it to choose
	 * between logging out and opening the login form.
	 */
	int nVal=0;
	int fontSize = 20;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before any content view is set, so
        // these calls come before showFirstScreen or showMessageScreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	
    	MessageForm.gameName = gameName;
        // Registers this activity so LoginForm can call updateUserPassword after a login or
        // signup.
        LoginForm.loginUpdate = this;
        // btLogin is still null here, so this only loads userid and password (needed by the nMode
        // 1 branch) and leaves nVal at 0.
        updateUserPassword(false, "");
        if (nMode==0) {
        	showFirstScreen();
        }
        else {
        	MessageForm.userName = userid;
        	MessageForm.password = password;
        	// Gives the message screen a default title when none was set beforehand.
        	if(MessageForm.titleText.compareTo("")==0)
        		MessageForm.titleText = "Game Tips & Tricks";
        	MessageForm.showMessageScreen(this , 1);
        }
    }
    // Callback from ILoginUpdate
	@Override
	public void updateUserPassword(boolean bUpdate, String uid) {
		
		usageDB.dbPath = dbPath;
		userid = usageDB.getValue("userid","");
		password = usageDB.getValue("password","");
		// A missing btLogin means the first screen is not built yet, so even stored credentials
		// such as "a"/"b" give nVal 0 here.
		if ((btLogin==null) || (userid.compareTo("")==0) || (password.compareTo("")==0) ) {
			nVal = 0;
			enableDisable(false);
		}
		else {
			nVal =  1;
			btLogin.setText("Logout");
			enableDisable(true);
		}
		
		
	}
	
	/**
	 * The null checks allow calls before createFirstScreen has created the buttons.
	 */
	void enableDisable(boolean enable)
	{
		if (btFeedback!=null)
			btFeedback.setEnabled(enable);
		if (btGameTips!=null)
			btGameTips.setEnabled(enable);
	}
	
	public void showFirstScreen() {
		
		// Check if values for username and password exist
		if(nMode ==0) {
			usageDB.dbPath = dbPath;
			userid = usageDB.getValue("userid","");
			password = usageDB.getValue("password","");
			if ("".equals(userid) || "".equals(password)) {
				nVal = 0;
			}
			else
				nVal =1;
			// createFirstScreen replaces the button fields, so later enableDisable calls act on
			// the new buttons.
			setContentView(createFirstScreen(MessageActivity.this));
		}
		else {
			finish();
		}
	}

	private View createFirstScreen(final MessageActivity activity) {
		LinearLayout layout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int color = Color.rgb(184, 160, 56);
		layout.setBackgroundColor(color);
		btLogin = new Button(activity);
		btLogin.setText("Login");
		btLogin.setTextSize(fontSize);
		btLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout stores empty strings, which every credential check treats as logged out.
				if (nVal==1) {
					usageDB.updateValue("userid", "");
					usageDB.updateValue("password", "");
					btLogin.setText("Login");
					nVal = 0;
					enableDisable(false);
				}
				else {
					// The login result comes back through updateUserPassword, not through this
					// listener.
					LoginForm.showLoginForm(activity);
				}
			}
		});
		
		btCreateNewAccount = new Button(activity);
		btCreateNewAccount.setText("Signup");
		btCreateNewAccount.setTextSize(fontSize);
		btCreateNewAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginForm.showCreateForm(activity);
			}
		});
		
		TableLayout tableOuterLayout = new TableLayout(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(tableOuterLayout);
		tableOuterLayout.setColumnStretchable(0, true);
		tableOuterLayout.setColumnStretchable(1, true);
		
		Button btExit = new Button(activity);
		btExit.setText("Close");
		btExit.setTextSize(fontSize);
		btExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		btFeedback = new Button(activity);
		btFeedback.setText("Feature request/Feedback");
		btFeedback.setTextSize(fontSize);
		btFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the credentials loaded at the last read, together with mode 0 and the
				// feedback title.
				MessageForm.userName = userid;
				MessageForm.password = password;
				MessageForm.titleText = "Feedback/Feature Request";
				MessageForm.showMessageScreen(MessageActivity.this , 0);
			}
		});
		
		btGameTips = new Button(activity);
		btGameTips.setText("Game Tips & Tricks");
		btGameTips.setTextSize(fontSize);
		btGameTips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageForm.userName = userid;
				MessageForm.password = password;	
				MessageForm.titleText = "Game Tips & Tricks";
				// Same as the feedback button, but with mode 1 and the tips title.
				MessageForm.showMessageScreen(MessageActivity.this , 1);
			}
		});
		
		// Message buttons stay disabled until the user has logged in
		if (nVal==0) {
			enableDisable(false);
		}
		else {
			// When logged in, only the label changes; the message buttons keep their default
			// enabled state.
			btLogin.setText("Logout");
		}
					
		TableLayout tableAccount = new TableLayout(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(tableAccount);
		tableAccount.setColumnStretchable(0, true);
		tableAccount.setColumnStretchable(1, true);
		
		// Login and signup share one row, each in a stretchable column.
		TableRow tr  = new TableRow(activity);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btLogin);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btCreateNewAccount);
		tr.addView(btLogin);
		tr.addView(btCreateNewAccount);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(tr);
		tableAccount.addView(tr);
		layout.addView(tableAccount);
		layout.addView(btFeedback);
		layout.addView(btGameTips);
		
		// This table has no rows added, so it holds no buttons.
		layout.addView(tableOuterLayout);
		layout.addView(btExit);
		 
		return layout;
	}

}
