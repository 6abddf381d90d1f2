/*
 * Joins single views and list adapters into one adapter, laying their rows end to end in the order
 * they were added. Each call maps a merged position to a piece by subtracting the row counts of
 * the pieces before it. Data changes inside child adapters are forwarded through one shared
 * observer.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 把若干单个视图(如分组标题)和若干列表适配器按加入顺序接成一个列表。加入的第 n 个 MarketListAdapter
 * 记下自己是第 n 组(labelIndex)。
 */
public class MergeAdapter extends BaseAdapter {
	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
	private int sectionCount;
	/**
	 * Registered on each added adapter, so a change inside any piece redraws the whole merged
	 * list.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(final View view) {
		pieces.add(new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The same view is returned every time, and convertView is ignored.
				return view;
			}
		});
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		// Only MarketListAdapter pieces are counted: after a title view, market A, a plain adapter
		// and market B, A gets 0 and B gets 1.
		if (adapter instanceof MarketListAdapter) {
			((MarketListAdapter) adapter).labelIndex = sectionCount++;
		}
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : pieces) {
			// With a one-row title followed by a three-row adapter, merged position 2 becomes
			// position 1 of that adapter.
			if (position < piece.getCount()) {
				return piece.getItem(position);
			}
			position -= piece.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 每个分片一种视图类型, 不同分片的视图不互相复用 */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, pieces.size());
	}

	@Override
	public int getItemViewType(int position) {
		for (int i = 0; i < pieces.size(); i++) {
			int count = pieces.get(i).getCount();
			if (position < count) {
				// The piece's index is used as the view type, so a recycled view only ever goes
				// back to the piece that made it.
				return i;
			}
			position -= count;
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				return piece.getView(position, convertView, parent);
			}
			position -= piece.getCount();
		}
		return null;
	}
}
