/*
 * Builds and shows a new AlertDialog on each getDialogue call. The positive button opens the store
 * page for this app's own package, trying market: first and then the web page. The negative button
 * only cancels. Nothing records whether the user rated or declined, so each caller decides when to
 * show the dialog again.
 */
package com.cytenia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app; rating opens its store page.
 */
public class RatingDialogue {

    private Activity activity;

    public RatingDialogue(Activity activity) {
        this.activity = activity;
    }

    public void getDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate us");
        builder.setMessage("If you enjoy this app, please take a moment to rate it.");
        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The app's own package id, so the dialog always points at this app.
                String packageName = activity.getPackageName();
                try {
                    // Throws ActivityNotFoundException when no store app handles market:, which
                    // the catch below turns into the web page.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling dismisses the dialog; no cancel listener is set.
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
