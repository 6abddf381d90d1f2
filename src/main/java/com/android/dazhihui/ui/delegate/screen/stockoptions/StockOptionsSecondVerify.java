/*
 * Screen for a second password check before stock-options trading. Tapping the button builds a
 * verification request from the login state held in TradeConstants and TradeHelper plus the typed
 * password, and sends it. The matching response is turned into a list of account entries, which is
 * stored in PriceScaleUtils. It then opens StockOptionsWithStocksEntrust with the same category,
 * and this screen closes. The click handler and handleResponse share the request and sentPassword
 * fields, which are written together at send time.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;


import java.util.ArrayList;

public class StockOptionsSecondVerify extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private Button confirmButton;
    private String category;
    private DzhHeader header;
    private EditText accountInput, passwordInput;
    /**
     * The packet last sent. handleResponse compares against it by identity, so a reply to any
     * other request is ignored.
     */
    private RequestPacket request;
    private String sentPassword;

    /**
     * If the intent has no extras, category stays null. The title then shows an empty string, and
     * null is passed on as the category to the next screen.
     */
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.margin_col_verify);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.category = extras.getString("category");
        }
        this.header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
        this.header.setOnHeaderButtonClickListener(this);
        this.header.setListeners(this, this);
        this.accountInput = (EditText) this.findViewById(R.id.editText1);
        this.passwordInput = (EditText) this.findViewById(R.id.editText2);
        this.confirmButton = (Button) this.findViewById(R.id.button1);
        // The account is the login's (TradeConstants.accountNo) and cannot be edited; it shows ""
        // when that is null.
        this.accountInput.setFocusable(false);
        this.accountInput.setText(TradeConstants.accountNo != null ? TradeConstants.accountNo : "");
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Only an exactly empty field is rejected; a password of spaces is sent as typed.
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(StockOptionsSecondVerify.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Build and send the verification request
                    String account = accountInput.getText().toString();
                    String pwd = passwordInput.getText().toString();
                    // A null default branch is sent as an empty value instead of being left out.
                    String branch = TradeConstants.defaultBranch != null ? TradeConstants.defaultBranch : "";
                    ServerManager.getInstance();
                    // The typed account goes under both 1016 and 1019, and the session id under
                    // both 6129 and 1750. The 1202 value is "android " plus the app's current
                    // version, and 6183 carries the OS release string.
                    TradeResult result = new TradeResult("12234").put("21010", TradeConstants.sessionToken).put("1203", TradeConstants.accountPrefix).put("1205", "13").put("1207", "0").put("1016", account).put("1019", account).put("1005", "").put("1030", pwd).put("1330", "1").put("1021", branch).put("1202", "android " + Dazhihui.instance.getInstance().currentVersion).put("6129", TradeHelper.getSessionId()).put("6130", TradeHelper.clientIp).put("6131", TradeHelper.clientMac).put("6260", TradeHelper.getNetType()).put("6183", "Android OS Version " + Build.VERSION.RELEASE).put("1750", TradeHelper.getSessionId());
                    PacketData[] resultArrays = new PacketData[]{new PacketData(result.build())};
                    StockOptionsSecondVerify.this.request = new RequestPacket(resultArrays);
                    StockOptionsSecondVerify.this.sentPassword = pwd;
                    // The listener is registered before the send so that the reply reaches
                    // handleResponse.
                    StockOptionsSecondVerify.this.registRequestListener(StockOptionsSecondVerify.this.request);
                    StockOptionsSecondVerify.this.sendRequest(StockOptionsSecondVerify.this.request, true);
                }
            }
        });
    }

    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (request == this.request) {
            PacketData data = ((ResponsePacket2) response).packetData;
            // An invalid packet skips parsing entirely and shows the network error below.
            if (PacketData.isValid(data, this)) {
                DataFormatter.decodeString(data.data);
                TradeResult result = TradeResult.parse(data.data);
                if (!result.isSuccess()) {
                    // On failure the server's message in field 21009 is shown, and the user stays
                    // on this screen to retry.
                    this.promptTrade(result.getString("21009"));
                } else {
                    int resultCount = result.getRowCount();
                    // A successful reply with zero rows does nothing: no list is stored, no
                    // message appears and the screen stays open.
                    if (resultCount != 0) {
                        ArrayList<PriceScaleUtils.StockOptionEntry> dataList = new ArrayList<>();

                        for (int pos = 0; pos < resultCount; ++pos) {
                            // Entries whose 1021 code is 17 or 21 are skipped
                            if (!result.getString(pos, "1021").equals("17") && !result.getString(pos, "1021").equals("21")) {
                                PriceScaleUtils.StockOptionEntry entry = new PriceScaleUtils.StockOptionEntry();
                                entry.field1020 = result.getString(pos, "1020");
                                entry.account = result.getString(pos, "1016");
                                entry.branch = result.getString(pos, "1021");
                                entry.tradeAccount = result.getString(pos, "1019");
                                entry.field1394 = result.getString(pos, "1394");
                                entry.field1005 = result.getString(pos, "1005");
                                entry.field1059 = result.getString(pos, "1059");
                                // The password is the one sent with the latest request, so edits
                                // made while waiting do not end up in the entries.
                                entry.password = this.sentPassword;
                                dataList.add(entry);
                            }
                        }

                        // The shared list is replaced even when every row was filtered out. For
                        // example, rows with 1021 values 17, 5 and 21 leave a one-entry list, and
                        // rows 17 and 21 alone leave an empty one. Either way, navigation still
                        // happens.
                        PriceScaleUtils.accountList = dataList;
                        // Clearing the stale flag marks the fresh list as current for readers of
                        // PriceScaleUtils.
                        PriceScaleUtils.accountListStale = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("category", this.category);
                        this.startActivity(StockOptionsWithStocksEntrust.class, bundle);
                        // Finishing here means Back from the entrust screen does not return to the
                        // password prompt.
                        this.finish();
                    }
                }
            } else {
                this.promptTrade("　　网络连接异常..");
            }
        }
    }

    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // The toast appears only while this activity is the one in front, so a late failure does
        // not pop up over another screen.
        if (this == AppState.getInstance().currentActivity) {
            this.showToast(9);
        }
    }

    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (this == AppState.getInstance().currentActivity) {
            // Timeouts follow the same in-front check, but show toast code 1 instead of 9.
            this.showToast(1);
        }
    }

    public boolean OnChildClick(View v) {
        // Header buttons are told apart by their integer tag; tag 0 closes the screen. Other tags
        // do nothing but are still reported as handled.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                this.finish();
        }
        return true;
    }

    /**
     * Intentionally empty; the title is supplied through createTitleObj instead.
     */
    public void getTitle(DzhHeader header) {
    }

    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
        titleObject.style = 40;
        // The category from the intent doubles as the header title.
        titleObject.title = this.category == null ? "" : this.category;
    }

    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        // The header is refreshed after the base class applies the new skin, so it picks up the
        // new look.
        this.header.refreshLookFace();
    }
}
