/*
 * Lets the user pick a city. The raw city file is read once into two lists: hot cities feed a grid
 * and all cities feed a list, and tapping either hands the name back to the caller. onCreate calls
 * findViews, which runs initDatas before it builds the adapters and then calls setListeners, so
 * both adapters and the click handlers see filled lists.
 */
package com.pririren.bus.citylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.bus.R;
import com.pririren.bus.ui.BaseActivity;
import com.pririren.bus.util.LLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择: 热门城市 + 全部城市, 选中后 setResult(2, "city")
 */
public class CityList extends BaseActivity {

	private Button btnBack, btnNext;
	private TextView tvTitle;
	private GridView hotGridView;
	private ListView allListView;
	private HotCityGridAdapter hotCityGridAdapter;
	/**
	 * Each adapter shows its list in the same order, so a click position indexes straight into
	 * that list.
	 */
	private List<String> hotCities = new ArrayList<String>();
	private List<String> allCities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_cityhot);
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
		tvTitle.setText("选择城市");
		hotGridView = (GridView) findViewById(R.id.public_hotcity_list);
		allListView = (ListView) findViewById(R.id.public_allcity_list);
		initDatas();
		hotCityGridAdapter = new HotCityGridAdapter(this);
		hotCityGridAdapter.setData(hotCities);
		hotGridView.setAdapter(hotCityGridAdapter);
		allListView.setAdapter(new ArrayAdapter<String>(this, R.layout.public_cityhot_item,
				R.id.public_cityhot_item_textview, allCities));
		setListeners();
	}

	// res/raw/china_city_name: 每行 "城市名,热门(1/0)", #开头为注释
	@Override
	protected void initDatas() {
		// Example: "CityA,1" goes into both lists, while "CityB" or "CityB,0" goes only into the
		// full list. Any error is logged and stops reading, and the cities read so far are kept.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.china_city_name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A blank line splits to [""] and is skipped. Only the whole line and fields[1]
				// are trimmed, so a space before the comma stays in the city name.
				String[] fields = line.trim().split(",");
				if (fields[0].length() < 1 || fields[0].startsWith("#")) {
					continue;
				}
				allCities.add(fields[0]);
				if (fields.length > 1 && "1".equals(fields[1].trim())) {
					hotCities.add(fields[0]);
				}
			}
			reader.close();
		} catch (Exception e) {
			LLog.d("zzz", "city list: " + e);
		}
	}

	@Override
	protected void setListeners() {
		// Back closes without setResult, so the caller gets no data and its resultCode == 2 check
		// fails.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(hotCities.get(position));
			}
		});
		allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(allCities.get(position));
			}
		});
	}

	/**
	 * Result code 2 and the extra key "city" are what OrderFragment.onActivityResult checks for.
	 */
	private void choose(String city) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(2, intent);
		finish();
	}
}
