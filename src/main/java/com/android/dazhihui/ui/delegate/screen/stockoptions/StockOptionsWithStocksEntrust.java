/*
 * Screen for locking or unlocking securities for stock-option trading; the mode comes from the
 * "category" extra in the launching intent. On start it queries the lockable or unlockable
 * holdings and pages them into a table, and tapping a row copies that row's code into the code
 * field. A full six-character code starts a chain of requests: a name lookup, then, on its reply,
 * a query whose result fills the available field. Confirm checks the inputs, shows a dialog and
 * sends the entrust request; a successful reply clears the form and reloads the table from the
 * first page. Every reply arrives in handleResponse, which tells replies apart by comparing the
 * request with the stored packet fields.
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

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.OnLoadingListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.OnTableLayoutClickListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.RowData;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsWithStocksEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private String category;// 页面标题:证券锁定//证券解锁

    private DzhHeader header;
    private TextView availableLabel;// 可锁定数//可解锁数
    private TextView countLabel; // 锁定数量//解锁数量
    private ImageView subtractImage;
    private ImageView addImage;
    EditText codeEdit;
    EditText nameEdit;
    EditText availableCountEdit;
    EditText countEdit;
    private Button clearButton;
    private Button confirmButton;

    private String[][] cachedRows = null;
    private int[][] cachedColors = null;

    private int pageIndex = 0;
    /**
     * Paging state for the holdings query. pageStart is the row offset and pageSize the row count
     * sent with each request. totalCount holds the total from the last reply, and -1 means no
     * total was given. In that case hasMoreData decides whether load-more fetches again.
     */
    int pageSize = 20;
    int pageStart = 0;
    int totalCount = -1;
    boolean hasMoreData;

    TableLayoutGroup table;
    /**
     * Each handleResponse branch compares the incoming request with these fields by identity.
     * Every send replaces its field with a new packet, so only a reply to the latest packet of
     * each kind is handled.
     */
    private RequestPacket maxCountRequest;
    private RequestPacket stockNameRequest;
    private RequestPacket availableRequest;
    RequestPacket entrustRequest;
    RequestPacket codeLookupRequest;// 输入代码时查询名称的请求

    /**
     * Holds the code only while the code field has exactly six characters. The text watcher resets
     * it to null otherwise, and confirm treats null as incomplete input.
     */
    String stockCode;

    private String[] headerTitles;    // 表头标题
    String[] headerKeys;    // 表头ID
    String operationType;//1、证券锁定；2、证券解锁
    /**
     * Both are set only by queryAvailableCount when its account-selection branch runs. While
     * either is null, the maximum-count and entrust requests leave out fields 1755 and 2321.
     */
    String secondAccount;
    String shareholderAccount;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.stockoptions_stocks_entrust);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameEdit = (EditText) findViewById(R.id.et_name);
        availableLabel = (TextView) findViewById(R.id.tv_ava_num);
        availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
        countLabel = (TextView) findViewById(R.id.tv_num);
        countEdit = (EditText) findViewById(R.id.et_count);
        subtractImage = (ImageView) findViewById(R.id.count_subtract_img);
        addImage = (ImageView) findViewById(R.id.count_add_img);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        table = (TableLayoutGroup)findViewById(R.id.tableLayout);
        Bundle bundle = this.getIntent().getExtras();
        category =  bundle.getString("category");
        // A missing extra becomes empty so the equals checks below cannot throw. An empty or
        // unknown category then ends the activity.
        if(category == null){
            category = "";
        }
        header.setListeners(this, this);
        // operationType is sent as field 1026 by both the holdings query and the entrust request,
        // so it must be set before queryAvailableCount runs at the end of init.
        if(category.equals("证券锁定")){
            operationType = "1";
            availableLabel.setText("可锁定数");
            countLabel.setText("锁定数量");
        } else if(category.equals("证券解锁")){
            operationType = "2";
            availableLabel.setText("可解锁数");
            countLabel.setText("解锁数量");
        } else {
            // finish does not return from this method, so the setup below still runs with
            // operationType left null.
            finish();

        }
        codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

        // Titles and response keys are parallel arrays. headerKeys[j] names the reply field shown
        // under headerTitles[j], and both row building and row clicks rely on this pairing.
        headerTitles = PriceScaleUtils.titles;
        headerKeys = PriceScaleUtils.keys;

        PriceScaleUtils.adjustColumns(headerTitles, headerKeys);

        table.setHeaderColumn(headerTitles);
        // 是否有下拉刷新
        table.setPullDownLoading(false);
        // 是否有上拉加载更多
        table.setContinuousLoading(false);
        table.setColumnClickable(null);
        // This later call overrides the false set just above, so continuous loading ends up
        // enabled.
        table.setContinuousLoading(true);

        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);

        // 设置表头文字颜色和大小
        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));

        // Integer math divides before it multiplies: a content height of 103 gives 103 / 5 = 20,
        // then 80.
        table.setContentRowHeight(table.getContentHeight() / 5 * 4);

        // 设置表格旁边的空白
        table.setLeftPadding(25);

        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        table.setFirstColumnColorDifferent(true);

        table.setOnLoadingListener(new OnLoadingListener() {
            // A refresh restarts from row 0 with a page of 20 rows, the same values the first
            // query uses.
            @Override
            public void onRefresh() {
                // 下拉刷新
                pageStart = 0;
                pageSize = 20;
                queryAvailableCount();
            }

            // There are two stopping rules. Without a server total (-1), loading continues only
            // while the last page came back full. With a total, it continues while position is
            // below it: with totalCount 25, position 20 fetches ten rows from 20 on, while
            // position 25 only ends the loading indicator.
            @Override
            public void onLoadMore(int position) {
                // 上拉加载更多
                if (totalCount == -1) {
                    if (hasMoreData) {
                        pageStart = position;
                        pageSize = 10;
                        queryAvailableCount();
                    } else {
                        table.finishLoading();
                    }
                } else {
                    if (position < totalCount) {
                        pageStart = position;
                        pageSize = 10;
                        queryAvailableCount();
                    } else {
                        table.finishLoading();
                    }
                }
            }
        });

        table.setOnTableLayoutClickListener(new OnTableLayoutClickListener()
        {
            @Override
            public void onColumnClick(int column)
            {
            }

            @Override
            public void onRowSelected(RowData row)
            {

            }

            @Override
            public void onRowClick(RowData row, int index)
            {
            	// Clicks outside the current data range are ignored. The code is taken from the
            	// column whose key is 2287. If no such column exists, the field is set empty, and
            	// the text watcher then clears the name, available and count fields.
            	if(index < 0 || index >= table.getDataModel().size())
            	  return;
            	String strcode="";
            	for(int j=0;j<headerKeys.length;j++)
            	{
            		if (headerKeys[j].equals("2287")) {
            			strcode=row.values[j];
            			break;
					}
            	}
            	// Setting the text fires the watcher, so a six-character code here starts the same
            	// name lookup as typing it.
            	codeEdit.setText(strcode);
            }
        });

        // setFilters replaces the whole filter array, so this six-character limit takes the place
        // of the eight set earlier. The watcher below treats length six as a complete code.
        codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to exactly six characters sends a fresh lookup of type 11102 with
                // the code in field 1036. Its reply fills the name and then sends the follow-up
                // query. The keyboard is hidden even when no accounts are loaded and nothing is
                // sent.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    if (stockCode != null && TradeHelper.accounts != null) {
                        TradeResult request = TradeHelper.newRequest("11102")
                                .put("1003", "0")
                                .put("1036", stockCode)
                                .put("2315", "");
                        PacketData[] packets = {new PacketData(request.build()),};
                        codeLookupRequest = new RequestPacket(packets);
                        registRequestListener(codeLookupRequest);
                        sendRequest(codeLookupRequest, true);
                    }
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    // Any other length drops the code and clears the dependent fields, so a stale
                    // name or available count never sits beside a partial code.
                    stockCode = null;
                    nameEdit.setText("");
                    availableCountEdit.setText("");
                    countEdit.setText("");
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

        subtractImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 100 only when a name has been found and a count entered, and a
                // step never takes the count below zero: 250 becomes 150, while 80 is left
                // unchanged.
                if (nameEdit.getText().toString().equals("") || countEdit.getText().toString().equals("")) {

                } else {
                    int sharesCount = NumberUtils.parseInt(countEdit.getText().toString());
                    if (sharesCount >= 100) {
                        countEdit.setText(""+(sharesCount - 100));
                    }
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by 100 once a name is present. An empty count starts at 100, 0 becomes
                // 100, and 150 becomes 250.
                if (!nameEdit.getText().toString().equals("")) {
                    if (!countEdit.getText().toString().equals("")) {
                        int sharesCount = NumberUtils.parseInt(countEdit.getText().toString());
                        countEdit.setText("" + (sharesCount + 100));
                    } else {
                        countEdit.setText("" + 100);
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
                // Checks run in order: an incomplete code, then a code whose lookup has not filled
                // the name, then an empty code or count field. The first failure shows its toast
                // and stops.
                if (stockCode == null) {
                    showShortToast("  股票代码必须为完整的6位。");
                    return;
                } else if (stockCode != null && nameEdit.getText().toString().equals("")) {
                    showShortToast("  请输入正确的股票代码。");
                    return;
                } else if (codeEdit.getText().toString().equals("") || countEdit.getText().toString().equals("")) {
                    showShortToast("  股票代码、数量必须填写。");
                    return;
                }

                String message = "证券标的:" + stockCode + "\n";
                message += "证券名称:" + nameEdit.getText().toString() + "\n";
                message += "委托数量:" + countEdit.getText().toString() + "\n";
                // The over-limit note is only added to the message and not enforced: with 500
                // requested and 300 available, the dialog still offers to send.
                if (!availableCountEdit.getText().toString().equals("")) {
                    float requestCount = Float.parseFloat(countEdit.getText().toString());
                    float maxCount = Float.parseFloat(availableCountEdit.getText().toString());
                    if (requestCount > maxCount) {
                        message += "\t\t委托数量大于最大委托，交易可能不成功。";
                    }
                }
                message += "\t\t是否交易?";
                ConfirmDialog2 dialog = new ConfirmDialog2();
                dialog.setTitle("交易确认");
                dialog.message = message;
                dialog.setPositiveButton(StockOptionsWithStocksEntrust.this.getString(R.string.confirm),
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                showShortToast("  委托请求提交中，请稍等……");
                                if(TradeHelper.accounts != null){//分类(锁定:解锁)1026 2287 代码  1040 数量
                                    // The count is read from the field when the positive button is
                                    // pressed, not when the dialog was built.
                                    TradeResult request = TradeHelper.newRequest("12582")
                                            .put("1026", operationType)
                                            .put("1021", TradeHelper.accounts[0][0])
                                            .put("1019", TradeHelper.accounts[0][1])
                                            .put("2287", stockCode)
                                            .put("1040", countEdit.getText().toString());
                                    // The two extra account fields are added only when
                                    // queryAvailableCount has set both, so they carry the same
                                    // entry it picked.
                                    if(secondAccount !=null && shareholderAccount!=null){
                                        request.put("1755", secondAccount).put("2321", shareholderAccount);
                                    }
                                    PacketData[] packets = {new PacketData(request.build()),};
                                    entrustRequest = new RequestPacket(packets);
                                    registRequestListener(entrustRequest);
                                    sendRequest(entrustRequest, true);
                                }
                            }
                        });
                dialog.setNegativeButton(StockOptionsWithStocksEntrust.this.getString(R.string.cancel),
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                            }
                        });
                dialog.show(StockOptionsWithStocksEntrust.this);
            }
        });
        queryAvailableCount();
    }

    /**
     * Lets the base class apply the new theme, then redraws the header to match.
     */
    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        header.refreshLookFace();
    }
    /**
     * Emptying the code field also fires the text watcher, which sets stockCode back to null.
     */
    final void clearInputs() {
        codeEdit.setText("");
        nameEdit.setText("");
        availableCountEdit.setText("");
        countEdit.setText("");
    }

    /**
     * Builds a holdings query of type 12586 for the first account row, with an empty code,
     * operationType in field 1026 and the current pageStart and pageSize. Without loaded accounts,
     * nothing is sent and the table stays as it is.
     */
    public final void queryAvailableCount() {
        if(TradeHelper.accounts != null){
            TradeResult request = TradeHelper.newRequest("12586")
                    .put("1021", TradeHelper.accounts[0][0])
                    .put("1019", TradeHelper.accounts[0][1])
                    .put("2287","")
                    .put("1026", operationType)
                    .put("1206", pageStart)
                    .put("1277", pageSize);

            // 根据参数，选择性发送股东号：优先取标记为"1"的匹配项，否则取第一个匹配项，都没有则取第一项
            if (PriceScaleUtils.enabledFlag.equals("1") && PriceScaleUtils.accountList != null) {
                String accountId = TradeHelper.accounts[0][0];
                int j = -1;
                // Example for account A with entries [B, A flag "0", A flag "1"]: index 1 is kept
                // as the first match, then index 2 replaces it and ends the loop. With no A at
                // all, index 0 is used.
                for (int i = 0; i < PriceScaleUtils.accountList.size(); i++) {
                    PriceScaleUtils.StockOptionEntry data = PriceScaleUtils.accountList.get(i);
                    if (accountId.equals(data.code)) {
                        if(data.locked!=null && data.locked.equals("1")){
                            j = i;
                            break;
                        }else if (j == -1) {
                            j = i;
                        }
                    }
                }
                if (j == -1) {
                    j = 0;
                }
                // The pair is kept in fields so the maximum-count request and the entrust request
                // can send the same values later.
                secondAccount = PriceScaleUtils.accountList.get(j).secondAccount;
                // shareholderAccount comes from the same entry as secondAccount.
                shareholderAccount = PriceScaleUtils.accountList.get(j).shareholderAccount;
                request.put("1755",secondAccount);
                request.put("2321", shareholderAccount);
            }

            PacketData[] packets = {new PacketData(request.build()),};
            availableRequest =  new RequestPacket(packets);
            registRequestListener(availableRequest);
            sendRequest(availableRequest, true);
        }
    }

    @Override
    public void onOptionMenuSelect(int index) {
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Each reply is read as a ResponsePacket2, and each branch below parses its data again
        // with TradeResult.parse.
        PacketData data = ((ResponsePacket2) response).packetData;
        // Stops handling when PacketData.isValid rejects the response.
        if (!PacketData.isValid(data, StockOptionsWithStocksEntrust.this)) {
            return;
        }
        // Handles the holdings page reply. The total comes from field 1289. An empty reply shows
        // the no-record background only when the table has no rows yet, so an empty load-more page
        // leaves earlier rows in place.
        if (request == availableRequest) {
            TradeResult result = TradeResult.parse(data.data);
            if (result.isSuccess()) {
                int count = result.getRowCount();
                totalCount = result.getInt("1289");
                if (result.getRowCount() == 0) {
                    if (table.getDataModel().size() == 0) {
                        table.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                }
                table.setBackgroundColor(getResources().getColor(R.color.white));
                // Without a total, a full page means more may follow: with pageSize 10, a reply of
                // 10 rows sets hasMoreData and one of 7 clears it.
                if(totalCount == -1){
                    if (result.getRowCount() == pageSize) {
                        hasMoreData = true;
                    } else {
                        hasMoreData = false;
                    }
                }
                StringBuilder stringBuilder = new StringBuilder();
                List<RowData> list = new ArrayList<RowData>();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        RowData rowData = new RowData();
                        String[] cells = new String[headerTitles.length];
                        int[] colors = new int[headerTitles.length];
                        for (int j = 0; j < headerTitles.length; j++) {
                            // A cell that cannot be read becomes "-", so one missing field does
                            // not drop the row. Every value is then passed through
                            // TradeHelper.formatValue with its column key.
                            try {
                                cells[j] = result.getString(i, headerKeys[j]).trim();
                            } catch (Exception e) {
                                cells[j] = "-";
                            }
                            cells[j] = TradeHelper.formatValue(headerKeys[j],cells[j]);
                            colors[j] = getResources().getColor(R.color.list_header_text_color);
                        }
                        rowData.values = cells;
                        rowData.colors = colors;
                        rowData.code = result.getString(i, "2287");

                        list.add(rowData);
                    }
                    // Both calls get pageStart as the offset of this page's rows.
                    refreshDataHolder(result, pageStart);
                    table.refreshData(list, pageStart);
                }
            } else {
                // The failure text comes from field 21009 of the reply and is shown in a centred
                // toast.
                Toast t = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        }

        // Handles the name lookup reply. It fills the name from field 1037 of the first row. If
        // the code field still holds six characters, it sends a type 12570 request with 8 in field
        // 1026 for locking and 9 for any other category. A reply with no rows leaves the name
        // empty, so confirm will reject the code.
        if(request == codeLookupRequest) {
            TradeResult result = TradeResult.parse(data.data);
            if (result.isSuccess()) {
                if (result.getRowCount() == 0) {
                    return;
                }
                nameEdit.setText(result.getString(0, "1037"));
                String stockCodeString = codeEdit.getText().toString();
                if (stockCodeString.length() == 6 && TradeHelper.accounts != null) {
                    TradeResult request1 = TradeHelper.newRequest("12570")
                            .put("1026", category.equals("证券锁定")?"8":"9")
                            .put("1021",TradeHelper.accounts[0][0])
                            .put("1019",TradeHelper.accounts[0][1])
                            .put("2285","")
                            .put("1041", "")
                            .put("1213","")
                            .put("2287",stockCodeString);
                    if(secondAccount !=null && shareholderAccount!=null){
                        request1.put("1755", secondAccount).put("2321", shareholderAccount);
                    }
                    PacketData[] packets = {new PacketData(request1.build()),};
                    maxCountRequest = new RequestPacket(packets);
                    registRequestListener(maxCountRequest);
                    sendRequest(maxCountRequest, true);
                }
            }
        }

        if (request == stockNameRequest) {
            TradeResult result = TradeResult.parse(data.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            }

            if (result.getRowCount() == 0) {
                return;
            }

			nameEdit.setText(result.getString(0, "1037"));
        }

        // An empty reply shows 0 in the available field. Otherwise it shows field 1462 of the
        // first row, which confirm compares with the requested count.
        if(request == maxCountRequest) {
            TradeResult result = TradeResult.parse(data.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            }
            if (result.getRowCount() == 0) {
                availableCountEdit.setText("0");
            } else {
                availableCountEdit.setText(result.getString(0, "1462"));
            }
        }

        // The form is cleared before the result is checked, so inputs are reset on failure too. On
        // success, the order number comes from field 1042 and the table is emptied and reloaded
        // from row 0. pageSize keeps its last value, so after a load-more the reload asks for 10
        // rows.
        if(request == entrustRequest) {
            TradeResult result = TradeResult.parse(data.data);
            clearInputs();
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            } else {
                promptTrade("  " + "委托请求提交成功，委托号为：" + result.getString(0, "1042"));
                table.clearData();
                pageStart = 0;
                table.resetPosition();
                table.postInvalidate();
                queryAvailableCount();
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Header clicks carry an Integer tag. Tag 0 closes the screen, other tags are ignored, and
        // the click is always reported as handled.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void getTitle(com.android.dazhihui.ui.widget.DzhHeader v) {

    }

    @Override
    public void createTitleObj(Context c, DzhHeader.TitleObject obj) {
        // The header title is the category text from the intent.
        obj.style = 40;
        obj.title = category;
    }
}
