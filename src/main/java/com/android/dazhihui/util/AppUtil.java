/*
 * Static access to per-build settings held in app resources and in stored preferences. Most values
 * are looked up by resource name through getIdentifier on each call, not cached: flags fall back
 * to false, numbers to the fallback given and texts to "" when the resource is absent. Server
 * lists prefer a non-empty list stored in SettingsStore over the built-in array.
 * notifyHostsUpdated pushes the current dispatch list to the user manager, reloads servers and
 * resets all network connections, in that order.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.network.NetworkManager;

/**
 * The build's configuration: the broker id, feature switches, server lists and page addresses.
 * Everything is read from the app resources (res/values), where the switches are bool resources
 * named as the methods below say; a switch that is not defined is off.
 */
public final class AppUtil {
	/** Address of the trade password change page. */
	public static String txPassChangeUrl = "";
	/** Crash log upload switch. */
	public static boolean crashLogEnabled;
	/**
	 * Written by setCrossInstitution; no method shown here reads it.
	 */
	private static boolean crossInstitution;

	private AppUtil() {
	}

	public static Context getAppContext() {
		return DzhApplication.getAppContext();
	}

	private static Resources res() {
		return getAppContext().getResources();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and a missing application context also gives 0,
	 * so callers treat 0 as "not defined".
	 */
	private static int id(String name, String type) {
		Context context = getAppContext();
		return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The bool resource of that name; false when not defined. */
	private static boolean flag(String name) {
		// A nonzero id means the context existed during the lookup, so res() is reached only then.
		int id = id(name, "bool");
		return id != 0 && res().getBoolean(id);
	}

	private static int number(String name, int fallback) {
		int id = id(name, "integer");
		// For example, with no "max_online_minutes" integer defined, getMaxOnlineMinutes returns
		// 30.
		return id == 0 ? fallback : res().getInteger(id);
	}

	private static String text(String name) {
		int id = id(name, "string");
		return id == 0 ? "" : res().getString(id);
	}

	/** The broker (securities company) this build is for. */
	public static int getBrokerId() {
		// Read through the generated R id, so this resource always exists in the build; it still
		// needs the application context to be set.
		return res().getInteger(R.integer.broker_id);
	}

	/** Dispatch servers, "host:port": the list given by the home config in test builds, else the configured one. */
	public static String[] getDispatchServers() {
		// With no application context there is no resource or stored list to read, so an empty
		// array is returned.
		if (getAppContext() == null) {
			return new String[0];
		}
		String[] stored = SettingsStore.getInstance().getStrings("dispach_address_from_json");
		// A null or empty stored list falls back to the built-in dispatch_servers array.
		return stored != null && stored.length > 0 ? stored : res().getStringArray(R.array.dispatch_servers);
	}

	public static String[] getHostNames() {
		if (getAppContext() == null) {
			return new String[0];
		}
		String[] stored = SettingsStore.getInstance().getStrings("dispach_name_from_json");
		// Same rule as getDispatchServers, with its own stored key and built-in array.
		return stored != null && stored.length > 0 ? stored : res().getStringArray(R.array.dispatch_names);
	}

	/** Quote (main) servers, "host:port". */
	public static String[] getQuoteServers() {
		return getAppContext() == null ? new String[0] : res().getStringArray(R.array.quote_servers);
	}

	/** Reconnects after the server lists changed. */
	public static void notifyHostsUpdated() {
		// The user manager gets the new dispatch list before servers are reloaded and connections
		// are reset.
		UserManager.getInstance().setDispatchAddress(getDispatchServers());
		Dazhihui.Holder.getInstance().loadServers();
		NetworkManager.getInstance().resetAllConnections();
	}

	public static void setCrossInstitution(boolean cross) {
		crossInstitution = cross;
	}

	public static String getVersion() {
		try {
			// A missing context throws inside the try; the catch then calls text, whose lookup
			// also yields 0 without a context, so the result is "".
			PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return text("versionName");
		}
	}

	public static String getAppName() {
		return res().getString(R.string.app_name);
	}

	public static String getCompanyName() {
		return text("company_name");
	}

	public static String getPageName() {
		return text("page_name");
	}

	public static String getUserName() {
		return Functions.nonNull(UserManager.getInstance().getUserName());
	}

	/** The device's id. */
	public static String getDeviceNumber() {
		// Settings.Secure.ANDROID_ID, made non-null by Functions.nonNull.
		return Functions.nonNull(Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** Client description sent at trade login: system, model, system version and app version. */
	public static String getClientInfo() {
		// Fields are joined by ";", giving "Android;" then model, release and app version.
		return "Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + getVersion();
	}

	public static String getHomeJson() {
		// getHomeJson, getHqJson and getZxJson each read one stored SharedPrefs entry by its key.
		return SharedPrefs.getInstance(getAppContext()).getString("TIP_JSON");
	}

	public static String getHqJson() {
		return SharedPrefs.getInstance(getAppContext()).getString("RISK_TIP");
	}

	public static String getZxJson() {
		return SharedPrefs.getInstance(getAppContext()).getString("JJKH_JSON");
	}

	public static String getHomeUrl() {
		// These page-address getters return "" when the named string resource is not defined, so
		// callers must cope with an empty address.
		return text("home_url");
	}

	public static String getOptionalUrl() {
		return text("optional_url");
	}

	public static String getNewsUrl() {
		return text("news_url");
	}

	public static String getNewsTitleUrl() {
		return text("news_title_url");
	}

	public static String getMoreFunctionUrl() {
		return text("more_function_url");
	}

	public static String getNewStockAnalyseUrl() {
		return res().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
	}

	public static String getProtocolUrl() {
		return text("protocol_url");
	}

	public static String getDefaultPayload() {
		return text("market_menu_url");
	}

	public static String getPayload() {
		return text("bulletin_url");
	}

	public static String getPhoneQueryPayload() {
		return text("phone_query_url");
	}

	/**
	 * Integer settings below fall back to 0 when undefined, except the two online-minute limits,
	 * which fall back to 30 and 10.
	 */
	public static int getTitleStyle() {
		return number("title_style", 0);
	}

	public static int getMaxOnlineMinutes() {
		return number("max_online_minutes", 30);
	}

	public static int getDefaultOnlineMinutes() {
		return number("default_online_minutes", 10);
	}

	public static int getVersionType() {
		return number("version_type", 0);
	}

	public static int getTableMode() {
		return number("table_mode", 0);
	}

	public static int getQueryMode() {
		return number("query_mode", 0);
	}

	public static int getUiVersion() {
		return number("ui_version", 0);
	}

	public static int getDisplayMode() {
		return number("display_mode", 0);
	}

	public static int getTradeCancelType() {
		return number("trade_cancel_type", 0);
	}

	public static boolean isAppropriatenessEnabled() {
		return flag("appropriateness");
	}

	/**
	 * The four test switches read separate resources; one being on says nothing of the others.
	 */
	public static boolean isTestEnv() {
		return flag("test_env");
	}

	public static boolean isTestBuild() {
		return flag("test_build");
	}

	public static boolean isTestServer() {
		return flag("test_server");
	}

	public static boolean isTestMode() {
		return flag("test_mode");
	}

	public static boolean isSingleHost() {
		return flag("single_host");
	}

	public static boolean isExternalDispatch() {
		return flag("external_dispatch");
	}

	/**
	 * Each platform switch reads its own resource, so more than one may be on in a build.
	 */
	public static boolean isPlatformA() {
		return flag("platform_a");
	}

	public static boolean isPlatformC() {
		return flag("platform_c");
	}

	public static boolean isPlatformMode() {
		return flag("platform_mode");
	}

	public static boolean isRegionTradeMode() {
		return flag("region_trade");
	}

	public static boolean isCertTradeMode() {
		return flag("cert_trade");
	}

	public static boolean isSmMode() {
		return flag("sm_mode");
	}

	public static boolean isOptionsEnabled() {
		return flag("options");
	}

	public static boolean isMarginEnabled() {
		return flag("margin");
	}

	public static boolean useUnionSync() {
		return flag("union_sync");
	}

	public static boolean usesLocalSync() {
		return flag("local_sync");
	}

	public static boolean isSyncing() {
		return flag("function_sync");
	}

	public static boolean isUserCenterEnabled() {
		return flag("user_center");
	}

	public static boolean isSelfEvaluation() {
		return flag("self_evaluation");
	}

	/**
	 * The risk switches are independent resources; none is derived from another here.
	 */
	public static boolean isRiskAbilityQueryEnabled() {
		return flag("risk_ability_query");
	}

	public static boolean isRiskQuerySupported() {
		return flag("risk_query");
	}

	public static boolean isRiskQueryOpen() {
		return flag("risk_query_open");
	}

	public static boolean isRiskAssessmentEnabled() {
		return flag("risk_assessment");
	}

	public static boolean isRiskTipEnabled() {
		return flag("risk_tip");
	}

	public static boolean isRiskTested() {
		return flag("risk_tested");
	}

	public static boolean showRiskEvaluation() {
		return flag("risk_evaluation");
	}

	public static boolean useRiskEvaluationMenu() {
		return flag("risk_evaluation_menu");
	}

	/**
	 * Each evaluate switch is a separate resource; canEvaluate does not imply the typed ones.
	 */
	public static boolean canEvaluate() {
		return flag("evaluate");
	}

	public static boolean canEvaluateOtc() {
		return flag("evaluate_otc");
	}

	public static boolean canEvaluateType5() {
		return flag("evaluate_type5");
	}

	public static boolean canEvaluateType7() {
		return flag("evaluate_type7");
	}

	public static boolean canEvaluateType12() {
		return flag("evaluate_type12");
	}

	public static boolean useAltCompanyQuery() {
		return flag("alt_company_query");
	}

	public static boolean isLatestPriceEnabled() {
		return flag("latest_price");
	}

	public static boolean isMarketPriceQueryEnabled() {
		return flag("market_price_query");
	}

	public static boolean isFilterEnabled() {
		return flag("filter");
	}

	public static boolean supportsAllTrade() {
		return flag("all_trade");
	}

	/**
	 * trade_supported and trade are distinct resources, so a build may set one without the other.
	 */
	public static boolean isTradeSupported() {
		return flag("trade_supported");
	}

	public static boolean isTradeEnabled() {
		return flag("trade");
	}

	public static boolean keepMarketAvailable() {
		return flag("keep_market");
	}

	public static boolean isVoteMenuEnabled() {
		return flag("vote_menu");
	}

	public static boolean isNewVoteSupported() {
		return flag("new_vote");
	}

	public static boolean isNewFundTrade() {
		return flag("new_fund_trade");
	}

	/**
	 * fund_open and fund_menu are read separately.
	 */
	public static boolean isFundOpen() {
		return flag("fund_open");
	}

	public static boolean isFundMenuOpen() {
		return flag("fund_menu");
	}

	public static boolean isFundAccountMode() {
		return flag("fund_account");
	}

	public static boolean isQueryFromLast() {
		return flag("query_from_last");
	}

	public static boolean isPositionFromLastRow() {
		return flag("position_from_last");
	}

	public static boolean isPendingOrderEnabled() {
		return flag("pending_order");
	}

	/**
	 * Reads the resource "dispatch_hidden".
	 */
	public static boolean isDiaoduHidden() {
		return flag("dispatch_hidden");
	}

	/**
	 * Like every flag here, off when "cdr_tip" is not defined.
	 */
	public static boolean isCdrTipEnabled() {
		return flag("cdr_tip");
	}
}
