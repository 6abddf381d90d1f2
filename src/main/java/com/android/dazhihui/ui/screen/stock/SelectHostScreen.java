/*
 * Shows the list of quote servers, times a test request to each one, and lets the user switch the
 * active server. init loads the host arrays, builds the list, starts a speed test and registers a
 * connectivity receiver. Ping listeners and network callbacks post messages to the handler, which
 * updates rows and address labels. The pingers, startTimes and speeds arrays share one index per
 * host, and finishedCount counts completed requests so the progress dialog closes after one result
 * per host. Switching servers while a trade session is logged in first asks for confirmation and
 * then clears that session.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.HostPinger;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class SelectHostScreen extends BaseActivity implements ResponseListener, DzhHeader.TitleListener {
    private Button testButton;
    private DzhHeader header;
    private NoScrollListView hostList;
    private HostAdapter adapter;
    /**
     * Server addresses as "host:port" strings from AppUtil.getQuoteServers; the adapter's row
     * count and findCurrentHostIndex both use this array.
     */
    String[] hosts;
    private String[] hostNames;
    HostPinger pinger;
    /**
     * One pinger per entry of appContext.getHostList(), created on the first test and reused by
     * later tests; index i matches startTimes[i] and speeds[i].
     */
    HostPinger[] pingers;
    long[] startTimes;
    String[] speeds;
    Dazhihui appContext;
    private Dialog progressDialog;
    /**
     * Requests finished in the current test round; it must be zero for startTest to launch a new
     * round, and onPingDone sets it back to zero.
     */
    private int finishedCount;
    /**
     * Row of the server in use, or -1 until findCurrentHostIndex finds a match; the adapter shows
     * the state image only on this row.
     */
    private int currentIndex = -1;
    private TextView netTypeText;
    /**
     * When false, every row shows the no-response text instead of a measured speed; startTest sets
     * it to false when offline.
     */
    private boolean speedVisible = true;
    private final String noResponseText = "站点未响应";
    TextView marketIpText;
    TextView tradeIpText;
    /**
     * Moves results from ping and network callbacks onto the UI thread: what 1 updates one row's
     * speed, what 2 marks the new current host, and what 3 refreshes the masked addresses.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The payload is "index,speed"; for example "2,35ms" updates row 2 with
                    // "35ms".
                    String[] params = ((String) msg.obj).split(",");
                    int index = Integer.valueOf(params[0]).intValue();
                    String speed = params[1];
                    int first = hostList.getFirstVisiblePosition();
                    int last = hostList.getLastVisiblePosition();
                    // Only rows that are on screen have a child view; the child position is
                    // relative to the first visible row, so with first=1 row 2 is child 1. Rows
                    // off screen pick up the value from speeds the next time getView runs.
                    if (index >= first && index <= last) {
                        ((SelectHostScreen.HostAdapter.ViewHolder) hostList.getChildAt(index - first).getTag()).speedText.setText(speed);
                    }
                    break;
                case 2:
                    findCurrentHostIndex();
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    refreshIpText();
                    break;
                default:
                    return;
            }
        }
    };
    private BroadcastReceiver networkReceiver;

    private final class HostAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private final class ViewHolder {
            TextView hostText;
            TextView speedText;
            ImageView stateImage;
        }

        public HostAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return hosts.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.select_host_item, null);
                holder.hostText = (TextView) convertView.findViewById(R.id.tv_host);
                holder.speedText = (TextView) convertView.findViewById(R.id.tv_speed);
                holder.stateImage = (ImageView) convertView.findViewById(R.id.img_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Falls back to numbered labels ("主站1", "主站2", ...) when the names are missing or
            // their count differs from the host count, so hostNames[position] is only read when
            // the two arrays line up.
            if (hostNames == null || hostNames.length != hosts.length) {
                holder.hostText.setText("主站" + (position + 1));
            } else {
                holder.hostText.setText(hostNames[position].trim());
            }
            if (speedVisible) {
                // speeds is null until the first test starts, so the row keeps its current text
                // until then.
                if (speeds != null && speeds.length > 0) {
                    holder.speedText.setText(speeds[position]);
                }
            } else {
                holder.speedText.setText(noResponseText);
            }
            if (position == SelectHostScreen.this.currentIndex) {
                holder.stateImage.setVisibility(View.VISIBLE);
            } else {
                holder.stateImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.select_host_activity);
        this.testButton = (Button) findViewById(R.id.btn_test);
        this.hostList = (NoScrollListView) findViewById(R.id.listView);
        this.header = (DzhHeader) findViewById(R.id.customHeader);
        this.header.setListeners(this, this);
        this.netTypeText = (TextView) findViewById(R.id.tvCurNetType);
        this.marketIpText = (TextView) findViewById(R.id.tvMarketIp);
        this.tradeIpText = (TextView) findViewById(R.id.tvTradeIp);
        this.testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectHostScreen.this.startTest();
            }
        });
        this.hosts = AppUtil.getQuoteServers();
        this.hostNames = AppUtil.getHostNames();
        this.progressDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.PROGRESS);
        this.progressDialog.setCanceledOnTouchOutside(false);
        findCurrentHostIndex();
        this.adapter = new HostAdapter(this);
        this.hostList.setAdapter(this.adapter);
        this.appContext = Dazhihui.Holder.getInstance();
        startTest();
        refreshIpText();
        // Keeps the network label current: if the mobile or Wi-Fi network is connected,
        // updateNetType picks the name; otherwise the label reads no network.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                // Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi network types.
                NetworkInfo mobile = cm.getNetworkInfo(0);
                NetworkInfo wifi = cm.getNetworkInfo(1);
                if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
                    updateNetType();
                } else {
                    netTypeText.setText("无网络");
                }
            }
        };
        registerReceiver(this.networkReceiver, filter);
        this.hostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Nothing happens when the tapped row is already the current host; a different
                // host is switched to at once, or only after confirmation if a trade session is
                // logged in.
                if (!NetworkManager.getInstance().online) {
                    ToastMaker.show(SelectHostScreen.this, "请检查您的网络");
                } else if (SelectHostScreen.this.currentIndex != position) {
                    if (TradeHelper.isLoggedIn()) {
                        ConfirmDialog dlg = new ConfirmDialog();
                        dlg.setTitle(SelectHostScreen.this.getString(R.string.warn));

                        dlg.message = "您已登录交易，切换站点会退出交易，确认切换站点？";
                        dlg.setPositiveButton(SelectHostScreen.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                // Switching ends the trade session, so the session and the trade
                                // manager are reset before the socket state is reset and the new
                                // host is pinged.
                                TradeHelper.clearSession();
                                TradeManager.getInstance().reset();
                                Dazhihui.resetSocketState();
                                // The packet tag "change_host" sets this request apart from test
                                // requests, which are tagged with their host address.
                                BatchRequest packet = appContext.buildQuotePacket();
                                Message msg = Message.obtain();
                                msg.what = 0;
                                packet.sendDelayed(msg, packet.getTimeout());
                                packet.tag = "change_host";
                                // A single pinger handles all host switches; it is created on the
                                // first switch and then reused. It is separate from the per-host
                                // test pingers.
                                if (pinger == null) {
                                    pinger = new HostPinger(SelectHostScreen.this) {
                                        @Override
                                        public final void onFinished() {
                                        }
                                    };
                                    pinger.listener = new HostPinger.PingListener() {
                                        @Override
                                        public final boolean onPingResult(String host, int port) {
                                            // Returns false once the activity is finishing, so no
                                            // UI messages are queued.
                                            if (isFinishing()) {
                                                return false;
                                            }
                                            // Records the reached host as the current address; the
                                            // what-2 message then recomputes currentIndex from it
                                            // and redraws the check mark.
                                            ScrectScreen.currentAddress = host + ":" + port;
                                            Message msg = Message.obtain();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
//                                        再延迟300毫秒刷新ip显示信息
                                            Message msg2 = Message.obtain();
                                            msg2.what = 3;
                                            handler.sendMessageDelayed(msg2, 300);
                                            return true;
                                        }
                                    };
                                }
                                pinger.setRequest(packet);
                                // parseHostPort splits the "host:port" entry; the port part goes
                                // through Integer.parseInt, so the entry must include a numeric
                                // port.
                                String[] tempAddr = Functions.parseHostPort(hosts[position]);
                                pinger.ping(tempAddr[0].trim(), Integer.parseInt(tempAddr[1].trim()));
                                pinger.start();
//                              清空ip显示信息
                                marketIpText.setText("--");
                                tradeIpText.setText("--");
                            }
                        });
                        dlg.setNegativeButton(SelectHostScreen.this.getString(R.string.cancel), null);
                        dlg.show(SelectHostScreen.this);
                    } else {
                        // Same switch steps as the confirmed path above, with no trade session to
                        // clear.
                        Dazhihui.resetSocketState();
                        BatchRequest packet = appContext.buildQuotePacket();
                        Message msg = Message.obtain();
                        msg.what = 0;
                        packet.sendDelayed(msg, packet.getTimeout());
                        packet.tag = "change_host";
                        if (pinger == null) {
                            pinger = new HostPinger(SelectHostScreen.this) {
                                @Override
                                public final void onFinished() {
                                }
                            };
                            pinger.listener = new HostPinger.PingListener() {
                                @Override
                                public final boolean onPingResult(String host, int port) {
                                    if (isFinishing()) {
                                        return false;
                                    }
                                    ScrectScreen.currentAddress = host + ":" + port;
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
//                                    再延迟300毫秒刷新ip显示信息
                                    Message msg2 = Message.obtain();
                                    msg2.what = 3;
                                    handler.sendMessageDelayed(msg2, 300);
                                    return true;
                                }
                            };
                        }
                        pinger.setRequest(packet);
                        String[] tempAddr = Functions.parseHostPort(hosts[position]);
                        pinger.ping(tempAddr[0].trim(), Integer.parseInt(tempAddr[1].trim()));
                        pinger.start();
//                      清空ip显示信息
                        marketIpText.setText("--");
                        tradeIpText.setText("--");
                    }
                }
            }
        });
    }

    //刷新ip显示信息
    private void refreshIpText() {
        // Reads the app-wide current quote and trade hosts and shows both in masked form.
        String marketAddress = Dazhihui.Holder.getInstance().currentHost;
        String tradeAddress = Dazhihui.Holder.getInstance().tradeHost;
        marketIpText.setText(maskIp(marketAddress));
        tradeIpText.setText(maskIp(tradeAddress));
    }

    private static String maskIp(String address) {
        String ip = "--";
        if (!TextUtils.isEmpty(address)) {
            address = address.split(":")[0];
            String[] fields = address.split("\\.");
            ip = "***.**." + fields[2] + "." + fields[3];
        }
        return ip;
    }

    private void startTest() {
        // When offline, no requests are sent; every row shows the no-response text and the label
        // shows no network.
        if (!NetworkManager.getInstance().online) {
            this.speedVisible = false;
            this.adapter.notifyDataSetChanged();
            this.netTypeText.setText("无网络");
            return;
        }
        findCurrentHostIndex();
        this.speedVisible = true;
        // A round is started only when none is in progress; while finishedCount is above zero, a
        // button press just refreshes the network label.
        if (this.finishedCount == 0) {
            this.progressDialog.show();
            List<Dazhihui.HostItem> items = this.appContext.getHostList();
            // Fresh arrays are made each round so old speeds and times are not carried over; they
            // are sized from getHostList, the same source as the pingers.
            this.startTimes = new long[items.size()];
            this.speeds = new String[items.size()];
            if (this.pingers == null) {
                this.pingers = new HostPinger[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    this.pingers[i] = new HostPinger(this) {
                        @Override
                        public final void onFinished() {
                        }
                    };
                    this.pingers[i].listener = new HostPinger.PingListener() {
                        @Override
                        public final boolean onPingResult(String host, int port) {
                            if (isFinishing()) {
                                return false;
                            }
                            // All pingers share this listener logic, so the row is found by
                            // matching host and port. Elapsed time since that row's start time
                            // becomes the speed, for example 35 ms shown as "35ms".
                            for (int i = 0; i < pingers.length; i++) {
                                HostPinger pinger = pingers[i];
                                if (pinger.item.host.equals(host) && pinger.item.port == port) {
                                    speeds[i] = (System.currentTimeMillis() - startTimes[i]) + "ms";
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = i + "," + speeds[i];
                                    handler.sendMessage(msg);
                                    break;
                                }
                            }
                            return true;
                        }
                    };
                }
            }
            // Each test packet reports back to this activity through handleResponse, handleTimeout
            // or netException, and is tagged with its trimmed address.
            for (int i = 0; i < items.size(); i++) {
                BatchRequest packet = this.appContext.buildQuotePacket();
                packet.setListener(this);
                packet.tag = items.get(i).address.trim();
                this.pingers[i].setRequest(packet);
            }
            for (int i = 0; i < items.size(); i++) {
                String[] tempAddr = Functions.parseHostPort(items.get(i).address);
                this.pingers[i].ping(tempAddr[0].trim(), Integer.parseInt(tempAddr[1].trim()));
                this.pingers[i].start();
                // The start time is recorded just after the pinger starts; the listener subtracts
                // it to get the speed.
                this.startTimes[i] = System.currentTimeMillis();
            }
        }
        updateNetType();
    }

    public final void updateNetType() {
        boolean isWifiConnected = false;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo activeInfo = conMgr.getNetworkInfo(1);
        if (activeInfo != null) {
            boolean z;
            NetworkInfo.State state = activeInfo.getState();
            // Wi-Fi that is connected or still connecting counts as Wi-Fi; anything else falls
            // back to the carrier name, and a null carrier gives the unknown-network label.
            if (state == null || !(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                z = false;
            } else {
                z = true;
            }
            isWifiConnected = z;
        }
        String name = isWifiConnected ? "Wifi网络" : getCarrierName(this);
        if (name == null) {
            name = "未知网络";
        }
        this.netTypeText.setText(name);
    }

    /**
     * Maps the subscriber ID prefix, or the SIM operator code when no ID is available, to one of
     * three carrier labels. It returns null for other codes, when there is no ID and the SIM is
     * not ready (state 5 is TelephonyManager's ready state), or when any exception is thrown.
     */
    private static String getCarrierName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                if (5 != telephonyManager.getSimState()) {
                    return null;
                }
                String operator = telephonyManager.getSimOperator();
                if (operator != null) {
                    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                        return "移动网络";
                    }
                    if (operator.equals("46001")) {
                        return "联通网络";
                    }
                    if (operator.equals("46003")) {
                        return "电信网络";
                    }
                }
            } else if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                return "移动网络";
            } else {
                if (imsi.startsWith("46001")) {
                    return "联通网络";
                }
                if (imsi.startsWith("46003")) {
                    return "电信网络";
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches ScrectScreen.currentAddress against the trimmed host strings; with no match,
     * currentIndex keeps its previous value.
     */
    private void findCurrentHostIndex() {
        for (int i = 0; i < this.hosts.length; i++) {
            if (ScrectScreen.currentAddress != null && ScrectScreen.currentAddress.equals(this.hosts[i].trim())) {
                this.currentIndex = i;
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the receiver registered in init is unregistered so neither
        // outlives the activity.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.networkReceiver != null) {
            unregisterReceiver(this.networkReceiver);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (!isFinishing()) {
            onHostFailed(request);
            onPingDone();
        }
    }

    private void onHostFailed(Request request) {
        // The request address is expected as "host:port"; it is split and matched against each
        // pinger's host and port to find the row to mark.
        String answer = request.getAddress().toString();
        String[] segment = answer.split(":");
        int i = 0;
        while (i < this.pingers.length) {
            HostPinger pinger = this.pingers[i];
            if (!pinger.item.host.equals(segment[0]) || pinger.item.port != Integer.valueOf(segment[1]).intValue()) {
                i++;
            } else {
                this.speeds[i] = "站点未响应";
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = i + "," + this.speeds[i];
                this.handler.sendMessage(msg);
                return;
            }
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (!isFinishing()) {
            onPingDone();
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        if (!isFinishing()) {
            onHostFailed(request);
            onPingDone();
        }
    }

    private void onPingDone() {
        // With three hosts, the third completion dismisses the progress dialog and resets the
        // count, so the next startTest can begin a new round.
        this.finishedCount++;
        if (this.finishedCount == this.hosts.length) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.finishedCount = 0;
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
        // The header child tagged 0 closes the screen; the click is reported as handled for every
        // tag.
        titleObject.style = 4392;
        titleObject.title = "站点选择";
        titleObject.listener = new DzhHeader.ChildClickListener() {
            @Override
            public final boolean OnChildClick(View view) {
                switch (((Integer) view.getTag()).intValue()) {
                    case 0:
                        SelectHostScreen.this.finish();
                        break;
                }
                return true;
            }
        };
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        // The header is redrawn after the base class applies the new skin.
        super.changeLookFace(skin);
        this.header.refreshLookFace();
    }
}
