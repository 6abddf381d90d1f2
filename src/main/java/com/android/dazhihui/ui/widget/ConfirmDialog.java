/*
 * Adds one underlined, link-colored line per list item below the base dialog's content, above the
 * buttons. Tapping a line opens that item's link through the host activity with a view intent, and
 * a null list adds nothing.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;

import java.util.List;

/**
 * 确认框, 内容下列出协议条目; 点条目用 hostActivity 打开条目的链接。
 */
public class ConfirmDialog extends ConfirmDialog2 {
	/** 打开条目链接的界面 */
	public Activity hostActivity;
	/** 协议条目 */
	public List<AppropriatenessManager.ListItem> itemList;

	@Override
	protected void addExtraViews(LinearLayout root) {
		if (itemList == null) {
			return;
		}
		int pad = dp(root.getContext(), 16);
		for (int i = 0; i < itemList.size(); i++) {
			// The item is captured as final so each click listener opens its own item's link.
			final AppropriatenessManager.ListItem item = itemList.get(i);
			TextView text = new TextView(root.getContext());
			text.setText(item.itemName == null ? "" : item.itemName);
			text.setTextColor(Color.rgb(0x49, 0x92, 0xF7));
			text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			text.setPadding(pad, pad / 4, pad, pad / 4);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing activity or a null or empty link makes the tap do nothing.
					if (hostActivity != null && item.itemInfo != null && item.itemInfo.length() > 0) {
						hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.itemInfo)));
					}
				}
			});
			root.addView(text);
		}
	}
}
