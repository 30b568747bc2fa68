/*
 * Backs a list widget with bus-line rows: a caller supplies the list through setData, the widget
 * asks getCount for the row total and then calls getView for each visible row. getView inflates a
 * row only when no recycled view is offered, caches its text views in a ViewHolder stored as the
 * view's tag, and then copies one entity's fields into those views. setData does not call
 * notifyDataSetChanged, so callers must set the data before the list is shown or refresh the
 * widget themselves.
 */
package com.pririren.bus.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.entity.CarLineEntity;
import com.loopj.android.http.AsyncHttpClient;

import java.util.List;

public class CarLineAdapter extends BaseAdapter {
	
	/**
	 * Null until setData runs; getCount treats null as zero rows, but getItem and getView index it
	 * directly, so they are only valid for positions below getCount.
	 */
	private List<CarLineEntity> mData;
	private SharedPreferences sharedPreferences;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private Activity mContext;
	
	/**
	 * The activity is used both to get the layout inflater and to open the "User" preferences.
	 */
	public CarLineAdapter(Activity context) {
		this.mContext = context;
	}
	/**
	 * Keeps the caller's list reference, so later edits to that list show up on the next redraw.
	 */
	public void setData(List<CarLineEntity> data) {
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
		// The id is just the row position, so ids are not stable when the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
	        // A fresh row is inflated and its views looked up once; recycled rows reuse the holder
	        // from their tag, which avoids repeating findViewById.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            LayoutInflater mInflater = (LayoutInflater) mContext
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(
	                    R.layout.adapter_car_line_list, null);// 取得布局文件
	            holder.typeView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_type);
	            holder.numView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_num);
	            holder.beginCityView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_startaddress);
	            holder.endCityView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_endaddress);
	            holder.beginAddressView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_start_address);
	            holder.endAddressView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_end_address);
	            holder.beginTimeView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_car_line_time);
	            holder.priceView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_car_line_price);
	            holder.surplusView = (TextView) convertView.findViewById(R.id.adapter_car_line_list_start_surplus);
	            sharedPreferences = mContext.getSharedPreferences("User", Activity.MODE_PRIVATE);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Type "1" gets the first fixed label; any other value, including an empty string,
	        // gets the second, and a null type throws here.
	        if(mData.get(position).getType().equals("1")){
	        	holder.typeView.setText("车站巴士");
	        }else{
	        	holder.typeView.setText("旅游巴士");
	        }
			
			
	        holder.numView.setText(mData.get(position).getBusNum());
	        
			holder.beginCityView.setText(mData.get(position).getFrom());
			
			holder.endCityView.setText(mData.get(position).getTo());
			
			holder.beginAddressView.setText(mData.get(position).getStartWhere());

			holder.endAddressView.setText(mData.get(position).getEndWhere());
			
			// Each value is joined to a fixed unit suffix with string concatenation, so a null
			// field is shown as the text "null".
			holder.beginTimeView.setText(mData.get(position).getStartTime()+" 发车");
			
			holder.priceView.setText(mData.get(position).getPrice()+" 元");
			
			holder.surplusView.setText(mData.get(position).getSeatNum()+" 张");
			
		
		
		return convertView;
	}

	private class ViewHolder {
		TextView typeView;
		TextView numView;
		TextView beginCityView;
		TextView endCityView;
		TextView beginAddressView;
		TextView endAddressView;
		TextView beginTimeView;
		TextView priceView;
		TextView surplusView;
	}

}
