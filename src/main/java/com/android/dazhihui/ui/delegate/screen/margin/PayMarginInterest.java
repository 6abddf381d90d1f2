/*
 * Lets the user repay margin interest and fees. On init it sends request 12472, and row 0 of the
 * reply fills the read-only amount fields and a three-entry repay-type dropdown. The sure button
 * checks the typed amount and shows a confirmation dialog. On confirm it sends request 12026 with
 * the amount and a type code. handleResponse tells the two replies apart by comparing the request
 * with the stored initRequest and repayRequest fields. payableAmounts stays null until the init
 * reply succeeds, so no repayment can start before then. selectedIndex is set by the dropdown and
 * indexes payableAmounts and interestLabels, and it also picks the type code.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class PayMarginInterest extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    EditText accountEdit;
    private TextView interestText;
    private Button sureButton;
    EditText amountEdit;
    EditText payableEdit;
    private EditText availableEdit;
    private TextView payableText;
    private RequestPacket initRequest;
    private TextView principalText;
    TextView typeLabel;
    DropDownEditTextView repayTypeSpinner;
    /**
     * Dropdown entries. Index 0, 1 and 2 here line up with the same indexes in interestLabels and
     * payableAmounts.
     */
    private final String[] repayTypes = new String[]{"全部归还", "仅还利息", "仅还费用"};
    private DzhHeader header;
    final String[] interestLabels = new String[]{"息费总额:\t", "应还利息:\t", "应还费用:\t"};
    private TextView feeText;
    /**
     * Current dropdown position. It starts at 0, the same position the dropdown is given when its
     * data is set.
     */
    int selectedIndex;
    /**
     * Null until a successful init reply. It then holds the 1986, 1987 and 1988 values in dropdown
     * order.
     */
    String[] payableAmounts;
    /**
     * Kept so handleResponse can recognise the repayment reply by identity.
     */
    RequestPacket repayRequest;
    private Button cancelButton;

    /**
     * Binds the views and attaches the button handlers, then sends the init query last. The
     * dropdown's change listener is not attached here; it waits for the init reply.
     */
    protected void init(Bundle b) {
        super.init(b);
        setContentView(R.layout.paymargininterest_layout);
        this.header = (DzhHeader) findViewById(R.id.trade_header);
        this.header.setVisibility(View.VISIBLE);
        this.header.setListeners(this, this);
        this.typeLabel = (TextView) findViewById(R.id.TextView4);
        this.principalText = (TextView) findViewById(R.id.list_value1);
        this.interestText = (TextView) findViewById(R.id.list_value2);
        this.feeText = (TextView) findViewById(R.id.list_value3);
        this.payableText = (TextView) findViewById(R.id.list_value4);
        this.accountEdit = (EditText) findViewById(R.id.EditText1);
        this.amountEdit = (EditText) findViewById(R.id.EditText3);
        this.payableEdit = (EditText) findViewById(R.id.EditText4);
        this.availableEdit = (EditText) findViewById(R.id.EditText5);
        this.sureButton = (Button) findViewById(R.id.sure);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.repayTypeSpinner = (DropDownEditTextView) findViewById(R.id.Spinner2);
        // The dropdown only offers its fixed entries; the text cannot be typed.
        this.repayTypeSpinner.setEditable(false);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Cancel only clears the typed amount; the screen stays open.
                PayMarginInterest.this.amountEdit.setText("");
            }
        });
        this.sureButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Without the init reply there is nothing to index by selectedIndex, so the
                // repayment is refused.
                if (PayMarginInterest.this.payableAmounts == null) {
                    PayMarginInterest.this.promptTrade("  未取得应还款信息！");
                } else if (PayMarginInterest.this.amountEdit.getText().toString().length() == 0) {
                    PayMarginInterest.this.promptTrade("  请输入还款金额！");
                } else {
                    // The amount is parsed only to reject malformed input and zero. The request
                    // later sends the field's text as typed.
                    double outAmount;
                    try {
                        outAmount = Double.valueOf(PayMarginInterest.this.amountEdit.getText().toString()).doubleValue();
                    } catch (NumberFormatException e) {
                        PayMarginInterest.this.promptTrade("  请输入有效的还款金额！");
                        return;
                    }
                    String payableValue = PayMarginInterest.this.payableAmounts[PayMarginInterest.this.selectedIndex];
                    double payableAmount = payableValue.length() == 0 ? 0.0d : Double.valueOf(payableValue).doubleValue();
                    // Input such as "0.00" parses to 0.0 and is refused here, after the format
                    // check has already passed.
                    if (outAmount == 0.0d) {
                        PayMarginInterest.this.promptTrade("  输入金额不能为0！");
                        return;
                    }
                    // The dialog text shows the account field, the dropdown's current text and the
                    // amount exactly as typed.
                    StringBuilder sb = new StringBuilder();
                    sb.append("资金账号：" + PayMarginInterest.this.accountEdit.getText().toString());
                    sb.append("\n还款类型：" + PayMarginInterest.this.repayTypeSpinner.getCurrentItem());
                    sb.append("\n还款金额：" + PayMarginInterest.this.amountEdit.getText().toString());
                    sb.append("\n是否交易?");
                    final ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle("您确认付款吗？");
                    dialog.message = sb.toString();
                    dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            // Map the selected repay type to the request's type code
                            int reqKind = 0;
                            // The position and the code differ for the last two entries. "仅还利息" at
                            // position 1 sends 2, and "仅还费用" at position 2 sends 1.
                            switch (PayMarginInterest.this.selectedIndex) {
                                case 0:
                                    reqKind = 0;
                                    break;
                                case 1:
                                    reqKind = 2;
                                    break;
                                case 2:
                                    reqKind = 1;
                                    break;
                            }
                            String outAmount = PayMarginInterest.this.amountEdit.getText().toString();
                            // The amount text goes in 1041 and the type code in 1558. 1026 is
                            // fixed at "7", and the remaining fields are sent empty.
                            TradeResult trade = TradeHelper.newRequest("12026").put("1026", "7").put("1019", "").put("1021", "").put("1036", "").put("1041", outAmount).put("1040", "").put("1558", reqKind);
                            PayMarginInterest payMarginInterest = PayMarginInterest.this;
                            PacketData[] packetDataArr = new PacketData[]{new PacketData(trade.build())};
                            payMarginInterest.repayRequest = new RequestPacket(packetDataArr);
                            // Registering before sending lets the reply come back through
                            // handleResponse, where it is matched against repayRequest.
                            PayMarginInterest.this.registRequestListener(PayMarginInterest.this.repayRequest);
                            PayMarginInterest.this.sendRequest(PayMarginInterest.this.repayRequest, true);
                            // The amount is cleared as soon as the request is sent, without
                            // waiting for the reply.
                            PayMarginInterest.this.amountEdit.setText("");
                        }
                    });
                    dialog.setNegativeButton("取消", new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            // Dismissing builds and sends no request.
                            dialog.dismiss();
                        }
                    });
                    dialog.show(PayMarginInterest.this);
                }
            }
        });
        // Init query 12472 with 1552 set to "1". Its reply fills every amount field and
        // payableAmounts.
        TradeResult trade = TradeHelper.newRequest("12472").put("1552", "1");
        RequestPacket requestPacket = new RequestPacket(new PacketData[]{new PacketData(trade.build())});
        this.initRequest = requestPacket;
        registRequestListener(this.initRequest);
        sendRequest(this.initRequest, true);
    }

    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData data = ((ResponsePacket2) response).packetData;
        // Only packets that pass PacketData.isValid get here; for any other packet this handler
        // does nothing more.
        if (PacketData.isValid(data, this)) {
            if (request == this.initRequest) {
                TradeResult trade = TradeResult.parse(data.data);
                if (!trade.isSuccess()) {
                    // A failed reply shows the server's 21009 text, and payableAmounts stays null.
                    promptTrade(trade.getString("21009"));
                } else if (trade.getRowCount() == 0) {
                    promptTrade("数据异常");
                } else {
                    // Every value is read from row 0 and passed through Functions.nonNull before
                    // it is stored or shown.
                    String principal = Functions.nonNull(trade.getString(0, "1017"));
                    String accountMoney = Functions.nonNull(trade.getString(0, "1078"));
                    String interestSum = Functions.nonNull(trade.getString(0, "1986"));
                    String interest = Functions.nonNull(trade.getString(0, "1987"));
                    String fee = Functions.nonNull(trade.getString(0, "1988"));
                    // The order matches repayTypes, so position 0 gets 1986, 1 gets 1987 and 2
                    // gets 1988.
                    this.payableAmounts = new String[]{interestSum, interest, fee};
                    this.principalText.setText(principal);
                    // The account field receives the same 1017 value that principalText shows.
                    this.accountEdit.setText(principal);
                    this.availableEdit.setText(accountMoney);
                    this.interestText.setText(interestSum);
                    this.feeText.setText(interest);
                    this.payableText.setText(fee);
                    ArrayList<String> items = new ArrayList<>();
                    for (String add : this.repayTypes) {
                        items.add(add);
                    }
                    // Each change sets the label, selectedIndex and payable field, then clears the
                    // amount. For example, choosing position 2 shows "应还费用:" and
                    // payableAmounts[2], the 1988 value.
                    this.repayTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.DropDownListener() {
                        public final void onItemChange(String selected, int position) {
                            PayMarginInterest.this.typeLabel.setText(PayMarginInterest.this.interestLabels[position]);
                            PayMarginInterest.this.selectedIndex = position;
                            if (!(PayMarginInterest.this.payableAmounts == null || PayMarginInterest.this.payableAmounts[position] == null)) {
                                PayMarginInterest.this.payableEdit.setText(PayMarginInterest.this.payableAmounts[position]);
                            }
                            PayMarginInterest.this.amountEdit.setText("");
                        }
                    });
                    // Starts the dropdown at position 0, matching selectedIndex's initial value.
                    this.repayTypeSpinner.setData(items, 0, true);
                }
            } else if (request == this.repayRequest) {
                TradeResult trade1 = TradeResult.parse(data.data);
                if (!trade1.isSuccess()) {
                    promptTrade(trade1.getString("21009"));
                } else if (trade1.getRowCount() == 0) {
                    promptTrade("数据异常");
                } else {
                    // On success, the 1042 value from row 0 is shown as the operation result.
                    promptTrade("操作结果：" + trade1.getString(0, "1042"));
                }
            }
        }
    }

    /**
     * The header button tagged 0 closes the screen. The method returns false for every tag.
     */
    public boolean OnChildClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    /**
     * Header style 40 with this activity as listener and the margin repay-interest title.
     */
    public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
        obj.style = 40;
        obj.listener = this;
        obj.title = getResources().getString(R.string.MarginMenuMain_GHRQLX);
    }

    /**
     * The header handed in here replaces the one found in init, and changeLookFace refreshes that
     * one.
     */
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }
}
