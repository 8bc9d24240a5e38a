/*
 * Feeds data messages straight into ReceiverFirebasePush.onMessageReceived and reads what the
 * NotificationManager shadow has posted. With the install eight days old, a "weekly" value of
 * "true" posts one notification on channel "999" that opens WeeklyReportActivity. A "false" value,
 * a different key, and "TRUE" with a seven-day-old install post nothing. installedDaysAgo sets the
 * package's firstInstallTime.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.brarono.pooplog.activities.WeeklyReportActivity;
import com.brarono.pooplog.receivers.ReceiverFirebasePush;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weekly push: Firebase Messaging hands each message to the app's service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

    private Application app;
    private ReceiverFirebasePush service;

    @Before
    public void setUp() throws Exception {
        SettingsDevice.start();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(ReceiverFirebasePush.class);
    }

    private void installedDaysAgo(int days) {
        // The extra hour keeps the age off a day boundary: 8 gives eight days and one hour before
        // now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(1);
    }

    private List<Notification> receive(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        service.onMessageReceived(new RemoteMessage(data));
        // The list holds every notification posted so far in the test, not just the ones from this
        // message.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void weeklyMessageOpensTheWeeklyReport() {
        installedDaysAgo(8);
        List<Notification> posted = receive("weekly", "true");
        assertEquals(1, posted.size());
        assertEquals("Your weekly report is ready", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("999", posted.get(0).getChannelId());
        assertEquals(WeeklyReportActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherMessagesOrAWeekOldInstallPostNothing() {
        installedDaysAgo(8);
        assertEquals(0, receive("weekly", "false").size());
        assertEquals(0, receive("title", "news").size());
        installedDaysAgo(7);
        // Age and case change together here, so this shows only that the combination posts
        // nothing.
        assertEquals(0, receive("weekly", "TRUE").size());
    }
}
