package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;
import java.util.List;

/**
 * Contracts picked for a direct repayment: MarginQueryFragment's multi-select list (query type 7)
 * leaves the chosen reply rows and table rows here before it returns its result.
 */
public final class MarginDirectEntrust {
	public static List<Hashtable<String, String>> selectedDataList;
	public static List<TableLayoutGroup.RowData> selectedRows;

	private MarginDirectEntrust() {
	}
}
