/*
 * Exercises the full-page log editor and the medicine entry screen, reached from MainActivity and
 * the history list. Each test starts a fresh process, opens MainActivity and keeps its database.
 * It stores or builds entries, drives spinners, text fields, menu items and confirm dialogs, then
 * checks what the database holds. The shown helper joins the six spinner positions and the notes
 * into one string, with a dash for a spinner missing from the layout, so a whole form can be
 * asserted at once. Medicine logging is checked both locked and with premium, through copy, edit
 * and delete.
 */
package com.brarono.pooplog;

import static com.brarono.pooplog.LoggingSteps.child;
import static com.brarono.pooplog.LoggingSteps.click;
import static com.brarono.pooplog.LoggingSteps.fields;
import static com.brarono.pooplog.LoggingSteps.follow;
import static com.brarono.pooplog.LoggingSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.pooplog.activities.CreateLogFullPageActivity;
import com.brarono.pooplog.activities.CreateMedicineEntryActivity;
import com.brarono.pooplog.activities.HistoryListActivity;
import com.brarono.pooplog.activities.MainActivity;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.BloodRequest;
import app.model.MedicationDose;
import billing.BillingManager;
import data.db.AppDatabase;

/** The full-page log editor and the medicine entry screen. */
@RunWith(RobolectricTestRunner.class)
public class LoggingEditorsTest {

    /**
     * This order fixes the column order of the shown string.
     */
    private static final int[] SPINNERS = {R.id.typeSpinner, R.id.qtySpinner, R.id.colorSpinner, R.id.urgencySpinner,
            R.id.bcSpinner, R.id.painSpinner};

    private MainActivity main;
    private AppDatabase database;

    @Before
    public void start() throws Exception {
        TestSupport.startProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        database = AppDatabase.getInstance(main);
    }

    private static String shown(Activity editor) {
        StringBuilder text = new StringBuilder();
        for (int id : SPINNERS) {
            Spinner spinner = editor.findViewById(id);
            text.append(spinner == null ? "-" : "" + spinner.getSelectedItemPosition()).append(' ');
        }
        return text.append(((EditText) editor.findViewById(R.id.notes_et)).getText()).toString();
    }

    private static void select(Activity editor, int spinner, int position) {
        ((Spinner) editor.findViewById(spinner)).setSelection(position);
    }

    /**
     * Saves straight through the database so the history list can show the entry. Urgency, blood
     * and pain are fixed, and the other fields may be null, as for the no-movement entry.
     */
    private BloodRequest saved(long date, String type, String size, String colour, String notes) {
        BloodRequest log = new BloodRequest();
        log.setDate(date);
        log.setType(type);
        log.setQuantity(size);
        log.setColor(colour);
        log.setUrgency("No");
        log.setBlood("Yes");
        log.setPain("No");
        log.setNotes(notes);
        database.saveLog(log);
        return log;
    }

    /**
     * Clicks a row of the history list, then passes the history activity and the expected class to
     * follow and returns its result typed as that class.
     */
    private static <T extends Activity> T openRow(HistoryListActivity history, int row, Class<T> type) {
        child(history.findViewById(R.id.main_list_view), row).performClick();
        return follow(history, type);
    }

