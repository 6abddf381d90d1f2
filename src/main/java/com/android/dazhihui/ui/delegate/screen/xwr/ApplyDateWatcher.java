/*
 * Watches the apply-date field of XwrEntrustGhsq. It marks the application as deferred or early
 * repurchase and sends a query with request code 12750. The screen's reply handling uses that
 * query's result to fill the refund amount.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

final class ApplyDateWatcher implements TextWatcher {
	final XwrEntrustGhsq owner;

	ApplyDateWatcher(XwrEntrustGhsq fragment) {
		owner = fragment;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Empty text skips both the classification and the query, so clearing the form sends
		// nothing.
		if (editable.toString().length() != 0) {
			// Both fields hold yyyyMMdd digits, so only the sign of the difference matters:
			// 20240110 minus 20240105 is 5, giving 延期购回, while equal dates give 0 and fall to
			// 提前购回.
			double d = Double.parseDouble(editable.toString()) - Double.parseDouble(owner.purchaseDateEdit.getText().toString());
			if (d > 0.0D) {
				owner.applyTypeEdit.setText("延期购回");
			} else {
				owner.applyTypeEdit.setText("提前购回");
			}
			XwrEntrustGhsq screen = owner;
			if (screen.purchaseDateEdit.getText().toString().length() != 0) {
				TradeResult builder = TradeHelper.newRequest("12750").put("1026", 4).put("1021", "").put("1036", "").put("1878", "").put("1730", "")
						.put("1887", screen.applyDateEdit.getText().toString()).put("2427", "").put("1800", screen.contractNo == null ? "" : screen.contractNo)
						.put("1552", 0).put("2315", "0");
				PacketData[] arr = { new PacketData(builder.build()) };
				// This is kept on the screen so that handleResponse can tell this reply from a
				// submit reply.
				screen.queryRequest = new RequestPacket(arr);
				screen.registRequestListener(screen.queryRequest);
				screen.sendRequest(screen.queryRequest, false);
			}
		}
	}
}
