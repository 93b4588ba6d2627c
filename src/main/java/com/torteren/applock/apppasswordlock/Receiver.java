/*
 * Receives the broadcasts delivered to it and takes no action on any intent.
 */
package com.torteren.applock.apppasswordlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
