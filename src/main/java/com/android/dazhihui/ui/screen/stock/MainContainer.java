package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * The main screen's tab host: a page area over a bar of six tabs (home, own stocks, market,
 * news, trade, more). A tab is named by its id, the top bits of an int: 0, 0x10000000 ...
 * 0x50000000. Pages are created on first use and then only shown and hidden; the host calls
 * beforeHidden() on the page it leaves and show() on the page it returns to.
 * <p>
 * Every switch is remembered in navigationNode so that back returns to the page before; home
 * is the root of that history. The bundle handed to a page carries "bottomIndex", the id of the
 * tab it was opened from (another tab), unless the caller set one.
 */
public class MainContainer extends BaseFragment {
	public static final int TAB_HOME = 0;
	public static final int TAB_SELF_STOCK = 0x10000000;
	public static final int TAB_MARKET = 0x20000000;
	public static final int TAB_NEWS = 0x30000000;
	public static final int TAB_TRADE = 0x40000000;
	public static final int TAB_MORE = 0x50000000;

	private static final int[] TAB_IDS = { TAB_HOME, TAB_SELF_STOCK, TAB_MARKET, TAB_NEWS, TAB_TRADE, TAB_MORE };
	private static final String[] TAB_NAMES = { "首页", "自选", "行情", "资讯", "交易", "更多" };

	/** 切换页面的回调，参数为页面位置(0..5) */
	public interface OnPageChangeListener {
		void onPageSelected(int position);
	}

	/** 页面访问记录，previous 为之前的页面 */
	public static final class NavigationNode {
		public final int tabId;
		public final int fragmentIndex;
		private final NavigationNode previous;

		NavigationNode(int tabId, int fragmentIndex, NavigationNode previous) {
			this.tabId = tabId;
			this.fragmentIndex = fragmentIndex;
			this.previous = previous;
		}

		public NavigationNode getPrevious() {
			return previous;
		}
	}

	/** 当前页面；tradeFragment 只在交易页时不为空 */
	public static final class Page {
		public final int tabId;
		public final BaseFragment baseFragment;
		public final BaseFragment tradeFragment;

		Page(int tabId, BaseFragment fragment) {
			this.tabId = tabId;
			this.baseFragment = fragment;
			this.tradeFragment = tabId == TAB_TRADE ? fragment : null;
		}
	}

	public NavigationNode navigationNode;
	public OnPageChangeListener pageChangeListener;

	private final BaseFragment[] fragments = new BaseFragment[TAB_IDS.length];
	private TextView[] tabViews;
	private LinearLayout tabBar;
	private FrameLayout pageFrame;
	private int currentPosition = -1;
	private int fragmentIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		pageFrame = new FrameLayout(getActivity());
		pageFrame.setId(R.id.main_container_page);
		root.addView(pageFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tabBar = new LinearLayout(getActivity());
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
		root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
		tabViews = new TextView[TAB_IDS.length];
		for (int i = 0; i < TAB_IDS.length; i++) {
			TextView tab = new TextView(getActivity());
			tab.setText(TAB_NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remember(position, 0);
					showPage(position, null, 0);
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabViews[i] = tab;
		}
		// Pages restored by the fragment manager after a process restart are reused.
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction restored = manager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = (BaseFragment) manager.findFragmentByTag(pageTag(i));
			if (fragments[i] != null) {
				restored.hide(fragments[i]);
			}
		}
		restored.commitAllowingStateLoss();
		int tabId = TAB_HOME;
		int index = 0;
		Bundle args = getArguments();
		if (args != null) {
			tabId = args.getInt("TAB_ID", TAB_HOME);
			index = args.getInt("fragment_index", 0);
		}
		int position = positionOf(tabId);
		currentPosition = -1;
		navigationNode = new NavigationNode(TAB_IDS[position], index, null);
		showPage(position, args, index);
		changeLookFace(mLookFace);
		return root;
	}

	private static String pageTag(int position) {
		return "MainContainer:" + position;
	}

