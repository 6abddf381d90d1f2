/*
 * Shows a single-line text box with a down-arrow that opens a popup list of string choices.
 * setData stores the choices and selects one, and choosing from the popup selects that entry,
 * always notifies the listener, and can hand focus to a second input. The box starts non-editable,
 * so a tap opens the list instead of the keyboard.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框: 文字框加下拉箭头, 点开列出 setData 给的选项, 选中后回调 onItemChange。
 */
public class DropDownEditTextView extends LinearLayout {

	/** 选项改变 */
	public interface DropDownListener {
		void onItemChange(String item, int position);
	}

	private final EditText editText;
	private final TextView arrow;
	private List<String> dataList = new ArrayList<String>();
	/**
	 * -1 means nothing is selected; any other value is an index into dataList.
	 */
	private int selected = -1;
	private boolean canDropDown = true;
	private DropDownListener listener;
	private EditText destEditText;

	public DropDownEditTextView(Context context) {
		this(context, null);
	}

	public DropDownEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setBackgroundDrawable(null);
		addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		arrow = new TextView(context);
		arrow.setText("\u25BC");
		arrow.setPadding(12, 0, 12, 0);
		addView(arrow);
		OnClickListener open = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		};
		arrow.setOnClickListener(open);
		editText.setOnClickListener(open);
		// Non-editable by default; setEditable(true) lets the user type, though typing does not
		// change selected.
		setEditable(false);
	}

	/** 设选项并选中 position; notify 为真时回调监听 */
	public void setData(List<String> data, int position, boolean notify) {
		// The caller's list is kept, not copied, so later changes to it show up in the next popup.
		dataList = data == null ? new ArrayList<String>() : data;
		select(position, notify);
	}

	public List<String> getDataList() {
		return dataList;
	}

	public int getSelectedItemPosition() {
		return selected;
	}

	/** 选中的文字, 没有选项时为框里的文字 */
	public String getCurrentItem() {
		// A selection that falls outside the current list falls back to whatever the box shows.
		if (selected >= 0 && selected < dataList.size()) {
			return dataList.get(selected);
		}
		return editText.getText().toString();
	}

	public void setEditable(boolean editable) {
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		editText.setCursorVisible(editable);
	}

	public void setCanDropDown(boolean can) {
		canDropDown = can;
		arrow.setVisibility(can ? VISIBLE : GONE);
	}

	/** 选中后把焦点交给这个输入框并清空它 */
	public void setDestET(EditText dest) {
		destEditText = dest;
	}

	public void setOnItemChangeListener(DropDownListener l) {
		listener = l;
	}

	private void select(int position, boolean notify) {
		// Invalid positions, including -1 or any position in an empty list, clear the box and the
		// selection without notifying.
		if (position < 0 || position >= dataList.size()) {
			selected = -1;
			editText.setText("");
			return;
		}
		selected = position;
		editText.setText(dataList.get(position));
		if (notify && listener != null) {
			listener.onItemChange(dataList.get(position), position);
		}
	}

	private void showList() {
		// This also blocks taps on the text box, since both the box and the arrow open the list
		// through here.
		if (!canDropDown || dataList.isEmpty()) {
			return;
		}
		final ListPopupWindow popup = new ListPopupWindow(getContext());
		popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, dataList));
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes first, then the selection notifies, then the destination field
				// is cleared and focused so the next input starts empty.
				popup.dismiss();
				select(position, true);
				if (destEditText != null) {
					destEditText.setText("");
					destEditText.requestFocus();
				}
			}
		});
		popup.show();
	}
}
