/*
 * Shows the amount that can be taken out by quick cash and submits a withdrawal of the amount
 * typed in. init wires the views, keeps the submit button disabled, and loadInfo sends the info
 * query. handleResponse routes each reply by comparing the request object with the packet fields
 * it stored. A good info reply shows the amount, enables or disables input through checkAmount,
 * and sends the account query while sequenceNo or accountCode is empty; that reply fills both
 * fields, which the quick-cash request then sends. A successful withdrawal clears the inputs and
 * repeats the info query.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.R;

import java.math.BigDecimal;

/**
 * 钱宝一键取现
 */
public class CashBaoQuickCash extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	private DzhHeader header;
	/**
	 * Filled from the account reply and sent as field 1115 of the quick-cash request; stays empty
	 * until that reply has a row.
	 */
	String sequenceNo = "";
	String accountCode = "";
	EditText quickCashEdit;
	private TextView shareText;// 可取金额
	private Button submitButton;
	/**
	 * Trimmed value of field 1462 from row 0 of the info reply, or empty when that field is null.
	 */
	private String availableAmount;// 可取金额返回的串
	private TextView noticeText;
	private RequestPacket infoRequest;
	private RequestPacket accountRequest;
	/**
	 * Replaced on each confirmed submit, so handleResponse matches only the reply to the latest
	 * one.
	 */
	RequestPacket quickCashRequest;// 快取请求

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_cashbao_quickcash);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		shareText = (TextView) findViewById(R.id.tv_share);
		quickCashEdit = (EditText) findViewById(R.id.et_quickcash);
		submitButton = (Button) findViewById(R.id.Button01);
		noticeText = (TextView) findViewById(R.id.notce_tip);
		// For broker id 8659 the notice text is blanked; the same id also enforces the 1000
		// minimum in the submit check.
		if (AppUtil.getBrokerId() == 8659) {
			noticeText.setText("");
		}
		// 查询到可取金额之前提交按钮不可用
		submitButton.setEnabled(false);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty text first, then the broker-only minimum. For
				// example, 800 is refused for broker 8659 but sent on for others. The text is not
				// trimmed, so spaces count as input.
				if (quickCashEdit.getText().toString().equals("")) {
					promptTrade("快取金额不能为空");
				} else if (NumberUtils.parseDouble(quickCashEdit.getText().toString()) < 1000
						&& AppUtil.getBrokerId() == 8659) {
					promptTrade("快取金额最少为1000元");
				} else {

					String tipString = "";
					tipString += quickCashEdit.getText().toString()
							+ "元，且快速取款请求提交后不可撤销。";
					// The confirm text is the typed amount followed by a note that the request
					// cannot be revoked; nothing is sent unless the user confirms.
					promptTrade("", tipString, "", "", new ConfirmDialog2.ConfirmListener() {
						@Override
						public void onListener() {
							String money = Functions.nonNull(quickCashEdit.getText().toString());
							// The amount goes in field 1040, with sequenceNo and accountCode as
							// they stand when the user confirms.
							TradeResult tradeResult = TradeHelper.newRequest("12888");
							tradeResult.put("1115", sequenceNo);
							tradeResult.put("1090", accountCode);
							tradeResult.put("1040", money);
							tradeResult.put("1114", "");
							tradeResult.put("1041", "");
							tradeResult.put("1026", "");

							PacketData[] datas = { new PacketData(tradeResult.build()) };
							// 发送请求
							quickCashRequest = new RequestPacket(datas);
							registRequestListener(quickCashRequest);
							sendRequest(quickCashRequest, true);
						}
					}, null, null);
				}
			}
		});
		// The amount label stays empty until the info reply sets it.
		clearInputs();
		loadInfo();
	}

	// 初始画面信息
	private void loadInfo() {
		TradeResult tradeResult = TradeHelper.newRequest("12124");
		tradeResult.put("1026", "76");
		tradeResult.put("1021", "");
		tradeResult.put("1019", "");
		tradeResult.put("1036", "");
		tradeResult.put("1041", "");

		PacketData[] datas = { new PacketData(tradeResult.build()) };
		// 发送请求
		infoRequest = new RequestPacket(datas);
		registRequestListener(infoRequest);
		sendRequest(infoRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketData data = ((ResponsePacket2) response).packetData;

		// Replies that fail PacketData.isValid are dropped without touching any state.
		if (PacketData.isValid(data, this)) {

			// 发送快速取款请求后返回结果
			if (request == quickCashRequest) {
				TradeResult tradeResult = TradeResult.parse(data.data);
				if (!tradeResult.isSuccess()) {
					promptTrade(tradeResult.getString("21009"));// 错误消息提示
				} else {
					promptTrade(tradeResult.getString(0, "1208"));
					// 后台返回成功并进行成功提示
					clearInputs();
					loadInfo();
				}
			} else if (request == infoRequest) {
				// 请求信息后返回
				TradeResult tradeResult = TradeResult.parse(data.data);
				if (!tradeResult.isSuccess()) {
					promptTrade(tradeResult.getString("21009"));// 错误消息提示
				} else {
					availableAmount = tradeResult.getString(0, "1462") == null ? ""
							: tradeResult.getString(0, "1462").trim();
					shareText.setText(availableAmount);
					// Both controls are enabled first and then turned off again when checkAmount
					// rejects the amount, so a zero or unparsable amount leaves input disabled
					// with a hint.
					submitButton.setEnabled(true);
					quickCashEdit.setEnabled(true);
					if (!checkAmount(availableAmount)) {
						quickCashEdit.setEnabled(false);
						quickCashEdit.setHint("无可快取金额");
						submitButton.setEnabled(false);
					}
					// Once the account reply has filled both values, later info replies (such as
					// the one after a withdrawal) skip this query.
					if (TextUtils.isEmpty(sequenceNo) || TextUtils.isEmpty(accountCode)) {
						// sequenceNo与accountCode为空时去请求
						TradeResult tradeResult2 = TradeHelper.newRequest("12310");
						PacketData[] datas = { new PacketData(tradeResult2.build()) };
						// 发送请求
						accountRequest = new RequestPacket(datas);
						registRequestListener(accountRequest);
						sendRequest(accountRequest, true);
					}
				}
			} else if (request == accountRequest) {
				// 询资金账号后返回结果
				TradeResult tradeResult3 = TradeResult.parse(data.data);
				if (!tradeResult3.isSuccess()) {
					promptTrade(tradeResult3.getString("21009"));// 错误消息提示
				} else if (tradeResult3.getRowCount() != 0) {
					sequenceNo = tradeResult3.getString(0, "1115") == null ? "" : tradeResult3
							.getString(0, "1115").trim();
					accountCode = tradeResult3.getString(0, "1090") == null ? "" : tradeResult3
							.getString(0, "1090").trim();
				}
			}

		}

	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		// The header recolours itself for the new look face after the base class has handled it.
		header.refreshLookFace();

	}

	/**
	 * 检测可取金额是零或空时提交按钮不可用
	 */
	boolean checkAmount(String str) {
		// Returns false for null or empty text, for text Double.parseDouble rejects, and for a
		// value equal to zero. For example, "0.00" and "abc" give false, and "12.5" gives true.
		if (null == str || str.equals("")) {
			return false;
		}
		BigDecimal bd;
		try {
			double db = Double.parseDouble(str);
			bd = new BigDecimal(db);
		} catch (Exception e) {
			return false;
		}
		// compareTo ignores scale, so 0.0 and 0 both match.
		if (bd.compareTo(new BigDecimal(0.0)) == 0) {

			return false;
		}
		return true;
	}

	/**
	 * Empties the available-amount label and the amount field.
	 */
	private void clearInputs() {
		shareText.setText("");
		quickCashEdit.setText("");
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject to) {

		to.title = getResources().getString(R.string.CashBaoMenu_KSQX);
		to.style = 40;
		to.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhheader) {

		header = dzhheader;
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

}
