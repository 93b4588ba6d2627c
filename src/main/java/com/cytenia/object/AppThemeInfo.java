package com.cytenia.object;

/**
 * An app theme entry (Gson, field names as JSON names).
 */
public class AppThemeInfo {

    public static class Data {
        /**
         * Icon is what Glide loads for the row and Title is its text.
         */
        public String Icon;
        public String Title;
    }
}
