package com.android.dazhihui.ui.screen;

/**
 * Base of the pages that carry advertisement slots (home, own stocks, drawer menu...). The slots
 * themselves are built by each page; this type lets hosts tell such pages apart.
 */
public class AdvertBaseFragment extends BaseFragment {
}
