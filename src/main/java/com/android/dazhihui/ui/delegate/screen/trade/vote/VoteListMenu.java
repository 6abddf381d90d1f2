/*
 * Shows a two-entry list for shareholder meeting voting. The first entry opens
 * VoteShareholderMeeting. The second opens TradeQueryActivity as query 12886 with mark_type 1,
 * titled with that entry's own label. Only the back action (tag 0) is handled in the header.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 股东大会网络投票菜单: 参加投票(VoteShareholderMeeting), 投票结果查询(12886)
 */
public class VoteListMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	/**
	 * The click handler uses list positions, so entry order decides the action: index 0 is voting
	 * and index 1 is the result query.
	 */
	private final String[] items = {"\u53c2\u52a0\u7f51\u7edc\u6295\u7968", "\u7f51\u7edc\u6295\u7968\u7ed3\u679c\u67e5\u8be2"};

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		ListView listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);
		header.setListeners(this, this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every position other than 0 takes the query branch. This matches the list only
				// while it has exactly two entries.
				if (position == 0) {
					startActivity(VoteShareholderMeeting.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("id_Mark", 12886);
					bundle.putInt("mark_type", 1);
					// The query screen's title is the same text the user tapped.
					bundle.putString("name_Mark", items[1]);
					startActivity(TradeQueryActivity.class, bundle);
				}
			}
		});
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		titleObject.title = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Only tag 0 is consumed, by finishing; other header clicks return false.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
