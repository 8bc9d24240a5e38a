/*
 * Exercises export and import in SettingsActivity against the app's own database. seed stores two
 * logs, a medicine type, two doses and a three-byte photo for log 1. export clicks the button,
 * waits for the background work and takes the ACTION_SEND intent out of the chooser. importFile
 * confirms the warning, answers the ACTION_GET_CONTENT picker with a content uri and returns the
 * toast that follows. dump writes all three tables as one string, so a round trip can be compared
 * in a single assert.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.brarono.pooplog.activities.SettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.helpers.AppUtils;
import app.model.BloodRequest;
import app.model.Category;
import app.model.MedicationDose;
import data.db.AppDatabase;

/**
 * Export and import in Settings; the picked file comes back as a content uri, as from a picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    /**
     * Names for seed's value arrays, position by position. The export writes its own column order,
     * as the expected CSV below shows.
     */
    private static final String[] LOG_COLUMNS = {"_id", "date", "type", "quantity", "color", "notes", "blood", "urgency", "pain"};
    private static final String[] ENTRY_COLUMNS = {"_id", "date", "medication_id", "dosage", "notes"};

    private Application app;
    private AppDatabase db;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingsDevice.start();
        app = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(app);
        activity = SettingsDevice.open(SettingsActivity.class);
    }

    /** Two logs (the first with a photo), a medicine type and two doses of it. */
    private File seed() throws Exception {
        // The quotes and comma in the note test CSV escaping, and the empty pain string is kept
        // apart from null in the export.
        db.saveLog(new BloodRequest(LOG_COLUMNS, new String[]{"1", "2026-03-01 08:15", "Type 4", "Large", "Brown", "said \"ok\", fine", "No", "No", ""}));
        db.saveLog(new BloodRequest(LOG_COLUMNS, new String[]{"2", "2026-03-02 19:40", "No Bowel Movement", null, null, null, null, "Yes", "No"}));
        db.saveMedicineType(new Category(new String[]{"_id", "name", "description", "tag"}, new String[]{"m1", "Fibre", null, "3"}));
        db.saveMedicineEntry(new MedicationDose(ENTRY_COLUMNS, new String[]{"e1", "2026-03-01 09:00", "m1", "5", null}));
        db.saveMedicineEntry(new MedicationDose(ENTRY_COLUMNS, new String[]{"e2", "2026-03-02 09:00", "m1", null, "late"}));
        // The photo file is made for log id "1" and is exported as "1.jpg".
        File photo = AppUtils.createPhotoFile(app, "1");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo;
    }

    /** Every row of the three tables, as stored. */
    private String dump() {
        // Every cell is read as a string and followed by '|', with rows in _id order. A null cell
        // is appended as the text "null", as in the expected dump of the CSV import.
        StringBuilder text = new StringBuilder();
        for (String table : new String[]{"log_table", "medicine_type", "medicine_entry"}) {
            try (Cursor row = db.getReadableDatabase().query(table, null, null, null, null, null, "_id")) {
                while (row.moveToNext()) {
                    for (int i = 0; i < row.getColumnCount(); i++) {
                        text.append(row.getString(i)).append('|');
                    }
                    text.append('\n');
                }
            }
        }
        return text.toString();
    }

    /** Export and import run on their own thread and report back on the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds in all. Each pass runs the tasks
        // posted to the main looper so the background callback can land; the final assert fails if
        // it never does.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Export, and the intent that the chooser shares. */
    private Intent export() throws Exception {
        activity.findViewById(R.id.export_db_btn).performClick();
        // peek leaves the intent in place for the get below. The started activity is a chooser
        // that carries the send intent in EXTRA_INTENT.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Import: confirm the warning, pick the file, and read the toast. */
    private String importFile(Uri uri) throws Exception {
        // Counting toasts before the click makes the wait below look for a new toast, not one left
        // by an earlier import.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.import_db_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the picker request start before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Hands the picker's result back to the activity with the uri as its data, as a file
        // picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void exportSharesZipOfTablesPhotosAndManifest() throws Exception {
        seed();
        Intent send = export();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        // The read grant lets the receiving app open the provider uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brarono.pooplog.provider", zip.getAuthority());

        List<String> names = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
                contents.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Entries come in this order, with the photo right after log.csv; the entries at index 1
        // and 3 are not compared.
        assertEquals(List.of("log.csv", "1.jpg", "medication_type.csv", "medication_log.csv", "manifest.json"), names);
        // Doubled quotes escape the note. An empty string is written as "", and a null as nothing
        // between commas.
        assertEquals("\"_id\",\"date\",\"type\",\"notes\",\"quantity\",\"urgency\",\"blood\",\"pain\",\"color\"\n"
                + "\"1\",\"2026-03-01 08:15\",\"Type 4\",\"said \"\"ok\"\", fine\",\"Large\",\"No\",\"No\",\"\",\"Brown\"\n"
                + "\"2\",\"2026-03-02 19:40\",\"No Bowel Movement\",,,\"Yes\",,\"No\",\n", contents.get(0));
        assertEquals("\"_id\",\"name\",\"description\",\"tag\"\n\"m1\",\"Fibre\",,\"3\"\n", contents.get(2));
        assertEquals("{\"version\":1}", contents.get(4));
    }

    @Test
    public void importOfExportGivesBackSameEntriesAndPhoto() throws Exception {
        File photo = seed();
        String before = dump();
        Uri zip = export().getParcelableExtra(Intent.EXTRA_STREAM);
        // The tables and the photo are emptied, so the import alone must bring back every row and
        // the photo bytes.
        db.getWritableDatabase().delete("log_table", null, null);
        db.getWritableDatabase().delete("medicine_type", null, null);
        db.getWritableDatabase().delete("medicine_entry", null, null);
        photo.delete();

        assertEquals("Imported 2 log entries, 1 medication types, and 2 medication entries", importFile(zip));
        assertEquals(before, dump());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void csvImportsLogsAndOtherFileTypeFails() throws Exception {
        // mkdirs covers a missing downloads directory before the files are written.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File csv = new File(dir, "logs.csv");
        // A date cell holds minute text or, in older files, epoch milliseconds.
        Files.write(csv.toPath(), ("pain,urgency,_id,date,type,quantity,color,notes,blood\r\n"
                + "No,Yes,a,2026-04-02 07:30,Type 2,Small,Green,,No\r\n"
                + "Yes,No,b,1775000000000,Type 6,Large,Yellow,\"line one\nline two\",Yes\r\n").getBytes(StandardCharsets.UTF_8));
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "Type 1".getBytes(StandardCharsets.UTF_8));

        assertEquals("Imported 2 log entries", importFile(FileProvider.getUriForFile(app, "com.brarono.pooplog.provider", csv)));
        // Both date forms end up as epoch milliseconds. The empty notes cell of row a is stored as
        // null, and the CSV's own column order is mapped onto the table's.
        assertEquals("a|" + AppUtils.parseMinuteDate("2026-04-02 07:30").getTime() + "|Type 2|null|Small|Yes|No|No|Green|\n"
                + "b|1775000000000|Type 6|line one\nline two|Large|No|Yes|Yes|Yellow|\n", dump());

        assertEquals("Failed to import data. Make sure you select a Poop Log .csv or .zip file.",
                importFile(FileProvider.getUriForFile(app, "com.brarono.pooplog.provider", text)));
        // The failed import leaves the two logs from the CSV in place.
        assertEquals(2, db.getAllLogs().size());
    }
}
