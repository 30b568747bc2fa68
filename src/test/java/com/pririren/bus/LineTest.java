/*
 * Exercises the line search form on the main screen and its result list under Robolectric. It
 * covers validation, swapping the cities, the date picker wheels, pull-to-refresh and paging,
 * stepping between days, opening a booking, and applying for a line when none is found. Touch
 * input is built by drag, which both the wheel turner and the paging steps use, and the main
 * looper is idled after each gesture so that posted work has run before the test asserts.
 * BackendServer.holdReplies delays replies so a later request can be sent first; the list must end
 * up showing the newer request's rows.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pririren.bus.citylist.CityList;
import com.pririren.bus.time.WheelView;
import com.pririren.bus.ui.IWantCarpoolActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.ui.OrderPay;
import com.pririren.bus.util.AppHolder;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Line query and line results: form, date picker, list paging, days, booking, applying. */
public class LineTest extends AppTest {
	/** A person's vertical drag by dy pixels on a view (the pull-to-refresh layout or a wheel). */
	static void drag(View view, float dy) {
		// Every event shares the down time t and moves on by 10 ms, so the whole gesture lasts 110
		// ms and views that measure speed see a plausible finger.
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge the finger moves away from. On an 800 px tall view, dy =
		// -300 starts at y 790 and ends at 490.
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten equal steps at y + dy*i/10 carry the finger through the points in between, as a real
		// drag does, so slop and scroll checks fire on the way.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs the callbacks the gesture posted, such as scrolling, refresh or loading, before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns a picker wheel by n items (n > 0: later values), as a finger does. */
	static void turn(Activity screen, int wheelId, int n) {
		// Later values lie below, so the drag goes up. Each item counts as 36 px, so n = 30
		// becomes a drag of -1080 px.
		drag(screen.findViewById(wheelId), -n * 36);
	}

	static int rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// Gives 0 while no adapter is set, so waitFor predicates can run before the first reply.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void searchPickDayPageAndBook() {
		MainActivity main = startApp();
		tap(main, R.id.line_select_btn);
		// Searching with an empty departure city is rejected with a toast before any request is
		// sent.
		assertEquals("出发城市有误", ShadowToast.getTextOfLatestToast());
		type(main, R.id.line_begin_city, "北京");
		type(main, R.id.line_end_city, "武汉");
		tap(main, R.id.line_change_img);
		assertEquals("武汉", text(main, R.id.line_begin_city));
		assertEquals("北京", text(main, R.id.line_end_city));
		tap(main, R.id.type_2_lin);// 车站巴士: 12 a day

		tap(main, R.id.line_begin_time);
		assertTrue(AppHolder.pvTime.isShowing());
		// The hour wheel is hidden because the line date picker picks only a date.
		assertEquals(View.GONE, main.findViewById(R.id.hour).getVisibility());
		LocalDate today = LocalDate.now();
		// The picker cannot turn past the end of the month, so from the 28th on it steps back a
		// day. On the 31st, for example, it goes to the 30th rather than trying for a 32nd.
		int step = today.getDayOfMonth() < 28 ? 1 : -1;
		turn(main, R.id.day, step);
		tap(main, R.id.btnSubmit);
		assertFalse(AppHolder.pvTime.isShowing());
		LocalDate day = today.plusDays(step);
		assertEquals(day.toString(), text(main, R.id.line_begin_time));

		tap(main, R.id.line_select_btn);
		View pull = main.findViewById(R.id.fragment_line_search_refresh_view);
		// The first page holds 10 rows.
		waitFor("routes", () -> rows(main, R.id.fragment_line_search_list) == 10);
		// getChildAt(0) is the first laid-out row, and its type matches the bus type chosen above.
		assertEquals("车站巴士", text(((ListView) main.findViewById(R.id.fragment_line_search_list)).getChildAt(0), R.id.adapter_car_line_list_type));

		drag(pull, 300);// pull down: refresh
		waitFor("refreshed", () -> "刷新成功".equals(text(main, R.id.state_tv)));
		// Lets the delayed work that follows the refresh run before the next gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(10, rows(main, R.id.fragment_line_search_list));

		drag(pull, -2000);// scroll to the end
		drag(pull, -300);// pull up: next page
		// 12 rows is the first page of 10 plus the remaining 2 of the 12 daily lines.
		waitFor("page 2", () -> rows(main, R.id.fragment_line_search_list) == 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(pull, -2000);
		drag(pull, -300);// no page 3: the foot closes, rows stay
		waitFor("page 3", () -> "加载成功".equals(text(main, R.id.loadstate_tv)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the idle, the footer text is back at its resting state.
		assertEquals("上拉加载更多", text(main, R.id.loadstate_tv));
		assertEquals(12, rows(main, R.id.fragment_line_search_list));

		ListView list = (ListView) main.findViewById(R.id.fragment_line_search_list);
		// After scrolling, child 0 need not be item 0, so the item position comes from
		// getFirstVisiblePosition.
		list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
		assertEquals(day.toString(), next(main, OrderPay.class).getIntent().getStringExtra("startDate"));

		// The next-day button moves the date on and runs the query again.
		tap(main, R.id.btn_next_day);
		assertEquals(day.plusDays(1).toString(), text(main, R.id.line_begin_time));
		waitFor("next day", () -> rows(main, R.id.fragment_line_search_list) == 10);
		// Replies are held so the back-day request stays unanswered while a newer one is made.
		BackendServer.holdReplies(true);
		tap(main, R.id.btn_back_day);
		assertEquals(day.toString(), text(main, R.id.line_begin_time));
		tap(main, R.id.line_begin_time);// today picked before that reply: today's lines alone
		tap(main, R.id.btnSubmit);
		assertEquals(today.toString(), text(main, R.id.line_begin_time));
		BackendServer.holdReplies(false);
		waitFor("today", () -> rows(main, R.id.fragment_line_search_list) == 10);
		// After settle every held reply has been handled, so the count is checked when nothing
		// more can arrive.
		settle();
		assertEquals(10, rows(main, R.id.fragment_line_search_list));
	}
	@Test
	public void pickerKeepsTheDayInItsMonthAndCloses() {
		MainActivity main = startApp();
		tap(main, R.id.line_begin_time);
		// Twelve steps back reach January from any month, because the wheel stops at its first
		// item.
		turn(main, R.id.month, -12);// January
		// Likewise 40 steps stop at the last day, 31.
		turn(main, R.id.day, 40);// 31
		turn(main, R.id.month, 1);// February: the day follows
		tap(main, R.id.btnSubmit);
		// The last day of February is 1 March minus one day, so leap years work too: in 2024 this
		// gives 2024-02-29.
		String february = LocalDate.of(LocalDate.now().getYear(), 3, 1).minusDays(1).toString();
		assertEquals(february, text(main, R.id.line_begin_time));

		tap(main, R.id.line_begin_time);
		turn(main, R.id.day, 1);
		// Cancel leaves the field at the February date picked before.
		tap(main, R.id.btnCancel);// cancel: nothing picked
		assertFalse(AppHolder.pvTime.isShowing());
		tap(main, R.id.line_begin_time);
		// The grandparent of the picker is the area around it, and tapping there closes the
		// picker.
		tap((View) main.findViewById(R.id.timepicker).getParent().getParent());// a tap outside it
		assertFalse(AppHolder.pvTime.isShowing());
		tap(main, R.id.line_begin_time);
		// Back closes only the picker; the activity itself keeps running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(AppHolder.pvTime.isShowing());
		assertFalse(main.isFinishing());
		assertEquals(february, text(main, R.id.line_begin_time));
	}

	@Test
	public void emptyResultAppliesForTheLine() {
		MainActivity main = startApp();
		type(main, R.id.line_begin_city, "武汉");
		type(main, R.id.line_end_city, "孝感");
		tap(main, R.id.line_select_btn);
		waitFor("empty", () -> main.findViewById(R.id.fragment_line_search_null_lin).getVisibility() == View.VISIBLE);
		// A guest is sent to the login screen instead of the application form.
		tap(main, R.id.fragment_line_search_new_line);
		next(main, LoginActivity.class);
		logIn(PHONE, PASSWORD);

		MainActivity again = startApp();
		type(again, R.id.line_begin_city, "武汉");
		type(again, R.id.line_end_city, "孝感");
		tap(again, R.id.line_select_btn);
		waitFor("empty", () -> again.findViewById(R.id.fragment_line_search_null_lin).getVisibility() == View.VISIBLE);
		tap(again, R.id.fragment_line_search_new_line);
		// The started intent is run as a real activity so its form can be filled.
		ActivityController<IWantCarpoolActivity> wantScreen = Robolectric.buildActivity(IWantCarpoolActivity.class,
				shadowOf(again).getNextStartedActivity()).setup();
		IWantCarpoolActivity want = wantScreen.get();
		// The destination comes from the search, and the phone comes from the logged-in session.
		assertEquals("孝感", text(want, R.id.carpool_release_end_address));
		assertEquals(PHONE, text(want, R.id.carpool_release_phone));

		tap(want, R.id.carpool_release_begin_address);
		// Request code 1 is the one the form uses to ask for a city.
		ShadowActivity.IntentForResult pick = shadowOf(want).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		CityList cities = start(CityList.class, pick.intent);
		GridView hot = (GridView) cities.findViewById(R.id.public_hotcity_list);
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		String city = shadowOf(cities).getResultIntent().getStringExtra("city");
		// Hands the city list's result back the way the framework would, which fills the departure
		// field.
		shadowOf(want).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals(city, text(want, R.id.carpool_release_begin_address));

		tap(want, R.id.carpool_release_begin_time);
		// The year wheel is hidden because this picker picks a time of day.
		assertEquals(View.GONE, want.findViewById(R.id.year).getVisibility());
		// Thirty steps stop at the last hour, 23.
		turn(want, R.id.hour, 30);// 23 o'clock
		// The minute is read from the wheel so the check holds whatever minute it shows; %02d pads
		// 5 to "05".
		String min = String.format("%02d", ((WheelView) want.findViewById(R.id.min)).getCurrentItem());
		tap(want, R.id.btnSubmit);
		assertEquals("23:" + min, text(want, R.id.carpool_release_begin_time));

		// An empty name is rejected before submitting.
		type(want, R.id.carpool_release_name, "");
		tap(want, R.id.carpool_release_okbtn);
		assertEquals("姓名不允许为空", ShadowToast.getTextOfLatestToast());
		type(want, R.id.carpool_release_name, "张三");
		tap(want, R.id.carpool_release_okbtn);
		waitFor("applied", want::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("申请已提交"));
		wantScreen.destroy();// back on the results, their day picker opens there
		tap(again, R.id.line_begin_time);
		assertTrue(again.findViewById(R.id.timepicker) != null);
	}
}
