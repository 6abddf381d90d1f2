/*
 * Builds the trade tab's header row from three weighted labels and keeps them in step with the
 * global login state. The constructor lays out the labels, wires the left label to
 * BackClickListener and the title to the account popup, then paints colours and calls refresh.
 * Nothing here listens for login changes, so callers call refresh again whenever TradeHelper's
 * login or TradeConstants.accountNo changes. Picking a popup entry goes to PopItemClickedListener
 * first and then to ChildClickedListener, and the right label gets its click handling from outside
 * through getRightText.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeHelper;

import java.util.ArrayList;

/**
 * Header of the trade tab: on the left "login" to log in again with an account of this run, in
 * the middle the account (a tap lists this run's accounts to switch to, or adds one), on the right
 * "exit" while logged in. Handed to child pages in their arguments, hence Parcelable (in memory).
 */
public class TradeHeader extends LinearLayout implements Parcelable
{
  /**
   * Fired by a tap on the left label, which refresh shows only while logged out with at least one
   * account in TradeManager.
   */
  public interface BackClickListener
  {
    void onReloginRequest();
  }

  /**
   * Told after every popup choice once a PopItemClickedListener exists, whatever that listener
   * returned.
   */
  public interface ChildClickedListener
  {
    void onAccountChanged();
  }

  /**
   * clearAccount is true only for the add-account entry, which passes a null account; the returned
   * value becomes the popup click's result.
   */
  public interface PopItemClickedListener
  {
    boolean onAccountSwitch(boolean clearAccount, String entrustMode, String account);
  }

  public static final Parcelable.Creator<TradeHeader> CREATOR = new Parcelable.Creator<TradeHeader>()
  {
    @Override
    public TradeHeader createFromParcel(Parcel source)
    {
      return null;
    }

    @Override
    public TradeHeader[] newArray(int size)
    {
      return new TradeHeader[size];
    }
  };

  private TextView leftText;
  private TextView titleText;
  private TextView rightText;
  private BackClickListener backClickListener;
  private ChildClickedListener childClickedListener;
  private PopItemClickedListener popItemClickedListener;

  public TradeHeader(Context context)
  {
    this(context, null);
  }

  public TradeHeader(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // 12dp is converted to pixels and truncated to int; at density 2.0 that gives 24px on the
    // sides and 12px at top and bottom.
    int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    setPadding(padding, padding / 2, padding, padding / 2);
    this.leftText = newText(Gravity.LEFT);
    this.titleText = newText(Gravity.CENTER);
    this.rightText = newText(Gravity.RIGHT);
    this.leftText.setText("\u767b\u5f55");
    this.rightText.setText("\u9000\u51fa");
    this.leftText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (TradeHeader.this.backClickListener != null)
          TradeHeader.this.backClickListener.onReloginRequest();
      }
    });
    this.titleText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        showAccounts();
      }
    });
    // Must come after the three labels exist, because both methods touch them.
    applyLookFace();
    refresh();
  }

  private TextView newText(int gravity)
  {
    TextView text = new TextView(getContext());
    text.setGravity(gravity | Gravity.CENTER_VERTICAL);
    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gravity == Gravity.CENTER ? 18 : 15);
    // Zero width with weights 1, 2, 1 splits the row by weight alone, so the title takes half the
    // width and each side takes a quarter.
    addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, gravity == Gravity.CENTER ? 2 : 1));
    return text;
  }

  public final void setBackClickListener(BackClickListener listener)
  {
    this.backClickListener = listener;
  }

  public final void setChildClickedListener(ChildClickedListener listener)
  {
    this.childClickedListener = listener;
  }

  public final void setPopItemClickedListener(PopItemClickedListener listener)
  {
    this.popItemClickedListener = listener;
  }

  public final TextView getRightText()
  {
    return this.rightText;
  }

  /** Shows the current login: its account, "exit" while logged in, "login" when one can log in again. */
  public final void refresh()
  {
    boolean loggedIn = TradeHelper.isLoggedIn();
    this.titleText.setText(loggedIn ? TradeHelper.formatAccount(TradeConstants.accountNo) : "\u4ea4\u6613");
    // INVISIBLE rather than GONE keeps each hidden label's weighted space, so the title stays
    // centred.
    this.rightText.setVisibility(loggedIn ? View.VISIBLE : View.INVISIBLE);
    this.leftText.setVisibility(!loggedIn && !TradeManager.getInstance().accounts.isEmpty() ? View.VISIBLE : View.INVISIBLE);
  }

  /** Colours of the header (white text on the trade blue). */
  public final void applyLookFace()
  {
    setBackgroundColor(0xFF1F5DA8);
    this.leftText.setTextColor(0xFFFFFFFF);
    this.titleText.setTextColor(0xFFFFFFFF);
    this.rightText.setTextColor(0xFFFFFFFF);
  }

  private void showAccounts()
  {
    if (!TradeHelper.isLoggedIn())
      return;
    // Item ids are list indices, and the add-account entry gets id accounts.size(); with two
    // accounts the ids are 0, 1 and 2.
    final ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
    PopupMenu popup = new PopupMenu(getContext(), this.titleText);
    Menu menu = popup.getMenu();
    for (int i = 0; i < accounts.size(); i++)
      menu.add(0, i, i, TradeHelper.formatAccount(accounts.get(i).accountNumber));
    menu.add(0, accounts.size(), accounts.size(), "\u6dfb\u52a0\u8d26\u53f7");
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        // Without a switch listener nothing is done, and ChildClickedListener is not told either.
        if (TradeHeader.this.popItemClickedListener == null)
          return false;
        boolean done;
        // An id at or past the list size is the add-account entry, which reuses the current
        // TradeHelper.accountType as the mode.
        if (item.getItemId() >= accounts.size())
          done = TradeHeader.this.popItemClickedListener.onAccountSwitch(true, String.valueOf(TradeHelper.accountType), null);
        else
        {
          AccountInfo account = accounts.get(item.getItemId());
          done = TradeHeader.this.popItemClickedListener.onAccountSwitch(false, String.valueOf(account.entrustMode), account.accountNumber);
        }
        if (TradeHeader.this.childClickedListener != null)
          TradeHeader.this.childClickedListener.onAccountChanged();
        return done;
      }
    });
    popup.show();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
