/*
 * Shows the files in the hidden photo folder as a three-column grid and moves the selected ones
 * back to where they came from. onCreateView calls init, which checks the storage permission and
 * starts GetHidenPhotos. That task fills photosPaths off the UI thread and then builds an
 * ImageAdapter over it. A long press turns on enableSelectionMode, and taps then toggle
 * per-position flags inside the adapter. The unlock button hands the checked paths to
 * Unlockphotos, which restores each file, registers it with MediaStore, drops its database record
 * and calls init again to rebuild the screen. The static isPefresh flag makes onStart rerun init
 * once.
 */
package com.torteren.applock.apppasswordlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoLockDirFragment extends Fragment {

    /**
     * Set only when a listing finds at least one photo; while it is null the unlock button does
     * nothing.
     */
    ImageAdapter imageAdapter;
    /**
     * Shared by the fragment and the adapter's click handlers: a long press sets it, and
     * unchecking the last photo clears it. While it is false, a tap opens the full-screen viewer
     * instead of toggling a check.
     */
    public boolean enableSelectionMode = false;
    /**
     * Written on the background thread by GetHidenPhotos and read on the UI thread in its
     * onPostExecute; the adapter holds this same list object.
     */
    ArrayList<String> photosPaths;
    /**
     * The two request codes tell onRequestPermissionsResult what to resume after a grant: 135
     * reloads the list and 126 opens ChoosePhotos.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 126;

    Activity activity;

    RecyclerView photorecycler;
    View view;
    TextView unlockImagebutton;
    /**
     * Static, so it can be set without a reference to this instance; onStart reruns init once
     * while it is true and then clears it.
     */
    public static boolean isPefresh = false;
    RelativeLayout layout, lay_nodata;
    ImageButton addButton;

    /**
     * Created in Unlockphotos.onPreExecute and reused by that task's progress and completion
     * callbacks.
     */
    ProgressDialog loading = null;

    public PhotoLockDirFragment() {
    }

    /**
     * The activity is used for context, the database and launching ChoosePhotos. onCreateView sets
     * it again from the host, so a fragment the system recreates through the no-argument
     * constructor has it too.
     */
    public PhotoLockDirFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lockphoto, container, false);
        // Taken from the host on every view creation, so init and the tasks always have a context.
        activity = getActivity();
        // Cleared because init runs right here, so the onStart that follows does not rebuild a
        // second time.
        isPefresh = false;
        init();
        return view;
    }

    /**
     * Resets all of the screen state: ads, view lookups, an empty path list, selection mode off
     * and the add button shown. It runs again after unlocking and from onStart, and each call
     * registers the listeners again and starts a new listing.
     */
    public void init() {
        AdManager adManager = new AdManager();
        LinearLayout adview = view.findViewById(R.id.native_ad_container);
        adManager.loadNativeAd(getActivity(), activity, adview);
        LinearLayout banner_container = view.findViewById(R.id.banner_container);
        adManager.loadBannerAd(getActivity(), banner_container);

        lay_nodata = view.findViewById(R.id.lay_nodata);
        layout = view.findViewById(R.id.layout);
        addButton = view.findViewById(R.id.addImageButton);
        unlockImagebutton = view.findViewById(R.id.unlockImagebutton);
        photorecycler = view.findViewById(R.id.photorecycler);
        // A new list on each call, so repeated init calls do not pile up duplicate paths from
        // earlier listings.
        photosPaths = new ArrayList<>();
        enableSelectionMode = false;
        unlockImagebutton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);

        // When the permission is missing, the request is sent and the listing starts later from
        // onRequestPermissionsResult under code 135.
        if (Grant_Permission()) {
            new GetHidenPhotos().execute();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same permission check, but a grant under code 126 opens ChoosePhotos instead of
                // reloading.
                if (Grant_Permission1()) {
                    Intent intent = new Intent(activity, ChoosePhotos.class);
                    // Started through the activity with request code 12, so the activity's result
                    // callback receives the result, not this fragment's.
                    activity.startActivityForResult(intent, 12);
                }
            }
        });

        unlockImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageAdapter != null) {
                    // Paths come back in grid order, and the task receives this new list rather
                    // than the adapter's state.
                    ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
                    if (mTempArry.size() > 0) {
                        new Unlockphotos(mTempArry).execute();
                    } else {
                        Toast.makeText(activity, "Select at least one photo", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it sends the
     * request and returns false, so callers act right away only on true.
     */
    public boolean Grant_Permission() {
        boolean hasPermission = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * The same check, but the request is tagged with code 126 so that a grant opens the picker.
     */
    public boolean Grant_Permission1() {
        boolean hasPermission = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("onstart", "true");
        // A positive saved "photo_count" shows a dialog that includes that count; OK resets the
        // value to 0 so the dialog does not come back.
        if (Utils.getIntegerFromUserDefaults(activity, "photo_count") > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.app_name));
            builder.setMessage("Please move" + Utils.getIntegerFromUserDefaults(activity, "photo_count") + "  " + "photos to internal storage.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utils.saveIntegerToUserDefaults(activity, "photo_count", 0);
                            dialogInterface.dismiss();
                        }
                    }).show();
        }

        // On the first start isPefresh was just cleared in onCreateView, so init does not run
        // twice.
        if (isPefresh) {
            init();
            isPefresh = false;
        }
    }

    /**
     * Makes dirName along with any missing parents. A failure is only logged, and the caller goes
     * on to try the move anyway.
     */
    public void createdir(String dirName) {
        File verifyHideDir = new File(dirName);
        if (verifyHideDir.exists() && verifyHideDir.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                if (verifyHideDir.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the hidden folder off the UI thread, then shows either the grid or the empty layout.
     */
    public class GetHidenPhotos extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File hiddenDir = new File(ChoosePhotos.hideImage);
            // listFiles returns null when the folder is missing or can't be read; that case ends
            // up the same as an empty folder. Every entry is added in the order listFiles returns
            // it, with no sorting and no filtering by type.
            File[] all_file = hiddenDir.listFiles();
            if (all_file != null) {
                for (int i = 0; i < all_file.length; i++) {
                    File file = all_file[i];
                    photosPaths.add(file.getPath());
                    Log.d("333", file.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (photosPaths.size() > 0) {
                lay_nodata.setVisibility(View.GONE);
                photorecycler.setVisibility(View.VISIBLE);
                photorecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                // The adapter keeps a reference to photosPaths rather than a copy, and it starts
                // with no photos checked.
                imageAdapter = new ImageAdapter(activity, photosPaths);
                photorecycler.setAdapter(imageAdapter);
            } else {
                photorecycler.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checked state lives in booleanArray, keyed by list position; a position that was never set
     * reads as false. init builds a new adapter, which discards every selection.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
        LayoutInflater mInflater;
        ArrayList<String> mList = new ArrayList<>();
        SparseBooleanArray booleanArray = new SparseBooleanArray();
        Context mContext;

        public ImageAdapter(Activity mContext, ArrayList<String> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.imagegrid, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
            // State is applied from booleanArray on every bind, because a recycled holder would
            // otherwise show the check mark of another position.
            boolean rememberMeChecked = booleanArray.get(position);
            if (rememberMeChecked) {
                viewHolder.rememberMeCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                // A checked photo gets the check icon and a translucent black overlay: ARGB alpha
                // 0x55, about a third opaque.
                viewHolder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                viewHolder.rememberMeCheckBox.setBackgroundResource(0);
                viewHolder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            String path = mList.get(position);
            try {
                // Glide loads straight from the file path, keeps the cached images on disk and
                // shows the placeholder until the image is ready; load errors are only printed.
                Glide.with(mContext)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_photo_back)
                        .into(viewHolder.picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enableSelectionMode) {

                        // Flips the flag for the position captured at bind time, and updates the
                        // icon and overlay to match.
                        boolean clickedFlag = booleanArray.get(position);
                        if (clickedFlag) {
                            viewHolder.rememberMeCheckBox.setBackgroundResource(0);
                            viewHolder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        if (!clickedFlag) {
                            viewHolder.rememberMeCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                            viewHolder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
                        }

                        booleanArray.put(position, !clickedFlag);

                        // Unchecking the last photo leaves selection mode, so the next tap opens
                        // the viewer again.
                        if (getCheckedCountForTextView() == 0) {
                            enableSelectionMode = false;
                        }
                        // With at least one photo checked, the unlock button takes the add
                        // button's place, and the reverse happens when none are checked.
                        if (getCheckedCountForTextView() > 0) {
                            addButton.setVisibility(View.GONE);
                            unlockImagebutton.setVisibility(View.VISIBLE);
                        } else {
                            unlockImagebutton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Intent intent = new Intent(mContext, FullScreenImage.class);
                        // The viewer gets the whole path list plus the tapped index; it is started
                        // from this fragment with request code 1.
                        intent.putExtra("MediaObjects", mList);
                        intent.putExtra("Position", position);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            viewHolder.picture.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Turns on selection mode and then fires the click handler, so the same toggle
                    // code checks the pressed photo. Returning true consumes the long press so no
                    // separate click follows.
                    enableSelectionMode = true;
                    v.performClick();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            SquareImageView picture, picture1;
            ImageButton rememberMeCheckBox;

            public MyViewHolder(View itemView) {
                super(itemView);
                picture = itemView.findViewById(R.id.picture);
                picture1 = itemView.findViewById(R.id.picture1);
                rememberMeCheckBox = itemView.findViewById(R.id.rememberMeCheckBox);
            }
        }

        /**
         * Walks every position in order. Example: with four paths where positions 1 and 3 are
         * checked, it returns those two paths in that order.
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
         * Same walk as getCheckedItems, but it only counts; each tap in selection mode calls it
         * twice.
         */
        public Integer getCheckedCountForTextView() {
            Integer count = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    count = count + 1;
                }
            }
            return count;
        }
    }

    /**
     * Moves each selected hidden file back to the folder recorded for it. It renames where it can
     * and copies where it can't, then refreshes the media index and rebuilds the screen.
     */
    public class Unlockphotos extends AsyncTask<Void, String, Void> {
        ArrayList<String> mTempArry;

        public Unlockphotos(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any failure creating or showing the dialog is swallowed so that the work still
                // runs.
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Decrypt Photos... ");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // max is the size of the selection, while progress counts only the files that were
            // moved, so with one file skipped out of three the last message reads "2/3".
            int max = mTempArry.size();
            int progress = 0;
            // One database connection serves the whole loop and is closed after it.
            MediaDB mDb = new MediaDB(activity);
            mDb.open();
            for (int i = 0; i < mTempArry.size(); i++) {
                File file = new File(mTempArry.get(i));
                Log.e("old path", "" + mTempArry.get(i));
                // The original location is looked up by the hidden file's name.
                String orgPath = mDb.originalPath(file.getName());
                Log.e("orgPath", "" + orgPath);
                String parentDir = "";
                // Example: orgPath "/storage/emulated/0/DCIM/a.jpg" gives the parent
                // "/storage/emulated/0/DCIM"; with no record, the file goes to the root of
                // external storage.
                if (!TextUtils.isEmpty(orgPath)) {
                    File dir = new File(orgPath);
                    parentDir = dir.getParent();
                } else {
                    parentDir = Environment.getExternalStorageDirectory().getPath();
                }
                Log.e("parentDir", "" + parentDir);
                // Recreates the target folder if it no longer exists.
                createdir(parentDir);
                // The restored file keeps the hidden file's current name, not the file name stored
                // in orgPath.
                File fileTo = new File(parentDir + "/" + file.getName());
                // A file already there under that name is never overwritten; this photo then stays
                // hidden.
                if (fileTo.exists()) {
                    continue;
                }
                // renameTo can fail, for example when the source and target lie on different
                // filesystems; that case falls through to the copy branch.
                if (file.renameTo(fileTo)) {

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, fileTo.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, fileTo.lastModified());
                    // Registers the restored file with MediaStore so gallery apps can list it,
                    // using the file's modification time as DATE_TAKEN.
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    progress++;
                    publishProgress(progress + "/" + max);
                    // The record is deleted only after a successful move, so a photo that stays
                    // hidden keeps its lookup.
                    mDb.deletePath(file.getName());
                } else {
                    // Rename failed, so copy the file over and delete the hidden one
                    try {
                        copyFile(file, fileTo);

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, fileTo.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, fileTo.lastModified());
                        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        progress++;
                        publishProgress(progress + "/" + max);
                        mDb.deletePath(file.getName());
                        // The hidden file is removed only after the copy and the record deletion;
                        // an IOException leaves both in place.
                        file.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mDb.close();

            // After all moves, a broadcast asks for the external storage root to be scanned again;
            // older releases get a media-mounted broadcast for the same root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                String path = Environment.getExternalStorageDirectory() + "";
                Uri contentUri = Uri.parse("file://" + path);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                String path = Environment.getExternalStorageDirectory() + "";
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "n/max" string published from the loop.
            loading.setMessage(values[0] + " Decrypt Photos... ");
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

            // Rebuilds the grid from the hidden folder, which also clears the selection and
            // restores the add button.
            init();
            Toast.makeText(activity, "Photos Decryption Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true without copying when both paths resolve to the same absolute file, since
     * opening the output first would truncate the input to zero bytes. Any IOException propagates
     * to the caller, and the streams are closed on every path.
     */
    private boolean copyFile(File inputPath, File outputPath) throws IOException {
        if (inputPath.getAbsolutePath().toString().equals(outputPath.getAbsolutePath().toString()))
            return true;

        InputStream in = new FileInputStream(inputPath);
        OutputStream out = new FileOutputStream(outputPath);

        try {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only a single granted result counts. A denial or a cancelled request, which
                // gives an empty array, does nothing, so the list stays unloaded until init runs
                // again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new GetHidenPhotos().execute();
                }
                break;
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(activity, ChoosePhotos.class);
                    activity.startActivityForResult(intent, 12);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    static class ViewHolder {
        ImageView picture1;
        ImageButton mCheckBox;
        ImageView folderpicture;
    }
}
