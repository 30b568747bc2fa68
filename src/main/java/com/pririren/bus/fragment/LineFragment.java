/*
 * Builds the route search form: start and end city fields that can be swapped, a date chosen
 * through the shared TimePickerView, and a two-way query type toggle. When the search button is
 * pressed, it checks the inputs, writes them synchronously to the "seachLin" preferences and asks
 * MainActivity for fragment 5. LineSearchFragment reads those same keys when it builds its view.
 * The preferences must be opened in onCreateView before findViews, because the search listener
 * writes through them.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.bus.MainActivity;
import com.pririren.bus.R;
import com.pririren.bus.time.TimePickerView;
import com.pririren.bus.util.AppHolder;
import com.pririren.bus.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LineFragment extends BackHandledFragment {
	private View lineView = null;
	private Button btnBack;// 返回按钮
	private Button btnNext;// 确定c拼单按钮
	private TextView tvTitle;// 标题

	private Button btnSelect;// 查询按钮
	private EditText beginCityView;// 出发地
	private EditText endCityView;// 目的地
	private TextView beginTimeView;// 出发时间
	private TextView cityView;// 点击时 定位的城市名
	private ImageView imgChange;// 出发地到目的地切换
	private TextView type1Lin, type2Lin;// 查询类型1合乘 2拼车
	private LinearLayout typeLin;// 查询类型

	private SharedPreferences sharedPreferences;
	/**
	 * Starts at 2, which is the value the type1Lin toggle stores, so a search without touching the
	 * toggle sends 2.
	 */
	private int type = 2;// 查询类型 1合乘 2拼车
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lineView = inflater.inflate(R.layout.fragment_line, null);
		// The file name "seachLin" and the keys written below must match what LineSearchFragment
		// reads, or the results page gets empty criteria.
		sharedPreferences=getActivity().getSharedPreferences("seachLin", Context.MODE_PRIVATE);
		findViews();
		return lineView;
	}

	private void findViews() {
		btnBack = (Button) lineView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.GONE);
		btnNext = (Button) lineView.findViewById(R.id.btn_next);
		btnNext.setText("我要拼车 >");
		btnNext.setVisibility(View.GONE);//隐藏拼车按钮
		tvTitle = (TextView) lineView.findViewById(R.id.tv_title);
		tvTitle.setText("线  路");

		btnSelect = (Button) lineView.findViewById(R.id.line_select_btn);
		beginCityView = (EditText) lineView.findViewById(R.id.line_begin_city);
		endCityView = (EditText) lineView.findViewById(R.id.line_end_city);
		beginTimeView = (TextView) lineView.findViewById(R.id.line_begin_time);
		imgChange = (ImageView) lineView.findViewById(R.id.line_change_img);
		type1Lin = (TextView) lineView.findViewById(R.id.type_1_lin);
		type2Lin = (TextView) lineView.findViewById(R.id.type_2_lin);
		typeLin = (LinearLayout) lineView.findViewById(R.id.fragment_line_type_lin);

		// 设置日期
		AppHolder.pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
		// AppHolder.pvTime is static. LineSearchFragment also replaces it with its own picker and
		// listener, so a selection reaches whichever fragment built its view most recently.
		AppHolder.pvTime.setTime(new Date());
		AppHolder.pvTime.setCyclic(false);
		AppHolder.pvTime.setCancelable(true);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Prefilling today's date means the length check in the search listener passes even if the
		// user never opens the picker.
		beginTimeView.setText(df.format(new Date()));// 默认为今天
		AppHolder.pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				beginTimeView.setText(getTime(date));
			}
		});
		initLinsten();
	}

	/**
	 * Creates a new formatter on every call, so no formatter state is shared. For example, 12 Dec
	 * 2015 gives "2015-12-12", which is the form the length check and
	 * LineSearchFragment.dateChange expect.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * 设置监听
	 */
	private void initLinsten() {
		imgChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 交换出发地和目的地
				String end = endCityView.getText().toString().trim();
				// Both values are trimmed before the swap, so surrounding spaces are lost on each
				// tap.
				String begin = beginCityView.getText().toString().trim();
				endCityView.setText(begin);
				beginCityView.setText(end);
			}
		});
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order start city, end city, date, and only the first failing check
				// shows a toast. A field still holding a placeholder text ("请选择" or "定位中") counts
				// as not chosen.
				if (beginCityView.getText().toString().trim().equals("请选择")
						|| beginCityView.getText().toString().equals("定位中")) {
					ToastUtils.ToastShortMessage(getActivity(), "出发城市有误");
				} else if (endCityView.getText().toString().trim().equals("请选择")
						|| endCityView.getText().toString().equals("定位中")) {
					ToastUtils.ToastShortMessage(getActivity(), "到达城市有误");
				} else if (beginTimeView.getText().toString().trim().length() < 5) {
					ToastUtils.ToastShortMessage(getActivity(), "请选择出发时间");
				} else {
					// 保存查询条件后跳转到查询结果页
					String beginAddress = beginCityView.getText().toString().trim();
					String endAddress = endCityView.getText().toString().trim();
					String beginTime = beginTimeView.getText().toString().trim();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("beginAddress", beginAddress);
					editor.putString("endAddress", endAddress);
					editor.putString("beginTime", beginTime);
					editor.putInt("type", type);
					// commit() writes synchronously, so the values are stored before
					// changeFragment(5) lets the results page read them.
					editor.commit();
					((MainActivity) getActivity()).changeFragment(5);
				}
			}
		});
		beginTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHolder.pvTime.show();
			}
		});
		type1Lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights the first option, shows the switch1 background and stores type 2.
				typeLin.setBackgroundResource(R.drawable.switch1);
				type1Lin.setTextColor(0xff01a1ff);
				type2Lin.setTextColor(0xff000000);
				type = 2;
			}
		});
		type2Lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights the second option, shows the switch2 background and stores type 1.
				typeLin.setBackgroundResource(R.drawable.switch2);
				type1Lin.setTextColor(0xff000000);
				type2Lin.setTextColor(0xff01a1ff);
				type = 1;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or any result code other than 2 is ignored.
		if (data != null) {
			switch (resultCode) {
			case 2:
				cityView.setText(data.getStringExtra("city"));
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Always returns true for the back press. LineSearchFragment returns false.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

}
