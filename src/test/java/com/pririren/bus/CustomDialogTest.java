/*
 * Builds a CustomDialog on the plugin's base Activity, setting title, message and confirm button
 * after show. It then checks the window width, background, texts, and that the confirm button
 * closes the dialog. A second dialog checks that back is ignored while cancelable is false and
 * closes the dialog once it is true. find searches the decor view depth first for a shown TextView
 * with the exact text, so hidden views with the same text never match.
 */
package com.pririren.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsalia.plugin.activity.WelsaliaBaseActivity;
import com.welsalia.plugin.dialog.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dialog library's README example. */
public class CustomDialogTest extends AppTest {

	/**
	 * Gives the first match in depth-first order, or null when no shown view has the text.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	private static void back(CustomDialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readmeExample() {
		// a program using the plugin: its screens extend the plugin's base Activity
		Activity context = Robolectric.buildActivity(WelsaliaBaseActivity.class).setup().get();
		// 600 is the width applied to the dialog's window, as asserted below.
		CustomDialog dialog = new CustomDialog(context, 600);
		dialog.show();
		dialog.setTitleText("提示");
		dialog.setMessageText("保存成功");
		// The confirm button has a null listener, yet the tap below still closes the dialog.
		dialog.setConfirmButton("知道了", null);

		View window = dialog.getWindow().getDecorView();
		assertEquals(600, dialog.getWindow().getAttributes().width);
		// the plugin's own picture (a Java resource beside WelsaliaBaseActivity) is the background
		assertEquals(16, ((BitmapDrawable) window.getBackground()).getBitmap().getWidth());
		assertTrue(find(window, "提示") != null && find(window, "保存成功") != null);
		tap(find(window, "知道了"));
		assertFalse(dialog.isShowing());

		CustomDialog locked = new CustomDialog(context, 600);
		locked.show();
		// cancelable is set after show and still takes effect on the next back press.
		locked.cancelable = false;
		back(locked);
		assertTrue(locked.isShowing());
		locked.cancelable = true;
		back(locked);
		assertFalse(locked.isShowing());
	}
}
