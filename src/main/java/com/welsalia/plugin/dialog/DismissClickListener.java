package com.welsalia.plugin.dialog;

import android.view.View;

/**
 * Dismisses the given dialog on any click of the view it is attached to.
 */
final class DismissClickListener implements View.OnClickListener {
	final CustomDialog dialog;

	DismissClickListener(CustomDialog paramCustomDialog) {
		this.dialog = paramCustomDialog;
	}

	@Override
	public final void onClick(View paramView) {
		this.dialog.dismiss();
	}
}
