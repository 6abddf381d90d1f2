/*
 * Builds a dialog fragment entirely in code: a title, one scrollable content area, optional
 * subclass rows, then up to three text buttons. Fields and setters are read by onCreateView, which
 * takes content from createView, else contentView, else contentList, else the message text. Every
 * button click passes through onButtonClick, which records a positive click, runs the listener,
 * and closes the dialog unless keepOpen was called during that listener. Subclasses hook in
 * through createView/bindViews, addExtraViews and onButtonClick, and reuse the static dp helper.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 提示对话框: 标题、文字(或自定义视图、两列列表)和最多三个按钮。
 * 按钮点击先回调监听, 监听里调用 keepOpen() 时对话框不关闭。
 */
public class ConfirmDialog2 extends DialogFragment {

	/** 按钮点击回调 */
	public interface ConfirmListener {
		void onListener();
	}

	/** 标题 */
	public String title;
	/** 文字内容 */
	public String message;
	/** 带格式的文字内容, 不为空时代替 message */
	public CharSequence spannableMessage;
	/** 自定义内容视图, 不为空时代替文字 */
	public View contentView;
	/** 颜色, 0 为默认 */
	public int titleColor, messageColor, buttonColor;
	/** 2: 按钮竖排 */
	public int buttonStyle;
	/** 返回键取消时的回调 */
	public ConfirmListener cancelListener;
	/** 关闭时的回调 */
	public ConfirmListener dismissListener;

	private String positiveText, negativeText, neutralText;
	private ConfirmListener positiveListener, negativeListener, neutralListener;
	private int positiveTextColor;
	private List<String[]> contentList;
	/**
	 * Set by keepOpen() inside a listener and read right after it in onButtonClick, which clears
	 * it before and after each click.
	 */
	private boolean keepOpen;
	private boolean confirmed;
	/**
	 * These refer to the views of the latest onCreateView and are null before the first one;
	 * setters use them to update a dialog that is already showing.
	 */
	private TextView titleView, positiveButton;

