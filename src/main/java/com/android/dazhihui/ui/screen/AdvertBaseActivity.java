package com.android.dazhihui.ui.screen;

/**
 * Base of the screens that carry advertisement slots; the slots are built by each screen.
 */
public class AdvertBaseActivity extends BaseActivity {
}
