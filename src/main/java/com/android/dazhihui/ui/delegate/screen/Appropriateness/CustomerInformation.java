/*
 * Lets the user view and edit their customer contact details. init wires up the form and its two
 * buttons, then sends query 12364 at once, and handleResponse fills the form from the first row of
 * that reply. The save button checks the editable fields in a fixed order. Once all checks pass,
 * it sends request 12366 carrying the same field codes the query returned, so each edit box is
 * read and written under one code. The two RequestPacket fields tell the two kinds of reply apart
 * by identity.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class CustomerInformation extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	/**
	 * Name, branch and ID number are loaded into the first three boxes, but the save request never
	 * sends them back.
	 */
	private EditText nameEdit;
	private EditText branchEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;
	private EditText faxEdit;
	private EditText mobileEdit;
	private EditText emailEdit;
	private EditText postcodeEdit;
	private EditText addressEdit;
	private EditText idAddressEdit;
	private Button saveButton;
	private Button cancelButton;

	private DzhHeader header;

	/**
	 * Each field holds the latest packet of its kind; handleResponse matches incoming replies
	 * against them by reference.
	 */
	private RequestPacket queryRequest = null;
	private RequestPacket submitRequest = null;

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.trade_customer_information);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);

		nameEdit = (EditText) findViewById(R.id.khxm_et);
		// A grey background marks the three boxes that the save request leaves out.
		nameEdit.setBackgroundColor(Color.GRAY);
		branchEdit = (EditText) findViewById(R.id.khh_et);
		branchEdit.setBackgroundColor(Color.GRAY);
		idNumberEdit = (EditText) findViewById(R.id.zjhm_et);
		idNumberEdit.setBackgroundColor(Color.GRAY);

		phoneEdit = (EditText) findViewById(R.id.lxdh_et);

		faxEdit = (EditText) findViewById(R.id.czhm_et);

		mobileEdit = (EditText) findViewById(R.id.sjhm_et);

		emailEdit = (EditText) findViewById(R.id.dzxx_et);

		postcodeEdit = (EditText) findViewById(R.id.yzbm_et);

		addressEdit = (EditText) findViewById(R.id.lxdz_et);

		idAddressEdit = (EditText) findViewById(R.id.sfdz_et);

		saveButton = (Button) findViewById(R.id.xg_bt);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Checks run top to bottom and stop at the first failure, so each tap shows at
				// most one toast. The mobile number must first be non-empty and then exactly 11
				// characters long; a 10-character entry passes the empty check and gets the second
				// mobile message.
				if (phoneEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入联系电话！");
				} else if (faxEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入传真号码！");
				} else if (mobileEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入手机号码！");
				} else if (mobileEdit.getText().toString().length() != 11) {
					showShortToast("　　请输入正确的手机号码！");
				} else if (emailEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入电子信箱！");
				} else if (postcodeEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入邮政编码！");
				} else if (addressEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入联系地址！");
				} else if (idAddressEdit.getText().toString().length() == 0) {
					showShortToast("　　请输入身份证地址！");
				} else {
					showShortToast("　　数据提交中，请稍候……");

					// Each box is sent under the same code it was loaded from in handleResponse;
					// for example, the postcode goes out and comes back as 1185.
					TradeResult request = TradeHelper.newRequest("12366").
					put("1185", postcodeEdit.getText().toString()).
					put("1182", addressEdit.getText().toString()).
					put("1853", idAddressEdit.getText().toString()).
					put("1024", phoneEdit.getText().toString()).
					put("3147", faxEdit.getText().toString()).
					put("2002", mobileEdit.getText().toString()).
					put("1025", emailEdit.getText().toString());
					PacketData[] array = {new PacketData(request.build())};
					submitRequest = new RequestPacket(array);
					// The listener is registered before sending, so the reply arrives in
					// handleResponse and matches submitRequest there.
					CustomerInformation.this.registRequestListener(submitRequest);
					CustomerInformation.this.sendRequest(submitRequest, true);
				}
			}
		});
		cancelButton = (Button) findViewById(R.id.qx_bt);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});

		// The load starts only after every view and listener is set up, because its reply writes
		// into the edit boxes.
		showShortToast("　　正在读取中，请稍候……");
		TradeResult request = TradeHelper.newRequest("12364");
		PacketData[] array = {new PacketData(request.build())};
		queryRequest = new RequestPacket(array);
		CustomerInformation.this.registRequestListener(queryRequest);
		CustomerInformation.this.sendRequest(queryRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (response != null) {
			if (request == queryRequest) {
				PacketData packetData = ((ResponsePacket2) response).packetData;
				if (PacketData.isValid(packetData, this)) {
					TradeResult tradeResult = TradeResult.parse(packetData.data);
					// The form is filled only from a successful reply with at least one row;
					// otherwise the boxes keep their current contents.
					if (tradeResult.isSuccess() && tradeResult.getRowCount() > 0) {
						String khxm = tradeResult.getString(0, "1018");
						// Each missing field becomes an empty string, so no box is ever handed
						// null.
						if (khxm == null) {
							khxm = "";
						}
						nameEdit.setText(khxm);
						String khh = tradeResult.getString(0, "1016");
						// Only the branch box has a fallback: a null or empty value shows
						// TradeConstants.defaultBranch instead.
						if (khh == null || khh.length() == 0) {
							khh = TradeConstants.defaultBranch;
						}
						branchEdit.setText(khh);
						String sfz = tradeResult.getString(0, "1183");
						if (sfz == null) {
							sfz = "";
						}
						idNumberEdit.setText(sfz);
						String lxdh = tradeResult.getString(0, "1024");
						if (lxdh == null) {
							lxdh = "";
						}
						phoneEdit.setText(lxdh);
						String czhm = tradeResult.getString(0, "3147");
						if (czhm == null) {
							czhm = "";
						}
						faxEdit.setText(czhm);
						String sjhm = tradeResult.getString(0, "2002");
						if (sjhm == null) {
							sjhm = "";
						}
						mobileEdit.setText(sjhm);
						String dzxx = tradeResult.getString(0, "1025");
						if (dzxx == null) {
							dzxx = "";
						}
						emailEdit.setText(dzxx);
						String yzbm = tradeResult.getString(0, "1185");
						if (yzbm == null) {
							yzbm = "";
						}
						postcodeEdit.setText(yzbm);
						String lxdz = tradeResult.getString(0, "1182");
						if (lxdz == null) {
							lxdz = "";
						}
						addressEdit.setText(lxdz);
						String sfdz = tradeResult.getString(0, "1853");
						if (sfdz == null) {
							sfdz = "";
						}
						idAddressEdit.setText(sfdz);
					}
				}
			}
			// This is a separate if rather than an else, so each reply is compared against both
			// packets in turn.
			if (request == submitRequest) {
				PacketData packetData = ((ResponsePacket2) response).packetData;
				if (PacketData.isValid(packetData, this)) {
					TradeResult tradeResult = TradeResult.parse(packetData.data);
					if (tradeResult.isSuccess()) {
						// A successful save shows the message from field 1208 through promptTrade
						// with true as its second argument; a failed save shows the message from
						// field 21009.
						String msg = tradeResult.getString(0, "1208");
						if (msg == null) {
							msg = "";
						}
						promptTrade(msg, true);
					} else {
						promptTrade(tradeResult.getString("21009"));
					}
				}
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; any other tag is ignored, and false is returned either way.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject object) {
		object.style = 40;
		object.title = "客户信息查询修改";
		object.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		// Keeps the header instance handed back, which changeLookFace later refreshes.
		header = title;
	}

	@Override
	protected void changeLookFace(LookFace lookfaceValue) {
		super.changeLookFace(lookfaceValue);
		header.refreshLookFace();
	}
}
