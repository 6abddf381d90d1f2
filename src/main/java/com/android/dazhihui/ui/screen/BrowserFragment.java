/*
 * Shows a web page in a fragment, with an optional title bar, a thin progress bar and
 * pull-to-refresh. onCreate copies the arguments into fields, and onCreateView builds the views,
 * derives the address to load from nextUrl plus the current theme, and issues the first load. That
 * load is a POST when post data was given, a GET with a "nonce" header for one page and broker id,
 * or a plain GET; refresh, changeLookFace and onTokenResult repeat the same choice later. The web
 * view's load listener drives the progress bar, the titles and the end of a pulled refresh. The
 * fragment registers as a login token listener while building its view and unregisters in
 * onDestroy, which also detaches and destroys the web view.
 */
package com.android.dazhihui.ui.screen;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.LoginTokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.Bounds;
import com.android.dazhihui.ui.widget.ConnectionMonitor;
import com.android.dazhihui.ui.widget.ImJsInterface;
import com.android.dazhihui.ui.widget.LoadAndRefreshView;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.HashMap;
import java.util.Map;

public class BrowserFragment extends com.android.dazhihui.ui.screen.BaseFragment implements LoginTokenManager.LoginTokenListener {
    public MyWebVeiw webView;
    /**
     * When non-null, every load (first load, refresh, theme change) is a POST of these bytes
     * instead of a GET.
     */
    byte[] postData;
    ViewGroup rootView;
    public boolean scrollable = true;
    public boolean needsRefresh = false;
    /**
     * Raw address from the arguments; the loaded address is derived from it into url, and some
     * checks below still test this raw form.
     */
    private String nextUrl = "";
    private String names;
    /**
     * The address actually loaded: the second element of StockNavigator.splitUrl(nextUrl, "") with
     * the theme appended, rewritten again by changeLookFace.
     */
    private String url = "";
    /**
     * Value 1 hides the setting icon for a logged-in user; value 3 turns the setting icon into a
     * reload button.
     */
    private int apiType = 0;
    private String extraHeaderValue = "";
    private ConnectionMonitor progressView;
    private FrameLayout progressContainer;
    private TextView titleView;
    private RelativeLayout titleGroup;
    private View closeView;
    private ImageView settingView;
    private ImageView refreshView;
    /**
     * Set by onPulledrefresh and cleared in onPageFinished, so only a pull-started load stops the
     * host's refresh layout.
     */
    private boolean pulledRefresh = false;
    boolean loaded = false;
    private int countId = -1;
    private View contentView;
    boolean showTitle;
    private LookFace lookFace;
    private int backgroundColor = 0;
    /**
     * Colour resource ids used only in onCreateView; both start as white_color, and
     * setBackgroundColors replaces them.
     */
    private int whiteColorRes = R.color.white_color;
    private int blackColorRes = R.color.white_color;
    public boolean embedded = false;
    private int adType;
    /**
     * Holds only the "nonce" entry filled in onCreate.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Builds arguments for a GET of str titled str2; ISSHOWTITLE is set to false explicitly
     * because onCreate defaults it to true.
     */
    public static BrowserFragment getInstanceByNextUrl(String str, String str2) {
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", str);
        bundle.putString("names", str2);
        bundle.putInt("api_type", 0);
        bundle.putByteArray("post_data", null);
        bundle.putBoolean("ISSHOWTITLE", false);
        browserFragment.setArguments(bundle);
        return browserFragment;
    }

