/*
 * Drives the daily reminder through SettingsActivity and checks the alarm, preferences and boot
 * receiver it leaves behind. The helpers click the check box, type a time into the picker dialog,
 * or imitate a reboot by cancelling every alarm and calling ReceiverDeviceBoot by hand. Each
 * helper idles the main looper after acting, so whatever the screen posted has run before the
 * asserts read the shadow AlarmManager, NotificationManager or PackageManager. All of them share
 * the app, alarms and activity fields, which setUp fills again for each test.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brarono.pooplog.activities.MainActivity;
import com.brarono.pooplog.activities.SettingsActivity;
import com.brarono.pooplog.receivers.ReceiverDeviceBoot;
import com.brarono.pooplog.receivers.ReceiverNotification;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The daily reminder: the check box and time in Settings set or cancel the alarm, the alarm posts
 * the notification, and a reboot sets it again while reminders are on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {

    private Application app;
    private AlarmManager alarms;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingsDevice.start();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Granted before the screen opens, because the first test expects the fired alarm to post
        // a notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = SettingsDevice.open(SettingsActivity.class);
    }

    /**
     * Each click flips the reminder, so the first turns it on and the next turns it off; idling
     * runs what the click posted before the caller reads the alarms.
     */
    private void clickReminder() {
        activity.findViewById(R.id.notifications_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the time on the picker's keyboard and presses OK. */
    private void pickTime(int... keys) {
        // The dialog fragment is added by a transaction that commits only when the main looper
        // runs, so the idle must come before findFragmentByTag or it would return null.
        activity.findViewById(R.id.notification_time_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = activity.getSupportFragmentManager().findFragmentByTag("Timepickerdialog").getView();
        // Each key is sent as a down event and then an up event; four digits give HHMM, so 0, 7,
        // 0, 5 enters 07:05.
        for (int key : keys) {
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds only when exactly one alarm is scheduled and it fires at hour:minute local time,
     * repeats daily, lies within the next 24 hours and targets ReceiverNotification. For 00:00 the
     * midnight just past is excluded, so the trigger must be the coming midnight.
     */
    private void assertDailyAlarmAt(int hour, int minute) {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        // the next one, never a time that has passed
        long wait = scheduled.get(0).getTriggerAtMs() - System.currentTimeMillis();
        // The upper bound also rejects a time a day too late: at 17:00, a trigger at tomorrow's
        // 18:00 is 25 hours away and fails.
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        assertEquals(ReceiverNotification.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    /** A reboot clears the alarms and sends BOOT_COMPLETED. */
    private void reboot() {
        // Cancelling by each alarm's own PendingIntent empties the list as a reboot would, and the
        // assert proves no alarm survives to hide what the receiver does.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // The receiver is called directly, so its disabled state in PackageManager does not stop
        // it; whether it reschedules depends only on its own code.
        new ReceiverDeviceBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ReceiverDeviceBoot.class));
    }

    @Test
    public void reminderIsSetMovedFiredAndCancelled() {
        TextView next = activity.findViewById(R.id.notification_time_tv);
        // No time chosen yet: 18:00.
        assertEquals("Daily reminder at 18:00", next.getText().toString());
        // Turning reminders on gives one alarm at the default 18:00, stores the check box
        // preference as true and enables the boot receiver.
        clickReminder();
        assertDailyAlarmAt(18, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checkbox_preference", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        pickTime(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
        assertEquals("Daily reminder at 07:05", next.getText().toString());
        assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(app).getString("timepref", null));
        // Still exactly one alarm, because the new time replaces the 18:00 alarm instead of adding
        // a second.
        assertDailyAlarmAt(7, 5);

        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Poop Log", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Don't forget to log today's bowel movements.", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Turning reminders off removes the alarm and disables the boot receiver, but the label
        // keeps the chosen time.
        clickReminder();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertEquals("Daily reminder at 07:05", next.getText().toString());
    }

    @Test
    public void rebootSetsTheReminderAgainOnlyWhileOn() {
        // 00:00 has always passed today
        pickTime(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0);
        // Reminders off: a new time sets nothing.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        clickReminder();
        assertDailyAlarmAt(0, 0);

        reboot();
        assertDailyAlarmAt(0, 0);

        clickReminder();
        // With reminders off the reboot schedules nothing, even though reboot() calls the receiver
        // whatever its enabled state.
        reboot();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
