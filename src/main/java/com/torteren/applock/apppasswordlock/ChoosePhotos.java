/*
 * Lets the user pick images from the device's media store in a grid, then moves the picked files
 * into the hideImage directory on external storage and records each one in MediaDB. onCreate fills
 * imagesPaths from a query sorted newest first and hands that same list to ImageAdapter, which
 * tracks selection by grid position. The lock button reads the checked paths and starts LockAsync,
 * showing a notice dialog first the first time. LockAsync moves or copies each file off the UI
 * thread, removes its media store row and triggers a rescan. It then sets
 * PhotoLockDirFragment.isPefresh, returns RESULT_OK and finishes the activity.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.MediaDB;
import com.cytenia.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChoosePhotos extends AppCompatActivity {

    /**
     * The path ends with a slash so a bare file name can be appended directly, as LockAsync does
     * with photoFile.getName().
     */
    public static final String hideImage = Environment.getExternalStorageDirectory() + "/" + ".PixnArt12/" + ".Photos/";
    GridView gridView;
    ImageAdapter imageAdapter;
    TextView lockImagebutton;
    ArrayList<String> imagesPaths = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    /**
     * Created in LockAsync.onPreExecute and used again by onProgressUpdate and onPostExecute.
     */
    ProgressDialog loading = null;
    /**
     * Incremented only when a file has to be copied instead of renamed, and saved under
     * "photo_count" after each such copy; it starts at 0 for every new activity instance.
     */
    int count = 0;
    RelativeLayout lay_nodata;
    LinearLayout layout;
    private InterstitialAd interstitialAds;
    private Toolbar toolbar;


    /**
     * Takes the smaller of the two ratios so both sides fit within maxImageSize with the aspect
     * ratio kept, e.g. 2000x1000 with 500 gives ratio 0.25 and a 500x250 result; a smaller image
     * is enlarged, so 100x50 with 500 gives ratio 5 and 500x250.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    /**
     * Only the final extension is replaced: the pattern is quoted and anchored with $, so
     * "/a/b.tar.gz" with "jpg" becomes "/a/b.tar.jpg", while "/a/b" with no extension becomes
     * "/a/b.jpg". The result is File.renameTo's success flag.
     */
    public static boolean renameFileExtension(String source, String newExtension) {
        String target;
        String currentExtension = getFileExtension(source);

        if (currentExtension.equals("")) {
            target = source + "." + newExtension;
        } else {
            target = source.replaceFirst(Pattern.quote("." +
                    currentExtension) + "$", Matcher.quoteReplacement("." + newExtension));

        }
        return new File(source).renameTo(new File(target));
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot, when the dot is the first
     * character (i must be above 0, so ".nomedia" gives "") or when it is the last ("a." gives
     * "").
     */
    public static String getFileExtension(String f) {
        String ext = "";
        int i = f.lastIndexOf('.');

        if (i > 0 && i < f.length() - 1) {
            ext = f.substring(i + 1);
        }
        return ext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosefolder);
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            layout = (LinearLayout) findViewById(R.id.layout);
          lay_nodata = (RelativeLayout) findViewById(R.id.lay_nodata);

       if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setTitle(getString(R.string.photo_text));
            }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoosePhotos.this.onBackPressed();
            }
        });

            lockImagebutton = (TextView) findViewById(R.id.lockImagebutton);
            gridView = (GridView) findViewById(R.id.gridview);
            // imagesPaths must be filled before the adapter is built and before the size check
            // below; the adapter keeps a reference to this same list.
            getallGalleryimages();

            imageAdapter = new ImageAdapter(ChoosePhotos.this, R.layout.imagegrid, imagesPaths);

            // With no images, the grid gets no adapter and the empty-state layout replaces the
            // grid and the lock button.
            if (imagesPaths.size() > 0) {
                gridView.setAdapter(imageAdapter);
            }else{
                lay_nodata.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                lockImagebutton.setVisibility(View.GONE);
            }

            lockImagebutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (imageAdapter != null) {

                        ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
                        if (mTempArry.size() > 0) {

                            // When the stored "photo_hide" value equals "", the notice dialog is
                            // shown and "1" is saved at once, before the user taps OK, so every
                            // later click goes straight to the move.
                            String photo_hide = Utils.getFromUserDefaults(getApplicationContext(), "photo_hide");
                            if (photo_hide.equals("")) {
                                addMessageDailogue(mTempArry);
                                Utils.saveToUserDefaults(getApplicationContext(), "photo_hide", "1");
                            } else {
                                // The target directory must exist before LockAsync renames or
                                // copies files into it.
                                createImageDir();
                                new LockAsync(mTempArry).execute();
                            }
                        } else {
                            Toast.makeText(ChoosePhotos.this, "Select at least one photo", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            AdLoard();

    }

    public void getallGalleryimages() {
        Cursor mImageCursor = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};

        // DATE_MODIFIED DESC puts the newest images first; a null cursor leaves imagesPaths empty,
        // which onCreate shows as the empty state.
        mImageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (mImageCursor != null) {
            for (int i = 0; i < mImageCursor.getCount(); i++) {
                mImageCursor.moveToPosition(i);
                // The DATA column holds the file path that the grid later loads and LockAsync
                // later moves.
                String path = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {

                    imagesPaths.add(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void createImageDir() {
        File file = new File(hideImage);
        boolean success = file.exists() && file.isDirectory();
        if (success) {
            System.out.println("Directory exist");
            //Directory already exist.
        } else {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true without copying when both files resolve to the same absolute path; otherwise
     * streams 1024-byte chunks and closes both streams in finally. An IOException from opening,
     * reading or writing reaches the caller, where LockAsync then skips the media store delete and
     * leaves the source file in place.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if (src.getAbsolutePath().toString().equals(dst.getAbsolutePath().toString()))
            return true;

        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        return true;
    }

    /**
     * The window is made titleless with a transparent background so only the dailogue_hidden
     * layout shows; only tapping tvOK starts the move, so closing the dialog any other way hides
     * nothing.
     */
    private void addMessageDailogue(final ArrayList<String> mTempArry) {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dailogue_hidden);
        final TextView tv = (TextView) dialog.findViewById(R.id.tvOK);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                createImageDir();
                new LockAsync(mTempArry).execute();
            }
        });
        dialog.show();

    }

    /**
     * Requests an interstitial ad and shows it as soon as it has loaded; load errors and any
     * exception are ignored so the picker works without an ad.
     */
    public void AdLoard() {
        try {
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), getResources().getString(R.string.intersial_id));
            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Show the ad when it's done loading.
                    if (interstitialAd != null) {

                        interstitialAd.show();

                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {

        }
    }

    public class ViewHolder {
        ImageView folderpicture;
        ImageButton mCheckBox;
        ImageView picture1;

    }

    /**
     * mList is the very list passed in, imagesPaths, and selection is stored per position in
     * booleanArray, so the selection stays correct only while that list keeps its order.
     */
    public class ImageAdapter extends ArrayAdapter<String> {
        Context mContext;
        LayoutInflater mInflater;
        ArrayList<String> mList;
        SparseBooleanArray booleanArray;

        public ImageAdapter(Context mContext, int textViewResourceId, ArrayList<String> objects) {
            super(mContext, textViewResourceId, objects);
            this.mContext = mContext;
            this.mInflater = LayoutInflater.from(this.mContext);
            mList = new ArrayList<String>();
            this.mList = objects;
            booleanArray = new SparseBooleanArray();

        }

        @Override
        public int getCount() {
            return mList.size();
        }


        /**
         * Walks positions in list order, so the result keeps the grid's newest-first order;
         * SparseBooleanArray.get returns false for positions never tapped.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {

                if (booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }
            return mTempArry;
        }

        /**
         * Counts from 1, so with two items checked it returns 3, while getCheckedCountForTextView
         * counts from 0 and returns 2.
         */
        public Integer getCheckedcounts() {
            Integer count = 1;
            for (int i = 0; i < mList.size(); i++) {

                if (booleanArray.get(i)) {
                    count = count + 1;
                }
            }
            return count;
        }

        public Integer getCheckedCountForTextView() {
            Integer mCheckedCount = 0;
            for (int i = 0; i < mList.size(); i++) {

                if (booleanArray.get(i)) {
                    mCheckedCount = mCheckedCount + 1;

                }
            }
            return mCheckedCount;
        }


        /**
         * Rows are recycled through the ViewHolder stored as the view's tag, so the check mark and
         * overlay are set from booleanArray on every bind; otherwise a reused row would show the
         * previous item's selection.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();
                holder.folderpicture = (ImageView) convertView.findViewById(R.id.picture);
                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (booleanArray.get(position))
            {
                holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                holder.mCheckBox.setBackgroundResource(0);
                holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            String item = mList.get(position);

            try {
                Glide.with(mContext).load("file://" + item).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_photo_back).crossFade().into(holder.folderpicture);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The listener is set again on each bind so it captures the row's current position
            // rather than the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the state before toggling so the row's views can be updated directly
                    // without refreshing the whole adapter.
                    boolean flag = booleanArray.get(position);

                    ImageButton ib_selected = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                    ImageView ib_back = (ImageView) v.findViewById(R.id.picture1);

                    if (flag) {

                        ib_selected.setBackgroundResource(0);
                        ib_back.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    if (!flag) {

                        ib_selected.setBackgroundResource(R.drawable.iv_check_selected);
                        ib_back.setBackgroundColor(Color.parseColor("#55000000"));
                    }
                    // Stores the flipped state; the lock button's background is then set to
                    // drawable_button on every tap, deselection included.
                    booleanArray.put(position, !flag);

                    ((ChoosePhotos) mContext).lockImagebutton.setBackgroundResource(R.drawable.drawable_button);


                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Takes the checked paths from the lock button handler; its constructor keeps that list rather
     * than copying it.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;

        public LockAsync(ArrayList<String> paths) {

            mTempArry = paths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Any failure showing the dialog is ignored, but onProgressUpdate then uses
                // loading without a check.
                loading = new ProgressDialog(ChoosePhotos.this);
                loading.setMessage("Encrypt photos... ");
                loading.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // total is the number selected while counter counts only files moved or copied, so
            // with one of three already present the last message reads "2/3".
            int total = mTempArry.size();
            int counter = 0;
            // One database connection is opened for the whole batch and closed after the loop.
            MediaDB db = new MediaDB(ChoosePhotos.this);
            db.open();
            for (int i = 0; i < mTempArry.size(); i++) {
                Log.e("old path", "" + mTempArry.get(i));
                boolean flag;
                File photoFile = new File(mTempArry.get(i));
                // The target uses only the file name, so two photos with the same name from
                // different folders map to the same hidden file and the second is skipped by the
                // exists check.
                File hiddenFile = new File(hideImage + photoFile.getName());
                // A photo already hidden under the same name is never overwritten; this one is left
                // where it is.
                if (hiddenFile.exists()) {
                    continue;
                }

                Log.e("new path", hideImage + photoFile.getName());
                // renameTo is used first; it fails, for example, when source and target are on
                // different file systems.
                flag = photoFile.renameTo(hiddenFile);

                if (flag) {
                    // Moved: drop the old entry from the media store and record it as hidden
                    try {
                        // Deleting by DATA path removes the gallery's entry for the old location;
                        // the database row keeps the file name and original path.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{photoFile.getPath()});
                        db.insertImage(photoFile.getName(), photoFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    counter++;
                    publishProgress(counter + "/" + total);
                } else {
                    // Not movable, e.g. on another volume: copied from where it is, then deleted
                    try {
                        // If copyFile throws, the delete, database insert and source removal below
                        // are all skipped and the photo is not counted.
                        copyFile(photoFile, hiddenFile);
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{photoFile.getPath()});
                        db.insertImage(photoFile.getName(), photoFile.getPath());
                        // The source is removed only after the copy and database insert have
                        // completed.
                        photoFile.delete();
                        Log.e("rename", "" + flag);

                        count++;
                        Utils.saveIntegerToUserDefaults(getApplicationContext(), "photo_count", count);
                        counter++;
                        publishProgress(counter + "/" + total);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
            db.close();

            // Asks the media scanner to rescan external storage: KitKat and later get
            // ACTION_MEDIA_SCANNER_SCAN_FILE on the storage root, earlier versions get
            // ACTION_MEDIA_MOUNTED.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                intent.setData(contentUri);
                ChoosePhotos.this.sendBroadcast(intent);
            } else {
                ChoosePhotos.this.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "counter/total" text published from doInBackground.
            loading.setMessage(values[0] + "  Encrypt Photos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismissal errors are ignored so the result is still set and the activity still
                // finishes.
                if (loading.isShowing()) loading.dismiss();
            } catch (Exception e) {

            }
            // Sets the static flag on PhotoLockDirFragment before this activity returns RESULT_OK
            // and finishes.
            PhotoLockDirFragment.isPefresh = true;
            setResult(RESULT_OK);
            finish();
            Toast.makeText(ChoosePhotos.this, "Photos Encryption Done", Toast.LENGTH_LONG).show();

        }
    }

}
