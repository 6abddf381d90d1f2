/*
 * Shows a text badge pinned to a corner or the centre of a target view. On the first show(),
 * attach lifts the target out of its parent, puts the target and then the badge into a new
 * FrameLayout, and puts that frame back at the target's old child index with the target's old
 * layout params. applyPosition then sets the badge's gravity and margins inside that frame.
 * Position and margin are only read in show(), so they must be set before it is called.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge over a corner of a target view. show() puts the target and the badge into one
 * frame where the target stood. Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right,
 * 5 centre.
 */
public class BadgeView extends TextView
{
  private View target;
  /**
   * Any value outside 1 to 5 also ends in the default case, which is top right.
   */
  private int badgePosition = 2;
  private int badgeMargin;
  public boolean shown;

  public BadgeView(Context context)
  {
    this(context, (AttributeSet)null);
  }

  public BadgeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setGravity(Gravity.CENTER);
    setTextColor(0xFFFFFFFF);
    // The badge stays hidden until show() makes it visible.
    setVisibility(View.GONE);
  }

  public BadgeView(Context context, View target)
  {
    this(context, (AttributeSet)null);
    this.target = target;
  }

  public final void setBadgePosition(int position)
  {
    this.badgePosition = position;
  }

  public final void setBadgeMargin(int margin)
  {
    this.badgeMargin = margin;
  }

  public final void show()
  {
    // After the first wrap the badge's parent is the frame, so later calls skip attach and only
    // reposition. If the target has no parent, attach returns without adding the badge.
    if (this.target != null && getParent() == null)
      attach();
    applyPosition();
    setVisibility(View.VISIBLE);
    this.shown = true;
  }

  private void attach()
  {
    ViewGroup parent = (ViewGroup)this.target.getParent();
    if (parent == null)
      return;
    int index = parent.indexOfChild(this.target);
    // Taken before removeView so the new frame gets the target's old place and size in the parent.
    ViewGroup.LayoutParams params = this.target.getLayoutParams();
    parent.removeView(this.target);
    FrameLayout frame = new FrameLayout(getContext());
    // The target fills the frame. The badge is added second and wraps its text, so it is drawn on
    // top of the target.
    frame.addView(this.target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    parent.addView(frame, index, params);
  }

  private void applyPosition()
  {
    // Without FrameLayout params the badge is not inside a wrapping frame, for example when there
    // is no target or the target has no parent, so gravity would have no meaning.
    if (!(getLayoutParams() instanceof FrameLayout.LayoutParams))
      return;
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
    switch (this.badgePosition)
    {
    case 1:
      params.gravity = Gravity.LEFT | Gravity.TOP;
      break;
    case 3:
      params.gravity = Gravity.LEFT | Gravity.BOTTOM;
      break;
    case 4:
      params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
      break;
    case 5:
      params.gravity = Gravity.CENTER;
      break;
    default:
      params.gravity = Gravity.RIGHT | Gravity.TOP;
      break;
    }
    // The same margin is used on all four sides, so the badge is inset from whichever corner it
    // uses.
    params.setMargins(this.badgeMargin, this.badgeMargin, this.badgeMargin, this.badgeMargin);
    setLayoutParams(params);
  }
}
