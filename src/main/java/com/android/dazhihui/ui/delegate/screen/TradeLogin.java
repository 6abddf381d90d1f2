package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.config.ServerConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.TradeLoginConfig;
import com.android.dazhihui.ui.delegate.model.CipherHelper;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.session.NewTradeSession;
import com.android.dazhihui.ui.delegate.model.task.RequestDispatcher;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.delegate.screen.TradeLogin$26;
import com.android.dazhihui.ui.delegate.screen.TradeLogin$27;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionConfig;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionLoader;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionList;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.util.VerifyCodeGenerator;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TradeLogin extends AdvertBaseFragment implements ServerManager.Callback, TradeManager.AccountRecord, TradeManager.AccountSwitchListener {

    public KeyboardHelper mKeyboardHelper;
    public KeyboardHelper mSecondKeyboardHelper;
    View mRootView;
    private ScrollView mScrollView;
    private RelativeLayout mVerifyMethodLayout;
    private RelativeLayout mVerifyCodeLayout;
    EditText mVerifyCodeInput;
    TextView mVerifyCodeLabel;
    TextView mTxPassChangeText;
    ImageView mOnlineTimeCircle;
    private LinearLayout mProtectAccountBt;
    ImageView mProtectAccountCircle;
    private View mOnlineTimeButton;
    View mOnlineTimeTextLayout;
    TextView mOnlineTimeText;
    private Button mLoginButton;
    private Toast mToast;
    private View mDepartLayout;
    protected TradeHeader mTradeHeader;
    TextView mDaysLabel;
    ImageView mDaysImage;
    LinearLayout mDaysLayout;
    TextView mMinLabel;
    TextView mMaxLabel;
    boolean mOnlineInMinutes;
    PopupWindow mOnlinePopup;

    String[] mBusinessCodes;
    String[] mBusinessNames;

    private String[] mTab0Codes;

    private String[] mTab0Names;
    private String[] mTab1Codes;

    private String[] mTab1Names;
    private String[] mTab2Codes;
    private String[] mTab2Names;

    String mVerifyCode;
    String mGotoFlag;

    private String mDynaMenu;
    PopupWindow mServerErrorPopup;

    private RequestPacket mLoginRequest = null;
    private RequestPacket mDepartRequest = null;
    private RequestPacket mAccountRequest = null;
    private RegionLoader mRegionLoader;

    RegionList mRegionInfo;
    SeekBar mOnlineSeekBar;
    TextView mOnlineTimeLabel;
    Button mOnlineConfirmButton;
    TextView mUnitLabel;
    TextView mTodayLabel;
    ImageView mTodayImage;
    LinearLayout mTodayLayout;
    protected RelativeLayout mModeTypeLayout;
    protected RadioGroup mModeTypeGroup;
    protected RadioButton mModeTradeRadio;
    protected RadioButton mModeMarginRadio;
    protected RadioButton mModeStockOptionsRadio;
    protected EditText mDepartInput;
    protected DropDownEditTextView mAccountTypeDropDown;
    protected DropDownEditTextView2 mAccountDropDown;
    public EditText mPasswordInput;
    protected DropDownEditTextView mVerifyMethodDropDown;
    private String mLoginUserCode = "";
    private byte[] mSessionKey;

    protected ArrayList<String> mTab0Accounts;
    protected ArrayList<String> mTab1Accounts;
    protected ArrayList<String> mTab2Accounts;
    protected int mBusinessIndex;

    protected String mDepart;
    protected String mDepartName;
    protected String mDepartCode;
    protected String mDepartDisplayName;
    protected String mAccount;
    protected boolean mAccountFound;
    boolean mProtectAccount = false;
    protected int mEntrustModeHint = -1;
    protected boolean mClearAccount = false;
    protected boolean mHidden = false;

    Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 0) {
                TradeLogin.access$6500(TradeLogin.this);
            } else if (msg.what == 1) {
                String account = (String) msg.obj;

                ArrayList<AccountInfo> accountInfos = TradeManager.getInstance().savedAccounts;
                if (accountInfos == null) {
                    if (TradeLoginConfig.isVerifyEnabled()) {
                        TradeLogin.this.mVerifyMethodLayout.setVisibility(View.VISIBLE);
                        TradeLogin.this.mVerifyCodeLayout.setVisibility(View.VISIBLE);
                        TradeLogin.this.mVerifyMethodDropDown.setVisibility(View.VISIBLE);
                        TradeLogin.this.mVerifyCodeInput.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                for (int i = 0; i < accountInfos.size(); i++) {
                    AccountInfo info = accountInfos.get(i);
                    if (info.accountNumber.equals(account) && info.entrustMode == TradeLogin.this.mBusinessIndex) {
                        TradeLogin.this.mPasswordInput.setText(info.password);
                        TradeLogin.this.mVerifyMethodLayout.setVisibility(View.GONE);
                        TradeLogin.this.mVerifyCodeLayout.setVisibility(View.GONE);
                        TradeLogin.this.mVerifyMethodDropDown.setVisibility(View.GONE);
                        TradeLogin.this.mVerifyCodeInput.setVisibility(View.GONE);
                        return;
                    }
                }
                if (TradeLoginConfig.isVerifyEnabled()) {
                    TradeLogin.this.mVerifyMethodLayout.setVisibility(View.VISIBLE);
                    TradeLogin.this.mVerifyCodeLayout.setVisibility(View.VISIBLE);
                    TradeLogin.this.mVerifyMethodDropDown.setVisibility(View.VISIBLE);
                    TradeLogin.this.mVerifyCodeInput.setVisibility(View.VISIBLE);
                }
            }
            super.handleMessage(msg);
        }
    };
    private boolean mResumed = false;
    public static boolean sNeedsRelogin = false;
    public static int sEntrustMode = 0;
    public static boolean sPendingOrderFlag = false;
    public static boolean sAutoLoginFlag = false;
    public static String sPendingAccount = null;
    final int mMaxOnlineMinutes = AppUtil.getMaxOnlineMinutes();
    private final int mMinOnlineMinutes = 5;
    int mMaxOnlineDays = 365;
    int mMinOnlineDays = 1;
    protected int mOnlineMinutes = 0;
    public static boolean sTradeLoginActive;
    int mDefaultMinutes = 175;
    int mDefaultDays = 2;

    static void access$3300(TradeLogin login, int minutes) {
        View view = login.getActivity().getLayoutInflater().inflate(R.layout.online_time_set_layout, null);
        login.mOnlineInMinutes = minutes < 1440;
        if (login.mOnlinePopup == null) {
            login.mOnlinePopup = new PopupWindow(view, -1, -1, true);
            login.mTodayLayout = (LinearLayout) view.findViewById(R.id.ll_today);
            login.mTodayLabel = (TextView) view.findViewById(R.id.tv_today);
            login.mTodayImage = (ImageView) view.findViewById(R.id.img_today);
            login.mDaysLayout = (LinearLayout) view.findViewById(R.id.ll_days);
            login.mDaysLabel = (TextView) view.findViewById(R.id.tv_days);
            login.mDaysImage = (ImageView) view.findViewById(R.id.img_days);
            login.mUnitLabel = (TextView) view.findViewById(R.id.tv_dw);
            login.mMinLabel = (TextView) view.findViewById(R.id.mintext);
            login.mMaxLabel = (TextView) view.findViewById(R.id.maxtext);
            login.mOnlineSeekBar = (SeekBar) view.findViewById(R.id.online_set_Seekbar);
            login.mOnlineTimeLabel = (TextView) view.findViewById(R.id.timetext);
            login.mOnlineConfirmButton = (Button) view.findViewById(R.id.online_confirm_bt);
            login.mOnlineConfirmButton.setOnClickListener(new TradeLogin$33(login));
            login.mOnlinePopup.setFocusable(true);
            login.mOnlinePopup.setTouchable(true);
            login.mOnlinePopup.setOutsideTouchable(true);
            login.mOnlinePopup.setBackgroundDrawable(new ColorDrawable(-1308622848));
            login.mOnlineSeekBar.setOnSeekBarChangeListener(new TradeLogin$35(login));
            login.mTodayLayout.setOnClickListener(new TradeLogin$36(login));
            login.mDaysLayout.setOnClickListener(new TradeLogin$37(login));
            if (login.mOnlineInMinutes) {
                login.mUnitLabel.setText("\u5206\u949f");
                login.mMinLabel.setText("5");
                login.mMaxLabel.setText("" + login.mMaxOnlineMinutes);
                login.mTodayLabel.setTextColor(-16777216);
                login.mTodayImage.setImageResource(R.drawable.keeplogining_selected);
                login.mDaysLabel.setTextColor(login.getResources().getColor(R.color.keeplogining_textcolor_unselected));
                login.mDaysImage.setImageResource(R.drawable.keeplogining_unselected);
                login.mOnlineSeekBar.setMax(login.mMaxOnlineMinutes - 5);
                login.mOnlineSeekBar.setProgress(minutes - 5);
            } else {
                login.mUnitLabel.setText("\u5929");
                login.mMinLabel.setText("" + login.mMinOnlineDays);
                login.mMaxLabel.setText("" + login.mMaxOnlineDays);
                login.mDaysLabel.setTextColor(-16777216);
                login.mDaysImage.setImageResource(R.drawable.keeplogining_selected);
                login.mTodayLabel.setTextColor(login.getResources().getColor(R.color.keeplogining_textcolor_unselected));
                login.mTodayImage.setImageResource(R.drawable.keeplogining_unselected);
                login.mOnlineSeekBar.setMax(login.mMaxOnlineDays - login.mMinOnlineDays);
                login.mOnlineSeekBar.setProgress(minutes / 24 / 60 - login.mMinOnlineDays);
            }
        }
        login.mOnlinePopup.showAsDropDown(login.mTradeHeader);
    }

    static void access$4600(TradeLogin login) {
        if (login.mServerErrorPopup == null) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(login.getActivity())
                    .inflate(R.layout.login_error_pipwin_layout, null);
            TextView changeServerText = (TextView) layout.findViewById(R.id.tv_change_server);
            TextView noneText = (TextView) layout.findViewById(R.id.tv_none);
            changeServerText.setOnClickListener(new TradeLogin$42(login));
            noneText.setOnClickListener(new TradeLogin$2(login));
            login.mServerErrorPopup = new PopupWindow();
            login.mServerErrorPopup.setWidth(-1);
            login.mServerErrorPopup.setHeight(-1);
            login.mServerErrorPopup.setFocusable(true);
            login.mServerErrorPopup.setBackgroundDrawable(new ColorDrawable(0));
            login.mServerErrorPopup.setContentView(layout);
        }
        login.mServerErrorPopup.showAtLocation(login.mRootView, 80, 0, 0);
    }

    static void access$4700(TradeLogin login) {
        login.showReadAgreement(null, null, false);
    }

    static PopupWindow access$5200(TradeLogin login) {
        login.mOnlinePopup = null;
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTradeHeader = (TradeHeader) arguments.getParcelable("title");
        }
        mRootView = inflater.inflate(R.layout.tradelogin_layout, container, false);
        NetworkManager.getInstance().setDispatchEnabled(false);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.sv_login);
        mModeTypeLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_mode_type);
        mModeTypeGroup = (RadioGroup) mRootView.findViewById(R.id.rg_mode_type);
        mModeTradeRadio = (RadioButton) mRootView.findViewById(R.id.rb_mode_type_trade);
        mModeMarginRadio = (RadioButton) mRootView.findViewById(R.id.rb_mode_type_margin);
        mModeStockOptionsRadio = (RadioButton) mRootView.findViewById(R.id.rb_mode_type_stockoptions);
        mDepartInput = (EditText) mRootView.findViewById(R.id.et_depart);
        mAccountTypeDropDown = (DropDownEditTextView) mRootView.findViewById(R.id.et_account_type);
        mAccountDropDown = (DropDownEditTextView2) mRootView.findViewById(R.id.et_account);
        mPasswordInput = (EditText) mRootView.findViewById(R.id.et_passwords);
        mVerifyMethodLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_yzfs);
        mVerifyMethodDropDown = (DropDownEditTextView) mRootView.findViewById(R.id.et_yzfs);
        mVerifyCodeLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_yzm);
        mVerifyCodeInput = (EditText) mRootView.findViewById(R.id.et_yzm);
        mVerifyCodeLabel = (TextView) mRootView.findViewById(R.id.tv_yzm);
        mOnlineTimeButton = mRootView.findViewById(R.id.online_time_bt);
        mOnlineTimeTextLayout = mRootView.findViewById(R.id.online_time_text_layout);
        mOnlineTimeText = (TextView) mRootView.findViewById(R.id.online_time_text);
        mOnlineTimeCircle = (ImageView) mRootView.findViewById(R.id.online_time_circle);
        mProtectAccountCircle = (ImageView) mRootView.findViewById(R.id.protect_account_circle);
        mLoginButton = (Button) mRootView.findViewById(R.id.btn_login);
        mDepartLayout = mRootView.findViewById(R.id.rl_depart);
        if (AppUtil.getBrokerId() == 8624 || AppUtil.getBrokerId() == 7010 || AppUtil.getBrokerId() == 8627) {
            mDepartLayout.setVisibility(View.GONE);
        }
        if (AppUtil.getBrokerId() == 8617) {
            mTxPassChangeText = (TextView) mRootView.findViewById(R.id.tv_txpass_change);
            mTxPassChangeText.getPaint().setFlags(8);
            mTxPassChangeText.getPaint().setAntiAlias(true);
            mTxPassChangeText.setOnClickListener(new TradeLogin$23(this));
        }
        if (AppUtil.getBrokerId() == 8628) {
            mRootView.findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.btnFindAccount).setOnClickListener(new TradeLogin$34(this));
            mRootView.findViewById(R.id.btnFindPsw).setOnClickListener(new TradeLogin$38(this));
            mRootView.findViewById(R.id.ll_error).setOnClickListener(new TradeLogin$39(this));
        }
        if (AppUtil.getBrokerId() == 8682) {
            mDepartLayout.setVisibility(View.GONE);
            mRootView.findViewById(R.id.rl_account_type).setVisibility(View.GONE);
            ((TextView) mRootView.findViewById(R.id.tv_account)).setText("\u8d44\u91d1\u8d26\u53f7");
            ((TextView) mRootView.findViewById(R.id.tv_passwords)).setText("\u4ea4\u6613\u5bc6\u7801");
        }
        // A missing hint view skips the rest of this setup block.
        setup: {
            if (AppUtil.getBrokerId() == 8663) {
                mRootView.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
                String[] agreement = TradeHelper.getAgreement(getActivity());
                String title = "";
                if (agreement != null && agreement.length > 1) {
                    String[] parts = agreement[0].split("_");
                    if (parts != null && parts.length > 1) {
                        title = "\u300a" + parts[0] + "\u300b";
                    }
                }
                SpannableString hint = new SpannableString(getString(R.string.login_hint, title));
                int indexOf = hint.toString().indexOf(title);
                hint.setSpan(new AgreementSpan(getActivity()), indexOf, title.length() + indexOf, 33);
                TextView hintView = (TextView) mRootView.findViewById(R.id.tv_hint);
                if (hintView == null) {
                    break setup;
                }
                hintView.setText(hint);
                hintView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (AppUtil.getBrokerId() == 8634) {
                mRootView.findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
                TradeLogin$40 helpListener = new TradeLogin$40(this);
                mRootView.findViewById(R.id.btnFindAccount).setOnClickListener(helpListener);
                mRootView.findViewById(R.id.btnFindPsw).setOnClickListener(helpListener);
            }
            mProtectAccountBt = (LinearLayout) mRootView.findViewById(R.id.protect_account_bt);
            mProtectAccountBt.setVisibility(View.VISIBLE);
            if (TradeLoginConfig.isVerifyEnabled()) {
                mVerifyMethodLayout.setVisibility(View.VISIBLE);
                mVerifyCodeLayout.setVisibility(View.VISIBLE);
                mVerifyMethodDropDown.setVisibility(View.VISIBLE);
                mVerifyCodeInput.setVisibility(View.VISIBLE);
                mVerifyCodeLabel.setVisibility(View.VISIBLE);
                mVerifyMethodDropDown.setDestET(mVerifyCodeInput);
            } else {
                mVerifyMethodLayout.setVisibility(View.GONE);
                mVerifyCodeLayout.setVisibility(View.GONE);
                mVerifyMethodDropDown.setVisibility(View.GONE);
                mVerifyCodeInput.setVisibility(View.GONE);
                mVerifyCodeLabel.setVisibility(View.GONE);
            }
        }
        mDepartInput.setOnClickListener(new TradeLogin$9(this));
        mOnlineTimeCircle.setOnClickListener(new TradeLogin$10(this));
        mOnlineTimeTextLayout.setOnClickListener(new TradeLogin$11(this));
        mProtectAccountCircle.setOnClickListener(new TradeLogin$13(this));
        mModeTypeGroup.setOnCheckedChangeListener(new TradeLogin$14(this));
        mAccountTypeDropDown.setOnItemChangeListener(new TradeLogin$15(this));
        mAccountDropDown.setAddTextChangedListener(new TradeLogin$16(this));
        mAccountDropDown.setOnItemChangeListener(new TradeLogin$17(this));
        mAccountDropDown.setMyOnItemClickedListener(new TradeLogin$18(this));
        mAccountDropDown.setOnListItemImageClickListener(new TradeLogin$19(this));
        mPasswordInput.setOnEditorActionListener(new TradeLogin$20(this));
        mVerifyMethodDropDown.setOnItemChangeListener(new TradeLogin$21(this));
        mVerifyCodeInput.setOnEditorActionListener(new TradeLogin$22(this));
        mVerifyCodeLabel.setOnClickListener(new TradeLogin$24(this));
        mLoginButton.setOnClickListener(new TradeLogin$25(this));
        disableSoftInput(mVerifyCodeInput);
        mKeyboardHelper = new KeyboardHelper(getActivity(), getActivity(), mVerifyCodeInput, mScrollView);
        mKeyboardHelper.init();
        mVerifyCodeInput.setOnTouchListener(new TradeLogin$3(this));
        mVerifyCodeInput.setOnFocusChangeListener(new TradeLogin$4(this));
        disableSoftInput(mPasswordInput);
        mPasswordInput.setOnTouchListener(new TradeLogin$5(this));
        mPasswordInput.setOnFocusChangeListener(new TradeLogin$6(this));
        disableSoftInput(mAccountDropDown.getMEditText());
        mAccountDropDown.setMyOnTouchListener(new TradeLogin$7(this));
        mAccountDropDown.setMyOnFocusChangeListener(new TradeLogin$8(this));
        if (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length >= 2
                && AppConfig.mobileLoginData[0].length() == 11 && !AppConfig.mobileLoginData[1].equals("")) {
            initFromBundle();
            mProtectAccount = SharedPrefs.getInstance(getActivity()).getBoolean("IS_PROTECT_ACCOUNT", false);
            mAccountDropDown.setHiddenPartContentFlag(mProtectAccount);
            if (mProtectAccount) {
                mProtectAccountCircle.setImageResource(R.drawable.trade_online_selected);
            } else {
                mProtectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
            }
            initLoginViews();
            if (ServerConfig.getInstance().servers == null) {
                ServerConfig.getInstance().load(AppUtil.getAppContext());
                ServerManager.getInstance().requestServers(new ServerManager.Callback() {
                    @Override
                    public final void onSuccess() {
                        if (AppUtil.isCertTradeMode()) {
                            TradeManager.getInstance().connect(TradeLogin.this, false);
                        } else if (AppUtil.isRegionTradeMode()) {
                            if (TradeLogin.this.isAdded()) {
                                ((BaseActivity) TradeLogin.this.getActivity()).getLoadingDialog().show();
                            }
                            TradeManager.getInstance()
                                    .loadServers((TradeManager.AccountSwitchListener) TradeLogin.this);
                        } else {
                            TradeLogin.this.sendPhoneVerifyRequest();
                        }
                    }

                    @Override
                    public final void onConnected() {}
                });
            } else {
                if (AppUtil.isCertTradeMode()) {
                    TradeManager.getInstance().connect(this, false);
                } else if (AppUtil.isRegionTradeMode()) {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).getLoadingDialog().show();
                    }
                    TradeManager.getInstance().loadServers((TradeManager.AccountSwitchListener) this);
                } else {
                    sendPhoneVerifyRequest();
                }
            }
        } else {
            if (ServerConfig.getInstance().servers == null) {
                // the phone login's requests go to the trade server this lookup names
                ServerConfig.getInstance().load(AppUtil.getAppContext());
                ServerManager.getInstance().requestServers(null);
            }
            TradeHelper.gotoMobileLogin(AppState.getInstance().currentActivity);
            sNeedsRelogin = true;
        }
        return mRootView;
    }

    @Override
    public void show() {
        super.show();
        if (isAdded()) {
            if (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length >= 2
                    && AppConfig.mobileLoginData[0].length() == 11 && !AppConfig.mobileLoginData[1].equals("")) {
                initFromBundle();
                initLoginViews();
                if (AppUtil.isCertTradeMode()) {
                    TradeManager.getInstance().connect(this, false);
                } else if (AppUtil.isRegionTradeMode()) {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).getLoadingDialog().show();
                    }
                    TradeManager.getInstance().loadServers((TradeManager.AccountSwitchListener) this);
                } else {
                    sendPhoneVerifyRequest();
                }
            } else {
                TradeHelper.gotoMobileLogin(AppState.getInstance().currentActivity);
                sNeedsRelogin = true;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.mHidden = hidden;
        if (hidden && mResumed) {
            DzhApplication.getInstance();
            DzhApplication.refreshTradeState();
            mResumed = false;
        } else if (!hidden && !mResumed) {
            DzhApplication.getInstance();
            DzhApplication.refreshTradeState();
            mResumed = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mHidden) {
            if (sNeedsRelogin) {
                ((TradeMainFragment) getParentFragment()).goToBottomTab();
            }
            DzhApplication.getInstance();
            DzhApplication.refreshTradeState();
            mResumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mHidden) {
            DzhApplication.getInstance();
            DzhApplication.refreshTradeState();
            mResumed = false;
        }
    }

    final void showReadAgreement(final String key, final String userCode, boolean needConfirm) {
        String[] agreement = TradeHelper.getAgreement(getActivity());
        String title = "";
        String content = "";
        if (agreement != null && agreement.length > 1) {
            String[] parts = agreement[0].split("_");
            if (parts != null && parts.length > 1) {
                title = parts[0];
                TradeHelper.agreementCode = parts[1];
            }
            content = agreement[1];
        } else {
            title = "";
        }
        if (needConfirm) {
            promptTrade(title, content, "\u6211\u5df2\u9605\u8bfb\u5e76\u77e5\u6653", "\u53d6\u6d88", new ConfirmDialog2.ConfirmListener() {
                @Override
                public final void onListener() {
                    String value = "1|" + userCode;
                    SharedPrefs.getInstance(TradeLogin.this.getActivity()).putString(key, value);
                }
            }, null, null);
        } else {
            promptTrade(title, content, "\u786e\u5b9a", null, null, null, null);
        }
    }

    private void initFromBundle() {
        if (ServerManager.getInstance().bundle != null) {
            Bundle bundle = ServerManager.getInstance().bundle;
            if (bundle != null) {
                mDepart = bundle.getString("depart");
                if (mDepart == null) {
                    mDepart = "";
                }
                mDepartName = bundle.getString("depart_hz");
                if (mDepartName == null) {
                    mDepartName = "";
                }
                mAccount = bundle.getString("account");
                sPendingAccount = mAccount;
                mGotoFlag = bundle.getString("gotoFlag");
                mEntrustModeHint = bundle.getInt("entrust_mode", -1);
                mDynaMenu = bundle.getString("DynaMenu");
                mClearAccount = bundle.getBoolean("clearaccount", false);
            }
            ServerManager.getInstance().bundle = null;
        } else {
            mDepart = null;
            mDepartName = null;
            mClearAccount = false;
        }
    }

    private void initLoginViews() {
        AppConfig.getInstance().close();
        if (!AppUtil.isMarginEnabled() && !AppUtil.isOptionsEnabled()) {
            mModeTypeLayout.setVisibility(View.GONE);
        } else if (!AppUtil.isMarginEnabled()) {
            mModeMarginRadio.setVisibility(View.GONE);
        } else if (!AppUtil.isOptionsEnabled()) {
            mModeStockOptionsRadio.setVisibility(View.GONE);
        }
        mTab0Accounts = new ArrayList<>();
        mTab1Accounts = new ArrayList<>();
        mTab2Accounts = new ArrayList<>();
        if (AppConfig.tradeAccounts != null && AppConfig.tradeAccounts.length > 0) {
            for (int i = 0; i < AppConfig.tradeAccounts.length; i++) {
                String mode = AppConfig.tradeAccounts[i][0];
                if (mode.equals("0")) {
                    mTab0Accounts.add(AppConfig.tradeAccounts[i][2]);
                } else if (mode.equals("1")) {
                    mTab1Accounts.add(AppConfig.tradeAccounts[i][2]);
                } else if (mode.equals("2")) {
                    mTab2Accounts.add(AppConfig.tradeAccounts[i][2]);
                }
            }
        }
        mModeTypeGroup.clearCheck();
        if (mEntrustModeHint != -1 && mAccount == null) {
            switch (mEntrustModeHint) {
                case 0:
                    mModeTradeRadio.setChecked(true);
                    break;
                case 1:
                    if (AppUtil.isMarginEnabled()) {
                        mModeMarginRadio.setChecked(true);
                    }
                    break;
                case 2:
                    if (AppUtil.isOptionsEnabled()) {
                        mModeStockOptionsRadio.setChecked(true);
                    }
                    break;
                default:
                    break;
            }
            mEntrustModeHint = -1;
        } else if (AppConfig.tradeAccounts != null && AppConfig.tradeAccounts.length > 0) {
            if (mAccount == null) {
                String mode = AppConfig.tradeAccounts[0][0];
                if (mode.equals("1") && AppUtil.isMarginEnabled()) {
                    mModeMarginRadio.setChecked(true);
                } else if (mode.equals("2") && AppUtil.isOptionsEnabled()) {
                    mModeStockOptionsRadio.setChecked(true);
                } else {
                    mModeTradeRadio.setChecked(true);
                }
            } else {
                for (int i = 0; i < AppConfig.tradeAccounts.length; i++) {
                    if (AppConfig.tradeAccounts[i][2].equals(mAccount)
                            && AppConfig.tradeAccounts[i][0].equals("" + mEntrustModeHint)) {
                        String mode = AppConfig.tradeAccounts[i][0];
                        mAccountFound = true;
                        if (mode.equals("1") && AppUtil.isMarginEnabled()) {
                            mModeMarginRadio.setChecked(true);
                        } else if (mode.equals("2") && AppUtil.isOptionsEnabled()) {
                            mModeStockOptionsRadio.setChecked(true);
                        } else {
                            mModeTradeRadio.setChecked(true);
                        }
                    }
                }
            }
        } else {
            mModeTradeRadio.setChecked(true);
        }
        if (TradeLoginConfig.isVerifyEnabled()) {
            ArrayList<String> verifyNames = new ArrayList<>();
            for (int i = 0; i < TradeLoginConfig.getVerifyNames().length; i++) {
                verifyNames.add(TradeLoginConfig.getVerifyNames()[i]);
            }
            mVerifyMethodDropDown.setData(verifyNames, 0, true);
            mVerifyMethodDropDown.setEditable(false);
        }
        if (ServerManager.getInstance().departType != null && ServerManager.getInstance().departType.equals("1")) {
            if (ServerManager.getInstance().departCode == null) {
                ServerManager.getInstance().departCode = "";
            }
            mDepartInput.setText("\u8bc1\u5238\u4ea4\u6613\u4e2d\u5fc3");
            mDepartInput.setClickable(false);
            mDepartInput.setOnClickListener(null);
        } else if (ServerManager.getInstance().departType != null) {
            if (mDepart != null && mDepartName != null && !mDepart.equals("") && !mDepartName.equals("")) {
                mDepartInput.setText(mDepartName);
                mDepartCode = mDepart;
                mDepartDisplayName = mDepartName;
            } else if (mClearAccount) {
                mDepartCode = null;
                mDepartDisplayName = null;
                mDepartInput.setText("");
            }
            mDepartInput.setHint("\u70b9\u51fb\u9009\u62e9\u8425\u4e1a\u90e8");
            mDepartInput.setClickable(true);
        }
        if (mClearAccount) {
            mAccountDropDown.clearContent();
            clearPasswordInput();
        }
        mOnlineMinutes = AppConfig.onlineMinutes;
        updateOnlineTimeViews();
        if (TradeHelper.deviceId == null || TradeHelper.deviceId.equals("")) {
            TradeHelper.deviceId = TradeHelper.createDeviceId();
        }
        if (TradeHelper.deviceName == null || TradeHelper.deviceName.equals("")) {
            TradeHelper.deviceName = TradeHelper.createDeviceName();
        }
    }

    private void disableSoftInput(EditText editText) {
        int sdk = Build.VERSION.SDK_INT;
        String methodName = null;
        if (sdk >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (sdk >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(0);
        } else {
            getActivity().getWindow().setSoftInputMode(3);
            try {
                Method method = EditText.class.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                Functions.logError();
            }
        }
    }

    protected final void removeAccount(String account) {
        int[] dimensions = {AppConfig.tradeAccounts.length - 1, 3};
        String[][] accounts = (String[][]) Array.newInstance(String.class, dimensions);
        int count = 0;
        for (int i = 0; i < AppConfig.tradeAccounts.length; i++) {
            if (!account.equals(AppConfig.tradeAccounts[i][2])
                    || !("" + mBusinessIndex).equals(AppConfig.tradeAccounts[i][0])) {
                accounts[count] = AppConfig.tradeAccounts[i];
                count++;
            }
        }
        AppConfig config = AppConfig.getInstance();
        AppConfig.tradeAccounts = accounts;
        config.save(39);
        initLoginViews();
    }

    final void updateAccountTypes() {
        if (mBusinessCodes != null && mBusinessNames != null) {
            ArrayList<String> accounts = null;
            if (mBusinessIndex == 0) {
                accounts = mTab0Accounts;
                mBusinessCodes = mTab0Codes;
                mBusinessNames = mTab0Names;
            } else if (mBusinessIndex == 1) {
                accounts = mTab1Accounts;
                mBusinessCodes = mTab1Codes;
                mBusinessNames = mTab1Names;
            } else if (mBusinessIndex == 2) {
                accounts = mTab2Accounts;
                mBusinessCodes = mTab2Codes;
                mBusinessNames = mTab2Names;
            }
            ArrayList<String> typeNames = new ArrayList<>();
            for (int i = 0; i < mBusinessNames.length; i++) {
                typeNames.add(mBusinessNames[i]);
            }
            int selected;
            findIndex: {
                if (accounts != null && accounts.size() > 0 && AppConfig.tradeAccounts != null
                        && AppConfig.tradeAccounts.length > 0) {
                    for (selected = 0; selected < mBusinessCodes.length; selected++) {
                        if (AppConfig.tradeAccounts[0][0].equals(String.valueOf(mBusinessIndex))
                                && AppConfig.tradeAccounts[0][3].equals(mBusinessCodes[selected])) {
                            break findIndex;
                        }
                    }
                }
                selected = 0;
            }
            if (AppUtil.getBrokerId() == 7010) {
                String[] customerType = {"\u5ba2\u6237\u53f7"};
                ArrayList<String> customerTypes = new ArrayList<>(Arrays.asList(customerType));
                mAccountTypeDropDown.setData(customerTypes, selected, false);
                mAccountTypeDropDown.setCanDropDown(false);
            } else {
                mAccountTypeDropDown.setData(typeNames, selected, false);
            }
            mAccountTypeDropDown.setEditable(false);
            updateAccountFilter(mBusinessNames[selected]);
        }
    }

    final void updateAccountFilter(String typeName) {
        if (mBusinessNames != null && mBusinessNames.length != 0 && mBusinessCodes != null && mBusinessCodes.length != 0 && 8704 == AppUtil.getBrokerId()) {
            String typeCode = "";
            for (int i = 0; i < mBusinessNames.length; i++) {
                if (typeName.equals(mBusinessNames[i])) {
                    typeCode = mBusinessCodes[i];
                }
            }
            if (typeCode.equals("0")) {
                mAccountDropDown.getMEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            } else {
                mAccountDropDown.getMEditText().setFilters(new InputFilter[0]);
            }
        }
    }

    protected final void clearPasswordInput() {
        mPasswordInput.setText("");
        mVerifyCodeInput.setText("");
    }

    public final void showTipMessage(int type) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        switch (type) {
            case 0:
                mToast.setText("\u3000\u3000\u8d26\u53f7\u5bc6\u7801\u90fd\u5fc5\u987b\u586b\u5199\u3002");
                break;
            case 1:
                mToast.setText("   \u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u8bf7\u91cd\u8bd5......");
                break;
            case 2:
                mToast.setText("\u3000\u3000\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef\u3002");
                break;
            case 3:
                mToast.setText("\u3000\u3000\u672a\u8bfb\u53d6\u5230\u670d\u52a1\u5668IP\u3002");
                break;
            case 4:
                mToast.setText("\u3000\u3000\u8bf7\u5148\u9009\u62e9\u8425\u4e1a\u90e8\u3002");
                break;
            case 5:
                mToast.setText("\u3000\u3000\u8bf7\u8f93\u5165" + TradeLoginConfig.getVerifyNames()[mVerifyMethodDropDown.getSelectedItemPosition()] + "\u3002");
                break;
            case 6:
                mToast.setText("\u3000\u3000\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
                break;
            default:
                return;
        }
        mToast.show();
    }

    private void sendPhoneVerifyRequest() {
        NetworkManager.getInstance().clearDispatchConnection();
        PacketData.resetSession();
        mSessionKey = PacketData.createRandomKey();
        String phone = AppConfig.mobileLoginData[0];
        mLoginUserCode = AppConfig.mobileLoginData[1];
        DataFormatter buffer = new DataFormatter();
        buffer.writeBytes(PacketData.encodeString(TradeHelper.formatClientInfo(AppUtil.getClientInfo())));
        buffer.writeInt(0);
        buffer.writeBytes(PacketData.encodeString(phone));
        buffer.writeBytes(mSessionKey);
        int seed = PacketData.randomInt();
        int seedValue = 2139062143;
        try {
            // Zero bytes are replaced so that every byte of the value is set.
            byte[] seedBytes = TradeLoginConfig.intToBytes(seed);
            for (int i = 0; i < 4; i++) {
                if (seedBytes[i] == 0) {
                    seedBytes[i] = 1;
                }
            }
            seedValue = TradeLoginConfig.bytesToInt(seedBytes);
        } catch (Exception e) {}
        buffer.writeInt(seedValue);
        PacketData[] packets = {new PacketData(13, buffer.toByteArray())};
        mLoginRequest = new RequestPacket(packets);
        mLoginRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(mLoginRequest);
        ((BaseActivity) getActivity()).getLoadingDialog().show();
        Functions.logError();
    }

    private void sendDepartTypeRequest() {
        TradeResult data = new TradeResult("13008")
                .put("1205", "13").put("2002", AppConfig.mobileLoginData[0])
                .put("2007", AppConfig.mobileLoginData[1]).put("32003", "-1")
                .put("1750", TradeHelper.getSessionId());
        PacketData[] packets = {new PacketData(data.build())};
        mDepartRequest = new RequestPacket(packets);
        registRequestListener(mDepartRequest);
        sendRequest(mDepartRequest, true);
    }

    public final void requestAccountTypes() {
        TradeResult data = new TradeResult("12010")
                .put("1205", "13").put("1208", "0").put("1750", TradeHelper.getSessionId());
        PacketData[] packets = {new PacketData(data.build())};
        mAccountRequest = new RequestPacket(packets);
        registRequestListener(mAccountRequest);
        sendRequest(mAccountRequest, true);
    }

    protected final void sendTradeLogin() {
        String account = mAccountDropDown.getmRealContent();
        AccountInfo info = new AccountInfo();
        String phone = AppConfig.mobileLoginData[0];
        if (phone != null) {
            info.phone = phone;
        }
        String phoneToken = AppConfig.mobileLoginData[1];
        if (phoneToken != null) {
            info.phoneToken = phoneToken;
        }
        info.setAccount(account);
        String password = mPasswordInput.getText().toString();
        if (password != null) {
            info.password = password;
        }
        String departCode;
        if (mDepartCode == null) {
            departCode = "";
        } else {
            departCode = mDepartCode;
        }
        if (departCode != null) {
            info.departCode = departCode;
        }
        String departName = mDepartInput.getText().toString();
        if (departName != null) {
            info.departName = departName;
        }
        info.setAccountType(mBusinessCodes[mAccountTypeDropDown.getSelectedItemPosition()]);
        String currentItem = mAccountTypeDropDown.getCurrentItem();
        if (currentItem != null) {
            info.accountTypeName = currentItem;
        }
        info.entrustMode = mBusinessIndex;
        String version = AppUtil.getVersion();
        if (version != null) {
            info.version = version;
        }
        if (mVerifyMethodDropDown.getVisibility() == View.GONE) {
            info.setVerifyType("");
            info.setVerifyCode("");
        } else {
            info.setVerifyType(TradeLoginConfig.getVerifyCodes()[mVerifyMethodDropDown.getSelectedItemPosition()]);
            info.setVerifyCode(mVerifyCodeInput.getText().toString());
        }
        TradeManager.getInstance().login(this, info);
        ((BaseActivity) getActivity()).getLoadingDialog().show();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
        PacketData packet = ((ResponsePacket2) response).packetData;
        if (PacketData.isValid(packet, getActivity())) {
            if (request == mLoginRequest) {
                DataFormatter buffer = new DataFormatter(packet.data);
                boolean verified = buffer.readBoolean();
                byte[] serverRandom = buffer.readBytes(16);
                byte[] encrypted = buffer.readBytes(16);
                int keyIndex = buffer.readInt();
                if (verified) {
                    byte[] codeBytes = mLoginUserCode.getBytes();
                    byte[] combined = new byte[serverRandom.length + codeBytes.length + this.mSessionKey.length];
                    System.arraycopy(serverRandom, 0, combined, 0, serverRandom.length);
                    System.arraycopy(codeBytes, 0, combined, serverRandom.length, codeBytes.length);
                    byte[] sessionKey = this.mSessionKey;
                    int length = serverRandom.length;
                    System.arraycopy(sessionKey, 0, combined, codeBytes.length + length, this.mSessionKey.length);
                    byte[] digest = CipherHelper.hash(combined);
                    if (!PacketData.bytesEqual(serverRandom, CipherHelper.decrypt(encrypted, digest))) {
                        ConfirmDialog2 dialog = new ConfirmDialog2();
                        dialog.setTitle(getString(R.string.warn));
                        dialog.message = "\u3000\u3000\u901a\u4fe1\u5bc6\u7801\u9519\u8bef\u3002";
                        dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                ((TradeMainFragment) TradeLogin.this.getParentFragment()).goToBottomTab();
                                if (AppUtil.getBrokerId() == 8646) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("needUpload", true);
                                    AppState.getInstance().currentActivity.startActivity(MobileLogin.class, bundle);
                                } else {
                                    TradeHelper.gotoMobileLogin(AppState.getInstance().currentActivity);
                                }
                            }
                        });
                        dialog.cancelListener = new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                ((TradeMainFragment) TradeLogin.this.getParentFragment()).goToBottomTab();
                                if (AppUtil.getBrokerId() == 8646) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("needUpload", true);
                                    AppState.getInstance().currentActivity.startActivity(MobileLogin.class, bundle);
                                } else {
                                    TradeHelper.gotoMobileLogin(AppState.getInstance().currentActivity);
                                }
                            }
                        };
                        dialog.show(getActivity());
                    } else {
                        PacketData.setSessionKey(digest, keyIndex);
                        switch (AppUtil.getBrokerId()) {
                            case 7010:
                            case 8624:
                            case 8627:
                            case 8671:
                                if (ServerManager.getInstance().departCode == null) {
                                    ServerManager.getInstance().departCode = "";
                                }
                                mDepartCode = ServerManager.getInstance().departCode;
                                mDepartInput.setText("\u8bc1\u5238\u4ea4\u6613\u4e2d\u5fc3");
                                mDepartInput.setClickable(false);
                                mDepartInput.setOnClickListener(null);
                                requestAccountTypes();
                                break;
                            default:
                                if (ServerManager.getInstance().departType == null) {
                                    sendDepartTypeRequest();
                                    break;
                                }
                                if (mBusinessCodes == null) {
                                    requestAccountTypes();
                                }
                                break;
                        }
                    }
                } else {
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle(getString(R.string.warn));
                    dialog.message = "\u9a8c\u8bc1\u5931\u8d25";
                    dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            TradeHelper.gotoMobileLogin(AppState.getInstance().currentActivity);
                        }
                    });
                    dialog.cancelListener = new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            ((TradeMainFragment) TradeLogin.this.getParentFragment()).goToBottomTab();
                            TradeHelper.gotoMobileLogin(AppState.getInstance().currentActivity);
                        }
                    };
                    dialog.show(getActivity());
                }
            }
            if (request == mDepartRequest) {
                String result = DataFormatter.decodeString(packet.data);
                if (!TradeResult.parse(result).isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), "\u3000\u3000\u9a8c\u8bc1\u5931\u8d25\u3002", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                ServerManager.getInstance().departType = null;
                ServerManager.getInstance().departCode = null;
                int typeStart = result.indexOf("\u000132003=");
                if (typeStart != -1) {
                    typeStart += 7;
                    int typeEnd = result.indexOf("\u0001", typeStart);
                    if (typeEnd != -1 && typeEnd > typeStart) {
                        ServerManager.getInstance().departType = result.substring(typeStart, typeEnd).trim();
                    }
                }
                int codeStart = result.indexOf("\u000132002=");
                if (codeStart != -1) {
                    codeStart += 7;
                    int codeEnd = result.indexOf("\u0001", codeStart);
                    if (codeEnd != -1 && codeEnd > codeStart) {
                        ServerManager.getInstance().departCode = result.substring(codeStart, codeEnd).trim();
                    }
                }
                if (ServerManager.getInstance().departType != null && ServerManager.getInstance().departType.equals("1")) {
                    if (ServerManager.getInstance().departCode == null) {
                        ServerManager.getInstance().departCode = "";
                    }
                    mDepartCode = ServerManager.getInstance().departCode;
                    mDepartInput.setText("\u8bc1\u5238\u4ea4\u6613\u4e2d\u5fc3");
                    mDepartInput.setClickable(false);
                    mDepartInput.setOnClickListener(null);
                } else {
                    if (ServerManager.getInstance().departType == null) {
                        ServerManager.getInstance().departType = "";
                    }
                    if (mDepartInput.getText().toString().equals("")) {
                        mDepartInput.setText(null);
                        mDepartInput.setHint("\u70b9\u51fb\u9009\u62e9\u8425\u4e1a\u90e8");
                        mDepartInput.setClickable(true);
                    }
                }
                requestAccountTypes();
            }
            if (request == mAccountRequest) {
                TradeResult data = TradeResult.parse(DataFormatter.decodeString(packet.data));
                if (!data.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), data.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mTab0Codes = TradeLoginConfig.defaultTypeCodes;
                    mTab0Names = TradeLoginConfig.defaultTypeNames;
                    mTab1Codes = TradeLoginConfig.defaultTypeCodes;
                    mTab1Names = TradeLoginConfig.defaultTypeNames;
                    mTab2Codes = TradeLoginConfig.defaultTypeCodes;
                    mTab2Names = TradeLoginConfig.defaultTypeNames;
                    mBusinessCodes = TradeLoginConfig.defaultTypeCodes;
                    mBusinessNames = TradeLoginConfig.defaultTypeNames;
                    updateAccountTypes();
                } else {
                    int rowCount = data.getRowCount();
                    List<String> tab0Codes = new ArrayList<>();
                    List<String> tab0Names = new ArrayList<>();
                    List<String> tab1Codes = new ArrayList<>();
                    List<String> tab1Names = new ArrayList<>();
                    List<String> tab2Codes = new ArrayList<>();
                    List<String> tab2Names = new ArrayList<>();
                    for (int i = 0; i < rowCount; i++) {
                        String code;
                        if (data.getString(i, "1021") == null) {
                            code = "";
                        } else {
                            code = data.getString(i, "1021");
                        }
                        String name;
                        if (data.getString(i, "1004") == null) {
                            name = "";
                        } else {
                            name = data.getString(i, "1004");
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = TradeHelper.getMarketName(code);
                        }
                        // Flags per business tab: trade, margin, options.
                        String flags = data.getString(i, "6004");
                        if (flags != null && !flags.equals("")) {
                            if (flags.length() == 1) {
                                flags = flags + "111";
                            } else if (flags.length() == 2) {
                                flags = flags + "11";
                            } else if (flags.length() == 3) {
                                flags = flags + "1";
                            }
                        } else {
                            flags = "1111";
                        }
                        if (flags.substring(0, 1).equals("1")) {
                            tab0Codes.add(code);
                            tab0Names.add(name);
                        }
                        if (flags.substring(1, 2).equals("1")) {
                            tab1Codes.add(code);
                            tab1Names.add(name);
                        }
                        if (flags.substring(2, 3).equals("1")) {
                            tab2Codes.add(code);
                            tab2Names.add(name);
                        }
                    }
                    if (tab0Codes.size() == 0) {
                        mTab0Codes = TradeLoginConfig.defaultTypeCodes;
                        mTab0Names = TradeLoginConfig.defaultTypeNames;
                    } else {
                        mTab0Codes = tab0Codes.toArray(new String[tab0Codes.size()]);
                        mTab0Names = tab0Names.toArray(new String[tab0Names.size()]);
                    }
                    if (tab1Codes.size() == 0) {
                        mTab1Codes = TradeLoginConfig.defaultTypeCodes;
                        mTab1Names = TradeLoginConfig.defaultTypeNames;
                    } else {
                        mTab1Codes = tab1Codes.toArray(new String[tab1Codes.size()]);
                        mTab1Names = tab1Names.toArray(new String[tab1Names.size()]);
                    }
                    if (tab2Codes.size() == 0) {
                        mTab2Codes = TradeLoginConfig.defaultTypeCodes;
                        mTab2Names = TradeLoginConfig.defaultTypeNames;
                    } else {
                        mTab2Codes = tab2Codes.toArray(new String[tab2Codes.size()]);
                        mTab2Names = tab2Names.toArray(new String[tab2Names.size()]);
                    }
                    if (mBusinessIndex == 0) {
                        mBusinessCodes = mTab0Codes;
                        mBusinessNames = mTab0Names;
                    } else if (mBusinessIndex == 1) {
                        mBusinessCodes = mTab1Codes;
                        mBusinessNames = mTab1Names;
                    } else if (mBusinessIndex == 2) {
                        mBusinessCodes = mTab2Codes;
                        mBusinessNames = mTab2Names;
                    }
                    updateAccountTypes();
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        if (isAdded()) {
            if (((BaseActivity) getActivity()).getLoadingDialog().isShowing()) {
                ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
            }
            if (getActivity() == AppState.getInstance().currentActivity) {
                showTipMessage(1);
            }
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        if (isAdded()) {
            if (((BaseActivity) getActivity()).getLoadingDialog().isShowing()) {
                ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
            }
            if (getActivity() == AppState.getInstance().currentActivity) {
                showTipMessage(1);
            }
        }
    }

    @Override
    public final void onLoginSuccess() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
            if (TradeHelper.accountType == 0) {
                DzhApplication.getInstance();
                DzhApplication.onTradeLogin();
            } else if (TradeHelper.accountType == 1) {
                DzhApplication.getInstance();
                DzhApplication.onTradeLogin();
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("TAB_ID", 1073741824);
            bundle.putString("gotoFlag", mGotoFlag);
            bundle.putString("DynaMenu", mDynaMenu);
            intent.putExtras(bundle);
            Intent targetIntent = EventDispatcher.dispatch(new NavigationRequest(getActivity(),
                    intent.getExtras(), 2));
            ((BaseActivity) getActivity()).startActivity(targetIntent);
            mGotoFlag = null;
            mDynaMenu = "";
            clearPasswordInput();
        }
    }

    @Override
    public final void onLoginFailed() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
        }
        mPasswordInput.setText("");
        refreshVerifyCode();
    }

    @Override
    public final void onLoginCancel() {}

    @Override
    public final void onSuccess() {}

    @Override
    public final void onConnected() {}

    @Override
    public final void onSwitchSuccess() {
        if (AppUtil.isRegionTradeMode()) {
            if (isAdded()) {
                ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
            }
            if (this.mRegionLoader == null) {
                this.mRegionLoader = new RegionLoader();
            }
            RegionLoader loader = this.mRegionLoader;
            FragmentActivity activity = getActivity();
            RegionConfig config = RegionConfig.Holder.getInstance();
            boolean needDownload;
            if (TextUtils.isEmpty(config.regionCrc)) {
                needDownload = true;
            } else {
                String savedCrc = SharedPrefs.getInstance(activity).getString("smTrade_region_crc_tag");
                String savedRegion = SharedPrefs.getInstance(activity).getString("smTrade_region_tag");
                if (!TextUtils.isEmpty(savedRegion) && config.regionCrc.equals(savedCrc)) {
                    config.region = savedRegion;
                    needDownload = false;
                } else {
                    needDownload = true;
                }
            }
            TaskChain taskChain;
            if (needDownload) {
                taskChain = TaskChain.create(new RegionLoader.DownloadTask(loader, activity)).then(new RegionLoader.SaveAndParseStep(loader, activity));
            } else {
                taskChain = TaskChain.create(new RegionLoader.ParseSavedTask(loader));
            }
            final TaskChain chain = taskChain;
            taskChain.subscribe(new ResultListener() {
                @Override
                public final void onResult(Object result) {
                    RegionList regionList = (RegionList) result;
                    if (regionList == null) {
                        TradeLogin.this.showShortToast("\u8bfb\u53d6\u8425\u4e1a\u90e8\u5217\u8868\u5931\u8d25\uff01");
                        RequestDispatcher.release(chain);
                        return;
                    }
                    TradeLogin.this.mRegionInfo = regionList;
                    if (regionList.branchCount <= 1) {
                        if (ServerManager.getInstance().departCode == null) {
                            ServerManager.getInstance().departCode = "";
                        }
                        TradeLogin.this.mDepartCode = ServerManager.getInstance().departCode;
                        TradeLogin.this.mDepartInput.setText("\u8bc1\u5238\u4ea4\u6613\u4e2d\u5fc3");
                        TradeLogin.this.mDepartInput.setClickable(false);
                        TradeLogin.this.mDepartInput.setOnClickListener(null);
                    } else {
                        if (ServerManager.getInstance().departType == null) {
                            ServerManager.getInstance().departType = "";
                        }
                        if (TradeLogin.this.mDepartInput.getText().toString().equals("")) {
                            TradeLogin.this.mDepartInput.setText(null);
                            TradeLogin.this.mDepartInput.setHint("\u70b9\u51fb\u9009\u62e9\u8425\u4e1a\u90e8");
                            TradeLogin.this.mDepartInput.setClickable(true);
                        }
                    }
                    TradeLogin.this.requestAccountTypes();
                    RequestDispatcher.release(chain);
                }

                @Override
                public final void handleResponse(Request request, Response response) {}

                @Override
                public final void netException(Request request, Exception e) {
                    if (TradeLogin.this.isAdded() && TradeLogin.this.getActivity() == AppState.getInstance().currentActivity) {
                        TradeLogin.this.showTipMessage(1);
                    }
                    RequestDispatcher.release(chain);
                }

                @Override
                public final void handleTimeout(Request request) {
                    if (TradeLogin.this.isAdded() && TradeLogin.this.getActivity() == AppState.getInstance().currentActivity) {
                        TradeLogin.this.showTipMessage(1);
                    }
                    RequestDispatcher.release(chain);
                }
            });
        } else {
            switch (AppUtil.getBrokerId()) {
                case 8624:
                case 8671:
                    if (ServerManager.getInstance().departCode == null) {
                        ServerManager.getInstance().departCode = "";
                    }
                    mDepartCode = ServerManager.getInstance().departCode;
                    mDepartInput.setText("\u8bc1\u5238\u4ea4\u6613\u4e2d\u5fc3");
                    mDepartInput.setClickable(false);
                    mDepartInput.setOnClickListener(null);
                    requestAccountTypes();
                    break;
                default:
                    if (ServerManager.getInstance().departType == null) {
                        sendDepartTypeRequest();
                        break;
                    }
                    if (mBusinessCodes == null) {
                        requestAccountTypes();
                    }
                    break;
            }
        }
    }

    @Override
    public final void onSwitchCancel() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).getLoadingDialog().dismiss();
            showTipMessage(1);
        }
    }

    protected final void updateOnlineTimeViews() {
        if (mOnlineMinutes != AppConfig.onlineMinutes) {
            saveOnlineMinutes();
        }
        if (mOnlineMinutes != 0) {
            mOnlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
            if (mOnlineMinutes >= 1440) {
                mOnlineTimeText.setText(String.valueOf(mOnlineMinutes / 24 / 60) + "\u5929");
            } else {
                mOnlineTimeText.setText(String.valueOf(mOnlineMinutes) + "\u5206\u949f");
            }
            mOnlineTimeTextLayout.setVisibility(View.VISIBLE);
        } else {
            mOnlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
            mOnlineTimeTextLayout.setVisibility(View.GONE);
        }
    }

    final void saveOnlineMinutes() {
        AppConfig config = AppConfig.getInstance();
        AppConfig.onlineMinutes = mOnlineMinutes;
        config.save(47);
        config.close();
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (isAdded() && lookFace != null) {
            mTradeHeader.applyLookFace();
        }
    }

    public final void refreshVerifyCode() {
        mVerifyCodeInput.setText("");
        new VerifyCodeGenerator();
        mVerifyCode = VerifyCodeGenerator.generate();
        mVerifyCodeLabel.setText(mVerifyCode);
    }

    static void access$6500(TradeLogin login) {
        if (AppUtil.getBrokerId() != 8606 || NumberUtils2.check((BaseActivity) login.getActivity())) {
            if (!AppUtil.isCertTradeMode() && !AppUtil.isRegionTradeMode() && PacketData.currentKey == null
                    || AppUtil.isCertTradeMode() && PacketData.getServerKey() == null
                    || AppUtil.isRegionTradeMode() && NewTradeSession.getServerAddress() == null) {
                login.showTipMessage(3);
                ((TradeMainFragment) login.getParentFragment()).goToBottomTab();
            } else if (login.mDepartInput.getText().toString().equals("")) {
                login.showTipMessage(4);
            } else if (!TextUtils.isEmpty(login.mAccountDropDown.getmRealContent()) && login.mPasswordInput.getText().toString().length() != 0) {
                if (8704 == AppUtil.getBrokerId()
                        && (login.mPasswordInput.getText().toString().length() > 8 || login.mPasswordInput.getText().toString().length() < 6)) {
                    login.showShortToast("\u4ea4\u6613\u5bc6\u7801\u5fc5\u987b\u662f6-8\u4f4d");
                } else if (8627 == AppUtil.getBrokerId() && login.mAccountDropDown.getmRealContent().length() < 8) {
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.message = "\u8bf7\u8f93\u5165\u5b8c\u6574\u6b63\u786e\u7684\u8d44\u91d1\u8d26\u53f7\u767b\u5f55\u4ea4\u6613";
                    dialog.setPositiveButton("\u77e5\u9053\u4e86", null);
                    dialog.show(login.getActivity());
                } else {
                    if (login.mVerifyMethodDropDown.getVisibility() == View.VISIBLE && login.mVerifyMethodDropDown.getCurrentItem().equals("\u9a8c\u8bc1\u7801")) {
                        if (!login.mVerifyCode.equals(login.mVerifyCodeInput.getText().toString())) {
                            new VerifyCodeGenerator();
                            login.mVerifyCode = VerifyCodeGenerator.generate();
                            login.mVerifyCodeLabel.setText(login.mVerifyCode);
                            login.showShortToast("\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef\u3002");
                            return;
                        }
                    } else if (login.mVerifyMethodDropDown.getVisibility() == View.VISIBLE && login.mVerifyCodeInput.getText().toString().equals("")) {
                        login.showTipMessage(5);
                        return;
                    }
                    if (AppUtil.getBrokerId() == 8663) {
                        String key = login.mBusinessIndex + login.mBusinessCodes[login.mAccountTypeDropDown.getSelectedItemPosition()] + login.mAccountDropDown.getmRealContent()
                                + "ZHBFWXY_HAS_READ";
                        String read = SharedPrefs.getInstance(login.getActivity()).getString(key);
                        String hasRead = "0";
                        String oldUserCode = "";
                        if (!TextUtils.isEmpty(read)) {
                            String[] parts = read.split("\\|");
                            if (parts.length > 1) {
                                oldUserCode = parts[1];
                                hasRead = parts[0];
                            }
                        }
                        String userCode = TradeHelper.getAgreementVersion(login.getActivity());
                        if (TextUtils.isEmpty(read) || hasRead.equals("0") || !oldUserCode.equals(userCode)) {
                            login.showReadAgreement(key, userCode, true);
                            return;
                        }
                    }
                    InputMethodManager im = (InputMethodManager) login.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (AppUtil.isPendingOrderEnabled()) {
                        if (sPendingOrderFlag && !TextUtils.isEmpty(sPendingAccount)) {
                            if (!sPendingAccount.equals(login.mAccountDropDown.getmRealContent())) {
                                ConfirmDialog2 dialog = new ConfirmDialog2();
                                dialog.setTitle("\u4fe1\u606f\u63d0\u793a");
                                dialog.message = "\u5f53\u524d\u767b\u5f55\u8d26\u53f7\u4e0e\u9884\u57cb\u5355\u8d26\u53f7\u4e0d\u7b26\uff0c\u662f\u5426\u767b\u9646?";
                                dialog.setPositiveButton("\u767b\u9646", new TradeLogin$26(login, im));
                                dialog.setNegativeButton(login.getString(R.string.cancel), new TradeLogin$27(login));
                                dialog.show(login.getActivity());
                            } else {
                                sAutoLoginFlag = true;
                                login.showTipMessage(6);
                                im.hideSoftInputFromWindow(login.mPasswordInput.getWindowToken(), 0);
                                login.sendTradeLogin();
                            }
                        } else {
                            sPendingOrderFlag = false;
                            login.showTipMessage(6);
                            im.hideSoftInputFromWindow(login.mPasswordInput.getWindowToken(), 0);
                            login.sendTradeLogin();
                        }
                    } else {
                        login.showTipMessage(6);
                        im.hideSoftInputFromWindow(login.mPasswordInput.getWindowToken(), 0);
                        login.sendTradeLogin();
                    }
                }
            } else {
                login.showTipMessage(0);
            }
        }
    }

    static boolean access$6600(TradeLogin login, String typeName) {
        int found = 0;
        ArrayList<String> accounts = new ArrayList<>();
        String typeCode = "";
        for (int i = 0; i < login.mBusinessNames.length; i++) {
            if (typeName.equals(login.mBusinessNames[i])) {
                typeCode = login.mBusinessCodes[i];
            }
        }
        login.updateAccountFilter(typeName);
        int selected;
        int recordIndex;
        if (AppConfig.tradeAccounts != null && AppConfig.tradeAccounts.length > 0) {
            selected = -1;
            recordIndex = -1;
            for (int i = 0; i < AppConfig.tradeAccounts.length; i++) {
                if (AppConfig.tradeAccounts[i][0].equals("" + login.mBusinessIndex)) {
                    accounts.add(AppConfig.tradeAccounts[i][2]);
                    if (selected == -1 && typeCode.equals(AppConfig.tradeAccounts[i][3])) {
                        selected = accounts.size() - 1;
                        recordIndex = i;
                    }
                }
            }
        } else {
            selected = -1;
            recordIndex = -1;
        }
        if (accounts.size() != 0 && selected != -1) {
            login.mAccountDropDown.setData(accounts, selected, false);
            login.clearPasswordInput();
            if (login.mDepartInput.isClickable()) {
                login.mDepartCode = AppConfig.tradeAccounts[recordIndex][1];
                login.mDepartDisplayName = AppConfig.tradeAccounts[recordIndex][4];
                login.mDepartInput.setText(AppConfig.tradeAccounts[recordIndex][4]);
            }
            ArrayList<AccountInfo> accountInfos = TradeManager.getInstance().savedAccounts;
            if (accountInfos == null) {
                found = 1;
            } else {
                for (; found < accountInfos.size(); found++) {
                    if (accountInfos.get(found).accountNumber.equals(login.mAccountDropDown.getmRealContent()) && accountInfos.get(found).entrustMode == login.mBusinessIndex) {
                        login.mPasswordInput.setText(accountInfos.get(found).password);
                    }
                }
                found = 1;
            }
        }
        return found != 0;
    }

    final class AgreementSpan extends ClickableSpan {
        private Context mContext;

        public AgreementSpan(Context context) {
            mContext = context;
        }

        @Override
        public final void onClick(View view) {
            TradeLogin.access$4700(TradeLogin.this);
        }

        @Override
        public final void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(mContext.getResources().getColor(R.color.approriateness_blue));
            paint.setUnderlineText(false);
        }
    }
}
