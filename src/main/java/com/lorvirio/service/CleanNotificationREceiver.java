/*
 * Posts a reminder notification when a broadcast arrives while this app's own process is not in
 * the foreground and the stored "cleanup_reminder" integer is 0. onReceive stores the context in a
 * field before calling displayCustomNotification, which reads that field for the notification
 * service, the tap intent and the layout. The notification draws its icon, title and message
 * through a custom RemoteViews layout, and tapping it opens FirstActivity with an "m_type" extra.
 */
package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cytenia.utils.Utils;
import com.torteren.applock.apppasswordlock.FirstActivity;
import com.torteren.applock.apppasswordlock.R;

public class CleanNotificationREceiver extends BroadcastReceiver
{
    /**
     * Set in onReceive; displayCustomNotification reads it, so that method needs onReceive to have
     * run first on this instance.
     */
    Context context;
    public static boolean wasScreenOn = true;
    IntentFilter screenStateFilter;

    public void onReceive(Context context, Intent intent)
    {
        this.context = context;

        // getRunningTasks lists only this app's own tasks (API 21+), so whether this app is in
        // front is read from its own process state.
        ActivityManager.RunningAppProcessInfo foregroundTaskInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(foregroundTaskInfo);

        // Anything below foreground importance, such as background or cached, lets the reminder
        // through.
        if (foregroundTaskInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        {

            if (Utils.getIntegerFromUserDefaults(context, "cleanup_reminder") == 0)
            {
                // Id 569 fixes the notification slot, so a later reminder replaces the shown one
                // instead of stacking.
                displayCustomNotification("Scan now to keep safe", "Virus Defination Update", "",569);

            }
        }
    }

    public void displayCustomNotification(String message, String title, String text, int id)
    {
        int i = (int)System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, FirstActivity.class);
        intent.putExtra("m_type", "569");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal
        // intent is reused and its extras are replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only icon, tap action, priority and auto-cancel are set here; the visible title and text
        // come from the custom view attached below.
        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.iv_notification_icon).setContentIntent(contentIntent).setPriority(Notification.PRIORITY_MAX) .setAutoCancel(true).build();


        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.appicon);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            contentView.setTextColor(R.id.title,context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));
        }
        else
        {
            contentView.setTextColor(R.id.title,context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));
        }
        // Assigning the view after build makes the notification show the custom layout in place of
        // the standard content.
        notification.contentView = contentView;
        // Each OR adds one system default, so the notification uses the default lights, vibration
        // and sound together.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        mNotificationManager.notify(id, notification);
    }
}
