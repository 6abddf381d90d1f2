package com.android.dazhihui.ui.delegate;

import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.model.session.NewTradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeState;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.TradeNoticeHandler;

import java.util.ArrayList;

/**
 * Trade account login and the accounts logged in during this run, the latest first (for switching between them).
 * Login request FUNC_LOGIN: "1203" account type, "1016" account, "1208" password, "1207" entrust
 * mode, "1011" branch, "2002"/"2007" verified phone and its token, "1205" client type 13, "1750"
 * device code, "1030"/"1031" extra verification type and code. A successful reply carries the
 * session token "21010", the user name "1115", the risk level text "1326" and level "1322", the seat
 * "3369" (TradeState.savedSeat; TradeState.savedAccount keeps the account type), one row per
 * shareholder account ("1021" market type, "1019" account, "1213" main flag) and one row per
 * post-login notice ("1208" text, "1026" kind: TradeLoginInfoScreen's rows, which the trade menu shows).
 */
public class TradeManager implements ResponseListener
{
  public static final String FUNC_LOGIN = "12002";

  /** Told how a login it asked for ended. */
  public interface AccountRecord
  {
    void onLoginSuccess();

    void onLoginFailed();

    /** A newer login replaced this one before it ended. */
    void onLoginCancel();
  }

  /** Told whether the trade servers could be loaded before a login. */
  public interface AccountSwitchListener
  {
    void onSwitchSuccess();

    void onSwitchCancel();
  }

  private static TradeManager instance;

  /** Accounts logged in during this run, newest last. */
  public ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
  /** Accounts whose password the user let the app remember; null when none. */
  public ArrayList<AccountInfo> savedAccounts;
  /** Account number of the login shown now. */
  public String currentAccount = "";
  /** Trade server session; null until servers are loaded or connected. */
  public NewTradeSession session;
  public int reconnectCount;

  private RequestPacket loginRequest;
  private AccountRecord loginRecord;
  private AccountInfo loginInfo;

  public static synchronized TradeManager getInstance()
  {
    if (instance == null)
      instance = new TradeManager();
    return instance;
  }

  /** Sends the login of info; record hears how it ends. */
  public final void login(AccountRecord record, AccountInfo info)
  {
    if (this.loginRecord != null && this.loginRecord != record)
      this.loginRecord.onLoginCancel();
    this.loginRecord = record;
    this.loginInfo = info;
    TradeResult request = new TradeResult(FUNC_LOGIN).put("1203", info.accountType).put("1016", info.accountNumber)
        .put("1208", info.password).put("1207", info.entrustMode).put("1011", info.departCode)
        .put("2002", info.phone).put("2007", info.phoneToken).put("1205", "13")
        .put("1750", TradeHelper.getSessionId()).put("1030", info.verifyType).put("1031", info.verifyCode);
    this.loginRequest = new RequestPacket(new PacketData[] { new PacketData(request.build()) });
    this.loginRequest.setListener(this);
    NetworkManager.getInstance().sendRequest(this.loginRequest);
  }

  @Override
  public void handleResponse(Request request, Response response)
  {
    if (request != this.loginRequest)
      return;
    AccountRecord record = this.loginRecord;
    AccountInfo info = this.loginInfo;
    this.loginRequest = null;
    this.loginRecord = null;
    PacketData packet = ((ResponsePacket2)response).packetData;
    if (!PacketData.isValid(packet, AppState.getInstance().currentActivity))
    {
      if (record != null)
        record.onLoginFailed();
      return;
    }
    TradeResult result = TradeResult.parse(packet.data);
    if (!result.isSuccess())
    {
      if (AppState.getInstance().currentActivity != null)
        Toast.makeText(AppState.getInstance().currentActivity, result.getString("21009"), Toast.LENGTH_SHORT).show();
      if (record != null)
        record.onLoginFailed();
      return;
    }
    applyLogin(info, result);
    if (record != null)
      record.onLoginSuccess();
  }

