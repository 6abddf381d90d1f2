/*
 * Runs an order-entry screen where the user keys in a six-digit stock code, an agreed deal number,
 * a counterparty seat and counterparty account, a quantity and a price, then submits the order as
 * a buy or a sell, chosen by the screen id passed in the launching intent. A complete code
 * triggers a stock-info trade request whose reply shows the name, selects the matching account,
 * sets price decimals and may fill a default price. That reply then starts quote requests for
 * static info and the live order book. A background PollThread, driven by flags the UI thread
 * sets, re-requests the quote about every 5 s and fetches the available count shortly after the
 * price is edited. The field currentRequest records which trade request is pending, and
 * netException and the back key both read it.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * The activity is the appropriateness flow listener: onResultText, onSuccessText and onError
 * receive the outcome of the check started from the confirm dialog. It is also the header's
 * child-click and title listener.
 */
public class OrderWithEachOtherEntrustNew extends DelegateBaseActivity implements AppropriatenessManager.FlowListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private LinearLayout buy1Layout;
    private LinearLayout buy2Layout;
    private LinearLayout buy3Layout;
    private LinearLayout sell1Layout;
    private LinearLayout sell2Layout;
    private LinearLayout sell3Layout;
    TextView xyText;
    TextView latestPriceText;
    TextView highPriceText;
    TextView lowPriceText;
    TextView buy1PriceText;
    TextView buy1NumText;
    TextView buy2PriceText;
    TextView buy2NumText;
    TextView buy3PriceText;
    TextView buy3NumText;
    TextView sell1PriceText;
    TextView sell1NumText;
    TextView sell2PriceText;
    TextView sell2NumText;
    TextView sell3PriceText;
    TextView sell3NumText;
    /**
     * Row of TradeHelper.accounts for the selected spinner entry; elements 0 and 1 are sent as
     * fields 1021 and 1019 in the available-count and entrust requests, and in the appropriateness
     * start call.
     */
    String[] barholdIDs;
    /**
     * Set from field 1021 of the stock-info reply; requestQuote reads it and prefixes the code
     * with "SO" when it is "9" or "10", so the quote can be requested only after a successful
     * stock-info reply.
     */
    private String accountType;
    BatchRequest batchRequest;
    private DzhHeader header;
    private String titleName;
    /**
     * Created and started in initData; the text watchers and reply handlers write its tick and
     * pending fields to schedule refreshes.
     */
    PollThread pollThread;
    /**
     * Decimal count from the static quote packet; formatPrice uses it to turn the integer prices
     * of the 2940 packet into text.
     */
    int quoteDecimals;
    /**
     * Previous close as a raw integer in quote units; getPriceColor compares each quote price with
     * it, and it is formatted as the second limit when a default price is built from the quote.
     */
    int prevClosePrice;
    String latestPrice;
    private RequestPacket availableRequest;
    /**
     * Screen id from the intent extras: 8 is handled as buy and 9 as sell throughout; any other
     * value gets the sell label, and no available-count request is sent.
     */
    int buySellBS;
    DropDownEditTextView barUserId;
    TextView stockNameText;
    EditText stockCodeEdit;
    EditText countEdit;
    TextView transferModeText;
    TextView tierText;
    EditText otherSeatEdit;
    EditText otherAccountEdit;
    EditText contractNumEdit;
    EditText priceEdit;
    private ImageView numReduceButton;
    private ImageView numAddButton;
    private ImageView priceReduceButton;
    private ImageView priceAddButton;
    EditText availableCountEdit;
    private TextView availableCountLabel;
    private TextView operateNumText;
    private Button operateButton;
    private Button clearButton;
    private LinearLayout availableCountLayout;
    private LinearLayout latestLayout;
    private LinearLayout highLayout;
    private LinearLayout lowLayout;
    private final int fixedValue = 1;
    String stockCode = "";
    private String upLimitPrice = "";
    /**
     * Code and account passed in through the intent; the code is filled in at the end of init, and
     * the account overrides the automatic account choice in the stock-info reply.
     */
    private String initialCode = null;
    private String initialAccount = null;
    String actionName = "";
    /**
     * Id of the trade request in flight (11102 stock info, 12124 available count, 12526 entrust)
     * or -1 for none; netException picks its message from it, and onKeyDown blocks back while it
     * is 12526.
     */
    private int currentRequest = -1;
    /**
     * Number of decimals the price step buttons use: 3 gives steps of 0.001, any other value steps
     * of 0.01. It comes from field 3801 of the stock-info reply, or from the quote when
     * useQuotePrice is set.
     */
    int priceDecimals = 2;
    private String noteText = "";
    private String remarkText = "";
    /**
     * True once a 2939 static packet has been parsed for the current code, after which
     * requestQuote asks only for the 2940 dynamic packet; a code reset clears it.
     */
    boolean staticInfoLoaded = false;
    /**
     * Set only for broker id 8661; when true, price decimals and the default price come from the
     * quote packets instead of the stock-info trade reply.
     */
    private boolean useQuotePrice = false;
    /**
     * True until a default price has been written for the current code; both reply handlers clear
     * it after filling the price, and a code reset sets it again. While true, a price edit
     * requests the available count at once instead of through the poll thread.
     */
    boolean needDefaultPrice = true;
    /**
     * handleResponse tells trade replies apart by comparing the reply's request with these three
     * fields by identity, so each new request must be stored here before it is sent.
     */
    private RequestPacket stockInfoRequest = null;
    private RequestPacket entrustRequest = null;
    /**
     * Volatile because the UI thread writes it (initData, onDestroy) while the poll thread reads
     * it on every loop. It starts true so initData starts the thread only once.
     */
    private volatile boolean pollStopped = true;

    /* Periodically refreshes the available count and the quote while the screen is alive. */
    final class PollThread extends Thread {
        /**
         * The UI thread writes these four fields and the poll thread reads them. A pending flag
         * arms a refresh, and its tick counter measures the time since it was armed.
         */
        public int availableTicks = 0;
        public boolean availablePending = false;
        public int quoteTicks = 0;
        public boolean quotePending = false;

        PollThread() {
        }

        @Override
        public final void run() {
            // One tick is 500 ms. The available count is fetched 4 ticks (about 2 s) after its
            // counter was reset. The quote is refetched every 10 ticks (about 5 s). Both checks
            // are at-least, so a reset lost to a concurrent increment cannot stop them.
            while (!OrderWithEachOtherEntrustNew.this.pollStopped) {
                if (this.availablePending && this.availableTicks >= 4) {
                    OrderWithEachOtherEntrustNew.this.requestAvailableCount();
                }
                if (this.quotePending && this.quoteTicks >= 10) {
                    OrderWithEachOtherEntrustNew.this.requestQuote();
                }
                // An interrupt only logs and the loop goes on; only pollStopped ends the thread,
                // so after onDestroy it exits within about one 500 ms sleep.
                try {
                    sleep(500L);
                } catch (InterruptedException e) {
                    Functions.logError();
                }
                // The counters keep growing while nothing is pending; they matter only once a
                // pending flag is set, and the setters zero them at the same time.
                this.availableTicks++;
                this.quoteTicks++;
            }
        }
    }

    /**
     * Binds every view, wires the listeners, and only then calls initData and clearInput. That
     * order matters because clearInput sets the code field, which fires the code watcher, and that
     * watcher writes pollThread.quotePending, so the thread must already exist.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.order_eachother_layout_new);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.stockNameText = (TextView) findViewById(R.id.stock_name_text);
        this.barUserId = (DropDownEditTextView) findViewById(R.id.account_spinner1);
        this.availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
        this.availableCountLabel = (TextView) findViewById(R.id.tv_ava_count_name);
        this.availableCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);
        this.stockCodeEdit = (EditText) findViewById(R.id.stock_code_et);
        this.transferModeText = (TextView) findViewById(R.id.tv_zrfs);
        this.tierText = (TextView) findViewById(R.id.tv_cj);
        this.countEdit = (EditText) findViewById(R.id.stock_operate_et);
        this.priceEdit = (EditText) findViewById(R.id.price_et);
        this.numReduceButton = (ImageView) findViewById(R.id.num_reduce_btn);
        this.numAddButton = (ImageView) findViewById(R.id.num_add_btn);
        this.priceReduceButton = (ImageView) findViewById(R.id.price_reduce_btn);
        this.priceAddButton = (ImageView) findViewById(R.id.price_add_btn);
        this.contractNumEdit = (EditText) findViewById(R.id.contract_num_et);
        this.otherSeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
        this.otherAccountEdit = (EditText) findViewById(R.id.other_account_et);
        this.operateNumText = (TextView) findViewById(R.id.operate_num_text);
        this.operateButton = (Button) findViewById(R.id.operate_btn);
        this.clearButton = (Button) findViewById(R.id.clear_btn);
        this.xyText = (TextView) findViewById(R.id.tv_xy);
        this.latestPriceText = (TextView) findViewById(R.id.tv_zj);
        this.highPriceText = (TextView) findViewById(R.id.tv_zg);
        this.lowPriceText = (TextView) findViewById(R.id.tv_zd);
        this.buy1PriceText = (TextView) findViewById(R.id.tv_buy1_price);
        this.buy1NumText = (TextView) findViewById(R.id.tv_buy1_num);
        this.buy2PriceText = (TextView) findViewById(R.id.tv_buy2_price);
        this.buy2NumText = (TextView) findViewById(R.id.tv_buy2_num);
        this.buy3PriceText = (TextView) findViewById(R.id.tv_buy3_price);
        this.buy3NumText = (TextView) findViewById(R.id.tv_buy3_num);
        this.sell1PriceText = (TextView) findViewById(R.id.tv_sell1_price);
        this.sell1NumText = (TextView) findViewById(R.id.tv_sell1_num);
        this.sell2PriceText = (TextView) findViewById(R.id.tv_sell2_price);
        this.sell2NumText = (TextView) findViewById(R.id.tv_sell2_num);
        this.sell3PriceText = (TextView) findViewById(R.id.tv_sell3_price);
        this.sell3NumText = (TextView) findViewById(R.id.tv_sell3_num);
        this.latestLayout = (LinearLayout) findViewById(R.id.ll_zj);
        this.highLayout = (LinearLayout) findViewById(R.id.ll_zg);
        this.lowLayout = (LinearLayout) findViewById(R.id.ll_zd);
        this.buy1Layout = (LinearLayout) findViewById(R.id.ll_buy1);
        this.buy2Layout = (LinearLayout) findViewById(R.id.ll_buy2);
        this.buy3Layout = (LinearLayout) findViewById(R.id.ll_buy3);
        this.sell1Layout = (LinearLayout) findViewById(R.id.ll_sell1);
        this.sell2Layout = (LinearLayout) findViewById(R.id.ll_sell2);
        this.sell3Layout = (LinearLayout) findViewById(R.id.ll_sell3);
        // Clearing empties the code, seat, account and deal number fields; emptying the code also
        // runs the reset branch of the code watcher.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                OrderWithEachOtherEntrustNew.this.clearInput();
            }
        });
        this.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                // All five fields must be non-empty before anything else is checked; the price is
                // not required here.
                if (OrderWithEachOtherEntrustNew.this.stockCodeEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.contractNumEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.countEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.otherSeatEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.otherAccountEdit.getText().length() == 0) {
                    OrderWithEachOtherEntrustNew.this.showShortToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
                } else if (OrderWithEachOtherEntrustNew.this.stockCodeEdit.getText().length() != 6) {
                    OrderWithEachOtherEntrustNew.this.showShortToast("　　股票代码须为完整 6 位。");
                } else {
                    // The confirm text lists the selected account entry, name, code, count and
                    // price exactly as they are displayed; only the positive button sends
                    // anything.
                    String message = "股东账号:" + OrderWithEachOtherEntrustNew.this.barUserId.getCurrentItem().toString() + "\n";
                    message = message + "股票名称:" + OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString() + "\n";
                    message = message + "股票代码:" + OrderWithEachOtherEntrustNew.this.stockCodeEdit.getText().toString() + "\n";
                    message = message + "委托数量:" + OrderWithEachOtherEntrustNew.this.countEdit.getText().toString() + "\n";
                    message = message + "委托价格:" + OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString() + "\n";
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle(OrderWithEachOtherEntrustNew.this.actionName + "确认");
                    dialog.message = message;
                    dialog.setPositiveButton(OrderWithEachOtherEntrustNew.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            // Only buys (screen id 8) go through the appropriateness check, and
                            // only when it is enabled. The order is then sent from onResultText
                            // with the token the check returns, not from here.
                            if (OrderWithEachOtherEntrustNew.this.buySellBS == 8 && AppUtil.isAppropriatenessEnabled()) {
                                // The account is read again at confirm time, so a spinner change
                                // made after the form was filled is respected.
                                OrderWithEachOtherEntrustNew.this.barholdIDs = OrderWithEachOtherEntrustNew.this.getSelectedAccount();
                                AppropriatenessManager.getInstance().reset();
                                AppropriatenessManager.getInstance().start(OrderWithEachOtherEntrustNew.this, OrderWithEachOtherEntrustNew.this, OrderWithEachOtherEntrustNew.this.stockCodeEdit.getText().toString(), OrderWithEachOtherEntrustNew.this.barholdIDs[0], OrderWithEachOtherEntrustNew.this.barholdIDs[1], "11", "28", "0");
                                return;
                            }
                            // Sells, and buys with the check disabled, are sent at once with no
                            // token, so field 6225 is left out of the entrust request.
                            OrderWithEachOtherEntrustNew.this.sendEntrust(null);
                        }
                    });
                    dialog.setNegativeButton(OrderWithEachOtherEntrustNew.this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                        }
                    });
                    dialog.show(OrderWithEachOtherEntrustNew.this);
                }
            }
        });
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // With a name loaded and a non-empty price, the first branch requests the
                // available count at once while no default price has been set yet. Later buy-side
                // edits go to the poll thread instead. Example: typing "10.5" sets the tick
                // counter to 0 on each key, so one request goes out about 2 s after the last key.
                // Sell-side edits after the default price do not refresh the count.
                if (OrderWithEachOtherEntrustNew.this.needDefaultPrice && s.length() > 0 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().length() > 0) {
                    OrderWithEachOtherEntrustNew.this.requestAvailableCount();
                } else if (OrderWithEachOtherEntrustNew.this.buySellBS == 8 && s.length() > 0 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().length() > 0) {
                    OrderWithEachOtherEntrustNew.this.pollThread.availableTicks = 0;
                    OrderWithEachOtherEntrustNew.this.pollThread.availablePending = true;
                }
            }
        });
        this.numReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The step buttons act only when a full code has a loaded name and the count field
                // is not empty.
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().equals("") && OrderWithEachOtherEntrustNew.this.countEdit.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.countEdit.getText().toString().equals("")) {
                    int amount = NumberUtils.parseInt(OrderWithEachOtherEntrustNew.this.countEdit.getText().toString());
                    // Codes starting with 83, 43, 82 or 87 change the count in steps of 1000; all
                    // others in steps of 100.
                    if (OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("83") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("43") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("82") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("87")) {
                        // The step is subtracted only when the count is at least one step, so the
                        // count never goes below zero; for example, 1500 becomes 500 and 800 stays
                        // at 800 for a 1000-step code.
                        if (amount >= 1000) {
                            OrderWithEachOtherEntrustNew.this.countEdit.setText("" + (amount - 1000));
                        }
                    } else if (amount >= 100) {
                        // With a 100 step, 250 becomes 150 and 50 is left as it is.
                        OrderWithEachOtherEntrustNew.this.countEdit.setText("" + (amount - 100));
                    }
                }
            }
        });
        this.numAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Adding needs a full code and a loaded name, but an empty count is allowed: it
                // starts at one step.
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().equals("")) {
                    if (OrderWithEachOtherEntrustNew.this.countEdit.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.countEdit.getText().toString().equals("")) {
                        int amount = NumberUtils.parseInt(OrderWithEachOtherEntrustNew.this.countEdit.getText().toString());
                        if (OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("83") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("43") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("82") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("87")) {
                            // The text is parsed with NumberUtils.parseInt before the step is
                            // added; for example, "300" becomes "400" for a 100-step code.
                            OrderWithEachOtherEntrustNew.this.countEdit.setText("" + (amount + 1000));
                            return;
                        } else {
                            OrderWithEachOtherEntrustNew.this.countEdit.setText("" + (amount + 100));
                            return;
                        }
                    } else if (OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("83") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("43") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("82") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("87")) {
                        OrderWithEachOtherEntrustNew.this.countEdit.setText("1000");
                    } else {
                        OrderWithEachOtherEntrustNew.this.countEdit.setText("100");
                    }
                }
            }
        });
        this.priceReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Requires a full code, a loaded name and a non-empty price; the step only applies
                // when the parsed price is above zero.
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().equals("") && OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString().equals("")) {
                    double price = NumberUtils.parseDouble(OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString());
                    if (price > 0.0d) {
                        // The step and format follow priceDecimals: 3 decimals subtract 0.001 and
                        // format as "0.000", so "1.250" becomes "1.249"; any other value subtracts
                        // 0.01 with two decimals, so "10.00" becomes "9.99".
                        switch (OrderWithEachOtherEntrustNew.this.priceDecimals) {
                            case 2:
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(NumberUtils.format(price - 0.01d, "0.00"));
                                return;
                            case 3:
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(NumberUtils.format(price - 0.001d, "0.000"));
                                return;
                            default:
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(NumberUtils.format(price - 0.01d, "0.00"));
                                return;
                        }
                    }
                }
            }
        });
        this.priceAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().equals("")) {
                    if (OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString().equals("")) {
                        double price = NumberUtils.parseDouble(OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString());
                        // Same decimal rule as the minus button: "10.00" becomes "10.01" with 2
                        // decimals, and "1.250" becomes "1.251" with 3.
                        switch (OrderWithEachOtherEntrustNew.this.priceDecimals) {
                            case 2:
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(NumberUtils.format(0.01d + price, "0.00"));
                                return;
                            case 3:
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(NumberUtils.format(0.001d + price, "0.000"));
                                return;
                            default:
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(NumberUtils.format(price + 0.01d, "0.00"));
                                return;
                        }
                    }
                    // Reached only when the price field is empty; the price then starts at 0.01
                    // whatever priceDecimals is.
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText("0.01");
                }
            }
        });
        // Limiting input to 6 characters makes length 6 the only complete state the watcher below
        // has to detect.
        this.stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete code is stored in stockCode and the stock-info request is sent; the
                // keyboard is hidden because no more code input is expected.
                if (s.length() == 6) {
                    OrderWithEachOtherEntrustNew.this.stockCode = s.toString();
                    OrderWithEachOtherEntrustNew.this.requestStockInfo();
                    ((InputMethodManager) OrderWithEachOtherEntrustNew.this.getSystemService("input_method")).hideSoftInputFromWindow(OrderWithEachOtherEntrustNew.this.stockCodeEdit.getWindowToken(), 0);
                    return;
                }
                // Incomplete code: reset the form and the quote panel
                OrderWithEachOtherEntrustNew.this.stockCode = "";
                OrderWithEachOtherEntrustNew.this.stockNameText.setText("");
                OrderWithEachOtherEntrustNew.this.priceEdit.setText("");
                OrderWithEachOtherEntrustNew.this.countEdit.setText("");
                // Clearing staticInfoLoaded makes the next requestQuote ask for the 2939 static
                // packet again for the new code.
                OrderWithEachOtherEntrustNew.this.staticInfoLoaded = false;
                OrderWithEachOtherEntrustNew.this.latestPrice = null;
                OrderWithEachOtherEntrustNew.this.quoteDecimals = 0;
                OrderWithEachOtherEntrustNew.this.prevClosePrice = 0;
                OrderWithEachOtherEntrustNew.this.availableCountEdit.setText("");
                // Setting needDefaultPrice again lets the next code get its own default price;
                // clearing quotePending stops the poll thread refreshing the quote of the old
                // code.
                OrderWithEachOtherEntrustNew.this.needDefaultPrice = true;
                OrderWithEachOtherEntrustNew.this.pollThread.quotePending = false;
                OrderWithEachOtherEntrustNew.this.transferModeText.setText("");
                OrderWithEachOtherEntrustNew.this.tierText.setText("");
                OrderWithEachOtherEntrustNew.this.latestPriceText.setText("--");
                // -7829368 is the value of Color.GRAY, the same neutral color getPriceColor
                // returns for a price equal to the previous close.
                OrderWithEachOtherEntrustNew.this.latestPriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.xyText.setText("--");
                OrderWithEachOtherEntrustNew.this.xyText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.highPriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.highPriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.lowPriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.lowPriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.buy1PriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.buy1PriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.buy1NumText.setText("--");
                OrderWithEachOtherEntrustNew.this.buy2PriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.buy2PriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.buy2NumText.setText("--");
                OrderWithEachOtherEntrustNew.this.buy3PriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.buy3PriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.buy3NumText.setText("--");
                OrderWithEachOtherEntrustNew.this.sell1PriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.sell1PriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.sell1NumText.setText("--");
                OrderWithEachOtherEntrustNew.this.sell2PriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.sell2PriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.sell2NumText.setText("--");
                OrderWithEachOtherEntrustNew.this.sell3PriceText.setText("--");
                OrderWithEachOtherEntrustNew.this.sell3PriceText.setTextColor(-7829368);
                OrderWithEachOtherEntrustNew.this.sell3NumText.setText("--");
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Tapping the latest, high or low row, or any of the three buy or sell rows, copies that
        // row's price text into the price field. Rows that show "--" or nothing are ignored, and
        // the copy fires the price watcher like typing does.
        this.latestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.latestPriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.latestPriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.latestPriceText.getText().toString());
                }
            }
        });
        this.highLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.highPriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.highPriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.highPriceText.getText().toString());
                }
            }
        });
        this.lowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.lowPriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.lowPriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.lowPriceText.getText().toString());
                }
            }
        });
        this.buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.buy1PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.buy1PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.buy1PriceText.getText().toString());
                }
            }
        });
        this.buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.buy2PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.buy2PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.buy2PriceText.getText().toString());
                }
            }
        });
        this.buy3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.buy3PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.buy3PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.buy3PriceText.getText().toString());
                }
            }
        });
        this.sell1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.sell1PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.sell1PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.sell1PriceText.getText().toString());
                }
            }
        });
        this.sell2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.sell2PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.sell2PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.sell2PriceText.getText().toString());
                }
            }
        });
        this.sell3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.sell3PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.sell3PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.sell3PriceText.getText().toString());
                }
            }
        });
        // initData must run first: it creates pollThread, reads the intent extras and fills the
        // account spinner, which later steps need.
        initData();
        clearInput();
        // A code passed in the intent is filled in and its stock info is requested; the explicit
        // call sets stockCode itself and does not rely on the watcher.
        if (this.initialCode != null) {
            this.stockCodeEdit.setText(this.initialCode);
            this.stockCode = this.initialCode;
            requestStockInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning to this screen while the appropriateness manager still belongs to it and
        // has been confirmed, its status is sent again so the flow can deliver its result to this
        // listener.
        if (AppUtil.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isSameListener(this) && AppropriatenessManager.getInstance().confirmed) {
            AppropriatenessManager.getInstance().dispatchStatus();
        }
    }

    /**
     * Reads the launch extras, starts the poll thread, fills the account spinner and sets the
     * action labels and button style from the buy or sell screen id.
     */
    private void initData() {
        if (AppUtil.getBrokerId() == 8661) {
            this.useQuotePrice = true;
        }
        // The thread is started before pollStopped is set to false; its loop reads that flag, so
        // the flag decides whether the loop keeps running.
        this.pollThread = new PollThread();
        if (this.pollStopped) {
            this.pollThread.start();
            this.pollStopped = false;
        }
        Bundle bundle = getIntent().getExtras();
        // getExtras is used with no null check, so this screen must be launched with extras
        // holding screenId, and optionally scode, saccount and name.
        this.buySellBS = bundle.getInt("screenId");
        this.initialCode = bundle.getString("scode");
        this.initialAccount = bundle.getString("saccount");
        this.titleName = bundle.getString("name");
        this.actionName = this.buySellBS == 8 ? "买入" : "卖出";
        this.operateNumText.setText(this.actionName + "数量");
        this.header.setListeners(this, this);
        // Spinner entry i is built from TradeHelper.accounts[i], market name of element 0 plus
        // element 1, so a spinner position indexes the same accounts row, which getSelectedAccount
        // relies on.
        ArrayList arrayList = new ArrayList();
        if (TradeHelper.accounts != null) {
            for (int i = 0; i < TradeHelper.accounts.length; i++) {
                arrayList.add(TradeHelper.getMarketName(TradeHelper.accounts[i][0]) + " " + TradeHelper.accounts[i][1]);
            }
        }
        this.barUserId.setVisibility(View.VISIBLE);
        this.barUserId.setEditable(false);
        // The spinner cannot be typed into; it starts at entry 0 until a stock-info reply or the
        // initial account picks another row.
        this.barUserId.setData(arrayList, 0, true);
        if (this.actionName != null) {
            this.operateButton.setText(this.actionName);
        }
        if (this.buySellBS == 8) {
            this.operateButton.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            this.operateButton.setBackgroundResource(R.drawable.wt_button_sell);
        }
        // The available-count row shows only for screen ids 8 and 9, the same two ids for which
        // requestAvailableCount sends a request.
        if (this.buySellBS == 8) {
            this.availableCountLayout.setVisibility(View.VISIBLE);
            this.availableCountLabel.setText("可买数量");
        } else if (this.buySellBS == 9) {
            this.availableCountLayout.setVisibility(View.VISIBLE);
            this.availableCountLabel.setText("可卖数量");
        }
    }

    /**
     * Appropriateness callback on success: any text is shown as a prompt, and the form is cleared
     * either way.
     */
    @Override
    public final void onSuccessText(String stringText) {
        if (stringText != null) {
            promptTrade(stringText);
        }
        clearInput();
    }

    /**
     * Appropriateness callback when the check itself fails: a prompt is shown and no order is
     * sent.
     */
    @Override
    public final void onError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    /**
     * Appropriateness callback with a result token: the order is sent with that token in field
     * 6225.
     */
    @Override
    public final void onResultText(String token) {
        sendEntrust(token);
    }

    /**
     * Leaves count and price as they are, but emptying the code runs the code watcher's reset,
     * which also clears the name, price, count, available count and quote panel.
     */
    final void clearInput() {
        this.stockCodeEdit.setText("");
        this.otherSeatEdit.setText("");
        this.otherAccountEdit.setText("");
        this.contractNumEdit.setText("");
    }

    /**
     * Returns the accounts row at the spinner position. An empty accounts array gives three empty
     * strings, so callers can read elements 0 and 1 without an index check.
     */
    final String[] getSelectedAccount() {
        int barSelItem = this.barUserId.getSelectedItemPosition();
        if (TradeHelper.accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeHelper.accounts[barSelItem];
    }

    /**
     * Sends trade request 11102 with field 1003 set to "0" and field 1036 set to the code; the
     * reply is handled in handleResponse under stockInfoRequest.
     */
    public final void requestStockInfo() {
        if (this.stockCode == null) {
            return;
        }
        // Recorded before sending so netException can show the network message for this request.
        this.currentRequest = 11102;
        TradeResult tr = TradeHelper.newRequest("11102").put("1003", "0").put("1036", this.stockCode);
        PacketData[] datas = {new PacketData(tr.build())};
        this.stockInfoRequest = new RequestPacket(datas);
        registRequestListener(this.stockInfoRequest);
        sendRequest(this.stockInfoRequest, false);
    }

    /**
     * Called both from the stock-info reply on the UI thread and from the poll thread; it does
     * nothing unless logged in.
     */
    public final void requestQuote() {
        if (TradeHelper.isLoggedIn() && this.stockCode != null) {
            String scode = this.stockCode;
            // accountType must already be set by a stock-info reply; for types "9" and "10" the
            // code sent to the quote service gets the "SO" prefix, so code 123456 is sent as
            // "SO123456".
            if (this.accountType.trim().equals("9") || this.accountType.trim().equals("10")) {
                scode = "SO" + scode;
            }
            // The first request for a code asks for both the 2939 static and the 2940 dynamic
            // packet in one batch; once static info has been parsed, only 2940 is requested.
            if (!this.staticInfoLoaded) {
                RequestPacket2[] packets = {new RequestPacket2(2939), new RequestPacket2(2940)};
                packets[0].writeString(scode);
                packets[1].writeString(scode);
                this.batchRequest = new BatchRequest(packets);
            } else {
                RequestPacket2[] packets2 = {new RequestPacket2(2940)};
                packets2[0].writeString(scode);
                this.batchRequest = new BatchRequest(packets2);
            }
            registRequestListener(this.batchRequest);
            sendRequest(this.batchRequest, false);
            // Zeroing quoteTicks makes the next automatic refresh come about 10 ticks, around 5 s,
            // after this request.
            this.pollThread.quoteTicks = 0;
        }
    }

    /**
     * Sends trade request 12124 for the selected account and current code, with the price field's
     * text as field 1041, or an empty string when the field is empty.
     */
    public final void requestAvailableCount() {
        this.barholdIDs = getSelectedAccount();
        // Requires a full six-character code; the price may be empty.
        if (this.stockCode != null && this.stockCode.length() == 6 && this.barholdIDs != null) {
            this.currentRequest = 12124;
            String price = "";
            // The pending flag is cleared before sending, so the poll thread does not fire the
            // same request again on its next tick.
            this.pollThread.availablePending = false;
            if (this.priceEdit.getText().toString().length() > 0) {
                price = this.priceEdit.getText().toString();
            }
            String bs = "";
            // Buy and sell use different values in field 1026; any other screen id returns here
            // without sending.
            if (this.buySellBS == 8) {
                bs = "78";
            } else if (this.buySellBS == 9) {
                bs = "79";
            } else {
                return;
            }
            TradeResult tr = TradeHelper.newRequest("12124").put("1026", bs).put("1021", this.barholdIDs[0]).put("1019", this.barholdIDs[1]).put("1036", this.stockCode).put("1041", price);
            PacketData[] datas = {new PacketData(tr.build())};
            this.availableRequest = new RequestPacket(datas);
            registRequestListener(this.availableRequest);
            sendRequest(this.availableRequest, false);
        }
    }

    /**
     * Builds and sends trade request 12526 from the form fields as they are at this moment, then
     * clears the form; token is the appropriateness result or null.
     */
    public final void sendEntrust(String token) {
        // Recorded first so the back key is blocked and a timeout gives the check-today's-orders
        // prompt until the reply comes.
        this.currentRequest = 12526;
        this.barholdIDs = getSelectedAccount();
        String scode = this.stockCodeEdit.getText().toString();
        String price = this.priceEdit.getText().toString();
        String count = this.countEdit.getText().toString();
        String bs = "";
        // Field 1026 is "89" for buy and "90" for sell; for any other screen id it stays empty.
        switch (this.buySellBS) {
            case 8:
                bs = "89";
                break;
            case 9:
                bs = "90";
                break;
        }
        // Fields 2325 and 1024 are always sent empty; the seat, deal number and counterparty
        // account go out exactly as typed.
        TradeResult tr = TradeHelper.newRequest("12526").put("1026", bs).put("1021", this.barholdIDs[0]).put("1019", this.barholdIDs[1]).put("1036", scode).put("1041", price).put("1040", count).put("1059", this.otherSeatEdit.getText().toString()).put("1347", this.contractNumEdit.getText().toString()).put("2324", this.otherAccountEdit.getText().toString()).put("2325", "").put("1024", "");
        // Field 6225 is added only when the appropriateness flow returned a token.
        if (token != null) {
            tr.put("6225", token);
        }
        PacketData[] datas = {new PacketData(tr.build())};
        this.entrustRequest = new RequestPacket(datas);
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, true);
        // The form is cleared right after sending, and again when the reply comes back.
        clearInput();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The pending id is cleared before anything else, except for quote replies. This
        // re-enables the back key and stops netException from reporting a request that did answer.
        if (!(response instanceof ResponsePacket)) {
            this.currentRequest = -1;
        }
        // The base handler runs before this screen's own parsing, for every reply.
        super.handleResponse(request, response);
        if (response != null) {
            if (response instanceof ResponsePacket) {
                ResponsePacket rspPacket = (ResponsePacket) response;
                ResponsePacket.ResponseBody packet = rspPacket.body;
                if (packet != null) {
                    // 2939 is the static quote packet. Each value is read in a fixed order, and
                    // the reads whose results are thrown away must stay so the later fields land
                    // at the right offsets.
                    if (packet.type == 2939) {
                        // Static stock info: name, decimals, previous close, tier, flags and trading mode
                        byte[] data = packet.data;
                        if (data != null && data.length > 0) {
                            PacketReader r = new PacketReader(data);
                            r.readString();
                            String name = r.readString();
                            r.readByte();
                            this.quoteDecimals = r.readByte();
                            r.readInt();
                            this.prevClosePrice = r.readShort();
                            r.readShort();
                            r.readShort();
                            r.readShort();
                            r.readShort();
                            r.readShort();
                            r.readByte();
                            r.readShort();
                            int tier = r.readByte();
                            int flags = r.readInt();
                            r.readShort();
                            r.readString();
                            r.readInt();
                            int mode = r.readByte();
                            r.close();
                            // A tier other than 1 or 2 leaves the tier text as it was, and the
                            // yes/no field is set only for those two tiers.
                            if (tier == 1) {
                                this.tierText.setText("基础层");
                            } else if (tier == 2) {
                                this.tierText.setText("创新层");
                            }
                            // Any mode value not listed leaves the transfer-mode text as it was.
                            if (mode == 84) {
                                this.transferModeText.setText("协议");
                            } else if (mode == 77) {
                                this.transferModeText.setText("做市");
                            } else if (mode == 66) {
                                this.transferModeText.setText("集合竞价+连续竞价");
                            } else if (mode == 67) {
                                this.transferModeText.setText("集合竞价");
                            } else if (mode == 48) {
                                this.transferModeText.setText("其他");
                            }
                            if (tier == 1 || tier == 2) {
                                // Bit 13 of the flags decides the yes/no shown in the xy field
                                boolean flagSet = ((flags >>> 13) & 1) == 1;
                                this.xyText.setText(flagSet ? "是" : "否");
                            }
                            this.stockNameText.setText(name);
                            // With useQuotePrice the step buttons use the quote's decimals;
                            // otherwise priceDecimals comes from the stock-info reply.
                            if (this.useQuotePrice) {
                                this.priceDecimals = this.quoteDecimals;
                            }
                            // From now on requestQuote asks only for the dynamic 2940 packet for
                            // this code.
                            this.staticInfoLoaded = true;
                        }
                        return;
                    }
                    if (packet.type == 2940) {
                        // Dynamic quote: latest, high, low and the order book
                        byte[] data = packet.data;
                        if (data != null && data.length > 0) {
                            PacketReader reader = new PacketReader(data);
                            // The first byte decides the layout: when it is 1, three extra shorts
                            // follow the fixed fields and are skipped to stay aligned.
                            int supportedLevel = reader.readByte();
                            int zxj = reader.readShort();
                            reader.readShort();
                            int zgjg = reader.readShort();
                            int zdjg = reader.readShort();
                            reader.readShort();
                            reader.readShort();
                            reader.readShort();
                            reader.readShort();
                            reader.readShort();
                            if (supportedLevel == 1) {
                                reader.readShort();
                                reader.readShort();
                                reader.readShort();
                            }
                            reader.readInt();
                            // Number of order-book entries that follow; each is a price and a
                            // volume, both read as shorts.
                            int vol = reader.readInt();
                            // Each book entry carries a price and a volume, so it can never outgrow the packet
                            if (vol < 0 || vol > data.length / 4) {
                                return;
                            }
                            String[] prices = new String[vol];
                            String[] volumes = new String[vol];
                            int[] colors = new int[vol];
                            // Each price is formatted with quoteDecimals and colored against
                            // prevClosePrice, so a 2939 packet must have been parsed first for
                            // both to be right.
                            for (int i = 0; i < vol; i++) {
                                int priceValue = reader.readShort();
                                int volumeValue = reader.readShort();
                                prices[i] = formatPrice(priceValue, this.quoteDecimals);
                                volumes[i] = String.valueOf(volumeValue);
                                colors[i] = getPriceColor(priceValue, this.prevClosePrice);
                            }
                            reader.close();
                            // Example with vol = 10: sell1, sell2 and sell3 take entries 4, 3 and
                            // 2, and buy1, buy2 and buy3 take entries 5, 6 and 7. Only the first
                            // three levels are shown, and with vol below 6 the deeper rows keep
                            // their old text.
                            if (this.stockCode != null) {
                                // First half of the book is the sell side (worst first), second half the buy side
                                for (int i2 = 0; i2 < vol / 2; i2++) {
                                    switch (i2) {
                                        case 0:
                                            this.sell1PriceText.setText(prices[(vol / 2) - 1]);
                                            this.sell1NumText.setText(volumes[(vol / 2) - 1]);
                                            this.sell1PriceText.setTextColor(colors[(vol / 2) - 1]);
                                            this.buy1PriceText.setText(prices[vol / 2]);
                                            this.buy1NumText.setText(volumes[vol / 2]);
                                            this.buy1PriceText.setTextColor(colors[vol / 2]);
                                            break;
                                        case 1:
                                            this.sell2PriceText.setText(prices[((vol / 2) - 1) - i2]);
                                            this.sell2NumText.setText(volumes[((vol / 2) - 1) - i2]);
                                            this.sell2PriceText.setTextColor(colors[((vol / 2) - 1) - i2]);
                                            this.buy2PriceText.setText(prices[(vol / 2) + i2]);
                                            this.buy2NumText.setText(volumes[(vol / 2) + i2]);
                                            this.buy2PriceText.setTextColor(colors[(vol / 2) + i2]);
                                            break;
                                        case 2:
                                            this.sell3PriceText.setText(prices[((vol / 2) - 1) - i2]);
                                            this.sell3NumText.setText(volumes[((vol / 2) - 1) - i2]);
                                            this.sell3PriceText.setTextColor(colors[((vol / 2) - 1) - i2]);
                                            this.buy3PriceText.setText(prices[(vol / 2) + i2]);
                                            this.buy3NumText.setText(volumes[(vol / 2) + i2]);
                                            this.buy3PriceText.setTextColor(colors[(vol / 2) + i2]);
                                            break;
                                    }
                                }
                                // The latest price text is kept in latestPrice and is also used as
                                // the upper value when a default price is built below.
                                this.latestPrice = formatPrice(zxj, this.quoteDecimals);
                                this.latestPriceText.setText(this.latestPrice);
                                this.latestPriceText.setTextColor(getPriceColor(zxj, this.prevClosePrice));
                                this.highPriceText.setText(formatPrice(zgjg, this.quoteDecimals));
                                this.highPriceText.setTextColor(getPriceColor(zgjg, this.prevClosePrice));
                                this.lowPriceText.setText(formatPrice(zdjg, this.quoteDecimals));
                                this.lowPriceText.setTextColor(getPriceColor(zdjg, this.prevClosePrice));
                                // The quote fills the price only for useQuotePrice, while no
                                // default has been set and the field is empty. The latest price
                                // and the formatted previous close are passed as the two limits,
                                // and needDefaultPrice is cleared so this happens once per code.
                                if (this.needDefaultPrice && this.useQuotePrice && this.priceEdit.getText().toString().length() == 0) {
                                    this.upLimitPrice = this.latestPrice;
                                    String price = TradeHelper.getDefaultPrice(this.actionName, "", "", this.upLimitPrice, formatPrice(this.prevClosePrice, this.quoteDecimals));
                                    this.priceEdit.setText(price);
                                    this.needDefaultPrice = false;
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
            }
            // ResponsePacket2 replies carry trade results and have already cleared currentRequest
            // at the top of this method.
            if (response instanceof ResponsePacket2) {
                ResponsePacket2 bsResponse = (ResponsePacket2) response;
                PacketData data2 = bsResponse.packetData;
                // A reply that PacketData.isValid rejects is dropped without touching the form.
                if (PacketData.isValid(data2, this)) {
                    if (request == this.stockInfoRequest) {
                        TradeResult tradeResult = TradeResult.parse(data2.data);
                        String text = DataFormatter.decodeString(data2.data);
                        // A failed stock-info reply only blanks the name, so the step buttons and
                        // price-driven requests stay disabled until a valid code is entered.
                        if (!tradeResult.isSuccess()) {
                            this.stockNameText.setText("");
                        } else if (tradeResult.getRowCount() != 0 && !tradeResult.getString(0, "1036").equals("")) {
                            String barholdId = tradeResult.getString(0, "1021");
                            // When trading is supported but the returned account type is not, a
                            // dialog that cannot be cancelled is shown, and its button empties the
                            // code, which resets the form.
                            if (AppUtil.isTradeSupported() && !Functions.isSupportedAccountType(barholdId)) {
                                ConfirmDialog2 dialog = new ConfirmDialog2();
                                dialog.message = "交易所不支持当前证券交易业务。";
                                dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public final void onListener() {
                                        OrderWithEachOtherEntrustNew.this.stockCodeEdit.setText("");
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show(this);
                                return;
                            }
                            // Prefer the main account of the matching type, otherwise the first match
                            boolean isPri = false;
                            int length = TradeHelper.accounts.length;
                            for (int i3 = 0; i3 < length; i3++) {
                                if (TradeHelper.accounts[i3][0].equals(barholdId)) {
                                    String status = TradeHelper.accounts[i3][2];
                                    if (status != null && status.equals("1")) {
                                        this.barUserId.setData(this.barUserId.getDataList(), i3, false);
                                        isPri = true;
                                        break;
                                    }
                                    this.barUserId.setData(this.barUserId.getDataList(), i3, false);
                                }
                            }
                            // The first loop selects each matching row in turn and stops only at
                            // one whose status is "1". Without such a row the last match stays
                            // selected, so this loop selects the first match instead.
                            if (!isPri) {
                                for (int i4 = 0; i4 < length; i4++) {
                                    if (TradeHelper.accounts[i4][0].equals(barholdId)) {
                                        this.barUserId.setData(this.barUserId.getDataList(), i4, false);
                                        break;
                                    }
                                }
                            }
                            // An account passed in the intent overrides the automatic choice when
                            // it equals element 1 of some accounts row.
                            if (this.initialAccount != null && !this.initialAccount.equals("")) {
                                for (int j = 0; j < TradeHelper.accounts.length; j++) {
                                    if (this.initialAccount.equals(TradeHelper.accounts[j][1])) {
                                        this.barUserId.setData(this.barUserId.getDataList(), j, false);
                                        break;
                                    }
                                }
                            }
                            // accountType must be set before requestQuote below, because
                            // requestQuote reads it to choose the code prefix.
                            this.accountType = tradeResult.getString(0, "1021");
                            this.stockNameText.setText(tradeResult.getString(0, "1037"));
                            // Without useQuotePrice, decimals come from field 3801. A missing or
                            // unparsable value keeps 2, so "3" gives steps of 0.001 and "abc"
                            // gives 0.01.
                            if (!this.useQuotePrice) {
                                String minus = TradeResult.parse(text).getString(0, "3801");
                                int minusCount = 2;
                                if (minus != null) {
                                    try {
                                        minusCount = Integer.parseInt(minus);
                                    } catch (Exception e2) {
                                    }
                                }
                                this.priceDecimals = minusCount;
                                // Returns early when a default price was already set, which also
                                // skips requestQuote and the quote polling below.
                                if (!this.needDefaultPrice) {
                                    return;
                                }
                                // The default is built only into an empty price field. Limits and
                                // the other two inputs come from fields 1181, 1178, 1156 and 1167,
                                // each formatted with the decimal count found above, before
                                // TradeHelper.getDefaultPrice picks the price for the action.
                                if (this.priceEdit.getText().toString().length() == 0) {
                                    String upStop = TradeHelper.formatPrice(tradeResult.getString(0, "1181"), minusCount);
                                    String downStop = TradeHelper.formatPrice(tradeResult.getString(0, "1178"), minusCount);
                                    String upLimit = TradeHelper.formatPrice(upStop);
                                    String downLimit = TradeHelper.formatPrice(downStop);
                                    this.upLimitPrice = upLimit;
                                    String zrz = TradeHelper.formatPrice(tradeResult.getString(0, "1156"), minusCount);
                                    String jrsj = TradeHelper.formatPrice(tradeResult.getString(0, "1167"), minusCount);
                                    String price2 = TradeHelper.getDefaultPrice(this.actionName, zrz, jrsj, upLimit, downLimit);
                                    this.priceEdit.setText(price2);
                                    this.needDefaultPrice = false;
                                }
                            }
                            // After the first quote request, polling is armed: quoteTicks is
                            // zeroed and quotePending is set, so the poll thread re-requests about
                            // every 5 s until a code reset clears the flag.
                            requestQuote();
                            this.pollThread.quoteTicks = 0;
                            this.pollThread.quotePending = true;
                        }
                    } else if (request == this.availableRequest) {
                        TradeResult tradeResult2 = TradeResult.parse(data2.data);
                        if (tradeResult2.isSuccess() && tradeResult2.getRowCount() > 0) {
                            // The count is shown only on a successful reply with rows; field 1462
                            // is shown, or an empty string when it is missing.
                            this.availableCountEdit.setText(tradeResult2.getString(0, "1462", ""));
                        }
                    } else if (request == this.entrustRequest) {
                        // The form is cleared again before the result is shown.
                        clearInput();
                        TradeResult tradeResult3 = TradeResult.parse(data2.data);
                        // A failure shows the message text from field 21009; a success shows the
                        // value of field 1042 in the success prompt.
                        if (!tradeResult3.isSuccess()) {
                            promptTrade(tradeResult3.getString("21009"));
                        } else {
                            promptTrade("　　委托请求提交成功。合同号为：" + tradeResult3.getString(0, "1042"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // The message depends on which trade request was pending. Quote requests never set
        // currentRequest, so a failure during one gets a prompt only when a trade request is also
        // pending.
        switch (this.currentRequest) {
            case 11102:
            case 12124:
                showPromptOnUi("网络中断，请设置网络连接");
                break;
            case 12526:
                showPromptOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        // Resetting to -1 lets the back key work again after a failed entrust.
        this.currentRequest = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the poll thread to stop; it exits after its current sleep.
        this.pollStopped = true;
    }

    /**
     * promptTrade runs through runOnUiThread, so callers such as netException can show the prompt
     * from whatever thread they run on.
     */
    private void showPromptOnUi(final String prompt) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                OrderWithEachOtherEntrustNew.this.promptTrade(prompt);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 84 is KeyEvent.KEYCODE_SEARCH; the search screen opens, and the key still goes on to the
        // checks below.
        if (keyCode == 84) {
            startActivity(SearchStockScreen.class);
        }
        // While an entrust is pending, back shows a check-today's-orders prompt and returns false
        // without calling super, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.currentRequest == 12526) {
            promptTrade("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * -65536 is the value of Color.RED, used for a price above the previous close. An equal price
     * gets Color.GRAY and a lower one R.color.dzh_green.
     */
    private int getPriceColor(int price, int openPrice) {
        if (price > openPrice) {
            return -65536;
        }
        return price == openPrice ? -7829368 : getResources().getColor(R.color.dzh_green);
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header sets the clicked child's index as an Integer tag; index 0 closes the screen,
        // and every case returns false.
        int index = ((Integer) v.getTag()).intValue();
        switch (index) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
        String showtitle = this.titleName;
        // The title is the "name" extra read in initData, shown with header style 40; this
        // activity is set as its listener.
        titleObject.style = 40;
        titleObject.title = showtitle;
        titleObject.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header instance the header reports, so changeLookFace refreshes that instance.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // The header is redrawn after the base class applies the new look.
        this.header.refreshLookFace();
    }

    /* Converts an integer price with the given number of decimals to text, "--" for zero. */
    private static String formatPrice(int price, int mode) {
        // Zero is shown as "--", the same text the reset uses, so the row click handlers ignore
        // it.
        if (price == 0) {
            return "--";
        }
        String result = String.valueOf(Math.abs(price));
        // Zeros are added on the left until there is at least one digit before the point. Example:
        // 5 with mode 2 becomes "005", which formats to "0.05".
        while (result.length() <= mode) {
            result = "0" + result;
        }
        // Mode 0 returns plain digits; otherwise the point goes mode digits from the right, so
        // 1234 with mode 2 becomes "12.34". The sign is dropped by Math.abs above, so -1234 also
        // gives "12.34".
        if (mode != 0) {
            String result2 = new StringBuilder().append(result.substring(0, result.length() - mode)).append(".").toString();
            result = result2 + result.substring(result.length() - mode);
        }
        return result;
    }
}
