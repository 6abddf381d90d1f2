package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;

/**
 * Downloads the branch file named by RegionConfig (or the region_url setting) on a worker thread
 * and reports its text on the main thread.
 */
public final class RegionLoader$3 implements TaskChain.Task<String> {
	final RegionLoader loader;
	final Context context;

	public RegionLoader$3(RegionLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public final void run(final ResultListener<String> listener) {
		String url = RegionConfig.Holder.getInstance().regionUrl;
		final String address = TextUtils.isEmpty(url) ? context.getString(R.string.region_url) : url;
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
