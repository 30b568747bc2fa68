/*
 * Loads the signed-in customer's profile into editable fields and sends edits back to the server.
 * Both requests carry the id, name and token kept in the "User" shared preferences, built by
 * session(). findViews wires the listeners and then starts the load, so opening the screen always
 * triggers a fetch. Replies are JSON where status 1 means success; otherwise their msg is shown.
 */
package com.pririren.bus.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalActivity extends BaseActivity {
	private Button btnBack, btnNext, btnSubmit;
	private TextView tvTitle;
	private EditText edtUserName, edtIdNo, edtPhone;
	private SharedPreferences sharedPreferences;
	/**
	 * A single client shared through ZApplication.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
		// sharedPreferences must be set before findViews, because findViews starts the request
		// that reads it.
		findViews();
	}

	@Override
	protected void findViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("<返回");
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("个人资料");
		edtUserName = (EditText) findViewById(R.id.activity_personal_username);
		edtIdNo = (EditText) findViewById(R.id.activity_personal_idno);
		edtPhone = (EditText) findViewById(R.id.activity_personal_phone);
		btnSubmit = (Button) findViewById(R.id.activity_personal_submit);
		setListeners();
		initDatas();
	}

	private RequestParams session() {
		RequestParams params = new RequestParams();
		// Missing values are sent as empty strings rather than left out.
		params.put("customerId", sharedPreferences.getString("userId", ""));
		params.put("customerName", sharedPreferences.getString("name", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		return params;
	}

	@Override
	protected void initDatas() {
		// The handler is created on the UI thread, so AsyncHttpResponseHandler delivers these
		// callbacks there and the fields can be set directly.
		mClient.post("https://bus.example/customer/customerEdit/customerInfo", session(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "服务器连接异常!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					LLog.d("zzz", result);
					JSONObject response = new JSONObject(result);
					if (response.optInt("status") == 1) {
						// Profile fields sit under "list"; optString yields an empty string for
						// any missing field.
						JSONObject info = response.optJSONObject("list");
						edtUserName.setText(info.optString("customerName"));
						edtIdNo.setText(info.optString("idNo"));
						edtPhone.setText(info.optString("telephone"));
					} else {
						ToastUtils.ToastShortMessage(PersonalActivity.this, response.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String userName = edtUserName.getText().toString().trim();
				// Only the name is required; the ID number and phone may be empty.
				if (userName.length() < 1) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "姓名不允许为空");
					return;
				}
				final String phone = edtPhone.getText().toString().trim();
				RequestParams params = session();
				// Replaces the stored name that session() put in with the edited one.
				params.put("customerName", userName);
				params.put("idNo", edtIdNo.getText().toString().trim());
				params.put("telephone", phone);
				mClient.post("https://bus.example/customer/customerEdit/editCustomerInfo", params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器连接异常!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject response = new JSONObject(new String(responseBody));
							// The server message is shown whether or not the update succeeded; the
							// screen closes only on status 1.
							ToastUtils.ToastShortMessage(PersonalActivity.this, response.optString("msg"));
							if (response.optInt("status") == 1) {
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("username", userName);
								editor.putString("name", phone);
								editor.commit();
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
}
