package com.cytenia.utils;

/**
 * Plain holder of static values; app_permission is mutable and shared process-wide.
 */
public class Constant {
    // 1 while the usage-access permission is missing (no foreground app can be read), else 0.
    public static int app_permission;
    // The theme list; the wallpaper list (list_bg_img) is on the same server.
    public static final String LIST_THEME = "http://wallsvc.example/Applocker/index.php/api_applocker/list_theme";
}
