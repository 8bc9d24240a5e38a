/*
 * Runs a four-step wizard for creating a log entry: a ViewPager hosts type, size, colour and misc
 * pages, and the Previous/Next buttons walk through them, relabelled for each position. All pages
 * share one logItem, seeded with the intent's "date" extra and filled through the public setters.
 * saveLog checks six required fields, then stores the entry, posts it through DonorRepository,
 * uploads any photo keyed by row id, and either shows a preloaded interstitial or opens
 * LogCompletionActivity directly. When the interstitial is shown, its dismiss or fail callback
 * does that hand-off instead. Leaving through back, toolbar up or Cancel asks first and deletes an
 * attached photo.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarono.pooplog.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import data.db.AppDatabase;

import app.helpers.AppUtils;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.model.BloodRequest;

import app.ads.DonorRepository;

import app.createlog.ui.ColourPickerFragment;
import app.createlog.ui.CreateLogMiscFragment;
import app.createlog.ui.SizePickerFragment;
import app.createlog.ui.TypePickerFragment;

public class CreateLogViewPagerActivity extends AppCompatActivity {

    /**
     * Both labels are rewritten by updatePageButtons on every page change, so their text reflects
     * the current position.
     */
    private Button previousButton, nextButton;
    private ViewPager viewPager;
    /**
     * Passed through unchanged as the "parent" extra to whichever activity follows.
     */
    private String parentId;
    /**
     * The entry being built; the setters write into it and saveLog, the adapter and the completion
     * intents read it.
     */
    public BloodRequest logItem;
    /**
     * Drives the adapter count, the offscreen limit and the button logic; with 4 the last index is
     * 3, which is the save step.
     */
    public static int pageCount = 4;

    /**
     * Stays null until a load succeeds, and is reset to null after the ad is dismissed or fails to
     * show; saveLog treats null as "no ad available".
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes view inflation pass through the ViewPump interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it goes through the same confirmation as Cancel, so an
        // attached photo can be deleted.
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_log_viewpager);
        parentId = getIntent().getStringExtra("parent");

        // adjust toolbar back navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.create_log));

        // Falls back to the current time when the caller sent no date.
        long dateInMillis = getIntent().getLongExtra("date", new Date().getTime());

        // A fresh activity instance starts with logItem null, so this creates the entry and stamps
        // it with the chosen date.
        if(logItem == null) {
            logItem = new BloodRequest();
            logItem.setDate(dateInMillis);
        }

        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tabDots);

        // Keeps every other page alive (3 of them when pageCount is 4), so no page fragment is
        // destroyed while the user pages back and forth.
        viewPager.setOffscreenPageLimit(pageCount - 1);
        viewPager.setAdapter(new LogPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                updatePageButtons(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The second argument lets the dot indicator refresh when the adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);

        // onPageSelected does not fire for the initial page, so the first labels are set here by
        // hand.
        updatePageButtons(0);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page the left button acts as Cancel, matching the label that
                // updatePageButtons gives it.
                if (viewPager.getCurrentItem() == 0) {
                    showCancelDialog();
                } else if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }

                // hide keyboard if open
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward until index pageCount - 1; a tap on the last page saves instead of
                // moving.
                if (viewPager.getCurrentItem() < (pageCount - 1)) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else if (viewPager.getCurrentItem() == (pageCount - 1)){
                    // final (save) step
                    saveLog();
                }

                // hide keyboard if open
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // load log completion interstitial ad
        if (AppUtils.shouldShowInterstitial(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // interstitial has been loaded
                            interstitialAd = ad;

                            // add listeners
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Closing this screen before starting the next keeps the
                                    // wizard off the back stack; the same steps as
                                    // launchLogCompletion.
                                    finish();
                                    Intent intent = new Intent(CreateLogViewPagerActivity.this, LogCompletionActivity.class);
                                    intent.putExtra("parent", parentId);
                                    intent.putExtra("logItem", logItem);
                                    startActivity(intent);

                                    // Cleared so a shown ad is not reused.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    finish();
                                    Intent intent = new Intent(CreateLogViewPagerActivity.this, LogCompletionActivity.class);
                                    intent.putExtra("parent", parentId);
                                    intent.putExtra("logItem", logItem);
                                    startActivity(intent);

                                    interstitialAd = null;
                                }
                            });
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // handle the error
                            interstitialAd = null;
                        }
                    });
        }

        // load ad banner
        LinearLayout adContainer = findViewById(R.id.adView);
        // Ad-free users get a collapsed container; otherwise a banner is built in code and added
        // to it.
        if(!AppUtils.isAdFree()) {
            adContainer.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adContainer.addView(adView);

            // request an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            // The size must be set before loadAd, so it comes before the request.
            adView.setAdSize(AppUtils.getAdSize(this));
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toolbar back navigation asks before discarding the entry
        int id = item.getItemId();
        if (id == android.R.id.home) {
            showCancelDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With pageCount 4: position 0 gives Cancel/">", positions 1 and 2 give "<"/">", and position
     * 3 gives "<"/Done.
     */
    public void updatePageButtons(int position) {
        // page 1
        if (position == 0) {
            previousButton.setText(android.R.string.cancel);
            nextButton.setText(">");
        }
        // page 2+3
        else if (position < (pageCount - 1)){
            previousButton.setText("<");
            nextButton.setText(">");
        }
        // page 4, last page
        else {
            previousButton.setText("<");
            nextButton.setText(getString(R.string.done));
        }
    }

    /**
     * Validates, persists, uploads the photo, then hands off to the completion screen; only the
     * Next button on the last page calls it.
     */
    public void saveLog() {
        int missingType, missingColour, missingSize, missingUrgency, missingBlood, missingPain;
        // Each flag marks one required field; notes and date are not checked.
        missingType = missingColour = missingSize = missingUrgency = missingBlood = missingPain = 0;
        // Grows one bullet per missing field in check order; for example, missing type and pain
        // gives "* TYPE\n* PAIN\n".
        String missingData = "";

        if (logItem.getType() == null || logItem.getType().isEmpty()) {
            missingType = 1;
            missingData = missingData + "* TYPE\n";
        }
        // Each check counts null and "" alike as missing.
        if (logItem.getColor() == null || logItem.getColor().isEmpty()) {
            missingColour = 1;
            missingData = missingData + "* COLOUR\n";
        }
        if (logItem.getQuantity() == null || logItem.getQuantity().isEmpty()) {
            missingSize = 1;
            missingData = missingData + "* SIZE\n";
        }
        if (logItem.getUrgency() == null || logItem.getUrgency().isEmpty()) {
            missingUrgency = 1;
            missingData = missingData + "* URGENCY\n";
        }
        if (logItem.getBlood() == null || logItem.getBlood().isEmpty()) {
            missingBlood = 1;
            missingData = missingData + "* BLOOD CONTENT\n";
        }
        if (logItem.getPain() == null || logItem.getPain().isEmpty()) {
            missingPain = 1;
            missingData = missingData + "* PAIN\n";
        }
        // Any missing field shows the list and returns before anything is saved, so the user can
        // go back and fill it in.
        if (missingType == 1 || missingColour == 1 || missingSize == 1 || missingUrgency == 1 || missingBlood == 1 || missingPain == 1) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.missing_data)
                    .setMessage(getString(R.string.missing_data_detail) + "\n\n" + missingData + "\n" + getString(R.string.missing_data_go_back))
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
            return;
        }

        // disable save button to prevent duplicate saving
        nextButton.setEnabled(false);

        // Saved locally before the remote post and the photo upload, which both read the same
        // logItem.
        AppDatabase.getInstance(this).saveLog(logItem);

        DonorRepository.getInstance().postRequest(this, logItem);

        // upload + push bitmap (if photo exists)
        if(AppUtils.getPhotoFile(CreateLogViewPagerActivity.this, logItem.getRowId()).exists()) {
            try {
                Bitmap bitmap = AppUtils.loadPhotoBitmap(CreateLogViewPagerActivity.this, logItem.getRowId());
                if (bitmap != null) {
                    // The upload name is the row id plus ".jpg", tying the remote image to this
                    // entry.
                    String fileName = logItem.getRowId() + ".jpg";
                    DonorRepository.getInstance().uploadImage(bitmap, fileName);

                    // record that photo entry exists
                    DonorRepository.getInstance().savePhoto(logItem);

                    // Records locally that this row id has an uploaded photo.
                    AppUtils.saveFlagToJson(CreateLogViewPagerActivity.this, logItem.getRowId());

                    // log as success
                    Bundle bundle = new Bundle();
                    bundle.putString("logID", logItem.getRowId());
                    FirebaseAnalytics.getInstance(this).logEvent("photo_log", bundle);
                } else {
                    // bitmap couldn't be loaded, log file details
                    Bundle bundle = new Bundle();
                    bundle.putString("logID", logItem.getRowId());
                    bundle.putString("photoID", logItem.getRowId() + ".jpg");
                    bundle.putBoolean("imageFileExists",AppUtils.getPhotoFile(CreateLogViewPagerActivity.this, logItem.getRowId()).exists());
                    bundle.putString("source","CreateLogViewPagerActivity");
                    bundle.putBoolean("canRead",AppUtils.getPhotoFile(CreateLogViewPagerActivity.this, logItem.getRowId()).canRead());
                    bundle.putBoolean("canWrite",AppUtils.getPhotoFile(CreateLogViewPagerActivity.this, logItem.getRowId()).canWrite());
                    FirebaseAnalytics.getInstance(this).logEvent("photo_log_fail", bundle);
                }
            } catch (IOException e) {
                // A read error is only logged at debug level; the save still goes on to the
                // interstitial or completion step.
                Log.d("", e.getLocalizedMessage());
            }
        }

        // admob: try and launch interstitial ad if app has reached critera, otherwise + failed interstitial, launch completion activity instead
        if (AppUtils.shouldShowInterstitial(this)) {
            if(interstitialAd != null) {
                // Days since the last interstitial, truncated; for example, 259,200,000 ms becomes
                // "3".
                long diffInMilliSeconds = new Date().getTime() - AppUtils.getInterstitialShownDate(this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasPremium", AppUtils.isAdFree());
                bundle.putString("dayssincelastshown", "" + TimeUnit.MILLISECONDS.toDays(diffInMilliSeconds));
                bundle.putString("activity","createlog");
                FirebaseAnalytics.getInstance(this).logEvent("INTERSTITIAL_SHOW", bundle);

                // show loaded interstitial
                interstitialAd.show(this);

                // Stored as the new reference point for the next days-since-shown value.
                AppUtils.setInterstitialShownDate(this, System.currentTimeMillis());
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasPremium", AppUtils.isAdFree());
                bundle.putBoolean("null", interstitialAd == null);
                if (interstitialAd != null) {
                    bundle.putBoolean("loaded", interstitialAd != null);
                }
                FirebaseAnalytics.getInstance(this).logEvent("INTERSTITIAL_FAIL", bundle);

                launchLogCompletion();
            }
        } else {
            // critera isn't met, don't show interstitial
            launchLogCompletion();
        }
    }

    /**
     * Finishes first and then starts the completion activity with the parent id and the saved
     * entry.
     */
    private void launchLogCompletion() {
        finish();

        // launch log completion activity
        Intent intent = new Intent(CreateLogViewPagerActivity.this, LogCompletionActivity.class);
        intent.putExtra("parent", parentId);
        intent.putExtra("logItem", logItem);
        startActivity(intent);
    }

    /**
     * Yes deletes any photo filed under this entry's row id and closes without saving; No just
     * dismisses.
     */
    private void showCancelDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.cancel_entry)
                .setMessage(R.string.cancel_entry_detail)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // delete photo if attached
                        AppUtils.deletePhoto(CreateLogViewPagerActivity.this, logItem.getRowId());

                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Switches to a no-bowel-movement entry for the same parent and date; finish comes before
     * start, so this wizard is not left on the back stack.
     */
    public void launchNoPoopEntry() {
        Intent intent = new Intent(this, CreateNoPoopEntryActivity.class);
        intent.putExtra("parent", parentId);
        intent.putExtra("date", logItem.getDate());
        finish();
        startActivity(intent);
    }

    // SETTERS //
    public void setType(String s) {
        logItem.setType(s);
    }
    public void setColour(String s) {
        logItem.setColor(s);
    }
    public void setSize(String s) {
        logItem.setQuantity(s);
    }
    public void setUrgency(String s) {
        logItem.setUrgency(s);
    }
    public void setBlood(String s) {
        logItem.setBlood(s);
    }
    public void setPain(String s) {
        logItem.setPain(s);
    }
    public void setNotes(String s) {
        logItem.setNotes(s);
    }
    /**
     * Changes only logItem; the misc page keeps the date it was created with.
     */
    public void setTimestamp(long millis) {
        logItem.setDate(millis);
    }
    public void setNoBowelMovement() {
        launchNoPoopEntry();
    }
    /////////////////////////

    private class LogPagerAdapter extends FragmentPagerAdapter {
        LogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page order is type (0), size (1), colour (2) and misc (3); any other index also
            // yields the type picker.
            switch (position) {
                case 1:
                    return new SizePickerFragment();
                case 2:
                    return new ColourPickerFragment();
                case 3:
                    CreateLogMiscFragment createLogMiscFragment = new CreateLogMiscFragment();
                    // The misc page gets the entry's date at creation; later setTimestamp calls do
                    // not reach it through here.
                    createLogMiscFragment.setDate(new Date(logItem.getDate()));
                    return createLogMiscFragment;
                default:
                    return new TypePickerFragment();
            }
        }

        @Override
        public int getCount() {
            // Reads the static pageCount, so the pager, the buttons and save detection all agree
            // on where the last page is.
            return pageCount;
        }
    }
}
