/*
 * Reads an item's fields from a Firebase DataSnapshot's named children. Absent numeric children
 * get defaults, and the completion child is parsed into a Date. After construction, code and
 * location are set from outside and everything else is read-only.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.firebase.database.DataSnapshot;

/**
 * Built from a DataSnapshot value. The constructor never sets code or location; they start null until
 * their setters are called.
 */
public class Event {
    private String code;
    private String description;
    private String location;
    private String iconUrl;
    private String link;
    private String sponsor;
    private String title;
    private String gender;
    private int ageMin;
    private int ageMax;
    private int limit;
    private Date date;

    /**
     * Missing ageMin or ageMax children become 0. A missing limit becomes Integer.MAX_VALUE, so a
     * size comparison against it will not hit the bound.
     */
    public Event(DataSnapshot dataSnapshot) {
        Integer ageMax = dataSnapshot.child("ageMax").getValue(Integer.class);
        Integer ageMin = dataSnapshot.child("ageMin").getValue(Integer.class);
        Integer limit = dataSnapshot.child("limit").getValue(Integer.class);

        // When read, the completion text must match the yyyy/MM/dd pattern below.
        String completionDate = dataSnapshot.child("completion").getValue(String.class);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

        this.ageMax = ageMax != null ? ageMax : 0;
        this.ageMin = ageMin != null ? ageMin : 0;
        this.title = dataSnapshot.child("title").getValue(String.class);
        this.description = dataSnapshot.child("desc").getValue(String.class);
        this.gender = dataSnapshot.child("gender").getValue(String.class);
        this.link = dataSnapshot.child("link").getValue(String.class);
        this.sponsor = dataSnapshot.child("sponsor").getValue(String.class);
        this.limit = limit != null ? limit : Integer.MAX_VALUE;
        this.iconUrl = dataSnapshot.child("iconUrl").getValue(String.class);

        // If completion is absent, parse receives null and throws; if it does not match the
        // pattern, parse also throws. Either exception is caught and printed, so date stays null
        // and callers of getDate must allow for that.
        try {
            date = simpleDateFormat.parse(completionDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is built from the stored ints. For example, ageMin 18 and ageMax 65 give "18 - 65", and
     * a snapshot with neither child gives "0 - 0".
     */
    public String getAgeRange() {
        return ageMin + " - " + ageMax;
    }

    public int getLimit() {
        return limit;
    }

    public Date getDate() {
        return date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getTitle() {
        return title;
    }
}
