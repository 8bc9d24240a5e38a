// Stand-in for the rating prompt library (not served here): counts launches, asks with a plain AlertDialog. See README.
package rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import ratinglisteners.RatingListener;

/**
 * Each showIfNeeded call counts as a launch. The dialog asks once the launch count or the days
 * since the first launch reach their thresholds; after "Rate now" or "No, thanks" it never asks
 * again, after "Later" (or a cancel) the counting starts over.
 */
public final class RatingPrompt {
    private static final String PREFS = "rating_prompt";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_ANSWERED = "answered";

    private static RatingPrompt instance;

    private AlertDialog dialog;

    private RatingPrompt() {
    }

    public static synchronized RatingPrompt getInstance() {
        if (instance == null) {
            instance = new RatingPrompt();
        }
        return instance;
    }

    public int getLaunchTimes(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_TIMES, 0);
    }

    /**
     * Counts a launch, then asks when launches >= launchTimes or whole days since the first launch
     * >= installDays, unless the user already said yes or no. debug asks every time. Only an
     * activity that is not finishing can show the dialog.
     */
    public void showIfNeeded(Context context, long installDays, int launchTimes, boolean debug,
            RatingListener listener) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, now);
        int launches = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        prefs.edit().putLong(KEY_FIRST_LAUNCH, firstLaunch).putInt(KEY_LAUNCH_TIMES, launches).apply();

        long days = TimeUnit.MILLISECONDS.toDays(now - firstLaunch);
        boolean due = launches >= launchTimes || days >= installDays;
        if (debug || (due && !prefs.getBoolean(KEY_ANSWERED, false))) {
            show(context, prefs, listener);
        }
    }

    private void show(Context context, SharedPreferences prefs, RatingListener listener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you take a moment to rate it?")
                .setPositiveButton("Rate now", (d, which) -> {
                    prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    listener.onPositive();
                })
                .setNegativeButton("No, thanks", (d, which) -> {
                    prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    listener.onNegative();
                })
                .setNeutralButton("Later", (d, which) -> later(prefs, listener))
                .setOnCancelListener(d -> later(prefs, listener))
                .show();
    }

    private void later(SharedPreferences prefs, RatingListener listener) {
        prefs.edit().remove(KEY_LAUNCH_TIMES).remove(KEY_FIRST_LAUNCH).apply();
        listener.onDismiss();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
