package com.ts.nw;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ts.plus.TimeAlarm;
import com.ts.social.TiddaUtility;

/**
 * The bonus notification: an alarm that reaches TimeAlarm, and the notification it shows.
 */
public class FSAds {

	// Sets the alarm to fire once, hours and minutes from now.
	public static void scheduledNotification(int hours, int minutes, Context context) {
		Intent intent = new Intent(context, TimeAlarm.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent each time, so
		// scheduling again replaces the pending alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The long factors keep the product from overflowing int; e.g. 2 h 30 min gives 9,000,000
		// ms.
		long delay = (hours * 60L + minutes) * 60L * 1000L;
		// RTC_WAKEUP fires at that wall-clock time even if the device sleeps.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent);
	}

	// The alarm's work: tells the player the bonus is waiting; tapping it opens the app.
	public static void checkMaxBonus(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent openApp = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The notification title is the app's own label.
		String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		TiddaUtility.showFutureNotification(context, title, openApp, context.getApplicationInfo().icon,
				"Your bonus is waiting. Come back and collect it!", "Bonus waiting");
	}
}
