/*
 * Lets a logged-in trade user change one of four passwords, chosen by the "type" extra: 0 trade, 1
 * fund, 2 authentication, 3 communication, matching the titles in createTitleObj. init reads the
 * type, sizes the three labels and applies per-broker input rules to the password fields. It then
 * wires the submit button, whose handler runs checks in a fixed order and sends one request packet
 * built through TradeHelper. handleResponse matches the reply by identity against the stored
 * request and shows the server's message. On success, except for one broker with type 1, it clears
 * the trade session, removes the current account from TradeManager and reopens the login page.
 * Timeouts and network errors show a toast only while this activity is the current one.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountPass extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{

	private DzhHeader header;
	/**
	 * Holds the last packet sent; handleResponse compares replies to it by reference, so replies
	 * to any other request are ignored here.
	 */
	RequestPacket request;
	/**
	 * Password kind from the intent extra "type", 0 when the extra or the extras bundle is
	 * missing; a value outside 0-3 leaves the labels untouched and makes the submit handler return
	 * without sending.
	 */
	int type;

	EditText oldPassEdit, newPassEdit;
	private EditText confirmPassEdit;

	private TextView label2,label3,label4;
	private TextView hintText;


	@Override
	public void init(Bundle icicle) {
		super.init(icicle);
		setContentView(R.layout.accountpass_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			type = bundle.getInt("type", 0);
		}

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this,this);

		oldPassEdit = (EditText) findViewById(R.id.et2);
		newPassEdit = (EditText) findViewById(R.id.et3);
		confirmPassEdit = (EditText) findViewById(R.id.et4);

		label2 = (TextView) findViewById(R.id.tx2);
		label3 = (TextView) findViewById(R.id.tx3);
		label4 = (TextView) findViewById(R.id.tx4);
		// The one LayoutParams object is given to all three labels, so they share a single
		// instance and a single width.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) label2.getLayoutParams();
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts 100 dp to pixels and rounds: density 2.0 gives (int)(200 + 0.5) = 200 px,
		// density 1.5 gives 150 px.
		param.width = (int) (100 * scale + 0.5f);
		param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		label2.setLayoutParams(param);
		label3.setLayoutParams(param);
		label4.setLayoutParams(param);

		// Label texts depend on type and, for type 2, on the broker id.
		if (type == 0){
			label2.setText("");
			label3.setText("");
			label4.setText("");
		}else if (type == 1){
			label2.setText("");
			label3.setText("");
			label4.setText("");
		}else if (type == 2){
			if (AppUtil.getBrokerId() == 8617) {
				label2.setText("");
				label3.setText("");
				label4.setText("");
			} else {
				label2.setText("");
				label3.setText("");
				label4.setText("");
			}
		}else if (type == 3){
			label2.setText("");
			label3.setText("");
			label4.setText("");
		}
		hintText = (TextView) findViewById(R.id.tv_hint);
		// Input rules for the password fields: the first branch whose broker id, and for three
		// branches also type 0, matches is the only one applied. LengthFilter only caps what can
		// be typed; any minimum length is enforced later in the submit handler.
		if(AppUtil.getBrokerId()==8686||AppUtil.getBrokerId()==8662||AppUtil.getBrokerId()==8704||AppUtil.getBrokerId()==8610){
			if(AppUtil.getBrokerId()==8610){
				hintText.setText("密码由六位数字组成，最多输入6位");
			}else{
				hintText.setText("");
			}
			// New and confirm fields accept digits only, are masked and are capped at 6
			// characters; the old-password field keeps its layout settings.
			newPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters ={new InputFilter.LengthFilter(6)};
			newPassEdit.setFilters(filters);
			newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setFilters(filters);
		}else if(AppUtil.getBrokerId()==8624||AppUtil.getBrokerId()==8682||AppUtil.getBrokerId()==8646){
			hintText.setVisibility(View.GONE);
		}else if (AppUtil.getBrokerId()==8659) {
			// This broker alone also restricts the old-password field, and one 8-character filter
			// array is shared by all three fields.
			oldPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			oldPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			InputFilter[] filters ={new InputFilter.LengthFilter(8)};
			oldPassEdit.setFilters(filters);
			hintText.setText("密码由6-8位数字组成");
			newPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			newPassEdit.setFilters(filters);
			newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setFilters(filters);
		}else if (AppUtil.getBrokerId() == 8631 && type == 0) {
			hintText.setText("密码由6-18位数字组成");
			oldPassEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			oldPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			newPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters ={new InputFilter.LengthFilter(18)};
			newPassEdit.setFilters(filters);
			confirmPassEdit.setFilters(filters);
			newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else if (AppUtil.getBrokerId() == 8636 && type == 0) {
			hintText.setText("密码由6-8位数字组成");
			newPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters ={new InputFilter.LengthFilter(8)};
			newPassEdit.setFilters(filters);
			newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setFilters(filters);
		} else if (AppUtil.getBrokerId() == 7010 && type == 0) {
			hintText.setVisibility(View.GONE);
			newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else{
			// Default rule: new and confirm fields take at most 6 digits, masked.
			hintText.setText("密码由6位数字组成");
			newPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters ={new InputFilter.LengthFilter(6)};
			newPassEdit.setFilters(filters);
			newPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPassEdit.setFilters(filters);
		}



		((Button) findViewById(R.id.btn)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks stop at the first failure with a toast: old, new and confirm must be
				// non-empty; for type 0 the old password must equal TradeConstants.tradePassword
				// held in memory; new must equal confirm; and new must differ from old except for
				// one broker.
				if(oldPassEdit.getText().toString().length() == 0){
					showShortToast("  没有填写“旧的密码”！");
				}else if(newPassEdit.getText().toString().length() == 0){
					showShortToast("  没有填写“新的密码”！");
				}else if(confirmPassEdit.getText().toString().length() == 0){
					showShortToast("  没有填写“确认密码”！");
				}else if(!TradeConstants.tradePassword.equals(oldPassEdit.getText().toString()) && type == 0){
					showShortToast("");
				}else if(!newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString())){
					showShortToast("  “确认密码”与“新的密码”填写不一致！");
				}else if(AppUtil.getBrokerId()!=8624 && oldPassEdit.getText().toString().equals(newPassEdit.getText().toString())){
					showShortToast("  “新密码”与“旧密码”不能相同！");
				}else{
					// Broker-specific checks; every failing branch returns before any request is
					// built.
					if (AppUtil.getBrokerId() == 8686 || AppUtil.getBrokerId() == 8662 || AppUtil.getBrokerId() == 8704) {
						// The 6-character filter allows shorter input, so this requires exactly 6
						// characters in both fields.
						if (newPassEdit.getText().toString().length() == 6
								&& confirmPassEdit.getText().toString().length() == 6) {

						} else {
							showShortToast("  “新密码长度必须为6位");
							return;
						}
					} else if (AppUtil.getBrokerId() == 8631 && type == 0) {
						// For this broker with type 0 the new password must be all digits, must
						// have no digit three times in a row, and no run of three ascending or
						// descending digits.
						String str = newPassEdit.getText().toString();
						// 如果是全数字
						if (Pattern.compile("^[0-9]*$").matcher(str).matches()) {
							if (Pattern.compile("").matcher(str).matches()) {

							} else {
								showShortToast("  密码应设置为大于6位和小于18位的数字密码");
								return;
							}
							// 如果没有连续三位相同数字
							if (!Pattern.compile("^.*([0-9])\\1{2,}.*$").matcher(str).matches()) {
								boolean b = true;
								// Slides a three-digit window: "135792" gives 135, 357, 579, 792,
								// none stepping by exactly +1 twice, so it passes; "124567" fails
								// at 456 and "8987" fails at 987.
								for (byte i = 0; i <= str.length() - 3; i++) {
									int a = Integer.parseInt(str.substring(i, i + 1));
									int a1 = Integer.parseInt(str.substring(i + 1, i + 2));
									int a2 = Integer.parseInt(str.substring(i + 2, i + 3));
									if ((a1 - a == 1 && a2 - a1 == 1) || (a1 - a == -1 && a2 - a1 == -1)) {
										showShortToast("  密码不能设置为超过3位的连续数字，如：123");
										b = false;
										break;
									}
								}
								if (!b) {
									return;
								}
							} else {
								showShortToast("  密码不能设置连续3位相同数字");
								return;
							}
						} else {
							showShortToast("  新密码只能是数字0-9");
							return;
						}
					} else if (8659 == AppUtil.getBrokerId()) {
						// Old and new passwords must each be 6 to 8 characters; an old password of
						// 5 characters fails even when the new one is valid.
						if ((oldPassEdit.getText().toString().length() > 8
								|| oldPassEdit.getText().toString().length() < 6) ||
						(newPassEdit.getText().toString().length() > 8
								|| newPassEdit.getText().toString().length() < 6)) {
							showShortToast("交易密码必须是6-8位");
							return;
						}
					}

					showShortToast("");

					// Nothing is sent unless a trade session is logged in.
					if(TradeHelper.isLoggedIn()){
						TradeResult tradeResult;

						String newPass = newPassEdit.getText().toString();
						String oldPass = oldPassEdit.getText().toString();

						// Function number and fields depend on type. Type 0 sends only the new
						// password, because the old one was checked locally, and one broker uses
						// another function that also carries TradeState.savedSeat. Types 1 and 3
						// share "11108" and differ only in the "1349" value, "0" or "2". Type 2
						// uses "13070" with old and new.
						if(type == 0){
							if(AppUtil.getBrokerId() == 7010) {
								tradeResult = TradeHelper.newRequest("16804").put("3369",TradeState.savedSeat).put("1032", newPass);
							}else{
								tradeResult = TradeHelper.newRequest("11106").put("1032", newPass);
							}

						}
						else if(type == 1){
							tradeResult = TradeHelper.newRequest("11108").put("1033", newPass).put("1349", "0")
									.put("1031", oldPass);
						}
						else if(type == 2){
							tradeResult =  TradeHelper.newRequest("13070").put("1324", oldPass).put("1208", newPass);
						}
						else if(type == 3){
							tradeResult = TradeHelper.newRequest("11108").put("1033", newPass).put("1349", "2")
									.put("1031", oldPass);
						} else{
							return;
						}

						// Registering before sending routes the reply to handleResponse, and
						// keeping the packet in request lets handleResponse recognise it.
						PacketData[] packets = {new PacketData(tradeResult.build())};
						request = new RequestPacket(packets);
						registRequestListener(request);
						sendRequest(request,true);
					}
				}
			}

		});
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);

		if (request == this.request){
			PacketData packetData = ((ResponsePacket2)response).packetData;
			if(PacketData.isValid(packetData, this)){
				TradeResult result = TradeResult.parse(packetData.data);
				if (result.isSuccess()){
					// Success text: for type 2 field "1208" read without a row index, for one
					// broker a fixed message, otherwise field "1208" from row 0.
					Toast toast = Toast.makeText(this, type == 2 ? result.getString("1208") : AppUtil.getBrokerId() == 7010 ? "修改密码成功" : result.getString(0,"1208"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// After any other success the user must log in again: TradeHelper.accountType
					// is stored in ServerManager's bundle as "entrust_mode", the session is
					// cleared, the account matching currentAccount is removed, and the login page
					// is opened before this screen closes.
					if (type == 1 && AppUtil.getBrokerId() == 8682) {
						finish();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("entrust_mode",TradeHelper.accountType);
						ServerManager.getInstance().bundle = bundle;
						TradeHelper.clearSession();
						ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
						String account = TradeManager.getInstance().currentAccount;
						// Only the first account with a matching number is removed; breaking right
						// after removeAccount stops iterating over the changed list.
						for (int j = 0; j < accounts.size(); j++) {
							if (accounts.get(j).accountNumber.equals(account)) {
								TradeManager.getInstance().removeAccount(accounts.get(j));
								break;
							}
						}
						TradeHelper.openLoginPage(this);
						AccountPass.this.finish();
					}
				}else{
					// Failure shows the server's error text from field "21009".
					Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else{
				Toast toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void netException(Request request, Exception exception) {
		super.netException(request, exception);

		// Shows the toast only if this activity is still AppState's current activity, so an error
		// arriving after the user has left stays silent.
		if (this == AppState.getInstance().currentActivity)showToast(9);
	}

	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if (this == AppState.getInstance().currentActivity)showToast(1);
	}


	@Override
	public boolean OnChildClick(View view) {
		// A header child tagged 0 closes the screen; other tags do nothing, and false is returned
		// in every case.
		switch ((Integer) view.getTag()) {
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		// The trade-password title serves type 0 and any unknown type.
		String title = getString(R.string.TradeStockMoreMenu_ChangeTradePassword);
		if(type== 1){
			title = getString(R.string.TradeStockMoreMenu_ChangeFundPassword);
		}else if(type==2){
			title = getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword);
		}else if(type==3){
			title = getString(R.string.TradeStockMoreMenu_ChangeCommunicationPassword);
		}
		titleObject.style = 40;
		titleObject.title = title;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces the header found in init with the one the header callback passes;
		// changeLookFace refreshes whichever is stored.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

}
