package com.android.dazhihui.ui.delegate.screen.fund;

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
 * 基金菜单 (extras: "title", "isbranch"). Rows come from R.array.IFundMenu; a click is matched by its label.
 */
public class IFundMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private String title;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		title = extras != null ? extras.getString("title") : null;
		if (title == null) {
			title = getString(R.string.TradeMenu_IFund);
		}
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = getResources().getStringArray(R.array.IFundMenu);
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
			if (name.equals(getString(R.string.IFundMenu_RG))) { // 基金认购
				bundle.putInt("screenId", 0);
				startActivity(FundEntrust.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_SG))) { // 基金申购
				bundle.putInt("screenId", 1);
				startActivity(FundEntrust.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_SH))) { // 基金赎回
				bundle.putInt("id_Mark", 11906);
				bundle.putInt("mark_type", 3);
				startActivity(FundFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_FHSZ))) { // 分红设置
				bundle.putInt("id_Mark", 11928);
				bundle.putInt("mark_type", 5);
				startActivity(FundFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_JJZH))) { // 基金转换
				bundle.putInt("id_Mark", 11930);
				bundle.putInt("mark_type", 6);
				startActivity(FundFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_DRWT))) { // 当日委托
				bundle.putInt("id_Mark", 11908);
				bundle.putInt("mark_type", 1);
				startActivity(FundFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_LSWT))) { // 历史委托
				bundle.putInt("id_Mark", 11912);
				bundle.putInt("mark_type", 1);
				startActivity(FundFragmentActivity.class, bundle);
			} else if (name.equals(getString(R.string.IFundMenu_JJKH))) { // 基金开户
				startActivity(FundCompanyTable.class, bundle);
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
		obj.title = title;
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
