package com.cytenia.object;

import android.graphics.drawable.Drawable;

/**
 * A wallpaper: a bundled one (name and drawable) or an online one (its image URL).
 */
public class AppData {

    /**
     * Fields that are not set stay null; nothing here enforces that only one kind is filled.
     */
    public String name;
    private Drawable image;
    private String onlineUrl;

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }
}
