/*
 * init reads the stock list and index from the extras. It then builds the quote panel, the button
 * row, a news frame and the bottom widget inside a DzhRefreshLayout. showStock is the one place
 * that switches stocks: it moves index and stock, redraws the cached values, resets the own-stock
 * button, sends a fresh quote request with auto-repeat, and replaces the news fragment.
 * handleResponse accepts only replies to the latest quoteRequest, paints the live price and writes
 * the record back to the own-stock and browse lists. handleTimeout marks the pull-down as failed.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A stock's quote screen ("stock_vo"; "stock_list" and "stock_index" to page through a list):
 * the quote from 2955 function 107, refreshed while shown and on pull-down, the own-stock toggle,
 * the trade-by-trade detail and the stock's news.
 */
public class StockChartScreen extends BaseActivity {
	public DzhRefreshLayout refreshLayout;

	/**
	 * The prev and next buttons walk through stocks. index is the stock shown, and stock is
	 * stocks.get(index).
	 */
	private ArrayList<StockVo> stocks;
	private int index;
	private StockVo stock;
	private BatchRequest quoteRequest;
	private TextView titleView;
	private TextView priceView;
	private TextView infoView;
	private Button selfButton;
	private StockBottomFastWidget fastWidget;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		stocks = extras.getParcelableArrayList("stock_list");
		stock = extras.getParcelable("stock_vo");
		index = extras.getInt("stock_index", 0);
		// With no list, a single stock_vo becomes a one-item list and index is reset to 0 to match
		// it.
		if (stocks == null || stocks.isEmpty()) {
			stocks = new ArrayList<StockVo>();
			if (stock != null) {
				stocks.add(stock);
			}
			index = 0;
		}
		// Without a list or a stock there is nothing to show, so the screen closes at once.
		if (stocks.isEmpty()) {
			finish();
			return;
		}

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(24, 24, 24, 24);
		titleView = new TextView(this);
		titleView.setTextSize(18);
		priceView = new TextView(this);
		priceView.setTextSize(28);
		infoView = new TextView(this);
		content.addView(titleView);
		content.addView(priceView);
		content.addView(infoView);

