/*
 * Screen for filing a repurchase application against an agreement chosen from the trade table.
 * Clicking a row fills the agreement number, contract number and purchase date, and it seeds the
 * date picker. Picking an apply date triggers ApplyDateWatcher, and that watcher's query reply
 * fills the refund amount. The submit button validates the form and shows a confirmation dialog;
 * on confirm it sends request 12744. handleResponse tells the two replies apart by comparing the
 * request object with queryRequest or submitRequest. A successful submit clears the form and
 * refreshes the table.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

/**
 * 购回申请
 */
public class XwrEntrustGhsq extends TradeTableBaseFragment {

	private CustomTextView protocolNoView;//协议编号
	private RequestPacket submitRequest;
	RequestPacket queryRequest;
	private EditText refundAmountEdit;//购回金额
	EditText applyTypeEdit;//申请类别
	EditText applyDateEdit;//申请购回日期
	EditText purchaseDateEdit;//购回日期
	private Button submitButton;
	/**
	 * Start date for the picker, taken from the selected row and then from the last pick. The
	 * month is zero-based, as DatePickerDialog uses it.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Contract number of the selected row. It is sent as an empty string while no row has been
	 * chosen.
	 */
	String contractNo;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public final void onDateSet(DatePicker view, int year, int month, int day) {
			XwrEntrustGhsq.this.year = year;
			XwrEntrustGhsq.this.month = month;
			XwrEntrustGhsq.this.day = day;
			// The picker's month is zero-based, so one is added before building the date text.
			// Setting the text fires ApplyDateWatcher.
			applyDateEdit.setText(new StringBuilder().append(TradeHelper.padNumber(year)).append(TradeHelper.padNumber(month + 1)).append(TradeHelper.padNumber(day)));
		}
	};

	@Override
	public void initCategory() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
		}
	}

	@Override
	public final void initViews() {
		View childView = layoutInflater.inflate(R.layout.trade_xwr_ghsq, null);
		setContentView(childView);
		protocolNoView = (CustomTextView) childView.findViewById(R.id.et_xybh);
		purchaseDateEdit = (EditText) childView.findViewById(R.id.et_ghrq);
		applyDateEdit = (EditText) childView.findViewById(R.id.et_sqghrq);
		refundAmountEdit = (EditText) childView.findViewById(R.id.et_ghje);
		applyTypeEdit = (EditText) childView.findViewById(R.id.sp_sqlb);
		submitButton = (Button) childView.findViewById(R.id.btn_oprate);
		applyTypeEdit.setText("提前购回");
		ClickHandler clickHandler = new ClickHandler();
		submitButton.setOnClickListener(clickHandler);
		applyDateEdit.setOnClickListener(clickHandler);
		// The same field opens the date picker on click and, on every text change, reclassifies
		// the application and queries again.
		applyDateEdit.addTextChangedListener(new ApplyDateWatcher(this));
	}

	/**
	 * Resets the form to its starting state. The cleared apply date reaches ApplyDateWatcher as
	 * empty text, so no query is sent.
	 */
	private void applyPriceHeader() {
		protocolNoView.setText("");
		purchaseDateEdit.setText("");
		applyDateEdit.setText("");
		refundAmountEdit.setText("");
		applyTypeEdit.setText("提前购回");
	}

	@Override
	public final void onRowClicked(TableLayoutGroup.RowData rowData, int row, String[] headers, String[] values) {
		Hashtable<String, String> hashtable = getmTradeData(row);
		protocolNoView.setText(Functions.nonNull(hashtable.get("1771")));
		contractNo = Functions.nonNull(hashtable.get("1800"));
		purchaseDateEdit.setText(Functions.nonNull(hashtable.get("2434")));
		// The purchase date is read as yyyyMMdd. For example, 20240315 gives year 2024, month 2
		// (zero-based) and day 15, so the picker opens on that date.
		this.year = Integer.valueOf(purchaseDateEdit.getText().toString().substring(0, 4));
		this.month = Integer.valueOf(purchaseDateEdit.getText().toString().substring(4, 6)) - 1;
		this.day = Integer.valueOf(purchaseDateEdit.getText().toString().substring(6, 8));
	}

	@Override
	public final void onVisibleLoad() {
		sendTradeRequest(true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketData packet = ((ResponsePacket2) response).packetData;
		if (PacketData.isValid(packet, this.getActivity())) {
			// Replies are matched to requests by reference, so only the latest query or submit
			// packet is recognised.
			if (request == queryRequest) {
				TradeResult result = TradeResult.parse(packet.data);
				if (!result.isSuccess()) {
					promptTrade(result.getString("21009"));
				} else {
					// The refund amount comes from field 2397 of the first result row, or stays
					// empty when that field is absent.
					refundAmountEdit.setText(result.getString(0, "2397") == null ? "" : result.getString(0, "2397"));
				}
			} else if (request == submitRequest) {
				TradeResult result = TradeResult.parse(packet.data);
				if (!result.isSuccess()) {
					promptTrade(result.getString("21009"));
				} else {
					promptTrade("购回申请提交成功");
					applyPriceHeader();
					refresh();
				}
			}
		}
	}

	final class ClickHandler implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			int id = view.getId();
			if (id == R.id.et_sqghrq) {
				// No picker opens until a row has supplied a purchase date, because both the
				// picker's start date and the type comparison depend on it.
				if (purchaseDateEdit.getText().toString().length() == 0)
					return;
				DatePickerDialog dia = new DatePickerDialog(XwrEntrustGhsq.this.getActivity(), AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month,
						day);
				dia.setTitle("请选择申请购回日期");
				dia.show();
			} else if (id == R.id.btn_oprate) {
				boolean valid = false;
				// Checks run in order, so a missing agreement is reported before a missing apply
				// date, and only the first failure is shown.
				if (protocolNoView.getText().toString().length() == 0) {
					XwrEntrustGhsq.this.showShortToast("　　请先选择协议。");
				} else if (applyDateEdit.getText().toString().length() == 0) {
					XwrEntrustGhsq.this.showShortToast("　　请选择购回日期");
				} else {
					valid = true;
				}
				if (valid) {
					String entrustInfo = "协议编号：" + protocolNoView.getText().toString() + "\n";
					entrustInfo += "购回日期：" + purchaseDateEdit.getText().toString() + "\n";
					entrustInfo += "申请购回日期：" + applyDateEdit.getText().toString() + "\n";
					entrustInfo += "购回金额：" + refundAmountEdit.getText().toString() + "\n";
					entrustInfo += "申请类别：" + applyTypeEdit.getText() + "\n\t\t是否确认购回？";
					XwrEntrustGhsq.this.promptTrade("委托确认", entrustInfo, "确认", "取消", new ConfirmDialog2.ConfirmListener() {
						@Override
						public final void onListener() {
							if (protocolNoView.getText().toString().length() != 0) {
								// The application type is sent as 1 for 提前购回 and as 2 for anything
								// else.
								TradeResult builder = TradeHelper.newRequest("12744").put("1800", contractNo == null ? "" : contractNo).put("1887", 
										applyDateEdit.getText().toString()).put("2429", applyTypeEdit.getText().toString().equals("提前购回") ? "1" : "2")
										.put("2430", "").put("1014", refundAmountEdit.getText().toString()).put("1552", 0).put("2315", "0");
								PacketData[] arr = { new PacketData(builder.build()) };
								submitRequest = new RequestPacket(arr);
								XwrEntrustGhsq.this.registRequestListener(submitRequest);
								XwrEntrustGhsq.this.sendRequest(submitRequest, true);
							}
							// The form is cleared right after confirming, whether or not a request
							// went out. A successful reply clears it again and refreshes the
							// table.
							applyPriceHeader();
						}
					}, null, null);
				}
			}
		}

	}

}
