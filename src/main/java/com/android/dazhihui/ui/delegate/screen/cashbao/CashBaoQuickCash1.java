/*
 * Lists rows from a query in a table, copies the picked row into a form, and after confirmation
 * submits the typed amount with that row's product code. init reads the title, loads column names
 * and field keys from TradeDictionary, configures the table and its listeners, then calls
 * loadData. handleResponse turns each query row into table cells through fieldKeys and
 * TradeHelper.formatValue, then passes the reply to refreshDataHolder and the table at startIndex.
 * On the first reply with rows it fills the form from row 0. Row clicks fill the form the same way
 * through getmTradeData, and the submit reply is only shown as a message.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 快速取现,进入页面
 */
public class CashBaoQuickCash1 extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {

	/**
	 * Read from the launching intent's extras and used for the header title and the confirm dialog
	 * title; it is null when no extras were passed.
	 */
	String title;
	private boolean hasLoaded;
	/**
	 * headerNames and fieldKeys are parallel by column: column j shows the value stored under
	 * fieldKeys[j], so fieldKeys needs at least as many entries as headerNames.
	 */
	private String[] headerNames;
	private String[] fieldKeys;
	/**
	 * Each loadData call replaces this packet, so only the reply to the latest query is handled.
	 */
	private RequestPacket queryRequest;
	RequestPacket submitRequest;
	EditText stockCodeEdit, stockNameEdit, amountEdit, availableEdit, registrationEdit;
	int selectedIndex;
	private TableLayoutGroup.RowData selectedRow;
	private TableLayoutGroup tableLayout;// 数据表格
	private TextView operateText, dateText, availableText, stateText;
	private TableRow amountRow, availableRow, dateRow, stateRow, registrationRow;
	private DzhHeader header;
	private Spinner stateSpinner;
	private ScrollView scrollView;
	private Button submitButton;
	/**
	 * pageSize and startIndex are reset by the loading listener; startIndex is the offset at which
	 * replies are placed in the table and the data holder.
	 */
	private int pageSize = 20, startIndex = 0, initialPage = 0;
	private byte dataMode = 1;
	protected boolean autoSelect = true;
	protected int rowCount = 0;
	protected int pageCount = 0;
	protected int totalCount = 0;
	/**
	 * Product code of the row last copied into the form; it is sent with the submit request.
	 */
	String productCode;
	public String[][] tradeData = null;
	public int[][] colorData = null;
	/**
	 * Set in init and cleared by the first reply that has rows, so row 0 is copied into the form
	 * only once.
	 */
	private boolean firstLoad = false;

