/*
 * Lets a host be told which BackHandledFragment is currently selected.
 */
package com.pririren.bus.fragment;

/**
 * 用来实现Fragment回退功能的接口类
 * 
 */

public interface BackHandledInterface {

	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);

}
