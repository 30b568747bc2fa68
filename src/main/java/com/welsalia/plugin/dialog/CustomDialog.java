/*
 * Builds a simple alert dialog entirely in code: a centred blue title, a blue one-pixel rule, a
 * left-aligned grey message, a grey rule and a full-width confirm button that dismisses the dialog
 * by default. The views are created in onCreate, which Dialog runs on the first show() or
 * create(). So setTitleText, setMessageText and setConfirmButton must be called after that point;
 * before it, their view fields are still null. The window width comes from the constructor, and
 * the window background is loaded through DrawableLoader. Clearing the public cancelable flag
 * makes key and touch events skip the default Dialog handling.
 */
package com.welsalia.plugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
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

public final class CustomDialog extends Dialog {
	/**
	 * Read on every key and touch event, so it can be changed while the dialog is showing.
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
	/**
	 * Window width in pixels; a value of 0 or less leaves the theme's width in place.
	 */
	private int width;

	private CustomDialog(Context context) {
		super(context);
		// Starts true, so a new dialog reacts to back and touches like a plain Dialog.
		cancelable = true;
		this.context = context;
	}

	/**
	 * width is the window width in pixels, applied only when above 0. Height stays WRAP_CONTENT,
	 * which is never above 0, so onCreate leaves the window height alone.
	 */
	public CustomDialog(Context context, int width) {
		this(context);
		this.context = context;
		this.width = width;
		this.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Needs onCreate to have run, because confirmButton and buttonContainer are created there; the
	 * text replaces the "确定" label set in onCreate.
	 */
	public final void setConfirmButton(CharSequence text,
			View.OnClickListener listener) {
		this.confirmButton.setText(text);
		// A null listener keeps the current one, which after onCreate is DismissClickListener; a
		// non-null listener replaces it and must call dismiss itself if the dialog should close.
		if (listener != null)
			this.confirmButton.setOnClickListener(listener);
		this.buttonContainer.setVisibility(View.VISIBLE);
	}

	public final void setTitleText(String titleText) {
		this.titleText.setText(titleText);
		this.titleContainer.setVisibility(View.VISIBLE);
		this.titleText.setVisibility(View.VISIBLE);
	}

	public final void setMessageText(String messageText) {
		this.messageText.setText(messageText);
		this.messageContainer.setVisibility(View.VISIBLE);
		this.messageText.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_NO_TITLE has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Root column; its children are added top to bottom in this order: title container, title
		// rule, message container, message rule, button row.
		LinearLayout verticalLayout = new LinearLayout(this.context);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		this.titleContainer = new LinearLayout(this.context);
		LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleContainerParams.gravity = Gravity.CENTER;
		this.titleContainer.setLayoutParams(titleContainerParams);
		// Padding, margins and rule heights here are raw pixels, while the setTextSize(float)
		// values are in scaled pixels.
		this.titleContainer.setPadding(10, 10, 10, 10);
		verticalLayout.addView(this.titleContainer);
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.titleText = new TextView(this.context);
		this.titleText.setGravity(Gravity.CENTER);
		this.titleText.setLayoutParams(titleTextParams);
		this.titleText.setTextColor(Color.parseColor("#0c74bd"));
		this.titleText.setTextSize(24.0F);
		this.titleContainer.addView(this.titleText);
		LinearLayout.LayoutParams titleLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		TextView titleLine = new TextView(this.context);
		titleLine.setBackgroundColor(Color.parseColor("#0c74bd"));
		titleLine.setLayoutParams(titleLineParams);
		verticalLayout.addView(titleLine);
		LinearLayout.LayoutParams messageContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.messageContainer = new LinearLayout(this.context);
		this.messageContainer.setLayoutParams(messageContainerParams);
		this.messageContainer.setPadding(10, 10, 10, 10);
		verticalLayout.addView(this.messageContainer);
		LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The message text wraps its content inside a full-width container, so short text sits at
		// the left.
		messageTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		this.messageText = new TextView(this.context);
		this.messageText.setLayoutParams(messageTextParams);
		this.messageText.setTextColor(Color.parseColor("#333333"));
		this.messageText.setTextSize(20.0F);
		this.messageContainer.addView(this.messageText);
		LinearLayout.LayoutParams messageLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		TextView messageLine = new TextView(this.context);
		messageLine.setBackgroundColor(Color.parseColor("#333333"));
		messageLineParams.topMargin = 5;
		messageLine.setLayoutParams(messageLineParams);
		verticalLayout.addView(messageLine);
		this.buttonContainer = new LinearLayout(this.context);
		LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonContainerParams.topMargin = 15;
		this.buttonContainer.setLayoutParams(buttonContainerParams);
		this.buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.buttonContainer.setGravity(Gravity.CENTER);
		verticalLayout.addView(this.buttonContainer);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int normalColor = Color.parseColor("#ffffff");
		int pressedColor = Color.parseColor("#0c74bd");
		int focusedColor = Color.parseColor("#0c74bd");
		// A StateListDrawable uses the first entry whose states all match the view, so the order
		// of addState calls matters. Pressed+enabled must come before the plain enabled entry, or
		// an enabled button would match that entry first and never show the pressed colour. The
		// empty state set added last matches any state and serves as the fallback.
		StateListDrawable buttonBackground = new StateListDrawable();
		Drawable normalDrawable;
		Drawable pressedDrawable;
		Drawable focusedDrawable;
		// "#ffffff" parses to Color.WHITE. So the normal and default states get a null drawable
		// here.
		if (normalColor == Color.WHITE)
			normalDrawable = null;
		else
			normalDrawable = new ColorDrawable(normalColor);
		if (pressedColor == Color.WHITE)
			pressedDrawable = null;
		else
			pressedDrawable = new ColorDrawable(pressedColor);
		if (focusedColor == Color.WHITE)
			focusedDrawable = null;
		else
			focusedDrawable = new ColorDrawable(focusedColor);
		// Example: a pressed, enabled button matches this entry and shows #0c74bd. Once released
		// and unfocused it falls through to the enabled entry and gets the null normal drawable,
		// so no colour is drawn behind it.
		buttonBackground.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				pressedDrawable);
		buttonBackground.addState(new int[] {
				android.R.attr.state_enabled, android.R.attr.state_focused },
				focusedDrawable);
		buttonBackground.addState(new int[] { android.R.attr.state_enabled },
				normalDrawable);
		buttonBackground.addState(new int[] { android.R.attr.state_focused },
				focusedDrawable);
		buttonBackground.addState(new int[0], normalDrawable);
		this.confirmButton = new Button(this.context);
		this.confirmButton.setLayoutParams(buttonParams);
		this.confirmButton.setBackgroundDrawable(buttonBackground);
		this.confirmButton.setText("确定");
		this.confirmButton.setTextColor(Color.parseColor("#333333"));
		this.confirmButton.setTextSize(24.0F);
		this.buttonContainer.addView(this.confirmButton);
		setContentView(verticalLayout);
		// Loaded through DrawableLoader from the context's resources, WelsaliaBaseActivity.class
		// and a ResourceIds entry, then set below as the window background in place of the
		// theme's.
		Drawable background = DrawableLoader.loadDrawable(this.context.getResources(), WelsaliaBaseActivity.class, ResourceIds.drawables.dialogBackground);
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// Width goes into the window attributes only when it is positive, and the change takes
		// effect through the setAttributes call that follows.
		if (this.width > 0)
			windowParams.width = this.width;
		if (this.height > 0)
			windowParams.height = this.height;
		window.setBackgroundDrawable(background);
		window.setAttributes(windowParams);
		// Attached last, so a listener passed to setConfirmButton after onCreate replaces it.
		this.confirmButton.setOnClickListener(new DismissClickListener(this));
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Dialog's own key handling, which is where
		// the back key cancels the dialog.
		if (!this.cancelable)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The same applies to touches: Dialog's onTouchEvent is where a touch outside the window
		// can cancel it, so skipping it keeps the dialog open.
		if (!this.cancelable)
			return false;
		return super.onTouchEvent(event);
	}

}
