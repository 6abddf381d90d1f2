/*
 * setViewPager adds a pager listener that selects the tab on each page change and forwards every
 * event to pageListener, then builds the tabs. notifyDataSetChanged rebuilds one TextView per
 * page. select stores the selected position and scrolls it into view. updateTabs rewrites every
 * tab's title, tip mark, color and size from selected, tips and lookFace, so each setter that
 * affects them calls it. Tips are keyed by position and are kept across rebuilds.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * ViewPager 的标签条: 标签文字取自适配器的 getPageTitle (PagerFragmentHost 给图标),
 * 点标签翻页, 翻页时选中标签并滚到可见。标签可带提示标记(1 红点, 2 热, 3 新)。
 */
public class TabPageIndicator extends HorizontalScrollView {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	/** 皮肤, 决定文字颜色 */
	public LookFace lookFace = LookFace.BLACK;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Only one forwarded listener is held; setting another replaces it.
	 */
	private ViewPager.OnPageChangeListener pageListener;
	private OnTabReselectedListener reselectedListener;
	/**
	 * Maps a position to a tip type; positions with no tab are ignored by updateTabs.
	 */
	private final SparseIntArray tips = new SparseIntArray();
	private int selected;
	/**
	 * 0 means tabs wrap their text.
	 */
	private int displayNumber;
	private boolean smoothScroll = true;
	private boolean changeSelectedTextSize = true;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageListener != null) {
					pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (pageListener != null) {
					pageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageListener != null) {
					pageListener.onPageScrollStateChanged(state);
				}
			}
		});
		// With no adapter yet no tabs are built, so this must be called again once the pager has
		// one.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}

	/** 同时显示几个标签, 标签宽度按此均分; 0 为按文字宽度 */
	public void setTabDisplayNumber(int number) {
		displayNumber = number;
		// Tabs are rebuilt because their width is fixed when they are created.
		notifyDataSetChanged();
	}

	public void setViewPagerScrollSmooth(boolean smooth) {
		smoothScroll = smooth;
	}

	public void setChangeSelectedTextSize(boolean change) {
		changeSelectedTextSize = change;
		updateTabs();
	}

	public void setCurrentItem(int position) {
		// The pager moves only when its page differs, but the tab is selected either way.
		if (viewPager != null && viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position, smoothScroll);
		}
		select(position);
	}

	/** 按应用当前皮肤重设颜色 */
	public void applyLookFace() {
		lookFace = Dazhihui.Holder.getInstance().theme;
		updateTabs();
	}

	/** 给标签加提示标记 */
	public void showTabTip(int position, int type) {
		tips.put(position, type);
		updateTabs();
	}

	public void hideTabTip(int position) {
		tips.delete(position);
		updateTabs();
	}

	/** 按适配器重建标签 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Divides the screen width, not this view's width, e.g. 1080 / 4 gives 270 pixels per tab.
		int width = displayNumber > 0 ? getResources().getDisplayMetrics().widthPixels / displayNumber
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(20, 0, 20, 0);
			// The icon goes to the right of the title and is skipped when its id is 0.
			if (adapter instanceof PagerFragmentHost) {
				int icon = ((PagerFragmentHost) adapter).getPageIconResId(i);
				if (icon != 0) {
					tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
				}
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reselect callback fires first, and setCurrentItem still runs, so the tab
					// scrolls into view again.
					if (position == selected && reselectedListener != null) {
						reselectedListener.onTabReselected(position);
					}
					setCurrentItem(position);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (selected >= count) {
			selected = 0;
		}
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		selected = position;
		updateTabs();
		View tab = tabLayout.getChildAt(position);
		if (tab != null) {
			// Centers the tab, e.g. left 600, view 1080 and tab 200 give 600 − 440 = 160; a
			// negative result is clamped to 0.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}

	/** updateTabs 自己铺的底色(页面另设了背景就不再管) */
	private Drawable ownBackground;

	private void updateTabs() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		boolean white = lookFace == LookFace.WHITE;
		// 页面没给指示器底色时按皮肤自己铺一层, 未选中标签的字才看得清
		if (getBackground() == null || getBackground() == ownBackground) {
			setBackgroundColor(white ? Color.WHITE : Color.rgb(0x1D, 0x20, 0x26));
			// Remembered so later calls recognize the drawable as this view's own and can recolor
			// it, e.g. after a skin change.
			ownBackground = getBackground();
		}
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// The title is empty when the adapter is gone or has fewer pages than tabs.
			CharSequence title = adapter != null && i < adapter.getCount() ? adapter.getPageTitle(i) : null;
			SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
			int tip = tips.get(i, 0);
			if (tip != 0) {
				int start = text.length();
				// Type 1 gets the first mark, 2 the second, and any other nonzero type the third,
				// so 5 looks like 3.
				text.append(tip == 1 ? "\u25CF" : tip == 2 ? "\u70ed" : "\u65b0");
				text.setSpan(new ForegroundColorSpan(Color.RED), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new RelativeSizeSpan(0.6f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tab.setText(text);
			boolean on = i == selected;
			tab.setTextColor(on ? Color.rgb(0x3D, 0x7E, 0xE8) : (white ? Color.DKGRAY : Color.LTGRAY));
			// Sizes are in sp; the selected tab grows to 17 only while changeSelectedTextSize is
			// on.
			tab.setTextSize(on && changeSelectedTextSize ? 17 : 15);
		}
	}
}
