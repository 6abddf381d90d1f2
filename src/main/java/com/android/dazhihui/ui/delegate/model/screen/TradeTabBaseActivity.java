/*
 * Hosts up to five tabbed trade screens in a ViewPager. Around them sit a header, a radio-button
 * tab strip, a red-dot button per tab, an optional sliding underline and an optional bottom audio
 * bar. Subclasses supply the tab names through a string-array id and the pages through
 * addFragments; init finds the views, builds the tabs and the pager, then selects the first shown
 * tab. Tab clicks, gotoTab and page swipes all lead to setTabSelected and setUnderlineParams,
 * which share mCurrentPosition and tabActualCount. The header's right button and title style are
 * chosen from the current tab's name, the current fragment's type and the broker id.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrust;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrustXC;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.ConfirmAccountListener;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.AccountCheckedListener;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;
import com.pelnotra.ui.widget.FMPlayBottomLayout;

import java.util.ArrayList;

public abstract class TradeTabBaseActivity extends DelegateBaseActivity
  implements DzhHeader.TitleListener, DzhHeader.ChildClickListener
{
  protected static final String LOG_TAG = "TradeTabBaseActivity";
  private static final int MAX_TAB_COUNT = 5;
  private Button Button1;
  private Button Button2;
  private Button Button3;
  private Button Button4;
  private Button Button5;
  private Button[] Buttons;
  private DzhHeader dzhHeader;
  private FMPlayBottomLayout fm_play_layout;
  private FragmentPagerAdapter fragmentAdapter;
  private ArrayList<Fragment> fragments;
  /**
   * Null until remind() runs for the convertible bond tab, so onPageSelected checks it before
   * hiding the badge.
   */
  private BadgeView mBadgeView;
  private FrameLayout mContentView;
  private int mCurrentPosition;
  /**
   * Number of tabs actually shown: the tab-name count, capped at five. It is also the divisor for
   * underline offsets.
   */
  private int tabActualCount;
  private RadioButton tabButton1;
  private RadioButton tabButton2;
  private RadioButton tabButton3;
  private RadioButton tabButton4;
  private RadioButton tabButton5;
  private RadioButton[] tabButtons;
  private String[] tabNames;
  private LinearLayout underlineLayout;
  private View underlineViews;
  private ViewPager viewPager;
  /**
   * Set by setIsShowUnderline; while false, setUnderlineParams does nothing.
   */
  private boolean showUnderline = false;

  protected void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    findViews();
    // The tab is selected only if initViews succeeded, which needs the fragment count to match the
    // tab count.
    if (initViews()) {
      setTabSelected(getFirstShowPosition());
      this.viewPager.setCurrentItem(getFirstShowPosition());
      setUnderlineParams(this.mCurrentPosition);
    }
  }

  /**
   * Inflates the fixed layout through the int overload of setContentView, since the View overload
   * below only fills flContent. It then gathers five tab buttons and five red-dot buttons into
   * parallel arrays indexed by tab position.
   */
  public void findViews()
  {
    setContentView(R.layout.trade_tab_base);
    this.dzhHeader = ((DzhHeader)findViewById(R.id.tradeTabBase_Header));
    this.dzhHeader.setListeners(this, this);
    this.mContentView = ((FrameLayout)findViewById(R.id.flContent));
    this.tabButton1 = ((RadioButton)findViewById(R.id.tradeTabBase_Tab1));
    this.tabButton2 = ((RadioButton)findViewById(R.id.tradeTabBase_Tab2));
    this.tabButton3 = ((RadioButton)findViewById(R.id.tradeTabBase_Tab3));
    this.tabButton4 = ((RadioButton)findViewById(R.id.tradeTabBase_Tab4));
    this.tabButton5 = ((RadioButton)findViewById(R.id.tradeTabBase_Tab5));
    this.Button1 = ((Button)findViewById(R.id.RedDot_button1));
    this.Button2 = ((Button)findViewById(R.id.RedDot_button2));
    this.Button3 = ((Button)findViewById(R.id.RedDot_button3));
    this.Button4 = ((Button)findViewById(R.id.RedDot_button4));
    this.Button5 = ((Button)findViewById(R.id.RedDot_button5));
    this.tabButtons = new RadioButton[] { this.tabButton1, this.tabButton2, this.tabButton3, this.tabButton4, this.tabButton5 };
    this.Buttons = new Button[] { this.Button1, this.Button2, this.Button3, this.Button4, this.Button5 };
    this.viewPager = ((ViewPager)findViewById(R.id.tradeTabBase_ViewPage));
    this.fm_play_layout = ((FMPlayBottomLayout)findViewById(R.id.fm_play_layout));
    this.underlineLayout = ((LinearLayout)findViewById(R.id.indicatorLayout));
    this.underlineViews = findViewById(R.id.indicatorView);
  }

  private boolean initViews() {
    boolean res = false;
    TabClickListener listener = new TabClickListener();
    this.tabActualCount = getTabNames().length;
    // Example: seven names give five tabs; names past the fifth are ignored and their buttons keep
    // their layout state.
    this.tabActualCount = (this.tabActualCount <= 5 ? this.tabActualCount : 5);
    for (int i = 0; i < this.tabActualCount; i++) {
      this.tabButtons[i].setVisibility(View.VISIBLE);
      this.tabButtons[i].setText(getTabNames()[i]);
      this.tabButtons[i].setOnClickListener(listener);
      // Red dots start hidden; remind() later attaches a badge to one of them.
      this.Buttons[i].setVisibility(View.INVISIBLE);
    }
    this.fragments = new ArrayList();
    addFragments(this.fragments);
    // addFragments must add exactly one fragment per shown tab (five when seven names are given);
    // otherwise an error is logged and init skips tab selection.
    if ((this.fragments == null) || (this.fragments.isEmpty()) || (this.fragments.size() != this.tabActualCount)) {
      Functions.logError();
      return res;
    }
    for (int index = 0; index < this.tabActualCount; index++) {
      // The convertible bond tab is found by comparing each tab name with its menu string.
      if (!getTabNames()[index].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG)))
        continue;
      if ((this.fragments.get(index) instanceof ConBondEntrustOneKey)) {
        final int tabIndex = index;
        ((ConBondEntrustOneKey)this.fragments.get(index)).entrustListener = new ConBondEntrustOneKey.EntrustListener()
        {
          public final void onEntrustChanged() {
            // When that fragment reports a change, a badge is attached to the same tab's red-dot
            // button.
            TradeTabBaseActivity.this.remind(TradeTabBaseActivity.this.Buttons[tabIndex]);
          }
        };
      }
      // only the first convertible bond tab is handled
      break;
    }

    this.fragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
    {
      public final Fragment getItem(int position) {
        Fragment res = null;
        // Out-of-range positions return null instead of throwing.
        if ((position >= 0) && (position < TradeTabBaseActivity.this.fragments.size())) {
          res = (Fragment)TradeTabBaseActivity.this.fragments.get(position);
        }
        return res;
      }

      public final int getCount() {
        return TradeTabBaseActivity.this.fragments.size();
      }
    };
    this.viewPager.setAdapter(this.fragmentAdapter);
    // A limit equal to the page count keeps every fragment attached, so switching tabs does not
    // recreate them.
    this.viewPager.setOffscreenPageLimit(this.fragments.size());
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public final void onPageScrolled(int arg0, float arg1, int arg2)
      {
      }

      public final void onPageSelected(int position) {
        // Visiting the convertible bond tab while its badge is shown hides the badge, clears its
        // shown flag and stores "0" for the reminder key under the current user key.
        if ((TradeTabBaseActivity.this.mBadgeView != null) && (TradeTabBaseActivity.this.mBadgeView.isShown()) && (TradeTabBaseActivity.this.getTabNames()[position].equals(TradeTabBaseActivity.this.getResources().getString(R.string.ConvertibleBondMenu_KZZSG)))) {
            BadgeView badgeView = TradeTabBaseActivity.this.mBadgeView;
            badgeView.setVisibility(View.GONE);
            badgeView.shown = false;
            TradeHelper.saveFlag(TradeHelper.userKey + "", TradeConstants.CON_BOND_REMIND_KEY, "0");
          }
        TradeTabBaseActivity.this.setTabSelected(position);
        TradeTabBaseActivity.this.setUnderlineParams(TradeTabBaseActivity.this.mCurrentPosition);

        // Header listeners are rebound to this activity on every page change.
        TradeTabBaseActivity.this.dzhHeader.setListeners(TradeTabBaseActivity.this, TradeTabBaseActivity.this);
        Fragment fragment = TradeTabBaseActivity.this.fragmentAdapter.getItem(position);
        // TradeTabViewBaseFragment pages are left out because they react to setUserVisibleHint
        // themselves; other TradeTableBaseFragment pages are told to show.
        if ((fragment != null) && ((fragment instanceof TradeTableBaseFragment)) && (!(fragment instanceof TradeTabViewBaseFragment)))
          ((TradeTableBaseFragment)fragment).show();
      }

      public final void onPageScrollStateChanged(int arg0)
      {
      }
    });
    return true;
  }

  /**
   * Replaces whatever flContent holds with the given view at full width and wrapped height (-1 and
   * -2 are MATCH_PARENT and WRAP_CONTENT); a null view is ignored.
   */
  public void setContentView(View view) {
    if (view != null) {
      this.mContentView.setVisibility(View.VISIBLE);
      this.mContentView.removeAllViews();
      this.mContentView.addView(view, new ViewGroup.LayoutParams(-1, -2));
    }
  }

  public void setIsShowFMBottom(boolean isShow) {
    if (isShow)
      this.fm_play_layout.setVisibility(View.VISIBLE);
    else
      this.fm_play_layout.setVisibility(View.GONE);
  }

  public FMPlayBottomLayout getFm_play_layout() {
    return this.fm_play_layout;
  }

  public void setIsShowUnderline(boolean isShow) {
    this.showUnderline = isShow;
    if (isShow) {
      // 0 is View.VISIBLE.
      if (this.underlineLayout.getVisibility() != 0)
        this.underlineLayout.setVisibility(View.VISIBLE);
      // The weight sum equals the tab count, so one weight unit spans one tab's width.
      this.underlineLayout.setWeightSum(this.tabActualCount);
      setUnderlineParams(getFirstShowPosition());
    } else {
      this.underlineLayout.setVisibility(View.GONE);
    }
  }

  public void setUnderlineParams(int position) {
    if (this.showUnderline) {
      // The offset is the tab's share of the screen width: on a 1080-pixel screen with three tabs,
      // position 2 gives 1080*2/3 = 720. Multiplying before dividing keeps integer precision.
      // tabActualCount must already be set, because it is the divisor.
      int width = Dazhihui.Holder.getInstance().screenWidth * position / this.tabActualCount;
      // Start and end are the same, so the indicator jumps to the offset; fillAfter keeps it there
      // once the 300 ms animation ends.
      TranslateAnimation animation = new TranslateAnimation(width, width, 0.0F, 0.0F);
      animation.setDuration(300L);
      animation.setFillAfter(true);
      this.underlineViews.startAnimation(animation);
    }
  }

  public void gotoTab(int position) {
    // Out-of-range positions are ignored without effect.
    if ((position < 0) || (position >= this.tabActualCount))
      return;
    setTabSelected(position);
    setUnderlineParams(position);
    this.viewPager.setCurrentItem(position);
  }

  /**
   * Deselects every shown tab, selects one and records it; an invalid position leaves the state
   * unchanged.
   */
  private void setTabSelected(int newPosition) {
    if ((newPosition < 0) || (newPosition >= this.tabActualCount))
      return;
    for (int i = 0; i < this.tabActualCount; i++) {
      this.tabButtons[i].setSelected(false);
    }
    this.tabButtons[newPosition].setSelected(true);
    this.mCurrentPosition = newPosition;
  }

  public int getmCurrentPosition() {
    return this.mCurrentPosition;
  }

  public String[] getTabNames() {
    // Loaded once from the subclass's array resource and cached, so later calls return the same
    // array.
    if (this.tabNames == null)
      this.tabNames = getResources().getStringArray(getTabNamesArrayID());
    return this.tabNames;
  }

  /**
   * Subclasses override this to open on another tab; init and setIsShowUnderline both start from
   * it.
   */
  public int getFirstShowPosition()
  {
    return 0;
  }

  public abstract void addFragments(ArrayList<Fragment> fragmentList);

  public abstract int getTabNamesArrayID();

  public abstract String getPageTitle();

  public boolean OnChildClick(View view)
  {
    // Header children carry Integer tags. Tag 0 closes the activity; tag 3 is the right-side
    // button, whose action depends on the current page's type and the broker id.
    int id = ((Integer)view.getTag()).intValue();
    if (id == 0) {
      finish();
    } else if (id == 3) {
      if ((this.fragmentAdapter.getItem(this.viewPager.getCurrentItem()) instanceof MarginContractExtensionEntrust) && (AppUtil.getBrokerId() == 8624)) {
        MarginContractExtensionEntrust entrust = (MarginContractExtensionEntrust)this.fragmentAdapter.getItem(this.viewPager.getCurrentItem());
        // Nothing happens unless a trade session is logged in. A message already held by the
        // fragment is shown directly. Otherwise a request is built, the fragment is registered as
        // its listener and the request is then sent, so the reply reaches that fragment.
        if (TradeHelper.isLoggedIn()) {
          if (!TextUtils.isEmpty(entrust.message)) {
            entrust.promptTrade(entrust.message);
          } else {
            TradeResult request = TradeHelper.newRequest("12992").put("1026", "1").put("1206", "")
              .put("1277", "").put("2315", "0");
            PacketData[] packets = { new PacketData(request.build()) };
            entrust.tipRequest = new RequestPacket(packets);
            entrust.registRequestListener(entrust.tipRequest);
            entrust.sendRequest(entrust.tipRequest, false);
          }
        }
      }
      else if (((this.fragmentAdapter.getItem(this.viewPager.getCurrentItem()) instanceof MarginContractExtensionEntrustXC)) && (AppUtil.getBrokerId() == 8627)) {
        ((MarginContractExtensionEntrustXC)this.fragmentAdapter.getItem(this.viewPager.getCurrentItem())).showTimePopup(true);
      }
      else if (((this.fragmentAdapter.getItem(this.viewPager.getCurrentItem()) instanceof OneKeyStock)) || ((this.fragmentAdapter.getItem(this.viewPager.getCurrentItem()) instanceof ConBondEntrustOneKey))) {
        if (AppUtil.getBrokerId() == 8659)
        {
          // The cast requires the host activity to be a NewStockTwoMainActivity; any other host
          // throws ClassCastException.
          NewStockTwoMainActivity activity = (NewStockTwoMainActivity)this.fragmentAdapter.getItem(this.viewPager.getCurrentItem()).getActivity();
          ConfirmDialog2 dialog = new ConfirmDialog2();
          dialog.setTitle("选择股东账号");
          LinearLayout layout = new LinearLayout(activity);
          layout.setOrientation(LinearLayout.VERTICAL);
          // filterAccountRows fills accountRows. Each row holds a market code at [0], shown
          // through getMarketName, and an account number at [1], which is matched against the
          // saved selections.
          activity.filterAccountRows();
          if (activity.accountRows == null) {
            layout = null;
          } else {
            int length = activity.accountRows.length;
            TextView[] typeViews = new TextView[length];
            TextView[] codeViews = new TextView[length];
            // The checkboxes are stored on the activity so AccountCheckedListener and
            // ConfirmAccountListener can read the choices by row index.
            activity.checkBoxes = new CheckBox[length];
            ArrayList<String> selectedAccounts = NewStockTwoMainActivity.getAccountNames();
            LayoutInflater inflater = activity.getLayoutInflater();
            for (int i = 0; i < length; i++) {
              View itemView = inflater.inflate(R.layout.choose_account_item, null);
              typeViews[i] = (TextView)itemView.findViewById(R.id.tv_type);
              codeViews[i] = (TextView)itemView.findViewById(R.id.tv_code);
              activity.checkBoxes[i] = (CheckBox)itemView.findViewById(R.id.cb);
              typeViews[i].setText(TradeHelper.getMarketName(activity.accountRows[i][0]));
              codeViews[i].setText(activity.accountRows[i][1]);
              activity.checkBoxes[i].setChecked(false);
              // pre-check accounts that were selected before
              for (String selected : selectedAccounts) {
                if (activity.accountRows[i][1].equals(selected)) {
                  activity.checkBoxes[i].setChecked(true);
                }
              }
              activity.checkBoxes[i].setOnCheckedChangeListener(new AccountCheckedListener(activity, i));
              layout.addView(itemView);
            }
          }
          dialog.contentView = layout;
          dialog.setPositiveButton("确定", new ConfirmAccountListener(activity, dialog));
          dialog.setNegativeButton("取消", null);
          dialog.show(activity);
        }
      }
    }
    // Returns false in every case, including after a click has been handled.
    return false;
  }

  public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
    String[] titles = getTabNames();
    // Before findViews the pager is null, so tab 0's name decides the header style. Each matching
    // branch sets a style plus a right icon or right text; any other tab gets style 40 with
    // neither.
    if ((titles[(this.viewPager == null ? 0 : this.viewPager.getCurrentItem())].equals(getString(R.string.MarginContractExtensionMenu_Extension))) && (AppUtil.getBrokerId() == 8624)) {
      obj.style = 8232;
      obj.rightIcon = getResources().getDrawable(R.drawable.question_mark);
    }
    else if ((AppUtil.getBrokerId() == 8627) && (titles[(this.viewPager == null ? 0 : this.viewPager.getCurrentItem())].equals(getString(R.string.MarginContractExtensionMenu_Extension)))) {
      obj.style = 16424;
      obj.rightText = getResources().getString(R.string.extension_select_time_right);
    }
    else if ((AppUtil.getBrokerId() == 8659) && ((titles[(this.viewPager == null ? 0 : this.viewPager.getCurrentItem())].equals(getString(R.string.one_key_stock))) || (titles[(this.viewPager == null ? 0 : this.viewPager.getCurrentItem())].equals(getString(R.string.ConvertibleBondMenu_KZZSG))))) {
      obj.style = 8232;
      obj.rightIcon = getResources().getDrawable(R.drawable.zhanghu);
    }
    else
    {
      obj.style = 40;
    }
    obj.title = getPageTitle();
    obj.listener = this;
  }

  /**
   * The header callback passes back its instance, which replaces the stored reference.
   */
  public void getTitle(DzhHeader title) {
    this.dzhHeader = title;
  }

  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    // The header is refreshed after the base theme change so its look follows the new face.
    this.dzhHeader.refreshLookFace();
  }

  private void remind(View view) {
    // Each call creates a new BadgeView on the given view; mBadgeView keeps only the latest one.
    this.mBadgeView = new BadgeView(this, view);
    this.mBadgeView.setBadgePosition(2);
    this.mBadgeView.setBackgroundResource(R.drawable.red_item_normal);
    this.mBadgeView.setBadgeMargin(dipToPixels(10));
    this.mBadgeView.show();
  }

  private int dipToPixels(int dip) {
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP: at density 3.0, 10 dip gives 30 pixels. The result is
    // truncated to int.
    int value = (int)TypedValue.applyDimension(1, dip, 
      getResources().getDisplayMetrics());
    return value;
  }

  public BaseFragment getCurrentFragment() {
    BaseFragment fragment = null;
    if ((this.fragmentAdapter != null) && (this.viewPager != null)) {
      fragment = (BaseFragment)this.fragmentAdapter.getItem(this.viewPager.getCurrentItem());
    }
    return fragment;
  }

  /**
   * Maps the five tab button ids to positions 0 to 4. Moving the pager then runs onPageSelected,
   * which marks the tab as selected.
   */
  private class TabClickListener
    implements View.OnClickListener
  {
    private TabClickListener()
    {
    }

    public final void onClick(View v)
    {
      int position = -1;
      int id = v.getId();
      if (id == R.id.tradeTabBase_Tab1)
        position = 0;
      else if (id == R.id.tradeTabBase_Tab2)
        position = 1;
      else if (id == R.id.tradeTabBase_Tab3)
        position = 2;
      else if (id == R.id.tradeTabBase_Tab4)
        position = 3;
      else if (id == R.id.tradeTabBase_Tab5) {
        position = 4;
      }
      TradeTabBaseActivity.this.mCurrentPosition = position;
      // An id other than the five tabs leaves position at -1, and then neither the underline nor
      // the pager moves.
      if (position != -1) {
        TradeTabBaseActivity.this.setUnderlineParams(TradeTabBaseActivity.this.mCurrentPosition);
        TradeTabBaseActivity.this.viewPager.setCurrentItem(position);
      }
    }
  }
}