    /**
     * Passes the caller's bundle through unchanged; onCreate reads the keys it needs and uses
     * defaults for the rest.
     */
    public static BrowserFragment getInstance(Bundle bundle) {
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setArguments(bundle);
        return browserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments every field keeps its initial value, so nextUrl stays "".
        if (getArguments() != null) {
            this.nextUrl = arguments.getString("nexturl");
            // Static field shared by every instance, so it holds the nextUrl of the fragment
            // created most recently.
            MyWebVeiw.currentUrl = this.nextUrl;
            this.names = arguments.getString("names");
            this.apiType = arguments.getInt("api_type", 0);
            this.postData = arguments.getByteArray("post_data");
            this.showTitle = arguments.getBoolean("ISSHOWTITLE", true);
            this.backgroundColor = arguments.getInt("BACK_GROUND_COLOR", 0);
            this.countId = arguments.getInt("BROWSER_COUNT_ID", -1);
            this.adType = arguments.getInt("AD_TYPE", 0);
            this.extraHeaderValue = arguments.getString("extra_header_value", "");
            // The header is stored even when empty; each load path sends it only when
            // extraHeaderValue is non-empty.
            this.headers.put("nonce", this.extraHeaderValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // scrollable must be set before the view is created, since it picks the layout.
        if (this.scrollable) {
            this.rootView = (ViewGroup) inflater.inflate(R.layout.browser_layout, container, false);
        } else {
            this.rootView = (ViewGroup) inflater.inflate(R.layout.browser_noscoll_layout, container, false);
        }
        this.contentView = this.rootView.findViewById(R.id.browserview_relativelayout);
        if (Dazhihui.Holder.getInstance().theme == LookFace.BLACK) {
            this.contentView.setBackgroundColor(getResources().getColor(this.blackColorRes));
        } else {
            this.contentView.setBackgroundColor(getResources().getColor(this.whiteColorRes));
        }
        View findViewById = this.rootView.findViewById(R.id.browsertitle);
        if (this.showTitle) {
            findViewById.setVisibility(View.VISIBLE);
        } else {
            findViewById.setVisibility(View.GONE);
        }
        this.url = StockNavigator.splitUrl(this.nextUrl, "")[1];
        View findViewById2 = this.rootView.findViewById(R.id.refresh_view);
        // The null check lets a layout without a refresh view work; a header refresh reloads and
        // reports completion at once, without waiting for the page.
        if (findViewById2 != null) {
            LoadAndRefreshView loadAndRefreshView = (LoadAndRefreshView) findViewById2;
            loadAndRefreshView.setEnableRefreshingOrLoad(false);
            loadAndRefreshView.setOnHeaderRefreshListener(new LoadAndRefreshView.OnHeaderRefreshListener() {
                @Override
                public final void onHeaderRefresh(LoadAndRefreshView source) {
                    if (BrowserFragment.this.webView != null) {
                        BrowserFragment.this.webView.reload();
                    }
                    source.onHeaderRefreshComplete();
                }
            });
        }
        // The theme is read again here and appended to url before the first load.
        this.lookFace = Dazhihui.Holder.getInstance().theme;
        this.url = MyWebVeiw.appendLookFace(this.url, this.lookFace);
        this.titleView = (TextView) this.rootView.findViewById(R.id.title_str);
        this.titleGroup = (RelativeLayout) this.rootView.findViewById(R.id.title_group);
        this.closeView = this.rootView.findViewById(R.id.title_close);
        this.refreshView = (ImageView) this.rootView.findViewById(R.id.title_right_refresh);
        this.settingView = (ImageView) this.rootView.findViewById(R.id.title_right_set);
        // Called with an empty title so the bar shows names, or the com_name string when names is
        // empty.
        setTitle2("");
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                BrowserFragment.this.getActivity().finish();
            }
        });
        this.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserFragment.this.refresh();
            }
        });
        // Only ever hides the icon; it runs again after each page load so a later login is
        // reflected.
        updateSettingsVisibility();
        this.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object parentFragment = BrowserFragment.this.getParentFragment();
                if (parentFragment instanceof CommunityMainFragment) {
                    ((CommunityMainFragment) parentFragment).showSettingMenu();
                }
            }
        });
        // For api type 3 this replaces the listener set just above, so the icon reloads the page
        // instead of opening the parent's menu.
        if (this.apiType == 3) {
            this.settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BrowserFragment.this.webView != null) {
                        BrowserFragment.this.webView.reload();
                    }
                }
            });
        }
        this.progressContainer = (FrameLayout) this.rootView.findViewById(R.id.browser_progress);
        // The progress bar is created in code and placed in the container; its bounds are set near
        // the end of this method.
        this.progressView = new ConnectionMonitor(getActivity());
        this.progressContainer.addView(this.progressView);
        this.webView = (MyWebVeiw) this.rootView.findViewById(R.id.browser_webview);
        // The IM sign page of this client build needs the JS bridge
        if (AppUtil.getBrokerId() == 8661 && this.nextUrl.contains("203.0.113.10:35629/im-client/sign")) {
            this.webView.addJavascriptInterface(new ImJsInterface(getActivity()), "imJsObj");
        }
        // setTextZoom needs API level 14, hence the version check.
        if (this.url.contains("kwdf_robot") && AppUtil.getBrokerId() == 8665 && Build.VERSION.SDK_INT >= 14) {
            this.webView.getSettings().setTextZoom(100);
            this.webView.getSettings().setUseWideViewPort(false);
            this.webView.getSettings().setLoadWithOverviewMode(false);
        }
        this.webView.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {
            @Override
            public final void onPageFinished(WebView view) {
                // Runs two scripts in the finished page that pass the src of the 'erweima' element
                // and the document title to window.handler.show.
                BrowserFragment.this.webView.loadUrl("javascript:window.handler.show(document.getElementById('erweima').src);");
                BrowserFragment.this.webView.loadUrl("javascript:window.handler.show(document.title);");
                ConnectionMonitor monitor = BrowserFragment.this.progressView;
                // The bar is forced to 100 and redrawn, and a ConnectionMonitor.ProgressHider is posted to run
                // 300 ms later.
                monitor.progress = 100;
                monitor.postInvalidate();
                monitor.postDelayed(new ConnectionMonitor.ProgressHider(monitor), 300L);
                // The host refresh layout is stopped only when the load came from a pull and the
                // host activity is a StockChartScreen.
                if (BrowserFragment.this.pulledRefresh) {
                    BrowserFragment.this.pulledRefresh = false;
                    if (!(BrowserFragment.this.getActivity() == null || !(BrowserFragment.this.getActivity() instanceof StockChartScreen))) {
                        ((StockChartScreen) BrowserFragment.this.getActivity()).refreshLayout.stopRefresh();
                    }
                }
            }

            @Override
            public final void onPageLoaded(String currentUrl) {
                // The title is reset, then the decoded URL is searched for "dzhyduiname=" and
                // everything after it becomes the activity title; "a?dzhyduiname=News&x=1" gives
                // "News&x=1", since the rest of the string is not trimmed.
                Functions.logError();
                BrowserFragment.this.setTitle2("");
                BrowserFragment.this.updateSettingsVisibility();
                BrowserFragment fragment = BrowserFragment.this;
                try {
                    String decoder2 = Functions.decode(currentUrl, "UTF-8");
                    int index = Functions.indexOf(decoder2, "dzhyduiname=");
                    if (index >= 0) {
                        decoder2 = decoder2.substring(index);
                        if (AppUtil.getBrokerId() != 8659) {
                            fragment.getString(R.string.app_name);
                        }
                        if (decoder2.startsWith("dzhyduiname=")) {
                            String substring = decoder2.substring("dzhyduiname=".length());
                            fragment.getActivity().setTitle(substring);
                        }
                    }
                } catch (Exception e) {
                }
                BrowserFragment.this.progressView.reset();
            }

            @Override
            public final boolean shouldOverrideUrlLoading(String url) {
                // Returns true after loading the URL itself only for ad type 1 with broker 8686;
                // otherwise false leaves the navigation to the web view.
                boolean handled = true;
                if (BrowserFragment.this.adType == 1 && AppUtil.getBrokerId() == 8686) {
                    BrowserFragment.this.webView.loadUrl(url);
                } else {
                    handled = false;
                }
                return handled;
            }

            @Override
            public final void onProgressChanged(int newProgress) {
                BrowserFragment.this.progressView.setProgress(newProgress);
            }

            @Override
            public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Pages with an invalid certificate are not loaded
                handler.cancel();
                super.onReceivedSslError(webView, handler, error);
            }

            @Override
            public final void onTitleReceived(String title) {
                BrowserFragment.this.setTitle2(title);
            }
        });
        // Passes the count id from the arguments, -1 when absent.
        this.webView.setStatisticsCountId(this.countId);
        // Paired with removeListener in onDestroy.
        LoginTokenManager.getInstance().addListener(this);
        // Load choice: POST when post data exists, else a GET with the nonce header for the
        // kwdf_robot page when the value is non-empty and the broker is 8665, else a plain GET.
        if (this.postData != null) {
            this.webView.postUrl(this.url, this.postData);
        } else if (this.url.contains("kwdf_robot") && !TextUtils.isEmpty(this.extraHeaderValue) && AppUtil.getBrokerId() == 8665) {
            this.webView.loadUrl(this.url, this.headers);
        } else {
            this.webView.loadUrl(this.url);
        }
        if (this.nextUrl.startsWith("http://community.example/market/register")) {
            // -1 is MATCH_PARENT in both directions for the register page.
            this.webView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        }
        // The bar spans the screen width and is 6 pixels tall.
        this.progressView.setRect(new Bounds(0, 0, Dazhihui.Holder.getInstance().screenWidth, 6));
        this.progressView.reset();
        return this.rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A refresh requested while hidden runs once when the fragment is shown; the flag is
            // cleared first so it runs only once.
            if (this.needsRefresh) {
                this.needsRefresh = false;
                refresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPulledrefresh(boolean play) {
        super.onPulledrefresh(play);
        // Recording the pull lets onPageFinished stop the host's refresh layout once the reload
        // completes.
        this.pulledRefresh = play;
        refresh();
    }

    /**
     * First argument is the white-theme colour, second the black-theme one; they affect only views
     * created after the call.
     */
    public final void setBackgroundColors(int i, int i2) {
        this.blackColorRes = i2;
        this.whiteColorRes = i;
    }

    @Override
    public View getScroolView() {
        return this.webView;
    }

    @Override
    public void refresh() {
        try {
            // A POST happens only when postData, webView and url are all non-null; otherwise a GET
            // is tried when webView and url exist, with the same header rule as the first load.
            if (this.postData == null || this.webView == null || this.url == null) {
                if (this.webView != null && this.url != null) {
                    if (this.url.contains("kwdf_robot") && !TextUtils.isEmpty(this.extraHeaderValue) && AppUtil.getBrokerId() == 8665) {
                        this.webView.loadUrl(this.url, this.headers);
                        return;
                    } else {
                        this.webView.loadUrl(this.url);
                        return;
                    }
                } else {
                    return;
                }
            }
            this.webView.postUrl(this.url, this.postData);
        } catch (Exception e) {
            Functions.logError();
        }
    }

    @Override
    public void changeLookFace(LookFace lookface) {
        // Does nothing while there is no activity or it is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.changeLookFace(lookface);
            if (lookface != null) {
                switch (lookface) {
                    case BLACK:
                        if (this.titleView != null) {
                            this.titleGroup.setBackgroundColor(-13750218);
                            break;
                        }
                        break;
                    case WHITE:
                        if (this.titleView != null) {
                            this.titleGroup.setBackgroundColor(-14072189);
                            break;
                        }
                        break;
                }
                // The new theme is appended to url, the result kept for later loads, and the page
                // reloaded by POST or GET by the same rule as refresh.
                if (this.postData != null && this.webView != null && this.url != null) {
                    this.url = MyWebVeiw.appendLookFace(this.url, lookface);
                    this.webView.postUrl(this.url, this.postData);
                } else if (this.webView != null && this.url != null) {
                    this.url = MyWebVeiw.appendLookFace(this.url, lookface);
                    if (this.url.contains("kwdf_robot") && !TextUtils.isEmpty(this.extraHeaderValue) && AppUtil.getBrokerId() == 8665) {
                        this.webView.loadUrl(this.url, this.headers);
                    } else {
                        this.webView.loadUrl(this.url);
                    }
                }
            }
        }
    }

    private void setTitle2(String title) {
        // A non-empty names always wins over the page title; an empty page title falls back to
        // com_name.
        if (TextUtils.isEmpty(this.names)) {
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setText(title);
            } else {
                this.titleView.setText(getResources().getString(R.string.com_name));
            }
        } else {
            this.titleView.setText(this.names);
        }
    }

    private void updateSettingsVisibility() {
        if (UserManager.getInstance().isLogin() && this.apiType == 1) {
            this.settingView.setVisibility(View.GONE);
        }
    }

    // Reloads the page with the new token when the url carries one
    @Override
    public final void onTokenResult(String token) {
        // Only a url holding "token=" after its first character is rewritten: "a?token=old&b=1"
        // with token "new" gives "a?token=new&b=1", and "a?token=old" gives "a?token=new".
        if (!(this.webView == null || this.url == null || TextUtils.isEmpty(this.url) || !this.url.contains("token="))) {
            int indexOf = this.url.indexOf("token=");
            String str = this.url;
            if (indexOf > 0) {
                int indexOf2 = str.indexOf("&", indexOf);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(str.substring(0, "token=".length() + indexOf));
                stringBuffer.append(token);
                if (indexOf2 > 0) {
                    stringBuffer.append(str.substring(indexOf2));
                }
                str = stringBuffer.toString();
            }
            if (!str.equals(this.url)) {
                // History is cleared so going back does not return to the page loaded with the
                // previous token.
                this.webView.clearHistory();
                this.webView.loadUrl(str);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The web view is taken out of the root view and emptied before destroy, and the token
        // listener is removed so it is not called after the fragment is gone.
        if (this.webView != null) {
            if (this.rootView != null) {
                this.rootView.removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        LoginTokenManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
