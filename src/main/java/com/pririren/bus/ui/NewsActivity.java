/*
 * Lists news items in three categories chosen by tabs, paged by pull-down refresh and pull-up
 * load-more, and opens a tapped item in AllWebViewActivity. findViews builds the views and the
 * adapter, registers the refresh callbacks, issues the first request and then wires the listeners.
 * The shared state is type, which tab is selected, page, and newsEntities; pulling down or
 * switching tabs resets page to 1 and replaces the list, while loading more only increments page.
 * initDatas captures the list at request time and discards any response once that list has been
 * replaced, so answers for an earlier tab or refresh never mix into the current one.
 */
package com.pririren.bus.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.NewsAdapter;
import com.pririren.bus.entity.NewsEntity;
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
 * 新闻资讯
 */
public class NewsActivity extends BaseActivity {

    private TextView tvTitle;
    private Button btnNext;
    private Button btnBack;
    private TextView tvNotice;
    private TextView tvActivity;
    private TextView tvAd;
    private PullableListView pullableListView;
    private PullToRefreshLayout pullToRefreshLayout;
    private NewsAdapter newsAdapter;
    private List<NewsEntity> newsEntities;

    private SharedPreferences sharedPreferences;

    /**
     * Category sent to the server, set to "1", "2" or "3" by the notice, activity and ad tabs
     * respectively; it starts at the notice tab's value.
     */
    private String type = "1";

    /**
     * Next page to request, starting at 1; lowered by one whenever a request fails or the server
     * refuses it.
     */
    private int page = 1;

    private AsyncHttpClient mClient = ZApplication.getHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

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
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("美林资讯");
        tvNotice = (TextView) findViewById(R.id.activity_news_notice);
        tvActivity = (TextView) findViewById(R.id.activity_news_activity);
        tvAd = (TextView) findViewById(R.id.activity_news_ad);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_news_refresh_view);
        pullableListView = (PullableListView) findViewById(R.id.activity_news_list);
        // The adapter starts with an empty list; later it is pointed at whichever list the latest
        // accepted response filled.
        newsAdapter = new NewsAdapter(this);
        newsEntities = new ArrayList<NewsEntity>();
        newsAdapter.setData(newsEntities);
        pullableListView.setAdapter(newsAdapter);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                page = 1;
                // A new list rather than clear(): the old list's pending response then fails its
                // stale check, and the adapter is not touched until the new answer arrives.
                newsEntities = new ArrayList<NewsEntity>();
                initDatas();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                page++;
                // The same list is kept, so the response appends to the rows already loaded, for
                // example page 2's rows after page 1's.
                initDatas();

            }
        });
        // The first request goes out here, before the tab and item listeners are set.
        initDatas();
        setListeners();
    }

    @Override
    protected void initDatas() {
        // page can reach 0 after a failed first page; the clamp makes the next request page 1
        // again.
        if (page < 1) {
            page = 1;
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("page", page);
        final List<NewsEntity> requested = newsEntities;// 回复只加到发出请求时的列表
        // Only type and page are sent; no user details from preferences are attached to this
        // request.
        mClient.post("http://api.transit.example/Info/Info/infoList", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (requested != newsEntities) {
                    return;// 已切换、刷新或重新查询: 旧的回复不再用
                }
                // Reverses the page++ of a load-more so the same page is asked for on the next
                // pull-up; refresh and tab changes had set page to 1, so a failure there leaves 0
                // for the clamp.
                page--;
                ToastUtils.ToastShortMessage(NewsActivity.this, "服务器连接异常!");
                // Both indicators are closed since either gesture could have started the request.
                pullToRefreshLayout.refreshFinish(1);
                pullToRefreshLayout.loadmoreFinish(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (requested != newsEntities) {
                    return;// 已切换、刷新或重新查询: 旧的回复不再用
                }
                String result = new String(responseBody);
                try {
                    pullToRefreshLayout.refreshFinish(0);
                    pullToRefreshLayout.loadmoreFinish(0);

                    LLog.d("zzz", result);
                    JSONObject response = new JSONObject(result);
                    // optInt yields 0 when status is missing or not a number, so such a reply
                    // takes the else branch like a refusal.
                    if (response.optInt("status") == 1) {
                        JSONArray jsonArray = response.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject newsObject = jsonArray.getJSONObject(i);
                                NewsEntity newsEntity = new NewsEntity();
                                newsEntity.setId(newsObject.optString("id"));
                                newsEntity.setAddTime(newsObject.optString("addTime"));
                                newsEntity.setTitle(newsObject.optString("title"));
                                // Rows are appended in server order to the list the stale check
                                // just matched.
                                newsEntities.add(newsEntity);
                            }
                        }
                    } else {
                        // For example, a pull-up from page 2 to 3 that the server refuses puts
                        // page back to 2, so the next pull-up asks for 3 again; msg is shown as
                        // is, empty if absent.
                        page--;
                        ToastUtils.ToastShortMessage(NewsActivity.this, response.optString("msg"));
                    }
                    newsAdapter.setData(newsEntities);
                    newsAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // A parse error lowers the page but, unlike onFailure, leaves the indicators
                    // as they were closed with 0 at the top of the try.
                    e.printStackTrace();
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

        // Each tab listener highlights its own tab, sets the other two to the plain colours, then
        // sets its type and restarts from page 1 with a fresh list; tapping the tab already
        // selected reloads it the same way.
        tvNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvNotice.setTextColor(0xff01a1ff);
                tvNotice.setBackgroundColor(0xffffffff);

                tvActivity.setTextColor(0xff454545);
                tvActivity.setBackgroundColor(0xfffbfbfb);

                tvAd.setTextColor(0xff454545);
                tvAd.setBackgroundColor(0xfffbfbfb);
                type = "1";
                page = 1;
                newsEntities = new ArrayList<NewsEntity>();
                initDatas();
            }
        });

        tvActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvActivity.setTextColor(0xff01a1ff);
                tvActivity.setBackgroundColor(0xffffffff);

                tvNotice.setTextColor(0xff454545);
                tvNotice.setBackgroundColor(0xfffbfbfb);

                tvAd.setTextColor(0xff454545);
                tvAd.setBackgroundColor(0xfffbfbfb);
                // On a tab switch, a load-more still pending for the previous type is dropped by
                // the stale check, and page is not lowered, since it now belongs to the new tab.
                type = "2";

                page = 1;
                newsEntities = new ArrayList<NewsEntity>();
                initDatas();
            }
        });

        tvAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvAd.setTextColor(0xff01a1ff);
                tvAd.setBackgroundColor(0xffffffff);

                tvNotice.setTextColor(0xff454545);
                tvNotice.setBackgroundColor(0xfffbfbfb);

                tvActivity.setTextColor(0xff454545);
                tvActivity.setBackgroundColor(0xfffbfbfb);
                type = "3";
                page = 1;
                newsEntities = new ArrayList<NewsEntity>();
                initDatas();
            }
        });

        // Opens the tapped item in AllWebViewActivity, passing the fixed type 2 and the item's id.
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the adapter rather than newsEntities, which after a tab
                // switch or refresh is already a new empty list while the old rows are still
                // displayed.
                Intent intent = new Intent(getApplicationContext(), AllWebViewActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", ((NewsEntity) parent.getItemAtPosition(position)).getId());// 列表正显示的那一行
                startActivity(intent);

            }
        });
    }
}
