/*
 * Drives the settings screen in two forms, the page opened from the main screen's menu and the
 * standalone SettingActivity. Five toggles are indexed by position across parallel arrays, each
 * pairing a stored integer key, the row clicked, the icon view and its two expected drawables.
 * Toggle tests click all rows, then reopen or recreate the screen and check both the stored values
 * and the icons. Other tests click link rows and read the VIEW intent that was started, or follow
 * rows into the about and email screens. Values written in one screen are read by the next screen
 * opened in the same test, which the reopen checks rely on.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application context used to seed and read the same stored values the screens use.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * KEYS, ROWS, ICONS and both icon arrays are parallel: index i in each belongs to one toggle,
     * so their orders must stay in step.
     */
    static final String[] KEYS = {"valid_edapplock", "param_valid_sound", "new_app_reminder", "app_install_alert", "cleanup_reminder"};
    static final int[] ROWS = {R.id.lout_edapplock, R.id.lout_sound, R.id.lout_AppRminder, R.id.lout_installalert, R.id.lout_cleanup};
    static final int[] ICONS = {R.id.ivlockunlock, R.id.sound, R.id.ivappRminder, R.id.ivInstallAlert, R.id.ivCleanup};
    // icon per row for a stored "off" value and for a stored "on" value (1; for the sound row only exactly 1)
    static final int[] ICON_OFF = {R.drawable.ic_lock_black, R.drawable.sound_off, R.drawable.sound_on, R.drawable.sound_off, R.drawable.sound_on};
    static final int[] ICON_ON = {R.drawable.ic_lock_open, R.drawable.sound_on, R.drawable.sound_off, R.drawable.sound_on, R.drawable.sound_off};

    /** The main screen's menu, Settings: the SettingFragment shown in MainActivity's pager. */
    static Activity openFragment() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home button opens a dialog menu, and entry 2 of that dialog is Settings.
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        return main;
    }

    /**
     * Builds SettingActivity directly through setup, without the main screen or its menu.
     */
    Activity openActivity() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * For each toggle i, checks that the stored integer equals stored[i] and that the icon was
     * created from the matching on or off drawable; stored needs at least five values.
     */
    void assertShows(Activity screen, int... stored) {
        for (int i = 0; i < KEYS.length; i++) {
            int value = i < 2 ? Utils.getIntegerFromUserDefaults(ctx, KEYS[i]) : Utils.getIntegerFromUserDefaults(ctx, KEYS[i]);
            assertEquals(KEYS[i], stored[i], value);
            // The sound row counts as on only at exactly 1, and every other row at any non-zero
            // value, so a stored 2 shows sound as off and the rest as on.
            boolean on = i == 1 ? value == 1 : value != 0;
            ImageView icon = screen.findViewById(ICONS[i]);
            // The shadow records the resource id the drawable was created from, so the icon is
            // compared by resource rather than by bitmap.
            assertEquals(KEYS[i], on ? ICON_ON[i] : ICON_OFF[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Clicks every row once, in key order, so each toggle flips once.
     */
    void tapToggles(Activity screen) {
        for (int row : ROWS) {
            screen.findViewById(row).performClick();
        }
    }

    /**
     * From a fresh store all five toggles read 0 with off icons; one round of clicks makes them 1,
     * a newly opened page shows the 1s, and a second round returns them to 0.
     */
    @Test
    public void fragmentTogglesFlipKeysAndIconsAndReopenShowsThem() {
        Activity screen = openFragment();
        assertShows(screen, 0, 0, 0, 0, 0);
        tapToggles(screen);
        assertShows(screen, 1, 1, 1, 1, 1);
        screen = openFragment();
        assertShows(screen, 1, 1, 1, 1, 1);
        tapToggles(screen);
        assertShows(screen, 0, 0, 0, 0, 0);
    }

    /**
     * Keeps the controller rather than calling openFragment, because recreate needs it.
     */
    @Test
    public void fragmentMadeAgainByTheSystemShowsStoredValues() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(android.R.id.home);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        tapToggles(main.get());
        // A rotation: the system makes the page again through its no-argument constructor.
        main.recreate();
        assertShows(main.get(), 1, 1, 1, 1, 1);
    }

    @Test
    public void activityTogglesTurnOtherStoredValuesIntoOneThenZero() {
        // Seeds every key with 2, a value that is neither 0 nor 1, to show how each toggle treats
        // it.
        for (int i = 0; i < KEYS.length; i++) {
            Utils.saveIntegerToUserDefaults(ctx, KEYS[i], 2);
        }
        Activity screen = openActivity();
        assertShows(screen, 2, 2, 2, 2, 2);
        tapToggles(screen);
        // the lock row was selected (non-zero) so it turns off; the sound row was not (only 1 is on)
        assertShows(screen, 0, 1, 1, 1, 1);
        // A fresh screen clicks again: the lock row goes from 0 to 1, and the other rows go from 1
        // to 0.
        screen = openActivity();
        tapToggles(screen);
        assertShows(screen, 1, 0, 0, 0, 0);
    }

    /**
     * Registers a fake activity that accepts VIEW intents in the default category for the given
     * scheme, so intents with that scheme resolve.
     */
    void addViewer(String scheme) {
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Clicks a row and returns the data URI of the VIEW intent it started.
     */
    String tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads only its own
        // intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    /**
     * Both app rows must open their package ids appended to the given prefix.
     */
    void assertAppRows(Activity screen, String prefix) {
        assertEquals(prefix + "com.music.player.musicplayerdownload", tap(screen, R.id.lout_app1));
        assertEquals(prefix + "com.internetspeed.internetspeed4g", tap(screen, R.id.lout_app2));
    }

    @Test
    public void linksOpenStoreOrWebPage() {
        String web = "https://play.google.com/store/apps/details?id=";
        String rate = web + ctx.getPackageName();
        String more = ctx.getString(R.string.more_from_us);
        // With activity checking on, starting an intent that nothing resolves throws, so at first
        // only an https target can succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addViewer("https");
        Activity fragment = openFragment();
        Activity activity = openActivity();
        // no store app: web page
        assertAppRows(fragment, web);
        assertAppRows(activity, web);
        // Before a market handler exists, the activity's rate row falls back to the web page for
        // this app.
        assertEquals(rate, tap(activity, R.id.lout_rate));

        addViewer("market");
        assertAppRows(fragment, "market://details?id=");
        assertAppRows(activity, "market://details?id=");
        // Once market resolves, the page's rate row still opens the web address while the
        // activity's rate row switches to market, so the two screens differ here.
        assertEquals(rate, tap(fragment, R.id.lout_rate));
        assertEquals("market://details?id=" + ctx.getPackageName(), tap(activity, R.id.lout_rate));
        assertEquals(more, tap(fragment, R.id.lout_more));
        assertEquals(more, tap(activity, R.id.lout_more));
        assertEquals(ctx.getString(R.string.gift_url), tap(fragment, R.id.iv_adfree));
    }

    /**
     * Clicks a row, checks that the started intent names the expected class, and builds that
     * activity from the same intent so its extras carry over.
     */
    Activity follow(Activity screen, int row, Class<? extends Activity> expected) {
        screen.findViewById(row).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The activity is built with setup, so its views are laid out before the caller reads
        // them.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void aboutUsShowsNameAndVersion() {
        // Both screens' rows must start AboutusActivity; only the one reached from the page has
        // its text checked.
        follow(openActivity(), R.id.laout_aboutus, AboutusActivity.class);
        Activity about = follow(openFragment(), R.id.laout_aboutus, AboutusActivity.class);
        assertEquals(ctx.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    /**
     * Empty input, input with no domain and input with no @ each give the same toast, store no
     * email and leave the screen open.
     */
    @Test
    public void changeEmailRefusesEmptyAndMalformedAndSavesValid() {
        follow(openFragment(), R.id.lout_changeemail, ChangeEmailActivity.class);
        Activity change = follow(openActivity(), R.id.lout_changeemail, ChangeEmailActivity.class);
        EditText email = change.findViewById(R.id.etEmail);
        for (String bad : new String[]{"", "name@", "name.example.com"}) {
            email.setText(bad);
            change.findViewById(R.id.btnSave).performClick();
            assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
            assertEquals("", Utils.getFromUserDefaults(ctx, "email"));
            assertFalse(change.isFinishing());
        }
        // Surrounding spaces are trimmed before saving, and a valid save finishes the screen.
        email.setText(" name@example.com ");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals("name@example.com", Utils.getFromUserDefaults(ctx, "email"));
        assertEquals("Email saved", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }
}
