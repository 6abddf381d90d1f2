/*
 * Shows a fixed list of trade sub-menus and opens the matching screen when one is tapped. The
 * click handler compares the tapped row's text with the same literal labels used to build the
 * list. A label changed in one place but not the other leaves that row doing nothing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteShareholderMeeting;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TradeMoreFragment extends BaseFragment implements View.OnClickListener {
	public ListView listView;
	public MenuAdapter adapter;
	public String[] menuItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trade_more_layout, container, false);
		listView = (ListView) view.findViewById(R.id.lv);
		// The order here sets display order only; routing depends on the text, not the position.
		menuItems = new String[]{"基金","券商理财","集合计划","沪港通","场内基金","适当性管理","投票"};
		adapter = new MenuAdapter(getActivity(), menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TradeMoreItemClickListener());
		return view;
	}

	final class TradeMoreItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The host must be a BaseActivity, because its startActivity overloads that take a
			// class are used below.
			BaseActivity activity=(BaseActivity)getActivity();
			TextView tv = (TextView)view.findViewById(R.id.child_tv);
			String text = tv.getText().toString();
			// A label that matches no branch is ignored without any message.
			if (text.equals("基金")) {
				activity.startActivity(FundActivity.class);
			}else if (text.equals("集合计划")) {
				activity.startActivity(SetPlanMenu.class);
			} else if (text.equals("沪港通")) {
				// Only this entry passes extras: sh_sz_type set to 0, and the label itself as the
				// title.
				Bundle b = new Bundle();
				b.putInt("sh_sz_type", 0);
				b.putString("title", text);
				activity.startActivity(GgtTradeMenu.class, b);
			} else if (text.equals("券商理财")){
				activity.startActivity(OtcMenu.class);
			} else if (text.equals("场内基金")){
				activity.startActivity(IFundMenu.class);
			} else if (text.equals("适当性管理")){
				activity.startActivity(AppropriatenessMenu.class);
			} else if (text.equals("投票")){
				activity.startActivity(VoteShareholderMeeting.class);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
