/*
 * Shows the user's coupons in a pull-to-refresh list and lets one be picked. onCreate clears the
 * previous choice in "couponShared" and reads payAmount from the launching intent. onResume and
 * pull-down restart at page 1 with a fresh list, while pull-up increments page; LoadData posts
 * that page with the user's credentials and appends the parsed rows to couponEntities. Each
 * request remembers which list was current when it was sent, so replies that arrive after a
 * refresh has replaced the list are ignored. Tapping a row writes it as JSON under
 * "couponEntities" in "couponShared" and closes the screen, which is how the choice reaches the
 * caller.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.CouponAdapter;
import com.pririren.bus.entity.CouponEntity;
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

public class CouponActivity extends Activity {

	private Button btnBack, btnNext;
	private TextView tvTitle;
	private PullToRefreshLayout pullToRefreshLayout; // 刷新view
	private PullableListView pullableListView; // 刷新控件
	private List<CouponEntity> couponEntities;
	/**
	 * One-based page number; failed loads step it back so the next load-more asks for the same
	 * page again.
	 */
	private int page = 1; // 页面
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private SharedPreferences sharedPreferences;
	private CouponAdapter couponAdapter;
	private SharedPreferences couponShared;
	/**
	 * Passed unchanged to the server; null when the intent carries no "payAmount" extra.
	 */
	private String payAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
		couponShared = getSharedPreferences("couponShared", MODE_PRIVATE);
		// Blanks the stored coupon id and name each time the screen is created, so anything
		// reading them sees empty values until they are set again.
		SharedPreferences.Editor editor = couponShared.edit();
		editor.putString("couponId", "");
		editor.putString("couponName", "");
		editor.commit();
		Intent intent = getIntent();
		if (intent != null) {
			payAmount = intent.getStringExtra("payAmount");
		}
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads from page 1 into a new list; the adapter keeps
		// showing the old rows until the first reply calls setData with the new list.
		page = 1;
		couponEntities = new ArrayList<>();
		LoadData();
	}

	protected void findViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("<返回");
		btnBack.setVisibility(View.VISIBLE);

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setText("<返回");
		btnNext.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("优惠券");

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_coupon_refresh_view);
		pullableListView = (PullableListView) findViewById(R.id.activity_coupon_list);
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						page = 1;
						couponEntities = new ArrayList<CouponEntity>();
						LoadData();
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// Load-more asks for the next page, and the reply appends to the current
						// list without clearing it.
						++page;
						LoadData();
					}
				});
		couponEntities = new ArrayList<CouponEntity>();
		// The adapter starts bound to an empty list; because onResume later replaces
		// couponEntities, the adapter sees the new list only once a reply calls setData.
		couponAdapter = new CouponAdapter(this);
		couponAdapter.setData(couponEntities);
		pullableListView.setAdapter(couponAdapter);
		setListeners();
	}

	protected void LoadData() {
		// Recovers from page reaching 0; for example, if the first load of page 1 fails, page
		// drops to 0 and the next load resets it to 1.
		if (page < 1) {
			page = 1;
		}
		LLog.d("zzz", page + "进来了dasd");
		String userId = sharedPreferences.getString("userId", "");
		String name = sharedPreferences.getString("name", "");
		String token = sharedPreferences.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("customerName", name);
		params.put("token", token);
		params.put("payAmount", payAmount);
		params.put("page", page);
		// Captures the list that is current at send time; onResume and pull-down assign a new
		// list, which marks older in-flight replies as stale.
		final List<CouponEntity> requested = couponEntities;// 回复只加到发出请求时的列表
		mClient.post("https://bus.example/Coupons/Coupons/coupons", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A stale reply returns before touching page, so it cannot step back a counter
				// that a newer request has already reset.
				if (requested != couponEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				// Undoes the increment so the same page is requested again; for example, a
				// load-more from page 2 to 3 that fails returns page to 2.
				--page;
				ToastUtils.ToastShortMessage(CouponActivity.this, "服务器连接异常!");
				// Both finish calls are made because one handler serves both pull-down and
				// pull-up; the failure paths pass 1 and the success path passes 0.
				pullToRefreshLayout.refreshFinish(1);
				pullToRefreshLayout.loadmoreFinish(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (requested != couponEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				String result = new String(responseBody);
				pullToRefreshLayout.refreshFinish(0);
				pullToRefreshLayout.loadmoreFinish(0);
				try {
					LLog.d("zzz", result);
					JSONObject response = new JSONObject(result);
					// Integer.parseInt throws when "status" is missing (optString gives "") or
					// non-numeric, and the catch below then treats the reply as a failed load.
					int status = Integer.parseInt(response.optString("status"));
					if (status == 1) {// 请求成功
						JSONArray jsonArray = response.optJSONArray("list");
						// A missing "list" array adds nothing but still counts as success, so page
						// is not stepped back.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject couponObject = jsonArray
										.getJSONObject(i);
								CouponEntity couponEntity = new CouponEntity();
								couponEntity.setCouponId(couponObject.optString(
										"id", ""));
								couponEntity.setCouponBeginTime(couponObject
										.optString("addTime", ""));
								couponEntity.setCouponName(couponObject
										.optString("title"));
								couponEntity.setCouponContent(couponObject
										.optString("content", ""));
								couponEntity.setCouponRegular(couponObject
										.optString("about", ""));
								couponEntity.setCouponEndTime(couponObject
										.optString("cancleTime", ""));
								couponEntity.setCouponPrice(couponObject
										.optString("amount", ""));// 钱数
								// Both price and amount are filled from the same "amount" field.
								couponEntity.setAmount(couponObject.optString(
										"amount", "")); // 优惠券抵扣金额 (如果是钱 为
														// 优惠券抵扣金额
														// 如果是折扣 表示 打折数)
								couponEntity.setSecondDiscount(couponObject
										.optString("secondDiscount", "")); // 第二次抵扣
																			// 或者折扣
								couponEntity.setCouponState(couponObject
										.optString("state", ""));
								couponEntity.setCode(couponObject.optString(
										"code", ""));
								couponEntity.setType(couponObject.optString(
										"type", ""));
								// The stale check at the top guarantees that couponEntities is
								// still the list this request was made for.
								couponEntities.add(couponEntity);
							}
						}
						LLog.d("zzz", couponEntities.size() + "进来了dasd");
					} else {// 请求失败
						// The spinners were already finished with 0 above; these calls report the
						// failure after that.
						--page;
						pullToRefreshLayout
								.refreshFinish(1);
						pullToRefreshLayout
								.loadmoreFinish(1);
						ToastUtils.ToastShortMessage(CouponActivity.this,
								response.optString("msg"));
					}
					// Runs for both status branches and hands the adapter the current list, which
					// after a refresh is the new one.
					couponAdapter.setData(couponEntities);
				} catch (Exception e) {
					pullToRefreshLayout.refreshFinish(1);
					pullToRefreshLayout.loadmoreFinish(1);
					e.printStackTrace();
					// Steps page back like the failure path, so a malformed reply leads to the
					// same page being requested again.
					--page;
				}
			}
		});

	}

	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor = couponShared.edit();
				editor.putString("couponEntities",
						JSON.toJSONString(parent.getItemAtPosition(position)));// 点的是列表正显示的那一行
				// commit writes synchronously, so the chosen coupon is stored before finish closes
				// the screen.
				editor.commit();
				finish();
			}
		});
	}

}
