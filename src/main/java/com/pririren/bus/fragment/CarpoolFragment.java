/*
 * Shows a paged list of carpool offers filtered by the from and to fields, fetched by POST and
 * parsed from JSON into CarpoolEntity objects appended to the current list. onResume, pull-down
 * refresh and the query button each restart at page 1 with a new list, while pull-up raises the
 * page and appends. Each request keeps the list that was current when it was sent, and its reply
 * is dropped once that list has been replaced. A failed, empty or unparsable reply steps the page
 * back so the next load-more asks for it again.
 */
package com.pririren.bus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.bus.MainActivity;
import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.CarpoolAdapter;
import com.pririren.bus.entity.CarpoolEntity;
import com.pririren.bus.ui.LoginActivity;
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
 * 拼车列表
 */

public class CarpoolFragment extends BackHandledFragment {

	private View carpoolView = null;
	private SharedPreferences sharedPreferences;

	private PullToRefreshLayout pullToRefreshLayout;

	private PullableListView pullableListView;

	/**
	 * Replaced, never cleared, on each reset; the identity of this reference is what the reply
	 * handlers compare to spot a newer query.
	 */
	private List<CarpoolEntity> carpoolEntities;

	private EditText fromEdit, toEdit;

	private Button btnBack, btnNext;
	private Button btnSelect;// 查询

	private TextView tvTitle;

