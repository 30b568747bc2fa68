/*
 * Draws a vertical wheel of up to seven adapter items, with the current item between two divider
 * lines, and lets the user drag to change it. onTouchEvent turns finger travel into a scroll
 * offset and moves currentItem one step each time the offset passes half a row; on release it
 * snaps back to zero. onDraw reads currentItem and scroll to place the rows. In cyclic mode
 * indices wrap around the adapter; otherwise the ends stop the drag. The listener is called only
 * on finger up and only if the item changed; setCurrentItem never calls it.
 */
package com.pririren.bus.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pririren.bus.R;

/**
 * 滚轮：竖直拖动选择，居中的一项为选中项，停手时通过 OnItemSelectedListener 报告。
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 7;

	private WheelAdapter<?> adapter;
	private OnItemSelectedListener onItemSelectedListener;
	private boolean cyclic;
	private String label = "";
	private int currentItem;
	private float scroll;// 当前项偏离中心的距离
	private float lastY;
	private int downItem;
	/**
	 * A row is twice the text size tall, and the view is VISIBLE_ITEMS rows tall.
	 */
	private final int itemHeight;
	private final Paint paintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintDivider = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = getResources().getDimension(R.dimen.pickerview_textsize);
		itemHeight = (int) (textSize * 2);
		paintOut.setTextSize(textSize);
		paintOut.setTextAlign(Paint.Align.CENTER);
		paintOut.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
		paintCenter.setTextSize(textSize);
		paintCenter.setTextAlign(Paint.Align.CENTER);
		paintCenter.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_center));
		paintDivider.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
	}

	public void setAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Re-clamps the kept index to the new adapter's range.
		setCurrentItem(currentItem);
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Clamps into 0..count-1; with no adapter or zero items, count-1 is -1 and the result is
		// 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		scroll = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec; height is fixed at seven rows whatever
		// heightMeasureSpec says.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				itemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paintDivider);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paintDivider);
		// Draws rows i = -3..3 around the center; the textSize/3 term lowers the baseline so the
		// text sits roughly centered in its row.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Also wraps negative indices: with 12 items, index -2 gives ((-2 % 12) + 12) % 12
				// = 10.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight - scroll + paintOut.getTextSize() / 3;
			String text = String.valueOf(adapter.getItem(index));
			if (i == 0) {
				canvas.drawText(text + label, x, y, paintCenter);
			} else {
				canvas.drawText(text, x, y, paintOut);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int count = adapter.getItemsCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			downItem = currentItem;
			// Keeps parent containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scroll += lastY - event.getY();// 手指上移，后面的项移到中间
			lastY = event.getY();
			// Example with itemHeight 60: a 100 px upward drag makes scroll 100, which advances
			// two items (100 → 40 → -20). Without cyclic, the loops stop at the first or last
			// item.
			while (scroll > itemHeight / 2f && (cyclic || currentItem < count - 1)) {
				currentItem = (currentItem + 1) % count;
				scroll -= itemHeight;
			}
			while (scroll < -itemHeight / 2f && (cyclic || currentItem > 0)) {
				currentItem = (currentItem - 1 + count) % count;
				scroll += itemHeight;
			}
			// At a non-cyclic end the offset can pass half a row, so it is capped at
			// ±itemHeight/2, which limits overscroll.
			scroll = Math.max(-itemHeight / 2f, Math.min(scroll, itemHeight / 2f));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the centered item; no fling motion is kept.
			scroll = 0;
			invalidate();
			if (currentItem != downItem && onItemSelectedListener != null) {
				onItemSelectedListener.onItemSelected(currentItem);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
