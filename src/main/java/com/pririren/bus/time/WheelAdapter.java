/*
 * Generic contract for getting an item by index, counting items and finding an item's index.
 */
package com.pririren.bus.time;

/**
 * Wheel adapter.
 */

public interface WheelAdapter<T> {

	T getItem(int index);

	int getItemsCount();

	int indexOf(T o);

}
