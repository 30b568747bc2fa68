/*
 * Shows the order-confirmation screen for one bus trip. The trip details arrive as intent extras,
 * the rider picks a ticket count between 1 and the remaining seats, and the total is recomputed
 * from the unit price on each change. Submitting posts the order with the stored user id, name and
 * token; a status of 1 opens OrderPaySure with the server's order number and amounts, and any
 * other status shows the server message. The navigation SDK is started when external storage is
 * mounted, so the navigation icon can plan a route from the rider's current position in AppHolder
 * to the boarding point. The static activityList is shared state: this screen adds itself in
 * findViews and leaves in onDestroy, and the route listener reads it to avoid opening a second
 * guide screen.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.pririren.bus.R;
import com.pririren.bus.dialog.CostomHintDialog;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderPay extends BaseActivity {
	private Button btnBack,btnNext;
	private TextView tvTitle;
	private TextView tvStartTime;
	private TextView tvSumPrice,tvFrom,tvTo;
	private TextView tvBeginAddress,tvEndAddress,tvPhone,tvReduce,tvAdd,tvNum;
	private Button btnSubmit;
	private ImageView imgNavigation,imgTravelAround;
	private int price;
	private String startDate,startTime,orderMoney,from,to,busId,routeTimeId,routeId,beginAddress,endAddress,phone;
	private String longitude,latitude;
	private int needPay;
	/**
	 * Ticket count chosen by the rider, kept between 1 and surplusNum by the minus and plus
	 * handlers and sent as num when ordering.
	 */
	private int num = 1;
	/**
	 * Defaults to 1 when the extra is missing, which leaves the plus button unable to raise num.
	 */
	private int surplusNum=1;//本次旅游剩余票数
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * User prefs: pwd decides whether the user counts as logged in, and userId, name and token go
	 * into the order request.
	 */
	private SharedPreferences sharedPreferences;
	private EditText etAbout;
	/**
	 * Holds the chosen coupon; onCreate blanks couponId and couponName every time this screen
	 * opens.
	 */
	private SharedPreferences couponShared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		
		sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
		couponShared = getSharedPreferences("couponShared", Activity.MODE_PRIVATE);
		// Clears any coupon chosen on an earlier visit; commit writes synchronously before the
		// views are built.
		SharedPreferences.Editor couponEditor=couponShared.edit();
		couponEditor.putString("couponId", "");
		couponEditor.putString("couponName", "");
		couponEditor.commit();
		
		findViews();
		
	}

	@Override
	protected void findViews() {
		// Registers this screen in the shared activityList; onDestroy removes it again.
		activityList.add(this);
		// Navigation is initialised only when the app folder could be set up on mounted external
		// storage, since the SDK is given that path.
		if (initDirs()) {
			initNavi();
		}
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("<返回");
		btnBack.setVisibility(View.VISIBLE);
		
		btnNext=(Button)findViewById(R.id.btn_next);
		btnNext.setText("<返回");
		btnNext.setVisibility(View.INVISIBLE);
		
		tvTitle=(TextView)findViewById(R.id.tv_title);
		tvTitle.setText("订单确认");
		
		btnSubmit=(Button)findViewById(R.id.order_pay_submit);
		tvStartTime=(TextView)findViewById(R.id.oirder_pay_start_time);
		tvSumPrice=(TextView)findViewById(R.id.oirder_pay_sumprice);
		
		tvFrom=(TextView)findViewById(R.id.oirder_pay_from);
		tvTo=(TextView)findViewById(R.id.oirder_pay_to);
		
		tvReduce=(TextView)findViewById(R.id.oirder_pay_start_reduce);
		tvAdd=(TextView)findViewById(R.id.oirder_pay_start_add);
		tvNum=(TextView)findViewById(R.id.oirder_pay_num);
		
		tvBeginAddress=(TextView)findViewById(R.id.oirder_pay_begin_address);
		tvEndAddress=(TextView)findViewById(R.id.oirder_pay_end_address);
		tvPhone=(TextView)findViewById(R.id.oirder_pay_drive_phone);
		imgNavigation=(ImageView)findViewById(R.id.order_pay_navigation);
		imgTravelAround=(ImageView)findViewById(R.id.order_pay_travel_around);
		
		etAbout=(EditText)findViewById(R.id.oirder_pay_about);
		// All trip data comes from the launching intent; missing string keys fall back to empty
		// strings and surplusNum falls back to 1.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			try{
				orderMoney=bundle.getString("price","");
			 	from=bundle.getString("from", "");
				to=bundle.getString("to", "");
			 	startTime=bundle.getString("startTime", "");
			 	surplusNum=bundle.getInt("surplusNum", 1);
			 	startDate=bundle.getString("startDate", "");
			 	busId=bundle.getString("busId", "");
			 	routeId=bundle.getString("routeId", "");
			 	routeTimeId=bundle.getString("routeTimeId", "");
			 	beginAddress=bundle.getString("beginAddress","" );
			 	endAddress=bundle.getString("endAddress","" );
			 	phone=bundle.getString("phone", "");
			 	longitude=bundle.getString("longitude","" );
			 	latitude=bundle.getString("latitude", "");
			 	
			 	LLog.d("经纬度", longitude+"||"+latitude);
			}catch(Exception e){
				
			}
			
			tvStartTime.setText(startDate+" "+startTime);
			tvSumPrice.setText(orderMoney);
			tvFrom.setText(from);
			tvTo.setText(to);
			tvBeginAddress.setText(beginAddress);
			tvEndAddress.setText(endAddress);
			tvPhone.setText(phone);
			tvNum.setText(num+"");
			// Listeners are attached only inside this branch, so without extras the buttons have
			// no handlers.
			setListeners();
		}
		
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvReduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lower bound is 1 ticket; the total is recomputed from the unit price orderMoney,
				// e.g. going from 3 to 2 tickets at 25.5 shows 51.00.
				if (num>1) {
					num--;
					tvNum.setText(num+"");
					tvSumPrice.setText(sumPrice(num, Double.parseDouble(orderMoney)));
				}else {
					ToastUtils.ToastShortMessage(OrderPay.this, "票数最低1张");
				}
			}
		
		});
		
		tvAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Upper bound is the remaining seat count surplusNum.
				if (num<surplusNum) {
					num++;
					tvNum.setText(num+"");
					tvSumPrice.setText(sumPrice(num, Double.parseDouble(orderMoney)));
				}else {
					ToastUtils.ToastShortMessage(OrderPay.this, "车票数不能大于剩余车票");
				}
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stored password longer than 10 characters is taken as a logged-in session;
				// otherwise the login screen opens and no order is sent.
				String userPwd=sharedPreferences.getString("pwd", "");
				if(userPwd.length()>10){
					buildOrder();
				}else{
					Intent intent=new Intent(OrderPay.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		imgNavigation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateStartAddress();
			}
		});
		
		imgTravelAround.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the destination city on to TravelAroundActivity.
				Intent intent=new Intent(OrderPay.this,TravelAroundActivity.class);
				intent.putExtra("city", to);
				startActivity(intent);
			}
		});
		
		tvPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the driver's number in the dialer; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Multiplies the count by the unit price and keeps two decimals, e.g. sumPrice(3, 25.5)
	 * returns "76.50".
	 */
	private String sumPrice(int num,double price){
		// 总价保留两位小数
		return String.format("%.2f", num * price);
	}
	/**
	 * Sends the order for the current num and remark, reading customer identity and token from the
	 * User prefs at call time. The submit button is re-enabled in both onFailure and onSuccess,
	 * whatever the outcome.
	 */
	private void buildOrder(){
		
		String customerId=sharedPreferences.getString("userId", "");
		String customerName=sharedPreferences.getString("name", "");
		String token=sharedPreferences.getString("token", "");
		
		RequestParams params=new RequestParams();
		params.put("customerId", customerId);
		params.put("customerName", customerName);
		params.put("token", token);
		params.put("busId", busId);
		params.put("routeId", routeId);
		params.put("routeTimeId",routeTimeId);
		params.put("num", num);
		params.put("startTime", startTime);
		params.put("startDate", startDate);
		params.put("about", etAbout.getText().toString().trim());
		btnSubmit.setEnabled(false);// 等到回复再能提交, 不重复下单
		mClient.post("https://bus.example/Customer/Order/pay", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						btnSubmit.setEnabled(true);
						ToastUtils.ToastShortMessage(OrderPay.this,
								"服务器连接异常!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						btnSubmit.setEnabled(true);
						// new String decodes the body with the platform default charset.
						String response=new String(responseBody);
						try{
							LLog.d("zzz", response);
							JSONObject jsonObj=new JSONObject(response);
							// optInt returns 0 when status is missing or not a number, which falls
							// into the error branch.
							int status=jsonObj.optInt("status");
							
							if(status==1){
								// After a successful order the submit button is rewired: later
								// taps show a confirmation dialog, and only the 继续购买 choice calls
								// buildOrder again with the current count.
								btnSubmit.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										CostomHintDialog.Builder builder = new CostomHintDialog.Builder(OrderPay.this);
										builder.setMessage("您已购买过本次车票，是否继续购买？");
										builder.setTitle("提示");
										builder.setPositiveButton("继续购买",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														buildOrder();
													}
												});

										builder.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
									}
								});
								
								// The server's list object supplies orderNo, orderMoney, num,
								// payMoney and about; payOldMoney is the locally computed total,
								// while the coupon and discount fields start empty with orderState
								// 0.
								JSONObject jsonList=jsonObj.optJSONObject("list");
								Intent intent=new Intent(OrderPay.this, OrderPaySure.class);
								intent.putExtra("orderNo", jsonList.optString("orderNo"));
								intent.putExtra("orderMoney", jsonList.optString("orderMoney"));
								intent.putExtra("from", from);
								intent.putExtra("to", to);
								intent.putExtra("beginAddress", beginAddress);
								intent.putExtra("endAddress", endAddress);
								intent.putExtra("phone", phone);
								intent.putExtra("startTime", startDate+" "+startTime);
								intent.putExtra("num",jsonList.optString("num"));
								intent.putExtra("couponsMoney", "");
								intent.putExtra("payMoney", jsonList.optString("payMoney"));
								intent.putExtra("payOldMoney", sumPrice(num, Double.parseDouble(orderMoney)));
								intent.putExtra("discountMoney", "");
								intent.putExtra("orderState", "0");
								intent.putExtra("about", jsonList.optString("about"));
								intent.putExtra("longitude", longitude);
								intent.putExtra("latitude", latitude);
								startActivity(intent);
								
							}else{
								// On any other status the server's msg is shown as is.
								String msg=jsonObj.optString("msg");
								ToastUtils.ToastShortMessage(OrderPay.this, msg);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
	}
	
	
	

 /**
  * Extra key under which onJumpToNavigator passes the start node to the guide screen.
  */
 public static final String ROUTE_PLAN_NODE = "routePlanNode";
 public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
 public static final String RESET_END_NODE = "resetEndNode";
 public static final String VOID_MODE = "voidMode";

 	/**
 	 * Folder name under external storage, handed to BaiduNaviManager.init together with
 	 * mSDCardPath.
 	 */
 	private static final String APP_FOLDER_NAME = "com.pririren.bus";
	private String mSDCardPath = null;
	/**
	 * Static, so shared by every activity in the process; onJumpToNavigator scans it for an open
	 * guide screen.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Returns false when storage is not mounted or creating the folder throws; otherwise true once
	 * the folder exists or mkdir has been called.
	 */
	private boolean initDirs() {
	mSDCardPath = getSdcardDir();
	if (mSDCardPath == null) {
	return false;
	}
	File f = new File(mSDCardPath, APP_FOLDER_NAME);
	if (!f.exists()) {
	try {
	f.mkdir();
	} catch (Exception e) {
	e.printStackTrace();
	return false;
	}
	}
	return true;
	}

	/**
	 * Posts the toast to the UI thread so it can be called from any thread.
	 */
	public void showToastMsg(final String msg) {
	this.runOnUiThread(new Runnable() {

	@Override
	public void run() {
	Toast.makeText(OrderPay.this, msg, Toast.LENGTH_SHORT).show();
	}
	});
	}

	/**
	 * Starts the SDK with the storage path set by initDirs, which must run first. Only initSuccess
	 * acts, by applying initSetting; the key-check result is stored in authinfo.
	 */
	private void initNavi() {
	BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
	new BaiduNaviManager.NaviInitListener() {
	@Override
	public void onAuthResult(int status, String msg) {
	// Status 0 is treated as a successful key check.
	if (0 == status) {
	authinfo = "key校验成功!";
	} else {
	authinfo = "key校验失败, " + msg;
	}
	OrderPay.this.runOnUiThread(new Runnable() {

	@Override
	public void run() {
	}
	});
	}

	@Override
	public void initSuccess() {
	initSetting();
	}

	@Override
	public void initStart() {
	}

	@Override
	public void initFailed() {
	}
	}, null, ttsHandler, null);
	}

	/**
	 * Returns null when external storage is not mounted, which makes initDirs skip navigation
	 * setup.
	 */
	private String getSdcardDir() {
	if (Environment.getExternalStorageState().equalsIgnoreCase(
	Environment.MEDIA_MOUNTED)) {
	return Environment.getExternalStorageDirectory().toString();
	}
	return null;
	}

	/**
	 * Runs only after the SDK reports a successful init.
	 */
	private void initSetting() {
	// 日夜模式
	BNaviSettingManager
	.setDayNightMode(2);
	// 是否开启路况
	BNaviSettingManager
	.setShowTotalRoadConditionBar(1);
	// 设置语音播报模式
	BNaviSettingManager
	.setVoiceMode(1);
	// 省电模式
	BNaviSettingManager
	.setPowerSaveMode(2);
	// 实时路况条
	BNaviSettingManager
	.setRealRoadCondition(1);
	    }
	/**
	 * Passed to init as the TTS handler; every message falls through to default and is ignored.
	 */
	private Handler ttsHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	switch (msg.what) {
	default:
	break;
	}
	}
	};

	private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

	@Override
	public void playEnd() {
	}

	@Override
	public void playStart() {
	}
	};

	/**
	 * Plans a route from the rider's position held in AppHolder to this trip's boarding
	 * coordinates, both given as BD09LL. Empty or malformed longitude or latitude extras make
	 * parseDouble throw, which is caught and shown as a failure toast.
	 */
	public void navigateStartAddress() {
		ToastUtils.toastError(this, "开启导航");
		try {
			BNRoutePlanNode sNode = new BNRoutePlanNode(AppHolder.longitude,
					AppHolder.latitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
			BNRoutePlanNode eNode = new BNRoutePlanNode(Double
					.parseDouble(longitude), Double.parseDouble(latitude), "",
					null, BNRoutePlanNode.CoordinateType.BD09LL);

			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);

			   // The listener keeps sNode and forwards it to the guide screen when the SDK jumps
			   // to navigation.
			   BaiduNaviManager.getInstance().launchNavigator(this, list,
				1, true, new DemoRoutePlanListener(sNode));
			}
		} catch (Exception e) {
			ToastUtils.toastError(this, "开启导航失败,请稍后再试!");
		}
	}

    String authinfo = null;
	/**
	 * Receives the route-plan result: on success it opens BNDemoGuideActivity with the start node,
	 * and on failure it shows a toast.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

	private BNRoutePlanNode mBNRoutePlanNode = null;

	public DemoRoutePlanListener(BNRoutePlanNode node) {
	mBNRoutePlanNode = node;
	}

	@Override
	public void onJumpToNavigator() {
	// 导航页已打开时不再重复打开
	for (Activity ac : activityList) {

	// Matches by class-name suffix, and only among activities registered in activityList.
	if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

	return;
	}
	}
	Intent intent = new Intent(OrderPay.this,
	BNDemoGuideActivity.class);
	Bundle bundle = new Bundle();
	bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
	intent.putExtras(bundle);
	startActivity(intent);
	}

	@Override
	public void onRoutePlanFailed() {
		Toast.makeText(OrderPay.this, "算路失败", Toast.LENGTH_SHORT).show();
	}

	}
	 
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState");
            return 1;
        }

        @Override
        public void phoneHangUp() {
            // 电话挂断
            Log.e("test_TTS", "phoneHangUp");
        }

        @Override
        public void phoneCalling() {
            // 电话接听
            Log.e("test_TTS", "phoneCalling");
        }

        @Override
        public void pauseTTS() {
            // 暂停播放
            Log.e("test_TTS", "pauseTTS");
        }

        @Override
        public void resumeTTS() {
            // 继续播放
            Log.e("test_TTS", "resumeTTS");
        }

        @Override
        public void stopTTS() {
            // 停止播放
            Log.e("test_TTS", "stopTTS");
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt);
            return 1;
        }

        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
        }

        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer");
        }

    };

}
