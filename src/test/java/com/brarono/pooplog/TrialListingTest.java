/*
 * Seeds trials in the Firebase Realtime Database under trials/<condition>/<id>, sets the user's
 * conditions and opens TrialListingActivity. It then checks which trials are listed and how each
 * row is filled. It also reads the per-day counters under trials-counts/<views or
 * clicks>/<id>/<day>, to check that listing a trial counts a view and tapping it counts a click.
 * Every trial id starts with this instance's run value, so counts written by earlier tests in the
 * same JVM never mix with these.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.brarono.pooplog.activities.TrialListingActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.helpers.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TrialListingTest {
    // The database stand-in lives as long as the JVM: fresh locations keep the day's counts apart.
    private final String run = "r" + System.nanoTime();
    /**
     * Today's key in the counter path; Locale.US keeps the digits ASCII whatever the default
     * locale is.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    @Before
    public void setUp() throws Exception {
        TestSupport.startProcess();
    }

    /**
     * Every trial gets a completion date that the screen shows as Jun 30, 2030. The varargs are
     * key-value pairs in turn, so keys must be Strings and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> trial(String title, String link, Object... more) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("link", link);
        map.put("completion", "2030/06/30");
        for (int i = 0; i < more.length; i += 2) {
            map.put((String) more[i], more[i + 1]);
        }
        return map;
    }

    /**
     * Path of one trial's counter for today; the type is views or clicks.
     */
    private DatabaseReference count(String type, String location) {
        return FirebaseDatabase.getInstance().getReference().child("trials-counts").child(type).child(location).child(today);
    }

    /**
     * The one-element array lets the listener hand back its value, since an anonymous class can
     * capture only effectively final locals. The value is read as soon as the listener is added,
     * so this works only while the database answers inside the call; null means there is no
     * counter.
     */
    private Integer read(DatabaseReference reference) {
        final Integer[] value = new Integer[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Integer.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /**
     * setup() runs create, start and resume, and idling then lets work posted to the main looper
     * fill the list.
     */
    private TrialListingActivity open(ActivityController<TrialListingActivity> controller) {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void listsMatchingTrialsAndCountsViewsAndClicks() {
        Map<String, Object> ibs = new HashMap<>();
        ibs.put(run + "a", trial("Gut Study", "https://trials.example/a", "sponsor", "Clinic A", "ageMin", 18, "ageMax", 65,
                "desc", "<b>Six weeks</b>", "iconUrl", "https://trials.example/a.png", "limit", 5));
        ibs.put(run + "b", trial("Full Study", "https://trials.example/b", "limit", 1));
        Map<String, Object> trials = new HashMap<>();
        trials.put("IBS", ibs);
        trials.put("Crohn's Disease", Map.of(run + "c", trial("Crohn Study", "https://trials.example/c")));
        trials.put("GERD", Map.of(run + "d", trial("Reflux Study", "https://trials.example/d")));
        FirebaseDatabase.getInstance().getReference().child("trials").setValue(trials);
        // One click today already meets Full Study's limit of 1, so that trial must be left out.
        count("clicks", run + "b").setValue(1);

        AppUtils.setConditionList(RuntimeEnvironment.getApplication(), new HashSet<>(Arrays.asList("IBS", "Crohn's Disease")));
        ActivityController<TrialListingActivity> controller = Robolectric.buildActivity(TrialListingActivity.class);
        TrialListingActivity activity = open(controller);

        // GERD is not among the conditions, and "Full Study" has had its one click today
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Crohn Study has no sponsor, ages, description or icon: its ages read 0 - 0 and the other
        // three views are hidden.
        View bare = list.getAdapter().getView(0, null, list);
        assertEquals("Crohn Study", ((TextView) bare.findViewById(R.id.title)).getText().toString());
        assertEquals("0 - 0", ((TextView) bare.findViewById(R.id.age_restriction)).getText().toString());
        assertEquals(View.GONE, bare.findViewById(R.id.provider).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.description).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.icon).getVisibility());
        // Passing the bare row as convertView checks that a recycled view shows again the fields
        // the bare trial hid.
        View row = list.getAdapter().getView(1, bare, list);
        assertEquals("Gut Study", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Clinic A", ((TextView) row.findViewById(R.id.provider)).getText().toString());
        assertEquals("IBS", ((TextView) row.findViewById(R.id.condition)).getText().toString());
        assertEquals("18 - 65", ((TextView) row.findViewById(R.id.age_restriction)).getText().toString());
        assertEquals("Jun 30, 2030", ((TextView) row.findViewById(R.id.completion)).getText().toString());
        // The HTML in desc is rendered, so the text holds no tags.
        assertEquals("Six weeks", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
        // Listing counts a view for each shown trial; Reflux Study is never shown, so it has no
        // counter at all.
        assertEquals(Integer.valueOf(1), read(count("views", run + "a")));
        assertEquals(Integer.valueOf(1), read(count("views", run + "c")));
        assertEquals(null, read(count("views", run + "d")));

        // The tap counts a click and opens the trial's link in a browser.
        row.performClick();
        assertEquals(Integer.valueOf(1), read(count("clicks", run + "a")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://trials.example/a", intent.getDataString());

        // back from the browser: the list is loaded, and each trial viewed, again
        controller.pause().resume();
        // Resuming reloads the list, so Gut Study's views go from 1 to 2.
        assertEquals(Integer.valueOf(2), read(count("views", run + "a")));
    }

    @Test
    public void noMatchingConditionShowsTheEmptyMessage() {
        FirebaseDatabase.getInstance().getReference().child("trials")
                .setValue(Map.of("IBS", Map.of(run + "a", trial("Gut Study", "https://trials.example/a"))));
        // Neither condition has trials, so the only trial, under IBS, is not shown and gets no
        // view.
        AppUtils.setConditionList(RuntimeEnvironment.getApplication(), new HashSet<>(Arrays.asList("Hemorrhoids", "GERD")));
        ActivityController<TrialListingActivity> controller = Robolectric.buildActivity(TrialListingActivity.class);
        TrialListingActivity activity = open(controller);

        TextView message = activity.findViewById(R.id.error_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The message is checked only by its opening words.
        assertEquals(true, message.getText().toString().startsWith("You're not currently eligible"));
        assertEquals(null, read(count("views", run + "a")));
    }
}
