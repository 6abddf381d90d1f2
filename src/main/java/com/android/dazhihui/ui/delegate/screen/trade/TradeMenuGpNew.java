package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.util.NumberUtils;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandler;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoSignChecker;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenu;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundCallbacks;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockCallback;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NoticeRequester;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcState;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundTabActivity;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrLauncher;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.util.TradeNoticeHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 股票交易菜单
 */
public class TradeMenuGpNew extends DelegateBaseFragment implements TradeSessionManager.TradeSessionListener, NewStockListener {
    private static ConfirmDialog2 noticeDialog;
    // 按第二列数值从大到小排序
    public static final Comparator<String[]> VALUE_COMPARATOR = new Comparator<String[]>() {
        @Override
        public final int compare(String[] obj, String[] target) {
            if (obj == null || obj.length < 2) {
                return -1;
            }
            if (target == null || target.length < 2) {
                return 1;
            }
            return (int) (Double.valueOf(target[1]).doubleValue() - Double.valueOf(obj[1]).doubleValue());
        }
    };
    private LinearLayout.LayoutParams[] itemLayoutParams;
    public ConfirmDialog2 activeDialog;
    private SelfPopwindow popupWindow;
    private NoScrollListView[] menuListViews;
    private String[][] menuItemNames;
    private MenuListAdapter[] menuAdapters;
    private LayoutInflater layoutInflater;
    private TradeResult lastResponse;
    private String[] labels;
    private String[] codes;
    private int codeCount;
    private int selectedIndex;
    private TextView xgsgMsgView;
    private TextView xgsgPayView;
    private ImageView dropdownIcon;
    private LinearLayout remindLayout;
    private ImageView closeIcon;
    private TextView[] valueViews;
    private LinearLayout listViewLayout;

    private TextView valueView1;
    private TextView valueView11;
    private TextView valueView2;
    private TextView valueView22;
    private TextView valueView3;
    private TextView valueView33;
    private TextView valueView4;
    private TextView valueView44;
    private TextView valueView5;
    private TextView valueView55;
    private Button btnTty;
    private Button btnYjbx;
    private Button btnZydx;
    private Button btnYzzz;
    private Button btnYzzz2;

    private LinearLayout zykLayout;
    private LinearLayout buyLayout;
    private LinearLayout sellLayout;
    private LinearLayout cancelLayout;
    private LinearLayout searchLayout;
    private LinearLayout holdingLayout;
    private RelativeLayout rootLayout;
    private LinearLayout tipLayout;
    private boolean resumeCheckPending;
    private String[] defaultPlaceholders = {"", "", "", "", "", "", "", ""};
    private String[] fieldIdsTop = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    private String[] emptyPlaceholders = {"", "", "", "", "", "", "", "", "", "", ""};
    private String[] fieldIdsDetail = {"1037", "1065", "1064", "1060", "1036", "1062", "1181", "1065", "1320", "1019", "1021"};

    private Vector<String[]> rowValues = new Vector<>();
    private Vector<String[]> rowNames = new Vector<>();
    private Vector<Integer> rowTypes = new Vector<>();
    private boolean canQuery = true;
    private boolean isSpecialBroker = false;
    private View rootView;

    private String availableMoney;

    private String pendingGotoFlag;
    private String pendingDynaMenu;
    private boolean skipNextResume;

