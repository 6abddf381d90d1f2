/*
 * Checks for a newer APK of the app, downloads it and installs it. requestVersion sends a request
 * whose JSON reply fills the version, download URL, content and force flag on the shared app
 * state. checkAndUpdate later reads that state and either shows an UpdateDialog or starts a silent
 * download. startDownload drives a FileDownloader task whose listener updates the dialog's
 * progress views and, on completion, opens the package installer or shows a dialog. The
 * singleton's fields carry the task, the current dialog, the manual-check flag and the size
 * bookkeeping between calls. checkAndUpdate must run before startDownload or createDialog, because
 * it sets settings and downloadTask.
 */
package com.android.dazhihui.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import org.json.JSONObject;

public final class AppUpdater implements ResponseListener {
	public static AppUpdater instance;

	private AppUpdater() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static AppUpdater getInstance() {
		if (instance == null) {
			instance = new AppUpdater();
		}
		return instance;
	}

	/**
	 * Replaced on each requestVersion call; handleResponse does not check which request answered.
	 */
	private SimpleRequest versionRequest;

	/**
	 * Asks the update server (update_url) for the latest version: {"version","url","content","force"}
	 * fill the app state that the start screen checks.
	 */
	public final void requestVersion() {
		versionRequest = new SimpleRequest();
		versionRequest.payload = DzhApplication.getInstance().getString(R.string.update_url);
		versionRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(versionRequest);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		try {
			// The cast assumes a ByteResponse. A different type or malformed JSON lands in the
			// catch, so no version field is changed.
			JSONObject json = new JSONObject(new String(((ByteResponse) response).data, "UTF-8"));
			Dazhihui app = Dazhihui.Holder.getInstance();
			// optString and optBoolean return defaults for missing keys instead of throwing, so a
			// partial reply still assigns all four fields.
			app.latestVersion = json.optString("version");
			app.downloadUrl = json.optString("url");
			app.newVersion = json.optString("content");
			app.forceUpgrade = json.optBoolean("force");
		} catch (Exception e) {
			Functions.logError();
		}
	}

	/**
	 * Timeouts and network errors are ignored, which leaves the previously stored version fields
	 * as they were.
	 */
	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void netException(Request request, Exception exception) {
	}

	/** Total bytes reported before the download started, kept only when above 5 MB. */
	int knownTotalBytes;
	/** Fallback total size used when the download reports an unknown length. */
	public int expectedTotalBytes;
	/** Used to determine whether downloaded APK is too small (and thus not correct). */
	boolean downloadTooSmall;

	/**
	 * Assigned only in checkAndUpdate; createDialog and the completion handler read it.
	 */
	Dazhihui settings;
	/**
	 * Holds the most recent dialog; each createDialog replaces it, and progress updates go to
	 * whichever one is current.
	 */
	UpdateDialog updateDialog;

	/**
	 * Kept across calls so that a paused or finished task can be reused by startDownload.
	 */
	public BaseDownloadTask downloadTask;
	private UpdateDialog.UpdateCallback dialogCancelCallback;

	/**
	 * The file-exists branch of checkAndUpdate does not touch this flag, so it keeps its previous
	 * value there.
	 */
	boolean manualCheck;

	public final void checkAndUpdate(final boolean forceUpdate, final boolean manualCheck,
			UpdateDialog.UpdateCallback cancelCallback) {
		FileDownloader.setup(DzhApplication.getInstance());
		settings = Dazhihui.Holder.getInstance();
		String url = settings.getDownloadUrl();
		// An existing task with a non-empty URL is kept, so its URL, not the current settings URL,
		// decides the local file name.
		if (downloadTask == null || TextUtils.isEmpty(downloadTask.getUrl())) {
			FileDownloader.getImpl();
			downloadTask = FileDownloader.getImpl().create(url);
		}
		dialogCancelCallback = cancelCallback;
		File file = new File(buildLocalPath(downloadTask.getUrl()));
		// With no download URL, nothing is shown and nothing is downloaded.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A package already on disk only needs a dialog, passed updatedPreviously = true so no
		// download callback is attached.
		if (file.exists()) {
			if (forceUpdate || manualCheck || settings.updateTipState != 1) // 手动检测升级或本地存在安装包都弹提示框
			{
				createDialog(forceUpdate, true, manualCheck);
			}
		} else {
			if (forceUpdate) {
				createDialog(true, false, false);
				this.manualCheck = false;
			} else {
				if (manualCheck) {
					this.manualCheck = true;
					// A manual check pauses any running download before showing a non-cancelable
					// dialog.
					if (downloadTask.isUsing()) {
						if (downloadTask.isRunning()) {
							downloadTask.pause();
						}
					}
					createDialog(false, false, true);
				} else {
					this.manualCheck = false;
					// Without a manual check or a force flag, network type 1 downloads silently;
					// other networks show a dialog unless updateTipState is 1.
					if (NetworkManager.getInstance().networkType == 1) {
						startDownload(true);
					} else if (settings.updateTipState != 1) {
						createDialog(false, false, false);
					}
				}
			}
		}
	}

