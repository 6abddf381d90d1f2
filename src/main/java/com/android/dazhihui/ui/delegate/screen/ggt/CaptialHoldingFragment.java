/*
 * Shows a two-column label and value summary above the base fragment's trade table, with three
 * currency tabs (rmb, dollar, hk) that choose which summary is queried. initViews builds the
 * header: it inflates the layout, reads titles and keys from TradeDictionary, and places label and
 * value TextView pairs two per row in a TableLayout. Each tab click, and each visible load, calls
 * applyPriceHeader, which sends queryRequest with the selected tab index. handleResponse fills the
 * value views from one result row and, for the first handled reply only, starts the base table
 * load through requestInitialLoad. Clicking a table row opens a prompt listing that row, and
 * confirming opens GgtEntrust with values taken from the row.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

@SuppressLint("ValidFragment")
public class CaptialHoldingFragment extends TradeTableBaseFragment {
    Button hkButton;
    ImageView hkIndicator;
    /**
     * Read from the arguments in initViews; 1 makes applyPriceHeader use type 7 and
     * onCompileEntrust send 4, any other value uses 0 and 1. initViews loads field names only for
     * 0 and 1.
     */
    private int mode;
    /**
     * Index of the last clicked table row; the confirm listener reads it when pressed, so a later
     * click replaces the row that confirm acts on.
     */
    int tradeIndex;
    /**
     * Parallel to tableKeys: entry i shows the title and the formatted value for tableKeys[i].
     */
    TextView[] labelViews,valueViews;
    /**
     * Titles and keys passed to the last onRowClicked call; resultTitles labels the lines of the
     * prompt.
     */
    private String[] resultTitles,resultKeys;
    /**
     * Loaded in initViews from TradeDictionary: tableTitles[i] labels tableKeys[i], the key read
     * from each header query result.
     */
    private String[] tableTitles,tableKeys;
    Button rmbButton;
    ImageView rmbIndicator;
    Button dollarButton;
    ImageView dollarIndicator;
    private LinearLayout leftTitleLayout;
    protected boolean showHoldings = true;
    /** 查询后数据总行数 */
    protected int rowCount = 0;
    protected int pageIndex = 0;
    protected int pageSize2 = 0;
    /** 选中的币种按钮 */
    int selectedTab = 0;
    /**
     * The latest header query; handleResponse compares by identity, so only the reply to this
     * exact packet fills the header, and each new query replaces it.
     */
    private RequestPacket queryRequest = null;
    private boolean loading = false;
    /**
     * Counts table loads started by requestInitialLoad; once it is 1, later header replies no
     * longer reload the table.
     */
    private int refreshCount = 0;
    /**
     * Set by handleResponse after a header reply is handled, cleared again by requestInitialLoad
     * when it fires.
     */
    private boolean dataReady = false;
    private TableLayoutGroup.RowData currentData;

    /**
     * Receives the label and value rows built in initViews.
     */
    private TableLayout autoTable;

    /**
     * Text colours for the chosen and the other tab buttons, read from resources in initViews.
     */
    int selectedColor;
    int normalColor;

    /**
     * Builds the header once: reads mode, sets the inflated layout as the top view, styles the rmb
     * tab as selected, loads titles and keys for the mode and creates one label and one value view
     * per key. Pairs are placed two per TableRow, so a row reads label, value, label, value; the
     * three tab listeners each change selectedTab and send a new header query.
     */
    @Override
    public final void initViews() {
        Bundle bundle = getArguments();
        // Without arguments mode keeps its default 0.
        if (bundle != null) {
            mode = bundle.getInt("",0);
        }
        RelativeLayout portfolio = (RelativeLayout) layoutInflater.inflate(R.layout.trade_ggtstock_fragment, null);
        setTopView(portfolio);
        rmbButton = (Button) portfolio.findViewById(R.id.funkstock_rmb_button);
        rmbIndicator = (ImageView) portfolio.findViewById(R.id.funkstock_rmb_indicator);
        dollarButton = (Button) portfolio.findViewById(R.id.funkstock_doller_button);
        dollarIndicator = (ImageView) portfolio.findViewById(R.id.funkstock_doller_indicator);
        hkButton = (Button) portfolio.findViewById(R.id.funkstock_hk_button);
        hkIndicator = (ImageView) portfolio.findViewById(R.id.funkstock_hk_indicator);
        leftTitleLayout = (LinearLayout) portfolio.findViewById(R.id.funkstock_left_title);
        leftTitleLayout.setVisibility(View.GONE);

        Resources r = this.getResources();
        selectedColor = r.getColor(R.color.sub_title_text_selected_color);
        normalColor = r.getColor(R.color.sub_title_text_color);
        // Starting style matches selectedTab = 0: rmb highlighted, dollar and hk plain with a
        // white indicator.
        rmbButton.setTextColor(selectedColor);
        dollarButton.setTextColor(normalColor);
        hkButton.setTextColor(normalColor);
        rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        dollarIndicator.setBackgroundColor(0xFFFFFFFF);
        hkIndicator.setBackgroundColor(0xFFFFFFFF);
        autoTable = (TableLayout) portfolio.findViewById(R.id.auto_table);
        String[][] array = null;
        // Row 0 of the array holds the titles and row 1 the keys, in matching order.
        if(mode == 0){
            array = TradeDictionary.loadFieldNames("");
        } else if(mode ==1 ) {
            array = TradeDictionary.loadFieldNames("");
        }

        tableTitles = array[0];
        tableKeys = array[1];
        // Rows are rounded up: 7 keys give 7 / 2 = 3 with a remainder, so 4 rows, the last holding
        // a single pair.
        int columns = 2;
        int rows;
        if (tableKeys.length % columns == 0) {
            rows = tableKeys.length / columns;
        } else {
            rows = tableKeys.length / columns + 1;
        }
        // One slot per key, so index i here matches tableKeys[i] and tableTitles[i].
        labelViews = new TextView[tableKeys.length];
        valueViews = new TextView[tableKeys.length];

        // Label and value views share one style: black 14sp text, left-aligned, padding 10 by 5.
        for (int j = 0; j < tableKeys.length; j++) {
            TextView tempView1 = new TextView(getActivity());// 字段
            tempView1.setTextColor(0xff000000);
            tempView1.setTextSize(14);
            tempView1.setGravity(Gravity.LEFT);
            tempView1.setPadding(10, 5, 10, 5);
            labelViews[j] = tempView1;
            TextView tempView2 = new TextView(getActivity());
            tempView2.setTextColor(0xff000000);
            tempView2.setTextSize(14);
            tempView2.setGravity(Gravity.LEFT);
            tempView2.setPadding(10, 5, 10, 5);
            valueViews[j] = tempView2;
        }

        TableRow[] rowArray = new TableRow[rows];
        for (int i = 0; i < rowArray.length; i++) {
            rowArray[i] = new TableRow(getActivity());// 每一行
            int leng = tableKeys.length;
            for (int j = 0; j < columns; j++) {// 每一列
                // Cell index is i * columns + j; e.g. row 3, column 1 is key 7, which exists only
                // with 8 or more keys, so an odd key count leaves the last row half filled.
                if (i * columns + j < leng) {
                    TextView labelView = labelViews[i * columns + j];
                    TextView valueView = valueViews[i * columns + j];
                    if (labelView != null) {
                        rowArray[i].addView(labelView);
                        labelView.setText(tableTitles[i * columns + j]);
                    }
                    if (valueView != null) {
                        rowArray[i].addView(valueView);
                        // Values stay empty until a header reply fills them.
                        valueView.setText("");
                    }
                }
            }
        }

        for (int i = 0; i < rowArray.length; i++) {
            autoTable.addView(rowArray[i]);
        }
        //币种
        rmbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before applyPriceHeader because the query reads selectedTab; the restyling
                // that follows only changes which button is highlighted.
                selectedTab = 0;
                applyPriceHeader();
                rmbButton.setTextColor(selectedColor);
                rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                dollarButton.setTextColor(normalColor);
                dollarIndicator.setBackgroundColor(0xFFFFFFFF);
                hkButton.setTextColor(normalColor);
                hkIndicator.setBackgroundColor(0xFFFFFFFF);
            }
        });

        dollarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index 1 for the dollar button, with the same order of steps as the rmb
                // listener.
                selectedTab = 1;
                applyPriceHeader();
                dollarButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                hkButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(0xFFFFFFFF);
                dollarIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                hkIndicator.setBackgroundColor(0xFFFFFFFF);
            }
        });
        hkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index 2 for the hk button.
                selectedTab = 2;
                applyPriceHeader();
                hkButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                dollarButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(0xFFFFFFFF);
                dollarIndicator.setBackgroundColor(0xFFFFFFFF);
                hkIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
            }
        });
    }

    /**
     * Stores the clicked row, then builds a message with one newline-prefixed line per value,
     * title followed by value, null values shown as empty. promptTrade shows it with a confirm
     * listener that opens GgtEntrust with screenId 16387, type 1 and values from the clicked row's
     * trade data.
     */
    @Override
    public final void onRowClicked(TableLayoutGroup.RowData rowData, int index, String[] titles, String[] keys) {
        currentData = rowData;
        tradeIndex = index;
        resultTitles = titles;
        resultKeys = keys;
        String[] values = currentData.values;
        StringBuffer sb = new StringBuffer();
        // Loops over the row's values and indexes resultTitles with the same i, so titles must be
        // at least as long as the values.
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value == null) {
                value = "";
            }
            sb.append("\n").append(resultTitles[i]).append("").append(value);
        }
        String tipMessage = sb.toString();
        String commitText = "";
        String cancelText = "";
        ConfirmDialog2.ConfirmListener comfirListener = new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putInt("screenId", 16387);
                bundle.putInt("type", 1);
                // tradeIndex is read when confirm is pressed; it was set by this method just
                // before, so the values come from the last clicked row.
                bundle.putString("codes",getmTradeData(tradeIndex).get("1036"));
                bundle.putString("saccount",getmTradeData(tradeIndex).get("1019"));

                // 1 when the row's 1021 value is "21", otherwise 0; the row must carry 1021, since
                // equals is called on that value directly.
                int hkSelected = getmTradeData(tradeIndex).get("1021").equals("21") ? 1 : 0;
                bundle.putInt("",hkSelected);
                startActivity(GgtEntrust.class, bundle);
            }
        };

        promptTrade(commitText, tipMessage, "", cancelText, comfirListener, null, null);
    }

    /**
     * Resends the header query for the current selectedTab whenever the base fragment calls this
     * on a visible load.
     */
    @Override
    public final void onVisibleLoad() {
        applyPriceHeader();
    }

    /**
     * Sends the header query only while TradeHelper reports a login; otherwise nothing is sent and
     * the views keep their values. The request carries selectedTab as a string, e.g. "2" for hk.
     * The new packet replaces queryRequest, so a reply to an earlier header query no longer
     * matches in handleResponse.
     */
    public final void applyPriceHeader() {
        if (TradeHelper.isLoggedIn()) {
            int type = 0;
            if (mode == 1) {
                type = 7;
            }
            TradeResult result = TradeHelper.newRequest(type == 7 ? "" : "").put("", selectedTab + "").put("", "");
            PacketData[] packetDatas = {new PacketData(result.build())};

            queryRequest = new RequestPacket(packetDatas);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    /**
     * Adds a mode-dependent value to the base table's request: 4 for mode 1, 1 for any other mode.
     */
    @Override
    public final TradeResult onCompileEntrust(TradeResult result) {
        result.put("", mode == 1 ? 4 : 1).put("", "");
        return result;
    }

    /**
     * Lets the base class handle every reply first, then stops if PacketData.isValid rejects the
     * packet. Only the reply to the current queryRequest is handled below; other replies, such as
     * the base table's own loads, are left to the superclass.
     */
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Casts to ResponsePacket2, so every reply reaching this method must be of that type.
        PacketData packetData = ((ResponsePacket2) response).packetData;
        if (!PacketData.isValid(packetData, getActivity())) {
            return;
        }
        // 查询返回
        if (request == queryRequest) {
            TradeResult result = TradeResult.parse(packetData.data);
            // On failure the error text is shown and all values cleared; dataReady is still set,
            // so the first table load starts even when the header query fails.
            if (!result.isSuccess()) {
                promptTrade(result.getString(""));
                for (TextView view : valueViews) {
                    view.setText("");
                }
                dataReady = true;
                requestInitialLoad();
            } else {
                rowCount = result.getRowCount();
                if (rowCount > 0) {
                    int defaultSelectedRow = 0;
                    // Picks the first row passing the check below and falls back to row 0 when
                    // none does; e.g. with 3 rows where only row 2 passes, the header shows row 2.
                    for (int i = 0; i < rowCount; i++) {
                        String value = result.getString(i, "");
                        if (value != null && value.equals("")) {
                            defaultSelectedRow = i;
                            break;
                        }
                    }
                    // Each value is formatted by TradeHelper.formatValue for its key and drawn
                    // black.
                    for (int i = 0; i < tableKeys.length; i++) {
                        String content = TradeHelper.formatValue(tableKeys[i], result.getString(defaultSelectedRow, tableKeys[i]));
                        valueViews[i].setTextColor(0xFF000000);
                        valueViews[i].setText(content);
                    }
                } else {
                    // Success with zero rows shows a prompt and clears the values, then still
                    // starts the first table load below.
                    promptTrade("");
                    for(TextView view : valueViews) {
                        view.setText("");
                    }
                }
                dataReady = true;
                requestInitialLoad();
            }
        }
    }

    /**
     * Starts the base table load through sendTradeRequest only for the first handled header reply,
     * when refreshCount is still 0 and dataReady has just been set. Both flags change even without
     * a login, so a skipped load is not retried by later replies.
     */
    private void requestInitialLoad() {
        if (refreshCount == 0 && dataReady) {
            if (TradeHelper.isLoggedIn()) {
                sendTradeRequest(true);
            }
            dataReady = false;
            refreshCount++;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.capitalbletable_menu, menu);
    }

    /**
     * After the base handling, shows toast 9 only when this fragment's activity is the one
     * AppState holds as current, so a screen in the background shows nothing.
     */
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        if (getActivity() == AppState.getInstance().currentActivity) {
            showToast(9);
        }
    }

    /**
     * Same current-activity check as netException, showing toast 1 instead.
     */
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (getActivity() == AppState.getInstance().currentActivity) {
            showToast(1);
        }
    }

}
