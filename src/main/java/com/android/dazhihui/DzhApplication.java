package com.android.dazhihui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.android.dazhihui.R;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.app.PushNotificationManager;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.drateto.quote.request.PollingStartEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: creates the singletons and joins them (network context, online state and type,
 * app state, theme, screen size), starts the quote SDK, follows the connectivity and keeps the
 * list of open activities so the app can be closed as a whole.
 */
public class DzhApplication extends Application {
	private static DzhApplication instance;
	/** Last user activity (ms) and last trade activity (SystemClock.elapsedRealtime). */
	public static long lastActiveTime;
	public static long tradeActiveTime;
	private final List<Activity> activities = new ArrayList<Activity>();
	private static Handler tradeTimer;
	/** Past the login page's online time (AppConfig.onlineMinutes) without trade activity the session ends, as after 退出. */
	private static final Runnable tradeTimeout = new Runnable() {
		public void run() {
			long left = tradeActiveTime + AppConfig.onlineMinutes * 60000L - SystemClock.elapsedRealtime();
			if (AppConfig.onlineMinutes == 0 || !TradeHelper.isLoggedIn()) {
				return; // stay-online off: no time limit
			} else if (left > 0) {
				tradeTimer.postDelayed(this, left);
			} else {
				TradeManager.getInstance().clearAccounts();
				TradeHelper.logout(AppState.getInstance().currentActivity);
			}
		}
	};

	public static DzhApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance == null ? null : instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		tradeTimer = new Handler();
		Dazhihui app = Dazhihui.Holder.getInstance();
		app.load();
		// the kept trade data: the registered phone that the market-account login reads
		AppConfig.getInstance();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		app.screenWidth = metrics.widthPixels;
		app.screenHeight = metrics.heightPixels;
		app.fontScale = getResources().getConfiguration().fontScale;
		AppState state = AppState.getInstance();
		state.context = getApplicationContext();
		state.selfStockManager = SelfSelectedStockManager.getInstance();
		PushNotificationManager push = PushNotificationManager.getInstance();
		push.context = getApplicationContext();
		push.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		push.appName = getString(R.string.app_name);
		push.smallIconRes = R.drawable.icon;
		NetworkManager network = NetworkManager.getInstance();
		network.context = getApplicationContext();
		network.checkNetworkAvailable();
		network.setOnline(Functions.isNetworkConnected(this));
		// The quote SDK on the app's context and settings (key, token, servers); "2": level-2 quotes.
		new PollingStartEvent().send(getString(R.string.sdk_app_key), "2", getApplicationContext(), null);
		BroadcastReceiver connectivity = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean online = Functions.isNetworkConnected(context);
				if (online != NetworkManager.getInstance().online) {
					NetworkManager.getInstance().setOnline(online);
					if (online) {
						AppState.getInstance().notifyRefresh();
					}
				}
				// the network type (wifi or mobile) follows the system's too
				NetworkManager.getInstance().checkNetworkAvailable();
			}
		};
		Functions.registerReceiver(this, connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				markActivity();
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
		});
	}

	/** Stamps user activity now. */
	public static void markActivity() {
		lastActiveTime = System.currentTimeMillis();
	}

	/** Stores the theme the user is on. */
	public static void syncState() {
		SettingsStore settings = SettingsStore.getInstance();
		settings.putInt("dzh_look_face", Dazhihui.Holder.getInstance().theme == LookFace.WHITE ? 1 : 0);
		settings.commit();
	}

	/** Stamps trade activity now; the trade session's online time counts from here. */
	public static void refreshTradeState() {
		tradeActiveTime = SystemClock.elapsedRealtime();
		tradeTimer.removeCallbacks(tradeTimeout);
		tradeTimer.postDelayed(tradeTimeout, AppConfig.onlineMinutes * 60000L);
	}

	/** A trade login starts the trade session's online time. */
	public static void onTradeLogin() {
		refreshTradeState();
	}

	/** Closes every open activity and the server connections. */
	public static void exitApp() {
		if (instance == null) {
			return;
		}
		for (Activity activity : new ArrayList<Activity>(instance.activities)) {
			activity.finish();
		}
		NetworkManager.getInstance().shutdownAll();
	}
}
