/*
 * Lists scenic spots for the city passed in the intent, loaded page by page from the server into a
 * pull-to-refresh list. findViews wires the views and the PullToRefreshLayout listener, then calls
 * initDatas for page 1 and then setListeners. A pull down restarts at page 1 with a new list, and
 * a pull up asks for the next page. A reply is kept only if travelAroundEntities is still the list
 * it was requested for; it appends the parsed entries, hands the list to the adapter and ends the
 * header or footer animation. Tapping a row opens AllWebViewActivity with that row's id.
 */
package com.pririren.bus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.TravelAroundAdapter;
import com.pririren.bus.entity.TravelAroundEntity;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.pririren.bus.view.PullToRefreshLayout;
import com.pririren.bus.view.PullableListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边游: "city" 城市的景点
 */
public class TravelAroundActivity extends BaseActivity {

	private TextView tvTitle;
	private Button btnBack, btnNext;
	private PullableListView pullableListView;
	private PullToRefreshLayout pullToRefreshLayout;
	private TravelAroundAdapter travelAroundAdapter;
	private List<TravelAroundEntity> travelAroundEntities;
	private String city;
	/**
	 * Next page to request. A pull down sets it back to 1, a pull up adds 1, and a failed or
	 * refused reply takes 1 off again.
	 */
	private int page = 1;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_around);
		// A missing extra becomes the empty string, so neither the title nor the request ever
		// carries null.
		city = getIntent().getStringExtra("city");
		if (city == null) {
			city = "";
		}
		findViews();
	}

	@Override
	protected void findViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("<返回");
		btnBack.setVisibility(View.VISIBLE);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(city + "周边游");
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.travel_round_refresh_view);
		pullableListView = (PullableListView) findViewById(R.id.travel_round_list);
		travelAroundAdapter = new TravelAroundAdapter(this);
		travelAroundEntities = new ArrayList<TravelAroundEntity>();
		// The adapter and the activity start on the same list object; a refresh later replaces
		// only the activity's reference until a reply arrives.
		travelAroundAdapter.setData(travelAroundEntities);
		pullableListView.setAdapter(travelAroundAdapter);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				// A new list object makes replies still on their way for the old list fail the
				// identity check in the handler.
				travelAroundEntities = new ArrayList<TravelAroundEntity>();
				initDatas();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page++;
				initDatas();
			}
		});
		// First page load, before any pull.
		initDatas();
		setListeners();
	}

	@Override
	protected void initDatas() {
		// page can fall to 0 when a page-1 request fails and the handler takes 1 off; anything
		// below 1 is sent as 1.
		if (page < 1) {
			page = 1;
		}
		RequestParams params = new RequestParams();
		params.put("city", city);
		params.put("page", page);
		final List<TravelAroundEntity> requested = travelAroundEntities;// 回复只加到发出请求时的列表
		mClient.post("http://bus.example/scenery/scenery/sceneryList", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (requested != travelAroundEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				// Taking 1 off means the next pull up asks for the same page again: if page 3
				// fails, page goes back to 2, and the next pull up requests 3.
				page--;
				ToastUtils.ToastShortMessage(TravelAroundActivity.this, "服务器连接异常!");
				// Only the call whose state matches acts: refreshFinish while refreshing,
				// loadmoreFinish while loading. The other returns at once, and during the first
				// load neither does anything.
				pullToRefreshLayout.refreshFinish(1);
				pullToRefreshLayout.loadmoreFinish(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (requested != travelAroundEntities) {
					return;// 已切换、刷新或重新查询: 旧的回复不再用
				}
				// Decoded with the platform default charset.
				String result = new String(responseBody);
				try {
					// The indicator is ended before parsing, so it stops even when the body is not
					// valid JSON.
					pullToRefreshLayout.refreshFinish(0);
					pullToRefreshLayout.loadmoreFinish(0);
					LLog.d("zzz", result);
					JSONObject response = new JSONObject(result);
					// Any status other than 1 is a refusal: its msg is shown and the page number
					// is taken back.
					if (response.optInt("status") == 1) {
						JSONArray jsonArray = response.optJSONArray("list");
						// A missing list adds nothing, but the page still counts as loaded.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject sceneryObject = jsonArray.getJSONObject(i);
								TravelAroundEntity entity = new TravelAroundEntity();
								entity.setId(sceneryObject.optString("id"));
								entity.setTitle(sceneryObject.optString("title"));
								entity.setAbout(sceneryObject.optString("about"));
								entity.setAddress(sceneryObject.optString("address"));
								entity.setImg(sceneryObject.optString("img"));
								// The identity check above guarantees this is the same list the
								// request was made for.
								travelAroundEntities.add(entity);
							}
						}
					} else {
						page--;
						ToastUtils.ToastShortMessage(TravelAroundActivity.this, response.optString("msg"));
					}
					// After a refresh, this is where the adapter switches from the old rows to the
					// new list; until then it keeps showing the old ones.
					travelAroundAdapter.setData(travelAroundEntities);
					travelAroundAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error skips the adapter update; only the page number is taken back.
					page--;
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
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TravelAroundActivity.this, AllWebViewActivity.class);
				intent.putExtra("type", 0);
				// Reading from the adapter rather than from travelAroundEntities gives the id of
				// the row on screen, even after a refresh has already replaced the activity's
				// list.
				intent.putExtra("id", ((TravelAroundEntity) parent.getItemAtPosition(position)).getId());// 列表正显示的那一行
				startActivity(intent);
			}
		});
	}
}
