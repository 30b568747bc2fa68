package com.welsalia.plugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalia.plugin.activity.WelsaliaBaseActivity;
import com.welsalia.plugin.resource.ResourceIds;
import com.welsalia.plugin.util.DrawableLoader;

/**
 * Dialog with a title, a message and one confirm button, all built in code. Setters touch views
 * created in onCreate, so they only work once the dialog has been shown.
 */
public final class CustomDialog extends Dialog {
	/**
	 * Gates back-key and touch handling in onKeyDown and onTouchEvent, separately from
	 * Dialog.setCancelable.
	 */
	public boolean cancelable;

	private Context context;
	private Button confirmButton;
	private int height;
	private TextView messageText;
	private LinearLayout buttonContainer;
	private TextView titleText;
	private LinearLayout titleContainer;
	private LinearLayout messageContainer;
	private int width;

	private CustomDialog(Context paramContext) {
		super(paramContext);
		cancelable = true;
		this.context = paramContext;
	}

	/**
	 * messageRatio becomes the window width in pixels, applied only when above 0. Height stays -2
	 * (WRAP_CONTENT), which is never above 0, so onCreate leaves the window height alone.
	 */
	public CustomDialog(Context paramContext, int messageRatio) {
		this(paramContext);
		this.context = paramContext;
		this.width = messageRatio;
		this.height = -2;
	}

	/**
	 * confirmButton is null until onCreate runs. A non-null listener replaces the dismiss listener
	 * installed in onCreate, so the dialog then stays open on click. A null listener keeps the
	 * dismiss behaviour.
	 */
	public final void setConfirmButton(CharSequence text,
			View.OnClickListener listener) {
		this.confirmButton.setText(text);
		if (listener != null)
			this.confirmButton.setOnClickListener(listener);
		this.buttonContainer.setVisibility(0);
	}

	public final void setTitleText(String titleText) {
		this.titleText.setText(titleText);
		this.titleContainer.setVisibility(0);
		this.titleText.setVisibility(0);
	}

