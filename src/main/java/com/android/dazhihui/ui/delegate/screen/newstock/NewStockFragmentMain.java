/*
 * Hosts up to three child fragments behind three fixed tab labels. The titles from
 * R.array.NewStockMenu name the tabs, createFragment picks each tab's fragment by its title, and
 * showFragment hides the current child and adds or shows the chosen one under its index as tag.
 * reset sets a static flag that the next show turns into a switch back to the first tab. Otherwise
 * show passes on to the current child while logged in.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

/**
 * 新股申购 tab host: subscription, winning lots, subscription info and the other new stock
 * functions, one tab each (at most three tabs, titles from R.array.NewStockMenu).
 */
public class NewStockFragmentMain extends DelegateBaseFragment {
	/** Set by reset(): the next show opens the first tab again. */
	private static boolean resetPending = false;

	private TextView[] menuViews;
	private String[] menuTitles;
	private FragmentManager fragmentManager;
	private BaseFragment currentFragment;
	private int menuIndex = 0;

	public static void reset() {
		resetPending = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trade_newstock_layout, container, false);
		// The layout fixes three labels: titles beyond three are ignored, and a label without a
		// title is hidden.
		menuViews = new TextView[] {(TextView) rootView.findViewById(R.id.tv_xgsg),
				(TextView) rootView.findViewById(R.id.tv_zqcx), (TextView) rootView.findViewById(R.id.tv_zqfq)};
		menuTitles = getResources().getStringArray(R.array.NewStockMenu);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view is found by identity, and its array position is the tab index.
				for (int i = 0; i < menuViews.length; i++) {
					if (v == menuViews[i]) {
						showFragment(i);
					}
				}
			}
		};
		for (int i = 0; i < menuViews.length; i++) {
			if (i < menuTitles.length) {
				menuViews[i].setText(menuTitles[i]);
				menuViews[i].setOnClickListener(listener);
			} else {
				menuViews[i].setVisibility(View.GONE);
			}
		}
		// With one title or none the tab strip is hidden. With none, showFragment(0) returns at
		// once and nothing is shown.
		if (menuTitles.length <= 1) {
			rootView.findViewById(R.id.ll_festmenu).setVisibility(View.GONE);
		}
		fragmentManager = getChildFragmentManager();
		// Creating the view clears any pending reset, since it opens the first tab anyway.
		resetPending = false;
		showFragment(0);
		return rootView;
	}

	@Override
	public void show() {
		super.show();
		// Before the view exists, menuViews is null and the flag is left set; onCreateView then
		// clears it.
		if (resetPending && menuViews != null) {
			resetPending = false;
			showFragment(0);
		} else if (currentFragment != null && TradeHelper.isLoggedIn()) {
			// The current child is told to show only while TradeHelper reports a login.
			currentFragment.show();
		}
	}

	private BaseFragment createFragment(String title) {
		// Tabs are matched by comparing the title with string resources. A title with no matching
		// string falls to the subscription default at the end.
		if (title.equals(getString(R.string.NewStockMenu_ZQCX))) {
			return new NewStockZqcxNew();
		} else if (title.equals(getString(R.string.NewStockMenu_RGXX))) {
			// The two account tests differ. Here accountType 0 picks 12926, while the default
			// branch below picks 12938 only for accountType 1. So accountType 2 gets 12940 here
			// and 12924 below.
			return withCategory(new NewStockQueryFragment(), TradeHelper.accountType == 0 ? 12926 : 12940);
		} else if (title.equals(getString(R.string.NewStockMenu_Other))) {
			return new NewStockOtherMenu();
		}
		// its table lists today's new stocks: the function of its single-code query, with a blank code
		return withCategory(new NewStockEntrust(), TradeHelper.accountType == 1 ? 12938 : 12924);
	}

	/**
	 * The child gets a fresh Bundle that holds only category.
	 */
	private static BaseFragment withCategory(BaseFragment fragment, int category) {
		Bundle bundle = new Bundle();
		bundle.putInt("category", category);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void showFragment(int index) {
		// Clicks are wired only to titled labels, so this mainly stops showFragment(0) when there
		// are no titles.
		if (index >= menuTitles.length) {
			return;
		}
		menuIndex = index;
		for (int i = 0; i < menuViews.length; i++) {
			menuViews[i].setTextColor(i == index ? 0xFF3689F1 : Color.BLACK);
		}
		BaseFragment oldFragment = currentFragment;
		// The tag is the tab index, so a child still held by the child FragmentManager is reused
		// instead of made again.
		BaseFragment newFragment = (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(index));
		if (newFragment == null) {
			newFragment = createFragment(menuTitles[index]);
		}
		currentFragment = newFragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Reselecting the current tab skips the hide. beforeHidden runs before the hide is queued.
		if (oldFragment != null && oldFragment != newFragment) {
			oldFragment.beforeHidden();
			transaction.hide(oldFragment);
		}
		// A new child is added to trade_content. An already added child is shown and told show
		// directly.
		if (!newFragment.isAdded()) {
			transaction.add(R.id.trade_content, newFragment, String.valueOf(index));
		} else {
			transaction.show(newFragment);
			newFragment.show();
		}
		// commit is asynchronous, so the add, show or hide takes effect later on the main thread.
		transaction.commit();
	}
}
