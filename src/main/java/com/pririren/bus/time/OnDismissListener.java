/*
 * Callback that receives an object when something is dismissed.
 */
package com.pririren.bus.time;

public interface OnDismissListener {
	void onDismiss(Object o);
}