  private void applyLogin(AccountInfo info, TradeResult result)
  {
    TradeHelper.clearSession();
    TradeHelper.setCurrentResult(result);
    String token = result.getString("21010");
    TradeConstants.sessionToken = token == null ? "" : token;
    TradeConstants.accountNo = info.accountNumber;
    TradeConstants.tradePassword = info.password;
    TradeConstants.accountPrefix = info.accountType;
    TradeConstants.defaultBranch = info.departCode;
    TradeState.savedAccount = info.accountType;
    TradeState.savedSeat = nonNull(result.getString("3369"));
    String userName = result.getString("1115");
    TradeConstants.userName = userName == null ? "" : userName;
    String level = result.getString("1326");
    TradeConstants.levelText = level == null ? "" : level;
    TradeHelper.accountType = info.entrustMode;
    TradeHelper.userKey = info.accountNumber;
    String risk = result.getString("1322");
    if (risk != null)
      AppropriatenessMenu.riskLevel = risk;
    ArrayList<String[]> holders = new ArrayList<String[]>();
    ArrayList<String[]> notices = new ArrayList<String[]>();
    for (int i = 0; i < result.getRowCount(); i++)
    {
      if (result.getString(i, "1208") != null)
        notices.add(new String[] { result.getString(i, "1208"), nonNull(result.getString(i, "1026")) });
      else
        holders.add(new String[] { nonNull(result.getString(i, "1021")), nonNull(result.getString(i, "1019")), nonNull(result.getString(i, "1213")) });
    }
    TradeHelper.accounts = holders.toArray(new String[holders.size()][]);
    TradeLoginInfoScreen.loginInfoRows = notices.isEmpty() ? null : notices.toArray(new String[notices.size()][]);
    TradeNoticeHandler.resetPending();
    TradeNoticeHandler.loadNoticeData(AppUtil.getHomeJson(), false);
    this.currentAccount = info.accountNumber;
    removeAccount(info);
    this.accounts.add(0, info);
    saveAccount(info);
    TradeSessionManager session = TradeSessionManager.getInstance(AppState.getInstance().currentActivity);
    session.locked = false;
    if (session.pendingRelogin)
    {
      session.pendingRelogin = false;
      if (session.listener != null)
        session.listener.onTradeRefresh();
    }
  }

  /**
   * Puts the account first in the login page's saved accounts: {entrust mode, branch code, account,
   * account type, branch name}.
   */
  private static void saveAccount(AccountInfo info)
  {
    String mode = String.valueOf(info.entrustMode);
    ArrayList<String[]> rows = new ArrayList<String[]>();
    rows.add(new String[] { mode, info.departCode, info.accountNumber, info.accountType, info.departName });
    if (AppConfig.tradeAccounts != null)
      for (String[] row : AppConfig.tradeAccounts)
        if (!(row[0].equals(mode) && row[2].equals(info.accountNumber)))
          rows.add(row);
    AppConfig.tradeAccounts = rows.toArray(new String[rows.size()][]);
    AppConfig.getInstance().save(39);
  }

  private static String nonNull(String text)
  {
    return text == null ? "" : text;
  }

  @Override
  public void handleTimeout(Request request)
  {
    loginFailed(request);
  }

  @Override
  public void netException(Request request, Exception exception)
  {
    loginFailed(request);
  }

  private void loginFailed(Request request)
  {
    if (request != this.loginRequest)
      return;
    AccountRecord record = this.loginRecord;
    this.loginRequest = null;
    this.loginRecord = null;
    if (record != null)
      record.onLoginFailed();
  }

  /**
   * Opens the trade session with the trade servers the dispatch server names; the listener hears
   * whether they could be had.
   */
  public final void loadServers(final AccountSwitchListener listener)
  {
    ServerManager.getInstance().requestServers(new ServerManager.Callback()
    {
      @Override
      public void onSuccess()
      {
        TradeManager.this.session = new NewTradeSession(ServerManager.getInstance().address);
        if (listener != null)
          listener.onSwitchSuccess();
      }

      @Override
      public void onConnected()
      {
        if (listener != null)
          listener.onSwitchCancel();
      }
    });
  }

  /** Opens a new trade session on the current trade server; relogin keeps the login state. */
  public final void connect(AccountRecord record, boolean relogin)
  {
    if (!relogin)
      TradeHelper.clearSession();
    this.reconnectCount++;
    this.session = new NewTradeSession(ServerManager.getInstance().address);
    NetworkManager.getInstance().connectDispatch();
  }

  /** Forgets the login; the accounts of this run stay for switching. */
  public final void reset()
  {
    TradeHelper.clearSession();
    this.loginRequest = null;
    this.loginRecord = null;
    this.reconnectCount = 0;
  }

  /** Forgets the login and the accounts of this run. */
  public final void resetAll()
  {
    reset();
    clearAccounts();
  }

  public final void clearAccounts()
  {
    this.accounts.clear();
    this.currentAccount = "";
  }

  /** Drops the account (same number and entrust mode) from this run's accounts. */
  public final void removeAccount(AccountInfo info)
  {
    for (int i = this.accounts.size() - 1; i >= 0; i--)
    {
      AccountInfo account = this.accounts.get(i);
      if (account.accountNumber.equals(info.accountNumber) && account.entrustMode == info.entrustMode)
        this.accounts.remove(i);
    }
  }
}
