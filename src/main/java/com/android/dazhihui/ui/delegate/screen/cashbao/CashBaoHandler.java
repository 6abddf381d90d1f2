/*
 * Runs one of several fund-trade screens inside a single activity, with the integer idMark from
 * the launching intent choosing which form rows are shown, what the action button checks, what the
 * confirmation text lists and which request submitTrade sends. queryMark, together with idMark,
 * picks which list query fills the table at start and after each successful operation. Control
 * runs from init through a list request to handleResponse, which fills the table and, the first
 * time only, copies row 0 into the form. Tapping a row copies that row into the form instead, and
 * the button then runs validation, showConfirmDialog and submitTrade in that order. For idMark
 * 12296 and 22030 the send can be routed through AppropriatenessManager, whose callbacks
 * onResultText, onSuccessText and onError finish the flow. Replies are matched to their purpose by
 * comparing the request object with the packet fields stored when each was sent.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.text.TextUtils;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class CashBaoHandler extends DelegateBaseActivity implements AppropriatenessManager.FlowListener, DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    /**
     * Amount typed by the user, read when the confirmation text and most requests are built;
     * clearAmount empties it after sends, except on the screen whose title matches
     * CashBaoMenu_XJBJY.
     */
    EditText amountEdit;
    private Button actionButton;
    private TableRow amountRow;
    private TableRow dateRow;
    private TableRow stateRow;
    private ScrollView scrollView;
    private TableRow canRow;
    protected boolean initialLoad = true;
    TableLayoutGroup entrustTable;
    /**
     * Parallel to headerKeys: index i holds the column label whose cell value is read from the
     * reply field headerKeys[i] in handleResponse.
     */
    private String[] headerColumns;
    private String[] headerKeys;
    EditText stockCodeEdit;
    EditText stockNameEdit;
    private TextView operateText;
    EditText dateEdit;
    Spinner stateSpinner;
    /**
     * The pick fields seed the date picker and are parsed from dateEdit in init, with the month
     * stored 0-based as DatePickerDialog expects.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    EditText canEdit;
    private TextView dateText;
    private TextView canTv;
    private TextView stateTv;
    private TableRow regiRow;
    EditText regiEdit;
    private DzhHeader header;
    /**
     * Number of rows in the most recent successful list reply.
     */
    protected int rowCount = 0;
    protected int pageIndex = 0;
    private int queryMark;
    /**
     * Total row count reported by field 1289 of a list reply; onLoadMore stops loading once the
     * requested position reaches it.
     */
    protected int totalCount = 0;
    /**
     * Selects the operation this screen performs; if the intent has no extras it stays 0, no form
     * branch matches and the default list query is sent.
     */
    int idMark;
    /**
     * pageOffset is passed to refreshDataHolder and refreshData so stored trade data and displayed
     * rows line up; onRefresh and refreshList reset it to 0 with a page size of 20.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    private TableLayoutGroup.RowData selectedData;
    private boolean hasData;
    public String[][] options = null;
    public int[][] colorTable = null;
    /**
     * One-shot flag set in init and cleared by fillFormFromData, so only the first successful list
     * reply copies row 0 into the form; later reloads leave the fields as the user set them.
     */
    private boolean needsFill = false;
    /**
     * Set when the user agrees to go sign the agreement or open a fund account from the precheck
     * dialog, so onResume re-sends the precheck once on return.
     */
    private boolean resumeRefresh = false;
    /**
     * Precheck query for idMark 12296 on broker 8628; its reply is handled by the last branch of
     * handleResponse, which either submits or explains what is missing.
     */
    private RequestPacket refreshRequest = null;
    String titleName;
    private int extraCount = 0;
    /**
     * Each request field keeps the most recently sent packet of its kind; handleResponse compares
     * by reference, so a reply is recognised only if it belongs to the packet currently held.
     */
    private RequestPacket historyRequest;
    private RequestPacket defaultListRequest;
    private RequestPacket pageListRequest;
    private RequestPacket submitRequest;
    RequestPacket terminateRequest;
    private RequestPacket cancelRequest;
    RequestPacket redeemRequest;
    RequestPacket reserveRequest;
    RequestPacket stateRequest;
    RequestPacket fundOpenRequest = null;
    private byte byteFlag = 1;
    /**
     * Each row is a pair of display label and code: the label fills the spinner, and the spinner
     * position picks the code sent in the request, so the two arrays must keep their row order.
     */
    public final String[][] stateOptions = {{"", "0"}, {"", "1"}};
    public final String[][] redeemOptions = {{"", "0"}, {"", "1"}};
    private RequestPacket fundQueryRequest;
    /**
     * Index into the stored trade data used by the submit paths; it is 0 until a row is tapped.
     */
    int selectedRow;

    @Override
    public void init(Bundle bundle) {
        // All three marks come from the launching intent; titleName is later compared with string
        // resources in clearAmount and fillFormFromData.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.idMark = extras.getInt("id_Mark");
            this.queryMark = extras.getInt("query_Mark");
            this.titleName = extras.getString("name_Mark");
        }
        String[][] names = TradeDictionary.loadFieldNames("");
        if (this.idMark == 12296) {
            names = TradeDictionary.loadFieldNames("");
        }
        // A queryMark of 12318 or 12294 replaces the column set chosen from idMark.
        if (this.queryMark == 12318) {
            names = TradeDictionary.loadFieldNames("");
        } else if (this.queryMark == 12294) {
            names = TradeDictionary.loadFieldNames("");
        }
        // names[0] supplies the header labels and names[1] the matching reply field ids.
        this.headerColumns = names[0];
        this.headerKeys = names[1];
        setContentView(R.layout.trade_cashbao_handler);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        this.stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
        this.stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        this.amountEdit = (EditText) findViewById(R.id.AmountEdit);
        this.dateEdit = (EditText) findViewById(R.id.DateEdit);
        this.stateSpinner = (Spinner) findViewById(R.id.StateEdit);
        this.canEdit = (EditText) findViewById(R.id.CanEdit);
        this.operateText = (TextView) findViewById(R.id.OperateText);
        this.dateText = (TextView) findViewById(R.id.DateText);
        this.canTv = (TextView) findViewById(R.id.canTv);
        this.stateTv = (TextView) findViewById(R.id.stateTv);
        this.regiEdit = (EditText) findViewById(R.id.RegiEdit);
        this.amountRow = (TableRow) findViewById(R.id.AmountRow);
        this.dateRow = (TableRow) findViewById(R.id.DateRow);
        this.stateRow = (TableRow) findViewById(R.id.StateRow);
        this.canRow = (TableRow) findViewById(R.id.CanRow);
        this.regiRow = (TableRow) findViewById(R.id.RegiRow);
        this.actionButton = (Button) findViewById(R.id.Button01);
        this.scrollView = (ScrollView) findViewById(R.id.sv);
        // Posting the scroll defers it until after layout, when the ScrollView has measured its
        // content and can move to y 100.
        this.scrollView.post(new Runnable() {
            @Override
            public final void run() {
                CashBaoHandler.this.scrollView.scrollTo(0, 100);
            }
        });
        this.entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        this.entrustTable.setHeaderColumn(this.headerColumns);
        this.entrustTable.setPullDownLoading(false);
        this.entrustTable.setColumnClickable(null);
        this.entrustTable.setContinuousLoading(false);
        this.entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.entrustTable.setDrawHeaderSeparateLine(false);
        this.entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.entrustTable.setLeftPadding(25);
        this.entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // This listener only updates the paging fields; e.g. with totalCount 20, a load-more at
        // position 20 just calls finishLoading, while position 10 sets a 10-row page starting at
        // 10.
        this.entrustTable.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public final void onLoadMore(int position) {
                if (position >= CashBaoHandler.this.totalCount) {
                    CashBaoHandler.this.entrustTable.finishLoading();
                    return;
                }
                CashBaoHandler.this.pageSize = 10;
                CashBaoHandler.this.pageOffset = position;
            }

            @Override
            public final void onRefresh() {
                CashBaoHandler.this.pageSize = 20;
                CashBaoHandler.this.pageOffset = 0;
            }
        });
        this.entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
            @Override
            public final void onRowClick(TableLayoutGroup.RowData rowData, int position) {
                // The amount is cleared before the new row is copied in, so an amount typed for
                // one row is not carried over to another.
                CashBaoHandler.this.selectedRow = position;
                CashBaoHandler.this.selectedData = rowData;
                CashBaoHandler.this.clearAmount();
                // getmTradeData returns the tapped row's reply fields keyed by field id; 1090 and
                // 1091 fill code and name for every screen.
                Hashtable tradeData = CashBaoHandler.this.getmTradeData(CashBaoHandler.this.selectedRow);
                String code = Functions.nonNull((String) tradeData.get("1090"));
                String name = Functions.nonNull((String) tradeData.get("1091"));
                CashBaoHandler.this.stockCodeEdit.setText(code);
                CashBaoHandler.this.stockNameEdit.setText(name);
                if (CashBaoHandler.this.idMark == 12492) {
                    String available = Functions.nonNull((String) tradeData.get("1448"));
                    String regi = Functions.nonNull((String) tradeData.get("1089"));
                    CashBaoHandler.this.canEdit.setText(available);
                    CashBaoHandler.this.regiEdit.setText(regi);
                } else if (CashBaoHandler.this.idMark == 22030) {
                    AppropriatenessManager.getInstance().reset();
                    String regi = Functions.nonNull((String) tradeData.get("1089"));
                    CashBaoHandler.this.regiEdit.setText(regi);
                    CashBaoHandler.this.requestFundQuery();
                }
                if (CashBaoHandler.this.idMark == 12296) {
                    AppropriatenessManager.getInstance().reset();
                }
            }

            @Override
            public final void onColumnClick(int column) {
            }

            @Override
            public final void onRowLongClick(TableLayoutGroup.RowData rowData) {
            }
        });
        // Armed here so the first successful list reply fills the form from row 0 before any row
        // is tapped.
        this.needsFill = true;
        if (this.idMark == 12296) {
            this.dateRow.setVisibility(View.GONE);
            this.stateRow.setVisibility(View.GONE);
            this.canRow.setVisibility(View.GONE);
            // Today's date is put into dateEdit even though its row is hidden, so the picker seed
            // below has a value to parse.
            String today = TradeHelper.getDate(0);
            this.dateEdit.setText(today);
            this.dateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CashBaoHandler.this.showDialog(1);
                }
            });
            // The text is read as 8 digits: characters 0-3 give the year, 4-5 the month (minus 1
            // for the picker's 0-based months) and 6-7 the day; any parse failure is swallowed and
            // the fields keep their earlier values.
            try {
                this.pickYear = Integer.valueOf(this.dateEdit.getText().toString().substring(0, 4)).intValue();
                this.pickMonth = Integer.valueOf(this.dateEdit.getText().toString().substring(4, 6)).intValue() - 1;
                this.pickDay = Integer.valueOf(this.dateEdit.getText().toString().substring(6, 8)).intValue();
            } catch (Exception e) {
            }
            if (AppUtil.getBrokerId() == 8665) {
                this.actionButton.setText("");
            } else {
                this.actionButton.setText("");
            }
            // Broker 8628 hides the amount row and skips the amount check; its confirmation text
            // omits amount and date, and submitTrade sends the requestRefresh precheck instead of
            // submitting directly.
            if (AppUtil.getBrokerId() == 8628) {
                this.amountRow.setVisibility(View.GONE);
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        CashBaoHandler.this.showConfirmDialog();
                    }
                });
            } else {
                // Other brokers must enter an amount before the confirmation is shown.
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (CashBaoHandler.this.amountEdit.getText().toString().equals("")) {
                            CashBaoHandler.this.promptTrade("\t\t\u989d\u5ea6\u4e0d\u80fd\u4e3a\u7a7a");
                            return;
                        }
                        CashBaoHandler.this.showConfirmDialog();
                    }
                });
            }
            AppropriatenessManager.getInstance().reset();
        } else if (this.idMark == 12304) {
            this.regiRow.setVisibility(View.VISIBLE);
            this.dateRow.setVisibility(View.GONE);
            String[] labels = new String[this.stateOptions.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = this.stateOptions[i][0];
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, labels);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.stateSpinner.setAdapter(arrayAdapter);
            this.actionButton.setText("");
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (CashBaoHandler.this.amountEdit.getText().toString().equals("")) {
                        CashBaoHandler.this.promptTrade("\t\t\u4fdd\u7559\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
                        return;
                    }
                    CashBaoHandler.this.showConfirmDialog();
                }
            });
        } else if (this.idMark == 12306) {
            this.regiRow.setVisibility(View.VISIBLE);
            this.dateRow.setVisibility(View.GONE);
            this.canRow.setVisibility(View.GONE);
            this.stateRow.setVisibility(View.GONE);
            this.amountEdit.setFocusable(false);
            this.operateText.setText("");
            this.actionButton.setText("");
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CashBaoHandler.this.showConfirmDialog();
                }
            });
        } else if (this.idMark == 12312) {
            this.operateText.setText("");
            this.canRow.setVisibility(View.GONE);
            this.dateText.setText("\u9884\u7ea6\u53d6\u6b3e\u65e5\u671f");
            // The default withdrawal date is the day after today, computed by addOneDay; if
            // parsing fails there, the field is left empty and the picker seed parse fails
            // silently.
            String nextDay = addOneDay(TradeHelper.getDate(0));
            this.dateEdit.setText(nextDay);
            this.dateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CashBaoHandler.this.showDialog(1);
                }
            });
            try {
                this.pickYear = Integer.valueOf(this.dateEdit.getText().toString().substring(0, 4)).intValue();
                this.pickMonth = Integer.valueOf(this.dateEdit.getText().toString().substring(4, 6)).intValue() - 1;
                this.pickDay = Integer.valueOf(this.dateEdit.getText().toString().substring(6, 8)).intValue();
            } catch (Exception e2) {
            }
            this.stateRow.setVisibility(View.GONE);
            Button button = (Button) findViewById(R.id.Button01);
            button.setText("");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // TextUtils.isEmpty treats both null and empty text as missing.
                    if (TextUtils.isEmpty(CashBaoHandler.this.amountEdit.getText().toString())) {
                        CashBaoHandler.this.promptTrade("");
                        return;
                    }
                    CashBaoHandler.this.showConfirmDialog();
                }
            });
        } else if (this.idMark == 12492) {
            initRedeemView();
        } else if (this.idMark == 22030) {
            this.regiRow.setVisibility(View.VISIBLE);
            this.dateRow.setVisibility(View.GONE);
            this.canTv.setText("");
            this.operateText.setText("");
            this.stateRow.setVisibility(View.GONE);
            this.actionButton.setText("");
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Checking the table first means confirmation and submit, which read the
                    // selected row's trade data, are only reached once rows have loaded.
                    if (CashBaoHandler.this.entrustTable.getDataModel().size() <= 0) {
                        CashBaoHandler.this.promptTrade("");
                    } else if (CashBaoHandler.this.amountEdit.getText().toString().equals("")) {
                        CashBaoHandler.this.promptTrade("");
                    } else {
                        CashBaoHandler.this.showConfirmDialog();
                    }
                }
            });
        }
        // Same choice of query as in refreshList, so the two must be kept in step; idMark 12296
        // always uses the paged list whatever queryMark holds.
        if (this.idMark == 12296) {
            requestPageList();
        } else if (this.queryMark == 12318) {
            requestHistory();
        } else if (this.queryMark == 12294) {
            requestPageList();
        } else {
            requestDefaultList();
        }
    }

    /** Builds the confirmation text for the current operation and asks the user before submitting. */
    private void showConfirmDialog() {
        String message;
        // With broker 8628 the amount row is hidden, so only code and name are listed.
        if (this.idMark == 12296) {
            if (AppUtil.getBrokerId() == 8628) {
                StringBuilder builder = new StringBuilder();
                builder.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
                builder.append("").append(this.stockNameEdit.getText().toString()).append("\n");
                message = builder.append("\u662f\u5426\u786e\u8ba4\u8bbe\u7f6e\uff1f").toString();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
                builder.append("").append(this.stockNameEdit.getText().toString()).append("\n");
                builder.append("").append(this.amountEdit.getText().toString()).append("\n");
                builder.append("").append(this.dateEdit.getText().toString()).append("\n");
                message = builder.append("\u662f\u5426\u786e\u8ba4\u8bbe\u7f6e\uff1f").toString();
            }
        } else if (this.idMark == 12304) {
            StringBuilder builder = new StringBuilder();
            builder.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
            builder.append("").append(this.stockNameEdit.getText().toString()).append("\n");
            // Uses the same spinner position that submitTrade uses to pick the state code, so the
            // text matches what is sent.
            builder.append("").append(this.stateOptions[this.stateSpinner.getSelectedItemPosition()][0]).append("\n");
            message = builder.toString();
        } else if (this.idMark == 12306) {
            StringBuilder builder = new StringBuilder();
            builder.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
            builder.append("").append(this.stockNameEdit.getText().toString()).append("\n");
            builder.append("").append(this.amountEdit.getText().toString()).append("\n");
            message = builder.append("\u5206\u7ea2\u65e5\u524d\u89e3\u7ea6\u5f53\u671f\u53ea\u80fd\u4eab\u53d7\u6d3b\u671f\u5229\u7387\u3002").toString();
        } else if (this.idMark == 12312) {
            StringBuilder builder = new StringBuilder();
            builder.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
            builder.append("").append(this.stockNameEdit.getText().toString()).append("\n");
            builder.append("").append(this.amountEdit.getText().toString()).append("\n");
            builder.append("\u9884\u7ea6\u53d6\u6b3e\u65e5\u671f:\t").append(this.dateEdit.getText().toString()).append("\n");
            message = builder.toString();
        } else if (this.idMark == 12492) {
            StringBuilder builder = new StringBuilder();
            builder.append("").append(this.stockCodeEdit.getText().toString() + " " + this.stockNameEdit.getText().toString()).append("\n");
            builder.append("").append(this.canEdit.getText().toString()).append("\n");
            builder.append("").append(this.amountEdit.getText().toString()).append("\n");
            builder.append("").append(this.redeemOptions[this.stateSpinner.getSelectedItemPosition()][0]).append("\n");
            message = builder.toString();
        } else if (this.idMark == 22030) {
            StringBuilder builder = new StringBuilder();
            builder.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
            builder.append("").append(this.stockNameEdit.getText().toString()).append("\n");
            builder.append("").append(this.canEdit.getText().toString()).append("\n");
            builder.append("").append(this.amountEdit.getText().toString()).append("\n");
            message = builder.toString();
        } else {
            // Every button that calls this method is set only in the idMark branches above, so a
            // null message is not reached from those handlers.
            message = null;
        }
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
        confirmDialog2.setTitle(this.titleName);
        confirmDialog2.message = message;
        // Only the positive button leads to submitTrade; the negative button has no listener, so
        // cancelling sends nothing.
        confirmDialog2.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
                CashBaoHandler.this.submitTrade();
            }
        });
        confirmDialog2.setNegativeButton(getString(R.string.cancel), null);
        confirmDialog2.show(this);
    }

    /** Sends the request for the current operation after the user has confirmed it. */
    private void submitTrade() {
        // Three paths for 12296: broker 8628 sends the precheck and lets its reply decide; with
        // appropriateness checks on, the manager runs first and onResultText later calls
        // requestSubmit with its result; otherwise the submit goes out at once.
        if (this.idMark == 12296) {
            if (AppUtil.getBrokerId() == 8628) {
                requestRefresh();
            } else if (AppUtil.isAppropriatenessEnabled()) {
                AppropriatenessManager.getInstance().start(this, this, this.stockCodeEdit.getText().toString(), null, null, "8", "3", "2");
            } else {
                requestSubmit(null);
                clearAmount();
            }
        } else if (this.idMark == 12304) {
            // Account and product come from the selected row, while the state code comes from the
            // spinner and the amount from the form as field 1737.
            Hashtable<String, String> tradeData = getmTradeData(this.selectedRow);
            String account = Functions.nonNull(tradeData.get("1042"));
            String product = Functions.nonNull(tradeData.get("1800"));
            String state = this.stateOptions[this.stateSpinner.getSelectedItemPosition()][1];
            String code = this.stockCodeEdit.getText().toString();
            TradeResult tradeRequest = TradeHelper.newRequest("12304").put("1042", account).put("1026", state).put("1800", product).put("1090", code).put("1737", this.amountEdit.getText().toString());
            PacketData[] packets = {new PacketData(tradeRequest.build())};
            this.stateRequest = new RequestPacket(packets);
            // As in every send here, the listener is registered before sending so the reply
            // reaches handleResponse and can be matched against this field.
            registRequestListener(this.stateRequest);
            sendRequest(this.stateRequest, true);
            clearAmount();
        } else if (this.idMark == 12306) {
            // Terminating sends only the selected row's account, code and product; the amount
            // shown is not sent.
            Hashtable<String, String> tradeData = getmTradeData(this.selectedRow);
            String code = Functions.nonNull(tradeData.get("1090"));
            String product = Functions.nonNull(tradeData.get("1800"));
            String account = Functions.nonNull(tradeData.get("1042"));
            TradeResult tradeRequest = TradeHelper.newRequest("12306").put("1042", account).put("1090", code).put("1800", product);
            PacketData[] packets = {new PacketData(tradeRequest.build())};
            this.terminateRequest = new RequestPacket(packets);
            registRequestListener(this.terminateRequest);
            sendRequest(this.terminateRequest, true);
            clearAmount();
        } else if (this.idMark == 12312) {
            Hashtable<String, String> tradeData = getmTradeData(this.selectedRow);
            String amount = this.amountEdit.getText().toString();
            String code = this.stockCodeEdit.getText().toString();
            String date = this.dateEdit.getText().toString();
            String product = Functions.nonNull(tradeData.get("1800"));
            String reserveField = Functions.nonNull(tradeData.get("1186"));
            // The date is sent as typed or picked, in the 8-digit form written by init or
            // dateSetListener.
            TradeResult tradeRequest = TradeHelper.newRequest("12312").put("1192", amount).put("1287", date).put("1800", product).put("1090", code).put("1026", "").put("1186", reserveField);
            PacketData[] packets = {new PacketData(tradeRequest.build())};
            this.reserveRequest = new RequestPacket(packets);
            registRequestListener(this.reserveRequest);
            sendRequest(this.reserveRequest, true);
            clearAmount();
        } else if (this.idMark == 12492) {
            Hashtable<String, String> tradeData = getmTradeData(this.selectedRow);
            String code = Functions.nonNull(tradeData.get("1090"));
            String companyCode = Functions.nonNull(tradeData.get("1115"));
            // Field 1583 takes the code of the chosen redeem option; for broker 8626, whose state
            // row initRedeemView hides, 1583 is put again with "1".
            TradeResult tradeRequest = TradeHelper.newRequest("12492").put("1090", code).put("1115", companyCode).put("1092", this.amountEdit.getText().toString()).put("1583", this.redeemOptions[this.stateSpinner.getSelectedItemPosition()][1]);
            if (AppUtil.getBrokerId() == 8626) {
                tradeRequest.put("1583", "1");
            }
            PacketData[] packets = {new PacketData(tradeRequest.build())};
            this.redeemRequest = new RequestPacket(packets);
            registRequestListener(this.redeemRequest);
            sendRequest(this.redeemRequest, true);
            clearAmount();
            // clearForm also empties code, name and available amount, so the user must tap a row
            // again before the next redemption.
            clearForm();
        } else if (this.idMark == 22030) {
            if (AppUtil.isAppropriatenessEnabled()) {
                AppropriatenessManager.getInstance().start(this, this, this.stockCodeEdit.getText().toString(), null, null, "8", "3", "2");
            } else {
                requestCancel(null);
                clearAmount();
                clearForm();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before sending, so one return from the signing or account screens
        // triggers exactly one recheck.
        if (this.resumeRefresh) {
            this.resumeRefresh = false;
            requestRefresh();
        }
        // For 12296 only, when the manager's flow belongs to this screen and has been confirmed,
        // dispatchStatus is called so the flow continues after the screen comes back.
        if (this.idMark == 12296 && AppUtil.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isSameListener(this) && AppropriatenessManager.getInstance().confirmed) {
            AppropriatenessManager.getInstance().dispatchStatus();
        }
    }

    /**
     * Sets up the 12492 redeem form: the spinner is filled with redeemOptions labels, broker 8626
     * hides the state row, and the button requires loaded rows and a non-empty amount before
     * confirming.
     */
    private void initRedeemView() {
        this.regiRow.setVisibility(View.VISIBLE);
        this.dateRow.setVisibility(View.GONE);
        this.canTv.setText("");
        this.operateText.setText("");
        this.stateTv.setText("");
        String[] labels = new String[this.redeemOptions.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = this.redeemOptions[i][0];
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, labels);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.stateSpinner.setAdapter(arrayAdapter);
        if (AppUtil.getBrokerId() == 8626) {
            this.stateRow.setVisibility(View.GONE);
        }
        this.actionButton.setText("");
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (CashBaoHandler.this.entrustTable.getDataModel().size() <= 0) {
                    CashBaoHandler.this.promptTrade("");
                } else if (CashBaoHandler.this.amountEdit.getText().toString().equals("")) {
                    CashBaoHandler.this.promptTrade("");
                } else {
                    CashBaoHandler.this.showConfirmDialog();
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1, requested by taps on dateEdit, builds a dialog; any other id returns null.
        // The picker opens at pickYear, pickMonth and pickDay.
        DatePickerDialog datePickerDialog = null;
        switch (id) {
            case 1:
                datePickerDialog = new DatePickerDialog(this, 3, this.dateSetListener, this.pickYear, this.pickMonth, this.pickDay);
                // For broker 8659, days before now cannot be chosen; getDatePicker needs API level
                // 11, hence the version check.
                if (AppUtil.getBrokerId() == 8659 && Build.VERSION.SDK_INT >= 11) {
                    datePickerDialog.getDatePicker().setMinDate(java.util.Calendar.getInstance().getTime().getTime());
                }
                datePickerDialog.setTitle("\u8bf7\u9009\u62e9 \u4fdd\u7559\u65e5\u671f");
                break;
        }
        return datePickerDialog;
    }

    /**
     * Called after a successful operation reply: clears rows and scroll position, resets paging to
     * offset 0 with 20 rows, and re-sends the query init chose. needsFill is not re-armed, so the
     * form keeps its values.
     */
    private void refreshList() {
        this.entrustTable.clearData();
        this.entrustTable.resetPosition();
        this.entrustTable.postInvalidate();
        this.pageOffset = 0;
        this.pageSize = 20;
        if (this.idMark == 12296) {
            requestPageList();
        } else if (this.queryMark == 12318) {
            requestHistory();
        } else if (this.queryMark == 12294) {
            requestPageList();
        } else {
            requestDefaultList();
        }
    }

    /**
     * Writes the picked date back into the pick fields and into dateEdit as year, month and day
     * joined after padding by TradeHelper.padNumber.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
            CashBaoHandler.this.pickYear = year;
            // The picker's month is 0-based, so 1 is added before formatting; e.g. picker month 2
            // is written as month 3.
            CashBaoHandler.this.pickMonth = month + 1;
            CashBaoHandler.this.pickDay = day;
            StringBuilder sb = new StringBuilder();
            sb.append(TradeHelper.padNumber(CashBaoHandler.this.pickYear)).append(TradeHelper.padNumber(CashBaoHandler.this.pickMonth)).append(TradeHelper.padNumber(CashBaoHandler.this.pickDay));
            CashBaoHandler.this.dateEdit.setText(sb.toString());
        }
    };

    /**
     * Queries available funds; the reply branch reads row 0 field 1079 into canEdit when that
     * field is shown. Used for 22030 and for some 12304 screens.
     */
    final void requestFundQuery() {
        TradeResult tradeRequest = TradeHelper.newRequest("11104").put("1028", "").put("1234", "1");
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.fundQueryRequest = new RequestPacket(packets);
        registRequestListener(this.fundQueryRequest);
        sendRequest(this.fundQueryRequest, true);
    }

    /**
     * The three list queries carry no extra fields; their replies share one branch of
     * handleResponse and fill the table.
     */
    private void requestDefaultList() {
        TradeResult tradeRequest = TradeHelper.newRequest("12300");
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.defaultListRequest = new RequestPacket(packets);
        registRequestListener(this.defaultListRequest);
        sendRequest(this.defaultListRequest, true);
    }

    private void requestHistory() {
        TradeResult tradeRequest = TradeHelper.newRequest("12318");
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.historyRequest = new RequestPacket(packets);
        registRequestListener(this.historyRequest);
        sendRequest(this.historyRequest, true);
    }

    private void requestPageList() {
        TradeResult tradeRequest = TradeHelper.newRequest("12294");
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.pageListRequest = new RequestPacket(packets);
        registRequestListener(this.pageListRequest);
        sendRequest(this.pageListRequest, true);
    }

    /**
     * checkResult is the appropriateness result from onResultText and is sent as field 6225; the
     * direct path passes null and the field is omitted. Company code comes from the selected row,
     * code from the form.
     */
    final void requestSubmit(String checkResult) {
        Hashtable tradeData = getmTradeData(this.selectedRow);
        String companyCode = Functions.nonNull((String) tradeData.get("1115"));
        String code = this.stockCodeEdit.getText().toString();
        this.dateEdit.getText().toString();
        String amount = this.amountEdit.getText().toString();
        TradeResult tradeRequest = TradeHelper.newRequest("12296").put("1115", companyCode).put("1090", code).put("1026", "1").put("1737", amount);
        if (checkResult != null) {
            tradeRequest.put("6225", checkResult);
        }
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.submitRequest = new RequestPacket(packets);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    /**
     * Code and company code from the selected row are sent under 6002 and 6003 and the amount as
     * 1044; checkResult goes into 6225 as in requestSubmit.
     */
    final void requestCancel(String checkResult) {
        Hashtable tradeData = getmTradeData(this.selectedRow);
        String code = Functions.nonNull((String) tradeData.get("1090"));
        String companyCode = Functions.nonNull((String) tradeData.get("1115"));
        TradeResult tradeRequest = TradeHelper.newRequest("22030").put("6002", code).put("6003", companyCode).put("1044", this.amountEdit.getText().toString());
        if (checkResult != null) {
            tradeRequest.put("6225", checkResult);
        }
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.cancelRequest = new RequestPacket(packets);
        registRequestListener(this.cancelRequest);
        sendRequest(this.cancelRequest, true);
    }

    /**
     * Precheck for the 12296 setup keyed by the code in the form; the reply tells whether fund
     * account and agreement exist before anything is submitted.
     */
    final void requestRefresh() {
        TradeResult tradeRequest = TradeHelper.newRequest("12796");
        tradeRequest.put("1026", "1").put("1090", this.stockCodeEdit.getText().toString()).put("2315", "2");
        PacketData[] packets = {new PacketData(tradeRequest.build())};
        this.refreshRequest = new RequestPacket(packets);
        registRequestListener(this.refreshRequest);
        sendRequest(this.refreshRequest, true);
    }

    /**
     * Reads row 0, not selectedRow, because it runs right after the first list reply, before any
     * tap; each idMark fills the fields its form shows.
     */
    private void fillFormFromData() {
        if (this.needsFill) {
            this.needsFill = false;
            Hashtable tradeData = getmTradeData(0);
            String code = Functions.nonNull((String) tradeData.get("1090"));
            String name = Functions.nonNull((String) tradeData.get("1091"));
            String state = Functions.nonNull((String) tradeData.get("1026"));
            String regi = Functions.nonNull((String) tradeData.get("1089"));
            String amount = Functions.nonNull((String) tradeData.get("1098"));
            this.stockCodeEdit.setText(code);
            this.stockNameEdit.setText(name);
            this.regiEdit.setText(regi);
            if (this.idMark == 12306) {
                this.amountEdit.setText(amount);
            } else if (this.idMark == 12492) {
                this.canEdit.setText(Functions.nonNull((String) tradeData.get("1448")));
            } else if (this.idMark == 22030) {
                requestFundQuery();
                AppropriatenessManager.getInstance().reset();
            } else if (this.idMark == 12304) {
                // Brokers 8659 and 8675 on the screen titled CashBaoMenu_XJBZTWH fetch the
                // available amount by query; elsewhere it is taken from row field 1098.
                if (AppUtil.getBrokerId() == 8659 || AppUtil.getBrokerId() == 8675) {
                    if (this.titleName.equals(getString(R.string.CashBaoMenu_XJBZTWH))) {
                        requestFundQuery();
                    } else {
                        this.canEdit.setText(amount);
                    }
                } else {
                    this.canEdit.setText(amount);
                }
            }
            // Selects the spinner option whose code equals row field 1026; if none matches, the
            // selection stays as it was, and if several match, the last one wins.
            if (this.idMark == 12492) {
                int redeemCount = this.redeemOptions.length;
                for (int i = 0; i < redeemCount; i++) {
                    if (state.equals(this.redeemOptions[i][1])) {
                        this.stateSpinner.setSelection(i);
                    }
                }
            } else {
                int stateCount = this.stateOptions.length;
                for (int i2 = 0; i2 < stateCount; i2++) {
                    if (state.equals(this.stateOptions[i2][1])) {
                        this.stateSpinner.setSelection(i2);
                    }
                }
            }
            // For the history query, field 1078 replaces whatever the branches above put into
            // canEdit.
            if (this.queryMark == 12318) {
                String available = Functions.nonNull((String) tradeData.get("1078"));
                this.canEdit.setText(available);
                Functions.nonNull((String) tradeData.get("1287"));
            }
        }
    }

    /**
     * The amount is kept on the screen titled CashBaoMenu_XJBJY; the null check covers calls made
     * before the views are bound.
     */
    final void clearAmount() {
        if (this.amountEdit != null && !this.titleName.equals(getString(R.string.CashBaoMenu_XJBJY))) {
            this.amountEdit.setText("");
        }
    }

    /**
     * Empties every form field that a row tap or fillFormFromData fills, so no stale row data is
     * reused.
     */
    final void clearForm() {
        this.regiEdit.setText("");
        this.stockCodeEdit.setText("");
        this.stockNameEdit.setText("");
        this.canEdit.setText("");
        this.amountEdit.setText("");
    }

    /**
     * The base class handles the reply first; then, for a packet PacketData.isValid accepts, the
     * request is matched by reference against the stored packets to pick how the reply is handled.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData packet = ((ResponsePacket2) response).packetData;
        if (PacketData.isValid(packet, this)) {
            // Any of the three list queries fills the table; a failed reply shows the server text
            // from field 21009 and leaves the table as it was.
            if (request == this.defaultListRequest || request == this.pageListRequest || request == this.historyRequest) {
                TradeResult result = TradeResult.parse(packet.data);
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                    return;
                }
                this.hasData = true;
                this.totalCount = result.getInt("1289");
                this.rowCount = result.getRowCount();
                // No rows and an empty table show the no-record background; no rows while older
                // rows exist leaves the table untouched.
                if (this.rowCount == 0 && this.entrustTable.getDataModel().size() <= 0) {
                    this.entrustTable.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                this.entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                List<TableLayoutGroup.RowData> rows = new ArrayList<>();
                if (this.rowCount > 0) {
                    for (int i = 0; i < this.rowCount; i++) {
                        TableLayoutGroup.RowData rowData = new TableLayoutGroup.RowData();
                        String[] values = new String[this.headerColumns.length];
                        int[] colors = new int[this.headerColumns.length];
                        // Each cell reads the field named by headerKeys for that column; a failing
                        // read shows "-", and every value is then formatted by
                        // TradeHelper.formatValue for its key.
                        for (int i2 = 0; i2 < this.headerColumns.length; i2++) {
                            try {
                                values[i2] = result.getString(i, this.headerKeys[i2]).trim();
                            } catch (Exception e) {
                                values[i2] = "-";
                            }
                            values[i2] = TradeHelper.formatValue(this.headerKeys[i2], values[i2]);
                            colors[i2] = getResources().getColor(R.color.list_header_text_color);
                        }
                        rowData.values = values;
                        rowData.colors = colors;
                        rows.add(rowData);
                    }
                    // The raw reply is stored at pageOffset before fillFormFromData runs, because
                    // that method reads row 0 through getmTradeData.
                    refreshDataHolder(result, this.pageOffset);
                    this.entrustTable.refreshData(rows, this.pageOffset);
                    fillFormFromData();
                }
            } else if (request == this.terminateRequest || request == this.reserveRequest || request == this.stateRequest || request == this.submitRequest || request == this.redeemRequest) {
                TradeResult result = TradeResult.parse(packet.data);
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                    return;
                }
                promptTrade(result.getString(0, "1208"));
                refreshList();
            } else if (request == this.fundQueryRequest) {
                TradeResult result = TradeResult.parse(packet.data);
                // A failed fund query is ignored, and a missing 1079 is shown as empty text.
                if (result.isSuccess()) {
                    String available = result.getString(0, "1079");
                    if (available == null) {
                        available = "";
                    }
                    if (this.canEdit.isShown()) {
                        this.canEdit.setText(available);
                    }
                }
            } else if (request == this.cancelRequest) {
                TradeResult result = TradeResult.parse(packet.data);
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                    return;
                }
                promptTrade(result.getString(0, "1208"));
                refreshList();
            } else if (request != this.refreshRequest) {
                if (request == this.fundOpenRequest) {
                    TradeResult result = TradeResult.parse(packet.data);
                    if (!result.isSuccess()) {
                        promptTrade(result.getString("21009"));
                        return;
                    }
                    // A successful opening reply with rows opens TipActivity in type 6 with
                    // direct-open set and the company code and name from row 0.
                    if (result.getRowCount() > 0) {
                        String companyCode = result.getString(0, "1115", "");
                        String companyName = result.getString(0, "1089", "");
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 6);
                        bundle.putBoolean("directopen", true);
                        bundle.putString("fundcompanycode", companyCode);
                        bundle.putString("fundcompanyname", companyName);
                        startActivity(TipActivity.class, bundle);
                    }
                }
            } else {
                // Precheck reply: fields 6041 and 6154 default to "1" when absent, and only a
                // trimmed "0" marks a missing fund account or agreement respectively.
                TradeResult result = TradeResult.parse(packet.data);
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                } else if (result.getRowCount() > 0) {
                    result.getString(0, "6090", "");
                    final String companyCode = result.getString(0, "1115", "");
                    String fundAccountFlag = result.getString(0, "6041", "1");
                    String agreementFlag = result.getString(0, "6154", "1");
                    final boolean noFundAccount = fundAccountFlag.trim().equals("0");
                    final boolean noAgreement = agreementFlag.trim().equals("0");
                    // With both in place, the submit follows the same path as submitTrade without
                    // broker 8628: the appropriateness flow if enabled, else requestSubmit
                    // directly.
                    if (!noFundAccount && !noAgreement) {
                        if (AppUtil.isAppropriatenessEnabled()) {
                            AppropriatenessManager.getInstance().start(this, this, this.stockCodeEdit.getText().toString(), null, null, "8", "3", "2");
                            return;
                        }
                        requestSubmit(null);
                        clearAmount();
                    } else {
                        String message = "";
                        // The message depends on which of the two is missing; the dialog is made
                        // non-cancellable so the user must pick a button.
                        if (noFundAccount && noAgreement) {
                            message = "\u4eb2\u7231\u7684\u7528\u6237\uff0c\u73b0\u91d1\u5b9d\u7b7e\u7ea6\u9700\u5148\u7b7e\u7f72\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u548c\u529e\u7406\u57fa\u91d1\u5f00\u6237\uff0c\u5f53\u524d\u60a8\u672a\u7b7e\u7f72\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u4e5f\u672a\u529e\u7406\u57fa\u91d1\u5f00\u6237\uff0c\u60a8\u9700\u8981\u529e\u7406\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66 ";
                        } else if (noAgreement) {
                            message = "\u4eb2\u7231\u7684\u7528\u6237\uff0c\u73b0\u91d1\u5b9d\u7b7e\u7ea6\u9700\u5148\u7b7e\u7f72\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u548c\u529e\u7406\u57fa\u91d1\u5f00\u6237\uff0c\u5f53\u524d\u60a8\u672a\u7b7e\u7f72\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\uff0c\u60a8\u9700\u8981\u529e\u7406\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66 ";
                        } else if (noFundAccount) {
                            message = "\u4eb2\u7231\u7684\u7528\u6237\uff0c\u73b0\u91d1\u5b9d\u7b7e\u7ea6\u9700\u5148\u7b7e\u7f72\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u548c\u529e\u7406\u57fa\u91d1\u5f00\u6237\uff0c\u5f53\u524d\u60a8\u672a\u529e\u7406\u57fa\u91d1\u5f00\u6237\uff0c\u60a8\u9700\u8981\u529e\u7406\u672a\u529e\u7406\u57fa\u91d1\u5f00\u6237 ";
                        }
                        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                        confirmDialog2.setTitle("");
                        confirmDialog2.message = message;
                        confirmDialog2.setNegativeButton("", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                CashBaoHandler.this.resumeRefresh = false;
                            }
                        });
                        confirmDialog2.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                // Accepting arms resumeRefresh so onResume re-runs the precheck. A
                                // missing agreement is handled first, even when the account is
                                // also missing; otherwise the account opening request 11924 is
                                // sent with the company code from this reply.
                                CashBaoHandler.this.resumeRefresh = true;
                                if (noAgreement) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id_Mark", 12376);
                                    bundle.putString("name_Mark", CashBaoHandler.this.getResources().getString(R.string.CashBaoMenu_DZQMHDS));
                                    bundle.putString("str1026", "0");
                                    CashBaoHandler.this.startActivity(CashBaoQuirys.class, bundle);
                                } else if (noFundAccount) {
                                    CashBaoHandler handler = CashBaoHandler.this;
                                    TradeResult tradeRequest = TradeHelper.newRequest("11924").put("1115", companyCode).put("1011", "");
                                    PacketData[] packets = {new PacketData(tradeRequest.build())};
                                    handler.fundOpenRequest = new RequestPacket(packets);
                                    handler.registRequestListener(handler.fundOpenRequest);
                                    handler.sendRequest(handler.fundOpenRequest, true);
                                }
                            }
                        });
                        confirmDialog2.setCancelable(false);
                        confirmDialog2.show(this);
                    }
                }
            }
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a header child tagged 0 closes the screen; the tag must be an Integer or the cast
        // fails. Both paths return false.
        if (((Integer) view.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    /**
     * Header uses style 40 and shows the title passed in the intent, with this activity as its
     * listener.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject headerConfig) {
        headerConfig.style = 40;
        headerConfig.title = this.titleName;
        headerConfig.listener = this;
    }

    /**
     * Keeps the header the DzhHeader hands back, replacing the one found in init, so
     * changeLookFace refreshes the current instance.
     */
    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Parses the date with the formatter, adds one calendar day (Calendar field 5 is DATE) and
     * formats it back; any failure is logged and an empty string is returned.
     */
    private static String addOneDay(String date) {
        String nextDay = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
        try {
            Date parsed = simpleDateFormat.parse(date);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parsed);
            instance.add(5, 1);
            nextDay = simpleDateFormat.format(instance.getTime());
        } catch (Exception e) {
            Functions.logError();
        }
        return nextDay;
    }

    /**
     * The header is refreshed after the base class applies the new look.
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    /**
     * Appropriateness callback: shows the text when there is one and always clears the amount.
     */
    @Override
    public final void onSuccessText(String text) {
        if (text != null) {
            promptTrade(text);
        }
        clearAmount();
    }

    /**
     * Appropriateness callback on failure: shows a fixed message and sends nothing.
     */
    @Override
    public final void onError() {
        promptTrade("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
    }

    /**
     * Appropriateness callback carrying the check result, which is passed on as field 6225; only
     * 12296 and 22030 start that flow, so other idMarks ignore it.
     */
    @Override
    public final void onResultText(String text) {
        if (this.idMark == 12296) {
            requestSubmit(text);
            clearAmount();
        } else if (this.idMark == 22030) {
            requestCancel(text);
            clearAmount();
            clearForm();
        }
    }
}
