/*
 * Schedules, cancels and describes a single daily reminder alarm and keeps the related
 * preferences. scheduleReminder turns an hour and minute into the next future wall-clock moment.
 * On API 33 and up it first checks the notification permission. It then registers a daily inexact
 * alarm that broadcasts to ReceiverNotification, logs an analytics event and enables
 * ReceiverDeviceBoot; cancelReminder undoes all three. Both build the broadcast PendingIntent from
 * the same component and request code 0, which is how the cancel reaches the scheduled alarm.
 * Reminder times are stored as "HH:MM" text and handled as millisecond offsets from midnight
 * through parseTime and formatTime.
 */
package app.ads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.brarono.pooplog.R;
import com.brarono.pooplog.receivers.ReceiverDeviceBoot;
import com.brarono.pooplog.receivers.ReceiverNotification;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import data.db.AppDatabase;

public class ReminderScheduler {

    /**
     * Created during class initialization, while the constructor's check still sees null; any
     * later construction finds the field set and throws, so getInstance returns this one object.
     */
    private static final ReminderScheduler instance = new ReminderScheduler();

    private ReminderScheduler() {
        // Prevent instantiation via reflection.
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    // Public method to return the singleton instance.
    public static ReminderScheduler getInstance() {
        return instance;
    }


    public void cancelReminder(Context context) {
        // Same component and request code 0 as in scheduleReminder, so this PendingIntent refers
        // to the alarm registered there.
        Intent intent = new Intent(context, ReceiverNotification.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService may return null; then only the analytics event and the boot receiver
        // change happen.
        if (manager != null) {
            manager.cancel(alarmIntent);
        }

        // log event
        Bundle params = new Bundle();
        params.putString("set", "cancel" );
        // Logged whether or not an alarm existed, so the event counts cancel requests rather than
        // removed alarms.
        FirebaseAnalytics.getInstance(context).logEvent("NOTIF", params);

        // disable the device boot receiver if we're cancelling reminders
        ComponentName receiver = new ComponentName(context, ReceiverDeviceBoot.class);
        PackageManager pm = context.getPackageManager();

        // Keeps ReceiverDeviceBoot in step with the alarm: scheduleReminder enables it and this
        // disables it. DONT_KILL_APP keeps the change from killing the app's running process.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public boolean isReminderEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key reads as false, so a fresh install reports reminders as off.
        return sharedPref.getBoolean(context.getString(R.string.key_notification_enabled), false);
    }

    public String getReminderTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultTime = "18:00";
        // Falls back to "18:00" when nothing is stored; the text is expected as hours, a colon,
        // then minutes.
        String time = sharedPref.getString(context.getString(R.string.key_notification_time), defaultTime);

        // Parsing and reformatting normalizes the stored text: "9:5" becomes 9 h + 5 min =
        // 32,700,000 ms, which formatTime turns back into "09:05".
        return formatTime(parseTime(time));
    }

    public boolean isPopupEnabled(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // An unset key reads as false, which shouldShowPopup treats as the setting not yet turned
        // on.
        return sharedPref.getBoolean(activity.getString(R.string.key_notification_popup), false);
    }

    public String formatTime(long ms) {
        // Treats ms as an offset and splits it into whole hours and leftover minutes, dropping
        // seconds. Example: 66,600,000 ms gives 18 hours and 1110 total minutes, and 1110 − 1080 =
        // 30, so "18:30". A day or more gives hours above 23.
        long totalHours = TimeUnit.MILLISECONDS.toHours(ms);
        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        long minutes = totalMinutes - TimeUnit.HOURS.toMinutes(totalHours);

        return String.format(Locale.getDefault(), "%02d:%02d", totalHours, minutes);
    }

    public long parseTime(String time) {
        // Null or empty input yields 0, which formatTime shows as "00:00".
        if (time != null && !time.isEmpty()) {
            // Expects a colon: text without one throws ArrayIndexOutOfBoundsException, non-numeric
            // parts throw NumberFormatException, and anything after a second colon is ignored.
            String[] timeArray = time.split(":");
            int hours = Integer.valueOf(timeArray[0]);
            int minutes = Integer.valueOf(timeArray[1]);

            // Example: "18:00" gives 18 × 3,600,000 = 64,800,000 ms.
            return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
        } else {
            return 0;
        }
    }

    /**
     * Builds today's date at the given hour and minute with seconds zeroed; milliseconds keep
     * their current value. If that moment has already passed, the alarm starts tomorrow.
     */
    public void scheduleReminder(Context ctx, int hourOfDay, int minute, boolean showToast) {
        // Set the alarm to start at approximately inexact time.
        Calendar calendar = Calendar.getInstance();
        // The listener below captures calendar, so the first trigger time is fixed here, at call
        // time, even when the alarm is registered later.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 00);
        // Uses <= so a time equal to now also moves to tomorrow, leaving the first trigger
        // strictly in the future.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // the time has passed for today, so the first reminder is tomorrow
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // POST_NOTIFICATIONS is a runtime permission from API level 33. The request is
        // asynchronous: this method returns before the alarm is set, and on denial no alarm,
        // analytics event or receiver change happens.
        if (Build.VERSION.SDK_INT >= 33) {

            Dexter.withContext(ctx)
                    .withPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted (PermissionGrantedResponse response){

                            Intent intent = new Intent(ctx, ReceiverNotification.class);
                            // Setting an alarm with an equal PendingIntent replaces the earlier
                            // alarm, so calling this again moves the single reminder rather than
                            // adding a second.
                            PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

                            // RTC_WAKEUP reads the trigger as wall-clock time and wakes the
                            // device; inexact delivery lets the system shift each firing, so the
                            // reminder lands only near the chosen minute.
                            if (manager != null) {
                                // repeat roughly once a day
                                manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

                                // The remaining time is measured when the callback runs, not when
                                // scheduleReminder was called.
                                if (showToast) {
                                    // notify users of upcoming reminder event
                                    long ms = (calendar.getTimeInMillis() - System.currentTimeMillis());
                                    // Example: at 20:00 with an 18:00 reminder, the alarm starts
                                    // tomorrow and the toast shows "22 hours and 00 minutes".
                                    if (ms <= 0) {
                                        // if the time has passed for today then recalculate diff
                                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                                        // calendar was already moved past the call time above, so
                                        // this runs only if that moment went by before the
                                        // callback; the added day changes only the toast, not the
                                        // alarm already set.
                                        ms = (calendar.getTimeInMillis() - System.currentTimeMillis());
                                    }
                                    // Hours and leftover minutes are truncated, not rounded.
                                    // Example: 44 min 30 s ahead gives ms = 2,670,000, toHours 0
                                    // and toMinutes 44, so "00 hours and 44 minutes".
                                    long hours = TimeUnit.MILLISECONDS.toHours(ms);
                                    long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms));
                                    String toastMsg = String.format(Locale.getDefault(), "Next reminder in %02d hours and %02d minutes", hours, minutes);

                                    Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // log event
                            Bundle params = new Bundle();
                            params.putString("set", "enable" );
                            // The enable event is sent only after a grant, the counterpart of the
                            // cancel event in cancelReminder.
                            FirebaseAnalytics.getInstance(ctx).logEvent("NOTIF", params);

                            // enable device boot receiver if we're setting the first reminder
                            ComponentName receiver = new ComponentName(ctx, ReceiverDeviceBoot.class);
                            PackageManager pm = ctx.getPackageManager();

                            // Pairs with the disable in cancelReminder; enabling an already
                            // enabled component leaves it enabled.
                            pm.setComponentEnabledSetting(receiver,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);
                        }

                        @Override
                        public void onPermissionDenied (PermissionDeniedResponse response) {
                            response.isPermanentlyDenied();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown (PermissionRequest permission, PermissionToken token){
                            // Continues straight to the system permission dialog without first
                            // showing a rationale.
                            token.continuePermissionRequest();
                        }
                    }).check();

        } else { // below android 13
            // Same steps as the granted path above, run at once with no permission request; a
            // change to one branch has to be made in both.
            Intent intent = new Intent(ctx, ReceiverNotification.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

            if (manager != null) {
                // repeat roughly once a day
                manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

                if (showToast) {
                    // notify users of upcoming reminder event
                    long ms = (calendar.getTimeInMillis() - System.currentTimeMillis());
                    // Here it runs right after the calendar was built, so it is reached only if
                    // that moment passed in between.
                    if (ms <= 0) {
                        // if the time has passed for today then recalculate diff
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        ms = (calendar.getTimeInMillis() - System.currentTimeMillis());
                    }
                    long hours = TimeUnit.MILLISECONDS.toHours(ms);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms));
                    String toastMsg = String.format(Locale.getDefault(), "Next reminder in %02d hours and %02d minutes", hours, minutes);

                    Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT).show();
                }
            }

            // log event
            Bundle params = new Bundle();
            params.putString("set", "enable" );
            FirebaseAnalytics.getInstance(ctx).logEvent("NOTIF", params);

            // enable device boot receiver if we're setting the first reminder
            ComponentName receiver = new ComponentName(ctx, ReceiverDeviceBoot.class);
            PackageManager pm = ctx.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void setPopupEnabled(Activity activity, boolean enabled) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(activity.getString(R.string.key_notification_popup), enabled);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isPopupEnabled sees the new value right after this call.
        editor.apply();
    }

    public boolean shouldShowPopup(Activity activity) {
        // show popup only if user has not enabled setting, and they have more than 5 log entries
        boolean isPopupEnabled = isPopupEnabled(activity);
        // && short-circuits, so the database is queried only while the setting is off; the log
        // count must exceed 5, so a sixth entry is the first to show the popup.
        return !isPopupEnabled && AppDatabase.getInstance(activity).getAllLogs().size() > 5;
    }
}
