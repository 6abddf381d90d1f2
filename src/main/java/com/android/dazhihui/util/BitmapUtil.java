package com.android.dazhihui.util;

import android.graphics.Bitmap;

/**
 * Makes the blurred background picture of the player from a cover picture.
 */
public final class BitmapUtil {
	private BitmapUtil() {
	}

	/** The picture shrunk to a sixteenth and stretched back, which blurs it. */
	public static Bitmap process(Bitmap source) {
		int w = Math.max(1, source.getWidth() / 16);
		int h = Math.max(1, source.getHeight() / 16);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
	}
}
