/*
 * Builds a title bar whose children are recreated from a TitleObject on each setListeners. build
 * clears everything, then adds the title plus whichever left, more/refresh (with a hidden spinner)
 * and right buttons the style bits ask for, and recolors. Each button is a TextView with an
 * integer tag; onClick routes tab tags to checkTab, tag 2 to the popup menu when an adapter is
 * set, and the rest to the TitleObject listener and then the fallback listener. initTabs adds its
 * tab row after setListeners because build discards any tab row.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面顶部标题栏。界面实现 TitleListener, 调用 setListeners(context, listener):
 * 标题栏回调 createTitleObj 填写 TitleObject, 按 style 的位建出按钮, 再用 getTitle 把自己交给界面。
 * 按钮点击交给 ChildClickListener, view.getTag() 是按钮号:
 * 0 左边(返回), 1 标题, 2 右边第二个(刷新/更多), 3 右边(图标或文字), 4 起为标签页。
 */
public class DzhHeader extends LinearLayout implements View.OnClickListener {

	/** style 位: 左边按钮 */
	public static final int STYLE_LEFT = 4;
	/** style 位: 返回按钮 */
	public static final int STYLE_BACK = 8;
	/** style 位: 标题 */
	public static final int STYLE_TITLE = 32;
	/** style 位: 标签页 */
	public static final int STYLE_TABS = 128;
	/** style 位: 更多按钮(按钮2) */
	public static final int STYLE_MORE = 512;
	/** style 位: 刷新按钮(按钮2) */
	public static final int STYLE_REFRESH = 2048;
	/** style 位: 右边图标(按钮3) */
	public static final int STYLE_RIGHT_ICON = 8192;
	/** style 位: 右边文字(按钮3) */
	public static final int STYLE_RIGHT_TEXT = 16384;

	/** 标题栏按钮点击, 返回 true 表示已处理 */
	public interface ChildClickListener {
		boolean OnChildClick(View view);
	}

	/** 由界面实现: 填写标题栏内容(只接收标题栏的页面不填), 接收标题栏 */
	public interface TitleListener {
		default void createTitleObj(Context context, TitleObject titleObject) {
		}


		void getTitle(DzhHeader header);
	}

	/** 标签页切换 */
	public interface TabCheckListener {
		void onTabChecked(int index, boolean isChecked);
	}

	/** 标题栏内容 */
	public static class TitleObject {
		/** 标题 */
		public String title;
		/** 按钮组合, 见 STYLE_* 位 */
		public int style;
		/** 按钮点击 */
		public ChildClickListener listener;
		/** 右边按钮图标 */
		public Drawable rightIcon;
		/** 右边按钮文字 */
		public String rightText;
		/** 标题栏背景 */
		public Drawable background;
		/** 标题能否点击 */
		public boolean titleClickable = true;
		/** 更多按钮弹出的菜单 */
		public ListAdapter popMenuAdapter;
		public AdapterView.OnItemClickListener itemClickListener;
	}

	/** 当前皮肤, 空时取应用的皮肤 */
	public LookFace lookFace;
	/** 为真时标题保留调用方给 titleView 设的边距 */
	public boolean customTitleLayout;
	/** 标题 */
	public final TextView titleView;

	/**
	 * Replaced with a fresh object on every setListeners, so values from an earlier page do not
	 * carry over.
	 */
	private TitleObject titleObject = new TitleObject();
	private String moreText;
	private ChildClickListener buttonListener;
	private TabCheckListener tabListener;
	private TextView leftView, moreView, rightView;
	private TextView rightIconView;
	private ProgressBar progress;
	private LinearLayout tabLayout;
	private final List<TextView> tabs = new ArrayList<TextView>();
	/**
	 * Index into tabs, or -1 when no tab is checked.
	 */
	private int checkedTab = -1;

	public DzhHeader(Context context) {
		this(context, null);
	}

