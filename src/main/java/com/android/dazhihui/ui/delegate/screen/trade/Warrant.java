/*
 * Runs a warrant exercise order screen in one of two modes chosen by the "TYPE" extra: mode 0
 * sends a 12020 order, and mode 2 also queries a tax amount and sends a 22002 order. Entering a
 * complete six-character code starts a lookup chain. An 11102 query fills the name and contract
 * number and may pick the account. In mode 0 it continues, optionally through a 12444 price query,
 * to an 11110 request that fills the holding; in mode 2 a 22008 query fills price, name and
 * holding. All replies reach handleResponse, which tells them apart by comparing the request
 * object with the stored packet fields.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.util.NumberUtils;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class Warrant extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    /**
     * Account row last read by getSelectedAccount; column 0 is sent as 1021 and column 1 as 1019
     * in the requests built here.
     */
    String[] selectedRow;
    /**
     * Filled from field 1003 of the 11102 reply and reset to null when the code is no longer six
     * characters; requests send "0" when it is missing.
     */
    String contractNo;
    EditText codeEdit, priceEdit, quantityEdit;
    EditText taxEdit;
    private Spinner accountSpinner;
    private EditText nameEdit;
    private EditText holdingEdit;
    private TableRow taxRow;

    RequestPacket queryRequest;
    RequestPacket buyRequest;
    private RequestPacket orderRequest;
    private RequestPacket holdingRequest;
    RequestPacket taxRequest;
    RequestPacket submitRequest;
    private RequestPacket priceRequest;
    /**
     * Last six-character code that started an 11102 lookup; the follow-up 11110 request sends this
     * as 1036 instead of rereading the edit box.
     */
    String currentCode = "";
    /**
     * Price shown after the 11102 or 12444 reply and sent as 1041 in the 11110 request; starts
     * empty.
     */
    private String lastPrice = "";
    private int selectedIndex;
    /**
     * Set to 11102, 11110 or 12020 when those requests are sent; handleResponse and handleTimeout
     * reset it to -1, and handleTimeout reads it to choose a message.
     */
    int functionId = -1;
    /**
     * Columns 0 and 1 of each row are sent as 1021 and 1019, and column 2 is compared with "1".
     * Spinner positions index this table, not TradeHelper.accounts.
     */
    private String[][] accountTable = null;
    int warrantType = 0;// 0：权证行权；2：另需查询应缴税额
    private DzhHeader header;

    /**
     * The edit boxes are looked up after the confirm button's listener is attached; this works
     * because the listener reads them only when the button is clicked.
     */
    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_warrant);

        Bundle extras = getIntent().getExtras();
        // Without extras the screen stays in mode 0.
        if (extras != null) {
            warrantType = extras.getInt("TYPE", 0);
        }
        header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
        header.setListeners(this, this);

        // For broker 8617 the table keeps, in their original order, only the rows of
        // TradeHelper.accounts whose column 0 is not "9", "10", "17" or "21". For example,
        // column-0 values 1, 9, 2 give a two-row table holding the first and third rows. Other
        // brokers use the shared array itself.
        if (AppUtil.getBrokerId() == 8617) {
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < TradeHelper.accounts.length; i++) {
                String[] row = TradeHelper.accounts[i];
                if (!("9".equals(row[0]) || "10".equals(row[0]) || "17".equals(row[0]) || "21".equals(row[0]))) {
                    list.add(i);
                }
            }
            accountTable = new String[list.size()][];
            for (int i = 0; i < list.size(); i++) {
                int index = (int) list.get(i);
                accountTable[i] = TradeHelper.accounts[index];
            }
        } else {
            accountTable = TradeHelper.accounts;
        }

        // Spinner labels are column 1 of each table row, so spinner position i matches
        // accountTable[i].
        String[] accounts = new String[accountTable.length];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = accountTable[i][1];
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, accounts);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        accountSpinner = (Spinner) findViewById(R.id.warrant_spinner1);
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setAdapter(spinnerAdapter);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Button doWarrant = (Button) findViewById(R.id.warrant_btn);
        doWarrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: code and quantity present,
                // code exactly six characters, then price present. The LengthFilter set below
                // already caps the code at six, so the length check rejects only shorter codes.
                if ((codeEdit.getText().length() == 0)
                        || (quantityEdit.getText().length() == 0)) {
                    Warrant.this.showShortToast("　　行权代码、数量都必须填写。");
                    return;
                } else if (codeEdit.getText().length() != 6) {
                    Warrant.this.showShortToast("　　行权代码须为完整 6 位。");
                    return;
                } else if (priceEdit.getText().length() == 0) {
                    Warrant.this.showShortToast("　　请输入行权价格。");
                    return;
                }

                // The account line uses the spinner's label, which is column 1 of the selected
                // row.
                String result = "账号：" + accountSpinner.getSelectedItem()
                        + "\n代码：" + codeEdit.getText().toString() + "\n名称："
                        + nameEdit.getText().toString() + "\n价格："
                        + priceEdit.getText().toString() + "\n数量："
                        + quantityEdit.getText().toString();
                if (warrantType == 2) {
                    result += "\n应缴税额：" + taxEdit.getText().toString();
                }
                ConfirmDialog2 dialog = new ConfirmDialog2();
                dialog.setTitle("是否行权?");
                dialog.message = result;
                dialog.setPositiveButton(getString(R.string.confirm),
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                // Only modes 0 and 2 send anything; any other TYPE value makes
                                // confirm do nothing.
                                if (warrantType == 0) {
                                    functionId = 12020;
                                    // The account is read again at confirm time, so a spinner
                                    // change made after the lookup is honoured.
                                    selectedRow = getSelectedAccount();

                                    String warrantCode = codeEdit.getText()
                                            .toString();
                                    String warrantPrice = priceEdit.getText()
                                            .toString();
                                    String warrantAmount = quantityEdit
                                            .getText().toString();
                                    TradeResult result = TradeHelper.newRequest("12020")
                                            .put("1021", selectedRow[0])
                                            .put("1019", selectedRow[1])
                                            .put("1003", contractNo == null ? "0" : contractNo)
                                            .put("1036", warrantCode)
                                            .put("1041", warrantPrice)
                                            .put("1040", warrantAmount);
                                    buyRequest = new RequestPacket(new PacketData[]{new PacketData(result.build())});
                                    registRequestListener(buyRequest);
                                    sendRequest(buyRequest, true);
                                } else if (warrantType == 2) {
                                    selectedRow = getSelectedAccount();
                                    String warrantCode = codeEdit.getText().toString();
                                    String warrantAmount = quantityEdit.getText().toString();
                                    String warrantPrice = priceEdit.getText().toString();
                                    // Unlike mode 0, an empty contract number is also replaced by
                                    // "0" here, because the check uses TextUtils.isEmpty.
                                    TradeResult result = TradeHelper.newRequest("22002")
                                            .put("1021", selectedRow[0])
                                            .put("1019", selectedRow[1])
                                            .put("1036", warrantCode)
                                            .put("1040", warrantAmount)
                                            .put("1041", warrantPrice)
                                            .put("1552", "")
                                            .put("9006", "")
                                            .put("1003", TextUtils.isEmpty(contractNo) ? "0" : contractNo).put("2315", 0) ;
                                    submitRequest = new RequestPacket(new PacketData[]{new PacketData(result.build())});
                                    registRequestListener(submitRequest);
                                    sendRequest(submitRequest, true);
                                }
                            }
                        });
                dialog.setNegativeButton(getString(R.string.cancel),
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                // Cancel clears only quantity and tax; code, price, name and
                                // holding stay for another try.
                                quantityEdit.setText("");
                                if (taxEdit != null) {
                                    taxEdit.setText("");
                                }
                            }
                        });
                dialog.show(Warrant.this);
            }
        });

        codeEdit = (EditText) findViewById(R.id.warrant_et1);
        priceEdit = (EditText) findViewById(R.id.warrant_et2);
        quantityEdit = (EditText) findViewById(R.id.warrant_et3);
        nameEdit = (EditText) findViewById(R.id.warrant_et4);
        holdingEdit = (EditText) findViewById(R.id.warrant_et5);

        // The tax row and its edit box are looked up only in mode 2, so every other use of taxEdit
        // checks it for null.
        if (warrantType == 2) {
            taxRow = (TableRow) findViewById(R.id.tableRow_tax);
            taxEdit = (EditText) findViewById(R.id.warrant_et6);
            taxRow.setVisibility(View.VISIBLE);

            // 数量变化后延时查询应缴税额
            quantityEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    String code = codeEdit.getText().toString();
                    // Debounce: each qualifying change removes any pending message 1 and schedules
                    // a new one 2000 ms later. Typing 1, 10, 100 quickly therefore sends one tax
                    // query, for 100, two seconds after the last digit. An emptied quantity or an
                    // incomplete code schedules nothing, but it also leaves an already pending
                    // query in place.
                    if (!TextUtils.isEmpty(code) && code.length() == 6 && s.length() > 0) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 2000);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Caps the code at six characters, which both watchers treat as a complete code.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        // Name and holding are filled only from server replies.
        nameEdit.setFocusable(false);
        holdingEdit.setFocusable(false);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A complete code starts the chain with 11102, sending contract "0". Any shorter
                // text clears the contract number and every server-filled box, so data from an
                // earlier code is removed.
                if (s.length() == 6) {
                    currentCode = s.toString();
                    functionId = 11102;
                    TradeResult result = TradeHelper.newRequest("11102")
                            .put("1003", "0")
                            .put("1036", currentCode);
                    queryRequest = new RequestPacket(new PacketData[]{new PacketData(result.build())});
                    registRequestListener(queryRequest);
                    sendRequest(queryRequest, true);
                } else {
                    contractNo = null;
                    priceEdit.setText("");
                    nameEdit.setText("");
                    holdingEdit.setText("");
                    if (taxEdit != null) {
                        taxEdit.setText("");
                    }
                }
            }
        });
    }

    /**
     * Empties every input after an order reply. Clearing the code also fires the code watcher,
     * which clears the same boxes again and resets contractNo.
     */
    private void clearInputs() {
        codeEdit.setText("");
        priceEdit.setText("");
        quantityEdit.setText("");
        nameEdit.setText("");
        holdingEdit.setText("");
        if (taxEdit != null) {
            taxEdit.setText("");
        }
    }

    /**
     * For an ArrayAdapter the item id equals the position, so this indexes accountTable directly.
     * With an empty table it returns two empty strings, so callers can still read columns 0 and 1.
     */
    final String[] getSelectedAccount() {
        int position = (int) accountSpinner.getSelectedItemId();
        return (accountTable.length == 0)
                ? new String[]{"", ""}
                : accountTable[position];
    }

    /**
     * Only two paths fall through to the 11110 request at the end. The first is a successful 11102
     * reply with rows in mode 0 that is not passed on to the 12444 price query. The second is any
     * 12444 reply, whether it succeeded or failed. Every other branch returns.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Cleared before anything else, so a later timeout of a follow-up request that does not
        // set functionId shows no prompt.
        functionId = -1;
        PacketData data = ((ResponsePacket2) response).packetData;
        // With no payload, only the buy and submit requests warn the user. The order may still have reached
        // the server, so the user is told to check today's orders; other requests end silently.
        if (data == null) {
            if (request == buyRequest || request == submitRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        TradeResult result = TradeResult.parse(data.data);
        if (request == this.queryRequest) {
            // A failed lookup shows the server message from field 21009; a success with no rows
            // ends quietly and leaves the boxes as they are.
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            }
            if (result.getRowCount() == 0) {
                return;
            }
            String accountNumber = result.getString(0, "1021");
            int length = accountTable.length;
            // Selects each row whose column 0 equals the returned 1021 in turn, so the last match
            // wins. The exception is the first matching row whose column 2 is "1": it is selected
            // and ends the scan. For matches A (column 2 "0") then B ("1"), B ends selected; for A
            // ("1") then B ("0"), A does.
            for (int i = 0; i < length; i++) {
                if (accountTable[i][0].equals(accountNumber)) {
                    String accountMode = accountTable[i][2];
                    if (accountMode != null && accountMode.equals("1")) {
                        accountSpinner.setSelection(i);
                        break;
                    }
                    accountSpinner.setSelection(i);
                }
            }

            // Contract number and name come from the first row; in mode 2 the name is overwritten
            // later by the 22008 reply.
            contractNo = result.getString(0, "1003");
            nameEdit.setText(result.getString(0, "1037"));
            // In mode 0, unless the broker is 8647, the price comes from the 12444 query when
            // TradeLogin.sEntrustMode is 1, and otherwise from this reply. For broker 8647 the
            // price is left for the 11110 reply.
            if (warrantType == 0) {
                if (AppUtil.getBrokerId() != 8647) {
                    if (TradeLogin.sEntrustMode == 1) {
                        selectedRow = getSelectedAccount();
                        TradeResult result2 = TradeHelper.newRequest("12444")
                                .put("1021", selectedRow[0])
                                .put("1019", selectedRow[1])
                                .put("1036", codeEdit.getText().toString());
                        priceRequest = new RequestPacket(new PacketData[]{new PacketData(result2.build())});
                        registRequestListener(priceRequest);
                        sendRequest(priceRequest, true);
                        return;
                    }
                    // Field 1181 is used when it parses above zero, otherwise 1178; e.g. 1181 =
                    // "0" and 1178 = "1.25" shows 1.25.
                    String price = result.getString(0, "1181");
                    if (NumberUtils.parseDouble(price) > 0) {
                        lastPrice = price;
                    } else {
                        lastPrice = result.getString(0, "1178");
                    }
                    priceEdit.setText(lastPrice);
                }
            } else {
                // Mode 2 replaces the 11110 step with a 22008 query and returns here, so nothing
                // falls through.
                if (warrantType == 2) {
                    selectedRow = getSelectedAccount();
                    String warrantCode = codeEdit.getText().toString();
                    TradeResult result2 = TradeHelper.newRequest("22008")
                            .put("1021", selectedRow[0])
                            .put("1019", selectedRow[1])
                            .put("1036", warrantCode)
                            .put("1552", "")
                            .put("9006", "")
                            .put("2315", 0);
                    holdingRequest = new RequestPacket(new PacketData[]{new PacketData(result2.build())});
                    registRequestListener(holdingRequest);
                    sendRequest(holdingRequest, true);
                }
                return;
            }
        } else if (request == this.priceRequest) {
            // No return in this branch: after either outcome, control drops to the 11110 request
            // below. That request sends whatever lastPrice then holds, which on failure is the
            // earlier value, empty at first.
            if (result.isSuccess()) {
                lastPrice = result.getString(0, "1041");
                priceEdit.setText(lastPrice);
            } else {
                promptTrade(result.getString("21009"));
            }
        } else if (request == this.buyRequest) {
            // Inputs are cleared before the result is shown, whatever the outcome; a success shows
            // the contract number from field 1042.
            clearInputs();
            if (result.isSuccess()) {
                promptTrade("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"), true);
            } else {
                promptTrade(result.getString("21009"));
            }
            return;
        } else if (request == this.orderRequest) {
            // No rows clears only the holding box. Otherwise the holding comes from 1061, and for
            // broker 8647 the price comes from 2294. If the returned 1019 differs from the current
            // row's column 1, the spinner moves to the first row whose column 1 matches it.
            if (result.getRowCount() == 0) {
                holdingEdit.setText("");
                return;
            }
            holdingEdit.setText(result.getString(0, "1061"));
            String shareHolder = result.getString(0, "1019");
            if (AppUtil.getBrokerId() == 8647) {
                String buyPrice = result.getString(0, "2294");
                priceEdit.setText(buyPrice == null ? "" : buyPrice);
            }
            if (shareHolder != null && accountTable.length > 0
                    && !shareHolder
                    .equals(accountTable[(int) accountSpinner
                            .getSelectedItemId()][1])) {
                for (int i = 0; i < accountTable.length; i++) {
                    if (shareHolder.equals(accountTable[i][1])) {
                        accountSpinner.setSelection(i);
                        break;
                    }
                }
            }
            return;
        } else if (request == this.taxRequest) {
            // A successful tax reply without rows leaves the tax box unchanged.
            if (result.isSuccess()) {
                if (result.getRowCount() > 0) {
                    taxEdit.setText(result.getString(0, "3249"));
                }
            } else {
                promptTrade(result.getString("21009"));
            }
            return;
        } else if (request == this.submitRequest) {
            // Handled the same way as the 12020 reply.
            clearInputs();
            if (result.isSuccess()) {
                promptTrade("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"), true);
            } else {
                promptTrade(result.getString("21009"));
            }
            return;
        } else if (request == this.holdingRequest) {
            // Fills from the first row: price from 2294, name from 1037 and holding from 1462; no
            // rows leaves the boxes untouched.
            if (result.isSuccess()) {
                if (result.getRowCount() > 0) {
                    priceEdit.setText(result.getString(0, "2294"));
                    nameEdit.setText(result.getString(0, "1037"));
                    holdingEdit.setText(result.getString(0, "1462"));
                }
            } else {
                promptTrade(result.getString("21009"));
            }
            return;
        } else {
            return;
        }

        // Sends 11110 with the current account, contract and lastPrice; its reply is handled by
        // the orderRequest branch.
        functionId = 11110;
        selectedRow = getSelectedAccount();
        TradeResult result2 = TradeHelper.newRequest("11110")
                .put("1021", selectedRow[0])
                .put("1019", selectedRow[1])
                .put("1003", contractNo == null ? "0" : contractNo)
                .put("1036", currentCode)
                .put("1041", lastPrice == null ? "" : lastPrice)
                .put("1026", "12")
                .put("1078", "0")
                .put("1247", "0");
        orderRequest = new RequestPacket(new PacketData[]{new PacketData(result2.build())});
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
    }

    @Override
    public void onOptionMenuSelect(int position) {
    }

    /**
     * Created during activity construction, so it handles messages on the main thread. Message 1
     * sends the 22000 tax query with the current code and quantity and only column 0 of the
     * account; the reply lands in the taxRequest branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                selectedRow = getSelectedAccount();
                String warrantAmount = quantityEdit.getText().toString();
                String warrantCode = codeEdit.getText().toString();
                TradeResult result = TradeHelper.newRequest("22000")
                        .put("1036", warrantCode)
                        .put("1021", selectedRow[0])
                        .put("1040", warrantAmount)
                        .put("1552", "")
                        .put("9006", "")
                        .put("2315", 0);
                taxRequest = new RequestPacket(new PacketData[]{new PacketData(result.build())});
                registRequestListener(taxRequest);
                sendRequest(taxRequest, false);
            }
        }
    };

    @Override
    public void handleTimeout(Request request) {
        // The loading dialog is dismissed on every timeout. A prompt appears only when functionId
        // still holds 11102, 11110 or 12020, and the 22002 order does not set it. The reset
        // afterwards keeps a second timeout silent.
        getLoadingDialog().dismiss();
        switch (functionId) {
            case 11102:
            case 11110:
                showPrompt("网络中断，请设置网络连接");
                break;
            case 12020:
                showPrompt("请求超时，请查看转账查询，确认是否成功提交 ");
                break;
        }
        functionId = -1;
    }

    /**
     * Posts the prompt through runOnUiThread, so handleTimeout can use it from any thread.
     */
    private void showPrompt(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(msg);

            }
        });
    }

    /**
     * Mode 0 uses the warrant title; every other mode uses the other title.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject config) {
        config.style = 40;
        config.title = getResources().getString(
                (warrantType == 0 ? R.string.TradeMenu_Warrant
                        : R.string.TradeMenu_Independent));
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * Tag 0 closes the screen; other tags do nothing. Every tag returns false.
     */
    @Override
    public boolean OnChildClick(View view) {
        int id = (Integer) view.getTag();
        switch (id) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    /**
     * header is assigned in init, so this relies on init having run first.
     */
    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        header.refreshLookFace();
    }
}
