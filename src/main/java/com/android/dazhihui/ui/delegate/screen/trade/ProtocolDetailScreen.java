/*
 * Shows the sign state of each entry for one account and lets the user sign or cancel it. init
 * reads type, account, title and signInfo from the intent, then sends query "12476". For type "1",
 * the query also carries the matching functionTable columns, comma-joined. handleResponse copies
 * each result row into accountRows, which ProtocolAdapter reads to draw the list. Each row's
 * button opens a confirm dialog, and its positive button sends "12478" built from that row.
 * queryRequest and signRequest are compared by identity, so only the current request of each kind
 * is handled.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.R;

import java.lang.reflect.Array;

public class ProtocolDetailScreen extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    String account;
    String[][] accountRows;
    ListView listView;
    private RequestPacket queryRequest;
    RequestPacket signRequest;
    String signInfo;
    private String titleText;
    String title;
    String type;

    public void init(Bundle bundle) {
        // The extras key is the text of the TradeRightSet resource. The extras must be present and
        // the array needs at least four items, or init throws before any view is set.
        String[] stringArray = getIntent().getExtras().getStringArray(getString(R.string.TradeRightSet));
        this.type = stringArray[0];
        this.account = stringArray[1];
        this.title = stringArray[2];
        this.signInfo = stringArray[3];
        setContentView(R.layout.protocol_detail_screen);
        this.titleText = getString(R.string.TradeRightSet);
        this.header = (DzhHeader) findViewById(R.id.customHeader);
        this.header.setListeners(this, this);
        this.listView = (ListView) findViewById(R.id.listview_func);
        TradeResult entrust = TradeHelper.newRequest("12476");
        // When type is not "1", both strings stay empty, so fields 1021 and 1019 are sent as empty
        // strings.
        String str = "";
        String str2 = "";
        if (this.type.equals("1")) {
            // collect the entries of the table that are listed in signInfo (all when it is empty)
            for (int i = 0; i < TradeHelper.functionTable.length; i++) {
                String str3 = TradeHelper.functionTable[i][0];
                boolean z = false;
                // A null or empty signInfo keeps every table row; otherwise a row is kept only
                // when its first column equals one comma-separated item exactly.
                if (this.signInfo != null && this.signInfo.length() != 0) {
                    String[] split = this.signInfo.split(",");
                    int i2 = 0;
                    while (true) {
                        if (i2 >= split.length) {
                            break;
                        } else if (split[i2].equals(str3)) {
                            z = true;
                            break;
                        } else {
                            i2++;
                        }
                    }
                } else {
                    z = true;
                }
                if (z) {
                    str = (str + TradeHelper.functionTable[i][0]) + ",";
                    str2 = (str2 + TradeHelper.functionTable[i][1]) + ",";
                }
            }
            // Each kept entry adds a trailing comma, so the last one is cut here. For example,
            // signInfo "X,Z" and first columns X, Y, Z give "X,Z", and the second columns are
            // paired in the same order. If nothing matches, both strings stay "".
            if (str.endsWith(",")) {
                str = str.substring(0, str.length() - 1);
            }
            if (str2.endsWith(",")) {
                str2 = str2.substring(0, str2.length() - 1);
            }
        }
        entrust.put("1925", this.account).put("1021", str).put("1019", str2);
        this.queryRequest = new RequestPacket(new PacketData[]{new PacketData(entrust.build())});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData packetData = ((ResponsePacket2) response).packetData;
        // A null packet is ignored. Otherwise the data is parsed once and used by whichever
        // request matches.
        if (packetData != null) {
            TradeResult from = TradeResult.parse(packetData.data);
            if (request == this.queryRequest) {
                if (!from.isSuccess()) {
                    // A failed reply shows the text of field 21009 and leaves the list as it was.
                    promptTrade(from.getString("21009"), true);
                    return;
                }
                int rowCount = from.getRowCount();
                // With zero rows, no adapter is set and the list stays empty.
                if (rowCount == 0) {
                    promptTrade("无相关可用权限", true);
                    return;
                }
                // Builds a rowCount by 6 string matrix. The adapter uses column 0 as the code, 1
                // as the name source, 3 as the dialog text, 4 as the state flag, and 0, 1, 4 and 5
                // for the sign request.
                this.accountRows = (String[][]) Array.newInstance(String.class, new int[]{rowCount, 6});
                for (int i = 0; i < rowCount; i++) {
                    this.accountRows[i][0] = from.getString(i, "1019");
                    this.accountRows[i][1] = from.getString(i, "1021");
                    this.accountRows[i][2] = from.getString(i, "1043");
                    this.accountRows[i][3] = from.getString(i, "1208");
                    this.accountRows[i][4] = from.getString(i, "1863");
                    this.accountRows[i][5] = from.getString(i, "1925");
                }
                // accountRows is filled before the adapter is set, so getCount never sees null
                // from this path.
                this.listView.setAdapter(new ProtocolAdapter());
                this.listView.setDividerHeight(0);
            } else if (request == this.signRequest) {
                if (!from.isSuccess()) {
                    promptTrade(from.getString("21009"), true);
                } else {
                    // A successful sign or cancel shows field 1208 of the first result row.
                    promptTrade(from.getString(0, "1208"), true);
                }
            }
        }
    }

    public boolean OnChildClick(View view) {
        // Tag 0 is the header's back control. The method returns false in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    public void createTitleObj(Context context, DzhHeader.TitleObject headerConfig) {
        headerConfig.style = 40;
        headerConfig.title = this.titleText;
        headerConfig.listener = this;
    }

    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    /**
     * Exposes accountRows as list rows. getItem and getItemId return fixed values, so callers must
     * index accountRows directly.
     */
    public final class ProtocolAdapter extends BaseAdapter {
        public final Object getItem(int i) {
            return null;
        }

        public final long getItemId(int i) {
            return 0;
        }

        public final int getCount() {
            return ProtocolDetailScreen.this.accountRows.length;
        }

        /**
         * Recycled views keep their ViewHolder in the view tag, so findViewById runs only when a
         * row view is first inflated.
         */
        public final View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = ProtocolDetailScreen.this.getLayoutInflater().inflate(R.layout.protocol_detail_item_layout, (ViewGroup) null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.account_name);
                viewHolder.codeView = (TextView) view.findViewById(R.id.account_code);
                viewHolder.stateView = (TextView) view.findViewById(R.id.state);
                viewHolder.signButton = (Button) view.findViewById(R.id.sign_btn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Type "1" shows column 1 through TradeHelper.formatAccount as the name. Other types
            // show a fixed label. Both show column 0 as the code.
            if (ProtocolDetailScreen.this.type.equals("1")) {
                viewHolder.nameView.setText(TradeHelper.formatAccount(ProtocolDetailScreen.this.accountRows[i][1]));
                viewHolder.codeView.setText(ProtocolDetailScreen.this.accountRows[i][0]);
            } else {
                viewHolder.nameView.setText("资金账号");
                viewHolder.codeView.setText(ProtocolDetailScreen.this.accountRows[i][0]);
            }
            // Only "1" in column 4 counts as opened, with gray text and a cancel button. Any other
            // value is drawn as not opened in tomato.
            if (ProtocolDetailScreen.this.accountRows[i][4].equals("1")) {
                viewHolder.stateView.setTextColor(ProtocolDetailScreen.this.getResources().getColor(R.color.gray));
                viewHolder.stateView.setText("已开通");
                viewHolder.signButton.setText("注销");
            } else {
                viewHolder.stateView.setTextColor(ProtocolDetailScreen.this.getResources().getColor(R.color.tomato));
                viewHolder.stateView.setText("未开通");
                viewHolder.signButton.setText("开通");
            }
            // The listener is set on every bind, because a recycled view must act on the current
            // position i, not the one it was first built for.
            viewHolder.signButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                    confirmDialog2.setTitle(ProtocolDetailScreen.this.title + "提示内容");
                    confirmDialog2.message = ProtocolDetailScreen.this.accountRows[i][3];
                    // The positive label follows the row state: cancel when column 4 is "1", sign
                    // otherwise.
                    confirmDialog2.setPositiveButton(ProtocolDetailScreen.this.accountRows[i][4].equals("1") ? "注销" : "签署", new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            ProtocolDetailScreen screen = ProtocolDetailScreen.this;
                            // The row is read when the user confirms, so it reflects the current
                            // accountRows.
                            String[] row = ProtocolDetailScreen.this.accountRows[i];
                            TradeResult request = TradeHelper.newRequest("12478");
                            // "1" cancels an opened entry, "0" signs it
                            request.put("1925", row[5]).put("1021", row[1]).put("1019", row[0])
                                    .put("1026", row[4].equals("1") ? "1" : "0");
                            // signRequest is replaced on each confirm, so handleResponse ignores
                            // replies to earlier sign requests.
                            screen.signRequest = new RequestPacket(new PacketData[]{new PacketData(request.build())});
                            screen.registRequestListener(screen.signRequest);
                            screen.sendRequest(screen.signRequest, true);
                        }
                    });
                    // The negative listener does nothing itself.
                    confirmDialog2.setNegativeButton(ProtocolDetailScreen.this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                        }
                    });
                    confirmDialog2.show(ProtocolDetailScreen.this);
                }
            });
            return view;
        }

        private final class ViewHolder {
            TextView codeView;
            TextView nameView;
            Button signButton;
            TextView stateView;

            private ViewHolder() {
            }
        }
    }
}
