/*
 * Tabbed vote-query screen whose tab names come from the TradeVoteSearchTabMenu array, each
 * matched tab getting a VoteQueryFragment whose category argument picks the query.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class VoteResultScreen extends TradeTabBaseActivity{

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setIsShowUnderline(true);

	}
	
	@Override
	public String getPageTitle() {
		return "网络投票查询";
	}
	
	@Override
	public int getTabNamesArrayID() {
		return R.array.TradeVoteSearchTabMenu;
	}
	
	@Override
	public void addFragments(ArrayList<Fragment> fragments) {
		Resources r = this.getResources();
		String[]names = getTabNames();
		// Fragments are added in tab-name order: a name equal to Vote_DRTP gets category 12886,
		// one equal to Vote_LSTP gets 22024, and any other name adds no fragment.
		for (String name : names) {
			if (name.equals(r.getString(R.string.Vote_DRTP))) {
				VoteQueryFragment voteQueryFragment=new VoteQueryFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("category", 12886);
				voteQueryFragment.setArguments(bundle);
				fragments.add(voteQueryFragment);
			}else if (name.equals(r.getString(R.string.Vote_LSTP))) {
				VoteQueryFragment voteQueryFragment=new VoteQueryFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("category", 22024);
				voteQueryFragment.setArguments(bundle);
				fragments.add(voteQueryFragment);
			}
		}
	}

}
