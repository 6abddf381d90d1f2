package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.R;

/**
 * 融资融券 trade tab: margin entrusts, queries and settings. Rows come from R.array.MarginMenuMain; a click is matched by its label.
 */
public class MarginMenuMainFragmentNew extends DelegateBaseFragment {
	/** The notice dialog on show, dismissed by TradeNoticeHandler. */
	public ConfirmDialog2 dialog;
	private String[] items;
	/** Entries after the R.array ones: collateral buy/sell, cancel, today's orders, credit limits, contract extension, queries. */
	static final String[] EXTRA = {"担保品买入", "担保品卖出", "撤单", "当日委托", "信用额度", "合约展期", "查询"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		String[] main = getResources().getStringArray(R.array.MarginMenuMain);
		items = new String[main.length + EXTRA.length];
		System.arraycopy(main, 0, items, 0, main.length);
		System.arraycopy(EXTRA, 0, items, main.length, EXTRA.length);
		listView.setAdapter(new MenuAdapter(getActivity(), items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItem(items[position]);
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// a stock's trade request that led to a credit login (the quote bar's credit rows) goes on to its order screen
		String gotoFlag = TradeHelper.gotoExtras.getString("gotoFlag");
		if (TradeHelper.isLoggedIn() && !TradeHelper.gotoHandled && gotoFlag != null) {
			TradeHelper.gotoHandled = true;
			TradeHelper.gotoPage(getActivity(), gotoFlag, null);
			TradeHelper.gotoExtras = new Bundle();
		}
	}

	private void onItem(String name) {
		Bundle bundle = new Bundle();
		bundle.putString("name_Mark", name);
		if (name.equals(getString(R.string.MarginMenuMain_RZMR))) { // 融资买入
			openEntrust(0, 0, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_RQMC))) { // 融券卖出
			openEntrust(1, 0, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_MQHK))) { // 卖券还款
			openEntrust(2, 1, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_XJHK))) { // 现金还款
			openEntrust(2, 0, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_MQHQ))) { // 买券还券
			openEntrust(3, 1, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_XQHQ))) { // 现券还券
			openEntrust(3, 0, bundle);
		} else if (name.equals(EXTRA[0]) || name.equals(EXTRA[1])) {
			openEntrust(name.equals(EXTRA[0]) ? 0 : 1, 1, bundle);
		} else if (name.equals(EXTRA[2]) || name.equals(EXTRA[3])) { // 12140 open orders (a row cancels), 12138 all of today's
			bundle.putInt("id_Mark", name.equals(EXTRA[2]) ? 12140 : 12138);
			startActivity(MarginQueryActivity.class, bundle);
		} else if (name.equals(EXTRA[4])) {
			startActivity(CreditLimitQuiry.class, bundle);
		} else if (name.equals(EXTRA[5])) {
			startActivity(MarginContractExtensionMenu.class, bundle);
		} else if (name.equals(EXTRA[6])) {
			startActivity(MarginCommonQueryScreen.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_FZCX))) { // 负债查询
			startActivity(MarginDebtQueryMenu.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_ZCFZCX))) {
			startActivity(MarginCaptialDebtQuiry.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_SXBG))) {
			startActivity(MarginCreditChangeMain.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_GHRQLX))) {
			startActivity(PayMarginInterest.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_ZSCX))) { // 专项信用
			startActivity(MarginSpecialMenu.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_XGMM))) { // 修改密码
			bundle.putInt("type", 0);
			startActivity(AccountPass.class, bundle);
		} else if (name.equals(getString(R.string.MarginMenuMain_SETTINGS))) {
			bundle.putInt("type", 2);
			startActivity(TradeChecklistMenu.class, bundle);
		}
	}

	// mode: 0 financing buy, 1 short sell, 2 repay money, 3 repay stock; type picks the variant.
	private void openEntrust(int mode, int type, Bundle bundle) {
		bundle.putInt("mode", mode);
		bundle.putInt("type", type);
		startActivity(MarginCommonScreen2.class, bundle);
	}
}
