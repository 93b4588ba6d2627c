package com.cytenia.utils;

import android.content.Context;

/**
 * Keeps the theme list, as Gson JSON of ThemeData entries, in its own SharedPreferences file.
 */
public class PrefUtils {

    private static final String PREFS_NAME = "applock_theme_pref";
    private static final String KEY_THEME = "theme_list";

    public static String getTheme(Context context) {
        // An empty string, not null, when nothing is saved; whoever parses it must treat "" as no
        // list.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_THEME, "");
    }

    public static void setTheme(Context context, String theme) {
        // commit writes to disk before it returns; its success result is not checked.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_THEME, theme).commit();
    }
}
