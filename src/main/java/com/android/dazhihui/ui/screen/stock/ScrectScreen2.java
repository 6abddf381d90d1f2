/*
 * Shows and toggles a "web check" on/off flag that is kept in shared preferences and cached in a
 * static field. The static isWebCheckOn reads the preference once into checkFlag and then reuses
 * that value. It reports true only in test mode with the flag equal to "1". The screen's button
 * flips the flag in both the cache and the preference, then redraws the label and button text.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

public class ScrectScreen2 extends BaseActivity  {
	private Button switchButton ;
	private TextView tv;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret2);
		tv = (TextView) findViewById(R.id.tv);
		switchButton = (Button) findViewById(R.id.btn);
		refreshStatus();
		switchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isWebCheckOn()) {
					// The cache is updated along with the preference, because isWebCheckOn reads
					// the file only while checkFlag is null.
					checkFlag = "1";
					// The preference file and key share one name; mode 0 is private, and commit
					// writes synchronously.
					getSharedPreferences(KEY_CHECKWEBFLAG, 0).edit().putString(KEY_CHECKWEBFLAG, "1").commit();
				} else {
					checkFlag = "0";
					getSharedPreferences(KEY_CHECKWEBFLAG, 0).edit().putString(KEY_CHECKWEBFLAG, "0").commit();

				}
				refreshStatus();
			}
		});
		
	}
	
	private void refreshStatus() {
		// Outside test mode this always shows "not enabled", whatever the stored flag is.
		if (!isWebCheckOn()) {
			tv.setText("web校验功能未开启！");
			switchButton.setText("开启");
		} else {
			tv.setText("web校验功能已开启！");
			switchButton.setText("关闭");
		}
	}
	
	private static String checkFlag = null;
	private static final String KEY_CHECKWEBFLAG = "CHECK_C_BY_WEB_FLAG";
	/**
	 * Returns false outside test mode, when the stored value is absent (default "0"), or when any
	 * exception is thrown, for example from a null context.
	 */
	public static boolean isWebCheckOn() {
		boolean isOn = false;
		if (AppUtil.isTestMode()) {
			try {
				if (null == checkFlag) {
					checkFlag = AppState.getInstance().context.getSharedPreferences(KEY_CHECKWEBFLAG, 0).getString(KEY_CHECKWEBFLAG, "0");
				}
				isOn = checkFlag.equals("1");
			} catch (Exception e) {
			}
		} 
		return isOn;
	}
	
}
