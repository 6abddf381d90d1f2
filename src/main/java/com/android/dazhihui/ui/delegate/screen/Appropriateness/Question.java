/*
 * Holds one risk-assessment question with its options, which options are checked and any saved
 * answer. The number is the id as text, or an empty string for ids of zero or below.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

/**
 * 风险测评的一道题: 题号、题目、题型("1" 多选, 其余单选)、选项及已选
 */
public final class Question {
	/** 题号, 没有时为空串 */
	public final String number;
	public final String text;
	public final String type;
	public final int optionCount;
	public final String[] options;
	/** 每个选项是否选中 */
	public boolean[] checked;
	/** 已保存的答案(逗号分隔的选项号), 有答案的题不能再改 */
	public final String answer;

	public Question(int id, String text, String type, int optionCount, String[] options, boolean[] checked, String answer) {
		this.number = id > 0 ? String.valueOf(id) : "";
		this.text = text;
		this.type = type;
		this.optionCount = optionCount;
		this.options = options;
		this.checked = checked;
		this.answer = answer;
	}

	/**
	 * Only type "1" is multiple choice. Any other type, null included, counts as single choice.
	 */
	public final boolean isSingleChoice() {
		return !"1".equals(type);
	}
}
