package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;


import com.brarono.pooplog.activities.CreateLogViewPagerActivity;
import com.brarono.pooplog.activities.CreateNoPoopEntryActivity;
import com.brarono.pooplog.activities.HistoryCalendarActivity;
import com.brarono.pooplog.activities.HistoryListActivity;
import com.brarono.pooplog.activities.LogCompletionActivity;
import com.brarono.pooplog.activities.MainActivity;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.helpers.AppUtils;
import billing.BillingManager;
import data.db.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startProcess();
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void appOpenAdOnStartFailsAndTheAppGoesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.main_log_button).isShown());
        assertEquals("[The app open ad is not ready yet., No ads here: the Google Mobile Ads SDK is a stand-in and serves none]",
                logs("AppOpenManager").toString());
        assertEquals("[ad shown]", logs("AD").toString());
    }

    @Test
    public void adFreeUserGetsNoAppOpenAdNorBanners() throws Exception {
        BillingManager.getInstance().setPurchasesForTest("pooptrackeradrm");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, logs("AppOpenManager").size());
        for (Class<? extends Activity> screen : List.of(HistoryCalendarActivity.class, HistoryListActivity.class, CreateLogViewPagerActivity.class)) {
            LinearLayout banner = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.adView);
            assertEquals(View.GONE, banner.getVisibility());
            assertEquals(0, banner.getChildCount());
        }
    }

    @Test
    public void bannersOnHistoryAndWizardStayEmpty() {
        for (Class<? extends Activity> screen : List.of(HistoryCalendarActivity.class, HistoryListActivity.class, CreateLogViewPagerActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LinearLayout banner = activity.findViewById(R.id.adView);
            assertEquals(View.VISIBLE, banner.getVisibility());
            AdView adView = (AdView) banner.getChildAt(0);
            assertEquals(activity.getString(R.string.ad_unit_id), adView.getAdUnitId());
            assertEquals(AppUtils.getScreenWidthDp(activity).getWidth(), adView.getAdSize().getWidth());
        }
    }

    @Test
    public void bothLogScreensReachTheirCompletionWithoutAnInterstitial() {
        // the interval is long past: only the shipped interstitial_active (false) keeps the ad off
        AppUtils.setInterstitialShownDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 72L * 3600 * 1000);

        CreateLogViewPagerActivity wizard = Robolectric.buildActivity(CreateLogViewPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView types = wizard.findViewById(R.id.type_grid_view);
        types.getAdapter().getView(3, null, types).performClick();
        View next = wizard.findViewById(R.id.next);
        next.performClick();
        ListView sizes = wizard.findViewById(R.id.list_view);
        sizes.performItemClick(null, 1, 0);
        next.performClick();
        GridView colours = wizard.findViewById(R.id.colour_grid_view);
        colours.getAdapter().getView(2, null, colours).performClick();
        next.performClick();
        next.performClick();
        assertEquals(LogCompletionActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        CreateNoPoopEntryActivity noPoop = Robolectric.buildActivity(CreateNoPoopEntryActivity.class).setup().get();
        shadowOf(noPoop).clickMenuItem(R.id.action_save_log);
        assertEquals(LogCompletionActivity.class.getName(), shadowOf(noPoop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noPoop.isFinishing());
        assertEquals(2, AppDatabase.getInstance(noPoop).getAllLogs().size());
    }
}
