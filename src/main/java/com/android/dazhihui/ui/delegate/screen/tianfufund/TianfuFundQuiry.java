/*
 * An activity that fetches trade records with a request chosen by the "mark_id" extra and lists
 * them in a paged TableLayoutGroup. init configures the table, and for id 12346 a start/end date
 * filter, then calls sendQuery, which stores the outgoing packet in queryRequest. handleResponse
 * tells the query reply from the follow-up reply by comparing the request object with queryRequest
 * or confirmRequest. Further pages are requested from the table's loading listener, using
 * totalCount or hasMore from the last reply. In cancel mode a row tap opens a confirm dialog that
 * sends a 12348 request built from that row; otherwise the row opens as text in TradeText.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class TianfuFundQuiry extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    LinearLayout historyLayout;
    /**
     * Picks both the column set and the request kind; only 12344 and 12346 are handled in init and
     * sendQuery.
     */
    private int markId;
    String markName;
    private LinearLayout queryLayout;
    EditText startDateEdit;
    EditText endDateEdit;
    private Button queryButton;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    String startDate;
    String endDate;
    /**
     * Set true whenever a query reply, error or timeout arrives; the query button only sends a new
     * query while it is true, then clears it, so a second click cannot start another query before
     * the first finishes.
     */
    boolean queried;
    private RequestPacket queryRequest;
    RequestPacket confirmRequest;
    /**
     * headers and fieldCodes are parallel: headers[i] labels the column whose cell value is read
     * from the reply with fieldCodes[i].
     */
    String[] headers;
    String[] fieldCodes;
    /**
     * When true, a row tap starts the confirm-and-send flow instead of showing details, and the
     * 12344 query carries the extra "1214" field.
     */
    boolean cancelMode;
    TableLayoutGroup table;
    int selectedRow;
    TableLayoutGroup.RowData selectedRowData;
    /**
     * Offset and size of the next page; the first page and refreshes ask for 20 rows, each later
     * page asks for 10.
     */
    int pageSize = 20;
    int pageStart = 0;
    protected boolean autoLoad = true;
    /**
     * Only consulted when totalCount is -1; then a full page in the last reply is taken to mean
     * more rows may follow.
     */
    boolean hasMore;
    protected int recordCount = 0;
    protected int pageCount = 0;
    /**
     * Total row count read from the last successful reply; -1 until then, which makes paging fall
     * back to hasMore.
     */
    protected int totalCount = -1;
    public String[][] cellValues = null;
    public int[][] cellColors = null;
    /**
     * Counts valid clicks of the query button; while it is 0, init fills the date fields with
     * TradeHelper's default range.
     */
    int initCount = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_query);
        // Extras are read without a null check on the bundle, so the launching intent must carry
        // "mark_id"; "mark_Cancel" defaults to false.
        Bundle bundle = getIntent().getExtras();
        this.markId = bundle.getInt("mark_id");
        this.markName = bundle.getString("mark_name");
        this.cancelMode = bundle.getBoolean("mark_Cancel", false);
        switch (this.markId) {
            case 12344:
                // Both ids load the same field table here; column headers and codes come back as
                // rows 0 and 1 of the returned array.
                String[][] h = TradeDictionary.loadFieldNames("");
                this.headers = h[0];
                this.fieldCodes = h[1];
                break;
            case 12346:
                String[][] h2 = TradeDictionary.loadFieldNames("");
                this.headers = h2[0];
                this.fieldCodes = h2[1];
                break;
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        this.historyLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        this.table.setHeaderColumn(this.headers);
        this.table.setPullDownLoading(false);
        this.table.setColumnClickable(null);
        this.table.setContinuousLoading(true);
        this.table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.table.setDrawHeaderSeparateLine(false);
        this.table.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.table.setLeftPadding(25);
        this.table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // Continuous loading is on, so this listener decides whether to fetch another page or stop
        // the loading indicator.
        this.table.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public void onLoadMore(int count) {
                // With a known total, loading stops once the table holds that many rows. For
                // example, with totalCount 35 and 30 rows shown, 10 rows are requested from offset
                // 30; at a count of 40, 40 >= 35 and loading finishes.
                if (TianfuFundQuiry.this.totalCount != -1) {
                    if (count >= TianfuFundQuiry.this.totalCount) {
                        TianfuFundQuiry.this.table.finishLoading();
                        return;
                    }
                    TianfuFundQuiry.this.pageSize = 10;
                    // The count passed in becomes the start offset, so the next page is appended
                    // after the rows already shown.
                    TianfuFundQuiry.this.pageStart = count;
                    TianfuFundQuiry.this.sendQuery(false);
                } else if (TianfuFundQuiry.this.hasMore) {
                    TianfuFundQuiry.this.pageSize = 10;
                    TianfuFundQuiry.this.pageStart = count;
                    TianfuFundQuiry.this.sendQuery(false);
                } else {
                    TianfuFundQuiry.this.table.finishLoading();
                }
            }

            @Override
            public void onRefresh() {
                // A refresh goes back to the first page at the larger page size.
                TianfuFundQuiry.this.pageSize = 20;
                TianfuFundQuiry.this.pageStart = 0;
                TianfuFundQuiry.this.sendQuery(false);
            }
        });
        this.table.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
            @Override
            public void onColumnClick(int col) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.RowData rowData, int row) {
                // Both values are kept in fields because the confirm listener and showRowDetail
                // read them later, after this callback has returned.
                TianfuFundQuiry.this.selectedRow = row;
                TianfuFundQuiry.this.selectedRowData = rowData;
                if (TianfuFundQuiry.this.cancelMode) {
                    // The tapped index must fall inside the current data model; otherwise the tap
                    // is ignored.
                    if (TianfuFundQuiry.this.selectedRow >= 0 && TianfuFundQuiry.this.selectedRow <= TianfuFundQuiry.this.table.getDataModel().size() - 1) {
                        final String[] values = TianfuFundQuiry.this.selectedRowData.values;
                        if (values != null) {
                            StringBuilder msg = new StringBuilder();
                            HashMap<String, String> finalMap = new HashMap<>();
                            int len = TianfuFundQuiry.this.fieldCodes.length;
                            // Builds one "header:\tvalue" line per column for the dialog text;
                            // this assumes the row holds at least fieldCodes.length values.
                            for (int i = 0; i < len; i++) {
                                msg.append(TianfuFundQuiry.this.headers[i]).append(":\t").append(values[i]).append("\n");
                                finalMap.put(TianfuFundQuiry.this.fieldCodes[i], values[i]);
                            }
                            String s = msg.append("").toString();
                            ConfirmDialog2 dialog = new ConfirmDialog2();
                            dialog.setTitle(TianfuFundQuiry.this.markName);
                            dialog.message = s + "";
                            dialog.setPositiveButton(TianfuFundQuiry.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // Nothing is sent if the user is no longer logged in when the
                                    // dialog is confirmed.
                                    if (TradeHelper.isLoggedIn()) {
                                        // Reads the stored reply row for the tapped index through
                                        // getmTradeData and copies five of its fields, with a
                                        // missing field sent as an empty string.
                                        Hashtable<String, String> result = TianfuFundQuiry.this.getmTradeData(TianfuFundQuiry.this.selectedRow);
                                        String bh = result.get("1036") == null ? "" : result.get("1036");
                                        String zh = result.get("1042") == null ? "" : result.get("1042");
                                        String sqlx = result.get("1019") == null ? "" : result.get("1019");
                                        String lsh = result.get("1021") == null ? "" : result.get("1021");
                                        String wtbz = result.get("1800") == null ? "" : result.get("1800");
                                        TradeResult request = TradeHelper.newRequest("12348");
                                        request.put("1036", bh);
                                        String str = zh == null ? "" : zh;
                                        request.put("1042", str);
                                        String str2 = sqlx == null ? "" : sqlx;
                                        request.put("1019", str2);
                                        String str3 = lsh == null ? "" : lsh;
                                        request.put("1021", str3);
                                        String str4 = wtbz == null ? "" : wtbz;
                                        request.put("1800", str4);
                                        PacketData[] packets = {new PacketData(request.build())};
                                        // Kept in a field so handleResponse can recognise this
                                        // reply by object identity.
                                        TianfuFundQuiry.this.confirmRequest = new RequestPacket(packets);
                                        TianfuFundQuiry.this.registRequestListener(TianfuFundQuiry.this.confirmRequest);
                                        TianfuFundQuiry.this.sendRequest(TianfuFundQuiry.this.confirmRequest, true);
                                    }
                                }
                            });
                            dialog.setNegativeButton(TianfuFundQuiry.this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                }
                            });
                            // Only the two buttons can close the dialog.
                            dialog.setCancelable(false);
                            dialog.show(TianfuFundQuiry.this);
                        }
                    }
                } else {
                    TianfuFundQuiry.this.showRowDetail();
                }
            }

            @Override
            public void onRowSelected(TableLayoutGroup.RowData rowData) {
            }
        });
        this.queryLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        this.endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        this.queryButton = (Button) findViewById(R.id.historysearch_button1);
        // Only the 12346 view shows the date filter; its query carries the range in fields "1022"
        // and "1023".
        if (this.markId == 12346) {
            this.queryLayout.setVisibility(View.VISIBLE);
            if (this.initCount == 0) {
                this.startDate = TradeHelper.getDefaultStartDate();
                this.endDate = TradeHelper.getDefaultEndDate();
                this.startDateEdit.setText(this.startDate);
                this.endDateEdit.setText(this.endDate);
            } else {
                this.startDate = this.startDateEdit.getText().toString();
                this.endDate = this.endDateEdit.getText().toString();
            }
            this.startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TianfuFundQuiry.this.showDialog(0);
                }
            });
            this.endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TianfuFundQuiry.this.showDialog(1);
                }
            });
            this.queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an empty field gives error 0, a length other than 8
                    // gives error 1, and start after end gives error 2.
                    if (TianfuFundQuiry.this.startDateEdit.getText().toString().length() == 0 || TianfuFundQuiry.this.endDateEdit.getText().toString().length() == 0) {
                        TianfuFundQuiry.this.showDateError(0);
                    } else if (TianfuFundQuiry.this.startDateEdit.getText().toString().length() != 8 || TianfuFundQuiry.this.endDateEdit.getText().toString().length() != 8) {
                        TianfuFundQuiry.this.showDateError(1);
                    } else if (TianfuFundQuiry.this.startDateEdit.getText().toString().compareTo(TianfuFundQuiry.this.endDateEdit.getText().toString()) > 0) {
                        TianfuFundQuiry.this.showDateError(2);
                    } else {
                        if (TianfuFundQuiry.this.queried) {
                            // A new range restarts paging from offset 0 on an empty table before
                            // the query is sent.
                            TianfuFundQuiry.this.pageStart = 0;
                            TianfuFundQuiry.this.table.clearData();
                            TianfuFundQuiry.this.startDate = TianfuFundQuiry.this.startDateEdit.getText().toString();
                            TianfuFundQuiry.this.endDate = TianfuFundQuiry.this.endDateEdit.getText().toString();
                            TianfuFundQuiry.this.sendQuery(true);
                            TianfuFundQuiry.this.queried = false;
                        }
                        TianfuFundQuiry.this.initCount++;
                    }
                }
            });
            // Seeds the start picker from the field text, which must be in yyyyMMdd form; the
            // month is stored zero-based as DatePicker expects, so "03" in positions 4 to 6
            // becomes 2.
            this.startYear = Integer.valueOf(this.startDateEdit.getText().toString().substring(0, 4)).intValue();
            this.startMonth = Integer.valueOf(this.startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            this.startDay = Integer.valueOf(this.startDateEdit.getText().toString().substring(6, 8)).intValue();
            // The end picker is seeded with today: Calendar fields 1, 2 and 5 are YEAR, zero-based
            // MONTH and DAY_OF_MONTH.
            Calendar calendar = Calendar.getInstance();
            this.endYear = calendar.get(1);
            this.endMonth = calendar.get(2);
            this.endDay = calendar.get(5);
        } else {
            this.queryLayout.setVisibility(View.GONE);
        }
        // The first page is always requested, with show set to true, for both ids.
        sendQuery(true);
    }

    /**
     * Builds the query packet for markId with the current pageStart and pageSize, registers this
     * activity as its listener and sends it; if the user is not logged in nothing is sent and
     * queryRequest keeps its previous value.
     */
    final void sendQuery(boolean show) {
        TradeResult request;
        if (TradeHelper.isLoggedIn()) {
            switch (this.markId) {
                case 12344:
                    request = TradeHelper.newRequest(String.valueOf(this.markId));
                    if (this.cancelMode) {
                        request.put("1206", this.pageStart).put("1277", this.pageSize);
                        request.put("1214", 1);
                        break;
                    } else {
                        request.put("1206", this.pageStart).put("1277", this.pageSize);
                        break;
                    }
                case 12346:
                    request = TradeHelper.newRequest(String.valueOf(this.markId));
                    // The date filter uses startDate and endDate, which change only when the query
                    // button passes validation, not when the pickers change.
                    request.put("1022", this.startDate).put("1023", this.endDate);
                    request.put("1206", this.pageStart).put("1277", this.pageSize);
                    break;
                default:
                    request = null;
                    break;
            }
            PacketData[] packets = {new PacketData(request.build())};
            this.queryRequest = new RequestPacket(packets);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, show);
        }
    }

    /**
     * Code 0 means a date is missing, 1 means a date is not 8 characters, and any other value
     * means the start is later than the end.
     */
    public final void showDateError(int errorCode) {
        if (errorCode == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (errorCode == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    /**
     * Left-pads to two digits for yyyyMMdd text: pad(7) gives "07", pad(12) gives "12".
     */
    private static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        }
        return "0" + String.valueOf(c);
    }

    /**
     * Stores the chosen start date and writes it as yyyyMMdd; monthOfYear is zero-based, so 1 is
     * added before padding.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TianfuFundQuiry.this.startYear = year;
            TianfuFundQuiry.this.startMonth = monthOfYear;
            TianfuFundQuiry.this.startDay = dayOfMonth;
            TianfuFundQuiry.this.startDateEdit.setText(TianfuFundQuiry.pad(TianfuFundQuiry.this.startYear) + TianfuFundQuiry.pad(TianfuFundQuiry.this.startMonth + 1) + TianfuFundQuiry.pad(TianfuFundQuiry.this.startDay));
        }
    };
    /**
     * Same as the start listener, for the end date field.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            TianfuFundQuiry.this.endYear = year;
            TianfuFundQuiry.this.endMonth = monthOfYear;
            TianfuFundQuiry.this.endDay = dayOfMonth;
            TianfuFundQuiry.this.endDateEdit.setText(TianfuFundQuiry.pad(TianfuFundQuiry.this.endYear) + TianfuFundQuiry.pad(TianfuFundQuiry.this.endMonth + 1) + TianfuFundQuiry.pad(TianfuFundQuiry.this.endDay));
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs shown through showDialog are created once per id and then reused, so these seed
        // values only matter the first time each picker opens.
        switch (id) {
            case 0:
                DatePickerDialog dpd = new DatePickerDialog(this, 3, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                dpd.setTitle("请选择开始日期");
                return dpd;
            case 1:
                DatePickerDialog dpd2 = new DatePickerDialog(this, 3, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                dpd2.setTitle("请选择结束日期");
                return dpd2;
            default:
                return null;
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // The response is cast to ResponsePacket2, so every reply reaching this activity is
        // expected to be of that type.
        PacketData data = ((ResponsePacket2) response).packetData;
        if (PacketData.isValid(data, this)) {
            if (request == this.queryRequest) {
                TradeResult result = TradeResult.parse(data.data);
                if (result.isSuccess()) {
                    // Set on success and on failure alike, so the query button can send again
                    // either way.
                    this.queried = true;
                    this.recordCount = result.getRowCount();
                    this.totalCount = result.getInt("1289");
                    // A reply with no rows still keeps rows already in the table; the "no record"
                    // background appears only when both are empty.
                    if (this.recordCount != 0 || this.table.getDataModel().size() > 0) {
                        this.table.setBackgroundResource(R.drawable.white_shadow_bg);
                        if (this.totalCount == -1) {
                            // For example, with pageSize 20, a reply of 20 rows sets hasMore and
                            // one of 13 rows clears it.
                            if (this.recordCount == this.pageSize) {
                                this.hasMore = true;
                            } else {
                                this.hasMore = false;
                            }
                        }
                        List<TableLayoutGroup.RowData> dataModel = new ArrayList<>();
                        if (this.recordCount > 0) {
                            for (int i2 = 0; i2 < this.recordCount; i2++) {
                                TableLayoutGroup.RowData rowData = new TableLayoutGroup.RowData();
                                String[] values = new String[this.headers.length];
                                int[] colors = new int[this.headers.length];
                                int len = this.headers.length;
                                for (int j = 0; j < len; j++) {
                                    try {
                                        // A missing or unreadable field shows as "-", and every
                                        // cell then passes through TradeHelper.formatValue for its
                                        // field code.
                                        values[j] = result.getString(i2, this.fieldCodes[j]).trim();
                                    } catch (Exception e) {
                                        values[j] = "-";
                                    }
                                    values[j] = TradeHelper.formatValue(this.fieldCodes[j], values[j]);
                                    colors[j] = getResources().getColor(R.color.list_header_text_color);
                                }
                                rowData.values = values;
                                rowData.colors = colors;
                                dataModel.add(rowData);
                            }
                            // The raw reply and the table rows are both placed at pageStart, so
                            // stored reply rows and table rows keep the same indices, which the
                            // confirm flow relies on.
                            refreshDataHolder(result, this.pageStart);
                            this.table.refreshData(dataModel, this.pageStart);
                        } else {
                            // An empty page with existing rows only stops the loading indicator
                            // and leaves the table as it is.
                            this.table.finishLoading();
                        }
                    } else {
                        this.table.setBackgroundResource(R.drawable.norecord);
                    }
                } else {
                    this.queried = true;
                    // On failure the message from field "21009" is shown and loading stops.
                    promptTrade(result.getString("21009"));
                    this.table.finishLoading();
                }
            } else if (request == this.confirmRequest) {
                TradeResult result3 = TradeResult.parse(data.data);
                if (!result3.isSuccess()) {
                    promptTrade(result3.getString("21009"));
                } else {
                    // On success the message is taken from field "1208" of the first reply row.
                    this.recordCount = result3.getRowCount();
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.message = result3.getString(0, "1208");
                    dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // Confirming restarts paging at 0, requests the first page again and
                            // clears the old rows.
                            TianfuFundQuiry.this.pageStart = 0;
                            TianfuFundQuiry.this.sendQuery(true);
                            TianfuFundQuiry.this.table.clearData();
                        }
                    });
                    dialog.onCancel(new DialogInterface() {
                        @Override
                        public void dismiss() {
                        }

                        @Override
                        public void cancel() {
                            TianfuFundQuiry.this.pageStart = 0;
                            TianfuFundQuiry.this.sendQuery(true);
                            TianfuFundQuiry.this.table.clearData();
                        }
                    });
                    dialog.show(this);
                }
            }
        }
    }

    final void showRowDetail() {
        // Shows one "header: value" line per cell, with "-" for a null cell, and passes the text
        // to TradeText under the key "str".
        if (this.selectedRow >= 0 && this.selectedRow <= this.table.getDataModel().size() - 1) {
            String[] values = this.selectedRowData.values;
            StringBuffer info = new StringBuffer();
            int len = values.length;
            for (int i = 0; i < len; i++) {
                String value = values[i];
                if (value == null) {
                    value = "-";
                }
                info.append("\n").append(this.headers[i]).append(": ").append(value);
            }
            Bundle bundle = new Bundle();
            bundle.putString("str", info.toString());
            startActivity(TradeText.class, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 84 also opens SearchStockScreen; the event is still passed on to the base class
        // either way.
        if (keyCode == 84) {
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
        // Touch events that reach the activity are never consumed here.
        return false;
    }

    @Override
    public void netException(Request request, Exception e) {
        // A failed query sets queried and stops the loading indicator so the user can try again;
        // the toast appears only while this activity is the current one in AppState.
        super.netException(request, e);
        if (request == this.queryRequest) {
            this.queried = true;
            this.table.finishLoading();
        }
        if (this == AppState.getInstance().currentActivity) {
            showToast(9);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        // A timeout is handled like a network error, with a different toast code.
        super.handleTimeout(request);
        if (request == this.queryRequest) {
            this.queried = true;
            this.table.finishLoading();
        }
        if (this == AppState.getInstance().currentActivity) {
            showToast(1);
        }
    }

    @Override
    public boolean OnChildClick(View childView) {
        // A header child with tag 0 closes the activity; clicks on any other child are consumed
        // without action.
        switch (((Integer) childView.getTag()).intValue()) {
            case 0:
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleObject obj) {
        // The header title is the "mark_name" extra, and this activity receives its child clicks.
        obj.style = 40;
        obj.title = this.markName;
        obj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader h) {
        // Keeps the header instance so changeLookFace can refresh it.
        this.header = h;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The header is refreshed after the base class applies the new look.
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}
