/*
 * Lists the user's accounts for one permission kind and lets the user sign an agreement to open
 * that permission or, where the cancel button is shown, to cancel it. onCreateView sends a status
 * query, and handleResponse turns the reply into AccountInfo rows that showAccounts lays out with
 * parallel check-box arrays. Confirm either starts the appropriateness flow, whose result token
 * returns through onResultText, or goes straight to requestPermission. requestPermission may first
 * fetch the agreement text, then shows the agreement dialog, whose confirm sends the sign request.
 * Replies are routed by comparing the request with the three stored packet fields, so each send
 * first reassigns its field.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.CountdownDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 存托凭证开通
 *
 */

public class CDRPermission extends DelegateBaseFragment implements AppropriatenessManager.FlowListener {

    private LinearLayout contentLayout;
    private LinearLayout accountLayout;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Indexed in parallel with accountItems and rebuilt by showAccounts; the click handlers map
     * checked boxes back to accounts through that shared index.
     */
    CheckBox[] checkBoxes;
    private TextView[] marketNameViews;
    private TextView[] accountNumberViews;
    private ImageView[] statusImageViews;
    /**
     * Set from the type argument: 4097 is depository receipts, 4098 is the innovation tier, and
     * 4099 is a single-account mode built from TradeHelper.accounts.
     */
    int permissionType;
    /**
     * Rows from the latest status reply; null until the first reply with rows, and the button
     * handlers do nothing while it is null or empty.
     */
    ArrayList<AccountInfo> accountItems;
    /** 签署服务协议 */
    RequestPacket signRequest = null;
    /** 查询协议内容 */
    private RequestPacket submitRequest;
    /** 查询开通状态 */
    private RequestPacket queryRequest;

