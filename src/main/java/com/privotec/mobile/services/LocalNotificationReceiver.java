/*
 * When a scheduled broadcast arrives, builds a tap intent for the main activity's class that
 * carries every extra of the broadcast. It wraps that intent in an immutable PendingIntent and
 * makes sure the notification channel exists. It then posts the notification with the app's icon
 * and its label as the title. setMainActivity must have run in this process before the broadcast
 * arrives, because the activity's class is read from it.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a local notification the game scheduled; tapping it opens the game's activity with the notification's
 * extras (notification_id, notification_message, extra_params).
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "local_notifications";
    /**
     * Static, so it does not outlive the process; a broadcast delivered to a freshly started
     * process finds it null.
     */
    private static Activity sMainActivity;

    public static void setMainActivity(Activity mainActivity) {
        sMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("notification_id");
        String message = intent.getStringExtra("notification_message");

        Intent tapIntent = new Intent(context, sMainActivity.getClass());
        tapIntent.putExtras(intent);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context;
        // SINGLE_TOP reuses an instance already on top instead of stacking a new one.
        tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code and the notification id both come from id.hashCode(), so a repeated id
        // replaces its earlier notification, and FLAG_UPDATE_CURRENT refreshes that
        // PendingIntent's extras. A missing notification_id throws NullPointerException here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates its name, so repeating this on every
        // broadcast causes no error.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
        // setAutoCancel removes the notification once the user taps it.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id.hashCode(), notification);
    }
}
