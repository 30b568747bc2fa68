/*
 * Shows a paged list of routes for the criteria that LineFragment saved under "seachLin", and lets
 * the user move the date, refresh, load more, open a route for ordering, or add a new line. Every
 * query path (onResume, pull to refresh, date picker, previous/next day) resets page to 1,
 * replaces carLineList with a new list and calls loadData. Load more only raises page. loadData
 * posts the criteria and appends the parsed routes to the list that was current when the request
 * was sent. It drops replies for any older list, and rolls page back whenever a request gives no
 * new page. The isback flag is false while a request is in flight and blocks day changes until a
 * reply arrives.
 */
package com.pririren.bus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.bus.MainActivity;
import com.pririren.bus.R;
import com.pririren.bus.ZApplication;
import com.pririren.bus.adapter.CarLineAdapter;
import com.pririren.bus.entity.CarLineEntity;
import com.pririren.bus.time.TimePickerView;
import com.pririren.bus.ui.IWantCarpoolActivity;
import com.pririren.bus.ui.LoginActivity;
import com.pririren.bus.ui.OrderPay;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.LLog;
import com.pririren.bus.util.ToastUtils;
import com.pririren.bus.view.PullToRefreshLayout;
import com.pririren.bus.view.PullableListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LineSearchFragment extends BackHandledFragment {
	private View lineSearchView = null;

	private Button btnBackDay;// 前一天
	private Button btnNextDay;// 后一天
	private Button btnBack;// 返回按钮
	private Button btnNext;// 确定c拼单按钮
	private TextView tvTitle;// 标题
	private TextView tvTime;// 出发时间

	private String beginAddress;// 起始地 例（武汉）
	private String endAddress;// 目的地 例（北京）
	private int type;// 查询类型 1合乘 2拼车
	private String beginTime;// 开始时间 例(2015-12-12)


	private PullToRefreshLayout pullToRefreshLayout;// 上拉下拉控件
	private PullableListView pullableListView;// listview
	private CarLineAdapter carLineAdapter;// 适配器
	private List<CarLineEntity> carLineList;// 线路列表

	private LinearLayout nullLin;// 空列表提示
	private TextView newLine;// 新增线路

	private AsyncHttpClient mClient =  ZApplication.getHttpClient();// 网络请求
	private int page = 1;// 当前页(默认为1)

	/**
	 * Set to false by loadData and back to true only by a reply for the current list. While it is
	 * false, dateChange shows a "please wait" toast instead of querying.
	 */
	private boolean isback = true;// 防止页面返回值出现错误
	/**
	 * Recomputed in every onResume, so coming back from LoginActivity updates which screen the
	 * new-line link opens.
	 */
	private boolean isLogin = false;// 标示登录状态
	private SharedPreferences sharedPreferences;// 保存搜索数据
	private SharedPreferences usersharedPreferences;// 用户信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lineSearchView = inflater.inflate(R.layout.fragment_line_search, null);
		sharedPreferences = getActivity().getSharedPreferences("seachLin",
				Context.MODE_PRIVATE);
		usersharedPreferences = getActivity().getSharedPreferences("User",
				Context.MODE_PRIVATE);
		findViews();
		return lineSearchView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this fragment, so the list is always reloaded from page 1 with a
		// fresh list. This makes any reply still pending for the old list stale.
		page = 1;// 初始化 当前页
		carLineList = new ArrayList<CarLineEntity>();
		loadData();
		String pwd = usersharedPreferences.getString("pwd", "");
		// Counts as logged in only when the stored "pwd" is longer than 4 characters. A missing
		// value defaults to "" and gives false.
		if (pwd.length() > 4) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		LLog.d("登录状态", isLogin + "");
	}

	private void findViews() {
		btnBackDay = (Button) lineSearchView.findViewById(R.id.btn_back_day);
		btnBackDay.setText("< 前一天");
		btnNextDay = (Button) lineSearchView.findViewById(R.id.btn_next_day);
		btnNextDay.setText("后一天 >");
		btnBack = (Button) lineSearchView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("<返回");
		btnNext = (Button) lineSearchView.findViewById(R.id.btn_next);
		btnNext.setText("拼车 >");
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) lineSearchView.findViewById(R.id.tv_title);
		tvTitle.setText("路线查询");
		tvTime = (TextView) lineSearchView.findViewById(R.id.line_begin_time);
		pullToRefreshLayout = (PullToRefreshLayout) lineSearchView
				.findViewById(R.id.fragment_line_search_refresh_view);
		pullableListView = (PullableListView) lineSearchView
				.findViewById(R.id.fragment_line_search_list);
		carLineAdapter = new CarLineAdapter(getActivity());
		carLineList = new ArrayList<CarLineEntity>();
		pullableListView.setAdapter(carLineAdapter);
		nullLin = (LinearLayout) lineSearchView
				.findViewById(R.id.fragment_line_search_null_lin);
		newLine = (TextView) lineSearchView
				.findViewById(R.id.fragment_line_search_new_line);

		// 设置上拉刷新之类的
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A fresh list object makes any reply still pending for the previous list
						// stale, so it is ignored.
						page = 1;// 初始化 当前页
						carLineList = new ArrayList<CarLineEntity>();
						loadData();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// The page is raised before the request. Every reply that brings no new
						// page lowers it again, so a failed attempt to load page 3 leaves page at
						// 2 and the next pull asks for page 3 again.
						page += 1;
						loadData();
						// 如果返回错误pag 就会减一恢复数据,所以这里要预加一，不然页码就会错误。
					}
				});

		// 获取查询条件
		beginAddress = sharedPreferences.getString("beginAddress", "");
		// The criteria are read only when the view is built, so a new search on LineFragment shows
		// up only after this view is created again.
		endAddress = sharedPreferences.getString("endAddress", "");
		beginTime = sharedPreferences.getString("beginTime", "");
		// Defaults to 0 if LineFragment never saved a type, and 0 is then sent as the type
		// parameter.
		type = sharedPreferences.getInt("type", 0);
		tvTime.setText(beginTime);

		// 设置日期
		AppHolder.pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
		// This replaces the picker LineFragment stored in the static AppHolder.pvTime, so date
		// selections now come here.
		AppHolder.pvTime.setTime(new Date());
		AppHolder.pvTime.setCyclic(false);
		AppHolder.pvTime.setCancelable(true);
		AppHolder.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				tvTime.setText(getTime(date));
				// The chosen date becomes the new query date and starts a fresh page-1 load.
				// Unlike dateChange, this is not blocked while a request is in flight.
				beginTime = getTime(date);
				page = 1;// 初始化 当前页
				carLineList = new ArrayList<CarLineEntity>();
				loadData();
			}
		});
		initLinsten();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	// 用于更改请求参数中的时间 day为增减天数
	private void dateChange(int day) {
		// Works only when no request is pending. The date is parsed from beginTime, shifted, shown
		// and reloaded from page 1.
		if (isback) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dNow = sdf.parse(beginTime);
				Calendar calendar = Calendar.getInstance(); // 得到日历
				calendar.setTime(dNow);// 把当前时间赋给日历
				// Calendar rolls months and years over, so "2015-12-31" with day 1 becomes
				// "2016-01-01", and "2016-03-01" with day -1 becomes "2016-02-29".
				calendar.add(Calendar.DAY_OF_MONTH, day); // 按天数增减
				beginTime = sdf.format(calendar.getTime());
				tvTime.setText(beginTime);
				page = 1;
				carLineList = new ArrayList<CarLineEntity>();
				loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.ToastShortMessage(getActivity(), "数据请求中，请稍后");
		}
	}

	/**
	 * 设置监听
	 */
	private void initLinsten() {

		// Asks MainActivity for fragment index 1 and does not clear the saved criteria.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).changeFragment(1);
			}
		});
		btnBackDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateChange(-1);
			}
		});
		btnNextDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateChange(1);
			}
		});
		tvTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHolder.pvTime.show();
			}
		});
		newLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current criteria, including a date changed on this page, to the
				// new-line screen. Users who are not logged in are sent to LoginActivity instead.
				if (isLogin) {
					Intent intent = new Intent(getActivity(),
							IWantCarpoolActivity.class);
					intent.putExtra("beginCity", beginAddress);
					intent.putExtra("endCity", endAddress);
					intent.putExtra("beginData", beginTime);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), OrderPay.class);
				// Ignores clicks whose position is outside the list, such as when the list was
				// just replaced by a new query.
				if (carLineList == null || position >= carLineList.size()) {
					return;
				}
				intent.putExtra("price", carLineList.get(position).getPrice());
				intent.putExtra("from", carLineList.get(position).getFrom());
				intent.putExtra("to", carLineList.get(position).getTo());
				intent.putExtra("beginAddress",
						carLineList.get(position).getStartWhere());
				intent.putExtra("endAddress", carLineList.get(position).getEndWhere());
				intent.putExtra("phone", carLineList.get(position).getPhone());
				intent.putExtra("busId", carLineList.get(position).getBusId());
				intent.putExtra("routeId", carLineList.get(position).getId());
				intent.putExtra("routeTimeId", carLineList.get(position)
						.getRouteTimeId());
				intent.putExtra("startDate", carLineList.get(position).getStartDate());
				intent.putExtra("startTime", carLineList.get(position).getStartTime());
				intent.putExtra("orderState", "0");// 用于判断 详细页面是查询跳转到的还是我的订单跳转到的 0为查询 1为
													// 我的订单
				intent.putExtra("longitude", carLineList.get(position).getLongitude());// 经度
				intent.putExtra("latitude", carLineList.get(position).getLatitude());// 纬度
				// The seat count is parsed into an int. The parser below stores "0" when the
				// server omits seatNum.
				intent.putExtra("surplusNum",
						Integer.parseInt(carLineList.get(position).getSeatNum()));// 余位
				startActivity(intent);

			}
		});

	}

	/**
	 * Sends the current criteria and page, then fills carLineList from the JSON reply. Every
	 * finished reply calls both refreshFinish and loadmoreFinish with 0 (success) or 1 (failure),
	 * because the same handler serves pull to refresh and load more.
	 */
	private void loadData() {
		// Keeps the requested page at least 1. A failed page-1 request leaves page at 0, and a
		// later call must not send 0.
		if (page < 1) {
			page = 1;
		}
		// Marks a request as in flight so dateChange refuses to start another one until a current
		// reply clears it.
		isback = false;
		LLog.d("zzz", beginAddress + "||" + endAddress + "||" + page + "||"
				+ type + "||" + beginTime);
		RequestParams params = new RequestParams();
		params.put("from", beginAddress);// 始发池
		params.put("to", endAddress);// 目的地
		params.put("page", page);// 页码
		params.put("startTime", beginTime);// 出发的时间（格式2014-01-01）
		params.put("type", type);// 路线类型：1为合乘，2为拼车
		// The reply handlers compare this reference with carLineList. Any query that replaced the
		// list in the meantime makes this reply stale, while load more keeps the same list and
		// still gets its rows appended.
		final List<CarLineEntity> requested = carLineList;// 回复只加到发出请求时的列表
		mClient.post("http://bus.example/Customer/Route/routeList", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A stale reply returns before touching isback, page or the views. The
						// newer request owns that state.
						if (requested != carLineList) {
							return;// 已切换、刷新或重新查询: 旧的回复不再用
						}
						isback = true;
						ToastUtils.ToastShortMessage(getActivity(), "服务器连接异常!");
						// 1 为失败
						pullToRefreshLayout
								.refreshFinish(1);
						pullToRefreshLayout
								.loadmoreFinish(1);
						// Restores the page raised by load more. After a failed page-1 request,
						// page becomes 0 until the next reset or clamp.
						page -= 1;// 请求失败 页码还原
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (requested != carLineList) {
							return;// 已切换、刷新或重新查询: 旧的回复不再用
						}
						isback = true;
						String result = new String(responseBody);
						try {
							LLog.d("zzz", result);
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							// Only status 1 is a success. Any other status shows the server's
							// "msg" text as a toast.
							if (status == 1) {
								JSONArray jsonArray = response
										.optJSONArray("list");
								// A status-1 reply with a "list" array always counts as success,
								// even if the array is empty. Then page is not rolled back, and on
								// page 1 the list stays visible with no rows.
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject carLineJson = (JSONObject) jsonArray
												.get(i);
										CarLineEntity carLineEntity = new CarLineEntity();
										carLineEntity.setId(carLineJson
												.optString("id", ""));
										carLineEntity.setFrom(carLineJson
												.optString("from", ""));
										carLineEntity.setTo(carLineJson
												.optString("to", ""));
										carLineEntity.setStartWhere(carLineJson
												.optString("startWhere", ""));
										carLineEntity.setEndWhere(carLineJson
												.optString("endWhere", ""));
										carLineEntity.setPrice(carLineJson
												.optString("price", ""));
										carLineEntity.setBusId(carLineJson
												.optString("busId", ""));
										carLineEntity.setPhone(carLineJson
												.optString("telephone", ""));
										carLineEntity
												.setRouteTimeId(carLineJson
														.optString(
																"routeClassId",
																""));
										carLineEntity.setLongitude(carLineJson
												.optString("startLongitude", ""));
										carLineEntity.setLatitude(carLineJson
												.optString("startLatitude", ""));
										carLineEntity.setAbout(carLineJson
												.optString("about", ""));
										carLineEntity
												.setRouteTimeId(carLineJson
														.optString(
																"routeTimeId",
																""));
										carLineEntity.setStartTime(carLineJson
												.optString("startTime", ""));
										carLineEntity.setStartDate(carLineJson
												.optString("startDate", ""));
										carLineEntity.setType(carLineJson
												.optString("type", ""));
										carLineEntity.setBusNum(carLineJson
												.optString("busNum", ""));
										carLineEntity.setSeatNum(carLineJson
												.optString("seatNum", "0"));// 没有余位数按0张
										// X takes latitude and Y takes longitude. optDouble
										// returns NaN when a key is missing.
										carLineEntity
												.setFromX(carLineJson
														.optDouble("startLatitude"));
										carLineEntity
												.setFromY(carLineJson
														.optDouble("startLongitude"));
										carLineEntity
												.setToX(carLineJson
														.optDouble("endLatitude"));
										carLineEntity
												.setToY(carLineJson
														.optDouble("endLongitude"));

										// Because of the stale check above, carLineList is still
										// the list this request was sent for, so rows from later
										// pages are appended after earlier ones.
										carLineList.add(carLineEntity);
									}
									carLineAdapter.setData(carLineList);
									carLineAdapter.notifyDataSetChanged();
									// On page 1 the empty-list hint is hidden and the adapter is
									// set again, which also brings the view back from the empty
									// state.
									if (page == 1) {
										nullLin.setVisibility(View.GONE);
										pullToRefreshLayout
												.setVisibility(View.VISIBLE);
										carLineAdapter.notifyDataSetChanged();
										pullableListView
												.setAdapter(carLineAdapter);
									}
									// 0 为成功
									pullToRefreshLayout
											.refreshFinish(0);
									pullToRefreshLayout
											.loadmoreFinish(0);
								} else {
									// A status-1 reply without a "list" array means no more data.
									// On page 1 the empty hint replaces the list, and page is
									// lowered so the next load more asks for the same page.
									if (page == 1) {
										nullLin.setVisibility(View.VISIBLE);
										pullToRefreshLayout
												.setVisibility(View.GONE);
									}
									pullToRefreshLayout.refreshFinish(0);
									pullToRefreshLayout.loadmoreFinish(0);
									page -= 1;// 手动减一还原当前页，保证list为空时
												// 上拉刷新不加一。
								}
							} else {
								// On page 1 the empty hint is shown, and page is restored as in
								// the other no-data branches.
								ToastUtils.ToastShortMessage(getActivity(),
										response.optString("msg"));
								if (page == 1) {
									nullLin.setVisibility(View.VISIBLE);
									pullToRefreshLayout.setVisibility(View.GONE);
								}
								pullToRefreshLayout.refreshFinish(1);
								pullToRefreshLayout.loadmoreFinish(1);
								page -= 1;// 手动减一还原当前页，保证返回错误时
											// 上拉刷新不加一。
							}
						} catch (Exception e) {
							// A malformed body (for example JSON that cannot be parsed) finishes
							// both gestures as failed and rolls page back. isback has already been
							// reset above.
							e.printStackTrace();
							pullToRefreshLayout.refreshFinish(1);
							pullToRefreshLayout.loadmoreFinish(1);
							page -= 1;// 出现异常页面 必须恢复一页
						}
					}
				});
	}

	/**
	 * Always returns false for the back press. LineFragment returns true.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
