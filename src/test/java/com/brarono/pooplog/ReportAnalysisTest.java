/*
 * Builds the analysis screen over logs and medicine doses saved in the local database, and reads
 * the values behind its MPAndroidChart pie and bar charts as short strings. Without the premium
 * purchase the charts show fixed sample data whose stack labels begin with e.g. With the purchase
 * set, they count the stored entries by type, colour, week, urgency, blood and medicine. A second
 * test checks that a medicine type with no doses still gets a pie slice of zero.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.brarono.pooplog.activities.AnalysisActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.model.Category;
import app.model.MedicationDose;
import billing.BillingManager;
import data.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReportAnalysisTest extends ReportTestBase {

    /**
     * Each slice as label=value with the value rounded, in data set order; e.g. two of three doses
     * give Aspirin=67.
     */
    private static List<String> slices(AnalysisActivity analysis, int chart) {
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : ((PieChart) analysis.findViewById(chart)).getData().getDataSet().getValues()) {
            slices.add(entry.getLabel() + "=" + Math.round(entry.getValue()));
        }
        return slices;
    }

    /** x and the stack of each bar: "x:[a, b]". */
    private static List<String> bars(AnalysisActivity analysis, int chart) {
        List<String> bars = new ArrayList<>();
        // Only the first data set is read; x is the week index and getYVals the stacked counts,
        // e.g. 2:[1.0, 2.0].
        for (BarEntry entry : ((BarDataSet) ((BarChart) analysis.findViewById(chart)).getData().getDataSetByIndex(0)).getValues()) {
            bars.add(Math.round(entry.getX()) + ":" + Arrays.toString(entry.getYVals()));
        }
        return bars;
    }

    private static String[] stackLabels(AnalysisActivity analysis, int chart) {
        return ((BarDataSet) ((BarChart) analysis.findViewById(chart)).getData().getDataSetByIndex(0)).getStackLabels();
    }

    private static void dose(AppDatabase db, String id, int days, String medicine) {
        // A dose row from parallel column and value arrays, dated days after monday() at 08:00
        // with dosage 1; days of -5 therefore land in the week before.
        db.saveMedicineEntry(new MedicationDose(new String[]{"_id", "date", "medication_id", "dosage", "notes"}, new String[]{id,
                AppUtils.formatDateTime(monday().plusDays(days).toDateTimeAtStartOfDay().plusHours(8).getMillis()), medicine, "1", ""}));
    }

    @Test
    public void chartsOfTheStoredLogsAndDosesForPremiumAndPreviewsForOthers() throws Exception {
        TestSupport.startProcess();
        // The logs come from the base class; the two medicine types and three doses, two for m1
        // and one for m2, are added here.
        logTwoWeeks();
        AppDatabase db = AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        String[] columns = {"_id", "name", "description", "tag"};
        db.saveMedicineType(new Category(columns, new String[]{"m1", "Aspirin", "", "0"}));
        db.saveMedicineType(new Category(columns, new String[]{"m2", "Zinc", "", "0"}));
        dose(db, "d1", -5, "m1");
        dose(db, "d2", 0, "m1");
        dose(db, "d3", 0, "m2");

        AnalysisActivity free = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        // Without premium the type pie shows eight sample slices, including ten no-bowel-movement
        // entries that the stored data could not produce.
        assertEquals(8, slices(free, R.id.type_pie_chart).size());
        assertTrue(slices(free, R.id.type_pie_chart).contains(free.getString(R.string.no_bm_title) + "=10"));
        for (int chart : new int[]{R.id.type_bar_chart, R.id.size_bar_chart, R.id.urgency_bar_chart, R.id.pain_bar_chart, R.id.blood_bar_chart}) {
            assertEquals(10, bars(free, chart).size());
        }
        // Sample stack labels are the type or urgency names prefixed with e.g.
        assertEquals("e.g. Type 1", stackLabels(free, R.id.type_bar_chart)[0]);
        assertEquals("e.g. " + free.getString(R.string.urgent), stackLabels(free, R.id.urgency_bar_chart)[0]);
        assertEquals("Type 1", AppConstants.BRISTOL_TYPE_NAMES[0]);

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        // Opening the screen as a premium user records in default shared preferences that the
        // analysis was visited.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(analysis).getBoolean(analysis.getString(R.string.key_analysis_visited), false));
        // Only types that occur appear, in type order: six entries, with Type 4 twice.
        assertEquals(List.of(analysis.getString(R.string.bristol_title_type_1) + "=1", analysis.getString(R.string.bristol_title_type_3) + "=1",
                analysis.getString(R.string.bristol_title_type_4) + "=2", analysis.getString(R.string.bristol_title_type_6) + "=1",
                analysis.getString(R.string.no_bm_title) + "=1"), slices(analysis, R.id.type_pie_chart));
        // the no-bowel-movement entry has no colour
        assertEquals(List.of(analysis.getString(R.string.colour_brown) + "=4", analysis.getString(R.string.colour_black) + "=1"),
                slices(analysis, R.id.colour_pie_chart));
        // weeks from three weeks ago (x 0) to this week (x 3); two weeks ago had no entries
        assertEquals(List.of("0:[0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0]", "2:[0.0, 0.0, 0.0, 1.0, 0.0, 1.0, 0.0]",
                "3:[1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0]"), bars(analysis, R.id.type_bar_chart));
        // The seven stack values are the seven types, and the weekly sums of 1, 2 and 2 leave out
        // the no-bowel-movement entry; stored labels drop the e.g. prefix.
        assertEquals("Type 1", stackLabels(analysis, R.id.type_bar_chart)[0]);
        // Urgency and blood stack two counts per week, urgent first going by the sample labels;
        // both sum to 1, 3 and 2, counting all six entries.
        assertEquals(List.of("0:[0.0, 1.0]", "2:[1.0, 2.0]", "3:[1.0, 1.0]"), bars(analysis, R.id.urgency_bar_chart));
        assertEquals(List.of("0:[0.0, 1.0]", "2:[0.0, 3.0]", "3:[1.0, 1.0]"), bars(analysis, R.id.blood_bar_chart));
        // Aspirin has two of three doses, 66.7 percent, rounded to 67.
        assertEquals(List.of("Aspirin=67", "Zinc=33"), slices(analysis, R.id.medicine_pie_chart));
        // Dose weeks run from x 0, the week of the dose five days before monday(), to x 1,
        // monday()'s week; each stack holds Aspirin then Zinc.
        assertEquals(List.of("0:[1.0, 0.0]", "1:[1.0, 1.0]"), bars(analysis, R.id.medicine_bar_chart));
        BarChart bars = analysis.findViewById(R.id.medicine_bar_chart);
        assertFalse(bars.isDragEnabled());
        assertNull(((PieChart) analysis.findViewById(R.id.colour_pie_chart)).getDescription());
    }

    @Test
    public void medicineTypesWithoutDosesGiveEmptySlices() throws Exception {
        TestSupport.startProcess();
        AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveMedicineType(new Category(new String[]{"_id", "name", "description", "tag"}, new String[]{"m1", "Aspirin", "", "0"}));
        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        // With one medicine type and no doses, the first slice still exists, labelled with the
        // type and worth zero.
        PieEntry slice = ((PieChart) analysis.findViewById(R.id.medicine_pie_chart)).getData().getDataSet().getValues().get(0);
        assertEquals("Aspirin", slice.getLabel());
        assertEquals(0f, slice.getValue(), 0f);
    }
}
