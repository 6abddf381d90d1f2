package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A trade menu screen: the numbered rows of a string array under a titled header with a back
 * button; a click hands the row's label (without its number) on, with "name_Mark" in the bundle.
 */
public abstract class TradeMenuScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;

	/** The string array of the rows. */
	protected abstract int menuArray();

	/** The rows' labels: those of menuArray(). */
	protected String[] menuItems() {
		return getResources().getStringArray(menuArray());
	}

	/** The header's title. */
	protected abstract String menuTitle();

	/** The row at position, labelled name, was clicked; bundle holds "name_Mark". */
	protected abstract void onMenuItem(int position, String name, Bundle bundle);

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = menuItems();
		for (int i = 0; i < items.length; i++) {
			items[i] = (i + 1) + "." + items[i];
		}
		listView.setAdapter(new MenuAdapter(this, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = (String) parent.getItemAtPosition(position);
				String name = text.substring(text.indexOf(".") + 1);
				Bundle bundle = new Bundle();
				bundle.putString("name_Mark", name);
				onMenuItem(position, name, bundle);
			}
		});
	}

	@Override
	public boolean OnChildClick(View v) {
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = 40;
		obj.title = menuTitle();
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
}
