/*
 * Receives Firebase Cloud Messaging data messages and shows a weekly-report notification for those
 * that qualify. A message qualifies when its "weekly" entry equals "true" ignoring case, the app
 * was installed more than seven days ago and push is enabled, as reported by AppUtils. A
 * qualifying message produces a notification that opens WeeklyReportActivity, and the receipt is
 * logged to Firebase Analytics as a "PUSH" event of type "weekly". All other messages are ignored,
 * and token refreshes are only logged.
 */
package com.brarono.pooplog.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.WeeklyReportActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.helpers.AppUtils;

public class ReceiverFirebasePush extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        String weeklyValue = data.get("weekly");

        // Every condition must hold; a missing key or a value such as "yes" drops the message
        // without any notification or analytics event.
        if(data.size() > 0 && weeklyValue != null && weeklyValue.equalsIgnoreCase("true") && AppUtils.getDaysSinceInstall(this) > 7 && AppUtils.isPushEnabled(this)) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = null;
            String id = "999";
            CharSequence name = "weekly report reminder";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notification channels exist only from API 26. Re-creating the same id on later
            // messages does not add a second channel, and on older versions the builder's channel
            // id has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel(id, name, importance);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Building the parent stack means Back from the report returns to the activity's
            // declared parent instead of leaving the app.
            stackBuilder.addNextIntentWithParentStack(new Intent(this, WeeklyReportActivity.class));

            PendingIntent contentPendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSmallIcon(R.drawable.ic_launcher_alert)
                .setContentTitle("Your weekly report is ready")
                .setContentIntent(contentPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

            if (notificationManager != null) {
                // The fixed id 1 makes each new weekly push replace the previous notification
                // rather than stack beside it.
                notificationManager.notify(1, builder.build());
            }

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("type", "weekly");
            analytics.logEvent("PUSH", bundle);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is neither stored nor sent anywhere here.
        Log.d("", "Refreshed token");
    }
}
