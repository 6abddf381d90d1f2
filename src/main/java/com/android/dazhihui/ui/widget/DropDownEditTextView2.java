/*
 * Combines an editable single-line box with a popup list of stored strings, where each row can
 * carry a delete button. The full value lives in realContent; the box shows either it or a masked
 * copy, and showContent writes the box while settingText tells the text watcher to ignore that
 * write. Typing flows through the watcher into realContent and the text-change listener; a list
 * click sets realContent and notifies the select listener. Deleting only reports the item, and the
 * caller updates the list through setData.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号输入框: 可输入, 也可从下拉列出的已存账号中选; 列表每项带删除按钮。
 * 打开隐藏标志时框里显示中间打星号的账号, getmRealContent() 给出完整账号。
 */
public class DropDownEditTextView2 extends LinearLayout {

	public interface ItemSelectListener {
		void onItemSelected(String item);
	}

	public interface ItemDeleteListener {
		void onItemDelete(String item);
	}

	public interface DismissListener {
		void onDismiss();
	}

	public interface TextChangeListener {
		void onTextChanged(CharSequence text);
	}

	public interface FocusListener {
		void onFocusChange(boolean hasFocus);
	}

	public interface TouchListener {
		void onTouch(MotionEvent event);
	}

	private final EditText editText;
	private List<String> dataList = new ArrayList<String>();
	private String realContent = "";
	private boolean hidePart;
	/**
	 * True only while showContent writes the box, so the watcher does not treat that write as user
	 * input.
	 */
	private boolean settingText;
	private ItemSelectListener selectListener;
	private ItemDeleteListener deleteListener;
	private DismissListener dismissListener;
	private TextChangeListener textListener;
	private PopupWindow popup;
	private boolean canDelItem = true;
	/** 下拉列表的适配器 */
	public final BaseAdapter mAdapter = new ItemAdapter();

	public DropDownEditTextView2(Context context) {
		this(context, null);
	}

	public DropDownEditTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setBackgroundDrawable(null);
		// 布局里的 android:hint 说明输入什么
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
		// Copies the hint from the layout attributes onto the inner box, since the attribute is
		// set on this container.
		editText.setHint(a.getText(0));
		a.recycle();
		addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView arrow = new TextView(context);
		arrow.setText("\u25BC");
		arrow.setPadding(12, 0, 12, 0);
		arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
		addView(arrow);
		editText.addTextChangedListener(new TextWatcher() {
			private boolean editingHidden;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Marks an edit that starts from the masked text: masking is on, the value is long
				// enough to be masked, and the box still shows the masked form.
				editingHidden = hidePart && !realContent.equals(getmHiddenContent())
						&& s.toString().equals(getmHiddenContent());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skips programmatic writes and the masked text itself, so showing the mask never
				// overwrites the real value.
				if (settingText || (hidePart && s.toString().equals(getmHiddenContent()))) {
					return;
				}
				if (editingHidden && s.toString().indexOf('*') >= 0) {
					// 改动了打星号的账号: 清空后重新输入; 整个换掉的账号照收
					realContent = "";
					showContent();
				} else {
					realContent = s.toString();
				}
				if (textListener != null) {
					// The listener receives the full value, not what the box shows.
					textListener.onTextChanged(realContent);
				}
			}
		});
	}

	public EditText getMEditText() {
		return editText;
	}

	/** 完整的账号 */
	public String getmRealContent() {
		return realContent;
	}

	/** 中间打星号的账号 */
	public String getmHiddenContent() {
		return mask(realContent);
	}

	private static String mask(String s) {
		// Masks the middle and keeps both ends: up to 4 characters stay as they are, 5 to 7 keep 2
		// at each end, and longer values keep 3; abcdef gives ab**ef, abcdefghij gives abc****hij.
		if (s.length() <= 4) {
			return s;
		}
		int keep = s.length() > 7 ? 3 : 2;
		StringBuilder sb = new StringBuilder(s.substring(0, keep));
		for (int i = keep; i < s.length() - keep; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(s.length() - keep)).toString();
	}

	/** 框里是否显示打星号的账号 */
	public void setHiddenPartContentFlag(boolean hide) {
		hidePart = hide;
		showContent();
	}

	public void clearContent() {
		realContent = "";
		showContent();
	}

	/** 设已存账号并选中 position; notify 为真时回调选中 */
	public void setData(List<String> data, int position, boolean notify) {
		// The list is kept by reference; an out-of-range position leaves the current value
		// untouched.
		dataList = data == null ? new ArrayList<String>() : data;
		mAdapter.notifyDataSetChanged();
		if (position >= 0 && position < dataList.size()) {
			select(dataList.get(position), notify);
		}
	}

	public List<String> getDataList() {
		return dataList;
	}

	/** 列表项能否删除 */
	public void setCanDelItem(boolean can) {
		canDelItem = can;
		// Redraws the rows so delete buttons appear or disappear.
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemChangeListener(ItemSelectListener l) {
		selectListener = l;
	}

	public void setOnListItemImageClickListener(ItemDeleteListener l) {
		deleteListener = l;
	}

	/** 下拉列表关闭时 */
	public void setMyOnItemClickedListener(DismissListener l) {
		dismissListener = l;
	}

	public void setAddTextChangedListener(TextChangeListener l) {
		textListener = l;
	}

	public void setMyOnFocusChangeListener(final FocusListener l) {
		// Replaces any focus listener already on the inner box.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				l.onFocusChange(hasFocus);
			}
		});
	}

	public void setMyOnTouchListener(final TouchListener l) {
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				l.onTouch(event);
				// Returning false lets the box keep handling the touch, so focus and cursor still
				// work.
				return false;
			}
		});
	}

	private void select(String item, boolean notify) {
		// A chosen item replaces the value, which is then shown masked or not.
		realContent = item;
		showContent();
		if (notify && selectListener != null) {
			selectListener.onItemSelected(item);
		}
	}

	private void showContent() {
		settingText = true;
		editText.setText(hidePart ? getmHiddenContent() : realContent);
		settingText = false;
	}

	private void showList() {
		if (dataList.isEmpty()) {
			return;
		}
		ListView list = new ListView(getContext());
		list.setBackgroundColor(0xFFFFFFFF);
		list.setAdapter(mAdapter);
		// A new popup is built each time, as wide as this view and focusable so it takes touches
		// until closed; the dismiss listener fires on every close, including item and delete
		// clicks.
		popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
		popup.showAsDropDown(this);
	}

	/** 下拉列表: 打开隐藏标志时账号打星号, 可删除时每项带删除按钮 */
	private final class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; each row is built fresh.
			final String item = dataList.get(position);
			LinearLayout line = new LinearLayout(getContext());
			TextView text = new TextView(getContext());
			text.setText(hidePart ? mask(item) : item);
			text.setPadding(16, 16, 16, 16);
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes first so it is gone before the select listener runs.
					popup.dismiss();
					select(item, true);
				}
			});
			line.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (canDelItem) {
				TextView delete = new TextView(getContext());
				delete.setText("\u2715");
				delete.setPadding(16, 16, 16, 16);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item stays in dataList; the delete listener has to remove it and
						// call setData to refresh the list.
						popup.dismiss();
						if (deleteListener != null) {
							deleteListener.onItemDelete(item);
						}
					}
				});
				line.addView(delete);
			}
			return line;
		}
	}
}
