/*
 * A table screen whose behaviour branches on the integer category. It picks the query type and
 * date offsets, adds extra request fields, relabels one column, and on a row tap either shows
 * details or asks for confirmation and sends one of three follow-up requests. Those requests are
 * held in three fields so handleResponse can recognise its own replies by identity, show the
 * result text, and reload the table on success. Category 12086 also sets needRefresh in
 * markPending and reloads from show once its table exists.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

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

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class FundTableFragment extends TradeTableBaseFragment {

	// Query type and date range per screen id.
	@Override
	public final QueryConfig configureQuery(QueryConfig config) {
		// Only the queryType 1 and 9 branches set offsets (start -6, end 0). Other listed
		// categories keep whatever offsets config already holds, and unlisted categories return
		// config unchanged.
		switch (this.category) {
		case 1:
		case 11912:
		case 12708:
			config.queryType = 1;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		case 2:
		case 11906:
		case 11926:
		case 12374:
		case 12696:
		case 12702:
		case 12898:
			config.queryType = 2;
			break;
		case 11908:
		case 12426:
		case 12698:
			config.queryType = 3;
			break;
		case 11916:
		case 12692:
			config.queryType = 4;
			break;
		case 12086:
			config.queryType = 9;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		default:
			break;
		}
		return config;
	}

	@Override
	public final TradeResult onCompileEntrust(TradeResult params) {
		// Fields are added on top of what params already holds. For 11908 both date fields get the
		// same getDate(0) value, so the range covers a single day.
		switch (this.category) {
		case 11908:
			params.put("1022", TradeHelper.getDate(0)).put("1023", TradeHelper.getDate(0))
					.put("1214", "1");
			break;
		case 11916:
			params.put("1321", "0");
			break;
		case 12086:
			params.put("1010", "");
			break;
		case 12692:
		case 12696:
		case 12698:
		case 12708:
			params.put("2315", "2");
			break;
		case 12702:
			params.put("1214", "0").put("2315", "2");
			break;
		case 12898:
			params.put("1011", "1").put("2315", "2");
			break;
		default:
			break;
		}
		return params;
	}

	@Override
	public final void markPending() {
		// Other categories leave needRefresh as it was.
		if (this.category == 12086) {
			this.needRefresh = true;
		}
	}

	@Override
	public void show() {
		// The null check stops a reload before the table view exists. Categories other than 12086
		// do nothing here.
		if (this.tableLayout != null && this.category == 12086) {
			refresh();
		}
	}

	@Override
	public final String getCustomCellText(String name, String value) {
		// Only column 1338 of category 11916 is relabelled. The four codes map to fixed labels,
		// and any other code passes through unchanged without reaching the super mapping.
		if (this.category == 11916 && "1338".equals(name)) {
			if ("00".equals(value)) {
				value = "不可申认购";
			} else if ("01".equals(value)) {
				value = "可认购";
			} else if ("10".equals(value)) {
				value = "可申购";
			} else if ("11".equals(value)) {
				value = "可申认购";
			}
		} else {
			value = super.getCustomCellText(name, value);
		}
		return value;
	}

	@Override
	public final int mapCategory(int previous) {
		// Category 1 maps to 11908 and category 2 maps to 12426. Every other category defers to
		// the base class with previous.
		return this.category == 1 ? 11908 : (this.category == 2 ? 12426
				: super.mapCategory(previous));
	}

	@Override
	public final void onRowAction(TableLayoutGroup.RowData row, int textLength,
			String[] columnNames, String[] columnIDs) {
		// Base row handling runs first for every category.
		super.onRowAction(row, textLength, columnNames, columnIDs);
		switch (this.category) {
		case 11908:
		case 12426:
		case 12698:
			// The row data is captured as final so the confirm listener later sends exactly the
			// row the user saw.
			final Hashtable<String, String> tradeData = getmTradeData(textLength);
			StringBuffer sb = new StringBuffer();
			// columnNames must be at least as long as columnIDs. Missing values print as empty
			// text.
			for (int i = 0; i < columnIDs.length; i++) {
				sb.append(columnNames[i]
						+ ":"
						+ (tradeData.get(columnIDs[i]) == null ? "" : tradeData
								.get(columnIDs[i])) + "\n");
			}
			String sub = sb.toString();
			ConfirmDialog2 dialog = new ConfirmDialog2();
			dialog.setTitle(getString(R.string.ifwantcancel));
			dialog.message = sub;
			dialog.setPositiveButton(getString(R.string.confirm),
					new ConfirmDialog2.ConfirmListener() {
						@Override
						public final void onListener() {
							// The request is chosen when the user confirms, not when the dialog
							// opens. For example, category 11908 with isNewFundTrade false sends
							// request 11902 through apply.
							if (FundTableFragment.this.category == 12426) {
								FundTableFragment.this.cancel(tradeData);
							} else if (AppUtil.isNewFundTrade()) {
								FundTableFragment.this.refresh(tradeData);
							} else {
								FundTableFragment.this.apply(tradeData);
							}
						}
					});
			// A null listener means the negative button only closes the dialog.
			dialog.setNegativeButton(getString(R.string.cancel), null);
			dialog.show(getActivity());
			break;
		case 12086:
			// Categories outside both groups get nothing beyond the base handling.
			showRowDetails(textLength, columnNames, columnIDs);
			break;
		default:
		}
	}

	private void showRowDetails(int textLength, String[] columnNames,
			String[] columnIDs) {
		Hashtable<String, String> tradeData = getmTradeData(textLength);
		List<String[]> lists = new LinkedList<String[]>();
		// columnNames must be at least as long as columnIDs. Each pair becomes one name/value
		// entry of the content list, with a missing value shown as empty text.
		for (int j = 0; j < columnIDs.length; j++) {
			lists.add(new String[] {
					columnNames[j],
					tradeData.get(columnIDs[j]) == null ? "" : tradeData
							.get(columnIDs[j]) });
		}
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle("详细信息");
		dialog.setContentList(lists);
		dialog.setPositiveButton("确定", null);
		dialog.show(getActivity());
	}

	/**
	 * Each field holds only the latest request of its kind. A new send overwrites it, so a reply
	 * to an earlier request of the same kind no longer matches in handleResponse.
	 */
	RequestPacket applyRequest;
	RequestPacket refreshRequest;
	RequestPacket cancelRequest;

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// The cast runs before the identity check, so every response arriving here must be a
		// ResponsePacket2.
		PacketData pData = ((ResponsePacket2) response).packetData;
		if (request == applyRequest || request == refreshRequest
				|| request == cancelRequest) {
			TradeResult tr = TradeResult.parse(pData.data);
			// On success, field 1208 of row 0 is shown after Functions.nonNull and the table
			// reloads. On failure, field 21009 is shown.
			if (tr.isSuccess()) {
				promptTrade(Functions.nonNull(tr.getString(0, "1208")));
				refresh();
			} else {
				promptTrade(tr.getString("21009"));
			}
		}
	}

	private void cancel(final Hashtable<String, String> tradeData) {
		TradeResult tr = null;
		// When not logged in, tr stays null and nothing is sent. Each row value copied into the
		// request first goes through Functions.nonNull.
		if (TradeHelper.isLoggedIn()) {
			String account = (String) tradeData.get("1036");
			account = Functions.nonNull(account);
			String hal = (String) tradeData.get("1042");
			hal = Functions.nonNull(hal);
			String yed = (String) tradeData.get("1021");
			yed = Functions.nonNull(yed);
			String sqh = (String) tradeData.get("1019");
			sqh = Functions.nonNull(sqh);
			String sd = (String) tradeData.get("1800");
			sd = Functions.nonNull(sd);
			tr = TradeHelper.newRequest("12428");
			tr.put("1036", account).put("1019", sqh).put("1042", hal).put("1021", yed)
					.put("1800", sd);
		}
		if (tr == null) {
			return;
		} else {
			PacketData packetData = new PacketData(tr.build());
			cancelRequest = new RequestPacket(
					new PacketData[] { packetData });
			// The listener is registered before sending so the reply reaches handleResponse.
			registRequestListener(cancelRequest);
			sendRequest(cancelRequest, true);
		}
	}

	private void apply(final Hashtable<String, String> tradeData) {
		TradeResult tr = null;
		if (TradeHelper.isLoggedIn()) {
			String code = (String) tradeData.get("1090");
			code = Functions.nonNull(code);
			String hal = (String) tradeData.get("1042");
			hal = Functions.nonNull(hal);
			String sl = (String) tradeData.get("1038");
			sl = Functions.nonNull(sl);
			String sd = (String) tradeData.get("1800");
			sd = Functions.nonNull(sd);
			// Besides the four copied row values, field 1092 is always sent as 0.
			tr = TradeHelper.newRequest("11902");
			tr.put("1090", code).put("1092", "0").put("1042", hal).put("1038", sl)
					.put("1800", sd);
		}
		if (tr == null) {
			return;
		} else {
			PacketData packetData = new PacketData(tr.build());
			applyRequest = new RequestPacket(
					new PacketData[] { packetData });
			registRequestListener(applyRequest);
			sendRequest(applyRequest, true);
		}
	}

	private void refresh(final Hashtable<String, String> tradeData) {
		TradeResult tr = null;
		if (TradeHelper.isLoggedIn()) {
			String chsj = (String) tradeData.get("1800");
			chsj = Functions.nonNull(chsj);
			tr = TradeHelper.newRequest("12700");
			// Only field 1800 comes from the row. Field 2315 gets the same fixed 2 that
			// onCompileEntrust adds for several categories.
			tr.put("1800", chsj).put("2315", "2");
		}
		if (tr == null) {
			return;
		} else {
			PacketData packetData = new PacketData(tr.build());
			refreshRequest = new RequestPacket(
					new PacketData[] { packetData });
			registRequestListener(refreshRequest);
			sendRequest(refreshRequest, true);
		}
	}
}
