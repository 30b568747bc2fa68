/*
 * Turns a picture read from the class path beside a given class into a BitmapDrawable bound to the
 * caller's Resources.
 */
package com.welsalia.plugin.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes Drawables of pictures shipped as Java resources, since the plugin has no R of its own.
 */
public final class DrawableLoader {

	/**
	 * Reads the picture named name from the package of owner (a class of the plugin) and makes a
	 * BitmapDrawable of it for the given Resources.
	 */
	public static Drawable loadDrawable(Resources resources, Class<?> owner, String name) {
		// A name with no leading slash is looked up in owner's own package, so owner must sit
		// beside the picture.
		InputStream in = owner.getResourceAsStream(name);
		if (in == null)
			throw new IllegalArgumentException("no picture " + name + " beside " + owner.getName());
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return new BitmapDrawable(resources, bitmap);
		} finally {
			// The stream is closed whether decoding succeeded or threw; an error while closing is
			// ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
