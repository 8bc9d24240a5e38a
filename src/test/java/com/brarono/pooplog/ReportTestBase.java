package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;

import app.helpers.AppUtils;
import app.model.BloodRequest;
import data.db.AppDatabase;

/** Entries over several weeks, saved as the app saves them, and what the report tests share. */
public abstract class ReportTestBase {

    static final String[] COLUMNS = {"_id", "date", "type", "quantity", "blood", "urgency", "notes", "color", "pain"};

    static LocalDate monday() {
        return new LocalDate().withDayOfWeek(DateTimeConstants.MONDAY);
    }

    /** The report's end of the week that starts on the given Monday: Sunday 23:59:59.999. */
    static long endOfWeek(LocalDate monday) {
        return monday.plusDays(7).toDateTimeAtStartOfDay().getMillis() - 1;
    }

    static void log(String id, int days, String type, String colour, String blood, String urgency, String pain, String notes) {
        long date = monday().plusDays(days).toDateTimeAtStartOfDay().plusHours(12).getMillis();
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).saveLog(new BloodRequest(COLUMNS,
                new String[]{id, AppUtils.formatDateTime(date), type, "Medium", blood, urgency, notes, colour, pain}));
    }

    /**
     * This week: Type 1 black with blood and a note, Type 4 urgent and painful. Last week: Type 4,
     * Type 6, and a no-bowel-movement entry with urgency (a false urge). Three weeks ago: Type 3.
     */
    static void logTwoWeeks() {
        log("a", 0, "Type 1", "Black", "Yes", "No", "No", "note a");
        log("b", 0, "Type 4", "Brown", "No", "Yes", "Yes", "");
        log("c", -5, "Type 4", "Brown", "No", "No", "No", null);
        log("d", -4, "Type 6", "Brown", "No", "No", "No", "old");
        log("e", -3, "No Bowel Movement", null, null, "Yes", "No", null);
        log("f", -15, "Type 3", "Brown", "No", "No", "No", null);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void assertStarted(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
