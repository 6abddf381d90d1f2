/*
 * Lists fixed market names. A tap on 沪伦通 or CDR opens that market's own screen with type 207. Any
 * other entry looks up its MarketVo by name and opens MarketListScreenActivity with it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 其他 page of the market tab: the further markets; one opens its stock list (沪伦通 and CDR their
 * own screens).
 */
public class MarketMoreFragment extends BaseFragment {
	private static final String[] NAMES = { "沪深B股", "基金", "分级基金", "沪伦通", "创业板", "中小板", "地区板块", "CDR" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, NAMES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two special entries are told apart by their names, not their positions, so
				// reordering NAMES keeps them working.
				if ("沪伦通".equals(NAMES[position]) || "CDR".equals(NAMES[position])) {
					Intent intent = new Intent(getActivity(), "CDR".equals(NAMES[position]) ? MarketCDRScreen.class : MarketHLTScreen.class);
					intent.putExtra("type", 207);
					startActivity(intent);
					return;
				}
				Bundle bundle = new Bundle();
				// The entry text doubles as the lookup key, so each name in NAMES must match a
				// market name known to MarketManager.
				bundle.putParcelable("market_vo", MarketManager.get().getMarketVoByName(NAMES[position]));
				Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return listView;
	}
}
