package com.android.dazhihui.util;

/**
 * One user action for the statistics upload: its tag, its details as json, and the minute of
 * the day it started and ended.
 */
public class UserAction {
	public int tag;
	public String jsonString;
	public int timeStart;
	public int timeEnd;
}