		LinearLayout buttons = new LinearLayout(this);
		Button prev = button(buttons, "上一只");
		selfButton = button(buttons, "");
		Button next = button(buttons, "下一只");
		Button ticks = button(buttons, "逐笔");
		content.addView(buttons);
		ticks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the stock shown at the moment of the tap, since stock changes as the user
				// pages.
				startActivity(new Intent(StockChartScreen.this, DealDeatilActivity.class).putExtra("stock_vo", stock));
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showStock ignores indexes outside the list, so prev on the first stock and next
				// on the last do nothing.
				showStock(index - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStock(index + 1);
			}
		});
		selfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles membership by code, then relabels the button from the manager's new
				// state.
				SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
				if (manager.isSelfStock(stock.getCode())) {
					manager.removeSelfStock(stock.getCode());
				} else {
					manager.addSelfStock(stock.getCode(), stock.getName());
				}
				updateSelfButton();
			}
		});

		refreshLayout = new DzhRefreshLayout(this);
		// Children go in at positions 1, 2 and 3. showNews finds the news frame again by child
		// index 2, so this order has to stay.
		refreshLayout.addView(content, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshLayout.setOnLoadListener(new DzhRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Pull-down sends a new quote request. The reply or a timeout ends the pull-down
				// state.
				requestQuote();
			}
		});
		FrameLayout newsFrame = new FrameLayout(this);
		newsFrame.setId(View.generateViewId());
		refreshLayout.addView(newsFrame, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		fastWidget = new StockBottomFastWidget(this);
		refreshLayout.addView(fastWidget, 3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(refreshLayout);
		// Showing the first stock also starts the quote requests and the news.
		showStock(index);
	}

	private Button button(LinearLayout parent, String text) {
		Button b = new Button(this);
		b.setText(text);
		parent.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	private void showStock(int i) {
		// An out-of-range index leaves the current stock in place.
		if (i < 0 || i >= stocks.size()) {
			return;
		}
		index = i;
		stock = stocks.get(i);
		fastWidget.setStock(stock);
		// Every stock shown is recorded in the browse list.
		SelfSelectedStockManager.getInstance().addBrowseStock(stock.getCode(), stock.getName());
		titleView.setText(stock.getName() + "  " + stock.getCode());
		// Shows the values carried in the StockVo until the quote reply arrives; a missing price
		// shows "--".
		priceView.setText(stock.getPrice() == null ? "--" : stock.getPrice());
		// With no rate the line is empty. Otherwise, rate "+1.20%" and change "+0.05" give "+1.20%
		// +0.05".
		infoView.setText(stock.getRate() == null ? "" : stock.getRate() + "  " + stock.getUpDown());
		updateSelfButton();
		requestQuote();
		showNews();
	}

	/** The stock's news list under the quote. */
	private void showNews() {
		View frame = refreshLayout.getChildAt(2);
		// No fragment is added without the frame or once the activity is finishing.
		if (frame == null || isFinishing()) {
			return;
		}
		MinuteNewsFragment news = new MinuteNewsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("stock_vo", stock);
		news.setBundle(bundle);
		// replace drops the previous stock's news fragment. commitAllowingStateLoss does not throw
		// if the state has already been saved.
		getSupportFragmentManager().beginTransaction().replace(frame.getId(), news).commitAllowingStateLoss();
	}

	private void updateSelfButton() {
		selfButton.setText(SelfSelectedStockManager.getInstance().isSelfStock(stock.getCode()) ? "删自选" : "加自选");
	}

	private void requestQuote() {
		// Same function and mask as the own-stock table, but with only this stock's code.
		RequestPacket2 packet = new RequestPacket2(2955);
		packet.writeInt(MarketManager.FUNC_SELF);
		packet.writeInt(0x00008081);
		packet.setCodes(Collections.singletonList(stock.getCode()));
		packet.label = "2955-107-个股-" + stock.getCode();
		// Replacing quoteRequest makes replies for the previous stock stale, so they are ignored.
		quoteRequest = new BatchRequest(packet);
		registRequestListener(quoteRequest);
		sendRequest(quoteRequest);
		int interval = AppState.getInstance().refreshInterval;
		// The period comes from the refresh-interval setting in seconds, using 3 when it is unset
		// or not positive; e.g. 5 gives 5000 ms. The new request becomes the repeated one, so
		// paging moves the auto-refresh to the new stock.
		setAutoRequestPeriod((interval <= 0 ? 3 : interval) * 1000L);
		setAutoRequest(quoteRequest);
		startAutoRequestPeriod();
	}

	/** Reply: function, two ints, count, then the 2955 record of the stock. */
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request != quoteRequest || !(response instanceof ResponsePacket)) {
			return;
		}
		// Set before the body is checked, so any reply to the current request ends the pull-down,
		// even an empty one.
		refreshLayout.setState(DzhRefreshLayout.STATE_SUCCESS);
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.type != 2955 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		// Skips the three leading ints that come before the record count.
		reader.readInt();
		reader.readInt();
		reader.readInt();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			SelfStock s = new SelfStock();
			s.decode(reader);
			// Only a record for the shown stock updates the screen and the stored lists.
			if (s.getCode().equals(stock.getCode())) {
				// The sign of getChange picks the color: red for a rise, 0xFF00A000 for a fall,
				// gray when unchanged.
				int color = s.getChange() > 0 ? Color.RED : (s.getChange() < 0 ? 0xFF00A000 : Color.GRAY);
				priceView.setText(s.getSelfLatestPrice());
				priceView.setTextColor(color);
				infoView.setText(s.getSelfUpDown() + "  " + s.getSelfGrowthRate() + "\n成交量 " + s.getVolume()
						+ "  成交额 " + s.getAmount());
				// Writes the fresh quote into both the own-stock list and the browse list through
				// the manager.
				SelfSelectedStockManager.getInstance().updateSelfStock(s);
				SelfSelectedStockManager.getInstance().updateBrowseStock(s);
			}
		}
		reader.close();
	}

	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		// Only a timeout of the current quote request marks the pull-down as failed.
		if (request == quoteRequest) {
			refreshLayout.setState(DzhRefreshLayout.STATE_FAIL);
		}
	}
}
