/*
 * A scrollable table whose header row and data rows sit in one horizontal scroller, so a wide
 * table pans sideways as a whole while the rows also scroll vertically. Callers set the headers,
 * then push pages of RowData through refreshData. RowAdapter turns each row into cells that share
 * the width buildHeader worked out for the header cells. Scrolling to the end or pulling down at
 * the top sets the shared loading flag and calls the OnLoadingListener once; later calls wait
 * until finishLoading or resetPosition clears the flag. Row clicks toggle the mark in values[0]
 * when check mode is on, then reach the OnTableLayoutClickListener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易查询表格: 表头一行, 下面是数据行。
 * 数据按页填入 refreshData(rows, start); 滚到底且允许连续加载时回调 onLoadMore(已有行数),
 * 在顶端下拉时(允许下拉刷新)回调 onRefresh。加载结束由调用方 finishLoading()。
 * 勾选模式(setCanCheck)下第一列 values[0] 是勾选标记 "1"/"0"。
 */
public class TableLayoutGroup extends LinearLayout {

	/** 一行数据 */
	public static class RowData {
		/** 各列文字 */
		public String[] values;
		/** 各列颜色 */
		public int[] colors;
		/** 本行的证券代码 */
		public String code;
	}

	/** 行、表头点击 */
	public interface OnTableLayoutClickListener {
		void onRowClick(RowData row, int position);

		/** 长按一行 */
		default void onRowLongClick(RowData row) {
		}

		/** 点表头第 column 列(可点击的列) */
		default void onColumnClick(int column) {
		}

		/** 勾选模式下一行的勾选改变 */
		default void onRowSelected(RowData row) {
		}
	}

	/** 加载更多 / 下拉刷新 */
	public interface OnLoadingListener {
		/** 滚到底, position 是已有行数 */
		default void onLoadMore(int position) {
		}

		/** 在顶端下拉 */
		default void onRefresh() {
		}
	}

	/**
	 * Rows shown by the list, in order; the adapter and every click or check method index straight
	 * into it, so list positions and indexes here are the same.
	 */
	private final List<RowData> dataModel = new ArrayList<RowData>();
	private String[] headers = new String[0];
	/**
	 * Per-column click flags read by buildHeader; null, or an array shorter than headers, leaves
	 * the uncovered columns unclickable.
	 */
	private boolean[] columnClickable;
	private final LinearLayout headerRow;
	private final ListView listView;
	/** 列宽, 像素: 列多时各列保持能读的宽度, 表头和数据一起横向滚动 */
	private int columnWidth;
	/** 数据行高度, 像素; 0: 默认 40dp */
	private int rowHeight;
	/** 页面把无记录底图(norecord)设为背景时显示 */
	private final TextView emptyText;
	private final RowAdapter adapter = new RowAdapter();
	private OnTableLayoutClickListener clickListener;
	private OnLoadingListener loadingListener;
	/**
	 * loading is set before each onLoadMore or onRefresh call and blocks the next one until
	 * finishLoading or resetPosition clears it.
	 */
	private boolean continuousLoading, pullDownLoading, loading, canCheck, firstColumnColorDifferent;
	private int headerTextColor = Color.GRAY, stockNameColor = Color.BLACK, leftPadding;
	private float headerFontSize;
	/**
	 * Y of the last ACTION_DOWN that started with the list at its top, or -1 otherwise, so a pull
	 * only counts from the top.
	 */
	private float downY = -1;

	public TableLayoutGroup(Context context) {
		this(context, null);
	}

