/*
 * On a received broadcast, schedules a notification through FSAds when the stored
 * bonustnotification setting is 1, which is also its default.
 */
package com.ts.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ts.nw.FSAds;
import com.ts.utility.usageDB;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		usageDB.dbPath = Utility.dbPath;
		String noti=usageDB.getValue("bonustnotification", "1");
		// A stored value that is not an integer makes parseInt throw.
		if (Integer.parseInt(noti) == 1) {
			FSAds.scheduledNotification(2, 0, context);
		}
	}
	
}
