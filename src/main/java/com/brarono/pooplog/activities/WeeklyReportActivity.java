/*
 * Shows a summary of logged entries for one week that ends on a given Sunday timestamp, compared
 * with the week before. onCreate sets the week bounds once, from an intent extra or else from the
 * current week's Sunday, and every later step reads those two fields. Each onResume reads the logs
 * for that range again. With none, it shows a message panel; otherwise populateReport fills the
 * category rows, flag counts and notes, then shows the content panel. The options menu prints the
 * report card, opens the history list, or closes the screen.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.brarono.pooplog.R;
import app.ads.TrendCalculator;
import app.helpers.AppConstants;
import app.helpers.AppUtils;
import helpers.ViewHelper;
import app.helpers.IntegerUtils;
import app.model.BloodRequest;
import print.ReportPrinter;
import views.ReportRowBinder;
import data.db.AppDatabase;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class WeeklyReportActivity extends AppCompatActivity {

    private TextView reportWeekView;
    /**
     * Inclusive start of the week. It is one millisecond after the point seven days before
     * endOfWeekTs, so a Sunday 23:59:59.999 end gives Monday 00:00:00.000 when no clock change
     * falls in between.
     */
    private long startOfWeekTs;
    /**
     * Last millisecond of the report's final day. It is the source of both query bounds and of the
     * header dates.
     */
    private long endOfWeekTs;
    /**
     * The content and message panels are switched by showOnly, so at most one of them is visible.
     */
    private View contentView;
    private View messageView;

    /**
     * Joins the non-empty notes of the week's logs, in the order getLogsBetween returns them, as
     * "+ note" followed by a blank line. trim removes the final blank line. If no log has a note,
     * the notes card is hidden instead of being shown empty.
     */
    private void updateNotes()
    {
        String notes = "";
        ArrayList<BloodRequest> logs = AppDatabase.getInstance(this).getLogsBetween(startOfWeekTs, endOfWeekTs);
        for (BloodRequest log : logs) {
            if (log.getNotes() != null && !log.getNotes().isEmpty()) {
                notes += "+ " + log.getNotes() + "\n\n";
            }
        }

        View notesContainer = findViewById(R.id.notes_container);
        TextView notesTv = findViewById(R.id.notes_tv);
        if (!notes.isEmpty()) {
            notesContainer.setVisibility(View.VISIBLE);
            notesTv.setText(notes.trim());
        } else {
            notesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the week's counts into flag entries with buildWarnings and sorts them by their "level"
     * value: 2 counts as an error and any other value as a warning. For example, levels 2, 1, 1
     * show one error and two warnings. Each counter row is shown only when its count is above
     * zero, and the card is shown only when at least one entry exists.
     */
    private void updateLevelCounts(HashMap countMap)
    {
        int warnCount = 0;
        int errCount = 0;

        CardView notificationsContainer = findViewById(R.id.notifications_container);

        // count up warnings/errors
        ArrayList<HashMap<String, String>> levels = TrendCalculator.getInstance().buildWarnings(countMap);
        for (HashMap<String, String> levelMap : levels) {
            // Integer.parseInt throws on a missing or non-numeric "level", so every entry needs a
            // numeric level.
            int level = Integer.parseInt(levelMap.get("level"));
            if (level == 2) {
                errCount++;
            } else { // warning
                warnCount++;
            }
        }

        {
            // errors
            LinearLayout errContainer = findViewById(R.id.errors_container);
            TextView errTv = findViewById(R.id.errors_tv);
            if (errCount > 0) {
                errContainer.setVisibility(View.VISIBLE);
                errTv.setText(""+errCount);
            } else {
                errContainer.setVisibility(View.GONE);
            }
        }

        { // warnings
            LinearLayout warnContainer = findViewById(R.id.warnings_container);
            TextView warnTv = findViewById(R.id.warnings_tv);
            if (warnCount > 0) {
                warnContainer.setVisibility(View.VISIBLE);
                warnTv.setText(""+warnCount);
            } else {
                warnContainer.setVisibility(View.GONE);
            }
        }

        if (levels.size() > 0) {
            notificationsContainer.setVisibility(View.VISIBLE);
        } else {
            notificationsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the count maps for this week and the prior week plus the deltas between them, then
     * binds one row per category. The group rows bind sums of their Bristol types. It ends by
     * showing the content panel.
     */
    private void populateReport()
    {
        // weekStartTs is exactly seven days before the end, one millisecond before startOfWeekTs,
        // and the prior week covers the seven days before that. With an end of Sunday
        // 23:59:59.999, the current window starts at the previous Sunday 23:59:59.999 when no
        // clock change falls in between.
        final long weekStartTs = endOfWeekTs - TimeUnit.DAYS.toMillis(7);
        long priorWeekStartTs = endOfWeekTs - TimeUnit.DAYS.toMillis(7) * 2;

        // Joda's dayOfWeek minimum and maximum are Monday and Sunday, so the header shows the
        // Monday-to-Sunday span that contains the end date.
        LocalDate reportDay = new LocalDate(endOfWeekTs);
        LocalDate startOfWeekDate = reportDay.dayOfWeek().withMinimumValue();
        final LocalDate weekSunday = reportDay.dayOfWeek().withMaximumValue();

        reportWeekView.setText(AppUtils.formatDateLong(startOfWeekDate.toDate().getTime())
                + " - " + AppUtils.formatDateLong(weekSunday.toDate().getTime()));

        HashMap priorWeek = TrendCalculator.getInstance().countEntries(this, priorWeekStartTs, weekStartTs, 0);
        // The last argument is 0 in both calls. This current-week map is also the one
        // updateLevelCounts reads.
        HashMap countMap = TrendCalculator.getInstance().countEntries(this, weekStartTs, endOfWeekTs, 0);
        // Delta strings are looked up below by a key for each row. A key that is absent gives null
        // to bindRow.
        HashMap deltas = TrendCalculator.getInstance().buildDeltas(priorWeek, countMap);
        
        // update values
        {
            // Each count is cast to Integer before IntegerUtils.orZero, so a value of another type
            // under these keys throws ClassCastException.
            ReportRowBinder.bindRow(this, findViewById(R.id.blood),
                    IntegerUtils.orZero((Integer) countMap.get("blood")),
                    (String) deltas.get("bcdelta"),
                    "blood",
                    false,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.urgent),
                    IntegerUtils.orZero((Integer) countMap.get("urgent")),
                    (String) deltas.get("urgdelta"),
                    "urgent",
                    false,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.pain),
                    IntegerUtils.orZero((Integer) countMap.get("pain")),
                    (String) deltas.get("paindelta"),
                    "pain",
                    false,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.no_bm),
                    IntegerUtils.orZero((Integer) countMap.get("No Bowel Movement")),
                    (String) deltas.get("nobmdelta"),
                    "no bm",
                    false,
                    false);
        }
        // This count is keyed by entry 11 of AppConstants.COLOUR_NAMES, so changing that array's
        // order changes which colour this row reports.
        ReportRowBinder.bindRow(this, findViewById(R.id.black_stool),
                IntegerUtils.orZero((Integer) countMap.get(AppConstants.COLOUR_NAMES[11])),
                (String) deltas.get("blackDelta"),
                "black bm",
                false,
                false);
        {
            // The constipation total adds the counts of Bristol type names 0 and 1; for example, 3
            // and 2 give 5. Its delta comes from its own constipationDelta key, not from the two
            // type deltas.
            View view = findViewById(R.id.constipation);
            int total = IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[0]));
            total += IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[1]));
            ReportRowBinder.bindRow(this, view,
                    total,
                    (String) deltas.get("constipationDelta"),
                    "total",
                    false,
                    true);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type1),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[0])),
                    (String) deltas.get("type1delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[0],
                    false,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type2),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[1])),
                    (String) deltas.get("type2delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[1],
                    false,
                    false);
        }
        {
            // The normal total sums type names 2 to 4. This group and its three type rows pass
            // true as the fifth argument, where the other groups pass false.
            View view = findViewById(R.id.normal);
            int total = IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[2]));
            total += IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[3]));
            total += IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[4]));
            ReportRowBinder.bindRow(this, view,
                    total,
                    (String) deltas.get("normalDelta"),
                    "total",
                    true,
                    true);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type3),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[2])),
                    (String) deltas.get("type3delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[2],
                    true,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type4),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[3])),
                    (String) deltas.get("type4delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[3],
                    true,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type5),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[4])),
                    (String) deltas.get("type5delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[4],
                    true,
                    false);
        }
        {
            // The diarrhea total sums type names 5 and 6, with its own diarrheaDelta key.
            View view = findViewById(R.id.diarrhea);
            int total = IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[5]));
            total += IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[6]));
            ReportRowBinder.bindRow(this, view,
                    total,
                    (String) deltas.get("diarrheaDelta"),
                    "total",
                    false,
                    true);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type6),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[5])),
                    (String) deltas.get("type6delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[5],
                    false,
                    false);
        }
        {
            ReportRowBinder.bindRow(this, findViewById(R.id.type7),
                    IntegerUtils.orZero((Integer) countMap.get(AppConstants.BRISTOL_TYPE_NAMES[6])),
                    (String) deltas.get("type7delta"),
                    AppConstants.BRISTOL_TYPE_NAMES[6],
                    false,
                    false);
        }

        updateLevelCounts(countMap);

        // Notes use the startOfWeekTs..endOfWeekTs range, the same one onResume queried.
        updateNotes();

        Button assistantBtn = findViewById(R.id.assistant_btn);
        assistantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeeklyReportActivity.this, AssistantActivity.class);
                // The constant is 86,399,999 ms (82,800,000 + 3,540,000 + 59,000 + 999), the last
                // millisecond of a day, so the extra is this week's Sunday at 23:59:59.999, the
                // form this screen reads from its own intent.
                intent.putExtra("endOfWeekTs", weekSunday.toDateTimeAtCurrentTime().withMillisOfDay(23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999).getMillis());
                startActivity(intent);
            }
        });

        Button fullAnalysisBtn = findViewById(R.id.full_analysis);
        fullAnalysisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WeeklyReportActivity.this, AnalysisActivity.class));
            }
        });

        ViewHelper.applyRipple(assistantBtn);
        ViewHelper.applyRipple(fullAnalysisBtn);

        showOnly(contentView);
    }

    /**
     * Hides both panels first, so a view that is passed in ends up the only one visible, and null
     * hides both.
     */
    private void showOnly(View showView) {
        contentView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        if (showView != null) {
            showView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity uses it, so resources load through
        // ViewPumpContextWrapper.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sets up the layout and up navigation, finds the panels and fixes the week bounds. No data
     * loads here, because onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Weekly Report");

        contentView = findViewById(R.id.content_view);
        messageView = findViewById(R.id.message_view);

        reportWeekView = findViewById(R.id.report_week);

        // default to current full week, unless a time is provided
        DateTime today = new DateTime().withMillisOfDay(23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999);
        // Without the extra, the end is Sunday of the current Monday-to-Sunday week at
        // 23:59:59.999. withDayOfWeek stays within that week, so on a Wednesday it gives the
        // coming Sunday.
        endOfWeekTs = getIntent().getLongExtra("endOfWeekTs", today.withDayOfWeek(DateTimeConstants.SUNDAY).getMillis());
        // For example, Sunday 23:59:59.999 minus 604,800,000 ms is the previous Sunday
        // 23:59:59.999, and adding 1 gives Monday 00:00:00.000.
        startOfWeekTs = endOfWeekTs - TimeUnit.DAYS.toMillis(7) + 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.weekly_reports, menu);
        return true;
    }

    /**
     * Each handled item returns true, which consumes the event. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.action_print: {
                // Printing is offered only to premium users; others are sent to the store with the
                // "weekly_report_print" source tag.
                if (AppUtils.isPremium()) {
                    // Open print dialog
                    final View pdfView = findViewById(R.id.content_card);
                    final Button fullAnalysisBtn = findViewById(R.id.full_analysis);
                    // The full-analysis button is hidden while content_card is turned into a
                    // document and printed, then made visible again once printDocument returns.
                    fullAnalysisBtn.setVisibility(View.GONE);
                    ReportPrinter.getInstance().printDocument(this, ReportPrinter.getInstance().buildDocument(pdfView));
                    fullAnalysisBtn.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.openStore(this, "weekly_report_print");
                }
                return true;
            }
            case R.id.action_list: {
                Intent intent = new Intent(this, WeeklyReportHistoryActivity.class);
                startActivity(intent);
                return true;
            }
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the week's logs again on every resume and logs a "weekly_hit" analytics event with the
     * entry count as a string. An empty week shows the message panel, with the queried date range
     * and a link to the history screen. Otherwise populateReport rebuilds the whole report.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ArrayList<BloodRequest> logs = AppDatabase.getInstance(this).getLogsBetween(startOfWeekTs, endOfWeekTs);

        // Log report hit
        Bundle bundle = new Bundle();
        bundle.putString("entries", String.valueOf(logs.size()));
        FirebaseAnalytics.getInstance(this).logEvent("weekly_hit", bundle);

        if (logs.size() <= 0) {

            showOnly(messageView);

            TextView messageTitle = messageView.findViewById(R.id.message_title);
            TextView messageDetail = messageView.findViewById(R.id.message_detail);
            View reportHistory = messageView.findViewById(R.id.report_history);

            // show blank message
            messageTitle.setText("No entries");
            // The dates quoted are startOfWeekTs and endOfWeekTs, the same bounds the query just
            // used.
            messageDetail.setText("This page shows a weekly report based on data recorded in the last FULL week. " +
                    "Currently there is no data to show here because you did not record any entries between:\n\n" + AppUtils.formatDateLong(startOfWeekTs) +
                    " and " + AppUtils.formatDateLong(endOfWeekTs) +
                    "\n\nYour weekly report will be available once you have log entries for this time period.");

            reportHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeeklyReportActivity.this.startActivity(new Intent(WeeklyReportActivity.this, WeeklyReportHistoryActivity.class));
                }
            });

        } else {
            showOnly(contentView);

            populateReport();
        }
    }
}
