/*
 * Shows a seven-column table for the fund whose code arrives in the fragment arguments. A resume,
 * a pull-down, a load-more or a refresh while visible sends one 2314 request. handleResponse turns
 * each five-int row of the reply into the table and replaces all earlier rows. The header given
 * through getTitle only has its refresh indicator started by requestData and stopped after every
 * reply, network error and timeout.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class FundStructFragment extends BaseFragment implements DzhHeader.TitleListener {
    /**
     * Loaded in onCreateView, and its length sizes each row's arrays. fund_table_header_5 must
     * have at least seven entries, or writing index 6 throws and parsing ends in the catch.
     */
    private String[] headerTitles = null;
    private DzhHeader header;
    protected String stockCode;
    protected String stockName;
    private TableLayoutGroup tableGroup;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Reads the arguments that FundScreen.showFragment sets before committing; they must exist
        // before onCreate.
        stockCode = arg.getString("code");
        stockName = arg.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the same layout and table id as the share tab; only the header strings and the
        // request differ.
        rootView = inflater.inflate(R.layout.fundshare_layout, null);
        tableGroup = (TableLayoutGroup) rootView.findViewById(R.id.fundshare_table);
        headerTitles = getResources().getStringArray(R.array.fund_table_header_5);
        tableGroup.setContinuousLoading(false);
        tableGroup.setPullDownLoading(true);
        tableGroup.setHeaderColumn(headerTitles);
        tableGroup.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            @Override
            public final void onLoadMore(int direction) {
                // Pull-down and load-more both resend the full request and end loading right away,
                // before any reply arrives.
                FundStructFragment.this.requestData();
                FundStructFragment.this.tableGroup.finishLoading();
            }

            @Override
            public final void onRefresh() {
                FundStructFragment.this.requestData();
                FundStructFragment.this.tableGroup.finishLoading();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * Registers the listener before sending, so the 2314 reply reaches handleResponse.
     */
    private void requestData() {
        RequestPacket2 request = new RequestPacket2(2314);
        request.writeString(stockCode);
        BatchRequest batch = new BatchRequest(request);
        registRequestListener(batch);
        sendRequest(batch);
        if (header != null) {
            header.startRefresh();
            header.startRefresh();
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The reply is a row count followed by five ints per row. Columns 0 to 3 show the first
        // four ints as text and column 5 shows the fifth. Columns 4 and 6 each give col4 or col5
        // as a share of their sum. For example, col4 = 30 and col5 = 70 call formatRatio(30, 100)
        // and formatRatio(70, 100).
        int i = 0;
        try {
            ResponsePacket response2 = (ResponsePacket) response;
            if (response2 != null) {
                ResponsePacket.ResponseBody body = response2.body;
                if (body != null && body.type == 2314) {
                    PacketReader reader = new PacketReader(body.data);
                    int count = reader.readShort();
                    List<TableLayoutGroup.RowData> dataList = new ArrayList<>();
                    // A count of zero or less produces an empty list, which still clears the
                    // table.
                    while (i < count) {
                        String[] values = new String[headerTitles.length];
                        int[] colors = new int[headerTitles.length];
                        TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
                        int col1 = reader.readInt();
                        int col2 = reader.readInt();
                        int col3 = reader.readInt();
                        int col4 = reader.readInt();
                        int col5 = reader.readInt();
                        values[0] = String.valueOf(col1);
                        colors[0] = -1;
                        values[1] = String.valueOf(col2);
                        colors[1] = -1;
                        values[2] = String.valueOf(col3);
                        colors[2] = -1;
                        values[3] = String.valueOf(col4);
                        colors[3] = -1;
                        values[4] = ColorUtils.formatRatio(col4, col4 + col5);
                        colors[4] = -1;
                        values[5] = String.valueOf(col5);
                        colors[5] = -1;
                        values[6] = ColorUtils.formatRatio(col5, col4 + col5);
                        colors[6] = -1;
                        row.values = values;
                        row.colors = colors;
                        dataList.add(row);
                        i++;
                    }
                    // Clearing first keeps stale rows from a previous reply off the screen.
                    tableGroup.clearData();
                    tableGroup.refreshData(dataList, 0);
                    reader.close();
                }
            }
        } catch (Exception e) {
            // a malformed packet is ignored
        } finally {
            // Stops the header's refresh indicator after a parsed reply, a thrown exception or a
            // reply of another type.
            if (header != null) {
                header.stopRefresh();
            }
        }
    }

    @Override
    public void refresh() {
        if (isVisible()) {
            requestData();
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleObject header) {
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (tableGroup != null) {
            tableGroup.changeLookFace(face);
        }
        if (rootView == null) {
            return;
        }
        switch (face) {
            case WHITE:
                rootView.setBackgroundColor(-789513);
                return;
            case BLACK:
                rootView.setBackgroundColor(-15657703);
                return;
            default:
                return;
        }
    }
}
