/*
 * Shows installed launcher apps in a RecyclerView, split into system and user groups, with each
 * app's locked state. When the database's package table is empty, GetAppsInfo scans the launcher
 * activities on a background thread. It inserts rows for packages not yet stored, reads each one's
 * locked state, and builds the grouped list in onPostExecute. Otherwise getappList builds the list
 * synchronously inside initView from the locked and unlocked rows already stored. Both paths hand
 * MyAdapter a flat list in which a header entry starts each group, together with the number of
 * apps in each group. Packages whose name contains the theme package string also get an entry in
 * the JSON theme list kept in preferences, through adddata and getDrawable.
 */
package com.torteren.applock.apppasswordlock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cytenia.adapter.MyAdapter;
import com.cytenia.object.PackageInfoClass;
import com.cytenia.object.ThemeData;
import com.cytenia.utils.DataBaseNew;
import com.cytenia.utils.PrefUtils;
import com.cytenia.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListAppFragment extends Fragment {
    /**
     * Used only by getappList; initView and the background scan open their own connections through
     * db1.
     */
    DataBaseNew db;
    PackageManager pm;
    ActivityManager mgr;
    ProgressBar progressLarge;
    /**
     * Shared by adddata to read and write the theme list that is stored as JSON in preferences.
     */
    Gson gson = new Gson();

    PackageInfo pkgInfo;
    DataBaseNew db1;
    String packagename;
    View view;
    /**
     * Rows stored as unlocked, filled and sorted by getappList.
     */
    ArrayList<PackageInfoClass> listpackage;
    /**
     * Rows stored as locked, filled and sorted by getappList.
     */
    ArrayList<PackageInfoClass> listLocked;
    /**
     * In getappList this is the finished display list; in the background scan it holds one entry
     * per new launcher package before grouping.
     */
    ArrayList<PackageInfoClass> finalApp;

    RecyclerView lvapp;
    LinearLayoutManager mLayoutManager;

    MyAdapter adapter;
    /**
     * Per-group lists; after grouping, index 0 holds the header entry, so size() - 1 is the number
     * of apps passed to the adapter.
     */
    ArrayList<PackageInfoClass> systemapp = new ArrayList<PackageInfoClass>();
    ArrayList<PackageInfoClass> userapp = new ArrayList<PackageInfoClass>();
    ArrayList<ThemeData> appDatas;
    /**
     * Records which group headers have been given out, so only the first entry of each group keeps
     * a non-empty header tag.
     */
    ArrayList<String> headersAdded = new ArrayList<String>();
    /**
     * Kept so onDestroy can cancel a scan that is still in progress.
     */
    GetAppsInfo getAppsInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment machinery adds the
        // returned view. initView must run after this, since it looks up child views through this
        // field.
        view = inflater.inflate(R.layout.fragment_list_apps, container, false);
        initView();
        return view;
    }

    public void initView() {

        // Action bar setup is best effort: any exception, such as a missing support action bar, is
        // swallowed so the list setup below still runs.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        } catch (Exception e) {
        }
        db1 = new DataBaseNew(getActivity());
        listpackage = new ArrayList<PackageInfoClass>();
        lvapp = (RecyclerView) view.findViewById(R.id.list_apps);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lvapp.setLayoutManager(mLayoutManager);


        progressLarge = (ProgressBar) view.findViewById(R.id.progressLarge);

        // The count of stored packages decides the path: with none stored, the device is scanned
        // in the background; otherwise the stored rows are read at once.
        db1.open();
        Cursor packageList = db1.getPackageList();
        // The cursor is only used for its count, so both branches close it, and the database,
        // before going on.
        if (packageList.getCount() == 0) {
            packageList.close();
            db1.close();
            getAppsInfo = new GetAppsInfo();
            getAppsInfo.execute();
        } else {
            packageList.close();
            db1.close();
            getappList(getActivity());
        }
    }

    public void getappList(Context context) {
        // Every collection is recreated, so calling this again rebuilds the list from the database
        // instead of adding to the previous one.
        listpackage = new ArrayList<PackageInfoClass>();
        finalApp = new ArrayList<PackageInfoClass>();
        listLocked = new ArrayList<PackageInfoClass>();
        headersAdded = new ArrayList<String>();
        systemapp = new ArrayList<PackageInfoClass>();
        userapp = new ArrayList<PackageInfoClass>();

        Log.e("finalApp", "Final App : " + finalApp.size());

        db = new DataBaseNew(context);
        db.open();
        // Rows queried with "1" are treated as locked and those queried with "0" as unlocked.
        // Column 1 serves as package name and icon key, column 3 as label and column 5 as app
        // type.
        Cursor lockedCursor = db.getPackageListUnique("1");
        Cursor unlockedCursor = db.getPackageListUnique("0");
        if (lockedCursor.getCount() > 0) {
            if (lockedCursor.moveToFirst()) {
                do {
                    // Rows whose package equals the value stored under "app_name" are left out.
                    if (!lockedCursor.getString(1).equalsIgnoreCase(Utils.getFromUserDefaults(getActivity(), "app_name"))) {
                        PackageInfoClass temp = new PackageInfoClass();
                        // Labels are stored with each apostrophe written as "^" (see the inserts
                        // in the background scan), so this replace turns them back.
                        temp.setAppname(lockedCursor.getString(3).replace("^", "'"));
                        temp.setAppsPackagename(lockedCursor.getString(1));
                        temp.setAppsIcon(lockedCursor.getString(1));
                        // Any exception while reading the type column leaves the app in the user
                        // group.
                        try {
                            temp.setAppType(lockedCursor.getString(5));
                        } catch (Exception e) {
                            temp.setAppType("user");
                        }
                        temp.setStatus(true);
                        listLocked.add(temp);
                    }
                } while (lockedCursor.moveToNext());
            }
            // compareTo is case-sensitive, so labels starting with a capital sort before lowercase
            // ones: "Zoom" comes before "amazon".
            Collections.sort(listLocked, new Comparator<PackageInfoClass>() {
                @Override
                public int compare(PackageInfoClass s1, PackageInfoClass s2) {
                    return s1.getAppname().compareTo(s2.getAppname());
                }
            });
        }
        lockedCursor.close();
        if (unlockedCursor.getCount() > 0) {
            if (unlockedCursor.moveToFirst()) {
                do {
                    if (!unlockedCursor.getString(1).equalsIgnoreCase(Utils.getFromUserDefaults(getActivity(), "app_name"))) {
                        PackageInfoClass temp = new PackageInfoClass();
                        temp.setAppname(unlockedCursor.getString(3).replace("^", "'"));
                        temp.setAppsPackagename(unlockedCursor.getString(1));
                        temp.setAppsIcon(unlockedCursor.getString(1));
                        temp.setStatus(false);
                        temp.setAppType(unlockedCursor.getString(5));
                        Log.e("curserposition4", "" + unlockedCursor.getString(5));
                        listpackage.add(temp);
                    }
                } while (unlockedCursor.moveToNext());
            }
            Collections.sort(listpackage, new Comparator<PackageInfoClass>() {
                @Override
                public int compare(PackageInfoClass s1, PackageInfoClass s2) {
                    return s1.getAppname().compareTo(s2.getAppname());
                }
            });
        }
        unlockedCursor.close();
        db.close();

        // Locked apps are split first, so within each group all locked apps come before unlocked
        // ones, each part in alphabetical order.
        if (listLocked.size() > 0) {
            for (int i = 0; i < listLocked.size(); i++) {
                if (listLocked.get(i).getAppType().equals("system")) {
                    systemapp.add(listLocked.get(i));
                } else {
                    userapp.add(listLocked.get(i));
                }
            }
        }

        if (listpackage.size() > 0) {
            for (int i = 0; i < listpackage.size(); i++) {
                if (listpackage.get(i).getAppType().equals("system")) {
                    systemapp.add(listpackage.get(i));
                } else {
                    userapp.add(listpackage.get(i));
                }
            }
        }

        if (systemapp.size() > 0) {
            PackageInfoClass header = new PackageInfoClass();
            header.setHeader("system");
            systemapp.add(0, header);
            // The loop gives the first element, the new header entry, the tag "system" and clears
            // the tag of every app after it, so the adapter can tell the header from the rows.
            for (int i = 0; i < systemapp.size(); i++) {

                if (!headersAdded.contains("system")) {
                    headersAdded.add("system");
                    systemapp.get(i).setHeader("system");
                } else {
                    systemapp.get(i).setHeader("");
                }
                finalApp.add(systemapp.get(i));
            }
        }

        // An "ads" entry follows the system group and another follows the user group, even when a
        // group is empty. With 2 system and 3 user apps the list holds 1 + 2 + 1 + 1 + 3 + 1 = 9
        // entries.
        PackageInfoClass ads = new PackageInfoClass();
        ads.setHeader("ads");
        finalApp.add(ads);

        if (userapp.size() > 0) {
            PackageInfoClass header = new PackageInfoClass();
            header.setHeader("user");
            userapp.add(0, header);
            for (int i = 0; i < userapp.size(); i++) {

                if (!headersAdded.contains("user")) {
                    headersAdded.add("user");
                    userapp.get(i).setHeader("user");
                } else {
                    userapp.get(i).setHeader("");
                }
                finalApp.add(userapp.get(i));
            }
        }

        PackageInfoClass ads1 = new PackageInfoClass();
        ads1.setHeader("ads");
        finalApp.add(ads1);

        Log.e("app count", "Final App : " + finalApp.size() + "\n--Locked Size : " + listLocked.size() + "\n--Unlocked package Size : " + listpackage.size());
        // The counts exclude the header: 3 system apps give systemapp.size() of 4 and pass 3,
        // while an empty group has no header inserted and passes -1.
        adapter = new MyAdapter(getActivity(), finalApp, systemapp.size() - 1, userapp.size() - 1);
        lvapp.setAdapter(adapter);
    }

    /**
     * Scans launcher activities off the main thread, stores packages the database does not yet
     * know, and then shows the grouped list; the progress bar stays visible until the scan ends.
     */
    public class GetAppsInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLarge.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String ... params) {
            // Reset here because the duplicate check below searches finalApp.
            headersAdded = new ArrayList<String>();
            finalApp = new ArrayList<PackageInfoClass>();
            // Only activities in the launcher category are found, so apps without a launcher entry
            // never appear.
            final Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = getActivity().getPackageManager().queryIntentActivities(main, 0);
            String label;
            String packagename;
            // isCancelled is checked before each app, so a cancel() from onDestroy stops the loop
            // between apps.
            for (int i = 0; i < pkgAppsList.size() && !isCancelled(); i++) {
                // An app counts as new unless its package is already listed (a package with several
                // launcher activities comes up once for each)
                boolean isNewApp = true;
                label = pkgAppsList.get(i).activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                packagename = pkgAppsList.get(i).activityInfo.packageName;
                for (int i1 = 0; i1 < finalApp.size(); i1++) {
                    if (finalApp.get(i1).getAppsPackagename().equalsIgnoreCase(packagename)) {
                        isNewApp = false;
                        break;
                    }
                    isNewApp = true;
                }
                // The default home activity is resolved on every pass; its package is skipped
                // below.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(intent, 0);
                String packagenameHome = resolveInfo.activityInfo.packageName;
                // Do not include our own application and launcher in the apps list
                if (packagename.equals(packagenameHome) || packagename.equals("com.google.android.launcher") || packagename.equalsIgnoreCase(Utils.getFromUserDefaults(getActivity(), "app_name"))) {
                } else if (isNewApp == true) {
                    db1 = new DataBaseNew(getActivity());
                    PackageInfoClass temp = new PackageInfoClass();
                    temp.setAppname(label);
                    temp.setAppsPackagename(packagename);
                    temp.setAppsIcon(packagename);

                    // An app counts as "system" if either bit is set, so a preinstalled app that
                    // has been updated is still grouped as system.
                    final int appFlags = pkgAppsList.get(i).activityInfo.applicationInfo.flags;
                    if ((appFlags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                        temp.setAppType("system");
                    } else {
                        temp.setAppType("user");
                    }

                    db1.open();
                    // A package that is already stored is left as it is; only packages with no row
                    // are inserted, with apostrophes in the label written as "^".
                    Cursor cursor = db1.getPackageList(packagename);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.close();
                        } else {
                            // Packages whose name contains the theme package string also get a
                            // theme entry through adddata, at the moment they are first inserted.
                            if (packagename.contains(getResources().getString(R.string.theme_packagename))) {
                                Log.e("TAG", "--------------Before adddata()----------------");
                                adddata(packagename, label);
                            }
                            if ((appFlags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                                db1.inserAppList(packagename, "0", label.replace("'", "^"), "1", "system");
                            } else {
                                db1.inserAppList(packagename, "0", label.replace("'", "^"), "1", "user");
                            }
                            cursor.close();
                        }
                    } else {
                        cursor.close();
                    }
                    // The status shown is true when a row for this package matches the "1" query,
                    // the same value that getappList treats as locked.
                    Cursor lockedCursor = db1.getPackageListUnique(packagename, "1");
                    if (lockedCursor != null) {
                        if (lockedCursor.getCount() > 0) {
                            temp.setStatus(true);
                        } else {
                            temp.setStatus(false);
                        }
                    } else {
                        temp.setStatus(false);
                    }
                    finalApp.add(temp);
                    lockedCursor.close();

                    db1.close();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the scan and is skipped when the task was cancelled,
            // so it can safely update the views.
            super.onPostExecute(result);
            Log.e("app count", "" + finalApp.size());

            ArrayList<PackageInfoClass> list = new ArrayList<>();

            // Scanned apps keep their scan order here rather than the alphabetical order of
            // getappList, and no "ads" entries are added.
            if (finalApp.size() > 0) {
                for (int i = 0; i < finalApp.size(); i++) {
                    if (finalApp.get(i).getAppType().equals("system")) {
                        systemapp.add(finalApp.get(i));
                    } else {
                        userapp.add(finalApp.get(i));
                    }
                }
            }

            if (systemapp.size() > 0) {
                PackageInfoClass header = new PackageInfoClass();
                header.setHeader("system");
                systemapp.add(0, header);
                for (int i = 0; i < systemapp.size(); i++) {

                    // As in getappList, only the inserted header entry keeps the tag; every app
                    // after it gets an empty one.
                    if (!headersAdded.contains("system")) {
                        headersAdded.add("system");
                        systemapp.get(i).setHeader("system");
                    } else {
                        systemapp.get(i).setHeader("");
                    }

                    list.add(systemapp.get(i));
                }
            }

            if (userapp.size() > 0) {
                PackageInfoClass header = new PackageInfoClass();
                header.setHeader("user");
                userapp.add(0, header);
                for (int i = 0; i < userapp.size(); i++) {
                    if (!headersAdded.contains("user")) {
                        headersAdded.add("user");
                        userapp.get(i).setHeader("user");
                    } else {
                        userapp.get(i).setHeader("");
                    }

                    list.add(userapp.get(i));
                }
            }
            Log.e("app count", "" + list.size());

            progressLarge.setVisibility(View.GONE);
            // As in getappList, each count is the group size minus its header entry.
            adapter = new MyAdapter(getActivity(), list, systemapp.size() - 1, userapp.size() - 1);
            lvapp.setAdapter(adapter);
        }
    }

    public void getpackagename(String packagename) {
        this.packagename = packagename;
    }

    /**
     * Adds or refreshes the entry for a theme package in the theme list that preferences keep as
     * JSON; an empty stored string means no list exists yet.
     */
    public void adddata(String packagename, String label) {
        ThemeData themedata = new ThemeData();
        Type type = new TypeToken<List<ThemeData>>() {}.getType();

        if (!PrefUtils.getTheme(getActivity()).equals("")) {
            // The TypeToken gives Gson the generic List<ThemeData> type, which a plain class
            // literal cannot express, so the elements come back as ThemeData objects.
            appDatas = gson.fromJson(PrefUtils.getTheme(getActivity()), type);

            themedata.setPackagename(packagename);

            // The probe has only its package name set, so whether it is found depends on
            // ThemeData.equals, which indexOf uses.
            if (appDatas.indexOf(themedata) != -1) {
                int index = appDatas.indexOf(themedata);

                // A found entry is replaced at the same index by a copy marked as downloaded that
                // keeps its banner, package and theme id, so the list order does not change.
                themedata = new ThemeData();
                themedata.setIs_download(true);
                themedata.setBanner_img(appDatas.get(index).getBanner_img());
                themedata.setBanner_name(appDatas.get(index).getBanner_name());
                themedata.setPackagename(appDatas.get(index).getPackagename());
                themedata.setTheme_id(appDatas.get(index).getTheme_id());
                appDatas.remove(index);
                appDatas.add(index, themedata);
                Log.e("TAG", "--------------Inner IF adddata() appDatas----------------\n" + new Gson().toJson(appDatas));
            } else {
                // An unknown package is added with theme id "1" and banner image "banner", but
                // only if that package has a drawable named "banner"; otherwise the list is
                // written back unchanged.
                themedata = new ThemeData();
                themedata.setIs_download(true);
                themedata.setBanner_img("banner");
                themedata.setBanner_name(label);
                themedata.setTheme_id("1");
                themedata.setPackagename(packagename);

                if (getDrawable(packagename, "banner") != null) {
                    appDatas.add(themedata);
                    Log.e("TAG", "--------------Inner ELSE adddata() appDatas----------------\n" + new Gson().toJson(appDatas));
                }
            }
            Log.e("TAG", "---------------OUTER IF add Data ------------------\n" + gson.toJson(appDatas));
            PrefUtils.setTheme(getActivity(), gson.toJson(appDatas));
        } else {
            // With no stored list, the first entry is a default one for this app's own package
            // with theme id "0", so a list is saved even when the theme package has no banner.
            appDatas = new ArrayList<>();
            themedata = new ThemeData();
            themedata.setPackagename(getActivity().getPackageName());
            themedata.setTheme_id("0");
            themedata.setBanner_name("default");
            // The banner image field here holds the localized text of the platform's cancel
            // string.
            themedata.setBanner_img(getString(android.R.string.cancel));
            themedata.setIs_download(true);
            appDatas.add(themedata);

            themedata = new ThemeData();
            themedata.setIs_download(true);
            themedata.setBanner_img("banner");
            themedata.setBanner_name(label);
            themedata.setTheme_id("1");
            themedata.setPackagename(packagename);

            if (getDrawable(packagename, "banner") != null) {
                appDatas.add(themedata);
                Log.e("TAG", "--------------OUTER ELSE adddata() appDatas----------------\n" + new Gson().toJson(appDatas));
            }
            Log.e("TAG", "---------------OUTER ELSE add Data else------------------\n" + gson.toJson(appDatas));

            PrefUtils.setTheme(getActivity(), gson.toJson(appDatas));
        }
    }

    /**
     * Loads a named drawable from another installed package's resources. It returns null when the
     * package is not found or has no drawable of that name (getIdentifier gives 0), and it expects
     * a BitmapDrawable in order to take its bitmap; adddata only checks the result for null.
     */
    public Bitmap getDrawable(String packageName, String drawableName) {
        Resources resources = null;
        try {
            resources = getActivity().getPackageManager().getResourcesForApplication(packageName);
            int resId = resources.getIdentifier(drawableName, "drawable", packageName);
            if (resId != 0) {
                Log.d("tag", "resID = " + resId);
                Bitmap b = ((BitmapDrawable) resources.getDrawable(resId)).getBitmap();
                Log.d("tag", "resID = " + resId);
                return b;
            } else {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the progress bar only if it exists and is showing; onDestroy calls this after
     * cancelling the scan, because a cancelled scan never runs the onPostExecute that would hide
     * it.
     */
    private void dismissProgressDialog() {
        if (progressLarge != null && progressLarge.getVisibility() == View.VISIBLE) {
            progressLarge.setVisibility(View.GONE);
        }
    }

    /**
     * The background scan may still be running when the fragment is destroyed: it is cancelled, so
     * it stops before its next app and never shows its list, and the progress bar is hidden here.
     */
    @Override
    public void onDestroy() {
        if (getAppsInfo != null) {
            getAppsInfo.cancel(true);
        }
        dismissProgressDialog();
        super.onDestroy();
    }
}
