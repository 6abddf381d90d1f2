/*
 * Builds a credit order form in code and drives it through chained trade requests. Typing a
 * six-digit code sends 11102; its reply fills the name, market and account, may prefill the price,
 * and then sends 11110 for the maximum quantity. The holdings or contract table is asked for on
 * open and again after each accepted entrust. The submit button opens a confirm dialog, and the
 * suitability flow calls back onResultText, which sends 12026 and clears the code and the picked
 * contract. Each reply is routed by comparing it with the last packet sent of each kind.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeEntrust;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 融资融券委托 (12026). entrustType: 0 融资买入, 1 融券卖出, 2 担保品买入, 3 担保品卖出, 4 买券还券,
 * 5 卖券还款, 6 现金还款 (money only), 7 现券还券 (no price). The code is looked up with 11102, the
 * available quantity with 11110 and the credit holdings (12974; for the contract entrusts 4 and 5 the open contracts, 12242) fill the table.
 * The listeners are the MarginCommonEntrust$N classes beside this file.
 */
public class MarginCommonEntrust extends DelegateBaseFragment implements AppropriatenessManager.FlowListener {
	/** Credit trade type sent as 1026, by entrustType. */
	private static final String[] CREDIT_TYPES = {"0", "1", "2", "3", "4", "5", "7", "6"};
	/**
	 * Indexed by entrustType for the submit button text and the confirm dialog title, so its order
	 * must match the entrustType numbering.
	 */
	private static final String[] TITLES = {"融资买入", "融券卖出", "担保品买入", "担保品卖出", "买券还券", "卖券还款",
			"现金还款", "现券还券"};

	/** Contract picked in the contract table (1911, 1221, 1463), sent with a contract repayment. */
	static String contractNo;
	static String sysNo;
	static String contractSerial;
	/** Stock of the contract picked in the contract list, shown when the entrust opens. */
	static String stockCode;

	/** Pending quantity query: restarts when the price changes. */
	static final class RefreshState {
		int index;
		/**
		 * Reset by each refreshPrice call.
		 */
		boolean changed;
	}

	/** Shows or hides the list of entrusts under the code field. */
	final class ListHelper {
		void open() {
			// Shows the list only when the last table reply gave rows, so an empty reply keeps it
			// hidden.
			entrustList.setVisibility(entrustRows.isEmpty() ? View.GONE : View.VISIBLE);
		}

		void close() {
			entrustList.setVisibility(View.GONE);
		}
	}

	// Named classes only: the anonymous class names MarginCommonEntrust$N belong to the listener
	// files beside this one.

