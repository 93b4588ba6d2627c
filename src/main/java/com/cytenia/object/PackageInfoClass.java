package com.cytenia.object;

/**
 * One row of the app list: an app (appsIcon holds its package name, from which the icon is
 * loaded) or, with header set to "system", "user" or "ads", a section row.
 */
public class PackageInfoClass {

    private String appname;
    private String appsPackagename;
    private String appsIcon;
    private String appType;
    /**
     * Starts empty, so an app row reads "" rather than null; a section row replaces it with its
     * section name.
     */
    private String header = "";
    /**
     * Public and also exposed through isStatus and setStatus; both paths read and write this same
     * field.
     */
    public boolean status;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppsPackagename() {
        return appsPackagename;
    }

    public void setAppsPackagename(String appsPackagename) {
        this.appsPackagename = appsPackagename;
    }

    public String getAppsIcon() {
        return appsIcon;
    }

    public void setAppsIcon(String appsIcon) {
        this.appsIcon = appsIcon;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
