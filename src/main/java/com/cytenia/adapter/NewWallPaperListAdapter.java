/*
 * Shows a RecyclerView of wallpaper images and lets the user apply one. A tap opens a Yes/No
 * dialog, and Yes runs LockAsync for that position. LockAsync records the item's name and saves
 * its bitmap under the "digit_bg" and "pattern_bg" keys. onBindViewHolder compares each item's
 * name with that saved name to show the done overlay, and the redraw after LockAsync finishes
 * moves the overlay to the new choice.
 */
package com.cytenia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytenia.object.AppData;
import com.cytenia.utils.Utils;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;
import java.util.List;

public class NewWallPaperListAdapter extends RecyclerView.Adapter<NewWallPaperListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Shared by all LockAsync runs; a later run replaces it, so each onPostExecute dismisses the
     * most recently created dialog.
     */
    ProgressDialog loading = null;
    private ArrayList<AppData> data = new ArrayList<AppData>();


    /**
     * Keeps the caller's list by reference, so addAll and AddItem also change the caller's list.
     */
    public NewWallPaperListAdapter(Activity mContext, ArrayList<AppData> data) {
        this.data = data;
        this.mContext = mContext;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_newwallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Items whose name matches the one saved by LockAsync get the done overlay; every other
        // row hides it with GONE, which matters for recycled holders.
        if (data.get(position).name.equals(Utils.getWallPaperName(mContext, "wallpapaer_name"))) {
            holder.layDone.setVisibility(View.VISIBLE);
        } else {
            holder.layDone.setVisibility(View.GONE);

        }
        // LockAsync casts the image to BitmapDrawable, so other drawable types throw
        // ClassCastException there.
        holder.ivWallpaper.setImageDrawable(data.get(position).getImage());
        holder.ivWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure!! Do you want to set this wallpaper as a background??");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // The task keeps the bound position, so it saves whatever item is
                                // at that index when it runs.
                                new LockAsync(position).execute();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class LockAsync extends AsyncTask<Void, String, Void> {
        int position;

        public LockAsync(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure creating or showing the dialog is swallowed, so the save still runs;
            // onPostExecute guards its dismiss the same way.
            try {
                loading = new ProgressDialog(mContext);
                loading.setMessage("Please wait.. It will take sometime to Applying a New Wallpaper");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the name is saved first so the overlay check in
            // onBindViewHolder finds it after the redraw.
            Utils.saveWallPaperName(mContext, "wallpapaer_name", data.get(position).name);

            // The same bitmap is stored under both keys.
            Utils.saveBitmap(mContext, "digit_bg", ((BitmapDrawable) data.get(position).getImage()).getBitmap());
            Utils.saveBitmap(mContext, "pattern_bg", ((BitmapDrawable) data.get(position).getImage()).getBitmap());

            // The position string is saved under "img" only when the stored theme type differs
            // from this app's package name.
            if (!Utils.getThemeType(mContext, "theme_type").equals(mContext.getPackageName())) {
                Utils.savePosition(mContext, "img", position + "");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {
            }
            // Redrawing after the save moves the done overlay to the newly applied wallpaper.
            notifyDataSetChanged();

        }
    }


    /**
     * A null list is caught after clear, leaving the adapter empty; passing its own list also
     * empties it, since clear runs first.
     */
    public void addAll(List<AppData> data) {
        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one item and redraws the whole list rather than one inserted row.
     */
    public void AddItem(AppData data) {
        try {
            this.data.add(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivWallpaper, ivDone;
        RelativeLayout layDone;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            ivWallpaper = (ImageView) itemLayoutView.findViewById(R.id.ivWallpaper);
            ivDone = (ImageView) itemLayoutView.findViewById(R.id.ivDone);
            layDone = (RelativeLayout) itemLayoutView.findViewById(R.id.layDone);

        }

    }

}
