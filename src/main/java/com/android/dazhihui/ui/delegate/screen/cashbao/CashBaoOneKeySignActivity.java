/*
 * Lets a logged-in user sign the cash product's agreements and a reserve amount in one step, after
 * an optional appropriateness check. The screen starts from a SignInfo passed in the Intent, or it
 * fetches one with request 12796; refreshSignState then locks every item already signed. The two
 * agreement buttons send 12382 or 12376 and open CashBaoElectronSign with the parsed agreement
 * list. The one-key button checks the ticked boxes, may start AppropriatenessManager, and ends in
 * sendOneKeySign. That method builds request 12962, and its reply can ask to resend or to go on to
 * a verification screen. Each reply is routed by comparing it with the stored request objects.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons, the appropriateness flow listener, and the
 * header's title and child-click listener.
 */
public class CashBaoOneKeySignActivity extends DelegateBaseActivity implements View.OnClickListener,
		AppropriatenessManager.FlowListener,
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	// 【请先阅读相关协议】-1；【还有协议尚未阅读】-2
	public static int elecSignReadState = 1;
	public static int elecContractReadState = 1;
	private DzhHeader header;
	private CheckBox taCheckBox = null;// 现金宝转入交易协议
	private CheckBox elecContractCheckBox = null;// 弹性合约交易协议
	private CheckBox elecSignCheckBox = null;// 弹性合约签署确认函
	private CheckBox cashMoneyCheckBox = null;
	private Button taSignButton = null;
	private Button elecContractButton = null;
	private Button elecSignButton = null;
	private EditText cashMoneyEdit = null;
	private Button oneKeySignButton = null;
	/**
	 * Stays null until it comes from the Intent or from the 12796 reply; while it is null, onClick
	 * ignores every button except btn_ta_sign.
	 */
	SignInfo signInfo;// 签署信息

	/**
	 * The four request fields are kept so handleResponse can tell replies apart by identity.
	 */
	private RequestPacket elecContractRequest;// 弹性合约交易协议
	private RequestPacket elecSignRequest;// 弹性合约签署确认函
	private RequestPacket signInfoRequest;// 查询签署信息
	private RequestPacket oneKeySignRequest;// 一键签约

	/**
	 * Reset to 1 before each one-key attempt and sent as field 1396, then incremented. The first
	 * 12962 request therefore carries 1, and a resend after a dynamic prompt carries 2.
	 */
	int requestSeq = 1;
	/**
	 * Set just before requestProtocol and passed on as "SignType" in the bundle, so the next
	 * screen knows which document it shows.
	 */
	private int signType = 0;// 区分弹性合约交易协议和弹性合约签署确认函 1:弹性合约交易协议 2:弹性合约签署确认函

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Broker 8675 gets its own layout, and only for that broker is btn_ta_sign looked up
		// further down.
		if (AppUtil.getBrokerId() == 8675) {
			setContentView(R.layout.trade_cashbao_one_key_sign_layout_hengtai);
		} else {
			setContentView(R.layout.trade_cashbao_one_key_sign_layout);
		}
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				signInfo = (SignInfo) bundle
						.getSerializable("SignInfo");
			}
		}
		// Starts true, so for broker 8675 the TA box cannot be ticked until the agreement dialog
		// is accepted; refreshSignState clears it when TA is already signed.
		taNotRead = true;
		taCheckBox = (CheckBox) findViewById(R.id.cb_ta);
		elecContractCheckBox = (CheckBox) findViewById(R.id.cb_elec_contract);
		elecSignCheckBox = (CheckBox) findViewById(R.id.cb_elec_sign);
		cashMoneyCheckBox = (CheckBox) findViewById(R.id.cb_cashbao_money);
		elecContractButton = (Button) findViewById(R.id.btn_elec_contract);
		elecSignButton = (Button) findViewById(R.id.btn_elec_sign);
		cashMoneyEdit = (EditText) findViewById(R.id.et_cashbao_money);
		oneKeySignButton = (Button) findViewById(R.id.btn_one_key_sign);
		elecContractLayout = (LinearLayout) findViewById(R.id.ll_elec_contract);
		elecSignLayout = (LinearLayout) findViewById(R.id.ll_elec_sign);

		// 该券商不需要弹性合约交易协议和弹性合约签署确认函
		if (AppUtil.getBrokerId() == 8659) {
			elecContractLayout.setVisibility(View.GONE);
			elecSignLayout.setVisibility(View.GONE);
		}

		if (signInfo == null) { // opened from the menu: the state is queried (12796)
			querySignInfo();
		} else {
			refreshSignState();
		}
		taCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		elecContractCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		elecSignCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		// Only the TA box label changes per broker; 8675 instead gets a button that opens the
		// agreement text.
		if (AppUtil.getBrokerId() == 8657) {
			taCheckBox.setText(getResources().getString(
					R.string.cashbao_open_hta));
		} else if (AppUtil.getBrokerId() == 8626) {
			taCheckBox.setText(getResources().getString(
					R.string.cashbao_open_yfdta));
		} else if (AppUtil.getBrokerId() == 8675) {
			taSignButton = (Button) findViewById(R.id.btn_ta_sign);
		}
		if (AppUtil.getBrokerId() == 8675) {
			taSignButton.setOnClickListener(this);
		}
		elecContractButton.setOnClickListener(this);
		elecSignButton.setOnClickListener(this);
		oneKeySignButton.setOnClickListener(this);
	}

	private LinearLayout elecContractLayout;// 弹性合约交易协议
	private LinearLayout elecSignLayout;// 弹性合约签署确认函

	/**
	 * When all four SignInfo flags are true, shows a success prompt whose confirm closes the
	 * screen, except for broker 8659, which reports success only when the one-key button is
	 * pressed. Each signed item is then locked: setEnabled(false) must come before
	 * setChecked(true), because checkedChangeListener returns early only for disabled boxes and
	 * would otherwise untick them again.
	 */
	private void refreshSignState() {
		if (signInfo.taSigned && signInfo.elecContractSigned && signInfo.elecSignConfirmed
				&& signInfo.cashMoneySet) {
			if (AppUtil.getBrokerId() != 8659) {
				promptTrade("提示信息", "一键签约成功！", "确定", null,
						new ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
								finish();
							}
						}, null, null);
			}
		}

		// 如果已预开通现金宝，禁止修改
		if (signInfo.taSigned) {
			// Cleared before the box is ticked so the broker 8675 TA guard does not fire.
			taNotRead = false;
			taCheckBox.setEnabled(false);
			taCheckBox.setChecked(true);
		}
		// 如果已阅读、同意弹性合约交易协议，禁止修改
		if (signInfo.elecContractSigned) {
			if (AppUtil.getBrokerId() != 8659) {
				elecContractCheckBox.setEnabled(false);
				elecContractCheckBox.setChecked(true);
			}
		}
		// 如果已阅读、同意弹性合约签署确认函，禁止修改
		if (signInfo.elecSignConfirmed) {
			if (AppUtil.getBrokerId() != 8659) {
				elecSignCheckBox.setEnabled(false);
				elecSignCheckBox.setChecked(true);
			}
		}
		// 如果已设置现金宝转入限制，禁止修改
		if (signInfo.cashMoneySet) {
			cashMoneyCheckBox.setEnabled(false);
			cashMoneyEdit.setEnabled(false);
			cashMoneyEdit.setFocusable(false);
			cashMoneyCheckBox.setChecked(true);
		} else {
			// 默认保留金额
			if (AppUtil.getBrokerId() == 8659) {
				cashMoneyEdit.setText("1000");
			} else {
				cashMoneyEdit.setText("100");
			}
			cashMoneyEdit.requestFocus();
			cashMoneyEdit.setSelection(cashMoneyEdit.getText().length());
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
        // If the appropriateness flow was started by this activity and has been confirmed, the
        // manager's status is dispatched again when the user comes back to this screen.
        if(AppUtil.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isSameListener(this)){
        	if(AppropriatenessManager.getInstance().confirmed){
        		AppropriatenessManager.getInstance().dispatchStatus();
        	}
		}
	}

	/**
	 * A rejected tick is reverted with setChecked(false), which calls this listener again with
	 * isChecked false. That second pass does nothing, so only one prompt is shown. Example:
	 * elecContractReadState 1, the user ticks the box, it is unticked and "请先阅读相关协议" appears once.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			// Disabled boxes are locked as signed by refreshSignState and are not guarded.
			if (!buttonView.isEnabled()) {
				return;
			}
			if (id == R.id.cb_ta) {// 现金宝转入交易协议
				// The TA guard applies only to broker 8675 and runs whatever the new checked state
				// is, for as long as taNotRead is true.
				if (AppUtil.getBrokerId() == 8675) {
					if (taNotRead) {
						taCheckBox.setChecked(false);
						promptTrade("请先阅读相关协议");
					}
				}
			} else if (id == R.id.cb_elec_contract) { // 弹性合约交易协议
				if (elecContractReadState == 1) {
					if (isChecked) {
						elecContractCheckBox.setChecked(false);
						promptTrade("请先阅读相关协议");
					}
				} else if (elecContractReadState == 2) {
					if (isChecked) {
						elecContractCheckBox.setChecked(false);
						promptTrade("还有协议尚未阅读");
					}
				}

			} else if (id == R.id.cb_elec_sign) { // 弹性合约签署确认函
				// Broker 8675 does not guard the sign confirmation box, so the user can tick it
				// freely.
				if (AppUtil.getBrokerId() != 8675) {
					if (elecSignReadState == 1) {
						if (isChecked) {
							elecSignCheckBox.setChecked(false);
							promptTrade("请先阅读相关协议");
						}
					} else if (elecSignReadState == 2) {
						if (isChecked) {
							elecSignCheckBox.setChecked(false);
							promptTrade("还有协议尚未阅读");
						}
					}
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (signInfo == null && id != R.id.btn_ta_sign) {
			return;
		}
		if (id == R.id.btn_ta_sign) {// 现金宝转入交易协议
			// The agreement page address comes from cached tip JSON; when that gives null, the
			// button does nothing.
			String str = getProtocolUrl();
			if (str != null) {
				LinearLayout view1 = (LinearLayout) getLayoutInflater().inflate(
						R.layout.dialog_webview, null);
				MyWebVeiw webView = (MyWebVeiw) view1
						.findViewById(R.id.webview);
				webView.loadUrl(str);
				final ConfirmDialog2 dialog = new ConfirmDialog2();
				dialog.contentView = view1;
				dialog.setPositiveButton("同意签署", new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onListener() {
						// Only an accepted dialog clears taNotRead; the user still has to tick the
						// TA box afterwards.
						if (dialog.isConfirmed()) {
							taNotRead = false;
						}
					}
				});
				dialog.setNegativeButton("不同意",
						new ConfirmDialog2.ConfirmListener() {

							@Override
							public void onListener() {
								if (taNotRead) {
									taNotRead = true;
								}
							}
						});

				dialog.show(this);
			}
		} else if (id == R.id.btn_elec_contract) { // 阅读与同意弹性合约交易协议
			signType = 1;
			requestProtocol(signType);
		} else if (id == R.id.btn_elec_sign) { // 阅读与同意弹性合约签署确认函
			signType = 2;
			requestProtocol(signType);
		} else if (id == R.id.btn_one_key_sign) { // 一键签约
			boolean result = true;
			// Broker 8659 with every item signed only gets a message; no request is sent.
			if (AppUtil.getBrokerId() == 8659
					&& signInfo.taSigned && signInfo.elecContractSigned && signInfo.elecSignConfirmed
					&& signInfo.cashMoneySet) {
				promptTrade("您已签约成功！");
			} else {
				if (AppUtil.getBrokerId() == 8675) {
					// Broker 8675 needs the TA, contract and reserve boxes all ticked, locked or
					// not; the sign confirmation box is not required. The amount must be non-empty
					// only while the reserve box is still editable.
					if (taCheckBox.isChecked() && elecContractCheckBox.isChecked()
							&& cashMoneyCheckBox.isChecked()) {
						if (cashMoneyCheckBox.isChecked() && cashMoneyCheckBox.isEnabled()
								&& TextUtils.isEmpty(cashMoneyEdit.getText())) {
							result = false;
							showShortToast("请设置保留制度金额");
						}
					} else {
						result = false;
						showShortToast("请勾选需要一键签约的选项");
					}
				} else {
					// Other brokers need at least one box that is both ticked and enabled, so
					// locked items do not count. Example: with all four signed, every box is
					// disabled and the "please tick" toast appears.
					if (!(taCheckBox.isChecked() && taCheckBox.isEnabled())
							&& !(elecContractCheckBox.isChecked() && elecContractCheckBox.isEnabled())
							&& !(elecSignCheckBox.isChecked() && elecSignCheckBox.isEnabled())
							&& !(cashMoneyCheckBox.isChecked() && cashMoneyCheckBox.isEnabled())) {
						result = false;
						showShortToast("请勾选需要一键签约的选项");
					} else if (cashMoneyCheckBox.isChecked()
							&& cashMoneyCheckBox.isEnabled()
							&& TextUtils.isEmpty(cashMoneyEdit
									.getText())) {
						result = false;
						showShortToast("请" + getResources().getString(R.string.cashbao_set_cashbao_money));
					}
				}

				if (result) {
					if (AppUtil.getBrokerId() == 8675) {
						// Broker 8675 first shows a stored title and message pair; if none is
						// stored or it has fewer than two entries, the click does nothing.
						String[] datas = AppropriatenessManager.loadStatusPair(this);
						if (datas != null && datas.length >= 2) {
							ConfirmDialog2 dialog = new ConfirmDialog2();
							dialog.setTitle(datas[0]);
							dialog.message = datas[1];
							dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
								@Override
								public void onListener() {
									requestSeq = 1;
									// With appropriateness enabled, the manager is reset and
									// started with the TA code (empty when missing), and the
									// request is then sent from onResultText; otherwise it is sent
									// at once with no tips.
									if (AppUtil.isAppropriatenessEnabled()) {
										AppropriatenessManager.getInstance().reset();
										AppropriatenessManager.getInstance().start(CashBaoOneKeySignActivity.this,
												CashBaoOneKeySignActivity.this,
												TextUtils.isEmpty(signInfo.taCode)?"":signInfo.taCode, null, null, "8",
												"3", "2");
									} else {
										sendOneKeySign(null);
									}
								}
							});
							dialog.setNegativeButton("取消", null);
							dialog.show(this);
						}
					} else {
						requestSeq = 1;
						// Same start as the broker 8675 confirm path, but without the extra
						// dialog.
						if (AppUtil.isAppropriatenessEnabled()) {
							AppropriatenessManager.getInstance().reset();
							AppropriatenessManager.getInstance().start(this, this,
									TextUtils.isEmpty(signInfo.taCode)?"":signInfo.taCode, null, null, "8",
                                    "3", "2");
						} else {
							sendOneKeySign(null);
						}
					}
				}
			}
		}
	}

	/**
	 * 从本地缓存的提示信息中取出协议页面地址
	 */
	private String getProtocolUrl() {
		// Reads the path [0].data.xjbyjqy[0].info; any missing key or bad JSON is logged and gives
		// null.
		String json = SharedPrefs.getInstance(this).getString("TIP_JSON");
		if (!TextUtils.isEmpty(json)) {
			try {
				// 解析协议
				JSONArray array = new JSONArray(json);
				JSONObject obj = array.getJSONObject(0);
				JSONObject dataObj = obj.getJSONObject("data");
				JSONArray xjybjayArray = dataObj.getJSONArray("xjbyjqy");
				JSONObject xjybjayObj = xjybjayArray.getJSONObject(0);
				return xjybjayObj.getString("info");
			} catch (Exception e) {
				Functions.logError();
			}
		}
		return null;
	}

	/**
	 * 1 sends 12382 with 1026 set to "1" and 2 sends 12376 with 1026 set to "0", both carrying the
	 * TA code; any other code sends nothing. The listener is registered before sending so the
	 * reply reaches handleResponse.
	 */
	private void requestProtocol(int code) {
		switch (code) {
		case 1:// 阅读与同意弹性合约交易协议
			TradeResult holder = TradeHelper.newRequest("12382")
					.put("1026", "1")
					.put("6002", signInfo.taCode);
			PacketData packet1 = new PacketData(holder.build());
			PacketData[] elec = {packet1};
			elecContractRequest = new RequestPacket(elec);
			registRequestListener(elecContractRequest);
			sendRequest(elecContractRequest, true);
			break;
		case 2:// 阅读与同意弹性合约签署确认
			TradeResult holder2 = TradeHelper.newRequest("12376")
					.put("1026", "0")
					.put("6002", signInfo.taCode);
			PacketData packet2 = new PacketData(holder2.build());
			PacketData[] elec2 = {packet2};
			elecSignRequest = new RequestPacket(elec2);
			registRequestListener(elecSignRequest);
			sendRequest(elecSignRequest, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询用户签署现金宝信息 12796
	 */
	final void querySignInfo() {
		// When not logged in, no query is sent, signInfo stays null and the buttons stay inert.
		if (TradeHelper.isLoggedIn()) {
			TradeResult holder = TradeHelper.newRequest("12796");
			PacketData packet = new PacketData(holder.build());
			PacketData[] elec = {packet};
			signInfoRequest = new RequestPacket(elec);
			registRequestListener(signInfoRequest);
			sendRequest(signInfoRequest, true);

		}
	}

	String dynamicTips;// 提示信息
	boolean taNotRead;// 现金宝转入交易协议尚未阅读

	/**
	 * 一键签约 12962
	 */
	final void sendOneKeySign(String dynamicTips) {
		String protocolTag = "";
		if (AppUtil.getBrokerId() == 8659) {
			// For broker 8659 the contract and confirmation flags come from signInfo, "1" meaning
			// not yet signed, because those rows are hidden.
			protocolTag = "" + (signInfo.elecContractSigned ? "0" : "1");// 弹性合约交易协议
			protocolTag += (taCheckBox.isChecked() && taCheckBox.isEnabled()) ? "1" : "0";// 现金宝转入交易协议
			protocolTag += signInfo.elecSignConfirmed ? "0" : "1";// 弹性合约签署确认函
			protocolTag += (cashMoneyCheckBox.isChecked() && cashMoneyCheckBox.isEnabled()) ? "1" : "0";// 保留一定金额
		} else if (AppUtil.getBrokerId() == 8675) {
			protocolTag = "" + (elecContractCheckBox.isChecked() && elecContractCheckBox.isEnabled() ? "1" : "0");// 弹性合约交易协议
			protocolTag += (taCheckBox.isChecked() && taCheckBox.isEnabled() ? "1" : "0");// 现金宝转入交易协议
			// Broker 8675 takes only the confirmation flag from signInfo, since that box is
			// unguarded there.
			protocolTag += signInfo.elecSignConfirmed ? "0" : "1";// 弹性合约签署确认函
			protocolTag += (cashMoneyCheckBox.isChecked() && cashMoneyCheckBox.isEnabled() ? "1" : "0");// 保留一定金额
		} else {
		protocolTag = "" + (elecContractCheckBox.isChecked() && elecContractCheckBox.isEnabled() ? "1" : "0");// 弹性合约交易协议
		protocolTag += (taCheckBox.isChecked() && taCheckBox.isEnabled() ? "1" : "0");// 现金宝转入交易协议
		protocolTag += (elecSignCheckBox.isChecked() && elecSignCheckBox.isEnabled() ? "1" : "0");// 弹性合约签署确认函
		protocolTag += (cashMoneyCheckBox.isChecked() && cashMoneyCheckBox.isEnabled() ? "1" : "0");// 保留一定金额
		}
		TradeResult holder = TradeHelper.newRequest("12962")
				.put("1090", signInfo.taCode)
				.put("1115", signInfo.clientId)
				.put("1026", "0")
				.put("1800", signInfo.assetAccount)
				.put("6155", protocolTag)
				.put("1396", requestSeq++)
				.put("1737", cashMoneyEdit.getText()
						.toString());
		// Field 6225 is added only when the appropriateness flow gave tips.
		if (!TextUtils.isEmpty(dynamicTips)) {
			holder.put("6225", dynamicTips);
		}
		PacketData packet = new PacketData(holder.build());
		PacketData[] elec2 = {packet};
		oneKeySignRequest = new RequestPacket(elec2);
		registRequestListener(oneKeySignRequest);
		sendRequest(oneKeySignRequest, true);

	}

	@Override
	public void handleResponse(Request response,
			Response responseBase) {
		super.handleResponse(response, responseBase);
		PacketData struct = ((ResponsePacket2) responseBase).packetData;
		// Every reply is cast to ResponsePacket2, and the handling below runs only when
		// PacketData.isValid accepts the packet.
		if (PacketData.isValid(struct, this)) {
			if (response == elecSignRequest || response == elecContractRequest) {
				TradeResult data = TradeResult
						.parse(struct.data);
				if (!data.isSuccess()) {
					promptTrade(data.getString("21009"));
					return;
				}
				// A reply with no rows opens nothing.
				if (data.getRowCount() > 0) {
                    String reserve1 = Functions.nonNull(data.getString(0, "1867"));
                    String hintTitle = Functions.nonNull(data.getString(0, "1090"));
                    String hintInformation = Functions.nonNull(data.getString(0, "1115"));
                    String externalTips = Functions.nonNull(data.getString(0, "1864"));
					String attachedInformation = Functions.nonNull(data.getString(0,
							"1865"));
					String bussiness = Functions.nonNull(data.getString(0,
							"1800"));
					String templateNo = Functions.nonNull(data.getString(0,
							"1819"));
					String printNo = Functions.nonNull(data.getString(0, "1021"));
					// 按 0x02 拆分，每 4 项为一条协议信息
                    ArrayList<ProtocolInfo> protocolInfos = new ArrayList<ProtocolInfo>();
					// The limit of -1 keeps trailing empty items, so the groups of four stay
					// aligned; a partial last group is dropped. Example: 9 items give times 2, and
					// the ninth is ignored.
					String[] reserve2 = reserve1.split("" + (char) 0x02, -1);
					int times = reserve2.length / 4;
					for (int i = 0; i < times; i++) {
                        String reserveString1 = reserve2[i * 4];
                        String reserveString2 = reserve2[i * 4 + 1];
                        String reserveString3 = reserve2[i * 4 + 2];
                        String reserveString4 = reserve2[i * 4 + 3];
                        ProtocolInfo protocolInfo = new ProtocolInfo(reserveString1,
                                reserveString2, reserveString3,
                                reserveString4);
						protocolInfos.add(protocolInfo);
					}
					// The raw joined string is passed along with the parsed list.
					ElecSignInfo elecSignInfo = new ElecSignInfo(
							hintTitle, hintInformation, bussiness,
							externalTips, templateNo, printNo,
							attachedInformation, reserve1, protocolInfos);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ElecSignInfo", elecSignInfo);
					bundle.putInt("SignType", signType);
					startActivity(CashBaoElectronSign.class, bundle);
				}
				return;
			} else if (response == signInfoRequest) {
				TradeResult data = TradeResult
						.parse(struct.data);
				if (!data.isSuccess()) {
					promptTrade(data.getString("21009"));
					return;
				}
				// Each sign flag is true only when its field is exactly "1", so a missing field
				// counts as not signed.
				if (data.getRowCount() > 0) {
					String cs_ta = Functions.nonNull(data.getString(0, "1090"));
                    String clientID = Functions.nonNull(data.getString(0, "1115"));
					String assetAccount = Functions.nonNull(data.getString(0,
							"1800"));
					boolean cs_ta_sign = "1".equals(data
							.getString(0, "1863"));
					boolean zjqsSign = "1".equals(data.getString(0, "6040"));
					boolean tbkhdjc_contract = "1".equals(data
							.getString(0, "6041"));
					boolean pzjyxybz_contract = "1".equals(data
							.getString(0, "6154"));
					boolean pzjyxyblqd = "1".equals(data
							.getString(0, "6156"));
					boolean cashbao_money_status = "1".equals(data
							.getString(0, "1946"));
					signInfo = new SignInfo(cs_ta,
							clientID, assetAccount, cs_ta_sign,
							tbkhdjc_contract, pzjyxybz_contract,
							pzjyxyblqd, cashbao_money_status);
					// The new SignInfo replaces any earlier one before the screen is locked again.
					refreshSignState();
				}
				return;
			} else if (response == oneKeySignRequest) {
				TradeResult data = TradeResult
						.parse(struct.data);
				if (!data.isSuccess()) {
					promptTrade(data.getString("21009"));
					// After a failure the state is queried again, so the locked boxes match what
					// the server holds.
					querySignInfo();
					return;
				}
                // A dynamic prompt asks the user to resend: confirm sends again with the tips
                // stored from onResultText (null when that callback never ran) and the next
                // sequence number, while cancel closes the screen.
                String dynamicPrompt = data.getString(0, "1947");
                String confirmMessage = data.getString(0, "1208");
				if (!TextUtils.isEmpty(dynamicPrompt)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("提示信息").setMessage(dynamicPrompt);
							dialog.setPositiveButton("确定",new
									DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											sendOneKeySign(dynamicTips);
										}
									})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).show();
				} else{
					// Without a dynamic prompt, a confirmation message leads to
					// DzhVerifyIncriptActivity and closes this screen; when both are empty,
					// nothing is shown.
					if(!TextUtils.isEmpty(confirmMessage)) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle(R.string.warn).setMessage(confirmMessage);
						dialog.setPositiveButton(R.string.confirm, new
								DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Bundle bundle = new Bundle();
										startActivity(DzhVerifyIncriptActivity.class, bundle);
										finish();
									}
								}).show();
					}
				}
				return;
				}
			}
		}


	@Override
	public void createTitleObj(Context context,
							   DzhHeader.TitleObject obj) {
		obj.title = getResources().getString(
				R.string.CashBaoMenu_YJQY);
		// Style 40 is passed to the header as it stands.
		obj.style = 40;
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		header = title;
	}

	@Override
	public boolean OnChildClick(View child) {
		// Tag 0 closes the screen; the method always returns false.
		if(((Integer) child.getTag()).intValue() == 0){
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(
			LookFace newSkin) {
		super.changeLookFace(newSkin);
		// The header is refreshed after the base class applies the new skin.
		header.refreshLookFace();

	}

	@Override
	public final void onSuccessText(String desc) {
		// A null description shows nothing.
		if(desc!=null){
			promptTrade(desc);
		}
		
	}

	@Override
	public final void onError() {
		// An appropriateness failure only shows a message; no sign request is sent.
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public final void onResultText(String dynamic) {
		// Stored so a resend after a dynamic prompt carries the same tips.
		dynamicTips = dynamic;
		sendOneKeySign(dynamic);
	}
}
