/*
 * Shows what was just logged and, when ReminderScheduler allows it, offers the daily reminder.
 * onCreate fills the icon and text from the entry passed in, makes Done close the screen, then may
 * ask whether to turn reminders on. A yes records the answer, switches the notification preference
 * on and schedules the alarm at the stored time.
 */
package com.brarono.pooplog.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;
import com.brarono.pooplog.utils.TimePreference;

import app.ads.ReminderScheduler;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.model.BloodRequest;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shown after an entry is saved ("logItem"); Done returns to the screen that logging started
 * from ("parent"), which is still under this one. Once enough entries exist it offers the daily
 * reminder, a single time.
 */
public class LogCompletionActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_completion);

        BloodRequest log = (BloodRequest) getIntent().getSerializableExtra("logItem");
        // Without a "logItem" extra, the icon and text keep what the layout sets.
        if (log != null) {
            ((ImageView) findViewById(R.id.completion_icon)).setImageDrawable(AppUtils.getBristolIcon(this, log.getType()));
            ((TextView) findViewById(R.id.completion_detail)).setText(DateFormatter.getTypeLabel(this, log.getType())
                    + "\n" + AppUtils.formatDateLong(log.getDate()) + ", " + AppUtils.formatTime(log.getDate()));
        }
        findViewById(R.id.completion_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing uncovers the screen underneath, where logging started.
                finish();
            }
        });

        final ReminderScheduler scheduler = ReminderScheduler.getInstance();
        // Checked each time this screen opens; whether the offer appears rests wholly on
        // shouldShowPopup.
        if (scheduler.shouldShowPopup(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.reminder_offer_title)
                    .setMessage(R.string.reminder_offer_detail)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity context = LogCompletionActivity.this;
                            // Both answers make this same call, so either one records the same
                            // state. Closing the dialog with Back runs neither listener and makes
                            // no call.
                            scheduler.setPopupEnabled(context, true);
                            // Also sets the key_notification_enabled preference to true, besides
                            // the scheduler call above.
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putBoolean(getString(R.string.key_notification_enabled), true).apply();
                            // The stored time is split at the colon by TimePreference. For
                            // example, "08:30" schedules hour 8, minute 30.
                            String time = scheduler.getReminderTime(context);
                            scheduler.scheduleReminder(context, TimePreference.getHour(time), TimePreference.getMinute(time), true);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            scheduler.setPopupEnabled(LogCompletionActivity.this, true);
                        }
                    })
                    .create()
                    .show();
        }
    }
}
