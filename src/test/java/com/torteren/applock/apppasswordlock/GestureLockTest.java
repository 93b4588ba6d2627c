/*
 * Robolectric tests of the gesture lock flow: setting a gesture on SaveGesturePatternLock,
 * confirming it on ConfirmGesturePstternLock, unlocking with GestureLockActivity at app launch,
 * and refusing a wrong gesture on PatternLockActivity after AppService1 spots a locked app. draw
 * replays a stroke as touch events, and setGesture and confirmScreen chain the setup screens.
 * savedGestures and loginType read back what the screens stored, so each test checks both the
 * screen and the stored state.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cytenia.utils.DataBase;
import com.cytenia.utils.Utils;
import com.lorvirio.service.AppService1;
import com.patternlock.activity.PatternLockActivity;
import com.welridor.lock.ConfirmGesturePstternLock;
import com.welridor.lock.GestureConstant;
import com.welridor.lock.GestureLockActivity;
import com.welridor.lock.SaveGesturePatternLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /** An "L" drawn down then right; the same "L" redrawn by hand; the "L" drawn the other way round. */
    static final float[] L = {60, 40, 60, 200, 220, 200};
    static final float[] L_AGAIN = {64, 44, 58, 196, 224, 206};
    static final float[] L_BACKWARDS = {220, 200, 60, 200, 60, 40};

    /** One finger stroke through the points on the activity's GestureOverlayView, 16 ms per move. */
    static void draw(Activity a, int overlayId, float[] p) {
        View overlay = a.findViewById(overlayId);
        // Every event of the stroke shares the down time, while t advances 16 ms per move.
        long down = SystemClock.uptimeMillis(), t = down;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // With a single point the loop does not run, so only DOWN and UP are sent, as for a tap.
        for (int i = 2; i < p.length; i += 2) {
            // Each segment is split into 10 moves; for L's first segment, s=1 gives (60,
            // 40+160*1/10) = (60,56) and s=10 gives (60,200).
            for (int s = 1; s <= 10; s++) {
                overlay.dispatchTouchEvent(MotionEvent.obtain(down, t += 16, MotionEvent.ACTION_MOVE,
                        p[i - 2] + (p[i] - p[i - 2]) * s / 10, p[i - 1] + (p[i + 1] - p[i - 1]) * s / 10, 0));
            }
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t + 16, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
        // The overlay reports the gesture after its fade (fadeOffset + fade duration) on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static GestureLibrary savedGestures() {
        // The file is loaded fresh on each call, so it reflects what the screens wrote last.
        GestureLibrary lib = GestureLibraries.fromPrivateFile(RuntimeEnvironment.getApplication(), "gesture.txt");
        lib.load();
        return lib;
    }

    static int loginType() {
        return Utils.getIntegerFromUserDefaults(RuntimeEnvironment.getApplication(), "login_type");
    }

    /** Sets L on the gesture setup screen; returns it (the confirm screen is its next started activity). */
    static Activity setGesture(Intent intent) {
        Activity save = Robolectric.buildActivity(SaveGesturePatternLock.class, intent).setup().get();
        draw(save, R.id.savegestures, L);
        // Continue saves the drawn gesture and starts the confirm screen.
        tap(save, R.id.continues);
        return save;
    }

    static Activity confirmScreen() {
        Activity save = setGesture(null);
        Intent confirm = shadowOf(save).getNextStartedActivity();
        assertEquals(ConfirmGesturePstternLock.class.getName(), confirm.getComponent().getClassName());
        return Robolectric.buildActivity(ConfirmGesturePstternLock.class, confirm).setup().get();
    }

    @Test
    public void menuGestureLockSavesDrawnGestureAndOpensConfirm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(android.R.id.home);
        // The list item at index 4 is the one that leads to SaveGesturePatternLock, as the next
        // assertion checks.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveGesturePatternLock.class.getName(), intent.getComponent().getClassName());

        Activity save = setGesture(intent);
        // Saving also shows a dialog whose message mentions rating.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("rate"));
        assertEquals(1, savedGestures().getGestures(GestureConstant.GestureName).size());
        // login_type is already 3 after saving, before any confirm.
        assertEquals(3, loginType());
        Intent confirm = shadowOf(save).getNextStartedActivity();
        assertEquals(ConfirmGesturePstternLock.class.getName(), confirm.getComponent().getClassName());
        // A RESULT_OK coming back from the confirm screen makes the setup screen finish.
        shadowOf(save).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(save.isFinishing());
    }

    @Test
    public void confirmNeedsADrawnGestureAndRedrawStartsOver() {
        Activity save = Robolectric.buildActivity(SaveGesturePatternLock.class).setup().get();
        tap(save, R.id.continues);
        assertEquals("Please draw pattern first!", ShadowToast.getTextOfLatestToast());
        // A tap draws no stroke.
        ShadowToast.reset();
        // A single point is a tap and records no stroke, so Continue still refuses.
        draw(save, R.id.savegestures, new float[]{60, 40});
        tap(save, R.id.continues);
        assertEquals("Please draw pattern first!", ShadowToast.getTextOfLatestToast());

        draw(save, R.id.savegestures, L);
        ShadowToast.reset();
        // Redraw clears the drawn gesture, so Continue refuses again and nothing is saved or
        // started.
        tap(save, R.id.redaw);
        tap(save, R.id.continues);
        assertEquals("Please draw pattern first!", ShadowToast.getTextOfLatestToast());
        assertNull(savedGestures().getGestures(GestureConstant.GestureName));
        assertFalse(save.isFinishing());
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void drawingSavedGestureAgainSetsGestureLock() {
        Activity confirm = confirmScreen();
        // login_type is reset to 0 so the assertion below shows that the confirm screen sets it to
        // 3 itself.
        Utils.saveIntegerToUserDefaults(confirm, "login_type", 0);
        draw(confirm, R.id.savegestures, L_AGAIN);
        assertEquals("Set your password Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(3, loginType());
        tap(confirm, R.id.continues);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void otherGestureIsRefusedAndCancelDropsSavedGesture() {
        Activity confirm = confirmScreen();
        // The reversed L does not match the saved gesture.
        draw(confirm, R.id.savegestures, L_BACKWARDS);
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        tap(confirm, R.id.continues);
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());

        // Redraw on the confirm screen cancels: it finishes, deletes the saved gesture and sets
        // login_type back to 0.
        tap(confirm, R.id.redaw);
        assertTrue(confirm.isFinishing());
        assertNull(savedGestures().getGestures(GestureConstant.GestureName));
        assertEquals(0, loginType());
    }

    @Test
    public void launchOpensGestureLockAndSavedGestureUnlocks() {
        setGesture(null);
        // A PIN is stored as well, yet the launch still routes to GestureLockActivity.
        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "pin", "1234");
        Activity first = PinTest.launch();
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(GestureLockActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_app", false));

        Activity lock = Robolectric.buildActivity(GestureLockActivity.class, intent).setup().get();
        draw(lock, R.id.lockgestures, L_AGAIN);
        assertEquals("True", lock.getSharedPreferences("pref", 0).getString("Lock", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockServiceOpensPatternLockWhichRefusesOtherGesture() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        setGesture(null);
        // With login_type 1 the service opens PatternLockActivity even though a gesture is saved.
        Utils.saveIntegerToUserDefaults(app, "login_type", 1);
        // A locked app comes to the front after the home screen was seen.
        DataBase db = new DataBase(app);
        db.open();
        ContentValues row = new ContentValues();
        row.put("packagename", "com.example.mail");
        db.insert("getapppackage", row);
        db.close();
        // "False" marks the app as not unlocked since the last prompt.
        app.getSharedPreferences("pref", 0).edit().putString("Lock", "False").commit();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        // The home resolve lets the service tell which package is the home screen.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        long now = System.currentTimeMillis();
        // The usage stats make com.example.mail the app used within the last second.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.mail")
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());

        Robolectric.buildService(AppService1.class).create();
        Intent intent = null;
        // The service's check does not run on the test thread, so this polls the application's
        // started activities up to 50 times, 100 ms apart, about 5 s.
        for (int i = 0; i < 50 && intent == null; i++) {
            Thread.sleep(100);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(PatternLockActivity.class.getName(), intent.getComponent().getClassName());

        Activity lock = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        // PatternLockActivity uses the same lockgestures overlay and refuses the reversed L with
        // the retry toast, staying open.
        draw(lock, R.id.lockgestures, L_BACKWARDS);
        assertEquals("Wrong gesture, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
    }
}
