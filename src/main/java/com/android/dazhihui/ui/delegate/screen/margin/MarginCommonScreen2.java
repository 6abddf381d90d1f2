/*
 * Hosts the margin entrust screen: a header, two tab buttons and a frame whose fragment is swapped
 * by switchPage. mode, type and scode are read from the intent once in init and handed to each new
 * entrust fragment, so a code written into stockCode before switchPage(0) reaches the rebuilt
 * entrust. Page 1 shows a MarginQueryFragment whose category depends only on mode.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 融资融券委托 host: page 0 the entrust (MarginCommonEntrust for "mode" and "type"), page 1 the
 * list of target securities, whose rows set stockCode/stockInfo and switch back to page 0.
 * mode: 0 financing buy, 1 short sell, 2 repay money, 3 repay stock; type picks the variant.
 */
public class MarginCommonScreen2 extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	private static final String[] TITLES = {"融资买入", "融券卖出", "还款", "还券"};

	public String stockCode;
	public String stockInfo;
	private DzhHeader header;
	private FrameLayout content;
	private int mode;
	private int type;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		mode = extras.getInt("mode", 0);
		type = extras.getInt("type", 0);
		stockCode = extras.getString("scode");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		LinearLayout tabs = new LinearLayout(this);
		String[] names = {"委托", "标的证券"};
		for (int i = 0; i < names.length; i++) {
			// Copied to a final local so each tab's listener keeps its own index.
			final int index = i;
			Button tab = new Button(this);
			tab.setText(names[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchPage(index);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(tabs);
		content = new FrameLayout(this);
		// FragmentTransaction.replace finds its container by view id, so the frame needs one
		// before the first switchPage.
		content.setId(View.generateViewId());
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		header.setListeners(this, this);
		switchPage(0);
	}

	/** Shows the entrust (0) or the target list (1); the entrust is rebuilt for stockCode. */
	public void switchPage(int index) {
		Fragment fragment;
		Bundle args = new Bundle();
		if (index == 0) {
			fragment = new MarginCommonEntrust();
			args.putInt("mode", mode);
			args.putInt("type", type);
			args.putString("scode", stockCode);
			args.putString("stockInfo", stockInfo);
		} else {
			fragment = new MarginQueryFragment();
			// Short selling (mode 1) lists 12154 and every other mode lists 12152; gotoFlag is
			// passed as true.
			args.putInt("category", mode == 1 ? 12154 : 12152);
			args.putBoolean("gotoFlag", true);
		}
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(content.getId(), fragment);
		// Allows the swap even after the activity state is saved, at the cost of the swap not
		// surviving a restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only the view tagged 0 closes the screen; the click is reported as not consumed.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		// Clamps mode into the title range, so mode -1 shows 融资买入 and mode 5 shows 还券.
		obj.title = TITLES[Math.min(Math.max(mode, 0), TITLES.length - 1)];
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// Refreshes the header after the base class applies the new look.
		header.refreshLookFace();
	}
}
