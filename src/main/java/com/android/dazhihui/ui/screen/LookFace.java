package com.android.dazhihui.ui.screen;

/**
 * 界面风格：黑色或白色。Stored as 0 (BLACK) / 1 (WHITE) under "dzh_look_face".
 */
public enum LookFace {
	BLACK, WHITE
}
