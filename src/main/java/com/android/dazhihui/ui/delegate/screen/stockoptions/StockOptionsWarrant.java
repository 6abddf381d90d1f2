/*
 * Runs a stock-option exercise entry screen. The user types or picks an 8-character contract code,
 * and the screen fetches the contract's name and price, then the exercisable quantity at that
 * price, and submits an order after a confirmation dialog. Every server call is built the same
 * way: a TradeHelper request with numeric field keys is wrapped in a one-element PacketData array
 * inside a RequestPacket, then registered and sent. handleResponse tells replies apart by
 * comparing the request against the stored request fields. A paged table lists entries, and the
 * text watchers, the availableLoaded flag and PollThread's counters share activity state to decide
 * when the quantity query goes out.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the header's child-click listener and its title provider, which is why init
 * passes this twice to header.setListeners.
 */
public class StockOptionsWarrant extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
    /**
     * 列表请求
     */
    private RequestPacket warrantListRequest;

    /**
     * 顶部
     */
    private DzhHeader header;
    /**
     * 合约编码输入框
     */
    EditText codeEdit;
    /**
     * 合约名称输入框
     */
    EditText nameEdit;
    /**
     *价格
     */
    EditText priceEdit;
    /**
     *可行权量
     */
    TextView availableCountText;
    /**
     * 委托数量
     */
    EditText countEdit;
    /***
     * 委托数量减少
     */
    private ImageView subtractImage;
    /**
     * Raises the order quantity by one; the matching subtractImage lowers it.
     */
    private ImageView addImage;
    /**
     * 清空
     */
    private Button clearButton;
    /**
     * 确认
     */
    private Button confirmButton;

    /**
     * Non-null only while the code field holds exactly 8 characters. The confirm handler relies on
     * null to reject incomplete codes, and the quantity and submit requests send this value.
     */
    String contractCode;

    /**
     * Each request field keeps only the latest packet of its kind, so handleResponse matches
     * replies by identity. A reply to an older, replaced packet matches no branch and is ignored.
     */
    RequestPacket codeQueryRequest;
    RequestPacket availableCountRequest;

    /**
     * Assigned only from the confirm dialog's positive button, and the only request whose empty
     * reply packet is reported to the user.
     */
    RequestPacket submitRequest;
    /** 委托列表 */
    TableLayoutGroup warrantTable;


    /** 每页显示数量 */
    int pageSize = 20;
    /** 当前的开始位置 **/
    int startIndex = 0;
    private int selectedRow = 0;
    private int sortIndex = 0;
    /**
     * 总数量
     */
    int totalCount = -1;

    /** 计时线程 **/
    PollThread pollThread;
    /**
     * True means the next price change should request the exercisable quantity. A row click sets
     * it, and so does any code text that is not 8 characters long. It is cleared after a
     * successful quantity reply.
     */
    boolean availableLoaded;

    private String[][] cachedRows = null;
    private int[][] cachedColors = null;
    /**
     * Read once per 500 ms pass of PollThread, so the thread ends within about one sleep after
     * onDestroy.
     */
    private boolean destroyed = false;// 为 true 时计时线程结束

    /**
     * Consulted only while totalCount is -1; it records whether the last page came back full, with
     * exactly pageSize rows.
     */
    boolean hasMore;// 标识是否有更多数据
    private String[] headerTitles;
    /**
     * Server field key for each column, parallel to headerTitles. Row parsing and the row-click
     * lookup index both arrays with the same j.
     */
    String[] fieldKeys;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.stockoptions_warrant);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameEdit = (EditText) findViewById(R.id.et_name);
        priceEdit = (EditText) findViewById(R.id.et_price);
        availableCountText = (TextView) findViewById(R.id.tv_ava_count);
        countEdit = (EditText) findViewById(R.id.et_count);
        subtractImage = (ImageView) findViewById(R.id.count_subtract_img);
        addImage = (ImageView) findViewById(R.id.count_add_img);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        warrantTable = (TableLayoutGroup) findViewById(R.id.tableLayout_warrant);

        header.setListeners(this, this);
        // Caps input at 8 characters, the exact length at which the code watcher sends the
        // contract query.
        codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

        // A new PollThread has armed false, so it is started here and keeps counting until
        // destroyed is set.
        pollThread = new PollThread();
        if (!pollThread.armed) {
            pollThread.start();
        }
        // Titles and keys are passed through PriceScaleUtils.adjustColumns before setHeaderColumn,
        // so the header and the per-row parsing use the same arrays.
        headerTitles = PriceScaleUtils.warrantHeaders;
        fieldKeys = PriceScaleUtils.warrantFields;
        PriceScaleUtils.adjustColumns(headerTitles,fieldKeys);

        warrantTable.setHeaderColumn(headerTitles);
        warrantTable.setPullDownLoading(false);
        warrantTable.setContinuousLoading(false);
        warrantTable.setColumnClickable(null);
        warrantTable.setContinuousLoading(true);

        warrantTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        warrantTable.setDrawHeaderSeparateLine(false);
        warrantTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        warrantTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));

        warrantTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // Integer arithmetic: a content height of 103 gives 103 / 5 = 20, then 20 * 4 = 80 per
        // row.
        warrantTable.setContentRowHeight(warrantTable.getContentHeight() / 5 * 4);
        warrantTable.setLeftPadding(25);

        warrantTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        warrantTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        warrantTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        warrantTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        warrantTable.setFirstColumnColorDifferent(true);

        warrantTable.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at index 0 with a 20-row page, so requestWarrantList
                // reads these values after they are reset.
                pageSize = 20;
                startIndex = 0;
                requestWarrantList();
            }

            @Override
            public void onLoadMore(int position) {
                // With no total from the server, paging follows hasMore. For example, a first page
                // of 20 rows sets hasMore, so scrolling asks for 10 rows from position 20. If that
                // returns 7 rows, hasMore turns false and the next scroll only finishes loading.
                // With a known total, loading stops once position reaches it.
                if (totalCount == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        startIndex = position;
                        requestWarrantList();
                    } else {
                        warrantTable.finishLoading();
                    }

                } else {
                    if (position >= totalCount) {
                        warrantTable.finishLoading();
                    } else {
                        pageSize = 10;
                        startIndex = position;
                        requestWarrantList();
                    }
                }
            }
        });
        warrantTable.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {

            @Override
            public void onColumnClick(int position) {

            }

            @Override
            public void onRowClick(TableLayoutGroup.RowData data, int position) {
                // Ignores taps outside the rows currently held by the table's data model.
                if (position >= 0 && position < warrantTable.getDataModel().size()) {

                    String code = "";
                    // Takes the value from the column keyed "2285", the same key the code is sent
                    // under. If no column has that key, code stays "" and the code watcher clears
                    // the form.
                    for (int j = 0; j < fieldKeys.length; j++) {
                        if (fieldKeys[j].equals("2285")) {
                            code = data.values[j];
                            break;
                        }
                    }

                    // setText runs the code watcher synchronously, which sends the contract query
                    // for an 8-character value. The flag is set afterwards, so it is already true
                    // when the reply fills the price and triggers the quantity query.
                    codeEdit.setText(code);
                    availableLoaded = true;
                }

            }

            @Override
            public void onRowLongClick(TableLayoutGroup.RowData tag) {

            }
        });


        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change that leaves exactly 8 characters, including programmatic
                // setText, so each such change sends a new contract query.
                if (s.length() == 8) {
                    contractCode = s.toString();
                    if (contractCode != null && TradeHelper.accounts != null) {
                        TradeResult result = TradeHelper.newRequest("12566").put("2285", contractCode).put("1021", TradeHelper.accounts[0][0]);
                        PacketData[] datas = new PacketData[1];
                        datas[0] = new PacketData(result.build());
                        codeQueryRequest = new RequestPacket(datas);
                        registRequestListener(codeQueryRequest);
                        sendRequest(codeQueryRequest, true);
                    }
                    // Hides the keyboard once the code is complete.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    // Setting the price to "" here also runs the price watcher, which disarms the
                    // counter. No quantity request goes out because the code is not 8 characters.
                    contractCode = null;
                    availableLoaded = true;
                    nameEdit.setText("");
                    priceEdit.setText("");
                    availableCountText.setText("");
                    countEdit.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty price stops and resets the counter.
                if (priceEdit.getText().toString().length() == 0) {
                    pollThread.tickCount = 0;
                    pollThread.armed = false;
                }
                String code = codeEdit.getText().toString();
                // The quantity query needs both a complete code and the availableLoaded flag.
                // Otherwise a complete code arms the counter instead.
                if (code.length() == 8 ) {
                    if (availableLoaded) {
                        if (codeEdit.getText().toString().length() == 8 && TradeHelper.accounts != null) {
                            // Sends the price text exactly as it stands after this keystroke, so
                            // each edit while the flag is set issues another query.
                            TradeResult result = TradeHelper.newRequest("12570").put("1026", "7").put("1021", TradeHelper.accounts[0][0])
                                    .put("1019", TradeHelper.accounts[0][1]).put("2285", contractCode).put("1041", priceEdit.getText().toString())
                                    .put("1213", "").put("2287", "");
                            PacketData[] datas = new PacketData[1];
                            datas[0] = new PacketData(result.build());
                            availableCountRequest = new RequestPacket(datas);
                            registRequestListener(availableCountRequest);
                            sendRequest(availableCountRequest, true);
                        }
                    } else {
                        // Resetting tickCount to 0 before arming makes timedOut fire about four
                        // 500 ms ticks, roughly 2 s, later.
                        pollThread.tickCount = 0;
                        pollThread.armed = true;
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


        subtractImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a contract name has loaded and a count exists, and never goes
                // below zero: "3" becomes "2", while "0" is left as is.
                if (!nameEdit.getText().toString().equals("") && !countEdit.getText().toString().equals("")) {
                    int count = NumberUtils.parseInt(countEdit.getText().toString());
                    if (count > 0) {
                        countEdit.setText((count - 1) + "");
                    }

                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a loaded contract name; an empty count becomes "1", and "4" becomes "5".
                if (!nameEdit.getText().toString().equals("")) {
                    if (!countEdit.getText().toString().equals("")) {
                        int count = NumberUtils.parseInt(countEdit.getText().toString());
                        countEdit.setText((count + 1) + "");
                    } else {
                        countEdit.setText("1");
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: incomplete code, then a code with no loaded name, then any
                // empty code, price or count field. The first failure shows its toast and stops.
                if (contractCode == null) {
                    showShortToast("  合约代码必须为完整的8位。");
                } else {
                    if (contractCode != null && nameEdit.getText().toString().equals("")) {
                        showShortToast("  请输入正确的合约编码。");
                        return;
                    } else if (codeEdit.getText().toString().equals("") ||
                            priceEdit.getText().toString().equals("") ||
                            countEdit.getText().toString().equals("")) {
                        showShortToast("  合约代码、价格、数量必须填写。");
                        return;
                    }
                    String content = "合约编号:" + contractCode + "\n";
                    content += "合约名称:" + nameEdit.getText().toString() + "\n";
                    content += "行权价格:" + priceEdit.getText().toString() + "\n";
                    content += "委托数量:" + countEdit.getText().toString() + "\n";
                    // The warning is added only when a quantity has been loaded. For example, a
                    // count of 12 against an available quantity of 10 appends the note, and the
                    // dialog still allows submitting.
                    if (!availableCountText.getText().toString().equals("")) {
                        float aCount = Float.parseFloat(countEdit.getText().toString());// 委托数量
                        float availableCount = Float.parseFloat(availableCountText.getText().toString());// 可行权数量
                        if (aCount > availableCount) {
                            content += "\t\t委托数量大于可行权量，交易可能不成功。";
                        }
                    }
                    content += "\t\t是否交易?";
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle("交易确认");
                    dialog.message = content;
                    // Price and count are read when the button is tapped, and the request is sent
                    // only when TradeHelper.accounts is set.
                    dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {

                        @Override
                        public void onListener() {
                            showShortToast("  委托请求提交中，请稍等……");
                            if (TradeHelper.accounts != null) {
                                TradeResult result = TradeHelper.newRequest("12562").put("1019", TradeHelper.accounts[0][1]).put("1021", TradeHelper.accounts[0][0])
                                        .put("2285", contractCode).put("1041", priceEdit.getText().toString())
                                        .put("1040", countEdit.getText().toString());
                                PacketData[] datas = new PacketData[1];
                                datas[0] = new PacketData(result.build());
                                submitRequest = new RequestPacket(datas);
                                registRequestListener(submitRequest);
                                sendRequest(submitRequest, true);
                            }
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onListener() {

                        }
                    });
                    dialog.show(StockOptionsWarrant.this);
                }
            }
        });
        requestWarrantList();
    }

    /**
     * Clearing the code field runs the code watcher's else-branch, which nulls contractCode and
     * sets availableLoaded.
     */
    void clearInputs() {
        codeEdit.setText("");
        nameEdit.setText("");
        priceEdit.setText("");
        availableCountText.setText("");
        countEdit.setText("");
    }


    /**
     * Uses the current startIndex and pageSize, so callers set both first. The "2285" key is sent
     * empty and "2286" as "0".
     */
    public void requestWarrantList() {
        TradeResult result = TradeHelper.newRequest("12580").put("2285", "").put("2286", "0").put("1206", startIndex).put("1277", pageSize);
        PacketData[] datas = new PacketData[1];
        datas[0] = new PacketData(result.build());
        warrantListRequest = new RequestPacket(datas);
        registRequestListener(warrantListRequest);
        sendRequest(warrantListRequest, true);
    }

    @Override
    public void onOptionMenuSelect(int index) {

    }

    @Override
    public void handleResponse(Request aRequest, Response aResponse) {
        // Lets the base activity handle the reply before this screen reads it.
        super.handleResponse(aRequest, aResponse);
        ResponsePacket2 response = (ResponsePacket2) aResponse;
        TradeResult result;


        PacketData packetData = response.packetData;
        // A reply with no packet is reported only for the submit request, since the order may or
        // may not have reached the server. Other kinds are dropped silently.
        if (packetData == null) {
            if (aRequest == submitRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        if (aRequest == warrantListRequest) {
            result = TradeResult.parse(packetData.data);
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                int count = result.getRowCount();
                // A "1289" value of -1 switches paging to the hasMore rule; any other value is
                // used as the total row count in onLoadMore.
                totalCount = result.getInt("1289");
                // The no-record background appears only when both this reply and the table are
                // empty. An empty later page leaves the rows already shown.
                if (result.getRowCount() == 0 && warrantTable.getDataModel().size() == 0) {
                    warrantTable.setBackgroundResource(R.drawable.norecord);
                } else {
                    warrantTable.setBackgroundColor(getResources().getColor(R.color.white));
                    if (totalCount == -1) {
                        if (count == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    List<TableLayoutGroup.RowData> rows = new ArrayList<>();
                    StringBuilder sb2 = new StringBuilder();
                    if (count > 0) {
                        for (int i = 0; i < count ; i++) {
                            TableLayoutGroup.RowData rowData = new TableLayoutGroup.RowData();
                            String[] fieldColumns = new String[headerTitles.length];
                            int[] fieldColors = new int[headerTitles.length];
                            for (int j = 0; j < headerTitles.length; j++) {
                                // A field that cannot be read becomes "-" before
                                // TradeHelper.formatValue runs on it.
                                try {
                                    fieldColumns[j] = result.getString(i, fieldKeys[j]).trim();
                                } catch (Exception e) {
                                    fieldColumns[j] = "-";
                                }
                                fieldColumns[j] = TradeHelper.formatValue(fieldKeys[j], fieldColumns[j]);
                                fieldColors[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            rowData.values = fieldColumns;
                            rowData.colors = fieldColors;
                            rows.add(rowData);
                        }
                        // The new rows are placed at startIndex, so a load-more page appends after
                        // the rows already shown, and a refresh writes from the top.
                        refreshDataHolder(result, startIndex);
                        warrantTable.refreshData(rows, startIndex);
                    }
                }
            }
        } else if (aRequest == availableCountRequest) {// 可行量
            result = TradeResult.parse(packetData.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
            } else {
                // An empty successful reply shows 0, so the confirm check can still parse a
                // number.
                if (result.getRowCount() == 0) {
                    availableCountText.setText("0");
                } else {
                    availableCountText.setText(result.getString(0, "1462"));
                }
                // Cleared only on success; after a failure the next price edit queries again.
                availableLoaded = false;
            }
        } else if (aRequest == codeQueryRequest) {// 合约查询
            result = TradeResult.parse(packetData.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
            } else {
                // Filling the price here runs the price watcher, which requests the quantity when
                // availableLoaded is set.
                if (result.getRowCount() != 0) {
                    nameEdit.setText(result.getString(0, "1037"));
                    priceEdit.setText(result.getString(0, "2294"));
                }
            }
        } else if (aRequest == submitRequest) {// 交易
            result = TradeResult.parse(packetData.data);
            // The form is cleared before the outcome is shown, whether the order succeeded or
            // failed.
            clearInputs();
            if (result.isSuccess()) {
                promptTrade("  委托请求提交成功，委托号为：" + result.getString(0, "1042"));
            } else {
                promptTrade(result.getString("21009"));
            }
        }
    }

    @Override
    public void handleTimeout(Request aRequest) {
        super.handleTimeout(aRequest);
        // The prompt is posted to the UI thread, so it appears there whichever thread reports the
        // timeout.
        runOnUiThread(new Runnable() {
            public void run() {
                promptTrade("请求异常，请检查网络。");
            }
        });
    }

    /**
     * 计时线程：每 500ms 计数一次，armed 时计到 4 置 timedOut
     */
    class PollThread extends Thread {
        /**
         * Written by the price watcher on the UI thread and read here on the counter thread.
         */
        public int tickCount = 0;
        public boolean armed = false;
        public boolean timedOut = false;

        @Override
        public void run() {
            while (!destroyed) {
                if (armed) {
                    // Tested before each increment, so it triggers only on the pass where the
                    // count equals 4. Because the count keeps climbing, that happens once per
                    // reset.
                    if (tickCount == 4) {
                        timedOut = true;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and the loop goes on; the tick is still
                    // counted.
                    Functions.logError();
                }
                tickCount++;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the base teardown so the counter loop exits on its next pass.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean OnChildClick(View v) {
        // Expects the tapped header child to carry an Integer tag. Tag 0 closes the screen, and
        // the method returns false either way.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
        titleObject.style = 40;
        titleObject.title = "行权";
        titleObject.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found in init with the instance the header passes in.
        this.header = header;
    }
}
