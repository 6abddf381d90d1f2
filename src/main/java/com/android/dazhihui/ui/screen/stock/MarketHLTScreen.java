/*
 * Activity with two header tabs whose fragments are created on first selection and added under a
 * per-tab tag. On later selections the same fragment is shown or hidden. An intent extra "type" of
 * 207 preselects the "沪伦通" tab.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTHQFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 沪伦通 和 行情联动 两个标签页
 */
public class MarketHLTScreen extends BaseActivity implements DzhHeader.TabCheckListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	
	private int[] tabTypes = new int[] {42, 0};

	private String[] tabNames =  new String[] { "沪伦通", "行情联动"};
	private int currentTab;
	private View contentView;
	View rootView;
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.market_hlt_screen);
		rootView = this.findViewById(R.id.root_view);
		header = (DzhHeader) findViewById(R.id.dzhMainHeader);
		contentView = findViewById(R.id.fragmentContent);

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}
		Intent intent = getIntent();
		if (intent != null) {
			// indexOf returns -1 if the name is missing, which the next check turns into tab 0.
			int type = intent.getIntExtra("type", 0);
			if (type == 207) {
				currentTab = titles.indexOf("沪伦通");
			}
			if (currentTab < 0) {
				currentTab = 0;
			}
		}
		header.initTabs(this, this, titles);
		header.setOnCheckedChangeListener(this);
		header.checkTab(currentTab, -1);
	}

	/**
	 * The tag lookup decides between toggling an existing fragment and creating one. Index 1 gets
	 * the HQ fragment; any other index gets MarketHLTFragment with that index.
	 */
	@Override
	public final void onTabChecked(int index, boolean isChecked) {
		FragmentManager m = getSupportFragmentManager();
		Fragment f = m.findFragmentByTag(tabTag(index));
		if (f != null) {
			if (isChecked) {
				m.beginTransaction().show(f).commit();
				if (f instanceof BaseFragment) {
					((BaseFragment) f).show();
				}
				currentTab = index;
			} else {
				m.beginTransaction().hide(f).commit();
				if (f instanceof BaseFragment) {
					((BaseFragment) f).beforeHidden();
				}
			}
		} else if (isChecked) {
			Bundle bundle = new Bundle();
			MarketBaseFragment fg;
			if (index == 1) {
				fg = MarketHLTHQFragment.newInstance(bundle);
			} else {
				fg = MarketHLTFragment.newInstance(bundle, index);
			}
			m.beginTransaction().add(R.id.fragmentContent, fg, tabTag(index)).commit();
			currentTab = index;
		}
	}

	/**
	 * Unique per tab, so findFragmentByTag finds the fragment created for that index.
	 */
	private static String tabTag(int tabIndex) {
		return "dzh:TabHLT:" + tabIndex;
	}
	

	/**
	 * Passes the theme change to the current tab's fragment only, then paints the root dark for
	 * BLACK and white otherwise.
	 */
	@Override
	public void changeLookFace(LookFace lf) {
		if (header != null) {
			header.refreshLookFace();
			Fragment f = getSupportFragmentManager().findFragmentByTag(tabTag(currentTab));
			if (f != null && f instanceof BaseFragment) {
				((BaseFragment) f).changeLookFace(lf);
			}
		}
		if(lf == LookFace.BLACK) {
			rootView.setBackgroundColor(0xff11141a);
		}else {
			rootView.setBackgroundColor(0xffffffff);
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject to) {
		to.style = 200;
		to.listener = this;
	}

	@Override
	public void getTitle(DzhHeader titleHeader) {
	}

	/**
	 * Tag 0 closes the screen; every click is reported as consumed.
	 */
	@Override
	public boolean OnChildClick(View v) {
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		}
		return true;
	}
}
