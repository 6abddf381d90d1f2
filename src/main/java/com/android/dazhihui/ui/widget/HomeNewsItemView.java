package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;

/**
 * A news section of the home page: a title row with the column name and "更多" (opening the
 * section's news list of the more url), over the rows of an adapter laid out one under another (the page itself
 * scrolls).
 */
public class HomeNewsItemView extends LinearLayout {
	public LookFace lookFace = LookFace.BLACK;

	private LinearLayout titleRow;
	private TextView nameView;
	private TextView moreView;
	private LinearLayout listLayout;
	private BaseAdapter adapter;
	private String moreUrl;
	private String name;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillList();
		}

		@Override
		public void onInvalidated() {
			fillList();
		}
	};

	public HomeNewsItemView(Context context) {
		this(context, null);
	}

	public HomeNewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		titleRow = new LinearLayout(context);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		titleRow.setPadding(pad, pad, pad, pad);
		nameView = new TextView(context);
		moreView = new TextView(context);
		moreView.setText("更多");
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(moreUrl)) {
					Intent intent = new Intent(getContext(), MoreNewsListScreen.class);
					intent.putExtra("url", moreUrl);
					intent.putExtra("name", name);
					getContext().startActivity(intent);
				}
			}
		});
		titleRow.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		titleRow.addView(moreView);
		addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(VERTICAL);
		addView(listLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setName(String name) {
		this.name = name;
		nameView.setText(name);
	}

	public void setMoreUrl(String url) {
		this.moreUrl = url;
		moreView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
	}

	public void setListAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillList();
	}

	/**
	 * Binds the adapter's rows, the rows already shown serving as its convert views: a look change
	 * recolours them in place, so it keeps them laid out even when it comes during a layout pass
	 * (the drawer's theme switch fires as its list lays out).
	 */
	private void fillList() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View shown = listLayout.getChildAt(i);
			View row = adapter.getView(i, shown, listLayout);
			if (row != shown) {
				if (shown != null) {
					listLayout.removeViewAt(i);
				}
				listLayout.addView(row, i);
			}
		}
		while (listLayout.getChildCount() > count) {
			listLayout.removeViewAt(count);
		}
	}

	/** 取全局风格并重设颜色 */
	public void applyLookFace() {
		LookFace theme = Dazhihui.Holder.getInstance().theme;
		lookFace = theme == null ? LookFace.BLACK : theme;
		refreshLookFace();
	}

	/** 按 lookFace 重设颜色 */
	public void refreshLookFace() {
		if (lookFace == LookFace.WHITE) {
			titleRow.setBackgroundColor(0xFFFFFFFF);
			nameView.setTextColor(0xFF333333);
			moreView.setTextColor(0xFF999999);
		} else {
			titleRow.setBackgroundColor(0xFF1C2026);
			nameView.setTextColor(0xFFCDD3DA);
			moreView.setTextColor(0xFF8C96A5);
		}
		fillList();
	}
}
