/*
 * Shows a fund's profile as scrolling text: the reply to request 2312 holds title and content
 * pairs, which showRows joins into one block.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.PacketReader;

/**
 * 基金概况页: 2312 取基金("code")的概况(条数 short, 每条标题、内容两个 string), 逐条列出。
 */
public class FundTextFragment extends FundInfoFragment {
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		textView = new TextView(getActivity());
		textView.setPadding(24, 24, 24, 24);
		scroll.addView(textView);
		return scroll;
	}

	@Override
	protected int packetType() {
		return 2312;
	}

	@Override
	protected void showRows(PacketReader reader, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Each entry becomes title, newline, content, blank line; trim drops the blank lines
			// after the last entry, and zero entries leave the text empty.
			text.append(reader.readString()).append('\n').append(reader.readString()).append("\n\n");
		}
		textView.setText(text.toString().trim());
	}
}
