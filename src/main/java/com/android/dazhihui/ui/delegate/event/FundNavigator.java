/*
 * Routes a fund-related function number (qsid) to the matching trading screen. A navigator holds
 * qsid, a stock code and a query string of the form QSID=...&code=..., set directly or parsed from
 * that string. startFunction first checks that the function is enabled, then fills a Bundle with
 * the code, qsid and query string and picks the target Activity. It then starts that Activity, or
 * sends the user to trade login when no account with type 0 is logged in. The boolean result tells
 * whether the request was launched or handled.
 */
package com.android.dazhihui.ui.delegate.event;

import com.android.dazhihui.util.NumberUtils;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandler;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundCallbacks;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrust;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

/**
 * 基金入口弹出导航
 */
public final class FundNavigator {
	/** 功能编号 */
	private int qsid;
	/** 股票代码 */
	private String stockCode;
	/** 动态请求字符串 */
	private String dynaMenu;

	public FundNavigator() {
		// Defaults to function 31200 with an empty stock code.
		this(31200, "");
	}

	public FundNavigator(int qsid, String stockCode) {
		this.qsid = qsid;
		this.stockCode = stockCode;
	}

	/**
	 * 直接解析动态请求字符串
	 */
	public FundNavigator(String url) {
		// Only the QSID and code keys are read; if one is missing, qsid stays 0 or stockCode stays
		// null.
		this.dynaMenu = url;
		parseQuery();
	}

