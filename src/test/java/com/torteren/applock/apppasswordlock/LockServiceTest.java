/*
 * Drives the app's background lock services and broadcast receivers under Robolectric. Shadows
 * fake the home app, the usage-stats history that names the foreground app, this process's
 * importance, installed packages and alarms. Each test builds state through the helpers (lockApp,
 * show, install, ownProcess), then starts a service or delivers an intent. It then waits on what
 * can be observed: started activities, the "Lock" preference, database rows, notifications, or the
 * result data of an ordered broadcast. AppService1 polls on its own thread, so the helpers
 * synchronise on its per-poll log lines through waitFor. stopPolling feeds it a null foreground
 * app to end that thread and resets the static Constant.app_permission.
 */
package com.torteren.applock.apppasswordlock;

import android.app.*;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.object.ThemeData;
import com.cytenia.utils.*;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvirio.service.*;
import com.patternlock.activity.PatternLockActivity;
import com.welridor.lock.GestureLockActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The lock services and the receivers, on a phone with a home app in front and com.bank locked. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /**
     * HOME is registered as the launcher in setUp, BANK is locked for every test, CHAT starts
     * unlocked, and THEME is the package installed in the theme test.
     */
    static final String HOME = "com.launcher", BANK = "com.bank", CHAT = "com.chat", THEME = "com.torteren.applocktheme.blue";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Bumped by each show call so every usage record gets a later last-used time than the one
     * before, even within the same millisecond.
     */
    long used;
    /**
     * Set once AppService1's poll thread has been started, so stopPolling knows it must end that
     * thread.
     */
    boolean polling;

    @Before
    public void setUp() {
        // Makes HOME the package that resolves for the home intent.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Foreground-service importance is the default here; the reminder test raises it to
        // IMPORTANCE_FOREGROUND to stop notification 88 being posted.
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        // Every test starts with BANK locked and HOME as the most recently used app.
        lockApp(BANK);
        show(HOME);
    }

    void lockApp(String pkg) {
        // The row goes into table getapppackage with packagename and flag "1"; rows() later reads
        // column 1 of this table to list the locked packages.
        ContentValues row = new ContentValues();
        row.put("packagename", pkg);
        row.put("flag", "1");
        DataBase db = new DataBase(app);
        db.open();
        db.insert("getapppackage", row);
        db.close();
    }

    /** This app's process state, as the receivers read it. */
    void ownProcess(int importance) {
        // This single entry replaces the whole running-process list, so a receiver asking the
        // ActivityManager sees only this app's importance.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        own.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
    }

    /** Usage stats name pkg as the app used last. */
    void show(String pkg) {
        // lastTimeUsed is now - 9999 + used. With used at 1 and then 2, two calls in the same
        // millisecond give now-9998 and now-9997, so the later call wins. Passing null gives a
        // record with no package name.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now - 9999 + ++used).build());
    }

    static boolean waitFor(BooleanSupplier done) {
        // Checks every 20 ms up to 300 times, so it gives up after about six seconds; the check
        // after the loop reports whether the condition came true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) LockSupport.parkNanos(20_000_000);
        return done.getAsBoolean();
    }

    /** AppService1's thread logs the foreground app once per poll. */
    void polls(int n) {
        // The target is taken from the log count before waiting, so n counts only polls that begin
        // after this call.
        int target = ShadowLog.getLogsForTag("AppService1").size() + n;
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("AppService1").size() >= target));
    }

    /** Brings pkg to the front while AppService1's thread sleeps between polls. */
    void toFront(String pkg) {
        polls(1);
        show(pkg);
    }

    boolean lock(String value) {
        // The default "" never equals "True" or "False", so this waits until a service has written
        // the key at least once.
        return waitFor(() -> app.getSharedPreferences("pref", 0).getString("Lock", "").equals(value));
    }

    Intent started() {
        // Peeking waits without consuming; getNextStartedActivity then removes the intent, so a
        // later assertNull sees only starts made after this one.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    static String name(Intent intent) {
        // getShortClassName gives ".LockActivity" for classes under the app's package and the full
        // name for other classes, such as com.lorvirio.service.AppService1.
        return intent.getComponent().getShortClassName();
    }

    void startAppService1() {
        // create() starts the poll thread. Waiting until Lock reads "False" ensures the service
        // has polled before a test changes the foreground app.
        Robolectric.buildService(AppService1.class).create();
        polling = true;
        assertTrue(lock("False"));
    }

    /** The poll loop ends when the foreground app reads as null. */
    @After
    public void stopPolling() {
        if (polling) {
            // The thread ends once it reads a null foreground app and sets Constant.app_permission
            // to 1. That field is static, so it is put back to 0 for the next test.
            toFront(null);
            assertTrue(waitFor(() -> Constant.app_permission == 1));
            Constant.app_permission = 0;
        }
    }

    @Test
    public void appService1LocksListedAppOncePerVisitHome() {
        // First visit: BANK in front starts LockActivity naming BANK and sets Lock to True; two
        // more polls with BANK still in front start nothing more.
        startAppService1();
        toFront(BANK);
        Intent lockScreen = started();
        assertEquals(".LockActivity", name(lockScreen));
        assertEquals(BANK, lockScreen.getStringExtra("Packagename"));
        assertTrue(lock("True"));
        polls(2);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Going home resets Lock to False; CHAT is not in the locked table, so bringing it forward
        // starts nothing.
        toFront(HOME);
        assertTrue(lock("False"));
        toFront(CHAT);
        polls(2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appService1AsksBeforeHomeIsSeenAndForEachLockedApp() {
        // BANK is already in front before the service is created, so no home screen has been seen
        // yet; CHAT is locked as well.
        lockApp(CHAT);
        show(BANK);
        AppService1 service = Robolectric.buildService(AppService1.class).create().get();
        polling = true;
        // The service runs in the foreground, and its notification's channel must already exist on
        // the NotificationManager.
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
        assertEquals(BANK, started().getStringExtra("Packagename"));
        // Moving from one locked app straight to another, with no home between, asks again for
        // CHAT.
        toFront(CHAT);
        assertEquals(CHAT, started().getStringExtra("Packagename"));
        polls(2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appService1StopsPollingWhenDestroyed() {
        // polling stays false because destroy itself must end the thread. After it, BANK comes
        // forward and 2.5 s pass without a lock screen.
        ServiceController<AppService1> service = Robolectric.buildService(AppService1.class).create();
        assertTrue(lock("False"));
        polls(1);
        service.destroy();
        show(BANK);
        LockSupport.parkNanos(2_500_000_000L);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appService1PicksScreenByLoginTypeAndHonoursLockOff() {
        // login_type 1 selects the pattern screen and 3 the gesture screen; both classes are
        // outside the app package, so name() returns full class names.
        Utils.saveIntegerToUserDefaults(app, "login_type", 1);
        startAppService1();
        toFront(BANK);
        assertEquals(PatternLockActivity.class.getName(), name(started()));
        Utils.saveIntegerToUserDefaults(app, "login_type", 3);
        toFront(HOME);
        assertTrue(lock("False"));
        toFront(BANK);
        assertEquals(GestureLockActivity.class.getName(), name(started()));

        // valid_edapplock 1 turns app lock off: Lock still becomes True for BANK, but no screen is
        // started.
        Utils.saveIntegerToUserDefaults(app, "valid_edapplock", 1);
        toFront(HOME);
        assertTrue(lock("False"));
        toFront(BANK);
        assertTrue(lock("True"));
        polls(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lollipopServiceUnlockLastsUntilAThirdApp() {
        // mLastPackageName is static and would otherwise carry over from an earlier test.
        lollipopservice.mLastPackageName = null;
        show(BANK);
        // START makes the service start the lock screen for BANK. STOP ends its own checking, and
        // the empty loop drains any further starts so the later IsOpenLockeScreen calls are judged
        // alone.
        lollipopservice service = Robolectric.buildService(lollipopservice.class, new Intent().putExtra("action", "START"))
                .create().startCommand(0, 1).get();
        Intent lockScreen = started();
        service.onStartCommand(new Intent().putExtra("action", "STOP"), 0, 2);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        assertEquals(BANK, lockScreen.getStringExtra("Packagename"));

        // Four taps on the 1 key enter PIN 1111 and finish the lock screen, unlocking BANK.
        Utils.saveToUserDefaults(app, "pin", "1111");
        Activity screen = Robolectric.buildActivity(LockActivity.class, lockScreen).setup().get();
        for (int i = 0; i < 4; i++) screen.findViewById(R.id.layOne).performClick();
        assertTrue(screen.isFinishing());
        // After the unlock, neither BANK still in front nor this app in front starts a lock
        // screen.
        service.IsOpenLockeScreen();
        show(app.getPackageName());
        service.IsOpenLockeScreen();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only after a third app, CHAT, has been in front does BANK ask again.
        show(CHAT);
        service.IsOpenLockeScreen();
        show(BANK);
        service.IsOpenLockeScreen();
        assertEquals(".LockActivity", name(started()));
    }

    String bootStarts() {
        // Every service start is drained and named; sorting makes the string independent of the
        // order in which the boot receivers ran.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(name(i));
        Collections.sort(names);
        return names.toString();
    }

    @Test
    public void bootStartsLockServicesAndAlarm() {
        // Boot starts MyService and AppService1 twice, and schedules an alarm whose PendingIntent
        // targets AppService1.
        assertEquals("[.MyService, com.lorvirio.service.AppService1, com.lorvirio.service.AppService1]", bootStarts());
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
        assertEquals(AppService1.class.getName(), name(shadowOf(alarm).getSavedIntent()));
        // With app lock off, a single AppService1 start remains and MyService is not started.
        Utils.saveIntegerToUserDefaults(app, "valid_edapplock", 1);
        assertEquals("[com.lorvirio.service.AppService1]", bootStarts());
    }

    /** Delivered as the system does (Robolectric's manifest filter lacks the package: scheme). */
    void onPackage(String action, String pkg) {
        new AppInstallNotifyReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An update: the removal and the addition both marked as replacing. */
    void update(String pkg) {
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // EXTRA_REPLACING on both broadcasts marks the pair as an update, which the test
            // expects to leave the locked and listed rows unchanged.
            new AppInstallNotifyReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, true));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label drops the "com." prefix, so com.chat is labelled "chat", as the dialog title
        // "Lock chat?" confirms.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(4);
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        onPackage(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    /** Column i of each row, e.g. "[com.bank]". */
    static String rows(Cursor c, int i) {
        // Values come back in cursor order, and the cursor is closed once read.
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(i));
        c.close();
        return values.toString();
    }

    @Test
    public void installListsAppAsksToLockItAndRemovalDropsIt() {
        // A PIN exists, install alerts are on and overlays are allowed; under these conditions the
        // test expects one lock prompt per install.
        Utils.saveToUserDefaults(app, "pin", "1234");
        Utils.saveIntegerToUserDefaults(app, "app_install_alert", 1);
        ShadowSettings.setCanDrawOverlays(true);
        install(CHAT, 0);
        install("com.sys", ApplicationInfo.FLAG_SYSTEM);
        DataBaseNew list = new DataBaseNew(app);
        list.open();
        // Column 5 records the install kind: user for CHAT, system for com.sys.
        assertEquals("[user, system]", rows(list.getPackageList(), 5));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        // Dialogs are in show order. "later" on CHAT leaves its column-2 flag at 0, while "lock"
        // on com.sys sets it to 1 and adds com.sys to the locked table. Both dialogs close.
        Dialog later = shown.get(0), lock = shown.get(1);
        assertEquals("Lock chat?", ((TextView) later.findViewById(R.id.tvAppNmae)).getText().toString());
        later.findViewById(R.id.tvlater).performClick();
        lock.findViewById(R.id.tvlovck).performClick();
        assertFalse(later.isShowing() || lock.isShowing());
        assertEquals("[0, 1]", rows(list.getPackageList(), 2));
        DataBase locked = new DataBase(app);
        locked.open();
        assertEquals("[com.bank, com.sys]", rows(locked.fetchAll("getapppackage"), 1));
        // The update must keep com.sys locked and listed with the same flags.
        update("com.sys");
        assertEquals("[com.bank, com.sys]", rows(locked.fetchAll("getapppackage"), 1));
        assertEquals("[0, 1]", rows(list.getPackageList(), 2));
        // Without overlay permission nothing is asked.
        ShadowSettings.setCanDrawOverlays(false);
        // com.mail is still added to the list, but no third dialog appears.
        install("com.mail", 0);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Removing com.sys drops it from both the locked table and the app list.
        onPackage(Intent.ACTION_PACKAGE_REMOVED, "com.sys");
        assertEquals("[com.bank]", rows(locked.fetchAll("getapppackage"), 1));
        assertEquals("[com.chat, com.mail]", rows(list.getPackageList(), 1));
        locked.close();
        list.close();
    }

    List<ThemeData> themes() {
        // The theme list is stored as JSON in preferences; the anonymous TypeToken keeps the
        // generic List<ThemeData> type for Gson.
        return new Gson().fromJson(PrefUtils.getTheme(app), new TypeToken<List<ThemeData>>() { }.getType());
    }

    @Test
    public void themeInstallIsRecordedAndItsRemovalFallsBack() {
        Resources own = app.getResources();
        // The Resources registered for THEME resolve only "banner", to a drawable of this app;
        // every other name reads as missing (0).
        ShadowPackageManager.resources.put(THEME, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("banner") ? R.drawable.default_banner : 0;
            }
        });
        // After both installs the theme list holds two entries, index 1 being THEME marked as
        // downloaded. Theme installs show no lock prompt.
        install(THEME, 0);
        install(THEME + "2", 0);
        assertEquals(2, themes().size());
        assertTrue(themes().get(1).packagename.equals(THEME) && themes().get(1).is_download);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Removing the current theme clears its download mark and falls back to this app's own
        // theme and wallpaper "applock_0". pattern_bg is written off the test thread, hence
        // waitFor.
        Utils.saveThemeType(app, "theme_type", THEME);
        onPackage(Intent.ACTION_PACKAGE_REMOVED, THEME);
        assertFalse(themes().get(1).is_download);
        assertTrue(waitFor(() -> !Utils.getFromUserDefaults(app, "pattern_bg").isEmpty()));
        assertEquals(app.getPackageName(), Utils.getThemeType(app, "theme_type"));
        assertEquals("applock_0", Utils.getWallPaperName(app, "wallpapaer_name"));
    }

    /** Each alarm reaches the receiver it names, as the system delivers it. */
    void fireAlarms() throws Exception {
        // The receiver class is created by name from the saved intent and called directly.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void myServiceRemindersNotifyOverOtherApps() throws Exception {
        // No task of this app's own is listed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        // Firing the reminder alarms posts notifications 569 and 88; each one's content intent
        // opens FirstActivity.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        fireAlarms();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[]{569, 88}) {
            shadowOf(nm).getNotification(id).contentIntent.send();
            assertEquals(".FirstActivity", name(started()));
        }
        nm.cancelAll();
        // cleanup_reminder 1 keeps notification 569 from being posted.
        Utils.saveIntegerToUserDefaults(app, "cleanup_reminder", 1);
        fireAlarms();
        assertNull(shadowOf(nm).getNotification(569));
        nm.cancelAll();
        // With this app's process in the foreground, notification 88 is not posted.
        ownProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        fireAlarms();
        assertNull(shadowOf(nm).getNotification(88));
    }

    /** An outgoing call; returns the number left to dial (null: cancelled). */
    String call(String number) {
        // "unset" remains only if the final receiver never ran, which keeps that case apart from a
        // null result.
        String[] dialled = {"unset"};
        // The initial result data is the number itself; any receiver may replace or clear it, and
        // the final receiver reads what is left.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialled[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        // Ordered broadcasts are delivered on the main looper, so idling runs every receiver and
        // the final one before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return dialled[0];
    }

    static int icon(Activity settings) {
        // Robolectric records the resource each drawable was created from, which tells sound_on
        // apart from sound_off.
        return shadowOf(((ImageView) settings.findViewById(R.id.hideappbtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dialCodeOpensMainOnlyWhileItsSettingIsOn() {
        // Before the setting is on, the secret code opens nothing and a call to the code goes
        // through unchanged.
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://123456"));
        new LaunchAppDial().onReceive(app, secret);
        assertEquals("*#123456#*", call("*#123456#*"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The row's icon starts as sound_off, and the tap turns the setting on.
        Activity settings = SettingsTest.openFragment();
        assertEquals(R.drawable.sound_off, icon(settings));
        settings.findViewById(R.id.lout_hideapp).performClick();
        // Now both the secret code and dialling *#123456#* open MainActivity, and the call is
        // cancelled (null data). *#12345#* is a different code and passes through.
        new LaunchAppDial().onReceive(app, secret);
        assertEquals(".MainActivity", name(started()));
        assertNull(call("*#123456#*"));
        assertEquals(".MainActivity", name(started()));
        assertEquals("*#12345#*", call("*#12345#*"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Settings reopened shows the row on; a tap turns it off.
        settings = SettingsTest.openFragment();
        // After it is switched off, dialling the code passes through again and opens nothing.
        assertEquals(R.drawable.sound_on, icon(settings));
        settings.findViewById(R.id.lout_hideapp).performClick();
        assertEquals("*#123456#*", call("*#123456#*"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
