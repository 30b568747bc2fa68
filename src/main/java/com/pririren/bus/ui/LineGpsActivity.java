/*
 * Shows a map centred on a start point, with start and end markers joined by a straight line. The
 * coordinates come from the extras fromX/fromY/toX/toY, where X is read as latitude and Y as
 * longitude. findViews does all setup in a fixed order: read extras, configure the map, add
 * markers, attach listeners, draw the line. The lifecycle methods forward to MapView only when
 * that setup ran.
 */
package com.pririren.bus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.pririren.bus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线导航
 */
public class LineGpsActivity extends BaseActivity {

	private Button btnBack, btnNext;
	private TextView tvTitle;
	private View carpoolMapView = null;

	MapView mMapView = null;
	BaiduMap mBaiduMap;

	BitmapDescriptor mCurrentMarker;

	private MyLocationConfiguration.LocationMode mCurrentMode;
	Marker mMarkerUser;
	Marker mMarkerCar;

	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true; // 是否首次定位

	// 出发点,与到达点坐标
	private double fromlatitude;
	private double fromLongitude;
	private double tolatitude;
	private double toLongitude;

	/**
	 * 线路对象
	 */
	private Polyline mPolyline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized with the application context before inflating a layout
		// that contains a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_line_gps);
		findViews();
	}

	@Override
	protected void findViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("<返回");
		btnBack.setVisibility(View.VISIBLE);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setText("<返回");
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("路线导航");

		Bundle extras = getIntent().getExtras();
		// Without extras the method returns here. No map is configured, no listeners are attached
		// so the back button does nothing, and mMapView stays null, which the lifecycle guards
		// rely on.
		if (extras != null) {
			try {
				// A missing key makes getDouble return 0.0, so that coordinate becomes 0.
				fromLongitude = extras.getDouble("fromY");
				fromlatitude = extras.getDouble("fromX");
				toLongitude = extras.getDouble("toY");
				tolatitude = extras.getDouble("toX");
			} catch (Exception e) {

			}

		} else {
			return;
		}
		// 地图模块
		mMapView = (MapView) findViewById(R.id.line_gps);
		mBaiduMap = mMapView.getMap();
		// 普通地图类型
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.showZoomControls(false);
		// 将地图移动到指定位置
		// 定义地图状态
		LatLng point = new LatLng(fromlatitude, fromLongitude);
		// The view is centred on the start point at zoom level 8, so a distant end point may lie
		// outside the visible area.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(8).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// 标记摆上去
		addCarAddress(fromlatitude, fromLongitude);
		addEndAddress(tolatitude, toLongitude);

		setListeners();

		// addLine needs mBaiduMap, which is assigned above, so it must stay after the map setup.
		addLine();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {// 没有传入坐标时没有地图
			mMapView.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LineGpsActivity.this.finish();
			}
		});

	}

	/**
	 * 画线
	 */
	private void addLine() {
		LatLng fromPoint = new LatLng(fromlatitude, fromLongitude);
		LatLng toPoint = new LatLng(tolatitude, toLongitude);

		List<LatLng> points = new ArrayList<LatLng>();
		points.add(fromPoint);
		points.add(toPoint);
		// The list holds only two points, so the line is a single straight segment and does not
		// follow roads.
		OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0XAAFF0000).points(points);
		mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
	}

	/**
	 * 在地图上加上一个车位置
	 */
	private void addCarAddress(double x, double y) {
		// LatLng takes latitude first, so x must be the latitude and y the longitude.
		LatLng point = new LatLng(x, y);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.beginning);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

		// 在地图上添加Marker，并显示
		mMarkerCar = (Marker) mBaiduMap.addOverlay(option);
	}

	/**
	 * 在地图上加上一个终点
	 */
	private void addEndAddress(double x, double y) {
		// The arguments follow the same latitude-then-longitude order as addCarAddress.
		LatLng point = new LatLng(x, y);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.end);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

		// 在地图上添加Marker，并显示
		mMarkerCar = (Marker) mBaiduMap.addOverlay(option);
	}

	/**
	 * 删除车标
	 */
	private void removeCar() {
		// This removes whichever marker mMarkerCar currently references.
		mMarkerCar.remove();
	}

}
