/*
 * Passes each received broadcast's context and intent unchanged to FSAds.checkMaxBonus.
 */
package com.ts.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ts.nw.FSAds;

public class TimeAlarm extends BroadcastReceiver {

	public TimeAlarm() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		FSAds.checkMaxBonus(context, intent);
	}

}
