/*
 * Screen for adding (mode 0) or modifying (mode 1) a CashBao reservation, chosen by the "id_Mark"
 * extra read in init. In mode 0 it fetches an entrust list into a paged table and fills the code
 * and date choices from row 0 on the first load and from any tapped row later, then fetches the
 * available amount. In mode 1 it hides the code and date picker rows and fetches the available
 * amount straight away. The submit button needs a non-empty amount, shows a confirm dialog, and on
 * confirm sends a reservation request built from the date, callArg and fundCode. handleResponse
 * routes each reply by comparing it with the three stored RequestPacket fields.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Request;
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
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements both header callbacks so the header set up in init reports title creation and child
 * clicks back to this activity.
 */
public class CashBaoReserve extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
	private DzhHeader header;
	private TableRow codeRow;
	private TableRow addReserveRow;
	private TableRow modifyReserveRow;
	EditText codeEdit;
	/**添加预约的日期*/
	private Spinner dateSpinner;
	/**
	 * Backing list of dateAdapter; setDateOptions edits this same instance in place so the spinner
	 * sees each change.
	 */
	private ArrayList<String> dateItems;
	private ArrayAdapter<String> dateAdapter;
	/**修改预约的日期*/
	EditText dateEdit;
	// 可预约资金
	private EditText canEdit;
	EditText operateEdit;

	// 页面标题
	String name;
	// 0添加预约 1修改预约
	int mode;
	// 表格布局
	TableLayoutGroup entrustTable;
	// 表格列
	private String[] headerColumns;
	// 表格key值
	private String[] columnKeys;
	// 请求实时委托数目
	int pageSize = 20;
	/**
	 * Row offset of the page being loaded: 0 on refresh, the table's pageIndex on load-more. It is
	 * passed to refreshDataHolder and refreshData as the place the new rows go, but the request
	 * itself does not carry it.
	 */
	int pageStart = 0;
	private int lastIndex = 0;
	private byte state = 1;

	/**
	 * Set by a row tap; selectedIndex picks the row whose stored trade data fills date, callArg
	 * and fundCode.
	 */
	TableLayoutGroup.RowData selectedRow;
	int selectedIndex;

	protected boolean hasMore = true;

	protected int pageRowCount = 0;
	protected int recordStart = 0;
	protected int totalCount = 0;
	public String[][] tableData = null;
	public int[][] colorTable = null;

	// 现金宝
	private RequestPacket entrustListRequest;
	/**
	 * Kept so handleResponse can tell replies apart by identity. Each send replaces the field, so
	 * a reply to an older packet of the same kind matches no branch.
	 */
	private RequestPacket reserveRequest;
	private RequestPacket availableAmountRequest;

	//是否是初次加载成功，用来改变可编辑框信息
	private boolean firstLoad = false;
	private boolean queried;
	/**
	 * date, callArg and fundCode start from the intent extras and are overwritten from the chosen
	 * table row in mode 0; submitReserve sends callArg and fundCode in both modes, and date only
	 * in mode 1.
	 */
	String date;
	String callArg;
	String fundCode;
	/**
	 * Reads the extras before setContentView. mode stays 0, so the add flow runs, when there is no
	 * bundle or no id_Mark key, because Bundle.getInt defaults to 0.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		dateItems = new ArrayList<String>();
		if(bundle!=null){
			//mode 0添加预约 1修改预约
			mode = bundle.getInt("id_Mark");
			name = bundle.getString("name_Mark");
			date = bundle.getString("id_DATE");
			callArg = bundle.getString("id_callARG");
			fundCode = bundle.getString("id_fundcode");
		}
		setContentView(R.layout.trade_cashbao_reserve);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		codeRow = (TableRow) findViewById(R.id.CodeRow);
		addReserveRow = (TableRow) findViewById(R.id.AddReserve);
		modifyReserveRow = (TableRow) findViewById(R.id.ModifyReserve);
		codeEdit = (EditText) findViewById(R.id.CodeEdit);
		dateSpinner = (Spinner) findViewById(R.id.DateSpinner);
		dateEdit = (EditText) findViewById(R.id.DateEdit);

		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateEdit = (EditText) findViewById(R.id.OperateEdit);
		entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		// The adapter wraps dateItems, which is still empty here; choices appear only once
		// setDateOptions runs.
		dateAdapter = new ArrayAdapter<String>(CashBaoReserve.this,android.R.layout.simple_spinner_item,dateItems);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSpinner.setAdapter(dateAdapter);

		// headerColumns and columnKeys are set only in this branch, and handleResponse uses them
		// to build rows, so only this branch requests the entrust list.
		if(mode==0){//添加预约
			firstLoad =true;
			// 显示界面
			modifyReserveRow.setVisibility(View.GONE);
			dateEdit.setText(date);
			String[][] tradeText = TradeDictionary.loadFieldNames("");
			headerColumns = tradeText[0];
			columnKeys = tradeText[1];
			// 设置表格
			entrustTable.setVisibility(View.VISIBLE);
			entrustTable.setHeaderColumn(headerColumns);
			entrustTable.setPullDownLoading(false);
			entrustTable.setColumnClickable(null);
			entrustTable.setContinuousLoading(true);
			entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
			entrustTable.setDrawHeaderSeparateLine(false);
			entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
			entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
			entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
			entrustTable.setLeftPadding(25);
			entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
			entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			entrustTable.setStockNameColor(getResources().getColor(
					R.color.list_header_text_color));
			entrustTable.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

				@Override
				public void onLoadMore(int pageIndex) {

					// Example: with totalCount 25 from the last reply, a pageIndex of 20 sends
					// another request and places its rows from offset 20, while 25 or more just
					// ends loading.
					if (pageIndex >= totalCount) {
						entrustTable.finishLoading();
					} else {
						pageSize = 10;
						pageStart = pageIndex;
						requestEntrustList();
					}
				}

				@Override
				public void onRefresh() {
					// A refresh goes back to the first page, so the rows returned are placed from
					// offset 0.
					pageSize = 20;
					pageStart = 0;
					requestEntrustList();
				}
			});
			entrustTable
			.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
				@Override
				public void onColumnClick(int column) {
				}
				@Override
				public void onRowSelected(TableLayoutGroup.RowData tappedRow) {
				}
				@Override
				public void onRowClick(TableLayoutGroup.RowData rowData,
						int rowIndex) {
					// A tap clears any typed amount, then loads that row's fields into date,
					// callArg and fundCode and rebuilds the date choices from its 1287 value.
					selectedIndex = rowIndex;
					selectedRow = rowData;
					clearOperateEdit();
					Hashtable<String, String> msgMap = getmTradeData(selectedIndex);
					date = Functions.nonNull(msgMap.get("1287"));
					callArg = Functions.nonNull(msgMap.get("1800"));
					fundCode =  Functions.nonNull(msgMap.get("1090"));
					codeEdit.setText(fundCode);
					setDateOptions(date);
				}
			});
			
			// The click handling is the same in both modes: an empty amount only prompts,
			// otherwise the confirm text lists code, spinner date and amount in mode 0, or date
			// and amount in mode 1.
			Button button = (Button)findViewById(R.id.Button01);
			button.setText("");
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 检查输入内容是否符合要求
					if (operateEdit.getText().toString().equals("")) {
						promptTrade("");
					} else {
						String message=null;
						if(mode==0){
							message = buildConfirmMessage();
						}else if(mode==1){
							StringBuilder sb =  new StringBuilder();							
							sb.append("").append(dateEdit.getText().toString()).append("\n");							
							sb.append("").append(operateEdit.getText().toString()).append("\n");
							message = sb.toString();
						}
						ConfirmDialog2 confirmDialog = new ConfirmDialog2();
						confirmDialog.setTitle(name);
						confirmDialog.message = message;
						confirmDialog.setPositiveButton(getString(R.string.confirm),
								new com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
								// 触发请求
								if(mode==0){
									submitReserve(0);
									clearOperateEdit();
								}else if(mode==1){
									submitReserve(1);
									clearOperateEdit();
								}
							}
						});
						confirmDialog.setNegativeButton(getString(R.string.cancel), null);
						confirmDialog.show(CashBaoReserve.this);
					}
				}
			});
			//按钮结束
			requestEntrustList();
		}else if(mode==1){//修改预约
			// Mode 1 shows the id_DATE extra as the date, and submitReserve sends that same value.
			codeRow.setVisibility(View.GONE);
			addReserveRow.setVisibility(View.GONE);
			
			dateEdit.setText(date);
			Button button = (Button)findViewById(R.id.Button01);
			button.setText("");
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 检查输入内容是否符合要求
					if (operateEdit.getText().toString().equals("")) {
						promptTrade("");
					} else {
						String message=null;
						if(mode==0){
							message = buildConfirmMessage();
						}else if(mode==1){
							StringBuilder sb =  new StringBuilder();							
							sb.append("").append(dateEdit.getText().toString()).append("\n");							
							sb.append("").append(operateEdit.getText().toString()).append("\n");
							message = sb.toString();
						}
						ConfirmDialog2 confirmDialog = new ConfirmDialog2();
						confirmDialog.setTitle(name);
						confirmDialog.message = message;
						confirmDialog.setPositiveButton(getString(R.string.confirm),
								new com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
								// 触发请求
								if(mode==0){
									submitReserve(0);
									clearOperateEdit();
								}else if(mode==1){
									submitReserve(1);
									clearOperateEdit();
								}
							}
						});
						confirmDialog.setNegativeButton(getString(R.string.cancel), null);
						confirmDialog.show(CashBaoReserve.this);
					}
				}
			});
			//按钮结束
			requestAvailableAmount();//设置可预约资金
		}
	}
	/**
	 * Builds the mode-0 confirmation text: fund code, chosen date and amount, each on its own
	 * line.
	 */
	final String buildConfirmMessage(){
		StringBuilder sb = new StringBuilder();
		String date = "";
		// getSelectedItem returns null when the spinner has no items, and toString then throws;
		// the catch keeps the message buildable.
		try {
			date = dateSpinner.getSelectedItem().toString();
		} catch (Exception e) {
			date = Functions.nonNull(null);
		}
		sb.append("").append(codeEdit.getText().toString()).append("\n");
		sb.append("").append(date).append("\n");
		sb.append("").append(operateEdit.getText().toString()).append("\n");
		return sb.toString();
	}
	private void requestAvailableAmount(){
		// Request 11104 with field 1028 set to 0; handleResponse puts field 1078 of the reply's
		// first row into canEdit.
		TradeResult kResult = TradeHelper.newRequest("11104").put("1028", "0");
		PacketData[] datas = new PacketData[]{new PacketData(kResult.build())};
		availableAmountRequest = new RequestPacket(datas);
		registRequestListener(availableAmountRequest);
		sendRequest(availableAmountRequest,true);
		
	}
	//请求委托list
	final void requestEntrustList() {
		// The request carries no paging fields, so pageStart only decides where the returned rows
		// are placed.
		TradeResult kResult = TradeHelper.newRequest("12318");
		PacketData[] datas = new PacketData[]{new PacketData(kResult.build())};
		entrustListRequest = new RequestPacket(datas);
		registRequestListener(entrustListRequest);
		sendRequest(entrustListRequest,true);
	}
	//设置预约
	private void submitReserve(int operateStatus) {
		String operateStatusStr = String.valueOf(operateStatus);
		String dateStr = "";
		// Mode 0 takes the date from the spinner, with the same null-selection guard as
		// buildConfirmMessage; mode 1 sends the date extra unchanged.
		if(mode==0){
			try {
				dateStr = dateSpinner.getSelectedItem().toString();
			} catch (Exception e) {
				dateStr = Functions.nonNull("");
			}
		}else if(mode==1){
			dateStr = Functions.nonNull(date);
		}
		// The amount is sent as typed; the only check on it is the non-empty test in the click
		// handler.
		String moneyStr = operateEdit.getText().toString();
		String callArgStr = Functions.nonNull(callArg);
		String fundCodeStr = Functions.nonNull(fundCode);
		String remarkStr = Functions.nonNull("");
		
		TradeResult kResult = TradeHelper.newRequest("12312")
				.put("1192", moneyStr)
				.put("1287", dateStr)
				.put("1800", callArgStr)
				.put("1090", fundCodeStr)
				.put("1026", operateStatusStr)
				.put("1186", remarkStr);
		PacketData[] datas = new PacketData[]{new PacketData(kResult.build())};
		reserveRequest = new RequestPacket(datas);
		registRequestListener(reserveRequest);
		sendRequest(reserveRequest,true);
	}
	final void clearOperateEdit() {
		operateEdit.setText("");
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Every reply is cast to ResponsePacket2. Invalid packets are dropped, and a failed result
		// shows its 21009 text whichever request it answers.
		PacketData rData = ((ResponsePacket2) response).packetData;
		if (PacketData.isValid(rData, this)) {
			TradeResult kResult = TradeResult.parse(rData.data);
			if (!kResult.isSuccess()) {
				promptTrade(kResult.getString("21009"));
			} else {
				if (request == entrustListRequest) {
					queried = true;
					// 1289 is the total row count, which onLoadMore compares with pageIndex to
					// stop paging.
					totalCount = kResult.getInt("1289");
					pageRowCount = kResult.getRowCount();
	
					// The no-record background appears only when this page is empty and the table
					// holds nothing; an empty later page keeps the rows already shown.
					if ((pageRowCount == 0)
							&& (entrustTable.getDataModel().size() <= 0)) {
						entrustTable
						.setBackgroundResource(R.drawable.norecord);
					} else {
						entrustTable
						.setBackgroundResource(R.drawable.white_shadow_bg);
						List<TableLayoutGroup.RowData> rowList = new ArrayList<TableLayoutGroup.RowData>();
						StringBuilder sb = new StringBuilder();
						if (pageRowCount > 0) {
							for (int i = 0; i < pageRowCount; i++) {
								TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
								String[] rows = new String[headerColumns.length];
								int[] rgbs = new int[headerColumns.length];
	
								for (int j = 0; j < headerColumns.length; j++) {
									try {
										// A missing field throws and becomes "-" before
										// formatting, so each row gets one value per header
										// column.
										rows[j] = kResult.getString(i, columnKeys[j]).trim();
									} catch (Exception e) {
										rows[j] = "-";
									}
									rows[j] = TradeHelper.formatValue(columnKeys[j], rows[j]);
	
									rgbs[j] = getResources().getColor(
											R.color.list_header_text_color);
	
								}
								row.values = rows;
								row.colors = rgbs;
								rowList.add(row);
							}
							// Called before the first-load block below, so getmTradeData(0) runs
							// after this page has been handed to the data holder.
							refreshDataHolder(kResult, pageStart);
							entrustTable.refreshData(rowList, pageStart);
							// Only the first non-empty page fills code, date, callArg and fundCode
							// from row 0; later pages leave the user's choice alone.
							if(firstLoad){
								firstLoad = false;
								Hashtable<String, String> msgMap = getmTradeData(0);
								date = Functions.nonNull(msgMap.get("1287"));
								callArg = Functions.nonNull(msgMap.get("1800"));
								fundCode =  Functions.nonNull(msgMap.get("1090"));
								codeEdit.setText(fundCode);
								setDateOptions(date);
							}
						}
						// Runs for every reply that reaches this branch, including an empty page
						// when rows already exist, so the available amount is refreshed each time.
						requestAvailableAmount();
					}
				}else if(request == reserveRequest){
					promptTrade(kResult.getString(0, "1208"),true);
				}else if(request == availableAmountRequest){
					String available = kResult.getString(0, "1078");
					canEdit.setText(available);
				}
			}
		}
	}
	//设置日期选项
	final void setDateOptions(String str){
		// Replaces the spinner choices with the pieces of str. Clearing and refilling dateItems
		// keeps the list the adapter holds, and notifyDataSetChanged redraws the spinner.
		String[] dates = str.split("");
		if(dates!=null){
			List<String> dateList = Arrays.asList(dates);
			dateItems.removeAll(dateItems);
			dateItems.addAll(dateList);
			dateAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean OnChildClick(View view) {
		// Header children carry an Integer tag; tag 0 closes the screen, and false is returned in
		// every case.
		int id = (Integer) view.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject headerConfig) {
		// The title is the name_Mark extra read in init.
		headerConfig.title= name;
		headerConfig.style= 40;
		headerConfig.listener = this;
	}
	@Override
	public void getTitle(DzhHeader header) {
		// Keeps the header instance passed back, replacing the one found by id in init.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The header is redrawn after the base class has applied the new look.
		header.refreshLookFace();
	}
}
