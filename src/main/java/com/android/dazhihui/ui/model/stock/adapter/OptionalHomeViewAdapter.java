/*
 * Shows adapter-owned copies of the manager's own and browse lists. updateFromSelfStockManager
 * refreshes the copies and requestSort reorders them. The sort mode and the third-column type only
 * change how the copies are ordered and drawn, never the manager's lists. After each refresh, all
 * groups are expanded again on the held list view. A preference flag in the same store file the
 * manager uses records whether the user has long-pressed a row, and once set it hides the edit
 * hint in the first group's title.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.HomeListView;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The own-stock page list: group 0 the own stocks (in the chosen sort order), group 1 the recently
 * browsed stocks. Each child row is tagged with its SelfStock.
 */
public class OptionalHomeViewAdapter extends BaseExpandableListAdapter {

	public enum SortMode {
		SORT_MODE_NONE, SORT_MODE_PRICE_DESC, SORT_MODE_PRICE_ASC, SORT_MODE_RATE_DESC, SORT_MODE_RATE_ASC
	}

	/** 第三列: 0 涨幅, 1 涨跌 */
	public static final int TYPE_RATE = 0;
	public static final int TYPE_UPDOWN = 1;
	/** Browse stocks shown and pushed */
	private static final int BROWSE_SHOWN = 5;

	private final Context context;
	private final SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
	/**
	 * These are copies, so sorting here never reorders the manager's lists; positions in the list
	 * view index these copies.
	 */
	private Vector<SelfStock> selfStocks = new Vector<SelfStock>();
	private Vector<SelfStock> browseStocks = new Vector<SelfStock>();
	private SortMode sortMode = SortMode.SORT_MODE_NONE;
	private int type = TYPE_RATE;
	private HomeListView holder;
	private SelfStockSortMenuLayout sortLayout;
	private LookFace lookFace = LookFace.BLACK;
	private boolean longClickKnown;

	public OptionalHomeViewAdapter(Context context) {
		this.context = context;
		// Read once here; later changes go through checkFirstLongClick.
		longClickKnown = prefs().getBoolean("first_long_click", false);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("SelfStock", Context.MODE_PRIVATE);
	}

	public final void setHolder(HomeListView holder) {
		this.holder = holder;
	}

	public final void setSelfStockSortMenuLayout(SelfStockSortMenuLayout layout) {
		this.sortLayout = layout;
	}

	/** Copies both lists from the manager, sorts and redraws. */
	public final void updateFromSelfStockManager() {
		selfStocks = new Vector<SelfStock>(manager.getSelfStockVector());
		Vector<SelfStock> browse = manager.getBrowseStockVector();
		// The subList is copied into a new Vector, so browse changes in the manager do not show
		// until the next refresh.
		browseStocks = new Vector<SelfStock>(browse.subList(0, Math.min(BROWSE_SHOWN, browse.size())));
		requestSort();
	}

	public final void requestSort() {
		if (sortMode != SortMode.SORT_MODE_NONE) {
			// Each sort starts again from the manager's order, and Collections.sort is stable, so
			// rows with equal values keep that order.
			selfStocks = new Vector<SelfStock>(manager.getSelfStockVector());
			Collections.sort(selfStocks, new Comparator<SelfStock>() {
				@Override
				public int compare(SelfStock a, SelfStock b) {
					switch (sortMode) {
					case SORT_MODE_PRICE_DESC:
						return compareInt(b.getLatestPrice(), a.getLatestPrice());
					case SORT_MODE_PRICE_ASC:
						return compareInt(a.getLatestPrice(), b.getLatestPrice());
					case SORT_MODE_RATE_DESC:
						return compareInt(b.getChangeRate(), a.getChangeRate());
					// Also covers SORT_MODE_RATE_ASC; SORT_MODE_NONE never reaches the comparator.
					default:
						return compareInt(a.getChangeRate(), b.getChangeRate());
					}
				}
			});
		}
		notifyDataSetChanged();
		if (holder != null) {
			for (int i = 0; i < getGroupCount(); i++) {
				holder.expandGroup(i);
			}
		}
	}

