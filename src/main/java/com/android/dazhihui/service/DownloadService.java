package com.android.dazhihui.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package into the download folder and, unless it ran in the background,
 * opens the installer on it. A package under 5 MB or short of its length is deleted, as AppUpdater does.
 */
public class DownloadService extends IntentService {
	private static volatile boolean running;

	public DownloadService() {
		super("DownloadService");
	}

	/** Starts the download; false when there is no address or a download is already running. */
	public static boolean startDownload(Context context, String url, boolean background, boolean install) {
		if (TextUtils.isEmpty(url) || running) {
			return false;
		}
		running = true;
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("background", background);
		intent.putExtra("install", install);
		context.startService(intent);
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File target = null;
		try {
			String url = intent.getStringExtra("url");
			String name = Uri.parse(url).getLastPathSegment();
			target = new File(StorageUtil.getDownloadPath(), TextUtils.isEmpty(name) ? "update.apk" : name);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			long length = connection.getContentLength();
			FileOutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			connection.disconnect();
			if (target.length() < 5 * 1024 * 1024 || (length >= 0 && target.length() != length)) {
				target.delete();
				return;
			}
			if (intent.getBooleanExtra("install", false) && !intent.getBooleanExtra("background", false)) {
				Intent view = new Intent(Intent.ACTION_VIEW);
				view.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
				view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(view);
			}
		} catch (Exception e) {
			Functions.logError();
			if (target != null) {
				target.delete();
			}
		} finally {
			running = false;
		}
	}
}
