/*
 * Supplies menu rows from OptionMenu entries, inflating list_item_menu once per recycled view and
 * caching its text and icon views in a ViewHolder tag. addAll swaps in a whole new set of entries
 * and redraws.
 */
package com.cytenia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.object.OptionMenu;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

public class MenuOptionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Activity ctx;
    ArrayList<OptionMenu> data = new ArrayList<OptionMenu>();
    int item_id = 0;

    public MenuOptionAdapter(Activity ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OptionMenu getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same id can refer to a different entry after addAll.
        return position;
    }

    /**
     * A null argument is caught after clear, leaving the menu empty; the redraw still runs.
     */
    public void addAll(ArrayList<OptionMenu> data) {
        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_menu, null);
            holder.txtappname = (TextView) convertView.findViewById(R.id.tvOption);
            holder.imgicon = (ImageView) convertView.findViewById(R.id.ivIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // title and resource are read straight from the OptionMenu; any failure, such as a
        // resource id that does not resolve, is logged and the part not yet set keeps what the
        // recycled view last showed.
        try {
            holder.txtappname.setText(data.get(position).title);
            holder.imgicon.setImageResource(data.get(position).resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class ViewHolder {
        TextView txtappname;
        ImageView imgicon;
    }
}
