/*
 * Shows an update prompt with version and change notes, in one of two modes chosen by
 * updateCallback. With a callback, the button only calls it, and the tip may warn about mobile
 * data after a background thread reads the package size. Without one, the button opens the package
 * installer on apkPath. The public fields are read in onCreateView, so they must be set before the
 * dialog is shown. forceUpdate or noCancel block cancelling, and forceUpdate also exits the app
 * when the dialog closes.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.AppUpdater;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 更新提示框
 * 
 * @ClassName: UpdateDialog
 */
@TargetApi(11)
public final class UpdateDialog extends DialogFragment {
	private Dazhihui appConfig;
	/** 进度条控件 */
	public ProgressBar progressBar;
	/** 单选复选框、取消、升级按钮 */
	private CheckBox hintCheckBox;
	private ImageView cancelButton;
	public Button updateButton;
	/** 提醒文字、文件大小、下载速度、百分比 */
	public TextView tipText, sizeText, speedText, percentText;
	/** 版本号、更新内容 */
	private TextView versionView;
	public TextView contentView;
	/** 提醒文字布局、进度条布局 */
	public LinearLayout hintLayout;
	public RelativeLayout progressLayout;
	/** 更新文件的版本号、更新内容、返回键是否不可用、是否弹出数据流量提示框、是否强制更新 */
	public String versionText, updateContent;
	/**
	 * Read only in onCreateView and the close handlers, so set them before showDialog.
	 */
	public boolean noCancel, showDataWarning, forceUpdate;
	/** Apk的存储路径 */
	public String apkPath;

	/**
	 * 确认按钮点击接口
	 * 
	 * @ClassName: UpdateCallback
	 */
	public interface UpdateCallback {
		void onUpdate();
	}

	/**
	 * 弹窗消失接口
	 * 
	 * @ClassName: DismissCallback
	 */
	public interface DismissCallback {
		void onDismissed();
	}

	/**
	 * cancelCallback reuses the UpdateCallback type; it and dismissCallback run from both onCancel
	 * and onDismiss.
	 */
	public UpdateCallback updateCallback;
	public UpdateCallback cancelCallback;
	public DismissCallback dismissCallback;

	SharedPrefs prefs;

