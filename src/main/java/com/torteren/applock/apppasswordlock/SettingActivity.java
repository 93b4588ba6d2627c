/*
 * Shows the settings screen as a standalone activity. onCreate inflates the layout, init binds the
 * toolbar and rows, and buttonClick attaches the row listeners; the stored integer flags are then
 * read back to pick each icon and selection state. Every toggle row reads or flips an integer kept
 * through Utils under a fixed key and swaps its icon to match, so the screen and storage stay in
 * step. The other rows leave this screen: two open activities, one opens a string-resource link,
 * and three open store listings through openAppOnPlayStore. The toolbar's back arrow ends the
 * activity with RESULT_OK.
 */
package com.torteren.applock.apppasswordlock;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytenia.object.AppThemeInfo;
import com.cytenia.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class SettingActivity extends AppCompatActivity {

    /**
     * Row containers looked up in init. The lock and sound rows also carry their on/off state in
     * the view's selected flag, which their listeners read instead of storage.
     */
    RelativeLayout lout_app1, lout_app2,lout_sound,lout_edapplock,laout_adfree,lout_more,laout_aboutus
            ,lout_cleanup,lout_installalert,lout_AppRminder,lout_changeemail,lout_rate;

    /**
     * Icons showing each toggle's state; onCreate sets them from storage and the listeners swap
     * them on every tap.
     */
    ImageView ivlockunlock,sound,ivappRminder,ivInstallAlert,ivCleanup,hackIv;

    Toolbar toolbar;
    ProgressDialog pd;
    AppThemeInfo appThemeInfo;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.fragment_setting);
        // init must run before buttonClick and the state checks below, because both dereference
        // the views it looks up and would throw NullPointerException on null fields.
        init();
        buttonClick();

        // the selected state mirrors the stored value so the first tap toggles it
        if(Utils.getIntegerFromUserDefaults(this,"valid_edapplock") == 0){
            // Only 0 gives the black lock and an unselected row; any other stored value, for
            // example 5, lands in the else branch as unlocked, and the next tap then stores 0.
            ivlockunlock.setImageResource(R.drawable.ic_lock_black);
            lout_edapplock.setSelected(false);
        }
        else {
            ivlockunlock.setImageResource(R.drawable.ic_lock_open);
            lout_edapplock.setSelected(true);
        }

        // Sound uses the reverse test: only exactly 1 means on, so an unset or other value shows
        // sound_off and leaves the row unselected.
        if(Utils.getIntegerFromUserDefaults(this,"param_valid_sound") == 1){
            sound.setImageResource(R.drawable.sound_on);
            lout_sound.setSelected(true);
        }
        else {
            sound.setImageResource(R.drawable.sound_off);
            lout_sound.setSelected(false);
        }

        // For this key the icon mapping is opposite to app_install_alert: 0 shows sound_on and 1
        // shows sound_off. The listener in buttonClick writes the same pairing.
        if(Utils.getIntegerFromUserDefaults(this,"new_app_reminder") == 0){
            ivappRminder.setImageResource(R.drawable.sound_on);
        }
        else {
            ivappRminder.setImageResource(R.drawable.sound_off);
        }

        if(Utils.getIntegerFromUserDefaults(this,"app_install_alert") == 0){
            ivInstallAlert.setImageResource(R.drawable.sound_off);
        }
        else {
            ivInstallAlert.setImageResource(R.drawable.sound_on);
        }

        // cleanup_reminder uses the same mapping as new_app_reminder, with 0 shown as sound_on.
        if(Utils.getIntegerFromUserDefaults(this,"cleanup_reminder") == 0){
            ivCleanup.setImageResource(R.drawable.sound_on);
        }
        else {
            ivCleanup.setImageResource(R.drawable.sound_off);
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * setSupportActionBar has to come before the getSupportActionBar calls, so that the up arrow
     * and the fixed title apply to this toolbar.
     */
    public void init(){

        toolbar=(Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Setting");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is set before finish, so a caller that started this screen for a
                // result sees it as completed normally.
                setResult(RESULT_OK);
                finish();
            }
        });

        lout_app1 = (RelativeLayout) findViewById(R.id.lout_app1);
        lout_app2 = (RelativeLayout) findViewById(R.id.lout_app2);
        laout_adfree = (RelativeLayout) findViewById(R.id.iv_adfree);
        lout_edapplock = (RelativeLayout) findViewById(R.id.lout_edapplock);
        lout_sound = (RelativeLayout) findViewById(R.id.lout_sound);
        lout_rate = (RelativeLayout) findViewById(R.id.lout_rate);
        lout_more = (RelativeLayout) findViewById(R.id.lout_more);
        laout_aboutus = (RelativeLayout) findViewById(R.id.laout_aboutus);
        lout_AppRminder = (RelativeLayout) findViewById(R.id.lout_AppRminder);
        lout_installalert = (RelativeLayout) findViewById(R.id.lout_installalert);
        lout_cleanup = (RelativeLayout) findViewById(R.id.lout_cleanup);
        lout_changeemail = (RelativeLayout) findViewById(R.id.lout_changeemail);

        ivlockunlock = (ImageView) findViewById(R.id.ivlockunlock);
        sound = (ImageView) findViewById(R.id.sound);
        ivappRminder = (ImageView) findViewById(R.id.ivappRminder);
        ivInstallAlert = (ImageView) findViewById(R.id.ivInstallAlert);
        ivCleanup = (ImageView) findViewById(R.id.ivCleanup);

        // The device manufacturer and model are only written to the log at error level; nothing
        // else reads them.
        String model = Build.MANUFACTURER
                + " " + Build.MODEL;
        Log.e("model no", "" + model);


    }

    /**
     * Each setOnClickListener call dereferences a field filled by init, so this method must run
     * after init.
     */
    public void buttonClick(){
        lout_changeemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,ChangeEmailActivity.class);
                startActivity(intent);
            }
        });
        lout_cleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The reminder rows keep no view state and reread storage on every tap. A stored 1
                // becomes 0, and any other value, including an unset one, becomes 1; the icon
                // follows the value just written.
                if(Utils.getIntegerFromUserDefaults(getApplicationContext(),"cleanup_reminder") == 1){
                    Utils.saveIntegerToUserDefaults(getApplicationContext(),"cleanup_reminder",0);
                     ivCleanup.setImageResource(R.drawable.sound_on);

                }
                else {
                    Utils.saveIntegerToUserDefaults(getApplicationContext(),"cleanup_reminder",1);
                     ivCleanup.setImageResource(R.drawable.sound_off);

                }

            }
        });

        lout_installalert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Here 1 means on: a stored 1 becomes 0 with sound_off, and anything else becomes
                // 1 with sound_on.
                if(Utils.getIntegerFromUserDefaults(getApplicationContext(),"app_install_alert") == 1){
                    Utils.saveIntegerToUserDefaults(getApplicationContext(),"app_install_alert",0);
                    ivInstallAlert.setImageResource(R.drawable.sound_off);



                }
                else {
                    Utils.saveIntegerToUserDefaults(getApplicationContext(),"app_install_alert",1);
                    ivInstallAlert.setImageResource(R.drawable.sound_on);

                }

            }
        });

        lout_AppRminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flip as cleanup_reminder, with 0 shown as sound_on.
                if(Utils.getIntegerFromUserDefaults(getApplicationContext(),"new_app_reminder") == 1){
                    Utils.saveIntegerToUserDefaults(getApplicationContext(),"new_app_reminder",0);
                    ivappRminder.setImageResource(R.drawable.sound_on);

                }
                else {
                    Utils.saveIntegerToUserDefaults(getApplicationContext(),"new_app_reminder",1);
                    ivappRminder.setImageResource(R.drawable.sound_off);

                }

            }
        });

        lout_edapplock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the reminder rows, the decision here comes from the selected flag that
                // onCreate set from storage. The new state is then persisted as 0 or 1, so storage
                // follows the view.
                if(lout_edapplock.isSelected()){
                    lout_edapplock.setSelected(false);
                    ivlockunlock.setImageResource(R.drawable.ic_lock_black);
                    Utils.saveIntegerToUserDefaults(SettingActivity.this,"valid_edapplock",0);

                }
                else {
                    lout_edapplock.setSelected(true);
                    ivlockunlock.setImageResource(R.drawable.ic_lock_open);
                    Utils.saveIntegerToUserDefaults(SettingActivity.this,"valid_edapplock",1);

                }
            }
        });

        lout_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lout_sound.isSelected()){
                    lout_sound.setSelected(false);
                    sound.setImageResource(R.drawable.sound_off);
                    Utils.saveIntegerToUserDefaults(SettingActivity.this,"param_valid_sound",0);

                }
                else {
                    lout_sound.setSelected(true);
                    sound.setImageResource(R.drawable.sound_on);
                    Utils.saveIntegerToUserDefaults(SettingActivity.this,"param_valid_sound",1);

                }
            }
        });

        lout_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rates this app by a hard-coded package id rather than one read from the context.
                openAppOnPlayStore("com.torteren.applock.apppasswordlock");

            }
        });

        lout_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link comes from a string resource. If no activity can handle ACTION_VIEW for
                // it, startActivity throws ActivityNotFoundException, and nothing here catches it.
                String moreLink = getString(R.string.more_from_us);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(moreLink));
                startActivity(browserIntent);
            }
        });

        laout_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(SettingActivity.this,AboutusActivity.class);
                    startActivity(intent);
            }
        });

        lout_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens another app's store listing by a fixed package name, using the same
                // fallback as the rate row.
                openAppOnPlayStore("com.music.player.musicplayerdownload");

            }
        });

        lout_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppOnPlayStore("com.internetspeed.internetspeed4g");


            }
        });
    }



    public void openAppOnPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Callbacks for an asynchronous HTTP request made with the loopj client. Only onSuccess adds
     * behavior: a short toast saying a notification went to the user's email. Start, finish and
     * failure just defer to the base class. The toast needs SettingActivity.this as its Context,
     * which is why this is an inner class.
     */
    class ApplicationHideResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            Toast.makeText(SettingActivity.this,"Please check your email. we sent notification to your email!",Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            super.onFailure(throwable, s);
        }
    }
}
