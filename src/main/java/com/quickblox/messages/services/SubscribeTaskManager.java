/*
 * Schedules SubscribeService to start one minute later, as a retry, with a boolean subscribe
 * extra.
 */
package com.quickblox.messages.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Retries: starts SubscribeService later, to subscribe ("extraSubscribeTask") or unsubscribe.
 */
public class SubscribeTaskManager {
    private static final long RETRY_DELAY_MILLIS = 60 * 1000;

    public static void schedule(Context context, String task) {
        Intent intent = new Intent(context, SubscribeService.class);
        // Any task name other than "extraSubscribeTask" gives false, that is, an unsubscribe.
        intent.putExtra("extraSubscribe", "extraSubscribeTask".equals(task));
        // The request code comes from the task's hash, which keeps subscribe and unsubscribe
        // alarms apart. Scheduling the same task again reuses its PendingIntent, so the new alarm
        // replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getService(context, task.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RETRY_DELAY_MILLIS,
                pendingIntent);
    }
}
