/*
 * Shows one of several web pages in a WebView, chosen by an integer "type" extra and sometimes
 * given an "id" extra. onCreate enables JavaScript and DOM storage, reads the extras into fields
 * and then calls findViews. findViews loads the page for that type, sets the title and last
 * attaches the back-button listener through setListeners. Page loading and listener setup both
 * happen only when the starting intent carries extras.
 */
package com.pririren.bus.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.bus.R;

/**
 * 全局的web页面
 */

public class AllWebViewActivity extends BaseActivity {

	private WebView webView;
	private Button btnBack, btnNext;
	private TextView tvTitle;
	/**
	 * Page selector read from the extras; it is 0 when absent, so a missing extra opens the
	 * scenery page.
	 */
	int type = 0;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_webview);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("<返回");
		btnBack.setVisibility(View.VISIBLE);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setText("<返回");
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.activity_all_webview);

		// 获取webview设置
		WebSettings settings = webView.getSettings();
		// 设置webview支持javascript
		settings.setJavaScriptEnabled(true);
		// 设置屏幕是否支持广视角
		settings.setUseWideViewPort(true);
		settings.setAppCacheEnabled(true);

		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);

		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);

		webView.requestFocusFromTouch();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			try {
				type = extras.getInt("type", 0);
				// The id is appended unencoded to the query string for types 0 and 2, and it
				// defaults to an empty string.
				id = extras.getString("id", "");
			} catch (Exception e) {

			}
			// findViews is reached only when extras exist, so the back button gets its click
			// listener only on this path.
			findViews();
		}
	}

	@Override
	protected void findViews() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Uses the field set in onCreate; a value outside 0 to 9 loads nothing and leaves the
			// title unchanged.
			switch (type) {
			case 0:
				webView.loadUrl("http://bus.example/scenery/scenery/sceneryInfo?sceneryId=" + id);
				tvTitle.setText("景点详情");
				break;
			case 1:
				webView.loadUrl("http://bus.example/Info/Info/help");
				tvTitle.setText("帮助");
				break;
			case 2:
				webView.loadUrl("http://bus.example/Info/Info/info?infoId=" + id);
				tvTitle.setText("");
				break;
			case 3:
				webView.loadUrl("http://bus.example/Info/Info/about");
				tvTitle.setText("关于星途");
				break;
			case 4:
				// Types 4 to 9 all load the site root and show their own number as the title.
				webView.loadUrl("http://bus.example/");
				tvTitle.setText("4");
				break;
			case 5:
				webView.loadUrl("http://bus.example/");
				tvTitle.setText("5");
				break;
			case 6:
				webView.loadUrl("http://bus.example/");
				tvTitle.setText("6");
				break;
			case 7:
				webView.loadUrl("http://bus.example/");
				tvTitle.setText("7");
				break;
			case 8:
				webView.loadUrl("http://bus.example/");
				tvTitle.setText("8");
				break;
			case 9:
				webView.loadUrl("http://bus.example/");
				tvTitle.setText("9");
				break;

			default:
				break;
			}
		}
		setListeners();
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllWebViewActivity.this.finish();
			}
		});
	}

}
