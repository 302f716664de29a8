/*
 * Checks what a boot-completed broadcast does. With the bonus notification setting on, it
 * schedules an alarm two hours ahead, and firing that alarm posts one notification that opens
 * SupportSDKActivity. With the setting off, nothing is scheduled. Both tests point Utility.dbPath
 * at a file in the app's files directory.
 */
package com.ts.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ts.support.SupportSDKActivity;
import com.ts.utility.usageDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utility.dbPath = new File(app.getFilesDir(), "plus.sqlite").getPath();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Broadcasts are delivered on the main looper, so the looper is idled to let the receiver run
     * before the test checks the alarms.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesTheBonusAlarmThatPostsANotification() throws Exception {
        boot();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long twoHours = 2 * 60 * 60 * 1000L;
        // The check allows a minute of slack between scheduling and the assertion.
        assertEquals(System.currentTimeMillis() + twoHours, alarm.getTriggerAtMs(), 60000);

        // Sends the alarm's PendingIntent as the alarm would, then idles the looper so the
        // receiver posts its notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SupportSDKActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void bootSchedulesNothingWhenTheSettingIsOff() {
        usageDB.dbPath = Utility.dbPath;
        // The setting is read with a default of "1" and then stored as "0"; with that stored, boot
        // schedules no alarm.
        usageDB.getValue("bonustnotification", "1");
        usageDB.updateValue("bonustnotification", "0");
        boot();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
