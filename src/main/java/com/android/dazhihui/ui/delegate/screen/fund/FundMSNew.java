/*
 * Lets the user split or merge fund shares into A and B parts. The launch intent's "mark" extra
 * picks the mode: 70 builds split orders and 71 merge orders. Typing a six-digit code starts a
 * chain of three queries handled in handleResponse: the 11102 reply fills the fund name and may
 * move the account spinner, a 12922 request then fetches the available amount, and an 18010
 * request fetches the A/B codes, names and ratio. The confirm dialog's positive button calls
 * submitOrder, and the 12908 reply is either prompted or, for one broker id, may lead to a resend
 * of the same order.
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
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

public class FundMSNew extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private TextView aFundCodeText;
    private TextView aFundNameText;
    private TextView aNumberText;
    private Spinner accountSpinner;
    private EditText availableAmountInput;
    /**
     * Each RequestPacket field holds the latest packet of its kind. handleResponse tells replies
     * apart by comparing the request with these fields by identity, so a reply to an older packet
     * that has since been replaced matches none of them and is ignored.
     */
    private RequestPacket availableAmountRequest;
    private TextView bFundCodeText;
    private TextView bFundNameText;
    private TextView bNumberText;
    EditText fundCode;
    private String fundCCode;
    private TextView fundNameView;
    private String fundNm;
    RequestPacket fundQueryRequest;
    private DzhHeader header;
    private RequestPacket holdingRequest;
    private String input_fundName;
    private boolean isInputFundInfo = false;
    /**
     * Mode from the intent extra: 71 selects merge and 70 selects split. If the intent carries no
     * extras it stays 0, which matches neither case in submitOrder or in the 12922 query.
     */
    private int mark;
    private EditText operateAmountInput;
    /**
     * Code of the request in flight (11102, 11116 or 18010), or -1 once a reply or timeout
     * arrives. handleTimeout and the key check in onKeyDown read it to choose their message.
     */
    int pendingRequestCode = -1;
    private TextView ratioText;
    /**
     * Row of TradeHelper.accounts in use. It follows the spinner, and handleResponse may move it
     * to the row whose column 0 matches the fund's account type.
     */
    private int selectedIndex;
    private String shareholderAccount = "";
    private RequestPacket tradeRequest;

    public void init(Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.mark = extras.getInt("mark");
        }
        setContentView(R.layout.trade_fundms_new);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        // Spinner entries come from column 1 of each account row in the same order. The spinner
        // position therefore doubles as the row index used to read columns 0 and 2 elsewhere.
        String[] accounts = new String[TradeHelper.accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = TradeHelper.accounts[i][1];
        }
        this.accountSpinner = (Spinner) findViewById(R.id.if_spinner1);
        this.accountSpinner.setPrompt("请选择股东帐号");
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, 17367048, accounts);
        arrayAdapter.setDropDownViewResource(17367049);
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setAdapter(arrayAdapter);
        this.accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                FundMSNew.this.selectedIndex = i;
            }

            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.fundCode = (EditText) findViewById(R.id.if_tx2);
        this.fundNameView = (TextView) findViewById(R.id.if_tx3);
        this.availableAmountInput = (EditText) findViewById(R.id.if_tx4);
        this.operateAmountInput = (EditText) findViewById(R.id.if_tx5);
        this.input_fundName = this.fundCode.getText().toString();
        this.fundCode.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only a code of exactly six characters triggers the 11102 lookup. Any other
                // length, including the empty text written by resetFields, clears the name and
                // both amount fields instead, so typing a seventh character wipes what the lookup
                // filled in.
                if (charSequence.length() == 6) {
                    FundMSNew.this.input_fundName = charSequence.toString();
                    FundMSNew.this.pendingRequestCode = 11102;
                    FundMSNew.this.fundQueryRequest = new RequestPacket(new PacketData[]{new PacketData(TradeHelper.newRequest("11102").put("1003", "0").put("1036", FundMSNew.this.fundCode.getText().toString()).build())});
                    FundMSNew.this.registRequestListener(FundMSNew.this.fundQueryRequest);
                    FundMSNew.this.sendRequest(FundMSNew.this.fundQueryRequest, true);
                    return;
                }
                FundMSNew.this.fundNm = null;
                FundMSNew.this.availableAmountInput.setText("");
                FundMSNew.this.operateAmountInput.setText("");
                FundMSNew.this.fundNameView.setText("\t\t\t\t");
            }

            public final void afterTextChanged(Editable editable) {
            }
        });
        ((Button) findViewById(R.id.if_btn)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                confirmDialog2.setTitle("确认信息");
                // The code shown is the field's current text, the same code the order sends.
                confirmDialog2.message = "基金名称：" + FundMSNew.this.fundNameView.getText().toString() + "\n基金代码：" + FundMSNew.this.fundCode.getText().toString() + "\n可用份额：" + FundMSNew.this.availableAmountInput.getText().toString() + "\n操作份额：" + FundMSNew.this.operateAmountInput.getText().toString() + "\n是否交易？";
                confirmDialog2.setPositiveButton(FundMSNew.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                        // A null argument makes submitOrder build a fresh order from the current
                        // fields rather than resend a stored one.
                        FundMSNew.this.submitOrder((TradeResult) null);
                    }
                });
                confirmDialog2.setNegativeButton(FundMSNew.this.getString(R.string.back), new ConfirmDialog2.ConfirmListener() {
                    public final void onListener() {
                    }
                });
                confirmDialog2.show(FundMSNew.this);
            }
        });
        this.aFundCodeText = (TextView) findViewById(R.id.aFundCode);
        this.aFundNameText = (TextView) findViewById(R.id.aFundName);
        this.aNumberText = (TextView) findViewById(R.id.aNumText);
        this.bFundCodeText = (TextView) findViewById(R.id.bFundCode);
        this.bFundNameText = (TextView) findViewById(R.id.bFundName);
        this.bNumberText = (TextView) findViewById(R.id.bNumText);
        this.ratioText = (TextView) findViewById(R.id.scaleText);
    }

    /* Builds and sends the split/merge order; a non-null argument re-sends an earlier order. */
    public final void submitOrder(TradeResult tradeResult) {
        // Set before sending, so that a timeout or the key check in onKeyDown during the send
        // shows the messages meant for a pending order.
        this.pendingRequestCode = 11116;
        String code = this.fundCode.getText().toString();
        String amount = this.operateAmountInput.getText().toString();
        // Columns 0 and 1 of the chosen account row become fields 1021 and 1019 of the order.
        this.fundCCode = TradeHelper.accounts[this.selectedIndex][0];
        this.shareholderAccount = TradeHelper.accounts[this.selectedIndex][1];
        TradeResult order = null;
        // The mode sets field 1026 to 1 for mark 70 and 2 for mark 71; otherwise both cases build
        // the same 12908 request. For broker id 8647, field 1396 counts sends: a new order starts
        // at "1" and each resend adds one, so "1" becomes "2". Other brokers send it empty.
        switch (this.mark) {
            case 70:
                if (tradeResult == null) {
                    order = TradeHelper.newRequest("12908").put("1026", 1).put("1021", this.fundCCode).put("1019", this.shareholderAccount).put("1090", this.fundCode.getText().toString()).put("2315", "").put("1036", code).put("1040", amount);
                    if (AppUtil.getBrokerId() == 8647) {
                        order.put("1396", "1");
                        break;
                    } else {
                        order.put("1396", "");
                        break;
                    }
                } else {
                    // On a resend the stored TradeResult is reused, so its fields keep the values
                    // of the first send rather than the current inputs; only 1396 changes.
                    order = tradeResult;
                    if (AppUtil.getBrokerId() == 8647) {
                        order.put("1396", String.valueOf(Integer.parseInt(order.getString("1396")) + 1));
                        break;
                    } else {
                        order.put("1396", "");
                        break;
                    }
                }
            case 71:
                if (tradeResult == null) {
                    order = TradeHelper.newRequest("12908").put("1026", 2).put("1021", this.fundCCode).put("1019", this.shareholderAccount).put("1090", this.fundCode.getText().toString()).put("2315", "").put("1036", code).put("1040", amount);
                    if (AppUtil.getBrokerId() == 8647) {
                        order.put("1396", "1");
                        break;
                    } else {
                        order.put("1396", "");
                        break;
                    }
                } else {
                    order = tradeResult;
                    if (AppUtil.getBrokerId() == 8647) {
                        order.put("1396", String.valueOf(Integer.parseInt(order.getString("1396")) + 1));
                        break;
                    } else {
                        order.put("1396", "");
                        break;
                    }
                }
        }
        this.tradeRequest = new RequestPacket(new PacketData[]{new PacketData(order.build())});
        registRequestListener(this.tradeRequest);
        // The order itself is kept as the packet tag. The 1208 confirm dialog in handleResponse
        // reads it back with getTag and passes it here for a resend.
        this.tradeRequest.tag = order;
        sendRequest(this.tradeRequest, true);
        // The form is cleared right after sending. Clearing fundCode also fires the text watcher
        // with an empty string.
        resetFields();
    }

    /**
     * Returns every input and the A/B panel to the empty state; "--" marks a value with no data.
     */
    private void resetFields() {
        this.fundNm = null;
        this.fundCode.setText("");
        this.availableAmountInput.setText("");
        this.operateAmountInput.setText("");
        this.fundNameView.setText("\t\t\t\t");
        this.aFundCodeText.setText("--");
        this.aFundNameText.setText("--");
        this.aNumberText.setText("--");
        this.bFundCodeText.setText("--");
        this.bFundNameText.setText("--");
        this.bNumberText.setText("--");
        this.ratioText.setText("--");
    }

    public void onOptionMenuSelect(int i) {
    }

    /**
     * Replies are routed by comparing request with the four stored packets, and a reply without
     * packet data is ignored. pendingRequestCode is cleared first; it is set again only by the
     * steps that send the next request in the chain.
     */
    public void handleResponse(Request request, Response response) {
        int bRatio = 0;
        super.handleResponse(request, response);
        this.pendingRequestCode = -1;
        // Assumes every reply reaching this screen is a ResponsePacket2.
        PacketData result = ((ResponsePacket2) response).packetData;
        if (result != null) {
            if (request == this.fundQueryRequest) {
                TradeResult queryResult = TradeResult.parse(result.data);
                // A failed lookup shows the server text from field 21009 and stops the chain. A
                // successful reply with no rows also stops it, leaving the name and amounts as
                // they were.
                if (!queryResult.isSuccess()) {
                    promptTrade(queryResult.getString("21009"));
                    return;
                }
                if (queryResult.getRowCount() != 0) {
                    String accountType = queryResult.getString(0, "1021");
                    // Column 0 of the selected row is compared with field 1021 of the first reply
                    // row, and the loop below runs only on a mismatch, walking from the last row
                    // down. Example: with matches at rows 1 and 3, a flag on row 3 stops at 3;
                    // with neither row flagged it ends at 1, the last match visited; with no match
                    // at all the index is unchanged.
                    if (TradeHelper.accounts.length > 0 && !accountType.equals(TradeHelper.accounts[this.selectedIndex][0])) {
                        // pick the matching account, preferring the one flagged "1"
                        for (int index = TradeHelper.accounts.length - 1; index >= 0; index--) {
                            if (TradeHelper.accounts[index][0].equals(accountType)) {
                                String flag = TradeHelper.accounts[index][2];
                                if (flag != null && flag.equals("1")) {
                                    this.selectedIndex = index;
                                    break;
                                }
                                this.selectedIndex = index;
                            }
                        }
                        // Moving the spinner lets its listener store the same index again.
                        this.accountSpinner.setSelection(this.selectedIndex);
                    }
                    this.fundNameView.setText(queryResult.getString(0, "1037"));
                    this.fundNm = queryResult.getString(0, "1021");
                    this.isInputFundInfo = true;
                    // Keeping 11102 while the 12922 request is out means a timeout of that request
                    // shows the same network message as the lookup.
                    this.pendingRequestCode = 11102;
                    // The account pair is read again from the possibly moved row, so the 12922
                    // query uses the matched account.
                    this.fundCCode = TradeHelper.accounts[this.selectedIndex][0];
                    this.shareholderAccount = TradeHelper.accounts[this.selectedIndex][1];
                    TradeResult amountQuery = TradeHelper.newRequest("12922").put("1021", this.fundCCode).put("1019", this.shareholderAccount).put("1041", "").put("6125", "").put("2315", "").put("1090", this.fundCode.getText().toString());
                    // Field 1026 uses the same values as the order in submitOrder: 1 for split and
                    // 2 for merge.
                    if (this.mark == 71) {
                        amountQuery.put("1026", 2);
                    } else if (this.mark == 70) {
                        amountQuery.put("1026", 1);
                    }
                    this.availableAmountRequest = new RequestPacket(new PacketData[]{new PacketData(amountQuery.build())});
                    registRequestListener(this.availableAmountRequest);
                    sendRequest(this.availableAmountRequest, true);
                }
            } else if (request == this.availableAmountRequest) {
                TradeResult amountResult = TradeResult.parse(result.data);
                // An empty 12922 reply shows 0 as available; otherwise field 1462 of the first row
                // is shown. The 18010 query is sent in both cases.
                if (amountResult.getRowCount() == 0) {
                    this.availableAmountInput.setText("0");
                } else {
                    this.availableAmountInput.setText(amountResult.getString(0, "1462"));
                }
                // handleTimeout has no case for 18010, so a timeout of this query produces no
                // message.
                this.pendingRequestCode = 18010;
                String code = this.fundCode.getText().toString();
                TradeResult infoQuery = TradeHelper.newRequest("18010").put("1090", code).put("1972", "").put("1206", "0").put("1277", "20");
                this.holdingRequest = new RequestPacket(new PacketData[]{new PacketData(infoQuery.build())});
                registRequestListener(this.holdingRequest);
                sendRequest(this.holdingRequest, true);
            } else if (request == this.tradeRequest) {
                // Any trade reply clears the form before its result is read.
                resetFields();
                TradeResult tradeResult = TradeResult.parse(result.data);
                // For broker 8647, a successful reply carrying a 1208 message asks the user to
                // confirm, and confirming resends the tagged order through submitOrder, raising
                // its 1396 count. Without such a message, the prompt includes contract number 1042
                // when it is present. Any exception while reading the rows falls back to the plain
                // success prompt.
                if (AppUtil.getBrokerId() == 8647) {
                    if (tradeResult.isSuccess()) {
                        try {
                            String confirmMessage = tradeResult.getString(0, "1208");
                            final String contractNo = tradeResult.getString(0, "1042");
                            if (!TextUtils.isEmpty(confirmMessage)) {
                                final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                                confirmDialog2.setTitle("提示信息");
                                confirmDialog2.message = confirmMessage;
                                confirmDialog2.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                                    public final void onListener() {
                                        FundMSNew.this.submitOrder((TradeResult) request.getTag());
                                    }
                                });
                                confirmDialog2.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                                    public final void onListener() {
                                    }
                                });
                                confirmDialog2.cancelListener = new ConfirmDialog2.ConfirmListener() {
                                    public final void onListener() {
                                    }
                                };
                                confirmDialog2.show(this);
                            } else if (!TextUtils.isEmpty(contractNo)) {
                                promptTrade("　　委托请求提交成功。合同号为：" + contractNo, true);
                            } else {
                                promptTrade("　　委托请求提交成功。", true);
                            }
                        } catch (Exception e) {
                            promptTrade("　　委托请求提交成功。", true);
                        }
                    } else {
                        resetFields();
                        promptTrade(tradeResult.getString("21009"));
                    }
                } else if (tradeResult.isSuccess()) {
                    promptTrade("委托请求提交成功。合同号为：" + tradeResult.getString(0, "1042"), true);
                } else {
                    promptTrade(tradeResult.getString("21009"));
                }
            } else if (request == this.holdingRequest) {
                TradeResult fundInfo = TradeResult.parse(result.data);
                // Needs success and at least one row; otherwise every A/B field and the ratio fall
                // back to "--".
                if (fundInfo.isSuccess() && fundInfo.getRowCount() != 0) {
                    String aRatioText = fundInfo.getString(0, "6114");
                    String bRatioText = fundInfo.getString(0, "6115");
                    String aCode = fundInfo.getString(0, "6112");
                    String aName = fundInfo.getString(0, "6122");
                    String bCode = fundInfo.getString(0, "6113");
                    String bName = fundInfo.getString(0, "6123");
                    String aAmount = fundInfo.getString(0, "6172");
                    String bAmount = fundInfo.getString(0, "6173");
                    int aRatio;
                    // Both ratio fields must be non-empty for "A:B" to be shown. Otherwise aRatio
                    // and bRatio stay 0, which later blocks the split calculation.
                    if (!TextUtils.isEmpty(aRatioText) && !TextUtils.isEmpty(bRatioText)) {
                        aRatio = Integer.valueOf(fundInfo.getString(0, "6114")).intValue();
                        bRatio = Integer.valueOf(fundInfo.getString(0, "6115")).intValue();
                        this.ratioText.setText(aRatio + ":" + bRatio);
                    } else {
                        this.ratioText.setText("--");
                        aRatio = 0;
                    }
                    if (!TextUtils.isEmpty(aCode)) {
                        this.aFundCodeText.setText(aCode);
                    } else {
                        this.aFundCodeText.setText("--");
                    }
                    if (!TextUtils.isEmpty(aName)) {
                        this.aFundNameText.setText(aName);
                    } else {
                        this.aFundNameText.setText("--");
                    }
                    if (!TextUtils.isEmpty(bCode)) {
                        this.bFundCodeText.setText(bCode);
                    } else {
                        this.bFundCodeText.setText("--");
                    }
                    if (!TextUtils.isEmpty(bName)) {
                        this.bFundNameText.setText(bName);
                    } else {
                        this.bFundNameText.setText("--");
                    }
                    // This reads the text set from the 12922 reply, or "0" when that reply had no
                    // rows. Text that is not a plain integer leaves available at -1.
                    int available = -1;
                    try {
                        available = Integer.valueOf(this.availableAmountInput.getText().toString()).intValue();
                    } catch (NumberFormatException e) {
                    }
                    // For merge, the part amounts come straight from fields 6172 and 6173. For
                    // split, they are computed from the available amount.
                    if (this.mark == 71) {
                        if (!TextUtils.isEmpty(aAmount)) {
                            this.aNumberText.setText(aAmount + "份");
                        } else {
                            this.aNumberText.setText("--");
                        }
                        if (!TextUtils.isEmpty(bAmount)) {
                            this.bNumberText.setText(bAmount + "份");
                        } else {
                            this.bNumberText.setText("--");
                        }
                    } else if (this.mark == 70) {
                        // Skips the calculation when either ratio is 0 or the available text did
                        // not parse.
                        if (aRatio == 0 || bRatio == 0 || available < 0) {
                            this.aNumberText.setText("--");
                            this.bNumberText.setText("--");
                            return;
                        }
                        // split the available amount by the A:B ratio
                        String aNumber = String.valueOf((available * aRatio) / (aRatio + bRatio));
                        // B takes the available amount minus A's share, so the integer remainder
                        // goes to B and the two shares add up to the available amount. Example:
                        // 1001 at 4:6 gives A = 4004 / 10 = 400 and B = 1001 - 400 = 601.
                        String bNumber = String.valueOf(available - ((aRatio * available) / (bRatio + aRatio)));
                        this.aNumberText.setText(aNumber + "份");
                        this.bNumberText.setText(bNumber + "份");
                    }
                } else {
                    this.aFundCodeText.setText("--");
                    this.aFundNameText.setText("--");
                    this.aNumberText.setText("--");
                    this.bFundCodeText.setText("--");
                    this.bFundNameText.setText("--");
                    this.bNumberText.setText("--");
                    this.ratioText.setText("--");
                }
            }
        }
    }

    /**
     * Only the lookup and trade codes produce a message; for 11116 the text warns that the order
     * may already have been submitted. The code is cleared in every case.
     */
    public void handleTimeout(Request request) {
        switch (this.pendingRequestCode) {
            case 11102:
            case 11110:
                showMessageOnUi("网络中断，请设置网络连接");
                break;
            case 11116:
                showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交  ");
                break;
        }
        this.pendingRequestCode = -1;
    }

    /**
     * Posts the prompt through runOnUiThread, so it appears on the UI thread whichever thread
     * calls.
     */
    private void showMessageOnUi(final String str) {
        runOnUiThread(new Runnable() {
            public final void run() {
                FundMSNew.this.promptTrade(str);
            }
        });
    }

    /**
     * Key code 84 opens the stock search screen and then still falls through to the checks below.
     * Key code 4 while an order is pending only shows a prompt and returns false without calling
     * the superclass, so the default handling for that key is skipped.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == 84) {
            Intent intent = new Intent();
            intent.setClass(this, SearchStockScreen.class);
            startActivity(intent);
        }
        if (i == 4 && this.pendingRequestCode == 11116) {
            promptTrade("委托请求已发送，请查看委托查询，确认是否成功提交 ", true);
            return false;
        }
        return super.onKeyDown(i, keyEvent);
    }

    public void createTitleObj(Context context, DzhHeader.TitleObject titleObj) {
        String str;
        Resources resources = getResources();
        // Mark 71 takes the merge title and label. Every other mark, including 0, gets the split
        // title and label.
        if (this.mark == 71) {
            str = resources.getString(R.string.HZ_CNHB);
            ((TextView) findViewById(R.id.if_name5)).setText("合并份额");
        } else {
            str = resources.getString(R.string.HZ_CNCF);
            ((TextView) findViewById(R.id.if_name5)).setText("拆分份额");
        }
        titleObj.style = 40;
        titleObj.title = str;
        titleObj.listener = this;
    }

    /**
     * Keeps the header passed in, replacing the one found in init; changeLookFace refreshes
     * whichever header is current.
     */
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Only a child tagged 0 closes the screen, and the tag must be an Integer for the cast to
     * succeed. The method returns false for every child.
     */
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Refreshes the header after the base class has applied the new look.
        this.header.refreshLookFace();
    }
}
