/*
 * Shows online wallpaper images in a RecyclerView and lets the user download one as the stored
 * background. Each bound row loads its URL with Glide and marks the row whose URL equals the
 * stored "wallpapaer_name" value. Tapping an image opens a Yes/No dialog, and Yes checks
 * connectivity again before starting LoadImage. LoadImage fetches and decodes the URL off the main
 * thread and stores the URL and the bitmap under the "digit_bg" and "pattern_bg" keys. When it
 * finishes it dismisses its dialog and rebinds every row, so the mark moves to the new wallpaper.
 */
package com.cytenia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytenia.object.AppData;
import com.cytenia.utils.ConnectionDetector;
import com.cytenia.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torteren.applock.apppasswordlock.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OnlineWallPaperListAdapter extends RecyclerView.Adapter<OnlineWallPaperListAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list itself, so addAll and AddItem change that same
     * list.
     */
    private ArrayList<AppData> data = new ArrayList<>();
    private Activity mContext;
    private LayoutInflater inflater;
    ConnectionDetector cd;
    /**
     * Set once at construction; the Yes handler refreshes it before each download, so a connection
     * dropped after the list opened is still caught.
     */
    Boolean isInternetPresent = false;
    ProgressDialog pDialog;
    Bitmap bitmap;
    ViewHolder holder;

    public OnlineWallPaperListAdapter(Activity mContext, ArrayList<AppData> data) {
        this.data = data;
        this.mContext = mContext;
        cd = new ConnectionDetector(mContext);
        isInternetPresent = cd.isConnectingToInternet();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_newwallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // LoadImage saves the downloaded URL under this same key. After item 3 is downloaded, only
        // item 3's URL matches on the next bind, so only its layDone shows.
        if (data.get(position).getOnlineUrl().equals(Utils.getWallPaperName(mContext, "wallpapaer_name"))) {
            holder.layDone.setVisibility(View.VISIBLE);
        } else {
            holder.layDone.setVisibility(View.GONE);
        }

        // DiskCacheStrategy.ALL keeps the fetched image on disk, so scrolling back re-reads it
        // rather than downloading it again; the placeholder shows until the load completes.
        Glide.with(mContext)
                .load(data.get(position).getOnlineUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.iv_photo_back)
                .crossFade()
                .into(holder.ivWallpaper);

        holder.ivWallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to download it??");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                isInternetPresent = cd.isConnectingToInternet();
                                if (isInternetPresent) {

                                    // The URL is read at the position captured when this row was
                                    // bound.
                                    new LoadImage().execute(data.get(position).getOnlineUrl());
                                } else {
                                    Toast.makeText(mContext, "Please check your internet connection!!!", Toast.LENGTH_LONG).show();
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
        return data.size();
    }

    /**
     * Replaces the whole contents. ArrayList.addAll(null) throws after clear has run, so a null
     * argument leaves the list empty; notifyDataSetChanged runs either way and redraws the rows.
     */
    public void addAll(List<AppData> wallpapers) {
        try {
            data.clear();
            data.addAll(wallpapers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one item, then redraws every row rather than only the new one.
     */
    public void AddItem(AppData wallpaper) {
        try {
            data.add(wallpaper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivWallpaper, ivDone;
        RelativeLayout layDone;

        public ViewHolder(View itemView) {
            super(itemView);
            ivWallpaper = (ImageView) itemView.findViewById(R.id.ivWallpaper);
            ivDone = (ImageView) itemView.findViewById(R.id.ivDone);
            layDone = (RelativeLayout) itemView.findViewById(R.id.layDone);
        }
    }

    /**
     * Only one bitmap and one pDialog field exist on the adapter, so each run of this task
     * overwrites the values left by the previous one.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the dialog is already up
            // while the fetch happens.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Downloading wallpaper ....");
            pDialog.setMax(100);
            pDialog.setProgress(0);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setIndeterminate(true);
            pDialog.show();
        }

        protected Bitmap doInBackground(String... args) {
            url = args[0];
            bitmap = null;

            try {
                // A failed fetch or decode lands in the catch or the null return and skips the
                // saves below, so the stored wallpaper stays unchanged.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    return null;
                }
                // The same decoded bitmap is saved under both background keys, and the "img" entry
                // is reset to an empty string.
                Utils.saveWallPaperName(mContext, "wallpapaer_name", url);
                Utils.saveBitmap(mContext, "digit_bg", bitmap);
                Utils.saveBitmap(mContext, "pattern_bg", bitmap);
                Utils.savePosition(mContext, "img", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null image means the fetch, the decode or the saves did not complete, which
            // selects the failure toast.
            if (image != null) {
                pDialog.dismiss();
                Toast.makeText(mContext, "Wallpaper downloaded successfully!!", Toast.LENGTH_SHORT).show();
            } else {
                pDialog.dismiss();
                Toast.makeText(mContext, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }

            // Rebinding compares each row again with the newly saved URL, so the done mark follows
            // the download.
            notifyDataSetChanged();
        }
    }


}