	public TableLayoutGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerFontSize = sp(14);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.setFillViewport(true);
		// Zero height with weight 1 lets the scroller take all the vertical space this layout
		// gets.
		addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(VERTICAL);
		// The body wraps its width, so the header cells set its width, which can exceed the screen
		// and is then panned by the scroller.
		scroller.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		headerRow = new LinearLayout(context);
		headerRow.setMinimumHeight(dp(30));
		body.addView(headerRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyText = cell("\u6682\u65e0\u8bb0\u5f55");
		emptyText.setTextColor(Color.WHITE);
		emptyText.setPadding(0, dp(24), 0, dp(24));
		emptyText.setVisibility(GONE);
		// Uses the screen width, not the body width, so the notice stays centred on screen even
		// when the columns make the body wider.
		body.addView(emptyText, new LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		listView.setAdapter(adapter);
		body.addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RowData row = dataModel.get(position);
				// Check mode flips "1"/"0" in the first value before the listeners run, so
				// onRowSelected and then onRowClick both see the new state.
				if (canCheck && row.values != null && row.values.length > 0) {
					row.values[0] = "1".equals(row.values[0]) ? "0" : "1";
					adapter.notifyDataSetChanged();
					if (clickListener != null) {
						clickListener.onRowSelected(row);
					}
				}
				if (clickListener != null) {
					clickListener.onRowClick(row, position);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickListener != null) {
					clickListener.onRowLongClick(dataModel.get(position));
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// first + visible >= total means the last row is on screen, e.g. first 30, visible
				// 10, total 40; total > 0 keeps an empty list from asking for more.
				if (continuousLoading && !loading && total > 0 && first + visible >= total
						&& loadingListener != null) {
					loading = true;
					// Passes the current row count, which a caller can hand back as start to
					// refreshData to append the next page.
					loadingListener.onLoadMore(dataModel.size());
				}
			}
		});
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!pullDownLoading || loadingListener == null) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A pull is only armed when the press starts with the list at its top.
					downY = atTop() ? event.getY() : -1;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a downward move of more than 80dp counts, e.g. 240px at density 3;
					// ACTION_MOVE is not tracked, only the start and end points.
					if (downY >= 0 && event.getY() - downY > dp(80) && !loading) {
						loading = true;
						loadingListener.onRefresh();
					}
					downY = -1;
				}
				// Returning false leaves the event to the ListView, so normal scrolling and clicks
				// still work.
				return false;
			}
		});
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row must be position 0 and not
		// shifted above the list's top edge.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	public void setHeaderColumn(String[] names) {
		headers = names == null ? new String[0] : names;
		buildHeader();
	}

	private void buildHeader() {
		// The header is rebuilt from scratch, so every setter that calls this takes effect at
		// once.
		headerRow.removeAllViews();
		headerRow.setPadding(leftPadding, 0, 0, 0);
		// Starts from an even share of the screen width after padding, e.g. (1080 - 0) / 4 = 270px
		// for four headers.
		columnWidth = headers.length == 0 ? 0 : (getResources().getDisplayMetrics().widthPixels - leftPadding) / headers.length;
		TextView probe = cell(null);
		probe.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
		for (String header : headers) {
			// Each header can only widen the shared width, to at least 80dp and at least its text
			// width plus 16dp; at density 3 a header measuring 300px gives 348px, which then
			// applies to every column.
			columnWidth = Math.max(columnWidth, Math.max(dp(80), (int) probe.getPaint().measureText(header == null ? "" : header) + dp(16)));
		}
		for (int i = 0; i < headers.length; i++) {
			TextView t = cell(headers[i]);
			t.setTextColor(headerTextColor);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
			final int column = i;
			// Columns past the end of columnClickable, or with a false flag, get no listener.
			if (columnClickable != null && i < columnClickable.length && columnClickable[i]) {
				t.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onColumnClick(column);
						}
					}
				});
			}
			// All header cells get the same width, and RowAdapter uses it too, so data cells line
			// up under their headers.
			headerRow.addView(t, new LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private TextView cell(String text) {
		TextView t = new TextView(getContext());
		t.setText(text == null ? "" : text);
		t.setGravity(Gravity.CENTER);
		t.setSingleLine(true);
		return t;
	}

	/** 第 start 行起换成 rows, start 之后原有的行丢掉 */
	public void refreshData(List<RowData> rows, int start) {
		// Example: with 50 rows, refreshData(page, 20) keeps rows 0 to 19 and appends the page; a
		// start of 0 or below replaces everything; a start past the end removes nothing and
		// appends at the end.
		if (start < 0) {
			start = 0;
		}
		while (dataModel.size() > start) {
			dataModel.remove(dataModel.size() - 1);
		}
		if (rows != null) {
			dataModel.addAll(rows);
		}
		adapter.notifyDataSetChanged();
	}

	public List<RowData> getDataModel() {
		// Returns the live list, not a copy; the adapter is not told of changes made through it.
		return dataModel;
	}

	public void clearData() {
		dataModel.clear();
		adapter.notifyDataSetChanged();
	}

	/** 一次加载结束, 可再回调加载 */
	public void finishLoading() {
		loading = false;
	}

	/** 回到第一行, 结束加载状态 */
	public void resetPosition() {
		// Clears the loading flag too, so a reload from the first row can trigger onLoadMore
		// again.
		loading = false;
		listView.setSelection(0);
	}

	public void setContinuousLoading(boolean continuous) {
		continuousLoading = continuous;
	}

	public void setPullDownLoading(boolean pullDown) {
		pullDownLoading = pullDown;
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		loadingListener = listener;
	}

	public void setOnTableLayoutClickListener(OnTableLayoutClickListener listener) {
		clickListener = listener;
	}

	/** 各列表头能否点击, 空为都不能 */
	public void setColumnClickable(boolean[] clickable) {
		columnClickable = clickable;
		buildHeader();
	}

	public void setHeaderDivideDrawable(Drawable d) {
		headerRow.setDividerDrawable(d);
		// A null drawable also turns the header dividers off.
		headerRow.setShowDividers(d == null ? SHOW_DIVIDER_NONE : SHOW_DIVIDER_MIDDLE);
	}

	public void setListDivideDrawable(Drawable d) {
		listView.setDivider(d);
	}

	public void setDrawHeaderSeparateLine(boolean draw) {
		// Shows or hides the header dividers without changing the drawable set by
		// setHeaderDivideDrawable.
		headerRow.setShowDividers(draw ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
	}

	public void setHeaderBackgroundColor(int color) {
		headerRow.setBackgroundColor(color);
	}

	public void setHeaderTextColor(int color) {
		headerTextColor = color;
		buildHeader();
	}

	/** 表头字号, 像素 */
	public void setHeaderFontSize(float px) {
		headerFontSize = px;
		buildHeader();
	}

	public void setHeaderHeight(int px) {
		headerRow.setMinimumHeight(px);
	}

	public void setLeftPadding(int px) {
		leftPadding = px;
		// Header and rows are both redrawn so they keep the same left padding and the columns stay
		// aligned.
		buildHeader();
		adapter.notifyDataSetChanged();
	}

	public void setRowHighLightBackgroudDrawable(Drawable d) {
		listView.setSelector(d);
	}

	/** 第一列(名称列)颜色, setFirstColumnColorDifferent(true) 时用 */
	public void setStockNameColor(int color) {
		stockNameColor = color;
		adapter.notifyDataSetChanged();
	}

	public void setFirstColumnColorDifferent(boolean different) {
		firstColumnColorDifferent = different;
		adapter.notifyDataSetChanged();
	}

	/** 数据行高度, 像素 */
	public void setContentRowHeight(int px) {
		rowHeight = px;
		adapter.notifyDataSetChanged();
	}

	public int getHeaderHeight() {
		return headerRow.getHeight();
	}

	/** 数据区已向上滚过的像素 */
	public int getScrllY() {
		View first = listView.getChildAt(0);
		// Estimates the offset as if every row had the first visible row's height, e.g. position
		// 5, height 120, top -30 gives 5 * 120 + 30 = 630.
		return first == null ? 0 : listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
	}

	/** 数据行高度, 像素 */
	public int getContentHeight() {
		// Also the height of every row built by RowAdapter.
		return rowHeight > 0 ? rowHeight : dp(40);
	}

	/** 勾选模式: 第一列是勾选标记 */
	public void setCanCheck(boolean check) {
		canCheck = check;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Writes "1" or "0" into the first value of every row that has one, whether or not check mode
	 * is on.
	 */
	public void setAllChecked(boolean checked) {
		for (int i = 0; i < dataModel.size(); i++) {
			RowData row = dataModel.get(i);
			if (row.values != null && row.values.length > 0) {
				row.values[0] = checked ? "1" : "0";
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 勾选的行; keys 与数据行一一对应时, 只取有键的行 */
	public List<RowData> getCheckedRows(List<String> keys) {
		List<RowData> rows = new ArrayList<RowData>();
		for (int i : getCheckedIndex()) {
			// With keys null every checked row is returned; otherwise only checked rows whose
			// index is below keys.size(), e.g. 3 keys and checked indexes 1 and 4 give only row 1.
			if (keys == null || i < keys.size()) {
				rows.add(dataModel.get(i));
			}
		}
		return rows;
	}

	/** 勾选行的下标 */
	public List<Integer> getCheckedIndex() {
		List<Integer> index = new ArrayList<Integer>();
		for (int i = 0; i < dataModel.size(); i++) {
			RowData row = dataModel.get(i);
			// A row counts as checked only when its first value equals "1".
			if (row.values != null && row.values.length > 0 && "1".equals(row.values[0])) {
				index.add(i);
			}
		}
		return index;
	}

	public void reverseChecked() {
		for (int i = 0; i < dataModel.size(); i++) {
			RowData row = dataModel.get(i);
			if (row.values != null && row.values.length > 0) {
				row.values[0] = "1".equals(row.values[0]) ? "0" : "1";
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		// Guards calls made before the constructor has created emptyText.
		if (emptyText != null) {
			// Only the norecord drawable shows the empty-data notice; any other resource hides it.
			emptyText.setVisibility(resid == R.drawable.norecord ? VISIBLE : GONE);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		if (emptyText != null) {
			// A colour background always hides the empty-data notice, including the one
			// changeLookFace sets.
			emptyText.setVisibility(GONE);
		}
	}

	public void changeLookFace(LookFace face) {
		// The WHITE look face gets a white background, any other face the dark colour.
		int bg = face == LookFace.WHITE ? Color.WHITE : Color.rgb(0x1D, 0x20, 0x26);
		setBackgroundColor(bg);
		// Rows are rebuilt so their cells pick up the current settings.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds each row view from dataModel with the current column width, padding, colour and check
	 * settings.
	 */
	private final class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataModel.size();
		}

		@Override
		public Object getItem(int position) {
			return dataModel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowData row = dataModel.get(position);
			LinearLayout line = new LinearLayout(getContext());
			// Row height comes from getContentHeight, so rowHeight 0 means 40dp.
			line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContentHeight()));
			line.setGravity(Gravity.CENTER_VERTICAL);
			// Same left padding as the header so the cells line up under their headers.
			line.setPadding(leftPadding, 0, 0, 0);
			// A row with null values renders as an empty line.
			int count = row.values == null ? 0 : row.values.length;
			for (int i = 0; i < count; i++) {
				String text = row.values[i];
				if (canCheck && i == 0) {
					// In check mode the first value is drawn as a ballot box, ticked for "1" and
					// empty for anything else.
					text = "1".equals(text) ? "\u2611" : "\u2610";
				}
				TextView t = cell(text);
				// A missing or short colour array falls back to black for the columns it does not
				// cover.
				int color = row.colors != null && i < row.colors.length ? row.colors[i] : Color.BLACK;
				// The name colour overrides the first column's colour, the check mark included in
				// check mode.
				if (i == 0 && firstColumnColorDifferent) {
					color = stockNameColor;
				}
				t.setTextColor(color);
				// Before any header is set columnWidth is 0, so the cells share the row width by
				// equal weights instead.
				line.addView(t, columnWidth > 0 ? new LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
						: new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			return line;
		}
	}

	private int dp(int v) {
		// Rounds to the nearest pixel, e.g. 80dp at density 2.75 is 220px.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private float sp(int v) {
		// Scaled by the user's font size setting as well as by density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}
}
