/*
 * Lets the user publish or edit a carpool entry, either as a driver (type 1) or as a passenger
 * (type 2). Each onResume rebinds the widgets from the view inflated in onCreateView, rebuilds the
 * shared time picker in AppHolder and wires the listeners. When a carpool id is saved in the
 * "User" preferences, it also calls loadData to fill the form from the server. The submit button
 * leads to pushData, which checks the fields for the current type and posts them with the stored
 * user id, name and token. A successful reply saves the returned id and switches MainActivity to
 * fragment 2. The listeners, loadData and pushData all share the type and carPoolId fields.
 */
package com.pririren.bus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pririren.bus.MainActivity;
import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.time.TimePickerView;
import com.pririren.bus.ui.LoginActivity;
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

public class CarpoolReleaseFragment extends BackHandledFragment {

	/**
	 * Root view inflated in onCreateView; findViews looks up every widget through it, so it must
	 * be set before onResume runs.
	 */
	private View carpoolReleaseView = null;

	/** 返回按钮 */
	private Button btnBack;
	/** 拼车按钮 */
	private Button btnNext;
	/** 拼车发布标题 */
	private TextView tvTitle;
	/** 发布按钮 */
	private Button btnSubmit;

	// 车主和乘客
	private TextView tvCarUser, tvPassenger;
	// 车主和乘客布局
	private LinearLayout carUserLin, PassengerLin;

	// 时间
	private TextView tvBeginTime;
	// 输入框
	private EditText beginAddressEdit, endAddressEdit, phoneEdit, carClassEdit, driverPriceEdit, driverSeatEdit,
			passengerPriceEdit, passengerSeatEdit, aboutEdit;

	// SharedPreferences
	private SharedPreferences sharedPreferences;
	/**
	 * Tapping it closes the keyboard, and closeKeyboard uses its window token to hide the soft
	 * input.
	 */
	private ScrollView carpoolScrool;

