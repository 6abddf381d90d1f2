/*
 * Turns on JavaScript and DOM storage, then routes the WebViewClient and WebChromeClient callbacks
 * to one replaceable WebViewLoadListener. The listener's defaults do nothing except cancel SSL
 * errors. A page's file request opens the system picker through startActivityForResult with
 * FILE_CHOOSER_REQUEST and stores fileCallback; the host activity must later pass the picked Uri,
 * or null, to fileCallback. The static appendLookFace adds or strips the theme query parameter.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * 应用里的网页视图: 开启脚本和本地存储, 把页面事件交给 WebViewLoadListener,
 * 网页选文件时用请求码 2456 打开系统选择, 结果由界面交回 fileCallback。
 */
public class MyWebVeiw extends WebView {

	/** 网页事件, 按需覆盖 */
	public static class WebViewLoadListener {
		public void onPageFinished(WebView view) {
		}

		/** 页面加载完, url 为当前地址 */
		public void onPageLoaded(String url) {
		}

		/** 返回 true 表示已处理这个跳转 */
		public boolean shouldOverrideUrlLoading(String url) {
			return false;
		}

		public void onProgressChanged(int newProgress) {
		}

		/** 默认拒绝证书有误的页面 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops the load of a page whose certificate failed. Overriders that
			// proceed take over that decision.
			handler.cancel();
		}

		public void onTitleReceived(String title) {
		}

		/** 页面加载出错 */
		public void onPageBlank(WebView view) {
		}
	}

	/** 选文件的请求码 */
	public static final int FILE_CHOOSER_REQUEST = 2456;
	/**
	 * This query parameter is added only for the WHITE look.
	 */
	private static final String THEME_PARAM = "themeStyleVs=1";

	/** 最近打开的网页地址 */
	public static String currentUrl;

	/** 等待选择结果的回调 */
	public ValueCallback<Uri> fileCallback;
	/** 拍照时照片的地址 */
	public Uri cameraUri;

	/**
	 * Never null: setWebViewLoadListener substitutes a default, so the callbacks below need no
	 * null checks.
	 */
	private WebViewLoadListener loadListener = new WebViewLoadListener();
	private int statisticsCountId = -1;

	public MyWebVeiw(Context context) {
		this(context, null);
	}

	public MyWebVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// currentUrl is static, so it holds the last page started in any instance.
				currentUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished runs before onPageLoaded on every finish.
				loadListener.onPageFinished(view);
				loadListener.onPageLoaded(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return loadListener.shouldOverrideUrlLoading(url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				loadListener.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only main-frame failures count as a blank page; failed images or scripts are
				// ignored.
				if (request.isForMainFrame()) {
					loadListener.onPageBlank(view);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loadListener.onProgressChanged(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				loadListener.onTitleReceived(title);
			}

			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
				// Without an activity no result can come back, so it returns false and keeps no
				// callback.
				if (!(getContext() instanceof Activity)) {
					return false;
				}
				// Adapts a single Uri to the array the page expects. null, meaning nothing was
				// chosen, is passed on as null, which ends the chooser.
				fileCallback = new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						callback.onReceiveValue(value == null ? null : new Uri[]{value});
					}
				};
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Any MIME type is offered.
				intent.setType("*/*");
				((Activity) getContext()).startActivityForResult(intent, FILE_CHOOSER_REQUEST);
				return true;
			}
		});
	}

	public void setWebViewLoadListener(WebViewLoadListener listener) {
		loadListener = listener == null ? new WebViewLoadListener() : listener;
	}

	/** 统计用的栏目号 */
	public void setStatisticsCountId(int countId) {
		statisticsCountId = countId;
	}

	public int getStatisticsCountId() {
		return statisticsCountId;
	}

	/** 白色皮肤时地址带上 themeStyleVs=1, 黑色皮肤时去掉 */
	public static String appendLookFace(String url, LookFace lookFace) {
		// A null URL stays null.
		if (url == null) {
			return null;
		}
		// Strips the parameter in all three positions: after "&", first with more parameters
		// following, and first and only. Example: "a?themeStyleVs=1&b=2" becomes "a?b=2".
		String plain = url.replace("&" + THEME_PARAM, "").replace("?" + THEME_PARAM + "&", "?").replace("?" + THEME_PARAM, "");
		if (lookFace != LookFace.WHITE) {
			return plain;
		}
		// Stripping first prevents duplicates on repeated calls. Example: for WHITE, "a?x=1"
		// becomes "a?x=1&themeStyleVs=1" and "a" becomes "a?themeStyleVs=1".
		return plain + (plain.contains("?") ? "&" : "?") + THEME_PARAM;
	}
}