    /**
     * Result text from the appropriateness flow; attached to every later sign request whenever it
     * is non-empty.
     */
    String verifyToken;
    /**
     * Kept so that account rows and the web-view dialog can be inflated after onCreateView
     * returns.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.trade_cdr_permission_layout, container, false);
        if (getArguments() != null) {
            // Defaults to 4097 when the key is absent; with no arguments at all it stays 0, and
            // the status query below then goes out with an empty menu code.
            permissionType = getArguments().getInt("type", 4097);
        }
        contentLayout = (LinearLayout) contentView.findViewById(R.id.llContent);
        accountLayout = (LinearLayout) contentView.findViewById(R.id.llAccount);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        // The cancel button is made visible only for broker 8659, or for broker 8657 in mode 4099.
        if(AppUtil.getBrokerId() == 8659 || (permissionType==4099 && AppUtil.getBrokerId()==8657)) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        // Hidden until showAccounts has at least one row to display.
        contentLayout.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Does nothing until the status query has filled accountItems.
                if (accountItems != null && !accountItems.isEmpty()) {
                    ArrayList<AccountInfo> opens = new ArrayList<AccountInfo>();
                    // In mode 4099 the check boxes are hidden, so every listed account is taken.
                    if(permissionType==4099){
                        opens.addAll(accountItems);
                    }else {    //存托凭证、创新分层
                        for (int i = 0; i < checkBoxes.length; i++) {
                            if (checkBoxes[i].isChecked()) {
                                opens.add(accountItems.get(i));
                            }
                        }
                    }
                    if (!opens.isEmpty()) {
                        // When both checks are enabled the sign goes through the appropriateness
                        // flow; its result arrives in onResultText, which rebuilds the selection
                        // from the check boxes.
                        if(AppUtil.isAppropriatenessEnabled()&&AppUtil.isRiskAssessmentEnabled()) {
                            String type = "";
                            if (permissionType == 4097) {
                                type = "29";
                            } else if (permissionType == 4098) {
                                type = "30";
                            } else if (permissionType == 4099) {
                                type = "32";
                            }
                            AppropriatenessManager.getInstance().reset();
                            AppropriatenessManager.getInstance().start(getActivity(), CDRPermission.this, "", null, null, "23", type, "0");
                        }else {
                            requestPermission(opens);
                        }
                    } else {
                        promptTrade("请勾选需要开通的账号！");
                    }
                }
            }
        });


        // Sends the sign request at once, without the agreement dialog or the appropriateness
        // flow, and sets 1026 to 1 where the dialog's confirm sends 0.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if(accountItems != null && !accountItems.isEmpty()){
                    ArrayList<AccountInfo> opens = new ArrayList<AccountInfo>();
                    if(permissionType==4099){
                        opens.addAll(accountItems);
                    }else {
                        for(int i = 0; i<checkBoxes.length; i++){
                            if(checkBoxes[i].isChecked()){
                                opens.add(accountItems.get(i));
                            }
                        }
                    }

                    if (!opens.isEmpty()) {

                        // Joins the chosen accounts into two comma lists in the same order; for
                        // example, markets 1 and 2 with accounts A and B give 1,2 and A,B.
                        StringBuilder marketCodes = new StringBuilder();
                        StringBuilder accounts = new StringBuilder();
                        for(int i = 0; i < opens.size(); i++){
                            marketCodes.append(opens.get(i).marketCode);
                            accounts.append(opens.get(i).accountNumber);
                            if(i<opens.size()-1){
                                marketCodes.append(",");
                                accounts.append(",");
                            }
                        }
                        // The account id comes from the first account only; outside mode 4099
                        // every row carries the same id, and mode 4099 has just one row.
                        TradeResult req = TradeHelper.newRequest("12380")
                                .put("1026", 1)
                                .put("1864", opens.get(0).accountId)
                                .put("1021", marketCodes.toString())
                                .put("1019", accounts.toString());
                        // Present only if the appropriateness flow has returned a result.
                        if(!TextUtils.isEmpty(verifyToken)){
                            req.put("6225", verifyToken);
                        }
                        PacketData[] buffers = {new PacketData(req.build())};
                        signRequest = new RequestPacket(buffers);

                        registRequestListener(signRequest);
                        sendRequest(signRequest, true);
                    }else {
                        promptTrade("请勾选需要注销的账号！");
                    }
                }
            }
        });

        // Maps the mode to the query's menu code; an unknown mode leaves the code empty.
        String menu = "";
        //存托凭证
        if (permissionType == 4097) {
            menu = "13";
        } else if (permissionType == 4098) {
            //创新分层
            menu = "14";
        } else if (permissionType == 4099){
            menu = "15";
        }
        //查询开通状态
        TradeResult req = TradeHelper.newRequest("12376").put("1026", menu);
        PacketData[] buffers = {new PacketData(req.build())};
        queryRequest = new RequestPacket(buffers);

        registRequestListener(queryRequest);
        // The reply reaches handleResponse, which fills accountItems and calls showAccounts.
        sendRequest(queryRequest, true);
        return contentView;
    }

    /**
     * One agreement item that parseAccounts builds from four consecutive fields. flag decides how
     * the item is shown: 0 means its text is fetched by a separate request, 1 means value is
     * loaded as a URL in a web view, and any other value shows value as plain text.
     */
    static final class ItemInfo {
        String code;
        String name;
        String flag;
        String value;
    }

    /**
     * One listed account; outside mode 4099 all rows share accountId and branchCode, and each row
     * holds its own parsed copy of the same agreement items.
     */
    static final class AccountInfo {
        /** 市场代码 */
        String marketCode;
        /** 账号 */
        String accountNumber;
        /** 开通状态，0未开通 */
        String openStatus;
        String accountId;
        /** 协议信息项，每项四个字段：code,name,flag,value */
        ArrayList<ItemInfo> items;
        String branchCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the appropriateness flow, the manager is asked to dispatch its status,
        // but only when this fragment is still its listener and the flow is confirmed.
        if (AppUtil.isAppropriatenessEnabled() && AppUtil.isRiskAssessmentEnabled() && AppropriatenessManager.getInstance().isSameListener(this) && AppropriatenessManager.getInstance().confirmed) {
            AppropriatenessManager.getInstance().dispatchStatus();
        }
    }

