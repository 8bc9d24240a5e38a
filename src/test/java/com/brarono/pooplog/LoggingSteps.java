/*
 * Drives the app's screens from Robolectric tests. The helpers that act on views drain the main
 * looper afterwards, so activity starts, dialogs and other posted work have run before the caller
 * checks anything. follow turns the activity start that the last action queued into a live
 * activity built from that same intent. pickDateTime fills the date and time fields through their
 * picker dialogs. fields and posted render a stored entry and the matching remote records as
 * slash-joined strings that tests compare with literals.
 */
package com.brarono.pooplog;

import static com.wdullaer.materialdatetimepicker.R.id.mdtp_ok;
import static com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import app.helpers.AppUtils;
import app.model.BloodRequest;

/** Steps that the logging tests share. */
final class LoggingSteps {

    /**
     * Runs the tasks queued on the main looper so far, so that clicks which post work, start
     * activities or show dialogs have taken effect when the next step looks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the activity started, started as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Drains first so that a start posted by the last click is recorded before it is read;
        // without a recorded start, getNextStartedActivity gives null and getComponent() fails.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class-name check makes wrong navigation fail here rather than at a later view
        // lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands its extras to the new activity, and setup takes
        // it through create, start and resume before the second drain.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Plain cast to ViewGroup; getChildAt gives null for an index past the last child, so a bad
     * index surfaces as a null pointer at the caller.
     */
    static View child(View parent, int index) {
        return ((ViewGroup) parent).getChildAt(index);
    }

    static String fields(BloodRequest log) {
        // String concatenation writes an unset field as null, so an entry without notes ends in
        // /null, as the tests' expected strings spell out.
        return log.getType() + "/" + log.getQuantity() + "/" + log.getColor() + "/" + log.getUrgency() + "/" + log.getBlood()
                + "/" + log.getPain() + "/" + log.getNotes();
    }

    /** type/size/colour/urgent/blood/pain of the entries under the logs node with this date. */
    static List<String> posted(long date) {
        List<String> found = new ArrayList<>();
        // Reads the whole logs node once and keeps only children whose date equals the given
        // milliseconds; the list is returned right after the listener is registered, holding
        // whatever onDataChange has added by then.
        FirebaseDatabase.getInstance().getReference().child(AppUtils.getLogsTableName()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot log : snapshot.getChildren()) {
                    // Comparing through Long.valueOf(date).equals makes a child with no date, read
                    // as null, simply not match instead of failing to unbox.
                    if (Long.valueOf(date).equals(log.child("date").getValue(Long.class))) {
                        // Same order as fields() without notes, using the stored values, whose
                        // case can differ from the entry's, e.g. type 4 against Type 4.
                        found.add(log.child("type").getValue() + "/" + log.child("size").getValue() + "/" + log.child("colour").getValue()
                                + "/" + log.child("urgent").getValue() + "/" + log.child("blood").getValue() + "/" + log.child("pain").getValue());
                    }
                }
            }

            // A cancelled read adds nothing, so the caller sees an empty list.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return found;
    }

    /** Picks 2024-03-day at hour:30 in the screen's date and time dialogs. */
    static void pickDateTime(AppCompatActivity activity, int day, int hour) {
        click(activity, R.id.date_et);
        DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Month is zero-based, so 2 is March; the choice only takes effect once OK is pressed, and
        // the drain lets the screen update its date field.
        date.onDayOfMonthSelected(2024, 2, day);
        date.getDialog().findViewById(mdtp_ok).performClick();
        idle();
        click(activity, R.id.time_et);
        TimePickerDialog time = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(mdtp_time_picker)).setTime(new Timepoint(hour, 30));
        // Minutes are fixed at 30, so pickDateTime(wizard, 15, 7) yields 15 March 2024 at 07:30,
        // which the tests check against GregorianCalendar(2024, 2, 15, 7, 30).
        time.getDialog().findViewById(mdtp_ok).performClick();
        idle();
    }
}
