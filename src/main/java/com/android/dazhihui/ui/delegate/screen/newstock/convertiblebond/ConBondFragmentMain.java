/*
 * Hosts the convertible-bond pages under a bar of up to three text tabs whose titles come from a
 * string array chosen by account type. A tab's title is mapped to a fixed menuIndex by
 * selectMenuTitle, and showFragment maps that index back to a title to highlight the tab.
 * showFragment then creates or reuses a child fragment tagged with the index, hides the previous
 * one and shows the new one. menuIndex is shared state: the click listener sets it from the tapped
 * label's text and then passes it to showFragment. skipResume keeps the first onResume after
 * creation from showing the child a second time.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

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
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockZqcxNew;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

public class ConBondFragmentMain extends DelegateBaseFragment{

	/**
	 * Tab bar container, hidden when the title array has a single entry.
	 */
	private View menuLayout;
	private TextView[] menuViews;
	private String[] menuTitles;
	private FragmentManager fragmentManager;
	// 当前显示位置
	private int menuIndex = 0;
	/** 当前显示Fragment */
	public BaseFragment currentFragment;
	/**
	 * Index last passed to showFragment.
	 */
	private int shownIndex;
	/**
	 * True only between onCreateView and the next onResume.
	 */
	private boolean skipResume = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trade_newstock_layout, container, false);
		menuLayout = rootView.findViewById(R.id.ll_festmenu);
		menuViews = new TextView[3];
		menuViews[0] = (TextView) rootView.findViewById(R.id.tv_xgsg);
		menuViews[1] = (TextView) rootView.findViewById(R.id.tv_zqcx);
		menuViews[2] = (TextView) rootView.findViewById(R.id.tv_zqfq);
		MyListener mlistener = new MyListener();
		for (int i = 0; i < menuViews.length; i++) {
			menuViews[i].setOnClickListener(mlistener);
		}
		fragmentManager = getActivity().getSupportFragmentManager();
		// Account type 0 takes the plain menu array and 1 takes the margin menu array.
		if (TradeHelper.accountType == 0) {
			menuTitles = getResources().getStringArray(R.array.ConvertibleBondMenu);
		}else if (TradeHelper.accountType == 1) {
			menuTitles = getResources().getStringArray(R.array.MarginConvertibleBondMenu);
		}
		if (menuTitles.length == 1) {
			menuLayout.setVisibility(View.GONE);
		}
		// The first title decides the start page; menuIndex stays 0 unless that title matches
		// another entry.
		selectMenuTitle(menuTitles[0]);
		showFragment(menuIndex);
		skipResume = true;// 界面初始化时初始化跳过onResume
		return rootView;
	}
	
	/**
	 * Shows the child only when this fragment is not hidden, is past its first resume and the user
	 * is logged in; skipResume is reset on every resume, so only the first resume is skipped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!this.isHidden()){
			if (!skipResume) {
				if (currentFragment != null && TradeHelper.isLoggedIn()) {
					currentFragment.show();
				}
			}
		}
		skipResume = false;
	}

	@Override
	public void show() {
		super.show();
		if (currentFragment != null && TradeHelper.isLoggedIn()) {
			currentFragment.show();
		}
	}

	/**
	 * Compares the title with string resources and sets the matching index, for example the
	 * one-key title gives 3; no title maps to 5, and an unmatched title leaves menuIndex
	 * unchanged.
	 */
	private void selectMenuTitle(String title) {
		if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
			if (menuIndex != 0) {
				menuIndex = 0;
			}
		} else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_ZQCX))) {
			if (menuIndex != 1) {
				menuIndex = 1;
			}
		} else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_PHCX))) {
			if (menuIndex != 2) {
				menuIndex = 2;
			}
		} else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_onekey))) {
			if (menuIndex != 3) {
				menuIndex = 3;
			}
		} else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_RGXX))) {
			if (menuIndex != 4) {
				menuIndex = 4;
			}
		}  else if (title.equals(getResources().getString(
				R.string.ConvertibleBondMenu_YXJ))) {
			if (menuIndex != 6) {
				menuIndex = 6;
			}
		} else if (title.equals(getResources().getString(R.string.NewStockMenu_Other))) {
			if (menuIndex != 7) {
				menuIndex = 7;
			}
		}else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_PSQYCX))) {
			if (menuIndex != 8) {
				menuIndex = 8;
			}
		}
	}

	/**
	 * Reloads the titles, maps the index back to a title (an unlisted index keeps the first-page
	 * title) and highlights the tab whose text equals that title.
	 */
	private void showFragment(int index) {
		menuIndex = index;// 菜单位置
		if (TradeHelper.accountType == 0) {
			menuTitles = getResources().getStringArray(R.array.ConvertibleBondMenu);
		}else if (TradeHelper.accountType == 1) {
			menuTitles = getResources().getStringArray(R.array.MarginConvertibleBondMenu);
		}
		String title = getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
		switch (menuIndex) {
		case 0:
			title = getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
			break;
		case 1:
			title = getResources().getString(R.string.ConvertibleBondMenu_ZQCX);
			break;
		case 2:
			title = getResources().getString(R.string.ConvertibleBondMenu_PHCX);
			break;
		case 3:
			title = getResources().getString(R.string.ConvertibleBondMenu_onekey);
			break;
		case 4:
			title = getResources().getString(R.string.ConvertibleBondMenu_RGXX);
			break;
		case 6:
			title = getResources().getString(R.string.ConvertibleBondMenu_YXJ);
			break;
		case 7:
			title = getResources().getString(R.string.NewStockMenu_Other);
			break;
		case 8:
			title = getResources().getString(R.string.ConvertibleBondMenu_PSQYCX);
			break;
		default:
			break;
		}
		// Stays -1 when the title is not in the current array, and then the tab labels are left
		// untouched.
		int position = -1;
		for (int i = 0; i < menuTitles.length; i++) {
			if (title.equals(menuTitles[i])) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			// Labels past the number of titles are hidden, so with two titles the third label is
			// gone; the selected label gets a fixed colour value and the others are black.
			for (int i = 0; i < menuViews.length; i++) {
				if (i < menuTitles.length) {
					menuViews[i].setText(menuTitles[i]);
					// 设置默认颜色
					menuViews[i].setTextColor(Color.BLACK);
					if (position == i) {
						// 设置选中颜色
						menuViews[i].setTextColor(-13274383);
					}
				} else {
					menuViews[i].setVisibility(View.GONE);
				}
			}
		}

		BaseFragment oldFragment = currentFragment;
		if (fragmentManager != null) {
			// Children are tagged with the decimal index, so a page made once is found again and
			// reused; 0 and 3 build the same screen type but under separate tags, giving two
			// instances.
			BaseFragment newFragment = (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(index));
			if (newFragment == null) {
				switch (index) {
				case 0:
				case 3:
					newFragment = new ConBondEntrustOneKey();
					break;
				case 1:
					newFragment = new NewStockZqcxNew();
					break;
				case 2:
					// Both 2 and 8 open the query page with type 8192; the category depends on
					// whether accountType is 0.
					if(TradeHelper.accountType==0){	
						newFragment = new NewStockQueryFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 8192);
						bundle.putInt("category", 11148);
						newFragment.setArguments(bundle);
					}else{
						newFragment = new NewStockQueryFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 8192);
						bundle.putInt("category", 12510);// 融资融券
						newFragment.setArguments(bundle);
					}
					break;
				case 7:
					newFragment = new ConBondOtherMenu();
					break;
				case 8:
					if(TradeHelper.accountType==0){	
						newFragment = new NewStockQueryFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 8192);
						bundle.putInt("category", 12556);
						newFragment.setArguments(bundle);
					}else{
						newFragment = new NewStockQueryFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 8192);
						bundle.putInt("category", 12558);// 融资融券
						newFragment.setArguments(bundle);
					}
					
					break;
				default:
					break;
				}
				currentFragment = newFragment;
			} else {
				currentFragment = newFragment;
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (oldFragment != null) {
				oldFragment.beforeHidden();
				fragmentTransaction.hide(oldFragment);
			}
			// First use adds the child into R.id.trade_content under its tag; afterwards it is
			// only shown.
			if (!newFragment.isAdded()) {
				fragmentTransaction.add(R.id.trade_content, newFragment, String.valueOf(index));
			} else {
				fragmentTransaction.show(newFragment);
			}
			shownIndex = index;
			// show() runs before the commit, so for a freshly added ConBondEntrustOneKey its
			// rootView is still null and the first query comes from its onCreateView instead.
			if(currentFragment!=null){
				currentFragment.show();
			}
			fragmentTransaction.commit();
		}
	}

	/** 选中菜单事件监听 */
	final class MyListener implements View.OnClickListener {

		/**
		 * Each label is resolved through its current text, so the same label can open different
		 * pages under different title arrays, and an unrecognised text re-shows the current index.
		 */
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId==R.id.tv_xgsg){
				selectMenuTitle(menuViews[0].getText().toString());
			}else if(viewId==R.id.tv_zqcx){
				selectMenuTitle(menuViews[1].getText().toString());
			}else if(viewId==R.id.tv_zqfq){
				selectMenuTitle(menuViews[2].getText().toString());
			}
			showFragment(menuIndex);
		}
	}

}
