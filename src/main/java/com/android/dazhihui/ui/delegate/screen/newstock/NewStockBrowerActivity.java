/*
 * Hosts a BrowserFragment in a FrameLayout built in code and hands the intent extras to the
 * fragment. The back key first walks back through the web view's history, and a file-picker result
 * is passed to the web view's pending callback. The extra "isToMain" decides whether the base
 * class's onFinish runs.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.Functions;

public class NewStockBrowerActivity extends BaseActivity {
	Boolean isToMain;
    private BrowserFragment browserFragment;
	FrameLayout container;
    @Override
    public void onCreate(Bundle savebdInstanceState) {
        super.onCreate(savebdInstanceState);
		container = new FrameLayout(this);
		// There is no layout file, so the container's id is taken from its hash code and used to
		// add the fragment.
		int id = container.hashCode();
		container.setId(id);
		setContentView(container);
            Bundle bundle = getIntent().getExtras();
            // isToMain defaults to true when the extra is absent.
            isToMain = bundle.getBoolean("isToMain",true);
        browserFragment  = BrowserFragment.getInstance(bundle);
        browserFragment.scrollable = false;
		getSupportFragmentManager().beginTransaction().add(id,browserFragment,"browserFragment").commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (browserFragment != null && browserFragment.webView != null){
			WebView webView = browserFragment.webView;
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onFinish() {
		// When isToMain is false, the base class's onFinish is skipped.
		if(this.isToMain){
			super.onFinish();
		}
	}
	
	/**
	 * Empty because all setup happens in onCreate.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
	}

	@Override
	public void finish() {
		super.finish();
		// Hides the soft keyboard through the container's window token as the activity closes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (browserFragment != null && browserFragment.webView != null) {
			MyWebVeiw webView = browserFragment.webView;
			// Only request code 2456 is routed to the web view's file callback; every other code
			// goes to the base class.
			if (requestCode == 2456) {
				if (webView != null && webView.fileCallback != null) {
					Uri result = null;
					// A picked file's Uri is used only on RESULT_OK with an intent; a cancelled
					// pick leaves result null.
					if (intent != null && resultCode == Activity.RESULT_OK) {
						result = intent.getData();
					}
					// 无返回数据时使用相机拍照的Uri
					if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
						if (webView.cameraUri != null) {
							result = webView.cameraUri;
						}
					}
					new StringBuilder("MyWebVeiw FILECHOOSER_RESULTCODE result=").append(result);
					Functions.logError();
					// The callback gets the chosen Uri or null. Clearing the callback and the
					// camera Uri afterwards means the next picker starts with no leftover state.
					webView.fileCallback.onReceiveValue(result);
					webView.fileCallback = null;
					webView.cameraUri = null;
				}
			} else
				super.onActivityResult(requestCode, resultCode, intent);
		} else
			super.onActivityResult(requestCode, resultCode, intent);
	}
}
