package com.android.dazhihui.ui.delegate.screen.electronSign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 电子签名菜单. Rows come from R.array.ElectronSginMenu; a click is matched by its label.
 */
public class ElectronSginMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = getResources().getStringArray(R.array.ElectronSginMenu);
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
			if (name.equals(getString(R.string.ElectronSginMenu_DZQMHDS))) { // 电子签名约定书
				bundle.putInt("id_Mark", 12376);
				bundle.putString("str1026", "0");
				startActivity(CashBaoQuirys.class, bundle);
			} else if (name.equals(getString(R.string.ElectronSginMenu_GNDZQYCX))) { // 电子签约查询
				bundle.putInt("id_Mark", 12382);
				bundle.putString("str1026", "5");
				startActivity(CashBaoQuirys.class, bundle);
			}
		}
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
		obj.title = getString(R.string.TradeMenu_ElectronSign);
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
