/*
 * Walks the PIN screens under Robolectric: a first launch that sets a PIN in FirstActivity and
 * confirms it in ConfirmActivity, later launches through LockActivity, a PIN change from the main
 * screen, and the lock screen shown over another app. Each next activity is built from the intent
 * the previous screen recorded, so a test follows the app's own chain of screens. press clicks
 * keys in order, while filledDots and stars read back how many digits the pad shows. The saved PIN
 * lives under the "pin" user default, which tests set beforehand or read after confirming.
 * MainScreenTest reuses launch, start and press.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /** The activity the phone's launcher starts for this app. */
    static Activity launch() {
        // The launcher intent is limited to this package, and the first activity that matches it
        // is started.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(launch);
    }

    static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, so a recorded intent can be replayed as
            // a real activity; setup runs it through to resumed.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /** How many of the pad's four dots show the filled image. */
    static int filledDots(Activity activity) {
        // Dots are compared by bitmap content with feel_dot, since each ImageView holds its own
        // drawable object.
        Bitmap filled = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
        int n = 0;
        for (int id : new int[]{R.id.img_dot1, R.id.img_dot2, R.id.img_dot3, R.id.img_dot4}) {
            if (((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().sameAs(filled)) {
                n++;
            }
        }
        return n;
    }

    static String stars(Activity lock) {
        String s = "";
        for (int id : new int[]{R.id.tvOne, R.id.tvSecond, R.id.tvThird, R.id.tvFourth}) {
            // Each field shows a "*" once its digit is entered, so four entries read "****".
            s += ((TextView) lock.findViewById(id)).getText();
        }
        return s;
    }

    /** The activities started so far (the record is shared by all activities), latest first. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as the home intent, are recorded by their
            // toString.
            names.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void firstLaunchSetsPin() {
        Activity first = launch();
        assertEquals(FirstActivity.class, first.getClass());
        // Worked example: pressing 1 and 2 fills two dots, and clear drops the 2. Pressing 2, 3
        // and 4 then makes 1234 with four dots, and the fourth digit starts ConfirmActivity for a
        // result carrying "Pin".
        press(first, R.id.lout_num1, R.id.lout_num2);
        assertEquals(2, filledDots(first));
        press(first, R.id.lout_clear);
        assertEquals(1, filledDots(first));
        press(first, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4);
        assertEquals(4, filledDots(first));

        Intent confirmIntent = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals("1234", confirmIntent.getStringExtra("Pin"));
        Activity confirm = start(confirmIntent);
        press(confirm, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4);

        // Matching digits save the PIN, return RESULT_OK, finish the screen and start
        // MainActivity; FirstActivity finishes once it receives that result.
        assertEquals("1234", Utils.getFromUserDefaults(confirm, "pin"));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
        assertEquals(MainActivity.class.getName(), started(confirm).get(0));
        shadowOf(first).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void confirmRefusesOtherDigits() {
        Activity confirm = start(new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class)
                .putExtra("Pin", "1234"));
        // Entering 1235 against 1234 shows the toast, saves nothing, empties the dots and leaves
        // the screen open.
        press(confirm, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num5);

        assertEquals("PIN does not match, try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.getFromUserDefaults(confirm, "pin"));
        assertEquals(0, filledDots(confirm));
        assertFalse(confirm.isFinishing());
        assertTrue(started(confirm).isEmpty());
    }

    @Test
    public void laterLaunchAsksPinThenOpensMain() {
        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "pin", "1234");
        Activity first = launch();
        // With a PIN saved, FirstActivity hands off to LockActivity for its own package and
        // finishes.
        Intent lockIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(first.getPackageName(), lockIntent.getStringExtra("Packagename"));
        assertTrue(first.isFinishing());

        Activity lock = start(lockIntent);
        // Five presses still show four stars and no unlock: 1235 is wrong and the fifth digit is
        // dropped. Back then removes the 5, and 4 completes 1234, which unlocks and opens
        // MainActivity.
        press(lock, R.id.layOne, R.id.laySecond, R.id.layThird, R.id.layFifth, R.id.layFourth);
        assertEquals("****", stars(lock));
        assertFalse(lock.isFinishing());
        press(lock, R.id.layBack, R.id.layFourth);
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), started(lock).get(0));
    }

    @Test
    public void changePinFromMainScreen() {
        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "pin", "1234");
        Activity first = start(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class)
                .putExtra("from_main", true));
        // With from_main, the new PIN 5678 replaces 1234, and confirming finishes without starting
        // MainActivity.
        press(first, R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8);
        Intent confirmIntent = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        Activity confirm = start(confirmIntent);
        press(confirm, R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8);
        assertEquals("5678", Utils.getFromUserDefaults(confirm, "pin"));
        assertTrue(confirm.isFinishing());
        assertFalse(started(confirm).contains(MainActivity.class.getName()));
        shadowOf(first).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void lockScreenOverAnotherApp() {
        String other = "com.example.chat";
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The lock screen shows the locked app's icon, the very drawable object the package
        // manager returns.
        Drawable icon = new ColorDrawable(0xff00ff00);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(other, icon);
        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "pin", "2580");

        Activity lock = start(new Intent(RuntimeEnvironment.getApplication(), LockActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("Packagename", other));
        assertSame(icon, ((ImageView) lock.findViewById(R.id.ivAppIcon)).getDrawable());
        // Clear empties the whole entry, not just the last digit.
        press(lock, R.id.laySecond, R.id.layNingth);
        assertEquals("**", stars(lock));
        press(lock, R.id.layClear);
        assertEquals("", stars(lock));

        // The overflow button is the third child of the layout's root view and is found by
        // position.
        View more = ((ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        more.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The menu has Forgot PIN and Settings, and choosing Settings only shows a toast.
        assertEquals("Forgot PIN", menu.getItem(0).getTitle().toString());
        assertEquals("Settings", menu.getItem(1).getTitle().toString());
        menu.performIdentifierAction(R.id.lock_settings, 0);
        assertEquals("Clicked popup menu item Settings", ShadowToast.getTextOfLatestToast());

        // Volume up sends the user to the home screen.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The right PIN over another app sets Lock to True and finishes without starting
        // MainActivity; the home intent was already consumed above, so the record is empty.
        press(lock, R.id.laySecond, R.id.layFifth, R.id.layEighth, R.id.layZero);
        assertEquals("True", lock.getSharedPreferences("pref", 0).getString("Lock", null));
        assertTrue(lock.isFinishing());
        assertTrue(started(lock).isEmpty());
    }
}
