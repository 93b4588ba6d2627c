/*
 * Records a new gesture pattern and passes it on to ConfirmGesturePstternLock for confirmation. A
 * gesture listener tracks whether drawing started and keeps the latest gesture from the overlay.
 * Confirm refuses to continue until both are present, then replaces the single entry named
 * GestureConstant.GestureName in the private file "gesture.txt". Next it stores a screenshot, sets
 * "login_type" to 3 and launches the confirm screen. Whatever that screen returns, this activity
 * finishes with RESULT_OK. Redraw rebuilds the whole layout to clear what was drawn.
 */
package com.welridor.lock;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.RatingDialogue;
import com.cytenia.utils.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.torteren.applock.apppasswordlock.R;

import java.io.FileOutputStream;

public class SaveGesturePatternLock extends Activity {

	GestureOverlayView gestureOverlayView;
	GestureLibrary mLibrary;
	TextView Confirm;
	TextView Redraw;
	RelativeLayout rootviews;

	private InterstitialAd interstitialAds;
	boolean mGestureDrawn;
	Gesture mCurrentGesture;
	private boolean isFromTAB = false;

	/**
	 * Returns null if Base64 or image decoding throws, and BitmapFactory gives null for bytes that
	 * are not an image.
	 */
	public static Bitmap StringToBitMap(String encodedString) {
		try {
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * Captures a screen shot of the given View
	 * 
	 * @param v
	 *            The View to capture, in our case our root View of the Activity
	 */
	public static Bitmap captureScreen(View v) {

		Bitmap screenshot = null;

		if (v != null) {

			// Capture the screen shot
			try {
				// Zero view width or height makes createBitmap throw; the catch then returns null.
				screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
			} catch (Exception e) {
				// Print error
				Log.d("ScreenShotActivity",
						"Failed to capture screenshot because:"
								+ e.getMessage());
			}
		}

		return screenshot;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savegesturepatternlock);
		Initialization();
	}

	/**
	 * Runs from onCreate and again from ReDrawGestureView after a new setContentView. Each run
	 * looks up the fresh views, reattaches the listeners and reloads the library from disk.
	 */
	public void Initialization() {

		try {
			rootviews = (RelativeLayout) findViewById(R.id.rootviews);

			Bitmap bitmap = null;
			if (!Utils.getFromUserDefaults(SaveGesturePatternLock.this,
					"pattern_bg").equals("")) {
				bitmap = new BitmapDrawable(
						StringToBitMap(Utils.getFromUserDefaults(
								getApplicationContext(), "pattern_bg")))
						.getBitmap();
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.applock_0);
			}
			// Covers a stored background string that decodes to null by falling back to the
			// bundled image.
			if (bitmap != null) {

				BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
				rootviews.setBackgroundDrawable(bd);
			} else {
				Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.applock_0);
				BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap1);
				rootviews.setBackgroundDrawable(bd);
			}
			Redraw = (TextView) findViewById(R.id.redaw);
			Redraw.setText("REDRAW");

			Confirm = (TextView) findViewById(R.id.continues);
			Confirm.setText("CONFIRM");

			gestureOverlayView = (GestureOverlayView) findViewById(R.id.savegestures);
			// The stroke-by-stroke listener is used so the gesture is captured while it is drawn
			// and can be stored later from the Confirm click.
			gestureOverlayView.addOnGestureListener(mGestureListener);
			mLibrary = GestureLibraries.fromPrivateFile(this, "gesture.txt");
			mLibrary.load();

		} catch (Exception e) {

		}

		Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both are needed: mGestureDrawn turns true when a stroke starts, but
				// mCurrentGesture is only set once a move event arrives.
				if (mGestureDrawn && mCurrentGesture != null) {
					
				} else {
					Toast.makeText(SaveGesturePatternLock.this,
							"Please draw pattern first!", Toast.LENGTH_SHORT)
							.show();
					return;
				} 

				new RatingDialogue(SaveGesturePatternLock.this).getDialogue();
				// A failed store stops here, before "login_type" is written or the confirm screen
				// is launched.
				if (!StoreGesture()) {
					return;
				}
				saveScreenshot(rootviews);
				// Overwrites the 1 that saveScreenshot writes on success, so the stored login type
				// ends as 3.
				Utils.saveIntegerToUserDefaults(SaveGesturePatternLock.this,
						"login_type", 3);
				// Request code 1 is not checked in onActivityResult; any result closes this
				// screen.
				startActivityForResult(new Intent(SaveGesturePatternLock.this,
						ConfirmGesturePstternLock.class), 1);

			}
		});

		Redraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReDrawGestureView();
			}
		});

	}

	private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {

		public void onGestureStarted(GestureOverlayView overlay,
				MotionEvent event) {
			mGestureDrawn = true;

		}

		public void onGesture(GestureOverlayView overlay, MotionEvent event) {

			// Replaces the kept gesture on every move, so after the stroke it holds the full
			// gesture from the overlay.
			mCurrentGesture = overlay.getGesture();
		}

		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		}

		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
		}
	};

	/** Saves the drawn gesture as the only entry; returns false if that fails. */
	public boolean StoreGesture() {
		try {
			// Removing first leaves a single gesture under the name instead of adding a second one
			// beside the old one.
			mLibrary.removeEntry(GestureConstant.GestureName);
			mLibrary.addGesture(GestureConstant.GestureName, mCurrentGesture);

			// save reports false on a write failure; the user is told and the caller stops.
			if (!mLibrary.save()) {

				Toast.makeText(SaveGesturePatternLock.this,
						"Your password does not save", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void ReDrawGestureView() {
		// Reinflating the layout gives a blank overlay; the state is reset after Initialization so
		// the next stroke starts clean.
		setContentView(R.layout.activity_savegesturepatternlock);
		Initialization();
		mCurrentGesture = null;
		mGestureDrawn = false;
	}

	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	};

	/**
	 * Closes this screen whatever the result code, including the RESULT_OK the confirm screen
	 * sends on back or cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(RESULT_OK);
		finish();
	}

	public void saveScreenshot(RelativeLayout relativeLayout) {
		FileOutputStream out = null;
		try {
			out = openFileOutput("MyFile.png", MODE_PRIVATE);
			Bitmap bmp = captureScreen(relativeLayout);
			// JPEG at quality 100 into the private file opened above; a null bmp throws here,
			// skipping the file name and login type writes.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Utils.saveToUserDefaults(getApplicationContext(), "file_name",
					"MyFile.png");

			out.flush();
			out.close();
			Utils.saveIntegerToUserDefaults(SaveGesturePatternLock.this,
					"login_type", 1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// out is null when openFileOutput failed; the inner catch absorbs that exception.
				out.close();
			} catch (Exception closing) {
			}
		}
	}

}
