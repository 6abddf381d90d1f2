/*
 * Stacks four child views vertically: index strip, sort bar, the prompt to add stocks and the
 * stock list. Each is built in the constructor and exposed through a getter so pages can fill
 * them. The prompt starts hidden and is shown or hidden through
 * setRemindAddSelfStockViewVisibility. Vertical scroll ability is taken from the list alone, so a
 * wrapping pull-to-refresh layout sees this whole body as scrollable exactly when the list is.
 */
package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.widget.HomeListView;
import com.android.dazhihui.ui.widget.IndexTopLayout;
import com.android.dazhihui.ui.widget.RemindAddSelfStockView;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;

/**
 * Body of the own-stock page: index strip, sort bar, the "add own stock" prompt (while the list
 * is empty) and the stock list, which takes the remaining height and does the scrolling.
 */
public class HomeView extends LinearLayout {
	private final IndexTopLayout topLayout;
	private final SelfStockSortMenuLayout sortLayout;
	private final RemindAddSelfStockView remindLayout;
	private final HomeListView listView;

	public HomeView(Context context) {
		this(context, null);
	}

	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		topLayout = new IndexTopLayout(context);
		sortLayout = new SelfStockSortMenuLayout(context);
		remindLayout = new RemindAddSelfStockView(context);
		// Hidden until a page calls setRemindAddSelfStockViewVisibility, so the list gets the
		// space at first.
		remindLayout.setVisibility(View.GONE);
		listView = new HomeListView(context);
		addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(sortLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(remindLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the list whatever height the three header views leave.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public IndexTopLayout getTopLayout() {
		return topLayout;
	}

	public SelfStockSortMenuLayout getSortLayout() {
		return sortLayout;
	}

	public RemindAddSelfStockView getRemindAddSelfStockLayout() {
		return remindLayout;
	}

	public HomeListView getHomeListView() {
		return listView;
	}

	public void setRemindAddSelfStockViewVisibility(int visibility) {
		remindLayout.setVisibility(visibility);
	}

	/** 列表能滚动时本视图即能滚动，下拉刷新据此判断 */
	@Override
	public boolean canScrollVertically(int direction) {
		// The header views above the list are ignored, so a scroll of the list to its top counts
		// as the top of the whole view.
		return listView.canScrollVertically(direction);
	}
}
