/*
 * Runs as a foreground service that shows a low-importance notification and registers two
 * repeating daily broadcast alarms, one per receiver class. onStartCommand builds the
 * notification, creating its channel first on API 26 and later, and calls startForeground before
 * it hands each receiver intent to scheduleDaily with its own request code. START_STICKY asks the
 * system to recreate the service after it is killed, which runs onStartCommand and this whole
 * sequence again.
 */
package com.torteren.applock.apppasswordlock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lorvirio.service.CleanNotificationREceiver;
import com.lorvirio.service.onNotificationReceiver;

/**
 * Started beside AppService1; it schedules the two daily reminders, CleanNotificationREceiver and
 * onNotificationReceiver, which nothing else triggers.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from API 26, so it must call startForeground.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so doing
            // this on every start is harmless.
            NotificationChannel channel = new NotificationChannel("my_service",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, "my_service");
        } else {
            builder = new Notification.Builder(this);
        }
        // The notification id passed to startForeground must not be zero.
        startForeground(1, builder.setSmallIcon(R.drawable.iv_notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("App lock is running").build());

        // The same request code and intent replace an earlier alarm, so restarts do not add more.
        scheduleDaily(0, new Intent(this, CleanNotificationREceiver.class));
        scheduleDaily(1, new Intent(this, onNotificationReceiver.class));
        return START_STICKY;
    }

    private void scheduleDaily(int requestCode, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        // The first delivery is one full day after this call and then one every day, on wall-clock
        // time, with the device woken for it; from API 19 repeating alarms are inexact, so
        // deliveries can drift from exact 24-hour spacing.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