	private static int positionOf(int tabId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == tabId) {
				return i;
			}
		}
		return 0;
	}

	private static BaseFragment createPage(int position) {
		switch (TAB_IDS[position]) {
		case TAB_SELF_STOCK:
			return new OptionalStockHomeFragment();
		case TAB_MARKET:
			return new MarketHomeFragment();
		case TAB_NEWS:
			return new NewsListRight();
		case TAB_TRADE:
			return new TradeMainFragment();
		case TAB_MORE:
			return new MoreFunctionFragment();
		default:
			return new HomeFragment();
		}
	}

	/**
	 * Shows the tab with the given id, handing its page the bundle and the sub page index, and
	 * remembers the current page for back.
	 */
	public void switchTab(int tabId, Bundle bundle, int index) {
		int position = positionOf(tabId);
		remember(position, index);
		if (pageFrame == null) {
			// Not yet created: the first page is taken from the arguments.
			Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
			args.putInt("TAB_ID", TAB_IDS[position]);
			args.putInt("fragment_index", index);
			if (!isStateSaved()) {
				setArguments(args);
			}
			return;
		}
		showPage(position, bundle, index);
	}

	/**
	 * Records a visit for back. Home is the root and clears the history; a page already in the
	 * history cuts it back to that page; any other page is added on top.
	 */
	private void remember(int position, int index) {
		int tabId = TAB_IDS[position];
		if (tabId == TAB_HOME) {
			navigationNode = new NavigationNode(tabId, index, null);
			return;
		}
		for (NavigationNode node = navigationNode; node != null; node = node.getPrevious()) {
			if (node.tabId == tabId) {
				navigationNode = node.fragmentIndex == index ? node : new NavigationNode(tabId, index, node.getPrevious());
				return;
			}
		}
		navigationNode = new NavigationNode(tabId, index, navigationNode);
	}

	private void showPage(int position, Bundle bundle, int index) {
		if (!isAdded() || isStateSaved()) {
			return;
		}
		Bundle pageBundle = bundle == null ? new Bundle() : new Bundle(bundle);
		if (!pageBundle.containsKey("bottomIndex")) {
			// a tab shown again from itself keeps the tab it was opened from
			Bundle shown = currentPosition == position ? fragments[position].getBundle() : null;
			pageBundle.putInt("bottomIndex", shown != null ? shown.getInt("bottomIndex", TAB_HOME)
					: currentPosition < 0 ? TAB_HOME : TAB_IDS[currentPosition]);
		}
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		BaseFragment old = currentPosition >= 0 ? fragments[currentPosition] : null;
		if (old != null && currentPosition != position) {
			old.beforeHidden();
			transaction.hide(old);
		}
		BaseFragment page = fragments[position];
		boolean created = false;
		if (page == null) {
			page = createPage(position);
			fragments[position] = page;
			transaction.add(pageFrame.getId(), page, pageTag(position));
			created = true;
		} else {
			transaction.show(page);
		}
		page.setBundle(pageBundle);
		page.setSubFragmentIndex(index);
		transaction.commitAllowingStateLoss();
		currentPosition = position;
		fragmentIndex = index;
		updateTabBar();
		if (!created && page.isAdded()) {
			page.show();
		}
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	public int getTabId() {
		return currentPosition < 0 ? TAB_HOME : TAB_IDS[currentPosition];
	}

	public int getFragmentIndex() {
		return fragmentIndex;
	}

	public Page getCurrentPage() {
		return new Page(getTabId(), currentPosition < 0 ? null : fragments[currentPosition]);
	}

	/** 返回上一个页面 */
	@Override
	public void onBackPressed() {
		if (navigationNode != null && navigationNode.getPrevious() != null) {
			navigationNode = navigationNode.getPrevious();
			showPage(positionOf(navigationNode.tabId), null, navigationNode.fragmentIndex);
		}
	}

	@Override
	public void show() {
		super.show();
		if (currentPosition >= 0 && fragments[currentPosition] != null && fragments[currentPosition].isAdded()) {
			fragments[currentPosition].show();
		}
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		if (currentPosition >= 0 && fragments[currentPosition] != null) {
			fragments[currentPosition].beforeHidden();
		}
	}

	@Override
	public void refresh() {
		if (currentPosition >= 0 && fragments[currentPosition] != null && fragments[currentPosition].isAdded()) {
			fragments[currentPosition].refresh();
		}
	}

	private void updateTabBar() {
		if (tabViews == null) {
			return;
		}
		int normal = mLookFace == LookFace.WHITE ? 0xFF666666 : 0xFF8C96A5;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(i == currentPosition ? 0xFF3E8EF7 : normal);
		}
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (tabBar != null) {
			tabBar.setBackgroundColor(lookFace == LookFace.WHITE ? 0xFFFFFFFF : 0xFF1C2026);
			updateTabBar();
		}
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null && fragments[i].getView() != null) {
				fragments[i].changeLookFace(lookFace);
			}
		}
	}
}
