/*
 * Checks the weekly report history over the entries that logTwoWeeks saves. The screen first opens
 * behind a premium overlay whose button starts the store. Once a premium purchase is set and the
 * activity resumes, the overlay hides and the list shows the weeks that have entries, newest
 * first, with warning and error counts. Clicking a row opens that week's report for its
 * end-of-week timestamp.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brarono.pooplog.activities.StoreActivity;
import com.brarono.pooplog.activities.WeeklyReportActivity;
import com.brarono.pooplog.activities.WeeklyReportHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.helpers.AppUtils;
import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class ReportHistoryTest extends ReportTestBase {

    /**
     * Checks one history row. A null warnings or errors value means that badge must be hidden;
     * otherwise the badge must show with that text. The title runs from the Monday to the Sunday
     * of the week weeksAgo back, so weeksAgo 1 gives the week before this one.
     */
    private static void assertWeek(View row, int weeksAgo, String warnings, String errors) {
        assertEquals(AppUtils.formatDateLong(monday().minusWeeks(weeksAgo).toDate().getTime()) + " - "
                + AppUtils.formatDateLong(monday().minusWeeks(weeksAgo).plusDays(6).toDate().getTime()), text(row, R.id.main_text));
        assertEquals(warnings == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.warnings_container).getVisibility());
        assertEquals(errors == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.errors_container).getVisibility());
        if (warnings != null) {
            assertEquals(warnings, text(row, R.id.warnings_tv));
        }
        if (errors != null) {
            assertEquals(errors, text(row, R.id.errors_tv));
        }
    }

    @Test
    public void listsWeeksWithEntriesNewestFirstBehindThePremiumOverlay() throws Exception {
        TestSupport.startProcess();
        logTwoWeeks();
        ActivityController<WeeklyReportHistoryActivity> controller = Robolectric.buildActivity(WeeklyReportHistoryActivity.class).setup();
        WeeklyReportHistoryActivity history = controller.get();

        View overlay = history.findViewById(R.id.premium_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.go_to_store_btn).performClick();
        Intent store = shadowOf(history).getNextStartedActivity();
        assertStarted(store, StoreActivity.class);
        assertEquals("report_history_overlay", store.getStringExtra("source"));

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        // The purchase is set while the activity is live, so the test pauses and resumes it to run
        // the resume path before expecting the overlay hidden.
        controller.pause().resume();
        assertEquals(View.GONE, overlay.getVisibility());

        ListView list = history.findViewById(R.id.history_list);
        // Robolectric does not lay views out by itself, and a ListView creates its child rows only
        // during layout, so without this getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the week two weeks ago has no entries
        assertEquals(3, list.getChildCount());
        assertWeek(list.getChildAt(0), 0, "2", "2");
        // loose stools, urgency and the false urge
        assertWeek(list.getChildAt(1), 1, "3", null);
        // Entry f, 15 days before this Monday, falls on the Sunday that ends the week three weeks
        // back.
        assertWeek(list.getChildAt(2), 3, null, null);

        list.getChildAt(1).performClick();
        Intent report = shadowOf(history).getNextStartedActivity();
        assertStarted(report, WeeklyReportActivity.class);
        // The week ends on that Sunday at 23:59:59.999; the default of 0 makes a missing extra
        // fail.
        assertEquals(endOfWeek(monday().minusWeeks(1)), report.getLongExtra("endOfWeekTs", 0));
    }
}
