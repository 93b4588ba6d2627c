/*
 * Opens MainActivity from a dialer code, but only when the "ishide" preference is true. It handles
 * the secret-code broadcast and an outgoing call to one fixed number; in the call case it also
 * clears the result data so the dialed code does not go on as a call.
 */
package com.lorvirio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torteren.applock.apppasswordlock.MainActivity;

public class LaunchAppDial extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Calling equalsIgnoreCase on the literal keeps a null action from throwing.
        if ("android.provider.Telephony.SECRET_CODE".equalsIgnoreCase(intent.getAction()))
        {
            if(getpreferences("ishide",context))
            {
                Intent myIntent = new Intent(context, MainActivity.class);
                // A receiver context has no activity task, so the new activity needs a task of its
                // own.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);

            }
        }

        if ("android.intent.action.NEW_OUTGOING_CALL".equalsIgnoreCase(intent.getAction()))
        {
            String mPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if(mPhoneNumber.equalsIgnoreCase("*#123456#*"))
            {
                if(getpreferences("ishide",context))
                {
                    Intent myIntent = new Intent(context, MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myIntent);
                    // In the ordered outgoing-call broadcast, null result data stops the call from
                    // being placed.
                    setResultData(null);
                }
            }
        }
    }
    /**
     * A missing key reads as false, so the dial shortcut stays off until "ishide" is stored as
     * true.
     */
    private Boolean getpreferences(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }
}
