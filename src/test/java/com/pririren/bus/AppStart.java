/*
 * Walks the first screen's view tree depth first and prints each visible TextView's non-empty
 * text, after a line naming the activity.
 */
package com.pririren.bus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): the replacement server and MainActivity under Robolectric,
 * printing the texts shown on the first screen. Not part of the test run.
 */
public class AppStart extends AppTest {
	@Test
	public void start() {
		MainActivity main = startApp();
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden group is skipped together with all its children, visible or not.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their texts are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
