package com.android.dazhihui.ui.delegate.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Patterns;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.FundNavigator;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundCallbacks;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen2;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * State of the logged-in trade account and the small helpers the trade screens share: building
 * requests, dates, number formats, per-account flags and the ways into the trade tab.
 */
public final class TradeHelper
{
  /** Extra of a MainScreen intent that asks for a page of the trade tab. */
  public static final String EXTRA_TRADE_PAGE = "trade_page";
  private static final String PREFS = "trade_settings";

  /** Functions the login may sign protocols for: {function code, name}. */
  public static String[][] functionTable = new String[0][];
  /** Shareholder accounts of the login: {market type "1021", account "1019", main flag "1213"}. */
  public static String[][] accounts = new String[0][];
  /** Account mode of the login: 0 ordinary, 1 credit (margin), 2 stock options. */
  public static int accountType;
  /** Bank transfer mode of the login. */
  public static int transferType;
  /** Key that per-account settings are saved under (the logged-in account). */
  public static String userKey = "";
  /** Reply of the last login. */
  public static TradeResult currentResult;
  /** Address to open once logged in. */
  public static String pendingUrl;
  /** Home menu function to open once logged in. */
  public static FunctionItemInfo pendingFunctionItem;
  /** The page asked for after login has been opened. */
  public static boolean gotoHandled;
  /** Extras of the last trade request naming a screen (gotoFlag, code, name, type); kept across the login. */
  public static Bundle gotoExtras = new Bundle();
  public static String agreementCode;
  public static String deviceId;
  public static String deviceName;
  public static String clientIp = "";
  public static String clientMac = "";

  private TradeHelper()
  {
  }

  /** A request for the trade function, carrying the session token once logged in. */
  public static TradeResult newRequest(String functionId)
  {
    DzhApplication.refreshTradeState(); // a trade request is trade activity: the online time counts from here
    TradeResult request = new TradeResult(functionId);
    if (TradeConstants.sessionToken != null)
      request.put("21010", TradeConstants.sessionToken);
    return request;
  }

  public static boolean isLoggedIn()
  {
    return TradeConstants.sessionToken != null;
  }

  public static void setCurrentResult(TradeResult result)
  {
    currentResult = result;
  }

  /**
   * Forgets the login (token, accounts, account mode); the phone key exchange stays, and so does the fund
   * account number, which TradeMainFragment.switchEntrustMode logs in again in the other mode.
   */
  public static void clearSession()
  {
    TradeConstants.sessionToken = null;
    accounts = new String[0][];
    accountType = 0;
    transferType = 0;
    userKey = "";
    currentResult = null;
    gotoHandled = false;
  }

  /** Forgets the login and the phone key exchange. */
  public static void clearLoginState()
  {
    clearSession();
    PacketData.resetSession();
  }

  /** Leaves the trade account and shows the login page. */
  public static void logout(Context context)
  {
    clearSession();
    TradeConstants.accountNo = "";
    TradeManager.getInstance().reset();
    if (context != null)
      openLoginPage(context);
  }

  /** Device code sent with phone and login requests ("1750"). */
  public static String getSessionId()
  {
    if (TextUtils.isEmpty(deviceId))
      deviceId = createDeviceId();
    return deviceId;
  }

  public static String createDeviceId()
  {
    Context context = DzhApplication.getAppContext();
    String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return TextUtils.isEmpty(id) ? UUID.randomUUID().toString().replace("-", "") : id;
  }

  public static String createDeviceName()
  {
    return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
  }

  /** Risk level text of the logged-in account. */
  public static String getRiskText()
  {
    return TradeConstants.levelText == null ? "" : TradeConstants.levelText;
  }

  /** Flag sent with the log upload: 1 while logged in to trade. */
  public static String getUserFlag()
  {
    return isLoggedIn() ? "1" : "0";
  }

  /** Own-stock sync parameter saved for the logged-in account. */
  public static String buildSelfStockSyncParam(int type)
  {
    return getAccountNo() + "_" + type;
  }

  /** Client description for the key exchange, never null. */
  public static String formatClientInfo(String info)
  {
    return info == null ? "" : info.trim();
  }

