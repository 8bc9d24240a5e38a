/*
 * After a reboot, when reminders are on, reads the stored "HH:mm" time and schedules the daily
 * reminder again through ReminderScheduler.
 */
package com.brarono.pooplog.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarono.pooplog.utils.TimePreference;

import app.ads.ReminderScheduler;

/**
 * Alarms do not survive a reboot: sets the daily reminder again when reminders are on.
 */
public class ReceiverDeviceBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderScheduler scheduler = ReminderScheduler.getInstance();
        // The action is checked, so any other broadcast delivered here does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && scheduler.isReminderEnabled(context)) {
            String time = scheduler.getReminderTime(context);
            scheduler.scheduleReminder(context, TimePreference.getHour(time), TimePreference.getMinute(time), false);
        }
    }
}
