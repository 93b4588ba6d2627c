package com.cytenia.object;

import android.graphics.drawable.Drawable;

/**
 * A wallpaper: a bundled one (name and drawable) or an online one (its image URL).
 */
public class AppData {

    public String name;
    private Drawable url;
    private String onlineUrl;

    public Drawable getUrl() {
        return url;
    }

    public void setUrl(Drawable url) {
        this.url = url;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }
}
