/*
 * Plain Gson holder with getters and setters for each JSON field. equals and hashCode look only at
 * packagename, so list contains, indexOf and remove, and hash-based sets, treat two entries for
 * the same package as one theme. That holds whatever their id, name, image or download flag.
 */
package com.cytenia.object;

/**
 * A lock screen theme in the stored theme list (Gson JSON, field names as JSON names). Two
 * entries are equal when they name the same package.
 */
public class ThemeData {

    public String packagename;
    public String theme_id;
    public String banner_name;
    public String banner_img;
    public boolean is_download;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public void setBanner_img(String banner_img) {
        this.banner_img = banner_img;
    }

    public boolean getIs_download() {
        return is_download;
    }

    public void setIs_download(boolean is_download) {
        this.is_download = is_download;
    }

    @Override
    public boolean equals(Object o) {
        // Null and non-ThemeData objects are never equal to an entry.
        if (!(o instanceof ThemeData)) {
            return false;
        }
        String other = ((ThemeData) o).packagename;
        // Two null package names count as equal. For example, ("a.b", id "1") equals ("a.b", id
        // "2").
        return packagename == null ? other == null : packagename.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal package names give equal hashes, and a null package name maps to
        // 0.
        return packagename == null ? 0 : packagename.hashCode();
    }
}
