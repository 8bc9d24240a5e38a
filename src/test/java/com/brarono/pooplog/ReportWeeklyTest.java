/*
 * Drives WeeklyReportActivity over the logTwoWeeks data. From the home button, it compares this
 * week against the week before in per-category rows with counts, percentage-point changes and
 * colours, then checks the warning, error and note summaries and the links to the assistant and
 * the full analysis. Printing depends on premium: without it the menu opens the store, and with it
 * a job named "Weekly Report" reaches the PrintSpooler shadow, whose adapter lays out to one page.
 * A week with no entries shows a message that links to the history.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brarono.pooplog.activities.AnalysisActivity;
import com.brarono.pooplog.activities.AssistantActivity;
import com.brarono.pooplog.activities.MainActivity;
import com.brarono.pooplog.activities.StoreActivity;
import com.brarono.pooplog.activities.WeeklyReportActivity;
import com.brarono.pooplog.activities.WeeklyReportHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.helpers.AppUtils;
import billing.BillingManager;

/**
 * The shadow is registered for the whole class, so a PrintManager.print call from the activity
 * lands in PrintSpooler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportWeeklyTest.PrintSpooler.class)
public class ReportWeeklyTest extends ReportTestBase {

    /** The system's print service, which Robolectric lacks: it takes the job. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * These fields are static so the test can read what the last print call received. They are
         * not cleared here, which is why the print test resets document first.
         */
        static String name;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            name = printJobName;
            document = adapter;
            return null;
        }
    }

    /**
     * The colour resource is resolved through the same activity, so it can be compared as an int
     * with the delta text's current colour.
     */
    private static void assertRow(WeeklyReportActivity report, int row, String count, String delta, int colour) {
        View view = report.findViewById(row);
        assertEquals(count, text(view, R.id.row_count_tv));
        assertEquals(delta, text(view, R.id.row_delta_tv));
        assertEquals(ContextCompat.getColor(report, colour), ((TextView) view.findViewById(R.id.row_delta_tv)).getCurrentTextColor());
    }

    /**
     * Opens a report the way the history screen does, with the week's end in the "endOfWeekTs"
     * extra.
     */
    private static WeeklyReportActivity openReport(long endOfWeek) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyReportActivity.class);
        return Robolectric.buildActivity(WeeklyReportActivity.class, intent.putExtra("endOfWeekTs", endOfWeek)).setup().get();
    }

    @Test
    public void homeOpensThisWeeksReportAgainstTheWeekBefore() throws Exception {
        MainActivity home = StartAppTest.start();
        logTwoWeeks();
        home.findViewById(R.id.main_report_button).performClick();
        // Building the report from the intent that home started checks the extras home actually
        // sends, rather than a hand-made intent.
        WeeklyReportActivity report = Robolectric.buildActivity(WeeklyReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals(AppUtils.formatDateLong(monday().toDate().getTime()) + " - "
                + AppUtils.formatDateLong(monday().plusDays(6).toDate().getTime()), text(report.getWindow().getDecorView(), R.id.report_week));
        // 1 of 2 entries now against 0 of 3 (blood) and 1 of 3 (urgent, the false urge) before.
        assertRow(report, R.id.blood, "1", "↑ +50", R.color.chart_red);
        // Urgent is 1 of 2 (50%) against 1 of 3 (33.3%), so the change is +16.7 points, shown in
        // red.
        assertRow(report, R.id.urgent, "1", "↑ +16.7", R.color.chart_red);
        // No change shows ↔ in blue. Last week's false urge is counted under urgent, not here.
        assertRow(report, R.id.no_bm, "0", "↔ 0", R.color.chart_blue);
        assertRow(report, R.id.black_stool, "1", "↑ +50", R.color.chart_red);
        assertRow(report, R.id.constipation, "1", "↑ +50", R.color.chart_red);
        // a rise of normal stools is good news
        assertRow(report, R.id.normal, "1", "↑ +16.7", R.color.chart_green);
        // Falls in loose stools show in green: 0 of 2 against last week's Type 6 at 1 of 3 gives
        // -33.3.
        assertRow(report, R.id.diarrhea, "0", "↓ -33.3", R.color.chart_green);
        assertRow(report, R.id.type6, "0", "↓ -33.3", R.color.chart_green);
        // constipation and urgency warn; blood and black stool are errors
        assertEquals("2", text(report.findViewById(R.id.warnings_container), R.id.warnings_tv));
        assertEquals("2", text(report.findViewById(R.id.errors_container), R.id.errors_tv));
        // Only entry a has a note this week; entry b's empty note is left out.
        assertEquals("+ note a", text(report.findViewById(R.id.notes_container), R.id.notes_tv));

        report.findViewById(R.id.assistant_btn).performClick();
        Intent assistant = shadowOf(report).getNextStartedActivity();
        assertStarted(assistant, AssistantActivity.class);
        assertEquals(endOfWeek(monday()), assistant.getLongExtra("endOfWeekTs", 0));
        report.findViewById(R.id.full_analysis).performClick();
        assertStarted(shadowOf(report).getNextStartedActivity(), AnalysisActivity.class);
    }

    @Test
    public void printMenuPrintsTheCardForPremiumAndOpensTheStoreForOthers() throws Exception {
        TestSupport.startProcess();
        // Clears anything an earlier print may have left, so the assertNull below tests this
        // activity alone.
        PrintSpooler.document = null;
        logTwoWeeks();
        WeeklyReportActivity report = openReport(endOfWeek(monday()));

        shadowOf(report).clickMenuItem(R.id.action_print);
        Intent store = shadowOf(report).getNextStartedActivity();
        assertStarted(store, StoreActivity.class);
        assertEquals("weekly_report_print", store.getStringExtra("source"));
        assertNull(PrintSpooler.document);

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        shadowOf(report).clickMenuItem(R.id.action_print);
        // With premium, no activity starts, and the job goes to PrintSpooler instead.
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals("Weekly Report", PrintSpooler.name);
        assertEquals(View.VISIBLE, report.findViewById(R.id.full_analysis).getVisibility());
        final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        // Lays the document out as the print system would, with no old attributes. The array holds
        // the callback's result, and the page-count check needs that callback to run before
        // onLayout returns.
        PrintSpooler.document.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut[0] = info;
                    }
                }, new Bundle());
        assertEquals(1, laidOut[0].getPageCount());
    }

    @Test
    public void emptyWeekExplainsAndLinksToTheHistory() throws Exception {
        TestSupport.startProcess();
        logTwoWeeks();
        // logTwoWeeks puts no entries two weeks back, so this report hides its content and shows
        // the message.
        WeeklyReportActivity report = openReport(endOfWeek(monday().minusWeeks(2)));

        assertEquals(View.GONE, report.findViewById(R.id.content_view).getVisibility());
        View message = report.findViewById(R.id.message_view);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No entries", text(message, R.id.message_title));
        message.findViewById(R.id.report_history).performClick();
        assertStarted(shadowOf(report).getNextStartedActivity(), WeeklyReportHistoryActivity.class);
    }
}
