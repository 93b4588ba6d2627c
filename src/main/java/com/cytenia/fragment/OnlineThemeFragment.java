/*
 * Fetches page one of the online theme catalogue and lists the themes not yet downloaded. init
 * checks connectivity and either posts the request or shows a toast. OnlineThemeResponseHandler
 * parses the reply into ThemeInfo, adds new entries to the theme list stored as JSON in
 * preferences with their download flag cleared, and saves it back. It then shows every stored
 * entry whose flag is still false. The progress bar and the list swap visibility in onStart and
 * onFinish, and the stored list is the same preference the downloaded-theme screen reads and
 * writes.
 */
package com.cytenia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytenia.adapter.OnlineThemeListAdapter;
import com.cytenia.object.ThemeData;
import com.cytenia.object.ThemeInfo;
import com.cytenia.utils.ConnectionDetector;
import com.cytenia.utils.Constant;
import com.cytenia.utils.PrefUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.applock.apppasswordlock.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OnlineThemeFragment extends Fragment {

    View view;
    private RecyclerView listTheme;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    Gson gson = new Gson();
    ProgressBar pb;
    ThemeInfo themeInfo;
    ArrayList<ThemeData> appDatas;
    /**
     * Created in init and appended to by each successful reply, never cleared in between.
     */
    public ArrayList<ThemeData> thDatas;
    LinearLayoutManager mLayoutManager;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * Set to the number of listed themes after each success.
     */
    int count = 0;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;

    private InterstitialAd interstitialAds;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_theme, container, false);
        init();
        return view;
    }

    public void init() {
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        listTheme = (RecyclerView) view.findViewById(R.id.listTheme);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listTheme.setLayoutManager(mLayoutManager);

        pb = (ProgressBar) view.findViewById(R.id.pb);

        thDatas = new ArrayList<>();
        // Offline, no request is made and the list is left with no adapter.
        if (isInternetPresent == true) {
            getTheme("1");
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the list and shows the progress bar before posting. page_no is sent as a form field,
     * with a 60-second timeout.
     */
    public void getTheme(String pageNo) {
        listTheme.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("page_no", pageNo);
        Log.e("-----request params----", "" + params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(Constant.LIST_THEME, params, new OnlineThemeResponseHandler());
    }

    public class OnlineThemeResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            listTheme.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            super.onStart();
        }

        @Override
        public void onFinish() {
            listTheme.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            super.onFinish();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            Log.e("-----Success----", "" + content);
            final Type type = new TypeToken<List<ThemeData>>() {
            }.getType();
            try {
                // A body that is not valid JSON leaves themeInfo null instead of throwing.
                themeInfo = gson.fromJson(new String(content), ThemeInfo.class);
            } catch (JsonSyntaxException e) {
                themeInfo = null;
            }
            Log.e("-----Success----", "" + gson.toJson(themeInfo));
            // Any status code other than 1, or an empty or unreadable body, leaves both the stored
            // list and the screen unchanged.
            if (themeInfo != null && themeInfo.status_code == 1) {

                // Relies on the stored list having been written before, as NewThemeFragment.init
                // does on first run.
                appDatas = gson.fromJson(PrefUtils.getTheme(getActivity()), type);

                Log.e("TAG", "---------------On SUCCESS get appDatas from Preferences------------------\n" + gson.toJson(appDatas));
                for (int i = 0; i < themeInfo.listInfo.size(); i++) {
                    ThemeData newMLocker = new ThemeData();
                    newMLocker.setBanner_img(themeInfo.listInfo.get(i).t_banner);
                    newMLocker.setBanner_name(themeInfo.listInfo.get(i).t_name);
                    newMLocker.setTheme_id(themeInfo.listInfo.get(i).theme_id);
                    newMLocker.setPackagename(themeInfo.listInfo.get(i).t_packagename);
                    newMLocker.setIs_download(false);
                    // Entries the stored list already contains, by ThemeData.equals, are skipped,
                    // so a stored entry keeps its own download flag instead of being reset to
                    // false.
                    if (!appDatas.contains(newMLocker)) {
                        appDatas.add(newMLocker);
                        Log.e("TAG", "---------------ON SUCCESS set FALSE------------------\n" + gson.toJson(appDatas));
                    }
                }

                // Saved before filtering, so the downloaded-theme screen later reads the new
                // entries with their flag false.
                PrefUtils.setTheme(getActivity(), gson.toJson(appDatas));

                // Example: a stored default entry marked downloaded plus two new themes gives
                // three stored entries and two shown here.
                for (int i = 0; i < appDatas.size(); i++) {
                    Log.e("-----Online Success----", "" + appDatas.get(i).is_download);
                    if (!appDatas.get(i).is_download) {
                        thDatas.add(appDatas.get(i));
                    }
                }
                count = thDatas.size();
                listTheme.setAdapter(new OnlineThemeListAdapter(getActivity(), thDatas));

            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // Failure is only logged. onFinish still makes the list visible, and it keeps whatever
            // adapter it had.
            Log.e("-Online Fragment Error-", "" + error.toString());
            Log.e("-OnlineFragmentContent-", "" + content);

        }
    }

}
