/*
 * Holds three fixed index entries, each a SelfStock built from INDEX_CODES and INDEX_NAMES, and
 * shows them through IndexAdapter in IndexPanel, one IndexBoard per entry. Quotes arrive three
 * ways. handleResponse decodes 2955 replies for requests registered with registRequestListener,
 * updateStock merges a single record with a matching code, and updateQuote applies a pushed price.
 * Each path ends in notifyDataSetChanged, which makes IndexPanel rebind its boards.
 * requestRunnable resends indexRequest on the main-thread handler until the view is detached.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreListScreen;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Top of the own-stock page: the main indexes (a board each, tapping one opens it) over two
 * buttons, stock suggestion (search) and money flow. The owner starts the quotes by posting
 * requestRunnable on handler: it sends indexRequest (a 2955 quote batch for the index codes) and
 * repeats every refresh interval. Replies, own-stock replies for the same codes (updateStock) and
 * pushed quotes (updateQuote) update the boards.
 */
public class IndexTopLayout extends LinearLayout implements ResponseListener {
	/**
	 * Codes and names are paired by index, and their order sets the board order.
	 */
	private static final String[] INDEX_CODES = { "SH000001", "SZ399001", "SZ399006" };
	private static final String[] INDEX_NAMES = { "上证指数", "深证成指", "创业板指" };

	public final Context context;
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Sent by requestRunnable only when not null; the owner assigns it (getRequest builds one) and
	 * registers this view as its listener.
	 */
	public BatchRequest indexRequest;
	public IndexPanel indexPanel;
	public IndexAdapter indexAdapter;
	public View divider1;
	public View divider2;
	public View divider3;
	public View suggestButton;
	public View moneyButton;
	public ImageView suggestIcon;
	public ImageView moneyIcon;
	public TextView suggestLabel;
	public TextView moneyLabel;

	/**
	 * The view's only quote state: boards display these objects, and every update changes them in
	 * place.
	 */
	private final List<SelfStock> indexes = new ArrayList<SelfStock>();

