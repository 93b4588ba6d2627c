/*
 * Unlock screen that matches a drawn gesture against the library stored in the private file
 * gesture.txt. onCreate loads the library and then registers a listener on the overlay. Each
 * finished stroke is recognized, and if the best prediction scores at least 4.0, two unlock flags
 * are written, MainActivity is opened when the launch came from the app itself, and the screen
 * closes. A weaker match shows a toast and leaves the screen open for another try.
 */
package com.welridor.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvirio.service.ServicePreference;
import com.torteren.applock.apppasswordlock.MainActivity;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

/**
 * Gesture lock screen (login_type 3): the gesture saved by SaveGesturePatternLock unlocks it, the
 * same way the right PIN unlocks LockActivity.
 */
public class GestureLockActivity extends Activity {

	GestureLibrary mLibrary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		mLibrary = GestureLibraries.fromPrivateFile(this, "gesture.txt");
		// The library must be loaded before the listener can call recognize on it.
		mLibrary.load();

		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.lockgestures);
		gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
				// Predictions come back sorted by score, highest first, so only the top one is
				// checked; the size test sends an empty result to the retry toast instead of
				// get(0).
				if (predictions.size() > 0 && predictions.get(0).score >= 4.0) {
					// Read by AppService1: the app was unlocked since the last prompt.
					SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
					editor.putString("Lock", "True");
					// commit writes synchronously, so the flag is stored before the screen
					// finishes.
					editor.commit();
					// Read by lollipopservice.
					new ServicePreference(GestureLockActivity.this).SetLockUnlock(true);
					// Without from_app, finishing simply reveals whatever was underneath, with no
					// MainActivity started.
					if (getIntent().getBooleanExtra("from_app", false)) {
						startActivity(new Intent(GestureLockActivity.this, MainActivity.class));
					}
					finish();
				} else {
					Toast.makeText(GestureLockActivity.this, "Wrong gesture, try again",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
