/*
 * Keeps this app lock's stored package lists and its theme list in step with package installs and
 * removals, and restarts the polling service after boot. A full removal deletes the package's
 * locked row and its app-list row, marks a matching theme entry as not downloaded in the JSON list
 * kept in preferences, and falls back to the built-in theme when the removed package was the
 * active one. A full install adds the package to the app list as "system" or "user", adds or marks
 * a theme entry, and may show an overlay dialog offering to lock the new app; that dialog's lock
 * button writes the same two tables that removal clears. onReceive stores its context in a field
 * that the dialog, notification, bitmap and background task code all read, so those must run after
 * it.
 */
package com.lorvirio.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cytenia.object.ThemeData;
import com.cytenia.utils.DataBase;
import com.cytenia.utils.DataBaseNew;
import com.cytenia.utils.PrefUtils;
import com.cytenia.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.applock.apppasswordlock.FirstActivity;
import com.torteren.applock.apppasswordlock.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppInstallNotifyReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive; addMessageDailogue, displayNotification, getDrawable and
     * LockAsyncBackground all read it.
     */
    Context context;
    Gson gson = new Gson();
    /**
     * Theme list parsed from the JSON string in PrefUtils.getTheme, edited in place, then
     * serialised back with the same Gson instance.
     */
    ArrayList<ThemeData> appDatas;



    /**
     * Arms a repeating RTC_WAKEUP alarm that starts AppService1, first at the current time and
     * then every 500 ms, only on API 19 and up; any exception is swallowed. Request code 0 and
     * flags 0 give the same PendingIntent on every call, so calling again replaces the earlier
     * alarm instead of adding a second one.
     */
    public static void startAlaramService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent serviceIntent = new Intent(context, AppService1.class);
                PendingIntent pi =
                        PendingIntent.getService(context, 0, serviceIntent, 0);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 500, pi);
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("API123", "" + intent.getAction());
        this.context = context;
        String packageName = "";
        // An update sends a removal and then an addition, both marked as replacing; the app stays
        // installed, so its rows and its lock are kept.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);


        // Full removal only; the removal half of an update is skipped by the replacing check.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {

            Uri packageUri = intent.getData();
            // For a "package:" URI the scheme-specific part is the bare package name.
            packageName = packageUri.getEncodedSchemeSpecificPart();

            DataBase db = new DataBase(context);
            db.open();
            // Deletes only the locked rows (flag 1) for this package; the name is quoted with
            // sqlEscapeString because it is joined into the where clause as text.
            db.delete("getapppackage", "packagename=" + DatabaseUtils.sqlEscapeString(packageName) + " and " + "flag=" + 1);
            db.close();

            DataBaseNew db1 = new DataBaseNew(context);
            db1.open();
            db1.delete(packageName);
            db1.close();
            // A contains test, so any package whose name includes the theme prefix string is
            // treated as a theme.
            if (packageName.contains(context.getResources().getString(R.string.theme_packagename))) {
                ThemeData data = new ThemeData();
                // The anonymous TypeToken subclass keeps the generic type List<ThemeData>, so Gson
                // builds ThemeData elements rather than plain maps.
                Type type = new TypeToken<List<ThemeData>>() {
                }.getType();
                // An empty stored string means no theme list exists yet; in that case nothing is
                // parsed or written back.
                if (!PrefUtils.getTheme(context).equals("")) {
                    appDatas = gson.fromJson(PrefUtils.getTheme(context), type);
                    data.setPackagename(packageName);
                    // indexOf compares with ThemeData.equals against a probe that carries only the
                    // package name.
                    if (appDatas.indexOf(data) != -1) {
                        int index = appDatas.indexOf(data);
                        // The entry is swapped for a copy with is_download false at the same
                        // index, so the order of the saved list is unchanged.
                        ThemeData data1 = new ThemeData();
                        data1.setIs_download(false);
                        data1.setBanner_img(appDatas.get(index).getBanner_img());
                        data1.setBanner_name(appDatas.get(index).getBanner_name());
                        data1.setPackagename(appDatas.get(index).getPackagename());
                        data1.setTheme_id(appDatas.get(index).getTheme_id());
                        appDatas.remove(index);
                        appDatas.add(index, data1);
                    }
                    Log.e("TAG", "---------------App Install Notify onReceive IF------------------\n" + gson.toJson(appDatas));
                    PrefUtils.setTheme(context, gson.toJson(appDatas));
                }

                // When the removed theme is the active one, the background task resets the theme
                // settings to this app's own package and default images.
                String pak = Utils.getThemeType(context, "theme_type");
                if (pak.equals(packageName)) {
                    new LockAsyncBackground(packageName).execute();
                }

            }


        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
            // Stays "" when the package cannot be looked up, so the dialog then reads "Lock ?".
            String appName = "";

            Uri packageUri = intent.getData();
            packageName = packageUri.getEncodedSchemeSpecificPart();

            Drawable d = null;
            ApplicationInfo ai = null;
            try {
                // If the package is not found, ai and d stay null; the later code handles a null
                // ai, and the dialog shows no icon.
                ai = context.getPackageManager().getApplicationInfo(packageName, 0);
                d = context.getPackageManager().getApplicationIcon(ai);
                appName = (String) context.getPackageManager().getApplicationLabel(ai);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();


            }

            Intent intentc = new Intent("android.intent.action.MAIN");
            intentc.addCategory("android.intent.category.HOME");
            // Resolves the default home launcher; the launcher itself is never added to the app
            // list.
            String currentHomePackage = context.getPackageManager().resolveActivity(intentc, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

            if (!packageName.equals(currentHomePackage)) {
                DataBaseNew db = new DataBaseNew(context);
                db.open();
                if (ai != null) {
                    // Either system flag makes the row "system"; any other flags, or a missing
                    // ApplicationInfo, make it "user". Apostrophes in the label are replaced by
                    // "^" before the insert.
                    if ((ai.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP |
                            ApplicationInfo.FLAG_SYSTEM)) > 0) {
                        db.inserAppList(packageName, "0", appName.replaceAll("'", "^"), "1", "system");
                    } else {
                        db.inserAppList(packageName, "0", appName.replaceAll("'", "^"), "1", "user");
                    }
                } else {
                    db.inserAppList(packageName, "0", appName.replaceAll("'", "^"), "1", "user");
                }
                db.close();
            }


            // Same theme test as the removal path, here marking or adding the theme as downloaded.
            if (packageName.contains(context.getResources().getString(R.string.theme_packagename))) {
                Log.e("packagename", "true" + packageName);
                ThemeData data1;
                ThemeData data = new ThemeData();
                Type type = new TypeToken<List<ThemeData>>() {
                }.getType();
                if (!PrefUtils.getTheme(context).equals("")) {
                    appDatas = gson.fromJson(PrefUtils.getTheme(context), type);
                    data.setPackagename(packageName);
                    // A known theme keeps its banner, name and id and is only flagged as
                    // downloaded.
                    if (appDatas.indexOf(data) != -1) {
                        int index = appDatas.indexOf(data);
                        data1 = new ThemeData();
                        data1.setIs_download(true);
                        data1.setBanner_img(appDatas.get(index).getBanner_img());
                        data1.setBanner_name(appDatas.get(index).getBanner_name());
                        data1.setPackagename(appDatas.get(index).getPackagename());
                        data1.setTheme_id(appDatas.get(index).getTheme_id());
                        appDatas.remove(index);
                        appDatas.add(index, data1);
                        Log.e("TAG", "---------------App Install Notify onReceive ELSE IF--IF--IF------------------\n" + gson.toJson(appDatas));

                    } else {
                        // An unknown theme gets the fixed id "1" and banner name "banner"; it is
                        // added only when the package has a bitmap drawable named "banner",
                        // otherwise the list is saved unchanged.
                        data1 = new ThemeData();
                        data1.setIs_download(true);
                        data1.setBanner_img("banner");
                        data1.setBanner_name(appName);
                        data1.setTheme_id("1");
                        data1.setPackagename(packageName);
                        Log.e("data added", "true");

                        Bitmap banner = getDrawable(packageName, "banner");
                        if (banner != null) {
                            appDatas.add(data1);
                            Log.e("TAG", "---------------App Install Notify onReceive ELSE IF--IF--ELSE------------------\n" + gson.toJson(appDatas));
                        }

                    }

                    Log.e("TAG", "---------------App Install Notify onReceive ELSE IF------------------\n" + gson.toJson(appDatas));
                    PrefUtils.setTheme(context, gson.toJson(appDatas));
                } else {
                    // With no stored list, one is seeded with this app's default theme (id "0")
                    // first. For example, the first theme installed that has a banner yields a
                    // two-entry list, default then new theme; without a banner only the default is
                    // saved.
                    appDatas = new ArrayList<ThemeData>();
                    data1 = new ThemeData();
                    data1.setPackagename(context.getPackageName());
                    data1.setTheme_id("0");
                    data1.setBanner_name("default");
                    data1.setBanner_img(context.getString(android.R.string.cancel));
                    data1.setIs_download(true);
                    appDatas.add(data1);
                    data1 = new ThemeData();
                    data1.setIs_download(true);
                    data1.setBanner_img("banner");
                    data1.setBanner_name(appName);
                    data1.setTheme_id("1");
                    data1.setPackagename(packageName);
                    Log.e("data added", "true");

                    Bitmap banner = getDrawable(packageName, "banner");
                    if (banner != null) {
                        appDatas.add(data1);
                        Log.e("TAG", "---------------App Install Notify onReceive ELSE IF--ELSE------------------\n" + gson.toJson(appDatas));

                    }
                    Log.e("TAG", "---------------App Install Notify onReceive ELSE------------------\n" + gson.toJson(appDatas));
                    PrefUtils.setTheme(context, gson.toJson(appDatas));
                }
            }


            // Records whether the first path showed the prompt, so the second path cannot show it
            // a second time.
            boolean asked = false;
            // The first path needs all of: not this app, a non-empty stored "pin",
            // "new_app_reminder" equal to 0, API 23 or later, overlay permission, a non-theme
            // package and "app_install_alert" not 0. Below API 23 only the second path can prompt.
            if (!(packageName.equalsIgnoreCase(context.getPackageName()))) {
              if (!(Utils.getFromUserDefaults(context, "pin").equals(""))) {
                    if (Utils.getIntegerFromUserDefaults(context, "new_app_reminder") == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(context)) {
                                if (!packageName.contains(context.getResources().getString(R.string.theme_packagename))) {
                                    if(Utils.getIntegerFromUserDefaults(context,"app_install_alert")!=0) {
                                    addMessageDailogue(packageName, appName, d);
                                    asked = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A second path to the same prompt, taken only when the first did not ask and an
            // overlay may be drawn.
            if (!asked && Utils.getIntegerFromUserDefaults(context, "app_install_alert") == 1
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {

                if (!packageName.equals(context.getPackageName())) {

                    // getMyMemoryState fills in the importance of this app's own process.
                    ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(foreground);
                    // The prompt is skipped while this app is in the foreground.
                    if (foreground.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        addMessageDailogue(packageName, appName, d);
                }
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            // Above API 25 a background start must use startForegroundService, which AppService1
            // answers by calling startForeground in onCreate.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                context.startForegroundService(new Intent(context, AppService1.class));
            } else {
                context.startService(new Intent(context, AppService1.class));
            }
            // The alarm is armed in addition to the direct start.
            startAlaramService(context);
        }
    }

    /**
     * Shows the "Lock <app>?" prompt from a receiver context, which has no activity window, so the
     * dialog window is given an overlay type: TYPE_APPLICATION_OVERLAY from API 26,
     * TYPE_SYSTEM_ALERT before. Callers check overlay permission first.
     */
    private void addMessageDailogue(final String packagename, String appName, Drawable d) {
        final Dialog dialog = new Dialog(context);
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The window type must be set before show for the dialog to be attached as an overlay.
        dialog.getWindow().setType(LAYOUT_FLAG);
        dialog.setContentView(R.layout.dailogue_addmessage);
        TextView tvappname = (TextView) dialog.findViewById(R.id.tvAppNmae);
        TextView tvlater = (TextView) dialog.findViewById(R.id.tvlater);
        TextView tvlock = (TextView) dialog.findViewById(R.id.tvlovck);

        ImageView iv = (ImageView) dialog.findViewById(R.id.ivappicon);
        iv.setImageDrawable(d);


        tvappname.setText("Lock " + appName + "?");
        tvlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Later" only closes the dialog; nothing is stored, so the app stays unlocked.
                dialog.dismiss();
            }
        });
        tvlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking adds a flag-1 row to getapppackage, the table AppService1 scans each
                // second, and marks the app-list row with "1".
                ContentValues contentValues = new ContentValues();
                contentValues.put("packagename", packagename);
                contentValues.put("flag", "1");
                DataBase dp = new DataBase(context);
                dp.open();
                dp.insert("getapppackage", contentValues);
                dp.close();
                DataBaseNew db = new DataBaseNew(context);
                db.open();
                db.updateAppList(packagename, "1");
                db.close();

                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Posts a high-priority notification with a custom layout that opens FirstActivity with extra
     * m_type "12". code is the notification id, so a later call with the same code replaces the
     * shown notification.
     */
    public void displayNotification(String message, String title, String content_text, int code) {

        final long when = System.currentTimeMillis(); // notification time
        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, FirstActivity.class);
        intent.putExtra("m_type", "12");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent whose
        // extras are refreshed.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        @SuppressLint("RestrictedApi")
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.iv_notification_icon)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();


        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.appinstall_custom_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.appicon);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, message);
        // Both branches set the same black text colour on title and text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentView.setTextColor(R.id.title, context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));

        } else {
            contentView.setTextColor(R.id.title, context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));

        }
        // Assigning contentView after build replaces the standard layout with the custom one.
        notification.contentView = contentView;

        // Lights, vibration and sound are OR'd into the defaults bit mask, keeping any bits
        // already set.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify(code, notification);


    }

    /**
     * Returns the named drawable from another package as a bitmap. It returns null when the
     * package or resource is missing, or the resource is no bitmap.
     */
    public Bitmap getDrawable(String packagename, String drawableName) {
        Bitmap bm = null;
        try {
            // Throws NameNotFoundException when the package is not installed, which the catch
            // turns into a null result.
            Resources resources = context.getPackageManager().getResourcesForApplication(packagename);
            // getIdentifier returns 0 when no drawable has that name; bm then stays null.
            int resId = resources.getIdentifier(drawableName, "drawable", packagename);
            Log.d("tag", "resID = " + resId);
            if (resId != 0)
                bm = ((BitmapDrawable) resources.getDrawable(resId)).getBitmap();

            Log.d("tag", "resID = " + resId);

        } catch (PackageManager.NameNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Resets the stored theme to this app's own package, the wallpaper name to applock_0, and the
     * digit and pattern backgrounds to the applock_0 bitmap.
     */
    public class LockAsyncBackground extends AsyncTask<Void, String, Void> {
        String packagename;

        LockAsyncBackground(String packagename) {
            this.packagename = packagename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Utils.saveThemeType(context, "theme_type", context.getPackageName());
            Utils.saveWallPaperName(context, "wallpapaer_name", context.getResources().getResourceEntryName(R.drawable.applock_0));
            // Bitmap decoding and saving run in doInBackground, off the main thread.
            Utils.saveBitmap(context, "digit_bg", BitmapFactory.decodeResource(context.getResources(), R.drawable.applock_0));
            Utils.saveBitmap(context, "pattern_bg", BitmapFactory.decodeResource(context.getResources(), R.drawable.applock_0));

            return null;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }
}
