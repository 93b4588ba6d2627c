/*
 * Reads the path list and the index from the intent, then decodes that file at full size into the
 * image view while the activity is being created.
 */
package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows one hidden photo full screen: the "Position" entry of the "MediaObjects" path list.
 */
public class FullScreenImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        ArrayList<String> mediaObjects = getIntent().getStringArrayListExtra("MediaObjects");
        // The first entry is used when no position is passed.
        int position = getIntent().getIntExtra("Position", 0);
        ImageView ivFullImage = (ImageView) findViewById(R.id.ivFullImage);
        // decodeFile returns null when the file cannot be decoded, and the view is then left
        // empty.
        ivFullImage.setImageBitmap(BitmapFactory.decodeFile(mediaObjects.get(position)));
    }
}
