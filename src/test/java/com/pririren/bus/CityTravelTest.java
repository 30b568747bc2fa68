/*
 * Covers three screens: the sights list for a line's destination, the CityList picker that fills
 * city fields through an activity result, and buy history with paging, refresh and filtering by
 * cities. Robolectric records started activities instead of running them, so pickCity carries the
 * picker round trip by hand. It reads the next started intent, builds CityList from it, taps a
 * row, and hands the finished picker's result back to the calling screen. post sends a form
 * straight to the backend, which lets the history test add orders before its screen opens.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pririren.bus.citylist.CityList;
import com.pririren.bus.ui.AllWebViewActivity;
import com.pririren.bus.ui.BuyHistoryActivity;
import com.pririren.bus.ui.IWantCarpoolActivity;
import com.pririren.bus.ui.OrderPay;
import com.pririren.bus.ui.TravelAroundActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sights of a city, city picking for a line application (CityList), buy history. */
public class CityTravelTest extends AppTest {

	/**
	 * Waits until the row has a child view, because performItemClick needs a laid-out row; it then
	 * idles the looper so the click handlers run.
	 */
	static void tapRow(AdapterView<?> list, int position) {
		waitFor("row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a city field, on CityList taps the row at position of listId; the screen gets the result. */
	static void pickCity(Activity screen, int field, int listId, int position) {
		tap(screen, field);
		// The request the field's tap recorded is the one the picker is started with and the
		// result is matched against.
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(CityList.class.getName(), request.getComponent().getClassName());
		CityList cities = start(CityList.class, request);
		tapRow((AdapterView<?>) cities.findViewById(listId), position);
		// A row tap must finish the picker; its result code and intent are final only then.
		assertTrue(cities.isFinishing());
		shadowOf(screen).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	static JSONObject post(String path, String form) throws Exception {
		// Writes the form as a UTF-8 request body and parses the whole reply as JSON; an error
		// status makes getInputStream throw, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL("https://bus.example/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void orderPayIconShowsSightsOfDestination() {
		MainActivity main = startApp();
		type(main, R.id.line_begin_city, "武汉");
		type(main, R.id.line_end_city, "北京");
		tap(main, R.id.line_select_btn);
		tapRow((ListView) main.findViewById(R.id.fragment_line_search_list), 0);
		OrderPay pay = next(main, OrderPay.class);
		tap(pay, R.id.order_pay_travel_around);
		TravelAroundActivity sights = next(pay, TravelAroundActivity.class);
		ListView list = (ListView) sights.findViewById(R.id.travel_round_list);
		// Four sights for the destination; the second row is checked by title after its tap.
		waitFor("sights", () -> list.getAdapter().getCount() == 4);
		tapRow(list, 1);
		assertEquals("八达岭长城", text(list.getChildAt(1), R.id.travel_around_title));
		AllWebViewActivity page = next(sights, AllWebViewActivity.class);
		// The detail page gets type 0 and the sight's id as a string.
		assertEquals(0, page.getIntent().getIntExtra("type", -1));
		assertEquals("2", page.getIntent().getStringExtra("id"));
		assertEquals("景点详情", text(page, R.id.tv_title));
	}

	@Test
	public void applyForLinePicksCitiesFromCityList() {
		logIn(PHONE, PASSWORD);
		MainActivity main = AccountTest.personalTab(startApp());
		tap(main, R.id.personal_newline_lin);
		IWantCarpoolActivity apply = next(main, IWantCarpoolActivity.class);
		// Row 10 of the hot list and row 0 of the full list give the two cities checked below.
		pickCity(apply, R.id.carpool_release_begin_address, R.id.public_hotcity_list, 10);
		pickCity(apply, R.id.carpool_release_end_address, R.id.public_allcity_list, 0);
		assertEquals("武汉", text(apply, R.id.carpool_release_begin_address));
		assertEquals("安庆", text(apply, R.id.carpool_release_end_address));
	}

	@Test
	public void buyHistoryPagesRefreshesAndFiltersByCities() throws Exception {
		logIn(PHONE, PASSWORD);
		// nine more orders on 武汉 -> 北京: 13 in all, a second page
		SharedPreferences user = app().getSharedPreferences("User", 0);
		// Fetches the route times for the pair; each of the first nine gets one paid single-seat
		// order, and every pay reply must carry status 1.
		JSONArray routes = post("Customer/Route/routeList", "from=%E6%AD%A6%E6%B1%89&to=%E5%8C%97%E4%BA%AC&type=1").getJSONArray("list");
		for (int i = 0; i < 9; i++) {
			// customerId and token come from what logIn stored in the User preferences.
			assertEquals(1, post("Customer/Order/pay", "num=1&customerId=" + user.getString("userId", "") + "&token="
					+ user.getString("token", "") + "&routeTimeId=" + routes.getJSONObject(i).getString("routeTimeId")).getInt("status"));
		}
		MainActivity main = AccountTest.personalTab(startApp());
		tap(main, R.id.fragment_personal_ll_record);
		ActivityController<BuyHistoryActivity> screen = Robolectric.buildActivity(BuyHistoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		BuyHistoryActivity history = screen.get();
		ListView list = (ListView) history.findViewById(R.id.fragment_order_list);
		View pull = history.findViewById(R.id.fragment_order_refresh_view);
		// Ten orders per page: 13 in all, so the pull up adds 3.
		waitFor("page 1", () -> list.getAdapter().getCount() == 10);
		LineTest.drag(pull, -2000);
		LineTest.drag(pull, -300);// pull up: next page
		waitFor("page 2", () -> list.getAdapter().getCount() == 13);
		// Runs out delayed work from the page-2 load before the refresh drag, as in the carpool
		// list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LineTest.drag(pull, 2000);
		LineTest.drag(pull, 300);// pull down: page 1 again
		waitFor("refreshed", () -> list.getAdapter().getCount() == 10);
		pickCity(history, R.id.fragment_order_begin_address, R.id.public_hotcity_list, 10);
		// Hot-list rows 10 and 7 set the filter used by the query, which leaves one order.
		pickCity(history, R.id.fragment_order_end_address, R.id.public_hotcity_list, 7);
		tap(history, R.id.fragment_order_query_button);
		waitFor("武汉 -> 上海", () -> list.getAdapter().getCount() == 1);
		tapRow(list, 0);
		assertEquals("上海", text(list.getChildAt(0), R.id.adapter_order_list_endaddress));
		// The filter must survive this pause, stop, restart and resume, so a later refresh still
		// gives one row.
		screen.pause().stop();// the city list opened over it, then closed
		screen.restart().resume();
		LineTest.drag(pull, 300);// pull down: still 武汉 -> 上海
		settle();
		assertEquals(1, list.getAdapter().getCount());
	}
}
