/*
 * Shows a numbered list of trade-related menu entries and routes each tap to another screen or
 * action by matching the tapped label against string resources. The "type" intent extra chooses
 * one of three string arrays. init prefixes every label with its position, and the click listener
 * strips that prefix before matching, so the two steps must stay in step. Some taps send one of
 * two network requests instead. handleResponse tells those apart by reference against the stored
 * request fields, and either shows a risk-level prompt or opens a browser on a built query URL.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ProtectorForm;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteShareholderMeeting;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.R;

/**
 * Implements the DzhHeader title and child-click callbacks, so the header asks this screen for its
 * title settings and reports header taps back to it.
 */
public class TradeChecklistMenu extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    /**
     * Static, so it is shared by all instances of this screen; when it is non-null, confirming the
     * exit dialog finishes it as well as this screen.
     */
    private static BaseActivity parentActivity;
    private DzhHeader header;
    private String[] menuItems;
    /**
     * Starts at -1 and is then read from the intent. Values 0, 1 and 2 pick the menu array and the
     * title; any other value gives an empty list and an empty title, and matches no case in the
     * click listener.
     */
    private int menuType;
    private TradeMenuAdapter menuAdapter;
    /**
     * Kept so handleResponse can recognise the risk query's answer by reference; each call to
     * requestRiskQuery replaces it.
     */
    private RequestPacket riskQueryRequest;
    /**
     * Kept for the same reference check, and also used by handleTimeout and netException; each
     * qualifying tap replaces it with a new packet.
     */
    private RequestPacket windRequest;

    public TradeChecklistMenu() {
        this.menuType = -1;
        this.riskQueryRequest = null;
        this.windRequest = null;
    }

    /**
     * menuType must be read from the extras before the array switch below, because the switch
     * depends on it. Header listeners are set so this screen supplies the title and receives
     * header taps.
     */
    public void init(final Bundle bundle) {
        super.init(bundle);
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.menuType = extras.getInt("type", -1);
        }
        this.setContentView(R.layout.trademenu_layout);
        final ListView listView = (ListView) this.findViewById(R.id.TradeMenu_ListView);
        this.header = (DzhHeader) this.findViewById(R.id.addTitle);
        this.header.setListeners(this, this);
        final int menuType = this.menuType;
        final Resources resources = this.getResources();
        // The array is loaded only when none is set yet, so an array already present is kept as it
        // is.
        if (this.menuItems == null) {
            switch (menuType) {
                case 0:
                    this.menuItems = resources.getStringArray(R.array.TradeStockMoreMenu);
                    break;
                case 1:
                    this.menuItems = resources.getStringArray(R.array.TradeOtherMenu);
                    break;
                case 2:
                    this.menuItems = resources.getStringArray(R.array.MarginSettingsMenu);
                    break;
                default:
                    // An unknown type yields an empty array, so the list shows nothing and the
                    // numbering loop does no work.
                    this.menuItems = new String[0];
                    break;
            }
        }
        final String[] menuItems = this.menuItems;
        // Numbers each label in place starting at 1. For example, the entry at index 0 labelled
        // "Transfer" becomes "1.Transfer". The click listener cuts everything up to the first dot
        // to recover "Transfer" for matching.
        for (int i = 0; i < menuItems.length; ++i) {
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        // The adapter is given this numbered array, so the rows display the numbered labels.
        this.menuAdapter = new TradeMenuAdapter(this, menuItems);
        listView.setAdapter(this.menuAdapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    protected static boolean shouldSkipCheck() {
        return false;
    }

    /**
     * Shared by the exit and change-account entries. One broker id gets different wording; every
     * other broker sees the default message.
     */
    public final void showExitDialog() {
        final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
        confirmDialog2.setTitle("提示");
        if (AppUtil.getBrokerId() == 8686) {
            confirmDialog2.message = "您确定要退出账户吗？";
        } else {
            confirmDialog2.message = "你确定退出？";
        }
        confirmDialog2.setPositiveButton(this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
                // Logs out first, then clears the TradeManager state, then closes this screen and,
                // when set, the stored parent activity.
                TradeHelper.logout(null);
                TradeManager.getInstance().reset();
                TradeChecklistMenu.this.finish();
                if (TradeChecklistMenu.parentActivity != null) {
                    TradeChecklistMenu.parentActivity.finish();
                }
            }
        });
        // The cancel listener does nothing, so declining leaves the session and the screen
        // untouched.
        confirmDialog2.setNegativeButton(this.getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
            }
        });
        confirmDialog2.show(this);
    }

    /**
     * Builds a trade request through TradeHelper and wraps it as the only packet in a
     * RequestPacket. The request is stored in riskQueryRequest before it is sent, so
     * handleResponse can match the answer by reference. The listener is registered before sending
     * so the response is routed to this screen.
     */
    public final void requestRiskQuery() {
        final TradeResult tradeResult = TradeHelper.newRequest("12282");
        tradeResult.put("1671", "2");
        this.riskQueryRequest = new RequestPacket(new PacketData[]{new PacketData(tradeResult.build())});
        this.registRequestListener(this.riskQueryRequest);
        this.sendRequest(this.riskQueryRequest, true);
    }

    @Override
    public void handleResponse(final Request request, final Response response) {
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        if (request == this.riskQueryRequest) {
            final PacketData packet = ((ResponsePacket2) response).packetData;
            // When PacketData.isValid rejects the packet, nothing more is done for this response.
            if (PacketData.isValid(packet, this)) {
                final TradeResult result = TradeResult.parse(packet.data);
                // On a failed result, the server message stored under key 21009 is shown in a
                // centred toast, and no fields are read.
                if (!result.isSuccess()) {
                    final Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Copies fields from the first result row into static fields of
                // AppropriatenessMenu, which shares them with that screen. Each successful answer
                // overwrites the previous values.
                AppropriatenessMenu.assessmentStatus = result.getString(0, "1393");
                AppropriatenessMenu.riskTypeName = result.getString(0, "1336");
                AppropriatenessMenu.riskLevel = result.getString(0, "1322");
                AppropriatenessMenu.assessmentResult = result.getString(0, "1351");
                AppropriatenessMenu.expiryDate = result.getString(0, "1337");
                // The prompt needs both the level and the type name; if either is null or empty, a
                // not-found prompt is shown and no message is built.
                if (TextUtils.isEmpty(AppropriatenessMenu.riskTypeName) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
                    this.promptTrade("未查询到您的风险等级");
                    return;
                }
                final StringBuilder sb = new StringBuilder();
                // The message is built in parts. With level L, type name T and expiry date E, it
                // reads the level line with "L,T", then a line naming E, then either the expired
                // sentence or the retake-before-this-date sentence.
                sb.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskTypeName + "。");
                if (AppropriatenessMenu.expiryDate != null) {
                    sb.append("\n风险测评到期日为：" + AppropriatenessMenu.expiryDate + ",");
                }
                // Compares the expiry date with today's date from TradeHelper.getDate(0), both
                // converted by Functions.dateToNumber. A smaller expiry number appends the expired
                // sentence; an equal or larger one appends the retake reminder. With no expiry
                // date, neither sentence is added.
                if (AppropriatenessMenu.expiryDate != null && Functions.dateToNumber(AppropriatenessMenu.expiryDate) < Functions.dateToNumber(TradeHelper.getDate(0))) {
                    sb.append("您的风险测评已过期，请再次参加测评。");
                } else if (AppropriatenessMenu.expiryDate != null) {
                    sb.append("请于此日期前再次参加测评。");
                }
                this.promptTrade(sb.toString());
            }
        } else if (request == this.windRequest) {
            final PacketData packet = ((ResponsePacket2) response).packetData;
            if (PacketData.isValid(packet, this)) {
                final TradeResult result = TradeResult.parse(packet.data);
                if (!result.isSuccess()) {
                    final Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The base address depends on AppUtil.isTestServer(); the query parameters are
                // then appended to it after "?".
                final StringBuilder append = new StringBuilder().append(AppUtil.isTestServer() ? "http://test.broker.example/wind.html" : "https://www.broker.example/wind.html").append("?");
                // The phone number is added only when mobileLoginData has at least two entries and
                // its first entry is exactly 11 characters long; otherwise the query starts
                // directly with the fund account parameter.
                if (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length >= 2 && AppConfig.mobileLoginData[0].length() == 11) {
                    append.append("mobile_phone=").append(AppConfig.mobileLoginData[0]);
                }
                append.append("&fund_account=").append(Functions.nonNull(TradeConstants.accountNo));
                // The user id comes from the first row of the response, like the encrypted data
                // below; both are passed through Functions.nonNull before being appended.
                append.append("&user_id=").append(Functions.nonNull(result.getString(0, "1083")));
                append.append("&channel_from=app");
                // Both values go through NumberUtils2.encode. If either call throws, the exception
                // is swallowed, the parameters not yet appended are left off, and the browser
                // still opens with what was built.
                try {
                    append.append("&encrypt_data=").append(NumberUtils2.encode(Functions.nonNull(result.getString(0, "6227"))));
                    append.append("&target_url=").append(NumberUtils2.encode("/ywbl/"));
                } catch (Exception ex) {
                }
                // BrowserActivity receives the finished address under the "nexturl" key.
                final Bundle bundle = new Bundle();
                bundle.putString("nexturl", append.toString());
                this.startActivity(BrowserActivity.class, bundle);
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == this.windRequest) {
            Toast toast = Toast.makeText(this, "网络连接超时，请检查网络！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (request == this.windRequest) {
            Toast toast = Toast.makeText(this, "网络连接超时，请检查网络！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        if (n == 84) {
            this.startActivity(SearchStockScreen.class);
        }
        if (n == 4) {
            this.finish();
        }
        return false;
    }

    @Override
    public boolean OnChildClick(View v) {
        if ((int) v.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject config) {
        String title = "";
        switch (this.menuType) {
            case 0:
                title = this.getResources().getString(R.string.TradeMenu_More);
                break;
            case 1:
                title = this.getResources().getString(R.string.TradeMenu_Other);
                break;
            case 2:
                title = this.getResources().getString(R.string.MarginMenuMain_SETTINGS);
        }

        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    static {
        TradeChecklistMenu.parentActivity = null;
    }

    /**
     * Reads the label from the tapped row's child_tv view rather than from the adapter array, so
     * the text matched here is exactly what the row shows.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // Only the first dot is cut, so a label that contains its own dot survives. For
            // example, "3.A.B" becomes "A.B".
            final String s = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Strip the "n." numbering prefix added in init
            final String substring = s.substring(s.indexOf(".") + 1);
            final int currentType = menuType;
            shouldSkipCheck();
            final Resources resources = getResources();
            final Bundle bundle = new Bundle();
            // Type 1 has its own list of labels, while types 0 and 2 share one list. A label that
            // matches no resource string does nothing, and any other menuType matches no case.
            switch (menuType) {
                case 1: {
                    if (substring.equals(resources.getString(R.string.TradeMenu_ThreeTrade))) {
                        startActivity(ThreeTradeMenu.class);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_ElectronSign))) {
                        // ElectronSginMenu receives a mark id and the tapped label as its name.
                        bundle.putInt("mark_id", 12376);
                        bundle.putString("mark_name", substring);
                        startActivity(ElectronSginMenu.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_MoneyFund))) {
                        startActivity(TianfuFundMenu.class);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_Appropriateness))) {
                        startActivity(AppropriatenessMenu.class);
                        break;
                    } else if (substring.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                        if (AppUtil.isRiskAbilityQueryEnabled()) {
                            startActivity(RiskAbilityQuery.class);
                            break;
                        } else {
                            requestRiskQuery();
                            break;
                        }
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                        startActivity(VoteShareholderMeeting.class);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_Warrant))) {
                        startActivity(Warrant.class);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                        // Both board entries open SignProtocol; the "Protocol" extra is 1 for this
                        // entry and 0 for the delisting entry below.
                        bundle.putInt("Protocol", 1);
                        startActivity(SignProtocol.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_DelistingBoardOpen))) {
                        bundle.putInt("Protocol", 0);
                        startActivity(SignProtocol.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_ElectronContract))) {
                        // In this list the electronic-contract label opens the
                        // ElectronContractQuiry screen directly, with a mark id and the label as
                        // its name.
                        bundle.putInt("id_Mark", 12436);
                        bundle.putString("name_Mark", substring);
                        startActivity(ElectronContractQuiry.class, bundle);
                        break;
                    } else {
                        break;
                    }
                }

                // Cases 0 and 2 share these branches, so a label routes the same way in either
                // menu, as long as that type's array contains it.
                case 0:
                case 2: {
                    if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
                        // The four password entries all open AccountPass and differ only in the
                        // "type" extra, from 0 to 3 in the order they are listed here.
                        bundle.putInt("type", 0);
                        startActivity(AccountPass.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
                        bundle.putInt("type", 1);
                        startActivity(AccountPass.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword))) {
                        bundle.putInt("type", 2);
                        startActivity(AccountPass.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ChangeCommunicationPassword))) {
                        bundle.putInt("type", 3);
                        startActivity(AccountPass.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_Transfer))) {
                        // TransferMenuNew opens when transferType is 0 or 1; any other value makes
                        // the tap do nothing.
                        if (TradeHelper.transferType == 1) {
                            startActivity(TransferMenuNew.class);
                            break;
                        } else if (TradeHelper.transferType == 0) {
                            startActivity(TransferMenuNew.class);
                            break;
                        } else {
                            break;
                        }
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ExitTrade))) {
                        // Exit and change account both go through the same confirmation dialog and
                        // the same logout path.
                        showExitDialog();
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ProtectorForm))) {
                        startActivity(ProtectorForm.class);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeStockMoreMenu_ChangeAccount))) {
                        showExitDialog();
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_Warrant))) {
                        startActivity(Warrant.class);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_Independent))) {
                        // The independent entry opens the Warrant screen with "TYPE" set to 2; the
                        // plain warrant entry above passes no extras.
                        bundle.putInt("TYPE", 2);
                        startActivity(Warrant.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                        // Checks run in order: the vote-menu flag wins first, then the listed
                        // broker ids get the list screen, and every other case opens the
                        // shareholder-meeting screen.
                        if (AppUtil.isVoteMenuEnabled()) {
                            startActivity(VoteMenu.class);
                            break;
                        } else if (AppUtil.getBrokerId() == 8661 || AppUtil.getBrokerId() == 8606 || AppUtil.getBrokerId() == 8659 || AppUtil.getBrokerId() == 8660 || AppUtil.getBrokerId() == 8624) {
                            startActivity(VoteListMenu.class);
                            break;
                        } else {
                            startActivity(VoteShareholderMeeting.class);
                            break;
                        }
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                        // One broker id sends windRequest, but only when TradeHelper.isLoggedIn()
                        // is true; when not logged in, the tap does nothing. Another broker id
                        // opens DelistOrRiskOpen with "riskopen". All others open SignProtocol
                        // with Protocol 1.
                        if (AppUtil.getBrokerId() == 8627) {
                            if (TradeHelper.isLoggedIn()) {
                                // Assigning a new packet means that an answer to an earlier
                                // windRequest no longer matches by reference in handleResponse.
                                windRequest = new RequestPacket(
                                        new PacketData[]{new PacketData(TradeHelper.newRequest("22036").build())});
                                registRequestListener(windRequest);
                                sendRequest(windRequest, true);
                                break;
                            } else {
                                break;
                            }
                        } else if (AppUtil.getBrokerId() == 8646) {
                            bundle.putString("type", "riskopen");
                            startActivity(DelistOrRiskOpen.class, bundle);
                            break;
                        } else {
                            bundle.putInt("Protocol", 1);
                            startActivity(SignProtocol.class, bundle);
                            break;
                        }
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_DelistingBoardOpen))) {
                        // Mirrors the risk-alert branch, using "delistopen" for DelistOrRiskOpen
                        // and Protocol 0 for SignProtocol.
                        if (AppUtil.getBrokerId() == 8627) {
                            if (TradeHelper.isLoggedIn()) {
                                windRequest = new RequestPacket(
                                        new PacketData[]{new PacketData(TradeHelper.newRequest("22036").build())});
                                registRequestListener(windRequest);
                                sendRequest(windRequest, true);
                                break;
                            } else {
                                break;
                            }
                        } else if (AppUtil.getBrokerId() == 8646) {
                            bundle.putString("type", "delistopen");
                            startActivity(DelistOrRiskOpen.class, bundle);
                            break;
                        } else {
                            bundle.putInt("Protocol", 0);
                            startActivity(SignProtocol.class, bundle);
                            break;
                        }
                    } else if (substring.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))) {
                        // This list has two contract entries: DZHTZTCX opens the query screen with
                        // a mark id, while the plain electronic-contract label opens
                        // ElectronContractMenu, unlike its handling in type 1.
                        bundle.putInt("id_Mark", 12436);
                        bundle.putString("name_Mark", substring);
                        startActivity(ElectronContractQuiry.class, bundle);
                        break;
                    } else if (substring.equals(getString(R.string.TradeMenu_ElectronContract))) {
                        startActivity(ElectronContractMenu.class);
                        break;
                    } else if (substring.equals(getString(R.string.TradeStockMoreMenu_SecuritySetting))) {
                        // Two broker ids get the Security screen; every other broker opens
                        // EarmarkedEitor.
                        if (AppUtil.getBrokerId() != 8654 && AppUtil.getBrokerId() != 8628) {
                            startActivity(EarmarkedEitor.class);
                            break;
                        } else {
                            startActivity(Security.class);
                            break;
                        }
                    } else if (substring.equals(getString(R.string.TradeRightSet))) {
                        startActivity(TradeSignProtocolScreen.class, bundle);
                        break;
                    } else if (substring.equals(getString(R.string.TradeAuthenticationPass))) {
                        startActivity(AuthenticationPass.class);
                        break;
                    } else if (substring.equals(getString(R.string.TradeMenu_Appropriateness))) {
                        startActivity(AppropriatenessMenu.class);
                        break;
                    } else if (substring.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                        // Routes the same way as in type 1: either the RiskAbilityQuery screen or
                        // an in-place risk query.
                        if (AppUtil.isRiskAbilityQueryEnabled()) {
                            startActivity(RiskAbilityQuery.class);
                            break;
                        } else {
                            requestRiskQuery();
                            break;
                        }
                    } else if (substring.equals(getString(R.string.CashBaoMenu_DZQMHDS))) {
                        // CashBaoQuirys opens with a mark id and the DZQMHDS resource string as
                        // its name.
                        bundle.putInt("id_Mark", 12376);
                        bundle.putString("name_Mark", getString(R.string.CashBaoMenu_DZQMHDS));
                        startActivity(CashBaoQuirys.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_ElectronSign))) {
                        bundle.putInt("mark_id", 12376);
                        bundle.putString("mark_name", substring);
                        startActivity(ElectronSginMenu.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_FinancialAgreement))) {
                        // This entry reuses CashBaoQuirys but passes a different mark id and a
                        // "str1026" value of "0".
                        bundle.putInt("id_Mark", 12382);
                        bundle.putString("str1026", "0");
                        bundle.putString("name_Mark", substring);
                        startActivity(CashBaoQuirys.class, bundle);
                        break;
                    } else if (substring.equals(resources.getString(R.string.TradeMenu_MoneyFund))) {
                        startActivity(TianfuFundMenu.class);
                        break;
                    } else if (substring.equals(getString(R.string.HZ_JJFXCF))) {
                        // Delegates to TradeHelper.openRiskEvaluation with this activity and 2,
                        // instead of starting a screen here.
                        TradeHelper.openRiskEvaluation(TradeChecklistMenu.this, 2);
                        break;
                    } else if (substring.equals(getString(R.string.HZ_JJJBCX))) {
                        // HZ_JJJBCX routes exactly as the FXXXCX entry does.
                        if (AppUtil.isRiskAbilityQueryEnabled()) {
                            startActivity(RiskAbilityQuery.class);
                            break;
                        } else {
                            requestRiskQuery();
                            break;
                        }
                    } else if (substring.equals(getString(R.string.TradeStockMoreMenu_BookOfFunds))) {
                        // FundsCommitment receives "6" under "str1026" and the entry's own
                        // resource string as its title.
                        bundle.putString("str1026", "6");
                        bundle.putString("title", getString(R.string.TradeStockMoreMenu_BookOfFunds));
                        startActivity(FundsCommitment.class, bundle);
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Caches the row's views in the row's tag so recycled rows skip the findViewById lookups;
     * getView only sets the label text.
     */
    final class MenuItemViewHolder {
        TextView label;
        ImageView icon;

        MenuItemViewHolder() {
        }
    }

    /**
     * Backs the ListView with the numbered label array. The count is the array length, each item
     * is its label, and each item id equals its position.
     */
    final class TradeMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        public TradeMenuAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public final int getCount() {
            return this.items.length;
        }

        @Override
        public final Object getItem(final int n) {
            return this.items[n];
        }

        @Override
        public final long getItemId(final int n) {
            return n;
        }

        @Override
        public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
            MenuItemViewHolder tag;
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.ui_expandable_child3, null);
                tag = new MenuItemViewHolder();
                tag.label = (TextView) inflate.findViewById(R.id.child_tv);
                tag.icon = (ImageView) inflate.findViewById(R.id.iv);
                inflate.setTag(tag);
            } else {
                tag = (MenuItemViewHolder) inflate.getTag();
            }
            tag.label.setText(this.items[n]);
            return inflate;
        }
    }
}
