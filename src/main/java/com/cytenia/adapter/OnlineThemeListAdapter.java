/*
 * Binds each ThemeData of the caller's list to a row: the banner name as text, the banner image
 * loaded by Glide with a placeholder, and a click handler built from the row's package name. The
 * constructor keeps the list reference it is given rather than copying it. Any change the caller
 * makes to that list shows up after a notify call, because getItemCount reads the list's size each
 * time. The store link tries the market: scheme first and falls back to the web store page when no
 * activity handles that scheme.
 */
package com.cytenia.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cytenia.object.ThemeData;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

/**
 * Lists online themes not yet installed; a tap opens the theme package's store page, and
 * installing it is recorded by AppInstallNotifyReceiver.
 */
public class OnlineThemeListAdapter extends RecyclerView.Adapter<OnlineThemeListAdapter.ViewHolder> {

    /**
     * Shared with the caller, and adapter positions are indexes into this list.
     */
    ArrayList<ThemeData> themes;

    /**
     * The constructor accepts only an Activity, so the startActivity calls below run from an
     * activity context without FLAG_ACTIVITY_NEW_TASK.
     */
    Context mContext;

    public OnlineThemeListAdapter(Activity mContext, ArrayList<ThemeData> data) {
        this.themes = data;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvName.setText(themes.get(position).getBanner_name());
        // None of these themes is installed, so none can be the active one.
        holder.layDone.setVisibility(View.GONE);

        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized image on disk, so
        // scrolling back to a row does not fetch the banner again. The placeholder shows until the
        // load finishes.
        Glide.with(mContext)
                .load(themes.get(position).getBanner_img())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.iv_photo_back)
                .crossFade()
                .into(holder.ivWallpaper);

        holder.lay_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The package name is read when the row is clicked, using the position captured
                // when the row was bound.
                String packageName = themes.get(position).getPackagename();
                try {
                    // The market: URI is handled by the store app; on a device without one,
                    // startActivity throws ActivityNotFoundException.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    // Same package id, as a web page that a browser can open.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Looks each child view up once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivWallpaper;
        LinearLayout lay_main;
        RelativeLayout layDone;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivWallpaper = (ImageView) itemView.findViewById(R.id.ivTheme);
            layDone = (RelativeLayout) itemView.findViewById(R.id.layDone);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            lay_main = (LinearLayout) itemView.findViewById(R.id.lay_main);
        }
    }
}
