/*
 * Runs the entry-logging flow end to end under Robolectric. It goes from the main screen's log
 * button through the wizard pages or the no-bowel-movement screen to the completion screen, then
 * checks the entry in the local AppDatabase and the record posted to the remote logs node. The
 * private helpers chain in a fixed order: openWizard, fill to reach the last page, done to press
 * it, and completed to follow on and reload the stored entry. Before each test, start() prepares
 * the process and builds a fresh main activity. Further tests cover the premium-gated photo
 * upload, the Bristol info page and the reminder offered from the completion screen.
 */
package com.brarono.pooplog;

import static com.brarono.pooplog.LoggingSteps.child;
import static com.brarono.pooplog.LoggingSteps.click;
import static com.brarono.pooplog.LoggingSteps.fields;
import static com.brarono.pooplog.LoggingSteps.follow;
import static com.brarono.pooplog.LoggingSteps.idle;
import static com.brarono.pooplog.LoggingSteps.pickDateTime;
import static com.brarono.pooplog.LoggingSteps.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brarono.pooplog.activities.BristolInfoPage;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;
import com.brarono.pooplog.activities.CreateNoPoopEntryActivity;
import com.brarono.pooplog.activities.LogCompletionActivity;
import com.brarono.pooplog.activities.MainActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ads.ReminderScheduler;
import app.helpers.AppUtils;
import app.model.BloodRequest;
import billing.BillingManager;
import data.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class LoggingWizardTest {

    /**
     * Rebuilt before each test; openWizard clicks from it, and tests use it as the context for
     * database and system-service lookups.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Comes before the activity is built, so whatever process-wide state it prepares exists
        // when MainActivity is created.
        TestSupport.startProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private CreateLogViewPagerActivity openWizard() {
        click(main, R.id.main_log_button);
        // The log button shows a chooser dialog; its poop option leads to the wizard, which follow
        // then brings up from the start that main recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_poop).performClick();
        return follow(main, CreateLogViewPagerActivity.class);
    }

    /** Type, size and colour by position, then on to the last page. */
    private static void fill(CreateLogViewPagerActivity wizard, int type, int size, int colour) {
        // Positions are zero-based, so fill(wizard, 3, 2, 2) picks Type 4, Large and Medium Brown;
        // each next moves one page, and three reach the last page.
        child(wizard.findViewById(R.id.type_grid_view), type).performClick();
        click(wizard, R.id.next);
        ListView sizes = wizard.findViewById(R.id.list_view);
        // The size page is a ListView, so the choice goes through performItemClick with the row
        // and its position; the id passed is 0.
        sizes.performItemClick(child(sizes, size), size, 0);
        click(wizard, R.id.next);
        child(wizard.findViewById(R.id.colour_grid_view), colour).performClick();
        click(wizard, R.id.next);
    }

    /** Done on the last page: the text of the dialog it shows, or null. */
    private static String done(CreateLogViewPagerActivity wizard) {
        // Resetting first means getLatestDialog can only return a dialog shown by this press, so
        // null means no dialog appeared.
        ShadowDialog.reset();
        click(wizard, R.id.next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tests match on the message text, e.g. the missing-fields list; a complete entry
        // gives null.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static BloodRequest completed(Activity entry) {
        // The entry screen must both start the completion screen and finish itself.
        LogCompletionActivity completion = follow(entry, LogCompletionActivity.class);
        assertTrue(entry.isFinishing());
        // The row id in the completion intent's logItem extra is used to reload the entry from
        // AppDatabase, so assertions see what was stored rather than the object that was passed.
        return AppDatabase.getInstance(entry).getLog(((BloodRequest) completion.getIntent().getSerializableExtra("logItem")).getRowId());
    }

    @Test
    public void eachPageFillsItsFieldAndDoneSavesPostsAndCompletes() {
        CreateLogViewPagerActivity wizard = openWizard();
        // Three nexts with nothing chosen still reach the last page; done then lists the missing
        // type, colour and size and stores nothing.
        click(wizard, R.id.next);
        click(wizard, R.id.next);
        click(wizard, R.id.next);
        assertTrue(done(wizard).contains("\n* TYPE\n* COLOUR\n* SIZE\n\n"));
        assertTrue(AppDatabase.getInstance(main).getAllLogs().isEmpty());

        // Back to the type page so the same wizard can be filled.
        click(wizard, R.id.previous);
        click(wizard, R.id.previous);
        click(wizard, R.id.previous);
        fill(wizard, 3, 2, 2);
        pickDateTime(wizard, 15, 7);
        // Of the yes/no rows, the first and third are set; with blood left alone, fields reads
        // Yes/No/Yes for urgency, blood and pain.
        child(wizard.findViewById(R.id.generic_picker_container), 0).findViewById(R.id.yes).performClick();
        child(wizard.findViewById(R.id.generic_picker_container), 2).findViewById(R.id.yes).performClick();
        ((EditText) wizard.findViewById(R.id.picker_notes_et)).setText("after lunch");
        assertNull(done(wizard));
        BloodRequest first = completed(wizard);
        assertEquals("Type 4/Large/Medium Brown/Yes/No/Yes/after lunch", fields(first));
        // Both sides are cut to whole seconds, so date, hour and minute are what is compared.
        assertEquals(new GregorianCalendar(2024, 2, 15, 7, 30).getTimeInMillis() / 1000, first.getDate() / 1000);
        // The posted record holds type, size and colour in lower case and carries no notes.
        assertEquals(Arrays.asList("type 4/large/medium brown/Yes/No/Yes"), posted(first.getDate()));

        // A second wizard with no date, yes/no or notes choices: those default to No, notes stay
        // null, and the store then holds both entries.
        wizard = openWizard();
        fill(wizard, 0, 0, 3);
        assertNull(done(wizard));
        BloodRequest second = completed(wizard);
        assertEquals("Type 1/Small/Brown/No/No/No/null", fields(second));
        assertEquals(Arrays.asList("type 1/small/brown/No/No/No"), posted(second.getDate()));
        assertEquals(2, AppDatabase.getInstance(main).getAllLogs().size());
    }

    /**
     * Reads a static Map field of the given class by reflection and returns its entry for key, or
     * null if absent; map.get(null) works only because the field is static.
     */
    private static Object kept(Class<?> standIn, String field, String key) throws Exception {
        Field map = standIn.getDeclaredField(field);
        map.setAccessible(true);
        return ((Map<?, ?>) map.get(null)).get(key);
    }

    @Test
    public void photoNeedsPremiumThenGoesThroughTheCameraAndUploadsOnSave() throws Exception {
        CreateLogViewPagerActivity wizard = openWizard();
        fill(wizard, 1, 1, 0);
        click(wizard, R.id.take_photo);
        // Without the premium purchase the photo button starts a different screen, marked by the
        // source extra, instead of the camera.
        assertEquals("create_log_take_photo", shadowOf(wizard).getNextStartedActivity().getStringExtra("source"));

        BillingManager.getInstance().setPurchasesForTest("pooptrackerpremium");
        // Both premium and the camera permission are in place before the second press, which then
        // starts the image-capture intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(wizard, R.id.take_photo);
        Intent camera = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's own content provider, so the test can write the
        // picture there itself.
        assertEquals("com.brarono.pooplog.provider", uri.getAuthority());
        try (OutputStream out = wizard.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the preview can only come from the file written at
        // the Uri above.
        shadowOf(wizard).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // Width 40 shows that the preview holds exactly the written bitmap.
        assertEquals(40, ((BitmapDrawable) ((ImageView) wizard.findViewById(R.id.img_preview)).getDrawable()).getBitmap().getWidth());

        assertNull(done(wizard));
        // The wizard's row id names both the uploaded image and its photo document, whose type is
        // Type 2 from type position 1.
        String id = wizard.logItem.getRowId();
        assertTrue(((byte[]) kept(FirebaseStorage.class, "objects", "images/" + id + ".jpg")).length > 0);
        assertEquals("Type 2", ((Map<?, ?>) kept(FirebaseFirestore.class, "documents", "photos/" + id)).get("type"));
    }

    private static String text(Activity activity, String name) {
        // getIdentifier returns 0 for an unknown name and getString then throws, so a missing
        // string fails the test.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void typePageOpensBristolInfoAndNoBowelMovementEntry() {
        CreateLogViewPagerActivity wizard = openWizard();
        // The info page lists the seven Bristol types, each row with an icon and the numbered
        // title and description strings.
        click(wizard, R.id.info_btn);
        BristolInfoPage info = follow(wizard, BristolInfoPage.class);
        ViewGroup list = info.findViewById(R.id.bristol_list);
        assertEquals(7, list.getChildCount());
        for (int i = 0; i < 7; i++) {
            View row = list.getChildAt(i);
            assertTrue(((ImageView) row.findViewById(R.id.picker_poop_iv)).getDrawable() != null);
            assertEquals(text(info, "bristol_title_type_" + (i + 1)) + text(info, "bristol_desc_type_" + (i + 1)),
                    ((TextView) row.findViewById(R.id.picker_poop_type_tv)).getText() + "" + ((TextView) row.findViewById(R.id.picker_poop_desc_tv)).getText());
        }

        // The type grid's last cell, twice: once filled in, once saved as it opens.
        for (int n = 0; n < 2; n++) {
            // The first pass reuses the wizard still open behind the info page; the second opens a
            // new one, because the first finished on moving on.
            GridView types = (n == 0 ? wizard : (wizard = openWizard())).findViewById(R.id.type_grid_view);
            // Position 7 is the eighth cell, after the seven types; setSelection scrolls it into
            // view, and as a GridView holds children only for visible cells, the child index is
            // the position minus the first visible one.
            types.setSelection(7);
            idle();
            child(types, 7 - types.getFirstVisiblePosition()).performClick();
            CreateNoPoopEntryActivity entry = follow(wizard, CreateNoPoopEntryActivity.class);
            assertTrue(wizard.isFinishing());
            if (n == 0) {
                pickDateTime(entry, 20, 9);
                // Only the third row, pain, is set, which fields shows as Yes in sixth place.
                child(entry.findViewById(R.id.generic_picker_container), 2).findViewById(R.id.yes).performClick();
                ((EditText) entry.findViewById(R.id.picker_notes_et)).setText("nothing today");
                // away from the app and back: the choices stay
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(entry);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(entry);
            }
            // This screen saves from its menu rather than a next button.
            shadowOf(entry).clickMenuItem(R.id.action_save_log);
            BloodRequest log = completed(entry);
            assertEquals(n == 0 ? "No Bowel Movement/null/null/No/No/Yes/nothing today" : "No Bowel Movement/null/null/No/No/No/null", fields(log));
            // Filled in: 20 March 2024, 09:30; saved at once: the date the wizard held when it
            // opened, compared in whole seconds.
            assertEquals(n == 0 ? new GregorianCalendar(2024, 2, 20, 9, 30).getTimeInMillis() / 1000 : wizard.logItem.getDate() / 1000, log.getDate() / 1000);
            assertEquals(Arrays.asList("no bowel movement/null/null/No/No/" + (n == 0 ? "Yes" : "No")), posted(log.getDate()));
        }
        // One stored entry per pass.
        assertEquals(2, AppDatabase.getInstance(main).getAllLogs().size());
    }

    /** Saves an entry and opens the completion screen as the wizard does. */
    private LogCompletionActivity complete(int n) {
        BloodRequest log = new BloodRequest();
        // Month 6 is July, so entry n falls on July 1 + n at 10:05, and its type cycles from Type
        // 1 to Type 7 with n.
        log.setDate(new GregorianCalendar(2024, 6, 1 + n, 10, 5).getTimeInMillis());
        log.setType("Type " + (n % 7 + 1));
        AppDatabase.getInstance(main).saveLog(log);
        // Reset before building, so a dialog found afterwards was shown by this completion screen.
        ShadowDialog.reset();
        Intent intent = new Intent(main, LogCompletionActivity.class).putExtra("parent", "home").putExtra("logItem", log);
        LogCompletionActivity completion = Robolectric.buildActivity(LogCompletionActivity.class, intent).setup().get();
        idle();
        return completion;
    }

    @Test
    public void completionShowsTheEntryReturnsAndOffersTheReminderOnceAfterFiveEntries() {
        for (int n = 0; n < 4; n++) {
            complete(n);
        }
        LogCompletionActivity completion = complete(4);
        // complete(4) gives Type 5 on July 5, so the detail starts with that type's title, a
        // newline and the long form of the date.
        assertTrue(((TextView) completion.findViewById(R.id.completion_detail)).getText().toString().startsWith(
                text(main, "bristol_title_type_5") + "\n" + AppUtils.formatDateLong(new GregorianCalendar(2024, 6, 5).getTimeInMillis())));
        // Five stored entries do not yet bring up the reminder dialog.
        assertNull(ShadowDialog.getLatestDialog());
        click(completion, R.id.completion_done);
        assertTrue(completion.isFinishing());

        // The sixth entry: the daily reminder is offered, and taken.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Six entries now; the permission granted above lets the positive button turn the reminder
        // on.
        complete(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ReminderScheduler.getInstance().isReminderEnabled(main));
        // The alarm that is scheduled repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getIntervalMs());
        complete(6);
        // The seventh completion shows no dialog, so the offer is not repeated.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
