/*
 * Robolectric tests of booking and paying through MainActivity, against the replacement server and
 * a stub WeChat payment. One test books from a line search, checking the ticket-count limits, the
 * total, the login step and the repeat-order dialog. One pays an unpaid order with a coupon, and
 * one works the orders tab: expired order, refund, dialling, navigation and filtering by city. The
 * last checks coupon arithmetic directly on OrderPaySure. Helpers find a row by order number and
 * build a fresh row view to tap or read.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pririren.bus.citylist.CityList;
import com.pririren.bus.entity.CouponEntity;
import com.pririren.bus.entity.OrderEntity;
import com.pririren.bus.ui.BNDemoGuideActivity;
import com.pririren.bus.ui.CouponActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.ui.OrderPay;
import com.pririren.bus.ui.OrderPaySure;
import com.pririren.bus.util.AppHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.pay.WechatPay;

/** Booking, paying and the orders tab, from MainActivity against the replacement server. */
public class BookingTest extends AppTest {

	@Test
	public void bookTicketsFromALineSearch() {
		MainActivity main = startApp();
		type(main, R.id.line_begin_city, "武汉");
		type(main, R.id.line_end_city, "北京");
		tap(main, R.id.line_select_btn);
		// The search results appear in this list once the server answers.
		ListView routes = (ListView) main.findViewById(R.id.fragment_line_search_list);
		waitFor("routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
		// Clicking the first route starts OrderPay with that route's seats left and price as
		// extras.
		routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
		// The started screen is built from its intent; the controller is kept so the screen can be
		// destroyed at the end.
		ActivityController<OrderPay> payScreen = Robolectric.buildActivity(OrderPay.class,
				shadowOf(main).getNextStartedActivity()).setup();
		OrderPay pay = payScreen.get();
		int seats = pay.getIntent().getIntExtra("surplusNum", 0);
		double price = Double.parseDouble(pay.getIntent().getStringExtra("price"));

		// count stays within 1 .. seats left, the total follows it
		tap(pay, R.id.oirder_pay_start_reduce);
		assertEquals("票数最低1张", ShadowToast.getTextOfLatestToast());
		// The count starts at 1, so seats - 1 taps reach the number of seats left; one more is
		// refused and the count stays.
		for (int i = 1; i < seats; i++) {
			tap(pay, R.id.oirder_pay_start_add);
		}
		tap(pay, R.id.oirder_pay_start_add);
		assertEquals("车票数不能大于剩余车票", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(seats), text(pay, R.id.oirder_pay_num));
		// Back down to 2; for example, 5 seats take 3 reductions.
		for (int i = seats; i > 2; i--) {
			tap(pay, R.id.oirder_pay_start_reduce);
		}
		assertEquals("2", text(pay, R.id.oirder_pay_num));
		// The total is count times price to two decimals; a price of 260 would give "520.00".
		String total = String.format("%.2f", 2 * price);
		assertEquals(total, text(pay, R.id.oirder_pay_sumprice));

		// logged out: the login screen; logged in: an order made on the server, then the pay screen
		tap(pay, R.id.order_pay_submit);
		next(pay, LoginActivity.class);
		logIn(PHONE, PASSWORD);
		tap(pay, R.id.order_pay_submit);
		// peek leaves the intent queued for next to take.
		waitFor("order", () -> shadowOf(pay).peekNextStartedActivity() != null);
		OrderPaySure sure = next(pay, OrderPaySure.class);
		// The order number the server made, shown after a label.
		assertTrue(text(sure, R.id.oirder_pay_order_no).startsWith("订单号: ML"));
		assertEquals("2 张", text(sure, R.id.oirder_pay_num));
		assertEquals(total, text(sure, R.id.oirder_pay_payprice));

		// a second submit asks first
		tap(pay, R.id.order_pay_submit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您已购买过本次车票，是否继续购买？", text(ask.getWindow().getDecorView(), R.id.message));
		// Confirming the dialog makes a second order.
		tap(ask.findViewById(R.id.positiveButton));
		waitFor("second order", () -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, OrderPaySure.class);

		// The driver's phone row opens the dialer with the phone number from the route.
		tap(pay, R.id.oirder_pay_drive_phone);
		Intent dial = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + pay.getIntent().getStringExtra("phone"), dial.getDataString());
		payScreen.destroy();
		// Destroying the screen takes it out of OrderPay.activityList.
		assertFalse(OrderPay.activityList.contains(pay));
	}

	@Test
	public void payAnUnpaidOrderWithACoupon() {
		// Logged in, with the orders tab loaded.
		MainActivity main = ordersTab();
		ListView orders = (ListView) main.findViewById(R.id.fragment_order_list);
		// The order row's clickable part, found by order number in a fresh row view.
		tap(row(orders, order(orders, "ML0000000001")).findViewById(R.id.order_lin));
		waitFor("pay screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityController<OrderPaySure> screen = Robolectric.buildActivity(OrderPaySure.class,
				shadowOf(main).getNextStartedActivity()).setup();
		OrderPaySure sure = screen.get();
		// With no coupon yet, the total and the amount to pay are the same.
		assertEquals("520.00", text(sure, R.id.oirder_pay_sumprice));
		assertEquals("520.00", text(sure, R.id.oirder_pay_payprice));

		tap(sure, R.id.oirder_pay_coupon_rel);
		Intent toCoupons = shadowOf(sure).getNextStartedActivity();
		// The coupon screen gets the current amount to pay as a string extra.
		assertEquals("520.00", toCoupons.getStringExtra("payAmount"));
		CouponActivity coupons = start(CouponActivity.class, toCoupons);
		ListView list = (ListView) coupons.findViewById(R.id.activity_coupon_list);
		waitFor("coupons", () -> list.getAdapter().getCount() > 0);
		int pick = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("10元代金券".equals(((CouponEntity) list.getAdapter().getItem(i)).getCouponName())) {
				pick = i;
			}
		}
		// Replies are held, so the refresh started by the drag stays pending while the row is
		// picked.
		BackendServer.holdReplies(true);
		LineTest.drag(coupons.findViewById(R.id.activity_coupon_refresh_view), 300);// refresh: the rows shown stay pickable
		list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
		BackendServer.holdReplies(false);
		// Picking a coupon closes the coupon screen.
		assertTrue(coupons.isFinishing());
		// Pausing and resuming makes the pay screen read the choice.
		screen.pause().resume();
		assertEquals("10元代金券", text(sure, R.id.oirder_pay_coupon));
		// A 10.00 coupon on 520.00 leaves 510.00 to pay.
		assertEquals("-10.00", text(sure, R.id.oirder_pay_discount_price));
		assertEquals("510.00", text(sure, R.id.oirder_pay_payprice));

		tap(sure, R.id.order_pay_wechat);
		// The chosen method's mark shows the choice drawable and the other shows no_choice.
		assertEquals(R.drawable.choice, chosen(sure, R.id.order_pay_wechat_chose));
		assertEquals(R.drawable.no_choice, chosen(sure, R.id.order_pay_alipay_chose));
		// The stub payment does not complete at first: a toast appears and the screen stays open.
		tap(sure, R.id.order_pay_submit);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The stub received the order number and the discounted amount.
		assertEquals("ML0000000001", WechatPay.lastOrderNo());
		assertEquals("510.00", WechatPay.lastAmount());
		assertFalse(sure.isFinishing());

		// The next payment through the stub completes.
		WechatPay.payNext();
		tap(sure, R.id.order_pay_submit);
		// A finished payment returns to MainActivity with flag "1", which selects the orders tab.
		MainActivity paid = next(sure, MainActivity.class);
		assertEquals("1", paid.getIntent().getStringExtra("flag"));
		assertTrue(((RadioButton) paid.findViewById(R.id.rbtn_order)).isChecked());
		ListView after = (ListView) paid.findViewById(R.id.fragment_order_list);
		waitFor("paid order", () -> after.getAdapter() != null && after.getAdapter().getCount() > 0);
		// The reloaded list shows the order as paid.
		assertEquals("已付款", text(row(after, order(after, "ML0000000001")), R.id.adapter_order_list_state));
	}

