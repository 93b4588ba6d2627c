package com.cytenia.utils;

public class Constant1 {
    // The theme list; the wallpaper list (list_bg_img) is on the same server.
    public static final String LIST_THEME = "http://wallsvc.example/Applocker/index.php/api_applocker/list_theme";
}
