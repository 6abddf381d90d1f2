/*
 * Runs plan query tables whose request and behaviour depend on the category read from the fragment
 * arguments. configureQuery picks the query type and offset range, and onCompileEntrust adds the
 * request fields. For category 12860, each show refreshes the table, and a row tap asks for
 * confirmation before sending a 12852 request built from that row. handleResponse recognises that
 * request by identity, reports its outcome and refreshes.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class SetPlanQueryFragment extends TradeTableBaseFragment {

	@Override
	public void initCategory() {
		// Without arguments, category and filterKey stay as they were. A missing category key
		// gives 0, which no case below handles, so the query keeps its defaults and no fields are
		// added.
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			filterKey = bundle.getString("filter");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void show() {
		super.show();
		// tableLayout is null until the table exists; only category 12860 refreshes on every show.
		if (tableLayout != null) {
			switch (category) {
			case 12860:
				refresh();
				break;
			}
		}
	}

	@Override
	public final QueryConfig configureQuery(QueryConfig instance) {
		switch (category) {
		case 12848:
			instance.queryType = 2;
			break;
		case 12858: // 当日委托查询
			instance.queryType = 2;
			break;
		case 12860:
			instance.queryType = 3;
			break;
		case 12862:
			instance.queryType = 1;
			// Categories 12862 and 12864 use query type 1 over offsets -6 through 0, seven offsets
			// ending at the current one.
			instance.startOffset = -6;
			instance.endOffset = 0;
			break;
		case 12864:
			instance.queryType = 1;
			instance.startOffset = -6;
			instance.endOffset = 0;
			break;

		}
		return instance;
	}

	@Override
	public final TradeResult onCompileEntrust(TradeResult request) {
		switch (category) {
		case 12848:
			// Every category asks for 6002, 6003 and 1552 plus 2315 set to "2"; 12848 omits 1026,
			// and only 12860 adds 1042.
			request.put("6002", "").put("6003", "").put("1552", "").put("2315", "2");
			break;
		case 12858:
			request.put("6002", "").put("6003", "").put("1026", "").put("1552", "").put("2315", "2");
			break;
		case 12860:
			request.put("6002", "").put("6003", "").put("1026", "").put("1042", "").put("1552", "").put("2315", "2");
			break;
		case 12862:
			request.put("6002", "").put("6003", "").put("1026", "").put("1552", "").put("2315", "2");
			break;
		case 12864:
			request.put("6002", "").put("6003", "").put("1026", "").put("1552", "").put("2315", "2");
			break;
		}
		return request;
	}

	@Override
	public final void onRowClicked(TableLayoutGroup.RowData rowData, int index, final String[] extraColumn1,
			final String[] extraColumn) {
		super.onRowClicked(rowData, index, extraColumn1, extraColumn);
		switch (category) {
		case 12860:
			final Hashtable<String, String> hashtable = getmTradeData(index);
			StringBuffer all = new StringBuffer();
			// Each extra column becomes a "label:value" line. A missing or null-formatted value
			// prints empty, so a column labelled X with no data gives "X:".
			for (int i = 0; i < extraColumn.length; i++) {
				String temp;
				if (hashtable.get(extraColumn[i]) == null)
					temp = "";
				else
					temp = TradeHelper.formatValue(extraColumn[i], hashtable.get(extraColumn[i]));
				all.append(extraColumn1[i]).append(":").append(temp == null ? "" : temp).append("\n");
			}

			ConfirmDialog2 dialog = new ConfirmDialog2();
			dialog.setTitle(getString(R.string.ifwantcancel));
			dialog.message = all.toString();
			dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {

				@Override
				public final void onListener() {
					if (TradeHelper.isLoggedIn()) {
						// The cancel request carries the row's 1800 value, or an empty string if
						// it is null.
						String htbh = Functions.nonNull(hashtable.get("1800"));
						TradeResult result = TradeHelper.newRequest(String.valueOf(12852));
						result.put("1800", htbh == null ? "" : htbh).put("1552", "").put("2315", "2");
						PacketData packetData = new PacketData(result.build());
						RequestPacket requestPacket = new RequestPacket(new PacketData[] { packetData });
						// Stored so handleResponse can tell this reply from table replies by
						// reference; a later confirmation replaces it, leaving only the newest
						// cancel reply handled.
						cancelRequest = requestPacket;
						registRequestListener(requestPacket);
						sendRequest(requestPacket, true);
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {

				@Override
				public final void onListener() {

				}
			});
			dialog.show(getActivity());
			break;
		}
	}

	RequestPacket cancelRequest;

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Every response is cast to ResponsePacket2, before the cancel check.
		final PacketData pd = ((ResponsePacket2) response).packetData;
		if (request == cancelRequest) {
			TradeResult result = TradeResult.parse(pd.data);
			// On success, field 1208 of row 0 is shown and the table is reloaded; on failure,
			// field 21009 is shown.
			if (result.isSuccess()) {
				String content = result.getString(0, "1208");
				promptTrade(content);
				refresh();
			} else {
				promptTrade(result.getString("21009"));
			}
		}
	}
}
