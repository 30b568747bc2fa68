package com.pririren.bus.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.loopj.android.http.AsyncHttpClient;

//忘记密码
public class ForgetPwdActivity extends BaseActivity{
	private Button btnBack,btnNext,btnSubmit;
	private TextView tvTitle;
	private EditText edtPhone,edtPwd;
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
	}
}
