/*
 * Records one dose: a date in epoch milliseconds, a dosage string, notes, and the row id of a
 * medication entry. The medication's display name is resolved on demand through the AppDatabase
 * singleton. Like the other records, an instance is built empty with a time-based row id, from a
 * Cursor row, or from a header array and one data row.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;

import com.brarono.pooplog.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.helpers.AppUtils;

import data.db.AppDatabase;

import util.DateFormatter;

public class MedicationDose implements Serializable {

    private String rowId;
    private long date;
    private String dosage;
    private String notes;
    /**
     * This is a row id passed to AppDatabase.getMedicineType, which returns a Category whose name
     * becomes the medication's label.
     */
    private String medicationId;

    public MedicationDose() {
        // the row id is derived from the current time
        rowId = DateFormatter.getInstance().format(new Date().getTime());
    }

    public long getDate() {
        return date;
    }

    public String getDosage() {
        return dosage;
    }

    public String getRowId() {
        return rowId;
    }

    public String getMedicationId() {
        return medicationId;
    }

    /**
     * The lookup runs on every call. When it returns null, for example for a null or unknown id,
     * the method falls back to the localized error string instead of returning null.
     */
    public String getMedicationName(Context context) {
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        Category medication = appDatabase.getMedicineType(medicationId);
        if(medication != null) {
            return medication.getName();
        }
        return context.getString(R.string.error);
    }

    public String getNotes() {
        return notes;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setMedicationId(String medicationId) {
        this.medicationId = medicationId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The cursor must be on a row and expose _id, date, medication_id, dosage and notes; the
     * medication id column is named medication_id rather than medication.
     */
    public MedicationDose(Cursor cursor) {
        this.rowId = cursor.getString(cursor.getColumnIndex("_id"));
        this.date = cursor.getLong(cursor.getColumnIndex("date"));
        this.medicationId = cursor.getString(cursor.getColumnIndex("medication_id"));
        this.dosage = cursor.getString(cursor.getColumnIndex("dosage"));
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
    }

    /**
     * Each value is found through its header position, so every one of the five names must appear
     * in columns; otherwise indexOf gives -1 and the array read throws.
     */
    public MedicationDose(String[] columns, String[] data) {
        ArrayList<String> columnList = new ArrayList<String>(Arrays.asList(columns));
        int idIndex = columnList.indexOf("_id");
        int dateIndex = columnList.indexOf("date");
        int medicationIndex = columnList.indexOf("medication_id");
        int dosageIndex = columnList.indexOf("dosage");
        int notesIndex = columnList.indexOf("notes");

        rowId = data[idIndex];
        String dateCell = data[dateIndex];
        // A cell in minute format is converted to epoch milliseconds; otherwise the cell must be a
        // plain long, or parseLong throws NumberFormatException.
        Date dateFromCsv = AppUtils.parseMinuteDate(dateCell);
        if (dateFromCsv != null) {
            date = dateFromCsv.getTime();
        } else {
            // archives the date as a long, not formatted date
            date = Long.parseLong(dateCell);
        }
        // The id is copied as text with no check that a matching medication exists;
        // getMedicationName handles a missing one.
        medicationId = data[medicationIndex];
        dosage = data[dosageIndex];
        notes = data[notesIndex];
    }
}
