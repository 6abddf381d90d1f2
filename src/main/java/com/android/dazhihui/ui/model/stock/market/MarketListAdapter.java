/*
 * Base adapter for one group of rows in the grouped market list, building each row as a horizontal
 * LinearLayout of equally weighted TextViews. getView asks the getTexts and getColor hooks for the
 * cell texts and value colour, then wires a click that reports labelIndex and the row position.
 * Subclasses change only these hooks and the kind of objects held in data.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情分组列表的一组行(MarketStockVo: 名称、最新、涨幅)。点一行经 callback 交给页面, 带上本组序号
 * labelIndex(由 MergeAdapter 按加入顺序给出)与行号。子类换行数据与各列文字。
 */
public class MarketListAdapter extends BaseAdapter {

	/** 点中一行 */
	public interface Callback {
		/**
		 * viewId is the id of the clicked row view; position is the row within this group, not
		 * within the whole list.
		 */
		void openStockDetail(int viewId, int labelIndex, int position);
	}

	protected final Context context;
	protected final Callback callback;
	protected List<?> data;
	/**
	 * Set by the owner so a click can tell which group it came from; it defaults to 0.
	 */
	public int labelIndex;
	protected LookFace lookFace = LookFace.BLACK;

	public MarketListAdapter(List<?> data, Context context, Callback callback) {
		// A null list becomes an empty one, so getCount and getView never touch null.
		this.data = data == null ? new ArrayList<Object>() : data;
		this.context = context;
		this.callback = callback;
	}

	/** 换上新的一组行并刷新 adapter */
	public void setData(List<?> list, BaseAdapter adapter) {
		// The given adapter is notified, not this one; pass the outer adapter when this group is
		// part of a merged list.
		data = list == null ? new ArrayList<Object>() : list;
		adapter.notifyDataSetChanged();
	}

	public void changeLookFace(LookFace lookFace) {
		this.lookFace = lookFace;
		// Redraws so the first column picks up the new text colour.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are replaced.
		return position;
	}

	/** 一行各列的文字 */
	protected String[] getTexts(int position) {
		MarketStockVo vo = (MarketStockVo) data.get(position);
		return new String[] { vo.getStockName() + "\n" + vo.getStockCode(), vo.getZx(), vo.getZf() };
	}

	/** 一行除名称外各列的颜色 */
	protected int getColor(int position) {
		return ((MarketStockVo) data.get(position)).getColor();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String[] texts = getTexts(position);
		// A recycled view is reused only when its cell count matches; a three-cell row cannot hold
		// four texts.
		LinearLayout row = convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == texts.length
				? (LinearLayout) convertView : null;
		if (row == null) {
			row = new LinearLayout(context);
			// Padding is in pixels.
			row.setPadding(16, 16, 16, 16);
			for (int i = 0; i < texts.length; i++) {
				TextView text = new TextView(context);
				text.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
				// Width 0 with weight 1 shares the row equally among all columns.
				row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		int color = getColor(position);
		for (int i = 0; i < texts.length; i++) {
			TextView text = (TextView) row.getChildAt(i);
			text.setText(texts[i]);
			// The name column follows the look face (black on WHITE, white otherwise); the other
			// columns share the row's value colour.
			text.setTextColor(i == 0 ? (lookFace == LookFace.WHITE ? Color.BLACK : Color.WHITE) : color);
		}
		// The listener is replaced on every bind so a recycled view reports its current position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.openStockDetail(v.getId(), labelIndex, position);
				}
			}
		});
		return row;
	}
}
