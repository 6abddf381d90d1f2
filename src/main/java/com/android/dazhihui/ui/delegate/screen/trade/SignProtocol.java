/*
 * Opens the delisting-consolidation or risk-warning board protocol for the user's accounts on one
 * exchange. Tapping an exchange sends signRequest, whose response carries the protocol text and a
 * flag. When the flag is not "0", the user first picks matching shareholder accounts in a
 * checklist. The sign dialog then either sends queryRequest directly or starts the appropriateness
 * flow, whose onResultText callback sends it. The fields selectedAccounts, accountNames and
 * riskFlag carry state between these asynchronous steps, and the two request fields tell their
 * responses apart in handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 退市整理板、风险警示板开通协议签署
 * 
 */
public class SignProtocol extends DelegateBaseActivity implements
		AppropriatenessManager.FlowListener, DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {

	private DzhHeader header;
	/**
	 * The click handler compares these labels as literals, so the two must stay identical.
	 */
	private String[] exchanges = { "上海证券交易所", "深圳证券交易所" };

	private RequestPacket signRequest;
	private RequestPacket queryRequest;

	private String protocolTitle;
	private String protocolType;

	private HashMap<String, String> exchangeNames = new HashMap<String, String>();
	/**
	 * Maps each matching account code to its type code; it is rebuilt from each signRequest
	 * response.
	 */
	private HashMap<String, String> accountNames;
	HashSet<String> selectedAccounts; // 选中的股东账号
	/**
	 * Set by showSignDialog and read again when the appropriateness flow returns through
	 * onResultText.
	 */
	String riskFlag;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		exchangeNames.put("3", "沪A");
		exchangeNames.put("2", "深A");
		exchangeNames.put("5", "沪B");
		exchangeNames.put("4", "深B");

		selectedAccounts = new HashSet<String>();
		accountNames = new HashMap<String, String>();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int type = extras.getInt("Protocol", -1);
			// Only 1 selects the risk-warning board; 0 and any other value, including the -1
			// default, select delisting consolidation.
			switch (type) {
			case 0:
				protocolTitle = "退市整理板开通";
				protocolType = "0";
				break;
			case 1:
				protocolTitle = "风险警示板开通";
				protocolType = "1";
				break;
			default:
				protocolTitle = "退市整理板开通";
				protocolType = "0";
				break;
			}
		}

		setContentView(R.layout.trade_signprotocol);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);

		ListView listView = (ListView) this
				.findViewById(R.id.TradeMenu_ListView);
		listView.setAdapter(new MenuAdapter(this, exchanges));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The exchange is found from the row text, not the position: the Shanghai label
				// gives type "3" and the Shenzhen label gives "2".
				String title = ((TextView) view.findViewById(R.id.child_tv))
						.getText().toString();
				String exchangeType = null;
				if (title.equals("上海证券交易所")) {
					exchangeType = "3";
				} else if (title.equals("深圳证券交易所")) {
					exchangeType = "2";
				}
				// Clears the previous exchange's choices so that stale accounts are not signed.
				selectedAccounts.removeAll(selectedAccounts);
				accountNames.clear();

				// A label matching neither exchange sends no request.
				if (exchangeType != null) {
					TradeResult tRequest = TradeHelper.newRequest("12332")
							.put("1820", protocolType)
							.put("1021", exchangeType);
					PacketData p = new PacketData(tRequest.build());
					signRequest = new RequestPacket(new PacketData[] { p });

					registRequestListener(signRequest);
					sendRequest(signRequest, true);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If a confirmed appropriateness flow belongs to this activity, its status is dispatched
		// again when the activity returns to the foreground.
		if (AppUtil.isAppropriatenessEnabled()
				&& AppropriatenessManager.getBackupInstance().isSameListener(
						this)
				&& AppropriatenessManager.getBackupInstance().confirmed) {
			AppropriatenessManager.getBackupInstance().dispatchStatus();
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);

		ResponsePacket2 packet2 = (ResponsePacket2) response;
		PacketData rPacket = packet2.packetData;
		if (rPacket == null) {
			return;
		}

		TradeResult tResponse = TradeResult.parse(rPacket.data);
		// Responses are matched by object identity with the last request sent of each kind.
		if (request == signRequest) {
			if (tResponse.isSuccess() == false) {
				promptTrade(tResponse.getString("21009"));
				return;
			}

			// Every field is read from the first record, at index 0.
			String text = tResponse.getString(0, "1208");
			String riskFlag = tResponse.getString(0, "1819");
			String availableAccounts = tResponse.getString(0, "1021");
			String[] accountArray = new String[0];

			// A missing flag is treated as "0", which means no account selection.
			if (riskFlag == null) {
				riskFlag = "0";
			}

			// 可用的股东账号类型
			if (availableAccounts != null) {
				// A list such as "3,5" becomes {"3","5"}.
				accountArray = availableAccounts.split(",");
			}

			/*
			 * 1819为0时不需要选择账号，直接提示签署协议
			 */
			if (riskFlag.equals("0")) {
				showSignDialog(text, riskFlag);
			}
			/*
			 * 否则先提示用户选择股东账号，再签署协议
			 */
			else {
				if (TradeHelper.accounts == null) {
					promptTrade("无股东账号");
					return;
				}

				if (accountArray == null) {
					promptTrade("下发帐号类型出错");
				}

				// Keeps each local account whose type code is in the server list. For example, the
				// list {"3"} with accounts {["3","A1"],["2","B1"]} yields {A1 → "3"}. Because
				// account codes are the keys, a duplicate collapses into one entry.
				int count = accountArray.length;
				int dbLen = TradeHelper.accounts.length;
				for (int i = 0; i < count; i++) {
					for (int j = 0; j < dbLen; j++) {
						if (accountArray[i]
								.equals(TradeHelper.accounts[j][0])) {
							accountNames.put(
									TradeHelper.accounts[j][1],
									TradeHelper.accounts[j][0]);
						}
					}
				}

				if (accountNames.isEmpty()) {
					promptTrade("没有匹配的股东账号");
				} else {
					// Every match starts checked, so selectedAccounts and checkeds begin in
					// agreement.
					Set<String> set = accountNames.keySet();
					final String[] accounts = (String[]) set
							.toArray(new String[0]);
					selectedAccounts.addAll(set);
					boolean[] checkeds = new boolean[accounts.length];
					for (int i = 0; i < checkeds.length; i++) {
						checkeds[i] = true;
					}

					int aLen = accounts.length;
					String[] names = new String[aLen];
					for (int i = 0; i < aLen; i++) {
						String value = accountNames.get(accounts[i]);
						// The label comes from the type code, for example "3" with A1 gives "沪A:
						// A1".
						names[i] = exchangeNames.get(value) + ": "
								+ accounts[i];
					}

					// The anonymous listener below needs a final copy of the local flag.
					final String riskFlagF = riskFlag;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							new ContextThemeWrapper(SignProtocol.this,
									android.R.style.Theme_Holo_Light_Dialog));
					builder.setTitle("请选择股东帐号");
					builder.setMultiChoiceItems(names, checkeds,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// Keeps selectedAccounts in step with the checkboxes, so that
									// it always holds exactly the ticked accounts.
									if (isChecked) {
										selectedAccounts.add(accounts[which]);
									} else {
										selectedAccounts.remove(accounts[which]);
									}
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Signing needs at least one ticked account; otherwise the
									// user is prompted and nothing is sent.
									if (selectedAccounts.isEmpty()) {
										promptTrade("请选择帐号");
									} else {
										showSignDialog(text, riskFlagF);
									}
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}

		} else if (request == queryRequest) {
			// The result of the submission is shown to the user either as the error text or as the
			// returned message.
			if (tResponse.isSuccess() == false) {
				promptTrade(tResponse.getString("21009"));
			} else {
				String text = tResponse.getString(0, "1208");
				promptTrade(text);
			}
		}
	}

	/**
	 * Builds two lists, each item ending with a comma, in one pass over selectedAccounts so that
	 * types and codes line up by position. For example, {A1 → "3"} gives "3," and "A1,". Accounts
	 * are added only when the flag is "1"; for any other flag both lists are sent empty.
	 * appropriateData is attached only when it is not null.
	 */
	private void sendSelectedRequest(String riskFlag, String appropriateData) {
		StringBuilder accountTypes = new StringBuilder("");
		StringBuilder accountCodes = new StringBuilder("");

		if (riskFlag.equals("1")) {
			for (String accountCode : selectedAccounts) {
				accountTypes.append(accountNames.get(accountCode)).append(",");
				accountCodes.append(accountCode).append(",");
			}
		}

		TradeResult tRequest = TradeHelper.newRequest("12334")
				.put("1026", "0")
				.put("1021", accountTypes.toString())
				.put("1019", accountCodes.toString())
				.put("1820", protocolType);
		if (appropriateData != null)
			tRequest.put("6225", appropriateData);

		PacketData p = new PacketData(tRequest.build());
		queryRequest = new RequestPacket(new PacketData[] { p });
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	final void showSignDialog(final String text, final String riskFlag) {
		// Kept in the field because the flow's later callback does not carry the flag.
		this.riskFlag = riskFlag;

		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(protocolTitle);
		dialog.message = text;
		dialog.setPositiveButton("签署", new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onListener() {
				// Resets the shared manager before each signing attempt, so that an earlier flow's
				// state does not carry over.
				AppropriatenessManager.getBackupInstance().reset();

				// Without the appropriateness check the submission goes out at once; with it, the
				// flow is started with "12" for type "0" and "13" otherwise, and the submission
				// waits for onResultText.
				if (AppUtil.isAppropriatenessEnabled() == false) {
					sendSelectedRequest(SignProtocol.this.riskFlag, null);
				} else {
					if (protocolType.equals("0")) {
						AppropriatenessManager.getBackupInstance().start(
								SignProtocol.this, SignProtocol.this, null,
								null, null, "23", "12", "0");
					} else {
						AppropriatenessManager.getBackupInstance().start(
								SignProtocol.this, SignProtocol.this, null,
								null, null, "23", "13", "0");
					}
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel),
				new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onListener() {

					}
				});
		dialog.show(this);
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag id 0 is the header's back action.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObj) {
		titleObj.style = 40;
		titleObj.title = protocolTitle;
		titleObj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Keeps the header instance that changeLookFace refreshes.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}

	@Override
	public final void onSuccessText(String text) {
		if (text != null) {
			promptTrade(text);
		}
	}

	@Override
	public final void onError() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	/**
	 * The flow's result text is sent as the appropriateness data, together with the flag stored by
	 * showSignDialog.
	 */
	@Override
	public final void onResultText(String text) {
		sendSelectedRequest(riskFlag, text);
	}
}
