package com.android.dazhihui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * Small shared helpers: null-safe text, number parsing, host strings, statistics and debug log.
 */
public final class Functions {
	private static final String TAG = "dzh";
	private static final Random RANDOM = new Random();

	private Functions() {
	}

	/**
	 * Registers a receiver of the app's own broadcasts (from senders holding permission, or any when
	 * null): not exported on Android 13 and later, where a receiver must say so.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, permission, null);
		}
	}

	/** Text of the value, "" for null. */
	public static String nonNull(Object value) {
		return value == null ? "" : value.toString();
	}

	/** Debug log naming the calling class, method and line. */
	public static void logError() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length > 1 && Dazhihui.instance != null && Dazhihui.instance.isDebug) {
			Log.d(TAG, trace[1].getClassName() + "." + trace[1].getMethodName() + ":" + trace[1].getLineNumber());
		}
	}

	/** Records one user action (tag with its json) for the statistics upload. */
	public static void recordEvent(String json, int tag) {
		if (Dazhihui.instance == null || !Dazhihui.instance.statisticEnabled) {
			return;
		}
		UserAction action = new UserAction();
		action.tag = tag;
		action.jsonString = nonNull(json);
		int now = (int) ((System.currentTimeMillis() / 1000) % 86400);
		action.timeStart = now / 60;
		action.timeEnd = now / 60;
		AppState.getInstance().userActions.add(action);
	}

	/** A date such as "2024-01-05" or "20240105" as the number 20240105. */
	public static int dateToNumber(String date) {
		String digits = nonNull(date).replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : NumberUtils.parseInt(digits.length() > 9 ? digits.substring(0, 8) : digits);
	}

	/** "host:port[:extra]" split at the colons. */
	public static String[] parseHostPort(String address) {
		return nonNull(address).trim().split(":");
	}

	/** One of the given hosts, chosen at random, as "host:port"; "" when there is none. */
	public static String selectHost(String[] hosts, int[] ports) {
		if (hosts == null || ports == null || hosts.length == 0) {
			return "";
		}
		int i = RANDOM.nextInt(Math.min(hosts.length, ports.length));
		return hosts[i] + ":" + ports[i];
	}

	private static BigDecimal decimal(String text) {
		try {
			return new BigDecimal(nonNull(text).trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	public static BigDecimal add(String a, String b) {
		return decimal(a).add(decimal(b));
	}

	public static BigDecimal subtract(String a, String b) {
		return decimal(a).subtract(decimal(b));
	}

	public static BigDecimal multiply(String a, String b) {
		return decimal(a).multiply(decimal(b));
	}

	public static Integer compare(String a, String b) {
		return Integer.valueOf(decimal(a).compareTo(decimal(b)));
	}

	/** True when version b is newer than version a ("1.2.9" against "1.2.10"). */
	public static boolean compareVersion(String a, String b) {
		String[] x = nonNull(a).split("\\.");
		String[] y = nonNull(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? NumberUtils.parseInt(x[i]) : 0;
			int q = i < y.length ? NumberUtils.parseInt(y[i]) : 0;
			if (p != q) {
				return q > p;
			}
		}
		return false;
	}

	/** Amount with a sign and a unit: 123456789 gives "+1.23亿", -25000 gives "-2.50万". */
	public static String formatAmount(double amount) {
		String sign = amount < 0 ? "-" : "+";
		double abs = Math.abs(amount);
		DecimalFormat df = new DecimalFormat("0.00");
		if (abs >= 100000000) {
			return sign + df.format(abs / 100000000) + "亿";
		} else if (abs >= 10000) {
			return sign + df.format(abs / 10000) + "万";
		}
		return sign + df.format(abs);
	}

	/** A number text with two decimals; text that is not a number is returned as it is. */
	public static String formatNumber(String text) {
		try {
			return new DecimalFormat("0.00").format(Double.parseDouble(nonNull(text).trim()));
		} catch (NumberFormatException e) {
			return nonNull(text);
		}
	}

	/** "20240105" as "2024-01-05"; other text as it is. */
	public static String formatDate(String date) {
		String d = nonNull(date).trim();
		if (d.length() == 8 && TextUtils.isDigitsOnly(d)) {
			return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
		}
		return d;
	}

	/** The code without its market prefix: "SZ150001" gives "150001". */
	public static String formatCode(String code) {
		String c = nonNull(code).trim();
		return c.length() > 2 && Character.isLetter(c.charAt(0)) && Character.isLetter(c.charAt(1)) ? c.substring(2) : c;
	}

	/** The quote code of a trade code: the market prefix of the second code and the first code's digits. */
	public static String formatCode(String code, String marketCode) {
		String m = nonNull(marketCode).trim();
		String prefix = m.length() >= 2 && Character.isLetter(m.charAt(0)) ? m.substring(0, 2) : "";
		return prefix + formatCode(code);
	}

	public static String buildQuoteCode(String code, String marketCode) {
		return formatCode(code, marketCode);
	}

	/** "SH600000" as the SDK symbol "600000.SH". */
	public static String toSymbol(String code) {
		String c = nonNull(code).trim();
		return c.length() > 2 ? c.substring(2) + "." + c.substring(0, 2) : c;
	}

	/** 1 for Shanghai, 0 for Shenzhen, 2 for Hong Kong, -1 otherwise, from the code's prefix. */
	public static int getMarketType(String code) {
		String c = nonNull(code).toUpperCase();
		if (c.startsWith("SH")) {
			return 1;
		} else if (c.startsWith("SZ")) {
			return 0;
		} else if (c.startsWith("HK")) {
			return 2;
		}
		return -1;
	}

	/** Fund codes: Shanghai 5xxxxx, Shenzhen 15xxxx/16xxxx/18xxxx. */
	public static boolean isFundsCode(String code) {
		String c = formatCode(code);
		return c.startsWith("5") || c.startsWith("15") || c.startsWith("16") || c.startsWith("18");
	}

	/** Shanghai and Shenzhen stocks have tick-by-tick trade data. */
	public static boolean isTickStock(StockVo stock) {
		int type = stock == null ? -1 : getMarketType(stock.getCode());
		return type == 0 || type == 1;
	}

	/** Third-board (NEEQ) markets: codes 4xxxxx and 8xxxxx. */
	public static boolean isSupportedCode(String code) {
		String c = formatCode(code);
		return c.startsWith("4") || c.startsWith("8");
	}

	public static boolean isSupportedMarket(String market) {
		return isSupportedCode(market);
	}

	public static boolean isSupportedAccountType(String holderId) {
		return !TextUtils.isEmpty(holderId) && isSupportedCode(holderId.substring(0, 1));
	}

	/** Function ids are numbers; an item with no number has no function to open. */
	public static boolean isFunctionSupported(String funid) {
		return getFunctionType(funid) > 0;
	}

	public static int getFunctionType(String funid) {
		return NumberUtils.parseInt(funid);
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static ArrayList<String> split(String text, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {
			for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
				list.add(part);
			}
		}
		return list;
	}

	public static int indexOf(String text, String part) {
		return nonNull(text).indexOf(part);
	}

	public static String decode(String text, String charset) {
		try {
			return URLDecoder.decode(nonNull(text), charset);
		} catch (Exception e) {
			return nonNull(text);
		}
	}

	/** The whole stream as UTF-8 text; the stream is closed. */
	public static String readStream(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** Puts a launcher shortcut that opens the stock. */
	public static void addToDesktop(Context context, StockVo stock) {
		Intent open = new Intent(context, MainScreen.class);
		open.setAction(Intent.ACTION_MAIN);
		open.putExtra("stock_vo", stock);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, stock.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}
}
