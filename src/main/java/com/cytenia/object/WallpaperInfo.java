package com.cytenia.object;

import java.util.ArrayList;

/**
 * The wallpaper list answer of the server (Gson, field names as JSON names).
 */
public class WallpaperInfo {

    public int status_code;
    /**
     * Null, not empty, when the answer has no wallpaperList field.
     */
    public ArrayList<Wallpaper> wallpaperList;

    public static class Wallpaper {
        public String url;
    }
}
