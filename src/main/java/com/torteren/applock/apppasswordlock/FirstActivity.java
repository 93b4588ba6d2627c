/*
 * Lets the user type a four-digit PIN on a custom keypad and hands it to ConfirmActivity. When a
 * PIN is already stored and the screen was not opened with from_main, it instead sends the user to
 * the lock screen chosen by the stored login_type. Each key press plays an optional click,
 * vibrates, then appends a digit to the shared passcode string. FeelDot redraws the four dots from
 * that string's length and, at four digits, starts ConfirmActivity under request code 1. A
 * RESULT_OK coming back for request code 1 or 58 closes this activity, and preferences such as
 * pin, digit_bg and param_valid_sound are read and written through Utils.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.percent.PercentRelativeLayout;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytenia.utils.ConnectionDetector;
import com.cytenia.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.welridor.lock.GestureLockActivity;
import com.patternlock.activity.PatternLockActivity;

import io.fabric.sdk.android.Fabric;

/**
 * State lives in passcode, mp and from_main; the view fields are only bound when the keypad layout
 * is shown, so every method that touches them relies on initView having run first.
 */
public class FirstActivity extends Activity {
    PercentRelativeLayout lout_main_passcode;
    /**
     * The four dot images mirror how many digits passcode holds; the LinearLayouts on the next
     * line act as the keypad buttons.
     */
    ImageView img_dot1, img_dot2, img_dot3, img_dot4, ivAppIcon;
    LinearLayout lout_num1, lout_num2, lout_num3, lout_num4, lout_num5, lout_num6, lout_num7, lout_num8, lout_num9,
            lout_num0, lout_clear;
    /**
     * Digits typed so far, in press order; the handlers keep it between 0 and 4 characters, and
     * its length alone decides how many dots are filled.
     */
    String passcode = "";
    /**
     * Read once in onCreate from the intent extra of the same name; true forces the keypad even
     * when a PIN is stored, and the value is passed on to ConfirmActivity.
     */
    private boolean from_main;

    String msg = "Mobile data is disabled. Connect to Wi-fi network instead, or enable mobile data and try again.";
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * The click player for the most recent key press; each press releases the previous one before
     * creating another, and onDestroy releases the last.
     */
    MediaPlayer mp;

    public static String email, name;

    /**
     * Turns a Base64 string (Base64.DEFAULT flags) back into a Bitmap; input that Base64 rejects
     * lands in the catch and yields null, and bytes BitmapFactory cannot decode also give null, so
     * callers get a bitmap or null.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        from_main = getIntent().getBooleanExtra("from_main", false);

        AdManager adManager = new AdManager();
        adManager.createAd(getApplicationContext());

        // A non-empty stored pin means one was already set; unless the caller asked for the keypad
        // through from_main, a lock screen takes over and no layout is inflated here.
        if (!Utils.getFromUserDefaults(this, "pin").equals("") && !from_main) {
            OPENLOCKEDSCREEN();
        } else {
            // The layout must be set before initView, because initView looks up every view by id
            // in the current content view and wires the click handlers.
            setContentView(R.layout.first_activity);
            initView();
            {
                // digit_bg holds a Base64-encoded background image; when present it is decoded
                // with StringToBitMap and used as the keypad background.
                if (!Utils.getFromUserDefaults(this,"digit_bg").equals("")){
                    lout_main_passcode.setBackgroundDrawable(new BitmapDrawable(StringToBitMap(Utils.getFromUserDefaults(getApplicationContext(), "digit_bg"))));
                }else{
                    // With no custom background saved, the param_valid_doneimage preference is set
                    // to "1" and the bundled default background is shown.
                    Utils.saveToUserDefaults(getApplicationContext(), "param_valid_doneimage", "1");

                    lout_main_passcode.setBackgroundResource(R.drawable.applock_0);
                }
            }
        }
    }

    /**
     * Binds every keypad, dot and icon view, shows this app's own launcher icon, then attaches the
     * key listeners; it has to run after setContentView, since findViewById searches the inflated
     * layout.
     */
    public void initView() {
        lout_num1 = (LinearLayout) findViewById(R.id.lout_num1);
        lout_num2 = (LinearLayout) findViewById(R.id.lout_num2);
        lout_num3 = (LinearLayout) findViewById(R.id.lout_num3);
        lout_num4 = (LinearLayout) findViewById(R.id.lout_num4);
        lout_num5 = (LinearLayout) findViewById(R.id.lout_num5);
        lout_num6 = (LinearLayout) findViewById(R.id.lout_num6);
        lout_num7 = (LinearLayout) findViewById(R.id.lout_num7);
        lout_num8 = (LinearLayout) findViewById(R.id.lout_num8);
        lout_num9 = (LinearLayout) findViewById(R.id.lout_num9);
        lout_num0 = (LinearLayout) findViewById(R.id.lout_num0);
        lout_clear = (LinearLayout) findViewById(R.id.lout_clear);
        ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);

