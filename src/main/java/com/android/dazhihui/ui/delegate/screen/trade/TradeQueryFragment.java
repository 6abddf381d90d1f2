/*
 * Runs a trade table query whose request, display and row actions are all chosen by the integer
 * category read from the fragment arguments. The base class calls the overridden hooks:
 * configureQuery picks the query type and offsets, onCompileEntrust adds request fields,
 * filterRows trims the reply rows, and mapCategory remaps the category. For categories 11132 and
 * 16814, tapping a row opens a confirm dialog that lists the row. Confirming builds a request,
 * stores it in the request field and sends it. handleResponse recognises the reply by that field,
 * shows the result and refreshes the table.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TradeQueryFragment extends TradeTableBaseFragment {
	/**
	 * Holds the most recently sent cancel packet. handleResponse compares replies to it by
	 * identity, so a new confirm replaces it, and a reply to an earlier packet then gets only the
	 * base class handling.
	 */
	RequestPacket request;

	@Override
	public void initCategory() {
		// With no arguments, category and filterKey keep their current values. With arguments but
		// no "category" key, category becomes 0, which matches no case below. A missing "filter"
		// key makes filterKey null.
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
		// Only these three categories refetch each time the screen is shown, and only once
		// tableLayout exists.
		if (null != tableLayout) {
			if (category == 11132 || category == 16814 || category == 12692) {
				refresh();
			}

		}
	}

	@Override
	public final void onInitAfterViews() {
		// Categories not listed keep whatever sortColumnKey the base class set.
		if (category == 11140 || category == 16812) {
			sortColumnKey = "1046";
		} else if (category == 11134 || category == 1) {
			sortColumnKey = "1039";
		}
	}

	@Override
	public final QueryConfig configureQuery(QueryConfig config) {
		// A category with no case here, such as 0, returns config exactly as the base class passed
		// it in.
		switch (category) {
		case 1:
		case 11134:
		case 11140:
		case 12410:
		case 12692:
		case 12886:
		case 16812:
		case 16820:
			config.queryType = 2;
			break;
		case 11132:
		case 16814:
			config.queryType = 3;
			break;
		case 11136:
		case 11142:
		case 11148:
		case 11150:
		case 11164:
		case 12024:
			config.queryType = 1;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		case 11152:
			// This check must agree with onCompileEntrust, which adds "1028" = "9" only when
			// savedAccount is not "1".
			if (TradeState.savedAccount.equals("1")) {
				config.queryType = 5;
			} else {
				config.queryType = 1;
			}
			config.startOffset = -6;
			config.endOffset = 0;

			break;
		}
		return config;
	}

	@Override
	public final TradeResult onCompileEntrust(TradeResult tradeResult) {
		// put returns the same TradeResult, so each chain adds fields to the request the base
		// class is building. A category with no case adds nothing.
		switch (category) {
		case 1:
			tradeResult.put("3369", TradeState.savedSeat);
			break;
		case 11132:
			tradeResult.put("1036", "").put("1026", "");
			break;
		case 11134:
			tradeResult.put("1036", "").put("1026", "2").put("1206", "").put("1277", "");
			break;
		case 11140:
			tradeResult.put("1036", "").put("1026", "2").put("1217", 1).put("1206", "").put("1277", "");
			break;
		case 11150:
			// Broker id 8647 sends an empty "1028" where every other broker sends "0".
			if (AppUtil.getBrokerId() == 8647) {
				tradeResult.put("1028", "");
			} else {
				tradeResult.put("1028", "0");
			}
			break;
		case 11152:
			if (!TradeState.savedAccount.equals("1")) {
				tradeResult.put("1028", "9");
			}
			break;
		case 11164:
			tradeResult.put("1028", "0");
			break;
		case 12692:
			// The same flag gates filterRows, so these fields are sent only when the reply
			// will be filtered.
			if (AppUtil.isFilterEnabled()) {
				tradeResult.put("1206", 0).put("1277", 0).put("2315", "2");
			}
			break;
		case 12886:
			tradeResult.put("2315", 0);
			break;
		case 16812:
			tradeResult.put("3216", 1).put("3369", TradeState.savedSeat).put("1206", "").put("1277", "");
			break;
		case 16814:
			tradeResult.put("1214", "1").put("3369", TradeState.savedSeat);
			break;
		case 16820:
			tradeResult.put("3369", TradeState.savedSeat);
			break;
		}
		return tradeResult;
	}

	@Override
	public final void onRowClicked(TableLayoutGroup.RowData rowData, int position, String[] label, String[] key) {
		super.onRowClicked(rowData, position, label, key);
		// Only 11132 and 16814 act beyond the base class on a tap. These two are also the
		// categories given queryType 3 and refetched in show().
		switch (category) {
		case 11132:
		case 16814:
			// This is final so the dialog listener can read this row's data after the dialog
			// closes, when the request is built.
			final Hashtable<String, String> hashtable = getmTradeData(position);
			StringBuffer sBuffer = new StringBuffer();
			for (int i = 0; i < key.length; i++) {
				String value = "";
				// A missing key and a null formatted value both give an empty value, so every
				// label still gets a line. For example, label "X" with its key absent gives
				// "X:\n".
				if (hashtable.get(key[i]) == null) {
					value = "";
				} else {
					value = TradeHelper.formatValue(key[i], hashtable.get(key[i]));
				}

				sBuffer.append(label[i] + ":" + (value == null ? "" : value) + "\n");

			}

			final String MESSAGE = sBuffer.toString();
			final ConfirmDialog2 d = new ConfirmDialog2();
			d.setTitle(getString(R.string.ifwantcancel));
			d.message = MESSAGE;
			d.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {// 撤单
						@Override
						public void onListener() {
							// Broker 7010 sends request "16810" with the saved seat and five row
							// fields, with nulls passed through Functions.nonNull. Other brokers
							// send "11114" with "1212" = "1" and seven row fields, with nulls
							// turned into "". If not logged in, confirming sends nothing.
							if (AppUtil.getBrokerId() == 7010) {
								if (TradeHelper.isLoggedIn()) {
									String[] keys = { "3017", "1026", "1248", "1041", "1042" };
									TradeResult tradeResult = TradeHelper.newRequest("16810").put("3369",
											TradeState.savedSeat);
									for (int i = 0; i < keys.length; i++) {
										tradeResult.put(keys[i], Functions.nonNull(hashtable.get(keys[i])));
									}
									request = new RequestPacket(new PacketData[] {

											new PacketData(tradeResult.build())

									});
									// The listener is registered before sending so the reply is
									// routed to handleResponse.
									registRequestListener(request);
									sendRequest(request, true);
								}
							} else {
								if (TradeHelper.isLoggedIn()) {
									String reserved_0 = hashtable.get("1036") == null ? "" : hashtable.get("1036");
									String reserved_1 = hashtable.get("1037") == null ? "" : hashtable.get("1037");
									String reserved_2 = hashtable.get("1026") == null ? "" : hashtable.get("1026");
									String reserved_3 = hashtable.get("1042") == null ? "" : hashtable.get("1042");
									String reserved_4 = hashtable.get("1019") == null ? "" : hashtable.get("1019");
									String autoCheck = hashtable.get("1003") == null ? "" : hashtable.get("1003");
									String fileSerNum = hashtable.get("1800") == null ? "" : hashtable.get("1800");
									TradeResult tradeResult = TradeHelper.newRequest("11114").put("1212", "1")
											.put("1036", reserved_0).put("1037", reserved_1).put("1026", reserved_2)
											.put("1042", reserved_3).put("1019", reserved_4).put("1003", autoCheck)
											.put("1800", fileSerNum);
									request = new RequestPacket(new PacketData[] {

											new PacketData(tradeResult.build())

									});
									registRequestListener(request);
									sendRequest(request, true);
								}
							}

						}
					});
			d.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {// 取消
						@Override
						public void onListener() {

						}
					});
			d.show(getActivity());
			break;
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		ResponsePacket2 responsePacket = (ResponsePacket2) response;
		PacketData data = responsePacket.packetData;
		if (request == this.request) {
			TradeResult tradeResult = TradeResult.parse(data.data);
			// On success, broker 7010 shows fixed text and other brokers show field "1208" of row
			// 0. The table is then refreshed. On failure, the "21009" text is shown and the table
			// is not reloaded.
			if (tradeResult.isSuccess()) {
				if (AppUtil.getBrokerId() == 7010) {
					promptTrade("撤单成功！");
				} else {
					promptTrade(tradeResult.getString(0, "1208"));
				}
				refresh();
			} else {
				promptTrade(tradeResult.getString("21009"));
			}
		}
	}

	@Override
	public final List<TableLayoutGroup.RowData> filterRows(List<TableLayoutGroup.RowData> result,
			TradeResult tradeResult) {
		// For 12692 with filtering on, keeps only rows whose "6013" equals filterKey. This assumes
		// result row i matches tradeResult row i.
		if (AppUtil.isFilterEnabled() && category == 12692) {
			// Example: if tradeResult rows 0 and 2 have "6013" equal to filterKey, filterIndex is
			// [0, 2], and the list receives result.get(0) and result.get(2) in result order. An
			// index at or beyond result.size() adds nothing.
			List<TableLayoutGroup.RowData> list = new ArrayList<TableLayoutGroup.RowData>();
			List<Integer> filterIndex = new ArrayList<Integer>();
			for (int i = 0; i < tradeResult.getRowCount(); i++) {
				String value = tradeResult.getString(i, "6013");
				if (filterKey.equals(value)) {
					filterIndex.add(i);
				}
			}
			if (filterIndex.isEmpty()) {
				tableLayout.setBackgroundResource(R.drawable.norecord);// 如果都过滤掉，则显示没有合约
				return list;
			}
			for (int i = 0; i < result.size(); i++) {
				for (int j = 0; j < filterIndex.size(); j++) {
					if (filterIndex.get(j) == i) {
						list.add(result.get(i));
					}
				}
			}
			return list;
		}
		return result;
	}

	@Override
	public final int mapCategory(int category) {
		// When this fragment's own category is 1, the argument is ignored and 16814 is returned.
		// Otherwise the base class mapping is used unchanged.
		return this.category == 1 ? 16814 : super.mapCategory(category);
	}
}