  /** Quotes can be asked for: the market connection is up. */
  public static boolean isQuoteAvailable()
  {
    return NetworkManager.getInstance().isMainConnected();
  }

  /** "wifi", "mobile" or "" when offline. */
  public static String getNetType()
  {
    Context context = DzhApplication.getAppContext();
    ConnectivityManager manager = context == null ? null : (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected())
      return "";
    return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
  }

  /** An IPv4 address or a host name. */
  public static boolean isValidHost(String host)
  {
    if (TextUtils.isEmpty(host))
      return false;
    return Patterns.IP_ADDRESS.matcher(host.trim()).matches() || Patterns.DOMAIN_NAME.matcher(host.trim()).matches();
  }

  /** Trade login agreement: {"title_version", text}. */
  public static String[] getAgreement(Context context)
  {
    return context.getResources().getStringArray(R.array.trade_login_agreement);
  }

  /** Version part of the agreement title, "" when it has none. */
  public static String getAgreementVersion(Context context)
  {
    String[] agreement = getAgreement(context);
    if (agreement == null || agreement.length == 0)
      return "";
    String[] parts = agreement[0].split("_");
    return parts.length > 1 ? parts[1] : "";
  }

  public static void showError(String message, Activity activity, TradeResult result)
  {
    String text = TextUtils.isEmpty(message) && result != null ? result.getString("21009") : message;
    ConfirmDialog2 dialog = new ConfirmDialog2();
    dialog.setTitle(activity.getString(R.string.warn));
    dialog.message = text == null ? "" : text;
    dialog.setPositiveButton(activity.getString(R.string.confirm), null);
    dialog.show(activity);
  }

  /** Opens the risk evaluation of the given type (RiskEvaluationNew "type": 1 first test, 2 retest...). */
  public static void openRiskEvaluation(Activity activity, int type)
  {
    Intent intent = new Intent(activity, RiskEvaluationNew.class);
    intent.putExtra("type", type);
    activity.startActivity(intent);
  }

  /** Callback of the risk evaluation opened last; the evaluation screen tells it when done. */
  public static FundCallbacks.FundCallback riskCallback;

  public static void openRiskEvaluation(Activity activity, FundCallbacks.FundCallback callback)
  {
    riskCallback = callback;
    openRiskEvaluation(activity, 2);
  }

  /** Opens the CDR permission page for the stock code. */
  public static void handleCdrSign(String code, Activity activity)
  {
    Intent intent = new Intent(activity, CDRFragmentActivity.class);
    intent.putExtra("mark_type", 2);
    intent.putExtra("code", code);
    activity.startActivity(intent);
  }

  /** Opens the account opening page. */
  public static void openAccountPage(Activity activity)
  {
    StockNavigator.openFunction(activity, null, EventDispatcher.CODE_OPEN_ACCOUNT);
  }