	public ConfirmDialog2() {
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(isEmpty(title) ? View.GONE : View.VISIBLE);
		}
	}

	public void setTitleColor(int color) {
		titleColor = color;
		if (titleView != null) {
			titleView.setTextColor(color);
		}
	}

	public void setPositiveButton(String text, ConfirmListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(String text, ConfirmListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	public void setNeutralButton(String text, ConfirmListener listener) {
		neutralText = text;
		neutralListener = listener;
	}

	/** 改变确定按钮的文字(如倒计时) */
	public void setPositiveText(String text) {
		// The text is stored so a later view rebuild shows it too; the live button is only updated
		// if it was built.
		positiveText = text;
		if (positiveButton != null) {
			positiveButton.setText(text);
		}
	}

	public void setPositiveTextColor(int color) {
		positiveTextColor = color;
		if (positiveButton != null) {
			positiveButton.setTextColor(color);
		}
	}

	/** 两列内容: 每项 {名称, 值} */
	public void setContentList(List<String[]> list) {
		contentList = list;
	}

	/** 在按钮回调中调用, 本次点击后对话框保持打开 */
	public void keepOpen() {
		keepOpen = true;
	}

	/** 是否点过确定按钮 */
	public boolean isConfirmed() {
		return confirmed;
	}

	public void show(Activity activity) {
		// Skips a second show while the fragment is already added, and any show on a finishing
		// activity.
		if (activity == null || activity.isFinishing() || isAdded()) {
			return;
		}
		try {
			show(activity.getFragmentManager(), getClass().getSimpleName());
		} catch (IllegalStateException e) {
			// 宿主已保存状态时不能再显示
		}
	}

	@Override
	public void dismiss() {
		// Does nothing before the fragment is attached; dismissAllowingStateLoss avoids the
		// exception a plain dismiss throws once the host state is saved.
		if (getFragmentManager() != null) {
			super.dismissAllowingStateLoss();
		}
	}

	/** 子类可以给出自己的内容视图, 为空时用 contentView/列表/文字 */
	protected View createView(LayoutInflater inflater) {
		return null;
	}

	/** createView 给出的视图建好后调用 */
	public void bindViews(View v) {
	}

	/** 子类在内容下面加自己的视图(如协议勾选) */
	protected void addExtraViews(LinearLayout root) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The window's own title bar is removed because titleView plays that role.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context c = getActivity();
		int pad = dp(c, 16);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		titleView = new TextView(c);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, pad / 2);
		titleView.setTextColor(titleColor != 0 ? titleColor : Color.BLACK);
		// Called here, after titleView exists, so the stored title and its hide-when-empty rule
		// are applied to the new view.
		setTitle(title);
		root.addView(titleView);

		View content = createView(inflater);
		if (content != null) {
			bindViews(content);
		} else if (contentView != null) {
			// A view can have only one parent, so contentView is detached from a previous dialog
			// view before it is reused.
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			content = contentView;
		} else if (contentList != null) {
			LinearLayout list = new LinearLayout(c);
			list.setOrientation(LinearLayout.VERTICAL);
			list.setPadding(pad, 0, pad, 0);
			for (int i = 0; i < contentList.size(); i++) {
				String[] row = contentList.get(i);
				LinearLayout line = new LinearLayout(c);
				// Each cell gets weight 1, so cells of a row share its width evenly: a row
				// {"Name","Value"} splits into halves, a three-item row into thirds.
				for (int j = 0; j < row.length; j++) {
					TextView cell = new TextView(c);
					cell.setText(row[j]);
					cell.setTextColor(Color.DKGRAY);
					cell.setPadding(0, pad / 4, pad / 2, pad / 4);
					line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
				list.addView(line);
			}
			content = list;
		} else {
			TextView text = new TextView(c);
			text.setText(spannableMessage != null ? spannableMessage : (message == null ? "" : message));
			text.setTextSize(15);
			text.setTextColor(messageColor != 0 ? messageColor : Color.DKGRAY);
			text.setPadding(pad, pad / 2, pad, pad);
			content = text;
		}
		ScrollView scroll = new ScrollView(c);
		scroll.addView(content);
		// Height 0 with weight 1 gives the scroll area only the space left after the title, extra
		// views and buttons, so long content scrolls instead of pushing the buttons off screen.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addExtraViews(root);

		LinearLayout buttons = new LinearLayout(c);
		buttons.setOrientation(buttonStyle == 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		addButton(buttons, negativeText, negativeListener, 0);
		addButton(buttons, neutralText, neutralListener, 1);
		positiveButton = addButton(buttons, positiveText, positiveListener, 2);
		// positiveTextColor overrides both buttonColor and the default blue for the positive
		// button.
		if (positiveButton != null && positiveTextColor != 0) {
			positiveButton.setTextColor(positiveTextColor);
		}
		root.addView(buttons);
		return root;
	}

	/** which: 0 取消, 1 中间, 2 确定 */
	private TextView addButton(LinearLayout parent, String text, final ConfirmListener listener, final int which) {
		// No text means no button; the null return leaves positiveButton null, so later setters
		// only store values.
		if (text == null) {
			return null;
		}
		Context c = parent.getContext();
		TextView button = new TextView(c);
		button.setText(text);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(buttonColor != 0 ? buttonColor : (which == 2 ? Color.rgb(0x49, 0x92, 0xF7) : Color.GRAY));
		int pad = dp(c, 12);
		button.setPadding(pad, pad, pad, pad);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(which, listener);
			}
		});
		LinearLayout.LayoutParams lp = parent.getOrientation() == LinearLayout.HORIZONTAL
				? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(button, lp);
		return button;
	}

	/** 按钮点击: 先回调, 没有 keepOpen() 就关闭 */
	protected void onButtonClick(int which, ConfirmListener listener) {
		// Cleared first so a keepOpen call made outside a click does not keep the dialog open.
		keepOpen = false;
		if (which == 2) {
			// Set before the listener runs, so the listener and later callers of isConfirmed see
			// the positive click.
			confirmed = true;
		}
		if (listener != null) {
			listener.onListener();
		}
		if (!keepOpen) {
			dismiss();
		}
		keepOpen = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onListener();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onListener();
		}
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	static int dp(Context c, int v) {
		// Rounds to the nearest pixel: 16 at density 2.75 gives 44 + 0.5, truncated to 44; 15 at
		// density 1.5 gives 22.5 + 0.5 = 23.
		return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
	}
}
