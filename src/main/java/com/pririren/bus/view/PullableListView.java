/*
 * A ListView that reports reaching its top or bottom edge to PullToRefreshLayout, so drags there
 * pull out the header or footer.
 */
package com.pririren.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With items but no laid-out children, neither pull is allowed; an empty list allows both.
	 */
	@Override
	public boolean canPullDown() {
		// 没有数据或第一项完全显示时可下拉
		return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		// 没有数据或最后一项完全显示时可上拉
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
