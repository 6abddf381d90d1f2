package com.android.dazhihui.ui.delegate.screen.nationaldebt;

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
 * 国债逆回购交易品种. Rows are the repo codes below; a click is matched by its label.
 */
public class NationalDebtTradingVariety extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	/** Exchange repo codes: Shanghai 2040xx, Shenzhen 1318xx. */
	private static final String[] VARIETIES = {"204001 GC001", "204002 GC002", "204003 GC003", "204004 GC004",
			"204007 GC007", "204014 GC014", "204028 GC028", "204091 GC091", "204182 GC182", "131810 R-001",
			"131811 R-002", "131800 R-003", "131809 R-004", "131801 R-007", "131802 R-014", "131803 R-028",
			"131805 R-091", "131806 R-182"};

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = VARIETIES.clone();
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
			// Each row is "code name"; the code opens the lending screen.
			bundle.putString("scode", name.split(" ")[0]);
			startActivity(TransactionLending.class, bundle);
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
		obj.title = "交易品种";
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
