/*
 * Callback that receives the integer index of a selected item.
 */
package com.pririren.bus.time;

public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
