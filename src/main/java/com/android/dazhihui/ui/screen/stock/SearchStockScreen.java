/*
 * Puts a search box over a list and sends a binary 2955 request on each text change. The reply is
 * decoded into results, which backs the list rows, the tap and the long press. searchRequest holds
 * only the newest search, so replies to superseded searches are ignored and the list shows the
 * reply to the latest one.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Stock search: each change of the typed code, pinyin or name asks the quote server (2955
 * function 103) for matching stocks. A tap opens the stock, a long press adds it to the own list.
 */
public class SearchStockScreen extends BaseActivity {
	/** 2955 function: search */
	public static final int FUNC_SEARCH = 103;
	/**
	 * Sent as a short; caps the number of rows asked for.
	 */
	private static final int MAX_RESULTS = 20;

	private EditText input;
	private ArrayAdapter<String> adapter;
	private final List<SelfStock> results = new ArrayList<SelfStock>();
	private BatchRequest searchRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		input.setHint("代码/拼音/名称");
		input.setSingleLine(true);
		root.addView(input);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		root.addView(listView);
		setContentView(root);

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts a search with the trimmed text, so typing "6", "60" and "600"
				// sends three requests.
				search(s.toString().trim());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole result list is handed over with the tapped position, so the stock
				// screen can page through the results.
				Vector<StockVo> list = new Vector<StockVo>();
				for (SelfStock s : results) {
					list.add(new StockVo(s.getName(), s.getCode(), s.getType(), s.isLoan()));
				}
				StockNavigator.openStock(SearchStockScreen.this, list, position, null);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// results and the rows share the same order, so position indexes results directly.
				SelfStock s = results.get(position);
				// addSelfStock returns false when the code is already in the list, which selects
				// the second toast.
				if (SelfSelectedStockManager.getInstance().addSelfStock(s.getCode(), s.getName())) {
					showShortToast("已加入自选");
				} else {
					showShortToast("已在自选中");
				}
				// Returning true consumes the long press so no tap follows it.
				return true;
			}
		});
	}

	private void search(String key) {
		// An empty or all-space key also clears searchRequest. Any reply still on its way is then
		// dropped, and the list stays empty.
		if (key.length() == 0) {
			searchRequest = null;
			results.clear();
			show();
			return;
		}
		RequestPacket2 packet = new RequestPacket2(2955);
		packet.writeInt(FUNC_SEARCH);
		// Same field mask as the single-stock quote request. The returned records are read by
		// SelfStock.decode.
		packet.writeInt(0x00008081);
		packet.writeString(key);
		packet.writeShort(MAX_RESULTS);
		// The label carries the key, e.g. "2955-103-搜索-600".
		packet.label = "2955-103-搜索-" + key;
		// Replacing the field makes the reply to the previous search stale.
		searchRequest = new BatchRequest(packet);
		registRequestListener(searchRequest);
		sendRequest(searchRequest);
	}

	/** Reply: function, total, first row, count, then count 2955 records. */
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Any reply that is not for the newest search is ignored.
		if (request != searchRequest || !(response instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.type != 2955 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		// Skips the three leading ints. count is the number of records that follow.
		reader.readInt();
		reader.readInt();
		reader.readInt();
		int count = reader.readInt();
		// Old results are cleared only once a usable reply is in, so an empty or foreign body
		// keeps the last list.
		results.clear();
		for (int i = 0; i < count; i++) {
			SelfStock stock = new SelfStock();
			stock.decode(reader);
			results.add(stock);
		}
		reader.close();
		show();
	}

	/**
	 * Each row is "name  code", one per result in the same order.
	 */
	private void show() {
		adapter.clear();
		for (SelfStock s : results) {
			adapter.add(s.getName() + "  " + s.getCode());
		}
		adapter.notifyDataSetChanged();
	}
}
