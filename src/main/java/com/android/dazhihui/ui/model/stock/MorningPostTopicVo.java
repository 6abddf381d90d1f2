package com.android.dazhihui.ui.model.stock;

/**
 * One stock of a morning post topic: name, code and the summary about it.
 */
public class MorningPostTopicVo {
	private String sname;
	private String scode;
	private String summary;

	public String getSname() {
		return sname;
	}

	public String getScode() {
		return scode;
	}

	public String getSummary() {
		return summary;
	}
}
