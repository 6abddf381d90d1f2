/*
 * Fetches image bytes by address and hands them to a callback, or decodes them into an ImageView.
 * loadImage answers at once from an in-memory LRU cache of bytes; otherwise it runs download on a
 * pool of three threads, caches any non-null result and posts the callback to the main looper.
 * displayImage records the latest address wanted by each view in a weak map and drops results for
 * an address the view no longer wants.
 */
package com.android.dazhihui.ui.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP on a small thread pool and keeps the bytes of recent ones in memory.
 * Results are delivered on the main thread; a failed load delivers null.
 */
public class ImageLoader {

	public interface ImageLoadCallback {
		/** data 为图片字节，失败时为 null */
		void loadOver(String url, byte[] data);
	}

	private static ImageLoader instance;

	/**
	 * The limit is counted in bytes (4 * 1024 * 1024 = 4194304), so a 500000-byte image takes
	 * about an eighth of it.
	 */
	private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的地址 */
	private final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** 加载图片字节，结果在主线程回调 */
	public void loadImage(final String url, final ImageLoadCallback callback) {
		// An empty address, like a cache hit below, is answered on the calling thread rather than
		// posted.
		if (TextUtils.isEmpty(url)) {
			if (callback != null) {
				callback.loadOver(url, null);
			}
			return;
		}
		byte[] cached = cache.get(url);
		if (cached != null) {
			if (callback != null) {
				callback.loadOver(url, cached);
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final byte[] data = download(url);
				if (data != null) {
					// Failed loads are not cached, so the next request for that address tries the
					// network again.
					cache.put(url, data);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.loadOver(url, data);
						}
					}
				});
			}
		});
	}

	/** 加载图片并显示到 view；view 在此期间被复用于别的地址时不再显示 */
	public void displayImage(final String url, final ImageView view) {
		if (view == null) {
			return;
		}
		// Recorded before loading, so a cache hit, whose callback runs straight away, already
		// passes the address check.
		targets.put(view, url);
		loadImage(url, new ImageLoadCallback() {
			@Override
			public void loadOver(String loadedUrl, byte[] data) {
				if (data == null || !TextUtils.equals(loadedUrl, targets.get(view))) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	private static byte[] download(String address) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			// Any status but 200 gives null; a malformed address throws MalformedURLException,
			// which is an IOException, and also gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