    private TradeNoticeHandler loginHelper;
    private NewStockCallback robotHandler = null;

    Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            TradeMenuGpNew.this.rootLayout.invalidate();
        }
    };
    private String newStockCode;
    private int selectedPosition = -1;
    private RequestPacket unusedRequest = null;
    private RequestPacket accountRequest = null;
    private RequestPacket subscriptionRequest = null;
    private RequestPacket newStockRequest = null;
    private RequestPacket winningRequest = null;
    private RequestPacket otcCheckRequest = null;
    RequestPacket xwrRequest = null;
    private RequestPacket earningsRequest;
    private Double cachedAmount = 0.0;

    private int pendingIndex = -1;

    private TradeNoticeHandler.FlowCallback loginCallback = new TradeNoticeHandler.FlowCallback() {
        @Override
        public final void onProceed() {
            if (TradeHelper.isLoggedIn() && !TradeMenuGpNew.this.isHiddenFlagValue) {
                TradeMenuGpNew.this.advanceLoginStep();
            }
        }

        @Override
        public final void onCancel() {
            TradeMenuGpNew.this.gotoPendingPage();
        }

        @Override
        public final void onMessage(String msg) {
            TradeMenuGpNew.this.promptTrade("", msg, "", null, new ConfirmDialog2.ConfirmListener() {
                @Override
                public final void onListener() {
                    TradeMenuGpNew.this.advanceLoginStep();
                }
            }, null, new ConfirmDialog2.ConfirmListener() {
                @Override
                public final void onListener() {
                    if (TradeHelper.isLoggedIn() && !TradeMenuGpNew.this.isHiddenFlagValue) {
                        TradeMenuGpNew.this.advanceLoginStep();
                    }
                }
            });
        }
    };

    private boolean isHiddenFlagValue = false;

    RequestPacket appropriatenessRequest = null;

    final class MenuButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            Bundle b = new Bundle();
            int id = v.getId();
            Resources res = TradeMenuGpNew.this.getResources();
            if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TransferMenuNew.class);
            } else if (id == R.id.btn_tty) {
                TradeMenuGpNew.this.requestEarningsInfo();
            } else if (id == R.id.img_refresh) {
                TradeMenuGpNew.this.requestAccountInfo(false);
            } else if (id == R.id.ll_buy) {
                b.putInt("type", 0);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeCommonStock.class, b);
            } else if (id == R.id.ll_sell) {
                b.putInt("type", 1);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeCommonStock.class, b);
            } else if (id == R.id.ll_cancel) {
                b.putInt("type", 2);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeCommonStock.class, b);
            } else if (id == R.id.ll_search) {
                b.putInt("type", 4);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeCommonStock.class, b);
            } else if (id == R.id.ll_more) {
                b.putInt("type", 0);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeChecklistMenu.class, b);
            } else if (id == R.id.xgsgMsg) {
                ServerManager.getInstance().address = TradeMenuGpNew.this.newStockCode;
                NewStockFragmentMain.reset();
                TradeHelper.startTrade(TradeMenuGpNew.this.getContext(), 1102);
            } else if (id == R.id.xgsgPay) {
                b.putInt("id_Mark", 12024);
                b.putInt("mark_type", 1);
                b.putString("name_Mark", res.getString(R.string.NewStockMenu_ZQCX));
                TradeMenuGpNew.this.startActivity(NewStockFragmentActivity.class, b);
            } else if (id == R.id.ll_holding) {
                b.putInt("type", 3);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeCommonStock.class, b);
            } else if (id == R.id.close) {
                TradeMenuGpNew.this.remindLayout.setVisibility(View.GONE);
                TradeHelper.saveFlag("" + TradeHelper.accountType, TradeConstants.flagKey, "0");
            }
        }
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            String label = ((TextView) v.findViewById(R.id.tv)).getText().toString();
            Bundle b = new Bundle();
            if (label.equals(TradeMenuGpNew.this.getString(R.string.NewStockMenu_XGSG))) {
                if (TradeMenuGpNew.this.getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(NewStockTwoMainActivity.class, b);
                    return;
                }
                b.putString("name_Mark", TradeMenuGpNew.this.getString(R.string.TradeHeaderMenu_NewStock));
                b.putInt("mark_type", 4660);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(NewStockFragmentActivity.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                b.putString("name_Mark", label);
                b.putInt("mark_type", 4661);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(NewStockFragmentActivity.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ConvertibleBond))) {
                b.putString("name_Mark", label);
                b.putInt("mark_type", 4661);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(NewStockFragmentActivity.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_TenderOffer))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TenderOfferMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_CDR))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(CDRMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_HLTQX))) {
                b.putString("name_Mark", TradeMenuGpNew.this.getString(R.string.TradeMenu_HLTQX));
                b.putInt("type", 4099);
                b.putInt("mark_type", 2);
                TradeMenuGpNew.this.startActivity(CDRFragmentActivity.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_OpenFund))) {
                if (AppUtil.getBrokerId() == 8631) {
                    b.putString("nexturl", FundCallbacks.getOpenFundUrl());
                    b.putString("names", "");
                    TradeMenuGpNew.this.startActivity(BrowserActivity.class, b);
                    return;
                }
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(FundActivity.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_IFund))) {
                if (AppUtil.getBrokerId() == 8606) {
                    b.putInt("id_Mark", 12902);
                    b.putString("name_Mark", TradeMenuGpNew.this.getResources().getString(R.string.TradeMenu_IFund));
                    b.putInt("mark_type", 7);
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(StructuredFundActivity.class, b);
                    return;
                }
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(IFundMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_IFundBranch))) {
                b.putString("title", TradeMenuGpNew.this.getString(R.string.TradeMenu_IFundBranch));
                b.putBoolean("isbranch", true);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(IFundMenu.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_LOFFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(LOFFundMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_More))) {
                b.putInt("type", 0);
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(TradeChecklistMenu.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_NewRobot))) {
                if (TradeMenuGpNew.this.robotHandler == null) {
                    TradeMenuGpNew.this.robotHandler = new NoticeRequester(TradeMenuGpNew.this, TradeMenuGpNew.this);
                }
                TradeMenuGpNew.this.robotHandler.requestNotice();
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_CashBao))) {
                if (AppUtil.getBrokerId() == 8626) {
                    new CashBaoSignChecker().checkSignStatus(TradeMenuGpNew.this.getActivity());
                } else {
                    ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(CashBaoMenu.class);
                }
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_MoneyFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(TianfuFundMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_FinancialMall))) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", "https://mall.broker.example/m/mall/index.html#!/main.html");
                bundle.putString("names", label);
                TradeMenuGpNew.this.startActivity(BrowserActivity.class, bundle);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ThreeTrade))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(ThreeTradeMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_GgtTrade))) {
                b.putInt("", 0);
                b.putString("title", label);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(GgtTradeMenu.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_SgtTrade))) {
                b.putInt("", 1);
                b.putString("title", label);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(GgtTradeMenu.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_DelistingBoardOpen))) {
                if (AppUtil.getBrokerId() == 8646) {
                    b.putString("type", "delistopen");
                    TradeMenuGpNew.this.startActivity(DelistOrRiskOpen.class, b);
                    return;
                }
                b.putInt("Protocol", 0);
                TradeMenuGpNew.this.startActivity(SignProtocol.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                if (AppUtil.getBrokerId() == 8646) {
                    b.putString("type", "riskopen");
                    TradeMenuGpNew.this.startActivity(DelistOrRiskOpen.class, b);
                    return;
                }
                b.putInt("Protocol", 1);
                TradeMenuGpNew.this.startActivity(SignProtocol.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Warrant))) {
                TradeMenuGpNew.this.startActivity(Warrant.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
                b.putInt("type", 0);
                TradeMenuGpNew.this.startActivity(AccountPass.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ETFFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(ETFFundMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Other))) {
                b.putInt("type", 1);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(TradeChecklistMenu.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_ElectronContract))) {
                TradeMenuGpNew.this.startActivity(ElectronContractMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Otc))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(OtcMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
                b.putInt("type", 1);
                TradeMenuGpNew.this.startActivity(AccountPass.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Appropriateness))) {
                TradeMenuGpNew.this.startActivity(AppropriatenessMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                if (AppUtil.isRiskQuerySupported()) {
                    TradeMenuGpNew.this.startActivity(RiskAbilityQuery.class);
                    return;
                }
                TradeMenuGpNew tradeMenuGpNew = TradeMenuGpNew.this;
                TradeResult newRequest = TradeHelper.newRequest("12282");
                tradeMenuGpNew.appropriatenessRequest = new RequestPacket(new PacketData[]{new PacketData(newRequest.put("1671", "1").build())});
                tradeMenuGpNew.registRequestListener(tradeMenuGpNew.appropriatenessRequest);
                tradeMenuGpNew.sendRequest(tradeMenuGpNew.appropriatenessRequest, true);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeRightSet))) {
                TradeMenuGpNew.this.startActivity(TradeSignProtocolScreen.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_OfferRepurchase))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(OfferRepurchaseMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_AgreedRepurchase))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(AgreedRepurchaseMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_Financial))) {
                TradeMenuGpNew.this.startActivity(FinancialMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_LOFFund))) {
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(LOFFundMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.Trade_Margin))) {
                ((TradeMainFragment) TradeMenuGpNew.this.getParentFragment()).switchEntrustMode(1);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_StructuredFund))) {
                if (AppUtil.getBrokerId() == 8659 || AppUtil.getBrokerId() == 8606) {
                    b.putInt("id_Mark", 12902);
                    b.putString("name_Mark", TradeMenuGpNew.this.getResources().getString(R.string.TradeMenu_StructuredFund));
                    b.putInt("mark_type", 7);
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(StructuredFundActivity.class, b);
                } else if (AppUtil.getBrokerId() == 8657) {
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(StructuredFundMenu.class);
                } else {
                    ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(StructuredFundTabActivity.class);
                }
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_XWR))) {
                TradeMenuGpNew.this.requestXwrInfo();
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_NationalDebtReverseRepurchase))) {
                b.putString("money", TextUtils.isEmpty(TradeMenuGpNew.this.availableMoney) ? "0.00" : TradeMenuGpNew.this.availableMoney);
                ((BaseActivity) TradeMenuGpNew.this.getContext()).startActivity(NationalDebtMain.class, b);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_AccountStatement))) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", FundCallbacks.getAccountStatementUrl());
                bundle.putString("names", label);
                TradeMenuGpNew.this.startActivity(BrowserActivity.class, bundle);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                if (AppUtil.isNewVoteSupported()) {
                    TradeMenuGpNew.this.startActivity(VoteMenu.class);
                } else {
                    TradeMenuGpNew.this.startActivity(VoteListMenu.class);
                }
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_SetPlan))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(SetPlanMenu.class);
            } else if (label.equals(TradeMenuGpNew.this.getString(R.string.TradeMenu_BondBusiness))) {
                ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(BondBusinessMenu.class);
            }
        }
    }

    // 显示新股申购菜单项的提示标记
    private void showNewStockBadges() {
        for (int i = 0; i < this.menuAdapters.length; i++) {
            int[] a = new int[this.menuItemNames[i].length];
            for (int j = 0; j < this.menuItemNames[i].length; j++) {
                if (this.menuItemNames[i][j].equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
                    a[j] = 0;
                } else {
                    a[j] = 4;
                }
            }
            this.menuAdapters[i].visibilities = a;
            this.menuAdapters[i].notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.trade_menu_main_gp_test, container, false);
        this.valueView1 = (TextView) this.rootView.findViewById(R.id.tv1);
        this.valueView11 = (TextView) this.rootView.findViewById(R.id.tv11);
        this.valueView2 = (TextView) this.rootView.findViewById(R.id.tv2);
        this.valueView22 = (TextView) this.rootView.findViewById(R.id.tv22);
        this.valueView3 = (TextView) this.rootView.findViewById(R.id.tv3);
        this.valueView33 = (TextView) this.rootView.findViewById(R.id.tv33);
        this.valueView4 = (TextView) this.rootView.findViewById(R.id.tv4);
        this.valueView44 = (TextView) this.rootView.findViewById(R.id.tv44);
        this.valueView5 = (TextView) this.rootView.findViewById(R.id.tv5);
        this.valueView55 = (TextView) this.rootView.findViewById(R.id.tv55);

        this.btnTty = (Button) this.rootView.findViewById(R.id.btn_tty);
        this.btnYjbx = (Button) this.rootView.findViewById(R.id.btn_yjbx);
        this.btnZydx = (Button) this.rootView.findViewById(R.id.btn_zydx);
        this.btnYzzz = (Button) this.rootView.findViewById(R.id.btn_yzzz);
        this.btnYzzz2 = (Button) this.rootView.findViewById(R.id.btn_yzzz2);

        this.zykLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_zyk);
        this.buyLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_buy);
        this.sellLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_sell);
        this.cancelLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_cancel);
        this.searchLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_search);

        this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl);
        this.holdingLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_holding);
        this.listViewLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_listview);
        this.tipLayout = (LinearLayout) this.rootView.findViewById(R.id.tip);
        this.xgsgMsgView = (TextView) this.rootView.findViewById(R.id.xgsgMsg);
        this.xgsgPayView = (TextView) this.rootView.findViewById(R.id.xgsgPay);
        this.dropdownIcon = (ImageView) this.rootView.findViewById(R.id.img_xiala);
        this.remindLayout = (LinearLayout) this.rootView.findViewById(R.id.remind);
        this.closeIcon = (ImageView) this.rootView.findViewById(R.id.close);
        if (AppUtil.getBrokerId() == 8660) {
            this.isSpecialBroker = true;
        }
        this.loginHelper = new TradeNoticeHandler(this.loginCallback);
        TradeSessionManager.getInstance(getActivity()).listener = this;
        this.layoutInflater = LayoutInflater.from(getActivity());
        String[] menuNames = getResources().getStringArray(R.array.TradeMenuMainIds);
        this.menuListViews = new NoScrollListView[menuNames.length];
        this.menuItemNames = new String[menuNames.length][];
        this.menuAdapters = new MenuListAdapter[menuNames.length];
        this.itemLayoutParams = new LinearLayout.LayoutParams[menuNames.length];
        for (int i = 0; i < menuNames.length; i++) {
            this.menuItemNames[i] = getResources().getStringArray(getResources().getIdentifier(menuNames[i], "array", getActivity().getPackageName()));
            this.menuAdapters[i] = new MenuListAdapter();
            this.menuAdapters[i].labels = this.menuItemNames[i];
            int[] listVisibility = new int[this.menuItemNames[i].length];
            for (int j = 0; j < this.menuItemNames[i].length; j++) {
                listVisibility[j] = 4;
            }
            this.menuAdapters[i].visibilities = listVisibility;
            this.menuListViews[i] = new NoScrollListView(getActivity());
            this.menuListViews[i].setAdapter(this.menuAdapters[i]);
            this.menuListViews[i].setBackgroundColor(-1);
            this.menuListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            this.menuListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            this.menuListViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            this.itemLayoutParams[i] = new LinearLayout.LayoutParams(-1, -2);
            if (i != 0) {
                this.itemLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            this.listViewLayout.addView(this.menuListViews[i], this.itemLayoutParams[i]);
        }
        initListeners();
        resetViews();
        if (this.isSpecialBroker) {
            String[][] field = TradeDictionary.loadFieldNames("");
            this.labels = field[0];
            this.codes = field[1];
            if (this.labels == null || this.codes == null) {
                this.labels = new String[]{""};
                this.codes = new String[]{""};
            } else {
                if (this.labels.length > 0) {
                    this.valueView1.setText(this.labels[0]);
                }
                if (this.labels.length > 1) {
                    this.valueView2.setText(this.labels[1]);
                }
                if (this.labels.length > 2) {
                    this.valueView3.setText(this.labels[2]);
                }
                if (this.labels.length > 3) {
                    this.valueView4.setText(this.labels[3]);
                }
                if (this.labels.length > 4) {
                    this.valueView5.setText(this.labels[4]);
                }
            }
        }
        requestAccountInfo(false);
        this.resumeCheckPending = true;
        return this.rootView;
    }

    /**
     * 重置账户信息显示与缓存状态
     */
    private void resetViews() {
        this.canQuery = true;
        this.valueView11.setText("--");
        this.valueView22.setText("--");
        this.valueView55.setText("--");
        this.valueView44.setText("--");
        this.valueView33.setText("--");
        this.selectedPosition = -1;
        if (AppUtil.getDisplayMode() != 0) {
            this.rowValues.removeAllElements();
            this.rowTypes.removeAllElements();
            this.rowNames.removeAllElements();
        }
        this.popupWindow = null;
        OtcState.value = null;
        this.remindLayout.setVisibility(View.GONE);
        this.xgsgPayView.setText("");
    }

    @Override
    public final void onTradeRefresh() {
        if (this.loginHelper != null) {
            this.loginHelper.resetPending();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TradeHelper.isLoggedIn()) {
            if (!isHidden() && !this.isHiddenFlagValue && !this.resumeCheckPending && !TradeSessionManager.getInstance(getActivity()).pendingRelogin && TradeHelper.isLoggedIn()) {
                requestAccountInfo(false);
            }
            if (TradeLogin.sTradeLoginActive && !isHidden() && !this.isHiddenFlagValue) {
                TradeLogin.sTradeLoginActive = false;
                if (AppUtil.getBrokerId() == 8654 || AppUtil.getBrokerId() == 8628) {
                    this.activeDialog = new ConfirmDialog2();
                    StringBuffer str = new StringBuffer();
                    str.append("" + Security.infoText + "\n");
                    str.append("" + Security.ipAddress + "\n");
                    str.append("" + Security.macAddress + "\n");
                    this.activeDialog.setTitle("");
                    this.activeDialog.message = str.toString();
                    if (AppUtil.getBrokerId() == 8654) {
                        this.activeDialog.setPositiveButton("", null);
                        this.activeDialog.show(getActivity());
                    } else {
                        final SharedPrefs sp = SharedPrefs.getInstance(getActivity());
                        if (sp.getBoolean("", true) && !TextUtils.isEmpty(Security.infoText)) {
                            this.activeDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public final void onListener() {
                                    sp.putBoolean("", false);
                                }
                            });
                            this.activeDialog.setNegativeButton("", null);
                            this.activeDialog.show(getActivity());
                        }
                    }
                }
            }
            this.resumeCheckPending = false;
            if (TradeHelper.accountType == 0 && (TradeLoginInfoScreen.hasRows() || !TextUtils.isEmpty(TradeLoginInfoScreen.lastError))) {
                if (!this.loginHelper.busy && !this.isHiddenFlagValue) {
                    if (TradeHelper.isLoggedIn() && TradeNoticeHandler.pendingStep == -1) {
                        TradeNoticeHandler.pendingType = TradeLoginInfoScreen.loginInfoRows.length;
                        TradeNoticeHandler.pendingStep = 0;
                        this.loginHelper.showNoticeItem(getActivity(), TradeNoticeHandler.pendingStep, this);
                    } else if (this.skipNextResume) {
                        this.skipNextResume = false;
                        return;
                    } else if (TradeNoticeHandler.pendingStep < TradeNoticeHandler.pendingType) {
                        String flag = TradeLoginInfoScreen.loginInfoRows[TradeNoticeHandler.pendingStep][1];
                        String[] infoRowFields = TradeLoginInfoScreen.loginInfoRows[TradeNoticeHandler.pendingStep][0].split("\\" + "\u0002", -1);
                        if (!flag.equals("2") || !TradeLoginInfoScreen.isShowing) {
                            if (flag.equals("8") && infoRowFields.length > 2 && infoRowFields[2].trim().equals("1")) {
                                TradeHelper.clearSession();
                                TradeManager.getInstance().reset();
                                TradeHelper.openLoginPage(getActivity());
                                return;
                            } else if (TradeNoticeHandler.pendingFlag) {
                                TradeNoticeHandler.pendingFlag = false;
                            } else {
                                TradeNoticeHandler.pendingStep++;
                            }
                        }
                        this.loginHelper.showNoticeItem(getActivity(), TradeNoticeHandler.pendingStep, this);
                    }
                }
            }
            if (!TradeHelper.gotoHandled) {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    this.pendingGotoFlag = bundle.getString("gotoFlag");
                    this.pendingDynaMenu = bundle.getString("DynaMenu");
                }
            }
            gotoPendingPage();
            if (AppUtil.getBrokerId() == 8617 && AuthenticationPass.authState != AuthenticationPass.STATE_INITIAL) {
                noticeDialog = new ConfirmDialog2();
                noticeDialog.message = " 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ";
                noticeDialog.setTitle("");
                noticeDialog.setCancelable(false);
                noticeDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                        Bundle b = new Bundle();
                        b.putBoolean("UPDATE_FORCE", true);
                        TradeMenuGpNew.this.startActivity(AuthenticationPass.class, b);
                    }
                });
                noticeDialog.show(getActivity());
            }
        }
    }

    private void advanceLoginStep() {
        TradeNoticeHandler.pendingStep++;
        this.loginHelper.showNoticeItem(getActivity(), TradeNoticeHandler.pendingStep, this);
        gotoPendingPage();
    }

    private void gotoPendingPage() {
        if (!TextUtils.isEmpty(this.pendingGotoFlag)) {
            if (!TradeHelper.gotoHandled && (TradeNoticeHandler.pendingStep > TradeNoticeHandler.pendingType || !this.loginHelper.busy)) {
                TradeHelper.gotoPage((Context) getActivity(), this.pendingGotoFlag, this.pendingDynaMenu);
                TradeHelper.gotoExtras = new Bundle();
                getActivity().getIntent().removeExtra("gotoFlag");
                this.pendingGotoFlag = null;
                this.pendingDynaMenu = "";
                TradeHelper.gotoHandled = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            this.loginHelper.retrySign();
        } else if (resultCode == 100) {
            this.skipNextResume = true;
            if (AppUtil.getBrokerId() == 8678) {
                this.loginHelper.showNoticeItem(getActivity(), TradeNoticeHandler.pendingStep, this);
            } else if (TradeHelper.isLoggedIn() && !this.isHiddenFlagValue) {
                advanceLoginStep();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isHiddenFlagValue = hidden;
    }

    @Override
    public void show() {
        super.show();
        if (this.rootView != null) {
            resetViews();
            requestAccountInfo(false);
        }
    }

    /**
     * 初始化按钮与菜单点击事件
     */
    private void initListeners() {
        MenuButtonClickListener c = new MenuButtonClickListener();
        this.btnTty.setOnClickListener(c);
        this.btnYjbx.setOnClickListener(c);
        this.btnZydx.setOnClickListener(c);
        this.buyLayout.setOnClickListener(c);
        this.sellLayout.setOnClickListener(c);
        this.cancelLayout.setOnClickListener(c);
        this.searchLayout.setOnClickListener(c);
        this.holdingLayout.setOnClickListener(c);
        this.btnYzzz.setOnClickListener(c);
        this.btnYzzz2.setOnClickListener(c);
        this.closeIcon.setOnClickListener(c);
        MenuItemClickListener menuItemClickListener = new MenuItemClickListener();
        for (int i = 0; i < this.menuListViews.length; i++) {
            this.menuListViews[i].setOnItemClickListener(menuItemClickListener);
        }
        this.xgsgMsgView.setOnClickListener(c);
        this.xgsgPayView.setOnClickListener(c);
        this.dropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TradeMenuGpNew.this.canQuery = true;
                TradeMenuGpNew.this.requestAccountInfo(true);
            }
        });
    }

    final class MenuListAdapter extends BaseAdapter {
        public String[] labels;
        int[] visibilities;

        @Override
        public final int getCount() {
            return this.labels.length;
        }

        @Override
        public final Object getItem(int position) {
            return this.labels[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int index, View view, ViewGroup g) {
            MenuItemHolder holder;
            if (view == null) {
                view = TradeMenuGpNew.this.layoutInflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new MenuItemHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv);
                holder.valueView = (TextView) view.findViewById(R.id.tv1);
                view.setTag(holder);
            } else {
                holder = (MenuItemHolder) view.getTag();
            }
            holder.nameView.setText(this.labels[index]);
            holder.valueView.setVisibility(this.visibilities[index]);
            return view;
        }
    }

    final class MenuItemHolder {
        TextView nameView;
        TextView valueView;
    }

    /**
     * 查询账户资金信息（11104），openPopup 为 true 时查询完成后弹出资金详情
     */
    public final void requestAccountInfo(boolean openPopup) {
        if (TradeHelper.isLoggedIn()) {
            if (this.canQuery) {
                this.canQuery = false;
                TradeResult h = TradeHelper.newRequest("11104");
                h.put("1028", "0");
                h.put("1234", "1");
                if (AppUtil.getBrokerId() != 8682) {
                    h.put("6098", "1");
                }
                PacketData p = new PacketData(h.build());
                this.accountRequest = new RequestPacket(new PacketData[]{p});
                this.accountRequest.tag = openPopup;
                registRequestListener(this.accountRequest);
                sendRequest(this.accountRequest, true);
            }
        }
    }

    public final void requestNewStockInfo() {
        if (TradeHelper.isLoggedIn()) {
            TradeResult h = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "18418" : "18416");
            if (TradeHelper.accountType == 0) {
                h.put("1552", "0");
            } else if (TradeHelper.accountType == 1) {
                h.put("1552", "1");
            }
            PacketData[] p = {new PacketData(h.build())};
            this.newStockRequest = new RequestPacket(p);
            registRequestListener(this.newStockRequest);
            sendRequest(this.newStockRequest, false);
        }
    }

    public final void requestWinningInfo() {
        if (TradeHelper.isLoggedIn()) {
            TradeResult h = TradeHelper.newRequest(String.valueOf("12024")).put("1206", 0).put("1277", 20).put("1022", TradeHelper.getDate(0)).put("1023", TradeHelper.getDate(0));
            PacketData[] p = new PacketData[]{new PacketData(h.build())};
            this.winningRequest = new RequestPacket(p);
            registRequestListener(this.winningRequest);
            sendRequest(this.winningRequest, true);
        }
    }

    private void requestXwrInfo() {
        if (TradeHelper.isLoggedIn()) {
            TradeResult h = TradeHelper.newRequest("12764").put("1750", "7").put("2315", 0);
            PacketData[] p = {new PacketData(h.build())};
            this.xwrRequest = new RequestPacket(p);
            registRequestListener(this.xwrRequest);
            sendRequest(this.xwrRequest, true);
        }
    }

    private void requestEarningsInfo() {
        if (TradeHelper.isLoggedIn()) {
            TradeResult h = TradeHelper.newRequest("12298").put("1552", "");
            PacketData[] p = {new PacketData(h.build())};
            this.earningsRequest = new RequestPacket(p);
            registRequestListener(this.earningsRequest);
            sendRequest(this.earningsRequest, true);
        }
    }

    /**
     * 处理各查询请求的应答
     */
    @Override
    public void handleResponse(Request request, Response r) {
        super.handleResponse(request, r);
        if (r != null && isAdded()) {
            if (request != this.unusedRequest) {
                if (request == this.accountRequest) {
                    this.canQuery = true;
                    PacketData data = ((ResponsePacket2) r).packetData;
                    if (PacketData.isValid(data, getActivity())) {
                        TradeResult tradeResult = TradeResult.parse(data.data);
                        if (!tradeResult.isSuccess()) {
                            Toast toast = Toast.makeText(getActivity(), tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        int rowCount = tradeResult.getRowCount();
                        this.lastResponse = tradeResult;

                        if (rowCount > 0) {
                            int creditRowIndex = 0;
                            for (int row = 0; row < rowCount; row++) {
                                String flag = tradeResult.getString(row, "1415");
                                if (flag != null && flag.equals("1")) {
                                    creditRowIndex = row;
                                    break;
                                }
                            }
                            this.availableMoney = tradeResult.getString(creditRowIndex, "1078");
                            if (this.isSpecialBroker) {
                                for (int col = 0; col < this.codes.length; col++) {
                                    String val = tradeResult.getString(creditRowIndex, this.codes[col]);
                                    val = TradeHelper.formatValue(this.codes[col], val);
                                    if (col == 0) {
                                        this.valueView11.setText(val == null ? "" : val);
                                    }
                                    if (col == 1) {
                                        this.valueView22.setText(val == null ? "" : val);
                                    }
                                    if (col == 2) {
                                        this.valueView33.setText(val == null ? "" : val);
                                    }
                                    if (col == 3) {
                                        this.valueView44.setText(val == null ? "" : val);
                                    }
                                    if (col == 4) {
                                        this.valueView55.setText(val == null ? "" : val);
                                    }
                                    if (this.codes[col].equals("1064")) {
                                        if ((TextUtils.isEmpty(val) || Double.parseDouble(val) <= 0.0d)) {
                                            if ((TextUtils.isEmpty(val) || Double.parseDouble(val) >= 0.0d)) {
                                                switch (col) {
                                                    case 0:
                                                        this.valueView11.setTextColor(-16777216);
                                                        break;
                                                    case 1:
                                                        this.valueView22.setTextColor(-16777216);
                                                        break;
                                                    case 2:
                                                        this.valueView33.setTextColor(-16777216);
                                                        break;
                                                    case 3:
                                                        this.valueView44.setTextColor(-16777216);
                                                        break;
                                                    case 4:
                                                        this.valueView55.setTextColor(-16777216);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                switch (col) {
                                                    case 0:
                                                        this.valueView11.setTextColor(getResources().getColor(R.color.bule_color));
                                                        break;
                                                    case 1:
                                                        this.valueView22.setTextColor(getResources().getColor(R.color.bule_color));
                                                        break;
                                                    case 2:
                                                        this.valueView33.setTextColor(getResources().getColor(R.color.bule_color));
                                                        break;
                                                    case 3:
                                                        this.valueView44.setTextColor(getResources().getColor(R.color.bule_color));
                                                        break;
                                                    case 4:
                                                        this.valueView55.setTextColor(getResources().getColor(R.color.bule_color));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } else {
                                            switch (col) {
                                                case 0:
                                                    this.valueView11.setTextColor(-65536);
                                                    break;
                                                case 1:
                                                    this.valueView22.setTextColor(-65536);
                                                    break;
                                                case 2:
                                                    this.valueView33.setTextColor(-65536);
                                                    break;
                                                case 3:
                                                    this.valueView44.setTextColor(-65536);
                                                    break;
                                                case 4:
                                                    this.valueView55.setTextColor(-65536);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                String widthdrawMoney = tradeResult.getString(creditRowIndex, "1087");
                                String z2 = tradeResult.getString(creditRowIndex, "1064");
                                String z_1 = tradeResult.getString(creditRowIndex, "1065");
                                String z_2 = tradeResult.getString(creditRowIndex, "1079");
                                this.valueView44.setText(this.availableMoney == null ? "" : this.availableMoney);
                                this.valueView11.setText(widthdrawMoney == null ? "" : widthdrawMoney);
                                this.valueView22.setText(z_1 == null ? "" : z_1);
                                this.valueView33.setText(z2 == null ? "" : z2);
                                this.valueView55.setText(z_2 == null ? "" : z_2);
                                if ((TextUtils.isEmpty(z2) || Double.parseDouble(z2) <= 0.0d)) {
                                    if (TextUtils.isEmpty(z2) || Double.parseDouble(z2) >= 0.0d) {
                                        this.valueView33.setTextColor(-16777216);
                                    } else {
                                        this.valueView33.setTextColor(getResources().getColor(R.color.bule_color));
                                    }
                                } else {
                                    this.valueView33.setTextColor(-65536);
                                }
                            }

                            this.selectedIndex = creditRowIndex;
                        }

                        boolean autoRequest = ((Boolean) request.getTag()).booleanValue();
                        updatePopup(this.lastResponse, autoRequest);
                        if (!autoRequest && TradeHelper.isLoggedIn()) {
                            TradeResult h2 = TradeHelper.newRequest(String.valueOf("12924")).put("1206", 0).put("1022", "").put("1023", "").put("1277", 20)
                                    .put("2315", "4").put("1972", "");
                            PacketData[] p2 = new PacketData[]{new PacketData(h2.build())};
                            this.subscriptionRequest = new RequestPacket(p2);
                            registRequestListener(this.subscriptionRequest);
                            sendRequest(this.subscriptionRequest, true);
                        }
                    }
                } else if (request == this.subscriptionRequest) {
                    if (AppUtil.getBrokerId() != 8621 && TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                        if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                            requestNewStockInfo();
                        } else {
                            requestWinningInfo();
                        }
                    }
                    PacketData data = ((ResponsePacket2) r).packetData;
                    if (PacketData.isValid(data, getActivity())) {
                        TradeResult result = TradeResult.parse(data.data);
                        if (!result.isSuccess()) {
                            return;
                        }
                        int count = result.getRowCount();
                        if (AppUtil.getBrokerId() == 8621) {
                            if (count == 0) {
                                if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                                    if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        requestNewStockInfo();
                                        return;
                                    }
                                    requestWinningInfo();
                                }
                                return;
                            }
                            if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                                String[][] fieldNames = TradeDictionary.loadFieldNames("");
                                String[] arrayName = fieldNames[0];
                                String[] entityKeys = fieldNames[1];
                                String[] entities = {""};
                                List<String> arrayToShow = new ArrayList<>();
                                for (int index = 0; index < count; index++) {
                                    String name = "";
                                    int columns;
                                    if (entityKeys.length >= 3) {
                                        columns = 3;
                                    } else {
                                        columns = entityKeys.length;
                                    }
                                    entities = new String[columns];
                                    for (int i = 0; i < columns; i++) {
                                        entities[i] = arrayName[i];
                                        String code = result.getString(index, entityKeys[i]);
                                        if (code == null) {
                                            code = "";
                                        }
                                        if (entityKeys[i].equals("1026")) {
                                            code = TradeHelper.formatValue(entityKeys[i], code);
                                        } else if (entityKeys[i].equals("1028")) {
                                            code = TradeHelper.formatValue(entityKeys[i], code);
                                        } else if (entityKeys[i].equals("1214")) {
                                            code = TradeHelper.formatValue(entityKeys[i], code);
                                        } else if (entityKeys[i].equals("1193")) {
                                            code = TradeHelper.formatValue(entityKeys[i], code);
                                        } else if (entityKeys[i].equals("1021")) {
                                            code = TradeHelper.formatValue(entityKeys[i], code);
                                        }
                                        String col1 = code + "    ";
                                        name = name + col1;
                                    }
                                    arrayToShow.add(name);
                                }
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < entities.length; i++) {
                                    buffer.append(entities[i] + "  ");
                                }
                                buffer.append("\n");
                                Iterator<String> iterator = arrayToShow.iterator();
                                while (iterator.hasNext()) {
                                    buffer.append(iterator.next() + "\n");
                                }
                                StringBuffer message = buffer.append("");
                                noticeDialog = new ConfirmDialog2();
                                noticeDialog.setTitle("今日新股信息提醒");
                                noticeDialog.message = message.toString();
                                noticeDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public final void onListener() {
                                        if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                                            if (TradeMenuGpNew.this.getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                                TradeMenuGpNew.this.requestNewStockInfo();
                                            } else {
                                                TradeMenuGpNew.this.requestWinningInfo();
                                            }
                                        }
                                        ((BaseActivity) TradeMenuGpNew.this.getActivity()).startActivity(NewStockTwoMainActivity.class);
                                        TradeHelper.saveFlag("" + TradeHelper.accountType, TradeConstants.flagKey, "0");
                                    }
                                });
                                noticeDialog.setNegativeButton("", new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public final void onListener() {
                                        if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                                            if (TradeMenuGpNew.this.getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                                TradeMenuGpNew.this.requestNewStockInfo();
                                            } else {
                                                TradeMenuGpNew.this.requestWinningInfo();
                                            }
                                        }
                                        TradeHelper.saveFlag("" + TradeHelper.accountType, TradeConstants.flagKey, "0");
                                    }
                                });
                                noticeDialog.setCancelable(false);
                                noticeDialog.show(getActivity());
                            } else if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                                if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                    requestNewStockInfo();
                                } else {
                                    requestWinningInfo();
                                }
                            }
                        }
                        if (count > 0) {
                            showNewStockBadges();
                        }
                    }
                } else if (request == this.winningRequest) {
                    PacketData data = ((ResponsePacket2) r).packetData;
                    if (PacketData.isValid(data, getActivity())) {
                        TradeResult result = TradeResult.parse(data.data);
                        if (!result.isSuccess()) {
                            return;
                        }
                        int count = result.getRowCount();
                        if (count > 0) {
                            String name = "";
                            for (int index = 0; index < count; index++) {
                                String col1 = name + Functions.nonNull(result.getString(index, "1037")) + " (" + Functions.nonNull(result.getString(index, "1036"))
                                        + " )";
                                String code = Functions.nonNull(result.getString(index, "1219"));
                                if (TextUtils.isEmpty(code)) {
                                    code = Functions.nonNull(result.getString(index, "1047"));
                                }
                                name = col1 + code + "";
                            }
                            String text = name + "";
                            if (TradeHelper.getFlagValue("" + TradeHelper.accountType, TradeConstants.flagKey) == 1) {
                                this.remindLayout.setVisibility(View.VISIBLE);
                                this.xgsgPayView.setText(text);
                            }
                        }
                    }
                } else if (request == this.newStockRequest) {
                    TradeResult result = TradeResult.parse(((ResponsePacket2) r).packetData.data);
                    if (result.isSuccess()) {
                        int count = result.getRowCount();
                        if (count <= 0) {
                            return;
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder("恭喜！您本次新股申购已中签,中签情况如下：\n");
                        int searchFrom = 0;
                        boolean showOtcMsg = false;
                        String shown = "";
                        for (int i = 0; i < count; i++) {
                            String code = Functions.nonNull(result.getString(i, "1036"));
                            String col = Functions.nonNull(result.getString(i, "1037"));
                            String xgsgCount = "" + NumberUtils2.format(Functions.nonNull(result.getString(i, "1060")));
                            String price = Functions.nonNull(result.getString(i, "6134"));
                            if (NumberUtils.parseDouble(xgsgCount) > 0.0f) {
                                String name = col + "\t" + code + "" + xgsgCount + "" + price + "";
                                shown = shown + name;
                                ssb.append(name);
                                int indexOf = shown.indexOf("" + price, searchFrom);
                                searchFrom = indexOf + 1;
                                ssb.setSpan(new ForegroundColorSpan(-65536), indexOf + 2, indexOf + 2 + price.length(), 34);
                                showOtcMsg = true;
                            }
                        }
                        ssb.append("请于今日16点前确保您的可用资金。\n");
                        if (showOtcMsg) {
                            if (AppUtil.getBrokerId() == 8621) {
                                ssb.append("");
                                noticeDialog = new ConfirmDialog2();
                                noticeDialog.setTitle("");
                                noticeDialog.spannableMessage = ssb;
                                noticeDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public final void onListener() {
                                        TradeMenuGpNew.this.requestXwrInfo();
                                    }
                                });
                                noticeDialog.setNegativeButton("", null);
                                noticeDialog.setCancelable(false);
                                if (isAdded()) {
                                    noticeDialog.messageColor = getResources().getColor(R.color.gray);
                                }
                                noticeDialog.show(getActivity());
                            } else {
                                noticeDialog = new ConfirmDialog2();
                                noticeDialog.setTitle("");
                                noticeDialog.spannableMessage = ssb;
                                noticeDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public final void onListener() {
                                        TradeMenuGpNew.this.startActivity(TransferMenuNew.class);
                                    }
                                });
                                noticeDialog.setNegativeButton("", null);
                                noticeDialog.setCancelable(false);
                                if (isAdded()) {
                                    noticeDialog.messageColor = getResources().getColor(R.color.gray);
                                }
                                noticeDialog.show(getActivity());
                            }
                            TradeHelper.saveFlag("" + TradeHelper.accountType, TradeConstants.flagKey, "0");
                        }
                    }
                } else if (request == this.earningsRequest) {
                    PacketData data = ((ResponsePacket2) r).packetData;
                    if (PacketData.isValid(data, getActivity())) {
                        TradeResult result = TradeResult.parse(data.data);
                        if (!result.isSuccess()) {
                            Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        String status = result.getString(0, "1011");
                        if (status.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CashBaoHandler.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromGP", true);
                            bundle.putInt("id_Mark", 12296);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (status.equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CashBaoMenu.class);
                            startActivity(intent);
                        }
                    }
                } else if (request == this.otcCheckRequest) {
                    PacketData data = ((ResponsePacket2) r).packetData;
                    if (PacketData.isValid(data, getActivity())) {
                        TradeResult result = TradeResult.parse(data.data);
                        if (!result.isSuccess()) {
                            showShortToast(result.getString("21009"));
                            return;
                        }
                        if ((OtcState.value = result.getString(0, "1863")) == null) {
                            OtcState.value = "0";
                        }
                        if (OtcState.value == null) {
                            if (TradeHelper.isLoggedIn()) {
                                TradeResult h3 = TradeHelper.newRequest("12376").put("1026", "6");
                                PacketData[] p3 = {new PacketData(h3.build())};
                                this.otcCheckRequest = new RequestPacket(p3);
                                registRequestListener(this.otcCheckRequest);
                                sendRequest(this.otcCheckRequest, true);
                            }
                        } else if (OtcState.value.equals("1")) {
                            ((BaseActivity) getActivity()).startActivity(OtcMenu.class);
                        } else {
                            promptTrade("", "", "", getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public final void onListener() {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id_Mark", 12376);
                                    bundle.putString("name_Mark", "");
                                    bundle.putString("id_type", "1");
                                    TradeMenuGpNew.this.startActivity(CashBaoQuirys.class, bundle);
                                }
                            }, null, null);
                        }
                    }
                } else if (request == this.xwrRequest) {
                    TradeResult result = TradeResult.parse(((ResponsePacket2) r).packetData.data);
                    if (!result.isSuccess()) {
                        promptTrade(result.getString("21009"));
                        return;
                    }
                    String content = result.getString(0, "1739");
                    if (content == null) {
                        return;
                    }
                    XwrLauncher.launch(getActivity(), content.toCharArray());
                } else if (request == this.appropriatenessRequest) {
                    PacketData data = ((ResponsePacket2) r).packetData;
                    if (PacketData.isValid(data, getActivity())) {
                        TradeResult result = TradeResult.parse(data.data);
                        if (!result.isSuccess()) {
                            Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        AppropriatenessMenu.assessmentStatus = result.getString(0, "1393");
                        AppropriatenessMenu.riskTypeName = result.getString(0, "1336");
                        AppropriatenessMenu.riskLevel = result.getString(0, "1322");
                        AppropriatenessMenu.assessmentResult = result.getString(0, "1351");
                        AppropriatenessMenu.expiryDate = result.getString(0, "1337");
                        if (TextUtils.isEmpty(AppropriatenessMenu.riskTypeName) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
                            promptTrade("未查询到您的风险等级");
                            return;
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel
                                + "," + AppropriatenessMenu.riskTypeName + "");
                        if (AppropriatenessMenu.expiryDate != null) {
                            builder.append("\n风险测评到期日为：" + AppropriatenessMenu.expiryDate + ",");
                        }
                        if (AppropriatenessMenu.expiryDate != null && Functions.dateToNumber(AppropriatenessMenu.expiryDate) < Functions.dateToNumber(TradeHelper.getDate(0))) {
                            builder.append("您的风险测评已过期，请再次参加测评。");
                        } else if (AppropriatenessMenu.expiryDate != null) {
                            builder.append("请于此日期前再次参加测评。");
                        }
                        promptTrade(builder.toString());
                    }
                }
            }
            if (this.robotHandler != null) {
                this.robotHandler.onResponse(request, r);
            }
        }
    }

    /**
     * 初始化并刷新资金详情弹窗，show 为 true 时弹出
     */
    private void updatePopup(TradeResult tradeResult, boolean show) {
        if (this.popupWindow == null) {
            String[][] a = TradeDictionary.loadFieldNames("");
            this.labels = a[0];
            this.codes = a[1];
            this.codeCount = this.codes.length;
            LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout tableLayout = (TableLayout) detailLayout.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[this.codeCount];
            TextView[] keyViews = new TextView[this.codeCount];
            this.valueViews = new TextView[this.codeCount];
            for (int i = 0; i < this.codeCount; i++) {
                if (AppUtil.getBrokerId() != 8678 || !this.codes[i].equals("1415")) {
                    rows[i] = new TableRow(getActivity());
                    rows[i].setGravity(Gravity.CENTER);
                    keyViews[i] = new TextView(getActivity());
                    keyViews[i].setTextColor(getResources().getColor(R.color.black));
                    keyViews[i].setGravity(1);
                    keyViews[i].setPadding(10, 5, 10, 5);
                    rows[i].addView(keyViews[i]);
                    keyViews[i].setText(this.labels[i]);
                    this.valueViews[i] = new TextView(getActivity());
                    this.valueViews[i].setTextColor(getResources().getColor(R.color.black));
                    this.valueViews[i].setGravity(1);
                    this.valueViews[i].setPadding(70, 5, 10, 5);
                    rows[i].addView(this.valueViews[i]);
                    this.valueViews[i].setText("--");
                    tableLayout.addView(rows[i]);
                }
            }
            this.popupWindow = new SelfPopwindow(getActivity());
            this.popupWindow.setContent(detailLayout);
            this.popupWindow.setTitle("");
        }

        for (int i = 0; i < this.codeCount; i++) {
            if (AppUtil.getBrokerId() != 8678 || !this.codes[i].equals("1415")) {
                String value = "";
                if (!(tradeResult == null || tradeResult.getRowCount() == 0)) {
                    value = tradeResult.getString(this.selectedIndex, this.codes[i]);
                }
                value = Functions.nonNull(value);
                if (this.codes[i].equals("1028")) {
                    value = TradeHelper.formatPrice(value);
                }
                if (this.codes[i].equals("1064") || this.codes[i].equals("2223") || this.codes[i].equals("6099")) {
                    TextView keyView = this.valueViews[i];
                    if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0.0d) {
                        keyView.setTextColor(-65536);
                    } else if (TextUtils.isEmpty(value) || Double.parseDouble(value) >= 0.0d) {
                        keyView.setTextColor(-16777216);
                    } else {
                        keyView.setTextColor(getResources().getColor(R.color.bule_color));
                    }
                }
                if (value.equals("")) {
                    value = "";
                }
                this.valueViews[i].setText(value);
            }
        }
        if (show) {
            this.popupWindow.showPopup(this.rootView);
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        if (request == this.accountRequest) {
            this.canQuery = true;
            boolean forceRefresh = ((Boolean) request.getTag()).booleanValue();
            if (forceRefresh) {
                if (this.popupWindow == null) {
                    updatePopup(this.lastResponse, true);
                } else {
                    this.popupWindow.showPopup(this.rootView);
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == this.accountRequest) {
            this.canQuery = true;
            boolean forceRefresh = ((Boolean) request.getTag()).booleanValue();
            if (forceRefresh) {
                if (this.popupWindow == null) {
                    updatePopup(this.lastResponse, true);
                } else {
                    this.popupWindow.showPopup(this.rootView);
                }
            }
        }
    }

    @Override
    public final void onRobotAction(NoticeRequester.NoticeInfo info) {
        if (info.flagged) {
            ((BaseActivity) getActivity()).startActivity(NewRobotTabActivity.class);
            return;
        }
        Bundle b = new Bundle();
        b.putString("content", info.date);
        ((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class, b);
    }
}
