package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the XWR screen after the 12764 check. flags is field 1739 of the reply, one character
 * per XWR function; '1' marks a function the account may use.
 */
public final class XwrLauncher {

	private XwrLauncher() {
	}

	public static void launch(Activity activity, char[] flags) {
		if (activity == null || flags == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("flags", new String(flags));
		Intent intent = new Intent(activity, XwrZxsx.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
