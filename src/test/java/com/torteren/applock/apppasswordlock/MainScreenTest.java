/*
 * Drives MainActivity under Robolectric through its tabs, its toolbar menu and the photo and video
 * vaults. It reads back what a user would see: the action-bar title with the tab labels, the
 * visible fragment, and the activities and services started. idle must follow any step that hands
 * work to the main looper or a background task, before a page is inspected. The vault test
 * imitates a trip through the picker: it stops the activity, places a file where the picker puts
 * one, sets the vault's static refresh flag and returns a result.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cytenia.fragment.NewThemeFragment;
import com.cytenia.fragment.NewWallpaperFragment;
import com.cytenia.fragment.OnlineThemeFragment;
import com.cytenia.fragment.OnlineWallpaperFragment;
import com.cytenia.utils.Utils;
import com.lorvirio.service.AppService1;
import com.welridor.lock.SaveGesturePatternLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void homeScreen() {
        // The phone has a home screen app (the app list leaves it out).
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** Runs posted work and background tasks until they are done. */
    static void idle() {
        // Thirty rounds of idling with 20 ms sleeps, about 0.6 s in all, let off-thread work post
        // its results and have them run; a single idle would miss results posted later.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The page the pager shows. */
    static Fragment page(Activity main) {
        // Only the pager's current page counts as visible, so the first visible fragment is that
        // page; null means no page is shown yet.
        for (Fragment page : main.getFragmentManager().getFragments()) {
            if (page.isVisible()) {
                return page;
            }
        }
        return null;
    }

    static String tabs(MainActivity main) {
        LinearLayout tabs = main.findViewById(R.id.tabs);
        // For example "App Lock: Apps Photo Vault Video Vault": the title and a colon, then each
        // tab label after a space.
        String s = main.getActionBar().getTitle() + ":";
        for (int i = 0; i < tabs.getChildCount(); i++) {
            s += " " + ((TextView) tabs.getChildAt(i)).getText();
        }
        return s;
    }

    static void tab(MainActivity main, int i) {
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(i).performClick();
        // Idling lets the page switch settle before page() is read.
        idle();
    }

    /** Taps the toolbar's menu button and returns the menu that opens. */
    static AlertDialog menu(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked; the menu is whichever alert dialog was
        // shown last.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static MainActivity main() {
        // setup() runs the activity through to resumed, and idle lets posted and background work
        // finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void opensFromStartOnAppsTabAndEachTabShowsItsPage() {
        // With a PIN saved, the launcher path runs FirstActivity, then LockActivity, then
        // MainActivity once 1234 is entered.
        Utils.saveToUserDefaults(app, "pin", "1234");
        Activity first = PinTest.launch();
        Activity lock = PinTest.start(shadowOf(first).getNextStartedActivity());
        PinTest.press(lock, R.id.layOne, R.id.laySecond, R.id.layThird, R.id.layFourth);
        MainActivity main = (MainActivity) PinTest.start(shadowOf(lock).getNextStartedActivity());
        idle();

        assertEquals("App Lock: Apps Photo Vault Video Vault", tabs(main));
        assertEquals(ListAppFragment.class, page(main).getClass());
        tab(main, 1);
        assertEquals(PhotoLockDirFragment.class, page(main).getClass());
        tab(main, 2);
        assertEquals(VideoLockfragment.class, page(main).getClass());
        tab(main, 0);
        assertEquals(ListAppFragment.class, page(main).getClass());

        // Opening the main screen records app_name as this package and starts AppService1, then
        // MyService, in that order.
        assertEquals(main.getPackageName(), Utils.getFromUserDefaults(main, "app_name"));
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noLockServiceWhenAppLockIsOff() {
        // With valid_edapplock 1, not even MyService is started.
        Utils.saveIntegerToUserDefaults(app, "valid_edapplock", 1);
        main();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void menuEntriesOpenWhatTheyName() {
        // No network: the online pages only say so.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = main();
        AlertDialog dialog = menu(main);
        ListAdapter rows = dialog.getListView().getAdapter();
        // Five rows in this order, each with its text and a bitmap icon.
        String[] titles = {"Themes", "Wallpapers", "Settings", "Change PIN", "Gesture lock"};
        assertEquals(titles.length, rows.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getView(i, null, dialog.getListView());
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvOption)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable() instanceof BitmapDrawable);
        }

        // Themes replaces the title and swaps the tabs for "New Online".
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals("Themes: New Online", tabs(main));
        assertEquals(NewThemeFragment.class, page(main).getClass());
        tab(main, 1);
        assertEquals(OnlineThemeFragment.class, page(main).getClass());

        shadowOf(menu(main)).clickOnItem(1);
        idle();
        assertEquals("Wallpapers: New Online", tabs(main));
        assertEquals(NewWallpaperFragment.class, page(main).getClass());
        tab(main, 1);
        assertEquals(OnlineWallpaperFragment.class, page(main).getClass());

        shadowOf(menu(main)).clickOnItem(2);
        idle();
        assertEquals(SettingFragment.class, page(main).getClass());

        // Change PIN reopens FirstActivity with from_main, the path that changePinFromMainScreen
        // follows.
        shadowOf(menu(main)).clickOnItem(3);
        Intent changePin = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), changePin.getComponent().getClassName());
        assertTrue(changePin.getBooleanExtra("from_main", false));

        // Gesture lock starts the screen that saves a gesture.
        shadowOf(menu(main)).clickOnItem(4);
        assertEquals(SaveGesturePatternLock.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoAndVideoShowInTheirTabsOnReturn() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // On the Photo Vault tab, the add button starts ChoosePhotos for a result.
        tab(main, 1);
        ((View) page(main).getView().findViewById(R.id.addImageButton)).performClick();
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotos.class.getName(), choose.getComponent().getClassName());
        // Stopping main first mirrors leaving for the picker; on return the pager stays on item 1
        // and the photo list shows the one file.
        controller.pause().stop();
        hide(ChoosePhotos.hideImage, "a.jpg");
        PhotoLockDirFragment.isPefresh = true;
        back(controller, choose);
        assertEquals(1, main.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        assertEquals(1, ((RecyclerView) page(main).getView().findViewById(R.id.photorecycler)).getChildCount());

        tab(main, 2);
        ((View) page(main).getView().findViewById(R.id.addImageButton)).performClick();
        choose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChooseVideos.class.getName(), choose.getComponent().getClassName());
        // The test switches to the Apps tab before leaving, yet after the video result the video
        // page is shown again with its file; the video page's list uses the photorecycler id too.
        tab(main, 0);
        controller.pause().stop();
        hide(ChooseVideos.hideVideo, "b.mp4");
        VideoLockfragment.isPefresh = true;
        back(controller, choose);
        assertEquals(VideoLockfragment.class, page(main).getClass());
        assertEquals(1, ((RecyclerView) page(main).getView().findViewById(R.id.photorecycler)).getChildCount());
    }

    /** Back from the picker, which moved a file into the vault and set the vault's isPefresh. */
    static void back(ActivityController<MainActivity> main, Intent choose) {
        // restart runs onRestart and onStart, the result is delivered next, and resume follows,
        // which is the order the platform uses when returning from an activity started for a
        // result.
        main.restart();
        shadowOf(main.get()).receiveResult(choose, Activity.RESULT_OK, null);
        main.resume();
        idle();
    }

    /** A file in the vault folder, where ChoosePhotos / ChooseVideos moves a picked one. */
    static void hide(String dir, String name) throws Exception {
        // mkdirs creates the vault folder if it is absent; three bytes make the file non-empty.
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[]{1, 2, 3});
        out.close();
    }
}
