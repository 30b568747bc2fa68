/*
 * Lists the signed-in user's orders a page at a time, optionally filtered by departure and arrival
 * city. Credentials come from the "User" preferences, and each request posts them with the page
 * number and filters. Replies are appended to orderEntities, which the adapter shows. Pull-down
 * refresh and the query button start over at page 1 with a new list, while pull-up moves to the
 * next page. The list object also marks which request is current, so replies to older requests are
 * dropped. Cities are picked in CityList and written back through onActivityResult into whichever
 * text view was tapped.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.OrderAdapter;
import com.pririren.bus.citylist.CityList;
import com.pririren.bus.entity.OrderEntity;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.pririren.bus.view.PullToRefreshLayout;
import com.pririren.bus.view.PullableListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买记录
 */

public class BuyHistoryActivity extends BaseActivity {
	private Button btnBack, btnNext;
	private TextView tvTitle;
	private View orderView = null;
	// listView和适配器
	private PullableListView pullableListView;
	private PullToRefreshLayout pullToRefreshLayout;
	private OrderAdapter orderAdapter;
	private List<OrderEntity> orderEntities;
	/**
	 * One-based number of the last requested page; it is decremented again when a request fails,
	 * so the next load-more asks for that page again.
	 */
	private int page = 1;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private Button btnSelect;
	private TextView tvBeginAddress;
	private TextView tvEndAddress;
	/**
	 * Text view that the next city result is written into; it is set just before CityList starts.
	 */
	private TextView cityView;
	private String beginAddress = "", endAddress = "";
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_history);
		sharedPreferences = this.getSharedPreferences("User", Activity.MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("购买记录");
		btnSelect = (Button) findViewById(R.id.fragment_order_query_button);
		tvBeginAddress = (TextView) findViewById(R.id.fragment_order_begin_address);
		tvEndAddress = (TextView) findViewById(R.id.fragment_order_end_address);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.fragment_order_refresh_view);
		pullableListView = (PullableListView) findViewById(R.id.fragment_order_list);
		orderAdapter = new OrderAdapter(BuyHistoryActivity.this);
		orderEntities = new ArrayList<OrderEntity>();
		orderAdapter.setData(orderEntities);
		pullableListView.setAdapter(orderAdapter);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新=》刷新第一页
				page = 1;
				// A new list clears the shown orders and also makes any reply still in flight out
				// of date.
				orderEntities = new ArrayList<OrderEntity>();
				selectData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Advances before the reply arrives; the failure paths undo it.
				page++;
				selectData();
			}
		});
		initLinsten();
		selectData();
	}

	private void initLinsten() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyHistoryActivity.this.finish();
			}
		});
		tvBeginAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cityView = tvBeginAddress;
				Intent intent = new Intent(BuyHistoryActivity.this, CityList.class);
				startActivityForResult(intent, 1);
			}
		});
		tvEndAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cityView = tvEndAddress;
				Intent intent = new Intent(BuyHistoryActivity.this, CityList.class);
				startActivityForResult(intent, 2);
			}
		});

		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Filters only take effect when this button is pressed; picking a city just
				// changes the text shown.
				page = 1;
				beginAddress = tvBeginAddress.getText().toString().trim();
				endAddress = tvEndAddress.getText().toString().trim();
				orderEntities = new ArrayList<OrderEntity>();
				selectData();

			}
		});

	}

	public void onDestroy() {// 筛选条件在去选城市(本页停下)时要留着, 页面销毁时才清
		beginAddress = "";
		endAddress = "";
		super.onDestroy();

	}

	private void selectData() {
		// Keeps page from reaching 0. For example, a failed first-page request decrements 1 to 0,
		// and the next call sets it back to 1.
		if (page < 1) {
			page = 1;
		}
		// Missing preferences are sent as empty strings.
		String userId = sharedPreferences.getString("userId", "");
		String name = sharedPreferences.getString("name", "");
		String token = sharedPreferences.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("customerName", name);
		params.put("token", token);
		params.put("page", page);
		params.put("from", beginAddress);
		params.put("to", endAddress);
		// Example: page 2 is requested, then the user pulls to refresh. The field now points at a
		// new list, so the late page-2 reply fails the identity check below and neither appends
		// old rows nor rolls back page.
		final List<OrderEntity> requested = orderEntities;// 回复只加到发出请求时的列表
		mClient.post("https://bus.example/Customer/Order/orderList", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (requested != orderEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				page--;
				ToastUtils.ToastShortMessage(BuyHistoryActivity.this, "服务器连接异常!");
				// The handler does not know which gesture started the request, so it finishes both
				// the refresh and the load-more indicators, passing 1 here and 0 on success.
				pullToRefreshLayout.refreshFinish(1);
				pullToRefreshLayout.loadmoreFinish(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (requested != orderEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				String result = new String(responseBody);
				try {
					// The indicators are closed before parsing, so they stop even if the JSON is
					// malformed.
					pullToRefreshLayout.refreshFinish(0);
					pullToRefreshLayout.loadmoreFinish(0);
					// 返回json数据成功
					LLog.d("zzz", result);
					JSONObject response = new JSONObject(result);
					// Status 1 means the page was returned; any other value rolls back page and
					// shows the server's msg text.
					if (response.optInt("status") == 1) {
						JSONArray jsonArray = response.optJSONArray("list");
						// A missing list array adds nothing but still counts as success, so page
						// stays advanced.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject orderObject = jsonArray.getJSONObject(i);
								OrderEntity orderEntity = new OrderEntity();
								orderEntity.setStartTime(orderObject.optString("startTime", ""));
								orderEntity.setOrderNo(orderObject.optString("orderNo", ""));
								orderEntity.setNum(orderObject.optString("num", ""));
								orderEntity.setOrderMoney(orderObject.optString("orderMoney", ""));
								orderEntity.setPrice(orderObject.optString("price", ""));
								orderEntity.setPayType(orderObject.optString("payType", ""));
								orderEntity.setPayTime(orderObject.optString("payTime", ""));
								orderEntity.setAddTime(orderObject.optString("addTime", ""));
								orderEntity.setState(orderObject.optString("state", ""));
								orderEntity.setFrom(orderObject.optString("from", ""));
								orderEntity.setTo(orderObject.optString("to", ""));
								orderEntity.setStartWhere(orderObject.optString("startWhere", ""));
								orderEntity.setEndWhere(orderObject.optString("endWhere", ""));
								orderEntity.setBusType(orderObject.optString("busType", ""));
								orderEntity.setTelephone(orderObject.optString("telephone", ""));
								// Appends to the current list, which the check above guarantees is
								// the list this request was made for.
								orderEntities.add(orderEntity);
							}
						}
					} else {
						page--;
						ToastUtils.ToastShortMessage(BuyHistoryActivity.this, response.optString("msg"));
					}
					// Rebinds the adapter because refresh and query replace orderEntities with a
					// new object.
					orderAdapter.setData(orderEntities);
					orderAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					page--;
					ToastUtils.ToastShortMessage(BuyHistoryActivity.this, "服务器连接异常!");
				}
			}
		});
	}

	/**
	 * Acts only on result code 2, whatever the request code, and writes the city into cityView,
	 * the field that was last tapped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null)
			switch (resultCode) {
			case 2:
				cityView.setText(data.getStringExtra("city"));
				break;
			}

	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void findViews() {
	}

}
