package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * The money flow page of a plate list (行业, 概念).
 */
public class ZijinSecondPlateFragment extends ZiJinSecondFragment {

	public static ZijinSecondPlateFragment newInstance(Bundle arguments) {
		return withArguments(new ZijinSecondPlateFragment(), arguments);
	}
}
