/*
 * Hosts three tabs in one container: NationalDebt as tab 0, TradeCancel as tab 1 and
 * TradeQueryMenu with type 1 as tab 2. It switches between them by hiding and showing fragments,
 * so each one is created once and found again by its index used as tag. The back key and header
 * button 0 return to tab 0 from the other tabs, and from tab 0 they close the activity. Each
 * switch to tab 0, and each resume while it is current, reruns its query to refresh the money
 * shown.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCancel;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class NationalDebtMain extends DelegateBaseActivity implements NationalDebt.TabListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private Bundle extras;
    public DzhHeader header;
    private FragmentManager fragmentManager;
    private int lastTab;
    private BaseFragment currentFragment;
    private int currentTab = 0;
    private String money;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_nationaldebt_main);
        extras = getIntent().getExtras();
        header = (DzhHeader) findViewById(R.id.trade_header);
        // The launching intent must carry extras, since getString is called on them directly. The
        // money value is later passed to the tab-0 fragment as an argument.
        money = extras.getString("money");
        header.setListeners(this, this);
        fragmentManager = getSupportFragmentManager();
        // The header listeners and fragmentManager must be set before the first showTab, which
        // uses both.
        showTab(currentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the money value each time the activity resumes on tab 0.
        if (currentFragment instanceof NationalDebt) {
            ((NationalDebt) currentFragment).queryNationalDebt();
        }
    }

    public final void onSwitchTab(int tab) {
        showTab(tab);
    }

    private void showTab(int index) {
        // currentTab is updated first, so the back key and header button use the new tab even
        // before the transaction commits.
        currentTab = index;
        switch (currentTab) {
            case 0:
                header.setTitle(getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase));
                break;
            case 1:
                header.setTitle("撤单");
                break;
            case 2:
                header.setTitle("查询");
                break;
        }
        BaseFragment from = currentFragment;
        if (fragmentManager != null) {
            // The tag is the index as a string, such as "2", so later switches reuse the fragment
            // already added.
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(index));
            if (fragment == null) {
                fragment = null;
                Bundle bundle;
                switch (index) {
                    case 0:
                        fragment = new NationalDebt();
                        bundle = new Bundle();
                        bundle.putString("money", money);
                        // The tab-0 fragment reads "money" from these arguments in its
                        // initCategory.
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        fragment = new TradeCancel();
                        break;
                    case 2:
                        fragment = new TradeQueryMenu();
                        bundle = new Bundle();
                        bundle.putInt("type", 1);
                        fragment.setArguments(bundle);
                        break;
                }
            }
            currentFragment = fragment;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The previous fragment is notified through beforeHidden and hidden, not removed, so
            // it keeps its state.
            if (from != null) {
                from.beforeHidden();
                ft.hide(from);
            }
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                // Added under its index tag on first display, which lets findFragmentByTag find it
                // later.
                ft.add(R.id.trade_content, fragment, String.valueOf(index));
            }
            if (currentFragment != null) {
                currentFragment.show();
            }
            lastTab = index;
            // The query is sent on every switch to tab 0, before the transaction commits.
            if (currentFragment instanceof NationalDebt) {
                ((NationalDebt) currentFragment).queryNationalDebt();
            }
            ft.commit();
        }
    }

    /**
     * Back on tab 0 closes the activity, and on any other tab it returns to tab 0. The method
     * returns false for every key.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab == 0) {
                finish();
            } else {
                showTab(0);
            }
        }
        return false;
    }

    /**
     * Header button 0 behaves like the back key. The method returns true for every tag.
     */
    public boolean OnChildClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0:
                if (currentTab == 0) {
                    finish();
                    break;
                } else {
                    showTab(0);
                    break;
                }
        }
        return true;
    }

    /**
     * Header style 40 with the reverse-repurchase title and a refresh icon on the right.
     */
    public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
        obj.style = 40;
        obj.listener = this;
        obj.title = getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
        obj.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }
}
