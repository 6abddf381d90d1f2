/*
 * A fragment that shows a money value and routes taps to other screens and tabs. initCategory
 * copies the "money" argument into a field, and onCreateView shows it. queryNationalDebt sends
 * query 11104, and handleResponse overwrites the shown value from the reply. Cancel and query taps
 * go to the hosting activity through TabListener. Other taps start activities, and two of them
 * open browser pages.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class NationalDebt extends DelegateBaseFragment implements View.OnClickListener {
    private final String introUrl = "https://mobile.example/wap/style/other/nhg/guozhai-intro.html";
    private final String rulesUrl = "https://mobile.example/wap/style/other/nhg/guozhai-rules.html";
    private Button cancelButton;
    private Button queryButton;
    private TextView helpText;
    private TextView introduceText;
    private TextView moneyText;
    private Button transactionsButton;
    private Button varietyButton;
    /**
     * Stays null unless initCategory runs before onCreateView sets the text.
     */
    private String money;
    private RequestPacket queryRequest;
    /**
     * The hosting activity, cast in onAttach. It receives tab switches for the cancel and query
     * buttons.
     */
    private TabListener listener;
    private View rootView;

    @Override
    public void initCategory() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            money = bundle.getString("money");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement TabListener; otherwise this cast throws ClassCastException.
        listener = (TabListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's XML layout parameters are not applied.
        rootView = inflater.inflate(R.layout.trade_nationaldebt, null);
        helpText = (TextView) rootView.findViewById(R.id.tv_help);
        introduceText = (TextView) rootView.findViewById(R.id.tv_introduce);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        queryButton = (Button) rootView.findViewById(R.id.btn_query);
        varietyButton = (Button) rootView.findViewById(R.id.btn_variety);
        transactionsButton = (Button) rootView.findViewById(R.id.btn_transactions);
        moneyText.setText(money);
        helpText.setOnClickListener(this);
        introduceText.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        varietyButton.setOnClickListener(this);
        transactionsButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Sends nothing when no one is logged in, and the shown value is then left as it is.
     */
    public final void queryNationalDebt() {
        if (TradeHelper.isLoggedIn()) {
            TradeResult trade = TradeHelper.newRequest("11104").put("1028", "0").put("1234", "1");
            // Field 6098 is added for every broker id except the single excluded one.
            if (AppUtil.getBrokerId() != 8682) {
                trade.put("6098", "1");
            }
            PacketData[] packetDataArr = new PacketData[]{new PacketData(trade.build())};
            queryRequest = new RequestPacket(packetDataArr);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, false);
        }
    }

    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // isAdded keeps a reply that arrives after the fragment is detached from touching its
        // views or getActivity().
        if (response != null && isAdded() && request == queryRequest) {
            PacketData data = ((ResponsePacket2) response).packetData;
            if (PacketData.isValid(data, getActivity())) {
                TradeResult trade = TradeResult.parse(data.data);
                if (!trade.isSuccess()) {
                    // Failures appear as a centered short toast with the server's 21009 text.
                    Toast toast = Toast.makeText(getActivity(), trade.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int count = trade.getRowCount();
                    // A successful reply with no rows leaves the current text unchanged.
                    if (count > 0) {
                        // Use the row whose 1415 field is "1", else the first row
                        int moneyrow = 0;
                        int z = 0;
                        // For rows whose 1415 values are null, "0" and "1", moneyrow becomes 2. If
                        // no row holds "1", moneyrow stays 0.
                        while (z < count) {
                            String mark = trade.getString(z, "1415");
                            if (mark == null || !mark.equals("1")) {
                                z++;
                            } else {
                                moneyrow = z;
                                break;
                            }
                        }
                        String moneyValue = Functions.nonNull(trade.getString(moneyrow, "1078"));
                        TextView textView = moneyText;
                        // An empty 1078 value is shown as "--".
                        if (TextUtils.isEmpty(moneyValue)) {
                            moneyValue = "--";
                        }
                        textView.setText(moneyValue);
                    }
                }
            }
        }
    }

    /**
     * Cancel and query map to tabs 1 and 2 of the host. Transactions opens TransactionLending with
     * inletType 0. Introduce and help each pass a page address to BrowserActivity under "nexturl".
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_transactions) {
            Bundle bundle = new Bundle();
            bundle.putInt("inletType", 0);
            startActivity(TransactionLending.class, bundle);
        } else if (id == R.id.btn_cancel) {
            this.listener.onSwitchTab(1);
        } else if (id == R.id.btn_query) {
            this.listener.onSwitchTab(2);
        } else if (id == R.id.btn_variety) {
            startActivity(NationalDebtTradingVariety.class);
        } else if (id == R.id.tv_introduce) {
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", "https://mobile.example/wap/style/other/nhg/guozhai-intro.html");
            startActivity(BrowserActivity.class, bundle);
        } else if (id == R.id.tv_help) {
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", "https://mobile.example/wap/style/other/nhg/guozhai-rules.html");
            startActivity(BrowserActivity.class, bundle);
        }
    }

    /**
     * Implemented by the hosting activity to switch its shown tab by index.
     */
    public interface TabListener {
        void onSwitchTab(int i);
    }
}
