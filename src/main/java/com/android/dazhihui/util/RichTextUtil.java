package com.android.dazhihui.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

/**
 * Text with HTML marks and links made into styled, tappable text.
 */
public final class RichTextUtil {
	private RichTextUtil() {
	}

	public static SpannableStringBuilder buildSpannable(Context context, String content) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(Functions.nonNull(content)));
		Linkify.addLinks(text, Linkify.WEB_URLS);
		return text;
	}
}