	public final void setMessageText(String messageText) {
		this.messageText.setText(messageText);
		this.messageContainer.setVisibility(0);
		this.messageText.setVisibility(0);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 is FEATURE_NO_TITLE. It has to be requested before setContentView.
		requestWindowFeature(1);
		LinearLayout verticalLayout = new LinearLayout(this.context);
		// -1 is MATCH_PARENT, -2 is WRAP_CONTENT, and orientation 1 is vertical.
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		verticalLayout.setOrientation(1);
		this.titleContainer = new LinearLayout(this.context);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(
				-1, -2);
		// 17 is Gravity.CENTER.
		localLayoutParams1.gravity = 17;
		this.titleContainer.setLayoutParams(localLayoutParams1);
		this.titleContainer.setPadding(10, 10, 10, 10);
		verticalLayout.addView(this.titleContainer);
		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(
				-1, -2);
		this.titleText = new TextView(this.context);
		this.titleText.setGravity(17);
		this.titleText.setLayoutParams(localLayoutParams2);
		this.titleText.setTextColor(Color.parseColor("#0c74bd"));
		this.titleText.setTextSize(24.0F);
		this.titleContainer.addView(this.titleText);
		// A 1-pixel-high full-width view acts as the divider under the title.
		LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(
				-1, 1);
		TextView titleLine = new TextView(this.context);
		titleLine.setBackgroundColor(Color.parseColor("#0c74bd"));
		titleLine.setLayoutParams(localLayoutParams3);
		verticalLayout.addView(titleLine);
		LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(
				-1, -2);
		this.messageContainer = new LinearLayout(this.context);
		this.messageContainer.setLayoutParams(localLayoutParams4);
		this.messageContainer.setPadding(10, 10, 10, 10);
		verticalLayout.addView(this.messageContainer);
		LinearLayout.LayoutParams localLayoutParams5 = new LinearLayout.LayoutParams(
				-2, -2);
		// 19 is CENTER_VERTICAL | LEFT (16 | 3).
		localLayoutParams5.gravity = 19;
		this.messageText = new TextView(this.context);
		this.messageText.setLayoutParams(localLayoutParams5);
		this.messageText.setTextColor(Color.parseColor("#333333"));
		this.messageText.setTextSize(20.0F);
		this.messageContainer.addView(this.messageText);
		LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(-1, 1);
		TextView messageLine = new TextView(this.context);
		messageLine.setBackgroundColor(Color.parseColor("#333333"));
		localLayoutParams6.topMargin = 5;
		messageLine.setLayoutParams(localLayoutParams6);
		verticalLayout.addView(messageLine);
		this.buttonContainer = new LinearLayout(this.context);
		LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(
				-1, -2);
		localLayoutParams7.topMargin = 15;
		this.buttonContainer.setLayoutParams(localLayoutParams7);
		this.buttonContainer.setOrientation(0);
		this.buttonContainer.setGravity(17);
		verticalLayout.addView(this.buttonContainer);
		LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(
				-1, -2);
		int normalColor = Color.parseColor("#ffffff");
		int pressedColor = Color.parseColor("#0c74bd");
		int focusedColor = Color.parseColor("#0c74bd");
		StateListDrawable localStateListDrawable = new StateListDrawable();
		Object localObject1;
		Object localObject2;
		Object localObject3;
		// "#ffffff" parses to 0xFFFFFFFF, which is -1 as an int. So the normal and default states
		// get a null drawable here.
		if (normalColor == -1)
			localObject1 = null;
		else
			localObject1 = new ColorDrawable(normalColor);
		if (pressedColor == -1)
			localObject2 = null;
		else
			localObject2 = new ColorDrawable(pressedColor);
		if (focusedColor == -1)
			localObject3 = null;
		else
			localObject3 = new ColorDrawable(focusedColor);
		// StateListDrawable uses the first entry that matches. Pressed and focused must come
		// before the bare enabled entry, or enabled would always win. The empty set at the end
		// catches every other state.
		localStateListDrawable.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				(Drawable) localObject2);
		localStateListDrawable.addState(new int[] {
				android.R.attr.state_enabled, android.R.attr.state_focused },
				(Drawable) localObject3);
		localStateListDrawable.addState(new int[] { android.R.attr.state_enabled },
				(Drawable) localObject1);
		localStateListDrawable.addState(new int[] { android.R.attr.state_focused },
				(Drawable) localObject3);
		localStateListDrawable.addState(new int[0], (Drawable) localObject1);
		Button localButton = new Button(this.context);
		localButton.setLayoutParams(localLayoutParams8);
		localButton.setBackgroundDrawable(localStateListDrawable);
		localButton.setText("确定");
		localButton.setTextColor(Color.parseColor("#333333"));
		localButton.setTextSize(24.0F);
		this.confirmButton = localButton;
		this.buttonContainer.addView(this.confirmButton);
		setContentView(verticalLayout);
		Drawable localObject6 = DrawableLoader.loadDrawable(this.context.getResources(), WelsaliaBaseActivity.class, ResourceIds.drawables.dialogBackground);
		Window window = getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		// A width of 0 or below keeps the window's default width.
		if (this.width > 0)
			localLayoutParams.width = this.width;
		if (this.height > 0)
			localLayoutParams.height = this.height;
		window.setBackgroundDrawable((Drawable) localObject6);
		// Changes to the attributes only take effect once they are written back.
		window.setAttributes(localLayoutParams);
		// By default the confirm button just dismisses. setConfirmButton can replace this after
		// show().
		this.confirmButton.setOnClickListener(new DismissClickListener(this));
	}

	@Override
	public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Returning false skips Dialog's back-key tracking, so back does not cancel the dialog.
		if (!this.cancelable)
			return false;
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Skipping super also skips Dialog's cancel-on-outside-touch handling.
		if (!this.cancelable)
			return false;
		return super.onTouchEvent(paramMotionEvent);
	}

}
