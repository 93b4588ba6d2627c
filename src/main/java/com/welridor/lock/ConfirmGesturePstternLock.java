/*
 * Confirms a gesture pattern that was just saved, by matching a freshly drawn gesture against the
 * entry stored under GestureConstant.GestureName in the private gesture file "gesture.txt".
 * onCreate paints the background from a Base64 image kept in user defaults, or from a bundled
 * drawable, then loads the library. A match scoring at least 4.0 sets IsPasswordSet, stores a
 * screenshot and sets "login_type" to 3. The Cancel and Confirm buttons read that flag to choose
 * between finishing and rejecting. Cancelling before a match deletes the stored gesture and sets
 * "login_type" back to 0.
 */
package com.welridor.lock;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.Utils;
import com.torteren.applock.apppasswordlock.R;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class ConfirmGesturePstternLock extends Activity {

	GestureOverlayView gestures;
	GestureLibrary mLibrary;
	TextView Cancel;
	TextView Confirm;
	RelativeLayout rootviews;
	boolean IsPasswordSet = false;
	View view;
	TextView pl_message_text;

	/**
	 * Decodes the string as Base64 with default flags, then as image bytes. It returns null if
	 * either step throws; BitmapFactory also yields null for bytes that are not an image.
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
				// A view that has not been laid out has zero width or height, which makes
				// createBitmap throw; the catch then leaves screenshot null.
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

		// Null when v is null or the capture failed, so callers must expect null.
		return screenshot;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savegesturepatternlock);
		try {
			rootviews = (RelativeLayout) findViewById(R.id.rootviews);

			Bitmap bitmap = null;
			// Any non-empty stored value is treated as a Base64-encoded image; otherwise the
			// bundled default background is used.
			if (!Utils.getFromUserDefaults(ConfirmGesturePstternLock.this,
					"pattern_bg").equals("")) {
				bitmap = new BitmapDrawable(
						StringToBitMap(Utils.getFromUserDefaults(
								getApplicationContext(), "pattern_bg")))
						.getBitmap();
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.applock_0);
			}

			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			rootviews.setBackgroundDrawable(bd);

			Cancel = (TextView) findViewById(R.id.redaw);
			Cancel.setText("CANCEL");

			Confirm = (TextView) findViewById(R.id.continues);
			Confirm.setText("CONFIRM");

			 pl_message_text = (TextView) findViewById(R.id.pl_message_text);
			 pl_message_text.setText("Draw the pattern again to confirm");
			

			gestures = (GestureOverlayView) findViewById(R.id.savegestures);
			gestures.addOnGesturePerformedListener(handleGestureListener);
			// A stroke whose orientation angle is below this threshold counts as a gesture, so 90
			// degrees lets strokes in almost any direction register.
			gestures.setGestureStrokeAngleThreshold(90.0f);
			// Same file and entry name that SaveGesturePatternLock writes, so this library holds
			// the pattern to confirm against.
			mLibrary = GestureLibraries.fromPrivateFile(this, "gesture.txt");
			mLibrary.load();

		} catch (Exception e) {

		}

		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once a match has succeeded, Cancel just closes the screen. Before that, it
				// removes the unconfirmed gesture and saves the library so the pattern is not left
				// stored.
				if (IsPasswordSet) {
					setResult(RESULT_OK);
					finish();
				} else {
					try {
						mLibrary.removeEntry(GestureConstant.GestureName);
						mLibrary.save();
						// With no gesture left, the PIN lock takes over again.
						Utils.saveIntegerToUserDefaults(ConfirmGesturePstternLock.this, "login_type", 0);
						setResult(RESULT_OK);
						finish();
					} catch (Exception e) {

					}

				}
			}
		});

		Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsPasswordSet) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ConfirmGesturePstternLock.this,
							"Enter correct password", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

			// Compares the new gesture with every stored entry.
			ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
			// We want at least one prediction
			if (predictions.size() > 0) {
				Prediction prediction = predictions.get(0);
				// We want at least some confidence in the result
				if (prediction.score >= 4.0) {

					Toast.makeText(ConfirmGesturePstternLock.this,
							"Set your password Successfully", Toast.LENGTH_SHORT)
							.show();
					saveScreenshot(rootviews);
					// Must follow saveScreenshot, which sets "login_type" to 1 on success, so the
					// final value is 3.
					Utils.saveIntegerToUserDefaults(
							ConfirmGesturePstternLock.this, "login_type", 3);
					IsPasswordSet = true;
				}

				else {

					Toast.makeText(ConfirmGesturePstternLock.this,
							"Password does not match", Toast.LENGTH_SHORT)
							.show();
					// A later failed attempt clears an earlier success, so Confirm rejects again
					// until a new match.
					IsPasswordSet = false;
				}
			}
		}
	};

	/**
	 * Always reports RESULT_OK, so the caller cannot tell a confirmed pattern from an abandoned
	 * one.
	 */
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	};

	public void saveScreenshot(RelativeLayout relativeLayout) {
		FileOutputStream out = null;
		try {
			out = openFileOutput("MyFile.png", MODE_PRIVATE);
			Bitmap bmp = captureScreen(relativeLayout);
			// Encodes as JPEG at quality 100 into the private file named at the open call; a null
			// bmp throws here and skips every later step.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Utils.saveToUserDefaults(getApplicationContext(), "file_name",
					"MyFile.png");

			out.flush();
			out.close();
			// Reached only when opening, capture, encoding and closing all succeeded.
			Utils.saveIntegerToUserDefaults(ConfirmGesturePstternLock.this,
					"login_type", 1);
		} catch (Exception e) {
			e.printStackTrace();
			// out is still null if openFileOutput failed; the inner catch absorbs the resulting
			// exception.
			try {
				out.close();
			} catch (Exception closing) {
			}
		}
	}

}
