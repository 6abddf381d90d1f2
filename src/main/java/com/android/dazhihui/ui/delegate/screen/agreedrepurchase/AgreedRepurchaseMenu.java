/*
 * Shows a numbered menu and opens the AgreedRepurchaseQuirys screen for the tapped entry, passing
 * a numeric mark id and the entry's bare label in a Bundle. init prefixes each label with its
 * 1-based position before giving the array to MenuAdapter, and the click listener strips that
 * prefix again so it can match on the label alone. Entries started through openQuery are also
 * flagged as history queries.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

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

public class AgreedRepurchaseMenu extends DelegateBaseActivity implements DzhHeader.TitleListener,
		DzhHeader.ChildClickListener {
	/**
	 * init rewrites these labels in place, so calling init a second time on the same instance
	 * would add a second number prefix.
	 */
	private String[] menuItems = {
			"",
			"",
			"",
			"",
			"",
			""
	};
	private DzhHeader header;

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.trade_fundmenu);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);

		ListView mListView = (ListView) findViewById(R.id.FundMenu_ListView);
		// The third entry, for example, becomes "3." followed by its label.
		for (int i = 0; i < menuItems.length; i++){
			menuItems[i] = (i+1) + "." + menuItems[i];
		}
		mListView.setAdapter(new MenuAdapter(this, menuItems));
		mListView.setOnItemClickListener(new MenuItemClickListener());
	}

	final class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> source, View view, int position, long id) {

			// The label is read back from the tapped row's child_tv view, not looked up in
			// menuItems by position.
			String name = (String) ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			//去除前面的数字与.再比较
			String mName = name.substring(name.indexOf(".") + 1);
			Bundle bundle = null;

			// This branch builds its own Bundle without mark_history, so the query screen hides
			// its date row and sends no dates.
			if (mName.equals("标的证券查询")) {
				bundle = new Bundle();
				bundle.putInt("mark_id", 12388);
				bundle.putString("mark_name", mName);
				startActivity(AgreedRepurchaseQuirys.class, bundle);

			} else if (mName.equals("")) {
				openQuery(AgreedRepurchaseMenu.this, 12390, mName);

			} else if (mName.equals("")) {
				openQuery(AgreedRepurchaseMenu.this, 12394, mName);

			} else if (mName.equals("")) {
				openQuery(AgreedRepurchaseMenu.this, 12396, mName);

			} else if (mName.equals("")) {
				openQuery(AgreedRepurchaseMenu.this, 12398, mName);

			} else if (mName.equals("")) {
				openQuery(AgreedRepurchaseMenu.this, 12400, mName);
			}
		}
	}

	/**
	 * Launcher for the remaining entries: mark_history true makes AgreedRepurchaseQuirys show the
	 * date fields and send start and end dates with each request.
	 */
	private static void openQuery(DelegateBaseActivity context, int markId, String markName) {
		Bundle bundle = new Bundle();
		bundle.putInt("mark_id", markId);
		bundle.putString("mark_name", markName);
		bundle.putBoolean("mark_history", true);
		context.startActivity(AgreedRepurchaseQuirys.class, bundle);
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header tags its child views with Integer ids; only tag 0 is handled, and false is
		// returned in every case.
		int id = (Integer) v.getTag();
		switch (id) {
		// 返回
		case 0:
			finish();
			break;
		}
		return false;
	}

	// 中间标题
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		config.style = 40;
		config.title = "";
		config.listener = this;
	}
	
	@Override
	public void getTitle(DzhHeader title) {
		// Keeps the header that DzhHeader hands back so that changeLookFace refreshes it.
		header = title;
	}
	
	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}
}
