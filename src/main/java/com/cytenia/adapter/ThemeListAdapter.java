/*
 * Lists lock themes in a RecyclerView and applies the one the user picks. Each row shows the
 * banner name and is marked when its package name equals the stored "theme_type". The banner comes
 * from a built-in drawable for row 0, or from the theme package's own "banner" drawable when
 * banner_img is "banner", and otherwise is loaded from a URL with Glide. When Yes is chosen, this
 * app's own package is saved as the theme type directly. Any other package goes to LockAsync,
 * which copies named drawables out of that package through getDrawable and then saves the theme
 * type. Both async tasks share the loading dialog field and end with a full rebind, so the mark
 * follows the saved theme.
 */
package com.cytenia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytenia.object.ThemeData;
import com.cytenia.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> {

    /**
     * The caller's list is kept without copying; getItemCount and every bind read it directly.
     */
    ArrayList<ThemeData> themes;

    Context mContext;
    ViewHolder holder;
    /**
     * Shared by LockAsync and SaveDigitBackgroundsAsync; each onPreExecute replaces it with a new
     * dialog.
     */
    ProgressDialog loading = null;


    public ThemeListAdapter(Activity mContext, ArrayList<ThemeData> data) {
        this.themes = data;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_theme, parent, false);
        return new ViewHolder(view);
    }

    Gson gson = new Gson();

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvName.setText(themes.get(position).getBanner_name());

        // For example, after LockAsync saves package P, only the row whose package name is P shows
        // layDone on the next bind.
        if (Utils.getThemeType(mContext, "theme_type").equals(themes.get(position).getPackagename())) {

            holder.layDone.setVisibility(View.VISIBLE);

        } else {

            holder.layDone.setVisibility(View.GONE);
        }

        // Row 0 always shows default_banner, whatever its banner_img holds.
        if (position == 0) {
            holder.ivWallpaper.setImageResource(R.drawable.default_banner);
        } else {
            // "banner" is a marker meaning the image lives inside the theme package itself.
            // getDrawable returns null when it cannot load it, which leaves the row with no
            // bitmap.
            if (themes.get(position).getBanner_img().equals("banner")) {

                holder.ivWallpaper.setImageBitmap(getDrawable(themes.get(position).getPackagename(), "banner"));
            } else {
                Glide.with(mContext)
                        .load(themes.get(position).getBanner_img())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_photo_back)
                        .crossFade()
                        .into(holder.ivWallpaper);
            }
        }

        holder.lay_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to Apply theme??");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // This app's own package needs no resource copying, so only the
                                // type is stored. Any other package has its images copied first by
                                // LockAsync.
                                if (themes.get(position).getPackagename().equals(mContext.getPackageName())) {

                                    Utils.saveThemeType(mContext, "theme_type", themes.get(position).getPackagename());
                                    notifyDataSetChanged();
                                } else {
                                    new LockAsync(themes.get(position).packagename).execute();


                                }

                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }
        });
    }


    @Override
    public int getItemCount() {
        return themes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivWallpaper, ivDone;
        LinearLayout lay_main;
        RelativeLayout layDone;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivWallpaper = (ImageView) itemView.findViewById(R.id.ivTheme);
            ivDone = (ImageView) itemView.findViewById(R.id.ivDone);
            layDone = (RelativeLayout) itemView.findViewById(R.id.layDone);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            lay_main = (LinearLayout) itemView.findViewById(R.id.lay_main);
        }
    }

    /**
     * Copies the theme package's images into stored bitmaps on a background thread. Only after
     * that does it record the package as the current theme, so the row mark moves once the copy
     * has finished.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {
        String packagename;

        public LockAsync(String packagename) {
            this.packagename = packagename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An exception while creating or showing the dialog is swallowed, so execute still
            // goes on to doInBackground.
            try {
                loading = new ProgressDialog(mContext);
                loading.setMessage("Please wait some time. It will take some time to Applying a New Theme");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.e("packagename", "" + packagename);


            // Each line maps a stored key to a drawable name in the theme package: the normal
            // digits 0 to 9 first, then the pressed ones. getDrawable returns null for any name
            // the theme lacks, and that null is what gets passed to saveBitmap.
            Utils.saveBitmap(mContext, "image_0", getDrawable(packagename, "digital_0_normal"));
            Utils.saveBitmap(mContext, "image_1", getDrawable(packagename, "digital_1_normal"));
            Utils.saveBitmap(mContext, "image_2", getDrawable(packagename, "digital_2_normal"));
            Utils.saveBitmap(mContext, "image_3", getDrawable(packagename, "digital_3_normal"));

            Utils.saveBitmap(mContext, "image_4", getDrawable(packagename, "digital_4_normal"));
            Utils.saveBitmap(mContext, "image_5", getDrawable(packagename, "digital_5_normal"));
            Utils.saveBitmap(mContext, "image_6", getDrawable(packagename, "digital_6_normal"));
            Utils.saveBitmap(mContext, "image_7", getDrawable(packagename, "digital_7_normal"));

            Utils.saveBitmap(mContext, "image_8", getDrawable(packagename, "digital_8_normal"));
            Utils.saveBitmap(mContext, "image_9", getDrawable(packagename, "digital_9_normal"));

            Utils.saveBitmap(mContext, "image_0_press", getDrawable(packagename, "digital_0_press"));
            Utils.saveBitmap(mContext, "image_1_press", getDrawable(packagename, "digital_1_press"));
            Utils.saveBitmap(mContext, "image_2_press", getDrawable(packagename, "digital_2_press"));
            Utils.saveBitmap(mContext, "image_3_press", getDrawable(packagename, "digital_3_press"));

            Utils.saveBitmap(mContext, "image_4_press", getDrawable(packagename, "digital_4_press"));
            Utils.saveBitmap(mContext, "image_5_press", getDrawable(packagename, "digital_5_press"));
            Utils.saveBitmap(mContext, "image_6_press", getDrawable(packagename, "digital_6_press"));
            Utils.saveBitmap(mContext, "image_7_press", getDrawable(packagename, "digital_7_press"));

            Utils.saveBitmap(mContext, "image_8_press", getDrawable(packagename, "digital_8_press"));
            Utils.saveBitmap(mContext, "image_9_press", getDrawable(packagename, "digital_9_press"));


            // Stored keys and resource names differ in places: "clear" takes "del_normal",
            // "clear_selected" takes "del_press", "digit_bg" takes "wall0", "pattern_bg" takes
            // "wall1" and "pattern_active" takes "pattern_press".
            Utils.saveBitmap(mContext, "open_dot", getDrawable(packagename, "open_dot"));
            Utils.saveBitmap(mContext, "feel_dot", getDrawable(packagename, "feel_dot"));


            Utils.saveBitmap(mContext, "clear", getDrawable(packagename, "del_normal"));
            Utils.saveBitmap(mContext, "clear_selected", getDrawable(packagename, "del_press"));
            Utils.saveBitmap(mContext, "digit_bg", getDrawable(packagename, "wall0"));
            Utils.saveBitmap(mContext, "pattern_bg", getDrawable(packagename, "wall1"));
            Utils.saveBitmap(mContext, "pattern_normal", getDrawable(packagename, "pattern_normal"));

            Utils.saveBitmap(mContext, "pattern_active", getDrawable(packagename, "pattern_press"));

            // Saved after all bitmaps. The wallpaper name is also cleared, so a previously
            // downloaded online wallpaper no longer matches its row's URL.
            Utils.saveThemeType(mContext, "theme_type", packagename);
            Utils.savePosition(mContext, "img", "");
            Utils.saveWallPaperName(mContext, "wallpapaer_name", "");

            return null;

        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            loading.setMessage(values[0] + "  Encrypt Photos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // loading is shared with SaveDigitBackgroundsAsync; when tasks overlap, this
                // dismisses only the most recently created dialog.
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {

            }
            // Rebinds every row so the done mark moves to the newly saved theme_type.
            notifyDataSetChanged();


        }
    }

    /**
     * Stores this app's six built-in applock_0 to applock_5 images under "digit_bg_0" to
     * "digit_bg_5", and their resource entry names under "digit_name_0" to "digit_name_5". It then
     * makes applock_0 the current wallpaper name and "digit_bg". The package name given to it is
     * only logged.
     */
    public class SaveDigitBackgroundsAsync extends AsyncTask<Void, String, Void> {
        String packagename;

        public SaveDigitBackgroundsAsync(String packagename) {
            this.packagename = packagename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(mContext);
                loading.setMessage("Applying theme... ");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // decodeResource runs here on the background thread, so the six decodes stay off the
            // UI thread.
            Utils.saveBitmap(mContext, "digit_bg_0", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_0));
            Utils.saveBitmap(mContext, "digit_bg_1", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_1));
            Utils.saveBitmap(mContext, "digit_bg_2", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_2));
            Utils.saveBitmap(mContext, "digit_bg_3", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_3));
            Utils.saveBitmap(mContext, "digit_bg_4", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_4));
            Utils.saveBitmap(mContext, "digit_bg_5", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_5));

            Utils.saveToUserDefaults(mContext, "digit_name_0", mContext.getResources().getResourceEntryName(R.drawable.applock_0));
            Utils.saveToUserDefaults(mContext, "digit_name_1", mContext.getResources().getResourceEntryName(R.drawable.applock_1));
            Utils.saveToUserDefaults(mContext, "digit_name_2", mContext.getResources().getResourceEntryName(R.drawable.applock_2));
            Utils.saveToUserDefaults(mContext, "digit_name_3", mContext.getResources().getResourceEntryName(R.drawable.applock_3));
            Utils.saveToUserDefaults(mContext, "digit_name_4", mContext.getResources().getResourceEntryName(R.drawable.applock_4));
            Utils.saveToUserDefaults(mContext, "digit_name_5", mContext.getResources().getResourceEntryName(R.drawable.applock_5));

            // Unlike LoadImage, which stores a URL under this key, this stores a resource entry
            // name.
            Utils.saveWallPaperName(mContext, "wallpapaer_name", mContext.getResources().getResourceEntryName(R.drawable.applock_0));

            Utils.saveBitmap(mContext, "digit_bg", BitmapFactory.decodeResource(mContext.getResources(), R.drawable.applock_0));
            Log.e("packagename", "" + packagename);


            return null;

        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // As in LockAsync, this dismisses whichever dialog the loading field holds at this
                // moment.
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {

            }
            notifyDataSetChanged();


        }
    }

    /**
     * Loads a drawable by name from another installed package. Returns null when that package is
     * not installed, or when it lacks the name or holds it as no bitmap.
     */
    public Bitmap getDrawable(String packagename, String drawableName) {
        Bitmap bmp = null;

        try {

            // getResourcesForApplication gives the other package's Resources, and the lookup runs
            // against them. getIdentifier yields 0 for a missing name, after which getDrawable(0)
            // throws Resources.NotFoundException. A drawable that is not a BitmapDrawable fails
            // the cast with ClassCastException. Each of these is caught below and leaves bmp null.
            Resources resources = mContext.getPackageManager().getResourcesForApplication(packagename);
            int resID = resources.getIdentifier(drawableName, "drawable", packagename);
            Log.d("tag", "resID = " + resID);


            bmp = ((BitmapDrawable) resources.getDrawable(resID)).getBitmap();


            Log.d("tag", "resID = " + resID);

        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | ClassCastException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Resolves a drawable name in another package to its entry name. Only NameNotFoundException is
     * caught, so an uninstalled package gives null. A missing drawable name gives id 0, and
     * getResourceEntryName(0) then throws Resources.NotFoundException to the caller.
     */
    public String getDrawableName(String packagename, String drawableName) {
        String name = null;
        try {

            Resources resources = mContext.getPackageManager().getResourcesForApplication(packagename);
            int resID = resources.getIdentifier(drawableName, "drawable", packagename);
            name = resources.getResourceEntryName(resID);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }


}
