/*
 * Wraps the "AdvanceApplockPreferences" file with getter and setter pairs for three values: a
 * locked-packages string, an unlock flag and an update flag. Each method fetches the preferences
 * again, so no state is held between calls except the context. Setters write with commit, which
 * writes synchronously before returning.
 */
package com.lorvirio.service;

import android.content.Context;
import android.content.SharedPreferences;

public class ServicePreference
{

    public Context context;

    public ServicePreference(Context context)
    {
        this.context = context;
    }

    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    /**
     * Stored under "string_hashmap"; GetLockApps returns null until this has been called once.
     */
    public void SetLockApp(String mLockedPackages)
    {
        preferences = context.getSharedPreferences("AdvanceApplockPreferences", context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("string_hashmap",mLockedPackages);
        editor.commit();
    }
    public String GetLockApps()
    {
        preferences = context.getSharedPreferences("AdvanceApplockPreferences", context.MODE_PRIVATE);
        return preferences.getString("string_hashmap", null);
    }


    /**
     * lollipopservice skips locking while this is true and sets it back to false once the
     * foreground app moves on.
     */
    public void SetLockUnlock(boolean is_unlockapp)
    {
        preferences = context.getSharedPreferences("AdvanceApplockPreferences", context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("setunlock",is_unlockapp);
        editor.commit();
    }

    public boolean GetLockUnlockOrNot()
    {
        preferences = context.getSharedPreferences("AdvanceApplockPreferences", context.MODE_PRIVATE);
        return preferences.getBoolean("setunlock", false);
    }


    public void SaveIsupdate(boolean is_update)
    {
        preferences = context.getSharedPreferences("AdvanceApplockPreferences", context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("setupdate",is_update);
        editor.commit();
    }

    /**
     * Reads false when the update flag was never saved.
     */
    public boolean IsUpdate()
    {
        preferences = context.getSharedPreferences("AdvanceApplockPreferences", context.MODE_PRIVATE);
        return preferences.getBoolean("setupdate", false);
    }




}
