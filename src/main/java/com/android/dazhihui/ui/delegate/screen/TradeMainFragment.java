/*
 * Hosts the trade section with a TradeHeader on top and one child page at a time in
 * R.id.trade_main_page, chosen by a page index. showPage maps the index with mapTabIndex, reuses
 * the child tagged with that index or builds it in getFragment, hides the previous child and
 * records lastIndex and tabIndex. The login and connection callbacks decide between the login page
 * (0) and the account's menu (1). A shared relogin dialog is shown while a stored-account login
 * runs. Pages can change only after onActivityCreated has set childFragmentManager.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.util.NumberUtils;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.hk.HKTradeMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TradeMainFragment
  extends AdvertBaseFragment
  implements ServerManager.Callback, TradeManager.AccountRecord, TradeHeader.BackClickListener, TradeHeader.ChildClickedListener, TradeHeader.PopItemClickedListener
{
  public static int sDefaultTab = 0;
  /**
   * Bottom tab that goToBottomTab returns to; it is overwritten from savedBundle's "bottomIndex"
   * whenever a bundle is saved.
   */
  private int bottomIndex;
  private FragmentManager childFragmentManager;
  public BaseFragment currentFragment;
  /**
   * Mirrors onHiddenChanged; onResume does nothing while it is set, and the broker 8606 branch of
   * onLoginSuccess needs it set.
   */
  private boolean hidden = false;
  /**
   * Raw index last passed to showPage, before mapping, so it is 1 for every menu page; -1 until
   * the first page is shown.
   */
  private int lastIndex = -1;
  private Bundle savedBundle;
  /**
   * Raw page index requested through setSubFragmentIndex and used once by refreshPage; -1 means no
   * request.
   */
  private int pendingSubFragmentIndex = -1;
  protected TradeHeader tradeHeader;
  /**
   * Mapped index of the shown page, used by onResume to spot a menu that no longer fits the
   * account type.
   */
  public int tabIndex = -1;
  View rootView;
  Dialog reloginDialog;
  
  /**
   * Each page is created once and then found again by its tag, which equals the mapped index.
   * Indices 0 and 11 come from EventDispatcher navigation requests, and pages 0 and 14 get the
   * header as their "title" argument. Any index without a case yields null.
   */
  private BaseFragment getFragment(FragmentManager fragmentManager, int index)
  {
    BaseFragment fragment = (BaseFragment)fragmentManager.findFragmentByTag(String.valueOf(index));
    if (fragment == null) {
      switch (index)
      {
      case 0: 
      {
        fragment = (BaseFragment)EventDispatcher.dispatch(new NavigationRequest(10003, TradeLogin.class, new Object[0]));
        Bundle args = new Bundle();
        args.putParcelable("title", this.tradeHeader);
        fragment.setArguments(args);
        break;
      }
      case 4: 
        fragment = new TradeMoreFragment();
        break;
      case 11: 
        fragment = (BaseFragment)EventDispatcher.dispatch(new NavigationRequest(10005, TradeMenuGpNew.class, new Object[0]));
        break;
      case 12: 
        fragment = new MarginMenuMainFragmentNew();
        break;
      case 13: 
        fragment = new StockOptionsMenu();
        break;
      case 14: 
      {
        fragment = new HKTradeMenu();
        Bundle args = new Bundle();
        args.putParcelable("title", this.tradeHeader);
        fragment.setArguments(args);
        break;
      }
      case 1102: 
        fragment = new NewStockFragmentMain();
        break;
      case 31200: 
        fragment = new FundTabFragment();
        break;
      default: 
        break;
      }
    }
    return fragment;
  }
  
  // Page 1 stands for the trade menu of the logged-in account type, or the login page otherwise
  private static int mapTabIndex(int rawIndex)
  {
    // Example: raw 1 while logged in gives 12 for accountType 1, 11 for type 0 and 13 for type 2;
    // any other type leaves 1. Raw indices other than 1 pass through unchanged.
    if ((rawIndex == 1) && (TradeHelper.isLoggedIn()))
    {
      if (TradeHelper.accountType == 1) {
        rawIndex = 12;
      } else if (TradeHelper.accountType == 0) {
        rawIndex = 11;
      } else if (TradeHelper.accountType == 2) {
        rawIndex = 13;
      }
    }
    else if (rawIndex == 1) {
      rawIndex = 0;
    }
    return rawIndex;
  }
  
  /**
   * The old child gets beforeHidden and is hidden in the same transaction that adds or shows the
   * new one. Until childFragmentManager is set, nothing changes, not even lastIndex.
   */
  private void showPage(int rawIndex)
  {
    BaseFragment shownFragment = this.currentFragment;
    if (this.childFragmentManager != null)
    {
      this.tabIndex = mapTabIndex(rawIndex);
      BaseFragment fragment = getFragment(this.childFragmentManager, this.tabIndex);
      this.currentFragment = fragment;
      FragmentTransaction transaction = this.childFragmentManager.beginTransaction();
      if (shownFragment != null)
      {
        shownFragment.beforeHidden();
        transaction.hide(shownFragment);
      }
      if (!fragment.isAdded())
      {
        // The tag equals tabIndex, which is what getFragment looks up on later calls.
        transaction.add(R.id.trade_main_page, fragment, String.valueOf(mapTabIndex(rawIndex)));
      }
      else
      {
        transaction.show(fragment);
        fragment.show();
      }
      this.lastIndex = rawIndex;
      transaction.commit();
    }
  }
  
  @Override
  public void beforeHidden()
  {
    super.beforeHidden();
    if (this.currentFragment != null) {
      this.currentFragment.beforeHidden();
    }
  }
  
  @Override
  public void show()
  {
    super.show();
    // The bundle is read again on every show, so goToBottomTab uses the latest bottomIndex.
    this.savedBundle = getBundle();
    refreshPage();
  }
  
  public final boolean goToBottomTab()
  {
    if (this.savedBundle != null) {
      this.bottomIndex = this.savedBundle.getInt("bottomIndex", 0);
    }
    MainScreen mainScreen = (MainScreen)getActivity();
    // The host activity must be a MainScreen for this cast.
    mainScreen.switchTab(this.bottomIndex, null, this.bottomIndex);
    return false;
  }
  
  @Override
  public void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    this.tradeHeader.applyLookFace();
  }
  
  @Override
  public final void onAccountChanged() {}
  
  /**
   * Always returns true. The target account becomes current (empty when null), and nothing more
   * happens unless logged in. With clearAccount, the session ends and the login page opens with
   * "clearaccount" set in ServerManager's shared bundle. Without it, loginAccount looks for a
   * matching stored account.
   */
  @Override
  public final boolean onAccountSwitch(boolean clearAccount, String entrustMode, String account)
  {
    TradeManager.getInstance().currentAccount = "";
    if (account != null) {
      TradeManager.getInstance().currentAccount = account;
    }
    if (TradeHelper.isLoggedIn())
    {
      if (clearAccount)
      {
        TradeHelper.clearSession();
        ServerManager.getInstance().finishActivities();
        refreshHeader();
        Bundle bundle = new Bundle();
        bundle.putBoolean("clearaccount", true);
        ServerManager.getInstance().bundle = bundle;
        showPage(0);
      }
      else
      {
        loginAccount(account, entrustMode);
      }
    }
    return true;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // This must be set before refreshPage, because showPage does nothing without it.
    this.childFragmentManager = getChildFragmentManager();
    refreshPage();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.trade_login_xc_layout, container, false);
    this.tradeHeader = ((TradeHeader)this.rootView.findViewById(R.id.trade_header));
    this.tradeHeader.setBackClickListener(this);
    this.tradeHeader.setChildClickedListener(this);
    this.tradeHeader.setPopItemClickedListener(this);
    this.tradeHeader.refresh();
    this.tradeHeader.getRightText().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        TradeMainFragment fragmentPage = TradeMainFragment.this;
        ConfirmDialog2 confirmDialog = new ConfirmDialog2();
        confirmDialog.setTitle(fragmentPage.getString(R.string.warn));
        // Broker 8686 gets its own confirmation message, and all others share one.
        if (AppUtil.getBrokerId() == 8686) {
          confirmDialog.message = "您确定要退出账户吗？";
        } else {
          confirmDialog.message = "你确定退出？";
        }
        confirmDialog.setPositiveButton(fragmentPage.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener()
        {
          @Override
          public final void onListener()
          {
            // Confirming clears the session and TradeManager's stored accounts, then logs out
            // through TradeHelper; cancel only closes the dialog.
            TradeHelper.clearSession();
            TradeManager.getInstance().clearAccounts();
            TradeHelper.logout(TradeMainFragment.this.getActivity());
          }
        });
        confirmDialog.setNegativeButton(fragmentPage.getString(R.string.cancel), null);
        confirmDialog.show(fragmentPage.getActivity());
      }
    });
    return this.rootView;
  }
  
  @Override
  public void onHiddenChanged(boolean isHidden)
  {
    super.onHiddenChanged(isHidden);
    this.hidden = isHidden;
  }
  
  @Override
  public final void onLoginSuccess()
  {
    // The detached case is ignored here and in the other login callbacks, since they touch child
    // fragments and dialogs.
    if (!isAdded()) {
      return;
    }
    TradeLogin.sTradeLoginActive = false;
    TradeLoginInfoScreen.loginInfoRows = null;
    TradeLoginInfoScreen.lastError = null;
    getReloginDialog().cancel();
    // For broker 8606 while hidden, the login page handles success itself and receives any
    // gotoFlag from the shared bundle, which is then cleared so it is read once. Otherwise the
    // menu is shown.
    if ((AppUtil.getBrokerId() == 8606) && (this.hidden))
    {
      TradeLogin tradeLogin = (TradeLogin)getFragment(this.childFragmentManager, 0);
      if (ServerManager.getInstance().bundle != null)
      {
        tradeLogin.mGotoFlag = ServerManager.getInstance().bundle.getString("gotoFlag");
        ServerManager.getInstance().bundle = null;
      }
      tradeLogin.onLoginSuccess();
    }
    else
    {
      showPage(1);
      this.tradeHeader.refresh();
      ServerManager.getInstance().finishActivities();
    }
  }
  
  @Override
  public final void onLoginCancel() {}
  
  @Override
  public final void onLoginFailed()
  {
    if (!isAdded()) {
      return;
    }
    getReloginDialog().cancel();
    refreshHeader();
    showPage(0);
  }
  
  /**
   * Logs in with the first stored account whose number equals currentAccount, behind the relogin
   * dialog; with no match or no accounts nothing happens.
   */
  @Override
  public final void onSuccess()
  {
    if (!isAdded()) {
      return;
    }
    ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
    if ((accounts != null) && (accounts.size() > 0))
    {
      Iterator<AccountInfo> accountIterator = accounts.iterator();
      while (accountIterator.hasNext())
      {
        AccountInfo accountInfo = accountIterator.next();
        if (accountInfo.accountNumber.equals(TradeManager.getInstance().currentAccount))
        {
          getReloginDialog().show();
          loginWithAccount(this, accountInfo);
          return;
        }
      }
    }
  }
  
  @Override
  public final void onReloginRequest()
  {
    ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
    // Relogs with the first stored account without showing the relogin dialog.
    if (accounts.size() > 0) {
      loginWithAccount(this, accounts.get(0));
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Nothing is done while hidden or while TradeSessionManager is locked.
    if ((this.hidden) || (TradeSessionManager.getInstance(getActivity()).locked)) {
      return;
    }
    refreshHeader();
    if (!TradeHelper.isLoggedIn())
    {
      if (this.lastIndex != 0) {
        showPage(0);
      }
    }
    else if ((this.lastIndex == 0) || (this.lastIndex == -1) || ((TradeHelper.accountType == 0) && ((this.tabIndex == 12) || (this.tabIndex == 13))) || ((TradeHelper.accountType == 1) && (this.tabIndex != 12)) || ((TradeHelper.accountType == 2) && (this.tabIndex != 13)))
    {
      // Logged in: the menu is shown again when the login page or no page was last shown, or when
      // tabIndex does not fit accountType. Example: an account type change from 1 to 0 while tab
      // 12 is shown triggers showPage(1), which maps to 11.
      showPage(1);
    }
  }
  
  @Override
  public final void onConnected()
  {
    if (!isAdded()) {
      return;
    }
    getReloginDialog().cancel();
    refreshHeader();
    showPage(0);
  }
  
  /**
   * Built on first use from the current activity and reused afterwards; callers show it before a
   * login and cancel it when the outcome arrives.
   */
  private Dialog getReloginDialog()
  {
    if (this.reloginDialog == null)
    {
      this.reloginDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
      this.reloginDialog.setContentView(R.layout.trade_relogin_dialog);
      this.reloginDialog.getWindow().getAttributes().gravity = 17;
      this.reloginDialog.setCancelable(true);
    }
    return this.reloginDialog;
  }
  
  /**
   * Does nothing for an empty account. Otherwise it clears the session and logs in with the stored
   * account whose number matches and whose entrustMode, as text, equals entrustMode. Example: "1"
   * matches entrustMode 1 but not 0.
   */
  private void loginAccount(String account, String entrustMode)
  {
    if (TextUtils.isEmpty(account)) {
      return;
    }
    TradeHelper.clearSession();
    ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
    if ((accounts != null) && (accounts.size() > 0))
    {
      Iterator<AccountInfo> iterator = accounts.iterator();
      while (iterator.hasNext())
      {
        AccountInfo candidate = iterator.next();
        if ((candidate.accountNumber.equals(account)) && ((candidate.entrustMode + "").equals(entrustMode)))
        {
          getReloginDialog().show();
          loginWithAccount(this, candidate);
          return;
        }
      }
    }
    // No stored account matches: open the login page with the account prefilled
    refreshHeader();
    Bundle bundle = new Bundle();
    bundle.putString("account", account);
    bundle.putInt("entrust_mode", NumberUtils.parseInt(entrustMode));
    ServerManager.getInstance().bundle = bundle;
    showPage(0);
  }
  
  /**
   * In SM mode the login waits for TradeManager to load servers; on cancel, the relogin dialog
   * closes and the login page returns if the fragment is still attached. Otherwise the login
   * starts at once.
   */
  private void loginWithAccount(final TradeManager.AccountRecord record, final AccountInfo account)
  {
    if (AppUtil.isSmMode())
    {
      TradeManager.getInstance().loadServers(new TradeManager.AccountSwitchListener()
      {
        @Override
        public final void onSwitchSuccess()
        {
          TradeManager.getInstance().login(record, account);
        }
        
        @Override
        public final void onSwitchCancel()
        {
          if (!TradeMainFragment.this.isAdded()) {
            return;
          }
          TradeMainFragment.this.getReloginDialog().cancel();
          TradeMainFragment.this.refreshHeader();
          TradeMainFragment.this.showLoginPage();
        }
      });
      return;
    }
    TradeManager.getInstance().login(record, account);
  }
  
  public final void refreshHeader()
  {
    if (this.tradeHeader != null) {
      this.tradeHeader.refresh();
    }
  }
  
  @Override
  public void setSubFragmentIndex(int subIndex)
  {
    // Asking for the login page while logged in clears any pending request instead of storing 0.
    if ((TradeHelper.isLoggedIn()) && (subIndex == 0)) {
      this.pendingSubFragmentIndex = -1;
    } else {
      this.pendingSubFragmentIndex = subIndex;
    }
  }
  
  /**
   * A pending request wins and is used once. If not, logged out means the login page. A page other
   * than login or menu is only shown again. Otherwise the menu is shown. On the first call while
   * logged in, lastIndex is -1, so only the re-show branch runs, and onResume then shows the menu.
   */
  private void refreshPage()
  {
    refreshHeader();
    if (this.pendingSubFragmentIndex != -1)
    {
      showPage(this.pendingSubFragmentIndex);
      this.pendingSubFragmentIndex = -1;
    }
    else if (!TradeHelper.isLoggedIn())
    {
      showPage(0);
    }
    else if ((this.lastIndex != 0) && (this.lastIndex != 1))
    {
      if (this.currentFragment != null) {
        this.currentFragment.show();
      }
    }
    else
    {
      showPage(1);
    }
  }
  
  public final void showLoginPage()
  {
    showPage(0);
  }
  
  /**
   * Logs in again under newMode with a copy of the first stored account, with its account set to
   * TradeConstants.accountNo. Without an accountNo, only a toast appears. The session is cleared
   * before the account list is checked.
   */
  public final void switchEntrustMode(int newMode)
  {
    if (TextUtils.isEmpty(TradeConstants.accountNo))
    {
      showShortToast("该账号没有信用交易权限!");
      return;
    }
    TradeHelper.clearSession();
    ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
    if ((accounts != null) && (accounts.size() > 0))
    {
      AccountInfo firstAccount = accounts.get(0);
      AccountInfo switchedAccount;
      try
      {
        // The copy keeps the stored first account unchanged while it takes the new mode and
        // account number.
        switchedAccount = (AccountInfo)firstAccount.clone();
      }
      catch (CloneNotSupportedException cloneException)
      {
        switchedAccount = null;
        Functions.logError();
      }
      switchedAccount.entrustMode = newMode;
      switchedAccount.setAccount(TradeConstants.accountNo);
      getReloginDialog().show();
      loginWithAccount(this, switchedAccount);
    }
  }
}
