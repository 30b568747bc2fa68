/*
 * Hosts the navigation guide view from BaiduNaviManager. It reads the route-plan node passed under
 * OrderPay.ROUTE_PLAN_NODE and stays in OrderPay.activityList from onCreate until onDestroy.
 */
package com.pririren.bus.ui;

import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

/**
 * 导航页: 显示导航的引导界面 (由OrderPay算路成功后打开, 起点在OrderPay.ROUTE_PLAN_NODE)
 */
public class BNDemoGuideActivity extends BaseActivity {

	private BNRoutePlanNode mBNRoutePlanNode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrderPay.activityList.add(this);
		findViews();
	}

	@Override
	protected void findViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBNRoutePlanNode = (BNRoutePlanNode) extras.getSerializable(OrderPay.ROUTE_PLAN_NODE);
		}
		setContentView(BaiduNaviManager.getInstance().getGuideView(this));
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the shared list never holds a destroyed instance.
		OrderPay.activityList.remove(this);
		super.onDestroy();
	}
}
