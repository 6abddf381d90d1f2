/*
 * Shows a paged table of electronic contract records, where the integer extra "id_Mark" picks both
 * the column set and the request that is sent. init reads the extras, sets up the table, wires the
 * load-more and refresh callbacks and the row clicks, shows a date range bar only for mark 12438,
 * and then sends the first query. query builds a request from the shared paging fields startIndex
 * and pageSize. handleResponse turns the reply rows into RowData for the table and updates
 * lastIndex and hasMorePages, which the next onLoadMore reads. When cancelMode is set, a row click
 * asks for confirmation and sends a second request; its reply shows a message whose confirm button
 * reloads the table from index 0.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 电子合约查询，按 id_Mark 区分具体的查询功能
 */
public class ElectronContractQuiry extends DelegateBaseActivity implements DzhHeader.TitleListener,
        DzhHeader.ChildClickListener {

    /**
     * Holds the date range controls; made visible only for mark 12438 and hidden for every other
     * mark.
     */
    private LinearLayout searchContainer;

    // 查询控件
    EditText startDateInput, endDateInput;
    private Button queryButton;

    // 查询需要数据变量
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * Start and end dates as eight-digit year-month-day strings, sent with the 12438 query; copied
     * from the inputs only when the query button passes validation.
     */
    String startDate, endDate;

    /**
     * Counts the query button presses that pass validation, including presses ignored because
     * canQuery is false.
     */
    int queryCount;
    private DzhHeader header;
    TableLayoutGroup tableLayout;
    /**
     * Kept so handleResponse can recognise the cancel reply by identity.
     */
    RequestPacket cancelRequest;
    /**
     * Looked up from the same view id as searchContainer, so both fields refer to the same layout.
     */
    LinearLayout searchLayout;

    String title;// 标题
    private int markId; // 标识id

    String[] headers;
    String[] fieldKeys;

    /**
     * Replaced on every query call, so only the reply to the latest query is handled as query
     * data; an older reply matches neither request field and is ignored here.
     */
    private RequestPacket queryRequest;
    /**
     * 20 for the first load and for refresh, 10 for each load-more page; handleResponse compares
     * the returned row count with it to decide whether another page may exist.
     */
    int pageSize = 20; // 每页的显示条数
    /**
     * Only recomputed while lastIndex is -1, that is, while the server reports no last index.
     */
    boolean hasMorePages; // 是否有下一页的标识
    /**
     * Row offset sent as field 1206; also the position at which the reply rows are handed to the
     * table.
     */
    int startIndex = 0;
    protected boolean pullDownEnabled = true;
    protected int recordCount = 0; // 本次查询返回的条数
    protected int pageNumber = 0;
    /**
     * -1 means no total is known; otherwise it is replaced from field 1289 of each successful
     * query reply and bounds load-more requests.
     */
    protected int lastIndex = -1;
    public String[][] tableCells = null;
    public int[][] tableColors = null;
    /**
     * Set true by a successful query reply and false after a button-started query, so query button
     * presses are ignored until the previous query has succeeded.
     */
    boolean canQuery;

    int selectedRow;// 选中的行索引
    TableLayoutGroup.RowData selectedRowData;

    /**
     * Read from "cancel_Mark", default false; when true a row click leads to the cancel request
     * instead of the detail screen.
     */
    boolean cancelMode; // true-执行、撤单

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.trade_tianfufund_query);
        Bundle bundle = this.getIntent().getExtras();// 取出bundle
        markId = bundle.getInt("id_Mark");
        title = bundle.getString("name_Mark");
        cancelMode = bundle.getBoolean("cancel_Mark", false);
        // The three cases make the same call; row 0 of the result is used as column titles and row
        // 1 as the field keys read from each reply row, matched by index. A mark outside these
        // cases leaves both arrays null.
        switch (markId) {
            case 12436:
                String[][] query = TradeDictionary.loadFieldNames("");
                headers = query[0];
                fieldKeys = query[1];
                break;
            case 12438:
                String[][] excute = TradeDictionary.loadFieldNames("");
                headers = excute[0];
                fieldKeys = excute[1];
                break;
            case 12440:
                String[][] operation = TradeDictionary.loadFieldNames("");
                headers = operation[0];
                fieldKeys = operation[1];
                break;
        }
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setListeners(this, this);
        searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);

        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        tableLayout.setHeaderColumn(headers);
        // Pull-down refresh is off and continuous loading is on, so paging is driven by onLoadMore
        // as the user scrolls to the bottom.
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(this.getResources().getColor(
                R.color.white));// 背景
        tableLayout.setDrawHeaderSeparateLine(false);// 底部的线
        tableLayout.setHeaderTextColor(this.getResources().getColor(
                R.color.gray));
        tableLayout.setHeaderFontSize(this.getResources().getDimension(
                R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) this.getResources().getDimension(
                R.dimen.dip30));

        tableLayout.setLeftPadding(25);
        tableLayout.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(
                R.drawable.highlight_pressed_trade));
        tableLayout.setHeaderDivideDrawable(this.getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(this.getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setStockNameColor(this.getResources().getColor(
                R.color.list_header_text_color));

        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public void onLoadMore(int fromIndex) {
                //适用于继续加载更多的情况
                if (lastIndex == -1) {//未返回总数时
                    if (hasMorePages) {//是否有下一页
                        // Later pages ask for 10 rows, so hasMorePages for them is judged against
                        // 10, not 20.
                        pageSize = 10;//数据页的条数
                        startIndex = fromIndex;//开始的行数
                        query(false);//刷新请求数据
                    } else {
                        tableLayout.finishLoading();//底部的箭头返回，没了
                    }
                } else if (fromIndex >= lastIndex) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    startIndex = fromIndex;
                    query(false);
                }
            }

            @Override
            public void onRefresh() {
                // A refresh goes back to a 20-row page from offset 0, and passes false as
                // needLoading.
                pageSize = 20;
                startIndex = 0;
                query(false);

            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {

            @Override
            public void onRowClick(TableLayoutGroup.RowData selected, int rowIndex) {
                selectedRow = rowIndex;
                selectedRowData = selected;
                if (cancelMode) { // 判断是否是可撤状态
                    //执行、可撤
                    if (selectedRow < 0 || selectedRow > tableLayout.getDataModel().size() - 1) {
                        return;
                    }
                    String[] strs = selectedRowData.values;
                    if (strs == null) {
                        return;
                    }
                    StringBuilder message = new StringBuilder();
                    Map<String, String> str = new HashMap<String, String>();

                    // Builds one "title:<tab>value" line per field key, reading headers and row
                    // values at the same index, so both must have at least fieldKeys.length
                    // entries.
                    int length = fieldKeys.length;
                    for (int i = 0; i < length; i++) {
                        message.append(headers[i]).append(":\t").append(strs[i]).append("\n");
                        str.put(fieldKeys[i], strs[i]);
                    }
                    message.append("");
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle(title);// 设置标题
                    dialog.message = message.toString();
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(ElectronContractQuiry.this.getString(R.string.confirm),
                            new ConfirmDialog2.ConfirmListener() {

                                @Override
                                public void onListener() {
                                    // If not logged in, confirming does nothing and no request is
                                    // sent.
                                    if (TradeHelper.isLoggedIn()) {
                                        Hashtable<String, String> data = getmTradeData(selectedRow);
                                        // Fields 1042 and 1800 of the selected row are copied into
                                        // the cancel request, and a missing value becomes an empty
                                        // string.
                                        String value1042 = (data.get("1042") == null) ? "" : data.get("1042");
                                        String value1800 = (data.get("1800") == null) ? "" : data.get("1800");
                                        TradeResult r = null;
                                        // Brokers 8654 and 8628 send request 12442; every other
                                        // broker sends 12348.
                                        if (AppUtil.getBrokerId() == 8654 || AppUtil.getBrokerId() == 8628) {
                                            r = TradeHelper.newRequest("12442");
                                        } else {
                                            r = TradeHelper.newRequest("12348");
                                        }
                                        r.put("1042", value1042 == null ? "" : value1042).put("1800", value1800 == null ? "" : value1800);
                                        PacketData recv = new PacketData(r.build());
                                        PacketData[] pds = {recv};
                                        // Stored in the field before sending so the reply can be
                                        // matched in handleResponse.
                                        cancelRequest = new RequestPacket(pds);
                                        registRequestListener(cancelRequest);
                                        sendRequest(cancelRequest, true);
                                    }
                                }
                            });
                    dialog.setNegativeButton(ElectronContractQuiry.this.getString(R.string.cancel), null);
                    dialog.show(ElectronContractQuiry.this);

                } else {
                    // Outside cancel mode a row click opens the detail screen for that row.
                    showRowDetail();
                }
            }

            @Override
            public void onRowSelected(TableLayoutGroup.RowData rd) {

            }

            @Override
            public void onColumnClick(int selectedCol) {

            }
        });
        // 查询控件
        searchContainer = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateInput = (EditText) findViewById(R.id.historysearch_et1);
        endDateInput = (EditText) findViewById(R.id.historysearch_et2);
        queryButton = (Button) findViewById(R.id.historysearch_button1);

        if (12438 == markId) {
            searchContainer.setVisibility(View.VISIBLE);
            // queryCount is still 0 during init, so the inputs are filled with TradeHelper's
            // default start and end dates.
            if (queryCount == 0) {
                startDate = TradeHelper.getDefaultStartDate(); // 开始日期
                endDate = TradeHelper.getDefaultEndDate(); // 结束日期
                startDateInput.setText(startDate);
                endDateInput.setText(endDate);
            } else {
                startDate = startDateInput.getText().toString();
                endDate = endDateInput.getText().toString();
            }
            // The ids 0 and 1 passed to showDialog match the start and end cases in
            // onCreateDialog.
            startDateInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(0);
                }
            });
            endDateInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            queryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in order: either field empty gives error 0, a length other than 8
                    // gives error 1, and a start later than the end gives error 2. Because both
                    // strings are eight digits in year-month-day order, string order matches date
                    // order.
                    if (startDateInput.getText().toString().length() == 0
                            || endDateInput.getText().toString().length() == 0) {
                        showInputError(0); // 查询时间不能为空
                    } else if (startDateInput.getText().toString().length() != 8
                            || endDateInput.getText().toString().length() != 8) {
                        showInputError(1); // 查询时间格式不正确
                    } else if (startDateInput.getText().toString()
                            .compareTo(endDateInput.getText().toString()) > 0) {
                        showInputError(2); // 开始时间不能晚于结束时间
                    } else {
                        if (canQuery) {
                            startIndex = 0;
                            // The table is cleared and startIndex reset before the query, so the
                            // new result fills the table from the top.
                            tableLayout.clearData();
                            startDate = startDateInput.getText().toString();
                            endDate = endDateInput.getText().toString();
                            query(true);
                            canQuery = false;
                        }
                        queryCount++;
                    }
                }
            });

            // Seeds the start picker from the start text; the month is lowered by one because
            // DatePicker months count from 0, so month digits "06" become 5. The text is assumed
            // to be at least eight characters long.
            String year = startDateInput.getText().toString().substring(0, 4);
            startYear = Integer.valueOf(year);
            String month = startDateInput.getText().toString().substring(4, 6);
            startMonth = Integer.valueOf(month) - 1;
            String day = startDateInput.getText().toString().substring(6, 8);
            startDay = Integer.valueOf(day);

            // The end picker is seeded with today's date, not with the end date text.
            Calendar now = Calendar.getInstance();

            endYear = now.get(Calendar.YEAR);
            endMonth = now.get(Calendar.MONTH);
            endDay = now.get(Calendar.DAY_OF_MONTH);

        } else {
            searchContainer.setVisibility(View.GONE);
        }
        // Every mark sends its first query on entry with needLoading true.
        query(true);
    }

    /**
     * Uses markId as the request id; all three cases send the offset (1206) and page size (1277),
     * and 12438 also sends the start and end dates and two empty fields. When not logged in
     * nothing is sent.
     */
    final void query(boolean needLoading) {//刷新请求
        TradeResult r = null;
        if (TradeHelper.isLoggedIn()) {
            switch (markId) {
                case 12436:
                    r = TradeHelper.newRequest(String.valueOf(markId));
                    r.put("1206", startIndex).put("1277", pageSize);
                    break;
                case 12438:
                    r = TradeHelper.newRequest(String.valueOf(markId));
                    r.put("1022", startDate).put("1023", endDate).put("1206", startIndex).put("1277", pageSize).put("1090", "").put("1026", "");
                    break;
                case 12440:
                    r = TradeHelper.newRequest(String.valueOf(markId));
                    r.put("1206", startIndex).put("1277", pageSize);
                    break;
            }
            PacketData sending = new PacketData(r.build());
            PacketData[] datas = new PacketData[]{sending};
            // A new packet on each call makes earlier replies fail the identity check in
            // handleResponse.
            queryRequest = new RequestPacket(datas);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, needLoading);
        }
    }

    /**
     * 日期异常提示
     *
     * @param type 0-未填写，1-未填写完整，其他-起始日期晚于结束日期
     */
    public final void showInputError(int type) {
        // Type 0 is for empty fields, 1 for a wrong length, and any other value for a start later
        // than the end.
        if (type == 0) {
            promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u90fd\u5fc5\u987b\u586b\u5199\u3002");
        } else if (type == 1) {
            promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u3001\u7ed3\u675f\u65e5\u671f\u672a\u586b\u5199\u5b8c\u6574\u3002");
        } else {
            promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f,\u4e0d\u80fd\u6bd4\u7ed3\u675f\u65e5\u671f\u665a\u3002");
        }
    }

    /**
     * 数字转为2位
     *
     * @param num
     * @return 2位的数字显示
     */
    private static String formatTwoDigits(int num) {
        // Pads single digits with a leading zero, for example 5 gives "05" and 12 gives "12";
        // four-digit years pass through unchanged.
        return num >= 10 ? String.valueOf(num) : ("0" + String.valueOf(num));
    }

    /**
     * 开始时间和结束时间处理
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker v, int year, int month, int day) {
            // Keeps the chosen date for the picker and writes it as eight digits, adding 1 to the
            // zero-based month: a month of 0 is written as "01".
            startYear = year;
            startMonth = month;
            startDay = day;
            startDateInput.setText(formatTwoDigits(startYear) + formatTwoDigits(startMonth + 1)
                    + formatTwoDigits(startDay));
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker v, int year, int month, int day) {
            // Same as the start listener, for the end date field.
            endYear = year;
            endMonth = month;
            endDay = day;
            endDateInput.setText(formatTwoDigits(endYear) + formatTwoDigits(endMonth + 1)
                    + formatTwoDigits(endDay));
        }
    };

    /**
     * 创建开始、结束日期的选择框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                // Id 0 builds the start picker and id 1 the end picker, each seeded from the
                // stored year, month and day; any other id returns null.
                dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        startDateListener, startYear, startMonth, startDay);
                ((DatePickerDialog) dialog).setTitle("\u8bf7\u9009\u62e9\u5f00\u59cb\u65e5\u671f");
                break;
            case 1:
                dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        endDateListener, endYear, endMonth, endDay);
                ((DatePickerDialog) dialog).setTitle("\u8bf7\u9009\u62e9\u7ed3\u675f\u65e5\u671f");
                break;
        }
        return dialog;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        ResponsePacket2 responsePacket2 = (ResponsePacket2) response;
        PacketData packetData = responsePacket2.packetData;
        // Replies that fail PacketData.isValid are ignored for both requests.
        if (PacketData.isValid(packetData, this)) {
            if (request == queryRequest) {
                TradeResult tResult = TradeResult.parse(packetData.data);
                // On a failed query, the text of field 21009 is shown and the table is left
                // unchanged.
                if (!tResult.isSuccess()) {
                    promptTrade(tResult.getString("21009"));
                    return;
                }
                canQuery = true;
                recordCount = tResult.getRowCount();// 记录的条数
                // Taken from field 1289 of every successful reply, so it can change between pages.
                lastIndex = tResult.getInt("1289");
                // 查询无数据
                if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {//还没有数据
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                }
                // ***有数据****//
                else {
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                    if (lastIndex == -1) {
                        // A full page suggests more rows: with pageSize 20, 20 rows set
                        // hasMorePages to true and 13 rows set it to false.
                        if (recordCount == pageSize) {
                            hasMorePages = true;
                        } else {
                            hasMorePages = false;
                        }
                    }
                    List<TableLayoutGroup.RowData> addedList = new ArrayList<TableLayoutGroup.RowData>();
                    StringBuilder buffer = new StringBuilder();
                    if (recordCount > 0) {
                        for (int i = 0; i < recordCount; i++) {
                            TableLayoutGroup.RowData rd = new TableLayoutGroup.RowData();
                            String[] rowValues = new String[headers.length];
                            int[] rowColors = new int[headers.length];
                            // 给表格中每一行的数据赋值
                            for (int j = 0; j < headers.length; j++) {
                                try {
                                    // A missing or unreadable field becomes "-" and is then
                                    // formatted by key like any other value; every cell gets the
                                    // same text color.
                                    rowValues[j] = tResult.getString(i, fieldKeys[j]).trim();
                                } catch (Exception e) {
                                    rowValues[j] = "-";
                                }
                                rowValues[j] = TradeHelper.formatValue(fieldKeys[j], rowValues[j]);
                                rowColors[j] = ElectronContractQuiry.this.getResources().getColor(R.color.list_header_text_color);
                            }
                            rd.values = rowValues;
                            rd.colors = rowColors;
                            addedList.add(rd);
                        }
                        // Both calls use the startIndex that was sent, so the rows land at the
                        // offset that was requested.
                        refreshDataHolder(tResult, startIndex);//刷新
                        tableLayout.refreshData(addedList, startIndex);
                    }
                }
            } else if (request == cancelRequest) {
                TradeResult tResult = TradeResult.parse(packetData.data);
                if (!tResult.isSuccess()) {
                    promptTrade(tResult.getString("21009"));
                    return;
                }
                recordCount = tResult.getRowCount();// 记录的条数
                ConfirmDialog2 dialog = new ConfirmDialog2();
                // Shows field 1208 of the first reply row as the result message.
                dialog.message = tResult.getString(0, "1208");

                dialog.setPositiveButton(this.getString(R.string.confirm),
                        new ConfirmDialog2.ConfirmListener() {

                            @Override
                            public void onListener() {
                                // Resets the offset and reloads from the top once the user
                                // confirms the result.
                                startIndex = 0;
                                query(true);
                                tableLayout.clearData();
                            }
                        });
                dialog.show(this);
            }
        }
    }

    /**
     * 显示选中行的详细信息
     */
    final void showRowDetail() {
        // Uses the row saved by the last click and ignores it if the table no longer holds that
        // index.
        if (selectedRow < 0 || selectedRow > tableLayout.getDataModel().size() - 1) {
            return;
        }
        String[] values = selectedRowData.values;
        StringBuffer message = new StringBuffer();
        for (int index = 0; index < values.length; index++) {
            String value = values[index];
            if (value == null) {
                value = "-";
            }
            // Each line starts with a newline, and null values are shown as "-".
            message.append("\n").append(headers[index]).append(": ").append(value);
        }
        // 显示详情页
        Bundle bd = new Bundle();
        bd.putString("str", message.toString()); // 要显示的信息
        // The text is passed to TradeText under the key "str".
        startActivity(TradeText.class, bd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen and is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 启动搜索按钮
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always reports touch events as not handled.
        return false;
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (request == queryRequest) {
            // Only a failed query ends the table's loading state; the toast appears only when this
            // activity is the current one.
            tableLayout.finishLoading();//返回上次状态
        }
        if (this == AppState.getInstance().currentActivity) {
            showToast(9);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == queryRequest) {
            // Handled the same way as netException, with a different toast.
            tableLayout.finishLoading();
        }
        if (this == AppState.getInstance().currentActivity) {
            showToast(1);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // The view tag must be an Integer; tag 0 closes the screen and other tags are ignored, but
        // the click is always reported as handled.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject headerConfig) {
        headerConfig.style = 40;
        // The header shows the "name_Mark" title read in init.
        headerConfig.title = title; // 设置标题
        headerConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader headCtrl) {
        // Replaces the header found in init with the one passed in, which changeLookFace then
        // refreshes.
        header = headCtrl;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }
}