  /**
   * After login: the fund menu of dynaMenu when given, else the screen gotoFlag names, for the stock
   * of the request (gotoExtras "code"). Other flags (33, the online business hall, is the trade tab
   * itself) open nothing more.
   */
  public static void gotoPage(Context context, String gotoFlag, String dynaMenu)
  {
    if (!TextUtils.isEmpty(dynaMenu))
    {
      FundNavigator.startFunction(context, new FundNavigator(dynaMenu), true);
      return;
    }
    Intent intent = new Intent(context, TradeCommonStock.class);
    switch (gotoFlag == null ? "" : gotoFlag)
    {
      case "0": // own stocks' buy
      case "5": // stock page bar, 买入 -> 普通买入 (17 logged out)
      case "17":
        intent.putExtra("type", 0);
        break;
      case "1":
      case "6":
      case "18": // the same for sell (卖出 -> 普通卖出)
        intent.putExtra("type", 1);
        break;
      case "3": // stock page bar, 买入 -> 信用买入 (7 logged in): financing buy
      case "7":
        intent.setClass(context, MarginCommonScreen2.class).putExtra("mode", 0);
        break;
      case "4": // 卖出 -> 信用卖出 (8 logged in): short sell
      case "8":
        intent.setClass(context, MarginCommonScreen2.class).putExtra("mode", 1);
        break;
      default:
        return;
    }
    if (gotoFlag.equals(gotoExtras.getString("gotoFlag")) && gotoExtras.getString("code") != null)
      intent.putExtra("scode", Functions.formatCode(gotoExtras.getString("code")));
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static String getAccountNo()
  {
    return TradeConstants.accountNo == null ? "" : TradeConstants.accountNo;
  }

  /** Shareholder account of the market type, or null. */
  public static String getAccountByType(String marketType)
  {
    if (accounts == null || marketType == null)
      return null;
    for (String[] row : accounts)
    {
      if (row != null && row.length > 1 && marketType.equals(row[0]))
        return row[1];
    }
    return null;
  }

  public static boolean hasStockAccount()
  {
    return accounts != null && accounts.length > 0;
  }

  /** Display name of a market type of the shareholder accounts. */
  public static String getMarketName(String marketType)
  {
    if ("0".equals(marketType))
      return "\u6df1A";
    if ("1".equals(marketType))
      return "\u6caaA";
    if ("2".equals(marketType))
      return "\u6df1B";
    if ("3".equals(marketType))
      return "\u6caaB";
    if ("6".equals(marketType))
      return "\u4e09\u677f";
    if ("17".equals(marketType))
      return "\u6e2f\u80a1\u901a";
    if ("21".equals(marketType))
      return "\u6df1\u6e2f\u901a";
    return marketType == null ? "" : marketType;
  }

  public static String getCurrencyName(String currency)
  {
    if ("0".equals(currency))
      return "\u4eba\u6c11\u5e01";
    if ("1".equals(currency))
      return "\u7f8e\u5143";
    if ("2".equals(currency))
      return "\u6e2f\u5e01";
    return currency == null ? "" : currency;
  }

  /** Today plus offset days as yyyyMMdd. */
  public static String getDate(int offsetDays)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
    return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
  }

