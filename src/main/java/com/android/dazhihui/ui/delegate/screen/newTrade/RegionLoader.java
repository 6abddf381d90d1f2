/*
 * Loads the branch list as TaskChain steps. DownloadTask fetches the file text on a worker thread
 * and hands it back on the main thread. SaveAndParseStep stores that text with the current check
 * code in SharedPrefs and in RegionConfig, then parses it. ParseSavedTask parses the text
 * RegionConfig already holds. Both parse paths go through parse, which keeps the latest RegionList
 * in regionList.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.AccountParser;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionList;
import com.android.dazhihui.util.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读营业部列表: 下载营业部文件(DownloadTask), 保存并解析(SaveAndParseStep), 或解析已保存的(ParseSavedTask)
 */
public final class RegionLoader {
	/** 保存营业部文件内容的键 */
	static final String KEY_REGION = "smTrade_region_tag";
	/** 保存营业部文件校验码的键 */
	static final String KEY_CRC = "smTrade_region_crc_tag";

	/** 最近一次解析的结果 */
	public RegionList regionList;

	/** 在调用线程下载营业部文件 */
	final String download(String address) throws IOException {
		// Both timeouts are 15 seconds. A slow server ends in an IOException, which DownloadTask
		// reports through netException.
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			// Any status but 200 is an error, so an error page body is never parsed as a branch
			// file.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads 4096-byte chunks until end of stream and decodes the whole buffer as UTF-8 at
			// once, so a multibyte character split across two chunks still decodes intact.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs both after a normal read and after any exception.
			connection.disconnect();
		}
	}

	/**
	 * Each call replaces regionList, so the field holds the last parse, whichever task ran it.
	 */
	final RegionList parse(String text) {
		regionList = AccountParser.parse(text);
		return regionList;
	}

	/**
	 * Saves a downloaded branch file with the current check code, so the next login can skip the
	 * download, and parses it into a RegionList.
	 */
	public static final class SaveAndParseStep implements TaskChain.Step {
		final RegionLoader loader;
		final Context context;

		public SaveAndParseStep(RegionLoader loader, Context context) {
			this.loader = loader;
			this.context = context;
		}

		@Override
		public final void run(Object input, ResultListener listener) {
			String text = (String) input;
			RegionConfig config = RegionConfig.Holder.getInstance();
			// An empty or null download is not stored or saved, so the earlier text and check code
			// stay as they were. It is still parsed and passed on.
			if (!TextUtils.isEmpty(text)) {
				config.region = text;
				SharedPrefs.getInstance(context).putString(RegionLoader.KEY_REGION, text);
				// A null check code is saved as an empty string.
				SharedPrefs.getInstance(context).putString(RegionLoader.KEY_CRC, config.regionCrc == null ? "" : config.regionCrc);
			}
			listener.onResult(loader.parse(text));
		}
	}

	/**
	 * Parses the branch file already held in RegionConfig (read back from the saved copy).
	 */
	public static final class ParseSavedTask implements TaskChain.Task<RegionList> {
		final RegionLoader loader;

		public ParseSavedTask(RegionLoader loader) {
			this.loader = loader;
		}

		@Override
		public final void run(ResultListener<RegionList> listener) {
			// Reads region when the task runs, so RegionConfig.region must be filled before this
			// task starts.
			listener.onResult(loader.parse(RegionConfig.Holder.getInstance().region));
		}
	}

	/**
	 * Downloads the branch file named by RegionConfig (or the region_url setting) on a worker thread
	 * and reports its text on the main thread.
	 */
	public static final class DownloadTask implements TaskChain.Task<String> {
		final RegionLoader loader;
		final Context context;

		public DownloadTask(RegionLoader loader, Context context) {
			this.loader = loader;
			this.context = context;
		}

		@Override
		public final void run(final ResultListener<String> listener) {
			String url = RegionConfig.Holder.getInstance().regionUrl;
			// A null or empty regionUrl falls back to the region_url string resource.
			final String address = TextUtils.isEmpty(url) ? context.getString(R.string.region_url) : url;
			// The handler is bound to the main looper, so both the result and the error reach the
			// listener on the main thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String text = loader.download(address);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onResult(text);
							}
						});
					} catch (final Exception e) {
						// Any exception, not only an IOException, goes to netException with a null
						// first argument.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.netException(null, e);
							}
						});
					}
				}
			}).start();
		}
	}
}
