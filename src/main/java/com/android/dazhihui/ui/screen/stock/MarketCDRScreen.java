/*
 * Hosts three market tabs in one activity, each backed by a fragment created on first use. init
 * builds a default menu from tabNames and tabIds, then sets up the header tabs and checks the
 * first one. onTabChecked either shows or hides a fragment already added under the tab's tag, or
 * on a first check creates one chosen by the menu item's name. currentIndex remembers the last
 * checked tab so changeLookFace can pass the theme to that tab's fragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.dazhihui.ui.model.stock.CDRMenuVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRJiChuFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRLinkFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRSubFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class MarketCDRScreen extends BaseActivity implements DzhHeader.TabCheckListener, DzhHeader.ChildClickListener,DzhHeader.TitleListener  {
	private String[] tabNames = new String[] { "CDR", "CDR联动","基础券"};

	private int[] tabIds = new int[] { 1,2,3,4 };

	private DzhHeader header;
	private View contentView;

	View rootView;
	private int currentIndex;
	private List<CDRMenuVo.MenuItem> menuItems;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.market_cdr_screen);
		rootView = findViewById(R.id.root_view);

		// 标题栏
		header = (DzhHeader) findViewById(R.id.dzhMainHeader);
		header.setOnHeaderButtonClickListener(this);

		contentView = findViewById(R.id.fragmentContent);

		List<String> menuName = new ArrayList<String>();
		// The menu is only built while still null. Each item takes its name from tabNames and the
		// matching tabIds value as urlPath. The loop runs over the three tabNames entries.
		if (menuItems == null) {
			menuItems = new ArrayList<CDRMenuVo.MenuItem>();
			for (int i = 0; i < tabNames.length; i++) {
				CDRMenuVo.MenuItem item = new CDRMenuVo.MenuItem();
				item.fname = tabNames[i];
				item.urlPath = String.valueOf(tabIds[i]);
				menuItems.add(item);
			}
		}
		for (int i = 0; i < menuItems.size(); i++)
			menuName.add(menuItems.get(i).fname);

		List<String> tabData = new ArrayList<String>();
		tabData.add("CDR");
		tabData.add("CDR联动");
		tabData.add("基础券");
		header.initTabs(this, this, tabData);
		header.setOnCheckedChangeListener(this);
		header.checkTab(0, -1);
	}

	@Override
	public final void onTabChecked(int index, boolean isChecked) {
		final FragmentManager manage = getSupportFragmentManager();
		final Fragment fragment = manage.findFragmentByTag(tabTag(index));
		// Only a positive countid records an analytics event for the tab.
		if (menuItems.get(index).countid > 0) {
			Functions.recordEvent("",menuItems.get(index).countid);
		}

		// A fragment already added for this tab is shown or hidden and told through show() or
		// beforeHidden(), so it keeps its state instead of being rebuilt.
		if (fragment != null) {
			if (isChecked) {
				manage.beginTransaction().show(fragment).commit();
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).show();
				}
				currentIndex = index;
			} else {
				manage.beginTransaction().hide(fragment).commit();
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).beforeHidden();
				}
			}
		} else if (isChecked) {

			AdvertBaseFragment f;
			// The fragment type follows the item's name: the first tab name gives the sub
			// fragment, the second the link fragment, and any other name the base-securities
			// fragment.
			if (menuItems.get(index).fname.equals(tabNames[0])) {
				f = new MarketCDRSubFragment();
			} else if(menuItems.get(index).fname.equals(tabNames[1])){
				f = new MarketCDRLinkFragment();
			} else {
				f = new MarketCDRJiChuFragment();
			}

			// Tagging with tabTag(index) lets later checks of the same index find this fragment.
			// For example, index 2 is stored as "dzh:TabCDR:2".
			manage.beginTransaction().add(R.id.fragmentContent, f, tabTag(index)).commit();
			currentIndex = index;
		}
	}

	private static String tabTag(int menuIndex) {
		return "dzh:TabCDR:" + menuIndex;
	}

	@Override
	public void changeLookFace(LookFace lookface) {
		if (header != null) {
			header.refreshLookFace();

			final FragmentManager manage = getSupportFragmentManager();
			final Fragment fragment = manage.findFragmentByTag(tabTag(currentIndex));

			// Only the fragment of the last checked tab receives the theme change.
			if (fragment != null && fragment instanceof BaseFragment) {
				((BaseFragment) fragment).changeLookFace(lookface);
			}
		}
		// The background switches between dark and white even when no header has been set.
		if (lookface == LookFace.BLACK) {
			rootView.setBackgroundColor(0XFF11141A);
		} else {
			rootView.setBackgroundColor(0XFFFFFFFF);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header tags its buttons with Integer ids: 0 closes the screen, 3 opens stock search,
		// and any other id is ignored. True is returned in every case.
		switch ((Integer) v.getTag()) {
			// back
			case 0:
				finish();
				break;
			// search
			case 3:
				startActivity(new Intent(this, SearchStockScreen.class));
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject param) {
		param.style = 200;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
}
