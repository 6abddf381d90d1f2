/*
 * Shows the user's current fund auto-investment plans in a list and lets the user close one of
 * them. onCreateView builds the list and points the bottom bar at FundAddInvestmentActivity. It
 * also loads a dictionary of paired labels and field codes, which later turns into the detail
 * lines of each plan. Every onResume sends listRequest, and handleResponse turns the rows that
 * come back into FundModel items for InvestmentAdapter. A close tap in the adapter reaches
 * onCloseInvestmentClick, which asks for confirmation and then sends closeRequest; a successful
 * close re-requests the list. handleResponse tells the two replies apart by comparing the request
 * object with these two stored fields.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.InvestmentAdapter;
import com.android.dazhihui.ui.delegate.domain.FundModel;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class FundAutoInvestmentFragment extends DelegateBaseFragment implements InvestmentAdapter.OnCloseListener {
    /**
     * Made visible when the list reply has no rows and hidden when it has at least one.
     */
    private ImageView emptyView;
    /**
     * Parallel to fundNames: fundCodes[k] is the field read from each plan row, and fundNames[k]
     * is the label shown before it. Both arrays receive the same removals in onCreateView, so the
     * indexes stay aligned.
     */
    private String[] fundCodes;
    private String[] fundNames;
    private ListView listView;
    private InvestmentAdapter adapter;
    private LinearLayout bottomLayout;
    private View rootView;
    /**
     * Replaced on every list request, so handleResponse treats only the reply to the latest list
     * request as list data.
     */
    private RequestPacket listRequest;
    /**
     * Assigned from inside the confirm dialog's listener; handleResponse matches the close reply
     * by identity against it.
     */
    RequestPacket closeRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fund_auto_investment_fragment, container, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.listView);
        this.adapter = new InvestmentAdapter();
        // The adapter calls onCloseInvestmentClick on this fragment when a row's close button is
        // pressed.
        this.adapter.closeListener = this;
        this.adapter.closeButtonDrawable = R.drawable.btn_selector_closeinvestment;
        this.listView.setAdapter(this.adapter);
        this.emptyView = (ImageView) this.rootView.findViewById(R.id.norecord);
        this.bottomLayout = (LinearLayout) this.rootView.findViewById(R.id.linear_bottom);
        // No result is read back from the add screen; the list reloads because onResume runs again
        // when this fragment returns to view.
        this.bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FundAutoInvestmentFragment.this.startActivity(new Intent(FundAutoInvestmentFragment.this.getActivity(), FundAddInvestmentActivity.class));
            }
        });
        // Row 0 of the returned table holds the labels and row 1 holds the matching field codes.
        String[][] functionData = TradeDictionary.loadFieldNames("");
        this.fundNames = functionData[0];
        this.fundCodes = functionData[1];
        String[] names = this.fundNames;
        // If either array is null, both are kept as loaded, and handleResponse then gives every
        // plan zero detail lines.
        if (!(names == null || this.fundCodes == null)) {
            int secondIndex = -1;
            int firstIndex = -1;
            // The loop keeps the last index that matches each test; the entries are removed only
            // when both indexes were found.
            for (int i = 0; i < this.fundCodes.length; i++) {
                if (this.fundCodes[i].equals("")) {
                    firstIndex = i;
                }
                if (this.fundCodes[i].equals("")) {
                    secondIndex = i;
                }
            }
            if (!(secondIndex == -1 || firstIndex == -1)) {
                List<String> fundList = new ArrayList<>();
                for (String str : this.fundNames) {
                    fundList.add(str);
                }
                List<String> bsCodesList = new ArrayList<>();
                for (String str2 : this.fundCodes) {
                    bsCodesList.add(str2);
                }
                // Remove the higher index first so the lower one stays valid
                if (secondIndex > firstIndex) {
                    fundList.remove(secondIndex);
                    bsCodesList.remove(secondIndex);
                    fundList.remove(firstIndex);
                    bsCodesList.remove(firstIndex);
                } else {
                    fundList.remove(firstIndex);
                    bsCodesList.remove(firstIndex);
                    fundList.remove(secondIndex);
                    bsCodesList.remove(secondIndex);
                }
                // The shortened lists replace both arrays, so later code sees fewer detail fields
                // than the dictionary supplied.
                this.fundNames = (String[]) fundList.toArray(new String[fundList.size()]);
                this.fundCodes = (String[]) bsCodesList.toArray(new String[bsCodesList.size()]);
            }
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment becomes visible, so a plan added on
        // FundAddInvestmentActivity shows up after returning.
        requestAutoInvestList();
    }

    @Override
    public final void onCloseInvestmentClick(final FundModel model) {
        // The dialog rows are the fund name, then the fund code, then one row for each of the
        // model's child detail lines.
        ArrayList<String[]> dataList = new ArrayList<>();
        dataList.add(new String[]{"", model.getFundName()});
        dataList.add(new String[]{"", model.getFundCode()});
        for (int i = 0; i < model.getChild().length; i++) {
            // Each child line was built in handleResponse from a label and a value; the first two
            // pieces of the split become one two-column dialog row.
            String[] dataArray = model.getChild()[i].split("");
            dataList.add(new String[]{dataArray[0], dataArray[1]});
        }
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.title = "";
        dialog.setContentList(dataList);
        dialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {

            @Override
            public final void onListener() {
                // Everything the close request carries comes from the model that handleResponse
                // filled in: company code, fund code, trade date and trade code.
                TradeResult builder = TradeHelper.newRequest("").put("", model.getFundCompanyCode()).put("", model.getFundCode()).put("", model.getTradeDate()).put("", model.getTradeCode());
                PacketData[] packetDataArr = new PacketData[1];
                packetDataArr[0] = new PacketData(builder.build());
                // Stored before it is sent so that handleResponse can recognise the reply.
                FundAutoInvestmentFragment.this.closeRequest = new RequestPacket(packetDataArr);
                FundAutoInvestmentFragment.this.registRequestListener(FundAutoInvestmentFragment.this.closeRequest);
                FundAutoInvestmentFragment.this.sendRequest(FundAutoInvestmentFragment.this.closeRequest, true);
            }
        });
        dialog.setNegativeButton("", (ConfirmDialog2.ConfirmListener) null);
        dialog.show(getActivity());
    }

    private void requestAutoInvestList() {
        TradeResult builder = TradeHelper.newRequest("").put("", "").put("", "").put("", "");
        PacketData[] packetDataArr = new PacketData[1];
        packetDataArr[0] = new PacketData(builder.build());
        this.listRequest = new RequestPacket(packetDataArr);
        registRequestListener(this.listRequest);
        sendRequest(this.listRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // The response is assumed to be a ResponsePacket2; an invalid packet ends handling here,
        // before either request branch runs.
        PacketData packet = ((ResponsePacket2) response).packetData;
        if (!PacketData.isValid(packet, getActivity())) {
            return;
        }
        TradeResult header = TradeResult.parse(packet.data);
        // Identity comparison, so a reply to an older list request that has since been replaced
        // falls through both branches.
        if (request == this.listRequest) {
            if (header.isSuccess()) {
                int numberOfRows = header.getRowCount();
                if (numberOfRows > 0) {
                    this.emptyView.setVisibility(View.GONE);
                    ArrayList<FundModel> fundModels = new ArrayList<>();
                    for (int i = 0; i < numberOfRows; i++) {
                        FundModel model = new FundModel();
                        model.setFundCode(Functions.nonNull(header.getString(i, "")));
                        model.setFundName(Functions.nonNull(header.getString(i, "")));
                        model.setFundCompanyCode(Functions.nonNull(header.getString(i, "")));
                        model.setTradeCode(Functions.nonNull(header.getString(i, "")));
                        model.setTradeDate(Functions.nonNull(header.getString(i, "")));
                        // Every plan gets one child line per dictionary code, or none when either
                        // array is null.
                        model.setChild(new String[this.fundNames == null || this.fundCodes == null ? 0 : this.fundCodes.length]);
                        for (int k = 0; k < model.getChild().length; k++) {
                            // Child k pairs the label fundNames[k] with this row's trimmed value
                            // of field fundCodes[k]; for example, three codes give each plan three
                            // detail lines.
                            model.getChild()[k] = this.fundNames[k] + "" + Functions.nonNull(header.getString(i, this.fundCodes[k])).trim();
                        }
                        // Every plan starts collapsed in the adapter.
                        model.setExpand(false);
                        fundModels.add(model);
                    }
                    this.adapter.setData(fundModels, getActivity());
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                // With zero rows, the adapter is also given an empty list, so plans from an
                // earlier load disappear along with showing the empty image.
                this.emptyView.setVisibility(View.VISIBLE);
                this.adapter.setData(new ArrayList<>(), getActivity());
                this.adapter.notifyDataSetChanged();
            } else {
                promptTrade(header.getString(""));
            }
        } else if (request == this.closeRequest) {
            if (header.isSuccess()) {
                // On success, a message in the first row is shown if it is non-empty, and the list
                // is fetched again so the closed plan drops out.
                String message = header.getString(0, "");
                if (!TextUtils.isEmpty(message)) {
                    promptTrade(message);
                }
                requestAutoInvestList();
                return;
            }
            promptTrade(header.getString(""));
        }
    }
}
