/*
 * Lists the user's shareholder accounts from TradeHelper.accounts and lets the user pick one for
 * voting. Each row of that table supplies a market code in column 0 and an account number in
 * column 1. Two parallel lists are built in the same loop: the displayed labels join the market
 * name and the account, and the bare numbers are what get passed on. Tapping position i sends
 * account i as "num" to VoteCodeChoiceNew.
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
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.vote.VoteCodeChoiceNew;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 参加股东大会网络投票: 选一个股东账号, 进入它的投票代码选择(VoteCodeChoiceNew, "num")
 */
public class VoteShareholderMeeting extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;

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
		// This must be final because the click listener reads it. Its order matches names, so a
		// list position indexes both lists.
		final List<String> accounts = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		// A null account table is treated like an empty one.
		if (TradeHelper.accounts != null) {
			for (String[] row : TradeHelper.accounts) {
				accounts.add(row[1]);
				names.add(TradeHelper.getMarketName(row[0]) + " " + row[1]);
			}
		}
		// With no accounts, the toast is shown but the empty list still appears.
		if (accounts.isEmpty()) {
			showShortToast("\u3000\u3000\u6ca1\u6709\u80a1\u4e1c\u5e10\u53f7\u3002");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// For example, a tap on the second label passes accounts.get(1), the bare number
				// without the market name.
				bundle.putString("num", accounts.get(position));
				startActivity(VoteCodeChoiceNew.class, bundle);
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
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
