/*
 * Shows a menu of debt queries and opens MarginQueryActivity for the chosen entry. The list comes
 * from menuItems, or from the MarginDebtQueryMenu array when that field is still null at init. A
 * tap maps the row's label to a numeric code passed as "id_Mark", always with "mark_type" 1 and
 * the label as "name_Mark". Labels matching none of the six strings open nothing. A header child
 * click with tag 0 closes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 融资融券
 * 负债查询
 */
public class MarginDebtQueryMenu  extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener{
	/**
	 * Public, so it can be set before init to replace the default array; init fills it only when
	 * it is null.
	 */
	public String[] menuItems;
	private DzhHeader mHeader;

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.trade_margin_debt_menu);
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// This activity handles both the title and the child-click callbacks of the header.
		mHeader.setListeners(this, this);

		ListView lv = (ListView) findViewById(R.id.lv);
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.MarginDebtQueryMenu);//负债查询
		}
		MenuAdapter menuAdapter = new MenuAdapter(this, menuItems);
		lv.setAdapter(menuAdapter);
		MenuItemClickListener menuItemClickListener = new MenuItemClickListener();
		lv.setOnItemClickListener(menuItemClickListener);
	}

	@Override
	public void createTitleObj(Context ctx, DzhHeader.TitleObject config) {
		String headTitle = getString(R.string.MarginCommonQueryMenu_HYCX);
		config.style = 40;
		config.title = (headTitle);
		config.listener =(this);
	}

	@Override
	public boolean OnChildClick(View view) {
		// Only tag 0 is handled, and the method returns false in every case.
		int tag = ((Integer) view.getTag()).intValue();
		switch (tag) {
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	public void getTitle(DzhHeader title) {
		// The header passed back here replaces the one found in init, so the later refreshLookFace
		// call works on it.
		this.mHeader = title;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The header is refreshed after the base class has applied the new look.
		mHeader.refreshLookFace();
	}
	final class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The label is read from the tapped row's child_tv view, not from menuItems. Text up
			// to and including the first "." is dropped, e.g. "3.XYZ" becomes "XYZ". With no "."
			// indexOf gives -1, so the whole label is kept.
			String name = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
			name = name.substring(name.indexOf(".") + 1);
			Bundle bundle = new Bundle();
			// Each branch compares the stripped label with a string resource, so it must match
			// exactly after the prefix is removed.
			if (name.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) {
				bundle.putInt("id_Mark", 12126);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",name);
				startActivity(MarginQueryActivity.class,bundle);
			} else if (name.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) {
				bundle.putInt("id_Mark", 12028);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",name);
				startActivity(MarginQueryActivity.class,bundle);
			} else if (name.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) {
				bundle.putInt("id_Mark", 12322);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",name);
				startActivity(MarginQueryActivity.class,bundle);
			} else if (name.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {
				bundle.putInt("id_Mark", 12324);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",name);
				startActivity(MarginQueryActivity.class,bundle);
			} else if (name.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) {//负债变动流水
				bundle.putInt("id_Mark", 12320);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",name);
				startActivity(MarginQueryActivity.class,bundle);
			} else if (name.equals(getString(R.string.MarginCommonQueryMenu_DRFZCX))) {//当日负债查询
				bundle.putInt("id_Mark", 12240);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",name);
				startActivity(MarginQueryActivity.class,bundle);
			}


		}


	}
}
