/*
 * Narrows the trial list to events whose code is in the set from AppUtils.getConditionList for the
 * activity. It then starts one click-count lookup per kept event, each handled by a
 * ThresholdCheckCallback that adds under-limit events to the shared results list.
 */
package app.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Set;

import app.helpers.AppUtils;
import app.helpers.TrialCallback;
import app.model.Event;

class InstalledAppFilter implements TrialCallback {
    final TrialManager trialManager;
    final Activity activity;
    final TrialCallback callback;
    final ArrayList results;

    InstalledAppFilter(
            TrialManager trialManager,
            Activity activity,
            TrialCallback callback,
            ArrayList results)
    {
        this.trialManager = trialManager;
        this.activity = activity;
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void onSuccess(Object obj) {
        ArrayList<Event> trials = (ArrayList<Event>) obj;
        ArrayList<Event> eligible = new ArrayList<>();
        Set<String> codes = AppUtils.getConditionList(activity);
        for (Event trial : trials) {
            if (codes.contains(trial.getCode())) {
                eligible.add(trial);
            }
        }

        // With no matching code no lookups start, so the caller gets the results list as handed
        // in, which is empty when built by fetchEligibleTrials.
        if (eligible.size() <= 0) {
            callback.onSuccess(results);
            return;
        }

        for (Event event : eligible) {
            trialManager.fetchClickCount(event, new ThresholdCheckCallback(this, event, eligible));
        }
    }

    @Override
    public void onFailure(Object obj) {
        // The failure value is replaced by null.
        callback.onFailure(null);
    }
}
