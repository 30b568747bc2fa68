/*
 * Shows a date/time picker that slides up from the bottom as an overlay on the host Activity's
 * content view, and reports the chosen moment as a Date. The constructor binds five WheelViews to
 * numeric ranges, hides the wheels the Type does not use, and seeds all of them from the current
 * time. Changing the year or month rebuilds the day wheel through updateDays. show() attaches the
 * overlay and plays the in-animation; dismiss() plays the out-animation, removes the overlay only
 * after it ends, and then calls the dismiss listener. Hidden wheels keep their values, so
 * HOURS_MINS still returns the date last given to setTime.
 */
package com.pririren.bus.time;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pririren.bus.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：按类型显示年/月/日/时/分滚轮，从屏幕底部滑出。
 */
public class TimePickerView {
	/**
	 * ALL shows every wheel; YEAR_MONTH_DAY hides hours and minutes; HOURS_MINS hides year, month
	 * and day.
	 */
	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	/**
	 * Year wheel index i means year START_YEAR + i, so 1990..2100 gives 111 items; setTime clamps
	 * years outside this range to the nearest end.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private final ViewGroup decorView;// 所在页面的内容view
	private final FrameLayout rootView;// 半透明遮罩
	private final View contentContainer;// 选择器本身
	private final Animation inAnim, outAnim;
	private final WheelView wvYear, wvMonth, wvDay, wvHours, wvMins;
	private boolean showing;
	private boolean cancelable;
	private OnTimeSelectListener timeSelectListener;
	private OnDismissListener onDismissListener;

	/**
	 * Posted by dismiss() to run after the out-animation's duration; show() cancels it, so showing
	 * again during the animation keeps the overlay attached.
	 */
	private final Runnable removeView = new Runnable() {
		@Override
		public void run() {
			decorView.removeView(rootView);
			if (onDismissListener != null) {
				onDismissListener.onDismiss(TimePickerView.this);
			}
		}
	};

	public TimePickerView(Context context, Type type) {
		// context must be an Activity, otherwise this cast throws ClassCastException; the overlay
		// is later added to the Activity's content view.
		decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		rootView = new FrameLayout(context);
		rootView.setBackgroundColor(context.getResources().getColor(R.color.bgColor_overlay));
		contentContainer = LayoutInflater.from(context).inflate(R.layout.pickerview_time, rootView, false);
		rootView.addView(contentContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
		outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
		// A tap on the translucent overlay closes the picker only after setCancelable(true);
		// cancelable starts false.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});

		contentContainer.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		contentContainer.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTime() is read before dismiss(), so the listener sees the wheel values;
				// dismissing does not reset them.
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(getTime());
				}
				dismiss();
			}
		});

		wvYear = wheel(R.id.year, R.string.pickerview_year, START_YEAR, END_YEAR);
		// Items show 1..12, but index 0..11 equals Calendar.MONTH directly, which setTime, getTime
		// and updateDays rely on.
		wvMonth = wheel(R.id.month, R.string.pickerview_month, 1, 12);
		wvDay = wheel(R.id.day, R.string.pickerview_day, 1, 31);
		wvHours = wheel(R.id.hour, R.string.pickerview_hours, 0, 23);
		wvMins = wheel(R.id.min, R.string.pickerview_minutes, 0, 59);
		// Only touch-driven changes reach this listener, because WheelView fires it on finger up;
		// setTime therefore calls updateDays itself.
		OnItemSelectedListener keepDay = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				updateDays();
			}
		};
		wvYear.setOnItemSelectedListener(keepDay);
		wvMonth.setOnItemSelectedListener(keepDay);
		if (type == Type.HOURS_MINS) {
			wvYear.setVisibility(View.GONE);
			wvMonth.setVisibility(View.GONE);
			wvDay.setVisibility(View.GONE);
		} else if (type == Type.YEAR_MONTH_DAY) {
			wvHours.setVisibility(View.GONE);
			wvMins.setVisibility(View.GONE);
		}
		setTime(new Date());
	}

	private WheelView wheel(int id, int label, int min, int max) {
		WheelView wheelView = (WheelView) contentContainer.findViewById(id);
		wheelView.setAdapter(new NumericWheelAdapter(min, max));
		wheelView.setLabel(contentContainer.getResources().getString(label));
		return wheelView;
	}

	/** 日滚轮的天数随年、月变化，所选日不超过当月天数 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, so only the year and month set next decide the month length.
		calendar.clear();
		calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int day = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		wvDay.setCurrentItem(day);
	}

	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date == null ? new Date() : date);
		wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		// Must run before the day is set: until the adapter matches the new month, a day such as
		// the 31st would be clamped to the old month's length.
		updateDays();
		wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		wvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		wvMins.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	private Date getTime() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops seconds and milliseconds, so the returned Date falls on a whole minute;
		// day index 0 is day 1, hence the +1.
		calendar.clear();
		calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
				wvHours.getCurrentItem(), wvMins.getCurrentItem());
		return calendar.getTime();
	}

	public void setCyclic(boolean cyclic) {
		wvYear.setCyclic(cyclic);
		wvMonth.setCyclic(cyclic);
		wvDay.setCyclic(cyclic);
		wvHours.setCyclic(cyclic);
		wvMins.setCyclic(cyclic);
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void show() {
		if (showing) {
			return;
		}
		showing = true;
		rootView.removeCallbacks(removeView);
		// addView on a view that already has a parent throws, so the overlay is added only while
		// it is detached.
		if (rootView.getParent() == null) {
			decorView.addView(rootView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		contentContainer.startAnimation(inAnim);
	}

	public boolean isShowing() {
		return showing;
	}

	/** 滑出动画结束后移出页面 */
	public void dismiss() {
		if (!showing) {
			return;
		}
		showing = false;
		contentContainer.startAnimation(outAnim);
		// showing is already false here, so a second dismiss() during the animation is ignored.
		rootView.postDelayed(removeView, outAnim.getDuration());
	}

	/** 数字滚轮的数据 */
	static class NumericWheelAdapter implements WheelAdapter<Integer> {
		private final int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public Integer getItem(int index) {
			return min + index;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public int indexOf(Integer o) {
			return o - min;
		}
	}
}
