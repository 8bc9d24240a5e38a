/*
 * Posts the reminder notification each time the alarm broadcast arrives. It first makes sure the
 * channel exists; tapping the notification opens MainActivity.
 */
package com.brarono.pooplog.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.MainActivity;

/**
 * Fired by the daily reminder alarm that ReminderScheduler sets; posts the reminder.
 */
public class ReceiverNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "reminder";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8 on. Creating one that already exists with the same id
            // leaves it as it is, so repeating this on each alarm changes nothing.
            manager.createNotificationChannel(new NotificationChannel(id, context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // FLAG_IMMUTABLE is required for pending intents from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                .setSmallIcon(R.drawable.ic_launcher_alert)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The id is fixed at 2, so a new reminder replaces one still showing instead of stacking.
        manager.notify(2, builder.build());
    }
}
