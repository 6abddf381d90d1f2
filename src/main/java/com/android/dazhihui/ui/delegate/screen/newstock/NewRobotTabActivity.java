/*
 * Supplies the tab page title and tab names from resources and builds one fragment per tab name,
 * in the order of the names array. Three names are recognised: the entrust, cancel and detail
 * pages. A name that matches none of them gets no fragment, so tabs and fragments can fall out of
 * step if the array holds other entries.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;


import com.android.dazhihui.R;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class NewRobotTabActivity  extends TradeTabBaseActivity{
	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.TradeMenu_NewRobot);
	}

	@Override
	public int getTabNamesArrayID() {
		return R.array.TradeNewRobotMenu;
	}

	@Override
	public void addFragments(ArrayList<Fragment> list) {
		Bundle bundle;
		String item;

		Resources resources = getResources();

		String[] menuArray = getTabNames();
		int mlength = menuArray.length;
		for (int i = 0; i < mlength; i++) {
			item = menuArray[i];
			// The entrust and cancel pages receive a "type" argument of 0 and 1.
			if (item.equals(resources.getString(R.string.TradeNewRobotMenu_PayBill))) {
				bundle = new Bundle();
				bundle.putInt("type", 0);
				Fragment newRobotEntrust = new NewRobotEntrust();
				newRobotEntrust.setArguments(bundle);
				list.add(newRobotEntrust);
			} else if (item.equals(resources.getString(R.string.TradeNewRobotMenu_Cancel))) {
				bundle = new Bundle();
				bundle.putInt("type", 1);
				Fragment newRobotCancel = new NewRobotCancel();
				newRobotCancel.setArguments(bundle);
				list.add(newRobotCancel);
			} else if (item.equals(resources.getString(R.string.TradeNewRobotMenu_Detail))) {
				bundle = new Bundle();
				// The detail page is given category 18006, the same function code that
				// NewRobotCancel queries.
				bundle.putInt("category", 18006);
				Fragment newStockQueryFragment = new NewStockQueryFragment();
				newStockQueryFragment.setArguments(bundle);
				list.add(newStockQueryFragment);
			}
		}
	}
}
