/*
 * Asks the user to re-enter the trade password before opening the EarmarkedEitor screen. The typed
 * text is checked only against TradeConstants.tradePassword in memory; no request is sent. On a
 * match, EarmarkedEitor starts with request code 1, and onActivityResult closes this screen when
 * that child returns a nonzero result. The eye icon switches the field between masked and plain
 * text, and the header button with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleObject;
import com.android.dazhihui.R;

/**
 * 关联账户验证密码
 */
public class AccountVerify extends DelegateBaseActivity implements
		ChildClickListener, TitleListener {
	private Button okButton;// 提交
	private TextView accountLabel;// 账号
	EditText pwdInput;
	private ImageView pwdToggle;
	/**
	 * Tracks which transformation pwdInput currently uses. It starts true, so the first tap on
	 * pwdToggle shows the text; if it drifts from the real state, the toggle works backwards.
	 */
	boolean pwdHidden = true;// 密码是否隐藏
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// 设置内容布局
		setContentView(R.layout.account_verify);
		accountLabel = (TextView) findViewById(R.id.tv_account);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		pwdToggle = (ImageView) findViewById(R.id.img_pwd);
		okButton = (Button) findViewById(R.id.btn_ok);
		header = (DzhHeader) findViewById(R.id.header);
		header.setListeners(this, this);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断密码是否正确
				if (pwdInput.getText().toString().equals(TradeConstants.tradePassword)) {

					Intent intent = new Intent(AccountVerify.this,
							EarmarkedEitor.class);

					// Request code 1 is the only code onActivityResult reacts to.
					startActivityForResult(intent, 1);
				} else {
					promptTrade("密码错误！");
				}
			}
		});
		pwdToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwdHidden) {
					pwdInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					pwdHidden = false;
				} else {
					pwdInput.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					pwdHidden = true;
				}
			}
		});
		// 显示默认账号
		accountLabel.setText(TradeHelper.formatAccount(AppConfig.tradeAccounts[0][2]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 keeps this screen open. Any other code for request 1, including
		// RESULT_OK (-1), finishes it, so the user does not land back on the password prompt.
		if (resultCode == 0) {

		} else {
			if (requestCode == 1) {
				finish();
			}
		}
	}

	@Override
	public void createTitleObj(Context context, TitleObject titleObject) {
		// 创建标题
		titleObject.title = "账号密码验证";
		titleObject.style = 40;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
	}

	@Override
	public boolean OnChildClick(View childView) {
		boolean b = false;
		// Assumes every header child carries an Integer tag; a null tag fails on unboxing.
		int index = (Integer) childView.getTag();
		switch (index) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		// Always returns false, whether or not the click was handled.
		return b;
	}

	@Override
	protected void changeLookFace(LookFace mLookFace) {
		super.changeLookFace(mLookFace);

		header.refreshLookFace();
	}
}
