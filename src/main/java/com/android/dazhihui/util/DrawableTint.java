/*
 * Returns drawables and bitmaps recoloured to one colour: drawables through a support-library tint
 * on a mutated copy, bitmaps by redrawing into a new bitmap through a colour filter.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Icons drawn in a given colour.
 */
public final class DrawableTint {
	private DrawableTint() {
	}

	public static Drawable getDrawable(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	public static Drawable getTintedDrawable(Context context, int resId, int color) {
		// mutate() gives this drawable its own state, so tinting it leaves other drawables from
		// the same resource unchanged.
		Drawable drawable = DrawableCompat.wrap(getDrawable(context, resId).mutate());
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

	public static Bitmap tintBitmap(Bitmap source, int color) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps the source's alpha and replaces its colour, so only the opaque shape is
		// painted; the source bitmap itself is not changed.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}
}
