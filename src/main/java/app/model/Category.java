/*
 * Holds a named, described entry with an integer tag, keyed by a string row id. It is built empty
 * with a time-based id, from a Cursor row, or from a header array and one data row.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import util.DateFormatter;

public class Category implements Serializable {

    private String rowId;
    private String name;
    private String description;
    /**
     * There is no setter, so the tag is set only by the Cursor or header/row constructors.
     * Otherwise it stays 0.
     */
    private int tag;

    public Category() {
        // the row id is derived from the current time
        rowId = DateFormatter.getInstance().format(new Date().getTime());
    }

    public String getDescription() {
        return description;
    }

    public String getRowId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public int getTag() {
        return tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Category(Cursor cursor) {
        this.rowId = cursor.getString(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.tag = cursor.getInt(cursor.getColumnIndex("tag"));
    }

    /**
     * Fields are matched to the header by name. A missing header name gives index -1, which then
     * throws ArrayIndexOutOfBoundsException. A tag cell that is not an integer, such as "x" or an
     * empty string, throws NumberFormatException from parseInt.
     */
    public Category(String[] columns, String[] data) {
        ArrayList<String> columnList = new ArrayList<String>(Arrays.asList(columns));
        int idIndex = columnList.indexOf("_id");
        int nameIndex = columnList.indexOf("name");
        int descriptionIndex = columnList.indexOf("description");
        int tagIndex = columnList.indexOf("tag");

        rowId = data[idIndex];
        name = data[nameIndex];
        description = data[descriptionIndex];
        tag = Integer.parseInt(data[tagIndex]);
    }
}