	public DzhHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp(48));
		// Created once here and re-added by each build, so titleView stays the same object for
		// callers.
		titleView = newButton("", 1);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/** 由界面填写标题栏内容并建出按钮 */
	public void setListeners(Context context, TitleListener listener) {
		// The listener fills the fresh object before build reads it, and getTitle runs last so the
		// page receives a fully built header.
		titleObject = new TitleObject();
		if (listener != null) {
			listener.createTitleObj(context, titleObject);
		}
		build();
		if (listener != null) {
			listener.getTitle(this);
		}
	}

	/** 不经 TitleObject 直接设置按钮点击, TitleObject 的监听没有处理时用它 */
	public void setOnHeaderButtonClickListener(ChildClickListener listener) {
		buttonListener = listener;
	}

	public void setTitle(String title) {
		titleObject.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/** 更多按钮(按钮2)的文字, 建按钮前设的也留用 */
	public void setMoreText(String text) {
		moreText = text;
		if (moreView != null) {
			moreView.setText(text);
		}
	}

	/** 右边按钮(按钮3)的文字 */
	public void setRightTextTag(String text) {
		titleObject.rightText = text;
		if (rightView != null) {
			rightView.setText(text);
		}
	}

	/** 刷新按钮显示转圈 */
	public void startRefresh() {
		// Only headers built with the more or refresh bit have a spinner; otherwise this does
		// nothing.
		if (progress != null) {
			progress.setVisibility(VISIBLE);
			if (moreView != null) {
				moreView.setVisibility(GONE);
			}
		}
	}

	/** 刷新结束 */
	public void stopRefresh() {
		if (progress != null) {
			progress.setVisibility(GONE);
			if (moreView != null) {
				moreView.setVisibility(VISIBLE);
			}
		}
	}

	/** 标签页标题栏: 建出按钮后加上标签 */
	public void initTabs(Context context, TitleListener listener, List<String> names) {
		setListeners(context, listener);
		tabs.clear();
		// setListeners has just rebuilt the header, so tabLayout is null here; a new tab row is
		// inserted right after the title, and the title is hidden.
		if (tabLayout == null) {
			tabLayout = new LinearLayout(getContext());
			addView(tabLayout, indexOfChild(titleView) + 1, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			if (titleView != null) {
				titleView.setVisibility(GONE);
			}
		}
		tabLayout.removeAllViews();
		for (int i = 0; i < names.size(); i++) {
			// Tab tags start at 4, so the first name gets 4 and the third gets 6.
			TextView tab = newButton(names.get(i), 4 + i);
			tabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
		}
		// Tabs sit inside tabLayout, not directly in the header, so only the tab loop of
		// refreshLookFace colors them.
		refreshLookFace();
	}

	public void setOnCheckedChangeListener(TabCheckListener listener) {
		tabListener = listener;
	}

	/** 选中第 index 个标签, 通知监听; previous 为 -1 时不取消旧标签 */
	public void checkTab(int index, int previous) {
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		int old = checkedTab;
		checkedTab = index;
		refreshLookFace();
		if (tabListener != null) {
			// The old tab is reported unchecked only when a previous index is passed, a tab was
			// checked, and it differs; tapping the checked tab reports it checked again without an
			// unchecked call.
			if (previous >= 0 && old >= 0 && old != index) {
				tabListener.onTabChecked(old, false);
			}
			tabListener.onTabChecked(index, true);
		}
	}

	/** 按皮肤重设颜色 */
	public void refreshLookFace() {
		// An explicit lookFace wins over the app-wide theme; only the WHITE skin gets the lighter
		// blue background.
		LookFace face = lookFace != null ? lookFace : Dazhihui.Holder.getInstance().theme;
		boolean white = face == LookFace.WHITE;
		if (titleObject.background != null) {
			setBackgroundDrawable(titleObject.background);
		} else {
			setBackgroundColor(white ? Color.rgb(0x3D, 0x7E, 0xE8) : Color.rgb(0x1D, 0x20, 0x26));
		}
		// Direct TextView children turn white; the spinner and the tab row are skipped by the type
		// check.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(Color.WHITE);
			}
		}
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == checkedTab ? Color.WHITE : Color.rgb(0xAA, 0xB4, 0xC8));
		}
	}

	private void build() {
		// Everything is removed, including any tab row, so each rebuild starts empty, and the old
		// button references are cleared to match.
		removeAllViews();
		tabLayout = null;
		tabs.clear();
		int style = titleObject.style;
		leftView = null;
		moreView = null;
		rightView = null;
		rightIconView = null;
		progress = null;
		// Either bit makes the left button; with the back bit it shows "<", otherwise a menu
		// label.
		if ((style & (STYLE_BACK | STYLE_LEFT)) != 0) {
			leftView = newButton((style & STYLE_BACK) != 0 ? "<" : "菜单", 0);
			addView(leftView, new LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		titleView.setText(titleObject.title == null ? "" : titleObject.title);
		titleView.setClickable(titleObject.titleClickable);
		// INVISIBLE rather than GONE keeps the weighted title slot, so the right buttons stay at
		// the right edge.
		titleView.setVisibility((style & STYLE_TITLE) == 0 && (style & STYLE_TABS) == 0 ? INVISIBLE : VISIBLE);
		LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// Copies the margins the caller set on titleView before the new weighted params replace
		// them.
		if (customTitleLayout && titleView.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams old = (MarginLayoutParams) titleView.getLayoutParams();
			lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
		}
		addView(titleView, lp);
		if ((style & (STYLE_MORE | STYLE_REFRESH)) != 0) {
			// The text comes from the setMoreText value, else the refresh wording when the refresh
			// bit is set, else the more wording.
			moreView = newButton(moreText != null ? moreText : (style & STYLE_REFRESH) != 0 ? "刷新" : "更多", 2);
			addView(moreView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			progress = new ProgressBar(getContext());
			progress.setVisibility(GONE);
			// The spinner stays hidden until startRefresh swaps it in for the button.
			addView(progress, new LayoutParams(dp(24), dp(24)));
		}
		// An icon button needs both the bit and a drawable; with the icon bit but no drawable, the
		// branch below makes a text button from rightText instead.
		if ((style & STYLE_RIGHT_ICON) != 0 && titleObject.rightIcon != null) {
			// 图标是占位色块, 按钮上再写出它做什么
			String word = iconWord(titleObject.rightIcon);
			// 已有刷新/更多按钮(按钮2)时, 右边这个刷新图标的按钮打开搜索
			if (moreView != null && "刷新".equals(word)) {
				word = "搜索";
			}
			rightIconView = newButton(word, 3);
			titleObject.rightIcon.setBounds(0, 0, dp(20), dp(20));
			rightIconView.setCompoundDrawables(titleObject.rightIcon, null, null, null);
			rightIconView.setCompoundDrawablePadding(dp(4));
			addView(rightIconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if ((style & (STYLE_RIGHT_ICON | STYLE_RIGHT_TEXT)) != 0) {
			rightView = newButton(titleObject.rightText == null ? "" : titleObject.rightText, 3);
			addView(rightView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		refreshLookFace();
	}

	/** 标题栏图标按钮的字: 按图标资源认出它做什么 */
	private String iconWord(Drawable icon) {
		// Matching compares constant states, so a drawable loaded from one of these resources
		// matches; an unmatched icon gives an empty label.
		int[] ids = {R.drawable.icon_refresh, R.drawable.icon_search, R.drawable.icon_xiadan, R.drawable.question_mark, R.drawable.zhanghu};
		String[] words = {"刷新", "搜索", "下单", "说明", "账户"};
		for (int i = 0; i < ids.length; i++) {
			if (getResources().getDrawable(ids[i]).getConstantState() == icon.getConstantState()) {
				return words[i];
			}
		}
		return "";
	}

	private TextView newButton(String text, int tag) {
		TextView v = new TextView(getContext());
		v.setText(text);
		v.setGravity(Gravity.CENTER);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		v.setPadding(dp(8), 0, dp(8), 0);
		v.setTag(tag);
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Every view wired to this listener comes from newButton, so the tag is always an Integer.
		int tag = (Integer) v.getTag();
		// A tab tag beyond the current tabs falls through to the listeners like any other button.
		if (tag >= 4 && tag - 4 < tabs.size()) {
			checkTab(tag - 4, checkedTab);
			return;
		}
		// Button 2 of a header with a pop menu (e.g. 下单) opens the menu.
		if (tag == 2 && titleObject.popMenuAdapter != null) {
			showPopMenu(v);
			return;
		}
		boolean handled = false;
		// The TitleObject listener is tried first; the one from setOnHeaderButtonClickListener
		// runs only when that listener is absent or returns false.
		if (titleObject.listener != null) {
			handled = titleObject.listener.OnChildClick(v);
		}
		if (!handled && buttonListener != null) {
			handled = buttonListener.OnChildClick(v);
		}
	}

	private void showPopMenu(View anchor) {
		ListView list = new ListView(getContext());
		list.setAdapter(titleObject.popMenuAdapter);
		list.setBackgroundColor(Color.WHITE);
		// A focusable popup 160 dp wide, anchored under the tapped button; choosing an item closes
		// it before passing the click on.
		final PopupWindow popup = new PopupWindow(list, dp(160), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				if (titleObject.itemClickListener != null) {
					titleObject.itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		popup.showAsDropDown(anchor);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