        lout_main_passcode = (PercentRelativeLayout) findViewById(R.id.lout_main_passcode);

        img_dot1 = (ImageView) findViewById(R.id.img_dot1);
        img_dot2 = (ImageView) findViewById(R.id.img_dot2);
        img_dot3 = (ImageView) findViewById(R.id.img_dot3);
        img_dot4 = (ImageView) findViewById(R.id.img_dot4);

        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();

        // If the package manager cannot find this package, the icon stays null and the image view
        // is left empty.
        Drawable img_appicon = null;
        try {
            img_appicon = getPackageManager().getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ivAppIcon.setImageDrawable(img_appicon);

        ButtonClick();
    }

    /**
     * Gives each of the ten digit keys the same handler, differing only in the character appended,
     * and gives the clear key a handler that removes one digit instead.
     */
    private void ButtonClick() {

        lout_num1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Releases the player from the previous press before a new one is created, so
                // quick repeated clicks do not keep several players alive.
                if (mp != null) {
                    mp.release();
                }
                // The click sound plays only when param_valid_sound is exactly 1; the vibration
                // below happens either way.
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                // Once four digits are held, further presses still click and vibrate but change
                // nothing; with fewer, for example "12" becomes "121" and FeelDot fills three
                // dots.
                if (passcode.length() != 4) {
                    passcode = passcode + "1";
                    FeelDot(passcode);
                }
            }
        });

        lout_num2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "2";
                    FeelDot(passcode);
                }
            }
        });

        lout_num3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "3";
                    FeelDot(passcode);
                }
            }
        });

        lout_num4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "4";
                    FeelDot(passcode);
                }
            }
        });

        lout_num5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "5";
                    FeelDot(passcode);
                }
            }
        });

        lout_num6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "6";
                    FeelDot(passcode);
                }
            }
        });

        lout_num7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "7";
                    FeelDot(passcode);
                }
            }
        });

        lout_num8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "8";
                    FeelDot(passcode);
                }
            }
        });

        lout_num9.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "9";
                    FeelDot(passcode);
                }
            }
        });

        lout_num0.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                if (passcode.length() != 4) {
                    passcode = passcode + "0";
                    FeelDot(passcode);
                }
            }
        });

        // Unlike the digit keys, the clear key has no length guard here; backButtonClick itself
        // ignores an empty passcode.
        lout_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getIntegerFromUserDefaults(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                VibrateButton();
                backButtonClick(passcode);
            }
        });

    }

    /**
     * Vibrates for 100 milliseconds; called on every key, digit or clear, even when the passcode
     * is already full or empty.
     */
    public void VibrateButton() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Removes the last digit from the given string, stores the result in the field and redraws the
     * dots; the four length branches all do the same, for example "123" becomes "12" with two dots
     * filled. An empty string is left as it is, so clear on an empty keypad only clicks and
     * vibrates.
     */
    private void backButtonClick(String passcode) {
        Log.e("clear", passcode + "");
        if (passcode.length() != 0) {
            if (passcode.length() == 1) {
                this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(this.passcode);
            } else if (passcode.length() == 2) {
                this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(this.passcode);
            } else if (passcode.length() == 3) {
                this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(this.passcode);
            } else if (passcode.length() == 4) {
                this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(this.passcode);
            }
        }
    }

    private void clearButtonClick() {
        passcode = "";
        FeelDot(passcode);
    }

    /**
     * Redraws the four dots from the string's length, filling the first n and leaving the rest
     * open; for example length 2 fills dots 1 and 2. If a drawable cannot be loaded or is not a
     * BitmapDrawable, the catch empties the field and redraws all four dots as open.
     */
    private void FeelDot(String passcode) {
        Log.i("String Lenght", passcode.length() + "");

        if (passcode.length() == 0) {
            try {
                Bitmap bmp_open = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(bmp_open);
                img_dot2.setImageBitmap(bmp_open);
                img_dot3.setImageBitmap(bmp_open);
                img_dot4.setImageBitmap(bmp_open);
            } catch (Exception ex) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 1) {
            try {
                Bitmap bmp_close = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                Bitmap bmp_open = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(bmp_close);
                img_dot2.setImageBitmap(bmp_open);
                img_dot3.setImageBitmap(bmp_open);
                img_dot4.setImageBitmap(bmp_open);
            } catch (Exception ex) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 2) {
            try {
                Bitmap bmp_close = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                Bitmap bmp_open = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(bmp_close);
                img_dot2.setImageBitmap(bmp_close);
                img_dot3.setImageBitmap(bmp_open);
                img_dot4.setImageBitmap(bmp_open);
            } catch (Exception ex) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 3) {
            try {
                Bitmap bmp_close = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                Bitmap bmp_open = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(bmp_close);
                img_dot2.setImageBitmap(bmp_close);
                img_dot3.setImageBitmap(bmp_close);
                img_dot4.setImageBitmap(bmp_open);
            } catch (Exception ex) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        // At four digits every dot is filled and the PIN is sent on; passcode keeps its four
        // characters, so the digit keys append nothing more while the result is pending.
        if (passcode.length() == 4) {
            try {
                Bitmap bmp_close = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                Bitmap bmp_open = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(bmp_close);
                img_dot2.setImageBitmap(bmp_close);
                img_dot3.setImageBitmap(bmp_close);
                img_dot4.setImageBitmap(bmp_close);
            } catch (Exception ex) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
            // Even if the catch above reset the field, the local passcode parameter still holds
            // the four digits, so ConfirmActivity is started with them along with from_main under
            // request code 1.
            Intent intent = new Intent(FirstActivity.this, ConfirmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Pin", passcode);
            bundle.putBoolean("from_main", from_main);

            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Only RESULT_OK is acted on: request code 1 is the ConfirmActivity started in FeelDot, 58 is
     * the code OPENLOCKEDSCREEN uses for the lock screens, and either finishes this activity. Any
     * other result leaves the activity and its passcode as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {

                finish();
            }
            if (requestCode == 58) {
                Log.e("onactivity result", "true");
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Releases the last click player, if one was ever created, as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Picks the lock screen from the login_type preference: 0 opens LockActivity, 1
     * PatternLockActivity and 3 GestureLockActivity, each given from_app and this app's package
     * name as Packagename. Each branch finishes this activity right after starting the lock
     * screen; for any other value nothing is started here.
     */
    public void OPENLOCKEDSCREEN() {
        if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 0) {
            Intent intent = new Intent(FirstActivity.this, LockActivity.class);
            intent.putExtra("from_app", true);
            intent.putExtra("Packagename", getPackageName());
            startActivityForResult(intent, 58);
            finish();
        } else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 1) {
            Intent intent = new Intent(getApplicationContext(), PatternLockActivity.class);
            intent.putExtra("from_app", true);
            intent.putExtra("Packagename", getPackageName());
            startActivityForResult(intent, 58);
            finish();
        } else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 3) {
            Intent intent = new Intent(getApplicationContext(), GestureLockActivity.class);
            intent.putExtra("from_app", true);
            intent.putExtra("Packagename", getPackageName());
            startActivityForResult(intent, 58);
            finish();
        }
    }

    /**
     * Back reports RESULT_OK, instead of the default cancelled result, to whatever started this
     * activity and then closes it.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
