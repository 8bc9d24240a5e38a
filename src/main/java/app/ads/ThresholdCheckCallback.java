/*
 * Handles one event's click count: an event whose count is below its limit joins the shared
 * results, and the callback belonging to the last event in the matches list hands those results
 * on.
 */
package app.ads;

import java.util.ArrayList;

import app.helpers.TrialCallback;
import app.model.Event;

class ThresholdCheckCallback implements TrialCallback {
    final InstalledAppFilter installedAppFilter;
    final Event event;
    final ArrayList matches;

    ThresholdCheckCallback(
            InstalledAppFilter installedAppFilter,
            Event event,
            ArrayList matches)
    {
        this.installedAppFilter = installedAppFilter;
        this.event = event;
        this.matches = matches;
    }

    @Override
    public void onSuccess(Object obj) {
        int count = (int) obj;

        // With a limit of 10, a count of 9 keeps the event and a count of 10 drops it.
        if (count < event.getLimit()) {
            installedAppFilter.results.add(event);
        }

        if (matches.indexOf(event) == matches.size() - 1) {
            installedAppFilter.callback.onSuccess(installedAppFilter.results);
        }
    }

    /** A failed check drops the event; one for the last event passes the error on. */
    @Override
    public void onFailure(Object obj) {
        if (matches.indexOf(event) == matches.size() - 1) {
            installedAppFilter.callback.onFailure(obj);
        }
    }
}
