/*
 * Lists the convertible bonds the logged-in account can subscribe to, lets the user tick rows, and
 * sends all ticked rows as one multi-row order. A query request fills entrustList with every row
 * ticked, and a success with rows chains a code lookup whose answer builds or updates the adapter.
 * The confirm button collects the ticked rows into pendingEntrusts and sends the batch request
 * after a confirm dialog. Its per-row results are shown in a coloured dialog and the list is then
 * queried again. handleResponse tells the three replies apart only by comparing the request with
 * the packet last stored in each request field.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class ConBondEntrustOneKey extends TradeTabViewBaseFragment{

	/** 根布局 */
	private View rootView = null;

	/**
	 * After a query reply, one of the content and empty layouts is made visible and the other is
	 * hidden.
	 */
	private LinearLayout contentLayout = null;
	private LinearLayout emptyLayout = null;
	private ListView listView = null;
	CheckBox checkAllBox = null;
	private Button confirmButton = null;
	private TextView tvRemind, tvRemindNone;
	
	/**
	 * Rows from the last query; the adapter is given this same list, so changes made here appear
	 * after notifyDataSetChanged.
	 */
	ArrayList<StockBatchEntrust> entrustList = new ArrayList<StockBatchEntrust>();
	ConBondEntrustAdapter entrustAdapter = null;
	/**
	 * Snapshot of the ticked rows at submit time; row i of the batch reply is read against element
	 * i of this list.
	 */
	List<StockBatchEntrust> pendingEntrusts = null; // 信息确认框待申购 列表
	
	
	/** 查询新股列表请求 */
	private RequestPacket queryRequest;

	/** 查询股票代码请求 */
	private RequestPacket submitRequest = null;
	
	/** 新股一键申购请求 */
	RequestPacket batchRequest;
	/**
	 * Optional callback, invoked when a query returns rows and the margin flag for the current
	 * account type equals 1.
	 */
	public EntrustListener entrustListener;
	
	/**
	 * Single-method callback used to tell the owner that the entrust list was reloaded.
	 */
	public interface EntrustListener{
		void onEntrustChanged();
	}
	
	/**
	 * Views are found before listeners are attached, and the first query is sent here, so the list
	 * fills later through handleResponse.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_con_entrust_onekey, null);
		findView();
		initView();
		requestEntrustList();
		super.afterCreateView();
		return rootView;
	}
	
	private void findView() {
		contentLayout = (LinearLayout) rootView.findViewById(R.id.llContent);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_none);
		listView = (ListView) rootView.findViewById(R.id.listview);
		checkAllBox = (CheckBox) rootView.findViewById(R.id.cb_checkAll);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		tvRemind = (TextView) rootView.findViewById(R.id.tv_remind);
		tvRemindNone = (TextView) rootView.findViewById(R.id.tv_remind_none);
	}

	private void initView(){
		checkAllBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets every row's flag to match the box; the adapter is null until the first
				// code-lookup reply, so an early tap changes only the data.
				if (checkAllBox.isChecked()) {// 全选
					for (int i = 0; i < entrustList.size(); i++) {
						entrustList.get(i).setIschecked(true);
					}
					if (entrustAdapter != null) {
						entrustAdapter.notifyDataSetChanged();
					}
					checkAllBox.setChecked(true);
				} else {// 全不选
					for (int i = 0; i < entrustList.size(); i++) {
						entrustList.get(i).setIschecked(false);
					}
					if (entrustAdapter != null) {
						entrustAdapter.notifyDataSetChanged();
					}
					checkAllBox.setChecked(false);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<StockBatchEntrust> list = new ArrayList<StockBatchEntrust>();
				StringBuilder builder = new StringBuilder();
				// Keeps list order and adds one line per ticked row, for example a name, its code
				// and its quantity separated by four spaces, then a line break.
				for (int i = 0; i < entrustList.size(); i++) {
					if (entrustList.get(i).ischecked()) {
						list.add(entrustList.get(i));
						builder.append(entrustList.get(i).getName()).append("    ")
								.append(entrustList.get(i).getCode())
								.append("    ")
								.append(entrustList.get(i).getNum())
								.append("\n");

					}
				}
				// With nothing ticked only a toast is shown; no dialog opens and no request is
				// sent.
				if (list.size() == 0) {
					showShortToast("请勾选申购项！");
				} else {
					if (AppUtil.getBrokerId() == 8659) {
						builder.append("\n").append(getString(R.string.trade_newstock_special_tip)).append("\n");
					}
					builder.append("\n").append("是否确认申购?");
					ConfirmDialog2 dialog = new ConfirmDialog2();
					dialog.setTitle("一键购信息确认");
					dialog.message = builder.toString();
					dialog.setPositiveButton("申购", new ConfirmDialog2.ConfirmListener() {

						@Override
						public void onListener() {
							// Account type 1 uses "18402" and any other type uses "18400", the
							// same split the query uses.
							String funcId = (TradeHelper.accountType == 1) ? "18402" : "18400";
							boolean isMargin = false;
							if (AppConfig.tradeTypeSettings != null) {
								for (int i = 0; i < AppConfig.tradeTypeSettings.length; i++) {
									if (AppConfig.tradeTypeSettings[i][0].equals(TradeHelper.accountType + "")) {
										AppConfig.getInstance();
										if (AppConfig.tradeTypeSettings[i][1].equals(TradeConstants.marginFlag)) {
											isMargin = true;
										}
									}
								}
							}
							// One row per selected item, bracketed by beginRows/endRows with the
							// count and beginRow/endRow with the index; each row carries account
							// type, the account looked up for that type, code, price, quantity and
							// "2315" = "4", as the query sends.
							TradeResult tr = TradeHelper.newRequest(funcId);
							tr.beginRows(list.size());
							for (int i = 0; i < list.size(); i++) {
								String acountType = list.get(i).getAccountType();
								String trdMktType = isMargin ? TradeHelper.getAccountByType(acountType) : TradeHelper.getAccountByType(acountType);
								tr.beginRow(i);
								tr.putRowValue("1021", acountType)
								.putRowValue("1019", trdMktType)
								.putRowValue("1036", list.get(i).getCode())
								.putRowValue("1041", list.get(i).getPrice())
								.putRowValue("1040", list.get(i).getNum())
								.putRowValue("2315", "4");
								tr.endRow(i);
							}
							tr.endRows(list.size());
							// Stored before sending so the reply rows can be matched back to names
							// and codes by index.
							pendingEntrusts = list;
							PacketData[] pd = {new PacketData(tr.build())};
							batchRequest = new RequestPacket(pd);
							registRequestListener(batchRequest);
							sendRequest(batchRequest, true);
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
						@Override
						public void onListener() {
						}
					});
					// The dialog can only be left through its buttons, and the cancel button's
					// listener does nothing.
					dialog.setCancelable(false);
					dialog.show(getActivity());
				}
			}
		});
	}

	/**
	 * Refreshes only once the view exists; before that, onCreateView sends the first query itself.
	 */
	@Override
	public void onVisible() {
		if (rootView != null) {
			doRefresh();
		}
	}
	
	/**
	 * Same guard as onVisible, so a parent calling show() before this view is created causes no
	 * request.
	 */
	@Override
	public void show() {
		super.show();
		if (rootView != null) {
			doRefresh();
		}
	}

	/** 刷新界面(查询) */
	@Override
	public void doRefresh() {
		// Clears the rows and notifies at once, so stale rows disappear before the new reply
		// arrives.
		super.doRefresh();
		
		//刷新界面
		entrustList.clear();
		if (entrustAdapter != null) {
			entrustAdapter.notifyDataSetChanged();
		}
		requestEntrustList();
	}

	/** 查询列表 */
	private void requestEntrustList() {
		if(TradeHelper.isLoggedIn()){
			// Account type 1 uses "12938" and any other type uses "12924"; when not logged in
			// nothing is sent and the list stays as it is.
			String funcNo = (TradeHelper.accountType == 1) ? "12938" : "12924";
			TradeResult tr = TradeHelper.newRequest(funcNo)
					.put("1036", "")// 代码
					.put("1022", "")
					.put("1023", "")
					.put("1206", "")
					.put("1277", "")
					.put("2315", "4")
					.put("1972", "")
					.put("1026", "2");
			PacketData[] pd = {new PacketData(tr.build())};
			queryRequest = new RequestPacket(pd);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
	}

	/** 查询股票代码 */
	private void requestStockCodes() {
		if (TradeHelper.isLoggedIn()) {
			String acountTypes = "";
			String stockCodes = "";
			// Joins account types and codes with commas in list order, for example rows (A, 1) and
			// (B, 2) give "A,B" and "1,2".
			for (int i = 0; i < entrustList.size(); i++) {
				if (i == 0) {
					acountTypes = entrustList.get(i).getAccountType();
					stockCodes = entrustList.get(i).getCode();
				} else {
					acountTypes = acountTypes + "," + entrustList.get(i).getAccountType();
					stockCodes = stockCodes + "," + entrustList.get(i).getCode();
				}
			}
			TradeResult tradeResult = TradeHelper.newRequest("22028")
					.put("1021", acountTypes)// 客户帐号，多个','分隔"
					.put("1036", stockCodes)
					.put("1026", "1");
			PacketData[] pd = {new PacketData(tradeResult.build())};
			submitRequest = new RequestPacket(pd);
			registRequestListener(submitRequest);
			sendRequest(submitRequest, false);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// A null response is ignored; any other response is cast to ResponsePacket2 before
		// parsing.
		super.handleResponse(request, response);
		if (response != null) {
			ResponsePacket2 responsePacket = (ResponsePacket2) response;
			TradeResult tdresult = TradeResult.parse(responsePacket.packetData.data);
			// Matching is by identity, so a reply to a query replaced by a later doRefresh matches
			// none of the fields and is dropped.
			if (request == queryRequest) {
				if(tdresult.isSuccess()){
					int row = tdresult.getRowCount();
					entrustList.clear();
					// The list was cleared just above, so an empty success leaves no rows and
					// shows the empty view.
					if (row == 0) {
						showEmptyView();
					}else {
						if (entrustListener != null) {
							if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.marginFlag) == 1) {
								entrustListener.onEntrustChanged();
							}
						}
						contentLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						if (AppUtil.getBrokerId() == 8627) {
							tvRemind.setVisibility(View.VISIBLE);
						}
						// Each row starts ticked, with its quantity preset to the available
						// quantity; missing fields pass through Functions.nonNull.
						for (int i = 0; i < row; i++){
							StockBatchEntrust entity = new StockBatchEntrust();
							entity.setName(Functions.nonNull(tdresult.getString(i, "1037")));
							entity.setCode(Functions.nonNull(tdresult.getString(i, "1036")));
							entity.setPrice(Functions.nonNull(tdresult.getString(i, "1116")));
							entity.setAccountType(Functions.nonNull(tdresult.getString(i, "1021")));
							entity.setAvanum(Functions.nonNull(tdresult.getString(i, "2323")));//可申购数量
							entity.setUpperLimit(Functions.nonNull(tdresult.getString(i, "2420")));
							entity.setLowerLimit(Functions.nonNull(tdresult.getString(i, "2418")));
							entity.setNum(entity.getAvanum());
							entity.setIschecked(true);
							entrustList.add(entity);
						}
						// The code lookup is chained only after a successful query that returned
						// rows.
						requestStockCodes();
					}
				}else {
					// On failure the message in field "21009" is toasted and the empty view is
					// shown.
					showShortToast(tdresult.getString("21009"));
					showEmptyView();
				}
			} else if (request == submitRequest) {
				// Field "6203" of row 0 is split on commas and handed to the adapter as its code
				// array.
				String stockCodes = Functions.nonNull(tdresult.getString(0, "6203"));
				String[] tencentCode = stockCodes.split(",");
				
				// The adapter is built once, on the first lookup reply, and its callback keeps the
				// check-all box in step with the per-row ticks; later replies only replace the
				// codes and notify.
				if (entrustAdapter == null) {
					entrustAdapter = new ConBondEntrustAdapter(entrustList, getActivity());
					entrustAdapter.checkAllListener = new ConBondEntrustAdapter.CheckAllListener(){
						@Override
						public void onCheckAllChanged(boolean 
								isCheckAll) {
							checkAllBox.setChecked(isCheckAll);
						}
					};
					entrustAdapter.stockCodes = tencentCode;
					listView.setAdapter(entrustAdapter);
				} else {
					entrustAdapter.stockCodes = tencentCode;
					entrustAdapter.notifyDataSetChanged();
				}
				// Checked because every freshly loaded row starts ticked.
				checkAllBox.setChecked(true);
			} else if (request == batchRequest) {
				String textContent = "";
				// textContent tracks the plain text already appended, so each span starts where
				// its item begins; for example, a first item of 20 characters spans 0–20 and the
				// next starts at 20.
				if (tdresult.isSuccess()) {
					int row = tdresult.getRowCount();
					if(row!=0){
						SpannableStringBuilder builder = new SpannableStringBuilder("");
						for (int i = 0; i < row; i++) {
							String code = pendingEntrusts.get(i).getCode();
							String name = pendingEntrusts.get(i).getName();
							String flag = tdresult.getString(i, "6146");
							String info = tdresult.getString(i, "6147");
							// Flag "0" adds a red failure line with its reason and "1" adds a
							// success line with its order number in another colour; any other flag
							// adds nothing.
							if (flag.equals("0")) {
								String item = name+"("+code+") 申购失败\n原因："+ info +"\n";
								builder.append(item);
								builder.setSpan(new ForegroundColorSpan(
										Color.RED), textContent.length(), textContent.length()
										+ item.length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								textContent = textContent + item;

							} else if (flag.equals("1")) {						
								String item = name+"("+code+") 申购成功\n委托编号："+ info +"\n";
								builder.append(item);
								int color = Color.parseColor("#ff4691ee");
								builder.setSpan(new ForegroundColorSpan(color),
										textContent.length(), textContent.length()+item.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								textContent = textContent + item;
							}
						}
						showResultDialog(builder);
						// The list is reloaded after the result dialog opens; a success with zero
						// rows shows no dialog and does not reload.
						doRefresh();
					}
				} else {
					// textContent is still empty here, so start is 0 and the red span covers the
					// whole error text.
					String error = tdresult.getString("21009");
					textContent = textContent + error;
					int start = textContent.indexOf(error);
					SpannableStringBuilder builder = new SpannableStringBuilder(textContent);
					builder.setSpan(new ForegroundColorSpan(Color.RED), start,
							start + error.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					showResultDialog(builder);
				}
			}
		}
	}

	/**
	 * 一键购信息确认弹窗-结果提示<br>
	 * 内容：逐个展示申购结果<br>
	 * 1）申购成功：XXXX（）申购成功+委托编号<br>
	 * 2）申购失败：XXXX（）申购失败+原因<br>
	 * 
	 * @param builder
	 */
	private void showResultDialog(SpannableStringBuilder builder) {
		// Shows the styled text as the dialog message; the dialog cannot be cancelled and has one
		// "好的" button with no listener.
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle("申购结果");
		dialog.spannableMessage = builder;
		dialog.setCancelable(false);// 表示不能取消
		dialog.setPositiveButton("好的", null);
		dialog.show(getActivity());
	}


	/**
	 * Shared by the empty-success and failure paths of the query reply; for broker id 8627 it also
	 * shows the extra remind text.
	 */
	private void showEmptyView() {
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		if (AppUtil.getBrokerId() == 8627) {
			tvRemindNone.setVisibility(View.VISIBLE);
		}
	}
}