    /**
     * Shows any text the appropriateness flow reports; null is ignored.
     */
    @Override
    public final void onSuccessText(String data) {
        if (data != null) {
            promptTrade(data);
        }
    }

    /**
     * Reports that the appropriateness check stopped on a network or interface error; no request
     * is sent.
     */
    @Override
    public final void onError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    /**
     * Stores the flow's result as verifyToken and continues with the checked accounts. It always
     * reads the check boxes, even in mode 4099, where they are hidden but keep the state
     * showAccounts gave them: checked when not yet opened.
     */
    @Override
    public final void onResultText(String result) {
        verifyToken = result;
        if(accountItems != null && !accountItems.isEmpty()){
            ArrayList<AccountInfo> opens = new ArrayList<AccountInfo>();
            for(int i = 0; i<checkBoxes.length; i++){
                if(checkBoxes[i].isChecked()){
                    opens.add(accountItems.get(i));
                }
            }
            requestPermission(opens);
        }
    }

    /**
     * Chooses how to show the agreement from the first account's first item only. With no items
     * the dialog opens empty; with flag 0 the text is fetched first and the dialog follows from
     * handleResponse; otherwise the item's code and value become the title and content.
     */
    private void requestPermission(ArrayList<AccountInfo> opens){
        if (opens.get(0).items.isEmpty()) {
            showAgreementDialog("", "", "", opens);
        }else if("0".equals(opens.get(0).items.get(0).flag)){
            TradeResult req = TradeHelper.newRequest("12378")
                    .put("1864", opens.get(0).accountId)
                    .put("1868", opens.get(0).items.get(0).name)
                    .put("1800", opens.get(0).branchCode);
            PacketData[] buffers = {new PacketData(req.build())};
            submitRequest = new RequestPacket(buffers);
            // The selection travels on the packet tag so that the reply handler can pass it on to
            // the dialog.
            submitRequest.tag = opens;

            registRequestListener(submitRequest);
            sendRequest(submitRequest, true);
        }else{
            showAgreementDialog(opens.get(0).items.get(0).code, opens.get(0).items.get(0).value, "", opens);
        }
    }

