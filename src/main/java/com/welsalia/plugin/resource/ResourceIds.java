/*
 * Relative picture names, resolved against the owner class's package by DrawableLoader.
 */
package com.welsalia.plugin.resource;

/**
 * Names of the plugin's own pictures, relative to the package of the class handed to DrawableLoader.
 */
public final class ResourceIds {
	public static final class drawables {
		/** CustomDialog's window background. */
		public static final String dialogBackground = "dialog_background.png";
	}
}
