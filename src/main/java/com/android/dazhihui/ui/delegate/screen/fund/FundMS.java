/*
 * Screen for placing an on-exchange fund merge order (mark 71) or split order (any other mark).
 * Typing a full six-digit fund code sends a 11102 query. Its reply fills the fund name and holder
 * code, aligns the account spinner, and then sends a 11110 request whose reply fills the available
 * amount. The submit button checks the input and shows a confirm dialog; confirming sends a 11116
 * entrust request and clears the form. handleResponse tells the replies apart by comparing the
 * request with the stored packets, and pendingFunctionId marks which kind is still outstanding for
 * the timeout and back-key messages.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class FundMS extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    EditText amountEdit;
    EditText availableEdit;
    EditText fundCodeEdit;
    EditText fundNameEdit;
    /**
     * Taken from column "1021" of the query reply and sent as "1003", with "0" in its place when
     * null; cleared whenever the code is edited to an incomplete length and after each submission.
     */
    String holderCode;
    private String lastFundCode;
    private String markName;
    /**
     * Row index into TradeHelper.accounts, set by the spinner and also by the query reply when it
     * names a different account.
     */
    int selectedIndex;
    String stockCode;
    private Spinner accountSpinner = null;
    String marketCode = "";
    private boolean queryDone = false;
    /**
     * -1 means nothing outstanding; reset on every response and timeout.
     */
    int pendingFunctionId = -1;
    /**
     * Read from the intent extras; 71 selects the merge wording, and any other value selects the
     * split wording.
     */
    int mark;
    RequestPacket entrustRequest;
    RequestPacket queryRequest;
    private RequestPacket availableRequest;

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.markName = bundle.getString("name_Mark");
            this.mark = bundle.getInt("mark");
        }
        setContentView(R.layout.trade_fundms);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        // Labels are built row by row from TradeHelper.accounts, so spinner position i is account
        // row i, which selectedIndex depends on.
        String[] accountList = new String[TradeHelper.accounts.length];
        for (int i = 0; i < accountList.length; i++) {
            accountList[i] = TradeHelper.getMarketName(TradeHelper.accounts[i][0]) + " " + TradeHelper.accounts[i][1];
        }
        this.accountSpinner = (Spinner) findViewById(R.id.if_spinner1);
        this.accountSpinner.setPrompt("请选择股东帐号");
        SpinnerAdapter adapter = new ArrayAdapter(this, 17367048, accountList);
        ((ArrayAdapter) adapter).setDropDownViewResource(17367049);
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setAdapter(adapter);
        this.accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                FundMS.this.selectedIndex = position;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.fundCodeEdit = (EditText) findViewById(R.id.if_tx2);
        this.fundNameEdit = (EditText) findViewById(R.id.if_tx3);
        this.availableEdit = (EditText) findViewById(R.id.if_tx4);
        this.amountEdit = (EditText) findViewById(R.id.if_tx5);
        this.lastFundCode = this.fundCodeEdit.getText().toString();
        this.fundCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only exactly six characters triggers the query; any other length clears the
                // derived fields so a stale name, amount or holder code is never paired with a
                // different code.
                if (s.length() == 6) {
                    FundMS.this.lastFundCode = s.toString();
                    FundMS.this.pendingFunctionId = 11102;
                    String fundCode = FundMS.this.fundCodeEdit.getText().toString();
                    // The query always sends "0" for "1003" because the holder code is not yet
                    // known at this point.
                    FundMS.this.queryRequest = new RequestPacket(new PacketData[]{new PacketData(TradeHelper.newRequest("11102").put("1003", "0").put("1036", fundCode).build())});
                    FundMS.this.registRequestListener(FundMS.this.queryRequest);
                    FundMS.this.sendRequest(FundMS.this.queryRequest, true);
                    return;
                }
                FundMS.this.holderCode = null;
                FundMS.this.availableEdit.setText("");
                FundMS.this.amountEdit.setText("");
                FundMS.this.fundNameEdit.setText("");
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
        ((Button) findViewById(R.id.if_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String code = FundMS.this.fundCodeEdit.getText().toString();
                String value = FundMS.this.amountEdit.getText().toString();
                // Checks run in order: both fields present, a six-digit code, then at least one
                // account; the first failure shows its toast and stops.
                if (code.length() == 0 || value.length() == 0) {
                    FundMS.this.showShortToast("　　基金代码和" + (FundMS.this.mark == 71 ? "合并" : "拆分") + "份额都必须填写。");
                    return;
                }
                if (code.length() != 6) {
                    FundMS.this.showShortToast("　　基金代码必须为完整的6位。");
                    return;
                }
                if (TradeHelper.accounts == null || TradeHelper.accounts.length == 0) {
                    FundMS.this.showShortToast("　　没有匹配的股东账号，无法交易。");
                    return;
                }
                // The default title depends on mark, and a non-empty name_Mark extra overrides it,
                // matching the header title.
                String menuName = FundMS.this.mark == 71 ? "场内合并" : "场内拆分";
                if (!TextUtils.isEmpty(FundMS.this.markName)) {
                    menuName = FundMS.this.markName;
                }
                // The summary uses the field values at click time, including whatever name and
                // available amount the last replies filled in.
                String confirmP = "\t基金名称：" + FundMS.this.fundNameEdit.getText().toString() + "\n\t基金代码：" + code + "\n\t可用份额：" + FundMS.this.availableEdit.getText().toString() + (FundMS.this.mark == 71 ? "\n\t合并份额：" : "\n\t拆分份额：") + FundMS.this.amountEdit.getText().toString() + "\n\t\t是否确定交易？";
                ConfirmDialog2 dialog = new ConfirmDialog2();
                dialog.setTitle(menuName);
                dialog.message = confirmP;
                dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                        FundMS.this.sendEntrustRequest();
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show(FundMS.this);
            }
        });
    }

    /**
     * Reads the selected account row and the form fields, sends the entrust request, then clears
     * the form straight away without waiting for the reply.
     */
    private void sendEntrustRequest() {
        if (TradeHelper.accounts != null && TradeHelper.accounts.length != 0) {
            this.pendingFunctionId = 11116;
            String fundCode = this.fundCodeEdit.getText().toString();
            String amount = this.amountEdit.getText().toString();
            // Column 0 goes out as "1021" and column 1 as "1019", the same columns used for the
            // availability request.
            this.stockCode = TradeHelper.accounts[this.selectedIndex][0];
            this.marketCode = TradeHelper.accounts[this.selectedIndex][1];
            TradeResult tr = null;
            switch (this.mark) {
                case 70:
                case 71:
                    // Only marks 70 and 71 build a request; the mark itself is sent as "1026" and
                    // the amount as "1040".
                    tr = TradeHelper.newRequest("11116").put("1026", this.mark).put("1021", this.stockCode).put("1019", this.marketCode).put("1003", this.holderCode == null ? "0" : this.holderCode).put("1036", fundCode).put("1041", "").put("1029", "1").put("1040", amount);
                    break;
            }
            this.entrustRequest = new RequestPacket(new PacketData[]{new PacketData(tr.build())});
            registRequestListener(this.entrustRequest);
            sendRequest(this.entrustRequest, true);
            this.holderCode = null;
            // Clearing the code fires onTextChanged with length 0, which clears the same fields
            // again; this is harmless.
            this.fundCodeEdit.setText("");
            this.availableEdit.setText("");
            this.amountEdit.setText("");
            this.fundNameEdit.setText("");
        }
    }

    @Override
    public void onOptionMenuSelect(int item) {
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Cleared before dispatch so that timeouts and the back key stop treating the earlier
        // request as pending.
        this.pendingFunctionId = -1;
        PacketData data = ((ResponsePacket2) response).packetData;
        if (data != null) {
            // Replies are matched by object identity, so only the packet most recently stored in
            // each field is recognised.
            if (request == this.queryRequest) {
                TradeResult tr = TradeResult.parse(data.data);
                if (!tr.isSuccess()) {
                    // On failure the error text in "21009" is shown, and no availability request
                    // follows.
                    promptTrade(tr.getString("21009"));
                    return;
                }
                // An empty result leaves the fields unchanged and sends no availability request.
                if (tr.getRowCount() != 0) {
                    String stockAccount = tr.getString(0, "1021");
                    // Select the matching account, preferring one flagged "1"
                    if (TradeHelper.accounts.length > 0 && !stockAccount.equals(TradeHelper.accounts[this.selectedIndex][0])) {
                        // Scans from the last row down; every matching row updates selectedIndex,
                        // and the first match found whose column 2 is "1" ends the scan. Example:
                        // matches at rows 1 and 3 with only row 1 flagged gives 3, then 1 and
                        // stops; with no flags the lowest match wins; with no match the index is
                        // unchanged.
                        for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
                            if (TradeHelper.accounts[i][0].equals(stockAccount)) {
                                String uftGuDongRiQi = TradeHelper.accounts[i][2];
                                if (uftGuDongRiQi != null && uftGuDongRiQi.equals("1")) {
                                    this.selectedIndex = i;
                                    break;
                                }
                                this.selectedIndex = i;
                            }
                        }
                        // Keeps the spinner in step with the index that is about to be used for
                        // the availability request.
                        this.accountSpinner.setSelection(this.selectedIndex);
                    }
                    this.fundNameEdit.setText(tr.getString(0, "1037"));
                    this.holderCode = tr.getString(0, "1021");
                    this.queryDone = true;
                    if (TradeHelper.accounts != null && TradeHelper.accounts.length != 0) {
                        // The availability request is marked as 11102, so its timeout shows the
                        // same network message as the query.
                        this.pendingFunctionId = 11102;
                        this.stockCode = TradeHelper.accounts[this.selectedIndex][0];
                        this.marketCode = TradeHelper.accounts[this.selectedIndex][1];
                        this.availableRequest = new RequestPacket(new PacketData[]{new PacketData(TradeHelper.newRequest("11110").put("1021", this.stockCode).put("1019", this.marketCode).put("1003", this.holderCode == null ? "0" : this.holderCode).put("1036", this.fundCodeEdit.getText().toString()).put("1041", "1").put("1078", "0").put("1247", "0").put("1026", this.mark).put("1750", 2).put("1552", 0).build())});
                        registRequestListener(this.availableRequest);
                        sendRequest(this.availableRequest, true);
                    }
                }
            } else if (request == this.availableRequest) {
                TradeResult tr2 = TradeResult.parse(data.data);
                // Zero rows is shown as an available amount of "0" instead of leaving the field
                // blank.
                if (tr2.getRowCount() == 0) {
                    this.availableEdit.setText("0");
                } else {
                    this.availableEdit.setText(tr2.getString(0, "1061"));
                }
            } else if (request == this.entrustRequest) {
                TradeResult entrustResult = TradeResult.parse(data.data);
                if (!entrustResult.isSuccess()) {
                    promptTrade(entrustResult.getString("21009"));
                } else {
                    // On success the reply's "1042" value is shown to the user as the contract
                    // number.
                    String orderCode = entrustResult.getString(0, "1042");
                    promptTrade("委托请求提交成功。合同号为：" + orderCode);
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        // Timeouts of the query kind get a network message, and an entrust timeout asks the user
        // to check the order query, because the order may still have been placed.
        switch (this.pendingFunctionId) {
            case 11102:
            case 11110:
                showMessageOnUiThread("网络中断，请设置网络连接");
                break;
            case 11116:
                showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交  ");
                break;
        }
        this.pendingFunctionId = -1;
    }

    private void showMessageOnUiThread(final String msg) {
        // promptTrade is posted through runOnUiThread, so handleTimeout can call this from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FundMS.this.promptTrade(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z = false;
        // Key 84 opens the stock search screen and then still falls through to the normal key
        // handling below.
        if (keyCode == 84) {
            Intent searchScreen = new Intent();
            searchScreen.setClass(this, SearchStockScreen.class);
            startActivity(searchScreen);
        }
        // While an entrust request is pending, back only shows a reminder and returns false, so
        // the screen is not closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.pendingFunctionId == 11116) {
            promptTrade("委托请求已发送，请查看委托查询，确认是否成功提交 ");
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObj) {
        Resources resources = getResources();
        String fundmes;
        // Also relabels the amount caption to match merge or split.
        if (this.mark == 71) {
            fundmes = resources.getString(R.string.HZ_CNHB);
            ((TextView) findViewById(R.id.if_name5)).setText("合并份额");
        } else {
            fundmes = resources.getString(R.string.HZ_CNCF);
            ((TextView) findViewById(R.id.if_name5)).setText("拆分份额");
        }
        String headerTitle = fundmes;
        // A non-empty name_Mark extra replaces the resource title.
        if (!TextUtils.isEmpty(this.markName)) {
            headerTitle = this.markName;
        }
        titleObj.style = 40;
        titleObj.title = headerTitle;
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader titleText) {
        this.header = titleText;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only the child tagged 0 closes the screen; both branches return false.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        // Refreshes the header after the base class has applied the new look.
        this.header.refreshLookFace();
    }
}
