/*
 * Shows the user's BloodRequest and MedicationDose entries as badges on a month calendar, and
 * turns a tap on a day into a log options dialog for that day. Each onResume calls loadEntries. It
 * reads both entry lists and groups them by period key on a background thread. buildDayKey turns
 * each day into a badge key, and renderBadge renders one bitmap per distinct key or reuses an
 * earlier one. The bitmaps are wrapped in DayBadgeDecorator objects and added to the calendar from
 * the main thread. renderBadge draws by reconfiguring one cell layout that onCreate inflates, so
 * onCreate must run before any load.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.pooplog.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

import data.db.AppDatabase;

import app.helpers.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.model.BloodRequest;
import app.model.MedicationDose;

import print.ReportPrinter;

import rating.RatingPrompt;

import ratinglisteners.RatingListener;

public class HistoryCalendarActivity extends AppCompatActivity {

    private MaterialCalendarView calendarView;
    /**
     * cellLayout and the three views after it form one badge template that is never attached to
     * the screen. renderBadge rewrites their visibility, text, image and background before each
     * render, so any setting not rewritten keeps its value from the previous badge.
     */
    private RelativeLayout cellLayout;
    private TextView poopCountText;
    private ImageView poopIcon;
    private ImageView medicineIcon;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every string and layout this activity loads
        // resolves through the context returned by ViewPumpContextWrapper.wrap.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Hides both the progress bar and the calendar, then shows the given view. Passing either of
     * them leaves exactly that one visible.
     */
    private void showOnlyView(View view) {
        progressBar.setVisibility(View.GONE);
        calendarView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds every calendar badge from the database. The two database reads and removeDecorators
     * run on the calling thread, and grouping and rendering run in AsyncTask.execute. The finished
     * decorators are applied back on the main looper, and until then the progress bar replaces the
     * calendar.
     */
    public void loadEntries() {
        showOnlyView(progressBar);

        // Each load's task reads its own list, filled before the task starts.
        final ArrayList entries = new ArrayList();
        // Logs and medicine entries share one untyped list. The background loop tells them apart
        // with instanceof and treats anything that is not a BloodRequest as a MedicationDose.
        entries.addAll(AppDatabase.getInstance(HistoryCalendarActivity.this).getAllLogs());
        entries.addAll(AppDatabase.getInstance(HistoryCalendarActivity.this).getMedicineEntriesNewestFirst());

        // reset calendar view
        calendarView.removeDecorators();

        // This Runnable runs off the main thread. It uses the entries list and the shared cell
        // views, and it reaches calendarView only through the Handler post at its end.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // fill out data structures if there's data
                final ArrayList<DayBadgeDecorator> decorators = new ArrayList<>();

                // entriesPerDay groups entries by period key. dayBadgeDrawableMap caches one
                // rendered bitmap per badge key, so days that look the same share a drawable.
                HashMap<String, ArrayList> entriesPerDay = new HashMap<>();
                HashMap<String, BitmapDrawable> dayBadgeDrawableMap = new HashMap<>();

                // Entries whose dates give the same AppUtils.getPeriodKey string share one list,
                // so each key stands for one calendar period. The map's iteration order is
                // unspecified, which does not matter because each group gets its own decorator.
                for (Object entry : entries) {
                    if (entry instanceof BloodRequest) {
                        BloodRequest bloodRequest = (BloodRequest) entry;
                        String key = AppUtils.getPeriodKey(bloodRequest.getDate(), null);
                        ArrayList dayEntries = entriesPerDay.get(key);
                        if (dayEntries == null) {
                            ArrayList newList = new ArrayList();
                            newList.add(bloodRequest);
                            entriesPerDay.put(key, newList);
                        } else {
                            dayEntries.add(bloodRequest);
                            entriesPerDay.put(key, dayEntries);
                        }
                    } else {
                        MedicationDose medicationDose = (MedicationDose) entry;
                        String key = AppUtils.getPeriodKey(medicationDose.getDate(), null);
                        ArrayList dayEntries = entriesPerDay.get(key);
                        if (dayEntries == null) {
                            ArrayList newList = new ArrayList();
                            newList.add(medicationDose);
                            entriesPerDay.put(key, newList);
                        } else {
                            dayEntries.add(medicationDose);
                            entriesPerDay.put(key, dayEntries);
                        }
                    }
                }

                // Each group becomes exactly one decorator. For example, a day with two logs and
                // one dose yields a bloodEntryList of size 2, hasMedicineDose true, and one badge.
                for (Map.Entry<String, ArrayList> entry : entriesPerDay.entrySet()) {
                    AbstractInstant day;
                    try {
                        // parsePeriodKey turns the group key back into an instant. If it throws,
                        // the group is not dropped: it is pinned to the epoch instant
                        // DateTime(0L), so its badge lands on that date instead.
                        day = AppUtils.parsePeriodKey(entry.getKey(), null);
                    } catch (Exception e) {
                        // fall back in case of error
                        day = new DateTime(0L);
                    }

                    ArrayList entryList = entry.getValue();
                    ArrayList bloodEntryList = new ArrayList();
                    boolean hasMedicineDose = false;

                    // MedicationDose entries only set a flag, because the badge shows only whether
                    // any dose exists. BloodRequest entries are kept for their count, type and
                    // color.
                    for (Object object : entryList) {
                        if (object instanceof MedicationDose) {
                            hasMedicineDose = true;
                        } else {
                            // it's a blood request
                            bloodEntryList.add((BloodRequest) object);
                        }
                    }

                    // Days with equal keys get the same drawable instance. Two days that each hold
                    // one log of the same type and color and no dose map to one key, so that badge
                    // is rendered once.
                    String key = buildDayKey(bloodEntryList, hasMedicineDose);
                    BitmapDrawable drawable;

                    if (!dayBadgeDrawableMap.containsKey(key)) {
                        // generate badge view
                        drawable = renderBadge(key);
                        dayBadgeDrawableMap.put(key, drawable);
                    } else {
                        drawable = dayBadgeDrawableMap.get(key);
                    }

                    // DayBadgeDecorator converts this Date to a CalendarDay, which is the value
                    // shouldDecorate compares against.
                    decorators.add(new DayBadgeDecorator(day.toDate(), drawable));
                }

                // The calendar is a UI-thread view, so the decorators are applied on the main
                // looper. If the activity is finishing by then, the result is discarded and the
                // calendar stays hidden.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        } else {
                            calendarView.addDecorators(decorators);
                            showOnlyView(calendarView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires up the views, the day-tap handler and the ad banner. Entries are not loaded here but
     * in onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Set up ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.history));

        // UI references
        progressBar = findViewById(R.id.progressBar);
        calendarView = findViewById(R.id.calendarView);

        // Render layout we'll use everywhere
        cellLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_calendar_cell, calendarView, false);
        // The template is inflated with calendarView as parent only to get layout params, and with
        // attachToRoot false, so it never appears on screen. Its three children are looked up once
        // here and reused by every renderBadge call.
        poopCountText = cellLayout.findViewById(R.id.poop_count_tv);
        poopIcon = cellLayout.findViewById(R.id.poop_iv);
        medicineIcon = cellLayout.findViewById(R.id.medicine_iv);

        // A tapped day does not stay selected. It is deselected at once and turned into a
        // timestamp for AppUtils.showLogOptionsDialog.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                calendarView.setDateSelected(date, false);

                Date toSend = date.getDate();

                Calendar calendarCurrent = Calendar.getInstance();
                // The tapped day's date is combined with the current hour and minute. Tapping a
                // day at 14:37 passes that day at 14:37; seconds and milliseconds stay as
                // date.getDate() gave them.
                java.util.Calendar calendarToSend = new GregorianCalendar();
                calendarToSend.setTime(toSend);
                calendarToSend.set(java.util.Calendar.HOUR_OF_DAY, calendarCurrent.get(Calendar.HOUR_OF_DAY));
                calendarToSend.set(java.util.Calendar.MINUTE, calendarCurrent.get(Calendar.MINUTE));

                AppUtils.showLogOptionsDialog(HistoryCalendarActivity.this, calendarToSend.getTimeInMillis());
            }
        });

        // setup ad view
        LinearLayout adViewLayout = findViewById(R.id.adView);
        // The banner is created and loaded only when AppUtils.isAdFree() is false. Otherwise the
        // container is hidden and no AdView is added.
        if (!AppUtils.isAdFree()) {
            adViewLayout.setVisibility(View.VISIBLE);

            BaseAdView adView = new AdView(this);

            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdSize(AppUtils.getAdSize(this));

            adView.loadAd(adRequest);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // back arrow
                finish();
                return true;
            case R.id.action_add_log:
                AppUtils.showLogTypeDialog(this, new Date());
                return true;
            // The gallery opens when the user is premium or the remote config flag
            // photos_promo_active is true. In every other case a dialog offers a link to
            // StoreActivity instead.
            case R.id.action_gallery:
                // check if premium or photo promo active (fetched from firebase)
                boolean photoPromoActive = FirebaseRemoteConfig.getInstance().getBoolean("photos_promo_active");

                if (AppUtils.isPremium() || photoPromoActive) {
                    // allow them to see gallery view
                    startActivity(new Intent(this, GalleryActivity.class));
                } else {
                    // show premium dialog
                    new AlertDialog.Builder(this)
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Go to store", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(HistoryCalendarActivity.this, StoreActivity.class);
                                    intent.putExtra("source", "analysis_print");
                                    startActivity(intent);
                                }
                            })
                            .setTitle("Premium Feature - Photo attachments")
                            .setMessage("Attaching photos to log entries and viewing the image gallery are premium features. Please go to the store page and upgrade to premium to do this!")
                            .create().show();
                }
                return true;
            // Unlike the other cases, this one breaks instead of returning true. After
            // HistoryListActivity starts, the result of super.onOptionsItemSelected is returned.
            case R.id.action_list:
                startActivity(new Intent(this, HistoryListActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and on every return to this screen. Entries added or removed elsewhere
     * are therefore reloaded, and the banner container's visibility follows the current ad-free
     * status.
     */
    @Override
    public void onResume() {
        super.onResume();

        // set up ad view
        LinearLayout adViewLayout = findViewById(R.id.adView);
        if (!AppUtils.isAdFree()) {
            adViewLayout.setVisibility(View.VISIBLE);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }

        loadEntries();

        // rate this app dialog
        RatingPrompt.getInstance().showIfNeeded(this, Long.MAX_VALUE, 3, false, new RatingListener() {
            // All three callbacks log the same RTA analytics event and differ only in the action
            // value: cancel, no or yes. launch_times and install_days are sent as strings.
            @Override
            public void onDismiss() {
                // dismissal handler
                Bundle bundle = new Bundle();
                bundle.putString("action", "cancel");
                bundle.putString("launch_times", String.valueOf(RatingPrompt.getInstance().getLaunchTimes(HistoryCalendarActivity.this)));
                bundle.putString("install_days", String.valueOf(AppUtils.getDaysSinceInstall(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", bundle);
            }

            @Override
            public void onNegative() {
                // negative answer
                Bundle bundle = new Bundle();
                bundle.putString("action", "no");
                bundle.putString("launch_times", String.valueOf(RatingPrompt.getInstance().getLaunchTimes(HistoryCalendarActivity.this)));
                bundle.putString("install_days", String.valueOf(AppUtils.getDaysSinceInstall(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", bundle);
            }

            @Override
            public void onPositive() {
                // favourable rating reaction
                Bundle bundle = new Bundle();
                bundle.putString("action", "yes");
                bundle.putString("launch_times", String.valueOf(RatingPrompt.getInstance().getLaunchTimes(HistoryCalendarActivity.this)));
                bundle.putString("install_days", String.valueOf(AppUtils.getDaysSinceInstall(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", bundle);
            }
        });
    }

    /**
     * Builds the cache key for one day from its logs and its medicine flag. The dash-separated
     * parts are exactly what renderBadge reads back, so both methods must change together.
     */
    public String buildDayKey(ArrayList bloodRequestList, boolean hasMedicineDose) {
        String key;

        // the key holds only the parameters that matter for a badge, so badges can be cached
        // by key and days with the same parameters reuse the pre-generated image instead of
        // rendering a new one each time
        if (bloodRequestList.size() == 1) {
            // A single log gives a four-part key: type T and color C with no dose gives
            // 1-T-C-nomed. A No Bowel Movement log, matched in any letter case, gets the color
            // none instead of its stored color.
            BloodRequest request = (BloodRequest) bloodRequestList.get(0);

            // key format: #count-typeStr-colorStr
            if (request.getType().equalsIgnoreCase("No Bowel Movement")) {
                key = "1-" + request.getType() + "-" + "none";
            } else {
                key = "1-" + request.getType() + "-" + request.getColor();
            }
        } else if (bloodRequestList.size() > 1) {
            // search for first color entry
            String firstColorStr = "none";

            // With several logs, the color comes from the first log in list order that is not No
            // Bowel Movement, and stays none if all of them are. The key has three parts and no
            // type: three logs plus a dose with color C give 3-C-med.
            for (int i = 0; i < bloodRequestList.size(); i++) {
                BloodRequest request = (BloodRequest) bloodRequestList.get(i);
                if (!request.getType().equalsIgnoreCase("No Bowel Movement")) {
                    firstColorStr = request.getColor();
                    break;
                }
            }

            key = bloodRequestList.size() + "-" + firstColorStr;
        } else {
            // no entries
            key = "0-none";
        }

        // In loadEntries a day exists only when it holds at least one entry. A 0-none key
        // therefore always gets -med there.
        if (hasMedicineDose) {
            key += "-med";
        } else {
            key += "-nomed";
        }

        return key;
    }

    /**
     * Turns a buildDayKey key into a bitmap by configuring the shared template, laying it out and
     * drawing it. A key with four dash-separated parts is read as count, type, color and medicine
     * flag; any other key is read as count, color and medicine flag.
     */
    public BitmapDrawable renderBadge(String key) {
        // The leading part is always the log count, for example 3 in 3-C-med. parseInt therefore
        // succeeds for every key buildDayKey produces.
        int numPoops = Integer.parseInt(key.split("-")[0]);

        String colorName;
        String medicinePart;

        if (key.split("-").length == 4) {
            // one blood request log

            // hide number label
            poopCountText.setVisibility(View.GONE);

            // show and add bristol icon
            poopIcon.setVisibility(View.VISIBLE);
            // A single log is drawn with its own type icon from AppUtils.getBristolIcon. The count
            // label is hidden because the count is one.
            String typeStr = key.split("-")[1];
            Drawable icon = AppUtils.getBristolIcon(HistoryCalendarActivity.this, typeStr);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            poopIcon.setImageDrawable(icon);
            poopIcon.setScaleType(ImageView.ScaleType.FIT_XY);

            colorName = key.split("-")[2];
            medicinePart = key.split("-")[3];
        } else {
            // With a count above zero, the number is shown over the generic badge image. With zero
            // logs, both are INVISIBLE rather than GONE, so they keep their layout space on a
            // medicine-only badge.
            if (numPoops > 0) {
                poopCountText.setVisibility(View.VISIBLE);
                poopIcon.setVisibility(View.VISIBLE);
                poopCountText.setText(key.split("-")[0]);
            } else {
                // no log entries on this day, only medicine
                poopCountText.setVisibility(View.INVISIBLE);
                poopIcon.setVisibility(View.INVISIBLE);
                poopCountText.setText(key.split("-")[0]);
            }

            // Setting the generic image here clears any type icon that an earlier single-log
            // render left on the shared poopIcon.
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.badge);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            poopIcon.setImageDrawable(icon);

            colorName = key.split("-")[1];
            medicinePart = key.split("-")[2];
        }

        // set medicine indicator
        if (medicinePart.equalsIgnoreCase("med")) {
            medicineIcon.setVisibility(View.VISIBLE);
        } else {
            medicineIcon.setVisibility(View.GONE);
        }

        // The background comes from the color part. The value none, from No Bowel Movement or
        // medicine-only days, is passed to AppUtils.getColourTagIcon like any other color name.
        cellLayout.setBackground(ContextCompat.getDrawable(this, AppUtils.getColourTagIcon(colorName)));

        // render the cell layout into a bitmap
        cellLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the template take its own preferred size. layout then places it at
        // that size, so it can be drawn without being attached to a window.
        cellLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cellLayout.layout(0, 0, cellLayout.getMeasuredWidth(), cellLayout.getMeasuredHeight());
        cellLayout.buildDrawingCache(false);

        // The drawn bitmap is scaled to half its width and height, truncated: a 121 by 100 cell
        // becomes 60 by 50. The full-size bitmap is then recycled, and only the scaled copy is
        // wrapped in the returned drawable.
        Bitmap bm = ReportPrinter.getInstance().getBitmapFromView(cellLayout);
        cellLayout.setDrawingCacheEnabled(false);

        // compress
        Bitmap resized = Bitmap.createScaledBitmap(bm, (int) (((float) bm.getWidth()) / 2), (int) (((float) bm.getHeight()) / 2), false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);

        // cleanup
        bm.recycle();

        return new BitmapDrawable(getResources(), resized);
    }

    /**
     * Paints one precomputed badge as the background of a single calendar day. The calendar asks
     * shouldDecorate about each day it shows and calls decorate for the matches.
     */
    public class DayBadgeDecorator implements DayViewDecorator {

        private final CalendarDay day;
        private final BitmapDrawable badge;

        @Override
        public void decorate(DayViewFacade view) {
            // use the rendered badge image
            view.setBackgroundDrawable(this.badge);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matches by CalendarDay equality against the date the constructor derived with
            // CalendarDay.from. The time of day in the source Date plays no part.
            if (day.equals(this.day)) {
                return true;
            } else {
                return false;
            }
        }

        private DayBadgeDecorator(Date date, BitmapDrawable badge) {
            this.day = CalendarDay.from(date);
            this.badge = badge;
        }
    }
}
