/*
 * Edits one medicine dose and stores it. onCreate picks the dose to work on from the launching
 * intent and fills the fields. The date and time pickers change a shared Calendar, and
 * showDateTime copies it into two labels. save turns the typed name into a medicine type and
 * writes the dose with the Calendar's time. The delete button works only for a stored dose and
 * asks before deleting.
 */
package com.brarono.pooplog.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.helpers.AppUtils;
import app.model.Category;
import app.model.MedicationDose;
import data.db.AppDatabase;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Logs one medicine dose: a new one on "date", a copy of "entryCopy" on "date", or the stored
 * one with "id", which can also be deleted. The medicine is kept as a medicine type, found again
 * by its name.
 */
public class CreateMedicineEntryActivity extends AppCompatActivity {

    /**
     * The dose that save and confirmDelete act on: the stored one when an id is given, else a new
     * one. A copy passed in only fills the fields; entry stays as chosen above.
     */
    private MedicationDose entry;
    /**
     * Holds the dose's date and time. Each picker changes only its own fields of it, so picking a
     * date keeps the hour and minute, and picking a time keeps the date.
     */
    private final Calendar calendar = Calendar.getInstance();
    private EditText nameField;
    private EditText dosageField;
    private EditText notesField;
    private TextView dateField;
    private TextView timeField;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so its inflation interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_medicine);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        nameField = findViewById(R.id.medicine_name_et);
        dosageField = findViewById(R.id.medicine_dosage_et);
        notesField = findViewById(R.id.medicine_notes_et);
        dateField = findViewById(R.id.date_et);
        timeField = findViewById(R.id.time_et);
        View deleteButton = findViewById(R.id.medicine_delete_btn);

        String id = getIntent().getStringExtra("id");
        MedicationDose copy = (MedicationDose) getIntent().getSerializableExtra("entryCopy");
        // With an id, the stored dose is loaded and its own time is shown; any date extra is then
        // ignored.
        if (id != null) {
            entry = AppDatabase.getInstance(this).getMedicineEntry(id);
            calendar.setTimeInMillis(entry.getDate());
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        } else {
            entry = new MedicationDose();
            // Without a date extra, the current time is used.
            calendar.setTimeInMillis(getIntent().getLongExtra("date", new Date().getTime()));
            deleteButton.setVisibility(View.GONE);
        }
        // Fields come from the copy when there is one, otherwise from entry. The time never comes
        // from the copy, so a copied dose lands on the date passed in.
        MedicationDose shown = copy != null ? copy : entry;
        // A dose with no medicine yet, such as a new one, leaves the name field empty.
        if (shown.getMedicationId() != null) {
            nameField.setText(shown.getMedicationName(this));
        }
        dosageField.setText(shown.getDosage());
        notesField.setText(shown.getNotes());

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(CreateMedicineEntryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // DatePicker months start at 0, like Calendar's, so month passes through
                        // unchanged; hour and minute are kept.
                        calendar.set(year, month, day);
                        showDateTime();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false shows a 12-hour picker.
                new TimePickerDialog(CreateMedicineEntryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        showDateTime();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        });
        // Shows the starting time before either picker is used.
        showDateTime();

        findViewById(R.id.medicine_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showDateTime() {
        dateField.setText(AppUtils.formatDateLong(calendar.getTimeInMillis()));
        timeField.setText(AppUtils.formatTime(calendar.getTimeInMillis()));
    }

    /**
     * A name that matches a stored medicine type, ignoring case, reuses it; another name adds a
     * new type.
     */
    private void save() {
        String name = nameField.getText().toString().trim();
        // An empty or blank name stops the save with a message; the dose and the database are
        // untouched.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.medicine_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        AppDatabase database = AppDatabase.getInstance(this);
        Category type = null;
        // The loop does not stop at a match, so among names that differ only in case the last one
        // listed wins. For example, a stored type "Ibuprofen" is reused when "ibuprofen " is
        // typed, since the input was trimmed.
        for (Category stored : (ArrayList<Category>) database.getNamedMedicineTypes()) {
            if (stored.getName().equalsIgnoreCase(name)) {
                type = stored;
            }
        }
        if (type == null) {
            type = new Category();
            type.setName(name);
            // The new type is saved before its row id is read below for the dose.
            database.saveMedicineType(type);
        }

        String dosage = dosageField.getText().toString().trim();
        entry.setMedicationId(type.getRowId());
        // A blank dosage is stored as null; notes are stored as typed, without trimming.
        entry.setDosage(dosage.isEmpty() ? null : dosage);
        entry.setNotes(notesField.getText().toString());
        // The picked time, or the loaded one, becomes the dose's date.
        entry.setDate(calendar.getTimeInMillis());
        database.saveMedicineEntry(entry);
        // Closing returns to the screen that opened this one.
        finish();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_confirm)
                .setMessage(R.string.delete_confirm_detail)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reached only for a dose loaded by id, since the delete button is hidden
                        // otherwise.
                        AppDatabase.getInstance(CreateMedicineEntryActivity.this).deleteMedicineEntry(entry);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow closes the screen, the same as Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