	@Test
	public void ordersTabRefundsDialsNavigatesAndFilters() {
		OrderPay.activityList.clear(); // a new process: no guidance screen open yet
		MainActivity main = ordersTab();
		ListView orders = (ListView) main.findViewById(R.id.fragment_order_list);
		// The seed user has four orders.
		assertEquals(4, orders.getAdapter().getCount());

		// An expired order shows a toast and opens no screen.
		tap(row(orders, order(orders, "ML0000000003")).findViewById(R.id.order_lin));
		waitForToast("订单支付已过期");
		assertTrue(shadowOf(main).peekNextStartedActivity() == null);

		int paid = order(orders, "ML0000000002");
		// A refund needs a dialog confirmation; afterwards the row shows the pending state and
		// hides the refund button.
		tap(row(orders, paid).findViewById(R.id.adapter_order_list_refund));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		waitForToast("申请成功");
		assertEquals("退款申请中", text(row(orders, paid), R.id.adapter_order_list_state));
		assertEquals(View.GONE, row(orders, paid).findViewById(R.id.adapter_order_list_refund).getVisibility());

		// The phone row dials the order's contact number.
		tap(row(orders, paid).findViewById(R.id.adapter_order_list_phone_lin));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals("tel:027-87270001", dial.getDataString());

		AppHolder.longitude = 114.30; // the device's position
		AppHolder.latitude = 30.59;
		// With the device position set, navigation opens BNDemoGuideActivity.
		tap(row(orders, paid).findViewById(R.id.adapter_order_list_navigation));
		next(main, BNDemoGuideActivity.class);

		// to-city picked in the city list, then query
		tap(main, R.id.fragment_order_end_address);
		// The city list is started for a result.
		ShadowActivity.IntentForResult pickCity = shadowOf(main).getNextStartedActivityForResult();
		// Built from that same intent, as if the system had started it.
		CityList cities = start(CityList.class, pickCity.intent);
		ListView all = (ListView) cities.findViewById(R.id.public_allcity_list);
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			if ("上海".equals(all.getAdapter().getItem(i))) {
				// Clicking a city row sets the city list's result.
				all.performItemClick(all.getAdapter().getView(i, null, all), i, i);
				break;
			}
		}
		// The result is handed back manually, since the two screens were built separately.
		shadowOf(main).receiveResult(pickCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("上海", text(main, R.id.fragment_order_end_address));
		tap(main, R.id.fragment_order_query_button);
		// Filtering by destination city leaves a single order.
		waitFor("filtered", () -> orders.getAdapter().getCount() == 1);
		assertEquals("ML0000000003", ((OrderEntity) orders.getAdapter().getItem(0)).getOrderNo());
	}

