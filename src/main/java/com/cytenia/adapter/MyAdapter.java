/*
 * Drives the app-lock list: a RecyclerView with section headers, app rows and banner ad rows, the
 * type chosen per item by getItemViewType from the item's header string. Tapping an app row flips
 * its lock state in two databases, inserting or deleting a getapppackage row in DataBase and
 * setting the flag in DataBaseNew. getappList then rebuilds data from DataBaseNew and recomputes
 * the system and user counts that the header rows print. The list, the counts and the MediaPlayer
 * for the lock sound are state shared across clicks.
 */
package com.cytenia.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.object.PackageInfoClass;
import com.cytenia.utils.DataBase;
import com.cytenia.utils.DataBaseNew;
import com.cytenia.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes; getItemViewType returns only these three, and onCreateViewHolder inflates
     * one layout for each.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_ADDS = 3;
    /**
     * Counts shown in the section headers.
     */
    int userapp, systemapp;
    DataBaseNew db;
    LayoutInflater inflater;
    public Activity ctx;
    /**
     * Replaced wholesale by getappList, so the constructor's list is shown only until the first
     * toggle that reloads.
     */
    ArrayList<PackageInfoClass> data = new ArrayList<PackageInfoClass>();
    /**
     * Held across clicks so the previous sound player can be released before a new one is created,
     * keeping at most one alive in this field.
     */
    MediaPlayer mp;


    /**
     * Takes the caller's list by reference plus the two section counts; each item's getHeader()
     * must be non-null, since getItemViewType calls equals on it for every position.
     */
    public MyAdapter(Activity ctx, ArrayList<PackageInfoClass> data, int systemapp, int userapp) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.systemapp = systemapp;
        this.userapp = userapp;
        this.ctx = ctx;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Inflates with the parent but attachToRoot false, letting RecyclerView attach the view
        // itself; the layout is picked by the three type codes.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                v = inflater.inflate(R.layout.list_item_section, parent, false);
                viewHolder = new ViewHolderSection(v);
                break;
            case TYPE_OTHER:
                v = inflater.inflate(R.layout.list_item_app, parent, false);
                viewHolder = new ViewHolder(v);
                break;

            case TYPE_ADDS:
                v = inflater.inflate(R.layout.list_item_ads, parent, false);
                viewHolder = new ViewHolderAds(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holderInside;

        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                ViewHolderSection holderSection = (ViewHolderSection) holder;
                // A header whose string is "system" shows the system count; every other header
                // row, the "user" one, shows the user count.
                if (data.get(position).getHeader().equals("system")) {
                    holderSection.tvHeader.setVisibility(View.VISIBLE);
                    holderSection.tvHeader.setText("System app (" + systemapp + ")");
                } else {
                    holderSection.tvHeader.setVisibility(View.VISIBLE);
                    holderSection.tvHeader.setText("User app (" + userapp + ")");
                }

                break;
            case TYPE_OTHER:
                holderInside = (ViewHolder) holder;
                try {
                    Log.e("appname", data.get(position).getAppname() + "---" + position);
                    holderInside.txtappname.setText(data.get(position).getAppname());

                    // Only the exact string "system" labels a row as a system app; any other type,
                    // including a different letter case, reads "User app".
                    if (data.get(position).getAppType().equals("system")) {
                        holderInside.txtapptype.setText("System app");
                    } else {
                        holderInside.txtapptype.setText("User app");
                    }
                    // Locked rows (status true) get the closed-lock background, unlocked ones the
                    // open lock; setting it on every bind keeps recycled rows from showing a stale
                    // state.
                    if (data.get(position).status) {
                        holderInside.tgonoff.setBackgroundResource(R.drawable.ic_lock_black);
                    } else {
                        holderInside.tgonoff.setBackgroundResource(R.drawable.ic_lock_open);
                    }

                    // A failed icon lookup leaves icon null, which clears the image instead of
                    // keeping one from a recycled row; the outer catch logs anything else, so even
                    // a broken item still gets its click listener.
                    Drawable icon = null;
                    try {
                        icon = ctx.getPackageManager().getApplicationIcon(data.get(position).getAppsIcon());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    holderInside.imgicon.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener reads data.get(position) at click time, so it acts on whatever item
                // is then at that index in the current list.
                holderInside.lout_app.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Not locked yet: play the sound if enabled, then record the lock in both
                        // databases.
                        if (!data.get(position).isStatus()) {
                            // The sound plays only when the stored integer is exactly 1; releasing
                            // the old player first frees its resources before a new one is
                            // created.
                            if (Utils.getIntegerFromUserDefaults(ctx, "param_valid_sound") == 1) {
                                if (mp != null) {
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ctx, R.raw.lock_sound);
                                mp.start();
                            }
                            Toast.makeText(ctx, " Locked :" + data.get(position).getAppname(), Toast.LENGTH_SHORT).show();
                            // The lock row stores the package name with flag "1"; the unlock
                            // branch deletes rows matching both values.
                            ContentValues map = new ContentValues();
                            map.put("packagename", data.get(position).getAppsPackagename());
                            map.put("flag", "1");

                            DataBase db = new DataBase(ctx);
                            DataBaseNew dbNew = new DataBaseNew(ctx);

                            db.open();
                            long rowId = db.insert("getapppackage", map);

                            db.close();
                            dbNew.open();
                            dbNew.updateAppList(data.get(position).getAppsPackagename(), "1");
                            dbNew.close();

                            // The list is reloaded only when insert did not return -1; the
                            // DataBaseNew flag is updated either way.
                            if (rowId != -1) {
                                notifyDataSetChanged();
                                getappList(ctx);
                            }
                        } else {
                            if (Utils.getIntegerFromUserDefaults(ctx, "param_valid_sound") == 1) {
                                if (mp != null) {
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ctx, R.raw.lock_sound);
                                mp.start();
                            }
                            Toast.makeText(ctx, data.get(position).getAppname() + " Unlocked", Toast.LENGTH_SHORT).show();

                            DataBase db = new DataBase(ctx);
                            DataBaseNew dbNew = new DataBaseNew(ctx);

                            db.open();
                            // Removes every getapppackage row for this package with flag 1, so
                            // repeated lock rows are cleared together.
                            db.delete("getapppackage", "packagename='" + data.get(position).getAppsPackagename() + "' and flag=1");
                            db.close();
                            dbNew.open();
                            dbNew.updateAppList(data.get(position).getAppsPackagename(), "0");
                            dbNew.close();
                            // Unlocking always reloads, unlike the lock branch.
                            notifyDataSetChanged();
                            getappList(ctx);
                        }
                    }
                });
                break;
            case TYPE_ADDS:
                ViewHolderAds holderBanner = (ViewHolderAds) holder;
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact strings "system" and "user" mark headers and "ads" marks a banner row;
        // getappList sets "" on every app item, so those become TYPE_OTHER.
        if (data.get(position).getHeader().equals("system")) {
            Log.e("--posiiton", "" + position);
            return TYPE_HEADER;
        } else if (data.get(position).getHeader().equals("user")) {
            return TYPE_HEADER;
        } else if (data.get(position).getHeader().equals("ads")) {
            return TYPE_ADDS;
        } else
            return TYPE_OTHER;
    }


    // Reloads the app list from the database: a "system" section and a "user" section,
    // each headed by a header item, locked apps before unlocked ones.
    private void getappList(Context context) {
        ArrayList<PackageInfoClass> apps = new ArrayList<PackageInfoClass>();
        ArrayList<PackageInfoClass> unapps = new ArrayList<PackageInfoClass>();
        ArrayList<PackageInfoClass> appsfinal = new ArrayList<PackageInfoClass>();


        ArrayList<PackageInfoClass> appsystem = new ArrayList<PackageInfoClass>();
        ArrayList<PackageInfoClass> appuser = new ArrayList<PackageInfoClass>();

        ArrayList<String> pos = new ArrayList<String>();

        db = new DataBaseNew(context);
        db.open();
        // Flag "1" yields locked packages and "0" unlocked ones; columns 1, 3 and 5 are read as
        // package name, app name and app type.
        Cursor cur = db.getPackageListUnique("1");
        Cursor cur1 = db.getPackageListUnique("0");

        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                // Rows whose package equals the stored "app_name" value, compared ignoring case,
                // are left out of the list.
                if (!(cur.getString(1).equalsIgnoreCase(Utils.getFromUserDefaults(ctx, "app_name")))) {
                    PackageInfoClass items = new PackageInfoClass();
                    // Every "^" in the stored name is turned back into an apostrophe.
                    items.setAppname(cur.getString(3).replace("^", "'"));
                    items.setAppsPackagename(cur.getString(1));
                    // The package name doubles as the icon key, since the bind step asks the
                    // PackageManager for the icon by this string.
                    items.setAppsIcon(cur.getString(1));
                    items.setStatus(true);
                    items.setAppType(cur.getString(5));
                    apps.add(items);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        if (cur1.getCount() > 0 && cur1.moveToFirst()) {
            do {
                if (!(cur1.getString(1).equalsIgnoreCase(Utils.getFromUserDefaults(ctx, "app_name")))) {
                    PackageInfoClass items = new PackageInfoClass();
                    items.setAppname(cur1.getString(3).replace("^", "'"));
                    items.setAppsPackagename(cur1.getString(1));
                    items.setAppsIcon(cur1.getString(1));
                    items.setStatus(false);
                    items.setAppType(cur1.getString(5));
                    unapps.add(items);
                }
            } while (cur1.moveToNext());
        }
        if (cur1 != null) {
            cur1.close();
        }
        db.close();

        // Splitting apps before unapps is what gives each section its locked-first order; within
        // each group the cursor order is kept.
        if (apps.size() > 0) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getAppType().equals("system")) {
                    appsystem.add(apps.get(i));
                } else {
                    appuser.add(apps.get(i));

                }
            }

        }


        if (unapps.size() > 0) {
            for (int i = 0; i < unapps.size(); i++) {
                if (unapps.get(i).getAppType().equals("system")) {
                    appsystem.add(unapps.get(i));
                } else {
                    appuser.add(unapps.get(i));

                }
            }

        }


        // The header object is put at index 0, and pos lets only that first element keep the
        // "system" header; every app after it gets "", so exactly one header row starts the
        // section. For two system apps the section is [header, app, app].
        if (appsystem.size() > 0) {
            PackageInfoClass js = new PackageInfoClass();
            js.setHeader("system");
            appsystem.add(0, js);
            for (int i = 0; i < appsystem.size(); i++) {
                if (!pos.contains("system")) {
                    pos.add("system");
                    appsystem.get(i).setHeader("system");
                } else {
                    appsystem.get(i).setHeader("");
                }
                appsfinal.add(appsystem.get(i));
            }
        }

        // Same scheme for the user section, which follows the system one in appsfinal.
        if (appuser.size() > 0) {
            PackageInfoClass unjs = new PackageInfoClass();
            unjs.setHeader("user");
            appuser.add(0, unjs);
            for (int i = 0; i < appuser.size(); i++) {
                if (!pos.contains("user")) {
                    pos.add("user");
                    appuser.get(i).setHeader("user");
                } else {
                    appuser.get(i).setHeader("");
                }
                appsfinal.add(appuser.get(i));
            }
        }


        Log.e("app count", appsfinal.size() + "" + apps.size() + "--" + unapps.size());
        // Counts exclude the header: with 3 locked and 2 unlocked system apps appsystem holds 6
        // items, so systemapp is 5. An empty section gives -1, but then no header row prints it.
        this.systemapp = appsystem.size() - 1;
        this.userapp = appuser.size() - 1;


        // Swapping the reference and then notifying redraws every row from the rebuilt list,
        // including the header counts set above.
        this.data = appsfinal;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Fades a view in from fully transparent to opaque over 500 ms.
     */
    public void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }


    public static class ViewHolderSection extends RecyclerView.ViewHolder {
        TextView tvHeader;

        ViewHolderSection(View v) {
            super(v);
            this.tvHeader = (TextView) v.findViewById(R.id.tvHeader);

        }
    }


    /**
     * Not static because the AdView is built from the adapter's ctx; the banner is created and
     * loaded once here, and onBindViewHolder does nothing for ad rows, so a recycled ad row keeps
     * its banner.
     */
    public class ViewHolderAds extends RecyclerView.ViewHolder {
        LinearLayout banner_container;

        ViewHolderAds(View v) {
            super(v);
            banner_container = (LinearLayout) v.findViewById(R.id.banner_container);

            AdView adView = new AdView(ctx, ctx.getResources().getString(R.string.banner_adid), AdSize.BANNER_HEIGHT_50);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            banner_container.addView(adView);
            adView.loadAd();
            // Callbacks only log; a failed load leaves the container holding the empty AdView.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("TAG", "onError: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("TAG", "onAdLoaded: ");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("TAG", "onAdClicked: ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

        }
    }

    /**
     * Holds the app row's views; lout_app is the whole row and carries the lock-toggle click
     * listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtappname, txtapptype;
        ImageView imgicon;
        ImageView tgonoff;
        LinearLayout lout_app;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtappname = (TextView) itemLayoutView.findViewById(R.id.txtappname);
            txtapptype = (TextView) itemLayoutView.findViewById(R.id.txtapptype);

            imgicon = (ImageView) itemLayoutView.findViewById(R.id.imgicon);
            tgonoff = (ImageView) itemLayoutView.findViewById(R.id.tgOnOff);
            lout_app = (LinearLayout) itemLayoutView.findViewById(R.id.lout_app);


        }

    }
}
