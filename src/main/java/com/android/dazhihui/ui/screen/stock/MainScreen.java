/*
 * MainScreen is the main activity: a SlideableFrame holds a settings pane (item 0) and a
 * MainContainer of tabs (item 1). init builds or reuses both fragments, listens for connectivity
 * changes and queues delayed tasks for upgrade checks, notices, window setup and crash-log upload.
 * Back presses go first to the container's navigation stack, then to open trade-login keyboards,
 * then to one tab's fragment, and only then to a double-press exit. Intents and saved state pick
 * the tab through switchTab. The shared appData object holds upgrade and notice state, which these
 * tasks read and clear.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.HttpClient;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.FunctionRequest;
import com.android.dazhihui.network.packet.JsonResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.AppUpdater;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.StorageUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.AppConfig;
import com.pelnotra.FMFloatingView;
import com.pelnotra.ui.music.FMAudioManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends BaseActivity implements ResponseListener, SystemSetingScreen.OnLookFaceChangeListener, SlideableFrame.Observer {
    /**
     * Static, so it lasts for the whole process. Each notice dialog sets it to false, and the
     * web-notice paths check it, so once any notice has shown, no web notice opens again until the
     * process restarts.
     */
    public static boolean canShowNotice = true;
    protected MainContainer mainContainer;
    public SlideableFrame slideableFrame;
    private Fragment settingFragment;
    private Dazhihui appData = Dazhihui.Holder.getInstance();
    /**
     * Time of the last back press that armed the exit. It starts at 0, so the first press is
     * always far outside the exit window.
     */
    private long lastBackPressedTime;
    private AppUpdater appUpdater;
    /**
     * Set once an upgrade has been started or offered. The receiver task and notifyTask both check
     * it, so at most one of them acts on the upgrade.
     */
    private boolean upgradeHandled = false;
    /**
     * Holds the most recent crash-log request. handleResponse matches responses to it by identity,
     * so replies to earlier requests are ignored.
     */
    private FunctionRequest logRequest;
    /**
     * Registered in init for connectivity-change broadcasts and unregistered in onDestroy. Each
     * broadcast may start a background download of the new version.
     */
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new StringBuilder("MainScreen upgradeReceiver mUpgradeHandle=").append(MainScreen.this.upgradeHandled);
            Functions.logError();
            // Waits 15 seconds after the change before acting. The screen must still be running
            // and no upgrade may be handled yet.
            if (MainScreen.this.slideableFrame != null && !MainScreen.this.upgradeHandled && !MainScreen.this.isFinishing()) {
                MainScreen.this.slideableFrame.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        new StringBuilder("MainScreen backgroud update by receiver mUpgradeHandle=").append(MainScreen.this.upgradeHandled);
                        Functions.logError();
                        // Every condition is checked again when the task runs, because state can
                        // change during the delay. upgradeHandled becomes true only if
                        // DownloadService.startDownload returns true, so a failed start lets a
                        // later broadcast try again.
                        if (MainScreen.this.appData.isNeedUpgrade() && !MainScreen.this.upgradeHandled && NetworkManager.getInstance().online && NetworkManager.getInstance().networkType == 1 && DownloadService.startDownload(MainScreen.this, MainScreen.this.appData.getDownloadUrl(), true, true)) {
                            Functions.logError();
                            MainScreen.this.upgradeHandled = true;
                        }
                    }
                }, 15000);
            }
        }
    };
    /**
     * Posted 2 seconds after init and removed in onStop. It cleans the download folder, then
     * either starts or offers an upgrade, or falls back to showing a notice.
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public final void run() {
            new StringBuilder("MainScreen mNotifyTask update mUpgradeHandle=").append(MainScreen.this.upgradeHandled).append(" isNeedTipUpdate=").append(MainScreen.this.appData.updateTipState);
            Functions.logError();
            if (!MainScreen.this.upgradeHandled) {
                // Deletes plain files, but not subfolders, from the download folder when no latest
                // version is known or when Functions.compareVersion(current, latest) returns
                // false.
                if (TextUtils.isEmpty(MainScreen.this.appData.getLatestVersion()) || !Functions.compareVersion(MainScreen.this.appData.currentVersion, MainScreen.this.appData.getLatestVersion())) {
                    // Remove leftover files from the update directory
                    String updateDir = StorageUtil.getDownloadPath();
                    File file = new File(updateDir);
                    if (file.exists() && file.isDirectory()) {
                        File[] listFiles = file.listFiles();
                        int length = listFiles.length;
                        for (int index = 0; index < length; index++) {
                            if (listFiles[index].isFile()) {
                                listFiles[index].delete();
                            }
                        }
                    }
                }
                // Platform mode acts only when appData.tipInfo is set. In either mode,
                // isPlatformUpgrade wins over a normal upgrade, and a normal upgrade needs
                // updateTipState 0.
                MainScreen.this.appUpdater = AppUpdater.getInstance();
                if (AppUtil.isPlatformMode()) {
                    if (MainScreen.this.appData.tipInfo != null) {
                        // In this branch checkAndUpdate runs with its first argument true.
                        // Non-platform mode does the same in its matching branch.
                        if (MainScreen.this.appData.isPlatformUpgrade()) {
                            MainScreen.this.appUpdater.checkAndUpdate(true, false, null);
                            MainScreen.this.upgradeHandled = true;
                        } else if (MainScreen.this.appData.isNeedUpgrade() && MainScreen.this.appData.updateTipState == 0) {
                            // The notice shows first. The update prompt is skipped while a
                            // BulletScreen is the current activity, or when the user saved this
                            // exact latest version under UPDATE_NOT_HINT.
                            MainScreen.this.showNotice();
                            String string = SharedPrefs.getInstance(MainScreen.this).getString("UPDATE_NOT_HINT");
                            if (!(AppState.getInstance().currentActivity instanceof BulletScreen) && !string.equals(MainScreen.this.appData.getLatestVersion())) {
                                MainScreen.this.appUpdater.checkAndUpdate(false, false, null);
                            }
                            MainScreen.this.upgradeHandled = true;
                        } else if (MainScreen.this.appData.noticeUrl != null) {
                            // The web notice shows at most once a day and only if no other notice
                            // has shown in this process. noticeUrl is cleared either way, so the
                            // check runs only once.
                            if (MainScreen.this.isNotShownToday() && MainScreen.canShowNotice) {
                                MainScreen.this.showWebNotice();
                            }
                            MainScreen.this.appData.noticeUrl = null;
                        }
                    }
                } else if (MainScreen.this.appData.isPlatformUpgrade()) {
                    // Non-platform mode needs no tipInfo. The same upgrade checks follow, and when
                    // neither upgrade applies, control ends in showNotice.
                    MainScreen.this.appUpdater.checkAndUpdate(true, false, null);
                    MainScreen.this.upgradeHandled = true;
                } else if (MainScreen.this.appData.updateTipState == 0 && MainScreen.this.appData.isNeedUpgrade()) {
                    // Even when an upgrade is due, the notice is shown before the update prompt.
                    MainScreen.this.showNotice();
                    String string2 = SharedPrefs.getInstance(MainScreen.this).getString("UPDATE_NOT_HINT");
                    if (!(AppState.getInstance().currentActivity instanceof BulletScreen) && !string2.equals(MainScreen.this.appData.getLatestVersion())) {
                        MainScreen.this.appUpdater.checkAndUpdate(false, false, null);
                    }
                    MainScreen.this.upgradeHandled = true;
                } else {
                    // No upgrade is pending, so only the notice path runs. showNotice decides for
                    // itself whether anything is shown.
                    MainScreen.this.showNotice();
                }
            }
        }
    };
    /**
     * The dialog currently showing. Its button listeners check it for null before dismissing.
     */
    ConfirmDialog2 noticeDialog;
    /**
     * Written as a side effect of isNotShownToday. The "no reminder today" buttons later store it,
     * so isNotShownToday must run before those dialogs are built.
     */
    String todayDate;
    private FMFloatingView floatingView;

    /**
     * Stands in for the URLSpan that auto-linking creates, so tapping a link in a text notice
     * opens it through StockNavigator.openUrl inside the app.
     */
    private final class UrlClickSpan extends ClickableSpan {
        private String url;

        UrlClickSpan(String str) {
            this.url = str;
        }

        @Override
        public final void onClick(View view) {
            StockNavigator.openUrl(MainScreen.this, this.url, "");
        }
    }

    public final MainContainer getMainContainer() {
        return this.mainContainer;
    }

    /**
     * Formats today as yyyy-MM-dd and compares it with "Time" in the isToday preferences. For
     * example, a stored "Time" equal to today's string gives false, while an empty or older stored
     * date gives true.
     */
    private boolean isNotShownToday() {
        this.todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences sharedPreferences = getSharedPreferences("isToday", 0);
        if (TextUtils.isEmpty(sharedPreferences.getString("Time", "")) || !sharedPreferences.getString("Time", "").equals(this.todayDate)) {
            return true;
        }
        return false;
    }

    /**
     * Loads appData.noticeUrl into a web view dialog. Its negative button saves todayDate, so the
     * notice stays hidden for the rest of that day. Both callers run isNotShownToday first, so
     * todayDate is set.
     */
    private void showWebNotice() {
        if (!isFinishing()) {
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
            ((MyWebVeiw) linearLayout.findViewById(R.id.webview)).loadUrl(Dazhihui.Holder.getInstance().noticeUrl);
            this.noticeDialog = new ConfirmDialog2();
            this.noticeDialog.setTitle("公告");
            this.noticeDialog.contentView = linearLayout;
            this.noticeDialog.setNegativeButton("当日不再提示", new ConfirmDialog2.ConfirmListener() {
                @Override
                public final void onListener() {
                    if (MainScreen.this.noticeDialog != null) {
                        MainScreen.this.noticeDialog.dismiss();
                        MainScreen.this.getSharedPreferences("isToday", 0).edit().putString("Time", MainScreen.this.todayDate).commit();
                    }
                }
            });
            this.noticeDialog.titleColor = -12748816;
            this.noticeDialog.buttonColor = -8947849;
            this.noticeDialog.setPositiveButton("确定", null);
            this.noticeDialog.show(this);
            // Clearing this static flag keeps any other web notice from opening in this process.
            canShowNotice = false;
        }
    }

    @Override
    public void onResume() {
        // On each resume the frame returns to item 1, the main container, so the settings pane
        // never stays open after the screen comes back.
        if (this.slideableFrame != null) {
            this.slideableFrame.setCurrentItem(1);
        }
        updateFloatingView();
        super.onResume();
        // For broker id 8704 a NavigationRequest with code 5018 is sent. onResume sends type 0 and
        // onPause sends type 1.
        if (AppUtil.getBrokerId() == 8704) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            EventDispatcher.dispatch(new NavigationRequest(null, bundle, -1, 5018));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppUtil.getBrokerId() == 8704) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            EventDispatcher.dispatch(new NavigationRequest(null, bundle, -1, 5018));
        }
    }

    @Override
    public void onBackPressed() {
        // If the container has a previous navigation node, the press only steps back inside the
        // container and goes no further.
        if (this.mainContainer != null) {
            MainContainer container = this.mainContainer;
            if (container.navigationNode != null && container.navigationNode.getPrevious() != null) {
                this.mainContainer.onBackPressed();
                return;
            }
        }
        if (!isFinishing()) {
            // On this tab id the current page's tradeFragment is cast to TradeMainFragment. At
            // tabIndex 0 its current fragment is cast to TradeLogin, and an open keyboard (the
            // first helper, else the second) is hidden. The press ends there.
            if (this.mainContainer.getTabId() == 1073741824) {
                TradeMainFragment tradeMainFragment = (TradeMainFragment) this.mainContainer.getCurrentPage().tradeFragment;
                if (tradeMainFragment.tabIndex == 0) {
                    TradeLogin tradeLogin = (TradeLogin) tradeMainFragment.currentFragment;
                    boolean keyboardShowing = false;
                    if (tradeLogin.mKeyboardHelper != null && tradeLogin.mKeyboardHelper.isShowing()) {
                        tradeLogin.mKeyboardHelper.hide();
                        keyboardShowing = true;
                    } else if (tradeLogin.mSecondKeyboardHelper != null && tradeLogin.mSecondKeyboardHelper.isShowing()) {
                        tradeLogin.mSecondKeyboardHelper.hide();
                        keyboardShowing = true;
                    }
                    if (keyboardShowing) {
                        return;
                    }
                }
            } else if (this.mainContainer.getTabId() == 1342177280) {
                // On this tab id a non-null baseFragment takes the press completely, so the exit
                // logic below never runs for that tab.
                BaseFragment baseFragment = this.mainContainer.getCurrentPage().baseFragment;
                if (baseFragment != null) {
                    baseFragment.onBackPressed();
                    return;
                }
            }
            // A second back press within 2.5 seconds exits the app
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a press at t=10000 ms arms the exit. A press at 12000 ms (2000 ms apart)
            // hides the floating view and exits. A press at 13000 ms (3000 ms apart) only arms it
            // again.
            if (currentTimeMillis - this.lastBackPressedTime <= 2500) {
                this.floatingView.setVisibility(View.GONE);
                super.onBackPressed();
                DzhApplication.getAppContext();
                DzhApplication.exitApp();
            } else if (this.slideableFrame.getCurrentItem() == 0) {
                this.slideableFrame.setCurrentItem(1);
            } else {
                // The first press only stores its time and shows the exit hint toast.
                this.lastBackPressedTime = currentTimeMillis;
                showShortToast(R.string.hint_exit);
            }
        }
    }

    @Override
    public void onStop() {
        if (this.slideableFrame != null) {
            // Removes only a pending notifyTask. The receiver's delayed task is posted as a
            // separate runnable and is not removed here.
            this.slideableFrame.removeCallbacks(this.notifyTask);
        }
        super.onStop();
    }

    public final void setCurrentPage(int i) {
        // Moving to item 0, the settings pane, refreshes SettingFragment first if the fragment
        // manager holds it under its class name.
        SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
        if (i == 0 && settingFragment != null) {
            settingFragment.refresh();
        }
        this.slideableFrame.setCurrentItem(i);
    }

    @Override
    public final Fragment getLeftFragment() {
        return this.settingFragment;
    }

    @Override
    public final Fragment getMainFragment() {
        return this.mainContainer;
    }

    /**
     * Does nothing while mainContainer is null.
     */
    public final void switchTab(int i, Bundle bundle, int i2) {
        if (this.mainContainer != null) {
            this.mainContainer.switchTab(i, bundle, i2);
        }
    }

    private void updateFloatingView() {
        // While the FM popup window is showing, the floating view is hidden. Otherwise it shows
        // only when FMAudioManager is playing or in PLAY_MODE_FM_PAUSE and has a current FM.
        if (BaseActivity.isFMPopWindowShowing()) {
            if (this.floatingView != null) {
                this.floatingView.setVisibility(View.GONE);
            }
        } else if ((FMAudioManager.getInstance().isPlaying() || FMAudioManager.getInstance().getPlayMode() == FMAudioManager.PLAY_MODE_FM_PAUSE) && FMAudioManager.getInstance().getCurrentFm() != null) {
            if (this.floatingView != null) {
                this.floatingView.setVisibility(View.VISIBLE);
            }
        } else if (this.floatingView != null) {
            this.floatingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        int fragmentIndex = 0;
        super.onNewIntent(intent);
        // Trade requests go to TradeHelper and do not change the stored intent or the tab.
        if (TradeHelper.isTradeRequest(intent.getExtras())) {
            TradeHelper.handleTradeIntent(this, intent.getExtras());
        } else {
            // setIntent makes later getIntent calls return this new intent.
            setIntent(intent);
            Bundle extras = intent.getExtras();
            int tabId;
            if (extras != null) {
                int tab = extras.getInt("TAB_ID", 0);
                int fragmentId = extras.getInt("FRAGMENT_ID", 0);
                fragmentIndex = extras.getInt("fragment_index", 0);
                // TAB_ID and FRAGMENT_ID are OR-ed into one id. For example, TAB_ID 0x10000000
                // with FRAGMENT_ID 3 gives 0x10000003. With no extras the call is switchTab(0,
                // null, 0).
                tabId = tab | fragmentId;
            } else {
                tabId = 0;
            }
            switchTab(tabId, extras, fragmentIndex);
        }
    }

    private void showNotice() {
        if (!isFinishing()) {
            if (AppUtil.isPlatformMode()) {
                // Platform mode shows only the web notice, once a day. noticeUrl is cleared
                // whether or not the dialog showed.
                if (this.appData.noticeUrl != null) {
                    if (isNotShownToday() && canShowNotice) {
                        showWebNotice();
                    }
                    this.appData.noticeUrl = null;
                }
            } else if (!TextUtils.isEmpty(this.appData.noticeText)) {
                // For broker ids other than 8626 and 8659, the text notice shows every time. 8626
                // and 8659 get the once-a-day dialog in the else branch below.
                if (AppUtil.getBrokerId() != 8626 && AppUtil.getBrokerId() != 8659) {
                    String str = this.appData.noticeText;
                    if (!TextUtils.isEmpty(str)) {
                        this.noticeDialog = new ConfirmDialog2();
                        this.noticeDialog.setTitle("公告");
                        // Removes every '$' from the notice before it is displayed.
                        String replaceAll = str.replaceAll("\\$", "");
                        TextView textView = new TextView(this);
                        // Mask 1 is Linkify.WEB_URLS, so web addresses in the text turn into
                        // URLSpan objects when setText runs.
                        textView.setAutoLinkMask(1);
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setPadding((int) getResources().getDimension(R.dimen.dip20), (int) getResources().getDimension(R.dimen.dip20), (int) getResources().getDimension(R.dimen.dip10), (int) getResources().getDimension(R.dimen.dip10));
                        textView.setText(replaceAll);
                        CharSequence text = textView.getText();
                        if (text instanceof Spannable) {
                            // Replace auto-linked URLs with in-app link handling
                            int length = text.length();
                            // Positions are read from the auto-linked text, which has the same
                            // characters as the builder, so each start and end stays valid.
                            Spannable spannable = (Spannable) textView.getText();
                            URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                            // Removes the copied spans, including every URLSpan, so that only the
                            // UrlClickSpan objects added below handle taps.
                            spannableStringBuilder.clearSpans();
                            for (URLSpan urlSpan : urlSpans) {
                                // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                                spannableStringBuilder.setSpan(new UrlClickSpan(urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), 34);
                            }
                            textView.setText(spannableStringBuilder);
                        }
                        this.noticeDialog.contentView = textView;
                        this.noticeDialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                if (MainScreen.this.noticeDialog != null) {
                                    MainScreen.this.noticeDialog.dismiss();
                                }
                            }
                        });
                        this.noticeDialog.show(this);
                        canShowNotice = false;
                    }
                } else if (isNotShownToday()) {
                    // Plain message dialog. Its positive button stores todayDate, which
                    // isNotShownToday set just above.
                    this.noticeDialog = new ConfirmDialog2();
                    this.noticeDialog.setTitle("公告");
                    this.noticeDialog.message = this.appData.noticeText;
                    // Here the "no reminder today" action sits on the positive button and the
                    // plain OK on the negative one. In the web notice these roles are reversed.
                    this.noticeDialog.setPositiveButton("当日不再提示", new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            if (MainScreen.this.noticeDialog != null) {
                                MainScreen.this.noticeDialog.dismiss();
                                MainScreen.this.getSharedPreferences("isToday", 0).edit().putString("Time", MainScreen.this.todayDate).commit();
                            }
                        }
                    });
                    this.noticeDialog.setNegativeButton("确定", null);
                    this.noticeDialog.show(this);
                    canShowNotice = false;
                }
                // noticeText is cleared for every broker id, even when the once-a-day check
                // skipped the dialog, so the text is offered only once.
                this.appData.noticeText = null;
            }
        }
    }

    @Override
    public final void onLookFaceChange() {
        // Reads the current theme from appData before applying it, so mLookFace and the fragments
        // match.
        this.mLookFace = Dazhihui.Holder.getInstance().theme;
        changeLookFace(this.mLookFace);
    }

    @Override
    protected void init(Bundle bundle) {
        // Marks the login state before any fragment is built.
        this.appData.setLoginState(true);
        if (this.mainContainer == null) {
            // After the activity is recreated, the fragment manager may already hold the container
            // under its class name. Reusing it avoids creating a second one.
            this.mainContainer = (MainContainer) getSupportFragmentManager().findFragmentByTag(MainContainer.class.getSimpleName());
            if (this.mainContainer == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    extras.getInt("TAB_ID", 0);
                    extras.getInt("fragment_index", 0);
                }
                this.mainContainer = new MainContainer();
                // A trade intent is handled at once and the container gets no arguments. Otherwise
                // the intent extras become the container's arguments.
                if (TradeHelper.isTradeRequest(extras)) {
                    TradeHelper.handleTradeIntent(this, extras);
                } else {
                    this.mainContainer.setArguments(extras);
                }
                this.mainContainer.pageChangeListener = new MainContainer.OnPageChangeListener() {
                    @Override
                    public final void onPageSelected(int i) {
                        // Only for broker id 8646: the frame can be slid open only while page 0 is
                        // selected.
                        if (AppUtil.getBrokerId() == 8646 && MainScreen.this.slideableFrame != null) {
                            if (i == 0) {
                                MainScreen.this.slideableFrame.setScrollable(true);
                            } else {
                                MainScreen.this.slideableFrame.setScrollable(false);
                            }
                        }
                    }
                };
            }
        }
        // Created once. Its settingListener is this activity, so look-face changes come back to
        // onLookFaceChange.
        if (this.settingFragment == null) {
            this.settingFragment = new SettingFragment();
            ((SettingFragment) this.settingFragment).settingListener = this;
        }
        // The layout is set after the fragments exist. The floating view and frame lookups below
        // depend on it.
        setContentView(R.layout.main_screen);
        this.floatingView = (FMFloatingView) findViewById(R.id.floatingview);
        this.floatingView.setOnFmFloatingViewClickListener(new FMFloatingView.OnFmFloatingViewClickListener() {
            @Override
            public final void onClick() {
                MainScreen.this.showFmNoticePopWindow(FMAudioManager.getInstance().getCurrentFm(), false);
            }
        });
        this.slideableFrame = (SlideableFrame) findViewById(R.id.main_slideable_frame);
        this.slideableFrame.setObserver(this);
        // Sliding starts disabled. Only the page listener for broker id 8646 turns it on.
        this.slideableFrame.setScrollable(false);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(this.upgradeReceiver, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppUpdater.getInstance().requestVersion();
        // Both branches post notifyTask after 2000 ms. Only the logging differs.
        if (this.appData.isNeedUpgrade()) {
            Functions.logError();
            this.slideableFrame.postDelayed(this.notifyTask, 2000);
        } else {
            this.slideableFrame.postDelayed(this.notifyTask, 2000);
        }
        // After 1 second, windowInit runs only if appData's statusC is 0.
        this.slideableFrame.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (Dazhihui.Holder.getInstance().statusC == 0) {
                    MainScreen.this.windowInit();
                }
            }
        }, 1000);
        // A StockVo passed under "stock_vo" opens that stock right away with the same extras.
        Bundle extras2 = getIntent().getExtras();
        if (extras2 != null) {
            StockVo stockVo = (StockVo) extras2.getParcelable("stock_vo");
            if (stockVo != null) {
                StockNavigator.openStock(this, stockVo, extras2);
            }
        }
        // For broker id 8659 the selected stocks sync only when at least two tel numbers are
        // configured and the first has at least 11 characters.
        if (AppUtil.getBrokerId() == 8659 && AppConfig.telNumbers != null && AppConfig.telNumbers.length >= 2 && AppConfig.telNumbers[0].length() >= 11) {
            AppState.getInstance().selfStockManager.autoSyncSelectedStks_3003_Union();
        }
        if (AppUtil.getBrokerId() == 8624) {
            // Switch to the configured default page inside the configured time window
            SharedPreferences sharedPreferences = DzhApplication.getAppContext().getSharedPreferences("DefaultScreen", 0);
            // The defaults give a window from 09:00 to 16:00.
            int beginHour = sharedPreferences.getInt("Begin_Hour_Tag", 9);
            int beginMinute = sharedPreferences.getInt("Begin_Minute_Tag", 0);
            int endHour = sharedPreferences.getInt("End_Hour_Tag", 16);
            int endMinute = sharedPreferences.getInt("End_Minute_Tag", 0);
            Calendar instance = Calendar.getInstance();
            int hour = instance.get(11);
            // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE, so this is the minute of the day.
            int minuteOfDay = instance.get(12) + hour * 60;
            // Both ends are inclusive. With the defaults, 10:30 gives 630, which lies in 540..960,
            // so the tab switches. 16:01 gives 961, which is outside, so nothing changes.
            if (minuteOfDay >= beginHour * 60 + beginMinute && minuteOfDay <= endMinute + endHour * 60) {
                SharedPreferences sharedPreferences2 = DzhApplication.getAppContext().getSharedPreferences("DefaultScreen", 0);
                // The page comes from Page_Switch_Tag, with 268435456 when it is unset.
                switchTab(sharedPreferences2.getInt("Page_Switch_Tag", 268435456), null, 0);
            }
        }
        if (AppUtil.getBrokerId() == 8627) {
            // For broker id 8627 the music service is bound and a login starts before the
            // 30-second crash-log task is queued.
            FMAudioManager.getInstance().bindToMusicService();
            UserManager.getInstance().login(true, "", false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The stored crash info under bugInfo goes out through uploadLog.
                    // handleResponse removes it only when error_no is "0".
                    SharedPreferences sharedPreferences = MainScreen.this.getSharedPreferences("BugFile", 0);
                    String string = sharedPreferences.getString("bugInfo", "");
                    if (!TextUtils.isEmpty(string)) {
                        String bugTime = sharedPreferences.getString("bugTime", "");
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("security=").append(AppUtil.getBrokerId());
                        stringBuffer.append("&os=1");
                        stringBuffer.append("&os_version=").append(Build.VERSION.RELEASE);
                        stringBuffer.append("&app_name=").append(AppUtil.getAppName());
                        stringBuffer.append("&app_version=").append(Dazhihui.Holder.getInstance().currentVersion);
                        stringBuffer.append("&time=").append(bugTime);
                        stringBuffer.append("&bugs=").append(string);
                        stringBuffer.append("&equipment=").append(Build.MODEL);
                        stringBuffer.append("&user_flag=").append(TradeHelper.getUserFlag());
                        StringBuffer logBuffer = stringBuffer.append("&tel=");
                        MainScreen.this.uploadLog(logBuffer.toString());
                    }
                }
            }, 30000);
        } else if (AppUtil.crashLogEnabled) {
            // When crash logging is enabled, after 30 seconds the upload runs on a new thread, off
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            SharedPreferences sharedPreferences = MainScreen.this.getSharedPreferences("BugFile", 0);
                            String string = sharedPreferences.getString("bugInfo", "");
                            if (!TextUtils.isEmpty(string)) {
                                String string2 = sharedPreferences.getString("bugTime", "");
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("security=").append(AppUtil.getBrokerId());
                                stringBuffer.append("&os=1");
                                stringBuffer.append("&os_version=").append(Build.VERSION.RELEASE);
                                stringBuffer.append("&app_name=").append(AppUtil.getAppName());
                                stringBuffer.append("&app_version=").append(Dazhihui.Holder.getInstance().currentVersion);
                                stringBuffer.append("&time=").append(string2);
                                stringBuffer.append("&bugs=").append(string);
                                stringBuffer.append("&equipment=").append(Build.MODEL);
                                stringBuffer.append("&user_flag=").append(TradeHelper.getUserFlag());
                                // The first tel number is sent, or "0" when none are configured.
                                stringBuffer.append("&tel=").append((AppConfig.telNumbers == null || AppConfig.telNumbers.length == 0) ? "0" : AppConfig.telNumbers[0]);
                                String post = HttpClient.post("http://crashlog.example:8414/api/uploadCrashLog", stringBuffer.toString());
                                // bugInfo is removed only if the reply's header.error equals 200.
                                // If parsing fails, the error is logged and bugInfo stays stored.
                                if (post != null && post.length() > 0) {
                                    try {
                                        if (new JSONObject(post).optJSONObject("header").getInt("error") == 200) {
                                            sharedPreferences.edit().remove("bugInfo").commit();
                                        }
                                    } catch (JSONException e) {
                                        Functions.logError();
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }, 30000);
        }
    }

    public final void uploadLog(String str) {
        // Builds a FunctionRequest X300015 carrying the log under local_log. The packet must be
        // built before sending.
        this.logRequest = new FunctionRequest("X300015");
        this.logRequest.putParam("local_log", str);
        this.logRequest.packet = this.logRequest.buildPacket();
        // This activity is the listener, so the result reaches handleResponse, netException or
        // handleTimeout.
        this.logRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.logRequest);
    }

    @Override
    protected void onDestroy() {
        // Hides the floating view and drops the connectivity receiver registered in init.
        this.floatingView.setVisibility(View.GONE);
        unregisterReceiver(this.upgradeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores the tab and fragment index that onSaveInstanceState wrote under TAB_ID and
        // fragment_index.
        if (bundle != null && this.mainContainer != null) {
            this.mainContainer.switchTab(bundle.getInt("TAB_ID", 0), null, bundle.getInt("fragment_index", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (this.mainContainer != null) {
            // The keys written here are the ones onCreate and onRestoreInstanceState read back.
            bundle.putInt("TAB_ID", this.mainContainer.getTabId());
            bundle.putInt("fragment_index", this.mainContainer.getFragmentIndex());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This applies the saved tab only if mainContainer is already set when super.onCreate
        // returns.
        if (bundle != null && this.mainContainer != null) {
            this.mainContainer.switchTab(bundle.getInt("TAB_ID", 0), null, bundle.getInt("fragment_index", 0));
        }
        // Each FM play-state change recomputes the floating view. Once the activity is finishing,
        // the view is simply hidden.
        FMAudioManager.getInstance().addFMPlayStateChangeListener(new FMAudioManager.FMPlayStateChangeListener() {
            @Override
            public final void onFMPlayStateChange() {
                if (MainScreen.this.isFinishing()) {
                    MainScreen.this.floatingView.setVisibility(View.GONE);
                } else {
                    MainScreen.this.updateFloatingView();
                }
            }
        });
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The theme goes to the container only once it is added. The settings fragment is updated
        // whenever it exists.
        if (this.mainContainer != null && this.mainContainer.isAdded()) {
            this.mainContainer.changeLookFace(Dazhihui.Holder.getInstance().theme);
        }
        if (this.settingFragment != null) {
            ((SettingFragment) this.settingFragment).setLookFace();
        }
    }

    /**
     * Network failures and timeouts of the log request do nothing, so bugInfo stays in the BugFile
     * preferences.
     */
    @Override
    public void netException(Request request, Exception exception) {
    }

    @Override
    public void handleTimeout(Request request) {
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Only byte responses to the current logRequest are handled. Other requests that use this
        // listener are ignored.
        if ((response instanceof ByteResponse) && request == this.logRequest) {
            ByteResponse byteResponse = (ByteResponse) response;
            if (byteResponse != null) {
                // The bytes are decoded with the platform default charset and then parsed as a
                // JsonResponse.
                String text = new String(byteResponse.data);
                JsonResponse jsonResponse = new JsonResponse(text);
                // error_no is passed through Functions.nonNull before the comparison. "0" clears
                // the stored crash info, and any other value shows error_info in a toast.
                if (Functions.nonNull(jsonResponse.header.getError_no()).equals("0")) {
                    getSharedPreferences("BugFile", 0).edit().remove("bugInfo").commit();
                } else {
                    Toast.makeText(this, jsonResponse.header.getError_info(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
