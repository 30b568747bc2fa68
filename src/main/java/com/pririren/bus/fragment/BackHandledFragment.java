/*
 * Each time it starts, registers itself with a host activity that implements BackHandledInterface,
 * so that activity can ask it first about back presses.
 */
package com.pririren.bus.fragment;

import android.app.Fragment;

/**
 * 处理返回键的Fragment: 显示时告诉所在的Activity(BackHandledInterface)自己是当前页
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * 返回键按下时先问当前页
	 * @return true 表示按退出处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}
