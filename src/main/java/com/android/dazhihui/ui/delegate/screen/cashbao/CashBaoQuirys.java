/*
 * An Android trade screen that loads records from the trade server into a paged table and lets the
 * user act on a tapped row; the integer id in the launching Intent's extras decides the columns,
 * the request and what a tap does. init reads the extras, picks headers and field keys, sets up
 * the table and the optional date-range and code search bars. onResume and each search call
 * reloadData, which resets paging and calls queryData to build and send the list request.
 * handleResponse turns the reply into rows and sets the paging state (serverTotal, lastPageFull)
 * that onLoadMore reads to decide whether to fetch more. A row tap shows details, opens an options
 * menu, or shows a confirm dialog whose positive button calls doConfirmAction; that sends a
 * follow-up request or opens the electronic-sign screen, and a successful follow-up reply reloads
 * the list.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.android.dazhihui.ui.delegate.screen.otc.OtcState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the header title and child-click callbacks so the DzhHeader can ask this screen for
 * its title setup and report taps on its buttons.
 */
public class CashBaoQuirys extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {

    /**
     * Rows asked for per request: 20 for the first page and on refresh, 10 for each load-more
     * page. Date-range queries send it as "1277", and a reply with exactly this many rows sets
     * lastPageFull.
     */
    int pageSize = 20;
    /**
     * Index of the first row of the page being requested. It is sent as "1206" and is also the
     * offset at which reply rows are merged into the table.
     */
    int startPosition = 0;
    protected boolean loadOnStart = true;
    /**
     * Number of rows in the latest successful list reply.
     */
    protected int totalCount = 0;
    protected int requestedCount = 0;
    /**
     * Total row count read from key "1289" of a list reply; it starts at -1. While it is -1,
     * onLoadMore falls back on lastPageFull to decide whether more pages exist.
     */
    protected int serverTotal = -1;
    public String[][] cellValues = null;
    public int[][] cellColors = null;
    EditText endDateEdit;
    EditText startDateEdit;
    LinearLayout historyLayout;
    /**
     * Start and end of the date range in yyyyMMdd form, sent as "1022" and "1023" by the
     * date-range queries.
     */
    String startDateText;
    String endDateText;
    /**
     * Counts date searches that passed validation; init only reads it to choose between writing
     * the default dates into the fields and reading the fields back.
     */
    int inputChangeCount = 0;
    String title;
    /**
     * Set true by a successful list reply and cleared when a history search is sent; the search
     * button only sends while it is true, so extra taps before the reply are ignored.
     */
    boolean dataLoaded;
    /**
     * Screen id from the extras; it picks the columns, the list request and what a row tap or
     * confirm does.
     */
    int idMark;
    private Button reserveButton;
    private Button historySearchButton;
    /**
     * Request packets are kept so handleResponse can tell, by reference, which request a reply
     * belongs to.
     */
    RequestPacket transferRequest;
    /**
     * Tapped row and its index, stored before any dialog opens because the dialogs,
     * doConfirmAction and startElectronSign read them later.
     */
    TableLayoutGroup.RowData selectedRow;
    int selectedIndex;
    /**
     * When this is 12316, every row tap shows the cancel dialog and its confirm sends
     * sendReserveQuery, whatever idMark is.
     */
    int tradeType;
    TableLayoutGroup tableLayout;
    RequestPacket confirmRequest;
    RequestPacket reserveRequest;
    /**
     * Parallel arrays: headers[i] is the title of column i and fieldKeys[i] is the reply key whose
     * value fills it.
     */
    private String[] headers;
    private String[] fieldKeys;
    private RequestPacket cancelRequest;

    private boolean isCancelMark;// 撤单的标记
    private boolean isHistoryMark;// 查询历史的标记
    private boolean isCodeQueryMark;// 是否根据代码查询
    private String codeMark;
    /**
     * When not null, sent as "6002" by the 12382 query; if the first reply row's "1090" equals it,
     * the sign screen opens at once.
     */
    private String appropriatenessCode;
    EditText codeEdit;
    private Button codeSearchButton;
    private LinearLayout searchLayout;
    /**
     * Defaults to "0". "1" makes a tapped row whose "1863" is "1" set OtcState.signFlag, and "2"
     * adds market and code to the fund-account 12382 query and lets a one-row reply open the sign
     * screen.
     */
    String idType;
    /**
     * Used for 12300 and 12314: 1 switches row taps to the cancel dialog or options menu and, for
     * 12314, shows the reserve button and menu.
     */
    int markType;
    /**
     * Set from the last list reply when serverTotal is -1: true if the reply filled the whole
     * page, so another page may exist.
     */
    boolean lastPageFull;
    /**
     * These four extras together choose the "1026" value of the 12376 query and which extras
     * startElectronSign forwards.
     */
    private boolean isGgtOpen;
    private int subMarkType;
    private DzhHeader header;
    private int protocolType;
    private boolean isSpecialFlag;