	private static int compareInt(int a, int b) {
		// Compares without subtraction, so far-apart values of opposite sign cannot overflow.
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	public final SortMode getSortMode() {
		return sortMode;
	}

	public final void setSortMode(SortMode mode) {
		sortMode = mode == null ? SortMode.SORT_MODE_NONE : mode;
		// Going back to no sort reloads the manager's order, because requestSort leaves the last
		// sorted copy as it is in that mode.
		if (sortMode == SortMode.SORT_MODE_NONE) {
			updateFromSelfStockManager();
		} else {
			requestSort();
		}
		if (sortLayout != null) {
			sortLayout.updateSortViews();
		}
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}

	/** The own stocks in the order shown. */
	public final List<SelfStock> getSelfStockVector() {
		// Returns the adapter's copy in display order, so row positions from the list view index
		// into it directly.
		return selfStocks;
	}

	/** Codes to register for the 2978 push: the shown own and browse stocks. */
	public final Vector<String> getRefreshStock() {
		Vector<String> codes = new Vector<String>();
		for (SelfStock s : selfStocks) {
			codes.add(s.getCode());
		}
		for (SelfStock s : browseStocks) {
			// Own stocks come first, and a browse code already among them is skipped: own A, B
			// with browse B, C gives A, B, C.
			if (!codes.contains(s.getCode())) {
				codes.add(s.getCode());
			}
		}
		return codes;
	}

	/** The first long press shows the edit popup; the group title stops offering the hint. */
	public final void checkFirstLongClick(SelfStock stock) {
		if (!longClickKnown) {
			longClickKnown = true;
			// Stored in the preference file so the hint stays hidden after a restart; the redraw
			// removes it from the title at once.
			prefs().edit().putBoolean("first_long_click", true).commit();
			notifyDataSetChanged();
		}
	}

	public final void changeLookFace(LookFace lookFace) {
		this.lookFace = lookFace;
		notifyDataSetChanged();
	}

	private Vector<SelfStock> group(int groupPosition) {
		return groupPosition == 0 ? selfStocks : browseStocks;
	}

	@Override
	public int getGroupCount() {
		// There is no second group when nothing was browsed; group maps any position other than 0
		// to the browse list.
		return browseStocks.isEmpty() ? 1 : 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return group(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int textColor() {
		return lookFace == LookFace.WHITE ? Color.BLACK : Color.WHITE;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Padding is in dp (8 times density), with four times that on the left to indent the
		// title.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad * 4, pad, pad, pad);
		String title = groupPosition == 0 ? "我的自选" : "最新浏览";
		// The hint appears only in the own group, only while that group has rows, and only while
		// no long press has been recorded.
		if (groupPosition == 0 && !longClickKnown && !selfStocks.isEmpty()) {
			title += "（长按可编辑）";
		}
		view.setText(title);
		view.setTextColor(Color.GRAY);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinearLayout row;
		// A recycled view is reused only if it is one of these three-column rows; otherwise a new
		// row is built.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 3) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			for (int i = 0; i < 3; i++) {
				TextView t = new TextView(context);
				t.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
				// Zero width with weight 1 splits the row into three equal columns.
				row.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		SelfStock stock = group(groupPosition).get(childPosition);
		// The tag gives click handlers the SelfStock behind the row.
		row.setTag(stock);
		// Red for a rise, green for a fall, and the theme's text color when change is 0, which
		// includes rows without a quote.
		int color = stock.getChange() > 0 ? Color.RED : (stock.getChange() < 0 ? 0xFF00A000 : textColor());
		TextView name = (TextView) row.getChildAt(0);
		name.setText(stock.getName() + "\n" + stock.getCode());
		name.setTextColor(textColor());
		TextView price = (TextView) row.getChildAt(1);
		price.setText(stock.getSelfLatestPrice());
		price.setTextColor(color);
		TextView third = (TextView) row.getChildAt(2);
		// The type field picks the third column: change for TYPE_UPDOWN, rate for any other value.
		third.setText(type == TYPE_UPDOWN ? stock.getSelfUpDown() : stock.getSelfGrowthRate());
		third.setTextColor(color);
		return row;
	}
}
