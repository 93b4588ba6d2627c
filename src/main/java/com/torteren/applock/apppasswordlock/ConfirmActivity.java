/*
 * Takes the first entry from the "Pin" extra, collects up to four digits, and redraws the dots
 * after each key. At the fourth digit the entry is compared with that PIN. A match saves it under
 * "pin", sets RESULT_OK, and either returns to the caller (from_main) or opens MainActivity. A
 * mismatch clears the entry and stays on screen. Every key press vibrates and plays the click
 * sound when that sound is enabled.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cytenia.utils.Utils;

/**
 * Second step of setting a PIN: the same pad as FirstActivity, where the four digits must repeat
 * the "Pin" extra before it is saved.
 */
public class ConfirmActivity extends Activity implements View.OnClickListener {
    // Index in this array is the digit the key types.
    int[] numIds = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4,
            R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};
    /**
     * Four dots, matching the four-digit limit used in onClick.
     */
    ImageView[] dots;
    /**
     * Holds the digits typed so far, always zero to four characters.
     */
    String pin, passcode = "";
    /**
     * True when the screen was opened from the main menu's Change PIN, so finishing returns there
     * instead of starting a new MainActivity.
     */
    private boolean from_main;
    /**
     * The last click player, released on the next press so players do not pile up.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);
        pin = getIntent().getStringExtra("Pin");
        from_main = getIntent().getBooleanExtra("from_main", false);

        View lout_main_passcode = findViewById(R.id.lout_main_passcode);
        // A picture stored under "digit_bg" as Base64 text replaces the default background.
        if (!Utils.getFromUserDefaults(this, "digit_bg").equals("")) {
            lout_main_passcode.setBackgroundDrawable(new BitmapDrawable(FirstActivity.StringToBitMap(
                    Utils.getFromUserDefaults(this, "digit_bg"))));
        } else {
            lout_main_passcode.setBackgroundResource(R.drawable.applock_0);
        }
        try {
            ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(
                    getPackageManager().getApplicationIcon(getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dots = new ImageView[]{(ImageView) findViewById(R.id.img_dot1), (ImageView) findViewById(R.id.img_dot2),
                (ImageView) findViewById(R.id.img_dot3), (ImageView) findViewById(R.id.img_dot4)};
        // Every digit key shares one listener, and onClick works out the digit from the view id.
        for (int id : numIds) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.lout_clear).setOnClickListener(this);
        // Shows four empty dots before any key is pressed.
        FeelDot();
    }

    @Override
    public void onClick(View v) {
        if (mp != null) {
            mp.release();
        }
        // The sound plays only when the stored flag is exactly 1; an unset key reads as 0.
        if (Utils.getIntegerFromUserDefaults(this, "param_valid_sound") == 1) {
            mp = MediaPlayer.create(this, R.raw.click);
            mp.start();
        }
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

        if (v.getId() == R.id.lout_clear) {
            // Clear on an empty entry does nothing.
            if (passcode.length() != 0) {
                passcode = passcode.substring(0, passcode.length() - 1);
            }
        } else if (passcode.length() != 4) {
            for (int i = 0; i < numIds.length; i++) {
                // The index of the matching id is the digit, so lout_num7 at index 7 appends "7".
                if (numIds[i] == v.getId()) {
                    passcode = passcode + i;
                }
            }
        }
        FeelDot();

        // Checked after every press. For example, with pin "1234", the keys 1, 2, 3, 4 build
        // "1234", which matches.
        if (passcode.length() == 4) {
            // If the "Pin" extra is missing, pin is null and equals returns false for every entry.
            if (passcode.equals(pin)) {
                Utils.saveToUserDefaults(this, "pin", pin);
                setResult(RESULT_OK);
                if (!from_main) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            } else {
                Toast.makeText(this, "PIN does not match, try again", Toast.LENGTH_SHORT).show();
                // Resets the entry so the user retypes all four digits against the same pin.
                passcode = "";
                FeelDot();
            }
        }
    }

    /**
     * Fills one dot per entered digit, left to right.
     */
    private void FeelDot() {
        for (int i = 0; i < dots.length; i++) {
            // For example, passcode "12" fills dots 0 and 1 and leaves dots 2 and 3 open.
            dots[i].setImageResource(i < passcode.length() ? R.drawable.feel_dot : R.drawable.open_dot);
        }
    }
}