	/**
	 * Starts file download by a {@link #downloadTask} object with a
	 * {@link FileDownloadListener} object attached.
	 */
	final void startDownload(final boolean autoDownload) {
		try {
			downloadTask.reuse();
			downloadTask
					.setPath(buildLocalPath(downloadTask.getUrl()))
					.setListener(new FileDownloadListener() {

						@Override
						protected final void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
							new StringBuilder("soFarBytes=").append(soFarBytes).append("           totalBytes=")
									.append(totalBytes);
							// 5242880 is 5 × 1024 × 1024, the same 5 MB bound that progress uses
							// to mark a download as too small.
							if (totalBytes > 5242880) {
								knownTotalBytes = totalBytes;
							}
						}

						@Override
						protected final void completed(BaseDownloadTask task) {
							new StringBuilder("     状态:").append(downloadTooSmall);
							// Cleared so that a later download does not fall back to this
							// download's total.
							knownTotalBytes = 0;
							// A known total under 5 MB deletes every plain file in the download
							// directory, clears the flag and returns without installing.
							if (downloadTooSmall) {
								// Clean up local download directory
								File dir = new File(StorageUtil.getDownloadPath());
								if (dir.exists() && dir.isDirectory()) {
									for (File child : dir.listFiles()) {
										if (child.isFile()) {
											child.delete();
										}
									}
								}
								downloadTooSmall = false;
								return;
							}

							// UPDATE_WIFI is true only for an automatic download that no manual
							// check took over.
							SharedPrefs.getInstance(DzhApplication.getInstance()).putBoolean("UPDATE_WIFI",
									autoDownload && !manualCheck);
							String FilePath = task.getTargetFilePath();
							// A download the user started, or one after a manual check, dismisses
							// the dialog and opens the APK through ACTION_VIEW. NEW_TASK is
							// required because the activity starts from the application context.
							// An automatic download shows an installed-package dialog only when
							// updateTipState is 0.
							if (!autoDownload || manualCheck) {
								updateDialog.dismiss();
								File file = new File(FilePath);
								Intent intent3 = new Intent();
								intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent3.setAction(Intent.ACTION_VIEW);// 操作
								intent3.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");// 准备启动的文件路径和类型
								DzhApplication.getInstance().startActivity(intent3);// 调用系统提供的方法
							} else if (settings.updateTipState == 0) {
								createDialog(false, true, false);
							}
						}

						@Override
						protected final void paused(BaseDownloadTask task, int arg1, int arg2) {
							new StringBuilder("soFarBytes=").append(arg1).append("             totalBytes=")
									.append(arg2);
						}

						@Override
						protected final void progress(BaseDownloadTask task, int soFarBytes,
								int totalBytes) {
							// An unknown total (-1) falls back first to the size seen in pending,
							// then to expectedTotalBytes.
							if (totalBytes == -1) {
								// Total size unknown; fall back to a previously known value
								if (knownTotalBytes != 0) {
									totalBytes = knownTotalBytes;
								} else if (expectedTotalBytes != 0) {
									totalBytes = expectedTotalBytes;
								}
							} else {
								// For example, a reported total of 3,000,000 bytes is under
								// 5,242,880 and sets the flag, so completed discards the file.
								if (totalBytes < 1024 * 1024 * 5) {
									downloadTooSmall = true;
								} else {
									downloadTooSmall = false;
								}
							}
							new StringBuilder("soFarBytes=").append(soFarBytes).append("           totalBytes=")
									.append(totalBytes).append("----------").append(task.getSpeed());
							// A silent download with no dialog ever created updates no views.
							if (updateDialog == null)
								return;
							UpdateDialog dialog = updateDialog;
							int speed = task.getSpeed();
							dialog.progressLayout.setVisibility(View.VISIBLE);
							dialog.contentView.setVisibility(View.GONE);
							dialog.updateButton.setVisibility(View.GONE);
							dialog.hintLayout.setVisibility(View.GONE);
							float soFar = Float.valueOf(String.valueOf(soFarBytes));
							float total = Float.valueOf(String.valueOf(totalBytes));
							float completedSize;
							String completedUnit;
							// Below 1 MB the amount is shown in KB: 512,000 bytes gives 500 KB,
							// while 3,145,728 bytes gives 3 MB.
							if (soFar / 1024.0F / 1024.0F < 1.0F) {
								completedSize = soFar / 1024.0F;
								completedUnit = "KB";
							} else {
								completedSize = soFar / 1024.0F / 1024.0F;
								completedUnit = "MB";
							}
							// Speed is treated as KB/s, so 2048 is shown as 2 MB/s.
							if (speed < 1024) {
								dialog.speedText.setText(UpdateDialog.formatSize(speed) + "KB/s");
							} else {
								dialog.speedText.setText(UpdateDialog.formatSize(speed / 1024) + "MB/s");
							}
							// The total is still -1 only when neither fallback was set; no
							// percentage is shown, and the size text ends with a fixed suffix.
							if (total == -1.0F) {
								dialog.sizeText.setText(UpdateDialog.formatSize(completedSize) + completedUnit
										+ "/\u672a\u77e5\u5927\u5c0f");
							} else {
								// For example, 3,145,728 of 10,485,760 bytes gives 30, which sets
								// the bar and shows 30%.
								int percent = (int) (soFar / total * 100.0F);
								dialog.progressBar.setProgress(percent);
								dialog.percentText.setText(percent + "%");
								dialog.sizeText.setText(UpdateDialog.formatSize(completedSize) + completedUnit + "/"
										+ UpdateDialog.formatSize(total / 1024.0F / 1024.0F) + "MB");
							}
						}

						@Override
						protected final void error(BaseDownloadTask task, Throwable e) {
							// Restores the content and update button so the user can retry, but
							// only when a dialog exists.
							Functions.logError();
							if (updateDialog != null) {
								updateDialog.progressLayout.setVisibility(View.GONE);
								updateDialog.contentView.setVisibility(View.VISIBLE);
								updateDialog.updateButton.setVisibility(View.VISIBLE);
								Toast.makeText(DzhApplication.getInstance(), "下载失败", Toast.LENGTH_SHORT).show();
							}
						}
					}).start();
		} catch (Exception e) {
			// Failures while setting up or starting the task show the same toast as a download
			// error.
			Functions.logError();
			Toast.makeText(DzhApplication.getInstance(), "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds and shows a new dialog from the stored version and content. updatedPreviously marks a
	 * package already on disk, and noCancel adds a dismiss hook that pauses a running download.
	 */
	public final UpdateDialog createDialog(boolean forceUpdate, boolean updatedPreviously,
			boolean noCancel) {
		String versionText = settings.getLatestVersion();
		String content = Dazhihui.Holder.getInstance().newVersion;
		updateDialog = new UpdateDialog();
		updateDialog.versionText = versionText;
		updateDialog.forceUpdate = forceUpdate;
		updateDialog.apkPath = buildLocalPath(downloadTask.getUrl());
		updateDialog.updateContent = content;
		// The data warning appears only on a network type other than 1 when no local package
		// exists yet.
		if (NetworkManager.getInstance().networkType != 1 && !updatedPreviously) {
			updateDialog.showDataWarning = true;
		}
		if (noCancel) {
			updateDialog.noCancel = true;
			updateDialog.dismissCallback = new UpdateDialog.DismissCallback() {

				@Override
				public void onDismissed() {
					if (downloadTask.isUsing()) {
						if (downloadTask.isRunning()) {
							downloadTask.pause();
						}
					}
				}
			};
		}
		if (dialogCancelCallback != null) {
			updateDialog.cancelCallback = dialogCancelCallback;
		}
		updateDialog.showDialog();
		if (!updatedPreviously) {
			updateDialog.updateCallback = new UpdateDialog.UpdateCallback() {

				@Override
				public void onUpdate() {
					// A running task is paused first, then startDownload calls reuse and starts it
					// again with a fresh listener.
					try {
						if (downloadTask.isRunning()) {
							downloadTask.pause();
							startDownload(false);
						} else {
							startDownload(false);
						}
					} catch (Exception e) {
						Functions.logError();
					}
				}
			};
		}
		return updateDialog;
	}

	/**
	 * The local file name is the text after the last slash: "a/b/app.apk" maps to the download
	 * directory plus "app.apk".
	 */
	private static String buildLocalPath(String url) {
		int index = url.lastIndexOf("/");
		String apkFileName = url.substring(index + 1, url.length());
		return StorageUtil.getDownloadPath() + File.separator + apkFileName;
	}

}
