/*
 * Shows the OTC trading menu and routes each tapped item to its screen. init numbers every entry
 * of the OTCMenu string array and attaches MenuItemClickListener. The listener strips the number
 * prefix from the tapped row's text and compares it with string resources in a fixed order. The
 * first match picks the target activity and fills a Bundle with keys such as screenId, id_Mark or
 * category. Text that matches no branch does nothing, so the menu array and these comparisons must
 * use the same strings.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

public class OtcMenu extends DelegateBaseActivity implements DzhHeader.TitleListener,
		DzhHeader.ChildClickListener {
	private DzhHeader header;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(OtcMenu.this, OtcMenu.this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);

		String[] str = getResources().getStringArray(R.array.OTCMenu);
		for (int i = 0; i < str.length; i++) {
			// Each label gets the prefix "n.", so item 0 "X" becomes "1.X". The click listener
			// relies on this dot to strip the prefix.
			str[i] = i + 1 + "." + str[i];
		}
		listView.setAdapter(new MenuAdapter(this, str));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}
	
	@Override
	public void onOptionMenuSelect(int id) {
		
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the menu. Other tags are ignored, and the method always returns false.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		String titleString = getString(R.string.TradeMenu_Otc);
		config.style = 40;
		config.title = titleString;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	/**
	 * 选择页面重新刷新
	 */
	@Override
	protected void changeLookFace(LookFace skins) {
		super.changeLookFace(skins);
		header.refreshLookFace();
	}

	/**
	 * Chooses the target by the shown label rather than by position, so reordering the OTCMenu
	 * array does not change where an item leads.
	 */
	final class MenuItemClickListener implements OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Reads the label from the row's child_tv view, which holds the numbered text set
			// through MenuAdapter.
			TextView textView = (TextView) view
					.findViewById(R.id.child_tv);
			String text = textView.getText().toString();
			// The number prefix contains no dot, so the first "." is the prefix separator:
			// "3.Name" gives "Name". A label with its own dots keeps them.
			String value = text.substring(text.indexOf(".") + 1);
			Bundle bundle = new Bundle();
			Resources res = getResources();
			// Most branches differ only in the screenId value and in which activity receives it.
			if (value.equals(res.getString(R.string.HZ_OTCCPCX))) {
				bundle.putInt("screenId", 12692);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCRG))) {
				bundle.putInt("screenId", 16385);
				startActivity(OtcEntrust.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCSG))) {
				bundle.putInt("screenId", 16386);
				startActivity(OtcEntrust.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCSH))) {
				bundle.putInt("screenId", 16387);
				startActivity(OtcEntrust.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCCD))) {
				bundle.putInt("screenId", 12698);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCZJFE))) {
				bundle.putInt("screenId", 16388);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCDRWT))) {
				bundle.putInt("screenId", 12702);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCDRCJ))) {
				bundle.putInt("screenId", 12704);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCLSCJ))) {
				bundle.putInt("screenId", 12708);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCLSWT))) {
				bundle.putInt("screenId", 12706);
				startActivity(OtcFragmentActivity.class, bundle);				
			} else if (value.equals(res.getString(R.string.HZ_OTCKH))) {
				// For these three broker ids the screen gets mark_type, the label as name_Mark and
				// id_Mark 12898. Any other broker id starts the same activity with no extras.
				if(AppUtil.getBrokerId() == 8646 || AppUtil.getBrokerId() == 8606 ||
						AppUtil.getBrokerId() == 8662){
					bundle.putInt("mark_type", 0x1001);
					bundle.putString("name_Mark", value);
					bundle.putInt("id_Mark", 12898);
					startActivity(OtcFragmentActivity.class, bundle);		
				}else{
					startActivity(OtcFragmentActivity.class);
				}
			} else if (value.equals(res.getString(R.string.HZ_OTCYYRG))) {
				bundle.putInt("screenId", 16389);
				startActivity(OtcEntrustGuoSheng.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCYYSG))) {
				bundle.putInt("screenId", 16390);
				startActivity(OtcEntrustGuoSheng.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCYYSH))) {
				bundle.putInt("screenId", 16391);
				startActivity(OtcEntrustGuoSheng.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCYYCD))) {
				bundle.putInt("screenId", 12714);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCDRYYWT))) {
				bundle.putInt("screenId", 12718);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCLSYYWT))) {
				bundle.putInt("screenId", 12720);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCLCFXCP))) {
				// Starts with an empty bundle. OtcInstitutionList sends its own request in init.
				startActivity(OtcInstitutionList.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCFXCPCX))) {
				bundle.putInt("screenId", 12996);
				startActivity(OtcFragmentActivity.class, bundle);
			} else if (value.equals(res.getString(R.string.HZ_OTCSDXXXCX))) {
				// This entry passes category 7 instead of a screenId.
				bundle.putInt("category", 7);
				startActivity(RiskAbilityQuery.class, bundle);
			} else if (value.equals(res.getString(R.string.CashBaoMenu_DZQMHDS))) {
				// The CashBao and electronic-contract entries pass an id_Mark together with the
				// tapped label as name_Mark.
				bundle.putInt("id_Mark", 12376);
				bundle.putString("name_Mark", value);
				startActivity(CashBaoQuirys.class, bundle);
			} else if (value.equals(res.getString(R.string.ElectronContractMenu_GNDZQYCX))) {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("name_Mark", value);
				startActivity(CashBaoQuirys.class, bundle);
			} else if (value.equals(res.getString(R.string.ElectronContractMenu_DZHTZTCX))){
				bundle.putInt("id_Mark", 12436);
				bundle.putString("name_Mark", value);
				startActivity(ElectronContractQuiry.class, bundle);
			} else if(value.equals(res.getString(R.string.ElectronContractMenu_DZHTLSCX))){
				bundle.putInt("id_Mark", 12438);
				bundle.putString("name_Mark", value);
				startActivity(ElectronContractQuiry.class, bundle);
			}else if(value.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))){
				bundle.putInt("id_Mark", 12440);
				bundle.putString("name_Mark", value);
				// Only this entry sets cancel_Mark, which sets it apart from the other
				// ElectronContractQuiry entries.
				bundle.putBoolean("cancel_Mark", true);
				startActivity(ElectronContractQuiry.class, bundle);
			}
		}
	}
}
