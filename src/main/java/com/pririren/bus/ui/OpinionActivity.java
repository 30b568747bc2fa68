/*
 * Lets the signed-in user type feedback and send it to the server. The submit listener calls
 * initDatas only when the text holds something other than whitespace; initDatas posts the text
 * with the user id, name and token read from the "User" preferences. A reply with status 1 closes
 * the screen after a success toast, any other status shows the server's message, and network or
 * parse failures show a connection error while the text stays in place for another try.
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
import com.pririren.bus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class OpinionActivity extends BaseActivity {

    private TextView tvTitle;
    private Button btnSubmit;
    private Button btnNext;
    private Button btnBack;
    private EditText contentEdit;

    private SharedPreferences sharedPreferences;

    private AsyncHttpClient mClient = ZApplication.getHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        // Must be opened before findViews, since the submit listener set there leads to initDatas,
        // which reads it.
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
        btnSubmit = (Button) findViewById(R.id.opinoin_submit);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        contentEdit = (EditText) findViewById(R.id.opinoin_content);
        tvTitle.setText("意见反馈");
        // Nothing is requested when the screen opens; initDatas runs only from the submit button.
        setListeners();
    }

    @Override
    protected void initDatas() {
        String userId = sharedPreferences.getString("userId", "");
        String name = sharedPreferences.getString("name", "");
        String token = sharedPreferences.getString("token", "");
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("customerName", name);
        params.put("token", token);
        // The full text is sent, including any leading or trailing spaces that the submit check
        // trimmed only for its test.
        params.put("feedback", contentEdit.getText().toString());
        mClient.post("https://api.transit.example/Info/Info/editFeedback", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.ToastShortMessage(OpinionActivity.this, "服务器连接异常!");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {

                    JSONObject response = new JSONObject(result);
                    // optInt gives 0 for a missing status, so such a reply is treated as refused
                    // and shows msg.
                    if (response.optInt("status") == 1) {
                        ToastUtils.ToastShortMessage(OpinionActivity.this, "提交成功");
                        // The screen closes only on success, so the typed text is still there
                        // after any kind of failure.
                        finish();
                    } else {
                        ToastUtils.ToastShortMessage(OpinionActivity.this, response.optString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparsable reply gets the same message as a network failure.
                    ToastUtils.ToastShortMessage(OpinionActivity.this, "服务器连接异常!");
                }

            }
        });
    }

    @Override
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes whitespace-only input count as empty, so three spaces, for example,
                // show the warning and send nothing.
                if (contentEdit.getText().toString().trim().length() > 0)
                    initDatas();
                else
                    ToastUtils.ToastShortMessage(OpinionActivity.this, "提交意见不允许为空");
            }
        });
    }
}
