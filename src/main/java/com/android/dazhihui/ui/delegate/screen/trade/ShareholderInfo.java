/*
 * Shows the logged-in user's shareholder accounts as a read-only list. Each row is built from
 * TradeHelper.accounts as the market name of the account's type code followed by the account code,
 * and is drawn by the inner adapter. The header is wired to this activity for its title, and its
 * back action closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 股东信息界面
 * 
 */
public class ShareholderInfo extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_signprotocol);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);

		// items stays null when no accounts are loaded, so no adapter is set and the list shows
		// nothing.
		String[] items = null;
		if (TradeHelper.accounts != null
				&& TradeHelper.accounts.length > 0) {
			items = new String[TradeHelper.accounts.length];
			for (int i = 0; i < items.length; i++) {
				// Column 0 holds a type code that getMarketName turns into a label, and column 1
				// holds the account code; a row is "label code".
				items[i] = TradeHelper
						.getMarketName(TradeHelper.accounts[i][0])
						+ " " + TradeHelper.accounts[i][1];
			}
		}
		ListView listView = (ListView) this
				.findViewById(R.id.TradeMenu_ListView);
		// Disabling the list makes the rows display-only, so no click handling is needed.
		listView.setEnabled(false);
		if (items != null) {
			listView.setAdapter(new ShareholderAdapter(items));
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header tags its buttons with Integer ids; id 0 closes the screen, and false is
		// returned for every id.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObj) {
		titleObj.style = 40;
		titleObj.title = this
				.getString(R.string.TradeQueryMenu_GDZL);
		titleObj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {

	}

	public final class ShareholderAdapter extends BaseAdapter {

		private String[] items;

		public ShareholderAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public final int getCount() {
			return items.length;
		}

		@Override
		public final Object getItem(int position) {
			return items[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// A recycled row is reused, and its holder is read back from the tag; only a new row
			// builds and styles a TextView.
			if (v == null) {
				holder = new ViewHolder();
				holder.label = new TextView(ShareholderInfo.this);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, (int) getResources()
								.getDimension(R.dimen.dip45));
				holder.label.setLayoutParams(lp);
				holder.label.setGravity(Gravity.CENTER);
				holder.label.setTextColor(Color.BLACK);
				holder.label.setTextSize(18);
				// The row view is the TextView itself, with no wrapping layout, and the holder is
				// stored as its tag.
				v = holder.label;
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			holder.label.setText(items[position]);
			return v;
		}

		private final class ViewHolder {
			TextView label;
		}
	}
}
