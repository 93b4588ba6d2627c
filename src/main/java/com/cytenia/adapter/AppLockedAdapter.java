/*
 * Backs an AdapterView list of PackageInfoClass entries. Each row shows the app name and the icon
 * that the PackageManager returns for the entry's icon string. The list is filled by AddMydata,
 * shrunk by setSelected and read back live through returndata. Every change ends in
 * notifyDataSetChanged so the attached view redraws.
 */
package com.cytenia.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenia.object.PackageInfoClass;
import com.torteren.applock.apppasswordlock.R;

import java.util.ArrayList;

public class AppLockedAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Owned by the adapter; AddMydata replaces its contents in place rather than swapping the
     * reference, so a list obtained from returndata stays current.
     */
    ArrayList<PackageInfoClass> data = new ArrayList<PackageInfoClass>();

    Context ctx;

    public AppLockedAdapter(Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PackageInfoClass getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Removes the entry at index pId and redraws; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void setSelected(int pId, boolean sel) {
        data.remove(pId);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_app, null);
            holder.txtappname = (TextView) convertView.findViewById(R.id.txtappname);
            holder.imgicon = (ImageView) convertView.findViewById(R.id.imgicon);
            holder.tgonoff = (ImageView) convertView.findViewById(R.id.tgOnOff);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icons are looked up by the string stored through getAppsIcon. If no such package is
        // installed the lookup fails, icon stays null and the ImageView is cleared rather than
        // keeping a recycled row's old icon.
        holder.txtappname.setText(data.get(position).getAppname());
        Drawable icon = null;
        try {
            icon = ctx.getPackageManager().getApplicationIcon(data.get(position).getAppsIcon());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        holder.imgicon.setImageDrawable(icon);

        return convertView;
    }

    public ArrayList<PackageInfoClass> returndata() {
        return this.data;
    }


    /**
     * A null argument makes addAll throw inside the try, leaving the list cleared and empty;
     * passing the adapter's own list also empties it, since clear runs first.
     */
    public void AddMydata(ArrayList<PackageInfoClass> data) {
        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception e) {

        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView txtappname;
        ImageView imgicon;
        ImageView tgonoff;
    }
}
