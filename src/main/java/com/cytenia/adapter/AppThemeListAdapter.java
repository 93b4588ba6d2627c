/*
 * Backs a list of themes with AppThemeInfo.Data rows. addAll replaces the whole backing list and
 * asks the list to redraw. getView turns each entry into a row showing its Icon, loaded through
 * Glide with a placeholder, and its Title. Rows are recycled through a ViewHolder stored as the
 * view's tag, so child views are looked up by id only when a row is first inflated.
 */
package com.cytenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.object.AppThemeInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;
import java.util.List;

public class AppThemeListAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Starts empty and changes only through addAll, so getCount is 0 until the first call.
     */
    private ArrayList<AppThemeInfo.Data> data = new ArrayList<>();
    private LayoutInflater inflater;
    public int REQUEST_OTHER_PROFILE = 15;
    View.OnClickListener mClickListener;

    /**
     * The inflater is taken once from the activity and reused for every new row.
     */
    public AppThemeListAdapter(Activity mContext) {
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppThemeInfo.Data getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, not content, so the same entry can get a different id after addAll.
        return position;
    }

    /**
     * The list is cleared before copying, so passing the same list twice gives no duplicates. A
     * null list throws inside the try, is printed, and leaves the adapter empty.
     * notifyDataSetChanged runs in both cases.
     */
    public void addAll(List<AppThemeInfo.Data> cardDataList) {
        try {
            data.clear();
            data.addAll(cardDataList);
        } catch (Exception ea) {
            ea.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views cached in a holder. Otherwise the holder saved by setTag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_item_apptheme, null);
            holder = new ViewHolder();
            holder.ivAppTheme = (ImageView) convertView
                    .findViewById(R.id.ivAppTheme);
            holder.tvAppName = (TextView) convertView
                    .findViewById(R.id.tvAppName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a position past the end, is printed. The recycled row
        // is then returned still showing its previous content.
        try {

            Glide.with(mContext).load(data.get(position).Icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_photo_back).crossFade()
                    .into(holder.ivAppTheme);

            holder.tvAppName.setText(data.get(position).Title);

        } catch (Exception ea) {
            ea.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView ivAppTheme;
        TextView tvAppName;
    }
}
