/*
 * Lists fund companies for the logged-in user and opens FundOpenForm for the company that is
 * tapped. init picks one of two list queries (function 11924 or 12898) according to
 * AppUtil.useAltCompanyQuery. handleResponse turns the reply into numbered names for a fresh
 * MenuAdapter, filtering rows by broker id or by an intent flag. Item clicks read rows back
 * through getmTradeData, which depends on refreshDataHolder having stored the same filtered
 * result. When FundOpenForm finishes with RESULT_OK, the list is cleared and queried again.
 * Network errors and timeouts raise a toast only while this is the current activity.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class FundCompanyTable extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    public boolean autoRefresh = true;
    /**
     * Field ids read for each list column; columnKeys supplies only the column count, so with one
     * entry each row shows field 1089 alone.
     */
    String[] columnFieldIds = {"1089"};
    String[] columnKeys = {""};
    private ImageView emptyView;
    private DzhHeader header;
    private MenuAdapter adapter;
    private ListView listView;
    private String[] regionNames;
    /**
     * The two request fields let handleResponse route a reply by identity to the primary or the
     * alternative query branch.
     */
    private RequestPacket regionListRequest;
    private RequestPacket regionListRequestAlt;
    /**
     * Read from the "str6225" extra and passed on to FundOpenForm only when non-empty; it stays
     * null when the intent has no extras.
     */
    private String sourceTag;
    /**
     * Added to every displayed row number and passed to refreshDataHolder; the shown code never
     * changes it from 0.
     */
    protected int startIndex = 0;
    /**
     * Overwritten with field 1289 from each non-empty list reply.
     */
    protected int recordCount = 0;

    @Override
    public void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.trade_regiontable);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.sourceTag = bundle.getString("str6225", "");
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        this.listView = (ListView) findViewById(R.id.RegionTable_ListView);
        this.emptyView = (ImageView) findViewById(R.id.img_nothing);
        // The list starts with an empty adapter and stays empty until a reply arrives.
        this.regionNames = new String[0];
        this.adapter = new MenuAdapter(this, this.regionNames);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Position i indexes the filtered rows, because refreshDataHolder received the
                // result after filtering.
                Hashtable<String, String> item = FundCompanyTable.this.getmTradeData(i);
                Bundle bundle = new Bundle();
                bundle.putString("", Functions.nonNull(item.get("1115")));
                // "cname" gets the raw 1089 value, without the row-number prefix the list adds.
                bundle.putString("cname", Functions.nonNull(item.get("1089")));
                if (!TextUtils.isEmpty(FundCompanyTable.this.sourceTag)) {
                    bundle.putString("str6225", FundCompanyTable.this.sourceTag);
                }
                Intent intent = new Intent(FundCompanyTable.this, FundOpenForm.class);
                intent.putExtras(bundle);
                // Request code 0; onActivityResult reacts only to the result code and ignores this
                // value.
                FundCompanyTable.this.startActivityForResult(intent, 0);
            }
        });
        // This check is repeated in onActivityResult, so a reload always uses the same query as
        // the first load.
        if (AppUtil.useAltCompanyQuery()) {
            requestRegionListAlt();
        } else {
            requestRegionList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The old names are dropped before the new query is sent, so
        // stale companies are not shown while it is in flight.
        if (resultCode == -1) {
            this.regionNames = new String[0];
            this.adapter = new MenuAdapter(this, this.regionNames);
            this.listView.setAdapter(this.adapter);
            this.emptyView.setVisibility(View.GONE);
            if (AppUtil.useAltCompanyQuery()) {
                requestRegionListAlt();
            } else {
                requestRegionList();
            }
        }
    }

    private void requestRegionList() {
        // Nothing is sent when not logged in, so the list stays empty and the empty image is not
        // shown either.
        if (TradeHelper.isLoggedIn()) {
            TradeResult builder = TradeHelper.newRequest("11924").put("1011", "");
            // For broker 8651, field 1011 is put a second time with "0", and fields 1206 and 1277
            // are added.
            if (AppUtil.getBrokerId() == 8651) {
                builder.put("1011", "0").put("1206", "0").put("1277", "");
            }
            PacketData[] packetDataArr = new PacketData[1];
            packetDataArr[0] = new PacketData(builder.build());
            this.regionListRequest = new RequestPacket(packetDataArr);
            registRequestListener(this.regionListRequest);
            sendRequest(this.regionListRequest, true);
        }
    }

    private void requestRegionListAlt() {
        if (TradeHelper.isLoggedIn()) {
            // The alternative query always sends the same fixed values and has no broker-specific
            // extras.
            TradeResult builder = TradeHelper.newRequest("12898").put("1011", "1").put("2315", "2");
            PacketData[] packetDataArr = new PacketData[1];
            packetDataArr[0] = new PacketData(builder.build());
            this.regionListRequestAlt = new RequestPacket(packetDataArr);
            registRequestListener(this.regionListRequestAlt);
            sendRequest(this.regionListRequestAlt, true);
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData packet = ((ResponsePacket2) response).packetData;
        // A null packet only raises a toast; the list is left as it was.
        if (packet == null) {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (request == this.regionListRequest) {
            TradeResult result = TradeResult.parse(packet.data);
            if (!result.isSuccess()) {
                // A failed reply shows its field 21009 text as a toast, and the list is left as it
                // was.
                Toast toast = Toast.makeText(this, result.getString("21009") + "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // For brokers 8654 and 8651, only rows whose field 1944 is "0" are kept.
                if (AppUtil.getBrokerId() == 8654 || AppUtil.getBrokerId() == 8651) {
                    result = filterByStatus(result);
                }
                // The trade-code filter applies only when the intent carries a true boolean extra,
                // and only in this primary-query branch.
                if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("", false)) {
                    result = filterByTradeCode(result);
                }
                int infoRowCount = result.getRowCount();
                int[][] colors = (int[][]) Array.newInstance(int.class, infoRowCount, this.columnKeys.length);
                String[] names = new String[infoRowCount];
                // With zero rows, names stays a zero-length array and the empty image is shown
                // below.
                if (infoRowCount > 0) {
                    this.recordCount = result.getInt("1289");
                    String[][] valueList = (String[][]) Array.newInstance(String.class, infoRowCount, this.columnKeys.length);
                    for (int row = 0; row < infoRowCount; row++) {
                        for (int col = 0; col < this.columnKeys.length; col++) {
                            valueList[row][col] = result.getString(row, this.columnFieldIds[col]);
                            // A missing field is shown as "--" rather than null.
                            if (valueList[row][col] == null) {
                                valueList[row][col] = "--";
                            }
                        }
                    }
                    // Must run before any click, because getmTradeData in the click listener reads
                    // the rows stored here.
                    refreshDataHolder(result, this.startIndex);
                    for (int row2 = 0; row2 < infoRowCount; row2++) {
                        colors[row2][0] = TradeHelper.getColumnColor(0);
                        for (int col2 = 1; col2 < this.columnKeys.length; col2++) {
                            colors[row2][col2] = TradeHelper.getColumnColor(col2);
                        }
                        // Rows are numbered from startIndex + 1; with startIndex 0, the third row
                        // gets 3 in front of its company name.
                        valueList[row2][0] = (this.startIndex + row2 + 1) + "" + valueList[row2][0];
                        names[row2] = valueList[row2][0];
                    }
                }
                this.regionNames = names;
                if (this.regionNames.length != 0) {
                    this.adapter = new MenuAdapter(this, this.regionNames);
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    this.regionNames = new String[0];
                    this.adapter = new MenuAdapter(this, this.regionNames);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                // A new adapter is set on every reply instead of updating the old one.
                this.listView.setAdapter(this.adapter);
            }
        } else if (request == this.regionListRequestAlt) {
            // Same handling as the primary branch, except that the trade-code filter is never
            // applied here.
            TradeResult result = TradeResult.parse(packet.data);
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(this, result.getString("21009") + "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                if (AppUtil.getBrokerId() == 8654 || AppUtil.getBrokerId() == 8651) {
                    result = filterByStatus(result);
                }
                int infoRowCount = result.getRowCount();
                int[][] colors = (int[][]) Array.newInstance(int.class, infoRowCount, this.columnKeys.length);
                String[] names = new String[infoRowCount];
                if (infoRowCount > 0) {
                    this.recordCount = result.getInt("1289");
                    String[][] valueList = (String[][]) Array.newInstance(String.class, infoRowCount, this.columnKeys.length);
                    for (int row = 0; row < infoRowCount; row++) {
                        for (int col = 0; col < this.columnKeys.length; col++) {
                            valueList[row][col] = result.getString(row, this.columnFieldIds[col]);
                            if (valueList[row][col] == null) {
                                valueList[row][col] = "--";
                            }
                        }
                    }
                    refreshDataHolder(result, this.startIndex);
                    for (int row2 = 0; row2 < infoRowCount; row2++) {
                        colors[row2][0] = TradeHelper.getColumnColor(0);
                        for (int col2 = 1; col2 < this.columnKeys.length; col2++) {
                            colors[row2][col2] = TradeHelper.getColumnColor(col2);
                        }
                        valueList[row2][0] = (this.startIndex + row2 + 1) + "" + valueList[row2][0];
                        names[row2] = valueList[row2][0];
                    }
                }
                this.regionNames = names;
                if (this.regionNames.length != 0) {
                    this.adapter = new MenuAdapter(this, this.regionNames);
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    this.regionNames = new String[0];
                    this.adapter = new MenuAdapter(this, this.regionNames);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                this.listView.setAdapter(this.adapter);
            }
        }
    }

    // Keeps only rows whose field 1944 is "0"
    private static TradeResult filterByStatus(TradeResult result) {
        // A null result passes through, and a result without rows is returned unchanged.
        if (result == null) {
            return null;
        }
        if (result.rows == null) {
            return result;
        }
        // Arrays.asList is fixed-size and would reject remove, so the rows are copied into an
        // ArrayList first.
        List<Hashtable> mData = Arrays.asList(result.rows);
        List<Hashtable> mDataTemp = new ArrayList<>();
        mDataTemp.addAll(mData);
        if (mDataTemp.size() > 0) {
            // Walking backwards means a removal does not shift the indexes still to be visited.
            for (int i = mDataTemp.size() - 1; i >= 0; i--) {
                if (!((String) mDataTemp.get(i).get("1944")).equals("0")) {
                    mDataTemp.remove(i);
                }
            }
        }
        // When no row survives, rows becomes null rather than an empty array.
        if (mDataTemp.size() > 0) {
            Hashtable[] hashtables = new Hashtable[mDataTemp.size()];
            for (int i2 = mDataTemp.size() - 1; i2 >= 0; i2--) {
                hashtables[i2] = mDataTemp.get(i2);
            }
            // The passed result is changed in place and also returned.
            result.rows = hashtables;
        } else {
            result.rows = null;
        }
        return result;
    }

    // Keeps rows whose field 1115 is missing or "98"
    private static TradeResult filterByTradeCode(TradeResult result) {
        if (result == null) {
            return null;
        }
        if (result.rows == null) {
            return result;
        }
        List<Hashtable> mData = Arrays.asList(result.rows);
        List<Hashtable> mDataTemp = new ArrayList<>();
        mDataTemp.addAll(mData);
        if (mDataTemp.size() > 0) {
            for (int i = mDataTemp.size() - 1; i >= 0; i--) {
                // A row without field 1115 is kept; for values "98", "01" and missing, the first
                // and third rows survive.
                String fundType = (String) mDataTemp.get(i).get("1115");
                if (!(fundType == null || fundType.equals("98"))) {
                    mDataTemp.remove(i);
                }
            }
        }
        if (mDataTemp.size() > 0) {
            Hashtable[] hashtables = new Hashtable[mDataTemp.size()];
            for (int i2 = mDataTemp.size() - 1; i2 >= 0; i2--) {
                hashtables[i2] = mDataTemp.get(i2);
            }
            result.rows = hashtables;
        } else {
            result.rows = null;
        }
        return result;
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        // Only the activity the user is looking at shows the error toast; a screen in the
        // background stays silent.
        if (this == AppState.getInstance().currentActivity) {
            showToast(9);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (this == AppState.getInstance().currentActivity) {
            showToast(1);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the header child tagged 0 acts, by closing the screen; false is returned in every
        // case.
        if (((Integer) v.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public void createTitleObj(Context c, DzhHeader.TitleObject to) {
        // The header uses style 40 and routes title events back to this activity.
        to.style = 40;
        to.title = "";
        to.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // Keeps the header instance handed over by DzhHeader, replacing the one found in init.
        this.header = title;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The header is refreshed after the base class applies the new look, so it matches the
        // rest of the screen.
        this.header.refreshLookFace();
    }
}
