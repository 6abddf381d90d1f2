package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 港股通/深港通菜单 (extras: "" 0 港股通 1 深港通, "title"). Rows come from R.array.GgtTradeMenu; a click is matched by its label.
 */
public class GgtTradeMenu extends TradeMenuScreen {
	/** Shareholder accounts {market, account} of 港股通 (market 17) and of 深港通 (market 21). */
	public static String[][] defaultMenu;
	public static String[][] alternateMenu;
	private String title;
	private int marketType;

	@Override
	public void init(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			marketType = extras.getInt("");
		}
		if (title == null) {
			title = getString(R.string.TradeMenu_GgtTrade);
		}
		super.init(savedInstanceState);
	}

	@Override
	protected int menuArray() {
		return R.array.GgtTradeMenu;
	}

	@Override
	protected String menuTitle() {
		return title;
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		bundle.putInt("", marketType);
		if (name.equals(getString(R.string.GgtTradeMenu_MR))) { // 买入
			bundle.putInt("type", 0);
			startActivity(GgtEntrust.class, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_MC))) { // 卖出
			bundle.putInt("type", 1);
			startActivity(GgtEntrust.class, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_CD))) { // 撤单
			openQuery(12656, 1, name, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_CC))) { // 资金股份
			openQuery(0, 2, name, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_DRWT))) { // 当日委托
			openQuery(3, 1, name, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_LSWT))) { // 历史委托
			openQuery(4, 1, name, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_DRCJ))) { // 当日成交 (6 is the corporate actions' cancel page)
			openQuery(12776, 1, name, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_LSCJ))) { // 历史成交
			openQuery(7, 1, name, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_TPSB))) { // 投票申报
			bundle.putInt("sh_sz_type", marketType);
			startActivity(VoteDeclare.class, bundle);
		} else if (name.equals(getString(R.string.GgtTradeMenu_GSXWCX))) { // 公司行为查询
			openQuery(12662, 1, name, bundle);
		}
	}

	/** Splits TradeHelper.accounts into the 港股通 and 深港通 accounts; null where there is none. */
	public static void loadAccounts() {
		ArrayList<String[]> hk = new ArrayList<String[]>();
		ArrayList<String[]> sz = new ArrayList<String[]>();
		if (TradeHelper.accounts != null) {
			for (String[] row : TradeHelper.accounts) {
				if ("17".equals(row[0])) {
					hk.add(row);
				} else if ("21".equals(row[0])) {
					sz.add(row);
				}
			}
		}
		defaultMenu = hk.isEmpty() ? null : hk.toArray(new String[hk.size()][]);
		alternateMenu = sz.isEmpty() ? null : sz.toArray(new String[sz.size()][]);
	}

	/** The accounts of type 0 (港股通) or 1 (深港通). */
	public static String[][] typeWithArr(int type) {
		return type == 1 ? alternateMenu : defaultMenu;
	}

	/** A 深港通 request goes to market 21; a 港股通 one without a market to 17. */
	public static void checkSgtData(int type, TradeResult request) {
		if (type == 1) {
			request.put("1021", "21");
		} else if (request.getString("1021") == null || request.getString("1021").length() == 0) {
			request.put("1021", "17");
		}
	}

	private void openQuery(int category, int page, String name, Bundle bundle) {
		bundle.putInt("id_Mark", category);
		bundle.putInt("mark_type", page);
		startActivity(GgtQuiryActivity.class, bundle);
	}
}
