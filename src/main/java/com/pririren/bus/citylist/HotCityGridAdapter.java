/*
 * Supplies grid cells that each show one city name string. setData swaps in the list to show, and
 * getView reuses recycled cells through a holder kept in the view tag, so the text view lookup
 * runs once per inflated cell.
 */
package com.pririren.bus.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.bus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门城市adapter
 */
public final class HotCityGridAdapter extends BaseAdapter {
    private Context context;

    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<String> list = new ArrayList<>();

    public HotCityGridAdapter(Context ctx) {
        context = ctx;
    }
    /**
     * Keeps the caller's list reference rather than a copy, and does not refresh the grid itself;
     * callers need notifyDataSetChanged afterwards.
     */
    public void setData(List<String> data){
        this.list = data;
    }
    public final int getCount() {
        return list.size();
    }

    public final Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so an id matches the same city only while the list order is
     * unchanged.
     */
    public final long getItemId(int position) {
        return position;
    }


    public final View getView(int position, View convertView,
                              ViewGroup parent) {
        MyHolder myHolder;
        if (convertView == null) {
            myHolder = new MyHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.city_hot_item_layout, null);
            // The holder rides in the tag so a recycled view skips findViewById on later calls.
            convertView.setTag(myHolder);
            myHolder.textView = (TextView) convertView
                    .findViewById(R.id.city_hot_text);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        myHolder.textView.setText(list.get(position));
        return convertView;
    }

    private final class MyHolder {
        TextView textView;
    }
}
