/*
 * Pull-to-refresh wrapper whose content is a HomeView, created by the base class and kept in
 * homeView for pages to reach.
 */
package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull to refresh around the own-stock page body (HomeView).
 */
public class HomeViewRefreshLayout extends PullToRefreshBase<HomeView> {
	/**
	 * Assigned while the base class constructor runs createRefreshableView; it has no initializer,
	 * so that assignment is not overwritten afterwards.
	 */
	public HomeView homeView;

	public HomeViewRefreshLayout(Context context) {
		super(context);
	}

	public HomeViewRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HomeView createRefreshableView(Context context, AttributeSet attrs) {
		homeView = new HomeView(context);
		return homeView;
	}

	public HomeView getHomeView() {
		return homeView;
	}

	/** 刷新结束；结果由页面自己提示 */
	public void finishRefresh(boolean success) {
		onRefreshComplete();
	}
}
