package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The JSON of the advisers (投顾) page: the user's followed advisers and states (InvestUser) and
 * the adviser list with each one's state (InvestList).
 */
public class WisdomInvestVo {

	public static class InvestUser {
		public UserData data;
	}

	public static class UserData {
		public List<StateItem> state;
		public List<TouguItem> tgArr;
	}

	public static class StateItem {
		public String value;
	}

	/** A followed adviser. */
	public static class TouguItem {
		public String tgid;
	}

	public static class InvestList {
		public ListData data;
	}

	public static class ListData {
		public List<ListItem> tougu;
	}

	/** An adviser: id i, state s. */
	public static class ListItem {
		public String i;
		public String s;
	}
}