    /**
     * Builds the whole screen from the Intent extras; the list request itself is not sent here but
     * from onResume through reloadData.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_query);
        Bundle bundle = getIntent().getExtras();
        idMark = bundle.getInt("id_Mark");
        title = bundle.getString("name_Mark");
        idType = bundle.getString("id_type");
        // Defaulting to "0" lets the later idType.equals calls run without a null check.
        if (idType == null) {
            idType = "0";
        }
        codeMark = bundle.getString("code_mark");
        // Defaulting to an empty string keeps the "6002" value of the fund-account query non-null.
        if (codeMark == null) {
            codeMark = "";
        }
        appropriatenessCode = bundle.getString("approriateness_code_mark");
        isCancelMark = bundle.getBoolean("cancel_Mark", false);
        isHistoryMark = bundle.getBoolean("History_Mark", false);
        isCodeQueryMark = bundle.getBoolean("Code_query_Mark", false);
        markType = bundle.getInt("mark_type", 0);
        tradeType = bundle.getInt("trade_trade");
        isGgtOpen = bundle.getBoolean("isggtopen", false);
        subMarkType = bundle.getInt("");
        protocolType = bundle.getInt("protocoltype");
        isSpecialFlag = bundle.getBoolean("", false);
        extraCode = bundle.getString("str1026");
        /** ---------------设置数据---------------------* */
        switch (idMark) {
            case 12294:
                String[][] names1 = TradeDictionary.loadFieldNames("");
                headers = names1[0];
                fieldKeys = names1[1];
                break;
            case 12298:
                String[][] names2 = TradeDictionary.loadFieldNames("");
                headers = names2[0];
                fieldKeys = names2[1];
                break;
            case 12300:
                String[][] names3 = TradeDictionary.loadFieldNames("");
                headers = names3[0];
                fieldKeys = names3[1];
                break;
            case 12302:
                String[][] names4 = TradeDictionary.loadFieldNames("");
                headers = names4[0];
                fieldKeys = names4[1];
                break;
            case 12310:
                String[][] names5 = TradeDictionary.loadFieldNames("");
                headers = names5[0];
                fieldKeys = names5[1];
                break;
            case 12314:
            case 12316:
                String[][] names6 = TradeDictionary.loadFieldNames("");
                headers = names6[0];
                fieldKeys = names6[1];
                break;
            case 12376:
                String[][] names7 = TradeDictionary.loadFieldNames("");
                headers = names7[0];
                fieldKeys = names7[1];
                break;
            case 12382:
                String[][] names8 = TradeDictionary.loadFieldNames("");
                headers = names8[0];
                fieldKeys = names8[1];
                break;
            case 12454:
                String[][] names9 = TradeDictionary.loadFieldNames("");
                headers = names9[0];
                fieldKeys = names9[1];
                break;
            case 12456:
                String[][] names10 = TradeDictionary.loadFieldNames("");
                headers = names10[0];
                fieldKeys = names10[1];
                break;
            case 12520:
                String[][] names11 = TradeDictionary.loadFieldNames("");
                headers = names11[0];
                fieldKeys = names11[1];
                break;
            case 12976:
                String[][] names12 = TradeDictionary.loadFieldNames("");
                headers = names12[0];
                fieldKeys = names12[1];
                break;
            default:
                break;
        }

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // For 12382 the header uses a custom title layout: the title is centred with a 60dip
        // margin on each side.
        if (idMark == 12382) {
            // 标题区域居中，左右各留出边距
            header.customTitleLayout = true;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            Resources resources = header.getResources();
            params.setMargins((int) resources.getDimension(R.dimen.dip60), 0,
                    (int) resources.getDimension(R.dimen.dip60), 0);
            header.titleView.setLayoutParams(params);
        }

        header.setListeners(this, this);

        historyLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        // The header columns come from the array chosen above, so the column count of every row
        // built in handleResponse matches it.
        tableLayout.setHeaderColumn(this.headers);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setRowHighLightBackgroudDrawable(
                getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setHeaderDivideDrawable(
                getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(
                getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources()
                .getColor(R.color.list_header_text_color));
        // Refresh restarts at row 0 with a 20-row page; load-more asks for 10 rows from startPos
        // only while more rows can exist, and otherwise just stops the loading indicator.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public void onRefresh() {
                pageSize = 20;
                startPosition = 0;
                queryData(false);
            }

            @Override
            public void onLoadMore(int startPos) {
                // With a known total, say serverTotal 35: startPos 20 and 30 each fetch 10 more,
                // while startPos 35 stops loading. With no total, only a full previous page allows
                // another fetch.
                if (serverTotal == -1) {
                    if (!lastPageFull) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        startPosition = startPos;
                        queryData(false);
                    }
                } else {
                    if (startPos >= serverTotal) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        startPosition = startPos;
                        queryData(false);
                    }
                }
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
            @Override
            public void onColumnClick(int column) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.RowData rowData) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.RowData rowData, int index) {
                // Stored first because every branch below, and the dialogs they open, read the
                // selection later.
                selectedIndex = index;
                selectedRow = rowData;

                // A tradeType of 12316 takes precedence over idMark.
                if (tradeType == 12316) {
                    showCancelDialog();
                } else {
                    switch (idMark) {
                        case 12300:
                            if (markType == 1) {
                                showCancelDialog();
                            } else {
                                showDetailText();
                            }
                            break;
                        case 12314:
                            if (markType == 1) {
                                openOptionsMenu();
                            } else {
                                showDetailText();
                            }
                            break;
                        case 12316:
                            showCancelDialog();
                            break;
                        case 12376:
                            showCancelDialog();
                            break;
                        case 12382:
                            // For one broker on the financial-agreement title, a row whose "1863"
                            // is "1" only gets a prompt; any other row gets a warning dialog
                            // showing its "1090" value, and confirming it goes through
                            // doConfirmAction to startElectronSign.
                            if (AppUtil.getBrokerId() == 8661 && title.equals(getResources()
                                    .getString(R.string.TradeMenu_FinancialAgreement))) {
                                Hashtable<String, String> hashtable = getmTradeData(selectedIndex);
                                if (hashtable != null) {
                                    if (Functions.nonNull(hashtable.get("1863")).equals("1")) {
                                        if (idType.equals("1")) {
                                            OtcState.signFlag = "1";
                                        }
                                        promptTrade("");
                                        // This break leaves the switch, skipping the warning
                                        // dialog.
                                        break;
                                    }
                                    ConfirmDialog2 warnDialog = new ConfirmDialog2();
                                    warnDialog.setTitle(getString(R.string.warn));
                                    warnDialog.message = "" + hashtable.get("1090") + "";
                                    warnDialog.setCancelable(false);
                                    warnDialog.setPositiveButton(getString(R.string.confirm),
                                            new ConfirmDialog2.ConfirmListener() {
                                                @Override
                                                public void onListener() {
                                                    doConfirmAction();
                                                }
                                            });
                                    warnDialog.setNegativeButton(getString(R.string.cancel), null);
                                    warnDialog.show(CashBaoQuirys.this);
                                }
                                break;
                            }
                            // Any other broker or title gets the plain cancel dialog.
                            showCancelDialog();
                            break;
                        case 12520:
                            // Only indexes inside the current data model are acted on.
                            if (selectedIndex >= 0
                                    && selectedIndex <= tableLayout.getDataModel().size() - 1) {
                                Hashtable<String, String> hashtable = getmTradeData(selectedIndex);
                                if (hashtable != null) {
                                    String sgbs = Functions.nonNull(hashtable.get("1038"));
                                    String shbs = Functions.nonNull(hashtable.get("1039"));
                                    String fundCode = Functions.nonNull(hashtable.get("1090"));
                                    String fundname = Functions.nonNull(hashtable.get("1091"));
                                    String htxyyxqs = Functions.nonNull(hashtable.get("1111"));
                                    String buyfenebiao = Functions.nonNull(hashtable.get("1027"));

                                    // Builds one line per field value, in a fixed order, for the
                                    // confirm message; confirming sends the 12008 request in
                                    // doConfirmAction.
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("").append(sgbs).append("\n");
                                    sb.append("").append(shbs).append("\n");
                                    sb.append("").append(fundCode + fundname).append("\n");
                                    sb.append("").append(htxyyxqs).append("\n");
                                    sb.append("").append(buyfenebiao).append("\n");

                                    ConfirmDialog2 ccdialog = new ConfirmDialog2();
                                    ccdialog.setTitle(title);
                                    ccdialog.message = sb.toString();
                                    ccdialog.setCancelable(false);
                                    ccdialog.setPositiveButton(getString(R.string.confirm),
                                            new ConfirmDialog2.ConfirmListener() {
                                                @Override
                                                public void onListener() {
                                                    doConfirmAction();
                                                }
                                            });
                                    ccdialog.setNegativeButton(getString(R.string.cancel), null);
                                    ccdialog.show(CashBaoQuirys.this);
                                }
                            }
                            break;
                        default:
                            showDetailText();
                            break;
                    }
                }
            }
        });
        reserveButton = (Button) findViewById(R.id.Button01);

        // The reserve button shows only for 12314 with markType 1; it opens CashBaoReserve with
        // id_Mark 0, while the modify menu item opens it with id_Mark 1.
        switch (idMark) {
            case 12314:
                if (markType == 1) {
                    reserveButton.setVisibility(View.VISIBLE);
                    reserveButton.setText("");
                    reserveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id_Mark", 0);
                            bundle.putString("name_Mark", "");
                            startActivity(CashBaoReserve.class, bundle);
                        }
                    });
                }
                break;
            default:
                break;
        }

        searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        historySearchButton = (Button) findViewById(R.id.historysearch_button1);

        // Both dates start as TradeHelper.getDate(0); the history path then moves the start to the
        // default start date.
        startDateText = TradeHelper.getDate(0);
        endDateText = TradeHelper.getDate(0);

        if (isHistoryMark) {
            startDateText = TradeHelper.getDefaultStartDate();
            searchLayout.setVisibility(View.VISIBLE);

            // On the first pass the defaults are written into the fields; otherwise the fields'
            // text is taken as the range.
            if (inputChangeCount == 0) {
                startDateEdit.setText(startDateText);
                endDateEdit.setText(endDateText);
            } else {
                startDateText = startDateEdit.getText().toString();
                endDateText = endDateEdit.getText().toString();
            }

            startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(0);

                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);

                }
            });

            // Checks run in order: an empty field gives error 0, a length other than 8 gives 1,
            // and a start later than the end gives 2. String compareTo on two 8-digit yyyyMMdd
            // strings orders them the same way as the dates.
            historySearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 无输入，或者输入不完整
                    if (startDateEdit.getText().toString().length() == 0
                            || endDateEdit.getText().toString().length() == 0) {
                        showDateError(0);
                        return;
                    } else if (startDateEdit.getText().toString().length() != 8
                            || endDateEdit.getText().toString().length() != 8) {
                        showDateError(1);
                        return;
                    } else if (startDateEdit.getText().toString()
                            .compareTo(endDateEdit.getText().toString()) > 0) {
                        showDateError(2);
                        return;
                    } else {
                        // Sends only if the previous list reply has arrived; the table is cleared
                        // and paging restarts at row 0 before the new range is stored.
                        if (dataLoaded) {
                            startPosition = 0;
                            tableLayout.clearData();
                            startDateText = startDateEdit.getText().toString();
                            endDateText = endDateEdit.getText().toString();

                            queryData(true);
                            dataLoaded = false;
                        }

                        inputChangeCount++;
                    }
                }
            });
            // 初始化日期值
            startYear = Integer.valueOf(startDateEdit.getText().toString()
                    .substring(0, 4));
            startMonth = Integer.valueOf(startDateEdit.getText().toString()
                    .substring(4, 6)) - 1;
            startDay = Integer.valueOf(startDateEdit.getText().toString()
                    .substring(6, 8));

            // The end picker starts from today's date, not from the text in the end field.
            final Calendar today = Calendar.getInstance();
            endYear = today.get(Calendar.YEAR);
            endMonth = today.get(Calendar.MONTH);
            endDay = today.get(Calendar.DAY_OF_MONTH);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        // The code search bar stores its text in codeSearchText, which the 12382 query sends as
        // "6002", and reloads from the first page with a progress dialog.
        if (isCodeQueryMark) {
            findViewById(R.id.rl_codesearch).setVisibility(View.VISIBLE);
            codeEdit = (EditText) findViewById(R.id.et_code);
            codeSearchButton = (Button) findViewById(R.id.btn_codesearch);
            codeSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeSearchText = codeEdit.getText().toString();
                    reloadData(true);
                }
            });
        }
    }

    /**
     * Empties the table, scrolls it back, and requests the first page of 20 rows again.
     */
    private void reloadData(boolean showDialog) {
        tableLayout.clearData();
        tableLayout.resetPosition();
        tableLayout.postInvalidate();
        startPosition = 0;
        pageSize = 20;

        queryData(showDialog);

    }

    private RequestPacket queryRequest;

    String codeSearchText = "";
    private String extraCode = null;

    /**
     * Does nothing when not logged in; otherwise builds the list request for idMark, registers
     * this screen as its listener and sends it.
     */
    final void queryData(boolean showDialog) {
        if (!TradeHelper.isLoggedIn()) {
            return;
        }

        TradeResult queryResult = null;
        switch (idMark) {
            case 12294:
            case 12298:
            case 12300:
            case 12302:
            case 12310:
            case 12314:
            case 12520:
                queryResult = TradeHelper.newRequest(String.valueOf(idMark));
                break;
            // 12316 lists with the same request as 12314.
            case 12316:
                queryResult = TradeHelper.newRequest("12314");
                break;
            case 12376:
                queryResult = TradeHelper.newRequest(String.valueOf(idMark));
                // For 12376, "1026" comes from the GGT extras first (protocolType, then
                // subMarkType), then the special flag, then the broker id.
                if (isGgtOpen) {
                    if (protocolType == 0) {
                        queryResult.put("1026", "0");
                    } else if (subMarkType == 0) {
                        queryResult.put("1026", "4");
                    } else if (subMarkType == 1) {
                        queryResult.put("1026", "9");
                    }
                } else if (isSpecialFlag) {
                    queryResult.put("1026", "5");
                } else {
                    switch (AppUtil.getBrokerId()) {
                        case 8606:
                        case 8621:
                        case 8657:
                        case 8661:
                        case 8662: {
                            queryResult.put("1026", "0");
                            break;
                        }
                        case 8626: {
                            queryResult.put("1026", "6");
                            break;
                        }
                        case 8665: {
                            if (protocolType == 0) {
                                queryResult.put("1026", "0");
                            } else {
                                queryResult.put("1026", "");
                            }
                            break;
                        }
                        default:
                            queryResult.put("1026", "");
                            break;
                    }
                }
                // A non-blank "str1026" extra overrides any "1026" set above.
                if (extraCode != null && extraCode.trim().length() > 0) {//市场
                    queryResult.put("1026", extraCode);
                }
                break;
            case 12382:
                queryResult = TradeHelper.newRequest(String.valueOf(idMark));
                // For 12382, code search wins over fund-account mode, and the broker-only market
                // value applies only outside fund-account mode.
                if (isCodeQueryMark) {
                    queryResult.put("6002", codeSearchText);
                } else if (AppUtil.isFundAccountMode()) {
                    if (idType.equals("2")) {
                        queryResult.put("1026", "4");
                        queryResult.put("6002", codeMark);
                    }
                } else {
                    if (AppUtil.getBrokerId() == 8606) {
                        queryResult.put("1026", "4");
                    }
                }

                if (extraCode != null && extraCode.trim().length() > 0) {//市场
                    queryResult.put("1026", extraCode);
                }
                // Set after the code search value, so an appropriateness code replaces any "6002"
                // put above.
                if (appropriatenessCode != null) {
                    queryResult.put("6002", appropriatenessCode);
                }
                break;
            case 12454:
                queryResult = TradeHelper.newRequest(String.valueOf(idMark));
                // Date-range queries also send the paging position and page size, so load-more
                // pages use the same range.
                queryResult.put("1022", startDateText);// 开始
                queryResult.put("1023", endDateText);// 结束
                queryResult.put("1206", startPosition);// 请求开始
                queryResult.put("1277", pageSize);
                queryResult.put("1214", "");
                break;
            case 12456:
                queryResult = TradeHelper.newRequest(String.valueOf(idMark));
                queryResult.put("1022", startDateText);// 开始
                queryResult.put("1023", endDateText);// 结束
                queryResult.put("1206", startPosition);// 请求开始
                queryResult.put("1277", pageSize);
                break;
            case 12976:
                queryResult = TradeHelper.newRequest(String.valueOf(idMark));
                queryResult.put("1022", startDateText);// 开始
                queryResult.put("1023", endDateText);// 结束
                queryResult.put("1206", startPosition);// 请求开始
                queryResult.put("1277", pageSize);
                break;
            default:
                break;
        }

        // One packet per request; registering first is what routes the reply to handleResponse.
        PacketData pData = new PacketData(queryResult.build());
        queryRequest = new RequestPacket(new PacketData[]{pData});
        registRequestListener(queryRequest);
        sendRequest(queryRequest, showDialog);

    }


    /**
     * A "1871" value of "0" only prompts; otherwise the tapped row's fields are packed into extras
     * and CashBaoElectronSign opens. This screen then closes unless its title is the
     * financial-agreement one.
     */
    final void startElectronSign() {
        Hashtable<String, String> hashtable = getmTradeData(selectedIndex);
        String nIfSign = Functions.nonNull(hashtable.get("1871"));
        if (nIfSign.equals("0")) {
            promptTrade("");
        } else {
            String accountType = Functions.nonNull(hashtable.get("1021"));
            String resumeFlag = Functions.nonNull(hashtable.get("1862"));
            String serialNumber = Functions.nonNull(hashtable.get("1043"));

            String signType = Functions.nonNull(hashtable.get("1819"));

            String fundCodee = Functions.nonNull(hashtable.get("1090"));

            String fundCompany = Functions.nonNull(hashtable.get("1115"));

            String protocol = Functions.nonNull(hashtable.get("1864"));
            String prompttext = Functions.nonNull(hashtable.get("1865"));

            String fundnames = Functions.nonNull(hashtable.get("1866"));

            String fundName = Functions.nonNull(hashtable.get("1867"));

            String callArg = Functions.nonNull(hashtable.get("1800"));
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", idMark);

            bundle.putString("id_fundcode",
                    fundCodee);
            bundle.putString("id_fundcompany",
                    fundCompany);
            bundle.putString("id_document",
                    fundName);
            bundle.putString("id_callARG",
                    callArg);

            bundle.putString("id_protocol",
                    protocol);
            bundle.putString("id_prompttext",
                    prompttext);

            bundle.putString("id_signtype",
                    signType);

            bundle.putString("id_accounttype", accountType);

            bundle.putString("id_type", idType);
            // Which extras are forwarded follows the same GGT, special-flag, then title order that
            // chose the query.
            if (isGgtOpen) {
                bundle.putInt("", subMarkType);
                bundle.putString("name_Mark", title);
                bundle.putBoolean("isggtopen", true);
            } else if (isSpecialFlag) {
                bundle.putString("name_Mark", title);
                bundle.putBoolean("", isSpecialFlag);
            } else {
                if (title.equals(getResources()
                        .getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
                    bundle.putBoolean("", true);
                } else if (title.equals(getResources()
                        .getString(R.string.TradeMenu_FinancialAgreement))) {
                    bundle.putString("name_Mark", title);
                }
            }
            startActivity(CashBaoElectronSign.class, bundle);
            // The financial-agreement screen stays open, so onResume reloads its list when the
            // user comes back.
            if (!title.equals(getResources()
                    .getString(R.string.TradeMenu_FinancialAgreement))) {
                finish();
            }
        }
    }

    /**
     * 撤销预约
     */
    private void cancelReserve() {
        // Reuses the cancel dialog; its confirm reaches doConfirmAction, which for 12314 sends the
        // 12312 request.
        showCancelDialog();
    }

    /**
     * 撤单信息请求
     */
    final void sendReserveQuery() {
        // Builds a 12316 request from the tapped row's "1115", "1090" and "1800"; its reply is
        // matched as cancelRequest and, on success, reloads the list.
        Hashtable<String, String> reservMoney = getmTradeData(selectedIndex);
        String fundCode = Functions.nonNull(reservMoney.get("1090"));
        String callArg = Functions.nonNull(reservMoney.get("1800"));
        String fundCompany = Functions.nonNull(reservMoney.get("1115"));

        TradeResult result = TradeHelper.newRequest("12316")
                .put("1115", fundCompany)
                .put("1090", fundCode)
                .put("1800", callArg);

        PacketData packetData = new PacketData(result.build());
        cancelRequest = new RequestPacket(new PacketData[]{packetData});
        registRequestListener(cancelRequest);
        sendRequest(cancelRequest, true);

    }


    // 日期格式错误提示
    static final int DATE1 = 0;
    static final int DATE2 = 1;
    static final int DATE3 = 2;

    public final void showDateError(int idx) {
        switch (idx) {
            case DATE1:
                promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u90fd\u5fc5\u987b\u586b\u5199\u3002");
                break;
            case DATE2:
                promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u3001\u7ed3\u675f\u65e5\u671f\u672a\u586b\u5199\u5b8c\u6574\u3002");
                break;
            case DATE3:
            default:
                promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f,\u4e0d\u80fd\u6bd4\u7ed3\u675f\u65e5\u671f\u665a\u3002");
                break;
        }
    }

    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * Stores the picked start date and writes it back as yyyyMMdd; the 0-based month gets +1, so
     * year Y, month 2, day 5 becomes Y then "03" then "05".
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * @param view
         *            The view associated with this listener.
         * @param year
         *            The year that was set.
         * @param monthOfYear
         *            The month that was set (0-11) for compatibility with
         *            {@link Calendar}.
         * @param dayOfMonth
         *            The day of the month that was set.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;

            startDateEdit.setText(new StringBuilder().append(padTwoDigits(startYear))
                    .append(padTwoDigits(startMonth + 1))
                    .append(padTwoDigits(startDay)));
        }

        // Adds a leading zero to values 0 to 9; 10 and above, including the year, are unchanged.
        private String padTwoDigits(int origin) {
            return (origin >= 10) ? String.valueOf(origin) : "0"
                    + String.valueOf(origin);
        }
    };
    /**
     * Same as the start listener but for the end date and its field.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * @param view
         *            The view associated with this listener.
         * @param year
         *            The year that was set.
         * @param monthOfYear
         *            The month that was set (0-11) for compatibility with
         *            {@link Calendar}.
         * @param dayOfMonth
         *            The day of the month that was set.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;

            endDateEdit.setText(new StringBuilder().append(padTwoDigits(endYear))
                    .append(padTwoDigits(endMonth + 1)).append(padTwoDigits(endDay)));
        }

        private String padTwoDigits(int origin) {
            return (origin >= 10) ? String.valueOf(origin) : "0"
                    + String.valueOf(origin);
        }
    };

    /**
     * Reloads on every return to the screen, including the first show after init and coming back
     * from the reserve or sign screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        reloadData(true);

    }

    /**
     * Called through showDialog; id 0 builds the start picker and id 1 the end picker from the
     * stored year, month and day.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new DatePickerDialog(this, startDateListener,
                        startYear, startMonth, startDay);
                ((DatePickerDialog) dialog).setTitle("请选择开始日期");
                break;
            case 1:
                dialog = new DatePickerDialog(this, endDateListener, endYear,
                        endMonth, endDay);
                ((DatePickerDialog) dialog).setTitle("请选择结束日期");
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Invalid packets are dropped after the base class has handled them.
        super.handleResponse(request, response);

        PacketData data = ((ResponsePacket2) response).packetData;
        if (PacketData.isValid(data, this) == false) {
            return;
        }

        // Replies are matched by reference to the stored request objects.
        if (request == queryRequest) {
            TradeResult result = TradeResult.parse(data.data);

            if (result.isSuccess() == false) {
                // 提示错误信息
                promptTrade(result.getString("21009"));
                tableLayout.finishLoading();
            } else {
                // 标记数据已加载
                dataLoaded = true;
                // 取得总数据条数
                serverTotal = result.getInt("1289");
                // 本次请求的总数据条数
                totalCount = result.getRowCount();

                // With no rows in the reply and none already shown, the empty-record background is
                // set and processing stops here.
                if (totalCount == 0 && tableLayout.getDataModel().size() <= 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                } else {
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                }

                // Without a total, a full page (for example 20 of 20) counts as not the last; a
                // short page ends load-more.
                if (serverTotal == -1) {
                    // 没有下标显示, 靠总数据条数判断是否最后页
                    if (totalCount == pageSize) {
                        // 返回值满页, 当作不是最后一页
                        lastPageFull = true;
                    } else {
                        // 返回值不是满页, 当作是最后一页
                        lastPageFull = false;
                    }
                }

                // 组织列表数据
                List<TableLayoutGroup.RowData> rows = new ArrayList<TableLayoutGroup.RowData>();

                // Each cell is the trimmed value for that column's key, "-" if reading it throws,
                // then formatted by TradeHelper.formatValue; every cell gets the same colour.
                if (totalCount > 0) {
                    for (int nRow = 0; nRow < totalCount; nRow++) {
                        TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
                        String[] cells = new String[this.headers.length];
                        int[] colors = new int[this.headers.length];
                        for (int nCol = 0; nCol < this.headers.length; nCol++) {
                            try {
                                cells[nCol] = result.getString(nRow,
                                        fieldKeys[nCol]).trim();
                            } catch (Exception ex) {
                                cells[nCol] = "-";
                            }
                            cells[nCol] = TradeHelper.formatValue(fieldKeys[nCol], cells[nCol]);
                            colors[nCol] = getResources().getColor(
                                    R.color.list_header_text_color);
                        }
                        row.values = cells;
                        row.colors = colors;
                        rows.add(row);
                    }
                    // The raw result is stored with the same offset as the table rows, so
                    // selection indexes line up with getmTradeData.
                    refreshDataHolder(result, startPosition);
                    tableLayout.refreshData(rows, startPosition);
                } else {
                    tableLayout.finishLoading();
                }
                // A single-row reply with idType "2" or GGT open selects that row and opens the
                // sign flow without a tap.
                if (totalCount == 1) {
                    if (idType.equals("2") || isGgtOpen) {
                        selectedIndex = startPosition;
                        startElectronSign();
                    }
                }
                // For 12382, a first row whose "1090" equals the appropriateness code also opens
                // the sign flow directly.
                if (totalCount > 0) {
                    if (idMark == 12382) {
                        if (Functions.nonNull(appropriatenessCode).equals(
                                Functions.nonNull(result.getString(0, "1090")))) {
                            selectedIndex = startPosition;
                            startElectronSign();
                        }
                    }
                }
            }

        } else if (request == transferRequest || request == cancelRequest
                || request == reserveRequest || request == confirmRequest) {
            // Follow-up replies: failure shows "21009"; success shows the first row's "1208" and
            // reloads the list without a progress dialog.
            TradeResult result = TradeResult.parse(data.data);

            if (result.isSuccess() == false) {
                // 提示错误信息
                promptTrade(result.getString("21009"));
            } else {

                promptTrade(result.getString(0, "1208"));
                reloadData(false);
            }
        }
    }

    /**
     * Ignores an index outside the data model; otherwise lists each header with the row's
     * displayed value, null as "-", and opens TradeText with the text.
     */
    final void showDetailText() {
        if (selectedIndex < 0
                || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        String[] displayColumns = selectedRow.values;
        StringBuffer sb = new StringBuffer();
        for (int nCol = 0; nCol < displayColumns.length; nCol++) {
            String currCellText = displayColumns[nCol];
            if (currCellText == null) {
                currCellText = "-";
            }

            sb.append("\n").append(this.headers[nCol]).append(": ")
                    .append(currCellText);
        }

        Bundle bundle = new Bundle();
        bundle.putString("str", sb.toString());
        startActivity(TradeText.class, bundle);
    }

    /**
     * A row whose "1863" is "1" only prompts, setting OtcState.signFlag when idType is "1";
     * otherwise a confirm dialog lists every header with its displayed value and the positive
     * button calls doConfirmAction.
     */
    final void showCancelDialog() {
        if (selectedIndex < 0
                || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        final Hashtable<String, String> hashtable = getmTradeData(selectedIndex);

        if (hashtable == null) {
            return;
        }

        if (Functions.nonNull(hashtable.get("1863")).equals("1")) {
            if (idType.equals("1")) {
                OtcState.signFlag = "1";
            }
            promptTrade("");
        } else {

            final String[] displayColumns = selectedRow.values;

            if (displayColumns == null) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            HashMap<String, String> detailData = new HashMap<String, String>();
            for (int nCol = 0, nLen = fieldKeys.length; nCol < nLen; nCol++) {
                // 取得第nCol列的数据列键/字段标识
                String currField = fieldKeys[nCol];
                String currHeaderName = headers[nCol];
                String currCellText = displayColumns[nCol];
                sb.append(currHeaderName).append(":\t").append(currCellText)
                        .append("\n");
                detailData.put(currField, currCellText);
            }
            sb.append("");

            ConfirmDialog2 cdialog = new ConfirmDialog2();
            cdialog.setTitle(title);
            cdialog.message = sb.toString();
            cdialog.setCancelable(false);
            cdialog.setPositiveButton(getString(R.string.confirm),
                    new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onListener() {
                            doConfirmAction();
                        }
                    });
            cdialog.setNegativeButton(getString(R.string.cancel), null);
            cdialog.show(CashBaoQuirys.this);
        }
    }

    // 确认对话框点击确认后，按当前菜单发送对应的交易请求
    private void doConfirmAction() {
        if (tradeType == 12316) {
            sendReserveQuery();
        } else {
            switch (idMark) {
                // Sends 12306 with the row's "1042", "1090" and "1800"; the reply is matched as
                // transferRequest.
                case 12300: {// 转入
                    Hashtable<String, String> reserv2eMoney = getmTradeData(selectedIndex);
                    String transFundCode = Functions.nonNull(reserv2eMoney.get("1090"));
                    String transCallArg = Functions.nonNull(reserv2eMoney.get("1800"));
                    String transMoneyAmount = Functions.nonNull(reserv2eMoney.get("1042"));
                    TradeResult transferResult = TradeHelper.newRequest("12306")
                            .put("1042", transMoneyAmount)
                            .put("1090", transFundCode)
                            .put("1800", transCallArg);
                    PacketData transferData = new PacketData(transferResult.build());
                    transferRequest = new RequestPacket(new PacketData[]{transferData});
                    registRequestListener(transferRequest);
                    sendRequest(transferRequest, true);
                    break;
                }
                // Sends 12312 with "1026" fixed to "2" plus the row's date, code, fund and company
                // values.
                case 12314: {
                    Hashtable<String, String> reserveMoney = getmTradeData(selectedIndex);
                    String reserveCode = Functions.nonNull(reserveMoney.get("1192"));
                    String reserveFundCode = Functions.nonNull(reserveMoney.get("1090"));
                    String reservecallArg = Functions.nonNull(reserveMoney.get("1800"));
                    String reserveDate = Functions.nonNull(reserveMoney.get("1287"));
                    String reserveFundCompany = Functions.nonNull(reserveMoney.get("1186"));

                    TradeResult reserveResult = TradeHelper.newRequest("12312")
                            .put("1026", "2").put("1287", reserveDate)
                            .put("1192", reserveCode).put("1090", reserveFundCode)
                            .put("1186", reserveFundCompany).put("1800", reservecallArg);
                    PacketData reserveData = new PacketData(reserveResult.build());
                    reserveRequest = new RequestPacket(new PacketData[]{reserveData});
                    registRequestListener(reserveRequest);
                    sendRequest(reserveRequest, true);
                    break;
                }
                case 12316:
                    sendReserveQuery();
                    break;
                case 12376:
                // These ids send nothing here; confirming opens the sign flow instead.
                case 12382:
                    startElectronSign();
                    break;
                // Sends 12008 with only the row's "1800" value.
                case 12520: {
                    String fundCallArg = Functions.nonNull(getmTradeData(selectedIndex).get("1800"));

                    TradeResult result = TradeHelper.newRequest("12008")
                            .put("1800", fundCallArg);

                    PacketData packetData = new PacketData(result.build());
                    confirmRequest = new RequestPacket(new PacketData[]{packetData});
                    registRequestListener(confirmRequest);
                    sendRequest(confirmRequest, true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The search key opens SearchStockScreen and the event still goes on to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                startActivity(SearchStockScreen.class);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returning false leaves every touch on the activity unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    // ///////////////////////////////////////////////////////////////////////////
    //
    // 增加菜单响应事件
    //
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = true;
        MenuInflater inflater = getMenuInflater();

        switch (idMark) {
            case 12314:
                if (markType == 1) {
                    inflater.inflate(R.menu.trade_cashbao_reserve, menu);
                } else {
                    ret = false;
                }
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    @Override
    public void onOptionMenuSelect(int itemId) {
        // Modify opens CashBaoReserve with id_Mark 1 and the tapped row's date, call argument and
        // fund code; cancel goes through cancelReserve.
        if (idMark == 12314) {
            if (itemId == R.id.menu_modify) {
                Hashtable<String, String> reservMoney = getmTradeData(selectedIndex);
                String reserveDate = Functions.nonNull(reservMoney.get("1287"));
                String callArg = Functions.nonNull(reservMoney.get("1800"));
                String fundCode = Functions.nonNull(reservMoney.get("1090"));
                String modifyName = Functions.nonNull(reservMoney.get("1186"));
                Bundle bundle = new Bundle();
                bundle.putString("id_callARG", callArg);
                bundle.putString("id_fundcode", fundCode);
                bundle.putString("id_DATE", reserveDate);
                bundle.putInt("id_Mark", 1);
                bundle.putString("name_Mark", "");
                startActivity(CashBaoReserve.class, bundle);
            } else if (itemId == R.id.menu_cancel) {
                cancelReserve();
            }
        }
    }


    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (request == queryRequest) {
            tableLayout.finishLoading();
        }

        if (this == AppState.getInstance().currentActivity) {
            showToast(9);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == queryRequest) {
            tableLayout.finishLoading();
        }
        if (this == AppState.getInstance().currentActivity) {
            showToast(1);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        int viewId = (Integer) v.getTag();
        switch (viewId) {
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
        headerConfig.title = title;
        headerConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace f) {
        super.changeLookFace(f);

        header.refreshLookFace();

    }
}
