/*
 * Exercises the Themes and Wallpapers pages reached from the main screen's menu, each with a
 * bundled or local tab (0) and an online tab (1). Online tests start a local HTTP server on port
 * 80 over a stub folder, and stopServer stops it after each test. Downloads and image work finish
 * asynchronously, so tests poll with waitFor, which advances the main looper and sleeps in turn
 * until the expected rows or markers appear. An item counts as applied when its done marker is
 * visible. Applied images are checked through stored Base64 PNGs, compared by their top-left
 * pixel.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytenia.fragment.NewWallpaperFragment;
import com.cytenia.fragment.OnlineWallpaperFragment;
import com.cytenia.utils.PrefUtils;
import com.cytenia.utils.Utils;
import com.welridor.lock.SaveGesturePatternLock;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallsvc.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Themes and wallpapers, opened from the main screen's menu, against the stubs/wallsvc server. */
@RunWith(RobolectricTestRunner.class)
public class ThemesWallpapersTest {
    /**
     * Package of the theme that one test installs and that the stored list entries refer to.
     */
    static final String THEME = "com.torteren.applocktheme.bluenight";
    static final String SERVER = "http://wallsvc.example/Applocker/wallpapers/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * List entries in the stored JSON form: own is the app's own theme, and blue is the THEME
     * entry with a name and banner; both are marked downloaded.
     */
    final String own = "{\"packagename\":\"" + app.getPackageName() + "\",\"banner_name\":\"default\",\"is_download\":true}";
    final String blue = "{\"packagename\":\"" + THEME + "\",\"banner_name\":\"Blue Night\",\"banner_img\":\"banner\",\"is_download\":true}";
    /**
     * Set only by online tests; stopServer skips it while it is null.
     */
    HttpServer server;

