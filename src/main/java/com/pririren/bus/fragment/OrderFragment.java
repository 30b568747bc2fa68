/*
 * Shows the signed-in customer's orders in a pull-to-refresh list, paged by the page field and
 * optionally filtered by start and end city chosen through CityList. Creating the view builds the
 * adapter around orderEntities and loads page 1. Refresh and the query button reset page and
 * replace orderEntities with a new list, while load-more increments page and appends to the
 * current list. Each request remembers the list it was made for, and replies that arrive after
 * that list was replaced are dropped. A row's navigate action plans a route from the stored
 * current position to that order's pickup point.
 */
package com.pririren.bus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.OrderAdapter;
import com.pririren.bus.citylist.CityList;
import com.pririren.bus.entity.OrderEntity;
import com.pririren.bus.ui.BNDemoGuideActivity;
import com.pririren.bus.ui.OrderPay;
import com.pririren.bus.util.AppHolder;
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
 * 我的订单
 */
public class OrderFragment extends BackHandledFragment implements OrderAdapter.OrderDelegate {
	private View orderView = null;
	private Button btnBack, btnNext;
	private TextView tvTitle;
	// listView和适配器
	private PullableListView pullableListView;
	private PullToRefreshLayout pullToRefreshLayout;
	private OrderAdapter orderAdapter;
	private List<OrderEntity> orderEntities;
	/**
	 * Pages start at 1. A failed or rejected load undoes its increment: if page 3 fails, page goes
	 * back to 2 and the next load-more asks for 3 again.
	 */
	private int page = 1;
	/**
	 * The shared client from ZApplication, so requests here use the app-wide client settings.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private Button btnSelect;
	private TextView tvBeginAddress;
	private TextView tvEndAddress;
	/**
	 * Which address view the pending CityList result should fill. It is set just before each
	 * picker starts.
	 */
	private TextView cityView;
	private String beginAddress = "", endAddress = "";
	private SharedPreferences sharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		orderView = inflater.inflate(R.layout.fragment_order, null);
		// The account values sent with every request are read from these "User" preferences, and
		// missing keys are sent as empty strings.
		sharedPreferences = getActivity().getSharedPreferences("User", Activity.MODE_PRIVATE);
		findViews();
		return orderView;
	}

	private void findViews() {
		btnBack = (Button) orderView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.INVISIBLE);
		btnNext = (Button) orderView.findViewById(R.id.btn_next);
		btnNext.setVisibility(View.GONE);
		tvTitle = (TextView) orderView.findViewById(R.id.tv_title);
		tvTitle.setText("我的订单");
		btnSelect = (Button) orderView.findViewById(R.id.fragment_order_query_button);
		tvBeginAddress = (TextView) orderView.findViewById(R.id.fragment_order_begin_address);
		tvEndAddress = (TextView) orderView.findViewById(R.id.fragment_order_end_address);

		pullToRefreshLayout = (PullToRefreshLayout) orderView.findViewById(R.id.fragment_order_refresh_view);
		pullableListView = (PullableListView) orderView.findViewById(R.id.fragment_order_list);
		orderAdapter = new OrderAdapter(getActivity());
		orderAdapter.setOrderDelegate(this);
		orderEntities = new ArrayList<OrderEntity>();
		orderAdapter.setData(orderEntities);
		pullableListView.setAdapter(orderAdapter);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新=》刷新第一页
				page = 1;
				// The adapter keeps showing the old rows until a reply arrives and setData swaps
				// in this new list.
				orderEntities = new ArrayList<OrderEntity>();
				selectData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				selectData();
			}
		});
		setListeners();
		// 新打开的页面不带上次的筛选
		page = 1;
		beginAddress = "";
		endAddress = "";
		selectData();
	}

	private void setListeners() {
		tvBeginAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityView = tvBeginAddress;
				// onActivityResult ignores request codes 1 and 2, so cityView alone decides which
				// view gets the city.
				startActivityForResult(new Intent(getActivity(), CityList.class), 1);
			}
		});
		tvEndAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityView = tvEndAddress;
				startActivityForResult(new Intent(getActivity(), CityList.class), 2);
			}
		});
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				// Filters are read only when this button is pressed, so picking a city by itself
				// does not reload the list.
				beginAddress = tvBeginAddress.getText().toString().trim();
				endAddress = tvEndAddress.getText().toString().trim();
				orderEntities = new ArrayList<OrderEntity>();
				selectData();
			}
		});
	}

	private void selectData() {
		// Example: page 1 fails, page-- makes it 0, and the next call resets it to 1 before the
		// params are built.
		if (page < 1) {
			page = 1;
		}
		RequestParams params = new RequestParams();
		params.put("customerId", sharedPreferences.getString("userId", ""));
		params.put("customerName", sharedPreferences.getString("name", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("page", page);
		params.put("from", beginAddress);
		params.put("to", endAddress);
		final List<OrderEntity> requested = orderEntities;// 回复只加到发出请求时的列表
		// requested is compared by identity with the list that is current when the reply arrives,
		// not by its contents. Load-more keeps the same list, so its replies are still applied.
		mClient.post("https://bus.example/Customer/Order/orderList", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (requested != orderEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				page--;
				ToastUtils.ToastShortMessage(getActivity(), "服务器连接异常!");
				// Both indicators are finished because the handler cannot tell whether a refresh
				// or a load-more started the request.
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
					pullToRefreshLayout.refreshFinish(0);
					pullToRefreshLayout.loadmoreFinish(0);
					LLog.d("zzz", result);
					JSONObject response = new JSONObject(result);
					// Any status other than 1 counts as rejected: page is rolled back and the
					// server's msg is shown.
					if (response.optInt("status") == 1) {
						JSONArray jsonArray = response.optJSONArray("list");
						// A missing list array adds no rows, but the reply still counts as a
						// success and page is not rolled back.
						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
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
							orderEntity.setAbout(orderObject.optString("about", ""));
							// Stored in the entity's longitude and latitude, which
							// navigateStartAddress later parses as the pickup point.
							orderEntity.setLongitude(orderObject.optString("startLongitude", ""));
							orderEntity.setLatitude(orderObject.optString("startLatitude", ""));
							orderEntity.setCouponMoney(orderObject.optString("couponMoney", ""));
							orderEntities.add(orderEntity);
						}
					} else {
						page--;
						ToastUtils.ToastShortMessage(getActivity(), response.optString("msg"));
					}
					// setData points the adapter at the list made for this request, which is how a
					// refresh's new list replaces the old rows on screen.
					orderAdapter.setData(orderEntities);
					orderAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error rolls back page without a toast and leaves the adapter
					// unchanged. Both indicators were already finished above.
					page--;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only CityList.choose returns result code 2 with data, so backing out of the picker
		// leaves the view unchanged.
		if (data != null && resultCode == 2) {
			cityView.setText(data.getStringExtra("city"));
		}
	}

	/**
	 * 从当前位置导航到该订单的上车点
	 */
	@Override
	public void navigateStartAddress(int whichOrder) {
		final Activity activity = getActivity();
		ToastUtils.toastError(activity, "开启导航");
		try {
			OrderEntity order = (OrderEntity) orderAdapter.getItem(whichOrder);// 列表正显示的那一行
			// The start is the position last held in AppHolder, and both nodes use BD09LL
			// coordinates. An empty or non-numeric order coordinate makes parseDouble throw, which
			// the catch below turns into the failure toast.
			final BNRoutePlanNode sNode = new BNRoutePlanNode(AppHolder.longitude, AppHolder.latitude, "", null,
					BNRoutePlanNode.CoordinateType.BD09LL);
			BNRoutePlanNode eNode = new BNRoutePlanNode(Double.parseDouble(order.getLongitude()),
					Double.parseDouble(order.getLatitude()), "", null, BNRoutePlanNode.CoordinateType.BD09LL);
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(activity, list, 1, true,
					new BaiduNaviManager.RoutePlanListener() {
						@Override
						public void onJumpToNavigator() {
							// 导航页已打开时不再重复打开
							for (Activity ac : OrderPay.activityList) {
								if (ac instanceof BNDemoGuideActivity) {
									return;
								}
							}
							Intent intent = new Intent(activity, BNDemoGuideActivity.class);
							// The guide activity receives only the start node, passed under the
							// OrderPay.ROUTE_PLAN_NODE key.
							intent.putExtra(OrderPay.ROUTE_PLAN_NODE, sNode);
							startActivity(intent);
						}

						@Override
						public void onRoutePlanFailed() {
							Toast.makeText(activity, "算路失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			ToastUtils.toastError(activity, "开启导航失败,请稍后再试!");
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always returns true, whatever the list, page or filter state.
		return true;
	}
}
