/*
 * Resets a forgotten password using a phone number and a verification code. The get-code button
 * only checks that the phone field is not empty and hands the trimmed number to
 * RegisterActivity.sendCode along with "2". The submit button checks the phone, the code, both
 * password fields and their match, in that order. It then posts the phone, the code and the new
 * password passed through MD5Util.md5Run. A reply with status 1 closes the screen, while any other
 * status shows the server's "msg".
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
import com.pririren.bus.util.MD5Util;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//忘记密码
public class ForgetPwdActivity extends BaseActivity{
	private Button btnBack,btnNext,btnSubmit,btnGetCode;
	private TextView tvTitle;
	private EditText edtPhone,edtPwd,edtRePwd,edtCode;
	private SharedPreferences sharedPreferences;
	private AsyncHttpClient mClient=ZApplication.getHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		sharedPreferences=getSharedPreferences("User", MODE_PRIVATE);
		findViews();
	}
	@Override
	protected void findViews() {
		btnBack=(Button)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("<返回");
		btnNext=(Button)findViewById(R.id.btn_next);
		btnNext.setVisibility(View.INVISIBLE);
		btnBack.setText("<返回");
		tvTitle=(TextView)findViewById(R.id.tv_title);
		tvTitle.setText("找回密码");
		edtPhone=(EditText)findViewById(R.id.edt_phone);
		edtCode=(EditText)findViewById(R.id.edt_code);
		btnGetCode=(Button)findViewById(R.id.getcode_btn);
		edtPwd=(EditText)findViewById(R.id.activity_forget_pwd_edt_new_pwd);
		edtRePwd=(EditText)findViewById(R.id.activity_forget_pwd_edt_new_pwd2);
		btnSubmit=(Button)findViewById(R.id.activity_forget_pwd_btn_commit);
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
				// Only emptiness is checked here; the number's format is left to sendCode and the
				// server.
				if (edtPhone.getText().toString().trim().length()<1) {
					ToastUtils.ToastShortMessage(getApplicationContext(),"手机号不允许为空");
					return ;
				}
				RegisterActivity.sendCode(ForgetPwdActivity.this,edtPhone.getText().toString().trim(),"2");
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone=edtPhone.getText().toString().trim();
				String code=edtCode.getText().toString().trim();
				String newpwd=edtPwd.getText().toString().trim();
				String repwd=edtRePwd.getText().toString().trim();
				if (phone.length()<1) {
					ToastUtils.ToastShortMessage(getApplicationContext(),"手机号不允许为空");
					return ;
				}
				if (code.length()<1) {
					ToastUtils.ToastShortMessage(getApplicationContext(),"验证码不允许为空");
					return ;
				}
				// Emptiness is checked before length so an empty field gets the empty message; for
				// example, new "abcdef" with an empty confirmation shows the empty message, not
				// the length one.
				if (newpwd.length()<1||repwd.length()<1) {
					ToastUtils.ToastShortMessage(getApplicationContext(),"新密码不允许为空");
					return ;
				}
				// Both fields need at least 6 characters after trimming; "abc12" (5 characters)
				// fails here even when both fields match.
				if (newpwd.length()<6||repwd.length()<6) {
					ToastUtils.ToastShortMessage(getApplicationContext(),"密码长度不能少于6位");
					return ;
				}
				// Content comparison only; the confirmation never leaves the device, since the
				// request carries a single password field.
				if(!repwd.equals(newpwd)){
					ToastUtils.ToastShortMessage(getApplicationContext(),"确认密码与新密码不一致");
					return ;
				}
				RequestParams params=new RequestParams();
				params.put("telephone",phone);
				params.put("code",code);
				// The field carries md5Run's result for the trimmed new password, not the text as
				// typed.
				params.put("password",MD5Util.md5Run(newpwd));
				mClient.post("https://api.example/customer/customer/forgetPassword",params,new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Transport failures and non-2xx replies only show a toast; the form keeps
						// its input so the user can submit again.
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器连接异常!");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject response=new JSONObject(new String(responseBody));
							// optInt gives 0 for a missing or non-numeric status, which shows
							// "msg" instead of closing the screen.
							if (response.optInt("status")==1) {
								ToastUtils.ToastShortMessage(ForgetPwdActivity.this,"密码重置成功");
								finish();
							}else{
								ToastUtils.ToastShortMessage(ForgetPwdActivity.this,response.optString("msg"));
							}
						} catch (Exception e) {
							// Malformed replies are only printed, with no toast, and the screen
							// stays open.
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
}
