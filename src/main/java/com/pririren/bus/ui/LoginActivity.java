/*
 * Signs a user in by posting the phone number and an MD5 digest of the password. On success it
 * saves profile fields from the reply into the "User" preferences that other screens read, such as
 * user id, token and names. The login click handler checks the account, then the password, then
 * the network, and calls login only when all pass. The screen also opens the register and
 * forgot-password screens, and prefills the phone field from the last successful login.
 */
package com.pririren.bus.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.util.MD5Util;
import com.pririren.bus.util.NetUtils;
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {
    private Button btnBack, btnNext, btnLogin;
    private EditText edtPhone, edtPwd;
    private TextView registerView, findPwd;
    private TextView tvTitle;
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    /**
     * This is the same "User" preference file that IWantCarpoolActivity reads for user id, name
     * and token.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);

        findViews();
    }

    @Override
    protected void findViews() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("<返回");
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setVisibility(View.INVISIBLE);
        btnBack.setText("<返回");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("登录");

        edtPhone = (EditText) findViewById(R.id.edit_phone);
        edtPwd = (EditText) findViewById(R.id.edit_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        registerView = (TextView) findViewById(R.id.tv_register);
        findPwd = (TextView) findViewById(R.id.tv_get_pwd);

        // Listeners are attached before the prefill below, so an exception there cannot leave the
        // buttons without handlers.
        setListeners();

        try {
            // "name" holds the phone saved by the last successful login. It defaults to empty on
            // first launch.
            String name = sharedPreferences.getString("name", "");
            edtPhone.setText(name);
        } catch (Exception e) {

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
                LoginActivity.this.finish();

            }
        });

        // 登陆
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
                    ToastUtils.ToastShortMessage(getApplicationContext(), "登录账号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(edtPwd.getText().toString().trim())) {
                    ToastUtils.ToastShortMessage(getApplicationContext(), "登录密码不能为空!");
                    return;
                }
                // The network check comes last, so empty-field messages still appear while
                // offline.
                if (!NetUtils.isNetworkConnected(getApplicationContext())) {
                    ToastUtils.ToastShortMessage(getApplicationContext(), "没有网络连接，请检查网络!");
                    return;
                }

                login();
            }
        });

        // 注册
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // 忘记密码
        findPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 登陆
     */
    protected void login() {
        RequestParams params = new RequestParams();
        // 密码做MD5后提交
        final String pwd = MD5Util.md5Run(edtPwd.getText().toString().trim());
        final String phone = edtPhone.getText().toString().trim();
        params.put("name", phone);
        params.put("password", pwd);
        // The post is asynchronous, and its callbacks run later through the handler.
        mClient.post("https://api.example/customer/customer/customerLogin", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                ToastUtils.ToastShortMessage(getApplicationContext(), "服务器连接异常，登陆失败!");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject response = new JSONObject(result);
                    // A missing status reads as 0, so the server's msg is shown as a failure.
                    int status = response.optInt("status");
                    if (status == 1) {
                        // If "list" is absent, optJSONObject returns null and the next line
                        // throws. The catch below then shows the failure toast, and nothing is
                        // committed.
                        JSONObject userJsonObject = response.optJSONObject("list");
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("userId", userJsonObject.optString("customerId"));
                        editor.putBoolean("loginSuccess", true);
                        editor.putString("username", userJsonObject.optString("customerName"));
                        editor.putString("customerId", userJsonObject.optString("customerId", ""));
                        editor.putString("pwd", pwd);
                        editor.putString("name", phone);
                        // The server's locationTime is stored multiplied by 1000, so 30 becomes
                        // 30000.
                        editor.putInt("locationTime", userJsonObject.optInt("locationTime") * 1000);
                        // carpoolingId is read from the top-level reply, not from the "list"
                        // object.
                        editor.putString("carpoolingId", response.optString("carpoolingId"));
                        // getString throws when "token" is missing. That aborts before commit, so
                        // no partial profile is saved.
                        editor.putString("token", userJsonObject.getString("token"));
                        editor.putString("img", userJsonObject.optString("img"));
                        editor.putString("level", userJsonObject.optString("level"));
                        editor.putString("rule", userJsonObject.optString("rule"));

                        // commit writes synchronously before finish, so the screen underneath sees
                        // the new values when it resumes.
                        editor.commit();

                        LoginActivity.this.finish();
                    } else {
                        ToastUtils.ToastShortMessage(LoginActivity.this, response.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed replies show the same message as a connection failure.
                    ToastUtils.ToastShortMessage(getApplicationContext(), "服务器连接异常，登陆失败!");
                }
            }
        });

    }
}
