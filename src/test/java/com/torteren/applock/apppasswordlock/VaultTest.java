/*
 * Tests the photo and video vaults: hiding camera files chosen in a picker, listing them on the
 * main screen's vault tabs, opening or playing them, and moving them back out. Gallery, an
 * in-memory SQLite provider registered under the MediaStore authority, acts as the media store, so
 * tests can check which rows hiding removes and unhiding restores. setUp runs AsyncTasks inline
 * unless a test swaps in a queue, and emptyVaults clears the vault folders after each test.
 * Helpers play the system's part: hide stops the main screen, runs the picker from the intent it
 * started and delivers the picker's result back, while answer feeds in a permission result.
 */
package com.torteren.applock.apppasswordlock;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.cytenia.utils.MediaDB;
import com.cytenia.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /** The phone's MediaStore: a table per kind (images, video), as the code queries, deletes and inserts. */
    public static class Gallery extends ContentProvider {
        /**
         * A null path creates an in-memory database, which exists only as long as this provider.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            for (String table : new String[]{"images", "video"}) {
                // Both tables share the few columns the tests write or sort on.
                db.execSQL("CREATE TABLE " + table + " (_data TEXT, date_modified INTEGER, datetaken INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The table is the URI's second path segment: the images content URI has the path
            // external/images/media, which gives images, and the video one gives video.
            return db.query(uri.getPathSegments().get(1), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended, as a provider insert does.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return db.delete(uri.getPathSegments().get(1), where, args);
        }

        /**
         * Updates change nothing and report 0 rows.
         */
        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() {
        // Runs each AsyncTask on the calling thread, so its work is done by the time the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Media URIs resolved through the content resolver now reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The phone's home app, which the Apps tab leaves out of its list.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        // A MAIN intent with the HOME category now resolves to this package.
        shadowOf(getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** Files left in the vault folders would show in the next test's vault: empty them. */
    @After
    public void emptyVaults() {
        for (String vault : new String[]{ChoosePhotos.hideImage, ChooseVideos.hideVideo}) {
            File[] files = new File(vault).listFiles();
            // listFiles returns null for a missing folder, which the loop condition covers.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** A file the camera made, with its gallery row; photos are PNGs 10 * age pixels wide. */
    static File shoot(Uri kind, String name, int age) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (kind == IMAGES) {
                // The width is 10 * age, so age 2 gives a 20-pixel-wide PNG that a test can tell
                // apart later.
                Bitmap.createBitmap(10 * age, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // A video is just the bytes of "movie " plus the name, which play reads back.
                out.write(("movie " + name).getBytes());
            }
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // A higher age gives a smaller date_modified: age 1 gives 99 and age 3 gives 97.
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 100 - age);
        getApplication().getContentResolver().insert(kind, row);
        return file;
    }

    /**
     * Paths of every row of a kind, sorted by _data so comparisons do not depend on insert order.
     */
    static List<String> gallery(Uri kind) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = getApplication().getContentResolver().query(kind, new String[]{"_data"}, null, null, "_data")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** The pictures shown in the vault page's list. */
    static List<View> tiles(View root, List<View> found) {
        // A view that is not visible is skipped together with its whole subtree, so tiles inside
        // hidden containers are not counted.
        if (root.getVisibility() == View.VISIBLE && root.getId() == R.id.picture) {
            found.add(root);
        }
        for (int i = 0; root.getVisibility() == View.VISIBLE && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tiles(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    static List<View> tiles(Activity main) {
        return tiles(main.findViewById(R.id.photorecycler), new ArrayList<View>());
    }

    /** The view shows in the window: a height above zero, its bottom within the screen. */
    static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // at[1] is the top in window coordinates; top plus height must not pass the root view's
        // height.
        assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** A long press selects the tile, then Unlock. */
    static void unhide(Activity main, View tile) {
        tile.performLongClick();
        idle();
        assertOnScreen(main.findViewById(R.id.unlockImagebutton));
        main.findViewById(R.id.unlockImagebutton).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen with the given tab (1 Photo Vault, 2 Video Vault) opened by a tap. */
    static ActivityController<MainActivity> openTab(boolean granted, int tab) {
        if (granted) {
            // Without the grant the page asks for the permission instead, which answer replies to.
            shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(tab).performClick();
        idle();
        return main;
    }

    /** "+", then the picker as the system starts it: Lock with none selected, then with the given tiles. */
    static void hide(ActivityController<MainActivity> main, Class<? extends Activity> picker, String none, boolean first, int... picks) {
        main.get().findViewById(R.id.addImageButton).performClick();
        // This call removes the recorded start, so a later call returns the next one or null.
        IntentForResult start = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(picker.getName(), start.intent.getComponent().getClassName());
        // The main screen is paused and stopped as when the picker covers it, and restarted before
        // the result arrives.
        main.pause().stop();
        Activity choose = Robolectric.buildActivity(picker, start.intent).setup().get();
        View lock = choose.findViewById(R.id.lockImagebutton);
        // Lock with nothing selected must show the given toast.
        lock.performClick();
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        for (int pick : picks) {
            ((GridView) choose.findViewById(R.id.gridview)).getChildAt(pick).performClick();
        }
        lock.performClick();
        // Only the first hide shows the info dialog; else the progress dialog is already up.
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.tvOK);
        assertEquals(first, ok != null);
        if (first) {
            ok.performClick();
        }
        idle();
        main.restart();
        // The picker's result code is delivered with the original request intent and no data.
        shadowOf(main.get()).receiveResult(start.intent, shadowOf(choose).getResultCode(), null);
        main.resume();
        idle();
    }

    @Test
    public void photosHideListOpenFullScreenAndUnhide() throws Exception {
        // Three photos that are 10, 20 and 30 pixels wide.
        File a = shoot(IMAGES, "a.png", 1), b = shoot(IMAGES, "b.png", 2), c = shoot(IMAGES, "c.png", 3);
        ActivityController<MainActivity> main = openTab(true, 1);
        Activity m = main.get();

        hide(main, ChoosePhotos.class, "Select at least one photo", true, 0, 1);
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(ChoosePhotos.hideImage + "a.png").exists() && new File(ChoosePhotos.hideImage + "b.png").exists());
        assertEquals(Arrays.asList(c.getPath()), gallery(IMAGES));

        List<View> tiles = tiles(m);
        assertEquals(2, tiles.size());
        assertOnScreen(tiles.get(0));
        tiles.get(1).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        // The opened image is the MediaObjects entry at Position; its name gives the width to
        // expect, 10 for a.png and otherwise 20.
        File shown = new File(open.getStringArrayListExtra("MediaObjects").get(open.getIntExtra("Position", -1)));
        Activity full = Robolectric.buildActivity(FullScreenImage.class, open).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.ivFullImage)).getDrawable()).getBitmap();
        assertEquals(shown.getName().equals("a.png") ? 10 : 20, bitmap.getWidth());

        unhide(m, tiles.get(1));
        File back = shown.getName().equals("a.png") ? a : b;
        assertTrue(back.exists());
        assertFalse(shown.exists());
        // The restored file's row is back in the gallery beside c.
        assertEquals(Arrays.asList(back.getPath(), c.getPath()), gallery(IMAGES));
        MediaDB db = new MediaDB(m);
        db.open();
        // After the file is restored, the MediaDB lookup for its name returns null.
        assertNull(db.originalPath(back.getName()));
        // Nothing is selected any more, so a tap opens the photo that is left.
        tiles = tiles(m);
        assertEquals(1, tiles.size());
        tiles.get(0).performClick();
        assertEquals(FullScreenImage.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on a hidden video asks a player through the FileProvider; returns the name read there. */
    static String play(Activity main, View tile) throws Exception {
        tile.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The player gets a content URI from the app's .provider authority, with read permission
        // granted.
        assertEquals("video/*", play.getType());
        assertEquals(main.getPackageName() + ".provider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(play.getData())) {
            // Strips the "movie " prefix that shoot wrote.
            return new String(in.readAllBytes()).substring("movie ".length());
        }
    }

    @Test
    public void videosHideListPlayAndUnhide() throws Exception {
        File clip = shoot(VIDEOS, "clip.mp4", 1), other = shoot(VIDEOS, "other.mp4", 2);
        ActivityController<MainActivity> main = openTab(true, 2);
        Activity m = main.get();
        // videos_hide is stored as 1 here, and Lock below is expected to bring up no info dialog.
        Utils.saveToUserDefaults(m, "videos_hide", "1");
        // With an empty vault the no-data text is on screen.
        assertOnScreen(m.findViewById(R.id.tvnodata));

        hide(main, ChooseVideos.class, "Select at least one video", false, 0, 1);
        assertFalse(clip.exists());
        assertTrue(new File(ChooseVideos.hideVideo + "clip.mp4").exists());
        assertEquals(0, gallery(VIDEOS).size());

        List<View> tiles = tiles(m);
        assertEquals(2, tiles.size());
        String played = play(m, tiles.get(0));
        unhide(m, tiles.get(0));
        // Which file comes back depends on which tile was first; the other stays hidden.
        File back = played.equals("clip.mp4") ? clip : other, kept = back == clip ? other : clip;
        assertTrue(back.exists());
        assertFalse(new File(ChooseVideos.hideVideo + played).exists());
        assertEquals(Arrays.asList(back.getPath()), gallery(VIDEOS));
        MediaDB db = new MediaDB(m);
        db.open();
        assertNull(db.originalPathVideo(played));
        // Nothing is selected any more, so a tap plays the video that is left.
        tiles = tiles(m);
        assertEquals(1, tiles.size());
        assertEquals(kept.getName(), play(m, tiles.get(0)));
    }

    /** Answers the page's storage permission request as the system's dialog does. */
    static void answer(Activity main, int grant) {
        // Builds the result the system's permission screen returns, a names array with a matching
        // results array, where -1 is denied and 0 granted.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant});
        // Replies to the latest start-for-result request and removes it from the record.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void refusedStorageShowsNothingAndOpensNoPickerUntilGranted() {
        Activity m = openTab(false, 1).get();
        answer(m, -1);
        // The hidden folder is not read: neither a list nor "no photos" is shown.
        assertEquals(View.GONE, m.findViewById(R.id.lay_nodata).getVisibility());

        m.findViewById(R.id.addImageButton).performClick();
        answer(m, -1);
        // After a refusal no picker is started.
        assertNull(shadowOf(m).getNextStartedActivityForResult());

        m.findViewById(R.id.addImageButton).performClick();
        answer(m, 0);
        assertEquals(ChoosePhotos.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void photoOnAnotherVolumeIsCopiedIntoTheVault() throws Exception {
        // A memory card: a photo there cannot be renamed into the vault, so it is copied.
        File card = new File("/dev/shm/card" + System.nanoTime(), "p.png");
        assertTrue(card.getParentFile().mkdirs());
        card.getParentFile().deleteOnExit();
        // The copy comes from a shot photo, so the camera p.png and its gallery row also exist.
        Files.copy(shoot(IMAGES, "p.png", 1).toPath(), card.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, card.getPath());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 100);
        getApplication().getContentResolver().insert(IMAGES, row);

        hide(openTab(true, 1), ChoosePhotos.class, "Select at least one photo", true, 0);
        assertFalse(card.exists());
        assertTrue(new File(ChoosePhotos.hideImage + "p.png").exists());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p.png").getPath(), gallery(IMAGES).get(0));
    }

    @Test
    public void sameNameFromTwoFoldersOverwritesNoHiddenFile() throws Exception {
        File a = shoot(IMAGES, "a.png", 1), b = shoot(IMAGES, "x/a.png", 2);
        hide(openTab(true, 1), ChoosePhotos.class, "Select at least one photo", true, 0, 1);
        // Only one a.png can sit in the vault, and the other must stay where it was rather than
        // overwrite it.
        assertTrue(new File(ChoosePhotos.hideImage + "a.png").exists() && (a.exists() || b.exists()));

        File c = shoot(VIDEOS, "c.mp4", 1), d = shoot(VIDEOS, "x/c.mp4", 2);
        ActivityController<MainActivity> main = openTab(true, 2);
        Utils.saveToUserDefaults(main.get(), "videos_hide", "1");
        hide(main, ChooseVideos.class, "Select at least one video", false, 0, 1);
        assertTrue(new File(ChooseVideos.hideVideo + "c.mp4").exists() && (c.exists() || d.exists()));
    }

    @Test
    public void unhidingOverwritesNoNewFileOfTheSameName() throws Exception {
        File a = shoot(IMAGES, "a.png", 1), c = shoot(VIDEOS, "c.mp4", 1);
        ActivityController<MainActivity> photos = openTab(true, 1), videos = openTab(true, 2);
        hide(photos, ChoosePhotos.class, "Select at least one photo", true, 0);
        Utils.saveToUserDefaults(videos.get(), "videos_hide", "1");
        hide(videos, ChooseVideos.class, "Select at least one video", false, 0);
        // New files come to the folders under the same names.
        Files.write(a.toPath(), "new photo".getBytes());
        Files.write(c.toPath(), "new video".getBytes());
        unhide(photos.get(), tiles(photos.get()).get(0));
        unhide(videos.get(), tiles(videos.get()).get(0));
        // Unhiding must leave the new files with their new content, while the hidden copies stay
        // in the vault.
        assertEquals("new photo|new video", new String(Files.readAllBytes(a.toPath())) + "|" + new String(Files.readAllBytes(c.toPath())));
        assertTrue(new File(ChoosePhotos.hideImage + "a.png").exists() && new File(ChooseVideos.hideVideo + "c.mp4").exists());
    }

    @Test
    public void vaultPagesMadeAgainByTheSystemListTheirFiles() throws Exception {
        MainScreenTest.hide(ChoosePhotos.hideImage, "a.jpg");
        MainScreenTest.hide(ChooseVideos.hideVideo, "b.mp4");
        ActivityController<MainActivity> main = openTab(true, 1);
        ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(2).performClick();
        // A rotation: the system makes the pages again through their no-argument constructors.
        main.recreate();
        idle();
        // Checks the video tab first and then the photo tab; each must list its one file after the
        // recreation.
        for (int tab : new int[]{2, 1}) {
            ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(tab).performClick();
            Fragment page = MainScreenTest.page(main.get());
            assertEquals(tab == 1 ? PhotoLockDirFragment.class : VideoLockfragment.class, page.getClass());
            assertEquals(1, tiles(page.getView().findViewById(R.id.photorecycler), new ArrayList<View>()).size());
        }
    }

    /** The video gives a frame, as a real one does to the thumbnail maker. */
    static void frame(File video) {
        // Width, height, zero duration and a frame at time 0 are registered for the path, so a
        // thumbnail can be made from it.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "50");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "50");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
    }

    static Bitmap shown(View picture) {
        return ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap();
    }

    /** A cell is bound to video 1 while the thumbnail task of video 0, started for it, still runs: picker, then vault. */
    @Test
    public void recycledCellKeepsTheThumbnailOfItsNewVideo() throws Exception {
        // AsyncTasks queue here instead of running, so the test decides their order.
        List<Runnable> work = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        frame(shoot(VIDEOS, "a.mp4", 1));
        frame(shoot(VIDEOS, "b.mp4", 2));
        ChooseVideos choose = Robolectric.buildActivity(ChooseVideos.class).setup().get();
        GridView grid = choose.findViewById(R.id.gridview);
        // Runs the second queued thumbnail task before the first.
        work.get(1).run();
        idle();
        // A scroll: the grid reuses cell 0 for video 1, whose thumbnail is made.
        choose.imageAdapter.getView(1, grid.getChildAt(0), grid);
        // The late first task must not replace cell 0's picture, which now belongs to video 1, so
        // both cells must hold the same bitmap object.
        work.get(0).run();
        idle();
        assertSame(shown(grid.getChildAt(1).findViewById(R.id.picture)), shown(grid.getChildAt(0).findViewById(R.id.picture)));

        work.clear();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            MainScreenTest.hide(ChooseVideos.hideVideo, name);
            frame(new File(ChooseVideos.hideVideo, name));
        }
        Activity m = openTab(true, 2).get();
        // Runs the tasks queued while the tab opened, iterating a copy because running them may
        // add to the list; clearing the list afterwards makes the indices below count only later
        // tasks.
        for (Runnable task : new ArrayList<>(work)) {
            task.run();
        }
        work.clear();
        idle();
        List<View> tiles = tiles(m);
        work.get(1).run();
        idle();
        VideoLockfragment page = (VideoLockfragment) MainScreenTest.page(m);
        // The list reuses cell 0 for video 1.
        page.imageAdapter.onBindViewHolder(page.imageAdapter.new MyViewHolder((View) tiles.get(0).getParent()), 1);
        work.get(0).run();
        idle();
        // After the stale task runs, the reused cell must still show video 1's bitmap.
        assertSame(shown(tiles.get(1)), shown(tiles.get(0)));
    }
}
