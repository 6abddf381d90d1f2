/*
 * Lists the proposals of one vote code and submits the user's vote on a tapped proposal. The list
 * query 12884 and the vote 12890 both carry the "num" and "votecode" extras, in fields 6075 and
 * 1036. A tap shows a three-choice dialog, and the chosen index is sent as 1, 2 or 3 in field 1026
 * together with the proposal id from field 6076. The vote reply is handled here; every other reply
 * goes to the base list handling.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.DialogInterface;
import android.app.AlertDialog;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 网络投票: the proposals of a vote code (12884 with 6075 "num" and 1036 "votecode"); a tap asks
 * for 同意/反对/弃权 and sends the vote (12890, 6076 the proposal, 1026 the choice 1/2/3).
 */
public class VoteMainScreen extends TradeRowListActivity {
	/**
	 * This tracks the vote request separately from the base class's list request, so their replies
	 * can be told apart.
	 */
	private RequestPacket voteRequest;

	@Override
	protected String getTitleText() {
		return "网络投票";
	}

	@Override
	protected TradeResult buildQuery() {
		return TradeHelper.newRequest("12884").put("6075", extras.getString("num"))
				.put("1036", extras.getString("votecode"));
	}

	@Override
	protected String rowText(TradeResult result, int row) {
		// Each line shows the proposal id (6076) followed by field 1037, with blanks for missing
		// values.
		return value(result, row, "6076") + " " + value(result, row, "1037");
	}

	@Override
	protected void onRowClick(TradeResult result, int row) {
		// The proposal id is captured before the dialog opens, so the choice callback still knows
		// which row was tapped.
		final String proposal = value(result, row, "6076");
		new AlertDialog.Builder(this).setTitle(rowText(result, row))
				.setItems(new String[] {"同意", "反对", "弃权"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog index is 0 to 2, so one is added. For example, the second
						// item (index 1) is sent as "2".
						vote(proposal, String.valueOf(which + 1));
					}
				}).show();
	}

	private void vote(String proposal, String choice) {
		// As with the list query, nothing is sent unless someone is logged in.
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		TradeResult request = TradeHelper.newRequest("12890").put("6075", extras.getString("num"))
				.put("1036", extras.getString("votecode")).put("6076", proposal).put("1026", choice);
		voteRequest = new RequestPacket(new PacketData[] {new PacketData(request.build())});
		registRequestListener(voteRequest);
		sendRequest(voteRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// Non-vote replies, including the list reply, are passed to the base handler.
		if (request != voteRequest) {
			super.handleResponse(request, response);
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, this)) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		// On success a fixed confirmation is shown; on failure the server's "21009" text is shown.
		// The list is not reloaded either way.
		promptTrade(result.isSuccess() ? "投票已提交" : result.getString("21009"));
	}
}
