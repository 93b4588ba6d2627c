/*
 * Shows the same settings rows as a fragment embedded in a host activity. onCreateView inflates
 * the layout, points activity at the host, binds the views in init and attaches listeners in
 * buttonClick. It then sets each icon and selected flag from stored values. The integer toggles
 * use the same Utils keys and icon mappings as SettingActivity, while the hide-app switch is a
 * boolean "ishide" in the private SharedPreferences file "pref", written by SavePreferences. Every
 * listener reaches storage and intents through the activity field, so that field must be set
 * before any of them runs.
 */
package com.torteren.applock.apppasswordlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytenia.object.AppThemeInfo;
import com.cytenia.utils.Utils;

public class SettingFragment extends Fragment {
    /**
     * Host activity, used as the Context for storage and intents. onCreateView resets it from
     * getActivity(), so it holds the current host only while the fragment is attached.
     */
    Activity activity;
    RelativeLayout lout_app1, lout_app2,lout_sound,lout_edapplock,laout_adfree,lout_more,laout_aboutus
            ,lout_cleanup,lout_installalert,lout_AppRminder,lout_changeemail,lout_rate,lout_hideapp;
    RelativeLayout preventUninstall;

    ImageView ivlockunlock,sound,preventBtn,hideappbtn,ivappRminder,ivInstallAlert,ivCleanup;

    ProgressDialog pd;
    AppThemeInfo appThemeInfo;

    /**
     * Constructor used when the system recreates the fragment; activity stays null here until
     * onCreateView assigns it.
     */
    public SettingFragment()
    {

    }
    /**
     * The host must be an AppCompatActivity, because init() casts it to reach the support action
     * bar. onCreateView sets activity again from the host, so a fragment the system recreates
     * through the no-argument constructor has it too.
     */
    @SuppressLint("ValidFragment")
    public SettingFragment(Activity c)
    {
            activity = c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_setting, container, false);
        // Assigned before init, which casts it to AppCompatActivity, and before the storage reads
        // below, which pass it as the Context.
        activity = getActivity();

        init(view);
        // buttonClick depends on the views that init just looked up.
        buttonClick();

        // the selected state mirrors the stored value so the first tap toggles it
        if(Utils.getIntegerFromUserDefaults(activity,"valid_edapplock") == 0){
            // Any nonzero stored value shows the open lock and a selected row; only 0 shows the
            // black lock.
            ivlockunlock.setImageResource(R.drawable.ic_lock_black);
            lout_edapplock.setSelected(false);
        }
        else {
            ivlockunlock.setImageResource(R.drawable.ic_lock_open);
            lout_edapplock.setSelected(true);
        }

        // Only exactly 1 counts as sound on; an unset or other value shows sound_off.
        if(Utils.getIntegerFromUserDefaults(activity,"param_valid_sound") == 1){
            sound.setImageResource(R.drawable.sound_on);
            lout_sound.setSelected(true);
        }
        else {
            sound.setImageResource(R.drawable.sound_off);
            lout_sound.setSelected(false);
        }

        // 0 shows sound_on for new_app_reminder and cleanup_reminder but sound_off for
        // app_install_alert. The listeners in buttonClick write the same pairings.
        if(Utils.getIntegerFromUserDefaults(activity,"new_app_reminder") == 0){
            ivappRminder.setImageResource(R.drawable.sound_on);
        }
        else {
            ivappRminder.setImageResource(R.drawable.sound_off);
        }

        if(Utils.getIntegerFromUserDefaults(activity,"app_install_alert") == 0){
            ivInstallAlert.setImageResource(R.drawable.sound_off);
        }
        else {
            ivInstallAlert.setImageResource(R.drawable.sound_on);
        }

        if(Utils.getIntegerFromUserDefaults(activity,"cleanup_reminder") == 0){
            ivCleanup.setImageResource(R.drawable.sound_on);
        }
        else {
            ivCleanup.setImageResource(R.drawable.sound_off);
        }

