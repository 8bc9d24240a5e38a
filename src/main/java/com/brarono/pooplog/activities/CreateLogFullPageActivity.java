/*
 * Lets the user create or edit one log entry, shown as a full page of spinners, a notes field and
 * date and time fields. onCreate loads the entry by its "id" extra or builds a new one, then picks
 * a layout by whether its type is "No Bowel Movement". It fills each spinner with display labels
 * and selects the ones matching the stored values. The date and time dialogs write shared calendar
 * fields and recompute timeMillis. The save menu item copies timeMillis into the entry, and
 * saveLog maps each spinner position back into its AppConstants array before persisting through
 * AppDatabase; delete persists only after a confirmation dialog.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.brarono.pooplog.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import data.db.AppDatabase;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;
import app.model.BloodRequest;

public class CreateLogFullPageActivity extends AppCompatActivity {

    /**
     * The entry being shown; assigned in onCreate, and saveLog creates a fresh one if it is still
     * null.
     */
    private BloodRequest log;

    /**
     * typeSpinner, qtySpinner and colorSpinner get adapters and are read only when the entry is
     * not "No Bowel Movement"; the other three spinners are used on both layouts.
     */
    private Spinner typeSpinner;
    private Spinner qtySpinner;
    private Spinner urgencySpinner;
    private Spinner colorSpinner;
    private Spinner bcSpinner;
    private Spinner painSpinner;
    private EditText notesField;

    /**
     * Calendar parts of the chosen moment, with month zero-based as in java.util.Calendar; they
     * seed the picker dialogs and feed buildTimeMillis.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;

    /**
     * Epoch milliseconds shown in the date and time fields and written to the entry on save; zero
     * or less makes the save action refuse.
     */
    private long timeMillis;

    /**
     * The dialog currently on screen; each button handler sets it back to null.
     */
    private AlertDialog dialog;

    /**
     * Combines the five calendar fields in the default time zone with seconds and milliseconds at
     * zero, so month 0, dayOfMonth 5, hourOfDay 14, minute 30 gives 14:30:00.000 on 5 January of
     * the stored year; a stored time that had seconds loses them once either picker is confirmed.
     */
    private long buildTimeMillis() {
        return new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute).getTimeInMillis();
    }

    private void saveLog() {
        // Captured before the null check, because the next step creates an entry when none exists.
        boolean isUpdateMode = log != null;
        if (log == null) {
            log = new BloodRequest();
        }

        if (!log.getType().equalsIgnoreCase("No Bowel Movement")) {
            // save spinner values only if there was an actual BM - could be a "No Bowel Movement" log
            log.setType(AppConstants.BRISTOL_TYPE_NAMES[typeSpinner.getSelectedItemPosition()]);
            // Each adapter lists its labels in the same order as its AppConstants array, so
            // spinner position i maps straight to array[i]; picking the third type stores
            // BRISTOL_TYPE_NAMES[2].
            log.setQuantity(AppConstants.QUANTITY_LABELS[qtySpinner.getSelectedItemPosition()]);
            log.setColor(AppConstants.COLOUR_NAMES[colorSpinner.getSelectedItemPosition()]);
        }
        // Urgency, blood and pain exist on both layouts, so they are always written back.
        log.setUrgency(AppConstants.URGENCY_OPTIONS[urgencySpinner.getSelectedItemPosition()]);
        log.setBlood(AppConstants.BLOOD_OPTIONS[bcSpinner.getSelectedItemPosition()]);
        log.setPain(AppConstants.PAIN_OPTIONS[painSpinner.getSelectedItemPosition()]);
        log.setNotes(notesField.getText().toString());
        // Both paths persist through AppDatabase.saveLog.
        if (isUpdateMode) {
            AppDatabase.getInstance(this).saveLog(log);
        } else {
            AppDatabase.getInstance(this).saveLog(log);
        }
    }

    /**
     * Nothing is deleted until the confirm button runs; the activity then closes so the removed
     * entry is not left on screen.
     */
    public void confirmDelete() {
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_confirm)
                .setMessage(R.string.delete_confirm_detail)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog = null;
                        AppDatabase.getInstance(CreateLogFullPageActivity.this).deleteLog(CreateLogFullPageActivity.this, log);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog = null;
                    }
                })
                .create();
        dialog.show();
    }

    public void showDatePicker() {
        View view = View.inflate(this, R.layout.dialog_date_picker, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        // The date-change listener does nothing; the picker's values are read only when Done is
        // pressed.
        datePicker.init(year, month, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

            }
        });

        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the date parts change here; buildTimeMillis reuses the current hour
                        // and minute, so the time already chosen is kept.
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        dayOfMonth = datePicker.getDayOfMonth();
                        timeMillis = buildTimeMillis();
                        EditText dateField = findViewById(R.id.date_et);
                        // The date field is looked up again because onCreate keeps it in a local
                        // variable only.
                        dateField.setText(AppUtils.formatDateLong(timeMillis));
                        dialog = null;
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog = null;
                    }
                })
                .create();
        // Cancel leaves the calendar fields and timeMillis untouched.
        dialog.show();
    }

    public void showTimePicker() {
        View view = View.inflate(this, R.layout.dialog_time_picker, null);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        // The older setters are used to seed the picker, which works on every API level this code
        // runs on.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);

        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // getHour and getMinute exist from API 23 (M); older devices read the
                        // deprecated getCurrentHour and getCurrentMinute instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hourOfDay = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hourOfDay = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        // Rebuilt from all five fields, so the date picked earlier is kept.
                        timeMillis = buildTimeMillis();
                        EditText timeField = findViewById(R.id.time_et);
                        timeField.setText(AppUtils.formatTime(timeMillis));
                        dialog = null;
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog = null;
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        if (id != null) {
            // An existing entry is read by its id; the rest of onCreate works on whatever this
            // returns.
            log = AppDatabase.getInstance(this).getLog(id);
        } else {
            // A new entry, opened with "parent" and "date", starts on the first type.
            log = new BloodRequest();
            // A missing "date" extra falls back to the current instant.
            log.setDate(intent.getLongExtra("date", new Date().getTime()));
            log.setType(AppConstants.BRISTOL_TYPE_NAMES[0]);
        }

        // The same case-insensitive type check decides, here and in saveLog, which views are
        // touched, so code never uses spinners that the loaded layout does not wire up.
        if (log.getType().equalsIgnoreCase("No Bowel Movement")) {
            // if user has marked this as "No Bowel Movement" - display appropriate layout
            setContentView(R.layout.activity_edit_no_poop_log);
        } else {
            // this is a regular bowel movement - display appropriate layout
            setContentView(R.layout.activity_edit_log);
        }

        ActionBar actionBar = getSupportActionBar(); // get reference to action bar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // display back arrow
        }

        typeSpinner = findViewById(R.id.typeSpinner);
        qtySpinner = findViewById(R.id.qtySpinner);
        colorSpinner = findViewById(R.id.colorSpinner);
        bcSpinner = findViewById(R.id.bcSpinner);
        urgencySpinner = findViewById(R.id.urgencySpinner);
        painSpinner = findViewById(R.id.painSpinner);
        notesField = findViewById(R.id.notes_et);
        EditText dateField = findViewById(R.id.date_et);
        EditText timeField = findViewById(R.id.time_et);

        // Reset before either branch below fills them from the entry's date or from the current
        // clock.
        year = 0;
        month = 0;
        dayOfMonth = 0;
        hourOfDay = 0;
        minute = 0;

        dateField.setHint(getString(R.string.date));
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        timeField.setHint(getString(R.string.time));
        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        // The info button is only wired on the regular layout.
        if (!log.getType().equalsIgnoreCase("No Bowel Movement")) {
            // the info button opens the Bristol scale info page for an actual bowel movement
            final ImageButton infoImageButton = findViewById(R.id.info_btn);
            infoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CreateLogFullPageActivity.this, BristolInfoPage.class);
                    startActivity(intent);
                }
            });
        }

        List<String> list = new ArrayList<>();
        // Spinners display localized labels made by DateFormatter from the stored constant values,
        // kept in array order for the position mapping in saveLog.
        for (String s : AppConstants.URGENCY_OPTIONS) list.add(DateFormatter.getUrgencyLabel(this, s));
        ArrayAdapter<String> urgencyAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, list);
        urgencySpinner.setAdapter(urgencyAdapter);

        list = new ArrayList<>();
        for (String s : AppConstants.BLOOD_OPTIONS) list.add(DateFormatter.getBloodLabel(this, s));
        ArrayAdapter<String> bcAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, list);
        bcSpinner.setAdapter(bcAdapter);

        list = new ArrayList<>();
        for (String s : AppConstants.PAIN_OPTIONS) list.add(DateFormatter.getPainLabel(this, s));
        ArrayAdapter<String> painAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, list);
        painSpinner.setAdapter(painAdapter);

        if (log != null) {
            // timeMillis keeps the stored instant exactly until a picker is confirmed; the
            // calendar parts are split out only to seed the dialogs.
            timeMillis = log.getDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(log.getDate()));
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            // Type, quantity and colour adapters are created only here, so on the "No Bowel
            // Movement" layout those spinners stay empty.
            if (!log.getType().equalsIgnoreCase("No Bowel Movement")) {
                // set up spinners for non-"no bowel movement" screens
                list = new ArrayList<>();
                for (String s : AppConstants.BRISTOL_TYPE_NAMES) list.add(DateFormatter.getTypeLabel(this, s));
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item, list);
                typeSpinner.setAdapter(typeAdapter);

                list = new ArrayList<>();
                for (String s : AppConstants.QUANTITY_LABELS) list.add(DateFormatter.getSizeLabel(this, s));
                ArrayAdapter<String> qtyAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item, list);
                qtySpinner.setAdapter(qtyAdapter);

                list = new ArrayList<>();
                for (String s : AppConstants.COLOUR_NAMES) list.add(DateFormatter.getColourLabel(this, s));
                ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item, list);
                colorSpinner.setAdapter(colorAdapter);

                int spinnerSel;

                if (log.getType() != null) {
                    // The adapter holds labels, not stored values, so the stored type is turned
                    // into its label before its position is looked up.
                    spinnerSel = typeAdapter.getPosition(DateFormatter.getTypeLabel(this, log.getType()));
                    typeSpinner.setSelection(spinnerSel);
                }

                if (log.getQuantity() != null) {
                    spinnerSel = qtyAdapter.getPosition(DateFormatter.getSizeLabel(this, log.getQuantity()));
                    qtySpinner.setSelection(spinnerSel);
                }

                if (log.getColor() != null) {
                    spinnerSel = colorAdapter.getPosition(DateFormatter.getColourLabel(this, log.getColor()));
                    colorSpinner.setSelection(spinnerSel);
                }
            }

            // load urgency, bc, and pain for all logs (both poop and no poop logs)

            if (log.getUrgency() != null) {
                // Urgency, blood and pain are restored with the same label lookup on both layouts.
                int spinnerSel = urgencyAdapter.getPosition(DateFormatter.getUrgencyLabel(this, log.getUrgency()));
                urgencySpinner.setSelection(spinnerSel);
            }

            if (log.getBlood() != null) {
                int spinnerSel = bcAdapter.getPosition(DateFormatter.getBloodLabel(this, log.getBlood()));
                bcSpinner.setSelection(spinnerSel);
            }

            if (log.getPain() != null) {
                int spinnerSel = painAdapter.getPosition(DateFormatter.getPainLabel(this, log.getPain()));
                painSpinner.setSelection(spinnerSel);
            }

            if (log.getNotes() != null) {
                notesField.setText(log.getNotes());
            }
        } else {
            // When no entry is held, the calendar fields and timeMillis are seeded from the
            // current clock instead.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            timeMillis = calendar.getTimeInMillis();
        }

        // update fields
        dateField.setText(AppUtils.formatDateLong(timeMillis));
        // Both fields show timeMillis, whichever branch above set it.
        timeField.setText(AppUtils.formatTime(timeMillis));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_log, menu);
        // Returning true makes the save and delete items visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save_log:
                // save
                if (timeMillis <= 0) {
                    // A non-positive timeMillis counts as no date; the toast explains why the save
                    // is refused and the screen stays open.
                    Toast.makeText(this,
                            "A date is required for a log entry. Please set a date.",
                            Toast.LENGTH_LONG)
                            .show();
                    return true;
                }
                // The date is set here because saveLog never writes it.
                log.setDate(timeMillis);
                saveLog();
                finish();
                return true;
            case R.id.action_delete_log:
                // Deletion and closing happen later, inside the dialog's confirm handler.
                confirmDelete();
                return true;
            // The back arrow navigates to the parent activity rather than simply popping this one.
            case android.R.id.home:
                // handle back arrow
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        // Unhandled items fall through to the default AppCompat handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context makes views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }
}
