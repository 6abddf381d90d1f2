package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.util.SharedPrefs;

/**
 * Saves a downloaded branch file with the current check code, so the next login can skip the
 * download, and parses it into a RegionList.
 */
public final class RegionLoader$1 implements TaskChain.Step {
	final RegionLoader loader;
	final Context context;

	public RegionLoader$1(RegionLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public final void run(Object input, ResultListener listener) {
		String text = (String) input;
		RegionConfig config = RegionConfig.Holder.getInstance();
		if (!TextUtils.isEmpty(text)) {
			config.region = text;
			SharedPrefs.getInstance(context).putString(RegionLoader.KEY_REGION, text);
			SharedPrefs.getInstance(context).putString(RegionLoader.KEY_CRC, config.regionCrc == null ? "" : config.regionCrc);
		}
		listener.onResult(loader.parse(text));
	}
}
