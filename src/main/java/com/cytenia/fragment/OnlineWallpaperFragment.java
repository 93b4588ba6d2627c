/*
 * Fetches page one of the online wallpapers and shows them in a two-column grid. init sets up the
 * grid, shows the loading animation and, when a connection is present, posts the request.
 * OnlineWallpaperResponseHandler parses the reply into WallpaperInfo, wraps each returned URL in
 * an AppData and binds the list through OnlineWallPaperListAdapter. Each callback ends with the
 * animation hidden and the grid visible. Without a connection only a toast is shown and the
 * animation stays visible.
 */
package com.cytenia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.cytenia.adapter.OnlineWallPaperListAdapter;
import com.cytenia.object.AppData;
import com.cytenia.object.WallpaperInfo;
import com.cytenia.utils.ConnectionDetector;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

public class OnlineWallpaperFragment extends Fragment {

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    View view;
    private RecyclerView gridWallPaper;
    WallpaperInfo wallpaperInfo;
    LottieAnimationView loading_indicator;
    /**
     * init replaces this list, so each new view starts with no wallpapers.
     */
    private ArrayList<AppData> appDatas = new ArrayList<>();

    GridLayoutManager mLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newwallpaper, container, false);
        init();
        return view;
    }

    public void init() {
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        gridWallPaper = (RecyclerView) view.findViewById(R.id.gridWallPaper);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridWallPaper.setLayoutManager(mLayoutManager);

        loading_indicator = (LottieAnimationView) view.findViewById(R.id.loading_indicator);
        appDatas = new ArrayList<>();

        // The grid stays hidden behind the animation until a callback swaps them.
        gridWallPaper.setVisibility(View.GONE);
        loading_indicator.setVisibility(View.VISIBLE);

        if (isInternetPresent == true) {
            getOnlineWallpaper("1");
        } else {
            Toast.makeText(getActivity(), "Please check your internet connection!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts page_no as a form field with a 60-second timeout. The endpoint is written into the
     * call here instead of being read from Constant as the theme request does.
     */
    public void getOnlineWallpaper(String pageNo) {
        RequestParams params = new RequestParams();
        params.put("page_no", pageNo);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post("http://wallsvc.example/Applocker/index.php/api_applocker/list_bg_img", params, new OnlineWallpaperResponseHandler());
    }

    public class OnlineWallpaperResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            gridWallPaper.setVisibility(View.GONE);
            loading_indicator.setVisibility(View.VISIBLE);
            super.onStart();
        }

        @Override
        public void onFinish() {
            loading_indicator.setVisibility(View.GONE);
            gridWallPaper.setVisibility(View.VISIBLE);
            super.onFinish();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            gridWallPaper.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            try {
                // Invalid JSON leaves wallpaperInfo null, which the check below treats the same as
                // a status other than 1.
                wallpaperInfo = gson.fromJson(new String(content), WallpaperInfo.class);
            } catch (JsonSyntaxException e) {
                wallpaperInfo = null;
            }
            // Only status code 1 adds items, to the list that init starts empty for each view; an
            // empty or unreadable body adds none.
            if (wallpaperInfo != null && wallpaperInfo.status_code == 1) {
                for (int i = 0; i < wallpaperInfo.wallpaperList.size(); i++) {
                    // Each item carries only the URL. Unlike the built-in wallpapers, no drawable
                    // or name is set.
                    AppData appData = new AppData();
                    appData.setOnlineUrl(wallpaperInfo.wallpaperList.get(i).url);
                    appDatas.add(appData);
                }
                // A new adapter is bound after each success, over the whole accumulated list.
                gridWallPaper.setAdapter(new OnlineWallPaperListAdapter(getActivity(), appDatas));
            }
            // Done here as well as in onFinish, so the grid shows as soon as the list is bound.
            loading_indicator.setVisibility(View.GONE);
            gridWallPaper.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // The grid is shown as it was, empty if nothing has loaded yet, and the error is not
            // reported to the user.
            super.onFailure(error, content);
            loading_indicator.setVisibility(View.GONE);
            gridWallPaper.setVisibility(View.VISIBLE);
        }
    }

}
