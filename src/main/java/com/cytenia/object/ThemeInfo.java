package com.cytenia.object;

import java.util.ArrayList;

/**
 * The theme list answer of the server (Gson, field names as JSON names).
 */
public class ThemeInfo {

    public int status_code;
    /**
     * Gson leaves this null when the answer has no listInfo field.
     */
    public ArrayList<ListInfo> listInfo;

    public static class ListInfo {
        public String t_banner;
        public String t_name;
        public String theme_id;
        public String t_packagename;
    }
}