	@Test
	public void couponRulesMoneyOffNeverBelowZeroRateInTenthsOldChoiceDropped() {
		ActivityController<OrderPaySure> screen = payScreen("40.00");
		// A money-off coupon worth more than the price: 0.00 to pay and a discount of only -40.00,
		// never below zero.
		choose("{\"couponName\":\"50元大额券\",\"type\":\"1\",\"amount\":\"50\"}");
		screen.pause().resume();
		assertEquals("0.00", text(screen.get(), R.id.oirder_pay_payprice));
		assertEquals("-40.00", text(screen.get(), R.id.oirder_pay_discount_price));
		// A rate coupon counts in tenths: 8.5 means 85%, so 40.00 gives 34.00 to pay and a -6.00
		// discount.
		choose("{\"couponName\":\"8.5折优惠券\",\"type\":\"2\",\"amount\":\"8.5\"}");
		screen.pause().resume();
		assertEquals("34.00", text(screen.get(), R.id.oirder_pay_payprice));
		assertEquals("-6.00", text(screen.get(), R.id.oirder_pay_discount_price));
		// the next order's pay screen does not take this choice
		assertEquals("40.00", text(payScreen("40.00").get(), R.id.oirder_pay_payprice));
	}

	/**
	 * A pay screen built directly for order ML1 with an original price, skipping the booking
	 * steps.
	 */
	private static ActivityController<OrderPaySure> payScreen(String money) {
		Intent intent = new Intent(app(), OrderPaySure.class).putExtra("orderNo", "ML1").putExtra("payOldMoney", money);
		return Robolectric.buildActivity(OrderPaySure.class, intent).setup();
	}

	private static void choose(String couponJson) {
		// Stores a coupon choice where the pay screen reads it on resume; commit writes before
		// returning.
		app().getSharedPreferences("couponShared", Context.MODE_PRIVATE).edit().putString("couponEntities", couponJson).commit();
	}

	/** Logged in, the orders tab shown with the seed user's orders. */
	private static MainActivity ordersTab() {
		// MainActivity is built first, then the login goes through the login screen, and only then
		// is the orders tab tapped.
		MainActivity main = startApp();
		logIn(PHONE, PASSWORD);
		tap(main, R.id.rbtn_order);
		ListView orders = (ListView) main.findViewById(R.id.fragment_order_list);
		waitFor("orders", () -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
		return main;
	}

	/**
	 * Position of the order in the list; fails the test if the order is absent.
	 */
	private static int order(ListView orders, String orderNo) {
		for (int i = 0; i < orders.getAdapter().getCount(); i++) {
			if (orderNo.equals(((OrderEntity) orders.getAdapter().getItem(i)).getOrderNo())) {
				return i;
			}
		}
		throw new AssertionError("no order " + orderNo);
	}

	private static View row(ListView list, int position) {
		// A new row view for that position, not the one on screen, so it can be tapped or read
		// without layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static int chosen(Activity activity, int id) {
		// The resource id the ImageView's drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
