/*
 * Shows an order's details from the launching Intent and takes payment for it. Coupons pass
 * through shared preferences: onCreate clears the stored coupon, CouponActivity writes one, and
 * onResume recomputes the discount and the amount to pay against the original total. Submitting
 * calls the chosen payment stub with payAmount; on success it opens MainActivity with flag "1" and
 * closes this screen.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pririren.bus.MainActivity;
import com.pririren.bus.R;
import com.pririren.bus.entity.CouponEntity;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;

import stub.pay.Alipay;
import stub.pay.WechatPay;

/**
 * 订单支付: 显示订单, 选优惠券(CouponActivity 存入 couponShared), 选支付宝或微信支付
 */
public class OrderPaySure extends BaseActivity {
	private Button btnBack, btnNext, btnSubmit;
	private TextView tvTitle, tvOrderNo, tvFrom, tvTo, tvStartTime, tvBeginAddress, tvEndAddress, tvPhone, tvNum;
	private TextView tvSumPrice, tvCoupon, tvDiscount, tvPayPrice, tvAbout;
	private RelativeLayout couponRel;
	private LinearLayout aboutLin, alipayLin, wechatLin;
	private ImageView imgAlipayChose, imgWechatChose;
	/**
	 * payOldMoney stays the pre-coupon total for the whole screen, so choosing another coupon
	 * replaces the previous discount rather than adding to it.
	 */
	private String orderNo = "", payOldMoney = "";// 订单总额(用券前)
	/**
	 * Starts equal to payOldMoney and is the amount the submit button sends.
	 */
	private String payAmount = "";// 用券后应付
	private int payType = 1;// 1支付宝 2微信
	private SharedPreferences couponShared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_sure);
		// 上一个订单选的优惠券不用于本订单
		couponShared = getSharedPreferences("couponShared", Activity.MODE_PRIVATE);
		// commit() writes synchronously, so the onResume that follows onCreate finds no coupon and
		// leaves the full price shown.
		couponShared.edit().remove("couponEntities").commit();
		// findViews must run first, because initDatas and setListeners use the fields it fills.
		findViews();
		initDatas();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从优惠券页返回时读取所选优惠券
		String json = couponShared.getString("couponEntities", "");
		// Any parse failure is caught and logged, and the figures already shown stay unchanged.
		// This covers bad JSON and a null or non-numeric total or amount.
		if (json.length() > 0) {
			try {
				CouponEntity coupon = JSON.parseObject(json, CouponEntity.class);
				double money = Double.parseDouble(payOldMoney);
				double left = payAfterCoupon(money, coupon.getType(), Double.parseDouble(coupon.getAmount()));
				tvCoupon.setText(coupon.getCouponName());
				tvDiscount.setText("-" + format(money - left));
				// Example: a total of 30 with a type "2", amount 8 coupon gives left 24, a
				// discount shown as -6.00, and payAmount "24.00".
				payAmount = format(left);
				tvPayPrice.setText(payAmount);
			} catch (Exception e) {
				LLog.d("zzz", "coupon: " + e);
			}
		}
	}

	/**
	 * 用券后应付, 不小于0: type 1 满减(amount 元), type 2 折扣(amount 折, 如 8 为八折)
	 */
	static double payAfterCoupon(double money, String type, double amount) {
		// Type 1 examples: money 30 with amount 5 gives 25; money 3 with amount 5 gives -2,
		// returned as 0. Any type other than "2" is treated as a fixed reduction.
		double left = "2".equals(type) ? money * amount / 10 : money - amount;
		return Math.max(0, left);
	}

	private static String format(double money) {
		// Always two decimals, e.g. 24 becomes "24.00".
		return String.format("%.2f", money);
	}

	@Override
	protected void findViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("<返回");
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单支付");
		tvOrderNo = (TextView) findViewById(R.id.oirder_pay_order_no);
		tvFrom = (TextView) findViewById(R.id.oirder_pay_from);
		tvTo = (TextView) findViewById(R.id.oirder_pay_to);
		tvStartTime = (TextView) findViewById(R.id.oirder_pay_start_time);
		tvBeginAddress = (TextView) findViewById(R.id.oirder_pay_begin_address);
		tvEndAddress = (TextView) findViewById(R.id.oirder_pay_end_address);
		tvPhone = (TextView) findViewById(R.id.oirder_pay_drive_phone);
		tvNum = (TextView) findViewById(R.id.oirder_pay_num);
		tvSumPrice = (TextView) findViewById(R.id.oirder_pay_sumprice);
		tvCoupon = (TextView) findViewById(R.id.oirder_pay_coupon);
		tvDiscount = (TextView) findViewById(R.id.oirder_pay_discount_price);
		tvPayPrice = (TextView) findViewById(R.id.oirder_pay_payprice);
		tvAbout = (TextView) findViewById(R.id.oirder_pay_about);
		couponRel = (RelativeLayout) findViewById(R.id.oirder_pay_coupon_rel);
		aboutLin = (LinearLayout) findViewById(R.id.oirder_pay_about_lin);
		alipayLin = (LinearLayout) findViewById(R.id.order_pay_alipay);
		wechatLin = (LinearLayout) findViewById(R.id.order_pay_wechat);
		imgAlipayChose = (ImageView) findViewById(R.id.order_pay_alipay_chose);
		imgWechatChose = (ImageView) findViewById(R.id.order_pay_wechat_chose);
		btnSubmit = (Button) findViewById(R.id.order_pay_submit);
	}

	@Override
	protected void initDatas() {
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		payOldMoney = intent.getStringExtra("payOldMoney");
		payAmount = payOldMoney;
		tvOrderNo.setText("订单号: " + orderNo);
		tvFrom.setText(intent.getStringExtra("from"));
		tvTo.setText(intent.getStringExtra("to"));
		tvStartTime.setText(intent.getStringExtra("startTime"));
		tvBeginAddress.setText(intent.getStringExtra("beginAddress"));
		tvEndAddress.setText(intent.getStringExtra("endAddress"));
		tvPhone.setText(intent.getStringExtra("phone"));
		tvNum.setText(intent.getStringExtra("num") + " 张");
		tvSumPrice.setText(payOldMoney);
		tvPayPrice.setText(payAmount);
		String about = intent.getStringExtra("about");
		tvAbout.setText(about);
		// The notes row is hidden when the extra is missing or empty.
		aboutLin.setVisibility(about == null || about.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		couponRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderPaySure.this, CouponActivity.class);
				// CouponActivity receives the pre-coupon total under the key "payAmount".
				intent.putExtra("payAmount", payOldMoney);
				startActivity(intent);
			}
		});
		alipayLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePayType(1);
			}
		});
		wechatLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePayType(2);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any coupon is applied, payAmount is the raw payOldMoney string;
				// afterwards it is the two-decimal formatted value.
				boolean paid = payType == 1 ? Alipay.pay(orderNo, payAmount) : WechatPay.pay(orderNo, payAmount);
				if (paid) {
					Intent intent = new Intent(OrderPaySure.this, MainActivity.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
					finish();
				} else {
					ToastUtils.ToastShortMessage(OrderPaySure.this, "支付未完成");
				}
			}
		});
	}

	/**
	 * Records the method for submit and shows the check image on exactly one row; a type other
	 * than 1 or 2 would clear both.
	 */
	private void choosePayType(int type) {
		payType = type;
		imgAlipayChose.setImageResource(type == 1 ? R.drawable.choice : R.drawable.no_choice);
		imgWechatChose.setImageResource(type == 2 ? R.drawable.choice : R.drawable.no_choice);
	}
}
