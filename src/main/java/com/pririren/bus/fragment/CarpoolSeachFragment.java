/*
 * Reuses the carpool release layout but sets up only its header: the title, a hidden next button
 * and a back button that makes MainActivity show fragment 7. onCreateView inflates the view and
 * binds the header right away, and the form's other widgets get no listeners.
 */
package com.pririren.bus.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.bus.MainActivity;
import com.pririren.bus.R;

public class CarpoolSeachFragment extends Fragment {

	private View carpoolReleaseView = null;

	/** 返回按钮 */
	private Button btnBack;
	/** 拼车按钮 */
	private Button btnNext;
	/** 拼车发布标题 */
	private TextView tvTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findViews must run after this inflation, because it looks up every widget through
		// carpoolReleaseView.
		carpoolReleaseView = inflater.inflate(R.layout.fragment_carpool_release, null);
		findViews();
		return carpoolReleaseView;
	}

	/** 绑定控件 */
	private void findViews() {
		btnBack = (Button) carpoolReleaseView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("<返回");
		btnNext = (Button) carpoolReleaseView.findViewById(R.id.btn_next);
		btnNext.setText("拼车 >");
		btnNext.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) carpoolReleaseView.findViewById(R.id.tv_title); // 拼车发布标题
		tvTitle.setText("拼车发布");
		// 添加各控件监听事件
		initLinsten();
	}

	/** 添加控件监听事件 */
	private void initLinsten() {
		// 点击"<返回"按钮监听事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).changeFragment(7);
			}
		});

	}

}
