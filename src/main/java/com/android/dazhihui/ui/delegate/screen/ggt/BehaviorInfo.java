/*
 * Shows a paged, server-backed table of records for a stock account and returns the row the user
 * taps to the calling activity. Account type, account code, an entry mode and an optional
 * five-character code arrive in the intent extras, which are read once on the first pre-draw pass;
 * that pass also sends the first request. The radio tabs, the code box, the buttons and the
 * table's refresh and load-more callbacks each call requestStockList or requestBusinessList,
 * picked by the shared businessType field, after resetTable or the paging fields set pageStart and
 * pageSize. handleResponse matches each reply to the last request sent and fills the table. It
 * also updates recordLimit and hasMoreRecords, which the load-more callback reads.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Activity that acts as the header's title provider and child-click handler; its result goes back
 * through setResult in finishWithSelection.
 */
public class BehaviorInfo extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;

    RadioButton radioTab1;
    RadioButton radioTab2;
    RadioButton radioTab3;
    RadioButton radioTab4;

    private View lineView;

    EditText codeEdit;
    private Button inputCodeButton;

    private RequestPacket listRequest;
    private RequestPacket businessRequest;

    TableLayoutGroup tableLayout;
    private int[][] columnTypes = null;
    private String[][] headerInfo = null;

    private String[] headerNames;
    /**
     * Parallel to headerNames: fieldKeys[k] is the response field shown in column k, so both
     * arrays must come from the same loadFieldNames call.
     */
    private String[] fieldKeys;

    /**
     * Row limit taken from the response; -1 means none was given, and load-more then relies on
     * hasMoreRecords instead.
     */
    protected int recordLimit = -1;

    /**
     * Day offsets passed to TradeHelper.getDate to build the default start and end dates of the
     * range.
     */
    private final int startDayOffset = -6;
    private final int endDayOffset = 0;

    protected int totalCount = 0;
    private String endDate = "";
    private String startDate = "";
    private int startDay;
    private int startMonth;
    private int startYear;
    private int endDay;
    private int endMonth;
    private int endYear;

    private Button queryButton;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private TextView startDateText;
    private TextView endDateText;

    private LinearLayout timePickerLayout;
    String businessType;

    private int pageNo = 0;
    /**
     * Row offset and row count sent with the next request; the first page asks for 20 rows and
     * each load-more page for 10.
     */
    int pageStart = 0;
    int pageSize = 20;

    String accountType;
    String accountCode;
    String stockCode;
    int entryType;
    int selectedIndex;
    TableLayoutGroup.RowData selectedRow;
    /**
     * Set only when recordLimit is -1: true when the last page came back full, e.g. 20 rows for a
     * pageSize of 20.
     */
    boolean hasMoreRecords;

    /**
     * Guards the pre-draw listener so the extras are read and the first request is sent only once,
     * although pre-draw fires on every frame.
     */
    boolean initialized = false;

    @Override
    public void init(Bundle extras) {

        setContentView(R.layout.hgt_behaviorinfo_layout);
        header = (DzhHeader) findViewById(R.id.behaviorInfo_mainmenu_upbar);
        header.setListeners(this, this);

        radioTab1 = (RadioButton) findViewById(R.id.behavior_bt1);
        radioTab2 = (RadioButton) findViewById(R.id.behavior_bt2);
        radioTab3 = (RadioButton) findViewById(R.id.behavior_bt3);
        radioTab4 = (RadioButton) findViewById(R.id.behavior_bt4);
        lineView = findViewById(R.id.behaviorInfo_line);
        lineView.setVisibility(View.VISIBLE);
        codeEdit = (EditText) findViewById(R.id.behaviorInfo_inputCodeEdt);
        inputCodeButton = (Button) findViewById(R.id.behaviorInfo_inputCodeBtn);

        timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
        // Broker-specific layout: the date range row is shown only for these two broker ids; for
        // any other id the date fields stay unset and the date check in the request methods is
        // skipped.
        if (AppUtil.getBrokerId() == 8661) {
            inputCodeButton.setVisibility(View.GONE);
            timePickerLayout.setVisibility(View.VISIBLE);
            initDateViews();
        } else if (AppUtil.getBrokerId() == 8615) {
            inputCodeButton.setVisibility(View.VISIBLE);
            timePickerLayout.setVisibility(View.VISIBLE);
            initDateViews();
            queryButton.setVisibility(View.GONE);
        }

        tableLayout = (TableLayoutGroup) findViewById(R.id.behaviorInfo_framelayout);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        // Paging callbacks from the table; both reuse the request method for the current
        // businessType with new paging values.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from row 0 with a full first page.
                pageSize = 20;
                pageStart = 0;

                if(businessType.equals(""))
                requestStockList();
                else
                    requestBusinessList();
            }

            @Override
            public void onLoadMore(int loadStart) {
                // Without a server limit, the next page is asked for only if the previous one was
                // full; otherwise the spinner is stopped. Example: with a limit of 45, loadStart
                // 40 requests 10 more rows, while loadStart 45 stops.
                if (recordLimit == -1) {
                    if (hasMoreRecords) {
                        pageSize = 10;
                        pageStart = loadStart;
                        if(businessType.equals(""))
                        requestStockList();
                        else
                            requestBusinessList();
                    } else {
                        tableLayout.finishLoading();
                    }
                } else if (loadStart >= recordLimit) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    pageStart = loadStart;
                    if(businessType.equals(""))
                    requestStockList();
                    else
                        requestBusinessList();
                }

            }
        });

        // A row tap ends the screen at once by returning that row's fields to the caller.
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.RowData row, int index) {
                selectedIndex = index;
                selectedRow = row;
                finishWithSelection();
            }

            @Override
            public void onRowSelected(TableLayoutGroup.RowData tappedRow) {
            }

            @Override
            public void onColumnClick(int column) {
            }
        });
        // 首次绘制时读取传入参数并加载数据
        lineView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Runs before the first frame, when the layout and all listeners set below are in
            // place.
            public boolean onPreDraw() {


                if (!initialized) {
                    pageSize = 20;
                    initialized = true;
                    Bundle extras = getIntent().getExtras();
                    // entryType 1 relabels the tabs; under the 8661 broker id all four are
                    // relabelled, otherwise the third tab is hidden.
                    entryType = extras.getInt("");
                    accountType = extras.getString("AccountType");
                    accountCode = extras.getString("AccountCode");
                    if (entryType == 1) {
                        if (AppUtil.getBrokerId() == 8661) {
                            radioTab1.setText("");
                            radioTab2.setText("");
                            radioTab3.setText("");
                            radioTab4.setText("");
                        } else {
                            radioTab3.setVisibility(View.GONE);
                            radioTab1.setText("");
                            radioTab2.setText("");
                            radioTab4.setText("");
                        }
                    }
                    businessType = "";

                    stockCode = extras.getString("code");
                    // A code of exactly five characters goes into the edit box, and the text
                    // watcher set below then loads headers and sends the request; the branch after
                    // this one requests directly only when no full code was passed.
                    if (stockCode != null && stockCode.length() == 5) {
                        codeEdit.setText(stockCode);
                        codeEdit.setSelection(codeEdit.getText().length());
                    }
                    if(stockCode == null || stockCode.length() < 5) {
                        if(businessType.equals(""))
                        {
                            loadHeaderNames();
                            requestStockList();
                        }
                        else
                        {
                            reloadHeaderNames();
                            requestBusinessList();
                            }
                    }
                }


                return true;
            }
        });

        // Caps the box at five characters so the watcher's length check fires once, when the code
        // is complete.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the fifth character starts a search right away: the keyboard is hidden,
                // old rows are dropped and the first page is requested.
                if (s.length() == 5) {
                    stockCode = s.toString();
                    //关闭输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    resetTable();
                    if(businessType.equals(""))
                    {
                        loadHeaderNames();
                        requestStockList();
                    }
                    else
                    {
                        reloadHeaderNames();
                        requestBusinessList();
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeEdit.setHint("");
        codeEdit.setHintTextColor(Color.GRAY);

        inputCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Manual search with whatever is typed; the request methods send a code only when
                // it has exactly five characters.
                stockCode = codeEdit.getText().toString();
                //关闭输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                resetTable();
                if(businessType.equals(""))
                requestStockList();
                else
                    requestBusinessList();


            }
        });

        // One listener serves all four tabs and tells them apart by view id.
        radioTab1.setOnCheckedChangeListener(tabCheckListener);
        radioTab2.setOnCheckedChangeListener(tabCheckListener);
        radioTab3.setOnCheckedChangeListener(tabCheckListener);
        radioTab4.setOnCheckedChangeListener(tabCheckListener);
    }

    private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // A radio switch fires twice, once for the tab being unchecked and once for the tab
            // being checked; only the checked event starts a new query.
            if (isChecked) {
                resetTable();
                // Table and headers are reset before businessType changes, so rows from the old
                // tab are not mixed with the new ones.
                reloadHeaderNames();

                final int buttonId = buttonView.getId();
                if (buttonId == R.id.behavior_bt1) {
                        businessType = "";
                        requestBusinessList();
                } else if (buttonId == R.id.behavior_bt2) {
                    businessType = "";
                    loadHeaderNames();
                    requestStockList();
                } else if (buttonId == R.id.behavior_bt3) {
                    businessType = "";
                    requestBusinessList();
                } else if (buttonId == R.id.behavior_bt4) {
                    businessType = "";
                    requestBusinessList();
                }
            }
        }
    };

    /**
     * loadFieldNames returns the header labels at index 0 and the matching field keys at index 1;
     * handleResponse indexes both with the same column number.
     */
    final void loadHeaderNames() {

        String[][] names = TradeDictionary.loadFieldNames("");
        headerNames = names[0];
        fieldKeys = names[1];

        tableLayout.setHeaderColumn(headerNames);
        tableLayout.postInvalidate();
    }

    final void reloadHeaderNames() {
        String[][] names = TradeDictionary.loadFieldNames("");
        headerNames = names[0];
        fieldKeys = names[1];

        tableLayout.setHeaderColumn(headerNames);
        tableLayout.postInvalidate();
    }

    /**
     * Wires the date range row and fills it with the default range from the day offsets.
     */
    private void initDateViews() {
        startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
        endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
        startDateText = (TextView) findViewById(R.id.tv_start_date);
        endDateText = (TextView) findViewById(R.id.tv_end_date);
        queryButton = (Button) findViewById(R.id.btn_query);
        // 默认起始日期
        startDate = TradeHelper.getDate(startDayOffset);
        // getDate's result is split as four year digits, two month digits and two day digits; the
        // label drops leading zeros, so month 03 shows as 3.
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
        // 默认结束日期
        endDate = TradeHelper.getDate(endDayOffset);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

        queryButton.setOnClickListener(clickListener);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout.setOnClickListener(clickListener);
    }

    /**
     * Handles the query button and the two date rows; each date row opens a picker seeded with the
     * stored date.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.btn_query) {

                stockCode = codeEdit.getText().toString();
                //关闭输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                resetTable();
                if(businessType.equals(""))
                requestStockList();
                else
                    requestBusinessList();

            } else if (id == R.id.ll_start_date) {
                // DatePickerDialog counts months from 0, hence the minus one here and the plus one
                // in the set listeners.
                DatePickerDialog mStartDatePickerDialog = new DatePickerDialog(
                        BehaviorInfo.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        startDateSetListener, startYear,
                        startMonth - 1, startDay);
                mStartDatePickerDialog.show();

            } else if (id == R.id.ll_end_date) {
                DatePickerDialog mEndDatePickerDialog = new DatePickerDialog(
                        BehaviorInfo.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        endDateSetListener, endYear,
                        endMonth - 1, endDay);
                mEndDatePickerDialog.show();

            }
        }
    };

    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear + 1;
            startDay = dayOfMonth;
            startDateText.setText(new StringBuilder()
                    .append(startYear).append("-")
                    .append(startMonth).append("-")
                    .append(startDay));
            // Rebuilds the eight-digit form used in requests, e.g. month 3 and day 7 add 307 to
            // year times 10000, giving the year followed by 0307, the same width as getDate's
            // output so the string compare in the request methods orders dates correctly.
            startDate = "" + (startYear * 10000 + startMonth * 100 + startDay);
        }
    };

    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear + 1;
            endDay = dayOfMonth;
            endDateText.setText(new StringBuilder()
                    .append(endYear).append("-")
                    .append(endMonth).append("-")
                    .append(endDay));
            endDate = "" + (endYear * 10000 + endMonth * 100 + endDay);
        }
    };

    /**
     * Sends the list query for the current account, code, page and date range; its reply is
     * matched in handleResponse by object identity through listRequest.
     */
    final void requestStockList() {
        // Both account fields come from the intent extras; without them the user gets a toast and
        // nothing is sent.
        if (accountType == null || accountCode == null) {
            showShortToast("没有股东账号，无法完成搜索。");
        } else {
            if (timePickerLayout.getVisibility() == View.VISIBLE) {
                // Both dates are fixed-width digit strings, so compareTo orders them by date; a
                // start later than the end is rejected before sending.
                if (startDate.compareTo(endDate) > 0) {
                    promptTrade("　　起始日期不能比结束日期晚。");
                    return;
                }
            }

            // The code is read from the edit box again, so a partial entry is sent as no code
            // rather than as a fragment.
            stockCode = codeEdit.getText().toString();
            if(stockCode == null || stockCode.length() != 5)
                 stockCode = "";

            TradeResult result = TradeHelper.newRequest("12816")
                    .put("1021", accountType)
                    .put("1019", accountCode)
                    .put("1036", stockCode)
                    .put("1206", pageStart)
                    .put("1277", pageSize)
                    .put("1022", startDate)
                    .put("1023", endDate)
                    .put("2315", "3");

            // checkSgtData receives 1 when accountType equals "21" and 0 otherwise, together with
            // the request being built.
            GgtTradeMenu.checkSgtData(accountType.equals("21") ? 1 : 0, result);

            PacketData[] packetDatas = new PacketData[1];
            packetDatas[0] = new PacketData(result.build());
            listRequest = new RequestPacket(packetDatas);

            // The tag is compared with businessType in handleResponse to decide whether the reply
            // still fits the current tab.
            listRequest.tag = "";

            registRequestListener(listRequest);
            sendRequest(listRequest);
        }
    }

    /**
     * Same checks and paging as requestStockList, but uses a different request id, also sends
     * businessType, and tags the packet with it.
     */
    final void requestBusinessList() {
        if (accountType == null || accountCode == null) {
            showShortToast("没有股东账号，无法完成搜索。");
        } else {

            if (timePickerLayout.getVisibility() == View.VISIBLE) {
                if (startDate.compareTo(endDate) > 0) {
                    promptTrade("　　起始日期不能比结束日期晚。");
                    return;
                }
            }

            stockCode = codeEdit.getText().toString();
            if(stockCode == null || stockCode.length() != 5)
                stockCode = "";
            TradeResult result = TradeHelper.newRequest("12818")
                    .put("1021", accountType)
                    .put("1019", accountCode)
                    .put("1036", stockCode)
                    .put("1206", pageStart)
                    .put("1277", pageSize)
                    .put("1022", startDate)
                    .put("1023", endDate)
                    .put("1738", businessType)
                    .put("2315", "3");

            GgtTradeMenu.checkSgtData(accountType.equals("21") ? 1 : 0, result);

            PacketData[] packetDatas = new PacketData[1];
            packetDatas[0] = new PacketData(result.build());
            businessRequest = new RequestPacket(packetDatas);
            // Tagging with the businessType current at send time lets handleResponse drop replies
            // that arrive after the user has switched tabs.
            businessRequest.tag = businessType;

            registRequestListener(businessRequest);
            sendRequest(businessRequest, true);
        }
    }

    /**
     * Returns the tapped row's code, behaviour code and business type under result code 100; an
     * index outside the table's data model is ignored.
     */
    public final void finishWithSelection() {
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        Hashtable<String, String> data = getmTradeData(selectedIndex);
        String code = Functions.nonNull(data.get("1036"));
        String CodeBehavior = Functions.nonNull(data.get("6034"));
        String bussType = Functions.nonNull(data.get("1738"));
        // If the row has no business type of its own, the type of the current query is returned
        // instead.
        if (bussType.equals(""))
            bussType = businessType;
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("behaviorCode", CodeBehavior);
        intent.putExtra("bussType", bussType);
        setResult(100, intent);
        finish();
    }

    /**
     * Clears rows and paging so the next request starts at row 0 with a 20-row page.
     */
    final void resetTable() {
        tableLayout.clearData();
        pageStart = 0;
        pageNo = 0;
        pageSize = 20;
        tableLayout.postInvalidate();
    }

    /**
     * Consumes every touch that reaches the activity itself.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onOptionMenuSelect(int id) {
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the response first; after that only valid packets for one of the
        // two tracked requests are processed.
        super.handleResponse(request, response);
        PacketData packetData = ((ResponsePacket2) response).packetData;
        if (!PacketData.isValid(packetData, this)) {
            return;
        }

        // Replies to any request other than the latest list or business request, including
        // superseded ones, are skipped.
        if (request != listRequest) {
            if (request != businessRequest) {
                return;
            }
        }

        TradeResult result = TradeResult.parse(packetData.data);
        // On failure the message from the response is shown and the table is left as it was.
        if (result.isSuccess() != true) {
            promptTrade(result.getString("21009"));
            return;
        }

        if (request.getTag().toString().equals(businessType)) {
            totalCount = result.getRowCount();

            // An empty first page shows the no-record background; an empty load-more page leaves
            // the rows already loaded in place.
            if (totalCount == 0 && tableLayout.getDataModel().size() <= 0) {
                tableLayout.setBackgroundResource(R.drawable.norecord);

            } else {
                tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                List<TableLayoutGroup.RowData> list = new ArrayList<TableLayoutGroup.RowData>();
                StringBuilder stringbuild = new StringBuilder();
                if (totalCount > 0) {
                    recordLimit = result.getInt("1289");

                    if (recordLimit == -1) {
                        if (totalCount == pageSize) {
                            hasMoreRecords = true;
                        } else {
                            hasMoreRecords = false;
                        }
                    }

                    TableLayoutGroup.RowData rowData;
                    // Builds one display row per response row: each column reads fieldKeys[k],
                    // falls back to "-" when the read throws, and is then formatted for that key.
                    for (int i = 0; i < totalCount; i++) {
                        rowData = new TableLayoutGroup.RowData();
                        String[] texts = new String[headerNames.length];
                        int[] colors = new int[headerNames.length];
                        for (int k = 0; k < headerNames.length; k++) {
                            try {
                                texts[k] = result.getString(i, fieldKeys[k]).trim();
                            } catch (Exception e) {
                                texts[k] = "-";
                            }
                            texts[k] = TradeHelper.formatValue(fieldKeys[k], texts[k]);
                            colors[k] = getResources().getColor(R.color.list_header_text_color);
                        }
                        rowData.values = texts;
                        rowData.colors = colors;
                        list.add(rowData);
                    }
                    // refreshDataHolder and refreshData both get pageStart as the offset;
                    // finishWithSelection later reads a row's fields through getmTradeData by the
                    // same index the table reports.
                    refreshDataHolder(result, pageStart);

                    tableLayout.refreshData(list, pageStart);
                }
            }
        }

    }

    /**
     * After a theme change the header is redrawn as well.
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    /**
     * Tag 0 on a header child closes the screen without setting a result.
     */
    public boolean OnChildClick(View childView) {
        if (((Integer) childView.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * The title text depends on the broker id; this activity is also set as the title listener.
     */
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {

        String title = AppUtil.getBrokerId() == 8615?"公司通知信息":"公司行为信息";

        titleObject.style = 40;
        titleObject.title = title;
        titleObject.listener = this;
    }

    /**
     * Keeps the header instance passed back by DzhHeader.
     */
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }
}
