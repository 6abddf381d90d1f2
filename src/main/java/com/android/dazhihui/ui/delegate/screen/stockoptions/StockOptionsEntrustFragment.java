/*
 * Drives an order-entry screen: the user types an 8-character contract code, sees a five-level
 * bid/ask quote, picks an order type from a drop-down, sets price and quantity, confirms, and
 * sends the order. Typing a full code sends a quote query, whose reply fills the quote and may
 * auto-fill the price, which in turn sends a maximum-quantity query. Replies are told apart in
 * handleResponse by comparing the request against the packet last stored in each request field.
 * The fields postType and tradeType, read from the fragment arguments, choose the order type code,
 * the colour scheme and whether the inherited table is loaded. A background RefreshThread counts
 * half-second ticks that the price watcher resets, and it runs until onDestroy sets the stopped
 * flag.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class StockOptionsEntrustFragment extends TradeTableBaseFragment {
    public static String currentStatus = null;
    /**
     * Read from the "type" argument; 0, 1 and 2 map to distinct order type codes in initViews, and
     * 0 alone selects the red colour scheme in applyTheme.
     */
    private int tradeType;
    private Button operateButton;
    private TextView canNumLabel;
    private LinearLayout tradeBuyLayout;
    private LinearLayout fiveQuoteLayout;
    private ImageView searchButton;
    EditText codeEdit;
    EditText priceEdit;
    EditText nameEdit;
    EditText quantityEdit;
    TextView availableQuantityText;
    TextView buyPrice1;
    TextView sellPrice1;
    private TextView availableMoneyText;
    /**
     * Created and started once in initViews; the price watcher writes its tickCount and running
     * fields from the UI thread while the thread itself reads them.
     */
    RefreshThread refreshThread;
    TextView buyPrice2;
    TextView sellPrice2;
    TextView buyPrice3;
    TextView sellPrice3;
    TextView buyPrice4;
    TextView sellPrice4;
    TextView buyPrice5;
    TextView sellPrice5;
    private LinearLayout sellLayout1, sellLayout2, sellLayout3, sellLayout4, sellLayout5;
    /**
     * This field and the three other RequestPacket fields keep the last packet sent of each kind,
     * so handleResponse can route a reply by reference equality.
     */
    private RequestPacket maxQuantityRequest;
    private RequestPacket priceQueryRequest;
    private TextView buyVolume1, buyVolume2, buyVolume3, buyVolume4, buyVolume5;
    private TextView sellVolume1, sellVolume2, sellVolume3, sellVolume4, sellVolume5;
    private DropDownEditTextView entrustTypeView;
    private ImageView numPlusButton;
    private ImageView numAddButton;
    ImageView pricePlusButton;
    ImageView priceAddButton;
    private LinearLayout buyLayout1, buyLayout2, buyLayout3, buyLayout4, buyLayout5;
    String priceText;
    String quantityText;
    String orderTypeCode;
    /**
     * Packet for order types 2 to 4, which carry no price; normalOrderRequest below is the packet
     * for types 0 and 1, which do.
     */
    RequestPacket openOrderRequest;
    RequestPacket normalOrderRequest;
    /**
     * Read from the "postype" argument; 0 shows the search button and auto-fills the price from
     * the first ask level, 1 hides it and uses the first bid level.
     */
    private int postType;

    String stockCode = "";
    /**
     * While false, a quote reply may overwrite the price field; the code watcher sets it back to
     * false whenever the code is not a full 8 characters.
     */
    boolean manualPriceSet = false;
    /**
     * Index into dropDownItems, entrustCodes and entrustCodesAlt, which all have five entries;
     * isMarketPrice is true for indices 2 to 4.
     */
    int entrustIndex = 0;
    /**
     * Divided by the entered price when the editor action fires; the quantity is computed only
     * while this is above zero.
     */
    double maxAmount = 0.0;
    /**
     * Number of price decimals, 2 by default; the price step buttons move by 0.01, 0.001 or 0.0001
     * for scales 2, 3 and 4 and treat any other value as 2.
     */
    int priceScale = 2;
    /**
     * Labels shown in the order-type drop-down, in the same order as the two code arrays below.
     */
    String[] dropDownItems = {"", "限价即时全部成交否则撤单", "", "市价即时成交剩余撤单", "市价即时全部成交否则撤单"};
    /**
     * Codes sent with a placed order, picked by entrustIndex; index 0 sends "0" and index 1 sends
     * "1".
     */
    String[] entrustCodes = {"0", "1", "3", "1", "2"};
    /**
     * Codes sent with the maximum-quantity query; they differ from entrustCodes only at indices 0
     * and 1.
     */
    private String[] entrustCodesAlt = {"4", "5", "3", "1", "2"};
    private boolean hasQuote = false;
    /**
     * Set to a fixed number just before each kind of request is sent; nothing in this class reads
     * it back.
     */
    int pendingRequestId = -1;
    /**
     * Set in onDestroy; the RefreshThread loop checks it once per tick and ends when it is true.
     */
    private boolean stopped = false;
    /**
     * Counts price auto-fills since the code or order type last changed; auto-fill happens only
     * while it is 0, so one quote reply fills the price once.
     */
    int autoFillCount = 0;

    /**
     * Shows the inherited table and queries it except when postType is 0 and tradeType is 0 or 1,
     * which is the same case that skips the query at the end of initViews.
     */
    @Override
    public final void onVisibleLoad() {
        if (this.postType == 0 && (this.tradeType == 0 || this.tradeType == 1)) {
            this.tableLayout.setVisibility(View.GONE);
            return;
        }
        this.tableLayout.setVisibility(View.VISIBLE);
        sendTradeRequest(false);
    }

    /**
     * Binds every view, wires all listeners, starts the refresh thread, applies the colour scheme
     * and derives orderTypeCode; the arguments must be read first because the theme and the order
     * type code both depend on them.
     */
    @Override
    public final void initViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.postType = arguments.getInt("postype", 0);
            this.tradeType = arguments.getInt("type", 0);
        }
        // The form layout is inflated without a parent and handed to setContentView; the inherited
        // table container gets a 20-pixel left and top margin.
        RelativeLayout inflate = (RelativeLayout) layoutInflater.inflate(R.layout.stockoptions_entrustfragment, null);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((RelativeLayout) this.rootView.findViewById(R.id.trade_base_table)).getLayoutParams();
        layoutParams.leftMargin = 20;
        layoutParams.topMargin = 20;
        setContentView(inflate);
        this.searchButton = (ImageView) inflate.findViewById(R.id.img_stock_search);
        this.canNumLabel = (TextView) inflate.findViewById(R.id.can_num_text);
        this.nameEdit = (EditText) inflate.findViewById(R.id.stock_name_et);
        this.operateButton = (Button) inflate.findViewById(R.id.operate_btn);
        this.codeEdit = (EditText) inflate.findViewById(R.id.stock_code_et);
        this.priceEdit = (EditText) inflate.findViewById(R.id.stock_price_et);
        this.quantityEdit = (EditText) inflate.findViewById(R.id.stock_operate_et);
        this.availableQuantityText = (TextView) inflate.findViewById(R.id.can_num_value_text);
        this.buyPrice1 = (TextView) inflate.findViewById(R.id.buy01_price_text);
        this.sellPrice1 = (TextView) inflate.findViewById(R.id.sell01_price_text);
        this.buyPrice2 = (TextView) inflate.findViewById(R.id.buy02_price_text);
        this.sellPrice2 = (TextView) inflate.findViewById(R.id.sell02_price_text);
        this.buyPrice3 = (TextView) inflate.findViewById(R.id.buy03_price_text);
        this.sellPrice3 = (TextView) inflate.findViewById(R.id.sell03_price_text);
        this.buyPrice4 = (TextView) inflate.findViewById(R.id.buy04_price_text);
        this.sellPrice4 = (TextView) inflate.findViewById(R.id.sell04_price_text);
        this.buyPrice5 = (TextView) inflate.findViewById(R.id.buy05_price_text);
        this.sellPrice5 = (TextView) inflate.findViewById(R.id.sell05_price_text);
        this.buyVolume1 = (TextView) inflate.findViewById(R.id.buy01_num_text);
        this.buyVolume2 = (TextView) inflate.findViewById(R.id.buy02_num_text);
        this.buyVolume3 = (TextView) inflate.findViewById(R.id.buy03_num_text);
        this.buyVolume4 = (TextView) inflate.findViewById(R.id.buy04_num_text);
        this.buyVolume5 = (TextView) inflate.findViewById(R.id.buy05_num_text);
        this.sellVolume1 = (TextView) inflate.findViewById(R.id.sell01_num_text);
        this.sellVolume2 = (TextView) inflate.findViewById(R.id.sell02_num_text);
        this.sellVolume3 = (TextView) inflate.findViewById(R.id.sell03_num_text);
        this.sellVolume4 = (TextView) inflate.findViewById(R.id.sell04_num_text);
        this.sellVolume5 = (TextView) inflate.findViewById(R.id.sell05_num_text);
        this.availableMoneyText = (TextView) inflate.findViewById(R.id.can_money_value_text);
        this.numPlusButton = (ImageView) inflate.findViewById(R.id.num_plus_btn);
        this.numAddButton = (ImageView) inflate.findViewById(R.id.num_add_btn);
        this.pricePlusButton = (ImageView) inflate.findViewById(R.id.price_plus_btn);
        this.priceAddButton = (ImageView) inflate.findViewById(R.id.price_add_btn);
        this.tradeBuyLayout = (LinearLayout) inflate.findViewById(R.id.tradebuy_layout01);
        this.fiveQuoteLayout = (LinearLayout) inflate.findViewById(R.id.five_buyorsell);
        // Unlike the other views, the drop-down is looked up in rootView rather than in the
        // inflated form.
        this.entrustTypeView = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_wtsf);
        this.buyLayout1 = (LinearLayout) inflate.findViewById(R.id.buy_1);
        this.buyLayout2 = (LinearLayout) inflate.findViewById(R.id.buy_2);
        this.buyLayout3 = (LinearLayout) inflate.findViewById(R.id.buy_3);
        this.buyLayout4 = (LinearLayout) inflate.findViewById(R.id.buy_4);
        this.buyLayout5 = (LinearLayout) inflate.findViewById(R.id.buy_5);
        this.sellLayout1 = (LinearLayout) inflate.findViewById(R.id.sall_1);
        this.sellLayout2 = (LinearLayout) inflate.findViewById(R.id.sall_2);
        this.sellLayout3 = (LinearLayout) inflate.findViewById(R.id.sall_3);
        this.sellLayout4 = (LinearLayout) inflate.findViewById(R.id.sall_4);
        this.sellLayout5 = (LinearLayout) inflate.findViewById(R.id.sall_5);
        // Tapping any of the ten quote rows copies that row's displayed price into the price
        // field, but only for order types 0 and 1; for types 2 to 4 the price field is disabled
        // and stays empty.
        this.buyLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.buyPrice1.getText().toString());
                }
            }
        });
        this.buyLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.buyPrice2.getText().toString());
                }
            }
        });
        this.buyLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.buyPrice3.getText().toString());
                }
            }
        });
        this.buyLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.buyPrice4.getText().toString());
                }
            }
        });
        this.buyLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.buyPrice5.getText().toString());
                }
            }
        });
        this.sellLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.sellPrice1.getText().toString());
                }
            }
        });
        this.sellLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.sellPrice2.getText().toString());
                }
            }
        });
        this.sellLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.sellPrice3.getText().toString());
                }
            }
        });
        this.sellLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.sellPrice4.getText().toString());
                }
            }
        });
        this.sellLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StockOptionsEntrustFragment.this.priceEdit.setText(StockOptionsEntrustFragment.this.sellPrice5.getText().toString());
                }
            }
        });
        // A fresh thread always has running false, so this check always passes and the thread
        // starts here.
        this.refreshThread = new RefreshThread();
        if (!this.refreshThread.running) {
            this.refreshThread.start();
        }
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        // Validates the form, builds a confirmation text from the entered values and the chosen
        // order type label, and sends the order only when the dialog is confirmed.
        this.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Types 0 and 1 need code, price and quantity; types 2 to 4 need only code and
                // quantity; in both cases the code must be exactly 8 characters.
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    if (StockOptionsEntrustFragment.this.codeEdit.getText().length() == 0 || StockOptionsEntrustFragment.this.priceEdit.getText().length() == 0 || StockOptionsEntrustFragment.this.quantityEdit.getText().length() == 0) {
                        showShortToast("");
                        return;
                    } else if (StockOptionsEntrustFragment.this.codeEdit.getText().length() != 8) {
                        showShortToast("  合约代码必须为完整的8位。");
                        return;
                    }
                } else if (StockOptionsEntrustFragment.this.codeEdit.getText().length() == 0 || StockOptionsEntrustFragment.this.quantityEdit.getText().length() == 0) {
                    showShortToast("");
                    return;
                } else if (StockOptionsEntrustFragment.this.codeEdit.getText().length() != 8) {
                    showShortToast("  合约代码必须为完整的8位。");
                    return;
                }
                // Snapshots the three inputs into fields here so the confirm listener later sends
                // the same values that were shown in the dialog.
                StockOptionsEntrustFragment.this.stockCode = StockOptionsEntrustFragment.this.codeEdit.getText().toString();
                StockOptionsEntrustFragment.this.priceText = StockOptionsEntrustFragment.this.priceEdit.getText().toString();
                StockOptionsEntrustFragment.this.quantityText = StockOptionsEntrustFragment.this.quantityEdit.getText().toString();
                final String stockConfirmText = "" + StockOptionsEntrustFragment.this.stockCode + "\n";
                final String nameConfirmText = stockConfirmText + "" + StockOptionsEntrustFragment.this.nameEdit.getText().toString() + "\n";
                // The price line is left out of the confirmation for types 2 to 4.
                final String quantityConfirmText = (StockOptionsEntrustFragment.this.isMarketPrice() ? nameConfirmText : nameConfirmText + "" + StockOptionsEntrustFragment.this.priceEdit.getText().toString() + "\n") + "" + StockOptionsEntrustFragment.this.quantityText + "\n";
                String confirmText = quantityConfirmText + "" + StockOptionsEntrustFragment.this.dropDownItems[StockOptionsEntrustFragment.this.entrustIndex] + "\n";
                if (!StockOptionsEntrustFragment.this.isMarketPrice()) {
                    StringBuilder sb = new StringBuilder().append(confirmText);
                    StringBuffer warning = new StringBuffer("\t\t");
                    String price = StockOptionsEntrustFragment.this.priceEdit.getText().toString();
                    String quantity = StockOptionsEntrustFragment.this.quantityEdit.getText().toString();
                    String available = StockOptionsEntrustFragment.this.availableQuantityText.getText().toString();
                    if (!price.equals("")) {
                        NumberUtils.parseDouble(price);
                    }
                    boolean overLimit;
                    // An empty quantity or available text counts as 0; for example, quantity 30
                    // against an available value of 20 appends the over-limit warning, and an
                    // empty available value makes any positive quantity exceed it.
                    if ((!quantity.equals("") ? NumberUtils.parseDouble(quantity) : 0.0d) > (!available.equals("") ? NumberUtils.parseDouble(available) : 0.0d)) {
                        warning.append("委托数量超出上限，");
                        overLimit = true;
                    } else {
                        overLimit = false;
                    }
                    if (overLimit) {
                        warning.append("交易可能不成功。\n");
                    }
                    confirmText = sb.append(warning.toString()).toString();
                }
                ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                confirmDialog2.setTitle("");
                confirmDialog2.message = confirmText + "";
                confirmDialog2.setPositiveButton(StockOptionsEntrustFragment.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                        // The market path below also checks that the account list is non-empty,
                        // and it reads the first account only.
                        StockOptionsEntrustFragment.this.pendingRequestId = 11116;
                        if (StockOptionsEntrustFragment.this.isMarketPrice()) {
                            // Order types 2 to 4 send request "12584" with the order-type code in
                            // "1213" and no price.
                            if (StockOptionsEntrustFragment.this.stockCode != null && StockOptionsEntrustFragment.this.quantityText != null && StockOptionsEntrustFragment.this.orderTypeCode != null && TradeHelper.accounts != null && TradeHelper.accounts.length > 0 && StockOptionsEntrustFragment.this.isMarketPrice()) {
                                TradeResult request = TradeHelper.newRequest("12584").put("1026", StockOptionsEntrustFragment.this.orderTypeCode).put("1021", TradeHelper.accounts[0][0]).put("1019", TradeHelper.accounts[0][1])
                                        .put("2285", StockOptionsEntrustFragment.this.stockCode).put("1040", StockOptionsEntrustFragment.this.quantityText).put("1213", StockOptionsEntrustFragment.this.entrustCodes[StockOptionsEntrustFragment.this.entrustIndex]);
                                PacketData[] packetDataArr = new PacketData[1];
                                packetDataArr[0] = new PacketData(request.build());
                                StockOptionsEntrustFragment.this.openOrderRequest = new RequestPacket(packetDataArr);
                                StockOptionsEntrustFragment.this.registRequestListener(StockOptionsEntrustFragment.this.openOrderRequest);
                                StockOptionsEntrustFragment.this.sendRequest(StockOptionsEntrustFragment.this.openOrderRequest, false);
                            }
                        } else if (StockOptionsEntrustFragment.this.stockCode != null && StockOptionsEntrustFragment.this.quantityText != null && StockOptionsEntrustFragment.this.orderTypeCode != null && StockOptionsEntrustFragment.this.priceText != null && TradeHelper.accounts != null && !StockOptionsEntrustFragment.this.isMarketPrice()) {
                            // Order types 0 and 1 send request "12560" with the price in "1041"
                            // and the order-type code in "2314".
                            TradeResult request = TradeHelper.newRequest("12560").put("1026", StockOptionsEntrustFragment.this.orderTypeCode).put("1021", TradeHelper.accounts[0][0]).put("1019", TradeHelper.accounts[0][1]).put("2285", StockOptionsEntrustFragment.this.stockCode)
                                    .put("1041", StockOptionsEntrustFragment.this.priceText).put("1040", StockOptionsEntrustFragment.this.quantityText).put("2314", StockOptionsEntrustFragment.this.entrustCodes[StockOptionsEntrustFragment.this.entrustIndex]);
                            PacketData[] packetDataArr = new PacketData[1];
                            packetDataArr[0] = new PacketData(request.build());
                            StockOptionsEntrustFragment.this.normalOrderRequest = new RequestPacket(packetDataArr);
                            StockOptionsEntrustFragment.this.registRequestListener(StockOptionsEntrustFragment.this.normalOrderRequest);
                            StockOptionsEntrustFragment.this.sendRequest(StockOptionsEntrustFragment.this.normalOrderRequest, false);
                        }
                        // The form is cleared as soon as the dialog is confirmed, without waiting
                        // for the reply; handleResponse clears it again when the reply arrives.
                        StockOptionsEntrustFragment.this.resetForm();
                    }
                });
                confirmDialog2.setNegativeButton(StockOptionsEntrustFragment.this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                    }
                });
                confirmDialog2.show(StockOptionsEntrustFragment.this.getActivity());
            }
        });
        // Lowers the quantity by one and stops at 0; an empty field is left unchanged.
        this.numPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (StockOptionsEntrustFragment.this.quantityEdit.getText().toString() != null && !StockOptionsEntrustFragment.this.quantityEdit.getText().toString().equals("")) {
                    int quantity = NumberUtils.parseInt(StockOptionsEntrustFragment.this.quantityEdit.getText().toString());
                    if (quantity > 0) {
                        StockOptionsEntrustFragment.this.quantityEdit.setText("" + (quantity - 1));
                    }
                }
            }
        });
        // Raises the quantity by one; an empty field becomes "1".
        this.numAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.quantityEdit.getText().toString().equals("")) {
                    int quantity = NumberUtils.parseInt(StockOptionsEntrustFragment.this.quantityEdit.getText().toString());
                    StockOptionsEntrustFragment.this.quantityEdit.setText("" + (quantity + 1));
                    return;
                }
                StockOptionsEntrustFragment.this.quantityEdit.setText("1");
            }
        });
        // Lowers the price by one step of the current scale, for example 1.2345 at scale 4 becomes
        // 1.2344; nothing happens when the field is empty or the price is not above 0.
        this.pricePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!StockOptionsEntrustFragment.this.priceEdit.getText().toString().equals("")) {
                    double price = NumberUtils.parseDouble(StockOptionsEntrustFragment.this.priceEdit.getText().toString());
                    if (price > 0.0d) {
                        // The formatted text also rounds to the scale, so a price typed with more
                        // decimals snaps to the step grid.
                        switch (StockOptionsEntrustFragment.this.priceScale) {
                            case 2:
                                StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price - 0.01d, "0.00"));
                                return;
                            case 3:
                                StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price - 0.001d, "0.000"));
                                return;
                            case 4:
                                StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price - 1.0E-4d, "0.0000"));
                                return;
                            default:
                                StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price - 0.01d, "0.00"));
                                return;
                        }
                    }
                }
            }
        });
        // Raises the price by one step of the current scale, for example 0.52 at scale 2 becomes
        // 0.53.
        this.priceAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (StockOptionsEntrustFragment.this.priceEdit.getText().toString() != null && !StockOptionsEntrustFragment.this.priceEdit.getText().toString().equals("")) {
                    double price = NumberUtils.parseDouble(StockOptionsEntrustFragment.this.priceEdit.getText().toString());
                    switch (StockOptionsEntrustFragment.this.priceScale) {
                        case 2:
                            StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price + 0.01d, "0.00"));
                            return;
                        case 3:
                            StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price + 0.001d, "0.000"));
                            return;
                        case 4:
                            StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price + 1.0E-4d, "0.0000"));
                            return;
                        default:
                            StockOptionsEntrustFragment.this.priceEdit.setText(NumberUtils.format(price + 0.01d, "0.00"));
                            return;
                    }
                }
                // An empty price starts at 0.01 whatever the scale is.
                StockOptionsEntrustFragment.this.priceEdit.setText("0.01");
            }
        });
        // Action id 6 is the keyboard's Done action; the quantity is recalculated only when a name
        // is shown, maxAmount is positive and the price parses above 0.
        this.priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // For example, maxAmount 10000 at price 3.2 gives 3125, then 31.25 lots, truncated
                // to 31, shown as 3100.
                if (actionId == 6 && StockOptionsEntrustFragment.this.nameEdit.getText().toString() != null && !StockOptionsEntrustFragment.this.nameEdit.getText().toString().equals("") && StockOptionsEntrustFragment.this.maxAmount > 0.0d && NumberUtils.parseDouble(StockOptionsEntrustFragment.this.priceEdit.getText().toString()) > 0.0d) {
                    // Whole lots of 100 affordable at the entered price
                    StockOptionsEntrustFragment.this.availableQuantityText.setText("" + (long) (StockOptionsEntrustFragment.this.maxAmount / NumberUtils.parseDouble(StockOptionsEntrustFragment.this.priceEdit.getText().toString()) / 100.0d) * 100L);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });
        // Caps the code at 8 characters, so the watcher's length check means a complete code.
        this.codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A complete code starts a quote query and closes the soft keyboard; the stock
                // code is stored first because requestPrice reads the field.
                if (charSequence.length() == 8) {
                    StockOptionsEntrustFragment.this.stockCode = charSequence.toString();
                    StockOptionsEntrustFragment.this.requestPrice();
                    ((InputMethodManager) StockOptionsEntrustFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(StockOptionsEntrustFragment.this.codeEdit.getWindowToken(), 0);
                    return;
                }
                // Any shorter code clears the quote and re-enables price auto-fill; clearQuote
                // also empties the price field, which triggers the price watcher.
                StockOptionsEntrustFragment.this.manualPriceSet = false;
                StockOptionsEntrustFragment.this.clearQuote();
                StockOptionsEntrustFragment.this.autoFillCount = 0;
            }
        });
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty price stops the tick counting; a full code then restarts it from 0, and
                // because that check runs second, it wins when both hold.
                if (StockOptionsEntrustFragment.this.priceEdit.getText().toString().length() == 0) {
                    StockOptionsEntrustFragment.this.refreshThread.tickCount = 0;
                    StockOptionsEntrustFragment.this.refreshThread.running = false;
                }
                if (StockOptionsEntrustFragment.this.codeEdit.getText().toString().length() == 8) {
                    StockOptionsEntrustFragment.this.refreshThread.tickCount = 0;
                    StockOptionsEntrustFragment.this.refreshThread.running = true;
                }
            }
        });
        // Switching order type toggles the price controls; items 2 to 4 disable and empty the
        // price and ask only for the maximum quantity, while items 0 and 1 re-enable it.
        this.entrustTypeView.setOnItemChangeListener(new DropDownEditTextView.DropDownListener() {
            @Override
            public final void onItemChange(String item, int position) {
                if (item != null) {
                    StockOptionsEntrustFragment.this.entrustIndex = position;
                    if (StockOptionsEntrustFragment.this.isMarketPrice()) {
                        StockOptionsEntrustFragment.this.pricePlusButton.setEnabled(false);
                        StockOptionsEntrustFragment.this.priceAddButton.setEnabled(false);
                        StockOptionsEntrustFragment.this.priceEdit.setEnabled(false);
                        StockOptionsEntrustFragment.this.priceEdit.setText("");
                        StockOptionsEntrustFragment.this.availableQuantityText.setText("--");
                        // The maximum-quantity query is sent only once the code is complete,
                        // because requestMaxQuantity would otherwise do nothing.
                        if (StockOptionsEntrustFragment.this.codeEdit.getText().length() == 8) {
                            StockOptionsEntrustFragment.this.requestMaxQuantity();
                            return;
                        }
                        return;
                    }
                    StockOptionsEntrustFragment.this.pricePlusButton.setEnabled(true);
                    StockOptionsEntrustFragment.this.priceAddButton.setEnabled(true);
                    StockOptionsEntrustFragment.this.priceEdit.setEnabled(true);
                    StockOptionsEntrustFragment.this.availableQuantityText.setText("--");
                    // With a complete code, the auto-fill counter is reset so the quote reply can
                    // fill the price for the newly chosen type.
                    if (StockOptionsEntrustFragment.this.codeEdit.getText().length() == 8) {
                        StockOptionsEntrustFragment.this.autoFillCount = 0;
                        StockOptionsEntrustFragment.this.requestPrice();
                    } else {
                        StockOptionsEntrustFragment.this.priceEdit.setText("");
                    }
                }
            }
        });
        applyTheme();
        // orderTypeCode equals 2 × tradeType + 1, plus 1 when postType is not 0; for example,
        // postType 1 with tradeType 1 gives "4". Any other tradeType leaves it null, and the
        // confirm listener then sends nothing.
        if (this.postType == 0) {
            if (this.tradeType == 0) {
                this.orderTypeCode = "1";
            } else if (this.tradeType == 1) {
                this.orderTypeCode = "3";
            } else if (this.tradeType == 2) {
                this.orderTypeCode = "5";
            }
        } else if (this.tradeType == 0) {
            this.orderTypeCode = "2";
        } else if (this.tradeType == 1) {
            this.orderTypeCode = "4";
        } else if (this.tradeType == 2) {
            this.orderTypeCode = "6";
        }
        // The table query is skipped here under the same condition that onVisibleLoad uses to hide
        // the table.
        if (this.postType == 0 && (this.tradeType == 0 || this.tradeType == 1)) {
            return;
        }
        sendTradeRequest(false);
    }

    /**
     * Sizes the form, loads the order-type labels and applies either the red scheme for tradeType
     * 0 or the blue scheme for every other value.
     */
    private void applyTheme() {
        // The form takes four sevenths of the display width, for example 1080 / 7 = 154, times 4 =
        // 616 pixels; -2 is the wrap-content height.
        this.tradeBuyLayout.setLayoutParams(new RelativeLayout.LayoutParams((((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getWidth() / 7) * 4, -2));
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < this.dropDownItems.length; i++) {
            arrayList.add(this.dropDownItems[i]);
        }
        // Fills the drop-down from dropDownItems with item 0 selected, which matches the initial
        // entrustIndex of 0.
        this.entrustTypeView.setData(arrayList, 0, true);
        if (this.postType == 0) {
            this.searchButton.setVisibility(View.VISIBLE);
            this.operateButton.setText("");
            this.canNumLabel.setText("");
        } else {
            this.canNumLabel.setText("");
            this.operateButton.setText("");
            this.searchButton.setVisibility(View.GONE);
        }
        // In the red scheme all ten quote rows use the xc_buy background; the blue scheme further
        // down uses xc_sell for all of them.
        if (this.tradeType == 0) {
            this.entrustTypeView.setBackgroundResource(R.drawable.wt_frame_red);
            this.codeEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.nameEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.fiveQuoteLayout.setBackgroundResource(R.drawable.wt_frame_red);
            this.searchButton.setBackgroundResource(R.drawable.stockoptions_search_red);
            this.numAddButton.setBackgroundResource(R.drawable.stockoptions_price_up_red);
            this.numPlusButton.setBackgroundResource(R.drawable.stockoptions_price_down_red);
            this.priceAddButton.setBackgroundResource(R.drawable.stockoptions_price_up_red);
            this.pricePlusButton.setBackgroundResource(R.drawable.stockoptions_price_down_red);
            this.sellLayout1.setBackgroundResource(R.drawable.xc_buy);
            this.sellLayout2.setBackgroundResource(R.drawable.xc_buy);
            this.sellLayout3.setBackgroundResource(R.drawable.xc_buy);
            this.sellLayout4.setBackgroundResource(R.drawable.xc_buy);
            this.sellLayout5.setBackgroundResource(R.drawable.xc_buy);
            this.buyLayout1.setBackgroundResource(R.drawable.xc_buy);
            this.buyLayout2.setBackgroundResource(R.drawable.xc_buy);
            this.buyLayout3.setBackgroundResource(R.drawable.xc_buy);
            this.buyLayout4.setBackgroundResource(R.drawable.xc_buy);
            this.buyLayout5.setBackgroundResource(R.drawable.xc_buy);
            this.operateButton.setBackgroundResource(R.drawable.wt_button_buy);
            // getResources needs the fragment to be attached, so the text colour is set only after
            // isAdded confirms that.
            if (isAdded()) {
                this.operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
                return;
            }
            return;
        }
        this.entrustTypeView.setBackgroundResource(R.drawable.wt_frame_blue);
        this.codeEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
        this.nameEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
        this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
        this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
        this.fiveQuoteLayout.setBackgroundResource(R.drawable.wt_frame_blue);
        this.searchButton.setBackgroundResource(R.drawable.stockoptions_search_blue);
        this.numAddButton.setBackgroundResource(R.drawable.stockoptions_price_up_blue);
        this.numPlusButton.setBackgroundResource(R.drawable.stockoptions_price_down_blue);
        this.priceAddButton.setBackgroundResource(R.drawable.stockoptions_price_up_blue);
        this.pricePlusButton.setBackgroundResource(R.drawable.stockoptions_price_down_blue);
        this.operateButton.setBackgroundResource(R.drawable.wt_button_sell);
        if (isAdded()) {
            this.operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
        }
        this.sellLayout1.setBackgroundResource(R.drawable.xc_sell);
        this.sellLayout2.setBackgroundResource(R.drawable.xc_sell);
        this.sellLayout3.setBackgroundResource(R.drawable.xc_sell);
        this.sellLayout4.setBackgroundResource(R.drawable.xc_sell);
        this.sellLayout5.setBackgroundResource(R.drawable.xc_sell);
        this.buyLayout1.setBackgroundResource(R.drawable.xc_sell);
        this.buyLayout2.setBackgroundResource(R.drawable.xc_sell);
        this.buyLayout3.setBackgroundResource(R.drawable.xc_sell);
        this.buyLayout4.setBackgroundResource(R.drawable.xc_sell);
        this.buyLayout5.setBackgroundResource(R.drawable.xc_sell);
    }

    /**
     * A result with request code 0 and a "code" extra puts that code in the code field; the code
     * watcher then sends the quote query if the code has 8 characters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle extras;
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 && intent != null && (extras = intent.getExtras()) != null) {
            String string = extras.getString("code");
            if (string != null) {
                // Clears the old quote first, so nothing from the previous contract stays on
                // screen if the new code is shorter than 8 characters.
                clearQuote();
                this.codeEdit.setText(string);
                this.codeEdit.setSelection(string.length());
            }
        }
    }

    /**
     * Setting the flag ends the RefreshThread loop after its current sleep, that is, within about
     * 500 ms.
     */
    @Override
    public void onDestroy() {
        this.stopped = true;
        super.onDestroy();
    }

    /**
     * Counts half-second ticks; priceReady becomes true once tickCount reaches 4, about 2 seconds
     * after the price watcher resets it, and timedOut becomes true once elapsedTicks reaches 10.
     */
    final class RefreshThread extends Thread {
        public boolean priceReady = false;
        public int elapsedTicks = 0;
        public boolean timedOut = false;
        public int tickCount = 0;
        public boolean running = false;

        @Override
        public final void run() {
            // The flag is read once per tick, so the loop only notices onDestroy after the current
            // sleep ends.
            while (!StockOptionsEntrustFragment.this.stopped) {
                // The exact match on 4 means priceReady is set on a single tick only; nothing here
                // clears it again.
                if (this.running && this.tickCount == 4) {
                    this.priceReady = true;
                }
                // Nothing in this class resets elapsedTicks, so this condition holds on a single
                // tick, about 5 seconds after the thread starts.
                if (this.elapsedTicks == 10) {
                    this.timedOut = true;
                }
                try {
                    // An interrupt is logged and the loop goes on, so only the stopped flag ends
                    // the thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Functions.logError();
                }
                // Both counters advance after every sleep, whether running is set or not.
                this.tickCount++;
                this.elapsedTicks++;
            }
        }
    }

    // Only the first two order types are entered with a price.
    final boolean isMarketPrice() {
        // Indices 2, 3 and 4 count as market here; those are the types whose price field is
        // disabled.
        return this.entrustIndex != 0 && 1 != this.entrustIndex;
    }

    /**
     * Empties name, price and quantity and sets the available quantity and all twenty quote cells
     * to "--"; the code field itself is left as it is.
     */
    final void clearQuote() {
        this.nameEdit.setText("");
        this.priceEdit.setText("");
        this.quantityEdit.setText("");
        this.availableQuantityText.setText("--");
        this.buyPrice1.setText("--");
        this.sellPrice1.setText("--");
        this.buyPrice2.setText("--");
        this.sellPrice2.setText("--");
        this.buyPrice3.setText("--");
        this.sellPrice3.setText("--");
        this.buyPrice4.setText("--");
        this.sellPrice4.setText("--");
        this.buyPrice5.setText("--");
        this.sellPrice5.setText("--");
        this.buyVolume1.setText("--");
        this.buyVolume2.setText("--");
        this.buyVolume3.setText("--");
        this.buyVolume4.setText("--");
        this.buyVolume5.setText("--");
        this.sellVolume1.setText("--");
        this.sellVolume2.setText("--");
        this.sellVolume3.setText("--");
        this.sellVolume4.setText("--");
        this.sellVolume5.setText("--");
        // A null code makes requestPrice do nothing until the code watcher stores a new full code.
        this.stockCode = null;
    }

    /**
     * Clears the whole form after an order and puts the order type back to item 0.
     */
    final void resetForm() {
        // Emptying the code triggers the code watcher, which calls clearQuote, so stockCode also
        // ends up null.
        this.codeEdit.setText("");
        this.nameEdit.setText("");
        this.priceEdit.setText("");
        this.quantityEdit.setText("");
        // This runs after the watcher's clearQuote set "--", so the available quantity finally
        // reads empty rather than "--".
        this.availableQuantityText.setText("");
        this.buyPrice1.setText("--");
        this.sellPrice1.setText("--");
        this.buyPrice2.setText("--");
        this.sellPrice2.setText("--");
        this.buyPrice3.setText("--");
        this.sellPrice3.setText("--");
        this.buyPrice4.setText("--");
        this.sellPrice4.setText("--");
        this.buyPrice5.setText("--");
        this.sellPrice5.setText("--");
        this.buyVolume1.setText("--");
        this.buyVolume2.setText("--");
        this.buyVolume3.setText("--");
        this.buyVolume4.setText("--");
        this.buyVolume5.setText("--");
        this.sellVolume1.setText("--");
        this.sellVolume2.setText("--");
        this.sellVolume3.setText("--");
        this.sellVolume4.setText("--");
        this.sellVolume5.setText("--");
        this.priceText = null;
        // entrustIndex and the drop-down selection are both reset here, so isMarketPrice and the
        // visible item still agree.
        this.entrustIndex = 0;
        this.entrustTypeView.setData(this.entrustTypeView.getDataList(), 0, true);
    }

    /**
     * Sends request "12570" for the largest quantity allowed; it needs a complete code and an
     * order type code, and the reply fills availableQuantityText.
     */
    public final void requestMaxQuantity() {
        if (this.codeEdit.getText().toString().length() == 8 && this.orderTypeCode != null) {
            this.pendingRequestId = 11110;
            // For types 2 to 4 the price is sent empty; for types 0 and 1 the current price text
            // is sent, so auto-fill sets the price before calling this.
            TradeResult request = TradeHelper.newRequest("12570").put("1026", this.orderTypeCode).put("1021", TradeHelper.accounts[0][0]).put("1019", TradeHelper.accounts[0][1]).put("2285", this.stockCode)
                    .put("1041", isMarketPrice() ? "" : this.priceEdit.getText().toString()).put("1213", this.entrustCodesAlt[this.entrustIndex]).put("2287", "");
            PacketData[] packetDataArr = new PacketData[1];
            packetDataArr[0] = new PacketData(request.build());
            this.maxQuantityRequest = new RequestPacket(packetDataArr);
            registRequestListener(this.maxQuantityRequest);
            sendRequest(this.maxQuantityRequest, false);
        }
    }

    /**
     * Sends request "12566" for the quote of stockCode using the first account; it does nothing
     * without a code or without any account.
     */
    public final void requestPrice() {
        if (this.stockCode != null && TradeHelper.accounts != null && TradeHelper.accounts.length > 0) {
            this.pendingRequestId = 11102;
            TradeResult request = TradeHelper.newRequest("12566").put("2285", this.stockCode).put("1021", TradeHelper.accounts[0][0]);
            PacketData[] packetDataArr = new PacketData[1];
            packetDataArr[0] = new PacketData(request.build());
            this.priceQueryRequest = new RequestPacket(packetDataArr);
            registRequestListener(this.priceQueryRequest);
            // Unlike the other requests here, this one is sent with true as the second argument.
            sendRequest(this.priceQueryRequest, true);
        }
    }

    /**
     * Copies the code of a tapped table row into the code field; a full code then triggers the
     * quote query through the code watcher.
     */
    @Override
    public final void onRowClicked(TableLayoutGroup.RowData rowData, int position, String[] columnNames, String[] columnValues) {
        if (position >= 0 && position < this.tableLayout.getDataModel().size() && !TextUtils.isEmpty(rowData.code)) {
            this.codeEdit.setText(rowData.code);
            this.codeEdit.setSelection(rowData.code.length());
            // The watcher's full-code branch does not reset the auto-fill counter, so it is reset
            // here to let the quote reply fill the price.
            this.autoFillCount = 0;
        }
    }

    /**
     * Adds fields to the inherited table query; str is empty in every branch, so "2286" is always
     * sent empty.
     */
    @Override
    public final TradeResult onCompileEntrust(TradeResult tradeResult) {
        String str = "";
        if (this.postType == 1) {
            if (this.tradeType == 0) {
                str = "";
            } else if (this.tradeType == 1) {
                str = "";
            } else if (this.tradeType == 2) {
                str = "";
            }
        }
        // Only postType 0 with tradeType 2 takes the account branch, sending the first account
        // when one exists and "2" in "1026" either way.
        if (this.postType != 0 || this.tradeType != 2) {
            tradeResult.put("2285", "").put("2286", str);
        } else if (TradeHelper.accounts != null && TradeHelper.accounts.length > 0) {
            tradeResult.put("1021", TradeHelper.accounts[0][0]).put("1019", TradeHelper.accounts[0][1]).put("2287", "").put("1026", "2");
        } else {
            tradeResult.put("2287", "").put("1026", "2");
        }
        return tradeResult;
    }

    /**
     * Sets the inherited flag useOptionsLayout once initialization has finished.
     */
    @Override
    public final void onInitFinished() {
        this.useOptionsLayout = true;
    }

    /**
     * Routes each reply by comparing the request with the packets kept in the four request fields;
     * a reply to a packet that a newer one has replaced matches no branch and is dropped.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the reply first, which includes replies for its own table.
        super.handleResponse(request, response);
        PacketData packetData = ((ResponsePacket2) response).packetData;
        // An empty packet is reported only for order requests, because the order may have gone
        // through; failed quote or quantity replies are ignored.
        if (packetData == null) {
            if (request == this.normalOrderRequest || request == this.openOrderRequest) {
                promptTrade("  网络连接异常，请查询今日委托，检查本次委托是否成功提交。");
            }
        } else if (request == this.priceQueryRequest) {
            // A failed quote clears hasQuote, while a successful reply with no rows leaves it
            // unchanged.
            TradeResult result = TradeResult.parse(packetData.data);
            if (!result.isSuccess()) {
                this.hasQuote = false;
            } else if (result.getRowCount() != 0) {
                this.hasQuote = true;
                String priceField = result.getString(0, "1181");
                String referenceField = result.getString(0, "1178");
                // The raw price field gives the decimal scale used by the price step buttons; the
                // same field, once formatted, is one of the auto-fill fallbacks.
                this.priceScale = PriceScaleUtils.getScale(priceField);
                String price = TradeHelper.formatPrice(priceField);
                String referencePrice = TradeHelper.formatPrice(referenceField);
                this.nameEdit.setText(result.getString(0, "1037"));
                String buy1 = result.getString(0, "1156");
                this.buyPrice1.setText(buy1);
                // Each bid and ask price is coloured by comparing it with the formatted reference
                // price.
                this.buyPrice1.setTextColor(ColorUtils.getColor(buy1, referencePrice));
                String sell1 = result.getString(0, "1167");
                this.sellPrice1.setText(sell1);
                this.sellPrice1.setTextColor(ColorUtils.getColor(sell1, referencePrice));
                String buy2 = result.getString(0, "1157");
                this.buyPrice2.setText(buy2);
                this.buyPrice2.setTextColor(ColorUtils.getColor(buy2, referencePrice));
                String sell2 = result.getString(0, "1168");
                this.sellPrice2.setText(sell2);
                this.sellPrice2.setTextColor(ColorUtils.getColor(sell2, referencePrice));
                String buy3 = result.getString(0, "1158");
                this.buyPrice3.setText(buy3);
                this.buyPrice3.setTextColor(ColorUtils.getColor(buy3, referencePrice));
                String sell3 = result.getString(0, "1169");
                this.sellPrice3.setText(sell3);
                this.sellPrice3.setTextColor(ColorUtils.getColor(sell3, referencePrice));
                String buy4 = result.getString(0, "1160");
                this.buyPrice4.setText(buy4);
                this.buyPrice4.setTextColor(ColorUtils.getColor(buy4, referencePrice));
                String sell4 = result.getString(0, "1170");
                this.sellPrice4.setText(sell4);
                this.sellPrice4.setTextColor(ColorUtils.getColor(sell4, referencePrice));
                String buy5 = result.getString(0, "1161");
                this.buyPrice5.setText(buy5);
                this.buyPrice5.setTextColor(ColorUtils.getColor(buy5, referencePrice));
                String sell5 = result.getString(0, "1171");
                this.sellPrice5.setText(sell5);
                this.sellPrice5.setTextColor(ColorUtils.getColor(sell5, referencePrice));
                this.buyVolume1.setText(result.getString(0, "1151"));
                this.buyVolume2.setText(result.getString(0, "1152"));
                this.buyVolume3.setText(result.getString(0, "1153"));
                this.buyVolume4.setText(result.getString(0, "1154"));
                this.buyVolume5.setText(result.getString(0, "1155"));
                this.sellVolume1.setText(result.getString(0, "1162"));
                this.sellVolume2.setText(result.getString(0, "1163"));
                this.sellVolume3.setText(result.getString(0, "1164"));
                this.sellVolume4.setText(result.getString(0, "1165"));
                this.sellVolume5.setText(result.getString(0, "1166"));
                String fillPrice = "0.00";
                // The price is auto-filled only for types 0 and 1, only if the user has not set
                // it, and only on the first reply since the counter was last reset.
                if (!this.manualPriceSet && !isMarketPrice() && this.autoFillCount == 0) {
                    String bestBuy = result.getString(0, "1156");
                    String bestSell = result.getString(0, "1167");
                    // postType 1 starts from the first bid level and postType 0 from the first ask
                    // level; any other postType starts from "0.00".
                    if (this.postType == 1) {
                        fillPrice = bestBuy;
                    } else if (this.postType == 0) {
                        fillPrice = bestSell;
                    }
                    // Fallback chain: the chosen level, then the formatted price, then the
                    // reference price, then "0.00"; for example, an ask of "0.0000" with a price
                    // of "0.2150" fills 0.2150.
                    if (fillPrice == null || fillPrice.equals("") || Double.parseDouble(fillPrice) == 0.0d) {
                        if (price == null || price.equals("") || Double.parseDouble(price) == 0.0d) {
                            if (referencePrice == null || referencePrice.equals("") || Double.parseDouble(referencePrice) == 0.0d) {
                                fillPrice = "0.00";
                            } else {
                                fillPrice = referencePrice;
                            }
                        } else {
                            fillPrice = price;
                        }
                    }
                    // Setting the price also triggers the price watcher, which restarts the tick
                    // counter because the code is complete.
                    this.priceEdit.setText(fillPrice);
                    // The quantity query is sent only after the price is set, because for types 0
                    // and 1 it sends the price text.
                    requestMaxQuantity();
                    // After this, later quote replies for the same code leave the price alone
                    // until the code or order type changes.
                    this.autoFillCount++;
                }
            }
        } else if (request == this.maxQuantityRequest) {
            // A successful reply with no rows shows "0"; a failed reply leaves the previous value.
            TradeResult quantityResult = TradeResult.parse(packetData.data);
            if (quantityResult.isSuccess()) {
                if (quantityResult.getRowCount() == 0) {
                    this.availableQuantityText.setText("0");
                } else {
                    this.availableQuantityText.setText(quantityResult.getString(0, "1462"));
                }
            }
        } else if (request == this.openOrderRequest || request == this.normalOrderRequest) {
            // Both order kinds share this handling: the form is cleared, then the result is shown.
            TradeResult orderResult = TradeResult.parse(packetData.data);
            // The form has already been cleared once on confirmation; clearing it again here drops
            // anything typed while the order was in flight.
            resetForm();
            if (orderResult.isSuccess()) {
                promptTrade("  委托请求提交成功，委托号为：" + orderResult.getString(0, "1042"));
                // On success the table is cleared and queried again so it shows the new order.
                resetTable();
                sendTradeRequest(false);
                return;
            }
            // On failure the text of field "21009" is shown.
            promptTrade(orderResult.getString("21009"));
        }
    }
}