        // LaunchAppDial opens the app from the dial code only while "ishide" is true.
        if(activity.getSharedPreferences("pref",Context.MODE_PRIVATE).getBoolean("ishide",false)){
            // The key defaults to false when absent, so a fresh install shows sound_off and an
            // unselected row.
            hideappbtn.setImageResource(R.drawable.sound_on);
            lout_hideapp.setSelected(true);
        }
        else {
            hideappbtn.setImageResource(R.drawable.sound_off);
            lout_hideapp.setSelected(false);
        }

        return view;
    }

    /**
     * The host must also have a support action bar set, or getSupportActionBar() returns null and
     * the title call throws. Views are looked up in the inflated view that is passed in, because
     * onCreateView calls this before returning the view, when it is not yet attached to the
     * activity.
     */
    public void init(View view){

      ((AppCompatActivity)activity).getSupportActionBar().setTitle("Setting");

        lout_app1 = (RelativeLayout) view.findViewById(R.id.lout_app1);
        lout_app2 = (RelativeLayout) view.findViewById(R.id.lout_app2);
        laout_adfree = (RelativeLayout) view.findViewById(R.id.iv_adfree);
        lout_edapplock = (RelativeLayout) view.findViewById(R.id.lout_edapplock);
        lout_sound = (RelativeLayout) view.findViewById(R.id.lout_sound);
        lout_rate = (RelativeLayout) view.findViewById(R.id.lout_rate);
        lout_more = (RelativeLayout) view.findViewById(R.id.lout_more);
        laout_aboutus = (RelativeLayout) view.findViewById(R.id.laout_aboutus);
        lout_AppRminder = (RelativeLayout) view.findViewById(R.id.lout_AppRminder);
        lout_installalert = (RelativeLayout) view.findViewById(R.id.lout_installalert);
        lout_cleanup = (RelativeLayout) view.findViewById(R.id.lout_cleanup);
        lout_changeemail = (RelativeLayout) view.findViewById(R.id.lout_changeemail);
        lout_hideapp = (RelativeLayout) view.findViewById(R.id.lout_hideapp);

        ivlockunlock = (ImageView) view.findViewById(R.id.ivlockunlock);
        sound = (ImageView) view.findViewById(R.id.sound);
        ivappRminder = (ImageView) view.findViewById(R.id.ivappRminder);
        ivInstallAlert = (ImageView) view.findViewById(R.id.ivInstallAlert);
        ivCleanup = (ImageView) view.findViewById(R.id.ivCleanup);
        hideappbtn = (ImageView) view.findViewById(R.id.hideappbtn);

    }

    /**
     * Must run after init, since each line dereferences a view that init looked up.
     */
    public void buttonClick(){
        lout_changeemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,ChangeEmailActivity.class);
                startActivity(intent);
            }
        });
        lout_cleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The reminder rows reread storage on every tap. A stored 1 becomes 0, and
                // anything else, including an unset value, becomes 1; the icon follows the value
                // just written.
                if(Utils.getIntegerFromUserDefaults(activity,"cleanup_reminder") == 1){
                    Utils.saveIntegerToUserDefaults(activity,"cleanup_reminder",0);
                    ivCleanup.setImageResource(R.drawable.sound_on);

                }
                else {
                    Utils.saveIntegerToUserDefaults(activity,"cleanup_reminder",1);
                    ivCleanup.setImageResource(R.drawable.sound_off);

                }

            }
        });

        lout_installalert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Utils.getIntegerFromUserDefaults(activity,"app_install_alert") == 1){
                    Utils.saveIntegerToUserDefaults(activity,"app_install_alert",0);
                    ivInstallAlert.setImageResource(R.drawable.sound_off);



                }
                else {
                    Utils.saveIntegerToUserDefaults(activity,"app_install_alert",1);
                    ivInstallAlert.setImageResource(R.drawable.sound_on);

                }

            }
        });

        lout_AppRminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Utils.getIntegerFromUserDefaults(activity,"new_app_reminder") == 1){
                    Utils.saveIntegerToUserDefaults(activity,"new_app_reminder",0);
                    ivappRminder.setImageResource(R.drawable.sound_on);

                }
                else {
                    Utils.saveIntegerToUserDefaults(activity,"new_app_reminder",1);
                    ivappRminder.setImageResource(R.drawable.sound_off);

                }

            }
        });

                    lout_edapplock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock, sound and hide rows decide from the selected flag that
                    // onCreateView set, rather than rereading storage, and then persist the new
                    // state.
                    if(lout_edapplock.isSelected()){
                        lout_edapplock.setSelected(false);
                        ivlockunlock.setImageResource(R.drawable.ic_lock_black);
                        Utils.saveIntegerToUserDefaults(activity,"valid_edapplock",0);

                    }
                    else {
                        lout_edapplock.setSelected(true);
                        ivlockunlock.setImageResource(R.drawable.ic_lock_open);
                        Utils.saveIntegerToUserDefaults(activity,"valid_edapplock",1);

                    }
                }
            });

            lout_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(lout_sound.isSelected()){
                        lout_sound.setSelected(false);
                        sound.setImageResource(R.drawable.sound_off);
                        Utils.saveIntegerToUserDefaults(activity,"param_valid_sound",0);

                    }
                    else {
                        lout_sound.setSelected(true);
                        sound.setImageResource(R.drawable.sound_on);
                        Utils.saveIntegerToUserDefaults(activity,"param_valid_sound",1);

                    }
                }
            });

            lout_hideapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The hide flag must stay a boolean under "ishide" in the "pref" file, where
                    // onCreateView reads it back. It is kept apart from the Utils integers.
                    if(lout_hideapp.isSelected()){
                        lout_hideapp.setSelected(false);
                        hideappbtn.setImageResource(R.drawable.sound_off);
                        SavePreferences("ishide",false);

                    }
                    else {
                        lout_hideapp.setSelected(true);
                        hideappbtn.setImageResource(R.drawable.sound_on);
                        SavePreferences("ishide",true);

                    }
                }
            });

            lout_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the app rows, this goes straight to the web details page for the
                    // host's own package name, without trying the market: scheme first. If no
                    // activity can view the link, startActivity throws ActivityNotFoundException,
                    // and nothing here catches it.
                    final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                    String link = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    startActivity(browserIntent);


                }
            });

            lout_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String moreLink = getString(R.string.more_from_us);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(moreLink));
                    startActivity(browserIntent);
                }
            });

            laout_aboutus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity,AboutusActivity.class);
                    startActivity(intent);
                }
            });

            lout_app1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // market: is tried first so that an installed store app opens the listing.
                        // ActivityNotFoundException means nothing handles that scheme, so the
                        // https page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.music.player.musicplayerdownload")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.music.player.musicplayerdownload")));
                    }

                }
            });

            lout_app2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same two-step store fallback as the row above, for a different fixed
                        // package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.internetspeed.internetspeed4g")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.internetspeed.internetspeed4g")));
                    }
                }
            });

            laout_adfree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target address comes from the gift_url string resource.
                    String url = getResources().getString(R.string.gift_url);

                    Intent giftIntent = new Intent(Intent.ACTION_VIEW);
                    giftIntent.setData(Uri.parse(url));
                    startActivity(giftIntent);
                }
            });
    }

    /**
     * Writes one boolean to the private "pref" file with commit(), which saves synchronously on
     * the calling thread, here the UI thread. commit() returns a success flag that is not checked
     * here. putBoolean unboxes value, so a null would throw NullPointerException; the callers pass
     * only literals.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences pref = activity.getSharedPreferences("pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        edt.putBoolean(key, value);
        edt.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }

}
