/*
 * Backs a list of sightseeing places. Each row shows the title, about text and address, and its
 * logo is fetched through ZApplication.setImage with caching on. setData only stores the list and
 * does not refresh the view.
 */
package com.pririren.bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.entity.TravelAroundEntity;

import java.util.List;

/**
 * 周边游景点列表
 */
public class TravelAroundAdapter extends BaseAdapter {

	private List<TravelAroundEntity> mData;
	private Activity mContext;

	public TravelAroundAdapter(Activity context) {
		this.mContext = context;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must call it after handing over new data.
	 */
	public void setData(List<TravelAroundEntity> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_travel_around_list, null);
			holder.logoImg = (ImageView) convertView.findViewById(R.id.travel_around_logo);
			holder.titleView = (TextView) convertView.findViewById(R.id.travel_around_title);
			holder.aboutView = (TextView) convertView.findViewById(R.id.travel_around_about);
			holder.addressView = (TextView) convertView.findViewById(R.id.travel_around_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TravelAroundEntity entity = mData.get(position);
		holder.titleView.setText(entity.getTitle());
		holder.aboutView.setText(entity.getAbout());
		holder.addressView.setText(entity.getAddress());
		// The cache is keyed by URL, so scrolling back to a row whose image already arrived sets
		// it without a new download. An empty URL returns early and leaves whatever bitmap the
		// recycled view already held.
		ZApplication.setImage(entity.getImg(), holder.logoImg, true, null);
		return convertView;
	}

	private static class ViewHolder {
		ImageView logoImg;
		TextView titleView, aboutView, addressView;
	}
}
