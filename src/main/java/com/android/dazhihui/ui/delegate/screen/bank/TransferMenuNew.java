package com.android.dazhihui.ui.delegate.screen.bank;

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
 * 银证转账菜单. Rows come from R.array.TransferMenuNew; a click is matched by its label.
 */
public class TransferMenuNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = getResources().getStringArray(R.array.TransferMenuNew);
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
			if (name.equals(getString(R.string.TransferMenuNew_ZJDB))) { // 资金调拨
				startActivity(BankCapitalTransfer.class);
			} else if (name.equals(getString(R.string.TransferMenuNew_ZZCX))) { // 资金流水查询
				bundle.putInt("id_Mark", 12098);
				bundle.putInt("mark_type", 1);
				startActivity(BankQueryActivity.class, bundle);
			} else if (name.equals(getString(R.string.TransferMenuNew_GD))) { // 更多
				startActivity(BankMoreMenu.class);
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
		obj.title = getString(R.string.TransferMenu_Title); // 银证转账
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
