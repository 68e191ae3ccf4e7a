package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.inject.Singleton;

/** Schedules the game's local notifications: an alarm that has the receiver class post the notification. */
@Singleton
public class LocalNotificationService {

    private Activity mMainActivity;
    private Class<?> mReceiverClass;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setLocalNotificationReceiverClass(Class<?> receiverClass) {
        mReceiverClass = receiverClass;
    }

    public void scheduleLocalNotification(String id, String message, String params, int seconds) {
        Intent intent = new Intent(mMainActivity, mReceiverClass);
        intent.putExtra("notification_id", id);
        intent.putExtra("notification_message", message);
        intent.putExtra("extra_params", params);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mMainActivity, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, pendingIntent);
    }
}