	/**
	 * Sends the list query; its reply is handled in handleResponse under queryRequest.
	 */
	private void loadData() {
		TradeResult tradeResult = TradeHelper.newRequest("");
		PacketData[] datas = { new PacketData(tradeResult.build()) };
		// 发送请求
		queryRequest = new RequestPacket(datas);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);

	}

	@Override
	public void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			title = b.getString("");
		}

		// Row 0 of the dictionary result gives the column titles and row 1 the matching field
		// keys.
		String[][] allHeads = TradeDictionary.loadFieldNames("");
		headerNames = allHeads[0];
		fieldKeys = allHeads[1];
		setContentView(R.layout.trade_cashbao_quickcash1);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
		stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
		amountEdit = (EditText) findViewById(R.id.AmountEdit);
		stateSpinner = (Spinner) findViewById(R.id.StateEdit);
		availableEdit = (EditText) findViewById(R.id.CanEdit);
		operateText = (TextView) findViewById(R.id.OperateText);
		dateText = (TextView) findViewById(R.id.DateText);

		availableText = (TextView) findViewById(R.id.canTv);
		stateText = (TextView) findViewById(R.id.stateTv);
		registrationEdit = (EditText) findViewById(R.id.RegiEdit);
		amountRow = (TableRow) findViewById(R.id.AmountRow);
		dateRow = (TableRow) findViewById(R.id.DateRow);
		stateRow = (TableRow) findViewById(R.id.StateRow);
		availableRow = (TableRow) findViewById(R.id.CanRow);
		registrationRow = (TableRow) findViewById(R.id.RegiRow);
		submitButton = (Button) findViewById(R.id.Button01);
		scrollView = (ScrollView) findViewById(R.id.sv);
		// Posted to the view's queue so it runs after init returns, scrolling the form 100 pixels
		// down.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 100);
			}
		});
		tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		tableLayout.setHeaderColumn(headerNames);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(false);

		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(
				R.drawable.highlight_pressed_trade));
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setListDivideDrawable(getResources()
				.getDrawable(R.drawable.list_trade_division));
		tableLayout.setStockNameColor(getResources()
				.getColor(R.color.list_header_text_color));
		// A refresh resets to a page of 20 from offset 0 before reloading.
		tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

			@Override
			public void onRefresh() {
				pageSize = 20;
				startIndex = 0;
				loadData();
			}

			@Override
			public void onLoadMore(int rowCount) {
				// The parameter rowCount shadows the field of the same name. Once the table holds
				// totalCount rows, loading stops instead of requesting a page of 10.
				if (rowCount >= totalCount)
					tableLayout.finishLoading();
				else {
					pageSize = 10;
					loadData();
				}
			}
		});
		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {

			@Override
			public void onRowSelected(TableLayoutGroup.RowData item) {
			}

			@Override
			public void onColumnClick(int columnIndex) {
			}

			// Clears the amount so a value typed for the previous row is not carried over. It then
			// copies the row's code, name, registration value and availability into the form and
			// updates productCode.
			@Override
			public void onRowClick(TableLayoutGroup.RowData item, int row) {
				selectedIndex = row;
				selectedRow = item;
				if (amountEdit != null) {
					amountEdit.setText("");
				}
				Hashtable<String, String> mData = getmTradeData(selectedIndex);

				String stockCode, stockName, subsValue, availableValue, savingCode, stateValue;
				stockCode = mData.get("");
				stockCode = Functions.nonNull(stockCode);
				stockName = mData.get("");
				stockName = Functions.nonNull(stockName);
				subsValue = mData.get("");
				subsValue = Functions.nonNull(subsValue);
				availableValue = mData.get("");
				availableValue = Functions.nonNull(availableValue);
				savingCode = mData.get("");
				productCode = Functions.nonNull(savingCode);
				stateValue = mData.get("");
				stateValue = Functions.nonNull(stateValue);

				stockCodeEdit.setText(stockCode);
				stockNameEdit.setText(stockName);
				registrationEdit.setText(subsValue);
				// When the available value is empty, the state value is shown in its place.
				if (TextUtils.isEmpty(availableValue)) {
					availableEdit.setText(stateValue);
				} else {
					availableEdit.setText(availableValue);
				}

			}
		});

		// Set only after the table listeners and before loadData, so the first reply auto-fills
		// the form.
		firstLoad = true;

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount is checked before the product code; text is not trimmed, so
				// whitespace passes.
				if (amountEdit.getText().toString().equals("")) {
					promptTrade("\t\t预约份额不能为空");
				} else if (stockCodeEdit.getText().toString().equals("")) {
					promptTrade("\t\t产品代码不能为空");
				} else {

					// The confirm message lists code, name, registration value, available value
					// and amount, one per line, taken from the form at the moment of the click.
					String message = "";
					message += "" + stockCodeEdit.getText().toString() + "\n";
					message += "" + stockNameEdit.getText().toString() + "\n";
					message += "" + registrationEdit.getText().toString() + "\n";
					message += "" + availableEdit.getText().toString() + "\n";
					message += "" + amountEdit.getText().toString() + "\n";
					message += "";
					final ConfirmDialog2 dialog = new ConfirmDialog2();
					dialog.setTitle(title);
					dialog.message = message;
					dialog.setPositiveButton(getString(R.string.confirm),
							new ConfirmDialog2.ConfirmListener() {
								@Override
								public void onListener() {
									// The request carries productCode from the selected row, the
									// code field's current text and the amount, all read when the
									// user confirms.
									String money = Functions.nonNull(amountEdit.getText().toString());
									TradeResult tradeResult = TradeHelper.newRequest("");
									tradeResult.put("", productCode);
									tradeResult.put("", stockCodeEdit.getText().toString());
									tradeResult.put("", money);
									tradeResult.put("", "");
									tradeResult.put("", "");
									tradeResult.put("", "");
									PacketData[] datas = { new PacketData(tradeResult.build()) };
									// 发送请求
									submitRequest = new RequestPacket(datas);
									registRequestListener(submitRequest);
									sendRequest(submitRequest, true);

								}
							});
					dialog.setNegativeButton(getString(R.string.cancel), null);
					dialog.show(CashBaoQuickCash1.this);
				}
			}
		});
		// For broker id 8626 the operation label is blanked.
		if (AppUtil.getBrokerId() == 8626) {
			operateText.setText("");

		}
		// The first query runs after every listener is set, so its reply can fill both the table
		// and the form.
		loadData();

	}

	@Override
	public void handleResponse(Request request, Response response) {

		super.handleResponse(request, response);
		PacketData data = ((ResponsePacket2) response).packetData;
		// Replies that fail PacketData.isValid are dropped; the rest are matched by request
		// identity.
		if (PacketData.isValid(data, this)) {
			if (request == queryRequest) {
				TradeResult tradeResult = TradeResult.parse(data.data);
				if (!tradeResult.isSuccess()) {
					promptTrade(tradeResult.getString(""));
				} else {
					hasLoaded = true;
					// onLoadMore compares the table's row count against this totalCount from the
					// reply.
					totalCount = tradeResult.getInt("");
					rowCount = tradeResult.getRowCount();
					// The no-record background shows only when the reply has no rows and the table
					// is empty. A reply with no rows over existing data takes the other branch,
					// which sets the normal background and leaves the rows as they are.
					if (rowCount == 0 && tableLayout.getDataModel().size() <= 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
					} else {
						tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
						List<TableLayoutGroup.RowData> contentList = new ArrayList<TableLayoutGroup.RowData>();
						String[] value;
						int[] color;
						StringBuilder sb = new StringBuilder();
						if (rowCount > 0) {
							for (int i = 0; i < rowCount; i++) {
								TableLayoutGroup.RowData rowData = new TableLayoutGroup.RowData();
								value = new String[headerNames.length];
								color = new int[headerNames.length];
								for (int j = 0; j < headerNames.length; j++) {
									// If getString returns null, trim throws and the catch leaves
									// an empty cell; any other exception here does the same.
									try {
										value[j] = tradeResult.getString(i, fieldKeys[j]).trim();
									} catch (Exception e) {
										value[j] = "";
									}
									// 特殊处理
									value[j] = TradeHelper.formatValue(fieldKeys[j], value[j]);
									color[j] = getResources().getColor(
											R.color.list_header_text_color);

								}
								rowData.values = value;
								rowData.colors = color;
								contentList.add(rowData);
							}
							// The data holder gets the same reply and offset as the table, and
							// getmTradeData is read only after this call.
							refreshDataHolder(tradeResult, startIndex);
							tableLayout.refreshData(contentList, startIndex);
							// Mirrors onRowClick for row 0, except that the amount field is not
							// cleared.
							if (firstLoad) {
								firstLoad = false;
								Hashtable<String, String> mData = getmTradeData(0);

								String stockCode, stockName, savingOperateText, subsValue, availableValue, savingCode, balanceValue, stateValue;
								stockCode = mData.get("");
								stockCode = Functions.nonNull(stockCode);
								stockName = mData.get("");
								stockName = Functions.nonNull(stockName);
								savingOperateText = mData.get("");
								savingOperateText = Functions.nonNull(savingOperateText);
								subsValue = mData.get("");
								subsValue = Functions.nonNull(subsValue);
								availableValue = mData.get("");
								availableValue = Functions.nonNull(availableValue);
								savingCode = mData.get("");
								productCode = Functions.nonNull(savingCode);
								balanceValue = mData.get("");
								balanceValue = Functions.nonNull(balanceValue);
								stateValue = mData.get("");
								stateValue = Functions.nonNull(stateValue);

								stockCodeEdit.setText(stockCode);
								stockNameEdit.setText(stockName);
								registrationEdit.setText(subsValue);
								if (TextUtils.isEmpty(availableValue)) {
									availableEdit.setText(stateValue);
								} else {
									availableEdit.setText(availableValue);
								}

							}

						}
					}
				}
			} else if (request == submitRequest) {
				// On failure the error text is shown, otherwise the message from row 0; the list
				// is not reloaded after a submit.
				TradeResult tradeResult = TradeResult.parse(data.data);
				if (!tradeResult.isSuccess()) {
					promptTrade(tradeResult.getString(""));
				} else {
					promptTrade(tradeResult.getString(0, ""));
				}
			}

		}

	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; every click returns false.
		switch (((Integer) v.getTag()).intValue()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context t, DzhHeader.TitleObject to) {
		// The title comes from the intent extras read in init.
		to.title = title;
		to.style = 40;
		to.listener = this;
	}

	@Override
	public void getTitle(DzhHeader s) {
		header = s;
	}

}