	/** Looks the code up once six digits are typed. */
	final class CodeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any length other than six clears the code, name and maximum, so an entrust that
			// needs a code cannot pass confirm until a full code is typed again.
			if (s.length() == 6) {
				selectedCode = s.toString();
				requestCode(selectedCode);
			} else {
				selectedCode = null;
				nameText.setText("");
				maxQuantityText.setText("--");
			}
		}
	}

	/** A price step or a share of the maximum quantity; without a label, the submit button. */
	final class QuickButton implements View.OnClickListener {
		private final String label;
		private final boolean price;

		QuickButton(String label, boolean price) {
			this.label = label;
			this.price = price;
		}

		@Override
		public void onClick(View v) {
			// The submit button is built with a null label, so a null label means confirm.
			if (label == null) {
				confirm();
			} else if (price) {
				stepPrice(label);
			} else {
				takeShare(label);
			}
		}
	}

	/**
	 * 0 to 7 as in the class comment; it indexes CREDIT_TYPES and TITLES.
	 */
	int entrustType;
	/**
	 * 0 is a limit order (限价委托) and 1 a market order; it is sent as 1552 and decides whether a
	 * price is sent.
	 */
	int sideIndex;
	String pendingSelection;
	String selectedValue;
	/**
	 * Market code from the 11102 reply, sent as 1021; exchangeName is the holder account of that
	 * market, sent as 1019.
	 */
	String exchangeCode;
	String exchangeName;
	String cachedPrice;
	boolean initialized;
	boolean dropdownEnabled;
	boolean priceLocked;
	/**
	 * Reply keys read in order for each table row, one per header column: 名称, 代码, 股票余额, 可用余额,
	 * 股东账号, 市场.
	 */
	String[] fieldKeys = {"1037", "1036", "1060", "1061", "1019", "1021"};
	/**
	 * One entry per table row, rebuilt on each table reply; it also decides whether the list under
	 * the code field may show.
	 */
	final List<String[]> entrustRows = new ArrayList<String[]>();
	final RefreshState refreshState = new RefreshState();

	TradeEntrust.StockCodeView stockCodeInput;
	TextView nameText;
	TextView amountText;
	TextView maxQuantityText;
	TextView contractLabel;
	TextView serialText;
	EditText priceEdit;
	EditText quantityEdit;
	DropDownEditTextView exchangeDropDown;
	DropDownEditTextView sideDropDown;
	Button pctButton1, pctButton2, pctButton3, pctButton4, pctButton5, pctButton6, pctButton7;
	Button pctButton8, pctButton9, pctButton10, pctButton11, pctButton12, pctButton13, pctButton14;
	TableLayoutGroup tableLayout;
	ListView entrustList;
	KeyboardHelper keyboardHelper;
	ListHelper listHelper;

	private String selectedCode;
	/**
	 * The last packet sent of each kind. handleResponse matches a reply by identity, so a reply to
	 * a packet already replaced by a newer one of the same kind matches none of these and is
	 * dropped.
	 */
	private RequestPacket codeRequest;
	private RequestPacket availableRequest;
	private RequestPacket tableRequest;
	private RequestPacket entrustRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments, mode and type read as 0, which gives 融资买入.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		entrustType = toEntrustType(args.getInt("mode"), args.getInt("type"));
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(root);

		exchangeDropDown = new DropDownEditTextView(getActivity());
		ArrayList<String> accounts = new ArrayList<String>();
		// Each account row holds the market at 0 and the account at 1; with no accounts the
		// drop-down is empty.
		if (TradeHelper.accounts != null) {
			for (String[] row : TradeHelper.accounts) {
				accounts.add(TradeHelper.getMarketName(row[0]) + " " + row[1]);
			}
		}
		exchangeDropDown.setOnItemChangeListener(new MarginCommonEntrust$16(this));
		exchangeDropDown.setData(accounts, 0, true);
		root.addView(exchangeDropDown);

		stockCodeInput = new TradeEntrust.StockCodeView(getActivity());
		root.addView(stockCodeInput);
		entrustList = new ListView(getActivity());
		entrustList.setVisibility(View.GONE);
		entrustList.setOnItemClickListener(new MarginCommonEntrust$15(this));
		// -1 is MATCH_PARENT; the list is 300 pixels high and starts hidden.
		root.addView(entrustList, new LinearLayout.LayoutParams(-1, 300));
		listHelper = new ListHelper();
		stockCodeInput.getmEtCode().setOnTouchListener(new MarginCommonEntrust$18(this));
		stockCodeInput.getmEtCode().setOnFocusChangeListener(new MarginCommonEntrust$19(this));
		stockCodeInput.getmEtCode().addTextChangedListener(new CodeWatcher());
		nameText = new TextView(getActivity());
		root.addView(nameText);
		contractLabel = new TextView(getActivity());
		serialText = new TextView(getActivity());
		// The contract views are always created because afterSubmit writes to them, but they are
		// only added to the layout for 买券还券 and 卖券还款.
		if (isContractEntrust()) {
			root.addView(contractLabel);
			root.addView(serialText);
		}

		sideDropDown = new DropDownEditTextView(getActivity());
		ArrayList<String> sides = new ArrayList<String>();
		sides.add("限价委托");
		sides.add("市价委托");
		sideDropDown.setOnItemChangeListener(new MarginCommonEntrust$17(this));
		priceEdit = new EditText(getActivity());
		priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Types 0, 2 and 4 buy; the others sell.
		priceEdit.setHint(entrustType == 0 || entrustType == 2 || entrustType == 4 ? "买入价" : "卖出价");
		pctButton1 = new Button(getActivity());
		pctButton2 = new Button(getActivity());
		pctButton3 = new Button(getActivity());
		pctButton4 = new Button(getActivity());
		pctButton5 = new Button(getActivity());
		pctButton6 = new Button(getActivity());
		pctButton7 = new Button(getActivity());
		pctButton8 = new Button(getActivity());
		pctButton9 = new Button(getActivity());
		pctButton10 = new Button(getActivity());
		pctButton11 = new Button(getActivity());
		pctButton12 = new Button(getActivity());
		pctButton13 = new Button(getActivity());
		pctButton14 = new Button(getActivity());
		// 现金还款 repays money only, so its form has no price type, price or quick buttons; the
		// buttons are still created, so the fields are never null.
		if (entrustType != 6) {
			root.addView(sideDropDown);
			root.addView(priceEdit);
			root.addView(pricePad(new Button[] {pctButton1, pctButton2, pctButton3, pctButton4, pctButton5, pctButton6,
					pctButton7}, new String[] {"-0.1", "-0.05", "-0.01", "0", "+0.01", "+0.05", "+0.1"}, true));
		}
		sideDropDown.setData(sides, 0, false);

		maxQuantityText = new TextView(getActivity());
		maxQuantityText.setText("--");
		root.addView(maxQuantityText);
		quantityEdit = new EditText(getActivity());
		quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		quantityEdit.setHint(entrustType == 6 ? "还款金额" : "数量");
		root.addView(quantityEdit);
		if (entrustType != 6) {
			root.addView(pricePad(new Button[] {pctButton8, pctButton9, pctButton10, pctButton11, pctButton12,
					pctButton13, pctButton14}, new String[] {"1/5", "1/4", "1/3", "1/2", "2/3", "3/4", "全部"}, false));
		}
		keyboardHelper = new KeyboardHelper(getActivity(), getActivity(), quantityEdit, scroll);
		quantityEdit.setOnTouchListener(new MarginCommonEntrust$3(this));
		quantityEdit.setOnFocusChangeListener(new MarginCommonEntrust$4(this));
		quantityEdit.addTextChangedListener(new MarginCommonEntrust$2(this));
		priceEdit.addTextChangedListener(new MarginCommonEntrust$20(this));
		amountText = new TextView(getActivity());
		amountText.setVisibility(View.INVISIBLE);
		root.addView(amountText);

		Button submit = new Button(getActivity());
		submit.setText(TITLES[entrustType]);
		// A QuickButton without a label runs confirm.
		submit.setOnClickListener(new QuickButton(null, false));
		root.addView(submit);

		tableLayout = new TableLayoutGroup(getActivity());
		tableLayout.setHeaderColumn(new String[] {"名称", "代码", "股票余额", "可用余额", "股东账号", "市场"});
		tableLayout.setOnTableLayoutClickListener(new MarginCommonEntrust$14(this));
		root.addView(tableLayout, new LinearLayout.LayoutParams(-1, 600));

		// The "scode" argument wins; a contract entrust with none falls back to the static
		// stockCode of the picked contract.
		String code = args.getString("scode");
		if (TextUtils.isEmpty(code) && isContractEntrust()) {
			code = stockCode;
		}
		if (!TextUtils.isEmpty(code)) {
			stockCodeInput.setStockCode(code);
		}
		// initialized is set once all views exist, and the table is then asked for once per view
		// creation.
		initialized = true;
		requestTable();
		return scroll;
	}

	/**
	 * Maps the menu's mode and type to entrustType; a type other than 0 picks the second variant.
	 * For example, mode 2 type 1 gives 5 (卖券还款), mode 3 type 0 gives 7 (现券还券), and any mode above
	 * 2 is treated as 3.
	 */
	private static int toEntrustType(int mode, int type) {
		switch (mode) {
		case 0:
			return type == 0 ? 0 : 2;
		case 1:
			return type == 0 ? 1 : 3;
		case 2:
			return type == 0 ? 6 : 5;
		default:
			return type == 0 ? 7 : 4;
		}
	}

	// A row of quick buttons: price steps for the price row, fractions of the maximum for the quantity row.
	private LinearLayout pricePad(Button[] buttons, String[] labels, boolean price) {
		LinearLayout row = new LinearLayout(getActivity());
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setText(labels[i]);
			buttons[i].setOnClickListener(new QuickButton(labels[i], price));
			row.addView(buttons[i], new LinearLayout.LayoutParams(0, -2, 1));
		}
		return row;
	}

	private void stepPrice(String step) {
		String text = priceEdit.getText().toString();
		if (TextUtils.isEmpty(text) || text.equals(".")) {
			return;
		}
		// The "+" is removed before parsing; for example, "10.00" with "-0.05" gives 9.95.
		BigDecimal value = new BigDecimal(text).add(new BigDecimal(step.replace("+", "")));
		// A result of zero or below leaves the price unchanged, so 0.05 stepped by -0.1 stays
		// 0.05; the "0" step only rewrites to two decimals, so 10.5 becomes 10.50.
		if (value.signum() > 0) {
			priceEdit.setText(value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		}
	}

	/**
	 * Fills the quantity with a share of the shown maximum; nothing happens while the maximum is
	 * empty or "--".
	 */
	private void takeShare(String fraction) {
		String max = maxQuantityText.getText().toString();
		if (TextUtils.isEmpty(max) || max.equals("--")) {
			return;
		}
		BigDecimal total = new BigDecimal(max);
		BigDecimal share = total;
		if (fraction.contains("/")) {
			String[] parts = fraction.split("/");
			// The share is rounded down to whole units: a maximum of 1234 at "1/3" gives 411,
			// while "全部" has no slash and takes the whole 1234.
			share = total.multiply(new BigDecimal(parts[0])).divide(new BigDecimal(parts[1]), 0, BigDecimal.ROUND_DOWN);
		}
		// Buy orders go in lots of 100.
		if (entrustType == 0 || entrustType == 2 || entrustType == 4) {
			// Rounding down to lots turns 411 into 400 and 1234 into 1200; sell types keep 411.
			share = share.divide(new BigDecimal(100), 0, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100));
		}
		quantityEdit.setText(share.toPlainString());
	}

	/** Amount of price times quantity, two decimals. */
	static Object access$9100(MarginCommonEntrust entrust, String price, String quantity) {
		// Returns a BigDecimal, or the string "--" when either text does not parse, such as an
		// empty field; for example, "9.95" and "400" give 3980.00.
		try {
			return new BigDecimal(price).multiply(new BigDecimal(quantity)).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			return "--";
		}
	}

	/** Accounts of the market, for the account drop-down. */
	String[] accountsOf(String market) {
		ArrayList<String> list = new ArrayList<String>();
		if (TradeHelper.accounts != null) {
			for (String[] row : TradeHelper.accounts) {
				// A null market matches no row and gives an empty array.
				if (row[0].equals(market)) {
					list.add(row[1]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 买券还券 and 卖券还款 work on open contracts: they show the contract views, ask 12242 for the table
	 * and may send the contract fields.
	 */
	boolean isContractEntrust() {
		return entrustType == 4 || entrustType == 5;
	}

	void clearSelection() {
		pendingSelection = null;
		selectedValue = null;
	}

	/**
	 * Clears the static contract picked earlier, so the next contract entrust starts without one.
	 */
	void afterSubmit() {
		contractNo = null;
		sysNo = null;
		contractSerial = null;
		contractLabel.setText("");
		serialText.setText("");
	}

	private String currentAccount() {
		// Gives an empty account while exchangeName is null.
		return exchangeName != null ? exchangeName : "";
	}

	private void requestCode(String code) {
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		// 1036 carries the code; the reply handler reads the name 1037, the market 1021 and the
		// price 1181.
		codeRequest = send(TradeHelper.newRequest("11102").put("1003", "0").put("1036", code), false);
	}

	/** Asks the price (when the quote field is empty) and the available quantity of the code. */
	void refreshPrice() {
		refreshState.changed = false;
		if (selectedCode == null || !TradeHelper.isLoggedIn()) {
			return;
		}
		// Asks for the maximum for this entrust's credit type; 1041 carries the typed price only
		// for a limit order, so a market order sends no price.
		availableRequest = send(TradeHelper.newRequest("11110").put("1026", CREDIT_TYPES[entrustType])
				.put("1021", exchangeCode != null ? exchangeCode : "").put("1019", currentAccount()).put("1003", "0")
				.put("1036", selectedCode).put("1041", sideIndex == 0 ? priceEdit.getText().toString() : "")
				.put("1078", "0"), false);
	}

	private void requestTable() {
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		tableRequest = send(TradeHelper.newRequest(isContractEntrust() ? "12242" : "12974").put("1206", "0").put("1277", ""), false);
	}

	private void confirm() {
		String quantity = quantityEdit.getText().toString();
		boolean needsCode = entrustType != 6;
		// Blocks submission unless the needed fields are filled: 现金还款 needs only an amount, 现券还券
		// needs a code and quantity but no price, and a market order needs no price.
		if ((needsCode && selectedCode == null) || TextUtils.isEmpty(quantity)
				|| (needsCode && entrustType != 7 && sideIndex == 0 && TextUtils.isEmpty(priceEdit.getText()))) {
			promptTrade("请填写完整的委托信息。");
			return;
		}
		StringBuilder message = new StringBuilder();
		message.append("股东账号:").append(currentAccount()).append("\n");
		if (needsCode) {
			message.append("证券代码:").append(selectedCode).append(" ").append(nameText.getText()).append("\n");
			message.append("委托价格:").append(sideIndex == 0 ? priceEdit.getText() : "市价").append("\n");
		}
		message.append(entrustType == 6 ? "还款金额:" : "委托数量:").append(quantity).append("\n");
		// The contract line appears only once a contract has been picked.
		if (isContractEntrust() && contractNo != null) {
			message.append("合约号:").append(contractNo).append("\n");
		}
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(TITLES[entrustType] + "确认");
		dialog.message = message.toString();
		dialog.setPositiveButton("确定", new MarginCommonEntrust$5(this));
		dialog.setNegativeButton("取消", new MarginCommonEntrust$6(this));
		dialog.show(getActivity());
	}

	/** Sends the entrust; checkFlag is the suitability result ("6225"), or null without a check. */
	void submit(String checkFlag, String businessType) {
		// Nothing is sent when logged out, and no message is shown.
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		// 1041 is empty for market orders and for 现金还款. The credit type sent for 现金还款 is "7" and
		// for 现券还券 "6", as CREDIT_TYPES swaps the last two.
		TradeResult request = TradeHelper.newRequest("12026").put("1026", CREDIT_TYPES[entrustType])
				.put("1021", exchangeCode != null ? exchangeCode : "").put("1019", currentAccount())
				.put("1036", selectedCode != null ? selectedCode : "")
				.put("1041", sideIndex == 0 && entrustType != 6 ? priceEdit.getText().toString() : "")
				.put("1040", quantityEdit.getText().toString()).put("1552", String.valueOf(sideIndex));
		// Contract number, system number and serial travel together, only for contract entrusts
		// with a picked contract.
		if (isContractEntrust() && contractNo != null) {
			request.put("1911", contractNo).put("1221", sysNo).put("1463", contractSerial);
		}
		if (checkFlag != null) {
			request.put("6225", checkFlag);
		}
		// Only the entrust passes true for showLoading; lookups and table requests pass false.
		entrustRequest = send(request, true);
	}

	private RequestPacket send(TradeResult request, boolean showLoading) {
		RequestPacket packet = new RequestPacket(new PacketData[] {new PacketData(request.build())});
		// The packet is registered before it is sent, then returned so the caller can store it for
		// matching the reply.
		registRequestListener(packet);
		sendRequest(packet, showLoading);
		return packet;
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketData data = ((ResponsePacket2) response).packetData;
		// Replies without data, or failing PacketData.isValid, stop here before any matching.
		if (data == null || !PacketData.isValid(data, getActivity())) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (request == codeRequest) {
			// A failed or empty lookup shows the server message 21009 and leaves the name, market
			// and maximum as they were.
			if (!result.isSuccess() || result.getRowCount() == 0) {
				promptTrade(result.getString("21009"));
				return;
			}
			nameText.setText(result.getString(0, "1037"));
			exchangeCode = result.getString(0, "1021");
			String[] own = accountsOf(exchangeCode);
			// With no account for that market, the previous exchangeName stays.
			if (own.length > 0) {
				exchangeName = own[0];
			}
			String price = result.getString(0, "1181");
			// The quoted price only fills an empty field of a limit order, so a price the user
			// typed is kept.
			if (sideIndex == 0 && TextUtils.isEmpty(priceEdit.getText()) && !TextUtils.isEmpty(price)) {
				priceEdit.setText(price);
			}
			// The maximum query sends the market and account just set, so it is asked only after
			// them.
			refreshPrice();
		} else if (request == availableRequest) {
			if (result.isSuccess() && result.getRowCount() > 0) {
				maxQuantityText.setText(result.getString(0, "1061"));
			}
		} else if (request == tableRequest) {
			if (!result.isSuccess()) {
				return;
			}
			refreshDataHolder(result, 0);
			List<TableLayoutGroup.RowData> rows = new ArrayList<TableLayoutGroup.RowData>();
			// Both lists are rebuilt from scratch, so rows from an earlier reply do not remain.
			entrustRows.clear();
			ArrayList<String> lines = new ArrayList<String>();
			for (int i = 0; i < result.getRowCount(); i++) {
				TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
				row.values = new String[fieldKeys.length];
				for (int k = 0; k < fieldKeys.length; k++) {
					row.values[k] = result.getString(i, fieldKeys[k]);
				}
				row.code = result.getString(i, "1036");
				rows.add(row);
				// Entrust list rows keep the code at 4 and the account at 9, as the list click reads them.
				String[] line = new String[10];
				line[0] = result.getString(i, "1037");
				line[4] = row.code;
				line[9] = result.getString(i, "1019");
				entrustRows.add(line);
				lines.add(line[0] + " " + line[4]);
			}
			// The table and the entrust list use the same reply rows in the same order, so
			// position i means the same security in both.
			tableLayout.refreshData(rows, 0);
			entrustList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
		} else if (request == entrustRequest) {
			if (result.isSuccess()) {
				// 1042 is the contract number of the accepted entrust; the quantity is cleared and
				// the table is asked for again.
				promptTrade("委托请求提交成功。合同号为：" + result.getString(0, "1042"));
				quantityEdit.setText("");
				requestTable();
			} else {
				promptTrade(result.getString("21009"));
			}
		}
	}

	@Override
	public void onError() {
		// A failure of the suitability check ends the flow with a message, and submit is not
		// called.
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onSuccessText(String msg) {
		if (msg != null) {
			promptTrade(msg);
		}
	}

	@Override
	public void onResultText(String resultValue) {
		// Order matters: submit reads the code and the contract fields before the input and the
		// static contract are cleared below.
		submit(resultValue, null);
		stockCodeInput.clear();
		if (isContractEntrust()) {
			afterSubmit();
		}
	}
}
