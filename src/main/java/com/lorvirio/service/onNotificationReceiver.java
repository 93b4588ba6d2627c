/*
 * Posts a standard notification inviting the user to try a new theme, but only when the broadcast
 * arrives while this app's process is not in the foreground. onReceive stores the context in a
 * field, then displayNotification uses it to build a notification titled with the app name whose
 * tap opens FirstActivity.
 */
package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torteren.applock.apppasswordlock.FirstActivity;
import com.torteren.applock.apppasswordlock.R;

public class onNotificationReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // getRunningTasks lists only this app's own tasks (API 21+), so whether this app is in
        // front is read from its own process state.
        ActivityManager.RunningAppProcessInfo foregroundTaskInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(foregroundTaskInfo);

        // Any importance other than foreground, such as background or cached, lets the
        // notification through.
        if (foregroundTaskInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                     displayNotification("Try With New Theme", context.getResources().getString(R.string.app_name), "", 88);
        }
    }

    public void displayNotification(String message, String title, String text, int id) {
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.appicon;
        CharSequence tickerText = message;
        Notification notification = new Notification(icon, tickerText, when);

        Intent intent = new Intent(context, FirstActivity.class);
        // The id becomes the "m_type" extra as text, so 88 is sent as "88".
        intent.putExtra("m_type", "" + id);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extras are ignored when matching PendingIntents, so with request code 0 this shares one
        // with other identical FirstActivity intents, and FLAG_UPDATE_CURRENT leaves the newest
        // "m_type" in it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.iv_notification_icon)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setContentText(message)
                .setColor(context.getResources().getColor(R.color.primaryColor))
                .setPriority(Notification.PRIORITY_MAX).setAutoCancel(true).build();

        mBuilder.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 88 fixes the slot, so a repeat broadcast replaces the shown notification instead of
        // adding another.
        mNotificationManager.notify(id, mBuilder);
    }
}
