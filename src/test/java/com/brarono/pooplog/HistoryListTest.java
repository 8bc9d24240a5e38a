/*
 * Checks the history list screen. It starts with an empty placeholder. After seeding it shows six
 * rows newest first, a tap opens the matching editor by id, and long-press removal deletes the
 * entry from the database along with its photo file. Rows are read with getChildAt, which counts
 * only views on screen, and the tall h900dp configuration keeps all six laid out.
 */
package com.brarono.pooplog;

import static com.brarono.pooplog.HistorySteps.day;
import static com.brarono.pooplog.HistorySteps.idle;
import static com.brarono.pooplog.HistorySteps.seedHistory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.pooplog.activities.CreateLogFullPageActivity;
import com.brarono.pooplog.activities.CreateMedicineEntryActivity;
import com.brarono.pooplog.activities.HistoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.helpers.AppUtils;
import data.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class HistoryListTest {

    private ActivityController<HistoryListActivity> controller;

    /**
     * Joins the row's day-and-date and time texts with a space, to match the overload below, which
     * builds the same string from a timestamp with the same AppUtils formatters.
     */
    private static String when(ListView list, int row) {
        View view = list.getChildAt(row);
        return ((TextView) view.findViewById(R.id.day_and_date)).getText() + " "
                + ((TextView) view.findViewById(R.id.time)).getText();
    }

    private static String when(long date) {
        return AppUtils.formatDateLong(date) + " " + AppUtils.formatTime(date);
    }

    /**
     * Long-pressing opens a list dialog whose item 0 removes the entry. Idling the looper lets the
     * list refresh before rows are counted.
     */
    private static void remove(ListView list, int row) {
        list.getChildAt(row).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
    }

    @Test
    public void listsNewestFirstOpensAndRemovesEntries() throws Exception {
        TestSupport.startProcess();
        controller = Robolectric.buildActivity(HistoryListActivity.class).setup();
        HistoryListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.main_list_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeholder_label).getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        seedHistory();
        // Pause and resume make the list reload after seeding, and idle runs the update that
        // reload posts.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.placeholder_label).getVisibility());
        assertEquals(6, list.getChildCount());
        // Newest first across days and hours: the dose on the 12th, the log on the 9th, the dose
        // on the 5th, the logs on the 5th at 12 and 8, then the log on the 3rd.
        long[] newestFirst = {day(12, 20), day(9, 8), day(5, 20), day(5, 12), day(5, 8), day(3, 9)};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(when(newestFirst[i]), when(list, i));
        }

        // Row 0 is the newest entry, dose m2, so it opens the medicine screen.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateMedicineEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m2", intent.getStringExtra("id"));
        // Row 3 is the log on the 5th at 12, b2.
        list.getChildAt(3).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateLogFullPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b2", intent.getStringExtra("id"));

        // A photo is written before removal so the test can check that removal deletes it too.
        HistorySteps.photo("b2");
        remove(list, 3);
        assertNull(AppDatabase.getInstance(activity).getLog("b2"));
        assertFalse(AppUtils.getPhotoFile(activity, "b2").exists());
        assertEquals(5, list.getChildCount());
        // After b2 goes, the 8 o'clock log on the 5th moves up into row 3.
        assertEquals(when(day(5, 8)), when(list, 3));
        // Row 0 is still the m2 dose; removing it leaves one medicine entry and four rows.
        remove(list, 0);
        assertEquals(1, AppDatabase.getInstance(activity).getMedicineEntriesNewestFirst().size());
        assertEquals(4, list.getChildCount());
    }
}
