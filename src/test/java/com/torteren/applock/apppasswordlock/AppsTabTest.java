/*
 * Robolectric tests of the Apps tab on MainActivity. Before each test a fixed set of launcher
 * packages is registered with the shadow package manager. open starts the activity and waits for
 * the list, rows turns each list row into a readable string, and tap clicks a row to toggle its
 * lock. appTable and lockTable read the two databases directly, so each test can check both what
 * the screen shows and what was stored.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytenia.utils.DataBase;
import com.cytenia.utils.DataBaseNew;
import com.cytenia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    /** Installs a package with one MAIN activity in the given categories, as the phone has it. */
    static void install(String pkg, String label, int flags, String... categories) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // Registering both the component and a MAIN filter with the given categories is what lets
        // queries for launcher or home activities return this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        // Each package gets a red ColorDrawable icon, so loading app icons returns a drawable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) {
            filter.addCategory(category);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    @Before
    public void installApps() {
        // Home also carries CATEGORY_HOME and DEFAULT, so it answers a home-screen query; the
        // first-run test expects it to be left out of the list.
        install("com.example.home", "Home", 0, Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
        install("com.google.android.launcher", "Google launcher", ApplicationInfo.FLAG_SYSTEM, Intent.CATEGORY_LAUNCHER);
        // Maps has FLAG_UPDATED_SYSTEM_APP without FLAG_SYSTEM, yet the first-run test expects it
        // in the system section.
        install("com.example.maps", "Maps", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, Intent.CATEGORY_LAUNCHER);
        install("com.example.camera", "Camera", ApplicationInfo.FLAG_SYSTEM, Intent.CATEGORY_LAUNCHER);
        install("com.example.zoom", "Zoom", 0, Intent.CATEGORY_LAUNCHER);
        install("com.example.chat", "Chat", 0, Intent.CATEGORY_LAUNCHER);
        // The apostrophe is shown as typed but is stored as "Bob^s Notes" in DataBaseNew, as the
        // first-run test checks.
        install("com.example.notes", "Bob's Notes", 0, Intent.CATEGORY_LAUNCHER);
    }

    /** Opens the main screen (Apps tab first) and waits for its list. */
    static MainActivity open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan runs as background work whose results reach the list through the main looper,
        // so this polls up to 500 times with 10 ms sleeps, about 5 s, and idles the looper each
        // time; if the list is still empty it returns anyway.
        for (int i = 0; i < 500 && rows(main).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    static List<View> rowViews(MainActivity main) {
        ViewGroup recycler = (ViewGroup) main.findViewById(R.id.list_apps);
        List<View> views = new ArrayList<>();
        if (recycler.getChildCount() > 0) {
            // Rows sit two levels below list_apps, in its first child's first child; an empty
            // list_apps gives no rows.
            ViewGroup list = (ViewGroup) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                views.add(list.getChildAt(i));
            }
        }
        return views;
    }

    /** Each row as the user reads it: a header, "ads", or name|type|lock icon. */
    static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(main)) {
            // Headers are checked first and banners second, and anything else is read as an app
            // row.
            if (row.findViewById(R.id.tvHeader) != null) {
                rows.add(((TextView) row.findViewById(R.id.tvHeader)).getText().toString());
            } else if (row.findViewById(R.id.banner_container) != null) {
                rows.add("ads");
            } else {
                // getCreatedFromResId gives the drawable resource the toggle's background came
                // from: ic_lock_black maps to locked, ic_lock_open to open, and any other to "?".
                int icon = shadowOf(row.findViewById(R.id.tgOnOff).getBackground()).getCreatedFromResId();
                rows.add(((TextView) row.findViewById(R.id.txtappname)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.txtapptype)).getText() + "|"
                        + (icon == R.drawable.ic_lock_black ? "locked" : icon == R.drawable.ic_lock_open ? "open" : "?"));
            }
        }
        return rows;
    }

    static void tap(MainActivity main, String name) {
        for (View row : rowViews(main)) {
            TextView label = row.findViewById(R.id.txtappname);
            // The first row whose visible name matches exactly is clicked; with no match the
            // AssertionError fails the test.
            if (label != null && label.getText().toString().equals(name)) {
                row.findViewById(R.id.lout_app).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** DataBaseNew rows as package|status|label|type. */
    static List<String> appTable() {
        DataBaseNew db = new DataBaseNew(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getPackageList();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(5));
        }
        c.close();
        db.close();
        return rows;
    }

    /** DataBase's getapppackage rows as package|flag. */
    static List<String> lockTable() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.fetchAll("getapppackage");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // Columns are looked up by name here, while appTable reads columns 1, 2, 3 and 5 by
            // position.
            rows.add(c.getString(c.getColumnIndex("packagename")) + "|" + c.getString(c.getColumnIndex("flag")));
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void firstRunScansLauncherAppsIntoSections() throws Exception {
        MainActivity main = open();
        // Home, Google launcher and this app are left out; an updated system app counts as system.
        assertEquals(Arrays.asList("System app (2)", "Camera|System app|open", "Maps|System app|open",
                "User app (3)", "Chat|User app|open", "Bob's Notes|User app|open", "Zoom|User app|open"), rows(main));
        // Every scanned app is stored with status 0, that is unlocked.
        assertEquals(Arrays.asList("com.example.camera|0|Camera|system", "com.example.chat|0|Chat|user",
                "com.example.maps|0|Maps|system", "com.example.notes|0|Bob^s Notes|user",
                "com.example.zoom|0|Zoom|user"), appTable());
    }

    @Test
    public void tapLocksThenTapAgainUnlocks() throws Exception {
        // The sound setting is turned on so a tap plays a sound; the info provider lets the shadow
        // player accept any data source, and the create listener records each player that is made.
        Utils.saveIntegerToUserDefaults(RuntimeEnvironment.getApplication(), "param_valid_sound", 1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = open();

        tap(main, "Zoom");
        // The lock and unlock toasts have different forms, including the leading space before
        // "Locked".
        assertEquals(" Locked :Zoom", ShadowToast.getTextOfLatestToast());
        // The lock table holds only locked packages: a row is added on lock and removed again on
        // unlock, while DataBaseNew keeps the app and flips its status between 1 and 0.
        assertEquals(Arrays.asList("com.example.zoom|1"), lockTable());
        assertTrue(appTable().contains("com.example.zoom|1|Zoom|user"));
        assertTrue(rows(main).contains("Zoom|User app|locked"));
        // Each tap creates a new player, so there is one after the first tap and two after the
        // second.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        tap(main, "Zoom");
        assertEquals("Zoom Unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), lockTable());
        assertTrue(appTable().contains("com.example.zoom|0|Zoom|user"));
        assertTrue(rows(main).contains("Zoom|User app|open"));
        assertEquals(2, players.size());
    }

    @Test
    public void laterRunListsLockedFirstSortedByNameWithAdRows() throws Exception {
        MainActivity first = open();
        tap(first, "Maps");
        tap(first, "Zoom");

        // The second open lists the stored apps instead of scanning again.
        MainActivity later = open();
        // Locked apps come first, then the rest by label, so Bob's Notes now comes before Chat; an
        // "ads" row closes each section.
        assertEquals(Arrays.asList("System app (2)", "Maps|System app|locked", "Camera|System app|open", "ads",
                "User app (3)", "Zoom|User app|locked", "Bob's Notes|User app|open", "Chat|User app|open", "ads"),
                rows(later));
    }

    @Test
    public void listMadeAgainOnTheSameFragmentShowsEachAppOnce() throws Exception {
        // The first start scans the apps; the second lists the stored ones.
        open();
        MainActivity main = open();
        List<String> shown = rows(main);
        // The first fragment is the Apps page, the one shown at startup.
        Fragment page = main.getFragmentManager().getFragments().get(0);
        // The fragment's view is taken down and made again, as when it comes back from the back stack.
        main.getFragmentManager().beginTransaction().detach(page).commitNow();
        main.getFragmentManager().beginTransaction().attach(page).commitNow();
        // The rebuilt list must show each app once, not the stored apps added a second time.
        assertEquals(shown, rows(main));
    }

    @Test
    public void leavingBeforeTheFirstScanRunsStopsIt() {
        List<Runnable> work = new ArrayList<>();
        // Background tasks are collected here instead of being run, so they can be run after the
        // activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The user leaves the main screen before the Apps tab's first scan has run.
        main.pause().stop().destroy();
        // The queued scan runs only now, after destroy, and idling the looper delivers whatever it
        // posted back.
        for (Runnable task : work) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was stored, so the next start scans again.
        assertEquals(new ArrayList<String>(), appTable());
    }
}
