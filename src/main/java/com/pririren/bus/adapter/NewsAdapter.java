/*
 * Backs a list of news rows that show each entry's title and add time. setData swaps the whole
 * list and refreshes at once, and rows are reused through a ViewHolder kept in the view's tag.
 */
package com.pririren.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.entity.NewsEntity;

import java.util.List;

/**
 * 资讯列表: 标题和日期
 */
public class NewsAdapter extends BaseAdapter {

	private List<NewsEntity> mData;
	private Context mContext;

	public NewsAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<NewsEntity> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a list before setData is
		// called.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if called before setData. The list widget only asks for positions below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the XML root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_news_list, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.adapter_news_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.adapter_news_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(mData.get(position).getTitle());
		holder.dateView.setText(mData.get(position).getAddTime());
		return convertView;
	}

	private class ViewHolder {
		TextView titleView;
		TextView dateView;
	}
}
