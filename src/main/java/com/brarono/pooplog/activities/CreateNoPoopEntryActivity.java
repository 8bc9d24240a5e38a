/*
 * Collects and saves a log entry of type "No Bowel Movement". The screen shows date and time
 * fields, three yes/no pickers and a notes box, and each of them writes straight into one
 * BloodRequest held in logItem. The start time comes from the "date" extra, or the current time if
 * it is missing. That time lives in one shared Calendar that both the date and time dialogs edit,
 * so each dialog keeps the fields the other set. Saving stores the item in the database and posts
 * it to DonorRepository, then either shows a preloaded interstitial ad or goes straight to
 * LogCompletionActivity with the parent id and the item. Back and the home button only ask whether
 * to cancel.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import app.ads.DonorRepository;
import data.db.AppDatabase;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.model.BloodRequest;
import views.YesNoPicker;

public class CreateNoPoopEntryActivity extends AppCompatActivity {

    // views
    private LinearLayout pickerContainer;
    private TextView dateView;
    private TextView timeView;

    // vars
    private String parentId;
    /**
     * The entry being built. It is created in onCreate before any picker or listener can write to
     * it, and on save it is handed to the database, DonorRepository and LogCompletionActivity.
     */
    private BloodRequest logItem;
    /**
     * Holds the entry's date and time. The date dialog changes only year, month and day, and the
     * time dialog only hour, minute and second, so each keeps what the other set; after every
     * change its millis are copied into logItem.
     */
    private Calendar calendar = new GregorianCalendar();
    /**
     * Null until an ad load succeeds, and set back to null after the ad is dismissed or fails to
     * show or load; saveLog treats null as no ad being ready.
     */
    private InterstitialAd interstitialAd;


    // Cancel dialog
    private void showCancelDialog() {
        // Asks before leaving: Yes finishes the activity without saving anything, and No only
        // closes the dialog, leaving the entry as it was.
        AlertDialog dialog = new AlertDialog.Builder
                (CreateNoPoopEntryActivity.this)
                .setTitle("Cancel Entry")
                .setMessage("Are you sure you want to cancel your entry? Any unsaved information will be lost.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Builds the pickers once, in onCreate; removeAllViews stops them stacking up. Each picker
     * starts checked at index 1 and writes option [1] into logItem.
     */
    private void addPickers() {
        pickerContainer.removeAllViews();

        YesNoPicker urgentPicker = new YesNoPicker(this);
        logItem.setUrgency(AppConstants.URGENCY_OPTIONS[1]);
        urgentPicker.setChecked(1);
        urgentPicker.setTitle(getString(R.string.urgent));
        urgentPicker.setYesText(getString(R.string.yes));
        urgentPicker.setNoText(getString(R.string.no));
        urgentPicker.setOnChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the view with id no picks index 1, and a tap on any other view picks
                // index 0, so the default written above matches what a tap on no would write.
                int index = (v.getId() == R.id.no ? 1 : 0);
                logItem.setUrgency(AppConstants.URGENCY_OPTIONS[index]);
            }
        });
        pickerContainer.addView(urgentPicker);

        YesNoPicker bloodPicker = new YesNoPicker(this);
        logItem.setBlood(AppConstants.BLOOD_OPTIONS[1]);
        bloodPicker.setChecked(1);
        bloodPicker.setTitle(getString(R.string.blood));
        bloodPicker.setYesText(getString(R.string.yes));
        bloodPicker.setNoText(getString(R.string.no));
        bloodPicker.setOnChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping as urgency: the view with id no gives BLOOD_OPTIONS[1], any other
                // view gives BLOOD_OPTIONS[0].
                int index = (v.getId() == R.id.no ? 1 : 0);
                logItem.setBlood(AppConstants.BLOOD_OPTIONS[index]);
            }
        });
        pickerContainer.addView(bloodPicker);

        YesNoPicker painPicker = new YesNoPicker(this);
        logItem.setPain(AppConstants.PAIN_OPTIONS[1]);
        painPicker.setChecked(1);
        painPicker.setTitle(getString(R.string.painful));
        painPicker.setYesText(getString(R.string.yes));
        painPicker.setNoText(getString(R.string.no));
        painPicker.setOnChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping again: the view with id no gives PAIN_OPTIONS[1], any other view
                // gives PAIN_OPTIONS[0].
                int index = (v.getId() == R.id.no ? 1 : 0);
                logItem.setPain(AppConstants.PAIN_OPTIONS[index]);
            }
        });
        pickerContainer.addView(painPicker);
    }

    /**
     * Finishing first means Back on the next screen does not return here. The extras are the same
     * ones the ad callbacks in onCreate pass, so both routes hand over the same data.
     */
    private void openLogCompletion() {
        // finish this activity and open next
        finish();
        Intent intent = new Intent(CreateNoPoopEntryActivity.this, LogCompletionActivity.class);
        intent.putExtra("parent", parentId);
        intent.putExtra("logItem", logItem);
        startActivity(intent);
    }

    // Lifecycle methods ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the cancel dialog like the home
        // button.
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_misc);

        // The parent id is not used here except to be passed on to LogCompletionActivity.
        parentId = getIntent().getStringExtra("parent");
        long date = getIntent().getLongExtra("date", System.currentTimeMillis());
        calendar.setTimeInMillis(date);

        dateView = findViewById(R.id.date_et);
        timeView = findViewById(R.id.time_et);
        pickerContainer = findViewById(R.id.generic_picker_container);
        // no photo for this kind of entry
        LinearLayout photoContainer = findViewById(R.id.photo_container);
        // Hidden because this entry type carries no photo, even though the shared layout includes
        // the container.
        photoContainer.setVisibility(View.GONE);

        // Labels start from the raw extra value, the same instant the calendar was set to, and are
        // rewritten from the calendar after each dialog choice.
        dateView.setText(AppUtils.formatDateLong(date));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create new date picker instance
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePickerDialog view, int year,
                                                int monthOfYear, int dayOfMonth) {
                                    // Only the date fields change, so a time chosen earlier is
                                    // kept: an entry at 14:30 moved to another day is still at
                                    // 14:30. The month goes into and comes out of the picker with
                                    // no conversion.
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    logItem.setDate(calendar.getTimeInMillis());
                                    dateView.setText(AppUtils.formatDateLong(calendar.getTimeInMillis()));
                                }

                        },calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

                // show dialog
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        timeView.setText(AppUtils.formatTime(date));
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay,
                                                  int minute, int second) {
                                // The false argument below opens the dialog in 12-hour mode. Year,
                                // month and day are left as the date dialog set them.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, second);
                                logItem.setDate(calendar.getTimeInMillis());
                                timeView.setText(AppUtils.formatTime(calendar.getTimeInMillis()));
                            }
                        },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            false);

                // show dialog
                tpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        // create empty log item
        logItem = new BloodRequest();
        // logItem must exist before addPickers writes defaults into it. The date and time
        // listeners above can only fire after onCreate returns.
        logItem.setType("No Bowel Movement");
        // Defaulting to the extra's value means saving without touching either dialog keeps the
        // passed-in time.
        logItem.setDate(date);

        // dynamically add pickers, once, so a resume keeps the choices made
        addPickers();

        // show ActionBar back button
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // Shows the up arrow; its taps arrive in onOptionsItemSelected as android.R.id.home
            // and lead to the cancel dialog.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // load ads
        if(AppUtils.shouldShowInterstitial(this)) {
            // The ad is loaded here, while the user fills in the form, so it can be shown at once
            // on save. If it is not loaded by then, saveLog skips it.
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // The interstitialAd reference will be null until
                            // an ad is loaded.
                            interstitialAd = ad;
                            // Both callbacks below finish this screen and open
                            // LogCompletionActivity, so with an ad the hand-off waits until the ad
                            // is closed or could not be shown.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // open completion activty
                                    finish();
                                    Intent intent = new Intent(CreateNoPoopEntryActivity.this, LogCompletionActivity.class);
                                    intent.putExtra("parent", parentId);
                                    intent.putExtra("logItem", logItem);
                                    startActivity(intent);
                                    interstitialAd = null;
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // open completion activty
                                    finish();
                                    Intent intent = new Intent(CreateNoPoopEntryActivity.this, LogCompletionActivity.class);
                                    intent.putExtra("parent", parentId);
                                    intent.putExtra("logItem", logItem);
                                    startActivity(intent);
                                    interstitialAd = null;
                                }
                            });

                        }

                        // Leaving the ad null makes saveLog go straight to the completion screen.
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            interstitialAd = null;
                        }
                    });
        }

        setTitle(getString(R.string.create_log));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_no_poop, menu);
        // Returning true shows the menu, which holds the save action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home asks whether to cancel and the save action runs saveLog; any other id goes to the
        // default handling.
        switch(id) {
            case android.R.id.home:
                // cancel
                showCancelDialog();
                return true;
            case R.id.action_save_log:
                // save log
                saveLog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // listeners for EditTexts
        EditText notes = findViewById(R.id.picker_notes_et);
        // The notes text is copied whole on every change, so logItem always holds the field's
        // current content.
        notes.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                logItem.setNotes(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // Save Log

    public void saveLog() {
        // save item to db
        AppDatabase db = AppDatabase.getInstance(this);
        // Both the database save and the DonorRepository call are made before any ad or
        // navigation.
        db.saveLog(logItem);

        // submit to donor repository
        DonorRepository.getInstance().postRequest(this, logItem);

        if(AppUtils.shouldShowInterstitial(this)) {
            if (interstitialAd != null) {
                // Whole days since the last shown ad, rounded down, so 36 hours gives 1. It is
                // sent as a string along with the ad-free flag.
                long dateShown = AppUtils.getInterstitialShownDate(CreateNoPoopEntryActivity.this);
                long currentDate = new Date().getTime();
                long daysSinceLast = TimeUnit.MILLISECONDS.toDays(currentDate - dateShown);
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasPremium", AppUtils.isAdFree());
                bundle.putString("dayssincelastshown", "" + daysSinceLast);
                bundle.putString("activity", "createnopoop");
                FirebaseAnalytics.getInstance(this).logEvent("INTERSTITIAL_SHOW", bundle);

                // show only displays the ad. The completion screen opens from the dismiss or
                // failed-to-show callback set in onCreate, and the current time is then stored as
                // the last show time for the next dayssincelastshown.
                interstitialAd.show(this);

                // track show date
                AppUtils.setInterstitialShownDate(this, System.currentTimeMillis());
            } else {
                // No ad is ready, so the miss is logged with the ad-free flag and the null state,
                // and the flow continues without an ad.
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasPremium", AppUtils.isAdFree());
                bundle.putBoolean("null", (interstitialAd == null));
                if (interstitialAd != null) {
                    bundle.putBoolean("loaded", (interstitialAd != null));
                }
                FirebaseAnalytics.getInstance(this).logEvent("INTERSTITIAL_FAIL", bundle);

                openLogCompletion();
            }
        } else {
            // finish this activity and open next
            openLogCompletion();
        }
    }
}
