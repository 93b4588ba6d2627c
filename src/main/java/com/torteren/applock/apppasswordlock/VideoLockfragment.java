/*
 * Shows the videos kept in one hidden folder as a three-column grid of thumbnails, and lets the
 * user play one, check several, or move the checked ones back out to storage. onCreateView,
 * onStart (when isPefresh is set) and the end of each move all go through init. init binds the
 * views, resets selection and, once write-storage permission is held, starts GetHidenPhotos to
 * list the folder off the main thread and install a new ImageAdapter. Thumbnails come from
 * GetthumbnailTask and are cached by path in bitmapArray. Unlockphotos renames checked files to a
 * recorded or default folder and registers them with MediaStore.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class VideoLockfragment extends Fragment
{
    /**
     * Progress dialog owned by Unlockphotos, shown in onPreExecute, updated per moved file and
     * dismissed in onPostExecute; null until the first move starts.
     */
    ProgressDialog loading = null;

    /**
     * Static, so shared by every instance. When true, a tap toggles a cell's check instead of
     * playing the video; a long press sets it, and init or the checked count dropping to zero
     * clears it.
     */
    public static boolean enableSelectionMode = false;
    /**
     * When true, the next onStart reruns init and clears it; onCreateView clears it first because
     * its own init call already loads the grid.
     */
    public static boolean isPefresh = false;
    RelativeLayout lay_nodata;
    ImageView ivnodData;
    TextView tvnodata, tvnodata1;
    ImageButton addButton;
    View view;
    RecyclerView photorecycler;
    /**
     * Filled by GetHidenPhotos and passed to the adapter without copying; init assigns a new list
     * each time, so a reload never appends to the previous paths.
     */
    ArrayList<String> videosPaths;
    ImageAdapter imageAdapter;
    TextView unlockImagebutton;
    /**
     * Thumbnail cache keyed by video path, where a null value means a task is running or
     * generation failed. As a WeakHashMap, an entry can vanish once its path string is no longer
     * held elsewhere, such as by the adapter's list; a later bind then starts a new task.
     */
    WeakHashMap<String, Bitmap> bitmapArray = new WeakHashMap<>();

    Activity activity;

    /**
     * Most calls here use this activity. onCreateView sets it again from the host, so a fragment the
     * system recreates through the empty constructor has it too.
     */
    public VideoLockfragment(Activity activity) {
        super();
        this.activity = activity;
    }

    public VideoLockfragment() {/*Required empty public constructor*/}


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lockphoto, container, false);
        activity = getActivity();
        isPefresh = false;
        init();
        return view;
    }


    /**
     * Runs on every reload, so it looks up the views again, resets the buttons and selection, and
     * rescans the folder. If permission is missing, it only requests it, and the scan starts from
     * onRequestPermissionsResult instead.
     */
    public void init() {
        new AdManager().loadNativeAd(getActivity(),
        activity, (LinearLayout) view.findViewById(R.id.native_ad_container));
        new AdManager().loadBannerAd(getActivity(),
        (LinearLayout) view.findViewById(R.id.banner_container));
        lay_nodata = (RelativeLayout) view.findViewById(R.id.lay_nodata);
        ivnodData = (ImageView) view.findViewById(R.id.ivnodData);
        tvnodata = (TextView) view.findViewById(R.id.tvnodata);
        tvnodata1 = (TextView) view.findViewById(R.id.tvnodata1);
        addButton = (ImageButton) view.findViewById(R.id.addImageButton);
        unlockImagebutton = (TextView) view.findViewById(R.id.unlockImagebutton);
        photorecycler = (RecyclerView) view.findViewById(R.id.photorecycler);
        videosPaths = new ArrayList<>();
        enableSelectionMode = false;

        unlockImagebutton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        tvnodata.setText("Protect your private videos");
        tvnodata1.setText("Press + to add some videos");

        if (Grant_Permission())
        {new GetHidenPhotos().execute();}

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On a missing permission, the request goes out with code 126 and the picker opens
                // from onRequestPermissionsResult. Request code 13 is passed to the activity's
                // startActivityForResult, so that result is delivered to the activity, not to this
                // fragment.
                if (Grant_Permission1())
                {
                    Intent intent = new Intent(activity, ChooseVideos.class);
                    activity.startActivityForResult(intent, 13);
                }
            }
        });

        unlockImagebutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // imageAdapter stays null until a scan finds at least one video. The
                // empty-selection case shows a toast instead of starting a move.
                if (imageAdapter != null)
                {
                    ArrayList<String> selectedItems = imageAdapter.getCheckedItems();
                    if (selectedItems.size() > 0)
                    {new Unlockphotos(selectedItems).execute();} else
                    {Toast.makeText(activity, "Select at least one photo", Toast.LENGTH_LONG).show();}
                }
            }
        });
    }


    static class ViewHolder
    {
        ImageView folderpicture;
        ImageView picture1;
        ImageButton mCheckBox;
    }


    /**
     * Two codes let onRequestPermissionsResult resume the right action: 135 loads the list and 126
     * opens the picker.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 135;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 126;

    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks through
     * the fragment's requestPermissions, so the answer reaches this fragment's
     * onRequestPermissionsResult, and returns false.
     */
    public boolean Grant_Permission()
    {
        int hasWriteExternalStoragePermission =
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        } else
        {return true;}
    }


    /**
     * Same check as Grant_Permission; only the request code differs, which makes a granted result
     * open the picker instead of loading the list.
     */
    public boolean Grant_Permission1()
    {
        int hasWriteExternalStoragePermission =
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        } else
        {return true;}
    }


    @Override
    public void onStart() {
        super.onStart();
        // Any stored videos_count above zero shows one alert. Only the OK button resets the count
        // to zero, so a dialog dismissed any other way appears again on the next start.
        if (Utils.getIntegerFromUserDefaults(activity,"videos_count")>0){
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.app_name));
            builder.setMessage("Please move  "+Utils.getIntegerFromUserDefaults(activity,"videos_count")+
                    " videos to internal storage.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.saveIntegerToUserDefaults(activity,"videos_count",0);
                    dialog.dismiss();
                }
            }).show();
        }
        if (isPefresh)
        {
            init();
            isPefresh = false;
        }
    }

    /**
     * Runs on GetthumbnailTask's background thread. It takes a MICRO_KIND frame and scales or
     * crops it to 80×80, recycling the larger frame. For an unreadable video the frame is null,
     * the compress call throws, the exception is printed and null is returned.
     */
    public Bitmap generateThum(String path) {



        Bitmap bitmap=null;
        try
        {
            bitmap =  ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

           ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception f){
                f.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * One task per uncached path. It keeps the cell's ImageView so onPostExecute can set the image
     * if the cell still shows the same path.
     */
    private class GetthumbnailTask extends AsyncTask<String, Void, Bitmap> {
        String key;
        private ImageView imageViewReference;

        GetthumbnailTask(ImageView imageView) {
            imageViewReference = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The key is the video path.
            key = params[0];
            return generateThum(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Storing the bitmap here, on the main thread that binds the cells, replaces the null
            // placeholder put in by onBindViewHolder.
            bitmapArray.put(key, bitmap);
            // A cancelled task never sets its image, nor does one whose cell has since been bound
            // to another video (the cell's tag is the path it shows).
            if (isCancelled()) {bitmap = null;}
            // A null from a failed generateThum is still cached above, so later binds find the key
            // and show an empty image rather than starting another task.
            if (imageViewReference != null && bitmap != null && key.equals(imageViewReference.getTag()))
            {imageViewReference.setImageBitmap(bitmap);}
        }
    }


    /**
     * Holds the path list and a checked flag per position. Because selection is keyed by position,
     * it holds only while the list is unchanged; each reload builds a new adapter, which starts
     * with nothing checked.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder>
    {
        LayoutInflater mInflater;
        ArrayList<String> mList = new ArrayList<String>();
        Context mContext;
        /**
         * get returns false for positions never put, so every cell starts unchecked.
         */
        android.util.SparseBooleanArray booleanArray = new android.util.SparseBooleanArray();


        ImageAdapter(Activity context, ArrayList<String> paths) {
            mContext = context;
            this.mList = paths;
        }


        @Override
        public ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imagegrid, parent, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder viewHolder, final int position)
        {
            // Holders are reused across positions, so both the checked and the unchecked look must
            // be set on every bind.
            boolean isChecked = booleanArray.get(position);
            if (isChecked)
            {
                viewHolder.rememberMeCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                viewHolder.picture1.setBackgroundColor(Color.parseColor("#55000000"));

            } else {
                viewHolder.rememberMeCheckBox.setBackgroundResource(0);
                viewHolder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            final String item = mList.get(position);
            // The tag lets a late GetthumbnailTask tell whether this recycled cell still shows its
            // video.
            viewHolder.picture.setTag(item);
            try
            {
                // A cached key whose value is still null (task running, or a failed thumbnail)
                // shows an empty image. On a miss, putting null right after starting the task
                // keeps a rebind of the same path from starting a second task.
                if (bitmapArray.containsKey(item))
                {viewHolder.picture.setImageBitmap(bitmapArray.get(item));} else
                {new GetthumbnailTask(viewHolder.picture).execute(item);bitmapArray.put(item, null);}
            } catch (Exception e){e.printStackTrace();}

            // The position captured here is the one bound. The list does not change while this
            // adapter exists, so it still indexes the same path when the cell is tapped.
            viewHolder.picture.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (enableSelectionMode)
                    {
                        boolean wasChecked = booleanArray.get(position);
                        if (wasChecked) {
                            viewHolder.rememberMeCheckBox.setBackgroundResource(0);
                            viewHolder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        if (!wasChecked) {
                            viewHolder.rememberMeCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
                            viewHolder.picture1.setBackgroundColor(Color.parseColor("#55000000"));

                        }

                        // After the flip, the whole list is counted again. For example, with one
                        // of three cells checked, tapping it again gives 0: selection mode ends,
                        // unlock hides and add returns, so the next tap plays a video.
                        booleanArray.put(position, !wasChecked);
                        if (getCheckedCountForTextView() == 0) {
                            enableSelectionMode = false;

                        }
                        if (getCheckedCountForTextView() > 0) {
                            addButton.setVisibility(View.GONE);
                            unlockImagebutton.setVisibility(View.VISIBLE);
                        } else
                        {unlockImagebutton.setVisibility(View.GONE);addButton.setVisibility(View.VISIBLE);}
                    } else
                        {
                        File file = new File(mList.get(position));
                        Uri uri;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(
                                    activity,
                                    activity.getPackageName() + ".provider",
                                    file);
                        } else {
                            uri = Uri.fromFile(file);
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setDataAndType(uri, "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);

                    }

                }
            });

            viewHolder.picture.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view) {
                    // Setting the flag before performClick makes the tap listener toggle this
                    // cell, so a long press both enters selection mode and checks the pressed
                    // video.
                    enableSelectionMode = true;
                    view.performClick();
                    return true;
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Returns paths in list order for positions marked true, or an empty list when none are.
         */
        ArrayList<String> getCheckedItems()
        {
            ArrayList<String> mTempArry = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++)
            {
                if (booleanArray.get(i))
                {mTempArry.add(mList.get(i));}
            }
            return mTempArry;
        }

        /**
         * Walks every position on each call; the tap handler calls it twice per toggle.
         */
        Integer getCheckedCountForTextView() {
            Integer mTextViewValue = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTextViewValue = mTextViewValue + 1;
                }
            }

            return mTextViewValue;
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * picture shows the thumbnail and carries the path tag; picture1 only takes the dark
             * tint as its background while checked.
             */
            SquareImageView picture1,picture;
            ImageButton rememberMeCheckBox;

            MyViewHolder(View view) {
                super(view);
                picture = (SquareImageView) view.findViewById(R.id.picture);
                picture1 = (SquareImageView) view.findViewById(R.id.picture1);
                rememberMeCheckBox = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);


            }
        }
    }

    /**
     * Creates the folder and its parents when the path is missing or is not a directory. A failure
     * is only printed, so the caller carries on and its rename then fails.
     */
    public void createdir(String path) {
        File myDir = new File(path);
        if (!myDir.exists() || !myDir.isDirectory()) {
            try {
                if (myDir.mkdirs()) {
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
     * Moves the given paths out of the hidden folder on a background thread, then reloads the
     * grid.
     */
    public class Unlockphotos extends AsyncTask<Void, String, Void> {
        ArrayList<String> mTempArry = new ArrayList<String>();

        Unlockphotos(ArrayList<String> array) {
            this.mTempArry = array;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // getActivity() can be null once the fragment is detached; any failure here is
                // ignored, leaving loading as it was.
                loading = new ProgressDialog(getActivity());
                loading.setMessage("Decrypt Videos... ");
                loading.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // max is the number selected, so the progress text counts successful moves against it;
            // with three selected and one skipped, the last message reads 2/3.
            int max = mTempArry.size();
            MediaDB mediaDB = new MediaDB(activity);
            mediaDB.open();

            int progress = 0;

            for (int j = 0; j < mTempArry.size(); j++) {
                File from = new File(mTempArry.get(j));
                String toPath;
                // The target folder is the parent of the path MediaDB returns for this file name.
                // For a stored path ending in /DCIM/Camera/a.mp4, the file goes to that Camera
                // folder; with no record, it goes to the external storage root.
                String originalPath_DB = mediaDB.originalPathVideo(from.getName());
                if (!TextUtils.isEmpty(originalPath_DB)) {
                    File file = new File(originalPath_DB);
                    toPath = file.getParent();
                } else {toPath = Environment.getExternalStorageDirectory().getPath();}
                createdir(toPath);
                File to = new File(toPath + "/" + from.getName());
                // Failed renames are skipped silently: they are not counted in the progress text
                // and keep their database record. renameTo only moves within one filesystem, so a
                // destination on another volume fails here. A file already at the destination is
                // never overwritten, so that video is skipped too.
                if (!to.exists() && from.renameTo(to)) {

                    // The new MediaStore row makes the moved file visible to other apps at its new
                    // path; DATE_TAKEN uses the file's modification time in milliseconds.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, to.getPath());
                    values.put(MediaStore.Video.Media.DATE_TAKEN, to.lastModified());
                    activity.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    progress = progress + 1;
                    publishProgress(progress + "/" + max);
                    // The database record goes only after a successful move, so a skipped file can
                    // still be moved to its recorded place later.
                    mediaDB.deletePathVideo(from.getName());

                }
            }
            mediaDB.close();

            // After the loop, one broadcast asks for a rescan of the storage root:
            // ACTION_MEDIA_SCANNER_SCAN_FILE from KitKat on, ACTION_MEDIA_MOUNTED before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                intent.setData(contentUri);
                activity.sendBroadcast(intent);
            } else {activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));}

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread after each successful move, with the text built in
            // doInBackground.
            loading.setMessage(values[0] + " Decrypted Videos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loading.isShowing()) {loading.dismiss();}
            } catch (Exception e) {}
            // Rebuilding from the folder drops the moved files, clears selection and restores the
            // add button.
            init();
            Toast.makeText(activity, "Videos Decryption Done", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes whichever action asked: 135 starts the folder scan, 126 opens the picker. A
        // denial, or empty results from a cancelled request, does nothing; other codes go to the
        // superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new GetHidenPhotos().execute();
                }
                break;
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(activity, ChooseVideos.class);
                    activity.startActivityForResult(intent, 13);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * Lists every entry of the ChooseVideos.hideVideo folder, with no filter on type or extension,
     * then shows either the grid or the empty-state layout.
     */
    public class GetHidenPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            File hiddenDir = new File(ChooseVideos.hideVideo);
            // listFiles returns null when the path is not a directory or cannot be read; the list
            // then stays empty and the empty-state layout is shown.
            File[] listFile = hiddenDir.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++)
                {
                    File file = listFile[i];
                    videosPaths.add(file.getPath());
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A new GridLayoutManager and adapter are installed on every scan that finds videos,
            // so no selection from an earlier adapter survives a reload.
            if (videosPaths.size() > 0)
            {
                lay_nodata.setVisibility(View.GONE);
                photorecycler.setVisibility(View.VISIBLE);
                photorecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                imageAdapter = new ImageAdapter(activity, videosPaths);
                photorecycler.setAdapter(imageAdapter);

            } else
            {
                photorecycler.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);
                ivnodData.setBackgroundResource(R.drawable.iv_vedio_nodata);

            }

        }
    }


}
