/*
 * Lists each past week that has log entries, newest first, with its warning and error counts, and
 * opens the weekly report for a week when its row is tapped. onCreate does the work once: it maps
 * each log to the Sunday end of its week, removes duplicates, sorts the weeks in descending order
 * and stores buildWarnings for each one in weekEntries. It then gives the week list to
 * HistoryListAdapter, which reads weekEntries when it draws rows. A premium overlay is shown or
 * hidden on each resume and opens the store when tapped.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.ads.TrendCalculator;
import app.helpers.AppUtils;
import app.helpers.IntegerUtils;
import app.model.BloodRequest;
import data.db.AppDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class WeeklyReportHistoryActivity extends AppCompatActivity {

    /**
     * Maps each week-end timestamp, as a Long, to its buildWarnings list. It is filled in onCreate
     * before the adapter is set, and the adapter reads it with the same Long key.
     */
    private HashMap weekEntries;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report_history);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View premiumOverlay = findViewById(R.id.premium_overlay);
        premiumOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openStore(WeeklyReportHistoryActivity.this, "report_history_overlay");
            }
        });

        Button goToStoreBtn = premiumOverlay.findViewById(R.id.go_to_store_btn);

        // When the remote config flag "trials_active" is true, the store button shows the
        // start_trial text. The overlay and the button both open the store with the same source
        // tag.
        if (FirebaseRemoteConfig.getInstance().getBoolean("trials_active")) {
            goToStoreBtn.setText(R.string.start_trial);
        }

        goToStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openStore(WeeklyReportHistoryActivity.this, "report_history_overlay");
            }
        });

        setTitle("Previous Weekly Reports");

        // Load all records
        // group them by full week
        // dedup
        // sort highest to lowest week
        // display

        DateTime today = new DateTime();
        today.withDayOfWeek(DateTimeConstants.SUNDAY);
        // today is now the last millisecond of the current date (86,399,999 ms into the day). Logs
        // at or after it are skipped below.
        today = today.withMillisOfDay(23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999);

        weekEntries = new HashMap();

        // find all week end dates
        ArrayList<Long> weeks = new ArrayList<Long>();
        ArrayList<BloodRequest> logs = AppDatabase.getInstance(this).getAllLogs();
        for (BloodRequest log : logs) {

            DateTime logDate = new DateTime(log.getDate());

            // skip entries in the future
            if (logDate.getMillis() < today.getMillis()) {
                LocalDate logLocalDate = new LocalDate(log.getDate());
                // Each log maps to the Sunday of its Monday-to-Sunday week at 23:59:59.999, so all
                // logs in one week give the same key. For example, a Wednesday log and a Saturday
                // log in the same week both give that Sunday's timestamp.
                long week = logLocalDate.dayOfWeek().withMaximumValue().toDateTimeAtCurrentTime().withMillisOfDay(23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999).getMillis();
                // contains compares Long values with equals, which keeps one entry per week.
                if (!weeks.contains(week)) {
                    weeks.add(week);
                }
            }
        }

        // sort highest to lowest week
        Collections.sort(weeks, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                // Comparing rhs to lhs reverses the natural order, so the latest week comes first.
                return rhs.compareTo(lhs);
            }
        });

        for (long week : weeks) {
            // The window starts one millisecond before the point seven days earlier, so for Sunday
            // 23:59:59.999 it begins at the previous Sunday 23:59:59.998. It ends at the week key
            // itself.
            long start = week - TimeUnit.DAYS.toMillis(7) - 1;
            long end = week;
            int appPro = 0;
            HashMap countMap = TrendCalculator.getInstance().countEntries(this, start, end, appPro);
            // Only the warnings list is kept per week; the raw counts are not stored.
            weekEntries.put(week, TrendCalculator.getInstance().buildWarnings(countMap));
        }

        ListView lv = findViewById(R.id.history_list);
        lv.setAdapter(new HistoryListAdapter(weeks));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The overlay's visibility is checked again on each resume, so a premium status gained in
        // the store hides it on return.
        View premiumOverlay = findViewById(R.id.premium_overlay);

        if (AppUtils.isPremium()) {
            premiumOverlay.setVisibility(View.GONE);
        } else {
            premiumOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over the sorted week-end timestamps. getItem casts each item to Long, so the list
     * must hold only Longs.
     */
    private class HistoryListAdapter extends BaseAdapter
    {
        private ArrayList items;

        HistoryListAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public Long getItem(int position) {
            return (Long) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in, and every text,
            // visibility and listener below is set again so a reused row keeps nothing from
            // another week.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_weekly_report, parent, false);
            }
            final long endDateMillis = getItem(position);

            // calculate dates
            LocalDate tsDate = new LocalDate(endDateMillis);
            final LocalDate startDate = tsDate.dayOfWeek().withMinimumValue();
            final LocalDate endDate = tsDate.dayOfWeek().withMaximumValue();

            // A week with no stored list gives null, and neither counter is shown.
            ArrayList<HashMap<String, String>> warnings = (ArrayList) weekEntries.get(endDateMillis);

            // manually sum severity levels
            HashMap<String, Integer> levelCounts = new HashMap<>();
            // levelCounts holds only the levels that occur, so a missing key means zero. For
            // example, levels "1", "2", "1" give {"1"=2, "2"=1}. Levels other than "1" and "2" are
            // counted but not shown.
            if (warnings != null) {
                for (HashMap<String, String> warning : warnings) {
                    String level = warning.get("level");
                    levelCounts.put(level, IntegerUtils.orZero(levelCounts.get(level)) + 1);
                }
            }

            TextView mainText = convertView.findViewById(R.id.main_text);
            LinearLayout warningsContainer = convertView.findViewById(R.id.warnings_container);
            TextView warningsTv = convertView.findViewById(R.id.warnings_tv);
            LinearLayout errorsContainer = convertView.findViewById(R.id.errors_container);
            TextView errorsTv = convertView.findViewById(R.id.errors_tv);

            if (levelCounts.get("1") != null) {
                warningsContainer.setVisibility(View.VISIBLE);
                warningsTv.setText(String.valueOf(levelCounts.get("1")));
            } else {
                warningsContainer.setVisibility(View.GONE);
            }
            if (levelCounts.get("2") != null) {
                errorsContainer.setVisibility(View.VISIBLE);
                errorsTv.setText(String.valueOf(levelCounts.get("2")));
            } else {
                errorsContainer.setVisibility(View.GONE);
            }

            mainText.setText(AppUtils.formatDateLong(startDate.toDate().getTime())
                    + " - " + AppUtils.formatDateLong(endDate.toDate().getTime()));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WeeklyReportHistoryActivity.this, WeeklyReportActivity.class);
                    // Reopens the report at this week's Sunday 23:59:59.999, the endOfWeekTs form
                    // that WeeklyReportActivity reads.
                    intent.putExtra("endOfWeekTs", endDate.toDateTimeAtCurrentTime().withMillisOfDay(23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999).getMillis());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
