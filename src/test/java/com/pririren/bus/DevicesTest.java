/*
 * Drives three map and navigation flows under Robolectric and reads back what the app put on the
 * Baidu map classes, whose overlays and camera status can be queried here. The first test plans
 * guidance from the order screen, first with no location fix and then after a simulated GPS fix,
 * and follows the guidance screen through its lifecycle. The second opens a carpool's vehicle map
 * and follows the car as the backend moves it. The third checks the markers and line of a route
 * map. The tests use AppTest's helpers (startApp, tap, type, waitFor, next) and read static state
 * in AppHolder and OrderPay.activityList.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.pririren.bus.ui.BNDemoGuideActivity;
import com.pririren.bus.ui.CarpoolMapActivity;
import com.pririren.bus.ui.LineGpsActivity;
import com.pririren.bus.ui.OrderPay;
import com.pririren.bus.util.AppHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Navigation from OrderPay, the carpool vehicle map and the route map, through the device stand-ins. */
public class DevicesTest extends AppTest {

	/**
	 * Both coordinates must match within 1e-9, so a value that went through string parsing or
	 * arithmetic still compares equal.
	 */
	private static void at(LatLng p, double lat, double lng) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	/** The row of the list showing the item at position (laid out as the list shows it). */
	private static View row(ListView list, int position) {
		// The adapter builds a fresh view with no view to reuse, so this works for positions the
		// list has not laid out, where getChildAt would give null.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void navigatesFromOrderPayToTheBoardingPoint() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AppHolder is static, so a fix left by an earlier test would let the first navigation tap
		// succeed.
		AppHolder.latitude = AppHolder.longitude = 0; // no fix yet
		MainActivity main = startApp();
		type(main, R.id.line_begin_city, "武汉");
		type(main, R.id.line_end_city, "北京");
		tap(main, R.id.line_select_btn);
		ListView list = (ListView) main.findViewById(R.id.fragment_line_search_list);
		// The line search reply arrives asynchronously, so this polls until the adapter holds at
		// least one line.
		waitFor("lines", () -> list.getAdapter().getCount() > 0);
		list.performItemClick(row(list, 0), 0, 0);
		OrderPay pay = next(main, OrderPay.class);
		// The boarding point arrives as string extras; they are parsed with Double.parseDouble
		// further down so the expected text uses the same double formatting as the app.
		String lng = pay.getIntent().getStringExtra("longitude"), lat = pay.getIntent().getStringExtra("latitude");

		tap(pay, R.id.order_pay_navigation); // without a location fix no route can be planned
		assertEquals("算路失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5928);
		here.setLongitude(114.3055);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The listener copies the simulated fix into AppHolder, so an exact double comparison is
		// enough to see that it has arrived.
		waitFor("location", () -> AppHolder.latitude == 30.5928);
		tap(pay, R.id.order_pay_navigation);
		// getNextStartedActivity consumes the intent, and the failed first tap started none, so
		// this is the guide started by the second tap.
		Intent guide = shadowOf(pay).getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The route plan node carries the start of the route, which is the current fix and not the
		// boarding point.
		BNRoutePlanNode node = (BNRoutePlanNode) guide.getSerializableExtra(OrderPay.ROUTE_PLAN_NODE);
		assertEquals(30.5928, node.getLatitude(), 1e-9);
		assertEquals(114.3055, node.getLongitude(), 1e-9);

		ActivityController<BNDemoGuideActivity> c = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();
		// Creating the guide screen registers it in the static OrderPay.activityList, and
		// destroying it must remove it; otherwise the list would carry it into later tests.
		assertTrue(OrderPay.activityList.contains(c.get()));
		String route = ((TextView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString(); // the guidance view: my place -> the boarding point
		// With extras "30.60" and "114.30", parsing gives 30.6 and 114.3, so the expected text is
		// "30.5928,114.3055 -> 30.6,114.3".
		assertTrue(route, route.contains("30.5928,114.3055 -> " + Double.parseDouble(lat) + "," + Double.parseDouble(lng)));
		c.pause().stop().destroy();
		assertFalse(OrderPay.activityList.contains(c.get()));
	}

	@Test
	public void carpoolMapFollowsTheVehicle() {
		logIn(PHONE, PASSWORD); // the session brings the polling interval (locationTime)
		MainActivity main = startApp();
		tap(main, R.id.rbtn_carpool);
		ListView list = (ListView) main.findViewById(R.id.fragment_carpool_list);
		waitFor("carpools", () -> list.getAdapter().getCount() > 0);
		// Scans rows from 0 until one shows the location button; the loop has no bound, so it
		// relies on the backend listing at least one such carpool.
		View driver = null;
		for (int i = 0; driver == null; i++) {
			View r = row(list, i).findViewById(R.id.adapter_carpool_list_location);
			driver = r.getVisibility() == View.VISIBLE ? r : null;
		}
		tap(driver);
		CarpoolMapActivity map = next(main, CarpoolMapActivity.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The map starts empty, so a single overlay means the first poll has placed the car
		// marker.
		waitFor("car", () -> baiduMap.getOverlays().size() == 1);
		LatLng first = ((Marker) baiduMap.getOverlays().get(0)).getPosition();
		// The camera is centred on the car.
		at(baiduMap.getMapStatus().target, first.latitude, first.longitude);

		// moveVehicle takes longitude before latitude, as the check below shows: 30.51 comes back
		// as the latitude.
		BackendServer.moveVehicle(map.getIntent().getStringExtra("carpoolingId"), 114.41, 30.51);
		// the next poll, locationTime (3 s) later, moves the one car marker
		waitFor("car moved", () -> ((Marker) baiduMap.getOverlays().get(0)).getPosition().latitude == 30.51);
		// Still one overlay: each poll replaces the car marker instead of adding another one.
		assertEquals(1, baiduMap.getOverlays().size());
		at(((Marker) baiduMap.getOverlays().get(0)).getPosition(), 30.51, 114.41);
		tap(map, R.id.btn_back); // leaving stops the polling
		assertTrue(map.isFinishing());
	}

	@Test
	public void routeMapShowsStartEndAndLine() {
		// The X extras are latitudes and the Y extras longitudes, as the position checks below
		// show.
		LineGpsActivity gps = start(LineGpsActivity.class, new Intent(app(), LineGpsActivity.class)
				.putExtra("fromX", 30.59).putExtra("fromY", 114.30).putExtra("toX", 39.90).putExtra("toY", 116.40));
		BaiduMap map = ((MapView) gps.findViewById(R.id.line_gps)).getMap();
		// The overlays come in the order they were added: start marker, end marker, then the
		// polyline joining them.
		assertEquals(3, map.getOverlays().size());
		Marker start = (Marker) map.getOverlays().get(0), end = (Marker) map.getOverlays().get(1);
		at(start.getPosition(), 30.59, 114.30);
		assertEquals(R.drawable.beginning, start.getIconResource());
		at(end.getPosition(), 39.90, 116.40);
		assertEquals(R.drawable.end, end.getIconResource());
		Polyline line = (Polyline) map.getOverlays().get(2);
		at(line.getPoints().get(0), 30.59, 114.30);
		at(line.getPoints().get(1), 39.90, 116.40);
		at(map.getMapStatus().target, 30.59, 114.30);
		// started with no places: no map, and pausing and closing it do not crash
		Robolectric.buildActivity(LineGpsActivity.class, new Intent(app(), LineGpsActivity.class)).setup().pause().stop().destroy();
	}
}
