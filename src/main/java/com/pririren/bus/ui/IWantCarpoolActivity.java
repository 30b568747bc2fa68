/*
 * Collects a carpool request (start city, destination, departure time, name and phone) and posts
 * it with the user id, login name and token stored in the "User" preferences. The form is
 * prefilled from those preferences and from intent extras. The two city fields open CityList for a
 * result, and the time field opens an hour-minute picker. That picker is shared through
 * AppHolder.pvTime, so this screen installs its own picker in findViews and puts the previous one
 * back in onDestroy. Submission is checked locally first, and the server's status field decides
 * whether the screen closes.
 */
package com.pririren.bus.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.citylist.CityList;
import com.pririren.bus.time.TimePickerView;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我要发布拼车信息
 */
public class IWantCarpoolActivity extends BaseActivity {

	private Button btnBack, btnNext, btnSubmit;
	private TextView tvTitle;
	/**
	 * One client is shared app-wide through ZApplication rather than created per screen.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private TextView beginCityView;
	private TextView endCityView;
	private TextView beginTimeView;
	private EditText editPhone, editUserName;

	/**
	 * Holds whichever city view should receive the CityList result. A click handler sets it just
	 * before starting CityList, and onActivityResult reads it.
	 */
	private TextView cityView;
	private SharedPreferences sharedPreferences;
	/**
	 * Field initializers run when the activity object is built, before findViews replaces
	 * AppHolder.pvTime, so this still holds the picker of the screen underneath.
	 */
	private TimePickerView lastPvTime = AppHolder.pvTime;// 打开本页前那一页的时间选择器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i_want_carpool);
		sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);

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
		tvTitle.setVisibility(View.INVISIBLE);

		btnSubmit = (Button) findViewById(R.id.carpool_release_okbtn);

		beginCityView = (TextView) findViewById(R.id.carpool_release_begin_address);
		endCityView = (TextView) findViewById(R.id.carpool_release_end_address);
		beginTimeView = (TextView) findViewById(R.id.carpool_release_begin_time);

		editPhone = (EditText) findViewById(R.id.carpool_release_phone);
		editUserName = (EditText) findViewById(R.id.carpool_release_name);

		// 小时分钟选择器
		AppHolder.pvTime = new TimePickerView(IWantCarpoolActivity.this, TimePickerView.Type.HOURS_MINS);
		// 初始化当前时间
		AppHolder.pvTime.setTime(new Date());
		AppHolder.pvTime.setCyclic(false);
		AppHolder.pvTime.setCancelable(true);
		// The default shown time is now, in the same 24-hour format as getTime (for example
		// 14:05). The extras below may overwrite it.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		beginTimeView.setText(df.format(new Date()));
		// 时间选择后回调

		AppHolder.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				beginTimeView.setText(IWantCarpoolActivity.getTime(date));
			}
		});
		// LoginActivity saves the phone number under "name" and the customer name under
		// "username", which is why the phone field reads "name".
		editPhone.setText(sharedPreferences.getString("name", ""));
		editUserName.setText(sharedPreferences.getString("username", ""));
		// 从传入的参数填充出发城市、到达城市和出发时间
		Bundle extras = getIntent().getExtras();
		// With no extras, extras is null and the first getString throws. The catch then leaves the
		// views as set above.
		try {
			beginCityView.setText(extras.getString("beginCity"));
			endCityView.setText(extras.getString("endCity"));
			beginTimeView.setText(extras.getString("beginData"));
		} catch (Exception e) {

		}

		setListeners();
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void onDestroy() {
		// The saved picker is restored before super so the returning screen shows its own picker
		// again.
		AppHolder.pvTime = lastPvTime;// 关闭后返回的那一页又用回它自己的选择器
		super.onDestroy();
	}

	/**
	 * 输出时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {// 可根据需要自行截取数据显示
		// The format uses 24-hour time with zero padding, so 9:05 PM becomes "21:05".
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IWantCarpoolActivity.this.finish();

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: start city, destination, then name. The first empty one
				// shows a toast and stops. The phone field is never checked.
				if (beginCityView.getText().toString().trim().length() < 1) {
					ToastUtils.ToastShortMessage(IWantCarpoolActivity.this, "出发城市不允许为空");
				} else if (endCityView.getText().toString().trim().length() < 1) {
					ToastUtils.ToastShortMessage(IWantCarpoolActivity.this, "到达城市不允许为空");
				} else if (editUserName.getText().toString().trim().length() < 1) {
					ToastUtils.ToastShortMessage(IWantCarpoolActivity.this, "姓名不允许为空");

				} else {
					pushData();
				}
			}
		});

		beginCityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target view must be recorded before launching, because the result arrives
				// later in onActivityResult.
				cityView = beginCityView;
				Intent it = new Intent(IWantCarpoolActivity.this, CityList.class);
				startActivityForResult(it, 1);
			}
		});
		endCityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityView = endCityView;
				Intent it = new Intent(IWantCarpoolActivity.this, CityList.class);
				startActivityForResult(it, 2);
			}
		});
		beginTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the picker installed in findViews for as long as this screen is alive.
				// Its listener writes the chosen time into beginTimeView.
				AppHolder.pvTime.show();
			}
		});

	}

	private void pushData() {
		// These preferences are written by LoginActivity. Without a prior login all three are
		// empty strings and are sent as-is.
		String userId = sharedPreferences.getString("userId", "");
		String name = sharedPreferences.getString("name", "");
		String token = sharedPreferences.getString("token", "");
		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		// customerName takes the stored "name" preference (the login phone). The typed name goes
		// separately as "name".
		params.put("customerName", name);
		params.put("token", token);
		params.put("from", beginCityView.getText().toString().trim());
		params.put("to", endCityView.getText().toString().trim());
		params.put("startTime", beginTimeView.getText().toString().trim());
		params.put("name", editUserName.getText().toString().trim());
		params.put("telephone", editPhone.getText().toString().trim());
		mClient.post("https://api.example/Customer/Apply/editApply", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(IWantCarpoolActivity.this, "服务器连接异常!");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response body is decoded with the platform default charset.
				String result = new String(responseBody);
				try {
					LLog.d("zzz", result);
					JSONObject response = new JSONObject(result);
					// optInt gives 0 when status is missing, so that counts as failure. The
					// server's msg is shown either way, and only status 1 closes the screen.
					int status = response.optInt("status");
					if (status == 1) {
						ToastUtils.ToastShortMessage(IWantCarpoolActivity.this, response.optString("msg"));
						IWantCarpoolActivity.this.finish();
					} else {
						ToastUtils.ToastShortMessage(IWantCarpoolActivity.this, response.optString("msg"));
					}
				} catch (Exception e) {
					// A reply that is not valid JSON is only logged here, and the user sees no
					// message.
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 both write into cityView. Only result code 2 with non-null data
		// applies the "city" extra, and any other result leaves the field unchanged.
		if (data != null) {
			switch (resultCode) {
			case 2:
				cityView.setText(data.getStringExtra("city"));
				break;
			default:
				break;
			}
		}
	}

}
