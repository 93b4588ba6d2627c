/*
 * Lists every video path the media store reports, shows them in a grid of selectable thumbnails,
 * and moves the selected videos into a dot-prefixed folder on external storage. ImageAdapter keeps
 * each position's selection in a SparseBooleanArray and starts a GetthumbnailTask for any path not
 * yet in the shared bitmapArray cache. Pressing the lock button collects the checked paths. The
 * first time, a dialog is shown before anything else; after that, createImageDir has to run before
 * LockAsync. LockAsync renames each file, removes its media store row, records it in MediaDB and
 * finishes the activity with RESULT_OK.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenia.utils.MediaDB;
import com.cytenia.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class ChooseVideos extends AppCompatActivity  {
	/**
	 * Target folder for moved videos; hidden file paths are built by appending a bare file name to
	 * this string, so the trailing slash is required.
	 */
	public static final String hideVideo = Environment
			.getExternalStorageDirectory() + "/.PixnArt12/.Videos/";
	android.widget.GridView gridView;
	TextView lockImagebutton;
	LinearLayout layout;
	RelativeLayout lay_nodata;
	ImageAdapter imageAdapter;
	/**
	 * Filled once by getalDirectorywithvideos before the adapter is built; the adapter is given
	 * this same list.
	 */
	ArrayList<String> videosPaths = new ArrayList<String>();
	/**
	 * Number of selected videos that could not be moved, summed over every LockAsync run in this
	 * activity instance and saved as "videos_count" after each miss.
	 */
	int count = 0;
	/**
	 * Thumbnail cache keyed by video path; a key mapped to null means its task is still pending or
	 * produced no bitmap, and getView then starts no further task for it.
	 */
	WeakHashMap<String, Bitmap> bitmapArray = new WeakHashMap<String, Bitmap>();
	ProgressDialog loading = null;
	private Toolbar toolbar;
	private InterstitialAd interstitialAds;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefolder);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle(getString(R.string.video_text));
		}
		layout = (LinearLayout) findViewById(R.id.layout);
		lay_nodata = (RelativeLayout) findViewById(R.id.lay_nodata);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lockImagebutton = (TextView) findViewById(R.id.lockImagebutton);
		gridView = (android.widget.GridView) findViewById(R.id.gridview);
		// Paths must be loaded before the adapter is built, because the size check below chooses
		// between the grid and the empty-state layout.
		getalDirectorywithvideos();
		imageAdapter = new ImageAdapter(this, R.layout.imagegrid, videosPaths);

		if (videosPaths.size() > 0) {
			gridView.setAdapter(imageAdapter);
		} else {
			lay_nodata.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			lockImagebutton.setVisibility(View.GONE);
		}
		lockImagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (imageAdapter != null) {
					ArrayList<String> mTempArry = imageAdapter
							.getCheckedItems();
					if (mTempArry.size() > 0) {
						// the first time, show the info dialog before hiding
						if(Utils.getFromUserDefaults(ChooseVideos.this.getApplicationContext(),"videos_hide").equals("")){
							addMessageDailogue(mTempArry);
							Utils.saveToUserDefaults(ChooseVideos.this.getApplicationContext(), "videos_hide", "1");
						}else{
						// The folder must exist before renaming, otherwise every renameTo fails
						// and each video is counted as not moved.
						createImageDir();
						new LockAsync(mTempArry).execute();
						}
					} else {
						Toast.makeText(ChooseVideos.this,
								"Select at least one video", Toast.LENGTH_LONG)
								.show();
					}
				}

			}
		});

		AdManager adManager=new AdManager();
		adManager.DisplayAd(getApplicationContext());
	}

	public void getalDirectorywithvideos() {
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA };

		// Although the projection names the Images DATA constant, it is the same "_data" column
		// that the Video DATA constant reads below; managedQuery ties the cursor to the activity
		// lifecycle.
		Cursor cursors = managedQuery(uri, projection, null, null, null);

		if (cursors != null) {

			// One path per cursor row in query order, with no filtering, so the grid mirrors the
			// store's entries exactly.
			for (int i = 0; i < cursors.getCount(); i++) {

				cursors.moveToPosition(i);

				String path = cursors
						.getString(cursors
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

				videosPaths.add(path);
			}
		}
	}

	public Bitmap generateThum(String filePath) {
		Bitmap bitmap = null;
		Bitmap rescaledBitmap = null;

		try {
			// Takes a micro thumbnail frame, then scales and crops it to 80x80, recycling the
			// frame. When no frame can be read, or any step throws, null is returned.
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
			
			rescaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			rescaledBitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return rescaledBitmap;
	}

	public void createImageDir() {
		File myNewFolder = new File(hideVideo);
		// An existing directory is left untouched; mkdirs also creates any missing parent folders.
		if (myNewFolder.exists() && myNewFolder.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				myNewFolder.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public class ImageAdapter extends ArrayAdapter<String> {

		Context mContext;
		LayoutInflater mInflater;
		ArrayList<String> mList = new ArrayList<String>();

		/**
		 * Selection flags by list position; a position never clicked reads as false.
		 */
		SparseBooleanArray booleanArray;

		public ImageAdapter(Context context, int textViewResourceId,
				ArrayList<String> list) {
			super(context, textViewResourceId, list);
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.mList = list;
			booleanArray = new SparseBooleanArray();

		}

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Result follows list order, not the order in which items were clicked.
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

		public Integer getCheckedcounts() {

			// Counting starts at 1, so the result is one more than the number checked: two checked
			// videos give 3.
			Integer counter = 1;

			for (int i = 0; i < mList.size(); i++) {
				if (booleanArray.get(i)) {

					counter++;
				}
			}

			return counter;
		}

		public Integer getCheckedCountForTextView() {

			// Exact number of checked items, starting from 0; the click handler uses it to tint
			// the lock button.
			Integer counter = 0;

			for (int i = 0; i < mList.size(); i++) {
				if (booleanArray.get(i)) {

					counter++;
				}
			}

			return counter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the holder stored in the tag saves repeated findViewById calls on
			// reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.imagegrid, null);
				holder = new ViewHolder();
				holder.folderpicture = (ImageView) convertView
						.findViewById(R.id.picture);
				holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
				holder.picture1 = (ImageView) convertView.findViewById(R.id.picture1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The check mark and overlay are redrawn from booleanArray on every bind, since a
			// recycled view still shows the previous row's state.
			if (booleanArray.get(position)) {
				holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
				holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
			} else {
				holder.mCheckBox.setBackgroundResource(0);
				holder.picture1.setBackgroundColor(getResources().getColor(android.R.color.transparent));

			}
			String thumPath = mList.get(position);
			// The path tag lets GetthumbnailTask check that this cell still shows the same video
			// when its bitmap arrives.
			holder.folderpicture.setTag(thumPath);

			try {
				// containsKey is also true for a pending null entry, so a recycled cell is cleared
				// with a null bitmap while its task runs.
				if (bitmapArray.containsKey(thumPath)) {
					holder.folderpicture.setImageBitmap(bitmapArray
							.get(thumPath));
				} else {
					GetthumbnailTask task = new GetthumbnailTask(
							holder.folderpicture);
					task.execute(thumPath);
					// mark as pending so no second task is started for it
					bitmapArray.put(thumPath, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new listener is set on each bind so it captures this row's current position rather
			// than the recycled view's earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The old value drives the visual change below; only then is the stored flag
					// flipped.
					boolean isSelected = booleanArray.get(position); 

					ImageButton checkBox = (ImageButton) v
							.findViewById(R.id.rememberMeCheckBox);
					ImageView selectedImage = (ImageView) v.findViewById(R.id.picture1);

					if (isSelected) {
						checkBox.setBackgroundResource(0);
						selectedImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					if (!isSelected) {
						checkBox.setBackgroundResource(R.drawable.iv_check_selected);
						selectedImage.setBackgroundColor(Color.parseColor("#55000000"));
					}

					booleanArray.put(position, !isSelected); // negating the selected state

					// The button is only tinted gray when nothing is selected; it stays clickable,
					// and the click handler shows a toast for an empty selection.
					if (getCheckedCountForTextView() > 0) {
						((ChooseVideos) mContext).lockImagebutton
								.setBackgroundResource(R.drawable.drawable_button);
					} else {
						((ChooseVideos) mContext).lockImagebutton
								.setBackgroundResource(R.drawable.drawable_button_gray);

					}

				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView folderpicture;
		ImageButton mCheckBox;
		ImageView picture1;
	}

	/**
	 * Loads one thumbnail off the main thread and keeps a direct reference to the target
	 * ImageView.
	 */
	private class GetthumbnailTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageViewReference;
		String key;

		public GetthumbnailTask(ImageView imageView) {
			imageViewReference = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The path is kept so onPostExecute can store the result and compare it with the
			// view's tag.
			key = params[0];
			return generateThum(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// stored on the main thread, after getView's pending marker
			bitmapArray.put(key, result);
			// A cancelled task still fills the cache, but its bitmap is not shown.
			if (isCancelled()) {
				result = null;
			}

			// only while the cell still shows this video, not another one bound to it since
			if (imageViewReference != null && result != null && key.equals(imageViewReference.getTag())) {
				imageViewReference.setImageBitmap(result);
			}

		}

	}

	public class LockAsync extends AsyncTask<Void, String, Void> {

		ArrayList<String> mTempArry = new ArrayList<String>();

		public LockAsync(ArrayList<String> mTempArry) {
			this.mTempArry = mTempArry;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
					loading = new ProgressDialog(ChooseVideos.this);
					loading.setMessage("Encryption Videos... ");
					loading.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Total is fixed at the start and only successful moves are counted, so with three
			// selected and the middle one failing the dialog shows 1/3 and then 2/3.
			int total = mTempArry.size();
			int increment = 0;

			// One database connection is opened for the whole loop and closed after it.
			MediaDB mediaDB = new MediaDB(ChooseVideos.this);
			mediaDB.open();

			for (int i = 0; i < mTempArry.size(); i++) {
				
				File videofile = new File(mTempArry.get(i));

				// Only the file name is kept for the hidden copy, so the original full path is
				// stored separately through insertVideo.
				File hiddenFile = new File(hideVideo + videofile.getName());

				Log.d("new path", " " + hiddenFile.getPath());

				// A video already hidden under the same name is never overwritten; this one is then
				// left in place and counted as not moved.
				boolean  ren = !hiddenFile.exists() && videofile.renameTo(hiddenFile);

				if (ren) {
					
					Log.e("file moved","true " + hiddenFile.getPath());
					try {

						// Removes the row that matches the old path. If this or the database
						// insert throws, the error is only logged and the file is still counted as
						// moved.
						getContentResolver()
								.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Video.Media.DATA + "=?",
										new String[] { videofile.getPath() });

						mediaDB.insertVideo(videofile.getName(), videofile.getPath());
					} catch (Exception e) {
						e.printStackTrace();
					}

					increment++;

					publishProgress(increment + "/" + total);

				} else {
					// Runs on the background thread; the running total is saved after every failed
					// move, not once at the end.
					ChooseVideos.this.count++;
					Utils.saveIntegerToUserDefaults(ChooseVideos.this.getApplicationContext(), "videos_count",ChooseVideos.this.count);
					continue;
				}


			}
			mediaDB.close();

			// Asks the system to rescan from the storage root: KitKat and later send a scan-file
			// broadcast, while older versions send the media-mounted broadcast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19 or above api
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.parse("file://"
						+ Environment.getExternalStorageDirectory());
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else { // below 19 api
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			// Progress text arrives as "moved/total" from doInBackground, e.g. "2/5".
			loading.setMessage(values[0] + "  Encrypt Videos... ");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (loading.isShowing())
					loading.dismiss();
			} catch (Exception e) {
			}

			// The flag is set before finish so the video list screen reloads its contents when it
			// is shown again; setResult must also come before finish.
			VideoLockfragment.isPefresh = true;
			setResult(RESULT_OK);
			finish();

			Toast.makeText(ChooseVideos.this, "Videos Encryption Done",
					Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Builds an interstitial ad and shows it as soon as it loads; errors and any exception thrown
	 * while building it are dropped silently.
	 */
	public void AdLoard() {

		try {
			final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(
					getApplicationContext(), getResources().getString(R.string.intersial_id));
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {

				}

				@Override
				public void onError(Ad ad, AdError adError) {

				}

				@Override
				public void onAdLoaded(Ad ad) {
					if (interstitialAd != null) {
						interstitialAd.show();
					}
				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			});
			interstitialAd.loadAd();
		} catch (Exception e) {

		}
	}
	/**
	 * Info dialog for the first hide. Its OK button runs the same folder creation and LockAsync as
	 * later presses; closing it any other way hides nothing.
	 */
	private void addMessageDailogue(final ArrayList<String> mTempArry) {
		final Dialog dialog = new Dialog(this);
		Window window = dialog.getWindow();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dailogue_hidden);

		TextView tvOK = (TextView) dialog.findViewById(R.id.tvOK);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				createImageDir();
				new LockAsync(mTempArry).execute();
			}
		});
		dialog.show();
	}

}
