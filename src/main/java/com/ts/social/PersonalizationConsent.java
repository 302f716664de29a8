/*
 * Keeps a user's answer about personalised ads in the "persinalizedconsent" preferences, under
 * "eeuuser" for the region flag and "userconsent" for the answer. QueryConsent returns 3 unless
 * the region flag is set, and otherwise the stored answer. getConsent shows the dialog only while
 * no answer is stored, while showConsent shows it every time. The dialog's two answer buttons
 * store 1 or 2, notify the static listner and close the dialog.
 */
package com.ts.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PersonalizationConsent {

	/**
	 * Gets true or false from the answer buttons; when null, the answer is only stored.
	 */
	public static listnerConsent listner=null;
	/**
	 * Cached copy of the "eeuuser" flag, refreshed by QueryConsent and setEEUUser.
	 */
	public static boolean bEURegion=false;
	
	/**
	 * Case-insensitive linear scan over fixed two-letter codes, e.g. "gb" matches "GB" and returns
	 * true; a null country throws.
	 */
	public static boolean EuropeanCountry(String country)
	{
		String[] countries={"AD", "AL" ,"AT" ,"AX" ,"BA" ,"BE" ,"BG" ,"BY" ,"CH" ,"CY" ,"CZ" ,"DE" ,"DK" ,"EE" ,"ES" ,"FI" ,"FO" ,"FR" ,"GB" , "GG" ,"GI" ,"GR" ,"HR" ,"HU" ,"IE" ,"IM" ,"IS" ,"IT" ,"JE" ,"LI" ,"LT" ,"LU" ,"LV" ,"MC" ,"MD" ,"ME" ,"MK" ,"MT" ,"NL" ,"NO" ,"PL" ,"PT" ,"RO" ,"RS" ,"RU" ,"SE" ,"SI","SJ" ,"SK" ,"SM" ,"UA" ,"VA"
		};
		
		for(int i=0; i<countries.length; i++)
		{
			if(country.compareToIgnoreCase(countries[i])==0) return true;
		}	
		return false;
	}
	// 	3= non-european user, 1= approved, 2= rejected, 0= undefined
	public static int QueryConsent(Context mContext)
	{
		bEURegion = getEEUUser(mContext);
		// The stored answer is not read at all when the region flag is off.
		if(!bEURegion) return 3;
		
		SharedPreferences prefs = mContext.getSharedPreferences("persinalizedconsent", Context.MODE_PRIVATE);
		int consent=0;
		try{
		// getInt throws if the key holds a non-int value; the catch keeps 0, so getConsent shows
		// the dialog again.
		consent = prefs.getInt("userconsent", 0);
		}catch(Exception e){}
		return consent;
	}
	
	public static boolean getEEUUser(Context mContext)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("persinalizedconsent", Context.MODE_PRIVATE);
		// A missing key reads as 0, so a user whose region was never set counts as non-European.
		return prefs.getInt("eeuuser", 0)==1;
	}

	public static void setEEUUser(Context mContext, boolean bUser)
	{
		bEURegion = bUser;
		SharedPreferences prefs = mContext.getSharedPreferences("persinalizedconsent", Context.MODE_PRIVATE);	
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("eeuuser", bUser==true?1:0);
		// commit writes synchronously, so a following getEEUUser sees the new value.
		ed.commit();
	}
	
	public static int getConsent(final Context mContext, final String appName)
	{
		int response = QueryConsent(mContext);
		// Returns the value read before the dialog, so the first call gives 0 and the real answer
		// arrives later through listner.
		if(response ==0) showConsentDialog(mContext,appName);
		return response;
	}
	
	public static int showConsent(final Context mContext, final String appName)
	{
		int response = QueryConsent(mContext);
		// Shows the dialog even for non-European users, while still returning the earlier answer
		// or 3.
		showConsentDialog(mContext,appName);
		return response;
	}
	
	public static void showConsentDialog(final Context mContext, final String appName)
	{
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Personalize Your Ad Exp.");
	
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // Consuming the back key means it never closes the dialog.
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            return true; // Consume the event
		        }
		        return false; // Propagate the event
		    }
		});
		
		ScrollView scrollView = new ScrollView(mContext);
		LinearLayout lin = new LinearLayout(mContext);
		lin.setOrientation(LinearLayout.VERTICAL);
		TextView paraText = new TextView(mContext);
		paraText.setText("'"+appName+"' may collect and process personal data such as advertising id, IP address, location and interest data to provide advertising experience tailored to you, By consenting to this improved ad experience, you will see ads that our advertising partners believe are more relevent to you.");
		paraText.setWidth(500);
		paraText.setPadding(4, 0, 4, 10);
		lin.addView(paraText);
		
		TextView confirmation = new TextView(mContext);
		confirmation.setText("By agreeing, you confirm the personalized ad experience.");
		confirmation.setPadding(4, 0, 4, 10);
		lin.addView(confirmation);
		
		Button b1 = new Button(mContext);
		b1.setText("Yes, I Agree");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				SharedPreferences prefs = mContext.getSharedPreferences("persinalizedconsent", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("userconsent", 1);
				// Committed before the listener runs, so a listener that calls QueryConsent
				// already sees the new answer.
				ed.commit();
				if(listner!=null) listner.UserResponse(true);
				dialog.dismiss();
			}
		});
		lin.addView(b1);
		
		// Reusing b1 is harmless because the first button and its listener were already added to
		// the layout.
		b1 = new Button(mContext);
		b1.setText("No, Thank You");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				SharedPreferences prefs = mContext.getSharedPreferences("persinalizedconsent", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("userconsent", 2);
				ed.commit();
				if(listner!=null) listner.UserResponse(false);
				dialog.dismiss();
			}
		});
		lin.addView(b1);

		
		TextView tv = new TextView(mContext);
		tv.setText("I understand that by saying NO I will still see ads, but they may not be as relevent to my interest.");
		tv.setPadding(4, 0, 4, 25);
		tv.setTextColor(Color.CYAN);
		lin.addView(tv);
		
		tv = new TextView(mContext);
		tv.setText("You can change your consent response through settings screen any time.");
		tv.setPadding(4, 0, 4, 25);
		lin.addView(tv);
		
		b1 = new Button(mContext);
		b1.setText("Privacy Policy");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// mContext must be an Activity, or this cast throws when the button is tapped.
				TiddaUtility.showPrivacy((Activity) mContext);
			}
		});
		lin.addView(b1);

		scrollView.addView(lin);
		dialog.setContentView(scrollView);
		dialog.setCancelable(true);
		dialog.show();
	}
	
}
