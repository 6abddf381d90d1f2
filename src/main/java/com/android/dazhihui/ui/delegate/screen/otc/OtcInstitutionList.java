/*
 * Lists the risk-assessment entries the user can take and opens the assessment query for the
 * chosen one. When the user is logged in, init sends one trade request and registers for its
 * reply. handleResponse accepts only that reply, fills the codes and names arrays row by row, and
 * shows the numbered names. A tap then reads codes at the tapped position, so the list and codes
 * must keep the same row order.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 风险测评机构列表
 */
public class OtcInstitutionList extends DelegateBaseActivity implements DzhHeader.TitleListener,
		DzhHeader.ChildClickListener  {
	/**
	 * Kept so that handleResponse can match a reply to this request by identity.
	 */
	private RequestPacket request;
	private DzhHeader header;
	private ListView listView;
	/**
	 * Filled in handleResponse and read by the click listener. It stays null until a successful
	 * reply with rows arrives, and the list has no items to tap before then.
	 */
	String[] codes;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.otc_institution_list);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes codes directly, because names and codes are filled from the
				// same row index. The second row tapped reads codes[1].
				String riskNo = codes[arg2];
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 20497);
				bundle.putString("risk_no", riskNo);
				startActivity(RiskAbilityQuery.class, bundle);
			}
		});
		header.setListeners(this, this);
		// When the user is not logged in, no request is sent and the list stays empty.
		if (TradeHelper.isLoggedIn()) {
			TradeResult trade = TradeHelper.newRequest("12898")
					.put("1011", "0").put("1026", "1").put("2315", "2");
			PacketData[] empty = { new PacketData(trade.build()) };
			request = new RequestPacket(empty);
			// Registration comes before sending so that the reply is routed back to
			// handleResponse.
			registRequestListener(request);
			sendRequest(request);
		}
	}
	
	@Override
	public void handleResponse(Request r, Response response) {
		super.handleResponse(r, response);
		// Replies to any other request reach this method too, so they are ignored here.
		if (r == request) {
			PacketData data = ((ResponsePacket2) response).packetData;
			if (PacketData.isValid(data, this)) {
				TradeResult result = TradeResult.parse(data.data);
				if (!result.isSuccess()) {
					// A failed result shows the text under key 21009 through promptTrade.
					promptTrade(result.getString("21009"), true);
				} else {
					int len = result.getRowCount();
					if (len > 0) {
						codes = new String[len];
						String[] names = new String[len];
						for (int i = 0; i < len; i++) {
							codes[i] = result.getString(i, "6110");
							// Missing values become "" so that a tap never passes a null risk_no
							// and no row shows "null".
							if (codes[i] == null) {
								codes[i] = "";
							}
							names[i] = result.getString(i, "3195");
							if (names[i] == null) {
								names[i] = "";
							}
						}
						for (int i = 0; i < len; i++) {
							// Numbers rows from 1. A name "A" in row 0 becomes "1.A".
							names[i] = i + 1 + "." + names[i];
						}
						listView.setAdapter(new MenuAdapter(this, names));
					} else {
						// A successful reply with zero rows shows this prompt and sets no adapter.
						promptTrade("无可做的风险测评", true);
					}
				}
			}
		}
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen. Other tags are ignored, and the method always returns false.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		config.style = 40;
		config.title = getResources().getString(R.string.HZ_OTCLCFXCP);
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace skins) {
		super.changeLookFace(skins);
		header.refreshLookFace();
	}
	
}
