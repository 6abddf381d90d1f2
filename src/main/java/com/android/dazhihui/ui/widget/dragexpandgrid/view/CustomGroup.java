/*
 * Builds a grid of function cells, four to a row, from the list given to setList, plus a trailing
 * "更多" cell whose index equals the list size. cells keeps the cell views in list order, so a list
 * index finds its view. A long press on a function cell stores its index in dragIndex; from then
 * on dispatchTouchEvent keeps the gesture. On release, drop reports a removal, a move or nothing,
 * and rebuilds from the list the listener may have changed.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.ui.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's function grid: four cells a row, an icon over a name for each function and a
 * last "更多" cell. A tap reports onItemClick; a long press picks a cell up, dropping it on another
 * cell moves it there (onItemMoved), dropping it outside the grid removes it (onItemRemoved).
 */
public class CustomGroup extends LinearLayout {
	private static final int COLUMNS = 4;

	/**
	 * Holds the look face used by applyStyle; DragGridStyle.apply calls back into this group.
	 */
	public final DragGridStyle gridStyle = new DragGridStyle(this);

	/**
	 * The same list object passed to setList, so edits the listener makes to it show on the next
	 * build.
	 */
	private List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
	private final List<View> cells = new ArrayList<View>();
	private DragReorderListener listener;
	/**
	 * Index of the cell being held, or -1 when no drag is in progress.
	 */
	private int dragIndex = -1;

	public CustomGroup(Context context) {
		this(context, null);
	}

	public CustomGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Follows the app theme when one is set, otherwise keeps the style's default.
		if (Dazhihui.Holder.getInstance().theme != null) {
			gridStyle.lookFace = Dazhihui.Holder.getInstance().theme;
		}
	}

	public void setDragReorderListener(DragReorderListener listener) {
		this.listener = listener;
	}

	public void setList(List<FunctionItemInfo> list) {
		items = list == null ? new ArrayList<FunctionItemInfo>() : list;
		build();
	}

	private void build() {
		removeAllViews();
		cells.clear();
		LinearLayout row = null;
		// One extra cell for "更多", e.g. 6 items give 7 cells: a row of four and a row of three.
		int total = items.size() + 1;
		for (int i = 0; i < total; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			View cell = createCell(i);
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			// Only real cells go into cells, so cells.get(i) is the cell for list index i and the
			// "更多" cell sits at items.size().
			cells.add(cell);
		}
		// Fill the last row so the cells keep their width.
		while (row != null && row.getChildCount() < COLUMNS) {
			// Fillers carry weight 1 like the cells, e.g. one filler after three cells, so a short
			// last row keeps quarter-width cells.
			row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
		}
		// New cells start with default colours, so the style is reapplied after every rebuild.
		applyStyle();
	}

	private View createCell(final int index) {
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		LinearLayout cell = new LinearLayout(getContext());
		cell.setOrientation(VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, pad, 0, pad);
		ImageView icon = new ImageView(getContext());
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		// Placeholder icon, shown until the image URL loads, or kept when the item has none.
		icon.setImageResource(R.drawable.icon);
		cell.addView(icon, new LayoutParams(size, size));
		TextView name = new TextView(getContext());
		name.setGravity(Gravity.CENTER);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (index < items.size()) {
			FunctionItemInfo item = items.get(index);
			name.setText(item.getFunname());
			if (!TextUtils.isEmpty(item.getImgurl())) {
				ImageLoader.getInstance(getContext()).displayImage(item.getImgurl(), icon);
			}
			// Only function cells can be picked up; the "更多" cell has no long press.
			cell.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					dragIndex = index;
					// Half transparency marks the held cell until the finger lifts.
					v.setAlpha(0.5f);
					return true;
				}
			});
		} else {
			name.setText("更多");
		}
		// Taps on the "更多" cell also reach the listener, with index items.size().
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(index);
				}
			}
		});
		return cell;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (dragIndex >= 0) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// dragIndex is cleared before drop so the rebuilt grid starts with no drag.
				int from = dragIndex;
				dragIndex = -1;
				cells.get(from).setAlpha(1f);
				// The held cell never sees this up: cancel its press.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// Dispatching a copy as ACTION_CANCEL clears the pressed state of the child that
				// got the down, so no click fires from it.
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// A cancelled gesture ends the drag without removing or moving anything.
				if (action == MotionEvent.ACTION_UP) {
					drop(from, (int) event.getX(), (int) event.getY());
				}
			}
			// While a cell is held, the gesture belongs to the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Every event during a drag is consumed here and never reaches the cells.
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	private void drop(int from, int x, int y) {
		// x and y are relative to this group; a release past any edge counts as dragging the item
		// out.
		if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
			if (listener != null) {
				listener.onItemRemoved(from);
			}
			build();
			return;
		}
		Rect rect = new Rect();
		int[] self = new int[2];
		// Cell positions are read in window coordinates and shifted by this group's own position
		// so they compare with the touch point.
		getLocationInWindow(self);
		// Only function cells are tested, so a drop on "更多" or on an empty filler does nothing and
		// leaves the grid as it is.
		for (int i = 0; i < items.size(); i++) {
			View cell = cells.get(i);
			int[] loc = new int[2];
			cell.getLocationInWindow(loc);
			rect.set(loc[0] - self[0], loc[1] - self[1], loc[0] - self[0] + cell.getWidth(), loc[1] - self[1] + cell.getHeight());
			if (rect.contains(x, y)) {
				// Dropping a cell on itself only rebuilds, without a move callback.
				if (i != from && listener != null) {
					listener.onItemMoved(from, i);
				}
				build();
				return;
			}
		}
	}

	/** 按 gridStyle 重设颜色 */
	void applyStyle() {
		setBackgroundColor(gridStyle.getBackgroundColor());
		// The name TextView is the second child of each cell, after the icon.
		for (View cell : cells) {
			((TextView) ((LinearLayout) cell).getChildAt(1)).setTextColor(gridStyle.getTextColor());
		}
	}
}
