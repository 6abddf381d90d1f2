/*
 * Shows one check box bound to the boolean preference IS_PROTECT_ACCOUNT. It starts from the
 * stored value, or false when the key is absent, and each toggle is written straight back. The
 * login screen reads the same key, so it sees the choice.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.SharedPrefs;

/**
 * 账号保护设置: 登录页是否隐藏账号中间部分 (与登录页的保护账号开关同存于 "IS_PROTECT_ACCOUNT")
 */
public class ProtectorForm extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		CheckBox protect = new CheckBox(this);
		protect.setText("\u4fdd\u62a4\u8d26\u53f7(\u767b\u5f55\u65f6\u9690\u85cf\u8d26\u53f7\u4e2d\u95f4\u90e8\u5206)");
		root.addView(protect);
		setContentView(root);
		header.setListeners(this, this);
		// The stored state is set before the listener is attached, so loading it does not write it
		// back.
		protect.setChecked(SharedPrefs.getInstance(this).getBoolean("IS_PROTECT_ACCOUNT", false));
		protect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once, with no separate save step, so leaving the screen
				// keeps the last choice.
				SharedPrefs.getInstance(ProtectorForm.this).putBoolean("IS_PROTECT_ACCOUNT", isChecked);
			}
		});
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		// The title comes from a string resource rather than a literal.
		titleObject.title = getResources().getString(R.string.TradeStockMoreMenu_ProtectorForm);
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 is the back button. The cast expects every clicked header child to carry an
		// Integer tag.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
