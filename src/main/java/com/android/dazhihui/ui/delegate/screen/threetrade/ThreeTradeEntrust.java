/*
 * Runs an order-entry screen for a stock and keeps its bid/ask panel, price limits and maximum
 * quantity up to date while the user types. A six-character code sends a lookup request (11102).
 * Its reply picks the shareholder account for the returned market, fills the name, limits and a
 * default price, then requests the 2939 and 2940 quote packets that fill the five price levels. A
 * RefreshThread counts 500 ms ticks and raises flags, and a RequestThread polls those flags every
 * 100 ms to send the max-quantity request (12124) or re-request the quote. Submitting goes through
 * a confirm dialog, and on buy screens optionally an AppropriatenessManager flow, before the 12526
 * order request; pendingRequestId records the last request kind so network failures get a matching
 * prompt.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The FlowListener callbacks onSuccessText, onError and onResultText receive the outcome of the
 * appropriateness flow started from the confirm dialog on buy screens.
 */
public class ThreeTradeEntrust extends TradeTableBaseFragment implements AppropriatenessManager.FlowListener {
    /**
     * Counts automatic price fills since the code was last reset. Both auto-fill paths in
     * handleResponse run only while it is 0, and the price watcher uses 0 to tell the first fill
     * from later user edits.
     */
    int autoFillCount = 0;

    /**
     * Items are built in initViews from TradeHelper.accounts in the same order, so a spinner
     * position indexes that array directly.
     */
    DropDownEditTextView accountSpinner;
    /** 代码输入框. */
    EditText stockCodeEdit;
    /** 价格. */
    EditText priceEdit;
    /** 数量. */
    EditText quantityEdit;
    /** 涨停. */
    TextView limitUpText;
    /** 跌停. */
    TextView limitDownText;

    /**
     * Bid price cells. Level 01 takes the level-array entry just after the middle, and level 05
     * the entry four places further on; see the 2940 branch of handleResponse.
     */
    TextView buy01Price;
    TextView buy02Price;
    TextView buy03Price;
    TextView buy04Price;
    TextView buy05Price;

    /**
     * Ask price cells. Level 01 takes the entry just before the middle of the level array, and
     * level 05 takes entry 0.
     */
    TextView sell01Price;
    TextView sell02Price;
    TextView sell03Price;
    TextView sell04Price;
    TextView sell05Price;

    /**
     * Volumes that go with the bid prices, filled from the same array positions as the prices.
     */
    TextView buy01Num;
    TextView buy02Num;
    TextView buy03Num;
    TextView buy04Num;
    TextView buy05Num;

    /**
     * Volumes that go with the ask prices, filled from the same array positions as the prices.
     */
    TextView sell01Num;
    TextView sell02Num;
    TextView sell03Num;
    TextView sell04Num;
    TextView sell05Num;

    /**
     * Tapping any of these ten rows copies its price text into the price field, unless the text is
     * empty or "--".
     */
    private LinearLayout buy1Layout;
    private LinearLayout buy2Layout;
    private LinearLayout buy3Layout;
    private LinearLayout buy4Layout;
    private LinearLayout buy5Layout;
    private LinearLayout sell1Layout;
    private LinearLayout sell2Layout;
    private LinearLayout sell3Layout;
    private LinearLayout sell4Layout;
    private LinearLayout sell5Layout;
    /**
     * Only its background changes with the side; it has no click handler.
     */
    private LinearLayout latestLayout;
    private LinearLayout fiveLevelLayout;
    private LinearLayout codeLayout;
    private LinearLayout priceLayout;
    private LinearLayout countLayout;

    /**
     * Shows the last price from the 2940 packet. Tapping fundLayout copies it into the price
     * field, unless it shows "--".
     */
    TextView fundText;
    /**
     * Text is maxLabel, then the quantity, then "股"; it shows "--" in place of the number when the
     * quantity is unknown.
     */
    TextView canNumText;
    private ImageView numMinusBtn;
    private LinearLayout fundLayout;

    TextView stockNameText;

    private ImageView numAddBtn;
    private ImageView priceMinusBtn;
    private ImageView priceAddBtn;
    private Button operateBtn;
    /**
     * Custom keypad for the quantity field. Its maxQuantity and sellMode are set from the
     * max-quantity reply, and maxQuantity is cleared to 0 when the code is incomplete.
     */
    KeyboardHelper2 keyboardHelper;

    /**
     * One row of TradeHelper.accounts: [0] is the market code sent as "1021", [1] is the account
     * sent as "1019", and [2] is a flag where "1" marks the preferred account of a market. It is
     * three empty strings when there are no accounts.
     */
    String[] accountInfo;
    /**
     * From the "screenId" argument. 0 and 2 are the buy side (label "买入", red theme, buy-side
     * appropriateness), and 1 and 3 are the sell side. It also selects the operation codes in
     * queryMaxQty and submitEntrust.
     */
    int screenId;

    RefreshThread refreshThread;
    private RequestThread requestThread;

    /**
     * Holds 11102, 11110 or 12526 after the matching request is sent, and -1 after netException
     * has reported a failure. Only netException reads it.
     */
    private int pendingRequestId = -1;

    BatchRequest quoteRequest;

    /**
     * The full six-character code, or "" whenever the code field holds fewer characters. The
     * quantity buttons call substring(0, 2) on it, so they check its length first.
     */
    String currentCode = "";
    /**
     * Market code from the lookup reply. subscribeQuote combines it with currentCode to build the
     * quote code.
     */
    private String marketCode;
    private String stockName;

    /**
     * Number of implied decimals in the integer prices of the quote packets, read from 2939 and
     * reset to 0 with the code.
     */
    int priceDigits;

    /**
     * Decimals used by the price step buttons: 2 steps by 0.01, 3 steps by 0.001, and any other
     * value (including -1 from an unparsable "3801") steps by 0.01 formatted with stepFormat.
     */
    int tickDigits = 2;

    /**
     * Copy of the price text, written on the UI thread by the price watcher and read by
     * RefreshThread to detect a changed price.
     */
    String priceInput = "";

    /**
     * Previous close as an integer with priceDigits implied decimals. It is the reference that
     * priceColor compares against.
     */
    int prevClose;

    String lastPrice;

    /**
     * Price text that last triggered a debounced max-quantity query, so RefreshThread does not
     * query again for an unchanged value.
     */
    private String lastPriceInput = "";

    private int compareResult = -1;

    /**
     * Price sent by queryMaxQty when the price field is empty. It is the first bid from the lookup
     * reply, or on the special broker path the last price.
     */
    private String defaultPrice = "";

    /**
     * Set once the 2939 reply has been parsed; after that subscribeQuote requests only 2940. The
     * code watcher clears it so a new code fetches 2939 again.
     */
    boolean quoteReady = false;

    private String stockCode = null;

    /**
     * Account passed in the arguments. When it matches an account of the looked-up market, it
     * overrides the spinner selection made by market.
     */
    private String account = null;

    private String presetName = null;

    /**
     * True only when the broker id is 8661. It takes tick decimals, limits and the default price
     * from the quote packets instead of the lookup reply.
     */
    private boolean isSpecialAccount = false;
    double availableFunds = 0.0d;

    /**
     * "买入" or "卖出" by side; used for the button, dialog title, warning text and as input to
     * TradeHelper.getDefaultPrice.
     */
    String actionName = "";
    String maxLabel = "";

    boolean priceAutoFilled = false;
    /**
     * Set by the price watcher for the first automatic fill. RequestThread then calls queryMaxQty
     * at once and clears the flag, skipping the debounce.
     */
    boolean pendingPriceQuery = false;

    /**
     * Maximum quantity as text. It is "" when unknown, and the confirm check then treats it as 0.
     */
    String maxQty;

    /**
     * Decimal pattern for the default price step, derived from the auto-filled price: "12.345"
     * gives "0.000", and a price with no decimals gives "0.00".
     */
    String stepFormat = "0.00";

    /**
     * Volatile so RefreshThread, which loops on it, sees the value set in onDestroy.
     */
    private volatile boolean destroyed = false;

    /**
     * handleResponse routes trade replies by comparing the request against these fields by
     * reference. Each new request replaces the field, so a late reply to an older request of the
     * same kind matches none of them.
     */
    private RequestPacket codeQueryRequest = null;
    private RequestPacket maxQtyRequest = null;
    private RequestPacket submitRequest = null;