	/**
	 * One client taken from ZApplication and used for both the load and the publish request.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	/**
	 * 1 selects the driver form and 2 the passenger form. It is set by the two tab listeners and
	 * by loadData, and pushData sends it as the type parameter.
	 */
	private int type = 1;
	/**
	 * findViews always overwrites this with the saved carpoolingId, or an empty string when none
	 * is saved. The later server replies update it, and pushData sends it as the id parameter.
	 */
	private String carPoolId = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		carpoolReleaseView = inflater.inflate(R.layout.fragment_carpool_release, null);
		// This "User" file holds the login data (userId, name, token, pwd) and the saved
		// carpoolingId that the rest of the class reads.
		sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		return carpoolReleaseView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views and listeners are rebound on every resume. Each return to this fragment therefore
		// builds a new time picker and, when an id is saved, starts a new server load.
		findViews();
	}

	/** 绑定控件 */
	private void findViews() {
		btnBack = (Button) carpoolReleaseView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("<返回");
		btnNext = (Button) carpoolReleaseView.findViewById(R.id.btn_next);
		btnNext.setText("拼车 >");
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) carpoolReleaseView.findViewById(R.id.tv_title); // 拼车发布标题
		tvTitle.setText("拼车发布");
		btnSubmit = (Button) carpoolReleaseView.findViewById(R.id.carpool_release_okbtn);

		// 车主和乘客
		tvCarUser = (TextView) carpoolReleaseView.findViewById(R.id.carpool_release_driver);
		tvPassenger = (TextView) carpoolReleaseView.findViewById(R.id.carpool_release_passenger);
		carUserLin = (LinearLayout) carpoolReleaseView.findViewById(R.id.carpool_release_driver_lin);
		PassengerLin = (LinearLayout) carpoolReleaseView.findViewById(R.id.carpool_release_passenger_lin);

		// 时间
		tvBeginTime = (TextView) carpoolReleaseView.findViewById(R.id.carpool_release_begin_time);
		// 输入框
		beginAddressEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_begin_address);
		endAddressEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_end_address);
		phoneEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_phone);
		carClassEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_carclass);
		driverPriceEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_driver_price);
		driverSeatEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_driver_seat);
		passengerPriceEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_passenger_price);
		passengerSeatEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_passenger_seat);
		aboutEdit = (EditText) carpoolReleaseView.findViewById(R.id.carpool_release_about);

		carpoolScrool = (ScrollView) carpoolReleaseView.findViewById(R.id.carpool_release_scroll);

		// AppHolder.pvTime is a static picker. Replacing it here points its listener at this
		// fragment's tvBeginTime. It opens at the current time, does not wrap around and can be
		// cancelled.
		AppHolder.pvTime = new TimePickerView(getActivity(), TimePickerView.Type.ALL);
		AppHolder.pvTime.setTime(new Date());
		AppHolder.pvTime.setCyclic(false);
		AppHolder.pvTime.setCancelable(true);
		AppHolder.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// The chosen date is shown through getTime, so the field holds minutes but no
				// seconds.
				tvBeginTime.setText(getTime(date));
			}
		});
		// 添加各控件监听事件
		initLinsten();

		// An empty string means nothing has been saved yet, so the form stays blank; any non-empty
		// id triggers loadData.
		carPoolId = sharedPreferences.getString("carpoolingId", "");
		if (carPoolId.length() > 0) {
			loadData();
		}

	}

	/** 添加控件监听事件 */
	private void initLinsten() {
		// 点击"<返回"按钮监听事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).changeFragment(2);
			}
		});

		// 发布按钮
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Submit goes ahead only when the stored pwd is longer than 10 characters;
					// otherwise LoginActivity opens and nothing is sent.
					String pwd = sharedPreferences.getString("pwd", "");
					if (pwd.length() > 10) {
						pushData();
					} else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {

				}

			}
		});
		// 车主监听
		tvCarUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Driver tab: it highlights itself, greys the passenger tab and shows only the
				// driver section. pushData reads this type to pick which fields to check.
				type = 1;
				tvCarUser.setBackgroundResource(R.color.text_01a1ff);
				tvPassenger.setBackgroundResource(R.color.text_8c8c8c);
				carUserLin.setVisibility(View.VISIBLE);
				PassengerLin.setVisibility(View.GONE);
			}
		});
		// 乘客监听
		tvPassenger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passenger tab: the mirror of the driver listener, showing only the passenger
				// section.
				type = 2;
				tvPassenger.setBackgroundResource(R.color.text_01a1ff);
				tvCarUser.setBackgroundResource(R.color.text_8c8c8c);
				carUserLin.setVisibility(View.GONE);
				PassengerLin.setVisibility(View.VISIBLE);
			}
		});
		// 时间选择
		tvBeginTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before showing the shared picker.
				closeKeyboard();
				AppHolder.pvTime.show();
			}
		});
		// 点击屏幕，软键盘消失
		carpoolScrool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
			}
		});

	}

	/** 请求数据，发布拼车信息 */
	private void pushData() {
		// about is the only optional field; the literal text "null" is treated as empty.
		String carClass = "", price = "", seat = "", about = aboutEdit.getText().toString().trim();
		if (about == null || about.equals("null")) {
			about = "";
		}
		// The common fields are checked in the order from, to, time, phone. The first empty one
		// shows its toast and stops the submit.
		if (TextUtils.isEmpty(beginAddressEdit.getText().toString().trim())) {
			ToastUtils.ToastShortMessage(getActivity(), "出发地不允许为空");
			return;
		} else if (TextUtils.isEmpty(endAddressEdit.getText().toString().trim())) {
			ToastUtils.ToastShortMessage(getActivity(), "目的地不允许为空");
			return;
		} else if (TextUtils.isEmpty(tvBeginTime.getText().toString().trim())) {
			ToastUtils.ToastShortMessage(getActivity(), "出发时间不允许为空");
			return;
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			ToastUtils.ToastShortMessage(getActivity(), "联系电话不允许为空");
			return;
		}
		String beginAddress = beginAddressEdit.getText().toString().trim(), endAddress = endAddressEdit.getText()
				.toString().trim(), time = tvBeginTime.getText().toString().trim(), phone = phoneEdit.getText()
				.toString().trim();

		// Type 1 requires car type, price and seats from the driver section. Any other type
		// requires only price and seats from the passenger section and sends carType as an empty
		// string. Fields in the hidden section are ignored.
		if (type == 1) {
			if (TextUtils.isEmpty(carClassEdit.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getActivity(), "车型不允许为空");
				return;
			} else if (TextUtils.isEmpty(driverPriceEdit.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getActivity(), "单价不允许为空");
				return;
			} else if (TextUtils.isEmpty(driverSeatEdit.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getActivity(), "座位不允许为空");
				return;
			}
			carClass = carClassEdit.getText().toString().trim();
			price = driverPriceEdit.getText().toString().trim();
			seat = driverSeatEdit.getText().toString().trim();
		} else {
			if (TextUtils.isEmpty(passengerPriceEdit.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getActivity(), "愿出油费不允许为空");
				return;
			} else if (TextUtils.isEmpty(passengerSeatEdit.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getActivity(), "需要座位不允许为空");
				return;
			}
			price = passengerPriceEdit.getText().toString().trim();
			seat = passengerSeatEdit.getText().toString().trim();
		}
		// Missing preference keys are sent as empty strings.
		String userId = sharedPreferences.getString("userId", "");
		String name = sharedPreferences.getString("name", "");
		String token = sharedPreferences.getString("token", "");

		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("customerName", name);
		params.put("token", token);
		params.put("id", carPoolId);
		params.put("type", type);
		params.put("from", beginAddress);
		params.put("to", endAddress);
		params.put("startTime", time);
		params.put("telephone", phone);
		params.put("carType", carClass);
		params.put("price", price);
		params.put("seatNum", seat);
		params.put("about", about);
		// onFailure covers both connection errors and non-2xx replies and shows the same generic
		// toast.
		mClient.post("https://bus.api.example/Customer/CustomerCarpoolingInfoEdit/editCarpoolingInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getActivity(), "服务器连接异常!");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							LLog.d("zzz", result);
							JSONObject response = new JSONObject(result);
							// Status 1 means success. Any other value, including a missing status
							// (which optInt reads as 0), shows the server's msg instead.
							if (response.optInt("status") == 1) {
								ToastUtils.ToastShortMessage(getActivity(), "发布成功");
								// The returned id is saved only when it is non-empty, so later
								// loads reuse it. The switch to fragment 2 happens either way.
								if (response.optString("carpoolingId", "").length() > 0) {
									carPoolId = response.optString("carpoolingId", "");
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("carpoolingId", carPoolId);
									editor.commit();
								}
								((MainActivity) getActivity()).changeFragment(2);
							} else {
								ToastUtils.ToastShortMessage(getActivity(), response.optString("msg"));
							}
						} catch (Exception e) {
							// A reply that is not valid JSON is only logged, and the user sees no
							// toast.
							e.printStackTrace();
						}
					}
				});
	}

	/** 加载信息 */
	private void loadData() {
		// Asks for the user's entry using the same credentials as pushData; no carpool id is sent.
		String userId = sharedPreferences.getString("userId", "");
		String name = sharedPreferences.getString("name", "");
		String token = sharedPreferences.getString("token", "");

		RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("customerName", name);
		params.put("token", token);
		mClient.post("https://bus.api.example/Customer/CustomerCarpoolingInfoEdit/carpoolingInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getActivity(), "服务器连接异常!");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							LLog.d("zzz", result);
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							if (status == 1) {
								// The entry comes as an object under "list". If it is missing or
								// not an object, the form is left unchanged.
								JSONObject carpool = response.optJSONObject("list");
								if (carpool != null) {
									int loadedType = carpool.optInt("type", 0);// 没有类型时不改当前表单

									if (loadedType != 0) {
										type = loadedType;
										carPoolId = carpool.optString("id", "");
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.putString("carpoolingId", carPoolId);
										editor.commit();
										(type == 1 ? tvCarUser : tvPassenger).performClick();// 显示对应的表单

										// Only the matching section is filled; the other section
										// keeps whatever text it already held.
										if (type == 1) {
											carClassEdit.setText(carpool.optString("carType", ""));
											driverPriceEdit.setText(carpool.optString("price", ""));
											driverSeatEdit.setText(carpool.optString("seatNum", ""));
										} else {
											passengerPriceEdit.setText(carpool.optString("price", ""));
											passengerSeatEdit.setText(carpool.optString("seatNum", ""));
										}
										beginAddressEdit.setText(carpool.optString("from", ""));
										endAddressEdit.setText(carpool.optString("to", ""));
										phoneEdit.setText(carpool.optString("telephone", ""));
										aboutEdit.setText(carpool.optString("about", ""));
										// startTime is shown exactly as the server sent it and is
										// not reformatted through getTime.
										tvBeginTime.setText(carpool.optString("startTime", ""));
									}
								}
							} else {
								ToastUtils.ToastShortMessage(getActivity(), response.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 时间格式化 */
	public static String getTime(Date date) {
		// A new formatter is built on each call and uses the device's default locale and time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/** 关闭软键盘 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Using the scroll view's token hides the keyboard no matter which field has focus.
		imm.hideSoftInputFromWindow(carpoolScrool.getWindowToken(), 0); // 隐藏键盘
	}

	@Override
	public boolean onBackPressed() {
		// Returns false, so this fragment never reports a back press as handled.
		return false;
	}

}