    /**
     * Presses the positive button of the newest dialog and idles the looper, so its action has run
     * before the test asserts anything.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editorShowsAStoredEntryByIdSavesChangesAndDeletesAfterConfirming() {
        // Months in GregorianCalendar count from zero, so the 4 here is the fifth month.
        long day = new GregorianCalendar(2024, 4, 10, 8, 15).getTimeInMillis();
        BloodRequest regular = saved(day, "Type 3", "Medium", "Brown", "after coffee");
        // One hour earlier on the same day, so in the newest-first list this entry is row 1 and
        // the regular log is row 0.
        BloodRequest none = saved(day - 3600000, "No Bowel Movement", null, null, null);
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        idle();

        CreateLogFullPageActivity editor = openRow(history, 0, CreateLogFullPageActivity.class);
        // Type 3 sits at position 2, and in the three yes/no spinners Yes is position 0 and No is
        // position 1.
        assertEquals("2 1 3 1 0 1 after coffee", shown(editor));
        select(editor, R.id.typeSpinner, 5);
        select(editor, R.id.painSpinner, 0);
        shadowOf(editor).clickMenuItem(R.id.action_save_log);
        assertTrue(editor.isFinishing());
        // Position 5 reads back as Type 6 and pain position 0 as Yes. The stored date is kept
        // unchanged.
        assertEquals("Type 6/Medium/Brown/No/Yes/Yes/after coffee", fields(database.getLog(regular.getRowId())));
        assertEquals(day, database.getLog(regular.getRowId()).getDate());

        // The "No Bowel Movement" layout: only the three pickers and the notes.
        editor = openRow(history, 1, CreateLogFullPageActivity.class);
        // The type, size and colour spinners are absent, hence the dashes, and the null notes show
        // as empty.
        assertEquals("- - - 1 0 1 ", shown(editor));
        select(editor, R.id.urgencySpinner, 0);
        ((EditText) editor.findViewById(R.id.notes_et)).setText("cramps");
        shadowOf(editor).clickMenuItem(R.id.action_save_log);
        // Size and colour stay null after saving, and urgency becomes Yes.
        assertEquals("No Bowel Movement/null/null/Yes/Yes/No/cramps", fields(database.getLog(none.getRowId())));

        editor = openRow(history, 0, CreateLogFullPageActivity.class);
        shadowOf(editor).clickMenuItem(R.id.action_delete_log);
        confirm();
        assertTrue(editor.isFinishing());
        assertNull(database.getLog(regular.getRowId()));
        // Only the no-movement entry is left.
        assertEquals(1, database.getAllLogs().size());
    }

    @Test
    public void editorCreatesAnEntryOnTheGivenDate() {
        // As AppUtils.openLogEditor starts it when log_creation_strategy is 2.
        Intent intent = new Intent(main, CreateLogFullPageActivity.class).putExtra("parent", "home")
                .putExtra("date", new GregorianCalendar(2024, 5, 1, 12, 0).getTimeInMillis());
        // Built with the intent, so the editor starts a new entry on that date with every spinner
        // at position 0.
        CreateLogFullPageActivity editor = Robolectric.buildActivity(CreateLogFullPageActivity.class, intent).setup().get();
        assertEquals("0 0 0 0 0 0 ", shown(editor));
        select(editor, R.id.qtySpinner, 2);
        select(editor, R.id.colorSpinner, 5);
        select(editor, R.id.bcSpinner, 1);
        // The date field opens a picker dialog. Confirming it changes only the day and keeps the
        // time of day from the intent, as the last assertion shows.
        editor.findViewById(R.id.date_et).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2024, 5, 3);
        confirm();
        shadowOf(editor).clickMenuItem(R.id.action_save_log);

        ArrayList<BloodRequest> logs = database.getAllLogs();
        assertEquals(1, logs.size());
        // Positions 2, 5 and 1 read back as Large, Green and blood No. The spinners left alone
        // keep their first values, Type 1 and Yes.
        assertEquals("Type 1/Large/Green/Yes/No/Yes/", fields(logs.get(0)));
        assertEquals(new GregorianCalendar(2024, 5, 3, 12, 0).getTimeInMillis(), logs.get(0).getDate());
    }

    /**
     * Opens the dialog of the main log button and returns its medicine row.
     */
    private View medicineRow() {
        click(main, R.id.main_log_button);
        return ShadowDialog.getLatestDialog().findViewById(R.id.alert_medicine);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Lists each dose, newest first, as name, dosage and notes followed by a semicolon, so order
     * and content are checked together.
     */
    private String doses() {
        StringBuilder text = new StringBuilder();
        for (MedicationDose dose : (ArrayList<MedicationDose>) database.getMedicineEntriesNewestFirst()) {
            text.append(dose.getMedicationName(main)).append(' ').append(dose.getDosage()).append(' ').append(dose.getNotes()).append(';');
        }
        return text.toString();
    }

    @Test
    public void medicineForPremiumIsLoggedCopiedEditedAndDeletedOthersGoToTheStore() {
        View row = medicineRow();
        // Without premium the medicine row shows a lock, and a tap goes to the store.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_iv).getVisibility());
        row.performClick();
        assertEquals("create_log_medicine", shadowOf(main).getNextStartedActivity().getStringExtra("source"));

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        // No dose yet: straight to a new entry. Without a name nothing is saved.
        medicineRow().performClick();
        CreateMedicineEntryActivity screen = follow(main, CreateMedicineEntryActivity.class);
        click(screen, R.id.medicine_save_btn);
        // Saving without a name shows a toast and stores nothing.
        assertEquals(screen.getString(R.string.medicine_name_required), ShadowToast.getTextOfLatestToast());
        assertEquals("", doses());
        type(screen, R.id.medicine_name_et, "Ibuprofen");
        type(screen, R.id.medicine_dosage_et, "200");
        type(screen, R.id.medicine_notes_et, "headache");
        click(screen, R.id.medicine_save_btn);
        assertTrue(screen.isFinishing());

        // With a dose stored the dialog offers to copy it.
        medicineRow().performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.alert_content);
        // The copy row's label joins the medicine name with the dosage plus an mg suffix.
        assertEquals("Copy Ibuprofen, 200mg", ((TextView) options.getChildAt(0).findViewById(R.id.option_text)).getText());
        options.getChildAt(0).performClick();
        click(follow(main, CreateMedicineEntryActivity.class), R.id.medicine_save_btn);
        // Copying saves a second dose with the same fields but still only one named medicine type.
        assertEquals("Ibuprofen 200 headache;Ibuprofen 200 headache;", doses());
        assertEquals(1, database.getNamedMedicineTypes().size());

        // Edited and deleted from the history list, by "id".
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        idle();
        // The list is newest first, so row 0 is the copied dose; changing its dosage leaves the
        // older dose at 200.
        screen = openRow(history, 0, CreateMedicineEntryActivity.class);
        type(screen, R.id.medicine_dosage_et, "400");
        click(screen, R.id.medicine_save_btn);
        assertEquals("Ibuprofen 400 headache;Ibuprofen 200 headache;", doses());
        // Deleting waits for the confirm dialog, and only the newest dose is removed.
        click(openRow(history, 0, CreateMedicineEntryActivity.class), R.id.medicine_delete_btn);
        confirm();
        assertEquals("Ibuprofen 200 headache;", doses());
    }
}