	private CarpoolAdapter carpoolAdapter;

	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Page number sent to the server; starts at 1 and selectData clamps it back to 1 if it drops
	 * below.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		carpoolView = inflater.inflate(R.layout.fragment_carpool, null);
		// The "User" file is read later for the stored password that decides where the next button
		// leads.
		sharedPreferences = getActivity().getSharedPreferences("User",
				Activity.MODE_PRIVATE);
		findViews();
		return carpoolView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting here means coming back to the fragment always reloads page 1 into a fresh list
		// instead of keeping earlier pages.
		page = 1;
		carpoolEntities = new ArrayList<CarpoolEntity>();
		selectData();
	}

	private void findViews() {
		btnBack = (Button) carpoolView.findViewById(R.id.btn_back);
		btnBack.setText("我要拼车 >");
		btnBack.setVisibility(View.INVISIBLE);
		btnNext = (Button) carpoolView.findViewById(R.id.btn_next);
		btnNext.setText("我要拼车 >");

		btnSelect = (Button) carpoolView
				.findViewById(R.id.fragment_carpool_query_button);

		tvTitle = (TextView) carpoolView.findViewById(R.id.tv_title);
		tvTitle.setText("拼  车");

		pullToRefreshLayout = (PullToRefreshLayout) carpoolView
				.findViewById(R.id.fragment_carpool_refresh_view);
		pullableListView = (PullableListView) carpoolView
				.findViewById(R.id.fragment_carpool_list);

		fromEdit = (EditText) carpoolView.findViewById(R.id.carpool_from);
		toEdit = (EditText) carpoolView.findViewById(R.id.carpool_to);

		carpoolAdapter = new CarpoolAdapter(getActivity());
		carpoolEntities = new ArrayList<CarpoolEntity>();
		pullableListView.setAdapter(carpoolAdapter);

		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// 下拉刷新
						page = 1;
						// A new list rather than clear(), so a reply still in flight for the old
						// list fails the identity check and is discarded.
						carpoolEntities = new ArrayList<CarpoolEntity>();
						selectData();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// 上拉加载更多
						page++;
						// The page is raised before the request; a failed or empty reply lowers it
						// again.
						selectData();
					}
				});

		initLinsten();
	}

	private void initLinsten() {
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same reset as pull-down refresh, so changed from and to filters start from page
				// 1.
				page = 1;
				carpoolEntities = new ArrayList<CarpoolEntity>();
				selectData();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					String pwd = sharedPreferences.getString("pwd", "");
					// With no stored password the empty default fails this length test and the
					// login screen opens; only a value longer than 10 characters switches
					// MainActivity to fragment 6.
					if (pwd.length() > 10) {
						((MainActivity) getActivity()).changeFragment(6);
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {

				}

			}
		});

	}

	/**
	 * 查询拼车信息
	 */
	private void selectData() {
		// Repeated failures on page 1 can push the counter to 0, e.g. page 1 fails and is
		// decremented; this restores 1.
		if (page < 1) {
			page = 1;
		}
		String from = fromEdit.getText().toString().trim();
		String to = toEdit.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("from", from);
		params.put("to", to);
		params.put("page", page);

		// Captured by both handlers so that, e.g., a page 2 reply arriving after a refresh is not
		// appended to the new page 1 list.
		final List<CarpoolEntity> requested = carpoolEntities;// 回复只加到发出请求时的列表
		mClient.post(getActivity(), "http://api.example/Customer/CustomerCarpoolingInfo/carpoolingList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (requested != carpoolEntities) {
							return;// 已切换、刷新或重新查询: 旧的回复不再用
						}
						String responseString = new String(responseBody);
						try {
							// 0: 成功
							pullToRefreshLayout.refreshFinish(0);
							pullToRefreshLayout.loadmoreFinish(0);

							LLog.d("zzz", responseString);
							JSONObject json = new JSONObject(responseString);
							int status = json.optInt("status");
							// Any status other than 1 shows the server's msg and rolls the page
							// back.
							if (status == 1) {
								JSONArray array = json.optJSONArray("list");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										// A non-object element throws here and is caught below,
										// rolling back the page while entities already added stay
										// in the list.
										JSONObject object = (JSONObject) array
												.get(i);
										CarpoolEntity entity = new CarpoolEntity();
										entity.setId(object.optString("id"));
										entity.setType(object.optString("type", ""));
										entity.setUsername(object.optString("name", ""));
										entity.setCustomerId(object.optString("customerId", ""));
										entity.setFrom(object.optString("from", ""));
										entity.setTo(object.optString("to", ""));
										entity.setStartWhere(object.optString("startWhere", ""));
										entity.setEndWhere(object.optString("endWhere", ""));
										entity.setStartTime(object.optString("startTime", ""));
										entity.setPrice(object.optString("price", ""));
										entity.setSeatNum(object.optString("seatNum", ""));
										entity.setCarType(object.optString("carType", ""));
										entity.setWaitTime(object.optString("waitTime", ""));
										entity.setByPassDistance(object.optString("byPassDistance", ""));
										entity.setIsReturn(object.optString("isReturn", ""));
										entity.setTelephone(object.optString("telephone", ""));
										entity.setAbout(object.optString("about", ""));
										entity.setUpdateTime(object.optString("updateTime", ""));
										entity.setDistance(object.optString("distance", ""));
										entity.setAddTime(object.optString("addTime", ""));
										entity.setHeadImg(object.optString("headImg", ""));
										carpoolEntities.add(entity);
									}
									carpoolAdapter.setData(carpoolEntities);
									carpoolAdapter.notifyDataSetChanged();
									// On page 1 the adapter is set on the list again; later pages
									// rely on the notify call alone.
									if (page == 1) {
										pullableListView.setAdapter(carpoolAdapter);
									}
								} else {
									// A missing list array counts as no more data, so the next
									// pull-up asks for the same page number again.
									page--;
								}
							} else {
								page--;
								ToastUtils.ToastShortMessage(getActivity(),
										json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors also undo the page increment.
							page--;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A stale failure is ignored too, so it neither shows a toast nor changes
						// the page of the newer query.
						if (requested != carpoolEntities) {
							return;// 已切换、刷新或重新查询: 旧的回复不再用
						}
						ToastUtils.ToastShortMessage(getActivity(), "服务器连接异常!");
						// 1: 失败
						pullToRefreshLayout.refreshFinish(1);
						pullToRefreshLayout.loadmoreFinish(1);
						page--;
					}
				});
	}

	@Override
	public void onStop() {
		// Cancels pending requests posted under the activity context, allowing interruption,
		// before the fragment stops.
		mClient.cancelRequests(getActivity(), true);
		super.onStop();
	}

	@Override
	public boolean onBackPressed() {
		// Reports every back press as handled, whatever the fragment's state.
		return true;
	}

}
