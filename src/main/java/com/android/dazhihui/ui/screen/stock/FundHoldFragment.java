/*
 * Lists a fund's top holdings in a three-column table. The base class sends request 2315 for the
 * fund code and calls showRows with the row count read from the reply. Each row is then read and
 * drawn here.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金持仓页: 2315 取基金("code")的重仓股(条数 short, 每条代码、名称 string, 占净值比 int 万分之一)。
 */
public class FundHoldFragment extends FundInfoFragment {
	private TableLayoutGroup table;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		table = new TableLayoutGroup(getActivity());
		table.setHeaderColumn(new String[] { "名称", "代码", "占净值比" });
		return table;
	}

	@Override
	protected int packetType() {
		return 2315;
	}

	@Override
	protected void showRows(PacketReader reader, int count) {
		List<TableLayoutGroup.RowData> rows = new ArrayList<TableLayoutGroup.RowData>();
		for (int i = 0; i < count; i++) {
			TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
			// In the reply each row is code, then name, then share; the code is read first but
			// shown in the second column.
			row.code = reader.readString();
			// The share is given in ten-thousandths of net value, so 1234 stands for 12.34%; it is
			// formatted with two decimals and gets a percent sign.
			row.values = new String[] { reader.readString(), row.code, ColorUtils.formatPrice(reader.readInt(), 2) + "%" };
			row.colors = new int[] { -1, -1, -1 };
			rows.add(row);
		}
		// Old rows are cleared first so that the request repeated on each resume replaces the
		// table instead of adding to it.
		table.clearData();
		table.refreshData(rows, 0);
	}

	@Override
	public void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (table != null) {
			table.changeLookFace(face);
		}
	}
}
