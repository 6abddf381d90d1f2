/*
 * Shows a stock's trade-by-trade deal list under a price header, fed by one of two paths chosen in
 * onResume. For tick stocks in market type 0 with the isSupportSzy resource set, requestQuote
 * reads prices through the quote SDK and passes its tick cursor to requestTickData. Otherwise
 * requestInfo fetches packet 2939, whose reply sets decimalPlaces and prevClose. That reply then
 * starts either the self-repeating tick page (2971) or the user-paged list (2941), plus the
 * repeating detail request (2940) that updates currentPrice. Repeats run through timerHandler
 * every 3 seconds, and onStop cancels them through isStopped.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.util.NumberUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.BaseRequest;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.OneByeOneView;
import com.android.dazhihui.ui.widget.stockchart.PriceFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;
import com.drateto.sdk.DeviceInfo;
import com.drateto.quote.request.StockDetailRequest;
import com.drateto.quote.request.QuoteDetailRequest;
import com.drateto.sdk.response.Callback;
import com.drateto.quote.model.QuotePacket;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.QuoteData;
import com.drateto.quote.market.SymbolTable;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DealDeatilActivity extends AdvertBaseActivity implements View.OnClickListener {
	private View titleLayout;
	private StockChartHeaderTitleView headerTitleView;
	private StockVo stock;
	OneByeOneView oneByOneView;
	private ImageView refreshButton;
	private ImageView backButton;
	private BatchRequest tickRequest;
	/**
	 * Start index written into the page and tick packets; -1 is what the first paged request
	 * sends, while tick mode sends 0.
	 */
	private int startIndex = -1; //开始索引
	/**
	 * Signed row count written as a short beside startIndex: -44 in paged mode and +44 in tick
	 * mode; 44 is also the full-page size tested in parsePageData.
	 */
	private int requestOffset = -44; //请求偏移
	/**
	 * lastIndex is the index returned by the latest page or tick reply and becomes the next
	 * startIndex for down; prevClose and currentPrice are integer prices passed with decimalPlaces
	 * to PriceFormatter, where 0 means not yet known.
	 */
	private int lastIndex,prevClose,currentPrice;
	int decimalPlaces;
	private BatchRequest pageRequest;
	BatchRequest infoRequest, detailRequest;
	/**
	 * Stack of page start indices: entry size-2 is where the shown page began and size-3 where the
	 * page before it began. Example: [-1], first reply pushes L1 giving [-1, L1], down pushes L2
	 * giving [-1, L1, L2], up requests from -1 and its reply pops back to [-1, L1].
	 */
	private ArrayList<int[]> indexHistory = new ArrayList<int[]>();
	/**
	 * Set by the up button so the next non-empty page reply pops indexHistory instead of pushing.
	 */
	private boolean isGoingBack;
	private TextView upTextView;
	private TextView downTextView;
	/**
	 * Tick cursor from the latest SDK quote, reused by refresh and by timer message 1.
	 */
	private String cursor;
	private LinearLayout bottomLayout;
	/**
	 * Volatile because it is also read inside SDK callbacks; once it is true, no repeat is
	 * scheduled.
	 */
	private volatile boolean isStopped;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.deal_deatil_activity);
		headerTitleView = (StockChartHeaderTitleView) findViewById(R.id.stockchart_info);
		headerTitleView.setShowPrice(true);
		titleLayout = findViewById(R.id.titleLayout);
		oneByOneView = (OneByeOneView)findViewById(R.id.onebyone);
		refreshButton = (ImageView)findViewById(R.id.stockchart_search_btn);
		refreshButton.setImageResource(R.drawable.icon_refresh);
		backButton  = (ImageView)findViewById(R.id.stockchart_back_img);
		upTextView = (TextView) findViewById(R.id.tv_up);
		downTextView = (TextView) findViewById(R.id.tv_down);
		bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);

		refreshButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		upTextView.setOnClickListener(this);
		downTextView.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stock = bundle.getParcelable("stock_vo");
		}
		headerTitleView.setNameAndCode(stock.getName(), stock.getCode());
		headerTitleView.setHasRong(stock.getLoanable());
		// Tick stocks refresh themselves through requestTickPage, so the up/down paging bar is
		// hidden for them.
		if(Functions.isTickStock(stock)){
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	//1.tick request
	private void requestTickPage() {
		// Sends packet 2971 with code, startIndex and requestOffset, then re-arms itself through
		// message 2 every 3 seconds until onStop; removing message 2 first keeps repeated calls
		// from stacking timers.
		tickRequest = new BatchRequest();
		// Broker id 8646 sends this request in secondary mode.
		if (AppUtil.getBrokerId() == 8646) {
			tickRequest.setMode(BaseRequest.Mode.MODE_SECONDARY);
		}
		RequestPacket2 packet = new RequestPacket2(2971);
		packet.writeString(stock.getCode());
		packet.writeInt(startIndex);
		packet.writeShort(requestOffset);
		tickRequest.addPacket(packet);
		registRequestListener(tickRequest);
		sendRequest(tickRequest);
		if (!isStopped) {
			timerHandler.removeMessages(2);
			timerHandler.sendEmptyMessageDelayed(2, 3 * 1000);
		}
	}

	//2.翻页普通tick data request
	private void requestPage() {
		// One-shot packet 2941 for the paged list; its reply goes to parsePageData, and the list
		// only moves when the user taps up, down or refresh.
		pageRequest = new BatchRequest();
		RequestPacket2 packet = new RequestPacket2(2941);
		packet.writeString(stock.getCode());
		packet.writeInt(startIndex);
		packet.writeShort(requestOffset);
		pageRequest.addPacket(packet);
		registRequestListener(pageRequest);
		sendRequest(pageRequest);
	}

	//3.first request info
	private void requestInfo() {
		// Packet 2939 carries only the code; a timeout or network error resends it.
		infoRequest = new BatchRequest();
		RequestPacket2 packet = new RequestPacket2(2939);
		packet.writeString(stock.getCode());
		infoRequest.addPacket(packet);
		registRequestListener(infoRequest);
		sendRequest(infoRequest);
	}

	//4.request detail
	private void requestDetail() {
		// Registered as an auto request and also re-sent every 3 seconds through message 0; its
		// reply refreshes currentPrice and the header.
		detailRequest = new BatchRequest();
		RequestPacket2 packet = new RequestPacket2(2940);
		packet.writeString(stock.getCode());
		detailRequest.addPacket(packet);
		registRequestListener(detailRequest);
		setAutoRequest(detailRequest);
		sendRequest(detailRequest);
		if (!isStopped) {
			timerHandler.removeMessages(0);
			timerHandler.sendEmptyMessageDelayed(0, 3 * 1000);
		}
	}
	
	//请求最新行情，再按游标请求逐笔成交
	private void requestQuote() {
		// Asks the quote SDK for the symbol's latest quote with argument "500". On success it
		// converts prices, redraws the header, stores the tick cursor, loads ticks and schedules
		// message 1 for a repeat in 3 seconds; errors show a long toast with code and message.
		QuoteDetailRequest  mQuoteDetailRequest = new QuoteDetailRequest();
		mQuoteDetailRequest.requestDetailSimple(Functions.toSymbol(stock.getCode()), "500",
				new Callback() {
					@Override
					public void onSuccess(final com.drateto.sdk.response.Response resp) {
						QuotePacket mQuotePacket = (QuotePacket) resp;
						final ArrayList<QuoteData> mQuoteData = mQuotePacket.quotes;
						// An empty quote list leaves everything as it was and schedules no repeat.
						if(mQuoteData == null || mQuoteData.size() == 0){
							return;
						}
						final QuoteData mData = mQuoteData.get(0);
						// Prices are scaled by 100 on this path, so two decimals are used.
						// Example: preClose "12.34" becomes 1234, while an empty or non-positive
						// string gives 0.
						decimalPlaces = 2;
						if(!TextUtils.isEmpty(mData.preClose) && NumberUtils.parseDouble(mData.preClose) > 0)
							prevClose = Functions.multiply(mData.preClose, "100").intValue();
						else
							prevClose = 0;
						if(!TextUtils.isEmpty(mData.lastPrice) && NumberUtils.parseDouble(mData.lastPrice) > 0)
							currentPrice = Functions.multiply(mData.lastPrice, "100").intValue();
						else
							currentPrice = 0;
						updateHeader();
						cursor = mData.tickCursor;
						requestTickData(cursor);
						if (!isStopped) {
							timerHandler.removeMessages(1);
							timerHandler.sendEmptyMessageDelayed(1, 3 * 1000);
						}

					}

					@Override
					public void onError(int errID, String errMsg) {
						Toast.makeText(DealDeatilActivity.this, errID + errMsg, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * Fetches trade rows after the given cursor from the /tick_l2 endpoint of the symbol's market
	 * host and shows them; every failure path calls the callback's onError, which does nothing, so
	 * failures here are silent.
	 */
	private void requestTickData(String cursor) {
		com.drateto.quote.request.StockDetailRequest tickRequest = new com.drateto.quote.request.StockDetailRequest();
		String symbol = Functions.toSymbol(stock.getCode());
		final Callback mCallback = new Callback() {
			@Override
			public void onSuccess(com.drateto.sdk.response.Response resp) {
				final String[][] tickdata = ((com.drateto.sdk.response.StockResponse) resp).rows;
				if(tickdata == null || tickdata.length == 0){
					return;
				}
				final ArrayList<int[]> list = new ArrayList<int[]>();
				// Rows are walked from last to first, so the view gets them in reverse of the
				// reply's order.
				for (int i = tickdata.length -1 ; i>-1 ;i-- ) {
					int[] data = new int[7];
					// Row columns as read here: 0 is a side tag, 1 the time, 2 the volume, and 3
					// the price as a decimal string scaled by 100.
					data[0] = new BigDecimal(tickdata[i][1]).intValue();//时间
					data[1] = Functions.multiply(tickdata[i][3], "100").intValue();//成交价
					data[2] = new BigDecimal(tickdata[i][2]).intValue();//成交量
					data[3] = PriceFormatter.getPriceColor(data[1], prevClose);
					// "S" rows get the same colour the binary paths give a clear high bit; every
					// other tag gets the other colour.
					if(tickdata[i][0].equals("S")){
						data[4] = 0xFF4CA92A;
					}else{
						data[4] = 0xFFEF3939;
					}
					// Slots 5 and 6 are fixed at 0 and 1 on this path, while the binary paths
					// leave them at 0.
					data[5] = 0;
					data[6] = 1;
					list.add(data);
				}
				// The list is handed to the view through runOnUiThread, so the view is only
				// touched on the UI thread.
				runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						oneByOneView.setData(list, decimalPlaces);
					}
				});
			}

			@Override
			public void onError(int resultCode, String resultMsg) {
			}
		};
		if (TextUtils.isEmpty(symbol)) {
			mCallback.onError(-4, "参数有误");
			return;
		} else {
			// Only API version "2" makes the request; "1" reports no permission and any other
			// value does nothing.
			if (DeviceInfo.getApiVersion().equals("2")) {
				StockDetailRequest.StockDetailCallback o = new StockDetailRequest.StockDetailCallback(tickRequest, symbol, cursor, mCallback);
				String emarket = null;
				try {
					// The market type picks both the host and the TYPE header; a null type or an
					// exception during lookup stops the request.
					emarket = SymbolTable.getInstance().typeOf(symbol);
					if (emarket == null) {
						mCallback.onError(-6, "抱歉,您无该股票类型权限");
						return;
					}
				} catch (Exception e) {
					mCallback.onError(-4, "参数有误");
					return;
				}
				String[][] header = new String[][] { { HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken }, { HeaderKeys.CODE, symbol },
						{ HeaderKeys.FIELDS, "0,44,-1" }, { HeaderKeys.TYPE, emarket } };
				tickRequest.request(SymbolTable.getInstance().hostOf(emarket), "/tick_l2", header, o, tickRequest.apiVersion);
			} else if (DeviceInfo.getApiVersion().equals("1")) {
				mCallback.onError(9999, "No Permission");
			}
		}

	}

	/**
	 * Draws price, change and change rate only once both prevClose and currentPrice are non-zero;
	 * equal prices show a change of "0.00".
	 */
	private void updateHeader() {
		if (prevClose != 0 && currentPrice != 0) {
			String name = PriceFormatter.formatPrice(currentPrice, decimalPlaces);
			String price = currentPrice == prevClose ? "0.00" : PriceFormatter.formatChange(currentPrice, prevClose,decimalPlaces);
			String up = PriceFormatter.formatChangeRate(currentPrice, prevClose);
			// A rate of "--" is left bare, and a negative or "0.00" rate only gets a percent sign.
			// Any other rate also gets a leading plus, so "1.30" becomes "+1.30%".
			if(!up.equals("--")){
				if (up.contains("-") || up.equals("0.00")) {
					up = up + "%";
				} else if(!up.equals("-")){
					up = "+" + up + "%";
				}
			}
			headerTitleView.setPriceInfo(name, up, price);
		}
	}

	/**
	 * Each resume clears isStopped and restarts from the first request of the chosen path, which
	 * re-arms the timers that onStop removed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isStopped = false;
		if(Functions.isTickStock(stock) && stock.getMarketType() == 0 && getResources().getBoolean(R.bool.isSupportSzy)){
			requestQuote();
		}else{
			requestInfo();
		}
	}

	/**
	 * Setting isStopped keeps replies still in flight, such as a quote callback or an info reply,
	 * from re-arming timers after the messages are removed here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
		timerHandler.removeMessages(0);
		timerHandler.removeMessages(1);
		timerHandler.removeMessages(2);
	}

	/**
	 * Created on the activity's thread. Message 0 repeats the detail request, 1 repeats the SDK
	 * quote plus ticks from the stored cursor, and 2 repeats the tick page.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					requestDetail();
					break;
				case 1:
					requestQuote();
					requestTickData(cursor);
					break;
				case 2:
					requestTickPage();
					break;
			}
		}
	};

	/**
	 * Refresh reloads the current path from its start: ticks from the stored cursor on the SDK
	 * path, index 0 forward for tick stocks, or the first page with a reset history otherwise.
	 * parsePageData enables up only when indexHistory has more than two entries, which the size-3
	 * lookup needs.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id ==  R.id.stockchart_back_img) {
			finish();
		}else if (id == R.id.stockchart_search_btn) {//refresh
			if(Functions.isTickStock(stock) && stock.getMarketType() == 0 && getResources().getBoolean(R.bool.isSupportSzy)){
				requestTickData(cursor);
			}else{
				if(Functions.isTickStock(stock)){
					startIndex = 0;
					requestOffset = 44;
					requestTickPage();
				}else{
					startIndex = -1;
					indexHistory.clear();
					indexHistory.add(new int[]{ -1 });
					requestOffset = -44;
					requestPage();
				}
			}
		}else if (id == R.id.tv_up) {
			isGoingBack = true;
			startIndex = indexHistory.get(indexHistory.size()-3)[0];
			requestOffset = -44;
			requestPage();
		}else if (id == R.id.tv_down) {
			// Down continues from the index returned with the last page.
			startIndex = lastIndex;
			requestOffset = -44;
			requestPage();
		}
	}

	/**
	 * Dispatches binary replies by the request they answer; a missing body or missing data is
	 * ignored.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		ResponsePacket.ResponseBody body = ((ResponsePacket)response).body;
		if(body == null || body.data == null){
			return;
		}
		byte[] bytes = body.data;
		if (request == tickRequest) {
			byte[] data = bytes;
			if (data != null && data.length != 0) {
				// Tick reply layout: a next index, a short count, then for each row a time, a
				// price whose high bit is a flag, and a third value that is divided by 100 here
				// but not in parsePageData.
				PacketReader in = new PacketReader(data);
				lastIndex = in.readInt();
				int nCount = in.readShort();
				ArrayList<int[]> list = new ArrayList<int[]>();
				for (int i = 0; i < nCount; i++) {
					int[] item = new int[7];
					int time = in.readInt();
					int vol = in.readInt();
					// Masking clears the high bit to leave the price; vol>>31 is 0 exactly when
					// that bit was clear, which picks the first colour.
					int vola = vol & 0x7FFFFFFF;
					int chengjiaoshu = in.readInt();
					item[0] = time;
					item[1] = vola;
					item[2] = chengjiaoshu/100;
					item[3] = PriceFormatter.getPriceColor(vola, prevClose);
					if(vol>>31 == 0){
						item[4]=0xFF4CA92A;
					}else{
						item[4]=0xFFEF3939;
					}
					list.add(item);
				}
				oneByOneView.setData(list, decimalPlaces);
				in.close();
			}
		} else if (request == pageRequest) {
			parsePageData(bytes);
		} else if (request == infoRequest) {
			// Info reply: two strings are skipped, then come a type byte, the decimal places, a
			// short and five ints, with data[3] as the base price; the trailing byte, int, byte
			// and short are read and dropped.
			PacketReader in2 = new PacketReader(bytes);
			in2.readString();
			in2.readString();
			int[] data = new int[] { in2.readByte(), in2.readByte(), in2.readShort(), in2.readInt(), in2.readInt(),
					in2.readInt(), in2.readInt(), in2.readInt() };
			decimalPlaces = data[1];
			in2.readByte();
			in2.readInt();
			in2.readByte();
			in2.readShort();
			prevClose = data[3];
			// 类型为 7、8、17、5 且第 8 项非零时改用该值作为基准价
			if(data[0] == 7 || data[0] == 8 || data[0] == 17 || data[0] == 5){
				if(data[7] != 0)
					prevClose = data[7];
			}
			in2.close();
			
			// This reply is what starts the list and the repeating detail request, so neither runs
			// until it arrives.
			if(Functions.isTickStock(stock)){
				startIndex = 0;
				requestOffset = 44;
				requestTickPage();
			}else{
				startIndex = -1;
				indexHistory.clear();
				indexHistory.add(new int[]{ -1 });
				requestOffset = -44;
				requestPage();
			}
			requestDetail();

		} else if (request == detailRequest) {
			// Detail reply: only currentPrice, read right after the type byte, feeds the header;
			// the fields after it, including three extra ints when type is 1 and a counted list of
			// int pairs, are read in order.
			PacketReader in = new PacketReader(bytes);
			int type = in.readByte();
			currentPrice = in.readInt();
			int financial_stats[] = new int[] { 
					in.readInt(), in.readInt(), in.readInt(), in.readInt(),
					in.readInt(), in.readInt(), in.readInt(), in.readInt(),
					in.readInt() };
			if(type == 1){
				financial_stats = new int[] { 
						in.readInt(), in.readInt(), in.readInt() };
			}
			int check_value = in.readShort() & 0xFFFFFFFF;
			int gdslen = in.readShort();
			int[] gdsvalid = new int[gdslen * 2];
			for (int i = 0; i < gdslen; i++) {
				gdsvalid[(i * 2 + 0)] = in.readInt();
				gdsvalid[(i * 2 + 1)] = in.readInt();
			}
			in.close();
			updateHeader();
		}
		
	}
	
	/**
	 * Only the info request is retried on timeout, since the other binary requests start from its
	 * reply.
	 */
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if(infoRequest == request){
			requestInfo();
		}
	}
	
	/**
	 * Network errors retry the info request the same way; other requests are left to their timers.
	 */
	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
		if(infoRequest == request){
			requestInfo();
		}
	}

	/**
	 * Page reply: a sort byte, the next index and a count, then rows in the same layout as the
	 * tick reply, with the third value kept as is.
	 */
	private void parsePageData(byte[] bytes) {
		if (bytes != null && bytes.length != 0) {
			PacketReader in = new PacketReader(bytes);
			int sort = in.readByte();
			lastIndex = in.readInt();
			int nCount = in.readShort();
			// An empty page leaves the history and the shown list unchanged, disables down and
			// clears a pending back move.
			if (nCount == 0) {
				downTextView.setTextColor(0xff999999);
				downTextView.setEnabled(false);
				isGoingBack = false;
				showShortToast("没有更多数据");
				in.close();
				return;
			}

			if (isGoingBack) {
				indexHistory.remove(indexHistory.size() - 1);
				isGoingBack = false;
			} else {
				indexHistory.add(new int[] { lastIndex });
			}
			// Two or fewer entries mean the first page is showing, so up is disabled.
			if (indexHistory.size() <= 2) {
				upTextView.setTextColor(0xff999999);
				upTextView.setEnabled(false);
			} else {
				upTextView.setTextColor(0xff333333);
				upTextView.setEnabled(true);
			}
			// A page shorter than 44 rows is the last one, so down is disabled.
			if (nCount < 44) {
				downTextView.setTextColor(0xff999999);
				downTextView.setEnabled(false);
			} else {
				downTextView.setTextColor(0xff333333);
				downTextView.setEnabled(true);
			}
			ArrayList<int[]> list = new ArrayList<int[]>();
			for (int i = 0; i < nCount; i++) {
				int[] item = new int[7];
				int time = in.readInt();
				int vol = in.readInt();
				int vola = vol & 0x7FFFFFFF;
				int chengjiaoshu = in.readInt();
				item[0] = time;
				item[1] = vola;
				item[2] = chengjiaoshu;
				item[3] = PriceFormatter.getPriceColor(vola, prevClose);
				if(vol>>31 == 0){
					item[4]=0xFF4CA92A;
				}else{
					item[4]=0xFFEF3939;
				}
				list.add(item);
			}

			this.oneByOneView.setData(list, decimalPlaces);
			in.close();
		}
	}

	/**
	 * The white skin gets one title bar background colour and any other non-null skin gets
	 * another.
	 */
	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		if (skin == null) {
			return;
		} else {
			if (skin == LookFace.WHITE) {
				titleLayout.setBackgroundColor(0xFF294683);
			} else {
				titleLayout.setBackgroundColor(0xFF2E3137);
			}
		}
	}
}
