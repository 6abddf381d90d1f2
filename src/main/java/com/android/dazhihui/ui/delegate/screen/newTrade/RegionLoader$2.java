package com.android.dazhihui.ui.delegate.screen.newTrade;

import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionList;

/**
 * Parses the branch file already held in RegionConfig (read back from the saved copy).
 */
public final class RegionLoader$2 implements TaskChain.Task<RegionList> {
	final RegionLoader loader;

	public RegionLoader$2(RegionLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run(ResultListener<RegionList> listener) {
		listener.onResult(loader.parse(RegionConfig.Holder.getInstance().region));
	}
}
