/*
 * Holds one logged entry: a date in epoch milliseconds plus string attributes for type, quantity,
 * blood, color, urgency, pain and notes. An instance is built in one of three ways: empty with a
 * row id taken from the current time, from the current row of a database Cursor, or from a header
 * array paired with one row of values, such as a parsed CSV line. The isAny checks compare a
 * field, ignoring case, with the first entry of the matching AppConstants options array.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.helpers.AppConstants;
import app.helpers.AppUtils;

import util.DateFormatter;

public class BloodRequest implements Serializable {

    private String rowId;
    private long date;
    private String type;
    private String quantity;
    private String blood;
    private String color;
    private String urgency;
    private String pain;
    private String notes;

    /**
     * Only rowId is set here; date stays 0 and every string field stays null until its setter
     * runs.
     */
    public BloodRequest() {
        // the row id is derived from the current time
        rowId = DateFormatter.getInstance().format(new Date().getTime());
    }

    /**
     * A null blood value gives false, as does any value other than the first BLOOD_OPTIONS entry.
     */
    public boolean isAnyBlood() {
        if (getBlood() != null) {
            if (getBlood().equalsIgnoreCase(AppConstants.BLOOD_OPTIONS[0])) {
                return true;
            }
        }
        return false;
    }

    public String getBlood() {
        return blood;
    }

    public String getColor() {
        return color;
    }

    public long getDate() {
        return date;
    }

    public String getRowId() {
        return rowId;
    }

    public String getNotes() {
        return notes;
    }

    public String getPain() {
        return pain;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getType() {
        return type;
    }

    public String getUrgency() {
        return urgency;
    }

    /**
     * Same rule as isAnyBlood, using the first PAIN_OPTIONS entry.
     */
    public boolean isAnyPain() {
        if (getPain() != null) {
            if (getPain().equalsIgnoreCase(AppConstants.PAIN_OPTIONS[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isAnyBlood, using the first URGENCY_OPTIONS entry.
     */
    public boolean isAnyUrgency() {
        if (getUrgency() != null) {
            if (getUrgency().equalsIgnoreCase(AppConstants.URGENCY_OPTIONS[0])) {
                return true;
            }
        }
        return false;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPain(String pain) {
        this.pain = pain;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    /**
     * The cursor must already be positioned on a row, and each named column must be in its
     * projection, since values are looked up by column name.
     */
    public BloodRequest(Cursor cursor) {
        this.rowId = cursor.getString(cursor.getColumnIndex("_id"));
        this.date = cursor.getLong(cursor.getColumnIndex("date"));
        this.quantity = cursor.getString(cursor.getColumnIndex("quantity"));
        this.type = cursor.getString(cursor.getColumnIndex("type"));
        this.blood = cursor.getString(cursor.getColumnIndex("blood"));
        this.urgency = cursor.getString(cursor.getColumnIndex("urgency"));
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
        this.color = cursor.getString(cursor.getColumnIndex("color"));
        this.pain = cursor.getString(cursor.getColumnIndex("pain"));
    }

    /**
     * Values are matched to the header by name, so the columns can come in any order. A header
     * missing any of the nine names gives indexOf -1, and reading data at -1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public BloodRequest(String[] columns, String[] data) {
        ArrayList<String> columnList = new ArrayList<String>(Arrays.asList(columns));
        int idIndex = columnList.indexOf("_id");
        int dateIndex = columnList.indexOf("date");
        int quantityIndex = columnList.indexOf("quantity");
        int typeIndex = columnList.indexOf("type");
        int bloodIndex = columnList.indexOf("blood");
        int urgencyIndex = columnList.indexOf("urgency");
        int notesIndex = columnList.indexOf("notes");
        int colorIndex = columnList.indexOf("color");
        int painIndex = columnList.indexOf("pain");

        rowId = data[idIndex];
        String dateCell = data[dateIndex];
        // The minute-format parse is tried first; only when it returns null is the cell read as
        // raw milliseconds. In that case, a cell that is neither a date nor a number throws
        // NumberFormatException.
        Date dateFromCsv = AppUtils.parseMinuteDate(dateCell);
        if (dateFromCsv != null) {
            date = dateFromCsv.getTime();
        } else {
            // archives the date as a long, not formatted date
            date = Long.parseLong(dateCell);
        }
        type = data[typeIndex];
        // For a "No Bowel Movement" row, quantity, blood and color stay null, so isAnyBlood
        // returns false. A null type cell would throw here.
        if(!type.equals("No Bowel Movement")) {
            quantity = data[quantityIndex];
            blood = data[bloodIndex];
            color = data[colorIndex];
        }
        urgency = data[urgencyIndex];

        notes = data[notesIndex];
        pain = data[painIndex];
    }
}
