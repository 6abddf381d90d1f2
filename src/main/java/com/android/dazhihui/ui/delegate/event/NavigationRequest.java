package com.android.dazhihui.ui.delegate.event;

import android.content.Context;
import android.os.Bundle;

/**
 * A request to open a page by its function code: from a context with extras, or for a page class
 * with arguments (see EventDispatcher).
 */
public class NavigationRequest
{
  public final Context context;
  public final Bundle bundle;
  /** Intent flags to add to the built intent (0 or below: none). */
  public final int flags;
  public final int code;
  public final Class<?> target;
  public final Object[] args;

  public NavigationRequest(Context context, Bundle bundle, int flags, int code)
  {
    this(context, bundle, flags, code, null, null);
  }

  public NavigationRequest(Context context, Bundle bundle, int code)
  {
    this(context, bundle, 0, code, null, null);
  }

  public NavigationRequest(Context context, int code)
  {
    this(context, null, 0, code, null, null);
  }

  public NavigationRequest(int code, Class<?> target, Object[] args)
  {
    this(null, null, 0, code, target, args);
  }

  private NavigationRequest(Context context, Bundle bundle, int flags, int code, Class<?> target, Object[] args)
  {
    this.context = context;
    this.bundle = bundle;
    this.flags = flags;
    this.code = code;
    this.target = target;
    this.args = args;
  }
}
