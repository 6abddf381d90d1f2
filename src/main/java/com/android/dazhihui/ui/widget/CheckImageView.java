package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A function icon with two marks: at the top right a check mark telling whether the function is
 * in the user's list, shown only where the user can check it, and at the top left a "新" mark for
 * new functions. As its callers use it, isAdded true means the function is not yet in the list and
 * a click adds it ("+"); false means it is in the list ("✓").
 */
public class CheckImageView extends FrameLayout {
	private final ImageView imageView;
	private final TextView checkView;
	private final TextView newView;
	private boolean canCheck = true;
	private boolean isAdded = false;
	private int checkVisibility = View.VISIBLE;

	public CheckImageView(Context context) {
		this(context, null);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		checkView = new TextView(context);
		checkView.setTextColor(0xFFFFFFFF);
		checkView.setGravity(Gravity.CENTER);
		addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		newView = new TextView(context);
		newView.setText("新");
		newView.setTextColor(0xFFFFFFFF);
		newView.setBackgroundColor(0xFFE5403A);
		newView.setVisibility(View.GONE);
		addView(newView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		updateCheck();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setCheckImageVisibility(int visibility) {
		checkVisibility = visibility;
		updateCheck();
	}

	public void setCanCheck(boolean canCheck) {
		this.canCheck = canCheck;
		updateCheck();
	}

	public boolean getCanCheck() {
		return canCheck;
	}

	public void setIsAdded(boolean added) {
		this.isAdded = added;
		updateCheck();
	}

	public boolean getIsAdded() {
		return isAdded;
	}

	public void showNewMark(boolean show) {
		newView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void updateCheck() {
		checkView.setText(isAdded ? "+" : "✓");
		checkView.setBackgroundColor(isAdded ? 0xFF999999 : 0xFF3E8EF7);
		checkView.setAlpha(canCheck ? 1f : 0.4f);
		checkView.setVisibility(canCheck ? checkVisibility : View.GONE);
	}
}
