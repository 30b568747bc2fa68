/*
 * Lays out a header, a Pullable content view and a footer, and turns drags at the content's top or
 * bottom edge into a pull that shifts all three. dispatchTouchEvent tracks the pull at half the
 * finger's travel and switches to a release state once the header or footer is fully out. On
 * release it parks there and calls onRefresh or onLoadMore. The owner must then call refreshFinish
 * or loadmoreFinish, which show the result and, a second later, collapse back to INIT. onLayout
 * places the children from pullDownY and pullUpY.
 */
package com.pririren.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririren.bus.R;

/**
 * 下拉刷新、上拉加载：依次包含头部(refresh_head)、可拉动的内容(Pullable)和底部(load_more)。
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Called once per release past the threshold; the layout stays in REFRESHING or LOADING until
	 * the matching finish method is called.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * INIT covers idle and pulls short of the threshold; in the release states, letting go starts
	 * an action; DONE shows the result until close runs.
	 */
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;
	private static final int SHOW_RESULT_MILLIS = 1000;// 结果显示时长

	private int state = INIT;
	private OnRefreshListener mListener;
	private float lastY;
	private float pullDownY, pullUpY;// 头部拉出的距离(>=0)、底部拉出的距离(<=0)
	private boolean pulling;// 本次拖动已拉出头部或底部

	private View refreshView, pullableView, loadmoreView;
	private View pullView, refreshingView, refreshStateImageView, pullUpView, loadingView, loadStateImageView;
	private TextView refreshStateTextView, loadStateTextView;

	/**
	 * Posted by the finish methods; clears both offsets so the next layout hides header and
	 * footer, and puts the texts and icons back.
	 */
	private final Runnable close = new Runnable() {
		@Override
		public void run() {
			pullDownY = 0;
			pullUpY = 0;
			changeState(INIT);
			requestLayout();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs exactly this child order: header, content, footer. The content must
		// implement Pullable, or the first drag fails its cast.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
		// Must come after the lookups above, since it sets those views.
		changeState(INIT);
	}

	/** 刷新结果：0成功 1失败，显示后收起头部 */
	public void refreshFinish(int refreshResult) {
		// Ignored outside REFRESHING, so calling both finish methods after any reply is harmless
		// and only the pending one acts.
		if (state != REFRESHING) {
			return;
		}
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		((ImageView) refreshStateImageView).setImageResource(
				refreshResult == 0 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		refreshStateTextView.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		// DONE keeps further drags away from the pull logic until close runs SHOW_RESULT_MILLIS
		// later.
		state = DONE;
		postDelayed(close, SHOW_RESULT_MILLIS);
	}

	/** 加载结果：0成功 1失败，显示后收起底部 */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		((ImageView) loadStateImageView).setImageResource(
				loadResult == 0 ? R.drawable.load_succeed : R.drawable.load_failed);
		loadStateTextView.setText(loadResult == 0 ? R.string.load_succeed : R.string.load_fail);
		state = DONE;
		postDelayed(close, SHOW_RESULT_MILLIS);
	}

	private void changeState(int to) {
		// Only INIT resets every icon and text; the other states change only what they show, so
		// they rely on INIT having run before.
		state = to;
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.setVisibility(View.VISIBLE);
			refreshingView.setVisibility(View.GONE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts with no pull; lastY is the base for the first move.
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / 2;// 拉动有阻力
			lastY = ev.getY();
			// Only INIT and the two release states follow the finger; during REFRESHING, LOADING
			// and DONE, moves go through to the children.
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
				break;// 刷新或加载中
			}
			Pullable pullable = (Pullable) pullableView;
			// Reads as pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown()). Once the header
			// is out, every move adjusts it, even an upward one; otherwise a downward move starts
			// a pull only if no footer is out and the content is at its top. So only one of the
			// two offsets is ever non-zero.
			if (pullDownY > 0 || pullUpY == 0 && dy > 0 && pullable.canPullDown()) {
				pullDownY = Math.max(0, pullDownY + dy);
				// The threshold is the header's height. With a 100 px header, 200 px of finger
				// travel gives pullDownY 100 and RELEASE_TO_REFRESH; moving back below 100 returns
				// to INIT.
				changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || dy < 0 && pullable.canPullUp()) {
				// Mirrors the header case: pullUpY stays at or below 0, and the footer's height is
				// the load threshold.
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			} else {
				break;
			}
			if (!pulling) {// 已拉出头部或底部，列表不再处理本次拖动
				pulling = true;
				// On the first pulled move the children get one ACTION_CANCEL, so the list drops
				// its own scroll or press for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// The new offset only takes effect through onLayout.
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that never pulled is left entirely to the children.
			if (!pulling) {
				break;
			}
			pulling = false;
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshView.getMeasuredHeight();// 刷新时停在头部高度
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				// The footer stays fully shown while loading, with the content shifted up by its
				// height.
				pullUpY = -loadmoreView.getMeasuredHeight();
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else {
				// Let go short of the threshold: both offsets snap back to 0.
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			return true;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// For example, with pullDownY 60 and a 100 px header, the header spans -40 to 60 and the
		// content starts at 60; a negative pullUpY shifts everything up instead.
		int offset = (int) (pullDownY + pullUpY);
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), loadmoreView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}
}
