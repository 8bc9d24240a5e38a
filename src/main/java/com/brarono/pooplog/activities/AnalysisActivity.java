/*
 * Shows the full analysis screen, built once in onCreate from every stored log and medicine dose.
 * The log pies and both medicine charts are filled for everyone, while the five log-field bar
 * charts get real weekly data only when AppUtils.isPremium is true and otherwise get sample bars
 * from preview. showPie and showBars apply the AppUtils styling before setting the data.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.model.BloodRequest;
import app.model.MedicationDose;
import data.db.AppDatabase;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The full analysis: the charts that AppUtils builds from every stored log and medicine dose,
 * per week.
 */
public class AnalysisActivity extends AppCompatActivity {

    /**
     * Passed to every range and bar builder, so all charts group by the same period.
     */
    private static final String INTERVAL = "week";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the activity reads any resources, so the strings built in
        // onCreate use the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.full_analysis));
        // Tells AppUtils that this screen has been opened.
        AppUtils.setAnalysisVisited(this, true);

        ArrayList<BloodRequest> logs = AppDatabase.getInstance(this).getAllLogs();
        ArrayList<MedicationDose> medicines = AppDatabase.getInstance(this).getMedicineEntriesNewestFirst();
        // Logs and medicines get separate date ranges, so the medicine bars use their own axis
        // rather than the log dates.
        ArrayList<Date> dates = AppUtils.buildDateRange(logs, INTERVAL, false);
        ArrayList<Date> medicineDates = AppUtils.buildDateRange(medicines, INTERVAL, false);

        showPie(R.id.type_pie_chart, AppUtils.buildBristolTypePieData(logs, this));
        showPie(R.id.colour_pie_chart, AppUtils.buildColourPieData(logs, this));
        // Without premium each chart shows a preview instead, and the real data is not built.
        boolean premium = AppUtils.isPremium();
        String[] types = AppConstants.BRISTOL_TYPE_NAMES;
        showBars(R.id.type_bar_chart, premium ? AppUtils.buildLogFieldBarData(this, logs, dates, INTERVAL, types) : preview(types), dates);
        String[] sizes = AppConstants.QUANTITY_LABELS;
        showBars(R.id.size_bar_chart, premium ? AppUtils.buildLogFieldBarData(this, logs, dates, INTERVAL, sizes) : preview(sizes), dates);
        // These labels come from string resources, unlike types and sizes, whose labels are the
        // stored values from AppConstants.
        String[] urgencies = {getString(R.string.urgent), getString(R.string.not_urgent)};
        showBars(R.id.urgency_bar_chart, premium ? AppUtils.buildUrgencyBarData(this, logs, dates, INTERVAL, urgencies) : preview(urgencies), dates);
        String[] pains = {getString(R.string.painful), getString(R.string.not_painful)};
        showBars(R.id.pain_bar_chart, premium ? AppUtils.buildPainBarData(this, logs, dates, INTERVAL, pains) : preview(pains), dates);
        String[] bloods = {getString(R.string.blood), getString(R.string.no_blood)};
        showBars(R.id.blood_bar_chart, premium ? AppUtils.buildBloodBarData(this, logs, dates, INTERVAL, bloods) : preview(bloods), dates);
        showPie(R.id.medicine_pie_chart, AppUtils.buildMedicinePieData(medicines, this));

        // Filled directly instead of through showBars, so no bar width is set here for the
        // medicine bars.
        BarChart medicineBars = findViewById(R.id.medicine_bar_chart);
        AppUtils.styleBarChart(medicineBars);
        medicineBars.setData(AppUtils.buildMedicineBarData(medicines, medicineDates, this, INTERVAL));
    }

    private void showPie(int chartId, PieData data) {
        PieChart chart = findViewById(chartId);
        AppUtils.stylePieChart(chart);
        chart.setData(data);
    }

    /** Sample bars labelled from a copy: the sample writes "e.g. " into the labels it is given. */
    private List preview(String[] labels) {
        return AppUtils.buildSampleBarData(this, labels.clone());
    }

    private void showBars(int chartId, List sets, ArrayList<Date> dates) {
        BarChart chart = findViewById(chartId);
        AppUtils.styleBarChart(chart);
        BarData data = new BarData(sets);
        // The width depends on how many periods the log range holds; preview bars get the same
        // width, taken from the real range.
        data.setBarWidth(AppUtils.getBarWidth(dates.size()));
        chart.setData(data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whichever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
