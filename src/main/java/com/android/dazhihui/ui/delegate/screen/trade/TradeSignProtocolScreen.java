/*
 * Fetches a list of signable permission protocols and shows their names. On init, the screen sends
 * request "12474". When the reply arrives, each row's four fields are stored in protocolRows and
 * the list shows each row's column 2. Tapping a row opens ProtocolDetailScreen with that row's
 * four strings. A header child click with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 签约协议查询列表界面
 */
public class TradeSignProtocolScreen extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {

    /**
     * handleResponse acts only on a reply whose request is this same object.
     */
    RequestPacket request;
    private String title;
    private DzhHeader header;
    ListView listView;

    /**
     * There is one entry per reply row, holding fields "1819", "1925", "1956" and "1021" in that
     * order, each defaulting to "". The array is set only after a successful reply with rows,
     * which is also when the click listener is attached.
     */
    String[][] protocolRows;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_signprotocol);
        title = getString(R.string.TradeRightSet);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setListeners(this, this);

        listView = (ListView) findViewById(R.id.TradeMenu_ListView);

        // The request is sent at the end of init, after listView is bound, so the reply can fill
        // it in.
        TradeResult tradeResult = TradeHelper.newRequest("12474");
        request = new RequestPacket(new PacketData[]{new PacketData(tradeResult.build())});
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData data = ((ResponsePacket2) response).packetData;
        // A reply with no packet data returns silently and shows no prompt.
        if (data == null) {
            return;
        }
        TradeResult tradeResult = TradeResult.parse(data.data);
        if (request == this.request) {
            if (tradeResult.isSuccess()) {
                final int rows = tradeResult.getRowCount();
                if (rows == 0) {
                    // With zero rows, a message is shown and the list keeps no adapter.
                    promptTrade("无相关可用权限", true);
                } else {

                    protocolRows = new String[rows][4];
                    for (int i = 0; i < rows; i++) {
                        protocolRows[i][0] = tradeResult.getString(i, "1819", "");
                        protocolRows[i][1] = tradeResult.getString(i, "1925", "");
                        protocolRows[i][2] = tradeResult.getString(i, "1956", ""); // 协议名称
                        protocolRows[i][3] = tradeResult.getString(i, "1021", "");
                    }

                    final String[] menuItems = new String[protocolRows.length];
                    for (int i = 0; i < protocolRows.length; i++) {
                        menuItems[i] = protocolRows[i][2];
                    }
                    listView.setAdapter(new MenuAdapter(this, menuItems));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String[] sPlit = protocolRows[position];
                            Bundle bundle = new Bundle();
                            // The extra's key is the text of R.string.TradeRightSet, the same
                            // string used as the title. Tapping position 1, for example, passes
                            // protocolRows[1], an array of four strings.
                            bundle.putStringArray(getString(R.string.TradeRightSet), sPlit);
                            startActivity(ProtocolDetailScreen.class, bundle);
                        }
                    });
                }
            } else {
                promptTrade(tradeResult.getString("21009"));
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only tag 0 finishes the activity. Any other tag does nothing, and false is returned in
        // every case.
        int id = (Integer) v.getTag();
        switch (id) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleObject cfg) {
        cfg.style = 40;
        cfg.title = title;
        cfg.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // The stored header is replaced by the one passed in, and changeLookFace later refreshes
        // whichever header is stored at that time.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

}
