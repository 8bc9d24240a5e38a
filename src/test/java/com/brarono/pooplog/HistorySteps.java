package com.brarono.pooplog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;


import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.helpers.AppUtils;
import app.model.BloodRequest;
import app.model.Category;
import app.model.MedicationDose;
import data.db.AppDatabase;

/**
 * A user's history over several days of this month, saved as the backup import saves rows, and
 * the waits and lookups the history screens need.
 */
final class HistorySteps {

    private HistorySteps() {
    }

    /** This month's day at the given hour. */
    static long day(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    static void log(String id, long date, String type, String colour) {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).saveLog(new BloodRequest(
                new String[]{"_id", "date", "type", "quantity", "blood", "color", "urgency", "notes", "pain"},
                new String[]{id, AppUtils.formatDateTime(date), type, "Medium", "No", colour, "Yes", "", "No"}));
    }

    static void dose(String id, long date, String medicineId, String dosage) {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).saveMedicineEntry(new MedicationDose(
                new String[]{"_id", "date", "medication_id", "dosage", "notes"},
                new String[]{id, AppUtils.formatDateTime(date), medicineId, dosage, ""}));
    }

    /**
     * The 3rd: one Type 4 (brown). The 5th: Type 2 (green) at 8, Type 6 (red) at 12, a dose at 20.
     * The 9th: no bowel movement. The 12th: only a dose.
     */
    static void seedHistory() {
        Category medicine = new Category();
        medicine.setName("Loperamide");
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).saveMedicineType(medicine);
        log("a1", day(3, 9), "Type 4", "Brown");
        log("b1", day(5, 8), "Type 2", "Green");
        log("b2", day(5, 12), "Type 6", "Red");
        log("c1", day(9, 8), "No Bowel Movement", null);
        dose("m1", day(5, 20), medicine.getRowId(), "2");
        dose("m2", day(12, 20), medicine.getRowId(), null);
    }

    static void photo(String id) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(AppUtils.getPhotoFile(RuntimeEnvironment.getApplication(), id))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The work queued on AsyncTask's serial executor is done, and what it posted has run. */
    static void waitForAsyncTasks() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.execute(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
        idle();
    }

    /** Lets the clock run (other threads' delayed messages too) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The calendar's on-screen cell of this month's day. */
    static View dayCell(Activity activity, int day) {
        return dayCell(activity.getWindow().getDecorView(), String.valueOf(day));
    }

    private static View dayCell(View view, String label) {
        if (view instanceof CheckedTextView && ((TextView) view).getText().toString().equals(label)
                && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows (OptionCells) of the latest option dialog. */
    static ViewGroup optionRows() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.alert_content);
    }

    static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.option_text)).getText().toString();
    }

    static View rowAction(View row, int index) {
        return ((ViewGroup) row.findViewById(R.id.option_actions)).getChildAt(index);
    }
}
