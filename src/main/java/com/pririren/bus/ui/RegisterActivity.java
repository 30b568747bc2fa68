/*
 * Collects phone, name, password, confirmation and SMS code, checks them locally, and submits a
 * registration request. The code button calls sendCode, which is static and takes an Activity for
 * its toasts, so it is not tied to this screen. The register button checks the fields in a fixed
 * order and stops at the first failure with a toast. register() then hashes the password before
 * posting. The screen closes only when the reply's status is 1; otherwise the server's msg is
 * shown.
 */
package com.pririren.bus.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.MD5Util;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
	private Button btnBack, btnNext, btnGetCode, btnRegister;
	private TextView tvTitle;
	private EditText edtPhone, edtName, edtPwd, edtRePwd, edtCode;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// findViews also wires the listeners; initDatas has nothing to load here.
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
		tvTitle.setText("注册");
		edtPhone = (EditText) findViewById(R.id.edit_phone);
		edtName = (EditText) findViewById(R.id.edit_name);
		edtPwd = (EditText) findViewById(R.id.edit_pwd);
		edtRePwd = (EditText) findViewById(R.id.edit_repwd);
		edtCode = (EditText) findViewById(R.id.edt_code);
		btnGetCode = (Button) findViewById(R.id.getcode_btn);
		btnRegister = (Button) findViewById(R.id.btn_register);
		setListeners();
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = edtPhone.getText().toString().trim();
				// Only emptiness is checked; any non-blank text is sent as typed.
				if (phone.length() < 1) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "手机号不允许为空");
					return;
				}
				sendCode(RegisterActivity.this, phone, "1");
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = edtPhone.getText().toString().trim();
				String name = edtName.getText().toString().trim();
				// Values are trimmed, so leading or trailing spaces do not count toward the
				// six-character minimum.
				String pwd = edtPwd.getText().toString().trim();
				String repwd = edtRePwd.getText().toString().trim();
				String code = edtCode.getText().toString().trim();
				if (phone.length() < 1) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "手机号不允许为空");
					return;
				}
				if (name.length() < 1) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "姓名不允许为空");
					return;
				}
				// Two messages come from one check: "" gets the empty message, while "abc" (length
				// 3) gets the too-short one.
				if (pwd.length() < 6) {
					if (pwd.length() < 1) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "密码不允许为空");
					} else {
						ToastUtils.ToastShortMessage(getApplicationContext(), "密码长度不能少于6位");
					}
					return;
				}
				if (repwd.length() < 6) {
					if (repwd.length() < 1) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "确认密码不允许为空");
					} else {
						ToastUtils.ToastShortMessage(getApplicationContext(), "密码长度不能少于6位");
					}
					return;
				}
				// Compared only after both values pass the length check, so a mismatch always
				// involves two values of six or more characters.
				if (!repwd.equals(pwd)) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "确认密码与密码不一致");
					return;
				}
				if (code.length() < 1) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "验证码不允许为空");
					return;
				}
				// Reached only when every check above has passed.
				register(phone, name, pwd, code);
			}
		});
	}

	// 获取短信验证码 type 1: 注册, 2: 找回密码
	static void sendCode(final Activity activity, String phone, String type) {
		RequestParams params = new RequestParams();
		params.put("telephone", phone);
		params.put("type", type);
		ZApplication.getHttpClient().post("http://api.example/customer/customer/sendCode", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.ToastShortMessage(activity.getApplicationContext(), "服务器连接异常!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A reply that is not JSON throws inside the try and is only printed, with no
				// toast.
				try {
					JSONObject response = new JSONObject(new String(responseBody));
					if (response.optInt("status") == 1) {
						ToastUtils.ToastShortMessage(activity, "验证码已发送");
					} else {
						ToastUtils.ToastShortMessage(activity, response.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void register(String phone, String name, String pwd, String code) {
		RequestParams params = new RequestParams();
		params.put("telephone", phone);
		params.put("customerName", name);
		// Only the MD5Util.md5Run result is sent for the password, not the typed text.
		params.put("password", MD5Util.md5Run(pwd));
		params.put("code", code);
		mClient.post("https://api.example/customer/customer/register", params, new AsyncHttpResponseHandler() {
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
						ToastUtils.ToastShortMessage(RegisterActivity.this, "注册成功");
						// finish() returns to the screen that opened registration.
						finish();
					} else {
						ToastUtils.ToastShortMessage(RegisterActivity.this, response.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