	/**
	 * 启动基金功能入口
	 */
	public static boolean startFunction(Context context, FundNavigator navigator,
										boolean autoLogin) {
		boolean isStarted = true;
		// With no context nothing happens, yet true is returned.
		if (context == null) {
			return isStarted;
		}

        boolean isOpen = false;
        // Enablement gate: 312xx codes follow AppUtil.isFundOpen, 313xx codes follow
        // isFundMenuOpen, and the other listed codes are always on; any code not listed counts as
        // closed.
        switch (navigator.qsid) {
            case 31200:
            case 31201:
            case 31202:
            case 31203:
                isOpen = AppUtil.isFundOpen();
                break;
            case 31300:
            case 31301:
            case 31302:
                isOpen = AppUtil.isFundMenuOpen();
                break;
            case 31801: // ETF二级市场买卖
            case 31901:
            case 32001:
            case 32011: // 报价回购
            case 32031:
                isOpen = true;
                break;
            default:
                break;
        }
        if (!isOpen) {
            // A closed function shows the unavailable message and still returns true, so callers
            // treat the request as handled.
            TradeHelper.showUnavailable(context);
            return true;
        }

        Resources resources = DzhApplication.getInstance().getResources();
		int entrustMode = 0;
		/** 未登录时先进入交易登录 */
		boolean gotoEntrust = false;
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("codes", navigator.stockCode);
		bundle.putString("gotoFlag", String.valueOf(navigator.qsid));
        // With no query string given, one is built from the fields, so qsid 31201 with code
        // "000001" gives "QSID=31201&code=000001". It is written back into the navigator, so later
        // calls reuse it.
        if (navigator.dynaMenu == null) {
			StringBuilder builder = new StringBuilder(30);
			builder.append("QSID=").append(navigator.qsid).append("&code=")
					.append(navigator.stockCode);
			navigator.dynaMenu = builder.toString();
		}
		bundle.putString("DynaMenu", navigator.dynaMenu);
		switch (navigator.qsid) {
			case 31200:
				// Every case except 32031 opens its screen only when logged in with accountType 0;
				// otherwise gotoEntrust routes the same bundle through trade login.
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					// Broker id 8631 opens BrowserActivity with the next URL from FundCallbacks
					// instead of FundActivity.
					if (AppUtil.getBrokerId() == 8631) {
						bundle.putString("nexturl", FundCallbacks.getNextUrl());
						bundle.putString("names", "示例券商");
						intent.setClass(context, BrowserActivity.class);
					} else {
						intent.setClass(context, FundActivity.class);
					}
				} else {
					gotoEntrust = true;
				}
				break;
			case 31300:
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					intent.setClass(context, IFundMenu.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31201:
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					// screenId picks the FundEntrust screen: 31201 uses 0, 31202 uses 1, 31301
					// uses 2 and 31302 uses 0.
					bundle.putInt("screenId", 0);
					intent.setClass(context, FundEntrust.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31301:
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					bundle.putInt("screenId", 2);
					intent.setClass(context, FundEntrust.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31202:
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					bundle.putInt("screenId", 1);
					intent.setClass(context, FundEntrust.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31302:
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					bundle.putInt("screenId", 0);
					intent.setClass(context, FundEntrust.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31203:
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					// 基金赎回
					bundle.putInt("id_Mark", 11906);
					bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
					bundle.putInt("mark_type", 3);
					intent.setClass(context, FundFragmentActivity.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31801:// ETF二级市场买卖
				if (TradeHelper.isLoggedIn()
						&& TradeHelper.accountType == 0) {
					bundle.putInt("id_Mark", 0);
					bundle.putString("name_Mark", resources
							.getString(R.string.ETFFundMenu_SingleMarketBuy));
					intent.setClass(context, LOFFundEntrust.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 31901:
				if (TradeHelper.isLoggedIn()
						&& TradeHelper.accountType == 0) {
					bundle.putInt("mark_id", 0);
					bundle.putString("mark_name", resources
							.getString(R.string.HZ_HBJJSG));
					intent.setClass(context, TianfuFundEntrust.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 32001:
				if (TradeHelper.isLoggedIn()
						&& TradeHelper.accountType == 0) {
					bundle.putInt("id_Mark", 12308);
					bundle.putString("name_Mark", resources
							.getString(R.string.CashBaoMenu_ZJBLGDSZ));
					intent.setClass(context, CashBaoHandler.class);
				} else {
					gotoEntrust = true;
				}
				break;
			case 32011:// 报价回购
				if (TradeHelper.isLoggedIn() && TradeHelper.accountType == 0) {
					if (AppUtil.getBrokerId() == 8647 || AppUtil.getBrokerId() == 8621) {
						intent.setClass(context, OfferRepurchaseEntrust.class);
					} else {
						intent.setClass(context, OfferRepurchaseEntrust.class);
					}
				} else {
					gotoEntrust = true;
				}
				break;
			case 32031:
				// 32031 skips the login check; EventDispatcher.dispatch supplies the Intent, which
				// is then started with the bundle.
				intent = EventDispatcher.dispatch(new NavigationRequest(context, bundle, 0, 32031));
				break;
			default:
				gotoEntrust = false;
				isStarted = false;
				break;
		}

		// With autoLogin, trade login opens carrying the bundle and entrust_mode 0; without it
		// nothing starts and false is returned.
		if (gotoEntrust) {
			if (autoLogin) {
				bundle.putInt("entrust_mode", entrustMode);
				TradeHelper.startTrade(context, bundle);
			} else {
				isStarted = false;
			}
		} else {
			if (isStarted) {
				// Extras are attached only here, after the chosen case has finished writing to the
				// bundle.
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
		return isStarted;
	}

	private void parseQuery() {
		if (dynaMenu != null) {
			// Splits on & and then on =; a pair with no value such as "code=" splits into one
			// piece and is skipped, and for "a=b=c" only "b" is taken as the value.
			String[] params = dynaMenu.split("&");
			for (String param : params) {
				String[] keyValue = param.split("=");
				if (keyValue.length > 1) {
					String key = keyValue[0];
					if (key.equals("QSID")) {
						qsid = NumberUtils.parseInt(keyValue[1]);
					} else if (key.equals("code")) {
						stockCode = keyValue[1];
					}
				}
			}
		}
	}
}
