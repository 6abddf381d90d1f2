/*
 * Runs a convertible-bond subscription form above a table whose request fields come from
 * onCompileEntrust. A bond code arrives either by typing on a custom keyboard or by clicking a
 * table row. A typed six-character code sends a query whose reply fills name, price, market type
 * and buy limit. A clicked row fills those fields straight from its table data and sets
 * fromTableSelect so the watcher skips that query. The button resolves a shareholder account for
 * the market type, shows a confirm dialog and then sends an order, and handleResponse tells query
 * replies from order replies by comparing the request object against queryRequest and
 * orderRequest.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ConBondEntrust extends TradeTableBaseFragment {


    // 代码输入键盘
    KeyboardHelper keyboard;

    EditText etCode;
    TextView tvName;
    EditText etPrice;
    EditText etCount;
    private Button btn;

    // 股票代码
    String stockCode;
    // 市场类型
    String marketType = "3";
    // 股东账号
    String shareholderAccount;
    // 限购数量(股)
    String buyLimit;
    // 是否从table中获取的数据
    boolean fromTableSelect = false;

    @Override
    public final void initViews() {
        // Reuses the shared new-stock entrust layout, relabels the code row for bonds and hides
        // the rows this form does not use.
        LinearLayout v = (LinearLayout) layoutInflater.inflate(R.layout.trade_new_stock_entrust, null);
        setContentView(v);
        if (v != null) {
            etCode = (EditText) v.findViewById(R.id.et_code);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            etPrice = (EditText) v.findViewById(R.id.et_price);
            etCount = (EditText) v.findViewById(R.id.et_count);
            btn = (Button) v.findViewById(R.id.btn);
            TextView subCodeName = (TextView) v.findViewById(R.id.tv_sgdm);
            subCodeName.setText("申购债券");
            etCode.setHint("请点击选择下方可申购债券");
            TextView dailySub = (TextView) v.findViewById(R.id.tv_ava_count);
            TextView dailySubText = (TextView) v.findViewById(R.id.tv_analyse);
            TextView sgTip = (TextView) v.findViewById(R.id.tv_tip);
            v.findViewById(R.id.ll_sged).setVisibility(View.GONE);
            dailySub.setVisibility(View.INVISIBLE);
            sgTip.setVisibility(View.GONE);
            dailySubText.setVisibility(View.GONE);
        }
        // Keeps the system soft keyboard from opening for etCode so only KeyboardHelper is used:
        // TYPE_NULL on API 10 and below, otherwise a hidden window soft-input mode plus a
        // reflective call to setShowSoftInputOnFocus(false). A failed reflective call is only
        // logged, and the custom keyboard still opens.
        if (Build.VERSION.SDK_INT <= 10) {
            etCode.setInputType(InputType.TYPE_NULL);
        } else {
            this.getActivity().getWindow()
                    .setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(etCode, false);
            } catch (Exception e) {
                Functions.logError();
            }
        }
        // The custom keyboard is bound to etCode and stays hidden until the field is touched or
        // focused.
        keyboard = new KeyboardHelper(getActivity(), this.getActivity(), this.etCode, null);
        keyboard.hide();
        // Returning true consumes the touch, so EditText's own touch handling never runs; showing
        // the keyboard, taking focus and passing the touch x position are all done here instead.
        etCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.show();
                keyboard.setEditText(etCode);
                etCode.requestFocus();
                keyboard.setTouchX(event.getX());
                return true;
            }
        });

        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time focus returns, the keyboard is rebound and gets a close listener that
                // only hides it; losing focus hides it too.
                if (hasFocus) {
                    keyboard.setEditText(etCode);
                    keyboard.show();
                    keyboard.listener = new KeyboardHelper.KeyboardListener() {

                        @Override
                        public void onClose() {
                            keyboard.hide();
                        }
                    };
                } else {// 失去光标
                    keyboard.hide();
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only an exact length of six counts as a complete code. Any other length,
                // including an empty field after a successful order, clears name, price, count and
                // the derived state and resets marketType to "3", so a partial edit never keeps
                // the previous bond's data.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    // Text set by onRowClicked already comes with its data, so the flag is
                    // consumed here and no query is sent; clearing it makes the next typed code
                    // query again.
                    if (fromTableSelect) {
                        fromTableSelect = false;
                    } else {
                        if (!TradeHelper.isLoggedIn()) {
                            return;
                        } else {
                            if (stockCode == null || stockCode.length() < 6) {
                                return;
                            }
                            // protocolMode 1 selects a different function number. The fields match
                            // onCompileEntrust except for the code and fields 1206 and 1277.
                            TradeResult tr = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12938" : "12924")
                                    .put("1036", stockCode).put("1022", "").put("1023", "")
                                    .put("1206", "0").put("1277", "1").put("2315", "4")
                                    .put("1972", "").put("1026", "2");
                            // The request is kept in queryRequest so handleResponse can match it
                            // by reference. A newer query replaces the field, so a late reply to
                            // an older query matches neither field and is ignored after the base
                            // handling.
                            PacketData p = new PacketData(tr.build());
                            queryRequest = new RequestPacket(new PacketData[]{p});
                            registRequestListener(queryRequest);
                            sendRequest(queryRequest, true);
                        }
                    }
                } else {
                    tvName.setText("");
                    etPrice.setText("");
                    etCount.setText("");
                    marketType = "3";
                    shareholderAccount = null;
                    stockCode = null;
                    buyLimit = null;
                    fromTableSelect = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stockCode is non-null only after a six-character code, and price and count are
                // checked only for being non-empty.
                if (stockCode == null || etPrice.getText().toString().equals("")
                        || etCount.getText().toString().equals("")) {
                    showShortToast(("  申购代码、申购价格、申购数量都必须填写。"));
                    return;
                }

                // Scans accounts from last to first for rows whose column 0 equals marketType. A
                // row with "1" in column 2 wins at once; otherwise the match found last, which is
                // the lowest index, wins. Example: rows 0 and 2 match and neither is flagged, so
                // row 2 is visited first and row 0 overwrites it; if row 2 were flagged it would
                // be kept.
                for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
                    if (TradeHelper.accounts[i][0].equals(marketType)) {
                        if ("1".equals(TradeHelper.accounts[i][2])) {
                            shareholderAccount = TradeHelper.accounts[i][1];
                            break;
                        } else {
                            shareholderAccount = TradeHelper.accounts[i][1];
                        }
                    }
                }
                if (shareholderAccount == null) {
                    showShortToast( "  " + "未匹配到对应的股东账号");
                    return;
                }
                String buyLimitDes = "";
                // The limit is only a warning and the order may still be placed. "-" stands for a
                // limit the server did not send, and compare() above 0 means the count exceeds the
                // limit.
                if (buyLimit != null && !buyLimit.equals("") && !buyLimit.equals("-")
                        && Functions.compare(etCount.getText().toString(), buyLimit).intValue() > 0) {
                    buyLimitDes = "申购数量大于可申购上限，申购可能不成功。\n";
                }
                String content = "股东账号: " + shareholderAccount + "\n申购代码: " + stockCode + "\n股票名称: "
                        + tvName.getText().toString() + "\n委托数量: " + etCount.getText().toString() + "\n委托价格: " + etPrice.getText().toString() + "\n"
                        + buyLimitDes + "是否交易？";
                ConfirmDialog2 dialog = new ConfirmDialog2();
                dialog.setTitle("申购");
                dialog.message = content;
                // The state is checked again at confirm time because the dialog can be answered
                // after the code was edited. Clearing etCode afterwards runs the watcher's reset
                // branch, which empties the form whether or not a request was sent.
                dialog.setPositiveButton("申购", new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (TradeHelper.isLoggedIn() && stockCode != null && stockCode.length() >= 6
                                && shareholderAccount != null) {
                            TradeResult tr = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12512" : "12508")
                                    .put("1021", marketType).put("1019", shareholderAccount)
                                    .put("1036", stockCode).put("1041", etPrice.getText().toString())
                                    .put("1040", etCount.getText().toString());
                            PacketData p = new PacketData(tr.build());
                            orderRequest = new RequestPacket(new PacketData[]{p});
                            registRequestListener(orderRequest);
                            sendRequest(orderRequest, true);
                        }
                        etCode.setText("");
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show(getActivity());
            }
        });
    }

    /**
     * Each field holds the last request of its kind, and handleResponse matches replies against
     * them by identity.
     */
    RequestPacket queryRequest;
    RequestPacket orderRequest;

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard, and only leaves the screen when the keyboard is
        // not showing.
        if (applyPriceHeader()) {
            hideKeyboard();
        } else
            super.onBackPressed();
    }

    /**
     * 键盘是否正在显示
     */
    public final boolean applyPriceHeader() {
        // Returns true only when the keyboard exists and is currently showing.
        return keyboard != null && keyboard.isShowing();
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        if (applyPriceHeader())
            keyboard.hide();
    }

    @Override
    public final void onVisibleLoad() {
        // Loads the table of subscribable bonds through the base class when the fragment becomes
        // visible.
        sendTradeRequest(true);
    }

    @Override
    public void show() {
        super.show();
        // Refreshes only after the root view exists, since show() can come before the views are
        // built.
        if (rootView != null) {
            refresh();
        }
    }

    @Override
    public final void onInitExtraViews() {
        useNameColumnLayout = true;
    }

    @Override
    public final TradeResult onCompileEntrust(TradeResult tr) {
        // Supplies the table request's fields with an empty code, so the server returns a list
        // rather than a single bond.
        tr.put("1036", "").put("1022", "").put("1023", "").put("1206", "").put("1277", "").put("2315", "4").put("1972", "")
                .put("1026", "2");
        return tr;
    }

    @Override
    public final void setOnTableReady(TableLayoutGroup tableLayoutGroup) {
        // Integer division comes first, so with a content height of 503 the row height is
        // (503/5)*4 = 400.
        tableLayoutGroup.setContentRowHeight((tableLayoutGroup.getContentHeight() / 5) * 4);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the response first; an invalid packet then stops further
        // processing.
        super.handleResponse(request, response);
        PacketData data = ((ResponsePacket2) response).packetData;
        if (!PacketData.isValid(data, getActivity())) {
            return;
        }
        if (request == queryRequest) {
            TradeResult result = TradeResult.parse(data.data);
            // A failed query shows the server message from field 21009 in a centred toast and
            // leaves the form state unchanged.
            if (!(result.isSuccess())) {
                Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Only the first row is read, and zero rows leave every field as it was.
            if (result.getRowCount() > 0) {
                //限购
                String tempBuyLimit = result.getString(0, "2323");
                marketType = result.getString(0, "1021");
                String name = result.getString(0, "1037");
                tvName.setText(name == null ? "" : name);
                String price = result.getString(0, "1116");
                etPrice.setText(price == null ? "" : price);
                buyLimit = tempBuyLimit;
                // A missing limit becomes "-", and the fraction is cut off rather than rounded:
                // "1500.90" becomes "1500".
                if (buyLimit == null) {
                    buyLimit = "-";
                } else {
                    // 限购数量由"1000.00"变为"1000"
                    if (buyLimit.contains(".")) {
                        String[] splitBuyLimit = buyLimit.split("\\.");
                        buyLimit = splitBuyLimit[0];
                    }
                }
            }
        } else if (request == orderRequest) {
            TradeResult tr = TradeResult.parse(data.data);
            // A failed order reports the server message, and a success reports the order number
            // from field 1042 of the first row.
            if (!tr.isSuccess()) {
                promptTrade(tr.getString("21009"));
                return;
            }
            if (tr.getRowCount() > 0) {
                String orderId = tr.getString(0, "1042");
                this.promptTrade("申购成功，委托编号：" + orderId);
            }
        }
    }

    @Override
    public final void onRowClicked(TableLayoutGroup.RowData row, int dataIndex, String[] col, String[] id) {
        String code = row.code;
        // The flag must be set before setText, because setText fires the watcher synchronously.
        // Clearing shareholderAccount makes the button resolve it again for the new market. A code
        // that is not six characters takes the watcher's reset branch instead, so stockCode stays
        // null even though the fields below are filled.
        fromTableSelect = true;
        shareholderAccount = null;
        etCode.setText(code == null ? "" : code);

        //取数据
        Hashtable<String, String> item = getmTradeData(dataIndex);
        // Reads the same field ids as the query reply, but from the table data at dataIndex.
        String tempBuyLimit = item.get("2323");
        this.marketType = item.get("1021");
        String name = item.get("1037");
        this.tvName.setText(name == null ? "" : name);
        String price = item.get("1116");
        this.etPrice.setText(price == null ? "" : price);
        this.buyLimit = tempBuyLimit;
        // Normalises the limit the same way as the query reply: null becomes "-", and "1000.00"
        // becomes "1000".
        if (this.buyLimit == null) {
            this.buyLimit = "-";
        } else {
            // 限购数量由"1000.00"变为"1000"
            if (this.buyLimit.contains(".")) {
                String[] splitBuyLimit = this.buyLimit.split("\\.");
                this.buyLimit = splitBuyLimit[0];
            }
        }
    }
}
