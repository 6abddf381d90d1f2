/*
 * Shows a structured-fund holdings table with totals and two money fields, and launches buy, sell,
 * subscribe, redeem, split, merge and chart screens from it. When the fragment becomes visible,
 * applyPriceHeader sends request 11104, and handleResponse fills the money fields from the reply
 * and then calls sendTradeRequest(true) to load the table. onRowsParsed reorders the table rows,
 * resets the totals and rebuilds fundRows. getCustomCellText adds up columns 1065 and 1064 into
 * the totals, and filterRows then displays them. A row tap opens a reused popup whose actions
 * depend on the row's 1021 and 6116 fields. fundRows is shared by the popup, the bottom menu and
 * the mother/son filters, which split it on column 6.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.util.NumberUtils;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup.RowData;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.R;




import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

public class StructuredFundMain extends TradeTableBaseFragment implements OnClickListener {
    /**
     * One String[] per table row, with values taken in columnKeys order. onRowsParsed rebuilds it
     * from the reordered result rows, so index i here matches data position i in the table.
     */
    Vector<String[]> fundRows;
    /**
     * Holds the last 11104 request so handleResponse can recognise its reply by identity and
     * ignore other responses.
     */
    private RequestPacket pendingRequest2 = null;
    /**
     * Running sums of fields 1065 and 1064. onRowsParsed resets them, getCustomCellText
     * accumulates them and filterRows displays them.
     */
    protected float totalMarketValue = 0f;
    protected float totalProfit = 0f;
    /**
     * Scroll distance applied to the table when the last row's popup needed room. The dismiss
     * listener scrolls back by this amount and resets it to 0.
     */
    int popupOffset;

    /**
     * Field keys copied into each fundRows entry, by position: 0=1019, 1=6111, 2=6128, 3=1090,
     * 4=1091, 5=1021, 6=6116, 7=1065, 8=1060, 9=1064. The position extras passed to
     * StructuredFundSplitOrMerge and the column-6 filters depend on this order.
     */
    private String[] columnKeys = {"1019", "6111", "6128", "1090", "1091", "1021", "6116", "1065", "1060", "1064"};

    /**
     * Orders fundRows entries by the numeric value of column 3 (field 1090), so "150018" sorts
     * before "150019" because their difference is -1. Used before handing mother and son lists to
     * the split/merge screen.
     */
    public static final Comparator<String[]> fundSortComparator = new Comparator() {
        @Override
        public final int compare(Object a, Object b) {
            String[] arrs = (String[]) a;
            String[] arrs2 = (String[]) b;
            // A null or short row on the left always sorts first. The left side is checked before
            // the right, so two short rows compare as -1.
            if (arrs == null || arrs.length < 2) {
                return -1;
            }
            if (arrs2 == null || arrs2.length < 2) {
                return 1;
            }
            // The double difference is cast to int, so values closer than 1 compare as equal.
            return (int) (NumberUtils.parseDouble(arrs[3]) - NumberUtils.parseDouble(arrs2[3]));
        }
    };
    private TextView canGetMoneyText;
    private TextView canUsedMoneyText;
    private TextView totalBalanceText;
    private TextView totalFundText;

    /**
     * Passed as the "typefund" extra to every TradeCommonStock launch. It is set to true here and
     * not reassigned in this class.
     */
    Boolean isFundAccount = Boolean.valueOf(true);
    /**
     * Created lazily on the first row tap and then reused for every later tap.
     */
    PopupWindow mPopup = null;
    private LinearLayout buyMenu;
    private LinearLayout sellMenu;
    private LinearLayout cancelMenu;
    private LinearLayout queryMenu;
    private LinearLayout mergeMenu;
    private LinearLayout splitMenu;
    private LinearLayout subscribeMenu;
    private LinearLayout redeemMenu;

    @Override
    public final void initViews() {
        // The inflated layout supplies the four money/total text views and the eight bottom menu
        // buttons. This class handles all eight buttons in onClick.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.trade_structured_fund_capital, null);
        setContentView(view);
        this.totalFundText = (TextView) view.findViewById(R.id.total_fund);
        this.totalBalanceText = (TextView) view.findViewById(R.id.total_balance);
        this.canUsedMoneyText = (TextView) view.findViewById(R.id.can_used_money);
        this.canGetMoneyText = (TextView) view.findViewById(R.id.can_get_money);
        buyMenu = (LinearLayout) view.findViewById(R.id.fund_menu_mairu);
        sellMenu = (LinearLayout) view.findViewById(R.id.fund_menu_maichu);
        cancelMenu = (LinearLayout) view.findViewById(R.id.fund_menu_chedan);
        queryMenu = (LinearLayout) view.findViewById(R.id.fund_menu_chaxun);
        mergeMenu = (LinearLayout) view.findViewById(R.id.fund_menu_hebing_structured);
        splitMenu = (LinearLayout) view.findViewById(R.id.fund_menu_chaifen_structured);
        subscribeMenu = (LinearLayout) view.findViewById(R.id.fund_menu_shengou_structured);
        redeemMenu = (LinearLayout) view.findViewById(R.id.fund_menu_shuhui_structured);
        // For this broker id only, two header labels are replaced with fixed texts.
        if (AppUtil.getBrokerId() == 8606) {
            ((TextView) view.findViewById(R.id.value_fund)).setText("市值");
            ((TextView) view.findViewById(R.id.yingkui_fund)).setText("盈亏");
        }
        // All eight menu buttons share this fragment as listener, and onClick tells them apart by
        // view id.
        buyMenu.setOnClickListener(this);
        sellMenu.setOnClickListener(this);
        cancelMenu.setOnClickListener(this);
        queryMenu.setOnClickListener(this);
        mergeMenu.setOnClickListener(this);
        splitMenu.setOnClickListener(this);
        subscribeMenu.setOnClickListener(this);
        redeemMenu.setOnClickListener(this);
        // Created here, so onRowsParsed and the filters need initViews to have run first.
        fundRows = new Vector();
    }

    @Override
    public final TradeResult onCompileEntrust(TradeResult entrustInfo) {
        // Adds fixed entrust fields: 1206, 1277 and 1972 empty, and 2315 set to "0". It returns
        // the same object so calls can be chained.
        entrustInfo.put("1206", "").put("1277", "").put("1972", "").put("2315", "0");
        return entrustInfo;
    }

    @Override
    public final void onRowClicked(final RowData rowData, final int dataPosition, String[] leftItemData, String[] rightItemData) {
        TextView buy;
        TextView sell;
        TextView fc;
        TextView hq;
        ImageView buyIcon;
        ImageView sellIcon;
        ImageView fcIcon;
        ImageView hqIcon;
        LinearLayout buyLayout;
        LinearLayout sellLayout;
        LinearLayout fcLayout;
        LinearLayout hqLayout;
        // On first use the popup is built and sized to one row plus 30 in height. On later taps
        // the child views are recovered from the tags stored on its content view.
        if (mPopup == null) {
            this.mPopup = new PopupWindow(getActivity());
            LinearLayout entrustQuickView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trade_structured_fund_quick_entrust_layout, null);
            buyLayout = (LinearLayout) entrustQuickView.findViewById(R.id.ll_buy);
            sellLayout = (LinearLayout) entrustQuickView.findViewById(R.id.ll_sell);
            fcLayout = (LinearLayout) entrustQuickView.findViewById(R.id.ll_fc);
            hqLayout = (LinearLayout) entrustQuickView.findViewById(R.id.ll_hq);
            buy = (TextView) entrustQuickView.findViewById(R.id.tv_buy);
            sell = (TextView) entrustQuickView.findViewById(R.id.tv_sell);
            fc = (TextView) entrustQuickView.findViewById(R.id.tv_fc);
            hq = (TextView) entrustQuickView.findViewById(R.id.tv_hq);
            buyIcon = (ImageView) entrustQuickView.findViewById(R.id.iv_buy);
            sellIcon = (ImageView) entrustQuickView.findViewById(R.id.iv_sell);
            fcIcon = (ImageView) entrustQuickView.findViewById(R.id.iv_fc);
            hqIcon = (ImageView) entrustQuickView.findViewById(R.id.iv_hq);
            // Each child view is cached as a tag under its own id, so a reused popup can find it
            // without searching the layout again.
            entrustQuickView.setTag(R.id.ll_buy, buyLayout);
            entrustQuickView.setTag(R.id.ll_sell, sellLayout);
            entrustQuickView.setTag(R.id.ll_fc, fcLayout);
            entrustQuickView.setTag(R.id.ll_hq, hqLayout);
            entrustQuickView.setTag(R.id.tv_buy, buy);
            entrustQuickView.setTag(R.id.tv_sell, sell);
            entrustQuickView.setTag(R.id.tv_fc, fc);
            entrustQuickView.setTag(R.id.tv_hq, hq);
            entrustQuickView.setTag(R.id.iv_buy, buyIcon);
            entrustQuickView.setTag(R.id.iv_sell, sellIcon);
            entrustQuickView.setTag(R.id.iv_fc, fcIcon);
            entrustQuickView.setTag(R.id.iv_hq, hqIcon);
            this.mPopup.setContentView(entrustQuickView);
            // A background drawable together with outside-touchable and focusable lets a touch
            // outside the popup dismiss it.
            this.mPopup.setBackgroundDrawable(new BitmapDrawable());
            this.mPopup.setWidth(tableLayout.getWidth());
            this.mPopup.setHeight(tableLayout.getContentHeight() + 30);
            this.mPopup.setOutsideTouchable(true);
            this.mPopup.setFocusable(true);
            // Undoes the extra scroll made for the last row, then redraws the table. popupOffset
            // is zeroed so a later dismiss does not scroll again.
            this.mPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public final void onDismiss() {
                    if (popupOffset != 0) {
                        tableLayout.scrollBy(0, -popupOffset);
                        popupOffset = 0;
                    }
                    tableLayout.invalidate();
                }
            });
        } else {
            // Reuse path: the twelve views come back from the tags set when the popup was first
            // built.
            LinearLayout entrustQuickView2 = (LinearLayout) this.mPopup.getContentView();
            buyLayout = (LinearLayout) entrustQuickView2.getTag(R.id.ll_buy);
            sellLayout = (LinearLayout) entrustQuickView2.getTag(R.id.ll_sell);
            fcLayout = (LinearLayout) entrustQuickView2.getTag(R.id.ll_fc);
            hqLayout = (LinearLayout) entrustQuickView2.getTag(R.id.ll_hq);
            buy = (TextView) entrustQuickView2.getTag(R.id.tv_buy);
            sell = (TextView) entrustQuickView2.getTag(R.id.tv_sell);
            fc = (TextView) entrustQuickView2.getTag(R.id.tv_fc);
            hq = (TextView) entrustQuickView2.getTag(R.id.tv_hq);
            buyIcon = (ImageView) entrustQuickView2.getTag(R.id.iv_buy);
            sellIcon = (ImageView) entrustQuickView2.getTag(R.id.iv_sell);
            fcIcon = (ImageView) entrustQuickView2.getTag(R.id.iv_fc);
            hqIcon = (ImageView) entrustQuickView2.getTag(R.id.iv_hq);
        }
        // dataPosition indexes both the raw row map here and fundRows in the listener. This works
        // because onRowsParsed builds fundRows from the already reordered rows.
        final Hashtable<String, String> rowMap = getmTradeData(dataPosition);
        final String type = Functions.nonNull((String) rowMap.get("1021"));
        final String state = Functions.nonNull((String) rowMap.get("6116"));
        // Row with type "2" and state "1": the three buttons become subscribe, redeem and split,
        // and the chart button is hidden. For combinations matched by no branch, the reused views
        // keep the labels from the previous row.
        if (type.equals("2") && state.equals("1")) {
            hqLayout.setVisibility(View.GONE);
            buy.setText("申购");
            buyIcon.setBackgroundResource(R.drawable.fund_gou);
            sell.setText("赎回");
            sellIcon.setBackgroundResource(R.drawable.fund_shu);
            fc.setText("分拆");
            fcIcon.setBackgroundResource(R.drawable.fund_chai);
        } else if (type.equals("3") && state.equals("1")) {
            buy.setText("买入");
            buyIcon.setBackgroundResource(R.drawable.wt_buy);
            sell.setText("卖出");
            sellIcon.setBackgroundResource(R.drawable.wt_sell);
            fc.setText("分拆");
            fcIcon.setBackgroundResource(R.drawable.fund_chai);
            hq.setText("行情");
            hqIcon.setBackgroundResource(R.drawable.wt_hq);
            hqLayout.setVisibility(View.VISIBLE);
        } else if (state.equals("2") || state.equals("3")) {
            buy.setText("买入");
            buyIcon.setBackgroundResource(R.drawable.wt_buy);
            sell.setText("卖出");
            sellIcon.setBackgroundResource(R.drawable.wt_sell);
            fc.setText("合并");
            fcIcon.setBackgroundResource(R.drawable.fund_he);
            hq.setText("行情");
            hqIcon.setBackgroundResource(R.drawable.wt_hq);
            hqLayout.setVisibility(View.VISIBLE);
        }
        // Re-created on every tap so it captures this row's map, type, state and dataPosition. It
        // is then set on all four buttons, replacing the previous row's listener.
        OnClickListener listener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                int vId = v.getId();
                Bundle bundle;
                Vector fundMother;
                Vector fundSon;
                String tName;
                // For type "2" state "1" the buy button opens subscription with field 1090 as the
                // code. For the other matched cases it opens TradeCommonStock in mode 0.
                if (vId == R.id.ll_buy) {
                    bundle = new Bundle();
                    String scode_use = Functions.nonNull((String) rowMap.get("1090"));
                    if (type.equals("2") && state.equals("1")) {
                        bundle.putString("scode", scode_use);
                        bundle.putString("tag", "shengou");
                        startActivity(StructuredFundShengouOrShuhui.class, bundle);
                    } else if (type.equals("3") && state.equals("1") || state.equals("2") || state.equals("3")) {
                        bundle.putString("scode", scode_use);
                        bundle.putInt("type", 0);
                        bundle.putBoolean("typefund", isFundAccount.booleanValue());
                        startActivity(TradeCommonStock.class, bundle);
                    }
                } else if (vId == R.id.ll_sell) {
                    // Mirrors buy: redemption for type "2" state "1", otherwise TradeCommonStock
                    // mode 1 with field 1019 passed as "saccount".
                    bundle = new Bundle();
                    String code = Functions.nonNull((String) rowMap.get("1090"));
                    tName = Functions.nonNull((String) rowMap.get("1019"));
                    if (type.equals("2") && state.equals("1")) {
                        bundle.putString("scode", code);
                        bundle.putString("tag", "shuhui");
                        startActivity(StructuredFundShengouOrShuhui.class, bundle);
                    } else if (type.equals("3") && state.equals("1") || state.equals("2") || state.equals("3")) {
                        bundle.putString("scode", code);
                        bundle.putString("saccount", tName);
                        bundle.putInt("type", 1);
                        bundle.putBoolean("typefund", isFundAccount.booleanValue());
                        startActivity(TradeCommonStock.class, bundle);
                    }
                } else if (vId == R.id.ll_fc) {
                    bundle = new Bundle();
                    if (type.equals("2") && state.equals("1") || type.equals("3") && state.equals("1")) {
                        // Split: both the mother list (column 6 equal to "1") and the son list are
                        // sorted by column 3 and sent along.
                        fundMother = filterMotherFunds(fundRows);
                        Collections.sort(fundMother, fundSortComparator);
                        bundle.putSerializable("fundmother", fundMother);
                        fundSon = filterSonFunds(fundRows);
                        Collections.sort(fundSon, fundSortComparator);
                        bundle.putSerializable("fundson", fundSon);
                        // These positions point into the columnKeys layout: code 3=1090, name
                        // 4=1091, account type 5=1021, mother code 1=6111, mother name 2=6128,
                        // holding 8=1060, account code 0=1019.
                        bundle.putInt("codePos", 3);
                        bundle.putInt("codeNamePos", 4);
                        bundle.putInt("accountTypePos", 5);
                        bundle.putInt("motherCodePos", 1);
                        bundle.putInt("motherNamePos", 2);
                        bundle.putInt("havePos", 8);
                        bundle.putInt("accountCodePos", 0);
                        // Preselects the tapped row's column 1 (field 6111) as the mother fund on
                        // the split/merge screen.
                        bundle.putString("scodeMother", ((String[]) fundRows.get(dataPosition))[1]);
                        bundle.putString("tag", "chaifen");
                        startActivity(StructuredFundSplitOrMerge.class, bundle);
                    } else if (state.equals("2") || state.equals("3")) {
                        fundSon = filterSonFunds(fundRows);
                        Collections.sort(fundSon, fundSortComparator);
                        bundle.putSerializable("fundson", fundSon);
                        bundle.putInt("codePos", 3);
                        bundle.putInt("codeNamePos", 4);
                        bundle.putInt("accountTypePos", 5);
                        bundle.putInt("motherCodePos", 1);
                        bundle.putInt("motherNamePos", 2);
                        bundle.putInt("havePos", 8);
                        bundle.putInt("accountCodePos", 0);
                        bundle.putString("scodeMother", ((String[]) fundRows.get(dataPosition))[1]);
                        bundle.putString("tag", "hebing");
                        startActivity(StructuredFundSplitOrMerge.class, bundle);
                    }
                } else if (vId == R.id.ll_hq) {
                    bundle = new Bundle();
                    AppState.getInstance().chartStocks.clear();
                    // The chart title comes from column 4 (field 1091) of the fundRows entry at
                    // this position.
                    tName = ((String[]) fundRows.get(dataPosition))[4];
                    String code2 = Functions.nonNull((String) rowMap.get("1090"));
                    // The market prefix is chosen from type: "3" gives "SH" and "2" gives "SZ".
                    // Any other type leaves the bare code.
                    if (type.equals("3")) {
                        code2 = "SH" + code2;
                    } else if (type.equals("2")) {
                        code2 = "SZ" + code2;
                    }
                    // The chart list is cleared and this single stock becomes current at position
                    // 0 before the chart screen opens.
                    StockVo vo = new StockVo(tName, code2, 1, false);
                    AppState.getInstance().setCurrentStock(vo);
                    AppState.getInstance().chartPosition = 0;
                    bundle.putParcelable("stock_vo", vo);
                    startActivity(StockChartScreen.class, bundle);
                }
                // Every button tap closes the popup, which also runs the dismiss listener's
                // scroll-back.
                if (mPopup != null) {
                    mPopup.dismiss();
                }
            }
        };
        buyLayout.setOnClickListener(listener);
        sellLayout.setOnClickListener(listener);
        fcLayout.setOnClickListener(listener);
        hqLayout.setOnClickListener(listener);
        // Distance from the tapped row's bottom edge to the table's bottom. For example, height
        // 1000, header 100, row height 80, position 10 and scroll 0 give 900 - 880 = 20.
        int popupYpos = (tableLayout.getHeight() - tableLayout.getHeaderHeight()) - ((tableLayout.getContentHeight() * (dataPosition + 1)) + tableLayout.getScrllY());
        // Less than one row of space below: the table scrolls up by the shortfall (20 - 80 = -60
        // in the example), and the popup is then placed one row height up.
        if (popupYpos < tableLayout.getContentHeight()) {
            // Only the last row records the shift, so dismissing the popup scrolls it back.
            // Earlier rows stay scrolled.
            if (dataPosition == tableLayout.getDataModel().size() - 1) {
                popupOffset = popupYpos - tableLayout.getContentHeight();
            }
            tableLayout.scrollBy(0, popupYpos - tableLayout.getContentHeight());
            tableLayout.invalidate();
            popupYpos = tableLayout.getContentHeight();
        }
        // Anchored under the table and raised by popupYpos + 30, so the popup's top sits 30 above
        // the tapped row's bottom edge.
        this.mPopup.showAsDropDown(tableLayout, 0, -popupYpos - 30);
    }

    @Override
    public final void onVisibleLoad() {
        // Each time the fragment becomes visible, the money request is sent again, and its reply
        // in turn reloads the table.
        applyPriceHeader();
    }

    public final void applyPriceHeader() {
        // Without a trade login nothing is sent, so neither the money fields nor the table are
        // refreshed by this path.
        if (TradeHelper.isLoggedIn()) {
            TradeResult entrustMenu2 = TradeHelper.newRequest("11104").put("1028", "0").put("1234", "0");
            PacketData[] packetArr = new PacketData[]{new PacketData(entrustMenu2.build())};
            // Stored before sending so handleResponse can match the reply against it.
            this.pendingRequest2 = new RequestPacket(packetArr);
            registRequestListener(this.pendingRequest2);
            sendRequest(this.pendingRequest2, true);
        }
    }

    @Override
    public void handleResponse(Request aRequest, Response aResponse) {
        super.handleResponse(aRequest, aResponse);
        // Cast without a check, so every response reaching this fragment is expected to be a
        // ResponsePacket2.
        PacketData pData = ((ResponsePacket2) aResponse).packetData;
        // Only a valid reply to the 11104 request is handled here. Other replies are left to the
        // super call above.
        if (pData != null && aRequest == this.pendingRequest2 && PacketData.isValid(pData, getActivity())) {
            TradeResult tr = TradeResult.parse(pData.data);
            // The table request is sent once the money reply is parsed, whether or not that reply
            // reports success.
            sendTradeRequest(true);
            if (tr.isSuccess()) {
                int count = tr.getRowCount();
                if (count > 0) {
                    // Use the row flagged with 1415 = "1", or the first row when none is flagged
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        String t = tr.getString(i, "1415");
                        if (t != null && t.equals("1")) {
                            index = i;
                            break;
                        }
                    }
                    // Fields 1078 and 1079 of the chosen row fill canUsedMoneyText and
                    // canGetMoneyText, and a missing value shows as empty text.
                    String text1 = tr.getString(index, "1078");
                    String text2 = tr.getString(index, "1079");
                    TextView textView = this.canUsedMoneyText;
                    if (text1 == null) {
                        text1 = "";
                    }
                    textView.setText(text1);
                    textView = this.canGetMoneyText;
                    if (text2 == null) {
                        text2 = "";
                    }
                    textView.setText(text2);
                    return;
                }
                return;
            }
            // On failure the message from field 21009 is shown as a short toast centered on
            // screen. Zero rows on success show nothing.
            Toast t2 = Toast.makeText(getActivity(), tr.getString("21009"), Toast.LENGTH_SHORT);
            t2.setGravity(Gravity.CENTER, 0, 0);
            t2.show();
        }
    }

    @Override
    public final void onRowsParsed(TradeResult tradeResult, String[] itemKeys, int resultCount) {
        // Totals start at zero for each parse, because getCustomCellText adds to them cell by cell
        // afterwards.
        this.totalMarketValue = 0.0f;
        this.totalProfit = 0.0f;
        // This list is backed by tradeResult.rows, so the swaps below reorder that array in place.
        List<Hashtable<String, String>> results = Arrays.asList(tradeResult.rows);
        // Order rows by field 6111 descending, then by field 6116 ascending
        for (int i = 0; i < results.size() - 1; i++) {
            for (int j = i + 1; j < results.size(); j++) {
                // The four values are re-read on every pass because the swaps change which row
                // sits at i.
                String zjzh_i = Functions.nonNull((String) ((Hashtable) results.get(i)).get("6111"));
                String sbsj_i = Functions.nonNull((String) ((Hashtable) results.get(i)).get("6116"));
                String zjzh_j = Functions.nonNull((String) ((Hashtable) results.get(j)).get("6111"));
                String sbsj_j = Functions.nonNull((String) ((Hashtable) results.get(j)).get("6116"));
                // A pair is only compared when both 6111 values are non-empty, so rows with an
                // empty 6111 are never moved by this pass.
                if (!zjzh_i.equals("") && !zjzh_j.equals("")) {
                    // Example: rows (6111=5, 6116=2) at i and (6111=5, 6116=1) at j are swapped
                    // because 1 - 2 < 0. A j row with a larger 6111 is always moved up to i.
                    if (NumberUtils.parseDouble(zjzh_j) - Double.valueOf(zjzh_i).doubleValue() == 0.0d) {
                        if (NumberUtils.parseDouble(sbsj_j) - Double.valueOf(sbsj_i).doubleValue() < 0.0d) {
                            Hashtable<String, String> h = (Hashtable) results.get(i);
                            results.set(i, results.get(j));
                            results.set(j, h);
                        }
                    } else if (NumberUtils.parseDouble(zjzh_j) - Double.valueOf(zjzh_i).doubleValue() > 0.0d) {
                        Hashtable<String, String> h2 = (Hashtable) results.get(i);
                        results.set(i, results.get(j));
                        results.set(j, h2);
                    }
                }
            }
        }
        // Group rows by field 6111 and order the groups by the sum of their 1065 values
        List<Hashtable<String, String>> list = null;
        if (results != null) {
            // Gets one slot per row, because in the worst case every row has a different 6111
            // value.
            String[] accountNameArr = new String[results.size()];
            Map<String, Double> sumMap = new HashMap<>();
            int subNumber = 0;
            // After the sort, rows sharing a 6111 value are adjacent, so each change between
            // neighbours starts a new group. For 5,5,2 the array holds "5","2" and subNumber is 1.
            accountNameArr[0] = Functions.nonNull((String) ((Hashtable) results.get(0)).get("6111"));
            for (int i = 0; i < results.size(); i++) {
                if (i < results.size() - 1 && !Functions.nonNull((String) ((Hashtable) results.get(i)).get("6111")).equals(Functions.nonNull((String) ((Hashtable) results.get(i + 1)).get("6111")))) {
                    subNumber++;
                    accountNameArr[subNumber] = Functions.nonNull((String) ((Hashtable) results.get(i + 1)).get("6111"));
                }
            }
            // Sums field 1065 for each group, counting an empty value as 0. Groups "5" with
            // 100+200 and "2" with 500 give 300 and 500.
            for (int y = 0; y < subNumber + 1; y++) {
                double money = 0.0d;
                for (int j = 0; j < results.size(); j++) {
                    if (accountNameArr[y].equals(Functions.nonNull((String) ((Hashtable) results.get(j)).get("6111")))) {
                        String marketValue = Functions.nonNull((String) ((Hashtable) results.get(j)).get("1065"));
                        money += Double.parseDouble(TextUtils.isEmpty(marketValue) ? "0" : marketValue);
                    }
                }
                sumMap.put(accountNameArr[y], Double.valueOf(money));
            }
            // Copying the map into a list lets the groups be ordered by sum.
            List<Entry<String, Double>> infoIds = new ArrayList(sumMap.entrySet());
            // Descending by sum, with the difference cast to int, so the example puts group "2"
            // (500) before group "5" (300).
            Collections.sort(infoIds, new Comparator<Entry<String, Double>>() {
                @Override
                public int compare(Entry<String, Double> arg0, Entry<String, Double> arg1) {
                    return (int) (((Double) arg1.getValue()).doubleValue() - ((Double) arg0.getValue()).doubleValue());
                }
            });
            // Rebuilt by appending every row of each group in sum order. Within a group, rows keep
            // their order from the first pass.
            list = new ArrayList();
            int x = 0;
            while (x < infoIds.size()) {
                String id = (String) ((Entry) infoIds.get(x)).getKey();
                for (int y2 = 0; y2 < results.size(); y2++) {
                    if (id.equals(Functions.nonNull((String) ((Hashtable) results.get(y2)).get("6111")))) {
                        list.add(results.get(y2));
                    } else if (y2 == results.size() - 1) {
                        break;
                    }
                }
                x++;
            }
        }
        int size = list.size();
        Hashtable[] tables = new Hashtable[size];
        for (int i2 = 0; i2 < list.size(); i2++) {
            tables[i2] = (Hashtable) list.get(i2);
        }
        // The result now holds the reordered rows, and the table and getRowColor read positions
        // against this order.
        tradeResult.rows = tables;
        fundRows.removeAllElements();
        // Only the first resultCount rows are copied into fundRows.
        for (int i3 = 0; i3 < resultCount; i3++) {
            String[] item = new String[columnKeys.length];
            for (int j2 = 0; j2 < columnKeys.length; j2++) {
                // A missing field makes trim fail, and the caught exception stores "-" instead.
                try {
                    item[j2] = tradeResult.getString(i3, columnKeys[j2]).trim();
                } catch (Exception e) {
                    item[j2] = "-";
                }
            }
            fundRows.add(item);
        }
    }

    @Override
    public final String getCustomCellText(String key, String originText) {
        float amount;
        // Adds each 1065 and 1064 cell into the totals, counting empty text as 0, as the table
        // asks for cell text.
        if ("1065".equals(key)) {
            String str = originText;
            if (TextUtils.isEmpty(originText)) {
                str = "0";
            }
            amount = Float.parseFloat(str);
            this.totalMarketValue += amount;
        } else if ("1064".equals(key)) {
            String str2 = originText;
            if (TextUtils.isEmpty(originText)) {
                str2 = "0";
            }
            amount = Float.parseFloat(str2);
            this.totalProfit += amount;
        }
        // Returns null for every key, including the two that are summed.
        return null;
    }

    @Override
    public final List<RowData> filterRows(List<RowData> rows, TradeResult tradeResult) {
        // The ".##" pattern rounds to at most two decimals, so 1234.567 shows as "1234.57" and
        // 12.5 as "12.5". The totals shown are whatever getCustomCellText has added since
        // onRowsParsed reset them.
        DecimalFormat decimalFormat = new DecimalFormat(".##");
        this.totalFundText.setText(String.valueOf(decimalFormat.format((double) this.totalMarketValue)));
        this.totalBalanceText.setText(String.valueOf(decimalFormat.format((double) this.totalProfit)));
        return super.filterRows(rows, tradeResult);
    }

    @Override
    public final int getRowColor(TradeResult tradeResult, int dataPosition) {
        // The row colour follows the sign of field 1064, with empty treated as 0.
        String sValue = tradeResult.getString(dataPosition, "1064");
        if (TextUtils.isEmpty(sValue)) {
            sValue = "0";
        }
        double value = Double.parseDouble(sValue);
        // -16777216 is opaque black (0xFF000000) for zero, and -65536 is opaque red (0xFFFF0000)
        // for positive values. Negative values use the bule_color resource.
        if (value == 0.0d) {
            return -16777216;
        }
        if (value > 0.0d) {
            return -65536;
        }
        return getResources().getColor(R.color.bule_color);
    }

    /**
     * Bottom menu actions. Type 0, 1, 2 and 4 select the mode of TradeCommonStock. The
     * split and merge menus pass no scodeMother, unlike the row popup.
     */
    @Override
    public void onClick(View arg0) {
        // Every menu action starts its screen with startActivityForResult and request code 0.
        Intent intent = new Intent();
        Bundle ab = new Bundle();
        int vId = arg0.getId();
        if (vId == R.id.fund_menu_mairu) {
            ab.putInt("type", 0);
            ab.putBoolean("typefund", this.isFundAccount.booleanValue());
            intent.setClass(getActivity(), TradeCommonStock.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_maichu) {
            ab.putInt("type", 1);
            ab.putBoolean("typefund", this.isFundAccount.booleanValue());
            intent.setClass(getActivity(), TradeCommonStock.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_chedan) {
            ab.putInt("type", 2);
            ab.putBoolean("typefund", this.isFundAccount.booleanValue());
            intent.setClass(getActivity(), TradeCommonStock.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_chaxun) {
            ab.putInt("type", 4);
            ab.putBoolean("typefund", this.isFundAccount.booleanValue());
            intent.setClass(getActivity(), TradeCommonStock.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_hebing_structured) {
            // The merge menu sends only the son list, sorted by column 3, with the same position
            // extras as the row popup.
            Vector fundson = filterSonFunds(fundRows);
            Collections.sort(fundson, fundSortComparator);
            ab.putSerializable("fundson", fundson);
            ab.putInt("codePos", 3);
            ab.putInt("codeNamePos", 4);
            ab.putInt("accountTypePos", 5);
            ab.putInt("motherCodePos", 1);
            ab.putInt("motherNamePos", 2);
            ab.putInt("havePos", 8);
            ab.putInt("accountCodePos", 0);
            ab.putString("tag", "hebing");
            intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_chaifen_structured) {
            // The split menu sends both lists, each sorted by column 3.
            Vector fundmother = filterMotherFunds(fundRows);
            Collections.sort(fundmother, fundSortComparator);
            ab.putSerializable("fundmother", fundmother);
            Vector fundson2 = filterSonFunds(fundRows);
            Collections.sort(fundson2, fundSortComparator);
            ab.putSerializable("fundson", fundson2);
            ab.putInt("codePos", 3);
            ab.putInt("codeNamePos", 4);
            ab.putInt("accountTypePos", 5);
            ab.putInt("motherCodePos", 1);
            ab.putInt("motherNamePos", 2);
            ab.putInt("havePos", 8);
            ab.putInt("accountCodePos", 0);
            ab.putString("tag", "chaifen");
            intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_shengou_structured) {
            // Subscribe opens StructuredFundEntrustTabMain with an empty bundle.
            intent.setClass(getActivity(), StructuredFundEntrustTabMain.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        } else if (vId == R.id.fund_menu_shuhui_structured) {
            ab.putString("tag", "shuhui");
            intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
            intent.putExtras(ab);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Keeps rows whose column 6 (field 6116) is not "1", in their original order, and returns a
     * new Vector. Every row lands in exactly one of this list and filterMotherFunds's.
     */
    public static Vector<String[]> filterSonFunds(Vector<String[]> funds) {
        Vector<String[]> sonFund = new Vector();
        for (int i = 0; i < funds.size(); i++) {
            if (!((String[]) funds.get(i))[6].equals("1")) {
                sonFund.add((String[]) funds.get(i));
            }
        }
        return sonFund;
    }

    /**
     * Keeps rows whose column 6 (field 6116) equals "1". These are the rows the popup treats as
     * state "1".
     */
    public static Vector<String[]> filterMotherFunds(Vector<String[]> funds) {
        Vector<String[]> motherFund = new Vector();
        for (int i = 0; i < funds.size(); i++) {
            if (((String[]) funds.get(i))[6].equals("1")) {
                motherFund.add((String[]) funds.get(i));
            }
        }
        return motherFund;
    }
}
