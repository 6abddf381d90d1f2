package com.android.dazhihui.ui.screen;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.ui.FMMain;

/**
 * Opened by a tapped notification; it clears that notification and opens what it points at:
 * the FM player for id 21, the message's "url" in the browser, otherwise the main screen.
 */
public class NotificationActivity extends BaseActivity {
	/** 音频播放通知的 id */
	private static final int FM_NOTIFICATION_ID = 21;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent source = getIntent();
		int notificationId = source.getIntExtra("notificationId", -1);
		String url = source.getStringExtra("url");
		if (notificationId >= 0 && notificationId != FM_NOTIFICATION_ID) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
		}
		Intent target;
		if (notificationId == FM_NOTIFICATION_ID) {
			target = new Intent(this, FMMain.class);
		} else if (!TextUtils.isEmpty(url)) {
			target = new Intent(this, BrowserActivity.class);
			target.putExtra("nexturl", url);
			target.putExtra("names", getString(R.string.app_name));
		} else {
			target = new Intent(this, MainScreen.class);
			target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		if (source.getExtras() != null) {
			target.putExtras(source.getExtras());
		}
		startActivity(target);
		finish();
	}

	@Override
	protected void onFinish() {
		// The target screen is already open; no main screen is needed under it.
	}
}
