package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A trade screen showing one page under a header. The extras give the function number
 * ("id_Mark", as category), the title ("name_Mark") and which page of the subclass to show
 * ("mark_type", 1 when absent).
 */
public abstract class TradeBaseFragmentActivity extends DelegateBaseActivity
  implements DzhHeader.TitleListener, DzhHeader.ChildClickListener
{
  protected Bundle extras;
  /** Arguments handed to the page; subclasses fill them in createFragment. */
  protected Bundle arguments = new Bundle();
  protected int category;
  protected String title = "";
  protected DzhHeader header;

  @Override
  protected void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    this.extras = getIntent().getExtras();
    if (this.extras == null)
      this.extras = new Bundle();
    this.category = this.extras.getInt("id_Mark", 0);
    String name = this.extras.getString("name_Mark");
    this.title = name == null ? "" : name;
    readExtras(this.extras);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    this.header = new DzhHeader(this);
    root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    FrameLayout content = new FrameLayout(this);
    content.setId(R.id.flContent);
    root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    setContentView(root);
    this.header.setListeners(this, this);
    if (savedInstanceState == null)
    {
      BaseFragment fragment = createFragment(this.extras.getInt("mark_type", 1));
      if (fragment != null)
        getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragment).commit();
    }
  }

  /** Reads what the subclass needs from the extras before the page is made. */
  public void readExtras(Bundle extras)
  {
  }

  /** The page of the given type, or null for none. */
  public abstract BaseFragment createFragment(int page);

  @Override
  public void createTitleObj(Context context, DzhHeader.TitleObject titleObject)
  {
    titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
    titleObject.title = this.title;
    titleObject.listener = this;
  }

  @Override
  public void getTitle(DzhHeader header)
  {
    this.header = header;
  }

  @Override
  public boolean OnChildClick(View view)
  {
    // Tag 0 is the header's back button.
    if (view.getTag() instanceof Integer && ((Integer)view.getTag()).intValue() == 0)
    {
      finish();
      return true;
    }
    return false;
  }
}
