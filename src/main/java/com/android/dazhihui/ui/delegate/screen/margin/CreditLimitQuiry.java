/*
 * Shows credit-limit figures for a margin account as a two-column list of field titles and their
 * values. init loads titles and field codes from TradeDictionary, falling back to a built-in list
 * of twelve codes, sizes the values array to match, and sends a single "12352" query.
 * handleResponse fills values from row 0 of the matching reply, one entry per code, then attaches
 * CreditLimitAdapter, which reads titles and values by position. A header child tagged 0 closes
 * the screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class CreditLimitQuiry extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	/**
	 * Parallel to codes; the adapter indexes it by row position, so it needs at least as many
	 * entries as codes.
	 */
	private String[] titles = null;
	private String[] codes = null;
	private ListView listView = null;
	/**
	 * One slot per code, filled only after a successful reply; the list shows nothing until then.
	 */
	private String[] values = null;
	private CreditLimitAdapter adapter = null;
	private LayoutInflater inflater = null;

	private RequestPacket request;

	@Override
	public void init(Bundle icicle) {
		setContentView(R.layout.trade_credit_limit_inquiry);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this,this);

		listView = (ListView) findViewById(R.id.lv_credit_limit);
		// Index 0 of the result holds the titles and index 1 the field codes.
		String[][] value = TradeDictionary.loadFieldNames("");
		titles = value[0];
		codes = value[1];
		if(titles == null || codes == null || codes[0].length() == 0) { // no dictionary entry: the default fields
			titles = new String[] {"","","","",
					"","",
					"","","","","",""};
			codes = new String[] {"1730","1652","1776","1781",
					"1475","1485",
					"1836","1835","1532","1705","1533","1028"};
		}
		// Sized after the fallback, so its length always equals codes.length and hence the
		// adapter's row count.
		values = new String[codes.length];
		inflater = LayoutInflater.from(this);
		TradeResult tradeResult = TradeHelper.newRequest("12352");
		PacketData[] packets = {new PacketData(tradeResult.build())};
		request = new RequestPacket(packets);
		registRequestListener(request);
		sendRequest(request, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketData packetData = ((ResponsePacket2) response).packetData;
		// A reply without packet data is dropped before it is matched to the request.
		if(packetData == null) {
			return;
		}
		if(request == this.request) {
			TradeResult tradeResult = TradeResult.parse(packetData.data);
			if(!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getString("21009"));
			}
			else {
				// With no rows a toast is shown and no adapter is set; with rows, only row 0 is
				// read.
				int count = tradeResult.getRowCount();
				if(count == 0) {
					showShortToast("");
				}
				else if(count > 0) {
					for(int i = 0; i < codes.length; i++) {
						// With the fallback codes, values[0] receives row 0's field "1730" and
						// values[11] its field "1028".
						values[i] = tradeResult.getString(0, codes[i]);
					}
					if(values != null && titles != null) {
						adapter = new CreditLimitAdapter();
						listView.setAdapter(adapter);
					}
				}
			}
		}
	}

	/**
	 * Caches the two row views on the row itself, so recycled rows skip findViewById.
	 */
	final class ViewHolder {
		CustomTextView nameView = null;
		TextView dataView = null;
		public ViewHolder(View view) {
			nameView = (CustomTextView) view.findViewById(R.id.tv_name);
			dataView = (TextView) view.findViewById(R.id.tv_data);
		}
	}

	final class CreditLimitAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per code, because values has the same length as codes.
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			return values[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if(view == null) {
				view = inflater.inflate(R.layout.credit_adapter_layout, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			else {
				// A recycled row reuses the holder stored in its tag when it was first inflated.
				holder = (ViewHolder) view.getTag();
			}
			String text1 = titles[position];
			holder.nameView.setText(text1);
			String text2 = values[position];
			holder.dataView.setText(text2);
			return view;
		}

	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 closes the screen; any other tag does nothing, and false is always returned.
		int tag = (Integer) view.getTag();
		if(tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		String title = getResources().getString(R.string.MarginCommonQueryMenu_XYSXCX);
		titleObject.title = title;
		titleObject.style = 40;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Keeps the header passed by the callback so that changeLookFace refreshes that instance.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}


}
