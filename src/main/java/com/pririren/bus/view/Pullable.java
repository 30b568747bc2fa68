/*
 * Tells PullToRefreshLayout whether its content sits at its top or bottom edge.
 */
package com.pririren.bus.view;

/**
 * PullToRefreshLayout 中可拉动的内容view：显示到顶部时可下拉，显示到底部时可上拉。
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
