/*
 * Switches among three SelfStockMoneyParentFragment instances, one per mode (1002, 1003, 1004),
 * placed in R.id.frame and chosen from a TabIndicatorLayout. Each instance is tagged
 * "dzh:ZiJinTab2:" plus its mode, and currentMode records which tag is showing. Tab 1001 refreshes
 * the shown fragment without switching.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.TabIndicatorLayout;
import com.android.dazhihui.R;

/**
 * 通过上方导航在不同模式的资金页面之间切换
 */

public class SelfStockMoreListScreen extends BaseActivity implements TabIndicatorLayout.OnTabCheckedListener {


    private TabIndicatorLayout tabIndicator;
    private View rootView;
    /**
     * showTab reads this before overwriting it so it can find the fragment to hide. It must be
     * updated only at the end of showTab.
     */
    private int currentMode; //用来记录当前模块

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_stock_money_activity);

        this.tabIndicator = (TabIndicatorLayout) findViewById(R.id.tab_indicator);
        this.rootView = findViewById(R.id.root);
        this.tabIndicator.setOnCheckedChangeListener(this);

        Intent intent = getIntent();
        // The mode defaults to 1004 when there is no Intent or no "mode" extra.
        currentMode = 1004;
        if (intent != null) {
            currentMode = intent.getIntExtra("mode", 1004);
        }

        // The fragment is shown directly, and check then marks the same tab in the indicator. On a
        // fresh start currentMode equals the tab and no fragment is tagged yet, so nothing is
        // hidden.
        onCheckedChanged(currentMode);
        this.tabIndicator.check(currentMode);
        changeLookFace(mLookFace);
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        if (skin == null) {
            return;
        }
        switch (skin) {
            case WHITE:
                if (this.tabIndicator != null) {
                    this.tabIndicator.changeLookFace(skin);
                }
                break;
            case BLACK:
                if (this.tabIndicator != null) {
                    this.tabIndicator.changeLookFace(skin);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCheckedChanged(int tab) {
        switch (tab) {
            case 1003:
                showTab(tab);
                break;
            case 1002:
                showTab(tab);
                break;
            case 1004:
                showTab(tab);
                break;
            case 1001:
                // 1001 is not a mode: it refreshes the fragment for currentMode if it is visible
                // and leaves currentMode unchanged.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag(currentMode));
                if (fragment != null && fragment.isVisible()) {
                    ((SelfStockMoneyParentFragment) fragment).refresh();
                }
                break;
            default:
                break;

        }
    }

    /**
     * For example, going from 1004 to 1002 hides the 1004 fragment, finds no 1002 tag, creates a
     * fragment with firstMenuType 1002, adds it and sets currentMode to 1002. Reselecting the
     * current tab hides and then reshows the same fragment.
     */
    private void showTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment lastFragment = fm.findFragmentByTag(tabTag(this.currentMode));
        Fragment currentFragment = fm.findFragmentByTag(tabTag(tab));
        if (lastFragment != null && lastFragment.isVisible()) {
            fm.beginTransaction().hide(lastFragment).commit();
            if (lastFragment instanceof BaseFragment) {
                ((BaseFragment) lastFragment).beforeHidden();
            }
        }

        if (currentFragment != null) {
            fm.beginTransaction().show(currentFragment).commit();
            if (currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).show();
            }
        } else {
            switch (tab) {
                case 1002:
                    currentFragment = new SelfStockMoneyParentFragment();
                    ((SelfStockMoneyParentFragment) currentFragment).firstMenuType = tab;
                    break;
                case 1003:
                    currentFragment = new SelfStockMoneyParentFragment();
                    ((SelfStockMoneyParentFragment) currentFragment).firstMenuType = tab;
                    break;
                case 1004:
                    currentFragment = new SelfStockMoneyParentFragment();
                    ((SelfStockMoneyParentFragment) currentFragment).firstMenuType = tab;
                    break;
                default:
                    break;
            }

            // The fragment is added under tabTag(tab), so later showTab and 1001 lookups find this
            // instance instead of creating another.
            fm.beginTransaction().add(R.id.frame, currentFragment, tabTag(tab)).commit();
        }
        this.currentMode = tab;
    }

    private static String tabTag(int mode) {
        return "dzh:ZiJinTab2:" + mode;
    }
}
