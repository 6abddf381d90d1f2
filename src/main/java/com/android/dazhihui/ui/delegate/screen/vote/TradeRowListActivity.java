/*
 * Base for the vote screens that show one server reply as a tappable list. Subclasses supply the
 * title, the request, the text of each row and what a tap does. init builds a header above a list
 * and sends the request once. The matching reply is stored in rows and turned into one line per
 * row. A tap forwards the stored reply and the row index to onRowClick. The "21009" field is shown
 * when a reply reports failure, and only a reply to the current list request is handled here.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

/**
 * Base of the vote pick lists: one trade query on open, one text line per reply row, and a tap
 * on a row handed to onRowClick with the reply and the row index.
 */
public abstract class TradeRowListActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	protected DzhHeader header;
	protected LinearLayout root;
	protected Bundle extras;
	/**
	 * This holds the last successful list reply. Taps index into it, so it must stay in step with
	 * the adapter's lines.
	 */
	protected TradeResult rows;
	private ArrayAdapter<String> adapter;
	private RequestPacket listRequest;

	/**
	 * Read in createTitleObj when the header builds its title.
	 */
	protected abstract String getTitleText();

	/** The list query. */
	protected abstract TradeResult buildQuery();

	/** Text of one reply row. */
	protected abstract String rowText(TradeResult result, int row);

	/**
	 * Called only with a row index below the stored reply's row count.
	 */
	protected abstract void onRowClick(TradeResult result, int row);

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// extras is never null, so subclasses can call getString on it without a check.
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		ListView listView = new ListView(this);
		// The list starts empty and is filled only in handleResponse.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This guard ignores taps that arrive before any reply is stored or that fall
				// outside its rows.
				if (rows != null && position < rows.getRowCount()) {
					onRowClick(rows, position);
				}
			}
		});
		// A height of 0 with weight 1 lets the list take all the space below the header.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		header.setListeners(this, this);
		// The query runs after the adapter exists, because handleResponse writes into it.
		query();
	}

	protected void query() {
		// When no one is logged in, nothing is sent and the list stays empty.
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		listRequest = new RequestPacket(new PacketData[] {new PacketData(buildQuery().build())});
		// The listener is registered before sending so the reply is delivered to handleResponse.
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// super runs for every response, including replies meant for subclasses.
		super.handleResponse(request, response);
		// An identity check, so only the latest list request is handled here; other requests pass
		// through.
		if (request != listRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, this)) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (!result.isSuccess()) {
			promptTrade(result.getString("21009"));
			return;
		}
		// rows is replaced before the adapter is refilled, so the stored reply and the shown lines
		// match.
		rows = result;
		adapter.clear();
		for (int i = 0; i < result.getRowCount(); i++) {
			adapter.add(rowText(result, i));
		}
		adapter.notifyDataSetChanged();
	}

	/** A field of a row, never null. */
	protected static String value(TradeResult result, int row, String key) {
		// A missing field becomes "", so joined row text shows a blank rather than "null".
		String value = result.getString(row, key);
		return value != null ? value : "";
	}

	@Override
	public boolean OnChildClick(View v) {
		// The screen finishes on tag 0, but the method still returns false in every case.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		obj.title = getTitleText();
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The header is repainted along with the base look change.
		header.refreshLookFace();
	}
}