    /**
     * Runs in order: binds views, reads arguments, starts both worker threads, builds the account
     * list, wires every listener, applies side colours, then clears the code and loads any preset
     * code. The threads start before the listeners are wired, but they send nothing until a flag
     * is raised.
     */
    @Override
    public final void initViews() {
        View view = this.layoutInflater.inflate(R.layout.three_trade_entrust, null);
        setContentView(view);
        this.stockNameText = (TextView) view.findViewById(R.id.stock_name_text);
        this.accountSpinner = (DropDownEditTextView) view.findViewById(R.id.account_spinner1);
        this.operateBtn = (Button) view.findViewById(R.id.operate_btn);
        this.stockCodeEdit = (EditText) view.findViewById(R.id.stock_code_et);
        this.priceEdit = (EditText) view.findViewById(R.id.stock_price_et);
        this.limitDownText = (TextView) view.findViewById(R.id.tv_dt);
        this.quantityEdit = (EditText) view.findViewById(R.id.stock_operate_et);
        this.canNumText = (TextView) view.findViewById(R.id.can_num_value_text);
        this.limitUpText = (TextView) view.findViewById(R.id.tv_zt);

        this.fundLayout = (LinearLayout) view.findViewById(R.id.ll_zj);
        this.fundText = (TextView) view.findViewById(R.id.tv_zj);

        this.buy01Price = (TextView) view.findViewById(R.id.buy01_price_text);
        this.sell01Price = (TextView) view.findViewById(R.id.sell01_price_text);
        this.buy02Price = (TextView) view.findViewById(R.id.buy02_price_text);
        this.sell02Price = (TextView) view.findViewById(R.id.sell02_price_text);
        this.buy03Price = (TextView) view.findViewById(R.id.buy03_price_text);
        this.sell03Price = (TextView) view.findViewById(R.id.sell03_price_text);
        this.buy04Price = (TextView) view.findViewById(R.id.buy04_price_text);
        this.sell04Price = (TextView) view.findViewById(R.id.sell04_price_text);
        this.buy05Price = (TextView) view.findViewById(R.id.buy05_price_text);
        this.sell05Price = (TextView) view.findViewById(R.id.sell05_price_text);

        this.buy01Num = (TextView) view.findViewById(R.id.buy01_num_text);
        this.buy02Num = (TextView) view.findViewById(R.id.buy02_num_text);
        this.buy03Num = (TextView) view.findViewById(R.id.buy03_num_text);
        this.buy04Num = (TextView) view.findViewById(R.id.buy04_num_text);
        this.buy05Num = (TextView) view.findViewById(R.id.buy05_num_text);

        this.sell01Num = (TextView) view.findViewById(R.id.sell01_num_text);
        this.sell02Num = (TextView) view.findViewById(R.id.sell02_num_text);
        this.sell03Num = (TextView) view.findViewById(R.id.sell03_num_text);
        this.sell04Num = (TextView) view.findViewById(R.id.sell04_num_text);
        this.sell05Num = (TextView) view.findViewById(R.id.sell05_num_text);
        this.numMinusBtn = (ImageView) view.findViewById(R.id.num_plus_btn);
        this.numAddBtn = (ImageView) view.findViewById(R.id.num_add_btn);
        this.priceMinusBtn = (ImageView) view.findViewById(R.id.price_plus_btn);
        this.priceAddBtn = (ImageView) view.findViewById(R.id.price_add_btn);

        this.buy1Layout = (LinearLayout) view.findViewById(R.id.buy_1);
        this.buy2Layout = (LinearLayout) view.findViewById(R.id.buy_2);
        this.buy3Layout = (LinearLayout) view.findViewById(R.id.buy_3);
        this.buy4Layout = (LinearLayout) view.findViewById(R.id.buy_4);
        this.buy5Layout = (LinearLayout) view.findViewById(R.id.buy_5);
        this.sell1Layout = (LinearLayout) view.findViewById(R.id.sall_1);
        this.sell2Layout = (LinearLayout) view.findViewById(R.id.sall_2);
        this.sell3Layout = (LinearLayout) view.findViewById(R.id.sall_3);
        this.sell4Layout = (LinearLayout) view.findViewById(R.id.sall_4);
        this.sell5Layout = (LinearLayout) view.findViewById(R.id.sall_5);
        this.latestLayout = (LinearLayout) view.findViewById(R.id.zuixin_1);
        this.fiveLevelLayout = (LinearLayout) view.findViewById(R.id.five_buyorsell);
        this.codeLayout = (LinearLayout) view.findViewById(R.id.ll_code);
        this.priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
        this.countLayout = (LinearLayout) view.findViewById(R.id.ll_count);
        // Arguments are optional. Without them screenId stays 0, so the screen behaves as the
        // first buy screen.
        Bundle args = getArguments();
        if (args != null) {
            this.screenId = args.getInt("screenId");
            this.stockCode = args.getString("scode");
            this.account = args.getString("saccount");
            this.presetName = args.getString("name");
        }
        if (AppUtil.getBrokerId() == 8661) {
            this.isSpecialAccount = true;
        }
        // A newly built RefreshThread has inputPending false, so the thread is started here.
        this.refreshThread = new RefreshThread();
        if (!this.refreshThread.inputPending) {
            this.refreshThread.start();
        }
        // running is set before start so the poll loop cannot see false on its first check.
        this.requestThread = new RequestThread();
        this.requestThread.running = true;
        this.requestThread.start();
        // Both labels depend only on screenId, so they are fixed for the life of the fragment.
        this.actionName = (this.screenId == 0 || this.screenId == 2) ? "买入" : "卖出";
        this.maxLabel = (this.screenId == 0 || this.screenId == 2) ? "最多可买" : "最多可卖";
        if (AppUtil.isLatestPriceEnabled()) {
            this.fundLayout.setVisibility(View.VISIBLE);
        } else {
            this.fundLayout.setVisibility(View.GONE);
        }
        // The host activity must be a ThreeTradeFragmentActivity; its rootView hosts the custom
        // keypad for the quantity field.
        View root = ((ThreeTradeFragmentActivity) getActivity()).rootView;
        this.keyboardHelper = new KeyboardHelper2(root, getActivity(), this.quantityEdit, root.findViewById(R.id.trade_content_base));
        // Each item is the market name of column 0, a space, then the account of column 1.
        // Duplicated markets give separate items.
        ArrayList<String> accountDisplayList = new ArrayList<>();
        if (TradeHelper.accounts != null) {
            for (int j = 0; j < TradeHelper.accounts.length; j++) {
                accountDisplayList.add(TradeHelper.getMarketName(TradeHelper.accounts[j][0]) + " " + TradeHelper.accounts[j][1]);
            }
        }
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setEditable(false);
        this.accountSpinner.setData(accountDisplayList, 0, true);
        // When the selection changes, accountInfo becomes the matching accounts row, or an empty
        // triple when the accounts array is empty.
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.DropDownListener() {
            @Override
            public void onItemChange(String userName, int position) {
                if (userName != null) {
                    ThreeTradeEntrust.this.accountInfo = TradeHelper.accounts.length == 0 ? new String[]{"", "", ""} : TradeHelper.accounts[position];
                }
            }
        });
        // Reads the selection that setData applied (index 0 here), so accountInfo is valid before
        // any user choice.
        int selectedIndex = this.accountSpinner.getSelectedItemPosition();
        this.accountInfo = TradeHelper.accounts.length == 0 ? new String[]{"", "", ""} : TradeHelper.accounts[selectedIndex];
        if (this.actionName != null) {
            this.operateBtn.setText(this.actionName);
        }
        // Validation runs in order: a non-empty market and account, then all three fields filled,
        // then a six-character code. Only the first failure is shown, and the confirm dialog opens
        // only when all pass.
        this.operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ThreeTradeEntrust.this.keyboardHelper.isShowing()) {
                    ThreeTradeEntrust.this.keyboardHelper.hide();
                }
                if (ThreeTradeEntrust.this.accountInfo == null || ThreeTradeEntrust.this.accountInfo[0] == null || ThreeTradeEntrust.this.accountInfo[1] == null || ThreeTradeEntrust.this.accountInfo[0].equals("") || ThreeTradeEntrust.this.accountInfo[1].equals("")) {
                    ThreeTradeEntrust.this.showShortToast("　　没有股东帐号，无法完成交易。");
                } else if (ThreeTradeEntrust.this.stockCodeEdit.getText().length() == 0 || ThreeTradeEntrust.this.priceEdit.getText().length() == 0 || ThreeTradeEntrust.this.quantityEdit.getText().length() == 0) {
                    ThreeTradeEntrust.this.showShortToast("　　股票代码、价格、数量都必须填写。");
                } else if (ThreeTradeEntrust.this.stockCodeEdit.getText().length() != 6) {
                    ThreeTradeEntrust.this.showShortToast("　　股票代码须为完整 6 位。");
                } else {
                    String msg = "股东账号:" + ThreeTradeEntrust.this.accountSpinner.getCurrentItem() + "\n";
                    boolean bWarn = false;
                    StringBuilder sb = new StringBuilder();
                    sb.append(msg).append("股票名称:" + ThreeTradeEntrust.this.stockNameText.getText().toString() + "\n");
                    sb.append("股票代码:" + ThreeTradeEntrust.this.stockCodeEdit.getText().toString() + "\n");
                    sb.append("委托数量:" + ThreeTradeEntrust.this.quantityEdit.getText().toString() + "\n");
                    sb.append("委托价格:" + ThreeTradeEntrust.this.priceEdit.getText().toString() + "\n");
                    StringBuffer warning = new StringBuffer();
                    String quantityStr = ThreeTradeEntrust.this.quantityEdit.getText().toString();
                    String maxQtyStr = ThreeTradeEntrust.this.maxQty;
                    // Empty text counts as 0. With maxQty "" and quantity "100", 100 > 0 adds the
                    // over-maximum warning; the order can still be confirmed.
                    double quantity = !quantityStr.equals("") ? NumberUtils.parseDouble(quantityStr) : 0.0d;
                    double maxQty = !maxQtyStr.equals("") ? NumberUtils.parseDouble(maxQtyStr) : 0.0d;
                    if (quantity > maxQty) {
                        warning.append(ThreeTradeEntrust.this.actionName + "的数量大于最大" + ThreeTradeEntrust.this.maxLabel + "，\n");
                        bWarn = true;
                    }
                    if (bWarn) {
                        warning.append("交易可能不会成功。");
                    }
                    String msg2 = sb.append(warning.toString()).toString();
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle(ThreeTradeEntrust.this.actionName + "确认");
                    dialog.message = msg2;
                    dialog.setPositiveButton(ThreeTradeEntrust.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // Buy screens with appropriateness enabled hand off to the manager
                            // with the code, market and account, "11", "21" for screen 0 or "22"
                            // for screen 2, and "0". The order is then sent from onResultText.
                            // Other cases submit at once with no check flag.
                            if ((ThreeTradeEntrust.this.screenId == 0 || ThreeTradeEntrust.this.screenId == 2) && AppUtil.isAppropriatenessEnabled()) {
                                AppropriatenessManager.getInstance().reset();
                                AppropriatenessManager.getInstance().start(ThreeTradeEntrust.this.getActivity(), ThreeTradeEntrust.this, ThreeTradeEntrust.this.stockCodeEdit.getText().toString(), ThreeTradeEntrust.this.accountInfo[0], ThreeTradeEntrust.this.accountInfo[1], "11", ThreeTradeEntrust.this.screenId == 0 ? "21" : "22", "0");
                            } else {
                                ThreeTradeEntrust.this.submitEntrust((String) null);
                            }
                        }
                    });
                    dialog.setNegativeButton(ThreeTradeEntrust.this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onListener() {
                        }
                    });
                    dialog.show(ThreeTradeEntrust.this.getActivity());
                }
            }
        });
        // Returning true consumes the touch, so the field's own touch handling does not run and
        // the custom keypad is shown instead.
        this.quantityEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ThreeTradeEntrust.this.keyboardHelper.show();
                ThreeTradeEntrust.this.quantityEdit.requestFocus();
                ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
                return true;
            }
        });
        // Keeps the custom keypad in step with focus: shown on gain, hidden on loss.
        this.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ThreeTradeEntrust.this.keyboardHelper.show();
                } else {
                    ThreeTradeEntrust.this.keyboardHelper.hide();
                }
            }
        });
        // Does nothing until a six-character code has a name and a quantity is entered. Codes
        // starting with 83, 43, 82 or 87 on screens 0 to 3 step by 1000, others by 100, and the
        // step is taken only when the quantity is at least one step. For example 1500 becomes 500
        // on an "83" code, and 800 stays 800.
        this.numMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ThreeTradeEntrust.this.currentCode.length() != 6 || ThreeTradeEntrust.this.stockNameText.getText().toString() == null || ThreeTradeEntrust.this.stockNameText.getText().toString().equals("") || ThreeTradeEntrust.this.quantityEdit.getText().toString() == null || ThreeTradeEntrust.this.quantityEdit.getText().toString().equals("")) {
                    return;
                }
                // parseInt goes through NumberUtils, so the result for non-numeric text depends on
                // that helper.
                int curNum = NumberUtils.parseInt(ThreeTradeEntrust.this.quantityEdit.getText().toString());
                if (ThreeTradeEntrust.this.screenId == 2 || ThreeTradeEntrust.this.screenId == 3 || ThreeTradeEntrust.this.screenId == 0 || ThreeTradeEntrust.this.screenId == 1) {
                    if (ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("83") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("43") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("82") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("87")) {
                        if (curNum >= 1000) {
                            ThreeTradeEntrust.this.quantityEdit.setText(curNum - 1000 + "");
                        }
                    } else if (curNum >= 100) {
                        ThreeTradeEntrust.this.quantityEdit.setText(curNum - 100 + "");
                    }
                    ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
                    ThreeTradeEntrust.this.quantityEdit.requestFocus();
                    return;
                }
                // Reached only for a screenId outside 0 to 3, where the step is always 100.
                if (curNum >= 100) {
                    ThreeTradeEntrust.this.quantityEdit.setText(curNum - 100 + "");
                }
                ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
                ThreeTradeEntrust.this.quantityEdit.requestFocus();
            }
        });
        // Same guard and step size as the minus button, except an empty quantity becomes one step.
        // An empty field with code "430001" becomes "1000", and "100" on "600000" becomes "200".
        this.numAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ThreeTradeEntrust.this.currentCode.length() != 6 || ThreeTradeEntrust.this.stockNameText.getText().toString() == null || ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) {
                    return;
                }
                if (ThreeTradeEntrust.this.quantityEdit.getText().toString() == null || ThreeTradeEntrust.this.quantityEdit.getText().toString().equals("")) {
                    if (ThreeTradeEntrust.this.screenId == 2 || ThreeTradeEntrust.this.screenId == 3 || ThreeTradeEntrust.this.screenId == 0 || ThreeTradeEntrust.this.screenId == 1) {
                        if (ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("83") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("43") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("82") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("87")) {
                            ThreeTradeEntrust.this.quantityEdit.setText("1000");
                        } else {
                            ThreeTradeEntrust.this.quantityEdit.setText("100");
                        }
                    } else {
                        ThreeTradeEntrust.this.quantityEdit.setText("100");
                    }
                } else {
                    int curNum = NumberUtils.parseInt(ThreeTradeEntrust.this.quantityEdit.getText().toString());
                    if (ThreeTradeEntrust.this.screenId == 2 || ThreeTradeEntrust.this.screenId == 3 || ThreeTradeEntrust.this.screenId == 0 || ThreeTradeEntrust.this.screenId == 1) {
                        if (ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("83") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("43") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("82") || ThreeTradeEntrust.this.currentCode.substring(0, 2).equals("87")) {
                            ThreeTradeEntrust.this.quantityEdit.setText((curNum + 1000) + "");
                        } else {
                            ThreeTradeEntrust.this.quantityEdit.setText((curNum + 100) + "");
                        }
                    } else {
                        ThreeTradeEntrust.this.quantityEdit.setText((curNum + 100) + "");
                    }
                }
                ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
                ThreeTradeEntrust.this.quantityEdit.requestFocus();
            }
        });
        // Lowers the price by one tick only while it is above 0. With tickDigits 3, "3.300"
        // becomes "3.299".
        this.priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ThreeTradeEntrust.this.currentCode.length() != 6 || ThreeTradeEntrust.this.stockNameText.getText().toString() == null || ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) {
                    return;
                }
                if (ThreeTradeEntrust.this.priceEdit.getText().toString() != null && !ThreeTradeEntrust.this.priceEdit.getText().toString().equals("")) {
                    double curPrice = NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString());
                    if (curPrice > 0.0d) {
                        switch (ThreeTradeEntrust.this.tickDigits) {
                            case 2:
                                ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(curPrice - 0.01d, "0.00"));
                                break;
                            case 3:
                                ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(curPrice - 0.001d, "0.000"));
                                break;
                            default:
                                ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(curPrice - 0.01d, ThreeTradeEntrust.this.stepFormat));
                                break;
                        }
                    }
                    // Recomputes the maximum in whole lots of 100 from availableFunds. Funds 10000
                    // at price 3.30 give 10000 / 3.3 / 100 = 30.3, truncated to 30, so 3000
                    // shares.
                    if (ThreeTradeEntrust.this.availableFunds > 0.0d && NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) > 0.0d) {
                        int maxQty = (int) (ThreeTradeEntrust.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) / 100.0d);
                        ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxLabel + (maxQty * 100) + "股");
                        ThreeTradeEntrust.this.maxQty = ((maxQty * 100) + "");
                    }
                }
            }
        });
        // An empty price starts at "0.01". Otherwise it raises by one tick, so "9.99" with
        // tickDigits 2 becomes "10.00", then recomputes the lot maximum as the minus button does.
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ThreeTradeEntrust.this.currentCode.length() != 6 || ThreeTradeEntrust.this.stockNameText.getText().toString() == null || ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) {
                    return;
                }
                if (ThreeTradeEntrust.this.priceEdit.getText().toString() == null || ThreeTradeEntrust.this.priceEdit.getText().toString().equals("")) {
                    ThreeTradeEntrust.this.priceEdit.setText("0.01");
                } else {
                    double curPrice = NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString());
                    switch (ThreeTradeEntrust.this.tickDigits) {
                        case 2:
                            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(curPrice + 0.01d, "0.00"));
                            break;
                        case 3:
                            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(curPrice + 0.001d, "0.000"));
                            break;
                        default:
                            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(curPrice + 0.01d, ThreeTradeEntrust.this.stepFormat));
                            break;
                    }
                }
                if (ThreeTradeEntrust.this.availableFunds > 0.0d && NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) > 0.0d) {
                    int maxQty = (int) (ThreeTradeEntrust.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) / 100.0d);
                    ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxLabel + (maxQty * 100) + "股");
                    ThreeTradeEntrust.this.maxQty = ((maxQty * 100) + "");
                }
            }
        });
        // The limit labels show "--" until limits are known; only a real value is copied into the
        // price.
        this.limitUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ThreeTradeEntrust.this.limitUpText.getText().toString().equals("--")) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.limitUpText.getText().toString());
                }
            }
        });
        this.limitDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ThreeTradeEntrust.this.limitDownText.getText().toString().equals("--")) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.limitDownText.getText().toString());
                }
            }
        });
        this.fundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ThreeTradeEntrust.this.fundText.getText().toString().equals("--")) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.fundText.getText().toString());
                }
            }
        });
        // Action id 6 is EditorInfo.IME_ACTION_DONE. The lot maximum is recomputed only then, with
        // a name shown, funds above 0 and a positive price. It returns false so the editor's
        // default handling still runs.
        this.priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != 6 || ThreeTradeEntrust.this.stockNameText.getText().toString() == null || ThreeTradeEntrust.this.stockNameText.getText().toString().equals("") || ThreeTradeEntrust.this.availableFunds <= 0.0d || NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) <= 0.0d) {
                    return false;
                }
                long maxQty = (long) (ThreeTradeEntrust.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) / 100.0d);
                ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxLabel + (100 * maxQty) + "股");
                ThreeTradeEntrust.this.maxQty = ((100 * maxQty) + "");
                return false;
            }
        });
        // Caps the code at six characters, so the watcher below sees lengths 0 to 6.
        this.stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete code stores currentCode, sends the lookup, hides the soft keyboard
                // and resets idleTicks so a timed quote refresh does not fire on top of the
                // lookup.
                if (s.length() == 6) {
                    ThreeTradeEntrust.this.currentCode = s.toString();
                    ThreeTradeEntrust.this.applyPriceHeader();
                    ((InputMethodManager) ThreeTradeEntrust.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(ThreeTradeEntrust.this.stockCodeEdit.getWindowToken(), 0);
                    ThreeTradeEntrust.this.refreshThread.idleTicks = 0;
                    return;
                }
                // Any incomplete code clears the keypad limit and the whole form. Clearing the
                // price and quantity here also runs the price watcher.
                if (ThreeTradeEntrust.this.keyboardHelper != null) {
                    ThreeTradeEntrust.this.keyboardHelper.maxQuantity = 0;
                }
                ThreeTradeEntrust.this.currentCode = "";
                ThreeTradeEntrust.this.stockNameText.setText("");
                ThreeTradeEntrust.this.priceEdit.setText("");
                ThreeTradeEntrust.this.quantityEdit.setText("");
                ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxLabel + "--股");
                ThreeTradeEntrust.this.maxQty = "";
                ThreeTradeEntrust.this.limitDownText.setText("--");
                ThreeTradeEntrust.this.limitUpText.setText("--");
                ThreeTradeEntrust.this.buy01Price.setText("--");
                // -16777216 is opaque black (0xFF000000), the neutral colour for cleared cells.
                ThreeTradeEntrust.this.buy01Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell01Price.setText("--");
                ThreeTradeEntrust.this.sell01Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy02Price.setText("--");
                ThreeTradeEntrust.this.buy02Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell02Price.setText("--");
                ThreeTradeEntrust.this.sell02Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy03Price.setText("--");
                ThreeTradeEntrust.this.buy03Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell03Price.setText("--");
                ThreeTradeEntrust.this.sell03Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy04Price.setText("--");
                ThreeTradeEntrust.this.buy04Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell04Price.setText("--");
                ThreeTradeEntrust.this.sell04Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy05Price.setText("--");
                ThreeTradeEntrust.this.buy05Price.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell05Price.setText("--");
                ThreeTradeEntrust.this.sell05Price.setTextColor(-16777216);

                ThreeTradeEntrust.this.buy01Num.setText("--");
                ThreeTradeEntrust.this.buy01Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy02Num.setText("--");
                ThreeTradeEntrust.this.buy02Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy03Num.setText("--");
                ThreeTradeEntrust.this.buy03Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy04Num.setText("--");
                ThreeTradeEntrust.this.buy04Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.buy05Num.setText("--");
                ThreeTradeEntrust.this.buy05Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell01Num.setText("--");
                ThreeTradeEntrust.this.sell01Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell02Num.setText("--");
                ThreeTradeEntrust.this.sell02Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell03Num.setText("--");
                ThreeTradeEntrust.this.sell03Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell04Num.setText("--");
                ThreeTradeEntrust.this.sell04Num.setTextColor(-16777216);
                ThreeTradeEntrust.this.sell05Num.setText("--");
                ThreeTradeEntrust.this.sell05Num.setTextColor(-16777216);

                // Clearing quoteReady makes the next code fetch 2939 again. Zeroing autoFillCount
                // lets the next lookup or quote auto-fill the price.
                ThreeTradeEntrust.this.quoteReady = false;
                ThreeTradeEntrust.this.lastPrice = null;
                ThreeTradeEntrust.this.priceDigits = 0;
                ThreeTradeEntrust.this.prevClose = 0;
                ThreeTradeEntrust.this.fundText.setText("--");
                // -7829368 is 0xFF888888, the grey also used by priceColor for an unchanged price.
                ThreeTradeEntrust.this.fundText.setTextColor(-7829368);
                ThreeTradeEntrust.this.priceAutoFilled = false;
                ThreeTradeEntrust.this.autoFillCount = 0;
            }
        });
        // The price watcher feeds the two max-quantity paths. The first automatic fill sets
        // pendingPriceQuery for an immediate query. Later edits, with a six-character code,
        // restart the debounce so RefreshThread asks again after about two seconds without typing.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ThreeTradeEntrust.this.priceInput = ThreeTradeEntrust.this.priceEdit.getText().toString();
                // An empty price stops a pending debounce. With a six-character code and
                // autoFillCount above 0, the branch below arms it again.
                if (ThreeTradeEntrust.this.priceEdit.getText().toString().length() == 0) {
                    ThreeTradeEntrust.this.refreshThread.ticks = 0;
                    ThreeTradeEntrust.this.refreshThread.inputPending = false;
                }
                if (ThreeTradeEntrust.this.stockCodeEdit.getText().toString().length() == 6) {
                    // The auto-fill code calls setText before incrementing autoFillCount, so this
                    // sees 0 for that fill and asks for the maximum with the filled price.
                    if (ThreeTradeEntrust.this.autoFillCount == 0) {
                        ThreeTradeEntrust.this.pendingPriceQuery = true;
                        return;
                    }
                    ThreeTradeEntrust.this.refreshThread.ticks = 0;
                    ThreeTradeEntrust.this.refreshThread.inputPending = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each level row copies its price only when the cell has a real value, not empty or the
        // "--" placeholder.
        this.buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.buy01Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.buy01Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buy01Price.getText().toString());
                }
            }
        });
        this.buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.buy02Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.buy02Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buy02Price.getText().toString());
                }
            }
        });
        this.buy3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.buy03Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.buy03Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buy03Price.getText().toString());
                }
            }
        });
        this.buy4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.buy04Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.buy04Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buy04Price.getText().toString());
                }
            }
        });
        this.buy5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.buy05Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.buy05Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buy05Price.getText().toString());
                }
            }
        });
        this.sell1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.sell01Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.sell01Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sell01Price.getText().toString());
                }
            }
        });
        this.sell2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.sell02Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.sell02Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sell02Price.getText().toString());
                }
            }
        });
        this.sell3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.sell03Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.sell03Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sell03Price.getText().toString());
                }
            }
        });
        this.sell4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.sell04Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.sell04Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sell04Price.getText().toString());
                }
            }
        });
        this.sell5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrust.this.sell05Price.getText().toString()) && !"--".equals(ThreeTradeEntrust.this.sell05Price.getText().toString())) {
                    ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sell05Price.getText().toString());
                }
            }
        });
        // Buy screens (0, 2) use the red drawables and sell screens the blue ones; the ten level
        // rows and the latest row share the side's background.
        if (this.screenId == 2 || this.screenId == 0) {
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            this.fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.codeLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.countLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            this.numMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            this.numAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            this.operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
            this.operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            this.latestLayout.setBackgroundResource(R.drawable.xc_buy);
            this.buy1Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy2Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy3Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy4Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy5Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell1Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell2Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell3Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell4Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell5Layout.setBackgroundResource(R.drawable.xc_buy);
        } else {
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            this.fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.codeLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.countLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            this.numMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            this.numAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            this.operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
            this.operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            this.latestLayout.setBackgroundResource(R.drawable.xc_sell);
            this.buy1Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy2Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy3Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy4Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy5Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell1Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell2Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell3Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell4Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell5Layout.setBackgroundResource(R.drawable.xc_sell);
        }
        // Clearing first resets the form through the code watcher. Setting a preset code runs the
        // watcher again, which sends the lookup for a six-character code; the explicit call below
        // sends it for any non-empty preset, and after a preset shorter than six characters it
        // restores currentCode to that preset.
        clearCodeInput();
        if (this.stockCode != null) {
            this.stockCodeEdit.setText(this.stockCode);
            this.currentCode = this.stockCode;
            applyPriceHeader();
        }
    }

    /**
     * When appropriateness is enabled, this fragment is the manager's current listener and the
     * manager is confirmed, the manager is asked to dispatch its status on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppUtil.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isSameListener(this) && AppropriatenessManager.getInstance().confirmed) {
            AppropriatenessManager.getInstance().dispatchStatus();
        }
    }

    @Override
    public final void onInitExtraViews() {
        this.useNameColumnLayout = true;
    }

    /**
     * Loads the base fragment's table through sendTradeRequest each time the fragment becomes
     * visible.
     */
    @Override
    public final void onVisibleLoad() {
        sendTradeRequest(true);
    }

    /**
     * Adds the fields "1019", "1036", "1206" and "1277" as empty values to the base table query.
     */
    @Override
    public final TradeResult onCompileEntrust(TradeResult params) {
        params.put("1019", "").put("1036", "").put("1206", "").put("1277", "");
        return params;
    }

    /**
     * Putting a row's "1036" into the code field starts the lookup through the watcher. The
     * account loop then selects every row whose market matches "1021" and stops at the first one
     * flagged "1". With two matches flagged "0" then "1" it stops on the second; with both "0" it
     * ends on the last match.
     */
    @Override
    public final void onRowClicked(TableLayoutGroup.RowData rowData, int column, String[] codeValues, String[] nameValues) {
        this.stockCodeEdit.setText("");
        Hashtable<String, String> hashtable = getmTradeData(column);
        String code = hashtable.get("1036");
        if (!TextUtils.isEmpty(code)) {
            this.stockCodeEdit.setText(code);
        }
        String market = hashtable.get("1021");
        int bl = TradeHelper.accounts.length;
        for (int j = 0; j < bl; j++) {
            if (TradeHelper.accounts[j][0].equals(market)) {
                String flag = TradeHelper.accounts[j][2];
                if (flag != null && flag.equals("1")) {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), j, true);
                    return;
                }
                this.accountSpinner.setData(this.accountSpinner.getDataList(), j, true);
            }
        }
    }

    /**
     * Reads "1064" as a number: above 0 gives red (-65536, 0xFFFF0000), below 0 gives bule_color,
     * and null or 0 gives black.
     */
    @Override
    public final int getRowColor(TradeResult tradeResult, int row) {
        String buyOrSell = tradeResult.getString(row, "1064");
        if (buyOrSell != null && Double.parseDouble(buyOrSell) > 0.0d) {
            return -65536;
        }
        if (buyOrSell != null && Double.parseDouble(buyOrSell) < 0.0d) {
            return getResources().getColor(R.color.bule_color);
        }
        return -16777216;
    }

    /** Keeps only the rows whose "1021" value is "9" or "10". */
    @Override
    public final TradeResult preprocessResponse(TradeResult tradeResult) {
        // Copies rows into a mutable list because Arrays.asList returns a fixed-size view that
        // cannot remove entries.
        TradeResult result = tradeResult;
        if (result != null && result.rows != null) {
            List collt = Arrays.asList(result.rows);
            List listt = new ArrayList<>();
            listt.addAll(collt);
            if (listt.size() > 0) {
                // Removing from the end keeps the indices of the rows still to be visited
                // unchanged.
                for (int i = listt.size() - 1; i >= 0; i--) {
                    String marketType = (String) ((Hashtable) listt.get(i)).get("1021");
                    if (!marketType.equals("9") && !marketType.equals("10")) {
                        listt.remove(i);
                    }
                }
            }
            // An empty result is stored as null rows rather than an empty array.
            if (listt.size() > 0) {
                Hashtable[] values = new Hashtable[listt.size()];
                for (int i2 = listt.size() - 1; i2 >= 0; i2--) {
                    values[i2] = (Hashtable) listt.get(i2);
                }
                result.rows = values;
            } else {
                result.rows = null;
            }
        }
        return result;
    }

    /**
     * The flow finished without an order; any message is shown, and clearing the code resets the
     * form.
     */
    @Override
    public final void onSuccessText(String message) {
        if (message != null) {
            promptTrade(message);
        }
        clearCodeInput();
    }

    @Override
    public final void onError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    /**
     * The flow's result text is sent as field "6225" with the order.
     */
    @Override
    public final void onResultText(String message) {
        submitEntrust(message);
    }

    /**
     * Setting "" runs the code watcher's reset branch, so this clears price, quantity, levels and
     * quote state as well.
     */
    private void clearCodeInput() {
        this.stockCodeEdit.setText("");
    }

    /**
     * Sends the 11102 lookup with "1003" = "0" and "1036" = currentCode. The reply is matched
     * through codeQueryRequest in handleResponse. An empty code sends nothing.
     */
    public final void applyPriceHeader() {
        if (this.currentCode != null && !this.currentCode.equals("")) {
            this.pendingRequestId = 11102;
            PacketData[] datas = {new PacketData(TradeHelper.newRequest("11102").put("1003", "0").put("1036", this.currentCode).build())};
            this.codeQueryRequest = new RequestPacket(datas);
            registRequestListener(this.codeQueryRequest);
            sendRequest(this.codeQueryRequest, false);
        }
    }

    /**
     * Only runs when TradeHelper reports quotes available. The first request after a new code asks
     * for 2939 and 2940, and later ones for 2940 alone. Resetting idleTicks puts the next timed
     * refresh a full interval away.
     */
    public final void subscribeQuote() {
        if (TradeHelper.isQuoteAvailable() && this.currentCode != null) {
            String code = Functions.buildQuoteCode(this.currentCode, this.marketCode);
            RequestPacket2[] requests;
            if (!this.quoteReady) {
                requests = new RequestPacket2[]{new RequestPacket2(2939), new RequestPacket2(2940)};
                requests[0].writeString(code);
                requests[1].writeString(code);
            } else {
                requests = new RequestPacket2[]{new RequestPacket2(2940)};
                requests[0].writeString(code);
            }
            this.quoteRequest = new BatchRequest(requests);
            registRequestListener(this.quoteRequest);
            sendRequest(this.quoteRequest, false);
            RefreshThread rt = this.refreshThread;
            if (rt != null) {
                rt.idleTicks = 0;
            }
        }
    }

    /**
     * Called from RequestThread. It asks 12124 for the maximum with operation code 44 to 47 by
     * screenId, the current account and code, and the typed price or defaultPrice when the field
     * is empty. A screenId outside 0 to 3 sends a null operation code.
     */
    public final void queryMaxQty() {
        String optCode;
        if (this.accountInfo != null) {
            this.pendingRequestId = 11110;
            String qtyPrice = this.priceEdit.getText().toString().length() > 0 ? this.priceEdit.getText().toString() : this.defaultPrice;
            switch (this.screenId) {
                case 0:
                    optCode = "44";
                    break;
                case 1:
                    optCode = "45";
                    break;
                case 2:
                    optCode = "46";
                    break;
                case 3:
                    optCode = "47";
                    break;
                default:
                    optCode = null;
                    break;
            }
            PacketData[] datas = {new PacketData(TradeHelper.newRequest("12124").put("1026", optCode).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1]).put("1036", this.currentCode).put("1041", qtyPrice).build())};
            this.maxQtyRequest = new RequestPacket(datas);
            registRequestListener(this.maxQtyRequest);
            sendRequest(this.maxQtyRequest, false);
        }
    }

    /**
     * Sends the 12526 order with operation code 81 to 84 by screenId, the typed code, price and
     * quantity, and blank extra fields. checkFlag is added as "6225" only when non-null, which
     * happens on the appropriateness path.
     */
    public final void submitEntrust(String checkFlag) {
        String optCode;
        if (this.accountInfo != null) {
            this.pendingRequestId = 12526;
            String code = this.stockCodeEdit.getText().toString();
            String price = this.priceEdit.getText().toString();
            String qty = this.quantityEdit.getText().toString();
            switch (this.screenId) {
                case 0:
                    optCode = "81";
                    break;
                case 1:
                    optCode = "82";
                    break;
                case 2:
                    optCode = "83";
                    break;
                case 3:
                    optCode = "84";
                    break;
                default:
                    optCode = null;
                    break;
            }
            TradeResult ur = TradeHelper.newRequest("12526").put("1026", optCode).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1]).put("1036", code).put("1041", price).put("1040", qty).put("1059", "").put("1347", "").put("2324", "").put("2325", "").put("1024", "");
            if (checkFlag != null) {
                ur.put("6225", checkFlag);
            }
            PacketData[] datas = {new PacketData(ur.build())};
            this.submitRequest = new RequestPacket(datas);
            registRequestListener(this.submitRequest);
            sendRequest(this.submitRequest, true);
            // The field values were read above, so clearing the code here resets the form without
            // changing the order being sent.
            clearCodeInput();
        }
    }

    /**
     * Binary quote replies (ResponsePacket of type 2939 or 2940) return early after updating the
     * panel. Trade replies (ResponsePacket2) go to the base class first, then are routed by which
     * stored request they answer.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        if (response != null) {
            if (response instanceof ResponsePacket) {
                ResponsePacket.ResponseBody resPack = ((ResponsePacket) response).body;
                if (resPack != null) {
                    // 2939 carries the stock name, price decimals and price limits; 2940 the last price and the bid/ask levels.
                    if (resPack.type == 2939) {
                        // A 2939 reply that arrives after the code field was cleared is ignored,
                        // so a stale name is not shown.
                        if (!TextUtils.isEmpty(this.stockCodeEdit.getText()) && resPack.data != null && resPack.data.length > 0) {
                            // Fields are read in fixed wire order. The unused ones are still read
                            // to move the reader forward: a string, the name, a byte, the decimals
                            // byte, a short, then the previous close and the two limits as ints.
                            PacketReader packet = new PacketReader(resPack.data);
                            packet.readString();
                            this.stockName = packet.readString();
                            packet.readByte();
                            this.priceDigits = packet.readByte();
                            packet.readShort();
                            this.prevClose = packet.readInt();
                            int limitUp = packet.readInt();
                            int limitDown = packet.readInt();
                            packet.close();
                            this.stockNameText.setText(this.stockName);
                            // Only the special broker path takes tick decimals and limits from the
                            // quote; otherwise they come from the lookup reply.
                            if (this.isSpecialAccount) {
                                this.tickDigits = this.priceDigits;
                                this.limitUpText.setText(formatPrice(limitUp, this.priceDigits));
                                this.limitDownText.setText(formatPrice(limitDown, this.priceDigits));
                            }
                            this.quoteReady = true;
                        }
                        return;
                    }
                    if (resPack.type == 2940) {
                        if (resPack.data != null && resPack.data.length > 0) {
                            PacketReader packet2 = new PacketReader(resPack.data);
                            // The first byte selects the layout: when it is 1, three more ints
                            // follow the ten fixed ints and are skipped before the level block.
                            int marketId = packet2.readByte();
                            int lastPriceVal = packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            packet2.readInt();
                            if (marketId == 1) {
                                packet2.readInt();
                                packet2.readInt();
                                packet2.readInt();
                            }
                            packet2.readShort();
                            // The level block is levelCount price and volume int pairs. The first
                            // half is the ask side and the second half the bid side.
                            int levelCount = packet2.readShort();
                            String[] levelPrices = new String[levelCount];
                            String[] levelVols = new String[levelCount];
                            int[] levelColors = new int[levelCount];
                            for (int i = 0; i < levelCount; i++) {
                                int levelPrice = packet2.readInt();
                                int levelVol = packet2.readInt();
                                levelPrices[i] = formatPrice(levelPrice, this.priceDigits);
                                levelVols[i] = String.valueOf(levelVol);
                                levelColors[i] = priceColor(levelPrice, this.prevClose);
                            }
                            packet2.close();
                            if (this.currentCode != null && !TextUtils.isEmpty(this.stockCodeEdit.getText().toString())) {
                                // Fills up to five levels per side by mirroring around the middle.
                                // With levelCount 10, sell01 takes index 4 and sell05 index 0,
                                // while buy01 takes index 5 and buy05 index 9. Levels past five
                                // are ignored, and with fewer levels the remaining cells keep
                                // their old text.
                                for (int k = 0; k < levelCount / 2; k++) {
                                    switch (k) {
                                        case 0:
                                            this.sell01Price.setText(levelPrices[(levelCount / 2) - 1 - k]);
                                            this.sell01Num.setText(levelVols[(levelCount / 2) - 1 - k]);
                                            this.sell01Price.setTextColor(levelColors[(levelCount / 2) - 1 - k]);
                                            this.buy01Price.setText(levelPrices[(levelCount / 2) + k]);
                                            this.buy01Num.setText(levelVols[(levelCount / 2) + k]);
                                            this.buy01Price.setTextColor(levelColors[(levelCount / 2) + k]);
                                            break;
                                        case 1:
                                            this.sell02Price.setText(levelPrices[(levelCount / 2) - 1 - k]);
                                            this.sell02Num.setText(levelVols[(levelCount / 2) - 1 - k]);
                                            this.sell02Price.setTextColor(levelColors[(levelCount / 2) - 1 - k]);
                                            this.buy02Price.setText(levelPrices[(levelCount / 2) + k]);
                                            this.buy02Num.setText(levelVols[(levelCount / 2) + k]);
                                            this.buy02Price.setTextColor(levelColors[(levelCount / 2) + k]);
                                            break;
                                        case 2:
                                            this.sell03Price.setText(levelPrices[(levelCount / 2) - 1 - k]);
                                            this.sell03Num.setText(levelVols[(levelCount / 2) - 1 - k]);
                                            this.sell03Price.setTextColor(levelColors[(levelCount / 2) - 1 - k]);
                                            this.buy03Price.setText(levelPrices[(levelCount / 2) + k]);
                                            this.buy03Num.setText(levelVols[(levelCount / 2) + k]);
                                            this.buy03Price.setTextColor(levelColors[(levelCount / 2) + k]);
                                            break;
                                        case 3:
                                            this.sell04Price.setText(levelPrices[(levelCount / 2) - 1 - k]);
                                            this.sell04Num.setText(levelVols[(levelCount / 2) - 1 - k]);
                                            this.sell04Price.setTextColor(levelColors[(levelCount / 2) - 1 - k]);
                                            this.buy04Price.setText(levelPrices[(levelCount / 2) + k]);
                                            this.buy04Num.setText(levelVols[(levelCount / 2) + k]);
                                            this.buy04Price.setTextColor(levelColors[(levelCount / 2) + k]);
                                            break;
                                        case 4:
                                            this.sell05Price.setText(levelPrices[(levelCount / 2) - 1 - k]);
                                            this.sell05Num.setText(levelVols[(levelCount / 2) - 1 - k]);
                                            this.sell05Price.setTextColor(levelColors[(levelCount / 2) - 1 - k]);
                                            this.buy05Price.setText(levelPrices[(levelCount / 2) + k]);
                                            this.buy05Num.setText(levelVols[(levelCount / 2) + k]);
                                            this.buy05Price.setTextColor(levelColors[(levelCount / 2) + k]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The last price drives the "latest" label and its colour against
                                // the previous close.
                                this.lastPrice = formatPrice(lastPriceVal, this.priceDigits);
                                this.fundText.setText(this.lastPrice);
                                this.fundText.setTextColor(priceColor(lastPriceVal, this.prevClose));
                                if (this.isSpecialAccount) {
                                    // On this path the last price becomes the fallback price for
                                    // the max-quantity query.
                                    this.defaultPrice = this.lastPrice;
                                    // Auto-fills only once per code and only into an empty field.
                                    // TradeHelper.getDefaultPrice picks among the first bid, first
                                    // ask, last price and previous close by side.
                                    if (!this.priceAutoFilled && this.autoFillCount == 0 && this.priceEdit.getText().toString().length() == 0) {
                                        String buy01 = TradeHelper.formatPrice(this.buy01Price.getText().toString(), this.priceDigits);
                                        String sell01 = TradeHelper.formatPrice(this.sell01Price.getText().toString(), this.priceDigits);
                                        String filledProce = TradeHelper.getDefaultPrice(this.actionName, buy01, sell01, this.lastPrice, formatPrice(this.prevClose, this.priceDigits));
                                        // Counts decimals after the point to build stepFormat:
                                        // "3.456" has the point at index 1 and length 5, so 5 - 1
                                        // - 1 = 3 and stepFormat becomes "0.000". No point, or a
                                        // point at index 0, gives "0.00".
                                        int indexOfPoint = filledProce.indexOf(".");
                                        if (indexOfPoint > 0) {
                                            int decimalPlaces = (filledProce.length() - indexOfPoint) - 1;
                                            if (decimalPlaces > 0) {
                                                this.stepFormat = "0.";
                                                for (int j = 0; j < decimalPlaces; j++) {
                                                    this.stepFormat = this.stepFormat + "0";
                                                }
                                            } else {
                                                this.stepFormat = "0.00";
                                            }
                                        } else {
                                            this.stepFormat = "0.00";
                                        }
                                        // setText runs before the increment, so the price watcher
                                        // still sees autoFillCount 0 and triggers an immediate
                                        // max-quantity query with this price.
                                        this.priceEdit.setText(filledProce);
                                        this.autoFillCount++;
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
            if (response instanceof ResponsePacket2) {
                super.handleResponse(request, response);
                PacketData responeData = ((ResponsePacket2) response).packetData;
                if (PacketData.isValid(responeData, getActivity())) {
                    if (request == this.codeQueryRequest) {
                        TradeResult result = TradeResult.parse(responeData.data);
                        
                        // A failed lookup clears only the name. Price, quantity and levels stay as
                        // the code watcher left them.
                        if (!result.isSuccess()) {
                            this.stockNameText.setText("");
                        } else if (result.getRowCount() != 0 && !result.getString(0, "1036").equals("")) {
                            String market = Functions.nonNull(result.getString(0, "1021")).trim();
                            // When the latest-price option is on, the market must be supported.
                            // Otherwise the not-supported dialog below is shown and nothing is
                            // subscribed.
                            if (!AppUtil.isLatestPriceEnabled() || Functions.isSupportedMarket(market)) {
                                this.marketCode = market;
                                int bl2 = TradeHelper.accounts.length;
                                boolean bConfirmedFlag = false;
                                // Same selection as onRowClicked, but it records whether a
                                // preferred account (flag "1") was found.
                                for (int j2 = 0; j2 < bl2; j2++) {
                                    if (TradeHelper.accounts[j2][0].equals(market)) {
                                        String flag = TradeHelper.accounts[j2][2];
                                        if (flag != null && flag.equals("1")) {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), j2, true);
                                            bConfirmedFlag = true;
                                            break;
                                        }
                                        this.accountSpinner.setData(this.accountSpinner.getDataList(), j2, true);
                                    }
                                }
                                // With no preferred account the loop above ended on the last
                                // matching market. This pass selects the first matching one
                                // instead.
                                if (!bConfirmedFlag) {
                                    for (int j3 = 0; j3 < bl2; j3++) {
                                        if (TradeHelper.accounts[j3][0].equals(market)) {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), j3, true);
                                            break;
                                        }
                                    }
                                }
                                // An account passed in the arguments wins when it belongs to the
                                // looked-up market.
                                if (this.account != null && !this.account.equals("")) {
                                    for (int k2 = 0; k2 < TradeHelper.accounts.length; k2++) {
                                        if (this.account.equals(TradeHelper.accounts[k2][1]) && TradeHelper.accounts[k2][0].equals(market)) {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), k2, true);
                                            break;
                                        }
                                    }
                                }
                                this.stockNameText.setText(result.getString(0, "1037"));
                                // Off the special broker path, tick decimals, limits, default
                                // price and auto-fill come from this reply. "3801" becomes
                                // tickDigits, or -1 when missing or not a number, which the step
                                // buttons handle in their default case.
                                if (!this.isSpecialAccount) {
                                    String obunit = result.getString("3801");
                                    int bunit = -1;
                                    if (obunit != null) {
                                        try {
                                            bunit = Integer.parseInt(obunit);
                                        } catch (Exception e) {
                                        }
                                    }
                                    this.tickDigits = bunit;
                                    String buyPri01 = TradeHelper.formatPrice(result.getString(0, "1181"), bunit);
                                    String sellPri01 = TradeHelper.formatPrice(result.getString(0, "1178"), bunit);
                                    String buyPri01_dis = TradeHelper.formatPrice(buyPri01);
                                    String sellPri01_dis = TradeHelper.formatPrice(sellPri01);
                                    this.compareResult = Functions.compare(buyPri01_dis, sellPri01_dis);
                                    this.defaultPrice = buyPri01_dis;
                                    String limitUp2 = TradeHelper.formatPrice(result.getString(0, "1172"), obunit);
                                    String limitDown2 = TradeHelper.formatPrice(result.getString(0, "1173"), obunit);
                                    this.limitUpText.setText(limitUp2);
                                    this.limitDownText.setText(limitDown2);
                                    TradeHelper.formatPrice(result.getString(0, "1172"), bunit);
                                    TradeHelper.formatPrice(result.getString(0, "1173"), bunit);
                                    // Auto-fills once per code into an empty field, with the
                                    // "1156"/"1167" prices plus the first bid and ask passed to
                                    // getDefaultPrice. stepFormat is derived from the filled price
                                    // as in the quote path, and the increment follows setText for
                                    // the same reason.
                                    if (!this.priceAutoFilled && this.autoFillCount == 0 && this.priceEdit.getText().toString().length() == 0) {
                                        String buyPrice = TradeHelper.formatPrice(result.getString(0, "1156"), bunit);
                                        String sellPrice = TradeHelper.formatPrice(result.getString(0, "1167"), bunit);
                                        String filledProce2 = TradeHelper.getDefaultPrice(this.actionName, buyPrice, sellPrice, buyPri01_dis, sellPri01_dis);
                                        int indexOfPoint2 = filledProce2.indexOf(".");
                                        if (indexOfPoint2 > 0) {
                                            int decimalPlaces2 = (filledProce2.length() - indexOfPoint2) - 1;
                                            if (decimalPlaces2 > 0) {
                                                this.stepFormat = "0.";
                                                for (int j4 = 0; j4 < decimalPlaces2; j4++) {
                                                    this.stepFormat = this.stepFormat + "0";
                                                }
                                            } else {
                                                this.stepFormat = "0.00";
                                            }
                                        } else {
                                            this.stepFormat = "0.00";
                                        }
                                        this.priceEdit.setText(filledProce2);
                                        this.autoFillCount++;
                                    }
                                }
                                // The quote subscription starts only after a successful lookup,
                                // because it needs marketCode.
                                subscribeQuote();
                                return;
                            }
                            // An unsupported market gets a dialog that cannot be cancelled. Its
                            // only button clears the code, which resets the form.
                            ConfirmDialog2 dialog = new ConfirmDialog2();
                            dialog.message = "交易所不支持当前证券交易业务。";
                            dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    ThreeTradeEntrust.this.stockCodeEdit.setText("");
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.show(getActivity());
                        }
                    } else if (request == this.maxQtyRequest) {
                        // Failure and empty replies both show "--" and clear maxQty. Otherwise
                        // "1462" becomes the keypad limit, and sellMode is false on buy screens
                        // (0, 2) and true on the others.
                        TradeResult result2 = TradeResult.parse(responeData.data);
                        if (!result2.isSuccess()) {
                            this.canNumText.setText(this.maxLabel + "--股");
                            this.maxQty = "";
                        } else if (result2.getRowCount() == 0) {
                            this.canNumText.setText(this.maxLabel + "--股");
                            this.maxQty = "";
                        } else {
                            String numQty = Functions.nonNull(result2.getString(0, "1462"));
                            if (!TextUtils.isEmpty(numQty)) {
                                this.keyboardHelper.maxQuantity = Integer.valueOf(numQty);
                                if (this.screenId == 0 || this.screenId == 2) {
                                    this.keyboardHelper.sellMode = false;
                                } else {
                                    this.keyboardHelper.sellMode = true;
                                }
                            }
                            this.canNumText.setText(this.maxLabel + numQty + "股");
                            this.maxQty = numQty;
                        }
                    } else if (request == this.submitRequest) {
                        // The code is cleared again when the reply arrives. Success shows contract
                        // field "1042", and failure shows the server text in "21009".
                        TradeResult entrustResult = TradeResult.parse(responeData.data);
                        clearCodeInput();
                        if (entrustResult.isSuccess()) {
                            promptTrade("　　委托请求提交成功。合同号为：" + entrustResult.getString(0, "1042"));
                            return;
                        }
                        promptTrade(entrustResult.getString("21009"));
                    }
                }
            }
        }
    }

    /**
     * destroyed ends RefreshThread's loop and running false ends RequestThread's. Nulling
     * refreshThread makes RequestThread skip all work until its loop exits.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        this.refreshThread = null;
        this.requestThread.running = false;
        this.requestThread = null;
    }

    @Override
    public void netException(Request request, Exception ex) {
        // pendingRequestId is reset to -1 after prompting, so a later failure with no new request
        // shows nothing.
        super.netException(request, ex);
        // The lookup (11102) and max-quantity (11110) requests show a network prompt. A failed
        // submit (12526) shows a timeout prompt asking the user to check the day's orders.
        switch (this.pendingRequestId) {
            case 11102:
            case 11110:
                showPromptOnUi("网络中断，请设置网络连接");
                break;
            case 12526:
                showPromptOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
            default:
                break;
        }
        this.pendingRequestId = -1;
    }

    /**
     * Prompts go through runOnUiThread, so this can be called from any thread.
     */
    private void showPromptOnUi(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThreeTradeEntrust.this.promptTrade(message);
            }
        });
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
    }

    /** Formats an integer price carrying {@code digits} implied decimals; 0 shows as "--". */
    private static String formatPrice(int intPrice, int digits) {
        String price;
        if (intPrice == 0) {
            return "--";
        }
        String price2 = String.valueOf(Math.abs(intPrice));
        // Left-pads with zeros until there is at least one digit before the point, then inserts
        // the point. 1234 with 2 digits gives "12.34", and 5 with 2 digits pads to "005" and gives
        // "0.05". The absolute value is used, so a negative input loses its sign.
        while (price2.length() <= digits) {
            price2 = "0" + price2;
        }
        if (digits != 0) {
            price = price2.substring(0, price2.length() - digits) + "." + price2.substring(price2.length() - digits);
        } else {
            price = price2;
        }
        return price;
    }

    /**
     * Compares raw integers with the same implied decimals. Above the previous close is red, equal
     * is grey (0xFF888888), and below is dzh_green. prevClose 1000 and price 1010 give red.
     */
    private int priceColor(int price, int prevClose) {
        if (price > prevClose) {
            return -65536;
        }
        if (price == prevClose) {
            return -7829368;
        }
        return getResources().getColor(R.color.dzh_green);
    }

    /** Counts 500 ms ticks and flags when the max quantity or the quote should be requested again. */
    final class RefreshThread extends Thread {
        /**
         * Ticks since the last price edit; priceRefresh is raised once it reaches 4.
         */
        public int ticks = 0;
        /**
         * True while a price edit is waiting out the debounce.
         */
        public boolean inputPending = false;
        public boolean priceRefresh = false;
        /**
         * Ticks since the last quote request; reset by subscribeQuote, the code watcher and
         * RequestThread.
         */
        public int idleTicks = 0;
        public boolean quoteRefresh = false;

        RefreshThread() {
        }

        @Override
        public final void run() {
            while (!ThreeTradeEntrust.this.destroyed) {
                // After at least four ticks (about two seconds) with no edit, a changed price
                // raises priceRefresh. Storing the text in lastPriceInput stops the same value
                // from querying again. Typing "3.3" then pausing queries once; retyping "3.3" does
                // not.
                if (this.inputPending && this.ticks >= 4 && !ThreeTradeEntrust.this.priceInput.equals(ThreeTradeEntrust.this.lastPriceInput)) {
                    this.priceRefresh = true;
                    ThreeTradeEntrust.this.lastPriceInput = ThreeTradeEntrust.this.priceInput;
                }
                // Quote refresh fires when idleTicks reaches 10 (about 5 s) on screens 0 and 1,
                // and 24 (about 12 s) on screens 2 and 3. The test is at-least, so a reset lost
                // to a concurrent increment cannot stop later refreshes.
                if (ThreeTradeEntrust.this.screenId == 0 || ThreeTradeEntrust.this.screenId == 1) {
                    if (this.idleTicks >= 10) {
                        this.quoteRefresh = true;
                    }
                } else if ((ThreeTradeEntrust.this.screenId == 2 || ThreeTradeEntrust.this.screenId == 3) && this.idleTicks >= 24) {
                    this.quoteRefresh = true;
                }
                // An interrupted sleep is logged and the loop goes on; only destroyed stops it.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.logError();
                }
                // Both counters advance once per 500 ms cycle and are reset by RequestThread or
                // the UI code.
                this.ticks++;
                this.idleTicks++;
            }
        }
    }

    /** Sends the requests flagged by {@link RefreshThread} and by the price input. */
    final class RequestThread extends Thread {
        public volatile boolean running = true;

        RequestThread() {
        }

        @Override
        public final void run() {
            // Polls every 100 ms, so a raised flag is served within about that delay.
            while (this.running) {
                RefreshThread rt = ThreeTradeEntrust.this.refreshThread;
                // The immediate query for an automatic price fill needs no debounce.
                if (rt != null && ThreeTradeEntrust.this.pendingPriceQuery) {
                    ThreeTradeEntrust.this.queryMaxQty();
                    ThreeTradeEntrust.this.pendingPriceQuery = false;
                }
                // After a debounced query it resets the counter and both flags, so a new debounce
                // needs a new edit.
                if (rt != null && rt.priceRefresh) {
                    ThreeTradeEntrust.this.queryMaxQty();
                    rt.ticks = 0;
                    rt.inputPending = false;
                    rt.priceRefresh = false;
                }
                // A quote refresh needs a six-character code. Until then the flag stays set and is
                // served on the first poll after the code is complete.
                if (rt != null && rt.quoteRefresh && ThreeTradeEntrust.this.stockCodeEdit.getText().toString().length() == 6) {
                    ThreeTradeEntrust.this.subscribeQuote();
                    rt.idleTicks = 0;
                    rt.quoteRefresh = false;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
            // The thread was built without a Runnable, so Thread.run does nothing here.
            super.run();
        }
    }
}
