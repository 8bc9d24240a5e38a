/*
 * Combines data import and export, profile editing and a daily reminder on one settings screen.
 * onCreate wires the import and export buttons, then builds the profile section and the reminder
 * section. Import and export each run on a one-shot background thread and report back through a
 * main-thread Handler, which dismisses the progress dialog and, for import, shows a toast with the
 * counts. Reminder state lives in default SharedPreferences under checkbox_preference and
 * timepref. Each change to the checkbox or the time first schedules or cancels the reminder
 * through ReminderScheduler and then saves the new value.
 */
package com.brarono.pooplog.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.DonorRepository;
import app.ads.ReminderScheduler;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import helpers.ConditionSelector;
import app.helpers.FileUtils;
import helpers.ViewHelper;
import com.brarono.pooplog.PoopLog;
import com.brarono.pooplog.R;
import com.brarono.pooplog.utils.TimePreference;
import com.google.android.flexbox.FlexboxLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Both views are assigned in onCreate, and showContent relies on them being set.
     */
    private View contentScroll;
    private ProgressBar progressBar;
    /**
     * Passed to AppUtils.showImportDialog and matched in onActivityResult, so that only results
     * for this request start an import.
     */
    private final int importRequestCode = 101;
    /**
     * Assigned in setupNotificationSettings and written by showNextNotification, so that setup
     * must run before any reminder change; the listeners that change the reminder only fire after
     * onCreate has called it.
     */
    TextView nextNotificationText;

    /**
     * Hides both the scroll content and the progress bar, then makes the given view visible.
     */
    private void showContent(View view){
        contentScroll.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * When checked, TimePreference splits the HH:mm time and the reminder is scheduled for that
     * hour and minute; otherwise the reminder is cancelled. In both cases the label is updated, so
     * a cancelled reminder still shows the last chosen time.
     */
    private void applyNotificationSetting(String time, boolean checked){
        // schedule or cancel the reminder
        if(checked) {
            int hour = TimePreference.getHour(time);
            int minute = TimePreference.getMinute(time);
            ReminderScheduler
                    .getInstance()
                    .scheduleReminder(SettingsActivity.this, hour, minute, true);
        }else{
            ReminderScheduler
                    .getInstance()
                    .cancelReminder(SettingsActivity.this);
        }

        showNextNotification(time);
    }

    private void showNextNotification(String time){
        nextNotificationText.setText(getString(R.string.next_notification_at) + " " + time);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void setupNotificationSettings(){
        CheckBox checkBox = findViewById(R.id.notifications_checkbox);
        View notificationTimeButton = findViewById(R.id.notification_time_btn);
        nextNotificationText = findViewById(R.id.notification_time_tv);

        // preference storage
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both keys are read with defaults, notifications off and 18:00, so with nothing stored
        // the label shows 18:00 and the checkbox is clear.
        boolean checked = preferences.getBoolean("checkbox_preference", false);

        // update views based on state
        showNextNotification(preferences.getString("timepref", "18:00"));

        notificationTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // current stored time
                String time = preferences.getString("timepref", "18:00");
                // The picker opens on the stored time in 24-hour mode; parseHour and parseMinute
                // split 18:00 into 18 and 0.
                TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // The checkbox state is read again from preferences when a time is picked
                        // instead of using the value captured during setup, because the checkbox
                        // listener may have changed it since.
                        boolean checked = preferences.getBoolean("checkbox_preference", false);
                        // Zero-pads both fields, so hour 7 and minute 5 become 07:05, the form
                        // parseHour and parseMinute read back; the seconds argument is ignored.
                        String time = String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minute);
                        applyNotificationSetting(time, checked);

                        // update stored time
                        SharedPreferences.Editor editor = preferences.edit();
                        // The time is saved only after the reminder has been applied, and the next
                        // opening of the picker reads it from here.
                        editor.putString("timepref", time);
                        editor.apply();
                    }
                }, parseHour(time), parseMinute(time), true);
                dialog.show(getSupportFragmentManager(), "Timepickerdialog");
            }
        });

        // The saved state is restored before the listener is attached, so restoring it neither
        // schedules nor cancels anything.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // get stored reminder time
                String time = ReminderScheduler.getInstance().getReminderTime(SettingsActivity.this);
                applyNotificationSetting(time, checked);

                // update stored checked state
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("checkbox_preference", checked);
                editor.apply();
            }
        });

        // add ripple effect
        ViewHelper.applyRipple(notificationTimeButton);
    }

    public void setupProfileSettings(){
        // sync stored profile values
        String gender = AppUtils.getGender(this);
        String birthday = AppUtils.getBirthday(this);
        // Both stored values are pushed to the repository whenever this section is built, even
        // when unchanged; unlike the standalone profile screen, no single-condition migration
        // happens here.
        DonorRepository.getInstance().setGender(this, gender, null);
        DonorRepository.getInstance().setBirthDate(this, birthday, null);

        FlexboxLayout conditionContainer = findViewById(R.id.condition_container);
        TextView genderText = findViewById(R.id.my_gender);
        TextView birthdayText = findViewById(R.id.my_birthday);
        ImageButton editGenderButton = findViewById(R.id.edit_gender_btn);
        ImageButton editBirthdayButton = findViewById(R.id.edit_bday_btn);

        // setup values
        genderText.setText(AppUtils.getGender(this));
        birthdayText.setText(AppUtils.getBirthday(this));

        // setup conditions helper
        new ConditionSelector(
                this,
                conditionContainer,
                AppConstants.ALL_CONDITIONS,
                AppUtils.getConditionList(this),
                new ConditionSelector.OnConditionsChangedListener() {
                    @Override
                    public void onConditionsChanged(Set conditions) {
                        // The selector gets every available condition and the stored list as the
                        // current selection, and is not kept in a field. The new set is stored
                        // before the repository call, which receives only the context and null.
                        AppUtils.setConditionList(SettingsActivity.this, conditions);
                        DonorRepository.getInstance().setConditions(SettingsActivity.this, null);
                    }
                });

        // setup edit buttons
        editGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item callback's which indexes this array, so the first row stores male.
                final String[] genders = {"male", "female"};

                // show gender selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String gender = genders[which];
                        AppUtils.setGender(SettingsActivity.this, gender);
                        genderText.setText(gender);
                        DonorRepository.getInstance().setGender(SettingsActivity.this, gender, null);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        editBirthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year;
                int month;
                int day;

                // use the current setting if available
                String savedBirthday = AppUtils.getBirthday(SettingsActivity.this);
                // A stored value such as 1990/3/7 opens the picker on year 1990, month index 2 and
                // day 7, since the picker's months are 0-based; an empty value opens it on today.
                if(!savedBirthday.isEmpty()) {
                    String[] bday = savedBirthday.split("/");
                    year = Integer.parseInt(bday[0]);
                    month = Integer.parseInt(bday[1]) - 1;
                    day = Integer.parseInt(bday[2]);
                } else {
                    // used as fallback if user hasn't set a value yet
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                // start date picker
                DatePickerDialog dialog = new DatePickerDialog(SettingsActivity.this,
                        android.R.style.Theme_Holo_Dialog,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // Adds 1 back to the 0-based month and writes no zero padding,
                                // matching the format parsed when the picker opens.
                                String date = year + "/" + (month + 1) + "/" + day;
                                AppUtils.setBirthday(SettingsActivity.this, date);
                                birthdayText.setText(date);
                                DonorRepository.getInstance().setBirthDate(SettingsActivity.this, date, null);
                            }
                        }, year, month, day);

                dialog.show();
            }
        });
    }

    /**
     * Takes the text before the first colon, so 06:30 gives 6.
     */
    public int parseHour(String time){
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * Takes the text after the first colon, so 06:30 gives 30; a string without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public int parseMinute(String time){
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the import request is handled here; every result, this one
        // included, still reaches the superclass at the end.
        if (requestCode == importRequestCode && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle("importing data, this can take a while...");
                dialog.show();

                // The Handler on the main looper carries the outcome back, because the dialog and
                // the toast must be touched on the UI thread while the import itself runs on the
                // executor's thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // run a background thread and perform the import
                        ContentResolver contentResolver = getContentResolver();
                        // The extension is derived from the content's MIME type rather than from a
                        // file name, so a csv or zip type is what selects the branch below.
                        String fileExtension = MimeTypeMap.getSingleton()
                                .getExtensionFromMimeType(contentResolver.getType(uri));

                        String resultMessage;
                        // Calling equalsIgnoreCase on the literal also handles a null extension,
                        // which falls through to the failure message.
                        if("csv".equalsIgnoreCase(fileExtension)) {
                            // assume its a log table only import
                            resultMessage = "Imported " + AppUtils.importCsv(SettingsActivity.this, "log_table", uri) + " log entries";
                        }else if("zip".equalsIgnoreCase(fileExtension)){
                            // extract all files
                            String docDirectory = FileUtils.getDirectoryPath(SettingsActivity.this, Environment.DIRECTORY_DOCUMENTS, null);
                            String imageDirectory = FileUtils.getDirectoryPath(SettingsActivity.this, Environment.DIRECTORY_PICTURES, null);
                            // Extraction receives both the documents and the pictures directory
                            // paths, and the three tables are then imported from fixed CSV names
                            // in the documents directory. The concatenation runs the imports in
                            // order (log, medication types, medication entries), giving for
                            // example Imported 12 log entries, 3 medication types, and 40
                            // medication entries.
                            FileUtils.extractZip(SettingsActivity.this, uri, docDirectory, imageDirectory);
                            // import each extracted table
                            resultMessage = "Imported " + AppUtils.importCsv(SettingsActivity.this, "log_table", Uri.parse(docDirectory + "/log.csv"))
                                    + " log entries" + ", "
                                    + AppUtils.importCsv(SettingsActivity.this, "medicine_type", Uri.parse(docDirectory + "/medication_type.csv"))
                                    + " medication types, and "
                                    + AppUtils.importCsv(SettingsActivity.this, "medicine_entry", Uri.parse(docDirectory + "/medication_log.csv"))
                                    + " medication entries";
                        }else{
                            resultMessage = "Failed to import data. Make sure you select a " + getString(R.string.app_name) + " .csv or .zip file.";
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // once we're done let the user know
                                Toast.makeText(SettingsActivity.this, resultMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // shutdown does not stop the queued import: it runs to completion, after which the
                // executor's thread ends, since no further tasks are accepted.
                executor.shutdown();
            }else {
                Toast.makeText(this, "Must select a file to import", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must hold every id looked up here and in both setup methods.
        setContentView(R.layout.activity_combined_settings);

        // back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // set title
        setTitle("Settings");

        // views
        contentScroll = findViewById(R.id.content_scroll);
        progressBar = findViewById(R.id.progress);
        View importButton = findViewById(R.id.import_db_btn);
        View exportButton = findViewById(R.id.export_db_btn);

        // import button
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PoopLog.skipAdOnce = true;
                // importRequestCode ties the eventual result back to onActivityResult.
                AppUtils.showImportDialog(SettingsActivity.this, importRequestCode);
            }
        });

        // export button
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // first show a progress dialog
                final ProgressDialog dialog = new ProgressDialog(SettingsActivity.this);
                dialog.setTitle("exporting data, this can take a while...");
                dialog.show();

                // Export also runs on its own thread, and the dialog is dismissed on the main
                // thread once exportBackup returns.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // run a background thread and perform the export
                        AppUtils.exportBackup(SettingsActivity.this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                // Same shutdown pattern as the import, so the export task still runs to the end.
                executor.shutdown();
            }
        });

        // ripples
        ViewHelper.applyRipple(importButton);
        ViewHelper.applyRipple(exportButton);

        // profile setup
        setupProfileSettings();

        // notifications setup
        setupNotificationSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow enabled in onCreate closes this screen; other items go to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // when we return from another activity ensure that we show the activity view
        showContent(contentScroll);
    }
}
