package com.android.dazhihui.ui.widget.dragexpandgrid.listener;

/**
 * Reports what the user did to the cells of a CustomGroup. Indexes are list positions; the index
 * equal to the list size is the trailing "more" cell.
 */
public interface DragReorderListener {
	/** 拖出宫格外删除 */
	void onItemRemoved(int index);

	/** 拖动到另一位置 */
	void onItemMoved(int fromPosition, int toPosition);

	void onItemClick(int index);
}
