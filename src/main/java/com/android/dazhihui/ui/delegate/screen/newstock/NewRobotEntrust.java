/*
 * Drives a screen for booking a timed subscription order. When the screen becomes visible it
 * requests per-market caps and, if that succeeds, a record list for the table. Tapping a record or
 * typing a six-character code fills the name, price, date and a capped maximum count. Submitting
 * picks a shareholder account, asks for confirmation and sends the order. The listeners and
 * handleResponse share state through marketCode, stockCode, maxAmount, shareholderCode and
 * skipNextQuery. Replies are routed by comparing the incoming request object with the four stored
 * request fields.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class NewRobotEntrust extends TradeTabViewBaseFragment {
    /**
     * These two arrays are parallel: table column j shows the header headerNames[j] and the row
     * value read under key columnKeys[j]. Both are filled together in onCreateView.
     */
    private String[] headerNames;
    private String[] columnKeys;

    private TextView applyHintView;
    private ImageView timeSelectImage;
    private ImageView analyseImage;
    private Button fullCountButton;
    private Button submitButton;
    private TextView tipView;
    private TextView manualView;

    EditText stockCodeInput; // 股票代码
    TextView stockNameView; // 证券名称
    TextView priceView; // 价格
    TextView dateView; // 委托日期
    TextView timeView; // 委托时间
    EditText countInput; // 数量
    TextView maxAmountView; // 可委托的最大数量
    TableLayoutGroup resultTable;//委托记录列表
    SelfPopwindow tipPopup;

    TimePickerDialog timePicker = null;

    private int pageSize = 20;
    /**
     * Passed as the page position to both refreshDataHolder and refreshData when record rows
     * arrive.
     */
    private int pageIndex = 0;
    private int pageStart = 0;

    /**
     * Row count of the latest record reply. A value of zero while the table holds no rows switches
     * the table to the no-record background.
     */
    private int recordCount = 0;

    /**
     * Read from the record reply each time rows are present.
     */
    private int marketType = 0;// 市场类型

    /**
     * Each request is kept so handleResponse can tell replies apart by reference. Every send
     * replaces the stored object, so a reply to an earlier packet of the same kind matches no
     * branch.
     */
    RequestPacket initRequest;
    private RequestPacket recordRequest;
    RequestPacket stockInfoRequest;
    RequestPacket submitRequest;

    /**
     * Starts at "3" and is reset to "3" whenever the code input is not six characters long. It
     * decides which market cap limits maxAmount and which shareholder account is picked on submit.
     */
    String marketCode = "3";
    String stockCode;
    /**
     * Chosen from TradeHelper.accounts on submit. It is cleared on every row click and every code
     * reset.
     */
    String shareholderCode;
    /**
     * Holds the lesser of the stock's own limit and the market cap, cut to its integer part, or
     * "-" when either value is unknown. It is null after a reset, and the count check on submit
     * and the full-count button both read it.
     */
    String maxAmount;
    /**
     * Filled by the init reply for market codes "3" and "2" respectively. While empty, minValue
     * returns null, so maxAmount shows "-".
     */
    String szMaxHint = "";
    String shMaxHint = "";

    /**
     * Set by a row click so that the code text it writes does not fire a second stock query, since
     * the row already supplied the details. The watcher clears it on the next six-character change
     * or on a reset.
     */
    boolean skipNextQuery = false;

    /**
     * Inflates the layout, configures the record table, wires every listener and calls
     * afterCreateView before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments();
        final View view = inflater.inflate(R.layout.trade_new_robot_entrust, null);

        this.applyHintView = (TextView) view.findViewById(R.id.tv_sged);

        this.stockCodeInput = (EditText) view.findViewById(R.id.et_stockcode);
        this.stockNameView = (TextView) view.findViewById(R.id.tv_stockname);
        this.priceView = (TextView) view.findViewById(R.id.tv_price);
        this.analyseImage = (ImageView) view.findViewById(R.id.img_goto);

        this.dateView = (TextView) view.findViewById(R.id.tv_date);
        this.timeView = (TextView) view.findViewById(R.id.tv_time);
        this.timeSelectImage = (ImageView) view.findViewById(R.id.img_select);

        this.countInput = (EditText) view.findViewById(R.id.et_count);
        this.fullCountButton = (Button) view.findViewById(R.id.bt_fullcount);
        this.maxAmountView = (TextView) view.findViewById(R.id.tv_ava_count);
        this.submitButton = (Button) view.findViewById(R.id.btn);
        this.tipView = (TextView) view.findViewById(R.id.tv_tip);
        this.manualView = (TextView) view.findViewById(R.id.tv_manual);

        // 委托记录
        this.resultTable = (TableLayoutGroup) view.findViewById(R.id.ll_table);

        // Row 0 of the returned array supplies the header labels and row 1 the matching field
        // keys.
        String[][] name = TradeDictionary.loadFieldNames("");
        this.headerNames = name[0];
        this.columnKeys = name[1];
        resultTable.setHeaderColumn(this.headerNames);
        resultTable.setPullDownLoading(false);//上拉加载、刷新
        resultTable.setColumnClickable(null);
        resultTable.setContinuousLoading(true);
        resultTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        resultTable.setDrawHeaderSeparateLine(false);
        resultTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        resultTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        resultTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        resultTable.setLeftPadding(25);
        resultTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        resultTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        resultTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        resultTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        // 委托记录条目点击
        resultTable.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
            @Override
            public void onColumnClick(int pos) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.RowData rowModel) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.RowData rowModel, int position) {
                // The flag must be set before the code is written into the input, because setText
                // runs the watcher synchronously. The account is cleared so that submit chooses it
                // again for the new market.
                skipNextQuery = true;
                shareholderCode = null;

                String name = "";
                String stockCode = "";
                String dateStr = "";
                String price = "";
                String max = "";

                // Reads the field table stored for this row by refreshDataHolder in the record
                // branch of handleResponse.
                Hashtable<String, String> tb = getmTradeData(position);

                // Every row pick resets the order time to 10:30, whatever was chosen before.
                timeView.setText("10:30");

                stockCode = tb.get("1036");
                stockCodeInput.setText(stockCode == null ? "" : stockCode);

                max = tb.get("2323");
                marketCode = tb.get("1021");// 设定市场代码，用于交易下单时用

                name = tb.get("1037");
                stockNameView.setText(name == null ? "" : name);

                price = tb.get("1116");
                priceView.setText(price == null ? "" : price);

                dateStr = tb.get("1285");
                dateView.setText(dateStr == null ? "" : dateStr);

                // Worked example: max "5000.0" with market "3" and szMaxHint "3000" gives "3000".
                // Max "1500.5" with a cap of "3000" gives "1500.5", which the split cuts to
                // "1500". Any market other than "3" or "2" passes "", so the result is "-".
                maxAmount = NewRobotEntrust.minValue(max, marketCode.equals("3")
                        ? szMaxHint : (marketCode.equals("2") ? shMaxHint : ""));

                if (maxAmount == null) {
                    maxAmount = "-";
                } else if (maxAmount.contains(".")) {
                    maxAmount = maxAmount.split("\\.")[0];
                }
                maxAmountView.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
            }
        });


        resultTable.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public void onRefresh() {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stockCode is only non-null after the input holds exactly six characters, so this
                // guard also rejects partial codes.
                if (stockCode == null || priceView.getText().toString().equals("")
                        || countInput.getText().toString().equals("")) {
                    showShortToast("");
                } else {
                    // Scans from the last account to the first. Every account for the current
                    // market overwrites the choice, but one whose third field is "1" stops the
                    // scan at once. Example: rows (3,A,0),(3,B,1),(3,C,0) pick C, then B, then
                    // break. Without a flagged row, the earliest matching row wins.
                    for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
                        if (TradeHelper.accounts[i][0].equals(marketCode)) {
                            // 优先选择标记为1的股东账户
                            if ("1".equals(TradeHelper.accounts[i][2])) {
                                shareholderCode = TradeHelper.accounts[i][1];
                                break;
                            } else {
                                shareholderCode = TradeHelper.accounts[i][1];
                            }
                        }
                    }

                    if (shareholderCode == null) {
                        showShortToast("  未匹配到对应的股东账号");
                        return;
                    }

                    // Only the exact text "0" is rejected here. Empty text has already been caught
                    // above.
                    if (countInput.getText().toString().equals("0")) {
                        showShortToast("  非法的委托数量");
                        return;
                    }

                    String maxModify = "";
                    // Appends a warning line when the count exceeds the known maximum. Example:
                    // count 4000 with maxAmount 3000 gives a difference of 1000 > 0, so the
                    // warning is added. No check is made while maxAmount is missing or "-".
                    if (maxAmount != null && !maxAmount.equals("") && !maxAmount.equals("-")
                            && Functions.subtract(countInput.getText().toString().equals("") ? "0"
                            : countInput.getText().toString(), maxAmount).intValue() > 0) {
                        maxModify = "申购数量大于可申购上限，埋单可能不成功。\n";
                    }

                    // The confirmation text lists account, code, name, count, date, time and price
                    // in that order, followed by the optional warning.
                    StringBuilder sbuilder = new StringBuilder();
                    // 股东账户
                    sbuilder.append(shareholderCode).append("");
                    // 证券代码
                    sbuilder.append(stockCode).append("");
                    // 证券名称
                    sbuilder.append(stockNameView.getText().toString()).append("");
                    // 委托数量
                    sbuilder.append(countInput.getText().toString()).append("");
                    // 委托日期
                    sbuilder.append(dateView.getText().toString()).append("");
                    // 委托时间
                    sbuilder.append(timeView.getText().toString()).append("");
                    // 委托价格
                    sbuilder.append(priceView.getText().toString()).append("\n");
                    sbuilder.append(maxModify);
                    sbuilder.append("");
                    String msg = sbuilder.toString();

                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle("");
                    dialog.message = msg;
                    dialog.setPositiveButton("",
                            new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // Form values are read again when the positive button is
                                    // pressed, not when the dialog was built, so edits made in
                                    // between are used.
                                    String count = countInput.getText().toString().equals("") ? "0" : countInput.getText().toString();
                                    if (TradeHelper.isLoggedIn()
                                            && stockCode != null && stockCode.length() >= 6
                                            && shareholderCode != null) {

                                        TradeResult result = TradeHelper.newRequest("18004")
                                                .put("1021", marketCode)
                                                .put("1019", shareholderCode)
                                                .put("9030", Dazhihui.getInstance().clientInfo)
                                                .put("1036", stockCode)
                                                .put("1041", priceView.getText().toString())
                                                .put("1040", count)
                                                .put("6106", dateView.getText().toString())
                                                .put("6107", timeView.getText().toString().replace(":", "") + "00");


                                        // Wraps the built payload in a packet, registers it so its
                                        // reply reaches handleResponse, and stores it in
                                        // submitRequest so the reply can be matched.
                                        PacketData[] ss = new PacketData[1];
                                        ss[0] = new PacketData(result.build());

                                        submitRequest = new RequestPacket(ss);
                                        registRequestListener(submitRequest);
                                        sendRequest(submitRequest, true);
                                    }

                                    // Runs whether or not a request was sent. Clearing the input
                                    // fires the watcher's reset branch, which wipes the form and
                                    // the shared state.
                                    stockCodeInput.setText("");
                                }
                            });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show(getActivity());
                }
            }
        });


        analyseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the browser screen on the analysis address, using the analysis string as
                // its title.
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("nexturl", AppUtil.getNewStockAnalyseUrl());
                bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
                intent.putExtras(bundle);
                intent.setClass(getActivity(), BrowserActivity.class);
                startActivity(intent);
            }
        });


        timeSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built once, seeded with the current hour and minute. Later taps
                // reuse it, with whatever state it was left in.
                if (timePicker == null) {
                    Calendar c = Calendar.getInstance(TimeZone.getDefault());
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Hour and minute are joined as a colon-separated string through
                            // padNumber. This string is both the value checked and the one shown.
                            String time = TradeHelper.padNumber(hourOfDay) + ":" + TradeHelper.padNumber(minute);
                            // A time outside the window only triggers a toast and leaves the time
                            // label as it was.
                            if (!isTradeTime(time)) {
                                showShortToast("");
                            } else {
                                timeView.setText(time);
                                timePicker.dismiss();
                            }

                        }
                    }, hour, minute, true);

                    timePicker.setTitle("请选择在 9:31--14:59 之间下单，以免下单不成功");

                }

                timePicker.show();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示弹窗以整个页面为锚点
                if (tipPopup == null) {
                    TextView view1 = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_tip_popwin, null);

                    int padding = Functions.dip2px(getActivity(), 10f);
                    view1.setPadding(padding, 0, padding, 0);
                    view1.setText(getResources().getString(R.string.new_robot_apply_hint));
                    tipPopup = new SelfPopwindow(getActivity());
                    tipPopup.setContent(view1);
                    tipPopup.setTitle("");

                    tipPopup.showPopup(view);
                } else {
                    tipPopup.showPopup(view);
                }
            }
        });

        manualView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches NewStockFragmentActivity through the hosting BaseActivity, passing a
                // title and a mark type.
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
                bundle.putInt("mark_type", 0x1234);

                ((BaseActivity) getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
            }
        });

        fullCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the computed maximum into the count field, but only once a real value is
                // known.
                if (maxAmount == null || maxAmount.equals("") || maxAmount.equals("-")) {
                    showShortToast("");
                }
                else{
                    countInput.setText(maxAmount);
                }

            }
        });

        stockCodeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only a length of exactly six triggers a lookup. The code is stored before the
                // skip check, so the row-click path still records it.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    if (skipNextQuery) {
                        skipNextQuery = false;
                        return;
                    }

                    // Sends the stock detail query. Its reply fills the form in the
                    // stockInfoRequest branch of handleResponse.
                    if (TradeHelper.isLoggedIn() && stockCode != null && stockCode.length() >= 6) {
                        TradeResult result = TradeHelper.newRequest("18012")
                                .put("1036", stockCode)
                                .put("1206", "0")
                                .put("1277", "1")
                                .put("2315", "0")
                                .put("1972", "");

                        PacketData[] ss = new PacketData[1];
                        ss[0] = new PacketData(result.build());

                        stockInfoRequest = new RequestPacket(ss);
                        registRequestListener(stockInfoRequest);
                        sendRequest(stockInfoRequest, true);
                    }
                } else {
                    // Any other length, including the programmatic clears in onVisible and after
                    // confirmation, blanks the form and restores the default shared state.
                    stockNameView.setText("");
                    priceView.setText("");
                    countInput.setText("");
                    dateView.setText("");
                    maxAmountView.setText(getResources().getString(R.string.new_robot_apply_max_amount, "-"));

                    marketCode = "3";
                    shareholderCode = null;
                    stockCode = null;
                    maxAmount = null;
                    skipNextQuery = false;
                }
            }
        });

        super.afterCreateView();

        return view;
    }

    @Override
    public void onVisible() {
        // Clearing the code input first runs the watcher's reset branch. The init request type
        // depends on whether TradeHelper.accountType is 1, and its reply triggers the record
        // query.
        stockCodeInput.setText("");
        applyHintView.setText("");

        TradeResult result = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12558"
                : "12556");
        PacketData[] ss = new PacketData[1];
        ss[0] = new PacketData(result.build());
        initRequest = new RequestPacket(ss);
        registRequestListener(initRequest);
        sendRequest(initRequest, true);
    }

    /**
     * Returns false when the time is at or before 09:30, or at or after 15:00, so both bounds are
     * excluded. If a parse throws, the remaining calendars keep the instant set by getInstance,
     * and the comparison uses those.
     */
    static boolean isTradeTime(String time) {
        boolean flag = true;

        DateFormat df = new SimpleDateFormat("");//设置日期格式
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            now.setTime(df.parse(time));
            start.setTime(df.parse("09:30"));
            end.setTime(df.parse("15:00"));
        } catch (ParseException e) {
            // 解析失败时按已设置的时间比较
        }
        int compareStart = now.compareTo(start);
        int compareEnd = now.compareTo(end);
        if (compareStart <= 0 || compareEnd >= 0) {
            // The &= false simply forces the result to false.
            flag &= false;
        }
        return flag;
    }

    /**
     * Returns whichever of the two strings has the smaller numeric value, returning a when they
     * are equal. Null is returned when either is null, empty or not parseable. Example:
     * ("5000","3000") gives "3000", and ("abc","3000") gives null.
     */
    static String minValue(String a, String b) {
        if (a == null || a.equals("")) {
            return null;
        }

        if (b == null || b.equals("")) {
            return null;
        }

        try {
            return Double.parseDouble(a) > Double.parseDouble(b) ? b : a;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void handleResponse(Request baseRequest, Response response) {
        // The base class handles the reply first. The cast assumes every reply on this screen is a
        // ResponsePacket2.
        super.handleResponse(baseRequest, response);
        ResponsePacket2 responsePacket = (ResponsePacket2) response;
        PacketData par = responsePacket.packetData;
        // Replies that fail this validity check are ignored by every branch.
        if (PacketData.isValid(par, getActivity())) {
            if (baseRequest == initRequest) {
                TradeResult result = TradeResult.parse(par.data);

                if (!result.isSuccess()) {
                    // The error text under key 21009 is shown as a centred short toast.
                    String errorMsg = result.getString("21009");
                    Toast toast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int newStockCount = result.getRowCount();
                    if (newStockCount > 0) {
                        // Each row's market code and cap are trimmed, and null becomes "". A later
                        // row for the same market overwrites an earlier one, and other markets are
                        // ignored.
                        for (int i = 0; i < newStockCount; i++) {
                            String marketCode = result.getString(i, "1003") == null ? "" : result.getString(i, "1003").trim();
                            String maxAmount = result.getString(i, "6138") == null ? "" : result.getString(i, "6138").trim();

                            if (marketCode.equals("3")) {
                                szMaxHint = maxAmount;
                            } else if (marketCode.equals("2")) {
                                shMaxHint = maxAmount;
                            }
                        }
                    }

                    // Shows both caps, even if one is still empty.
                    applyHintView.setText(getResources().getString(R.string.new_stock_apply_max_hint, szMaxHint, shMaxHint));

                    // The record list is requested only after a successful init reply, so caps are
                    // ready before any row can be tapped.
                    if (TradeHelper.isLoggedIn()) {
                        TradeResult reporResult = TradeHelper.newRequest("18012").put("1036", "").put("1206", "").put("1277", "").put("2315", "0").put("1972", "");

                        PacketData[] ss = new PacketData[1];
                        ss[0] = new PacketData(reporResult.build());

                        recordRequest = new RequestPacket(ss);
                        registRequestListener(recordRequest);
                        sendRequest(recordRequest, true);
                    }
                }
            }//  if (baseRequest == initRequest)
            else if (baseRequest == stockInfoRequest) {
                TradeResult result = TradeResult.parse(par.data);

                if (!result.isSuccess()) {
                    String errorMsg = result.getString("21009");
                    Toast toast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int count = result.getRowCount();
                    if (count > 0) {
                        String max = "";
                        String dateStr = "";
                        String name = "";
                        String price = "";
                        // Only the first returned row is used. Its market code replaces the shared
                        // marketCode that submit relies on.
                        marketCode = result.getString(0, "1021");

                        max = result.getString(0, "2323");

                        // The date passes through Functions.formatDate here, whereas a row click
                        // shows the stored value unchanged.
                        dateStr = Functions.formatDate(result.getString(0, "1285"));
                        dateView.setText(dateStr);

                        name = result.getString(0, "1037");
                        stockNameView.setText(name == null ? "" : name);

                        price = result.getString(0, "1116");
                        priceView.setText(price == null ? "" : price);

                        maxAmount = NewRobotEntrust.minValue(max, marketCode.equals("3")
                                ? szMaxHint : (marketCode.equals("2") ? shMaxHint : ""));

                        if (maxAmount == null) {
                            maxAmount = "-";
                        } else if (maxAmount.contains(".")) {
                            maxAmount = maxAmount.split("\\.")[0];
                        }
                        maxAmountView.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
                    }
                }
            }// else if (baseRequest == stockInfoRequest)
            else if (baseRequest == submitRequest) {
                TradeResult result = TradeResult.parse(par.data);

                if (!result.isSuccess()) {
                    String errorMsg = result.getString("21009");
                    // Submit errors go through promptTrade rather than a toast.
                    promptTrade(errorMsg);
                } else {
                    int count = result.getRowCount();
                    if (count > 0) {
                        // The value read here is discarded. The prompt is shown only when at least
                        // one row came back.
                        result.getString(0, "1042");
                        promptTrade("");

                    }
                }
            }// else if (baseRequest == submitRequest)
            else if (baseRequest == recordRequest) {
                TradeResult reuslt = TradeResult.parse(par.data);

                if (!reuslt.isSuccess()) {
                    String errorMsg = reuslt.getString("21009");
                    promptTrade(errorMsg);
                } else {
                    recordCount = reuslt.getRowCount();
                    // The no-record background is used only when the reply is empty and the table
                    // holds no rows yet.
                    if (recordCount == 0 && resultTable.getDataModel().size() <= 0) {
                        resultTable.setBackgroundResource(R.drawable.norecord);
                    } else {
                        resultTable.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<TableLayoutGroup.RowData> dateModel = new ArrayList<TableLayoutGroup.RowData>();

                        if (recordCount > 0) {
                            // Read without a row index, and only when rows are present.
                            marketType = reuslt.getInt("1289");

                            for (int i = 0; i < recordCount; i++) {
                                TableLayoutGroup.RowData mrd = new TableLayoutGroup.RowData();

                                String[] names = new String[this.headerNames.length];
                                int[] colors = new int[this.headerNames.length];

                                for (int j = 0; j < this.headerNames.length; j++) {

                                    try {
                                        // A cell that cannot be read, for example because the
                                        // value is null, becomes "-". Every cell is then formatted
                                        // by its column key and given the header text colour.
                                        names[j] = reuslt.getString(i, this.columnKeys[j]).trim();
                                    } catch (Exception e) {
                                        names[j] = "-";
                                    }

                                    names[j] = TradeHelper.formatValue(this.columnKeys[j], names[j]);

                                    colors[j] = getResources().getColor(R.color.list_header_text_color);
                                }

                                mrd.values = names;
                                mrd.colors = colors;
                                dateModel.add(mrd);
                            }

                            // Stores the raw reply for this page so that getmTradeData can return
                            // a row's fields when it is tapped, then pushes the display rows to
                            // the table.
                            refreshDataHolder(reuslt, pageIndex);
                            resultTable.refreshData(dateModel, pageIndex);
                        }
                    }
                }
            }//else if (baseRequest == recordRequest)

        }
    }
}
