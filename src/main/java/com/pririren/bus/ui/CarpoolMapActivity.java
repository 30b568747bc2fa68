/*
 * Tracks a carpool vehicle on a Baidu map by polling its position from the server. When the intent
 * has extras, a daemon Timer fires a task at an interval stored in preferences. The task posts a
 * message to a main-thread Handler, which calls initDatas to send carpoolingId to the server. A
 * successful reply stores the longitude and latitude and calls GPS. GPS recentres the map on the
 * first fix after each resume and redraws the car marker every time. The timer is cancelled on
 * destroy, on the back button and on the system back key.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.baidu.mapapi.model.LatLng;
import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 车辆定位页面
 */

public class CarpoolMapActivity extends BaseActivity {

	private View carpoolMapView = null;

	private Button btnBack, btnNext;
	private TextView tvTitle;

	MapView mMapView = null;
	// 定位相关
	public BaseActivity.MyLocationListenner myListener = new BaseActivity.MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	BaiduMap mBaiduMap;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	boolean isFirstLoc = true;// 是否首次定位
	private String carpoolingId = "";
	Marker mMarkerCar;
	Marker mMarkerUser;
	Timer timer = new Timer(true);// 定时器
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialised before the layout containing the MapView is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_carpool_map);
		sharedPreferences = this.getSharedPreferences("User", Activity.MODE_PRIVATE);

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
		tvTitle.setText("定位车辆");

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.showZoomControls(false);
		// 获取传过来的值
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			try {
				carpoolingId = extras.getString("carpoolingId");
			} catch (Exception e) {
			}
			// 定时器
			timer.schedule(task, 0, sharedPreferences.getInt("locationTime", 3000)); // 获取定位间隔时间
			setListeners();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes the next fix after returning to the page recentre the map.
		first = true;
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void initDatas() {

		RequestParams params = new RequestParams();
		params.put("carpoolingId", carpoolingId);
		mClient.post("http://bus.example/Customer/Location/returnLocation", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(CarpoolMapActivity.this.getApplicationContext(), "服务器连接异常!");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject response = new JSONObject(result);
					if (response.optInt("status") == 1) {
						// Missing coordinate keys give NaN from optDouble.
						longitude = response.optDouble("longitude");
						latitude = response.optDouble("latitude");
						GPS();
					} else {
						ToastUtils.ToastShortMessage(CarpoolMapActivity.this, response.optString("msg"));
					}
				} catch (Exception e) {
					ToastUtils.ToastShortMessage(CarpoolMapActivity.this, "服务器连接异常!");
				}

			}
		});

	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling here and again in onDestroy does no harm, since Timer.cancel may be
				// called more than once.
				timer.cancel();
				CarpoolMapActivity.this.finish();

			}
		});
	}

	private boolean first = true;
	private double longitude;// 经度
	private double latitude;// 纬度
	/**
	 * Created while the activity is built on the main thread, so initDatas and the map updates run
	 * there rather than on the Timer's thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initDatas();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 间隔时间
	TimerTask task = new TimerTask() {
		// Runs on the Timer's background thread and only passes a what=1 message to the handler.
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * 推出页面取消定时器
	 */
	@Override
	public void onBackPressed() {
		timer.cancel();
		super.onBackPressed();
	}

	/**
	 * GPS定位
	 */
	private void GPS() {
		if (first) {
			first = false;
			removeCar();// 回到本页后的第一次定位也先去掉旧的车标
			// 默认地图位置
			LatLng ll = new LatLng(latitude, longitude);
			// Zoom level 14 is applied only on this first centring; later fixes keep the user's
			// current view.
			MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		} else {
			removeCar();
		}
		// Runs on both branches, so one marker is added for each successful reply.
		addCarAddress(latitude, longitude);
	}

	/**
	 * 添加车辆图标
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void addCarAddress(double latitude, double longitude) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.car);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mMarkerCar = (Marker) mBaiduMap.addOverlay(option);
	}

	/**
	 * 移除车辆
	 */
	private void removeCar() {
		if (mMarkerCar != null) {
			// clear removes every overlay on the map, not just the car marker. Because mMarkerCar
			// is never reset, once a car has been drawn every later fix clears the whole map.
			mBaiduMap.clear();
		}
	}

}
