package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListView;


/**
 * The own-stock page list: group 0 own stocks, group 1 recently browsed ones. Swiping a stock row
 * to the left asks whether to delete it; the owner (itemClickListener) gives the question and
 * removes the stock. A row is named by its child position, with 0x80000000 set for own stocks.
 */
public class HomeListView extends ExpandableListView {

	public interface ItemClickListener {
		String getDeleteMessage(int index);

		void removeStock(int index);
	}

	public ItemClickListener itemClickListener;

	private final GestureDetector gestureDetector;

	public HomeListView(Context context) {
		this(context, null);
	}

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGroupIndicator(null);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || itemClickListener == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (dx < -getWidth() / 4f && Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) * 2) {
					long packed = getExpandableListPosition(pointToPosition((int) e1.getX(), (int) e1.getY()));
					if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD) {
						int group = getPackedPositionGroup(packed);
						int child = getPackedPositionChild(packed);
						confirmDelete(group == 0 ? (child | 0x80000000) : child);
						return true;
					}
				}
				return false;
			}
		});
	}

	private void confirmDelete(final int index) {
		if (!(getContext() instanceof android.support.v4.app.FragmentActivity)) {
			return;
		}
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle("提示信息");
		dialog.message = itemClickListener.getDeleteMessage(index);
		dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
			@Override
			public void onListener() {
				itemClickListener.removeStock(index);
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show((android.support.v4.app.FragmentActivity) getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
