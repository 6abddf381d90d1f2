package com.android.dazhihui.ui.model.stock;

/**
 * CDR 行情页的菜单: 每项一个标签页。
 */
public class CDRMenuVo {

	public static class MenuItem {
		/** 标签名 */
		public String fname;
		/** 页面标识 */
		public String urlPath;
		/** 统计事件号, 0 不统计 */
		public int countid;
	}
}
