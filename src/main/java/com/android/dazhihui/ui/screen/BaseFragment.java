/*
 * Base page that sends requests with itself as their listener, keeps the look face in step with
 * the global theme, and repeats an auto request while the page is in front. The auto refresh runs
 * as a Runnable on the main Handler that sends the request and reposts itself; autoRunning records
 * that a refresh is wanted, so pause and hide only remove the pending post while resume and show
 * restart it. Any response, timeout or network exception reaching this page closes the loading
 * dialog.
 */
package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DialogFactory;

/**
 * 所有页面(Fragment)的基类。Like BaseActivity it is the listener of the requests it sends, keeps
 * the look face, repeats an auto request at a period while shown, and shows prompts. A tab host
 * calls show() when the page comes to front and beforeHidden() before it goes behind.
 */
public class BaseFragment extends Fragment implements ResponseListener {
	/** 当前界面风格 */
	protected LookFace mLookFace = initialLookFace();

	/** changeLookFace 是否已执行过 */
	private boolean lookFaceApplied = false;

	/** 宿主切换到本页时带来的参数 */
	private Bundle bundle;

	private Dialog loadingDialog;

	private Request autoRequest;
	private long autoRequestPeriod = 0;
	/**
	 * Stays true across onPause and beforeHidden; only stopAutoRequestPeriod or
	 * setAutoRequest(null) clears it.
	 */
	private boolean autoRunning = false;
	private final Handler autoHandler = new Handler(Looper.getMainLooper());
	private final Runnable autoRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked on every tick, so a null request or a period of 0 ends the chain without
			// reposting.
			if (autoRequest != null && autoRequestPeriod > 0) {
				// The stored request is sent again each period, so its timed-out state is cleared
				// first.
				autoRequest.clearTimedOut();
				sendRequest(autoRequest);
				autoHandler.postDelayed(this, autoRequestPeriod);
			}
		}
	};

	/**
	 * Runs when the field is initialised, before onCreate, and falls back to BLACK when no theme
	 * is set.
	 */
	private static LookFace initialLookFace() {
		LookFace theme = Dazhihui.Holder.getInstance().theme;
		return theme == null ? LookFace.BLACK : theme;
	}

	/** 应用界面风格；子类重设视图后调用 super */
	public void changeLookFace(LookFace lookFace) {
		mLookFace = lookFace;
		lookFaceApplied = true;
	}

	/** 从全局设置读取当前界面风格 */
	public void setLookFace() {
		mLookFace = initialLookFace();
	}

	public LookFace getLookFace() {
		return mLookFace;
	}

	/** 页面切到前台：恢复自动请求，风格已变时重设 */
	public void show() {
		LookFace theme = Dazhihui.Holder.getInstance().theme;
		// Needs a built view to restyle; unlike onResume it does not reapply when the theme is
		// unchanged.
		if (theme != null && theme != mLookFace && getView() != null) {
			changeLookFace(theme);
		}
		// Restarts only a refresh that was started before; the first send comes one period later.
		if (autoRunning) {
			startAutoRequestPeriod();
		}
	}

	/** 页面将被隐藏：停止自动请求 */
	public void beforeHidden() {
		// Removes only the pending post; autoRunning stays true so show resumes it.
		autoHandler.removeCallbacks(autoRunnable);
	}

	/** 重新请求本页数据 */
	public void refresh() {
	}

	/** 宿主要求显示第 index 个子页 */
	public void setSubFragmentIndex(int index) {
	}

	/** 下拉刷新时由容器调用；play 为 true 表示刷新开始 */
	public void onPulledrefresh(boolean play) {
	}

	/** 供下拉刷新容器判断是否滚动到顶的视图 */
	public View getScroolView() {
		return getView();
	}

	/** 宿主把返回键交给当前页 */
	public void onBackPressed() {
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/** 宿主切换到本页时带来的参数，没有时为 arguments */
	public Bundle getBundle() {
		// A bundle set by the host wins over the fragment arguments.
		return bundle != null ? bundle : getArguments();
	}

	@Override
	public void onPause() {
		autoHandler.removeCallbacks(autoRunnable);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the look once the page is built, and again after a theme switch elsewhere.
		LookFace theme = Dazhihui.Holder.getInstance().theme;
		// Applies once after the view exists, and again when the theme changed while the page was
		// away.
		if (theme != null && getView() != null && (theme != mLookFace || !lookFaceApplied)) {
			changeLookFace(theme);
		}
		// A hidden page does not restart its refresh until the host calls show.
		if (autoRunning && !isHidden()) {
			startAutoRequestPeriod();
		}
	}

	@Override
	public void onDestroy() {
		autoHandler.removeCallbacks(autoRunnable);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	// ---------------------------- 网络请求 ----------------------------

	public void registRequestListener(Request request) {
		if (request != null) {
			request.setListener(this);
		}
	}

	public void sendRequest(Request request) {
		sendRequest(request, false);
	}

	/** showLoading 时显示加载框，直到本页收到该请求的结果 */
	public void sendRequest(Request request, boolean showLoading) {
		if (request == null) {
			return;
		}
		// No dialog when detached or when the activity is finishing; the request is sent anyway.
		if (showLoading && getActivity() != null && !getActivity().isFinishing()) {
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
		// Clearing the request also clears autoRunning, so a later show or resume does not restart
		// it.
		if (request == null) {
			stopAutoRequestPeriod();
		}
	}

	public void setAutoRequestPeriod(long periodMs) {
		autoRequestPeriod = periodMs;
	}

	/** 按周期重复发送自动请求，第一次在一个周期后 */
	public void startAutoRequestPeriod() {
		// Marks the refresh as wanted even when no request or period is set yet, so it starts on a
		// later resume or show once both are set.
		autoRunning = true;
		// Removing first keeps a single pending post when called repeatedly.
		autoHandler.removeCallbacks(autoRunnable);
		if (autoRequest != null && autoRequestPeriod > 0) {
			autoHandler.postDelayed(autoRunnable, autoRequestPeriod);
		}
	}

	public void stopAutoRequestPeriod() {
		// Clears the flag so neither onResume nor show restarts the refresh.
		autoRunning = false;
		autoHandler.removeCallbacks(autoRunnable);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// Closes the dialog for any request, not only the one that showed it.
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

	public Dialog getLoadingDialog() {
		if (loadingDialog == null) {
			// Created lazily from the host activity, so the page must be attached when it is first
			// shown.
			loadingDialog = DialogFactory.createDialog(getActivity(), DialogFactory.DialogStyle.LOADING);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	// ---------------------------- 提示 ----------------------------

	public void showShortToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showShortToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		}
	}

	public void promptTrade(String message) {
		promptTrade(message, false);
	}

	/** finishOnConfirm 为 true 时确定后关闭所在界面 */
	public void promptTrade(String message, final boolean finishOnConfirm) {
		promptTrade("提示信息", message, "确定", null, finishOnConfirm ? new ConfirmDialog2.ConfirmListener() {
			@Override
			public void onListener() {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		} : null, null, null);
	}

	public void promptTrade(String title, String message, String posText, String negText,
			ConfirmDialog2.ConfirmListener posListener, ConfirmDialog2.ConfirmListener negListener,
			ConfirmDialog2.ConfirmListener cancelListener) {
		// Does nothing when detached or when the host is finishing, since the dialog needs a live
		// activity.
		if (getActivity() == null || getActivity().isFinishing()) {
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
		dialog.show(getActivity());
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
