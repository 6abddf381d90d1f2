/*
 * Shows a list of trade query items and opens the screen for whichever item is tapped.
 * initCategory reads menuType from the arguments, and onCreateView uses it to choose which string
 * array fills the list. The click listener matches the tapped text against string resources. Most
 * items start a query screen with a category number: TradeQueryActivity when the UI version is 0,
 * TradeQuery otherwise. These are the same numbers that TradeQueryFragment switches on.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

public class TradeQueryMenu extends DelegateBaseFragment {

	// ---------------------------------------------------------------------------------
	// Program Data
	// ---------------------------------------------------------------------------------

	// 相关控件
	public ListView listView;
	public MenuAdapter adapter;
	/**
	 * 当前子菜单选择类型 0:查询菜单 1:国债逆回购
	 */
	private int menuType;
	private String[] menuItems;

	private View rootView;

	@Override
	public void initCategory() {
		Bundle b = getArguments();
		if (b != null) {
			// getInt returns 0 when "type" is missing, so the plain query menu is the default.
			// With no arguments at all, the field also stays at its default of 0.
			menuType = b.getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);

		listView = (ListView) rootView.findViewById(R.id.lv);
		FragmentActivity activity = getActivity();
		// The array is loaded only while menuItems is null, so a recreated view reuses the first
		// list. A menuType other than 0 or 1 leaves it null, and null is what reaches MenuAdapter.
		if (null == menuItems) {
			if (menuType == 0) {
				menuItems = getResources().getStringArray(R.array.TradeQueryMenu);
			} else if (menuType == 1) {
				menuItems = getResources().getStringArray(R.array.TradeQueryMenu_NationalDebt);
			}
		}
		adapter = new MenuAdapter(activity, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());

		return rootView;
	}

	final class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are told apart by their displayed text, not by position, so the order of the
			// array entries does not matter. Text that equals none of the resource strings below
			// starts nothing.
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String itemContent = textView.getText().toString();
			// 转入Activity
			Bundle bundle = new Bundle();
			Resources resources = getResources();

			// For UI version 0, the category goes to TradeQueryActivity under "id_Mark", together
			// with "mark_type" 1 and the item text as "name_Mark". Any other version passes only
			// "category" to TradeQuery.
			if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {// 当日成交
				if (AppUtil.getUiVersion() == 0) {
					bundle.putInt("id_Mark", 11140);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", itemContent);
					startActivity(TradeQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 11140);
					startActivity(TradeQuery.class, bundle);
				}
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {// 当日委托
				if (AppUtil.getUiVersion() == 0) {
					bundle.putInt("id_Mark", 11134);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", itemContent);
					startActivity(TradeQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 11134);
					startActivity(TradeQuery.class, bundle);
				}
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {// 历史成交
				if (AppUtil.getUiVersion() == 0) {
					bundle.putInt("id_Mark", 11142);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", itemContent);
					startActivity(TradeQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 11142);
					startActivity(TradeQuery.class, bundle);
				}
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {// 历史委托
				if (AppUtil.getUiVersion() == 0) {
					bundle.putInt("id_Mark", 11136);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", itemContent);
					startActivity(TradeQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 11136);
					startActivity(TradeQuery.class, bundle);
				}
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_PH))) {// 派号(新股申购)
				// When the SUPPORT_NEW_NEWSTOCK resource flag is true, the dedicated screen opens
				// with no bundle. Otherwise the item falls back to the category 11148 query.
				boolean bool = getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK);
				if (bool) {
					startActivity(NewStockPhcx.class);
				} else {
					if (AppUtil.getUiVersion() == 0) {
						bundle.putInt("id_Mark", 11148);
						bundle.putInt("mark_type", 1);
						bundle.putString("name_Mark", itemContent);
						startActivity(TradeQueryActivity.class, bundle);
					} else {
						bundle.putInt("category", 11148);
						startActivity(TradeQuery.class, bundle);
					}
				}
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_ZQ))) {// 中签(新股申购)
				boolean bool = getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK);
				if (bool) {
					startActivity(NewStockZqcx.class);
				} else {
					if (AppUtil.getUiVersion() == 0) {
						bundle.putInt("id_Mark", 12024);
						bundle.putInt("mark_type", 1);
						// Broker id 8661 gets its title from NewStockMenu_ZQCX instead of the
						// tapped text.
						if (AppUtil.getBrokerId() == 8661) {
							bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_ZQCX));
						} else {
							bundle.putString("name_Mark", itemContent);
						}
						startActivity(TradeQueryActivity.class, bundle);
					} else {
						bundle.putInt("category", 12024);
						startActivity(TradeQuery.class, bundle);
					}
				}
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_ZJLS))) {// 资金流水
				// This item and the other category items after it ignore the UI version and always
				// open TradeQueryActivity.
				bundle.putInt("id_Mark", 11150);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", itemContent);
				startActivity(TradeQueryActivity.class, bundle);
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_JGD))) {// 交割单
				bundle.putInt("id_Mark", 11152);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", itemContent);
				startActivity(TradeQueryActivity.class, bundle);
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_WDQHGCX))) {// 未到期回购查询
				bundle.putInt("id_Mark", 12410);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", itemContent);
				startActivity(TradeQueryActivity.class, bundle);
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_DZD))) {// 对账单
				bundle.putInt("id_Mark", 11164);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", itemContent);
				startActivity(TradeQueryActivity.class, bundle);
			} else if (itemContent.equals(resources.getString(R.string.TradeQueryMenu_GDZL))) {// 股东资料
				// This item passes no bundle, so the filled-in bundle is used only by the branches
				// above.
				startActivity(ShareholderInfo.class);
			}
		}
	}

}
