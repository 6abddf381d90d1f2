/*
 * Lets the user move money between their own fund accounts of one currency. init sends a 12092
 * query. handleResponse turns each returned row into a BankConfig.AccountInfo, sorts the rows into
 * object/label lists by account type "0", "1" or "2", and builds the currency spinner from the
 * distinct types found. totalAccounts and totalAccountNames hold the rows of the selected currency
 * and back both account spinners, so they are emptied and refilled in place, then refrushAdapter
 * is called. Confirm checks the inputs, shows a dialog, then sends a 12094 request whose reply
 * handleResponse shows; requestId records what is pending.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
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
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.HashSet;

public class BankCapitalTransfer extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private ArrayAdapter<String> adapterCurrency;
    private ArrayAdapter<String> adapterIn;
    private ArrayAdapter<String> adapterOut;
    /**
     * The account-list query sent from init; handleResponse compares against it by identity to
     * route the reply.
     */
    private RequestPacket request;
    /**
     * The transfer packet built on each confirmed dialog; it is replaced every time, so only the
     * latest transfer's reply is matched.
     */
    RequestPacket request1;
    private Button btnConfirm;
    private Button btnReturn;
    String currency;
    private String currencyName;
    EditText etOutMoney;
    EditText etPwd;
    private EditText etValidFund;
    private DzhHeader header;
    /**
     * inIndex and outIndex are positions in totalAccounts picked in the two account spinners; they
     * are not reset when the list is refilled, so each reader checks them against the current size
     * first.
     */
    int inIndex;
    int outIndex;
    /**
     * 12092 while the account list is pending, 12094 after a transfer is sent, and -1 once any
     * response arrives; onKeyDown reads it.
     */
    int requestId = -1;
    Spinner spinnerCurrency;
    private Spinner spinnerFundIn;
    private Spinner spinnerFundOut;
    private TextView tvPwd;
    /**
     * Collects each distinct type among types "0", "1" and "2"; its iteration order, not row
     * order, gives the starting currency order before handleResponse reorders it.
     */
    private HashSet<String> accountTypes;
    ArrayList<String> currencies;
    ArrayList<String> currencyNames;
    /**
     * These two list objects are shared by adapterOut and adapterIn, so the code empties and
     * refills them instead of assigning new lists, or the spinners would keep showing the old
     * ones.
     */
    ArrayList<BankConfig.AccountInfo> totalAccounts;
    ArrayList<String> totalAccountNames;
    /**
     * In each bucket, index i of the account list and index i of the label list describe the same
     * row.
     */
    ArrayList<BankConfig.AccountInfo> RMBAccounts;
    ArrayList<String> RMBAccountNames;
    ArrayList<BankConfig.AccountInfo> HKDAccounts;
    ArrayList<String> HKDAccountNames;
    ArrayList<BankConfig.AccountInfo> USDAccounts;
    ArrayList<String> USDAccountNames;
    /**
     * Every parsed row, including types other than "0", "1" and "2"; used only to find the default
     * account.
     */
    private ArrayList<BankConfig.AccountInfo> allAccounts;

    @Override
    public void onOptionMenuSelect(int position) {
    }

    @Override
    public void init(Bundle icicle) {
        // Views and adapters are set up before the query is sent, because handleResponse fills the
        // very lists the adapters wrap.
        setContentView(R.layout.trade_capital_transfer);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        this.spinnerFundIn = (Spinner) findViewById(R.id.spinner_account_in);
        this.spinnerFundOut = (Spinner) findViewById(R.id.spinner_account_out);
        this.spinnerCurrency = (Spinner) findViewById(R.id.spinner_money_type);
        this.etValidFund = (EditText) findViewById(R.id.et_valid_amount);
        this.etOutMoney = (EditText) findViewById(R.id.et_out_amount);
        this.btnConfirm = (Button) findViewById(R.id.btn_confirm);
        this.btnReturn = (Button) findViewById(R.id.btn_back);
        ClickListener clickListener = new ClickListener();
        this.btnConfirm.setOnClickListener(clickListener);
        this.btnReturn.setOnClickListener(clickListener);
        this.tvPwd = (TextView) findViewById(R.id.tv_pass);
        this.etPwd = (EditText) findViewById(R.id.et_pass);
        this.tvPwd.setVisibility(View.VISIBLE);
        this.etPwd.setVisibility(View.VISIBLE);
        // With no password needed, the field stays visible but cannot take focus; the confirm
        // check also skips the empty-password case.
        if (!BankConfig.passwordRequired) {
            this.etPwd.setFocusable(false);
            this.etPwd.setHint("无需填写");
        }
        this.allAccounts = new ArrayList<>();
        this.accountTypes = new HashSet<>();
        this.currencies = new ArrayList<>();
        this.currencyNames = new ArrayList<>();
        this.totalAccounts = new ArrayList<>();
        this.totalAccountNames = new ArrayList<>();
        this.RMBAccounts = new ArrayList<>();
        this.RMBAccountNames = new ArrayList<>();
        this.HKDAccounts = new ArrayList<>();
        this.HKDAccountNames = new ArrayList<>();
        this.USDAccounts = new ArrayList<>();
        this.USDAccountNames = new ArrayList<>();
        // The adapter wraps currencyNames itself, so later in-place edits to that list show after
        // notifyDataSetChanged.
        this.adapterCurrency = new ArrayAdapter<>(this, 17367048, this.currencyNames);
        this.adapterCurrency.setDropDownViewResource(17367049);
        this.spinnerCurrency.setPrompt("币种类别");
        this.spinnerCurrency.setAdapter(this.adapterCurrency);
        this.spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions outside currencyNames are ignored, so an empty list never makes get
                // fail.
                if (i < BankCapitalTransfer.this.currencyNames.size()) {
                    BankCapitalTransfer.this.currency = BankCapitalTransfer.this.currencies.get(i);
                    String name = BankCapitalTransfer.this.currencyNames.get(i);
                    // The bucket is chosen by comparing the display name with getCurrencyName of
                    // "0", "1" and "2"; a name matching none leaves totalAccounts as it was.
                    if (name.equals(TradeHelper.getCurrencyName("0"))) {
                        BankCapitalTransfer.this.clear();
                        BankCapitalTransfer.this.totalAccounts.addAll(BankCapitalTransfer.this.RMBAccounts);
                        BankCapitalTransfer.this.totalAccountNames.addAll(BankCapitalTransfer.this.RMBAccountNames);
                        BankCapitalTransfer.this.refrushAdapter();
                    } else if (name.equals(TradeHelper.getCurrencyName("1"))) {
                        BankCapitalTransfer.this.clear();
                        BankCapitalTransfer.this.totalAccounts.addAll(BankCapitalTransfer.this.HKDAccounts);
                        BankCapitalTransfer.this.totalAccountNames.addAll(BankCapitalTransfer.this.HKDAccountNames);
                        BankCapitalTransfer.this.refrushAdapter();
                    } else if (name.equals(TradeHelper.getCurrencyName("2"))) {
                        BankCapitalTransfer.this.clear();
                        BankCapitalTransfer.this.totalAccounts.addAll(BankCapitalTransfer.this.USDAccounts);
                        BankCapitalTransfer.this.totalAccountNames.addAll(BankCapitalTransfer.this.USDAccountNames);
                        BankCapitalTransfer.this.refrushAdapter();
                    }
                    // outIndex keeps its earlier value, so the balance shown is the account at
                    // that position in the new list, if there is one; the amount and password are
                    // then cleared so nothing typed for another currency carries over.
                    BankCapitalTransfer.this.setValidFund();
                    BankCapitalTransfer.this.setEditTextNull();
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // adapterOut and adapterIn both wrap totalAccountNames, so the out and in spinners always
        // list the same accounts.
        this.adapterOut = new ArrayAdapter<>(this, 17367048, this.totalAccountNames);
        this.adapterOut.setDropDownViewResource(17367049);
        this.spinnerFundOut.setPrompt("转出账户");
        this.spinnerFundOut.setAdapter(this.adapterOut);
        this.spinnerFundOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the position, then refreshes the balance field for that account.
                BankCapitalTransfer.this.outIndex = i;
                BankCapitalTransfer.this.setValidFund();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.adapterIn = new ArrayAdapter<>(this, 17367048, this.totalAccountNames);
        this.adapterIn.setDropDownViewResource(17367049);
        this.spinnerFundIn.setAdapter(this.adapterIn);
        this.spinnerFundIn.setPrompt("转入账户");
        this.spinnerFundIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only stored; it is read when the transfer is confirmed.
                BankCapitalTransfer.this.inIndex = i;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Marks the account query as pending, builds a 12092 packet with no extra fields,
        // registers this screen for its reply and sends it.
        this.requestId = 12092;
        TradeResult trResult = TradeHelper.newRequest("12092");
        this.request = new RequestPacket(new PacketData[]{new PacketData(trResult.build())});
        registRequestListener(this.request);
        sendRequest(this.request, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // requestId goes back to -1 whichever request answered, so the back-key warning stops once
        // the transfer reply arrives.
        super.handleResponse(request, response);
        this.requestId = -1;
        PacketData recvData = ((ResponsePacket2) response).packetData;
        if (recvData != null) {
            if (request == this.request) {
                TradeResult tr = TradeResult.parse(recvData.data);
                // On failure the message in field 21009 is shown and the lists are left untouched.
                if (!tr.isSuccess()) {
                    promptTrade(tr.getString("21009"));
                    return;
                }
                // removeAll on itself empties each list in place so the adapters keep the same
                // backing lists; this happens before the row count is checked.
                this.allAccounts.removeAll(this.allAccounts);
                this.RMBAccounts.removeAll(this.RMBAccounts);
                this.RMBAccountNames.removeAll(this.RMBAccountNames);
                this.HKDAccounts.removeAll(this.HKDAccounts);
                this.HKDAccountNames.removeAll(this.HKDAccountNames);
                this.USDAccounts.removeAll(this.USDAccounts);
                this.USDAccountNames.removeAll(this.USDAccountNames);
                this.accountTypes.removeAll(this.accountTypes);
                this.currencies.removeAll(this.currencies);
                this.currencyNames.removeAll(this.currencyNames);
                this.totalAccounts.removeAll(this.totalAccounts);
                this.totalAccountNames.removeAll(this.totalAccountNames);
                int count = tr.getRowCount();
                // A reply with zero rows shows a prompt and stops here.
                if (count == 0) {
                    promptTrade("未取到资金账号", true);
                    return;
                }
                // Each row becomes an AccountInfo labelled "name(accountNo)"; for example, name
                // "A" and number "123" give "A(123)". Rows of a type other than "0", "1" or "2" go
                // only into allAccounts and add no currency.
                for (int i = 0; i < count; i++) {
                    BankConfig.AccountInfo account = new BankConfig.AccountInfo();
                    account.accountNo = tr.getString(i, "1017");
                    account.fundAccount = tr.getString(i, "1077");
                    account.accountCode = tr.getString(i, "1186");
                    account.accountName = Functions.nonNull(tr.getString(i, "1187")).trim();
                    account.accountStatus = tr.getString(i, "1303");
                    account.fundBalance = tr.getString(i, "1079");
                    account.availableFunds = tr.getString(i, "1078");
                    account.accountType = tr.getString(i, "1028");
                    account.validAmount = tr.getString(i, "1413");
                    account.availableAmount = tr.getString(i, "1415");
                    account.frozenAmount = tr.getString(i, "1340");
                    account.totalAmount = tr.getString(i, "1339");
                    this.allAccounts.add(account);
                    if (account.accountType.equals("0")) {
                        this.RMBAccounts.add(account);
                        this.RMBAccountNames.add(account.accountName + "(" + account.accountNo + ")");
                        this.accountTypes.add(account.accountType);
                    } else if (account.accountType.equals("1")) {
                        this.HKDAccounts.add(account);
                        this.HKDAccountNames.add(account.accountName + "(" + account.accountNo + ")");
                        this.accountTypes.add(account.accountType);
                    } else if (account.accountType.equals("2")) {
                        this.USDAccounts.add(account);
                        this.USDAccountNames.add(account.accountName + "(" + account.accountNo + ")");
                        this.accountTypes.add(account.accountType);
                    }
                }
                // The last row whose isDefault() is true sets defaultType; for example, default
                // rows of types "1" and then "2" leave "2".
                boolean isDefault = false;
                String defaultType = "0";
                int totalaccountSize = this.allAccounts.size();
                for (int i2 = 0; i2 < totalaccountSize; i2++) {
                    BankConfig.AccountInfo account2 = this.allAccounts.get(i2);
                    if (account2.isDefault()) {
                        defaultType = account2.accountType;
                        isDefault = true;
                    }
                }
                // currencyNames is built in the same order as currencies, so one spinner position
                // indexes both.
                this.currencies.addAll(this.accountTypes);
                int currenciesSize = this.currencies.size();
                for (int i3 = 0; i3 < currenciesSize; i3++) {
                    this.currencyNames.add(TradeHelper.getCurrencyName(this.currencies.get(i3)));
                }
                if (isDefault) {
                    // move the default account's currency to the front
                    int currencySize = this.currencies.size();
                    // Code and name are swapped at the same positions so the two lists stay
                    // parallel; for example, currencies [0,2,1] with default "1" find j=2 and
                    // become [1,2,0]. If the default type is not among currencies, nothing moves.
                    int j = 0;
                    while (true) {
                        if (j < currencySize) {
                            if (this.currencies.get(j).equals(defaultType)) {
                                String tempCode = this.currencies.get(0);
                                this.currencies.set(0, this.currencies.get(j));
                                this.currencies.set(j, tempCode);
                                String tempCodeName = this.currencyNames.get(0);
                                this.currencyNames.set(0, this.currencyNames.get(j));
                                this.currencyNames.set(j, tempCodeName);
                                break;
                            }
                            j++;
                        } else {
                            break;
                        }
                    }
                    // The account spinners get the bucket of the default type, to match the
                    // currency now shown first; a type outside "0" to "2" leaves them empty.
                    if (defaultType.equals("0")) {
                        this.totalAccounts.addAll(this.RMBAccounts);
                        this.totalAccountNames.addAll(this.RMBAccountNames);
                    } else if (defaultType.equals("1")) {
                        this.totalAccounts.addAll(this.HKDAccounts);
                        this.totalAccountNames.addAll(this.HKDAccountNames);
                    } else if (defaultType.equals("2")) {
                        this.totalAccounts.addAll(this.USDAccounts);
                        this.totalAccountNames.addAll(this.USDAccountNames);
                    }
                } else {
                    // no default account: move currency "0" to the front
                    int currencySize2 = this.currencies.size();
                    // defauleIndex stays 0 when no "0" is present, so the swap changes nothing;
                    // for example, [2,0] finds index 1 and becomes [0,2].
                    int defauleIndex = 0;
                    for (int m = 0; m < currencySize2; m++) {
                        if (this.currencies.get(m).equals("0")) {
                            defauleIndex = m;
                        }
                    }
                    // currencies can be empty even with rows present, when every row has another
                    // type; the swap is skipped then.
                    if (currencySize2 > 0) {
                        String tempCode2 = this.currencies.get(0);
                        this.currencies.set(0, this.currencies.get(defauleIndex));
                        this.currencies.set(defauleIndex, tempCode2);
                        String tempCodeName2 = this.currencyNames.get(0);
                        this.currencyNames.set(0, this.currencyNames.get(defauleIndex));
                        this.currencyNames.set(defauleIndex, tempCodeName2);
                    }
                    // Type "0" accounts are loaded whatever is first; the bucket is empty when no
                    // type "0" rows came back.
                    this.totalAccounts.addAll(this.RMBAccounts);
                    this.totalAccountNames.addAll(this.RMBAccountNames);
                }
                // Adapters are notified first, so setValidFund reads the refilled list.
                refrushAdapter();
                setValidFund();
            }
            // A transfer reply: on success the first row's field 1208 is shown, otherwise field
            // 21009.
            if (request == this.request1) {
                TradeResult tradeResult = TradeResult.parse(recvData.data);
                if (tradeResult.isSuccess()) {
                    promptTrade(tradeResult.getString(0, "1208"), true);
                } else {
                    promptTrade(tradeResult.getString("21009"));
                }
            }
        }
    }

    /**
     * Tells all three spinners that their backing lists changed; call it after any in-place edit
     * of those lists.
     */
    final void refrushAdapter() {
        this.adapterIn.notifyDataSetChanged();
        this.adapterOut.notifyDataSetChanged();
        this.adapterCurrency.notifyDataSetChanged();
    }

    /**
     * Empties the shared account lists in place; callers refill them and then call refrushAdapter.
     */
    final void clear() {
        this.totalAccounts.removeAll(this.totalAccounts);
        this.totalAccountNames.removeAll(this.totalAccountNames);
    }

    /**
     * Clears the amount and password; called on a currency change and right after a transfer is
     * sent.
     */
    final void setEditTextNull() {
        this.etOutMoney.setText("");
        this.etPwd.setText("");
    }

    /**
     * Shows the out account's fund balance (1079) or available funds (1078), depending on
     * displayMode. If displayMode is any other value, or outIndex is past the list, the field is
     * left unchanged.
     */
    final void setValidFund() {
        int index = this.totalAccounts.size();
        if (this.outIndex < index) {
            BankConfig.AccountInfo account = this.totalAccounts.get(this.outIndex);
            if (BankConfig.displayMode.intValue() == 0) {
                this.etValidFund.setText(account.fundBalance);
            } else if (BankConfig.displayMode.intValue() == 1) {
                this.etValidFund.setText(account.availableFunds);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key code 4 gets special handling; every other key takes the default path.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        // While a transfer reply is pending (requestId 12094), the key is consumed and a prompt
        // tells the user to check the transfer query for the result.
        if (this.requestId != 12094) {
            return super.onKeyDown(keyCode, event);
        }
        promptTrade("委托请求已发送，请查看转账查询，确认是否成功提交", true);
        return false;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Header child tag 0 closes the screen; other tags do nothing, and false is returned
        // either way.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObj) {
        String title = getString(R.string.HZ_ZJDB);
        // Setting this screen as listener sends header clicks to OnChildClick.
        titleObj.style = 40;
        titleObj.title = title;
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // The header is refreshed after the base class applies the new look.
        this.header.refreshLookFace();
    }

    /**
     * One instance serves both the confirm and back buttons and dispatches on view id.
     */
    final class ClickListener implements View.OnClickListener {
        ClickListener() {
        }

        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_confirm) {
                int size = BankCapitalTransfer.this.totalAccountNames.size();
                // If either index is past the current list, the click does nothing and shows no
                // prompt.
                if (BankCapitalTransfer.this.outIndex < size && BankCapitalTransfer.this.inIndex < size) {
                    String fundPwd = BankCapitalTransfer.this.etPwd.getText().toString();
                    if (BankConfig.passwordRequired && fundPwd.length() == 0) {
                        BankCapitalTransfer.this.promptTrade("　　请输入资金密码。");
                    } else if (BankCapitalTransfer.this.etOutMoney.getText().toString().length() == 0) {
                        BankCapitalTransfer.this.promptTrade("　　请输入转出金额。");
                    } else {
                        // The currency name comes from the spinner position; the message lists the
                        // currency, both account labels and the amount.
                        BankCapitalTransfer.this.currencyName = BankCapitalTransfer.this.currencyNames.get(BankCapitalTransfer.this.spinnerCurrency.getSelectedItemPosition());
                        String msg = "币种:\t" + BankCapitalTransfer.this.currencyName + "\n转出账号:\t" + BankCapitalTransfer.this.totalAccountNames.get(BankCapitalTransfer.this.outIndex) + "\n转入账号:\t" + BankCapitalTransfer.this.totalAccountNames.get(BankCapitalTransfer.this.inIndex) + "\n转出金额:\t" + BankCapitalTransfer.this.etOutMoney.getText().toString();
                        ConfirmDialog2 confirmDialog = new ConfirmDialog2();
                        confirmDialog.setTitle(BankCapitalTransfer.this.getResources().getString(R.string.HZ_ZJDB));
                        confirmDialog.message = msg;
                        confirmDialog.setPositiveButton(BankCapitalTransfer.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                // Sizes are checked again when the user confirms, because a
                                // currency change or a new reply can refill the lists while the
                                // dialog is open; the currency code is re-read from the spinner.
                                int size = BankCapitalTransfer.this.totalAccounts.size();
                                if (BankCapitalTransfer.this.outIndex < size && BankCapitalTransfer.this.inIndex < size) {
                                    BankCapitalTransfer.this.currency = BankCapitalTransfer.this.currencies.get(BankCapitalTransfer.this.spinnerCurrency.getSelectedItemPosition());
                                    String outAccount = BankCapitalTransfer.this.totalAccounts.get(BankCapitalTransfer.this.outIndex).accountNo;
                                    String inAccount = BankCapitalTransfer.this.totalAccounts.get(BankCapitalTransfer.this.inIndex).accountNo;
                                    // requestId is set before sending so the back key warns until
                                    // the reply. The packet carries the out and in accountNo
                                    // values, the currency code, the amount text and the password
                                    // text.
                                    BankCapitalTransfer.this.requestId = 12094;
                                    TradeResult trResult = TradeHelper.newRequest("12094").put("1405", outAccount).put("1406", inAccount).put("1028", BankCapitalTransfer.this.currency).put("1192", BankCapitalTransfer.this.etOutMoney.getText().toString()).put("1031", BankCapitalTransfer.this.etPwd.getText().toString());
                                    BankCapitalTransfer.this.request1 = new RequestPacket(new PacketData[]{new PacketData(trResult.build())});
                                    BankCapitalTransfer.this.registRequestListener(BankCapitalTransfer.this.request1);
                                    BankCapitalTransfer.this.sendRequest(BankCapitalTransfer.this.request1, true);
                                    // The fields are cleared right after sending, before any
                                    // reply.
                                    BankCapitalTransfer.this.setEditTextNull();
                                }
                            }
                        });
                        // Cancel has no listener, so no transfer is sent.
                        confirmDialog.setNegativeButton(BankCapitalTransfer.this.getString(R.string.cancel), null);
                        confirmDialog.show(BankCapitalTransfer.this);
                    }
                }
            } else if (id == R.id.btn_back) {
                BankCapitalTransfer.this.finish();
            }
        }
    }
}
