/*
 * Configures a margin-trading query table by numeric category and broker id, and handles taps and
 * actions on its rows. configureQuery picks a query mode. initData and onRowsParsed branch on that
 * mode: in mode 7 they build a list of row serials that submitSelection passes to the table to
 * find the checked rows. onCompileEntrust adds category-specific fields to the outgoing query. Row
 * clicks either confirm and send a follow-up request, whose reply handleResponse recognises
 * through the stored tradeRequest, or return values from the chosen row to the calling activity
 * and close it.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.util.NumberUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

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
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarginQueryFragment extends TradeTableBaseFragment {
    /**
     * Position of the repayment column in the parsed fields, or -1 when that column is absent; set
     * by onRowsParsed in mode 7 and returned by submitSelection as field_payindex.
     */
    private int payIndex;
    /**
     * When true, row actions for 12154 and 12252 switch a page inside the hosting
     * MarginCommonScreen2 instead of starting a new screen.
     */
    private boolean gotoFlag = false;
    private String[] fieldNames;
    /**
     * Field 1221 of each parsed row, in parse order; it exists only in query mode 7 and is handed
     * to getCheckedRows to pick out the checked rows.
     */
    private List<String> serialNumbers;
    /**
     * Holds the last request sent from a row dialog so handleResponse can tell its reply apart
     * from table query replies.
     */
    RequestPacket tradeRequest;
    /**
     * Set from the special_flag argument; for 12368 and 12370 it adds 6207 = "2" to the query.
     */
    private boolean specialFlag = false;
    /**
     * Field 6084 of row 0 from the last mode-7 parse; read as a number only for broker 8626, to
     * cap how many rows may be submitted.
     */
    private String maxSelectLimit;
    /**
     * Forces multi-select mode 7 for 12368 whatever the broker.
     */
    private boolean choiceType=false;

    @Override
    public void initCategory() {
        // Without arguments, category and the three flags keep their current values; the flags
        // start as false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getInt("category", 0);
            gotoFlag = bundle.getBoolean("gotoFlag", false);
            specialFlag = bundle.getBoolean("special_flag", false);
            choiceType = bundle.getBoolean("CHOICE_TYPE",false);
        }
    }

    @Override
    public final void initSubmitButton() {
        // Only broker 8651 gets the submit control, and only for these four categories; in every
        // other case showSubmit is left as it was.
        switch (category) {
        case 12126:
        case 12028:
        case 12322:
        case 12324:
            switch (AppUtil.getBrokerId()) {
            case 8651:
                showSubmit = true;// 显示提交选择
                break;
            default:
                break;
            }
            break;
        }
    }

    @Override
    public void show() {
        // These categories reload each time the fragment is shown; the tableLayout check skips
        // calls made before the table exists.
        super.show();
        if (tableLayout != null && (category == 12140 || category == 12180 || category == 12154 || category == 12152 || category == 12422 || category == 12252 || category == 12254 || category == 12958 || category == 12416)) {
            refresh();
        }
    }

    @Override
    public final void onInitAfterViews() {
        // Categories other than these two keep the inherited sortColumnKey.
        switch (category) {
        case 12142:
            sortColumnKey = "1046";
            break;
        case 12138:
            sortColumnKey = "1039";
            break;
        }
    }
    @Override
    public final QueryConfig configureQuery(QueryConfig config) {
        // Query mode per category: mode 1 also sets startOffset -6 and startIndex 0, modes 3 and 4
        // set nothing else here, mode 7 is multi-select, and unlisted categories get mode 2.
        switch (category) {
        case 12320:
            // Broker 8624 reaches no break, so 12320 falls into the 12126/12028 switch; since 8624
            // is not 8620 it ends at queryType 2. Every other broker gets mode 1 with offset -6
            // and leaves the switch.
            if(AppUtil.getBrokerId()==8624){
                // 8624 继续执行下面的分支
            }else {
                config.queryType = 1;
                config.startOffset = -6;
                config.startIndex = 0;
                break;
            }
        case 12126:
        case 12028:
            switch (AppUtil.getBrokerId()){
            case 8620:
                config.queryType = 1;
                config.startOffset = -6;
                config.startIndex = 0;
                break;
            default:
                config.queryType = 2;
                break;
            }
            break;
        case 12322:
        case 12422:
        case 12522:
        case 12324:
        case 12144:
        case 12146:
        case 12148:
        case 12510:
        case 12958:
            config.queryType = 1;
            config.startOffset = -6;
            config.startIndex = 0;
            break;
        case 12368:
            // Mode 7 is the multi-select mode. initData creates serialNumbers and onRowsParsed
            // fills it only in mode 7, so this choice decides whether that list exists at all.
            if (AppUtil.getBrokerId() == 8613|| choiceType) {
                config.queryType = 7;// 多选
            } else {
                config.queryType = 3;
            }
            break;
        case 12370:
        case 12140:
        case 12180:
        case 12416:
            config.queryType = 3;
            break;
        case 12152:
        case 12154:
        case 12252:
        case 12254:
            config.queryType = 4;
            break;
        case 12892:
            config.queryType = 7;
            break;
        default:
            config.queryType = 2;
            break;
        }
        return config;
    }

    @Override
    public final TradeResult onCompileEntrust(TradeResult result) {
        // Adds the fields a category's query needs to the request being built; categories not
        // listed pass result through unchanged.
        switch (category) {
        case 12028:
            result.put("1019", "").put("1036", "");
            break;
        case 12126:
            result.put("1028", 0);
            break;
        case 12138:
            result.
                    put("1026", "2").
                    put("1206", "").
                    put("1277", "");
            break;
        case 12140:
            result.put("1036", "").put("1026", "");
            break;
        case 12142:
            result.
                    put("1026", "2").
                    put("1217", 1).
                    put("1206", "").
                    put("1277", "");
            break;
        case 12148:
            // Broker 8647 sends 1028 empty; every other broker sends the string "0".
            if (AppUtil.getBrokerId() == 8647) {
                result.put("1028", "");
            }else {
                result.put("1028","0");
            }
            break;
        case 12180:
            result.put("1214", "1").put("1036", "").put("1026", "");
            break;

        case 12320:
            // Only broker 8624 adds anything for 12320: the same TradeHelper.getDate(0) value in
            // both 1022 and 1023.
            switch (AppUtil.getBrokerId()) {
                case 8624:
                    result.put("1022", TradeHelper.getDate(0)).
                            put("1023", TradeHelper.getDate(0));
                    break;
            }
            break;
        case 12368:
        case 12370:
            if (specialFlag) {
                // Added only when the fragment was opened with special_flag set, as
                // MarginSpecialMenu does for every screen it starts.
                result.put("6207", "2");
            }
            break;
        case 12892:
            result.put("1026", "1").put("2315", "0").put("1028", 0);
            break;
        case 22016:
            result.put("6207", "2").
                    put("2315", "0").
                    put("9006", "");
            break;
        case 22018:
            result.put("6207", "2").
                    put("2315", "0").
                    put("9006", "");
            break;
        }
        return result;
    }

    @Override
    public final void onRowClicked(TableLayoutGroup.RowData row, final int position, String[] names, String[] codes) {
        // The base handling runs first; the branches below then add a dialog or hand the row back.
        super.onRowClicked(row, position, names, codes);
        switch (category) {
        case 12140:
        case 12180:
            // Row values keyed by field code; names and codes are walked in parallel, so names
            // needs at least codes.length entries.
            final Hashtable<String, String> data = getmTradeData(position);
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < codes.length; i++) {
                // One line per column as "name:formatted value"; together these lines become the
                // dialog message.
                s.append(names[i]).append(":").append(Functions.nonNull(TradeHelper.formatValue(codes[i], data.get(codes[i])))).append("\n");
            }
            String text = s.toString();
            ConfirmDialog2 confirmDialog = new ConfirmDialog2();
            confirmDialog.setTitle(getString(R.string.ifwantcancel));
            confirmDialog.message = text;
            confirmDialog.setPositiveButton(getString(R.string.confirm),
                    new ConfirmDialog2.ConfirmListener() {

                        @Override
                        public final void onListener() {
                            // Missing fields become empty strings, so the request is built with
                            // every key present.
                            String code = data.get("1036") == null ? "" : data.get("1036");
                            String name = data.get("1037") == null ? "" : data.get("1037");
                            String entrustAmount = data.get("1026") == null ? "" : data.get("1026");
                            String entrustPrice = data.get("1042") == null ? "" : data.get("1042");
                            String marketId = data.get("1019") == null ? "" : data.get("1019");
                            String quantity = data.get("1021") == null ? "" : data.get("1021");
                            String entrustNumber = data.get("1003") == null ? "" : data.get("1003");
                            String orderNumber = data.get("1800") == null ? "" : data.get("1800");
                            TradeResult result;
                            // 12140 sends request 12136 and 12180 sends 12182, both built from the
                            // clicked row; the default return cannot be reached from the outer
                            // cases but keeps result definitely assigned.
                            switch (category) {
                                case 12140:
                                    result = TradeHelper.newRequest("12136").
                                            put("1212", "1").
                                            put("1036", code).
                                            put("1037", name).
                                            put("1026", entrustAmount).
                                            put("1042", entrustPrice).
                                            put("1019", marketId).
                                            put("1003", entrustNumber).
                                            put("1800", orderNumber);
                                    break;
                                case 12180:
                                    result = TradeHelper.newRequest("12182").
                                            put("1036", code).
                                            put("1042", entrustPrice).
                                            put("1019", marketId).
                                            put("1021", quantity).
                                            put("1800", orderNumber);
                                    break;
                                default:
                                    return;
                            }
                            PacketData[] packets = new PacketData[1];
                            packets[0] = new PacketData(result.build());
                            // Stored in the field before sending so that handleResponse can match
                            // the reply by identity.
                            tradeRequest = new RequestPacket(packets);
                            registRequestListener(tradeRequest);
                            sendRequest(tradeRequest,true);
                        }
                    });
            confirmDialog.setNegativeButton(getString(
                    R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                @Override
                public final void onListener() {
                }
            });
            confirmDialog.show(getActivity());
            break;
        case 12368:
        case 12370:
        case 12416:
            // Positions outside the loaded rows are ignored; for a position in range the activity
            // finishes even when its intent had no extras.
            if (position >= 0 && position < tableLayout.getDataModel().size()) {
                Hashtable<String, String> info = getmTradeData(position);
                Bundle mBundle = getActivity().getIntent().getExtras();
                if (mBundle != null) {
                    // hk_type selects how the row goes back. With 0, which is also the result when
                    // the key is absent because getInt defaults to 0, the values go out in a
                    // result intent. With 1 they are written to static fields of
                    // MarginCommonEntrust and no result is set. With 2 only the 1221 value is
                    // returned.
                    if (mBundle.getInt("hk_type") == 0) {
                        Bundle bundle = new Bundle();
                        // Field 1463 fills both total_repayment and aslsosssineed_repayment.
                        bundle.putString("total_repayment", Functions.nonNull(info.get("1463")));
                        bundle.putString("principal_repayment", Functions.nonNull(info.get("1830")));
                        bundle.putString("interest_repayment", Functions.nonNull(info.get("1921")));
                        bundle.putString("alsocontractnum_repayment", Functions.nonNull(info.get("1911")));
                        bundle.putString("alsoserialnum_repayment", Functions.nonNull(info.get("1221")));
                        bundle.putString("aslsosssineed_repayment", Functions.nonNull(info.get("1463")));
                        bundle.putString("code_repayment", Functions.nonNull(info.get("1036")));

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        getActivity().setResult(1, intent);

                    } else if (mBundle.getInt("hk_type") == 1) {
                        // These static fields are overwritten on each click and may receive null,
                        // since nonNull is not applied here.
                        MarginCommonEntrust.contractNo = info.get("1911");
                        MarginCommonEntrust.sysNo = info.get("1221");
                        MarginCommonEntrust.contractSerial = info.get("1463");
                        MarginCommonEntrust.stockCode = info.get("1036");
                    }else if (mBundle.getInt("hk_type") == 2){
                        Bundle bundle = new Bundle();
                        bundle.putString("alse_serialnum",Functions.nonNull(info.get("1221")) );

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        getActivity().setResult(1, intent);
                    }

                }
                getActivity().finish();
            }
            break;
        }
    }

    @Override
    public final void onRowAction(TableLayoutGroup.RowData row, int index, String[] titles, String[] datas) {
        switch (category) {
        case 12154:
            if (gotoFlag) {
                // Requires the host activity to be a MarginCommonScreen2; the stock values are set
                // before switchPage(0) so the page opens with them.
                final Hashtable<String, String> data = getmTradeData(index);
                ((MarginCommonScreen2) getActivity()).stockCode = data.get("1036");
                ((MarginCommonScreen2) getActivity()).stockInfo = data.get("6187");
                ((MarginCommonScreen2) getActivity()).switchPage(0);
            } else {
                // Without gotoFlag a new MarginCommonScreen2 opens in mode 1 with this row's 1036
                // value as scode.
                String code = getmTradeData(index).get("1036");
                Bundle bundle = new Bundle();
                bundle.putString("scode",code);
                bundle.putInt("mode",1);
                startActivity(MarginCommonScreen2.class, bundle);
            }
            break;
        case 12252:
            if (gotoFlag) {
                final Hashtable<String, String> data = getmTradeData(index);
                ((MarginCommonScreen2) getActivity()).stockCode = data.get("1036");
                ((MarginCommonScreen2) getActivity()).switchPage(0);
            } else {
                super.onRowAction(row, index, titles, datas);
            }
            break;
        // Other categories, and 12252 without gotoFlag, keep the base row action.
        default:
            super.onRowAction(row, index, titles, datas);
            break;
        }
    }
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // The packet is read for every response, but only a reply to tradeRequest is handled here;
        // table query replies are left to the super call.
        ResponsePacket2 responsePacket = (ResponsePacket2) response;
        PacketData pa = responsePacket.packetData;
        if (request == tradeRequest) {
            TradeResult result = TradeResult.parse(pa.data);
            // On success, row 0's field 1208 is shown and the table reloads; on failure field
            // 21009 is shown and nothing reloads.
            if (result.isSuccess()) {
                promptTrade(result.getString(0, "1208"));
                refresh();
            } else {
                promptTrade(result.getString("21009"));
            }
        }
    }
    @Override
    public final void initData() {
        super.initData();
        // This must follow super.initData and relies on configureQuery having set
        // queryConfig.queryType. Otherwise serialNumbers stays null, and onRowsParsed would fail on
        // it in mode 7.
        switch (queryConfig.queryType) {
            case 7:
                serialNumbers = new ArrayList<String>();
                break;
        }
    }

    @Override
    public final void submitSelection() {
        // getCheckedRows receives the serial list built in mode 7; listdata is built separately
        // from getCheckedIndex, in that index order.
        List<String> numbers = serialNumbers;
        List<TableLayoutGroup.RowData> rows = tableLayout.getCheckedRows(numbers);
        List<Integer> listTemp = tableLayout.getCheckedIndex();
        List<Hashtable<String, String>> listdata = new ArrayList<>();
        for (int i = 0; i < listTemp.size(); i++) {
            listdata.add(getmTradeData(listTemp.get(i).intValue()));
        }
        // An empty selection only shows a prompt and leaves the screen open.
        if (rows == null || rows.size() == 0) {
            promptTrade("请选择合约");
        } else {
            // Broker 8626 limits the count only when a 6084 value arrived. For example, a limit of
            // "3" with four rows checked prompts and returns without submitting.
            if (AppUtil.getBrokerId() == 8626 && !TextUtils.isEmpty(maxSelectLimit)) {
                if (listdata.size() > NumberUtils.parseInt(maxSelectLimit)) {
                    promptTrade("选择合约数超过最大限制" + maxSelectLimit + "条，请重新选择");
                    return;
                }
            }
            // The selections travel through static fields on MarginDirectEntrust; the result
            // bundle carries only -1 markers and payIndex.
            MarginDirectEntrust.selectedDataList = listdata;
            MarginDirectEntrust.selectedRows = rows;
            Bundle bundle = new Bundle();
            bundle.putString("total_repayment", "-1");
            bundle.putString("principal_repayment","-1");
            bundle.putString("interest_repayment","-1");
            bundle.putInt("field_payindex",payIndex);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            getActivity().setResult(1,intent);
            getActivity().finish();
        }
    }

    @Override
    public final void onRowsParsed(TradeResult result, String[] fields, int length) {
        // Only mode 7 collects anything; other modes ignore the parsed rows here.
        switch (queryConfig.queryType) {
            case 7:

                fieldNames = fields;
                for (int i = 0; i < length; i++) {
                    // Appends rather than replaces, so each parsed batch adds its 1221 values
                    // after the earlier ones.
                    serialNumbers.add(result.getString(i, "1221"));
                }
                maxSelectLimit = result.getString(0, "6084");
                // Looks for column 1611 for broker 8613 and 1463 for every other broker. For
                // example, fields {1036, 1463} on another broker give payIndex 1, and no match
                // leaves -1.
                String select = AppUtil.getBrokerId() == 8613 ? "1611" : "1463";
                int index = -1;
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].equals(select)) {
                        index = i;
                        break;
                    }
                }
                payIndex = index;
                break;
        }
    }
}
