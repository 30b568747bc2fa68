/*
 * Builds a hint dialog through a Builder. The setters record a title, a message and up to two
 * button labels with their listeners. create inflates the layout, fills the text views, wires each
 * button through setButton and sets the layout as the dialog's content. Each create call makes a
 * new dialog from the Builder's current values.
 */
package com.pririren.bus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririren.bus.R;

/**
 * 提示对话框: 标题, 内容, 确定/取消按钮
 */
public class CostomHintDialog extends Dialog {

	/**
	 * theme is a style resource, and create always passes R.style.common_dialog.
	 */
	public CostomHintDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * create does not show the dialog, so the caller must call show on the result.
		 */
		public CostomHintDialog create() {
			final CostomHintDialog dialog = new CostomHintDialog(context, R.style.common_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CostomHintDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no label is set to GONE, so leaving out setNegativeButton gives a
			// one-button dialog.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is given, the dialog stays open unless the listener
					// dismisses it. Only a null listener dismisses it automatically. which is
					// BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both buttons.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
