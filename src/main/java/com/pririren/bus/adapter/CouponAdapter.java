package com.pririren.bus.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.entity.CouponEntity;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CouponAdapter extends BaseAdapter {
	
	/**
	 * Null until setData runs; getCount reports zero rows then, but getItem, getView and the claim
	 * callback read it directly by position.
	 */
	private List<CouponEntity> mData;
	private Activity mContext;
	
	public CouponAdapter(Activity context) {
		this.mContext = context;
	}
	/**
	 * Replacing the list triggers an immediate rebind of the visible rows.
	 */
	public void setData(List<CouponEntity> data) {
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
	        // Views are looked up once at inflation and recovered from the tag on recycled rows.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            LayoutInflater mInflater = (LayoutInflater) mContext
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(
	                    R.layout.adapter_coupon_list, null);// 取得布局文件
	            holder.couponPriceView = (TextView) convertView.findViewById(R.id.coupon_price);
	            holder.couponNameView = (TextView) convertView.findViewById(R.id.coupon_name);
	            holder.couponView = (TextView) convertView.findViewById(R.id.coupon_regular);
	            holder.couponTimeView = (TextView) convertView.findViewById(R.id.coupon_time);
	            holder.couponStateImg = (ImageView) convertView.findViewById(R.id.coupon_timeout);
	            holder.couponUseStateImg = (ImageView) convertView.findViewById(R.id.coupon_stete);
	            holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_lin);
	            holder.get_coupons_btn = (Button) convertView.findViewById(R.id.get_coupons_btn);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        CouponEntity entity = mData.get(position);
			// A fixed sentinel end time shows the long-term validity text. An empty or null end
			// time leaves the field blank, and any other value is shown followed by an expiry
			// suffix.
			if("1970-01-01".equals(entity.getCouponEndTime())){
				holder.couponTimeView.setText("本优惠券长期有效");
			}else{
				holder.couponTimeView.setText(TextUtils.isEmpty(entity.getCouponEndTime()) ? "":entity.getCouponEndTime()+"到期");
			}
			holder.couponPriceView.setText(mData.get(position).getCouponPrice());
			holder.couponNameView.setText(mData.get(position).getCouponName());
			holder.couponView.setText(mData.get(position).getCouponRegular());
			
			// The try covers a null own flag or state: equals on null throws, and the catch below
			// hides both status images and the claim button.
			try{
				 if(mData.get(position).getOwn().equals("1")){ //1:代表已领取，0：代表未领取
					 // The claim button is hidden for claimed coupons. State "0" and any unknown
					 // state hide both images, "1" shows only the second image, and "2" shows only
					 // the first with the expired drawable. Each branch sets both images because
					 // the row may be recycled.
					 holder.get_coupons_btn.setVisibility(View.GONE);
		        	 if(mData.get(position).getCouponState().equals("0")){
		        		 holder.couponStateImg.setVisibility(View.GONE);
		        		 holder.couponUseStateImg.setVisibility(View.GONE);
		        	 }else if(mData.get(position).getCouponState().equals("1")){
		        		 holder.couponStateImg.setVisibility(View.GONE);
		        		 holder.couponUseStateImg.setVisibility(View.VISIBLE);
		        	 }else if(mData.get(position).getCouponState().equals("2")){
		        		 holder.couponUseStateImg.setVisibility(View.GONE);
		        		 holder.couponStateImg.setVisibility(View.VISIBLE);
		        		 holder.couponStateImg.setImageResource(R.drawable.has_expired);
		        	 }else{
		        		 holder.couponStateImg.setVisibility(View.GONE);
		        		 holder.couponUseStateImg.setVisibility(View.GONE);
		        	 }
				 }else{
					 // The listener is attached again on every unclaimed bind, and the position it
					 // captures is the row it was bound for.
					 holder.get_coupons_btn.setVisibility(View.VISIBLE);
					 holder.get_coupons_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AsyncHttpClient mClient = ZApplication.getHttpClient();
							// Credentials are read when the button is clicked; a missing key
							// yields an empty string that is still sent.
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("User", Activity.MODE_PRIVATE);
							String userId = sharedPreferences.getString("userId", "");
							String name = sharedPreferences.getString("name", "");
							String token = sharedPreferences.getString("token", "");
							RequestParams params = new RequestParams();
							params.put("customerId", userId);
							params.put("customerName", name);
							params.put("token", token);
							params.put("couponsId", mData.get(position).getCouponId());
							mClient.post("https://api.example/Coupons/Coupons/getCoupons", params, new AsyncHttpResponseHandler(){

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									//返回失败
									ToastUtils.ToastShortMessage(mContext, "服务器连接异常!");
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									// The body is decoded with the platform default charset before
									// it is parsed as JSON.
									String result = new String(responseBody);
									try {
										JSONObject object = new JSONObject(result);
										// A missing or non-numeric status makes optString return
										// text that parseInt rejects; the resulting exception is
										// caught below and shows the failure toast.
										int status = Integer.parseInt(object.optString("status"));
										if(status==1){
											ToastUtils.ToastShortMessage(mContext, "优惠券领取成功!");
											// Marking the entity as claimed with state "0" and
											// then redrawing hides the button and both images on
											// that row. This is the same display the bind logic
											// gives any claimed coupon in state "0".
											mData.get(position).setOwn("1");
											mData.get(position).setCouponState("0");
											notifyDataSetChanged();
										}else{
											//领取失败
											ToastUtils.ToastShortMessage(mContext, "优惠券领取失败!");
										}
									} catch (Exception e) {
										ToastUtils.ToastShortMessage(mContext, "优惠券领取失败!");
									}
								}
								
							});
						}
					});
				 }
			 }catch(Exception e){
				 	// Reached when the own flag or state is null or otherwise makes a comparison
				 	// throw; the row then shows no status and offers no claim action.
				 	holder.couponStateImg.setVisibility(View.GONE);
        		 holder.couponUseStateImg.setVisibility(View.GONE);
        		 holder.get_coupons_btn.setVisibility(View.GONE);
			 }

		// Logs each bind with its position at debug level.
		LLog.d("zzz", position+"进来了");
		return convertView;
	}

	private class ViewHolder {
		TextView couponPriceView;
		TextView couponNameView;
		TextView couponView;
		TextView couponTimeView;
		ImageView couponStateImg;
		ImageView couponUseStateImg;
		RelativeLayout couponLayout;
		Button get_coupons_btn;
	}

}
