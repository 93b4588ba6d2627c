/*
 * Every helper is static and opens the same private preferences file on each call. Getters return
 * "" or 0 for a missing key, so callers test against those defaults. Writes use commit(), which
 * blocks until the value is written to disk. The theme, wallpaper and position helpers only
 * forward to the plain string get and save under other names.
 */
package com.cytenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The app's user defaults: strings and ints kept in one SharedPreferences file. Bitmaps are kept
 * as Base64 PNG strings, the form FirstActivity.StringToBitMap decodes.
 */
public class Utils {

    private static final String PREFS_NAME = "applock_user_defaults";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getFromUserDefaults(Context context, String key) {
        // "" means unset; for example, ConfirmActivity tests "digit_bg" against "" to choose the
        // default background.
        return getPrefs(context).getString(key, "");
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        // The boolean result of commit() is ignored, so a failed write is silent.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static int getIntegerFromUserDefaults(Context context, String key) {
        // 0 means unset; ConfirmActivity plays the click sound only when "param_valid_sound" is
        // exactly 1, so an unset key means no sound.
        return getPrefs(context).getInt(key, 0);
    }

    public static void saveIntegerToUserDefaults(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static String getThemeType(Context context, String key) {
        return getFromUserDefaults(context, key);
    }

    public static void saveThemeType(Context context, String key, String value) {
        saveToUserDefaults(context, key, value);
    }

    public static String getWallPaperName(Context context, String key) {
        return getFromUserDefaults(context, key);
    }

    public static void saveWallPaperName(Context context, String key, String value) {
        saveToUserDefaults(context, key, value);
    }

    public static void savePosition(Context context, String key, String value) {
        saveToUserDefaults(context, key, value);
    }

    /**
     * Stores the bitmap as a Base64 PNG string under the key; a null bitmap stores nothing.
     */
    public static void saveBitmap(Context context, String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the whole image goes into
        // the buffer.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // The Base64 text is about four thirds of the PNG size, and all of it is stored in the
        // preferences file.
        saveToUserDefaults(context, key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
    }
}
