package com.pririren.bus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.entity.CarpoolEntity;
import com.pririren.bus.ui.CarpoolMapActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.util.List;

public class CarpoolAdapter extends BaseAdapter {
	
	/**
	 * Null until setData runs; getCount reports zero while it is null, but getItem and getView
	 * index it directly.
	 */
	private List<CarpoolEntity> mData;
	private Activity mContext;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	
	public CarpoolAdapter(Activity context) {
		this.mContext = context;
	}
	/**
	 * Calling notifyDataSetChanged here makes the widget ask for the row count again and rebind
	 * its visible rows.
	 */
	public void setData(List<CarpoolEntity> data) {
		this.mData = data;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
	        // Views are looked up only when a row is first inflated; recycled rows get them back
	        // from the tag set below.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            LayoutInflater mInflater = (LayoutInflater) mContext
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(
	                    R.layout.adapter_carpool_list, null);// 取得布局文件
	            holder.nameView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_username);
	            holder.dayView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_day);
	            holder.timeView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_time);
	            holder.beginAddressView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_begin_address);
	            holder.endAddressView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_end_address);
	            holder.distanceView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_begin_distance);
	            holder.aboutView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_about);
	            holder.carTypeView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_driver_car_type);
	            holder.carSeatView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_driver_car_seat);
	            holder.needSeatView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_passenger_need_seat);
	            holder.userClassView = (ImageView) convertView.findViewById(R.id.adapter_carpool_list_class);
	            holder.locationImg = (ImageView) convertView.findViewById(R.id.adapter_carpool_list_location);
	            holder.phoneView = (ImageView) convertView.findViewById(R.id.adapter_carpool_list_phone_lin);
	            holder.priceView = (TextView) convertView.findViewById(R.id.adapter_carpool_list_price);
	            holder.driverLin = (LinearLayout) convertView.findViewById(R.id.adapter_carpool_list_driver_lin);
	            holder.passengerLin = (LinearLayout) convertView.findViewById(R.id.adapter_carpool_list_passenger_lin);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
			holder.nameView.setText(mData.get(position).getUsername());
			holder.timeView.setText(mData.get(position).getStartTime());
			holder.beginAddressView.setText(mData.get(position).getFrom());
			holder.endAddressView.setText(mData.get(position).getTo());
			holder.aboutView.setText(mData.get(position).getAbout());
			holder.carTypeView.setText(mData.get(position).getCarType());
			// The same seat count is written to both seat views; which of them the user sees
			// depends on the panel toggled further down.
			holder.carSeatView.setText(mData.get(position).getSeatNum());
			holder.needSeatView.setText(mData.get(position).getSeatNum());
			
			// The distance string is parsed only to decide visibility, while the original string
			// is displayed. For example, "2.5" shows the view with "2.5" and the KM suffix, and
			// "0" or "-1" hides it. A null or non-numeric value makes parseDouble throw, and the
			// catch hides the view too. Every path sets the visibility, so a recycled row never
			// keeps an old distance.
			try {
				Double distance = Double.parseDouble(mData.get(position).getDistance());
				if(distance > 0){
					holder.distanceView.setVisibility(View.VISIBLE);
					holder.distanceView.setText("距离我"+mData.get(position).getDistance()+"KM");
				}else{
					holder.distanceView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.distanceView.setVisibility(View.GONE);
			}
			
			holder.priceView.setText(mData.get(position).getPrice()+"元");
			
			// This check sits outside the try, so a null type throws. Driver rows show the owner
			// icon, the location button and the driver panel; all other rows show the passenger
			// icon and panel and hide the location button.
			if(mData.get(position).getType().equals("1")){
				holder.userClassView.setImageResource(R.drawable.owner);
				holder.locationImg.setVisibility(View.VISIBLE);

				holder.driverLin.setVisibility(View.VISIBLE);
				holder.passengerLin.setVisibility(View.GONE);
			}else{
				holder.userClassView.setImageResource(R.drawable.passenger);
				holder.locationImg.setVisibility(View.GONE);

				holder.driverLin.setVisibility(View.GONE);
				holder.passengerLin.setVisibility(View.VISIBLE);
			}
			
			//显示司机位置
			holder.locationImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,CarpoolMapActivity.class);
					// The map screen receives the post id under the extra key "carpoolingId".
					intent.putExtra("carpoolingId", mData.get(position).getId());
					mContext.startActivity(intent);
				}
			});
			
			holder.phoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call, so no call permission is involved.
					Intent intent = new Intent(Intent.ACTION_DIAL);      
					Uri data = Uri.parse("tel:"+mData.get(position).getTelephone());      
					intent.setData(data);  
					mContext.startActivity(intent);
				}
			});
		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView dayView;
		TextView timeView;
		TextView beginAddressView;
		TextView endAddressView;
		TextView distanceView;
		TextView aboutView;
		ImageView userClassView;
		TextView carTypeView;
		TextView carSeatView;
		TextView needSeatView;
		ImageView locationImg;
		ImageView phoneView;
		LinearLayout driverLin;
		LinearLayout passengerLin;
		TextView priceView;
	}
}
