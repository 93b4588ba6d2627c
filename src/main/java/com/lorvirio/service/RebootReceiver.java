/*
 * After boot completes, restarts the app's background services unless the stored "valid_edapplock"
 * integer equals 1. On API 22 exactly, only lollipopservice starts, with action "START"; on any
 * other version AppService1 and MyService both start, through startForegroundService from API 26
 * onward.
 */
package com.lorvirio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cytenia.utils.Utils;
import com.torteren.applock.apppasswordlock.MyService;

public class RebootReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
    {
      if (Utils.getIntegerFromUserDefaults(context, "valid_edapplock") != 1)
      {
        // LOLLIPOP_MR1 is API 22 alone; API 21 and 23 take the else branch.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
          Intent pintent = new Intent(context, lollipopservice.class);
          context.startService(pintent.putExtra("action", "START"));
        } else {

          // From Android O, background apps cannot use startService, and startForegroundService
          // requires the service to call startForeground soon after starting.
          if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent pintent = new Intent(context, AppService1.class);
            context.startService(pintent);
          } else {
            Intent pintent = new Intent(context, AppService1.class);
            context.startForegroundService(pintent);
          }


          if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent pIntent = new Intent(context, MyService.class);
            context.startService(pIntent);
          } else {
            Intent pIntent = new Intent(context, MyService.class);
            context.startForegroundService(pIntent);
          }
        }

        Log.e("TAG", "ReBooted");
      }
    }
  }
}
