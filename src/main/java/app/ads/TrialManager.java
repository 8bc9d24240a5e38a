/*
 * Reads trial events from the Firebase Realtime Database and keeps per-day click and view counts
 * for each event under trials-counts/<type>/<location>/<yyyyMMdd>. fetchEligibleTrials chains the
 * work: fetchTrials signs in and loads every event, InstalledAppFilter keeps those matching the
 * device's condition codes, and one click-count read per kept event decides which stay under their
 * limit. The increment methods read a day's count and then add one on the server.
 */
package app.ads;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.helpers.TrialCallback;
import app.model.Event;

public class TrialManager {

    private static final TrialManager instance = new TrialManager();

    /**
     * The static field is still null while it is being initialised, so only that first
     * construction passes; any later one, such as by reflection, throws.
     */
    private TrialManager() {
        if (instance != null)
            throw new IllegalStateException("Already instantiated");
    }

    public static TrialManager getInstance() {
        return instance;
    }

    private void fetchCount(final Event event, final String type, final TrialCallback callback) {
        // The day key uses the device's default time zone, so counts roll over at local midnight;
        // the US locale keeps the digits ASCII.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        FirebaseDatabase.getInstance().getReference()
                .child("trials-counts")
                .child(type)
                .child(event.getLocation())
                .child(date)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onFailure(databaseError);
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node reads as null and is reported as a count of 0, so a day
                        // with no activity yet still succeeds.
                        Integer countDb = dataSnapshot.getValue(Integer.class);
                        int count = 0;
                        if (countDb != null)
                            count = countDb;
                        callback.onSuccess(count);
                    }
                });
    }

    private void incrementCount(final Event event, final String type, final TrialCallback callback) {
        // The write uses this day key, taken before the read starts.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        fetchCount(event, type, new TrialCallback() {
            @Override
            public void onSuccess(Object obj) {
                // This is the count read before the increment, and it is what the callback
                // receives; the write is not awaited before it fires.
                int count = (int) obj;
                FirebaseDatabase.getInstance().getReference()
                        .child("trials-counts")
                        .child(type)
                        .child(event.getLocation())
                        .child(date)
                        // added where the count is stored, so two counts at once both land
                        .setValue(ServerValue.increment(1));

                // Callers may pass null here when they do not need the result.
                if (callback != null)
                    callback.onSuccess(count);
            }

            @Override
            public void onFailure(Object obj) {
                if (callback != null)
                    callback.onFailure(obj);
            }
        });
    }

    public void fetchClickCount(Event event, TrialCallback callback) {
        fetchCount(event, "clicks", callback);
    }

    public void fetchTrials(Activity activity, final TrialCallback callback) {
        // Trials are read only after sign-in succeeds. A sign-in failure goes to onFailure.
        DonorRepository.getInstance().ensureSignedIn(activity, new TrialCallback() {
            @Override
            public void onSuccess(Object obj) {
                FirebaseDatabase.getInstance().getReference()
                        .child("trials")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                callback.onFailure(databaseError);
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                ArrayList<Event> results = new ArrayList<>();

                                // Data is nested as trials/<code>/<location>; each inner node
                                // becomes an Event tagged with its location key and its parent's
                                // code key, for example trials/A/B gives code A and location B.
                                for (DataSnapshot conditionSnapshot : dataSnapshot.getChildren()) {
                                    String code = conditionSnapshot.getKey();

                                    for (DataSnapshot eventSnapshot : conditionSnapshot.getChildren()) {
                                        Event event = new Event(eventSnapshot);
                                        event.setLocation(eventSnapshot.getKey());
                                        event.setCode(code);
                                        results.add(event);
                                    }
                                }

                                callback.onSuccess(results);
                            }
                        });
            }

            @Override
            public void onFailure(Object obj) {
                callback.onFailure(obj);
            }
        });
    }

    public void fetchEligibleTrials(final Activity activity, final TrialCallback callback) {
        // A fresh list per call keeps concurrent requests from sharing results; the filter and
        // every ThresholdCheckCallback add to this same list.
        final ArrayList<Event> results = new ArrayList<>();
        fetchTrials(activity, new InstalledAppFilter(this, activity, callback, results));
    }

    public void incrementClickCount(final Event event, final TrialCallback callback) {
        incrementCount(event, "clicks", callback);
    }

    public void incrementViewCount(final Event event, final TrialCallback callback) {
        incrementCount(event, "views", callback);
    }
}
