/*
 * Drives the calendar history screen under Robolectric with native graphics, so badge bitmaps can
 * be rendered and compared pixel by pixel. Tests seed a fixed set of logs and doses through
 * HistorySteps, open the activity and wait for its background loading before reading day cells.
 * Tapping a day opens an option dialog; its rows are checked for text, action descriptions and the
 * intents their actions start. A delete restarts the calendar through a new intent, which the test
 * replays by hand with pause, newIntent and resume.
 */
package com.brarono.pooplog;

import static com.brarono.pooplog.HistorySteps.dayCell;
import static com.brarono.pooplog.HistorySteps.idle;
import static com.brarono.pooplog.HistorySteps.optionRows;
import static com.brarono.pooplog.HistorySteps.rowAction;
import static com.brarono.pooplog.HistorySteps.rowText;
import static com.brarono.pooplog.HistorySteps.seedHistory;
import static com.brarono.pooplog.HistorySteps.waitForAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.brarono.pooplog.activities.CreateLogFullPageActivity;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;
import com.brarono.pooplog.activities.CreateMedicineEntryActivity;
import com.brarono.pooplog.activities.GalleryActivity;
import com.brarono.pooplog.activities.HistoryCalendarActivity;
import com.brarono.pooplog.activities.HistoryListActivity;
import com.brarono.pooplog.activities.StoreActivity;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import billing.BillingManager;
import data.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryCalendarTest {

    /**
     * Kept so a test can pause and resume the same activity instance to make it pick up database
     * changes.
     */
    private ActivityController<HistoryCalendarActivity> controller;
    private HistoryCalendarActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startProcess();
    }

    /**
     * When a test seeds first, the data is there on the first load. waitForAsyncTasks lets the
     * background load and the UI work it posts finish before any cell is read.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(HistoryCalendarActivity.class).setup();
        activity = controller.get();
        waitForAsyncTasks();
    }

    /** The badge image the calendar draws behind the day, or null. */
    private BitmapDrawable badge(int day) throws Exception {
        View cell = dayCell(activity, day);
        // The cell's private customBackground field is read by reflection. If the cell class does
        // not declare it, getDeclaredField throws NoSuchFieldException and the test fails.
        Field field = cell.getClass().getDeclaredField("customBackground");
        field.setAccessible(true);
        // A cell without a badge holds null, which the assertNull checks rely on.
        return (BitmapDrawable) field.get(cell);
    }

    private void assertBadge(String key, int day) throws Exception {
        // Pixels are compared with the bitmap the activity itself renders for the key, so the
        // check does not depend on the badge artwork, and the key serves as the failure message. A
        // day with no badge makes this throw NullPointerException.
        assertTrue(key, badge(day).getBitmap().sameAs(activity.renderBadge(key).getBitmap()));
    }

    /**
     * Robolectric removes the intent it returns, so each call pairs with one earlier click, in
     * order.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks the visible cell, runs the main looper so the dialog appears, then returns the rows
     * of the newest dialog.
     */
    private ViewGroup tapDay(int day) {
        dayCell(activity, day).performClick();
        idle();
        return optionRows();
    }

    @Test
    public void eachDayWithEntriesGetsItsBadge() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendarView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(badge(3));

        seedHistory();
        // Pause and resume make the activity reload after seeding, and the wait lets that reload
        // finish before badges are read.
        controller.pause().resume();
        waitForAsyncTasks();

        // Each key matches its seeded day: the 3rd holds one brown Type 4 log, the 5th two logs
        // and a dose, the 9th one no-movement log and the 12th only a dose. The 4th holds nothing.
        assertBadge("1-Type 4-Brown-nomed", 3);
        assertBadge("2-Green-med", 5);
        assertBadge("1-No Bowel Movement-none-nomed", 9);
        assertBadge("0-none-med", 12);
        assertNull(badge(4));
    }

    @Test
    public void tappingADayEditsDeletesAndAddsItsEntries() throws Exception {
        seedHistory();
        open();

        ViewGroup rows = tapDay(5);
        // Five rows appear: the three entries of the 5th in time order (b1, b2, m1), then the two
        // add rows used in the last test.
        assertEquals(5, rows.getChildCount());
        assertEquals("8:00 AM - Type 2: Lumpy sausage", rowText(rows.getChildAt(0)));
        assertEquals("8:00 PM, Loperamide 2mg", rowText(rows.getChildAt(2)));
        rowAction(rows.getChildAt(0), 0).performClick();
        Intent intent = next();
        assertEquals(CreateLogFullPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b1", intent.getStringExtra("id"));
        // Running an action closes the option dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Each tapDay opens a new dialog, because the one before closed when its action ran.
        rowAction(tapDay(5).getChildAt(2), 0).performClick();
        intent = next();
        assertEquals(CreateMedicineEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m1", intent.getStringExtra("id"));

        // Delete the 8:00 entry: the calendar is brought to front again, and Android pauses and
        // resumes it with the new intent.
        rowAction(tapDay(5).getChildAt(0), 1).performClick();
        assertNull(AppDatabase.getInstance(activity).getLog("b1"));
        intent = next();
        assertEquals(HistoryCalendarActivity.class.getName(), intent.getComponent().getClassName());
        // The restart intent is not delivered to the activity automatically, so the test feeds it
        // in and then waits for the reload.
        controller.pause().newIntent(intent).resume();
        waitForAsyncTasks();
        // With b1 gone, the 5th keeps the red Type 6 log and the dose, so its badge changes.
        assertBadge("1-Type 6-Red-med", 5);
        // Row 1 is now the dose because the 8:00 log is gone; its second action deletes m1 and
        // leaves only m2.
        rowAction(tapDay(5).getChildAt(1), 1).performClick();
        assertEquals(1, AppDatabase.getInstance(activity).getMedicineEntriesNewestFirst().size());

        rows = tapDay(4);
        // The 4th has no entries, so only the two add rows are offered.
        assertEquals(2, rows.getChildCount());
        rowAction(rows.getChildAt(0), 0).performClick();
        intent = next();
        assertEquals(CreateLogViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("history", intent.getStringExtra("parent"));
        // The date extra of the new log falls on the tapped day, checked in the default time zone
        // by dayOf.
        assertEquals(4, dayOf(intent.getLongExtra("date", 0)));

        rowAction(tapDay(4).getChildAt(1), 0).performClick();
        intent = next();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        // Without premium, the medicine add row leads to the store and tags the intent with its
        // source.
        assertEquals("create_log_medicine", intent.getStringExtra("source"));
    }

    @Test
    public void menuAddsOpensListAndGalleryAndResumeAsksForARating() throws Exception {
        open();

        shadowOf(activity).clickMenuItem(R.id.action_add_log);
        // Add log shows the entry type dialog with its poop choice visible.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.alert_poop).isShown());
        shadowOf(activity).clickMenuItem(R.id.action_list);
        assertEquals(HistoryListActivity.class.getName(), next().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_gallery);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(StoreActivity.class.getName(), next().getComponent().getClassName());

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        // With the premium purchase set, the gallery opens directly without the dialog.
        shadowOf(activity).clickMenuItem(R.id.action_gallery);
        assertEquals(GalleryActivity.class.getName(), next().getComponent().getClassName());

        // The third resume reaches the prompt's launch count.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().resume();
        controller.pause().resume();
        // Background work and posted messages are flushed before the dialog is looked up.
        waitForAsyncTasks();
        Dialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
    }

    @Test
    public void optionCellsCarryTheActionsThatAppUtilsGivesThem() throws Exception {
        seedHistory();
        open();

        ViewGroup rows = tapDay(5);
        assertEquals("Edit", rowAction(rows.getChildAt(0), 0).getContentDescription());
        assertEquals("Delete", rowAction(rows.getChildAt(0), 1).getContentDescription());
        assertEquals("Open", rowAction(rows.getChildAt(3), 0).getContentDescription());
        // The fifth row's action is locked for a user without premium.
        assertEquals("Premium only", rowAction(rows.getChildAt(4), 0).getContentDescription());
        // Tapping the row runs its first action.
        rows.getChildAt(3).performClick();
        assertEquals(CreateLogViewPagerActivity.class.getName(), next().getComponent().getClassName());

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        // The dialog is rebuilt on each tap, so the purchase set just before it changes the fifth
        // row to Open.
        rows = tapDay(5);
        assertEquals("Open", rowAction(rows.getChildAt(4), 0).getContentDescription());
    }

    /**
     * Uses the default time zone, like HistorySteps.day, so the day of the month comes back
     * unchanged.
     */
    private static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
