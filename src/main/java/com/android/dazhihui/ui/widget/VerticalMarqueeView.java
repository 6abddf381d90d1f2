/*
 * Rotates single-line notices upward in a ViewFlipper. setNotices stores the list, and prepare
 * stops flipping and replaces the children with one ellipsized line per notice. refreshFlip must
 * follow prepare to colour the lines by the current theme and start flipping when there are at
 * least two. A tap on a line reports that line's index in the notice list.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line notices that scroll up one after another every 3 seconds. setNotices then prepare()
 * builds a line per notice; a tap reports the index of the line shown.
 */
public class VerticalMarqueeView extends ViewFlipper {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private List<String> notices = new ArrayList<String>();
	private OnItemClickListener itemClickListener;

	public VerticalMarqueeView(Context context) {
		this(context, null);
	}

	public VerticalMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In milliseconds, so each notice stays 3 seconds before the next slides in.
		setFlipInterval(3000);
		// The incoming line starts one of its own heights below its place and slides up into it
		// over 500ms.
		TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		in.setDuration(500);
		// The outgoing line slides from its place to one of its own heights above.
		TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
		out.setDuration(500);
		setInAnimation(in);
		setOutAnimation(out);
	}

	public void setNotices(List<String> notices) {
		// A null list becomes an empty one, so prepare builds no lines.
		this.notices = notices == null ? new ArrayList<String>() : notices;
	}

	public List<String> getNotices() {
		return notices;
	}

	public void setOnItemClick(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 为每条公告建一行 */
	public void prepare() {
		stopFlipping();
		// Old lines are dropped, so changes to the notices only show after prepare.
		removeAllViews();
		for (int i = 0; i < notices.size(); i++) {
			TextView line = new TextView(getContext());
			line.setText(notices.get(i));
			line.setSingleLine(true);
			line.setEllipsize(TextUtils.TruncateAt.END);
			line.setGravity(Gravity.CENTER_VERTICAL);
			// Captured per line so each tap reports its own position in the list.
			final int index = i;
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(index);
					}
				}
			});
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** 按当前风格设置文字颜色，多于一条时开始滚动 */
	public void refreshFlip() {
		// The WHITE theme gets the first colour, any other theme the second.
		int color = Dazhihui.Holder.getInstance().theme == LookFace.WHITE ? 0xFF333333 : 0xFFCDD3DA;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(color);
		}
		// With zero or one line there is nothing to rotate, so flipping is stopped.
		if (getChildCount() > 1) {
			startFlipping();
		} else {
			stopFlipping();
		}
	}
}
