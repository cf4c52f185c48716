package com.socket.scsfamily.linksetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Brand list (BrandDeviceActivity): one row with the name per item. The list is the caller's own,
 * read live, so sorting it and calling notifyDataSetChanged shows the new order.
 */
public class AdapterBrandList extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<AdapterPYinItem> mItems;

    public AdapterBrandList(Context context, ArrayList<AdapterPYinItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AdapterPYinItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
