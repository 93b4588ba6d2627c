/*
 * Polls every 500 ms for the app in the foreground and launches a lock screen when that app is in
 * the locked set. onCreate loads the locked package names from the database once; onStartCommand
 * starts a Timer whose task calls IsOpenLockeScreen. While the ServicePreference unlock flag is
 * false, a locked foreground app opens the lock activity chosen by "login_type" and is remembered
 * in mLastPackageName. While it is true, the flag is reset once the foreground moves to an app
 * other than that package and this app. Any action other than "START" stops the timer and the
 * service.
 */
package com.lorvirio.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.cytenia.utils.DataBase;
import com.cytenia.utils.Utils;
import com.welridor.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;
import com.torteren.applock.apppasswordlock.LockActivity;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class lollipopservice extends Service
{
    Context mcontext;
    ServicePreference servicePreference;
    /**
     * Static, so the value outlives a single service instance within the process.
     */
    public static String mLastPackageName = null;
    HashMap<String, Boolean> mLockedPackages;

    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;
        servicePreference = new ServicePreference(getApplicationContext());
        mLockedPackages = new HashMap<>();
        // Loaded only here, so packages added to the database later are seen only after the
        // service is created again.
        mLockedPackages = GetLockApps();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        // The intent is null when the system restarts a sticky service, and the catch plus the
        // default below treat that as "START".
        try {
            action = intent.getStringExtra("action");
        } catch (Exception e) {

        }

        if (action == null) {
            action = "START";
        }
        if (action.equalsIgnoreCase("START")) {
            System.out.println("=======Timertask==" + time);
            // The null check keeps repeated start commands from adding a second timer.
            if (time == null) {
                time = new Timer();
                // First tick after 500 ms, then every 500 ms on the Timer's own thread.
                time.scheduleAtFixedRate(new Timertask(), 500, 500);
            }
        } else {
            Stoptimerservice();
        }
        Log.e("==>", "START_STICKY");
        return START_STICKY;
    }


    Timer time;

    /**
     * Acts only while a timer exists, so a second stop request does nothing.
     */
    public void Stoptimerservice() {
        try {
            if (time != null) {
                time.cancel();
                time.purge();
                time = null;
                stopService(new Intent(getApplicationContext(), lollipopservice.class));
            }
        } catch (Exception e)
        {

        }
    }

    public class Timertask extends TimerTask
    {
        @Override
        public void run()
        {
            IsOpenLockeScreen();
        }
    }

    public void IsOpenLockeScreen()
    {
        try {
            // False means locking is active, so each tick with a locked app in front starts the
            // lock activity again.
            if (!servicePreference.GetLockUnlockOrNot()) {
                String PackageName = printForegroundTask();
                System.out.println("======>>>><<<<<====" + PackageName);
                if (PackageName != null) {

                    if (mLockedPackages.size() > 0) {

                        if (mLockedPackages.containsKey(PackageName)) {
                            Intent mnt = GetIntent();
                            if (mnt != null) {
                                mnt.putExtra("Packagename", PackageName);
                                mnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mnt);
                            }
                            // Recorded even when GetIntent returns null, so the unlock branch
                            // still compares against it.
                            mLastPackageName = PackageName;
                        }
                    }
                }
            } else {
                String PackageName = printForegroundTask();
                System.out.println("=====Unlockk**************=========" + mLastPackageName + "====" + PackageName);
                if (mLastPackageName != null) {
                    // Example: last locked app "com.a". Foreground "com.b" resets the flag, while
                    // "com.a" or this app's own package keeps it.
                    if (!mLastPackageName.equalsIgnoreCase(PackageName) && !PackageName.equalsIgnoreCase(getPackageName())) {
                        servicePreference.SetLockUnlock(false);
                        System.out.println("=====Unlockk=========");
                    }
                } else {
                    // With no locked app recorded, an unlock flag is cleared on the next tick.
                    servicePreference.SetLockUnlock(false);
                }
            }
        } catch (Exception e)
        {

        }
    }

    private String printForegroundTask()
    {
        // The literal "NULL" is returned when no usage stats come back, so callers never get Java
        // null from this path.
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // 1000 * 1000 ms looks back 1,000,000 ms, about 16.7 minutes; apps not used in that
            // window are not candidates.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0)
            {
                // Keyed by last-used time, so lastKey gives the most recent app; equal timestamps
                // keep only the last entry put.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList)
                {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        }
        else
        {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Before Lollipop, the top activity of the first running task names the foreground
                // app.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                currentApp = tasks.get(0).topActivity.getPackageName();
                return currentApp;
        }

        return currentApp;
    }

    /**
     * "login_type" 0 gives LockActivity with "num" set to "4", 1 gives PatternLockActivity, 3
     * gives GestureLockActivity; any other value returns null and nothing is launched.
     */
    public Intent GetIntent()
    {
        Intent mnt = null;
        if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 0)
        {
            mnt = new Intent(getApplicationContext(), LockActivity.class);
            Bundle bb = new Bundle();
            bb.putString("num", "4");
            mnt.putExtras(bb);
        }
        else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 1)
        {
            mnt = new Intent(getApplicationContext(), PatternLockActivity.class);
        }
        else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 3)
        {
            mnt = new Intent(getApplicationContext(), GestureLockActivity.class);
        }
        return mnt;
    }


    /**
     * Each "packagename" row from "getapppackage" becomes a key, so duplicate rows collapse into
     * one entry; an exception leaves whatever rows were read before it.
     */
    public HashMap<String, Boolean> GetLockApps() {

        HashMap<String, Boolean> lockedPackages = new HashMap<>();

        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        try
        {
            Cursor cs = dataBase.fetchAll("getapppackage");

            if (cs != null) {
                if (cs.getCount() > 0) {
                    // The count check makes moveToFirst succeed, so the do-while reads the first
                    // row before advancing.
                    cs.moveToFirst();
                    do {
                        String PackageName = cs.getString(cs.getColumnIndex("packagename"));
                        lockedPackages.put(PackageName, true);
                    }
                    while (cs.moveToNext());
                }
                cs.close();
            }
        } catch (Exception e) {

        }
           // Closed outside the try block so the database is released even after an exception.
           dataBase.close();
        return lockedPackages;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so no lock screen is launched after the service is gone.
        if (time != null) {
            time.cancel();
        }
    }

}
