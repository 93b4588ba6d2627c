/*
 * Shows the themes marked as downloaded in a vertical list. The full theme list lives as a JSON
 * string in preferences through PrefUtils. On first run, when that string is empty, init seeds it
 * with one default entry marked downloaded and saves it. init then copies the entries whose
 * download flag is set into downloadedThemes and hands them to ThemeListAdapter, and
 * onActivityResult rebinds that same filtered list. Two helpers look up a drawable by name in
 * another installed package's resources.
 */
package com.cytenia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytenia.adapter.ThemeListAdapter;
import com.cytenia.object.ThemeData;
import com.cytenia.utils.PrefUtils;
import com.cytenia.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.applock.apppasswordlock.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewThemeFragment extends Fragment {
    View view;
    private RecyclerView listTheme;
    Gson gson = new Gson();
    /**
     * appDatas holds everything stored in preferences; downloadedThemes is the subset shown.
     */
    ArrayList<ThemeData> appDatas, downloadedThemes;
    ProgressDialog loading = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_theme, container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        listTheme = (RecyclerView) view.findViewById(R.id.listTheme);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listTheme.setLayoutManager(layoutManager);
        // The TypeToken captures List<ThemeData>, so Gson builds ThemeData elements rather than
        // generic maps.
        Type type = new TypeToken<List<ThemeData>>() {
        }.getType();
        // Only an empty stored string takes the seeding branch. A stored list, even one with no
        // downloaded entries, is read as it is.
        if (!PrefUtils.getTheme(getActivity()).equals("")) {
            appDatas = gson.fromJson(PrefUtils.getTheme(getActivity()), type);
        } else {
            appDatas = new ArrayList<>();
            ThemeData newMLocker = new ThemeData();
            newMLocker.setPackagename(Utils.getFromUserDefaults(getActivity(), "app_name"));
            newMLocker.setTheme_id("0");
            newMLocker.setBanner_name("default");
            newMLocker.setBanner_img(getActivity().getString(android.R.string.cancel));
            newMLocker.setIs_download(true);
            appDatas.add(newMLocker);
            // Saving the seeded list here means the online theme screen, which reads the same
            // preference, finds a list to merge into.
            PrefUtils.setTheme(getActivity(), gson.toJson(appDatas));
        }
        downloadedThemes = new ArrayList<>();
        for (int i = 0; i < appDatas.size(); i++) {
            Log.e("-----New Success----", "" + appDatas.get(i).is_download);
            if (appDatas.get(i).getIs_download()) {
                downloadedThemes.add(appDatas.get(i));
            }
        }
        listTheme.setAdapter(new ThemeListAdapter(getActivity(), downloadedThemes));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onactivity", "true");
        // The list is not read again from preferences here, so entries changed while the other
        // activity ran appear only after init runs again.
        listTheme.setAdapter(new ThemeListAdapter(getActivity(), downloadedThemes));
    }

    /**
     * Loads the other package's resources, resolves name to a drawable id and returns that
     * drawable's bitmap. If the package is not installed, the error is printed and null is
     * returned.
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


    /**
     * Same lookup as getDrawable, but returns the resource's entry name. Returns null when the
     * package is not found.
     */
    public String getDrawableName(String appPackageName, String name) {
        String entryName = null;
        try {
            Resources resources = getActivity().getPackageManager().getResourcesForApplication(appPackageName);
            int resId = resources.getIdentifier(name, "drawable", appPackageName);
            entryName = resources.getResourceEntryName(resId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return entryName;
    }
}
