/*
 * Shared entrust screen. init lays out the header, an optional account spinner, the code field
 * (preset from "scode" or "codes"), an optional price field and the amount field labelled by the
 * subclass. submit checks the input and login, asks the subclass for the request and sends it,
 * keeping it in entrustRequest. handleResponse handles only that request: on success it shows the
 * contract number, clears the amount and calls onEntrustDone. The header's child tagged 0 finishes
 * the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Base of the plain entrust screens (fund, OTC product, plan, repurchase, tender offer...): a code,
 * an amount, the shareholder account when the function needs one, and a submit button that sends
 * one trade function. Subclasses give the function and its fields.
 */
public abstract class ProductEntrustActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	protected DzhHeader header;
	protected EditText codeEdit;
	protected EditText priceEdit;
	protected EditText amountEdit;
	protected Spinner accountSpinner;
	/**
	 * Never null after init. An intent without extras gets an empty Bundle, so subclasses read it
	 * without checks.
	 */
	protected Bundle extras;
	private RequestPacket entrustRequest;

	/** Title shown in the header. */
	protected abstract String getTitleText();

	/** Label of the amount field. */
	protected abstract String getAmountLabel();

	/** The entrust request for the code and amount entered, or null when input is missing. */
	protected abstract TradeResult buildRequest(String code, String amount);

	/** Whether the screen asks for a price (read from priceEdit by buildRequest). */
	protected boolean needsPrice() {
		// Default is no price field, which leaves priceEdit null; only subclasses returning true
		// may read it.
		return false;
	}

	/** Whether the screen asks for a shareholder account (TradeHelper.accounts). */
	protected boolean needsAccount() {
		return false;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		// The spinner exists only when needsAccount is true. Its labels are column 1 of each
		// TradeHelper.accounts row, and null accounts give an empty spinner.
		if (needsAccount()) {
			accountSpinner = new Spinner(this);
			String[] accounts = new String[TradeHelper.accounts == null ? 0 : TradeHelper.accounts.length];
			for (int i = 0; i < accounts.length; i++) {
				accounts[i] = TradeHelper.accounts[i][1];
			}
			accountSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accounts));
			root.addView(accountSpinner);
		}
		codeEdit = addField(root, "代码");
		// "scode" wins over "codes". With "scode" absent and "codes" "000001", the field shows
		// 000001.
		String code = extras.getString("scode");
		codeEdit.setText(code != null ? code : extras.getString("codes"));
		if (needsPrice()) {
			priceEdit = addField(root, "价格");
			priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		amountEdit = addField(root, getAmountLabel());
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		Button submit = new Button(this);
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		root.addView(submit);
		setContentView(root);
		// Listeners are attached once the layout, including the header, is in place.
		header.setListeners(this, this);
	}

	private EditText addField(LinearLayout root, String label) {
		TextView text = new TextView(this);
		text.setText(label);
		root.addView(text);
		EditText edit = new EditText(this);
		edit.setSingleLine(true);
		root.addView(edit);
		return edit;
	}

	/** The selected account row {market 1021, account 1019}, or empty strings. */
	protected String[] getAccount() {
		// With no spinner or no accounts, the result is {"", ""}, which subclasses send as empty
		// fields.
		if (accountSpinner == null || TradeHelper.accounts == null || TradeHelper.accounts.length == 0) {
			return new String[] {"", ""};
		}
		// The spinner labels were built from TradeHelper.accounts in order, so the selected
		// position indexes the matching row.
		return TradeHelper.accounts[accountSpinner.getSelectedItemPosition()];
	}

	private void submit() {
		String code = codeEdit.getText().toString().trim();
		String amount = amountEdit.getText().toString().trim();
		// Both fields are required, and the prompt uses the subclass label, e.g. "请输入代码和数量".
		if (TextUtils.isEmpty(code) || TextUtils.isEmpty(amount)) {
			promptTrade("请输入代码和" + getAmountLabel());
			return;
		}
		// Login is checked after the input and before buildRequest, so the subclass prompts only
		// reach a logged-in user.
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		TradeResult request = buildRequest(code, amount);
		// A null means the subclass has already prompted. Nothing is sent and entrustRequest keeps
		// its previous value.
		if (request == null) {
			return;
		}
		entrustRequest = new RequestPacket(new PacketData[] {new PacketData(request.build())});
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Replies are matched by identity, so a reply to an earlier, replaced request is dropped.
		if (request != entrustRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, this)) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (!result.isSuccess()) {
			promptTrade(result.getString("21009"));
			return;
		}
		// The contract number is field 1042 of row 0 when there are rows, e.g. "委托已提交, 合同号: 123".
		String number = result.getRowCount() > 0 ? result.getString(0, "1042") : null;
		promptTrade(number != null ? "委托已提交, 合同号: " + number : "委托已提交");
		// Only the amount is cleared; the code, price and account stay for a repeat order.
		amountEdit.setText("");
		// Runs only after the server accepted the order; subclasses hook in here.
		onEntrustDone();
	}

	/** Called after the server accepted the entrust. */
	protected void onEntrustDone() {
	}

	@Override
	public boolean OnChildClick(View v) {
		// A child tagged 0 finishes the screen, and every click returns false.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		obj.title = getTitleText();
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The header can be missing when the look changes before init, so this check is needed.
		if (header != null) {
			header.refreshLookFace();
		}
	}
}
