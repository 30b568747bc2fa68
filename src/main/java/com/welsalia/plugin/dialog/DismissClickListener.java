/*
 * Click listener that closes the CustomDialog it was built with; CustomDialog.onCreate attaches it
 * to the confirm button.
 */
package com.welsalia.plugin.dialog;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final CustomDialog dialog;

	DismissClickListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
