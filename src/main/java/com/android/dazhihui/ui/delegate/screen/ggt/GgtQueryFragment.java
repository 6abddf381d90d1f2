/*
 * Configures the base trade table for a set of numeric categories given in the arguments and
 * handles a confirm action on rows of two of them. initCategory reads category, title and
 * tradeType; configureQuery picks the query type and offsets; onCompileEntrust adds each
 * category's parameters, taking market and account from the GgtTradeMenu tables through
 * loadMenuCodes; mapCategory sends categories 3 to 7 as other request categories. For categories 6
 * and 12656 a row click opens a ConfirmDialog2 whose confirm sends queryRequest built from the
 * row, and handleResponse shows the reply and refreshes the table on success.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class GgtQueryFragment extends TradeTableBaseFragment {
    /**
     * Filled by loadMenuCodes from row 0 of the menu for tradeType, or from fallbacks;
     * onCompileEntrust and the confirm action read them.
     */
    String marketCode, accountCode;
    private String title = "";
    /**
     * From the arguments, default 0; picks the menu table and the fallback market in loadMenuCodes
     * and is sent as 6738 for each listed category.
     */
    int tradeType;
    private String stockCode;
    /**
     * Set only by a row dialog's confirm action; handleResponse reacts only to this packet.
     */
    RequestPacket queryRequest;

    /**
     * Reads category, title and tradeType from the arguments when present: the ints default to 0,
     * and getString gives null for a missing title.
     */
    @Override
    public void initCategory() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getInt("category", 0);
            title = bundle.getString("title");
            tradeType = bundle.getInt("type", 0);
        }
    }

    /**
     * After the base show, refreshes the table only if tableLayout exists and category is in the
     * list; 12778, though handled elsewhere, is not in it, so it is not refreshed here.
     */
    @Override
    public void show() {
        super.show();

        if (tableLayout !=null ){
            if (category == 12656
                    || category == 12660
                    || category == 12658
                    || category == 12664
                    || category == 12662
                    || category == 12676
                    || category == 12776
                    || category == 12774
                    || category == 12986
                    || category == 3
                    || category == 4
                    || category == 5
                    || category == 6
                    || category == 7) {

                refresh();
            }
        }
    }

    /**
     * Looks up the menu rows for tradeType and, when that is null, calls GgtTradeMenu.loadAccounts
     * and looks again. With at least one row, market and account come from row 0, columns 0 and 1;
     * otherwise market falls back to 17 for tradeType 0 and 21 for any other value, and account is
     * set to an empty string. stockCode is reset on every call.
     */
    private void loadMenuCodes(){
        String[][] menuArray = getMenuByType(tradeType);
        if(menuArray == null){
            GgtTradeMenu.loadAccounts();
            menuArray = getMenuByType(tradeType);
        }
        if(menuArray != null && menuArray.length > 0){
            marketCode = menuArray[0][0];
            accountCode = menuArray[0][1];
        } else {
            marketCode = tradeType==0? "17":"21";
            accountCode = "";
        }
        stockCode = "";
    }

    /**
     * Type 1 maps to alternateMenu; 0 and every other value map to defaultMenu.
     */
    private static String[][] getMenuByType(int type){
        return type == 0 ? GgtTradeMenu.defaultMenu : (
                type == 1 ? GgtTradeMenu.alternateMenu : GgtTradeMenu.defaultMenu
        );
    }

    @Override
    public final void initSubmitButton() {

    }

    /**
     * Sets queryType per category and, for the ranged ones, startOffset -6 and endOffset 0. E.g.
     * category 6 gets type 8 with offsets -6 and 0, 12656 gets type 3, 12778 type 6, and a
     * category not listed gets type 2 with its offsets left as they were.
     */
    @Override
    public final QueryConfig configureQuery(QueryConfig queryConfig) {
        switch (category) {
            case 3:
            case 12774:
                queryConfig.queryType = 2;
                break;
            case 4:
                queryConfig.queryType = 1;
                queryConfig.startOffset = -6;
                queryConfig.endOffset = 0;
                break;
            case 5:
                queryConfig.queryType = 1;
                queryConfig.startOffset = -6;
                queryConfig.endOffset = 0;
                break;
            case 6:
                queryConfig.queryType = 8;
                queryConfig.startOffset = -6;
                queryConfig.endOffset = 0;
                break;
            case 7:
                queryConfig.queryType = 1;
                queryConfig.startOffset = -6;
                queryConfig.endOffset = 0;
                break;
            case 12656:
                queryConfig.queryType = 3;
                break;
            case 12662:
            case 12664:
            case 12676:
                queryConfig.queryType = 1;
                queryConfig.startOffset = -6;
                queryConfig.endOffset = 0;
                break;
            case 12776:
                queryConfig.queryType = 2;
                break;
            case 12778:
                queryConfig.queryType = 6;
                break;
            case 12986:
                queryConfig.queryType = 2;
                break;
            default:
                queryConfig.queryType = 2;
        }

        return queryConfig;
    }

    /**
     * Adds parameters in two passes: first the category's own fields, then 6738 = tradeType for
     * every listed category. Categories that call loadMenuCodes take 1021, and mostly 1019 and
     * 1036, from its result, so that call must come before the puts. A category outside both
     * switches is returned unchanged.
     */
    @Override
    public final TradeResult onCompileEntrust(TradeResult params) {
        switch (category) {
            case 3:
                loadMenuCodes();
                // Categories 3 and 12776 send the same fields, with 1022 and 1023 both set to
                // TradeHelper.getDate(0).
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("2315", "3").put("1022", TradeHelper.getDate(0)).put("1023",
                        TradeHelper.getDate(0));
                break;
            case 4:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("2315", "3");
                break;
            case 5:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("1022", "").put("1023", "")
                        .put("1026", "1")
                        .put("2315", "3");
                break;
            case 6:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("2315", "3")
                        .put("1214", "1");
                break;
            case 7:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("2315", "3");
                break;
            case 12656:
                params.put("1026", "").put("2315", "3");
                break;
            case 12658:
                // Unlike 12656, 12658 adds 1214 as the int 0, where category 6 sends 1214 as the
                // string "1".
                params.put("1026", "").put("1214", 0).put("2315", "3");
                break;
            case 12660:
                params.put("1026", "").put("2315", "3");
                break;
            case 12662:
                params.put("1026", "").put("2315", "3");
                break;
            case 12664:
                params.put("1026", "").put("2315", "3");
                break;
            case 12676:
                params.put("2315", "3");
                break;
            case 12774:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("2315", "3")
                        .put("1022", "").put("1023", "");
                break;
            case 12776:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("2315", "3").put("1022", TradeHelper.getDate(0)).put("1023",
                        TradeHelper.getDate(0));
                break;
            case 12778:
                // 12778 sends only the market from the menu, with no account or 1036.
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("2315", "3");
                break;
            case 12986:
                loadMenuCodes();
                params.put("1021", marketCode)
                        .put("1019", accountCode)
                        .put("1036", stockCode)
                        .put("1022", "").put("1023", "")
                        .put("1026", "0")
                        .put("2315", "3");
                break;
        }
        // Every category handled in the first switch also gets 6738 here; both lists must change
        // together when a category is added.
        switch (this.category) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12656:
            case 12658:
            case 12660:
            case 12662:
            case 12664:
            case 12676:
            case 12774:
            case 12776:
            case 12778:
            case 12986:
                params.put("6738", tradeType);
                break;
        }
        // 6035 = 0 is added only for tradeType 1 with category 12774, 3 or 4; e.g. category 3 with
        // tradeType 0 gets no 6035.
        if ((category == 12774||category == 3|| category == 4) && tradeType == 1) {
            params.put("6035",0);
        }
        return params;
    }

    /**
     * Runs the base row handling, then for categories 6 and 12656 only shows a dialog listing each
     * title with its formatted value, one per line, missing values shown empty. Confirming, while
     * logged in, sends 12772 for category 6 with the row's 1036, 6034, 1738, 6036 and 1800 plus
     * the current market and account, or 12652 with only 1800 for 12656.
     */
    @Override
    public final void onRowClicked(TableLayoutGroup.RowData rowData, final int index,
                                     final String[] titles, final String[] keys) {
        super.onRowClicked(rowData, index, titles, keys);
        switch (this.category) {
            case 6:
            case 12656:
                // Final so the confirm listener can read the row's data when pressed.
                final Hashtable<String, String> hashtable = getmTradeData(index);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < keys.length; i++) {
                    sb.append(titles[i]).append(":")
                            .append(hashtable.get(keys[i]) == null ? "" : TradeHelper.formatValue(keys[i], hashtable.get(keys[i])))
                            .append("\n");
                }

                String content = sb.toString();

                ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();

                confirmDialog2.setTitle(getString(R.string.ifwantcancel));
                confirmDialog2.message = content;
                confirmDialog2.setPositiveButton(getString(R.string.confirm),
                        new ConfirmDialog2.ConfirmListener() {

                            @Override
                            public void onListener() {
                                // These hold what the last loadMenuCodes call set; for category 6
                                // that runs in onCompileEntrust during each table request.
                                String selectedMenu = marketCode;
                                String stockAccount = accountCode;

                                String entrustId = hashtable.get("1800");
                                entrustId = Functions.nonNull(entrustId);


                                String stockCode = hashtable.get("1036");
                                stockCode = Functions.nonNull(stockCode);

                                String entrustPrice = hashtable.get("6034");
                                entrustPrice = Functions.nonNull(entrustPrice);
                                String entrustAmount = hashtable.get("1738");
                                entrustAmount = Functions.nonNull(entrustAmount);
                                String jyType = hashtable.get("6036");
                                jyType = Functions.nonNull(jyType);
                                if (TradeHelper.isLoggedIn()) {
                                    TradeResult result;
                                    if (category == 6) {
                                        result = TradeHelper.newRequest("12772").put("1021", selectedMenu)
                                                .put("1019", stockAccount)
                                                .put("1036", stockCode)
                                                .put("6034", entrustPrice)
                                                .put("1738", entrustAmount)
                                                .put("6035", "1")
                                                .put("6036", jyType)
                                                .put("2315", "3")
                                                .put("1800", entrustId)
                                                .put("6738", tradeType);
                                    } else {
                                        result = TradeHelper.newRequest("12652").put("1800", entrustId)
                                                .put("2315", "3");
                                    }
                                    PacketData[] packetDatas = {new PacketData(result.build())};

                                    // Kept so handleResponse can pick out the reply to this
                                    // action.
                                    queryRequest = new RequestPacket(packetDatas);
                                    registRequestListener(queryRequest);
                                    sendRequest(queryRequest, true);
                                }
                            }
                        });

                confirmDialog2.setNegativeButton("", null);
                confirmDialog2.show(getActivity());
                break;
        }
    }

    /**
     * Passes row actions straight to the base class with no category-specific handling.
     */
    @Override
    public final void onRowAction(TableLayoutGroup.RowData rowData, int selectedIndex, String[] titles,
                                 String[] keys) {
        super.onRowAction(rowData, selectedIndex, titles, keys);
    }


    /**
     * After the base handling, only the reply to queryRequest is examined: success shows the 1208
     * value of row 0 and refreshes the table, failure shows the 21009 value.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData packetData = ((ResponsePacket2) response).packetData;

        if (request == queryRequest) {
            TradeResult result = TradeResult.parse(packetData.data);
            if (result.isSuccess()) {
                promptTrade(result.getString(0, "1208"));
                refresh();
            } else {
                promptTrade(result.getString("21009"));
            }

        }
    }

    /**
     * Decides on this.category, not the argument: 3 and 4 become 12774, 5 becomes 12986, 6 and 7
     * become 12776; any other category goes to the base mapping with the argument.
     */
    @Override
    public final int mapCategory(int category) {
        if (this.category == 3 || this.category == 4) {
            return 12774;
        }else if (this.category == 5) {
            return 12986;
        }else if (this.category == 6 || this.category == 7) {
            return 12776;
        }
        return super.mapCategory(category);
    }

}
