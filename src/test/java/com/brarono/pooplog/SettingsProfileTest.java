/*
 * Checks that gender, birthday and conditions chosen in SettingsActivity or ProfileActivity are
 * stored, shown on screen, and written under users/a1b2c3d4/profile in the Firebase Realtime
 * Database. The helpers drive the gender list dialog, the DatePickerDialog and the condition
 * checkboxes, idling the main looper after each click so dialogs appear and listeners run. sent
 * reads one profile key back through a single-value listener. The second test also checks that a
 * stored single "condition" string is moved into the checkbox set, and that the birthday picker
 * opens on today's date.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.pooplog.activities.ProfileActivity;
import com.brarono.pooplog.activities.SettingsActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.helpers.AppUtils;

/**
 * The profile, edited in Settings and on the profile screen: stored, and sent through
 * DonorRepository.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {

    @Before
    public void setUp() throws Exception {
        SettingsDevice.start();
    }

    /** The value under users/<android id>/profile/key in the realtime database. */
    private static Object sent(String key) {
        // The anonymous listener can only write into an array. The value is returned right after
        // the listener is added, so a listener that fired later would leave null.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("users").child("a1b2c3d4").child("profile").child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        return value[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the gender in its dialog and opens the birthday picker. */
    private static DatePickerDialog pickGenderAndOpenBirthday(Activity activity, int gender) {
        activity.findViewById(R.id.edit_gender_btn).performClick();
        idle();
        // Position 1 is stored as female and position 0 as male, as the tests' asserts show.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(gender);
        idle();
        activity.findViewById(R.id.edit_bday_btn).performClick();
        idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks condition checkboxes by child position. A click toggles, so an index that is already
     * ticked becomes unticked.
     */
    private static void tick(Activity activity, int... conditions) {
        ViewGroup container = activity.findViewById(R.id.condition_container);
        for (int i : conditions) {
            container.getChildAt(i).performClick();
        }
        idle();
    }

    @Test
    public void settingsStoresAndSendsGenderBirthdayAndConditions() {
        SettingsActivity activity = SettingsDevice.open(SettingsActivity.class);
        DatePickerDialog picker = pickGenderAndOpenBirthday(activity, 1);
        // updateDate takes a zero-based month: index 2 is stored and shown as month 3, without
        // zero padding, in year/month/day form.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Positions 0 and 2 are IBS and Ulcerative Colitis, as the assert below shows.
        tick(activity, 0, 2);

        assertEquals("female", AppUtils.getGender(activity));
        assertEquals("female", text(activity, R.id.my_gender));
        assertEquals("female", sent("gnd"));
        assertEquals("1990/3/7", AppUtils.getBirthday(activity));
        assertEquals("1990/3/7", text(activity, R.id.my_birthday));
        assertEquals("1990/3/7", sent("bd"));
        assertEquals(Set.of("IBS", "Ulcerative Colitis"), AppUtils.getConditionList(activity));
        // Conditions are sent as a map from each ticked name to "yes".
        assertEquals(Map.of("IBS", "yes", "Ulcerative Colitis", "yes"), sent("cnd"));
    }

    @Test
    public void profileScreenMovesTheOldConditionAndStartsBirthdayOnToday() {
        // An earlier version kept a single condition.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("condition", "GERD").commit();
        ProfileActivity activity = SettingsDevice.open(ProfileActivity.class);
        ViewGroup container = activity.findViewById(R.id.condition_container);
        // Position 9 is the moved GERD condition, ticked from the old single string.
        assertTrue(((CheckBox) container.getChildAt(9)).isChecked());
        assertEquals("", text(activity, R.id.my_birthday));

        DatePickerDialog picker = pickGenderAndOpenBirthday(activity, 0);
        DatePicker date = picker.getDatePicker();
        Calendar today = Calendar.getInstance();
        // DatePicker months and Calendar.MONTH are both zero-based, so they compare directly.
        assertEquals(List.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
                List.of(date.getYear(), date.getMonth(), date.getDayOfMonth()));
        picker.updateDate(2001, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Position 9 is already ticked, so clicking it unticks GERD, while position 4 ticks
        // Diverticulitis and leaves it as the only condition.
        tick(activity, 4, 9);

        assertEquals("male", sent("gnd"));
        assertEquals("2001/1/15", sent("bd"));
        assertEquals("2001/1/15", text(activity, R.id.my_birthday));
        assertEquals(Set.of("Diverticulitis"), AppUtils.getConditionList(activity));
        assertEquals(Map.of("Diverticulitis", "yes"), sent("cnd"));
    }
}