	public UpdateDialog() {
		appConfig = Dazhihui.Holder.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the title and clears the window background so only the layout's own background
		// shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		View v = inflater.inflate(R.layout.update_dialog, null);
		prefs = SharedPrefs.getInstance(getActivity());

		progressBar = (ProgressBar) v.findViewById(R.id.Pb);
		hintCheckBox = (CheckBox) v.findViewById(R.id.cbUpdate);
		cancelButton = (ImageView) v
				.findViewById(R.id.btnCancel);
		updateButton = (Button) v.findViewById(R.id.btnUpdate);
		tipText = (TextView) v.findViewById(R.id.tvTip);
		sizeText = (TextView) v.findViewById(R.id.tvSize);
		speedText = (TextView) v.findViewById(R.id.tvSpeed);
		versionView = (TextView) v.findViewById(R.id.tvVersion);
		percentText = (TextView) v.findViewById(R.id.tvPercent);
		contentView = (TextView) v
				.findViewById(R.id.tvUpdateContent);
		hintLayout = (LinearLayout) v.findViewById(R.id.layHint);
		progressLayout = (RelativeLayout) v
				.findViewById(R.id.relPb);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Default action hands the file at apkPath to the package installer; it is replaced below
		// when updateCallback is set.
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File desDir = new File(apkPath);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(desDir),
						"application/vnd.android.package-archive");
				startActivity(intent);
				dismiss();
			}
		});

		hintCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking stores the shown version under UPDATE_NOT_HINT; unchecking
						// overwrites it with an empty string.
						if (isChecked) {
							prefs.putString("UPDATE_NOT_HINT", versionText);
						} else {
							prefs.putString("UPDATE_NOT_HINT", "");
						}
					}
				});

		if (!TextUtils.isEmpty(versionText)) {
			versionView.setText(versionText);
		}
		if (!TextUtils.isEmpty(updateContent)) {
			contentView.setText(updateContent);
		}
		if (updateCallback != null) {

			if (showDataWarning) {
				// The size lookup runs only when offline or when the network type is anything
				// other than 1.
				if (!NetworkManager.getInstance().online
						|| NetworkManager.getInstance().networkType != 1) {
					try {
						apkUrl = new URL(Dazhihui.Holder.getInstance().getDownloadUrl());
					} catch (MalformedURLException e) {
					}
					// 后台获取安装包大小，提示非wifi环境下消耗的流量
					new Thread() {
						public void run() {
							try {
								HttpURLConnection conn = (HttpURLConnection) apkUrl
										.openConnection();
								// Size in megabytes is rounded half up to one place, e.g.
								// 3,000,000 bytes gives 2.9M, and the byte count is also stored in
								// AppUpdater.
								int availableBytes = conn.getContentLength();
								AppUpdater.getInstance().expectedTotalBytes = availableBytes;
								BigDecimal decimal = new BigDecimal(
										availableBytes).divide(new BigDecimal(
										1024 * 1024), 1, BigDecimal.ROUND_HALF_UP);
								conn.disconnect();
								dataUsage = decimal.toString() + "M";

								// The fragment may lose its activity while the request runs, so
								// the tip is updated on the UI thread only for a live activity.
								Activity activity = getActivity();
								if (activity != null && !activity.isFinishing()) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tipText.setText("当前为非wifi环境，升级将消耗"
													+ dataUsage + "流量！");
										}
									});
								}
							} catch (IOException e) {
							}
						}
					}.start();
				}
			} else {
				tipText.setVisibility(View.GONE);
			}
			// Replaces the installer action set above, so in this mode the button only calls back.
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateCallback.onUpdate();
				}
			});
			updateButton.setText("立即升级");
		} else {
			// Without a callback the tip reports a ready package, its wording picked by the
			// UPDATE_WIFI preference.
			if (prefs.getBoolean("UPDATE_WIFI", false)) {
				tipText.setText("已在WI-FI下为您准备好新版的安装包");
			} else {
				tipText.setText("安装包已下载好，可直接升级覆盖");
			}
			updateButton.setText("现在安装");
		}
		// 强制更新，或设置不可以取消
		if (forceUpdate || noCancel) {
			// Back-key and outside-touch cancels are blocked and the reminder checkbox is hidden.
			setCancelable(false);
			hintLayout.setVisibility(View.GONE);
			if (forceUpdate) {
				// Under forceUpdate the close icon exits the app instead of just dismissing.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DzhApplication.getInstance();
						DzhApplication.exitApp();
					}
				});
			}
		}
		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelCallback != null) {
			cancelCallback.onUpdate();
		}
		if (dismissCallback != null) {
			dismissCallback.onDismissed();
		}
		if (forceUpdate) {
			DzhApplication.getInstance();
			DzhApplication.exitApp();
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (cancelCallback != null) {
			cancelCallback.onUpdate();
		}
		if (dismissCallback != null) {
			dismissCallback.onDismissed();
		}
		if (forceUpdate) {
			DzhApplication.getInstance();
			DzhApplication.exitApp();
		}
		super.onDismiss(dialog);
	}

	/**
	 * Formats to one decimal and drops a trailing ".0", e.g. 12.0 gives "12" and 3.46 gives "3.5";
	 * the pattern sets no integer digit, so 0.5 gives ".5".
	 */
	public static String formatSize(float fileSize) {
		String showSize;
		DecimalFormat df = new DecimalFormat(".0");
		showSize = df.format(fileSize);
		if (showSize.endsWith(".0")) {
			showSize = showSize.replace(".0", "");
		}
		return showSize;
	}

	/**
	 * Does nothing without a live current activity; the fragment is added with an empty tag.
	 */
	public void showDialog() {
		Activity ac = AppState.getInstance().currentActivity;
		if (ac != null && !ac.isFinishing()) {
			super.show(ac.getFragmentManager(), "");
		}
	}

	/**
	 * Written by the size-lookup thread; dataUsage is read back on the UI thread through
	 * runOnUiThread.
	 */
	String dataUsage = "";
	URL apkUrl = null;

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Width is 80% of the screen, e.g. 1080 px gives 864 px, and height wraps content; skipped
		// when no dialog exists.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
}
