/*
 * Pull-to-refresh wrapper whose scrolling content is a plain ListView built by the base class
 * through createRefreshableView.
 */
package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull to refresh around a ListView (getRefreshableView()).
 */
public class DzhRefreshListView extends PullToRefreshBase<ListView> {

	public DzhRefreshListView(Context context) {
		super(context);
	}

	public DzhRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes are not passed on, so XML attributes style only the wrapper, not the
		// list.
		return new ListView(context);
	}

	/** 刷新结束；结果由页面自己提示 */
	public void completeRefresh(boolean success) {
		onRefreshComplete();
	}
}
