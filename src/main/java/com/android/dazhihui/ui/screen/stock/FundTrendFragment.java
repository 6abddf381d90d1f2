/*
 * Reads the net value history of request 2311 and hands dates and net values to a host activity
 * that draws the line. The last entry is also shown here as text.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.util.ColorUtils;

import java.util.ArrayList;

/**
 * 基金走势页: 2311 取基金("code")的净值历史(条数 short, 每条日期、净值、累计净值三个 int), 交给宿主
 * (FundLineView.LineDataListener)画走势线, 本页列出最近一条。
 */
public class FundTrendFragment extends FundInfoFragment {
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		textView = new TextView(getActivity());
		textView.setPadding(24, 24, 24, 24);
		return textView;
	}

	@Override
	protected int packetType() {
		return 2311;
	}

	@Override
	protected void showRows(PacketReader reader, int count) {
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			// For each entry the date becomes the label and the net value the value; the third
			// int, the accumulated net value, is read only to move the reader on.
			labels.add(String.valueOf(reader.readInt()));
			values.add(reader.readInt());
			reader.readInt();
		}
		if (getActivity() instanceof FundLineView.LineDataListener) {
			((FundLineView.LineDataListener) getActivity()).setLineData(count == 0 ? null : labels, values);
		}
		// The last entry is shown with four decimals; count 0 shows the no-data text instead.
		textView.setText(count == 0 ? "暂无净值数据" : labels.get(count - 1) + "  " + ColorUtils.formatPrice(values.get(count - 1), 4));
	}
}
