package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * XWR (股票质押回购) 主页 (extras: "flags" from XwrLauncher; "type", "isPermission" from the suitability flow). Rows come from R.array.XWRMenu; a click is matched by its label.
 */
public class XwrZxsx extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private String flags;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		flags = extras != null ? extras.getString("flags") : null;
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = getResources().getStringArray(R.array.XWRMenu);
		for (int i = 0; i < items.length; i++) {
			items[i] = (i + 1) + "." + items[i];
		}
		listView.setAdapter(new MenuAdapter(this, items));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	final class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String text = (String) parent.getItemAtPosition(position);
			String name = text.substring(text.indexOf(".") + 1);
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", name);
			if (!enabled(position)) {
				promptTrade(getString(R.string.XwrZxsx_NotOpen)); // 该业务未开通
				return;
			}
			if (name.equals(getString(R.string.XWRMenu_GHSQ))) { // 购回申请
				bundle.putInt("id_Mark", 12738); // the contracts to buy back
				bundle.putInt("mark_type", 2);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.XWRMenu_BCZY))) { // 补充质押
				bundle.putInt("id_Mark", 11146); // the holdings to pledge
				bundle.putInt("mark_type", 3);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.XWRMenu_RZHYCX))) {
				bundle.putInt("id_Mark", 12738);
				bundle.putInt("mark_type", 1);
				startActivity(XwrFragmentActivity.class, bundle);
			}
		}
	}

	// Without flags (opened from the suitability flow) every row is open.
	private boolean enabled(int position) {
		return flags == null || position >= flags.length() || flags.charAt(position) == '1';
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
		obj.title = getString(R.string.TradeMenu_XWR);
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
