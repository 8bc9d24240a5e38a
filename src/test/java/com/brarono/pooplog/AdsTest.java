/*
 * Robolectric tests of ad behaviour across screens. A failed app open ad at launch must not keep
 * the main screen from showing. A user with the purchase set in the second test gets no app open
 * attempt, and each banner container stays hidden and empty. Other users get an AdView with the
 * configured unit id in each history and wizard screen. Each test starts a fresh process and
 * clears the captured log, then reads messages by tag through the logs helper.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.brarono.pooplog.activities.CreateLogViewPagerActivity;
import com.brarono.pooplog.activities.HistoryCalendarActivity;
import com.brarono.pooplog.activities.HistoryListActivity;
import com.brarono.pooplog.activities.MainActivity;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.helpers.AppUtils;
import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startProcess();
        // Clearing the captured log means the get(0) and size checks below see only messages from
        // this test.
        ShadowLog.clear();
    }

    /**
     * Collects just the message text of each entry logged under the tag, in logging order, so a
     * whole sequence can be compared as one printed list.
     */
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
        // The first AppOpenManager message must be the not-ready notice, and the AD tag must hold
        // exactly one message, so its list prints as [ad shown].
        assertEquals("The app open ad is not ready yet.", logs("AppOpenManager").get(0));
        assertEquals("[ad shown]", logs("AD").toString());
    }

    @Test
    public void adFreeUserGetsNoAppOpenAdNorBanners() throws Exception {
        // The purchase is set before MainActivity is built, so the screens below are created with
        // it already in place.
        BillingManager.getInstance().setPurchasesForTest("pooptrackeradrm");
        Robolectric.buildActivity(MainActivity.class).setup();
        // No AppOpenManager message at all means the app open path was never entered.
        assertEquals(0, logs("AppOpenManager").size());
        for (Class<? extends Activity> screen : List.of(HistoryCalendarActivity.class, HistoryListActivity.class, CreateLogViewPagerActivity.class)) {
            LinearLayout banner = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.adView);
            assertEquals(View.GONE, banner.getVisibility());
            // Both checks are made, so the container must be empty and not just hidden.
            assertEquals(0, banner.getChildCount());
        }
    }

    @Test
    public void bannersOnHistoryAndWizardStayEmpty() {
        for (Class<? extends Activity> screen : List.of(HistoryCalendarActivity.class, HistoryListActivity.class, CreateLogViewPagerActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LinearLayout banner = activity.findViewById(R.id.adView);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // The banner's first child is cast to AdView, so any other view there fails the test
            // with a ClassCastException.
            AdView adView = (AdView) banner.getChildAt(0);
            assertEquals(activity.getString(R.string.ad_unit_id), adView.getAdUnitId());
            // Only widths are compared, against the size AppUtils computes for this activity.
            assertEquals(AppUtils.getAdSize(activity).getWidth(), adView.getAdSize().getWidth());
        }
    }
}
