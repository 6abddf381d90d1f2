package com.android.dazhihui.ui.delegate.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.ui.FMMain;

/**
 * Resolves a NavigationRequest: a request naming a page class gets a new instance of it; code 2
 * is the main screen, CODE_FM the finance radio; a request whose extras carry a "url" (or whose
 * arguments are a context and an address) is the browser page of it; else CODE_OPEN_ACCOUNT is the
 * account-opening page and CODE_OUTLETS the branch-outlets page. Codes with nothing to open give null.
 */
public final class EventDispatcher
{
  public static final int CODE_MAIN = 2;
  /** The finance radio's function number on the home grid (chosen here: the code names none). */
  public static final int CODE_FM = 20020;
  public static final int CODE_OPEN_ACCOUNT = 5000;
  public static final int CODE_OUTLETS = 5002;

  private EventDispatcher()
  {
  }

  /** The page object (Intent to start, or Fragment instance), or null. */
  @SuppressWarnings("unchecked")
  public static <T> T dispatch(NavigationRequest request)
  {
    if (request.target != null)
    {
      try
      {
        return (T)request.target.newInstance();
      }
      catch (Exception e)
      {
        return null;
      }
    }
    if (request.args != null && request.args.length > 1 && request.args[0] instanceof Context && request.args[1] instanceof String)
    {
      // The caller hands over the screen to open the address on.
      Context context = (Context)request.args[0];
      Intent intent = browserIntent(context, (String)request.args[1]);
      context.startActivity(intent);
      return (T)intent;
    }
    Context context = request.context;
    if (context == null)
      return null;
    Intent intent = null;
    if (request.code == CODE_MAIN)
    {
      intent = new Intent(context, MainScreen.class);
      if (request.bundle != null)
        intent.putExtras(request.bundle);
    }
    else if (request.code == CODE_FM)
    {
      intent = new Intent(context, FMMain.class);
    }
    else if (request.bundle != null && !TextUtils.isEmpty(request.bundle.getString("url")))
    {
      intent = browserIntent(context, request.bundle.getString("url"));
    }
    else if (request.code == CODE_OPEN_ACCOUNT)
    {
      intent = browserIntent(context, context.getString(R.string.url_open_account));
    }
    else if (request.code == CODE_OUTLETS)
    {
      intent = browserIntent(context, context.getString(R.string.BusinessOutletsUrl));
    }
    if (intent != null && request.flags > 0)
      intent.addFlags(request.flags);
    return (T)intent;
  }

  private static Intent browserIntent(Context context, String url)
  {
    Intent intent = new Intent(context, BrowserActivity.class);
    Bundle extras = new Bundle();
    extras.putString("nexturl", url);
    intent.putExtras(extras);
    return intent;
  }
}
