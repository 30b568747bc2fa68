/*
 * Binds a list of OrderEntity rows to order-list item views, showing each order's times,
 * addresses, price, bus type, phone and a state label whose text and colour come from its state
 * code. Row controls start further work. An unpaid row posts a pay-again request and, unless the
 * server answers with status 7, opens OrderPaySure with the order's details. The refund icon,
 * shown only for state "1", asks for confirmation, posts a refund request, and on success marks
 * the row "3" locally. The navigation icon hands the row position to an OrderDelegate. Both
 * requests send the userId, name and token stored in the "User" preferences.
 */
package com.pririren.bus.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.dialog.CostomHintDialog;
import com.pririren.bus.entity.OrderEntity;
import com.pririren.bus.ui.OrderPaySure;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	/**
	 * The caller's list reference is kept as given and stays null until setData runs. Every row
	 * and click handler reads it by position at the time it runs.
	 */
	private List<OrderEntity> mData;

	private Activity mContext;

	/**
	 * Supplies the customerId, customerName and token sent with both requests. A missing key is
	 * sent as an empty string.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * One client comes from ZApplication and is shared by both requests.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	public OrderAdapter(Activity context) {
		super();
		this.mContext = context;
		sharedPreferences = mContext.getSharedPreferences("User",
				Activity.MODE_PRIVATE);
	}

	/**
	 * This does not call notifyDataSetChanged, so an attached list redraws only when something
	 * else notifies the adapter.
	 */
	public void setData(List<OrderEntity> list) {
		this.mData = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached to a list before any
		// data arrives.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built once per inflated row and cached in the view's tag. Recycled rows
		// reuse its lookups, so every field below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_order_list, null);
			holder.orderTimeView = (TextView) convertView.findViewById(R.id.adapter_order_list_time);
			holder.beginAddressView = (TextView) convertView
					.findViewById(R.id.adapter_order_list_startaddress);
			holder.endAddressView = (TextView) convertView
					.findViewById(R.id.adapter_order_list_endaddress);
			holder.orderPriceView = (TextView) convertView.findViewById(R.id.adapter_order_list_price);
			holder.orderIdView =  (TextView) convertView
					.findViewById(R.id.adapter_order_list_order_id);
			holder.beginTimeView = (TextView) convertView.findViewById(R.id.adapter_order_list_begintime);
			holder.carClassView = (TextView) convertView.findViewById(R.id.adapter_order_list_car_class);
			holder.carBeginView = (TextView) convertView.findViewById(R.id.adapter_order_list_start_address);
			holder.orderStateView = (TextView) convertView.findViewById(R.id.adapter_order_list_state);
			holder.phoneView = (TextView) convertView.findViewById(R.id.adapter_order_list_phone);
			holder.refundImg=(ImageView) convertView.findViewById(R.id.adapter_order_list_refund);
			holder.locationImg=(ImageView) convertView.findViewById(R.id.adapter_order_list_navigation);
			holder.phoneLayout=(LinearLayout) convertView.findViewById(R.id.adapter_order_list_phone_lin);
			holder.orderLayout=(LinearLayout) convertView.findViewById(R.id.order_lin); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.orderTimeView.setText(mData.get(position).getAddTime());
		holder.beginAddressView.setText(mData.get(position).getFrom());
		holder.endAddressView.setText(mData.get(position).getTo());
		holder.orderPriceView.setText(mData.get(position).getOrderMoney()+" 元");
		holder.orderIdView.setText(mData.get(position).getOrderNo());
		holder.beginTimeView.setText(mData.get(position).getStartTime());
		// Only bus type "1" gets the first label. Any other value, including an empty one, falls
		// to the second label.
		if (mData.get(position).getBusType().equals("1")) {
			holder.carClassView.setText("车站巴士");
		}else{
			holder.carClassView.setText("旅游巴士");
		}
		holder.carBeginView.setText(mData.get(position).getStartWhere());
		// The grey is reset on each bind because a recycled view may still carry the red colour of
		// an earlier unpaid row.
		holder.orderStateView.setTextColor(Color.parseColor("#b1b1b1"));
		// Only state "0" turns red and keeps the row clickable. Every other branch clears the row
		// listener, so a recycled view cannot keep a stale pay handler. An unknown code such as
		// "9" is shown as its raw text.
		if(mData.get(position).getState().equals("0")){
			holder.orderStateView.setText("未付款");
			holder.refundImg.setVisibility(View.GONE);
			holder.orderStateView.setTextColor(Color.parseColor("#ff0000"));
		}else if(mData.get(position).getState().equals("1")){
			// Only state "1" shows the refund icon, so only paid orders can reach refundOrder.
			holder.refundImg.setVisibility(View.VISIBLE);
			holder.orderStateView.setText("已付款");
			holder.orderLayout.setOnClickListener(null);
		}else if(mData.get(position).getState().equals("2")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("订单取消");
		}else if(mData.get(position).getState().equals("3")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("退款申请中");
		}else if(mData.get(position).getState().equals("4")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("退款完成");
		}else if(mData.get(position).getState().equals("5")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("已过期");
		}else if(mData.get(position).getState().equals("6")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("已完成");
		}else if(mData.get(position).getState().equals("8")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("支付已过期");
		}else if(mData.get(position).getState().equals("7")){
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText("订单不存在");
		}else{
			holder.refundImg.setVisibility(View.GONE);
			holder.orderLayout.setOnClickListener(null);
			holder.orderStateView.setText(mData.get(position).getState());
		}
		holder.phoneView.setText(mData.get(position).getTelephone());
		// 仅未付款的订单可点击进入支付
		if(mData.get(position).getState().equals("0")){
			holder.orderLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The final position is captured, but mData is read at click time. So the
					// order number comes from whatever list the adapter holds then.
					payAgain(mData.get(position).getOrderNo(),position);
				}
			});
		}
		 holder.locationImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation does nothing until setOrderDelegate has been called.
				if(mDelegate!=null){
					mDelegate.navigateStartAddress(position);
				}
			}

		});
		
		 holder.refundImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CostomHintDialog.Builder builder = new CostomHintDialog.Builder(mContext);
				builder.setMessage("是/否 申请退款？");
				builder.setTitle("提示");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the request starts. The position is
						// resolved against mData when "是" is pressed.
						refundOrder(mData.get(position).getOrderNo(),position);
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		holder.phoneLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntentDial = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Uri telUri = Uri.parse("tel:"+ mData.get(position).getTelephone());
				myIntentDial.setData(telUri);
				mContext.startActivity(myIntentDial);
			}
		});
		return convertView;
	}
	
	/**  
     * 判断是否过期 
     */ 
    private void payAgain(String orderNo,final int position){
		String userId = sharedPreferences.getString("userId", "");
		String name = sharedPreferences.getString("name", "");
		String token = sharedPreferences.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("customerName",name);
		params.put("token", token);
		params.put("orderNo", orderNo);
		// The response arrives asynchronously through these callbacks. Any HTTP error or
		// connection failure shows the generic server-error toast.
		mClient.post("https://api.example/customer/order/payAgain", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(mContext, "服务器连接异常!");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset before JSON parsing.
				String json = new String(responseBody);
				try {
					LLog.d("zzz", json);
					JSONObject jsonObject = new JSONObject(json);
					// optInt returns 0 when "status" is missing or not a number. Since 0 is not 7,
					// a reply without a status still opens the payment screen.
					int status = jsonObject.optInt("status");
					if(status!=7){
						Intent intent=new Intent(mContext,OrderPaySure.class);
						intent.putExtra("beginAddress",mData.get(position).getStartWhere());
						intent.putExtra("endAddress",mData.get(position).getEndWhere());
						intent.putExtra("phone",mData.get(position).getTelephone());
						intent.putExtra("orderNo",mData.get(position).getOrderNo());
						// "orderMoney" and "payMoney" both carry getPrice, while "payOldMoney"
						// carries getOrderMoney. So OrderPaySure receives both the original and
						// the payable amount.
						intent.putExtra("orderMoney",mData.get(position).getPrice());
						intent.putExtra("from",mData.get(position).getFrom());
						intent.putExtra("to",mData.get(position).getTo());
						intent.putExtra("startTime",mData.get(position).getStartTime());
						intent.putExtra("about",mData.get(position).getAbout());
						intent.putExtra("num",mData.get(position).getNum());
						intent.putExtra("payOldMoney", mData.get(position).getOrderMoney());
						intent.putExtra("payMoney", mData.get(position).getPrice());
						intent.putExtra("longitude",mData.get(position).getLongitude() );
						intent.putExtra("latitude", mData.get(position).getLatitude());
						intent.putExtra("couponsMoney", mData.get(position).getCouponMoney());
						// The server's status is passed on as a string, for example "0" rather
						// than 0.
						intent.putExtra("orderState", status+"");
						mContext.startActivity(intent);
					}else{
						ToastUtils.ToastShortMessage(mContext, jsonObject.optString("msg"));

					}
				
				} catch (Exception e) {		
					e.printStackTrace();
					ToastUtils.ToastShortMessage(mContext, "服务器连接异常!");
				}
			}
		});
    }
    /**  
     * 申请退款
     */ 
    private void refundOrder(String orderNo,final int position){
        // The same three preference values as payAgain are sent with the order number.
        String userId=sharedPreferences.getString("userId","");
        String name=sharedPreferences.getString("name","");
        String token=sharedPreferences.getString("token","");    	
		RequestParams params = new RequestParams();
	    params.put("customerId",userId);
		params.put("customerName",name);
		params.put("token", token);
		params.put("orderNo", orderNo);
    	mClient.post("https://api.example/Customer/PayReturn/payReturn", params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(mContext, "服务器连接异常!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				try {
					LLog.d("zzz", json);
					JSONObject jsonObject = new JSONObject(json);
					int status = jsonObject.optInt("status");
					// Only status 1 counts as success. Any other value, including a missing one
					// read as 0, shows the server's "msg" instead.
					if(status==1){
						// Setting state "3" locally and then notifying makes the row show the
						// refund-pending label and hide the refund icon, without reloading the
						// list.
						mData.get(position).setState("3");
						notifyDataSetChanged();
						ToastUtils.ToastShortMessage(mContext, "申请成功");
						
					}else{
						ToastUtils.ToastShortMessage(mContext, jsonObject.optString("msg"));
					}				

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.ToastShortMessage(mContext, "服务器连接异常!");
				}
			}
		});
    }
    
	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	private class ViewHolder {
		TextView orderTimeView;
		
		TextView beginAddressView;

		TextView endAddressView;

		TextView orderPriceView;

		TextView orderIdView;

		TextView beginTimeView;

		TextView carClassView;

		TextView carBeginView;

		TextView orderStateView;

		TextView phoneView;
		ImageView refundImg;
		ImageView locationImg;
		LinearLayout phoneLayout;
		LinearLayout orderLayout;
		
	}
	    /**
	     * Stays null until setOrderDelegate is called, and the navigation click checks for that.
	     */
	    private OrderDelegate mDelegate;

	public void setOrderDelegate(OrderDelegate _delegate) {
		mDelegate = _delegate;
	}

	/**
	 * Lets the hosting screen handle navigation for an order, identified only by its position in
	 * the current list.
	 */
	public interface OrderDelegate {
		public void navigateStartAddress(int _whichOrder);
	}
}
