/*
 * Shows a numbered list of plan menu entries and, when one is tapped, matches its label against
 * string resources to open a query, entrust, share, electronic-contract or cash screen with a
 * Bundle of extras. init builds the list and wires the header. The item listener strips the number
 * prefix before matching. The header callbacks close the screen on tag 0 and refresh the header on
 * theme changes.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class SetPlanMenu extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {

	/**
	 * Set in init and replaced by getTitle; changeLookFace relies on it being non-null.
	 */
	private DzhHeader header ;
	private String[] menuItems;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);
		
		ListView mChildeItemsList = (ListView) findViewById(R.id.FundMenu_ListView);

		menuItems = getResources().getStringArray(R.array.SetPlanMenu);
		
		// The array is numbered in place, so each shown label is its position plus one, a dot,
		// then the resource text: index 2 with text T becomes "3.T".
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = i + 1 + "." + menuItems[i];
		}
		MenuAdapter tradeAdapter = new MenuAdapter(this, menuItems);
		mChildeItemsList.setAdapter(tradeAdapter);
		// Taps are resolved by label text rather than by position, so reordering the array does
		// not change which screen a label opens.
		mChildeItemsList.setOnItemClickListener(new MenuItemClickListener());
	}


	
	final class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
			String departStr = ((TextView) itemView.findViewById(R.id.child_tv)).getText().toString();
			// Strip the "n." numbering prefix added in init
			String localstr = departStr.substring(departStr.indexOf(".") + 1);
			// For "3.T", indexOf returns 1 and substring starts at 2, giving "T"; name_Mark always
			// carries this unnumbered label.
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", localstr);

			// Branches are tried in order and the first label match wins; a label matching none
			// starts nothing. The id_Mark values sent to SetPlanQueryActivity are the categories
			// SetPlanQueryFragment handles, and mark_type 1 is the only type
			// SetPlanQueryActivity.createFragment builds a fragment for.
			if (localstr.equals(getString(R.string.SP_CPXXCX))) {
				bundle.putInt("id_Mark", 12848);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", localstr);
				startActivity(SetPlanQueryActivity.class, bundle);
			} else if (localstr.equals(getString(R.string.SP_RG))) {
				// The three entrust branches differ only in the screenId passed to SetPlanEntrust.
				bundle.putInt("screenId", 20481);
				startActivity(SetPlanEntrust.class, bundle);
			} else if (localstr.equals(getString(R.string.SP_SG))) {
				bundle.putInt("screenId", 20482);
				startActivity(SetPlanEntrust.class, bundle);
			}  else if (localstr.equals(getString(R.string.SP_SH))) {
				bundle.putInt("screenId", 20483);
				startActivity(SetPlanEntrust.class, bundle);
			} else if (localstr.equals(getString(R.string.SP_FECX))) {
				// Only name_Mark is sent to the share screen.
				startActivity(SetPlanCaptialShare.class, bundle);
			} else if (localstr.equals(getString(R.string.SP_DRWTCX))) {
				bundle.putInt("id_Mark", 12858);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", localstr);
				startActivity(SetPlanQueryActivity.class, bundle);
			} else if (localstr.equals(getString(R.string.SP_LSWTCX))) {
				bundle.putInt("id_Mark", 12862);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", localstr);
				startActivity(SetPlanQueryActivity.class, bundle);
			}  else if (localstr.equals(getString(R.string.SP_WTCJCX))) {
				bundle.putInt("id_Mark", 12864);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", localstr);
				startActivity(SetPlanQueryActivity.class, bundle);
			}  else if (localstr.equals(getString(R.string.SP_CD))) {
				bundle.putInt("id_Mark", 12860);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", localstr);
				startActivity(SetPlanQueryActivity.class, bundle);
			}  else if (localstr.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
				bundle.putInt("id_Mark", 12440 );
				bundle.putString("name_Mark", localstr);
				// Only this electronic-contract branch sets cancel_Mark.
				bundle.putBoolean("cancel_Mark", true);
				startActivity(ElectronContractQuiry.class, bundle);
			}else if (localstr.equals(getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))) {
				bundle.putInt("id_Mark", 12438);
				bundle.putString("name_Mark", localstr);

				startActivity(ElectronContractQuiry.class, bundle);
			}else if (localstr.equals(getResources().getString(R.string.CashBaoMenu_DZQMHDS))) {
				bundle.putInt("id_Mark", 12376);
				// The two cash branches differ in id_Mark and the str1026 value, "0" here and "5"
				// below.
				bundle.putString("str1026", "0");
				bundle.putString("name_Mark", localstr);
				startActivity(CashBaoQuirys.class, bundle);
			}else if (localstr.equals(getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))) {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("str1026", "5");
				bundle.putString("name_Mark", localstr);
				startActivity(CashBaoQuirys.class, bundle);
			}
		}
	}

	@Override
	public boolean OnChildClick(View view) {
		// Header child views carry Integer tags; tag 0 finishes this activity, every other tag is
		// ignored, and false is returned in all cases.
		final int id = (Integer)view.getTag();
		switch (id) {
			case 0:
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context pContext, DzhHeader.TitleObject pTitleObj) {
		// Fixes the header style and title, and registers this activity for its clicks.
		pTitleObj.style = 40;
		pTitleObj.title = getString(R.string.TradeMenu_SetPlan);
		pTitleObj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader pTitle) {
		// Keeps the header instance handed back by DzhHeader, which changeLookFace later
		// refreshes.
		header = pTitle;
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

}
