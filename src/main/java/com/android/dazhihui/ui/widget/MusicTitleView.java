/*
 * Reports where the last line of text ends, in view coordinates, so the caller can place something
 * right after it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 节目标题: 给出最后一行文字末尾的横坐标, 好把播放动画放在文字后面。
 */
public class MusicTitleView extends TextView {
	public MusicTitleView(Context context) {
		super(context);
	}

	public MusicTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 最后一行文字末尾相对本视图左边的横坐标 */
	public float getLastX() {
		Layout layout = getLayout();
		// Before layout there is no Layout, so 0 is returned.
		if (layout == null || layout.getLineCount() == 0) {
			return 0;
		}
		int last = layout.getLineCount() - 1;
		// getLineRight is in layout coordinates, so the left padding is added to shift it into
		// view coordinates.
		return getPaddingLeft() + layout.getLineRight(last);
	}
}
