/*
 * Drives the carpool tab end to end under Robolectric. The first test pages and refreshes the list
 * by dragging its pull view, then queries by from/to cities, and its rows open the map screen or
 * the dialer. The second test logs in, publishes a passenger carpool through the release form, and
 * edits it into a driver offer. Each step waits with waitFor until a row count or field text
 * reaches what the backend's fixed data gives. The order matters: login must finish before
 * btn_next opens the form, and the carpool must be published before the next btn_next brings it
 * back.
 */
package com.pririren.bus;

import static com.pririren.bus.LineTest.drag;
import static com.pririren.bus.LineTest.rows;
import static com.pririren.bus.LineTest.turn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pririren.bus.ui.CarpoolMapActivity;
import com.pririren.bus.ui.LoginActivity;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Carpool list and publishing/editing my carpool. */
public class CarpoolTest extends AppTest {
	@Test
	public void listPagesQueriesOpensMapAndDials() {
		MainActivity main = startApp();
		tap(main, R.id.rbtn_carpool);
		// The first page holds 10 rows and the data has 12, so pulling up adds exactly 2.
		waitFor("carpools", () -> rows(main, R.id.fragment_carpool_list) == 10);
		View pull = main.findViewById(R.id.fragment_carpool_refresh_view);
		// A long drag then a short one in the same direction: negative distance pulls up for the
		// next page, positive pulls down to refresh.
		drag(pull, -2000);
		drag(pull, -300);
		waitFor("page 2", () -> rows(main, R.id.fragment_carpool_list) == 12);
		// Runs a second of delayed main-looper work from the page-2 load before the opposite drag
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(pull, 2000);
		drag(pull, 300);
		waitFor("refresh", () -> rows(main, R.id.fragment_carpool_list) == 10);

		type(main, R.id.carpool_from, "武汉");
		type(main, R.id.carpool_to, "北京");
		// With replies held, both taps are in flight before any answer, so three rows below shows
		// the two replies do not stack into six.
		BackendServer.holdReplies(true);
		tap(main, R.id.fragment_carpool_query_button);
		tap(main, R.id.fragment_carpool_query_button);// twice before the reply: the rows once
		BackendServer.holdReplies(false);
		waitFor("武汉-北京", () -> rows(main, R.id.fragment_carpool_list) == 3);
		// settle lets any late reply land; the repeated assertion shows the count stays 3 after
		// it.
		settle();
		assertEquals(3, rows(main, R.id.fragment_carpool_list));
		ListView list = (ListView) main.findViewById(R.id.fragment_carpool_list);
		// The adapter count can reach 3 before the ListView lays out its children, so wait for two
		// child views before reading them.
		waitFor("rows", () -> list.getChildCount() >= 2);
		View driver = list.getChildAt(0), passenger = list.getChildAt(1);
		assertEquals("李师傅", text(driver, R.id.adapter_carpool_list_username));
		// Only the driver row shows the location button; the passenger row hides it.
		assertEquals(View.GONE, passenger.findViewById(R.id.adapter_carpool_list_location).getVisibility());
		tap(driver.findViewById(R.id.adapter_carpool_list_location));
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(CarpoolMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("2001", map.getStringExtra("carpoolingId"));
		tap(driver.findViewById(R.id.adapter_carpool_list_phone_lin));
		Intent dial = shadowOf(main).getNextStartedActivity();
		// Action and data are joined so one assertion checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());

		type(main, R.id.carpool_from, "上海"); // nobody offers it: the old rows go
		tap(main, R.id.fragment_carpool_query_button);
		waitFor("no rows", () -> rows(main, R.id.fragment_carpool_list) == 0);
	}

	@Test
	public void publishThenEditMyCarpool() {
		MainActivity main = startApp();
		tap(main, R.id.rbtn_carpool);
		// Logged out, btn_next opens the login screen; after login the same tap opens the release
		// form.
		tap(main, R.id.btn_next);
		next(main, LoginActivity.class);
		logIn(PHONE, PASSWORD);
		tap(main, R.id.btn_next);

		tap(main, R.id.carpool_release_passenger);
		// Each okbtn tap toasts the first empty required field, in this order: start address,
		// start time, seats.
		tap(main, R.id.carpool_release_okbtn);
		assertEquals("出发地不允许为空", ShadowToast.getTextOfLatestToast());
		type(main, R.id.carpool_release_begin_address, "武汉");
		type(main, R.id.carpool_release_end_address, "北京");
		type(main, R.id.carpool_release_phone, PHONE);
		tap(main, R.id.carpool_release_okbtn);
		assertEquals("出发时间不允许为空", ShadowToast.getTextOfLatestToast());
		tap(main, R.id.carpool_release_begin_time);
		// The step is +1 before the 28th and -1 from then on, and the expected date below uses the
		// same step.
		int step = LocalDate.now().getDayOfMonth() < 28 ? 1 : -1;
		turn(main, R.id.day, step);
		// Turning hour by 30 and minute by -60 is meant to land on 23:00, the time expected below.
		turn(main, R.id.hour, 30);
		turn(main, R.id.min, -60);
		tap(main, R.id.btnSubmit);
		String time = LocalDate.now().plusDays(step) + " 23:00";
		assertEquals(time, text(main, R.id.carpool_release_begin_time));
		type(main, R.id.carpool_release_passenger_price, "150");
		tap(main, R.id.carpool_release_okbtn);
		assertEquals("需要座位不允许为空", ShadowToast.getTextOfLatestToast());
		type(main, R.id.carpool_release_passenger_seat, "2");
		tap(main, R.id.carpool_release_okbtn);
		// Publishing returns to the carpool list, so the list view coming back marks success.
		waitFor("published", () -> main.findViewById(R.id.fragment_carpool_list) != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		tap(main, R.id.btn_next);// my carpool comes back for editing, in its own form
		waitFor("mine", () -> "150".equals(text(main, R.id.carpool_release_passenger_price)));
		// The passenger section is visible because the saved carpool is a passenger one.
		assertEquals(View.VISIBLE, main.findViewById(R.id.carpool_release_passenger_lin).getVisibility());
		assertEquals(time, text(main, R.id.carpool_release_begin_time));
		tap(main, R.id.carpool_release_driver);
		type(main, R.id.carpool_release_carclass, "大众");
		type(main, R.id.carpool_release_driver_price, "180");
		type(main, R.id.carpool_release_driver_seat, "3");
		tap(main, R.id.carpool_release_okbtn);
		waitFor("edited", () -> main.findViewById(R.id.fragment_carpool_list) != null);
		ListView list = (ListView) main.findViewById(R.id.fragment_carpool_list);
		// The edited carpool shows first, under the test user's name.
		waitFor("list", () -> list.getChildCount() > 0 && "测试用户".equals(text(list.getChildAt(0), R.id.adapter_carpool_list_username)));
		assertEquals("大众 180元", text(list.getChildAt(0), R.id.adapter_carpool_list_driver_car_type) + " "
				+ text(list.getChildAt(0), R.id.adapter_carpool_list_price));
	}
}
