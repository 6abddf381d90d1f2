package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.FundScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Opens the stock quote screen, web links and function pages from anywhere.
 */
public final class StockNavigator {

	private StockNavigator() {
	}

	private static void start(Context context, Intent intent) {
		if (context == null) {
			context = DzhApplication.getInstance();
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens one stock's quote screen. */
	public static void openStock(Context context, StockVo stock, Bundle extras) {
		Vector<StockVo> list = new Vector<StockVo>();
		list.add(stock);
		openStock(context, list, 0, extras);
	}

	/**
	 * Opens the quote screen on stocks[index]; the screen can page through the whole list
	 * ("stock_list", "stock_index"). A fund code opens the fund's screen ("code", "name").
	 */
	public static void openStock(Context context, Vector<StockVo> stocks, int index, Bundle extras) {
		if (stocks == null || index < 0 || index >= stocks.size()) {
			return;
		}
		StockVo stock = stocks.get(index);
		Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
		bundle.putParcelable("stock_vo", stock);
		bundle.putParcelableArrayList("stock_list", new ArrayList<StockVo>(stocks));
		bundle.putInt("stock_index", index);
		Class<?> screen = StockChartScreen.class;
		if (Functions.isFundsCode(stock.getCode())) {
			screen = FundScreen.class;
			bundle.putString("code", stock.getCode());
			bundle.putString("name", stock.getName() == null ? "" : stock.getName());
		}
		Intent intent = new Intent(context == null ? DzhApplication.getInstance() : context, screen);
		intent.putExtras(bundle);
		start(context, intent);
	}

	/** Opens a web page in the in-app browser ("nexturl", "names"). */
	public static void openUrl(Context context, String url, String title) {
		if (url == null || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(context == null ? DzhApplication.getInstance() : context, BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("nexturl", url);
		bundle.putString("names", title);
		intent.putExtras(bundle);
		start(context, intent);
	}

	/**
	 * Splits a link "route + separator + url" into {route, url}; without the separator the route
	 * is "" and the url the whole link.
	 */
	public static String[] splitUrl(String link, String separator) {
		if (link == null) {
			return new String[] { "", "" };
		}
		if (separator != null && separator.length() > 0) {
			int i = link.indexOf(separator);
			if (i >= 0) {
				return new String[] { link.substring(0, i), link.substring(i + separator.length()) };
			}
		}
		return new String[] { "", link };
	}

	/** Opens the page of a function number through the trade/function dispatcher. */
	public static void openFunction(Context context, Bundle bundle, int functionId) {
		Intent intent = EventDispatcher.dispatch(new NavigationRequest(context, bundle, functionId));
		if (intent != null) {
			start(context, intent);
		}
	}

	/** Brings the main screen to the front. */
	public static void openDefault() {
		Context context = DzhApplication.getInstance();
		Intent intent = new Intent(context, MainScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
