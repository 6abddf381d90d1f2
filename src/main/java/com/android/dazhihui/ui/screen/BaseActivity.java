package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.ui.widget.FMPlayBottomLayout;

/**
 * 所有界面的基类。It sets itself as the current activity while resumed, applies the look face
 * (theme), sends requests through NetworkManager with itself as their listener, shows the
 * loading dialog and trade prompts, repeats an auto request at a period, and hosts the FM
 * player pop window.
 */
public class BaseActivity extends FragmentActivity implements ResponseListener {
	/** 当前界面风格 */
	protected LookFace mLookFace;
	/** changeLookFace 是否已执行过 */
	private boolean lookFaceApplied = false;

	private Dialog loadingDialog;

	/** FM 播放浮窗，所有界面共用一个 */
	private static PopupWindow fmPopWindow;

	/** 自动刷新的请求及周期(毫秒) */
	private Request autoRequest;
	private long autoRequestPeriod = 0;
	private final Handler autoHandler = new Handler(Looper.getMainLooper());
	private final Runnable autoRunnable = new Runnable() {
		@Override
		public void run() {
			if (autoRequest != null && autoRequestPeriod > 0) {
				autoRequest.clearTimedOut();
				sendRequest(autoRequest);
				autoHandler.postDelayed(this, autoRequestPeriod);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLookFace = Dazhihui.Holder.getInstance().theme;
		if (mLookFace == null) {
			mLookFace = LookFace.BLACK;
		}
		init(savedInstanceState);
	}

	/**
	 * Builds the screen; called from onCreate.
	 */
	protected void init(Bundle savedInstanceState) {
	}

	/**
	 * Applies a look face; subclasses restyle their views and call super.
	 */
	protected void changeLookFace(LookFace lookFace) {
		mLookFace = lookFace;
		lookFaceApplied = true;
	}

	public LookFace getLookFace() {
		return mLookFace;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.getInstance().currentActivity = this;
		// Applies the look once the screen is built, and again when the theme was switched on
		// another screen while this one was covered.
		LookFace theme = Dazhihui.Holder.getInstance().theme;
		if (theme != null && (theme != mLookFace || !lookFaceApplied)) {
			changeLookFace(theme);
		}
		if (autoRequest != null && autoRequestPeriod > 0) {
			startAutoRequestPeriod();
		}
		updateFMPopWindow();
	}

	@Override
	protected void onPause() {
		autoHandler.removeCallbacks(autoRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		autoHandler.removeCallbacks(autoRunnable);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (AppState.getInstance().currentActivity == this) {
			AppState.getInstance().currentActivity = null;
		}
		if (fmPopWindow != null && fmPopWindow.getContentView() != null
				&& fmPopWindow.getContentView().getContext() == this) {
			if (fmPopWindow.isShowing()) {
				fmPopWindow.dismiss();
			}
			fmPopWindow = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		onFinish();
		super.finish();
	}

	/**
	 * Runs when the screen finishes. A screen that is the last one of its task (opened from a
	 * notification or a link) opens the main screen, so the app does not close with it.
	 */
	protected void onFinish() {
		if (isTaskRoot() && !(this instanceof MainScreen)) {
			Intent intent = new Intent(this, MainScreen.class);
			// An existing main screen of the task is reused rather than opened twice.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			super.startActivity(intent);
		}
	}

	// ---------------------------- 网络请求 ----------------------------

	/** 注册请求的回调为本界面 */
	public void registRequestListener(Request request) {
		if (request != null) {
			request.setListener(this);
		}
	}

	public void sendRequest(Request request) {
		sendRequest(request, false);
	}

	/**
	 * Sends the request; with showLoading the loading dialog stays up until the request's
	 * response, timeout or network exception reaches this screen's handlers.
	 */
	public void sendRequest(Request request, boolean showLoading) {
		if (request == null) {
			return;
		}
		if (showLoading && !isFinishing()) {
			getLoadingDialog().show();
		}
		NetworkManager.getInstance().sendRequest(request);
	}

	public void removeRequest(Request request) {
		if (request != null) {
			NetworkManager.getInstance().removeRequest(request);
		}
	}

	public void setAutoRequest(Request request) {
		autoRequest = request;
		if (request == null) {
			autoHandler.removeCallbacks(autoRunnable);
		}
	}

	public void setAutoRequestPeriod(long periodMs) {
		autoRequestPeriod = periodMs;
	}

	/** 按周期重复发送自动请求，第一次在一个周期后 */
	public void startAutoRequestPeriod() {
		autoHandler.removeCallbacks(autoRunnable);
		if (autoRequest != null && autoRequestPeriod > 0) {
			autoHandler.postDelayed(autoRunnable, autoRequestPeriod);
		}
	}

	public void stopAutoRequestPeriod() {
		autoHandler.removeCallbacks(autoRunnable);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		dismissLoading();
	}

	@Override
	public void handleTimeout(Request request) {
		dismissLoading();
	}

	@Override
	public void netException(Request request, Exception exception) {
		dismissLoading();
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** 加载中对话框，首次使用时创建 */
	public Dialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.LOADING);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	// ---------------------------- 提示 ----------------------------

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/** 提示信息对话框，只有确定按钮 */
	public void promptTrade(String message) {
		promptTrade(message, false);
	}

	/** 提示信息对话框；finishOnConfirm 为 true 时确定后关闭本界面 */
	public void promptTrade(String message, final boolean finishOnConfirm) {
		promptTrade("提示信息", message, "确定", null, finishOnConfirm ? new ConfirmDialog2.ConfirmListener() {
			@Override
			public void onListener() {
				finish();
			}
		} : null, null, null);
	}

	/**
	 * Shows a dialog with a title, a message, a positive and (when negText is not null) a
	 * negative button; cancelListener runs when the dialog is cancelled.
	 */
	public void promptTrade(String title, String message, String posText, String negText,
			ConfirmDialog2.ConfirmListener posListener, ConfirmDialog2.ConfirmListener negListener,
			ConfirmDialog2.ConfirmListener cancelListener) {
		if (isFinishing()) {
			return;
		}
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(title);
		dialog.message = message;
		dialog.setPositiveButton(posText, posListener);
		if (negText != null) {
			dialog.setNegativeButton(negText, negListener);
		}
		dialog.cancelListener = cancelListener;
		dialog.show(this);
	}

	// ---------------------------- 跳转 ----------------------------

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	// ---------------------------- FM 浮窗 ----------------------------

	public static boolean isFMPopWindowShowing() {
		return fmPopWindow != null && fmPopWindow.isShowing();
	}

	/**
	 * Shows the FM player window at the bottom of this screen for the given program.
	 * outsideDismiss lets a touch outside the window close it.
	 */
	public void showFmNoticePopWindow(FmItem fm, boolean outsideDismiss) {
		if (fm == null || isFinishing()) {
			return;
		}
		if (fmPopWindow != null && fmPopWindow.isShowing()) {
			fmPopWindow.dismiss();
		}
		FMPlayBottomLayout layout = new FMPlayBottomLayout(this);
		fmPopWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fmPopWindow.setOutsideTouchable(outsideDismiss);
		fmPopWindow.setFocusable(outsideDismiss);
		layout.updatePlayState();
		fmPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/** 播放状态改变时刷新浮窗 */
	public void updateFMPopWindow() {
		if (isFMPopWindowShowing()) {
			((FMPlayBottomLayout) fmPopWindow.getContentView()).updatePlayState();
		}
	}

	/**
	 * Start-up window setup: shows the FM player window when a program is already playing.
	 */
	public void windowInit() {
		FMAudioManager fm = FMAudioManager.getInstance();
		if (fm.isPlaying() && fm.getCurrentFm() != null && !isFMPopWindowShowing()) {
			showFmNoticePopWindow(fm.getCurrentFm(), true);
		}
	}
}
