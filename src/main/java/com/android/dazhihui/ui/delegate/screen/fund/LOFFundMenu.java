/*
 * Shows the LOF fund menu from a string array, numbering each entry, and opens the matching screen
 * when one is tapped. A tap recovers the entry's text without its number and stops with a warning
 * when TradeHelper reports no shareholder account. Otherwise it compares the text with string
 * resources to open LOFFundEntrust with a mode, FundMS with a mark, or StructuredFundQuery with a
 * category. The text itself travels as name_Mark, which LOFFundEntrust shows as its title.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
LOF基金
 */
public class LOFFundMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener,DzhHeader.TitleListener {

	private String[] menuItems;
	private DzhHeader header;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		
		// Loaded once per instance; the loop below writes the numbers into this same array.
		if(menuItems == null){
			menuItems = getResources().getStringArray(R.array.LOFFundMenu);
		}
		
		final String[] items = menuItems;
		for(int i=0; i<items.length; i++){
			// E.g. an entry "X" at index 0 becomes "1.X"; the click handler strips this prefix
			// again.
			items[i] = (i+1) + "." + items[i];
		}
		ListAdapter adapter = new MenuAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	final class MenuItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			TextView text = (TextView) view.findViewById(R.id.child_tv);
			String code = text.getText().toString();
			// Drops everything up to the first '.', so "1.X" gives back "X"; text without '.' is
			// kept whole because indexOf returns -1.
			code = code.substring(code.indexOf(".") + 1);

			if (!TradeHelper.hasStockAccount())
			{
				final ConfirmDialog2 dialog = new ConfirmDialog2();
				dialog.setTitle(getString(R.string.warn));
				dialog.message = "没有股东账号不能交易或查询。";
				dialog.setPositiveButton(getString(R.string.confirm),
						new ConfirmDialog2.ConfirmListener()
						{
							@Override
							public void onListener()
							{
								dialog.dismiss();
							}
						});
				dialog.show(LOFFundMenu.this);
			}else {
				Bundle bundle = new Bundle();
				Resources res = getResources();
				bundle.putString("name_Mark", code);
				// Modes follow LOFFundEntrust's switch: 0 is 申购, 2 is 认购, 1 is 赎回.
				if (code.equals(res.getString(R.string.LOFFundMenu_SingleMarketBuy))) {//单市场申购
					bundle.putInt("id_Mark", 0);
					startActivity(LOFFundEntrust.class,bundle);
				}else if (code.equals(res.getString(R.string.LOFFundMenu_SingleMarketCall))) {//单市场认购
					bundle.putInt("id_Mark", 2);
					startActivity(LOFFundEntrust.class,bundle);
				}else if (code.equals(res.getString(R.string.LOFFundMenu_SingleMarketSell))) {//单市场赎回
					bundle.putInt("id_Mark", 1);
					startActivity(LOFFundEntrust.class,bundle);
				}else if (code.equals(res.getString(R.string.HZ_JJFC)) || code.equals(res.getString(R.string.LOFFundMenu_JJFC))) {//基金分拆
					bundle.putInt("mark", 70);
					startActivity(FundMS.class, bundle);
				}else if (code.equals(res.getString(R.string.HZ_JJHB)) || code.equals(res.getString(R.string.LOFFundMenu_JJHB))) {//基金合并
					bundle.putInt("mark", 71);
					startActivity(FundMS.class, bundle);
				}else if (code.equals(res.getString(R.string.LOFFundMenu_WTCX))) {//委托查询
					bundle.putInt("category", 12912);
					startActivity(StructuredFundQuery.class,bundle);
				}else if (code.equals(res.getString(R.string.LOFFundMenu_CJCX))) {//成交查询
					bundle.putInt("category", 12914);
					startActivity(StructuredFundQuery.class,bundle);
				}else if (code.equals(res.getString(R.string.LOFFundMenu_LSCJCX))) {//历史成交查询
					bundle.putInt("category", 12920);
					startActivity(StructuredFundQuery.class,bundle);
				}
				
			}
		}
	}
	
	@Override
	public boolean OnChildClick(View v)
	{
		// Tag 0 closes the menu; other tags are ignored.
		switch ((Integer) v.getTag())
		{
			case 0:
				finish();
				break;
	
			default:
				break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context,DzhHeader.TitleObject object)
	{
		Resources res = getResources();
		object.title = res.getString(R.string.TradeMenu_LOFFund);
		object.style = 40;
		object.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header){
		this.header = header;
	}
	
	
	@Override
	protected void changeLookFace(LookFace lf) {
		super.changeLookFace(lf);
		header.refreshLookFace();
	}
}
