/*
 * Lets a signed-in user change their password. The submit handler checks the three fields in order
 * and stops at the first failing check with a toast. pushData then posts the old and new values
 * together with the user id, name and token read from the "User" preferences. The new value goes
 * through MD5Util.md5Run once, and that result is sent as both password and repassword; on a
 * status of 1 it is stored under "pwd" before the screen closes. findViews must run after
 * setContentView, and it calls setListeners itself, so the views are bound before any listener is
 * attached.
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
import com.pririren.bus.util.MD5Util;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//修改密码
public class ChangePwdActivity extends BaseActivity{
	private Button btnBack,btnNext,btnSubmit;
	private TextView tvTitle;
	private EditText edtOldPwd,edtPwd,edtRePwd;
	private SharedPreferences sharedPreferences;
	/**
	 * Obtained from ZApplication, so this screen shares that client rather than building its own.
	 */
	private AsyncHttpClient mClient=ZApplication.getHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changet_pwd);
		// The same "User" preferences file supplies userId, name and token in pushData and
		// receives the new "pwd" on success.
		sharedPreferences=getSharedPreferences("User", MODE_PRIVATE);
		findViews();
	}
	@Override
	protected void findViews() {
		btnBack=(Button)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("<返回");
		btnNext=(Button)findViewById(R.id.btn_next);
		// Only the back button is used in the title bar; INVISIBLE rather than GONE keeps the
		// hidden button's space in the layout.
		btnNext.setVisibility(View.INVISIBLE);
		btnBack.setText("<返回");
		tvTitle=(TextView)findViewById(R.id.tv_title);
		tvTitle.setText("修改密码");
		edtOldPwd=(EditText)findViewById(R.id.change_pwd_oldpwd);
		edtPwd=(EditText)findViewById(R.id.activity_change_pwd_edt_new_pwd);
		edtRePwd=(EditText)findViewById(R.id.activity_change_pwd_edt_new_pwd2);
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
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Values are trimmed, so leading or trailing spaces neither count toward the
				// length rules nor get sent.
				String oldpwd=edtOldPwd.getText().toString().trim();
				String newpwd=edtPwd.getText().toString().trim();
				String repwd=edtRePwd.getText().toString().trim();
				// The old password only has to be non-empty; no minimum length is checked for it.
				if (oldpwd.length()<1) {
					ToastUtils.ToastShortMessage(getApplicationContext(),"原密码不允许为空");
					return ;
				}
				// Length 0 gets the empty message and lengths 1 to 5 get the length message; for
				// example "abc" has length 3 and stops here with the length toast.
				if (newpwd.length()<6) {
					if (newpwd.length()<1) {
						ToastUtils.ToastShortMessage(getApplicationContext(),"新密码不允许为空");
					}else{
						ToastUtils.ToastShortMessage(getApplicationContext(),"密码长度不能少于6位");
					}
					return ;
				}
				if (repwd.length()<6) {
					if (repwd.length()<1) {
						ToastUtils.ToastShortMessage(getApplicationContext(),"确认密码不允许为空");
					}else{
						ToastUtils.ToastShortMessage(getApplicationContext(),"密码长度不能少于6位");
					}
					return ;
				}
				// The content comparison decides: whenever equals is false the two strings cannot
				// be the same reference, so the second condition also holds.
				if(!repwd.equals(newpwd)&&repwd!=newpwd){
					ToastUtils.ToastShortMessage(getApplicationContext(),"确认密码与新密码不一致");
					return ;
				}
				// Reached only when all four checks have passed.
				pushData(oldpwd,newpwd);
			}
		});
	}
	
	private void pushData(String oldpwd,String newpwd){
		// Computed once and final so the success callback stores exactly the value that was sent
		// as password.
		final String pwd=MD5Util.md5Run(newpwd);
		// Missing keys fall back to empty strings, so the request is still sent and the server's
		// reply decides the outcome.
		String userId=sharedPreferences.getString("userId", "");
		String name=sharedPreferences.getString("name", "");
		String token=sharedPreferences.getString("token", "");
		RequestParams params=new RequestParams();
		params.put("oldpassword",MD5Util.md5Run(oldpwd));
		params.put("password",pwd);
		// repassword carries the same value as password because the match was already checked on
		// the device.
		params.put("repassword",pwd);
		params.put("customerId",userId);
		params.put("customerName", name);
		params.put("token", token);
		mClient.post("https://bus.example/customer/customerEdit/editPassword",params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Transport failures and non-2xx replies land here; no retry is made and the
				// screen stays open.
				ToastUtils.ToastShortMessage(getApplicationContext(), "服务器连接异常，登陆失败!");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=new String(responseBody);
				try {
					LLog.d("zzz",result);
					JSONObject response=new JSONObject(result);
					// optInt returns 0 when "status" is missing or not numeric, which takes the
					// else branch and shows the server's "msg" (empty if absent).
					if (response.optInt("status")==1) {
						ToastUtils.ToastShortMessage(ChangePwdActivity.this,"密码修改成功");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("pwd", pwd);
						// commit writes synchronously, so the stored "pwd" is in place before
						// finish ends the screen.
						editor.commit();
						finish();
					}else{
						ToastUtils.ToastShortMessage(ChangePwdActivity.this,response.optString("msg"));
					}
				} catch (Exception e) {
					// Parse errors are only printed; the user sees no toast and the screen stays
					// open.
					e.printStackTrace();
				}
			}
		});
	}
}
