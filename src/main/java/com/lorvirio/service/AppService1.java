/*
 * Long-running service that checks the foreground app once a second and launches the lock screen
 * chosen by the "login_type" setting when that app has a row in the getapppackage table. A worker
 * thread started in onCreate does the polling. The keys "Lock" and "LockPackage" in the "pref"
 * preferences record that a prompt was already shown; seeing the home launcher in front sets
 * "Lock" to "False" so the next visit prompts again. On API 26 and up the service goes foreground
 * at once; onDestroy stops the thread through the destroyed flag and starts the service again.
 */
package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cytenia.utils.Constant;
import com.cytenia.utils.DataBase;
import com.cytenia.utils.Utils;
import com.welridor.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;
import com.torteren.applock.apppasswordlock.LockActivity;
import com.torteren.applock.apppasswordlock.R;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppService1 extends Service {
    static final String MY_ACTION = "MY_ACTION";
    Handler handler = new Handler();
    ActivityManager activityManager;
    Context context;
    Context mcontext;
    private static final int REQ_ENTER_PATTERN = 2;
    char[] patterndata;
    // Set in onDestroy; ends this instance's polling thread.
    volatile boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both context fields point at the service itself, so either can be used for preferences
        // and activity starts.
        mcontext = context = this;
        // From API 26 this service is started with startForegroundService, so it must call
        // startForeground promptly. The id is the current time mod 10000 plus one, giving a value
        // from 1 to 10000 (startForeground refuses 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // For example, a time ending in 4567 ms gives 4567 + 1 = 4568.
            int messageId = (int) (System.currentTimeMillis() % 10000) + 1;

            // The notification needs a channel there; MyService's is shared.
            NotificationChannel channel = new NotificationChannel("my_service",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification status = new Notification.Builder(this, "my_service").build();
            startForeground(messageId, status);
        }
        // Polling sleeps each second, so it runs on its own thread, not the main thread.
        Thread t = new Thread(new LockerThread());
        t.start();
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    
    class LockerThread implements Runnable {
        Intent pwdIntent;
        
        public LockerThread() {
            
        }
        
        @Override
        public void run() {
            while (!destroyed) {
                // Rebuilt on each pass, so a changed "login_type" takes effect on the next poll: 0
                // gives LockActivity, 1 PatternLockActivity, 3 GestureLockActivity.
                pwdIntent = null;
                
                if (Utils.getIntegerFromUserDefaults(mcontext, "login_type") == 0) {
                    pwdIntent = new Intent(AppService1.this, LockActivity.class);
                } else if (Utils.getIntegerFromUserDefaults(mcontext, "login_type") == 1) {

                    pwdIntent = new Intent(mcontext, PatternLockActivity.class);
                } else if (Utils.getIntegerFromUserDefaults(mcontext, "login_type") == 3) {
                    pwdIntent = new Intent(mcontext, GestureLockActivity.class);
                }
                
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


                ActivityManager mActivityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
                String foregroundActivity = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From API 21 the foreground package comes from usage stats; earlier it is the
                    // top activity of the first running task.
                    foregroundActivity = printForegroundTask();
                } else {
                    foregroundActivity = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A null result ends the polling loop for good and sets
                    // Constant.app_permission to 1; otherwise it is set to 0.
                    if (!Checkforpackagename(foregroundActivity)) {
                        Constant.app_permission = 1;
                        break;

                    } else {
                        Constant.app_permission = 0;
                    }
                }

                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                String currentHomePackage = mcontext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
                // Runs before the table scan, so returning to the launcher clears "Lock" before
                // the next locked app is checked.
                compareForHomeButton2(currentHomePackage, foregroundActivity);
                Cursor cursor1;
                DataBase db;

                if (getpreferences("Lock").equalsIgnoreCase("True")) {

                    db = new DataBase(context);
                    db.open();
                    cursor1 = db.fetchAll("getapppackage");
                    cursor1.moveToFirst();
                } else {


                    db = new DataBase(context);
                    db.open();
                    cursor1 = db.fetchAll("getapppackage");
                    cursor1.moveToFirst();

                }


                // Rows are scanned from the first; the package match ignores case.
                if (cursor1 != null && cursor1.getCount() > 0 && cursor1.moveToFirst()) {
                    do {
                        if ((foregroundActivity.equalsIgnoreCase(cursor1.getString(cursor1.getColumnIndex("packagename"))))
                                ) {

                            // "Lock" set to "True" means a prompt was already shown for "LockPackage"
                            // since the home screen was last seen. This stops the lock screen from
                            // being launched once per poll.
                            if (!getpreferences("Lock").equalsIgnoreCase("True")
                                    || !foregroundActivity.equalsIgnoreCase(getpreferences("LockPackage"))) {

                                SavePreferences("Lock", "True");
                                SavePreferences("LockPackage", foregroundActivity);

                                // The lock screen is launched only while "valid_edapplock" is 0;
                                // the "Packagename" extra tells it which app was opened.
                                if (Utils.getIntegerFromUserDefaults(AppService1.this, "valid_edapplock") == 0) {
                                    pwdIntent.putExtra("Packagename", foregroundActivity);
                                    AppService1.this.mcontext.startActivity(pwdIntent);
                                }
                            }

                            // Stops at the first matching row, so duplicate rows for one package
                            // never launch the screen twice in one pass.
                            break;
                        }


                    } while (cursor1.moveToNext());

                    cursor1.close();
                    db.close();

                    // Cursor and database are closed before the one-second sleep in both branches,
                    // so none stay open between polls.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    cursor1.close();
                    db.close();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }


    
    /**
     * Returns true for any non-null object; only null gives false.
     */
    public boolean Checkforpackagename(Object object) {
        if (object == null) {
            return false;
        } else {
            return true;
        }
       
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * commit writes synchronously, so the next poll reads the new value.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = mcontext.getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    private String getpreferences(String key) {
        SharedPreferences prefs = mcontext.getSharedPreferences("pref", MODE_PRIVATE);
        // The default is "0", so before the first write "Lock" equals neither "True" nor "False".
        return prefs.getString(key, "0");
    }
    
    /**
     * When the launcher is in front, sets "Lock" to "False" (writing only if it is not already
     * "False") and returns true; the poll loop ignores the result.
     */
    public boolean compareForHomeButton2(String currentHomePackage, String foregroundActivity) {
        boolean statusOfCompareForHomeButton2 = false;
        
        if (currentHomePackage.equals(foregroundActivity)) {
            if (!getpreferences("Lock").equalsIgnoreCase("False"))
                SavePreferences("Lock", "False");
            statusOfCompareForHomeButton2 = true;
            Log.e("current home page set", "true");
        }
        return statusOfCompareForHomeButton2;
    }

    /**
     * Queries daily usage stats for the last 1000 * 1000 = 1,000,000 ms (about 16.7 minutes), keys
     * them by last use time in a TreeMap and returns the package with the latest time. Entries
     * with equal times overwrite one another. Returns the string "NULL" when no stats come back.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            currentApp = am.getRunningAppProcesses().get(0).processName;
        }

        Log.e("AppService1", "Current App in foreground is: " + currentApp);

        return currentApp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The old polling thread sees this flag at its next loop check and exits.
        destroyed = true;


        // The service starts itself again, through startForegroundService on API 26 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.startService(new Intent(this, AppService1.class));
        }else {
            startForegroundService(new Intent(this, AppService1.class));
        }
    }
}
