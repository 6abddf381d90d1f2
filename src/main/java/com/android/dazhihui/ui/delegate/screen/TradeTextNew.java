/*
 * Shows the text passed as the "str" extra on a white background, in the list_time colour, with a
 * header whose back button closes the screen. The header reaches this class through setListeners,
 * which makes it call createTitleObj for its title and OnChildClick for taps.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeTextNew extends BaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	private String text = null;
	private TextView contentView;
	private DzhHeader header;

	@Override
	public void init(Bundle bundle) {
		// The intent must carry extras; without "str" the text view keeps its inflated content.
		this.text = this.getIntent().getExtras().getString("str");
		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is inflated by hand so the root view's background can be set before it
		// becomes the content view.
		View v = inflater.inflate(R.layout.trade_text, null);
		v.setBackgroundColor(getResources().getColor(
				R.color.white));
		this.setContentView(v);
		header = (DzhHeader) v.findViewById(R.id.addTitle);
		header.setListeners(this, this);
		contentView = (TextView) v.findViewById(R.id.show);
		if (this.text != null) {
			contentView.setText(this.text);
		}
		contentView.setTextSize(20);
		contentView.setTextColor(getResources().getColor(
				R.color.list_time));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			this.startActivity(SearchStockScreen.class);
			break;
		}
		// After opening stock search, the key still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only tag 0 is handled; false is returned for every tag.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject object) {
		object.style = 40;
		object.title = "详细信息";
		object.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		header = title;
	}

	@Override
	protected void changeLookFace(LookFace lookfaceValue) {
		super.changeLookFace(lookfaceValue);
		header.refreshLookFace();
	}
}
