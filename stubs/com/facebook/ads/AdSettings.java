// Stand-in for the Facebook Audience Network SDK: global ad settings (nothing to set here).
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignored; the real SDK serves this device test ads.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
