/*
 * Lays out five equal-height cells above a 1px divider. The name, price and rate cells change the
 * fragment's sort mode, and the news and edit cells pass their clicks to the fragment, which tells
 * them apart by the ids set here. Taps do nothing until setOptionalStockHomeFragment is called.
 * The click handlers here don't relabel the cells; arrows and colours change only when
 * updateSortViews runs.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;
import com.android.dazhihui.ui.screen.stock.OptionalStockHomeFragment;

/**
 * Column bar over the own-stock list: 名称 (back to the own order), 最新 and 涨幅 (each tap steps
 * descending, ascending, unsorted), then the own-stock news and edit buttons, which the page
 * handles by their ids. The sort arrows follow the page's sort mode.
 */
public class SelfStockSortMenuLayout extends LinearLayout {
	public final Context context;
	/**
	 * Applied to the labels only in updateSortViews, so a change needs that call.
	 */
	public int textColor = 0xFFCDD3DA;
	public View divider;
	public View sortButton1;
	public View sortButton2;
	public View sortButton3;
	public View newsButton;
	public View editButton;
	public TextView sortLabel1;
	public TextView sortLabel2;
	public TextView sortLabel3;
	public TextView sortLabel4;
	public ImageView newsIcon;
	public ImageView editIcon;
	/** 编辑按钮上的字(图标是占位色块) */
	private TextView editLabel;

	private OptionalStockHomeFragment fragment;

	public SelfStockSortMenuLayout(Context context) {
		this(context, null);
	}

	public SelfStockSortMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// 36dp converted to pixels for the bar height.
		int height = (int) (36 * getResources().getDisplayMetrics().density);
		sortLabel1 = newLabel("名称");
		sortButton1 = wrap(sortLabel1);
		sortLabel2 = newLabel("最新");
		sortButton2 = wrap(sortLabel2);
		sortLabel3 = newLabel("涨幅");
		sortButton3 = wrap(sortLabel3);
		newsIcon = new ImageView(context);
		newsIcon.setImageResource(R.drawable.self_news_image);
		sortLabel4 = newLabel("资讯");
		LinearLayout news = new LinearLayout(context);
		news.setGravity(Gravity.CENTER);
		news.addView(newsIcon);
		news.addView(sortLabel4);
		newsButton = news;
		newsButton.setId(R.id.self_news_btn);
		editIcon = new ImageView(context);
		editIcon.setImageResource(R.drawable.selfstock_menu_edit_image);
		LinearLayout edit = new LinearLayout(context);
		edit.setGravity(Gravity.CENTER);
		edit.addView(editIcon);
		editLabel = newLabel("编辑");
		edit.addView(editLabel);
		editButton = edit;
		editButton.setId(R.id.self_stock_edit_view);
		// With weights 2, 2, 2, 2, 1, each of the first four cells gets 2/9 of the width and edit
		// gets 1/9.
		bar.addView(sortButton1, new LayoutParams(0, height, 2));
		bar.addView(sortButton2, new LayoutParams(0, height, 2));
		bar.addView(sortButton3, new LayoutParams(0, height, 2));
		bar.addView(newsButton, new LayoutParams(0, height, 2));
		bar.addView(editButton, new LayoutParams(0, height, 1));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		divider = new View(context);
		// No colour is set for the divider here.
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		sortButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name cell always returns to the unsorted order.
				if (fragment != null) {
					fragment.setSortMode(OptionalHomeViewAdapter.SortMode.SORT_MODE_NONE);
				}
			}
		});
		sortButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the price sort; see step.
				step(OptionalHomeViewAdapter.SortMode.SORT_MODE_PRICE_DESC, OptionalHomeViewAdapter.SortMode.SORT_MODE_PRICE_ASC);
			}
		});
		sortButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the rate sort; see step.
				step(OptionalHomeViewAdapter.SortMode.SORT_MODE_RATE_DESC, OptionalHomeViewAdapter.SortMode.SORT_MODE_RATE_ASC);
			}
		});
	}

	private TextView newLabel(String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		return label;
	}

	private View wrap(TextView label) {
		LinearLayout button = new LinearLayout(context);
		button.setGravity(Gravity.CENTER);
		button.addView(label);
		return button;
	}

	/** 降序 -> 升序 -> 不排序 */
	private void step(OptionalHomeViewAdapter.SortMode desc, OptionalHomeViewAdapter.SortMode asc) {
		// Without a fragment the tap does nothing.
		if (fragment == null) {
			return;
		}
		OptionalHomeViewAdapter.SortMode mode = fragment.getSortMode();
		// Descending goes to ascending, and ascending goes to none. Any other mode, including the
		// other column's sort, starts at descending: a price tap while sorted by rate gives price
		// descending.
		if (mode == desc) {
			fragment.setSortMode(asc);
		} else if (mode == asc) {
			fragment.setSortMode(OptionalHomeViewAdapter.SortMode.SORT_MODE_NONE);
		} else {
			fragment.setSortMode(desc);
		}
	}

	/** 由自选页设置；新闻和编辑按钮交给它处理 */
	public void setOptionalStockHomeFragment(OptionalStockHomeFragment fragment) {
		this.fragment = fragment;
		// The fragment is the click listener; these ids are how it tells the two cells apart. The
		// labels refresh right away.
		newsButton.setOnClickListener(fragment);
		editButton.setOnClickListener(fragment);
		updateSortViews();
	}

	/** 按排序方式显示箭头 */
	public void updateSortViews() {
		// No fragment counts as unsorted.
		OptionalHomeViewAdapter.SortMode mode = fragment == null ? OptionalHomeViewAdapter.SortMode.SORT_MODE_NONE : fragment.getSortMode();
		// The rate cell is titled "涨跌" for TYPE_UPDOWN and "涨幅" otherwise.
		String rateName = fragment != null && fragment.getType2() == OptionalHomeViewAdapter.TYPE_UPDOWN ? "涨跌" : "涨幅";
		// An arrow is added only for the matching mode. Example: PRICE_ASC gives "最新↑", and the
		// rate cell stays plain.
		sortLabel2.setText("最新" + (mode == OptionalHomeViewAdapter.SortMode.SORT_MODE_PRICE_DESC ? "↓"
				: mode == OptionalHomeViewAdapter.SortMode.SORT_MODE_PRICE_ASC ? "↑" : ""));
		sortLabel3.setText(rateName + (mode == OptionalHomeViewAdapter.SortMode.SORT_MODE_RATE_DESC ? "↓"
				: mode == OptionalHomeViewAdapter.SortMode.SORT_MODE_RATE_ASC ? "↑" : ""));
		sortLabel1.setTextColor(textColor);
		sortLabel2.setTextColor(textColor);
		sortLabel3.setTextColor(textColor);
		sortLabel4.setTextColor(textColor);
		// The news and edit labels share the colour; the icons are not tinted.
		editLabel.setTextColor(textColor);
	}
}