    @Override
    public void handleResponse(Request request,
                               Response response) {
        super.handleResponse(request, response);
        PacketData pd = ((ResponsePacket2) response).packetData;
        // Only valid packet data is parsed; otherwise nothing below runs.
        if (PacketData.isValid(pd, getActivity())) {
            TradeResult result = TradeResult.parse(pd.data);
            if (request == queryRequest) {      //查询开通状态
                if(!result.isSuccess()){
                    // Field 21009 holds the error text shown to the user.
                    promptTrade(result.getString("21009"));
                    return;
                }
                // An empty reply leaves the current rows and layout unchanged.
                if(result.getRowCount() > 0){
                    if(permissionType==4099){
                        String marketCode = "";
                        if(TradeHelper.accounts != null){
                            // Looks for rows whose first column is 3 and uses the second column as
                            // the account number. A row whose third column is 1 wins and stops the
                            // scan; otherwise the last such row is kept. For example, rows
                            // (3,A,0), (3,B,1), (3,C,0) give B.
                            for(int i=0;i<TradeHelper.accounts.length;i++){
                                if(TradeHelper.accounts[i][0].equals("3")){
                                    String qrgj=TradeHelper.accounts[i][2];
                                    if(qrgj!=null&&qrgj.equals("1")){
                                        marketCode=TradeHelper.accounts[i][1];
                                        break;
                                    }else{
                                        marketCode=TradeHelper.accounts[i][1];
                                    }
                                }
                            }
                        }
                        // With no matching row no account is listed and the buttons are left as
                        // they are.
                        if(!TextUtils.isEmpty(marketCode)){
                            accountItems = new ArrayList<AccountInfo>();
                            AccountInfo info = new AccountInfo();
                            info.marketCode = "3";
                            info.accountNumber = marketCode;
                            // Status, id, agreement items and branch are all read from the first
                            // reply row.
                            info.openStatus = Functions.nonNull(result.getString(0, "1863"));
                            info.accountId = Functions.nonNull(result.getString(0, "1864"));
                            info.items = parseAccounts(Functions.nonNull(result.getString(0, "1867")));
                            info.branchCode = Functions.nonNull(result.getString(0, "1800"));
                            accountItems.add(info);
                            showAccounts(accountItems);
                            // Greys out the button that does not apply. setClickable(false) runs
                            // after onCreateView set the click listeners, because setting a click
                            // listener makes a view clickable again.
                            if(info.openStatus.equals("0")){//未开通
                                cancelButton.setClickable(false);
                                cancelButton.setBackgroundResource(R.color.gray);
                            }else{//已开通
                                confirmButton.setClickable(false);
                                confirmButton.setBackgroundResource(R.color.gray);
                            }
                        }
                    }else {
                        // Field 1326 packs the accounts as market,account,status entries separated
                        // by |. For example, 1,A1,0|2,B2,1 gives two rows, the first not yet
                        // opened; entries with fewer than three parts are skipped.
                        String markets = Functions.nonNull(result.getString(0, "1326"));
                        String openId = Functions.nonNull(result.getString(0, "1864"));
                        String businesses = Functions.nonNull(result.getString(0, "1867"));
                        String branchCode = Functions.nonNull(result.getString(0, "1800"));
                        String[] tempMarkets = markets.split("\\|");
                        ArrayList<AccountInfo> items = new ArrayList<AccountInfo>();
                        for (String tempMarket : tempMarkets) {
                            AccountInfo info = new AccountInfo();
                            String[] temps = tempMarket.split(",");
                            if (temps.length < 3) {
                                continue;
                            }
                            info.marketCode = temps[0];
                            info.accountNumber = temps[1];
                            info.openStatus = temps[2];
                            info.accountId = openId;
                            info.items = parseAccounts(businesses);
                            info.branchCode = branchCode;
                            items.add(info);
                        }
                        // Replaced before showAccounts runs, so that each check box's index
                        // matches this list.
                        accountItems = items;
                        showAccounts(items);
                    }
                }
            }else if (request == submitRequest) {       //查询协议内容
                if(!result.isSuccess()){
                    promptTrade(result.getString("21009"));
                    return;
                }
                // The tag comes from requestPermission. The agreement text from field 1208 becomes
                // the dialog content and is shown as plain text, since this path is taken only for
                // flag 0.
                ArrayList<AccountInfo> param = (ArrayList<AccountInfo>) request.getTag();
                showAgreementDialog(param.get(0).items.get(0).code, Functions.nonNull(result.getString(0, "1208")), "", param);

            } else if (request == signRequest) {    //签署服务协议
                if(!result.isSuccess()){
                    promptTrade(result.getString("21009"));
                }else{
                    // Both outcomes end in a prompt; the account list is not queried again here.
                    promptTrade(Functions.nonNull(result.getString(0, "1208")), true);
                }
            }
        }
    }

    /**
     * Builds a countdown dialog for the agreement. Every call here passes an empty name, so the
     * agreement line shows only its fixed text. Confirm sends the sign request for all given
     * accounts with 1026 set to 0, and cancel sends nothing.
     */
    private void showAgreementDialog(String title, String content, String name, final ArrayList<AccountInfo> accounts) {

        CountdownDialog dialog = new CountdownDialog();

        // With flag 1 the content is treated as a URL and loaded in a web view; otherwise it is
        // shown as plain message text.
        if (!accounts.get(0).items.isEmpty() && "1".equals(accounts.get(0).items.get(0).flag) ) {

            LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.dialog_webview, null);
            ((MyWebVeiw) contentView.findViewById(R.id.webview)).loadUrl(content);
            dialog.contentView = contentView;
        }else {
            dialog.message = content;
        }

