/*
 * Shows the built-in wallpapers from the Image resource table in a two-column grid. init sets up
 * the grid and schedules task on a Handler. When task runs, addStaticdata builds one AppData per
 * resource, holding its drawable and entry name, and binds the list through
 * NewWallPaperListAdapter. onDestroyView removes the pending task so it does not run against a
 * view that is gone. getDrawable looks up a named drawable in another installed package.
 */
package com.cytenia.fragment;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytenia.adapter.NewWallPaperListAdapter;
import com.cytenia.object.AppData;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

public class NewWallpaperFragment extends Fragment {

    View view;
    private ArrayList<AppData> appDatas;
    private RecyclerView gridWallPaper;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Grid order follows this array. Each id must be a drawable in this app for getDrawable and
     * getResourceEntryName in addStaticdata to succeed.
     */
    public static int[] Image = {
            R.drawable.applock_0,
            R.drawable.applock_1,
            R.drawable.applock_2,
            R.drawable.applock_3,
            R.drawable.applock_4,
            R.drawable.applock_5,
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newwallpaper, container, false);
        init();
        return view;
    }

    public void init() {
        gridWallPaper = (RecyclerView) view.findViewById(R.id.gridWallPaper);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridWallPaper.setLayoutManager(gridLayoutManager);

        // Filling the grid is deferred by 200 ms instead of running inside onCreateView; a view
        // taken down before then cancels it.
        mHandler.postDelayed(task, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the 200 ms delay has not yet passed, this stops addStaticdata from running after the
        // grid and activity are gone.
        mHandler.removeCallbacks(task);
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
           addStaticdata();
        }
    };

    public void addStaticdata() {
        // A fresh list is built on each run, so running again never duplicates items.
        appDatas = new ArrayList<>();
        for (int i = 0; i < Image.length; i++) {
            AppData appData = new AppData();
            Drawable image = getActivity().getResources().getDrawable(Image[i]);
            appData.setImage(image);
            // getResourceEntryName gives the resource's own name, without package or type, which
            // is kept on the item next to its drawable.
            String name = getActivity().getResources().getResourceEntryName(Image[i]);
            appData.name=name;
            appDatas.add(appData);
        }
        gridWallPaper.setAdapter(new NewWallPaperListAdapter(getActivity(), appDatas));
    }

    /**
     * Same lookup as in the theme screen: resolves name to a drawable id in the given package and
     * returns its bitmap. Returns null if the package is not installed.
     */
    public Bitmap getDrawable(String appPackageName, String name) {
        Bitmap abitmap = null;
        try {
            Resources resources = getActivity().getPackageManager().getResourcesForApplication(appPackageName);
            int resId = resources.getIdentifier(name, "drawable", appPackageName);
            Log.d("tag", "resID = " + resId);
            abitmap = ((BitmapDrawable) resources.getDrawable(resId)).getBitmap();
            Log.d("tag", "resID = " + resId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return abitmap;
    }
}
