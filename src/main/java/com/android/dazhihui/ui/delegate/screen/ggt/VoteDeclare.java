/*
 * Lets the user file a vote (support, oppose and abstain counts) on a proposal of a 5-character
 * stock code, sending trade requests and showing the replies. Typing a full code, or coming back
 * from the VoteInfo screen, sends a stock query whose reply fills the security name and picks a
 * holder account. Confirming the dialog sends the vote with the selected account. Replies are told
 * apart in handleResponse by comparing the request object with voteRequest, accountRequest or
 * countRequest. Clearing the code field also clears every other input, through the text watcher.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

public class VoteDeclare extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {

	private DzhHeader header;
	private LinearLayout ll_count;
	private EditText count;
	Spinner accountSpinner;
	/**
	 * One row per holder account: index 0 is the type passed to TradeHelper.getMarketName and
	 * matched against the reply's "1021" value, index 1 is the account number shown and sent, and
	 * index 2 is compared with "1" when choosing a default row.
	 */
	String[][] accounts;
	EditText codeInput, codeNameInput, announceCodeInput, proposalCodeInput, supportCountInput, opposeCountInput, abstainCountInput;
	private Button searchButton, okButton, clearButton;
	/**
	 * Read from the "sh_sz_type" extra; 1 maps to market "21" in requests, and any other value
	 * (including the default 0) maps to "17".
	 */
	int marketType;
	String stockCode = "";
	RequestPacket voteRequest;
	private RequestPacket countRequest, accountRequest;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.hgt_votedeclare_layout);
		header = (DzhHeader) findViewById(R.id.vote_mainmenu_upbar);
		header.setListeners(this, this);
		accountSpinner = (Spinner) findViewById(R.id.vote_sp_account);
		codeInput = (EditText) findViewById(R.id.vote_code);
		codeNameInput = (EditText) findViewById(R.id.vote_codeName);
		searchButton = (Button) findViewById(R.id.vote_search);
		if (AppUtil.getBrokerId() == 8615) {
			searchButton.setText("议案信息");
		}
		announceCodeInput = (EditText) findViewById(R.id.vote_announceCode);
		proposalCodeInput = (EditText) findViewById(R.id.vote_proposalCode);
		supportCountInput = (EditText) findViewById(R.id.vote_prosNum);
		opposeCountInput = (EditText) findViewById(R.id.vote_conNum);
		abstainCountInput = (EditText) findViewById(R.id.vote_abstentNum);
		okButton = (Button) findViewById(R.id.vote_ok);
		clearButton = (Button) findViewById(R.id.vote_clear);
		ll_count = (LinearLayout) findViewById(R.id.ll_count);
		count = (EditText) findViewById(R.id.vote_count);
		if (AppUtil.getBrokerId() == 8626) {
			ll_count.setVisibility(View.VISIBLE);
		}
		// Emptying the code field fires the watcher with length 0, which already runs clearInputs,
		// so the second call only repeats it.
		clearCodeInput();
		clearInputs();
		// 读取市场类型并加载股东账号
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			marketType = bundle.getInt("sh_sz_type");
		}
		// If no accounts are cached for this market type, they are loaded once and looked up
		// again; if still null, the spinner is disabled and both submit paths stop with a toast.
		accounts = GgtTradeMenu.typeWithArr(marketType);
		if (accounts == null) {
			GgtTradeMenu.loadAccounts();
			accounts = GgtTradeMenu.typeWithArr(marketType);
		}

		if (accounts != null) {
			String[] spinnerItems = new String[accounts.length];

			for (int i = 0; i < spinnerItems.length; i++) {
				spinnerItems[i] = TradeHelper.getMarketName(accounts[i][0]) + " " + accounts[i][1];
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(adapter);
			accountSpinner.setSelection(0);
		} else {
			accountSpinner.setEnabled(false);
		}

		// Caps the code at 5 characters, so the "less than 5" check on submit means exactly 5 are
		// needed.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final int len = s.length();

				// Only a full 5-character code triggers the stock query; any shorter edit,
				// including deleting one character, wipes the name, announcement, proposal and
				// count fields.
				if (len == 5) {
					stockCode = s.toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

					queryStockInfo();
				}

				else {
					clearInputs();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VoteDeclare.this, VoteInfo.class);
				Bundle bundle = new Bundle();
				// Whatever is typed is sent, even a partial or empty code; VoteInfo is started
				// with request code 100.
				stockCode = codeInput.getText().toString();
				bundle.putString("code", stockCode);
				if (accounts != null && accounts.length > 0) {
					bundle.putString("AccountType", accounts[accountSpinner.getSelectedItemPosition()][0]);
					bundle.putString("AccountCode", accounts[accountSpinner.getSelectedItemPosition()][1]);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantities may be partly blank: the vote is refused only when all three are
				// empty, and each blank one is shown and sent as "0".
				if (codeInput.getText().length() < 5) {
					showShortToast("请输入5位股票代码。");
					return;
				}

				String stockCode, announceCode, proposalCode;

				stockCode = codeInput.getText().toString();
				announceCode = announceCodeInput.getText().toString();
				proposalCode = proposalCodeInput.getText().toString();

				if (stockCode.equals("") || announceCode.equals("") || proposalCode.equals("")) {
					showShortToast("请输入股票代码、公告编号、议案编号、赞成数量、反对数量、弃权数量。");
					return;
				}
				if (supportCountInput.getText().toString().equals("") && opposeCountInput.getText().toString().equals("") && abstainCountInput.getText().toString().equals("")) {
					showShortToast("赞成数量、反对数量、弃权数量至少一项不能为空");
					return;
				}

				if (accounts == null || accounts.length == 0) {
					showShortToast("没有股东账号，无法完成委托。");
					return;
				}

				String text = "";
				if (accounts != null)
					text += "股东账号:" + accounts[accountSpinner.getSelectedItemPosition()][1] + "\n";
				text += "证券代码:" + codeInput.getText().toString() + "\n";
				text += "证券名称:" + codeNameInput.getText().toString() + "\n";
				text += "公告编号:" + announceCodeInput.getText().toString() + "\n";
				text += "议案编号:" + proposalCodeInput.getText().toString() + "\n";
				text += "赞成数量:" + (TextUtils.isEmpty(supportCountInput.getText().toString()) ? "0" : supportCountInput.getText().toString()) + "\n";
				text += "反对数量:" + (TextUtils.isEmpty(opposeCountInput.getText().toString()) ? "0" : opposeCountInput.getText().toString()) + "\n";
				text += "弃权数量:" + (TextUtils.isEmpty(abstainCountInput.getText().toString()) ? "0" : abstainCountInput.getText().toString()) + "\n";
				text += "是否确认投票？";

				ConfirmDialog2 dialog = new ConfirmDialog2();
				dialog.setTitle("委托确认");
				dialog.message = text;
				dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onListener() {
						// Fields are read again at confirm time rather than captured when the
						// dialog was built, so the sent values are those in the inputs when the
						// user taps confirm.
						if (accounts != null && accounts.length != 0) {
							String stockCode, announceCode, proposalCode, supportCount, opposeCount, abstainCount;

							stockCode = codeInput.getText().toString();
							announceCode = announceCodeInput.getText().toString();
							proposalCode = proposalCodeInput.getText().toString();

							supportCount = supportCountInput.getText().toString();
							opposeCount = opposeCountInput.getText().toString();
							abstainCount = abstainCountInput.getText().toString();
							TradeResult tr = TradeHelper.newRequest("12674").put("1021", accounts[accountSpinner.getSelectedItemPosition()][0])
									.put("1019", accounts[accountSpinner.getSelectedItemPosition()][1])
									.put("1036", stockCode)
									.put("6021", announceCode)
									.put("6020", proposalCode)
									.put("6017", TextUtils.isEmpty(supportCount) ? "0" : supportCount)
									.put("6018", TextUtils.isEmpty(opposeCount) ? "0" : opposeCount)
									.put("6019", TextUtils.isEmpty(abstainCount) ? "0" : abstainCount).put("2315", "3");
							// Lets GgtTradeMenu adjust the request for the current market type
							// before it is built.
							GgtTradeMenu.checkSgtData(marketType, tr);
							PacketData data[] = { new PacketData(tr.build()) };
							voteRequest = new RequestPacket(data);
							registRequestListener(voteRequest);
							sendRequest(voteRequest);
						} else {
							showShortToast("没有股东账号，无法完成委托。");
						}
						// Runs whether or not a request was sent; emptying the code also clears
						// the other inputs through the watcher.
						clearCodeInput();
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), null);
				dialog.show(VoteDeclare.this);
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCodeInput();
				clearInputs();
			}
		});
	}

	/**
	 * Sends the stock query for the current stockCode; the reply, matched by accountRequest
	 * identity, sets the security name and the account spinner.
	 */
	final void queryStockInfo() {
		if (stockCode != null) {
			String market;
			if (marketType == 1) {
				market = "21";
			} else {
				market = "17";
			}

			TradeResult tr = TradeHelper.newRequest("12670").put("1036", stockCode).put("1021", market).put("2315", "3");
			GgtTradeMenu.checkSgtData(marketType, tr);
			PacketData[] data = { new PacketData(tr.build()) };
			accountRequest = new RequestPacket(data);
			registRequestListener(accountRequest);
			sendRequest(accountRequest);
		}
	}

	final void clearCodeInput() {
		codeInput.setText("");
	}

	/**
	 * Also empties the share-count field, which is only visible for one broker id.
	 */
	final void clearInputs() {
		codeNameInput.setText("");
		announceCodeInput.setText("");
		proposalCodeInput.setText("");
		supportCountInput.setText("");
		opposeCountInput.setText("");
		abstainCountInput.setText("");
		count.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts to the result code VoteInfo returns, not to the request code used to start it.
		if (resultCode == 100) {
			stockCode = data.getExtras().getString("code");
			queryStockInfo();
			// The code is set before the announcement and proposal fields because the watcher
			// clears those fields when the new code is not 5 characters; setting them afterwards
			// keeps them filled.
			codeInput.setText(stockCode);
			announceCodeInput.setText(data.getExtras().getString("announceCode"));
			proposalCodeInput.setText(data.getExtras().getString("proposalCode"));

			// For broker 8626 only, a third request fetches a number for the chosen account,
			// stock, announcement and proposal; its reply fills the count field.
			if (AppUtil.getBrokerId() == 8626 && stockCode != null && accounts != null && accounts.length > 0) {
				String market;
				if (marketType == 1) {
					market = "21";
				} else {
					market = "17";
				}
				TradeResult tr = TradeHelper.newRequest("12990").put("1036", stockCode).put("1021", market).put("2315", "3")
						.put("1019", accounts[accountSpinner.getSelectedItemPosition()][1]).put("6021", announceCodeInput.getText().toString()).put("6076", proposalCodeInput.getText().toString());
				PacketData[] data2 = { new PacketData(tr.build()) };
				countRequest = new RequestPacket(data2);
				registRequestListener(countRequest);
				sendRequest(countRequest);
			}
		}
	}

	@Override
	public void onOptionMenuSelect(int item) {

	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		ResponsePacket2 rp = (ResponsePacket2) response;
		PacketData rpData = rp.packetData;

		if (PacketData.isValid(rpData, this)) {
			// Replies to the stock query: a failure shows the "21009" message, success selects an
			// account and fills the name.
			if (request == accountRequest) {
				TradeResult tr = TradeResult.parse(rpData.data);

				if (!tr.isSuccess()) {
					promptTrade(tr.getString("21009"));
				} else {
					// The reply's "1021" value is the account type to select in the spinner.
					String stockType = tr.getString(0, "1021");

					if (stockType != null && accounts != null) {
						// 优先选中第三列为 "1" 的同类型账号
						boolean codeSelected = false;
						// Picks the first row of this type whose third column is "1", leaving
						// codeSelected false if none has it. Example: types [A, B, A], third
						// column ["0", "0", "0"], reply A: this loop ends on row 2, and the loop
						// below moves back to row 0.
						for (int i = 0, length = accounts.length; i < length; i++) {
							if (accounts[i][0].equals(stockType)) {
								String diskNum = accounts[i][2];
								if (diskNum != null && diskNum.equals("1")) {
									accountSpinner.setSelection(i);
									codeSelected = true;
									break;
								}
								accountSpinner.setSelection(i);
							}
						}

						// Without a "1" row, the first account of the matching type is selected;
						// if no row matches, the selection stays as it was.
						if (!codeSelected) {
							for (int i = 0, length = accounts.length; i < length; i++) {
								if (accounts[i][0].equals(stockType)) {
									accountSpinner.setSelection(i);
									break;
								}
							}
						}

					}

					codeNameInput.setText(tr.getString(0, "1037"));
				}

			} else if (request == voteRequest) {
				TradeResult tr = TradeResult.parse(rpData.data);

				if (!tr.isSuccess()) {
					promptTrade(tr.getString("21009"));
				} else {
					String error = tr.getString(0, "1208");
					String number = tr.getString(0, "1042");

					// A "1208" message takes priority over the order number "1042"; either case
					// clears the form, while a reply with neither leaves it as it is.
					if (error != null) {
						promptTrade(error);
						clearCodeInput();
					} else if (number != null) {
						promptTrade("委托成功，委托编号：" + number + "。");
						clearCodeInput();
					}
				}
			} else if (request == countRequest) {
				TradeResult tr = TradeResult.parse(rpData.data);
				String gss = tr.getString(0, "1462");
				gss = Functions.formatNumber(gss);
				count.setText(gss);
			}
		}
	}

	@Override
	public boolean OnChildClick(View view) {
		// The header gives child views Integer tags; tag 0 closes the screen, and false is
		// returned in every case.
		int id = (Integer) view.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context ctx, DzhHeader.TitleObject o) {
		String title = getResources().getString(R.string.SH_AND_HK_VOTE_DECLARE);
		o.style = 40;
		o.title = title;
		o.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}
}