    static {
        // As on Android, URLConnection.getContent() gives the body as a stream (the JDK: an AWT image).
        try {
            // The factory can be set only once per JVM, and a second call throws an Error, which
            // is caught so that later classes in the same run still load.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    /**
     * A fresh folder for each test, deleted afterwards, so a test can remove served files without
     * touching the stubs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** The main screen, its menu button, then the menu entry (0 Themes, 1 Wallpapers). */
    static Activity open(int which) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return main;
    }

    /** A tap on a tab a moment after the page opened. */
    static void tab(Activity main, int i) {
        // idleFor runs every main-looper task due within 500 ms of looper time before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(i).performClick();
    }

    /** The rows the RecyclerView of the shown page shows (grid rows for a grid). */
    static ViewGroup rows(Activity a, int id) {
        ViewGroup rv = MainScreenTest.page(a).getView().findViewById(id);
        // While the list has no children, returns a new empty FrameLayout so counts read 0 instead
        // of failing on a missing child.
        return rv.getChildCount() == 0 ? new FrameLayout(a) : (ViewGroup) ((ViewGroup) rv.getChildAt(0)).getChildAt(0);
    }

    static View cell(Activity a, int i) {
        // The grid has two columns: item i is column i % 2 of row i / 2, so item 2 is the first
        // cell of the second row.
        return ((ViewGroup) rows(a, R.id.gridWallPaper).getChildAt(i / 2)).getChildAt(i % 2);
    }

    static int check(View item) {
        // VISIBLE marks the applied theme or wallpaper, and GONE marks the others.
        return item.findViewById(R.id.layDone).getVisibility();
    }

    /**
     * Clicks a button of the latest dialog, then runs the main-thread work it queued.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each with 50 ms of looper time and a 50 ms real sleep, so about 15 s
        // in all before the final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    int pixel(String key) {
        // Stored images are Base64 PNGs; the method decodes one and returns its top-left ARGB
        // pixel.
        byte[] png = Base64.decode(Utils.getFromUserDefaults(app, key), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    /**
     * From empty preferences the page seeds one entry named default, stores it as downloaded and
     * shows it unmarked; confirming a tap applies the app's own package and marks the row.
     */
    @Test
    public void newThemeSeedsDefaultAndAppliesOwnTheme() {
        Activity main = open(0);
        ViewGroup list = rows(main, R.id.listTheme);
        assertEquals(1, list.getChildCount());
        assertEquals("default", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertTrue(PrefUtils.getTheme(app).contains("\"is_download\":true"));
        assertEquals(View.GONE, check(list.getChildAt(0)));

        list.getChildAt(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getPackageName(), Utils.getThemeType(app, "theme_type"));
        assertEquals(View.VISIBLE, check(rows(main, R.id.listTheme).getChildAt(0)));
    }

    @Test
    public void newThemeAppliesInstalledThemePackage() throws Exception {
        // Registers THEME as installed and backs its resources with the assets of
        // target/theme.apk.
        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = THEME;
        shadowOf(app.getPackageManager()).installPackage(info);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(new File("target/theme.apk").getAbsolutePath());
        // This theme lacks open_dot.
        ShadowPackageManager.resources.put(THEME, new Resources(assets, null, null) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // getIdentifier returns 0 for a missing resource, so open_dot reads as absent from
                // the theme.
                return name.equals("open_dot") ? 0 : super.getIdentifier(name, type, pkg);
            }
        });
        // Three entries, where the THEME2 entry is not downloaded; the page shows two rows, so
        // that entry is left out.
        PrefUtils.setTheme(app, "[" + own + "," + blue + ",{\"packagename\":\"" + THEME + "2\",\"is_download\":false}]");
        // The app's own theme starts as the applied one, so row 0 is marked first.
        Utils.saveThemeType(app, "theme_type", app.getPackageName());

        Activity main = open(0);
        assertEquals(2, rows(main, R.id.listTheme).getChildCount());
        assertEquals(View.VISIBLE, check(rows(main, R.id.listTheme).getChildAt(0)));
        rows(main, R.id.listTheme).getChildAt(1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        // The theme's images are copied asynchronously, so the test waits for row 1's marker; row
        // 0 must then lose its marker.
        waitFor(() -> check(rows(main, R.id.listTheme).getChildAt(1)) == View.VISIBLE);
        assertEquals(View.GONE, check(rows(main, R.id.listTheme).getChildAt(0)));
        assertEquals(THEME, Utils.getThemeType(app, "theme_type"));
        // Sampled keys must each hold a PNG from the theme with the same top-left pixel, while the
        // lacking open_dot is stored as an empty string.
        for (String key : new String[]{"image_0", "image_9_press", "clear", "digit_bg", "pattern_active"}) {
            assertEquals(key, 0xffff00ff, pixel(key));
        }
        assertEquals("", Utils.getFromUserDefaults(app, "open_dot"));
    }

    @Test
    public void onlineThemeMergesServerListAndOpensStorePage() throws Exception {
        // Serves the stubs/wallsvc folder on port 80 for the online lists.
        server = WallpaperServer.start(80, new File("stubs/wallsvc"));
        PrefUtils.setTheme(app, "[" + own + "," + blue + "]");
        Activity main = open(0);
        tab(main, 1);

        // The online tab must list three themes once the server has answered.
        waitFor(() -> rows(main, R.id.listTheme).getChildCount() == 3);
        View first = rows(main, R.id.listTheme).getChildAt(0);
        assertEquals("Orange Sunset", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        String stored = PrefUtils.getTheme(app);
        // Server themes are merged into the stored list, and the local blue entry is kept exactly
        // as it was.
        assertTrue(stored, stored.contains(blue) && stored.contains("\"packagename\":\"com.torteren.applocktheme.pinkbloom\""));

        // Clicking an online theme opens its market page rather than applying it.
        first.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torteren.applocktheme.orangesunset", store.getDataString());
    }

    /**
     * With no active network the online tab must toast and leave the progress bar hidden.
     */
    @Test
    public void onlineThemeWithoutConnectionToastsAndSendsNoRequest() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity main = open(0);
        tab(main, 1);
        assertEquals("Please check your internet connection!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void newWallpaperNoKeepsAndYesApplies() throws Exception {
        Activity main = open(1);
        // The bundled wallpapers fill three grid rows, and the first row holds two cells.
        waitFor(() -> rows(main, R.id.gridWallPaper).getChildCount() == 3);
        assertEquals(2, ((ViewGroup) rows(main, R.id.gridWallPaper).getChildAt(0)).getChildCount());

        cell(main, 1).findViewById(R.id.ivWallpaper).performClick();
        // After a negative answer and a second of looper time, no name is stored and cell 1 stays
        // unmarked.
        answer(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", Utils.getWallPaperName(app, "wallpapaer_name"));
        assertEquals(View.GONE, check(cell(main, 1)));

        cell(main, 2).findViewById(R.id.ivWallpaper).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> check(cell(main, 2)) == View.VISIBLE);
        // A positive answer on cell 2 stores applock_2 and writes the same image to digit_bg and
        // pattern_bg; only cell 2 is marked.
        assertEquals("applock_2", Utils.getWallPaperName(app, "wallpapaer_name"));
        assertEquals(pixel("digit_bg"), pixel("pattern_bg"));
        assertEquals(View.GONE, check(cell(main, 1)));

        // The PIN pad and the gesture screen show the chosen wallpaper.
        Activity pad = Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("from_main", true)).setup().get();
        // The backgrounds of the PIN pad and the gesture screen must match the stored images by
        // their top-left pixel.
        assertEquals(pixel("digit_bg"), ((BitmapDrawable) pad.findViewById(R.id.lout_main_passcode).getBackground()).getBitmap().getPixel(0, 0));
        Activity gesture = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        assertEquals(pixel("pattern_bg"), ((BitmapDrawable) gesture.findViewById(R.id.rootviews).getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void onlineTappedAtOnceThenNewStillShowsBundledWallpapers() throws Exception {
        server = WallpaperServer.start(80, new File("stubs/wallsvc"));
        Activity main = open(1);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // four wallpapers a page, two a grid row
        waitFor(() -> rows(main, R.id.gridWallPaper).getChildCount() == 2);
        // The online tab, clicked without the settle delay, still opens; switching back must show
        // the three bundled rows, not the two online ones.
        assertEquals(OnlineWallpaperFragment.class, MainScreenTest.page(main).getClass());
        tab(main, 0);
        assertEquals(NewWallpaperFragment.class, MainScreenTest.page(main).getClass());
        assertEquals(3, rows(main, R.id.gridWallPaper).getChildCount());
    }

    /**
     * Switches to Themes before the wallpaper page's startup work has run; a second later the
     * themes list still shows its single default row.
     */
    @Test
    public void themesChosenRightAfterWallpapersOpen() {
        Activity main = open(1);
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows(main, R.id.listTheme).getChildCount());
    }

    static boolean shown(Activity main, int id) {
        return MainScreenTest.page(main).getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void onlineWallpapersShownOnceWhenTheirViewIsMadeAgain() throws Exception {
        server = WallpaperServer.start(80, new File("stubs/wallsvc"));
        Activity main = open(1);
        tab(main, 1);
        waitFor(() -> shown(main, R.id.gridWallPaper));
        Fragment page = MainScreenTest.page(main);
        // Detaching and attaching the page rebuilds its view; the four online wallpapers must fill
        // two rows, where adding them twice would give four rows.
        main.getFragmentManager().beginTransaction().detach(page).commitNow();
        main.getFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor(() -> shown(main, R.id.gridWallPaper));
        assertEquals(2, rows(main, R.id.gridWallPaper).getChildCount());
    }

    @Test
    public void onlineListsAnsweredWithAnEmptyBodyStayEmpty() throws Exception {
        // Answers every path with status 200 and no body, since a length of -1 means no response
        // body.
        server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Activity main = open(1);
        tab(main, 1);
        waitFor(() -> shown(main, R.id.gridWallPaper));
        // Both online lists must show and stay empty rather than fail.
        assertEquals(0, rows(main, R.id.gridWallPaper).getChildCount());
        Activity themes = open(0);
        tab(themes, 1);
        waitFor(() -> shown(themes, R.id.listTheme));
        assertEquals(0, rows(themes, R.id.listTheme).getChildCount());
    }

    @Test
    public void onlineWallpaperDownloadsAndMissingImageChangesNothing() throws Exception {
        // Copies the stub wallpapers into tmp/data/wallpapers so that one file can be deleted, and
        // serves the data folder as the root.
        File walls = tmp.newFolder("data", "wallpapers");
        for (File f : new File("stubs/wallsvc/wallpapers").listFiles()) {
            Files.copy(f.toPath(), new File(walls, f.getName()).toPath());
        }
        server = WallpaperServer.start(80, walls.getParentFile());
        Activity main = open(1);
        tab(main, 1);
        waitFor(() -> rows(main, R.id.gridWallPaper).getChildCount() == 2);

        cell(main, 0).findViewById(R.id.ivWallpaper).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Wallpaper downloaded successfully!!".equals(ShadowToast.getTextOfLatestToast()));
        // The stored wallpaper name is the full download URL of wall_1.png, and digit_bg and
        // pattern_bg hold the same image.
        assertEquals(SERVER + "wall_1.png", Utils.getWallPaperName(app, "wallpapaer_name"));
        String background = Utils.getFromUserDefaults(app, "digit_bg");
        assertEquals(pixel("pattern_bg"), pixel("digit_bg"));
        assertEquals(View.VISIBLE, check(cell(main, 0)));

        // Removing wall_2.png makes its download fail; the name, digit_bg and cell 0's marker must
        // all stay as they were.
        assertTrue(new File(walls, "wall_2.png").delete());
        cell(main, 1).findViewById(R.id.ivWallpaper).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Image Does Not exist or Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SERVER + "wall_1.png", Utils.getWallPaperName(app, "wallpapaer_name"));
        assertEquals(background, Utils.getFromUserDefaults(app, "digit_bg"));
        assertEquals(View.VISIBLE, check(cell(main, 0)));
    }
}