	/** 发送指数请求，按刷新周期重复 */
	public final Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			if (indexRequest != null) {
				indexRequest.clearTimedOut();
				NetworkManager.getInstance().sendRequest(indexRequest);
			}
			// An interval of 0 or below falls back to 5 s, while 3 gives 3000 ms. The runnable
			// re-posts itself, so one post keeps it running until onDetachedFromWindow removes it.
			int seconds = AppState.getInstance().refreshInterval;
			handler.postDelayed(this, (seconds <= 0 ? 5 : seconds) * 1000L);
		}
	};

	public IndexTopLayout(Context context) {
		this(context, null);
	}

	public IndexTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		for (int i = 0; i < INDEX_CODES.length; i++) {
			indexes.add(new SelfStock(INDEX_CODES[i], INDEX_NAMES[i]));
		}
		indexAdapter = new IndexAdapter();
		indexPanel = new IndexPanel(context);
		indexPanel.setAdapter(indexAdapter);
		addView(indexPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		divider1 = newDivider(LayoutParams.MATCH_PARENT, 1);
		addView(divider1);

		LinearLayout buttons = new LinearLayout(context);
		int height = (int) (40 * getResources().getDisplayMetrics().density);
		suggestIcon = new ImageView(context);
		suggestLabel = new TextView(context);
		suggestLabel.setText("选股");
		suggestButton = newButton(suggestIcon, suggestLabel, R.drawable.selfstock_menu_suggest);
		suggestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), SearchStockScreen.class));
			}
		});
		moneyIcon = new ImageView(context);
		moneyLabel = new TextView(context);
		moneyLabel.setText("资金");
		moneyButton = newButton(moneyIcon, moneyLabel, R.drawable.selfstock_menu_money);
		moneyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), SelfStockMoreListScreen.class));
			}
		});
		buttons.addView(suggestButton, new LayoutParams(0, height, 1));
		divider2 = newDivider(1, height);
		buttons.addView(divider2);
		buttons.addView(moneyButton, new LayoutParams(0, height, 1));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		divider3 = newDivider(LayoutParams.MATCH_PARENT, 1);
		addView(divider3);
	}

	private View newDivider(int width, int height) {
		View divider = new View(context);
		divider.setLayoutParams(new LayoutParams(width, height));
		return divider;
	}

	private View newButton(ImageView icon, TextView label, int iconRes) {
		LinearLayout button = new LinearLayout(context);
		button.setGravity(Gravity.CENTER);
		icon.setImageResource(iconRes);
		button.addView(icon);
		button.addView(label);
		return button;
	}

	/** 指数行情的 2955 请求 */
	public BatchRequest getRequest() {
		List<String> codes = new ArrayList<String>();
		for (SelfStock stock : indexes) {
			codes.add(stock.getCode());
		}
		// One packet carrying two int fields and the index codes, wrapped in a new BatchRequest; a
		// listener must still be set before its replies reach this view.
		RequestPacket2 packet = new RequestPacket2(2955);
		packet.writeInt(107);
		packet.writeInt(0x00008081);
		packet.setCodes(codes);
		packet.label = "2955-107-自选-指数";
		BatchRequest request = new BatchRequest();
		request.addPacket(packet);
		return request;
	}

	public void registRequestListener(Request request) {
		if (request != null) {
			request.setListener(this);
		}
	}

	private SelfStock findIndex(String code) {
		for (SelfStock stock : indexes) {
			if (stock.getCode().equals(code)) {
				return stock;
			}
		}
		return null;
	}

	/** 用一条行情记录更新同代码的指数 */
	public void updateStock(SelfStock stock) {
		// Merges into the stored entry through SelfStock.updateQuote, so boards keep the same
		// object; records for other codes are dropped.
		SelfStock index = stock == null ? null : findIndex(stock.getCode());
		if (index != null) {
			index.updateQuote(stock);
			indexAdapter.notifyDataSetChanged();
		}
	}

	/** 推送行情；涨跌由前收(最新价减原涨跌)算出 */
	public void updateQuote(String code, int setCode, int status, int latestPrice, int changeRate) {
		SelfStock index = findIndex(code);
		if (index != null) {
			// The previous close is rebuilt from the stored quote: latest 3000 and change 20 give
			// 2980, so a pushed 3010 yields change 30. With nothing stored yet (latest 0), the
			// change is set to 0 instead.
			int preClose = index.getLatestPrice() - index.getChange();
			int change = index.getLatestPrice() == 0 ? 0 : latestPrice - preClose;
			index.updateQuote(status, (int) (System.currentTimeMillis() / 1000), latestPrice, change, changeRate);
			indexAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (!(response instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		// Only 2955 bodies carrying data are decoded; any other reply is dropped.
		if (body == null || body.type != 2955 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		// Three leading ints are skipped before the record count; each record is then decoded into
		// a new SelfStock and merged by code.
		reader.readInt();
		reader.readInt();
		reader.readInt();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			SelfStock stock = new SelfStock();
			stock.decode(reader);
			updateStock(stock);
		}
		reader.close();
	}

	/**
	 * Timeouts and errors leave the boards at their last values; a running requestRunnable sends
	 * again on its next cycle.
	 */
	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void netException(Request request, Exception exception) {
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(requestRunnable);
		super.onDetachedFromWindow();
	}

	/** 指数板，每个 IndexBoard 一格 */
	public final class IndexAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return indexes.size();
		}

		@Override
		public Object getItem(int position) {
			return indexes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the board IndexPanel passes in, so existing boards are rebound instead of
			// replaced.
			IndexBoard board = convertView instanceof IndexBoard ? (IndexBoard) convertView : new IndexBoard(context);
			if (position == 0) {
				board.setId(R.id.home_left_index);
			} else if (position == getCount() - 1) {
				board.setId(R.id.home_right_index);
			}
			// The look is set before the stock, so the final refresh draws the stock in the
			// panel's current colours.
			board.changeLookFace(indexPanel.lookFace);
			board.setSelfStock(indexes.get(position));
			board.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelfStock stock = ((IndexBoard) v).getSelfStock();
					if (stock != null) {
						StockVo vo = new StockVo(stock.getName(), stock.getCode(), stock.getType(), stock.isLoan());
						Bundle bundle = new Bundle();
						bundle.putParcelable("stock_vo", vo);
						StockNavigator.openStock(getContext(), vo, bundle);
					}
				}
			});
			return board;
		}
	}

	/** 横排的指数板，随适配器数据重排 */
	public static final class IndexPanel extends LinearLayout {
		LookFace lookFace = LookFace.BLACK;
		private BaseAdapter adapter;

		public IndexPanel(Context context) {
			super(context);
		}

		void setAdapter(BaseAdapter adapter) {
			this.adapter = adapter;
			// Only onChanged is handled, so notifyDataSetChanged from the update methods refills
			// the panel.
			adapter.registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					fill();
				}
			});
			fill();
		}

		private void fill() {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Existing children serve as convert views; a board is added only for a position
				// that has no child yet, with weight 1 so the boards share the width.
				View old = i < getChildCount() ? getChildAt(i) : null;
				View board = adapter.getView(i, old, this);
				if (old == null) {
					addView(board, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
		}

		/**
		 * Recolours the current boards at once and stores the look for later binds; every child is
		 * cast to IndexBoard.
		 */
		public void changeLookFace(LookFace lookFace) {
			this.lookFace = lookFace;
			for (int i = 0; i < getChildCount(); i++) {
				((IndexBoard) getChildAt(i)).changeLookFace(lookFace);
			}
		}
	}
}