        dialog.setTitle(title);
        dialog.setAgreementText("<font color='#FFC382'>我已阅读并同意</font><font color='#4992F7'>"+name+"</font>");
        dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
                StringBuilder marketCodes = new StringBuilder();
                StringBuilder accounts2 = new StringBuilder();
                for(int i = 0; i < accounts.size(); i++){
                    marketCodes.append(accounts.get(i).marketCode);
                    accounts2.append(accounts.get(i).accountNumber);
                    if(i<accounts.size()-1){
                        marketCodes.append(",");
                        accounts2.append(",");
                    }
                }
                // The same request the cancel button sends, but with 1026 set to 0; the account id
                // again comes from the first account.
                TradeResult req = TradeHelper.newRequest("12380")
                        .put("1026", 0)
                        .put("1864", accounts.get(0).accountId)
                        .put("1021", marketCodes.toString())
                        .put("1019", accounts2.toString());
                if(!TextUtils.isEmpty(verifyToken)){
                    req.put("6225", verifyToken);
                }
                PacketData[] buffers = {new PacketData(req.build())};
                signRequest = new RequestPacket(buffers);

                registRequestListener(signRequest);
                sendRequest(signRequest, true);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.setCancelable(false);
        dialog.show(getActivity());
    }

    /**
     * Splits on the character with code 2 and groups every four pieces into code, name, flag and
     * value. The -1 limit keeps trailing empty pieces, and pieces after the last full group are
     * dropped. For example, nine pieces give two items with the ninth ignored, and an empty string
     * gives one piece and so no items.
     */
    private static ArrayList<ItemInfo> parseAccounts(String business) {

        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        String[] temps = business.split(""+(char) 2, -1);
        for (int i = 0; i < temps.length / 4; i++) {
            ItemInfo item = new ItemInfo();
            item.code = temps[i * 4 + 0];
            item.name = temps[i * 4 + 1];
            item.flag = temps[i * 4 + 2];
            item.value = temps[i * 4 + 3];
            items.add(item);
        }
        return items;
    }

    /**
     * Rebuilds the account rows and the four parallel view arrays from items, so index i in each
     * array matches items[i]. An empty list hides the content area and leaves the arrays as they
     * were.
     */
    private void showAccounts(final ArrayList<AccountInfo> items) {

        accountLayout.removeAllViews();
        if(items.isEmpty()){
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        checkBoxes = new CheckBox[items.size()];
        marketNameViews = new TextView[items.size()];
        accountNumberViews = new TextView[items.size()];
        statusImageViews = new ImageView[items.size()];
        for (int i = 0; i < items.size(); i++) {
            View child = inflater.inflate(R.layout.trade_cdr_account_item_layout, null);
            checkBoxes[i] = (CheckBox) child.findViewById(R.id.cb);

            if(permissionType== 4099){
                checkBoxes[i].setVisibility(View.GONE);
            }

            marketNameViews[i] = (TextView) child.findViewById(R.id.tvMarket);
            marketNameViews[i].setText(TradeHelper.getMarketName(items.get(i).marketCode));
            accountNumberViews[i] = (TextView) child.findViewById(R.id.tvAccount);
            accountNumberViews[i].setText(items.get(i).accountNumber);
            statusImageViews[i] = (ImageView) child.findViewById(R.id.ivOpen);
            // Accounts not yet opened start checked and enabled, so confirm picks them by default.
            if ("0".equals(items.get(i).openStatus)) {
                checkBoxes[i].setEnabled(true);
                checkBoxes[i].setChecked(true);
                statusImageViews[i].setImageResource(R.drawable.trade_cdr_unopen);
            } else {
                // Opened accounts start unchecked and stay selectable only for broker 8659 or in
                // mode 4099; in every other case they cannot be picked.
                if(AppUtil.getBrokerId() == 8659 || permissionType == 4099) {
                    checkBoxes[i].setEnabled(true);
                }else {
                    checkBoxes[i].setEnabled(false);
                }
                checkBoxes[i].setChecked(false);
                statusImageViews[i].setImageResource(R.drawable.trade_cdr_open);
            }
            // The first row hides its divider line.
            if (i == 0) {
                child.findViewById(R.id.vLine).setVisibility(View.GONE);
            }
            accountLayout.addView(child);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

}