  /** Start of the default query period: one month back. */
  public static String getDefaultStartDate()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.MONTH, -1);
    return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
  }

  public static String getDefaultEndDate()
  {
    return getDate(0);
  }

  /** Two digits, leading zero below 10. */
  public static String padNumber(int value)
  {
    return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
  }

  /**
   * Display text of a field value: codes of the direction ("1026"), currency ("1028") and market
   * ("1021") fields become their names; other values are trimmed; a missing value is "-".
   */
  public static String formatValue(String fieldId, String value)
  {
    if (value == null)
      return "-";
    String text = value.trim();
    if ("1026".equals(fieldId))
    {
      if ("0".equals(text))
        return "\u4e70\u5165";
      if ("1".equals(text))
        return "\u5356\u51fa";
    }
    else if ("1028".equals(fieldId))
      return getCurrencyName(text);
    else if ("1021".equals(fieldId))
      return getMarketName(text);
    return text;
  }

  /** Account number with its middle digits hidden. */
  public static String formatAccount(String account)
  {
    if (account == null || account.length() <= 6)
      return account == null ? "" : account;
    StringBuilder masked = new StringBuilder(account.substring(0, 3));
    for (int i = 6; i < account.length(); i++)
      masked.append('*');
    return masked.append(account.substring(account.length() - 3)).toString();
  }

  /** Colour of a table column: the first (name) column blue, the others black. */
  public static int getColumnColor(int column)
  {
    return column == 0 ? 0xFF1F5DA8 : 0xFF000000;
  }

  /** A price as sent by the server, without trailing zeros past two decimals. */
  public static String formatPrice(String price)
  {
    if (TextUtils.isEmpty(price))
      return "";
    try
    {
      BigDecimal value = new BigDecimal(price.trim());
      if (value.scale() > 2)
        value = value.stripTrailingZeros();
      if (value.scale() < 2)
        value = value.setScale(2);
      return value.toPlainString();
    }
    catch (NumberFormatException e)
    {
      return price;
    }
  }

  /** A price with the given number of decimals. */
  public static String formatPrice(String price, int digits)
  {
    if (TextUtils.isEmpty(price))
      return "";
    try
    {
      return new BigDecimal(price.trim()).setScale(Math.max(0, digits), BigDecimal.ROUND_HALF_UP).toPlainString();
    }
    catch (NumberFormatException e)
    {
      return price;
    }
  }

  /** A price with the number of decimals given as text; as formatPrice(price) when it is none. */
  public static String formatPrice(String price, String digits)
  {
    try
    {
      return formatPrice(price, Integer.parseInt(digits.trim()));
    }
    catch (Exception e)
    {
      return formatPrice(price);
    }
  }

  /**
   * Price an order form starts with: for a buy the best ask, for a sell the best bid, else the
   * latest price, else the reference price.
   */
  public static String getDefaultPrice(String action, String bidPrice, String askPrice, String latestPrice, String referencePrice)
  {
    String first = action != null && action.contains("\u5356") ? bidPrice : askPrice;
    if (isPrice(first))
      return first;
    if (isPrice(latestPrice))
      return latestPrice;
    return referencePrice == null ? "" : referencePrice;
  }

  private static boolean isPrice(String text)
  {
    if (TextUtils.isEmpty(text))
      return false;
    try
    {
      return Double.parseDouble(text.trim()) > 0;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  private static SharedPreferences prefs()
  {
    return DzhApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Saved flag of an account (or account mode) and key; 1 when not saved: a reminder
   * (TradeConstants.flagKey) is due until the user closes it, which saves "0".
   */
  public static int getFlagValue(String owner, String key)
  {
    try
    {
      return Integer.parseInt(prefs().getString(owner + "_" + key, "1"));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public static void saveFlag(String owner, String key, String value)
  {
    prefs().edit().putString(owner + "_" + key, value).apply();
  }

  /** A MainScreen intent extra bundle from openTradePage/startTrade. */
  public static boolean isTradeRequest(Bundle extras)
  {
    return extras != null && extras.containsKey(EXTRA_TRADE_PAGE);
  }

  /** Shows the trade tab on the page the extras ask for. */
  public static void handleTradeIntent(MainScreen screen, Bundle extras)
  {
    ServerManager.getInstance().bundle = extras;
    if (extras.containsKey("gotoFlag"))
    {
      // a new screen to go to: the trade menu reads it from the intent
      gotoExtras = extras;
      gotoHandled = false;
      screen.setIntent(new Intent(screen, MainScreen.class).putExtras(extras));
    }
    screen.switchTab(MainContainer.TAB_TRADE, extras, extras.getInt(EXTRA_TRADE_PAGE, 0));
  }

  /** Opens the trade tab on a page of TradeMainFragment (0 login, 1 account menu). */
  public static void startTrade(Context context, int page)
  {
    Bundle extras = new Bundle();
    extras.putInt(EXTRA_TRADE_PAGE, page);
    open(context, extras);
  }

  /**
   * Opens the trade tab with the extras (gotoFlag, DynaMenu...): logged in, the account menu,
   * which goes on to the screen they name; otherwise the login page, which goes there after login.
   */
  public static void startTrade(Context context, Bundle extras)
  {
    extras.putInt(EXTRA_TRADE_PAGE, isLoggedIn() ? 1 : 0);
    open(context, extras);
  }

  /** startTrade(Context, Bundle) for a stock and the screen of gotoFlag. */
  public static void startTrade(Context context, int stockType, String code, String name, int gotoFlag)
  {
    Bundle extras = new Bundle();
    extras.putInt("type", stockType);
    if (code != null)
      extras.putString("code", code);
    if (name != null)
      extras.putString("name", name);
    extras.putString("gotoFlag", String.valueOf(gotoFlag));
    startTrade(context, extras);
  }

  public static void openLoginPage(Context context)
  {
    startTrade(context, 0);
  }

  /** Opens the phone login, which comes before the trade login. */
  public static void gotoMobileLogin(Context context)
  {
    if (context == null)
      return;
    Intent intent = new Intent(context, MobileLogin.class);
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private static void open(Context context, Bundle extras)
  {
    Intent intent = new Intent(context, MainScreen.class);
    intent.putExtras(extras);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void showUnavailable(Context context)
  {
    Toast.makeText(context, "\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd", Toast.LENGTH_SHORT).show();
  }
}
