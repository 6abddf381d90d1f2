/*
 * Runs the screen for opening either the delisting board or the risk-warning board, chosen by the
 * "type" extra, on the user's trading accounts. init sends query 12332, and handleResponse turns
 * row 0 of the reply into the account list and condition tips, which showAccounts and showTips
 * render. The confirm button gathers the checked accounts. When appropriateness checking is
 * enabled, the AppropriatenessManager backup instance runs first and calls back onResultText;
 * otherwise showConfirmDialog opens directly. The dialog's OK sends request 12334, and a
 * successful reply queries again to refresh the statuses. The accounts list and the checkBoxes
 * array are parallel by index, and both are rebuilt on every query reply.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 退市整理板开通 风险警示板开通
 */
public class DelistOrRiskOpen extends DelegateBaseActivity implements
        AppropriatenessManager.FlowListener, DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    /**
     * Read from the "type" extra, defaulting to "delistopen". Any other value gets the
     * risk-warning businessFlag and title, but the parser below keeps accounts only for
     * "delistopen" or "riskopen".
     */
    private String openType;
    private String title;
    /**
     * "0" in delisting mode and "1" otherwise; it is sent as field 1820 of the open request and
     * chooses the appropriateness arguments.
     */
    String businessFlag;
    private LinearLayout contentLayout;
    private LinearLayout accountLayout;
    private LinearLayout tipsLayout;
    private LinearLayout tipContentLayout;
    private LinearLayout conditionLayout;
    private DzhHeader header;
    private Button confirmButton;
    /**
     * Taken from field 1208 of query row 0 and shown as the confirm dialog's message.
     */
    String promptText;
    /**
     * Result text from the appropriateness flow; it is added as field 6225 only when non-null, and
     * direct confirms leave its earlier value untouched.
     */
    private String verifyCode;
    /**
     * Field 1819 of query row 0, or "0" when it is absent. Only when it is "1" does the open
     * request carry the selected markets and accounts.
     */
    private String listFlag;

    /**
     * Both packets are kept so that handleResponse can tell the replies apart by identity.
     */
    private RequestPacket queryRequest;
    private RequestPacket openRequest;

    /**
     * Index i in each of these arrays and in accounts describes the same row, because showAccounts
     * rebuilds them together.
     */
    CheckBox[] checkBoxes;
    private TextView[] marketViews;
    private TextView[] accountViews;
    private ImageView[] statusImages;
    ArrayList<AccountInfo> accounts;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.delist_risk_open_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openType = extras.getString("type", "delistopen");
            businessFlag = openType.equals("delistopen") ? "0" : "1";
            title = openType.equals("delistopen") ? "退市整理板开通" : "风险警示板开通";
        }
        header = (DzhHeader) findViewById(R.id.header);
        header.setListeners(this, this);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // The content stays hidden until showAccounts finds at least one qualifying account.
        contentLayout.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before the query reply arrives, or when no account passed the
                // market filter.
                if (accounts == null || accounts.isEmpty()) {
                    return;
                }
                ArrayList<AccountInfo> selectedAccounts = new ArrayList<DelistOrRiskOpen.AccountInfo>();
                // Accounts whose status is not "0" have disabled, unchecked boxes, so only
                // unopened accounts can end up selected.
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        selectedAccounts.add(accounts.get(i));
                    }
                }
                if (selectedAccounts.isEmpty()) {
                    showShortToast("请勾选需要开通的账号！");
                    return;
                }
                // Resets the backup instance before each start, so state from an earlier flow
                // cannot be dispatched to this one.
                AppropriatenessManager.getBackupInstance().reset();
                if (AppUtil.isAppropriatenessEnabled()) {
                    // The arguments are passed as they stand; only the second code differs between
                    // delisting ("12") and risk-warning ("13") mode.
                    if (businessFlag.equals("0")) {
                        AppropriatenessManager.getBackupInstance().start(DelistOrRiskOpen.this, DelistOrRiskOpen.this,
                                null, null, null, "23", "12", "0");
                    } else {
                        AppropriatenessManager.getBackupInstance().start(DelistOrRiskOpen.this, DelistOrRiskOpen.this,
                                null, null, null, "23", "13", "0");
                    }
                } else {
                    showConfirmDialog(promptText, selectedAccounts);
                }
            }
        });
        queryOpenStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-dispatches the manager's status only when this activity is its registered listener
        // and the flow is marked confirmed.
        if (AppUtil.isAppropriatenessEnabled()) {
            if (AppropriatenessManager.getBackupInstance()
                    .isSameListener(this)
                    && AppropriatenessManager.getBackupInstance().confirmed) {
                AppropriatenessManager.getBackupInstance().dispatchStatus();
            }
        }
    }

    @Override
    public void onSuccessText(String result) {
        // A null result is ignored, so no prompt appears.
        if (result != null)
            promptTrade(result);
    }

    @Override
    public void onError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onResultText(String result) {
        // Reached at the end of the appropriateness flow. It stores the result as verifyCode and
        // rebuilds the selection from the checkbox states at this moment.
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        verifyCode = result;
        ArrayList<AccountInfo> selectedAccounts = new ArrayList<DelistOrRiskOpen.AccountInfo>();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                selectedAccounts.add(accounts.get(i));
            }
        }
        showConfirmDialog(promptText, selectedAccounts);
    }

    final void showConfirmDialog(String message,
                                 final ArrayList<AccountInfo> list) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.setTitle(title);
        dialog.message = message;
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onListener() {
                // Both lists end with a trailing comma. For example, selected accounts (2, A1) and
                // (3, B2) give 1021 "2,3," and 1019 "A1,B2,". When listFlag is not "1", both
                // fields are sent empty.
                StringBuilder code = new StringBuilder("");
                StringBuilder name = new StringBuilder("");
                if (listFlag.equals("1")) {
                    for (AccountInfo info : list) {
                        String account = info.account;
                        code.append(info.market).append(",");
                        name.append(account).append(",");
                    }
                }
                TradeResult request = TradeHelper.newRequest("12334")
                        .put("1026", "0")
                        .put("1021", code.toString())
                        .put("1019", name.toString())
                        .put("1820", businessFlag);
                if (verifyCode != null) {
                    request.put("6225", verifyCode);
                }
                // The packet must be registered as a listener before sending so that
                // handleResponse receives its reply.
                PacketData[] packets = {new PacketData(request.build())};
                openRequest = new RequestPacket(packets);
                registRequestListener(openRequest);
                sendRequest(openRequest, true);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel),
                new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onListener() {
                    }
                });
        dialog.show(this);
    }

    private void queryOpenStatus() {
        // Uses the same mode-to-code mapping as businessFlag and leaves the account field 1021
        // empty.
        String openTypeCode = openType.equals("delistopen") ? "0" : "1";
        TradeResult request = TradeHelper.newRequest("12332")
                .put("1820", openTypeCode).put("1021", "");
        PacketData[] packets = {new PacketData(request.build())};
        queryRequest = new RequestPacket(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData data = ((ResponsePacket2) response).packetData;
        // Nothing further is done for a packet that PacketData.isValid rejects.
        if (PacketData.isValid(data, this)) {
            TradeResult result = TradeResult.parse(data.data);
            if (request == queryRequest) {
                if (!result.isSuccess()) {
                    showShortToast(result.getString("21009"));
                } else {
                    // Only row 0 is read. An empty result leaves the previous list and the hidden
                    // or shown state unchanged.
                    if (result.getRowCount() > 0) {
                        String accountString = result.getString(0, "1326");
                        accountString = Functions.nonNull(accountString);
                        String tipFlags = result.getString(0, "1947");
                        tipFlags = Functions.nonNull(tipFlags);
                        promptText = Functions.nonNull(result.getString(0, "1208"));
                        listFlag = result.getString(0, "1819");
                        if (listFlag == null) {
                            listFlag = "0";
                        }
                        // Concatenating the backslash with "|" forms the regex \|, which splits on
                        // a literal pipe rather than acting as alternation. For example,
                        // "2,A1,0|3,B2,1" gives two records.
                        String[] accountNodes = accountString.split("\\" + "|");
                        ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
                        for (String acString : accountNodes) {
                            AccountInfo info = new AccountInfo();
                            String[] elements = acString.split(",");
                            // Delisting mode keeps market "2" or "3" records with at least three
                            // fields and reads status from index 2. Risk mode keeps only market
                            // "3" records with at least four fields and reads status from index 3,
                            // so "3,B2,1,0" gives status "0". Records that don't match are dropped
                            // silently.
                            if (openType.equals("delistopen")) {
                                if ((elements[0].equals("2")
                                        || elements[0].equals("3")) && elements.length > 2) {
                                    info.market = elements[0];
                                    info.account = elements[1];
                                    info.status = elements[2];
                                    accounts.add(info);
                                }
                            } else if (openType.equals("riskopen")) {
                                if (elements[0].equals("3") && elements.length > 3) {
                                    info.market = elements[0];
                                    info.account = elements[1];
                                    info.status = elements[3];
                                    accounts.add(info);
                                }
                            }
                        }
                        // The field is replaced before rendering, so click handlers see the same
                        // list that the rows show; the local variable shadows the field until this
                        // line.
                        this.accounts = accounts;
                        showAccounts(accounts);
                        // tips
                        if (!TextUtils.isEmpty(tipFlags)) {
                            String[] tipStrings = tipFlags.split("\\|");
                            ArrayList<TipInfo> infos = new ArrayList<TipInfo>();
                            for (String s : tipStrings) {
                                TipInfo info = new TipInfo();
                                String[] tips = s.split(",");
                                info.flag = tips[0];
                                info.title = tips[1];
                                info.cause = tips[2];
                                infos.add(info);
                            }
                            showTips(infos);
                        }
                    }
                }
            } else if (request == openRequest) {
                if (!result.isSuccess()) {
                    // A failed open shows the field 21009 text as a prompt.
                    promptTrade(result.getString("21009"));
                } else {
                    // On success the field 1208 message is shown, and pressing OK queries again so
                    // the new statuses appear.
                    promptTrade("提示信息", result.getString(0, "1208"), "确定", null, new ConfirmDialog2.ConfirmListener() {

                        @Override
                        public void onListener() {
                            queryOpenStatus();
                        }
                    }, null, null);
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject config) {
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // Replaces the header reference with the instance that the header itself supplies.
        header = title;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 closes the screen; other tags are ignored. The method always returns false.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * One row parsed from the query. A status of "0" is treated as not yet opened.
     */
    static final class AccountInfo {
        String market;
        String account;
        String status;
    }

    /**
     * One condition line. A flag of "0" marks a condition that is not met.
     */
    static final class TipInfo {
        String flag;
        String title;
        String cause;
    }

    /**
     * Clears the old rows first, so a re-query never duplicates them. An empty list hides the
     * whole content area and leaves the view arrays from the previous call in place.
     */
    private void showAccounts(final ArrayList<AccountInfo> accounts) {
        accountLayout.removeAllViews();
        if (accounts.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        } else {
            checkBoxes = new CheckBox[accounts.size()];
            marketViews = new TextView[accounts.size()];
            accountViews = new TextView[accounts.size()];
            statusImages = new ImageView[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                final View v = getLayoutInflater().inflate(
                        R.layout.delist_risk_main_open_item, null);
                checkBoxes[i] = (CheckBox) v.findViewById(R.id.cb);
                marketViews[i] = (TextView) v.findViewById(R.id.tvMarket);
                marketViews[i].setText(TradeHelper.getMarketName(accounts
                        .get(i).market));
                accountViews[i] = (TextView) v.findViewById(R.id.tvAccount);
                accountViews[i].setText(accounts.get(i).account);
                statusImages[i] = (ImageView) v.findViewById(R.id.ivOpen);
                // An unopened account ("0") gets an enabled, pre-checked box and the unopened
                // icon. Any other status gets a disabled, unchecked box and the opened icon.
                if ("0".equals(accounts.get(i).status)) {
                    checkBoxes[i].setEnabled(true);
                    checkBoxes[i].setChecked(true);
                    statusImages[i]
                            .setImageResource(R.drawable.trade_cdr_unopen);
                } else {
                    checkBoxes[i].setEnabled(false);
                    checkBoxes[i].setChecked(false);
                    statusImages[i].setImageResource(R.drawable.trade_cdr_open);
                }
                // The first row hides its separator line so the list doesn't start with a divider.
                if (i == 0) {
                    View v2 = v.findViewById(R.id.vLine);
                    v2.setVisibility(View.GONE);
                }
                accountLayout.addView(v);
            }
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears earlier tips and adds one row per tip, with icon, title and cause, then shows the
     * condition and tips areas.
     */
    private void showTips(final ArrayList<TipInfo> tips) {
        tipContentLayout.removeAllViews();
        ImageView[] imageViews = new ImageView[tips.size()];
        TextView[] tipViews1 = new TextView[tips.size()];// 提示
        TextView[] tipViews2 = new TextView[tips.size()];// 原因
        for (int i = 0; i < tips.size(); i++) {
            final View v = getLayoutInflater().inflate(
                    R.layout.delist_risk_open_item, null);
            tipViews1[i] = (TextView) v.findViewById(R.id.tv_tips);
            tipViews1[i].setText(tips.get(i).title);
            tipViews2[i] = (TextView) v.findViewById(R.id.tv_cause);
            tipViews2[i].setText(tips.get(i).cause);
            tipViews2[i].setTextColor(getResources().getColor(
                    R.color.white_gray));
            imageViews[i] = (ImageView) v.findViewById(R.id.img);
            // A single unmet condition ("0") disables the confirm button, and this method never
            // enables it again.
            if ("0".equals(tips.get(i).flag)) {
                confirmButton.setEnabled(false);
                imageViews[i].setImageResource(R.drawable.disfit);
            } else {
                imageViews[i].setImageResource(R.drawable.fit);
            }
            tipContentLayout.addView(v);
        }
        conditionLayout.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipContentLayout.setVisibility(View.VISIBLE);
    }
}
