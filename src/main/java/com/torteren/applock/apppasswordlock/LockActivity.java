/*
 * Shows a four-digit PIN pad in front of another app, named by the "Packagename" intent extra, and
 * closes itself once the typed PIN matches the stored one. Digit listeners append to the pin
 * field, and the back and clear listeners shorten or empty it. Every change goes through SetPin,
 * which redraws the four mask boxes and, at four digits, checks the stored PIN. On a match it
 * writes the unlock flags, opens MainActivity if asked to, and finishes. Any key press sends the
 * user to the home screen.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.Utils;
import com.lorvirio.service.ServicePreference;

public class LockActivity extends Activity {

    /**
     * The four mask boxes, one per PIN position; SetPin fills the first pin.length() of them with
     * "*".
     */
    TextView tvOne, tvSecond, tvThird, tvFour;
    LinearLayout layOne, layTwo, layThree, layFour, layFifth, laySix, laySeven, layEight,
            layNine, layZero, layBack, layClear;
    /**
     * pin holds the digits typed so far, which the digit listeners keep between 0 and 4
     * characters; packagename is the guarded app, read once in onCreate.
     */
    String pin = "", packagename;
    ImageView ivAppIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockactivity);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the "Packagename" extra, and it is read before initView
        // because initView uses it to load the icon.
        packagename = extras.getString("Packagename");
        initView();
        // Drawing the empty pin blanks all four boxes before any key is pressed.
        SetPin(pin);

    }

    public void initView() {
        tvOne = findViewById(R.id.tvOne);
        tvSecond = findViewById(R.id.tvSecond);
        tvThird = findViewById(R.id.tvThird);
        tvFour = findViewById(R.id.tvFourth);

        layOne = findViewById(R.id.layOne);
        layTwo = findViewById(R.id.laySecond);
        layThree = findViewById(R.id.layThird);
        layFour = findViewById(R.id.layFourth);
        layFifth = findViewById(R.id.layFifth);
        laySix = findViewById(R.id.laySisxth);
        laySeven = findViewById(R.id.laySeven);
        layEight = findViewById(R.id.layEighth);
        layNine = findViewById(R.id.layNingth);
        layZero = findViewById(R.id.layZero);
        layBack = findViewById(R.id.layBack);
        layClear = findViewById(R.id.layClear);

        layOne.setOnClickListener(onclickListenerOne);
        layTwo.setOnClickListener(onclickListenerSecond);
        layThree.setOnClickListener(onclickListenerThird);
        layFour.setOnClickListener(onclickListenerFourth);
        layFifth.setOnClickListener(onclickListenerFifth);
        laySix.setOnClickListener(onclickListenerSixth);
        laySeven.setOnClickListener(onclickListenerSeventh);
        layEight.setOnClickListener(onclickListenerEight);
        layNine.setOnClickListener(onclickListenerNine);
        layZero.setOnClickListener(onclickListenerZero);
        layBack.setOnClickListener(onclickListenerBack);
        layClear.setOnClickListener(onclickListenerClear);

        // If the package is not found, the exception is only printed and the image view keeps
        // whatever the layout gave it.
        ivAppIcon = findViewById(R.id.ivAppIcon);
        try {
            ivAppIcon.setImageDrawable(getPackageManager().getApplicationIcon(packagename));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch sets all four boxes, not only the one that changed, so shrinking the pin with
     * back or clear blanks boxes that were filled before. For example, "73" shows "*", "*", "",
     * "".
     */
    private void SetPin(String pin) {
        if (pin.length() == 0) {
            tvOne.setText("");
            tvSecond.setText("");
            tvThird.setText("");
            tvFour.setText("");
        } else if (pin.length() == 1) {
            tvOne.setText("*");
            tvSecond.setText("");
            tvThird.setText("");
            tvFour.setText("");
        } else if (pin.length() == 2) {
            tvOne.setText("*");
            tvSecond.setText("*");
            tvThird.setText("");
            tvFour.setText("");
        } else if (pin.length() == 3) {
            tvOne.setText("*");
            tvSecond.setText("*");
            tvThird.setText("*");
            tvFour.setText("");
        } else if (pin.length() == 4) {
            tvOne.setText("*");
            tvSecond.setText("*");
            tvThird.setText("*");
            tvFour.setText("*");
            // Only a full four-digit entry is checked. A mismatch changes nothing: the boxes stay
            // full and the digit listeners ignore further presses, so the user must press back or
            // clear to try again. Comparing without case makes no difference for digits.
            if (pin.equalsIgnoreCase(Utils.getFromUserDefaults(this, "pin"))) {
                // The "Lock" flag (AppService1) and the unlock flag (lollipopservice) are saved
                // before finish() so the services see the unlock once this screen is gone.
                SavePreferences("Lock", "True");
                new ServicePreference(this).SetLockUnlock(true);
                // The extra defaults to false, so unless the caller set it, finishing only
                // uncovers whatever was beneath this screen.
                if (getIntent().getBooleanExtra("from_app", false)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            }
        }
    }


    /**
     * All ten digit listeners share this shape. At four digits the press is dropped; otherwise one
     * digit is appended and SetPin redraws and, on the fourth digit, checks the PIN. For example,
     * pin "12" plus this key gives "121".
     */
    View.OnClickListener onclickListenerOne = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (pin.length() == 4) {

            } else {
                pin = pin + "1";
                SetPin(pin);
            }
        }
    };

    View.OnClickListener onclickListenerSecond = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (pin.length() == 4) {

            } else {
                pin = pin + "2";
                SetPin(pin);
            }
        }
    };

    View.OnClickListener onclickListenerThird = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "3";
                SetPin(pin);
            }

        }
    };

    View.OnClickListener onclickListenerFourth = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "4";
                SetPin(pin);
            }
        }
    };

    View.OnClickListener onclickListenerFifth = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "5";
                SetPin(pin);
            }
        }
    };
    View.OnClickListener onclickListenerSixth = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "6";
                SetPin(pin);
            }
        }
    };
    View.OnClickListener onclickListenerSeventh = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "7";
                SetPin(pin);
            }
        }
    };
    View.OnClickListener onclickListenerEight = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "8";
                SetPin(pin);
            }
        }
    };
    View.OnClickListener onclickListenerNine = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "9";
                SetPin(pin);
            }
        }
    };
    View.OnClickListener onclickListenerZero = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (pin.length() == 4) {

            } else {
                pin = pin + "0";
                SetPin(pin);
            }
        }
    };
    /**
     * Passes the current pin, and backButtonClick writes the shortened value back to the field.
     */
    View.OnClickListener onclickListenerBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            backButtonClick(pin);
        }

    };
    View.OnClickListener onclickListenerClear = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            clearButtonClick();
        }
    };

    /**
     * The parameter shadows the field, so reads use the passed copy and writes go to this.pin.
     * Each non-empty branch drops the last character, so "123" becomes "12"; an empty pin is left
     * alone.
     */
    private void backButtonClick(String pin) {
        Log.e("clear", "" + pin.length());
        if (pin.length() == 0) {

        } else if (pin.length() == 1) {
            StringBuilder pinBuilder = new StringBuilder(pin);
            this.pin = pinBuilder.substring(0, pin.length() - 1);
            SetPin(this.pin);
        } else if (pin.length() == 2) {
            StringBuilder pinBuilder = new StringBuilder(pin);
            this.pin = pinBuilder.substring(0, pin.length() - 1);
            SetPin(this.pin);
        } else if (pin.length() == 3) {
            StringBuilder pinBuilder = new StringBuilder(pin);
            this.pin = pinBuilder.substring(0, pin.length() - 1);
            SetPin(this.pin);
        } else if (pin.length() == 4) {
            StringBuilder pinBuilder = new StringBuilder(pin);
            this.pin = pinBuilder.substring(0, pin.length() - 1);
            SetPin(this.pin);
        }
    }

    /**
     * Resets to no digits in one step, and SetPin then blanks all four boxes.
     */
    private void clearButtonClick() {
        pin = "";
        SetPin(pin);
    }

    /**
     * Runs for every key, not only back. It starts the home screen as a new task and then still
     * passes the key to Activity, so a key press leads to the home screen rather than to the
     * guarded app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes to the private "pref" file. commit() is synchronous, so the value is stored before
     * SetPin goes on to finish().
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void onPopupButtonClick(View button) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(LockActivity.this, button);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.menu_lock, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item only shows a toast with its title and returns true to mark the click
                // handled; no other action is bound.
                Toast.makeText(LockActivity.this, "Clicked popup menu item " + item.getTitle(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

}
