package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * Colours of a CustomGroup for a look face; apply() redraws the group with them.
 */
public class DragGridStyle {
	public LookFace lookFace = LookFace.BLACK;
	private final CustomGroup group;

	DragGridStyle(CustomGroup group) {
		this.group = group;
	}

	public int getBackgroundColor() {
		return lookFace == LookFace.WHITE ? 0xFFFFFFFF : 0xFF1C2026;
	}

	public int getTextColor() {
		return lookFace == LookFace.WHITE ? 0xFF333333 : 0xFFCDD3DA;
	}

	public void apply() {
		group.applyStyle();
	}
}
