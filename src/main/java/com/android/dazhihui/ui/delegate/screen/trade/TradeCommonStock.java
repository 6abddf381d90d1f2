/*
 * Hosts the five stock-trading tabs (buy, sell, cancel, holdings, query) in one activity, swapping
 * fragments inside R.id.trade_content. init reads the starting tab index and the stock code,
 * account and price extras from the launching intent, wires every tab label to one shared click
 * listener and calls selectTab. selectTab restyles the labels and sets the header title. It then
 * reuses the fragment tagged with the tab index or creates it, hiding the previous one in the same
 * transaction. Header clicks either finish the activity or refresh the visible fragment, and back
 * presses go to a TradeEntrust fragment whenever one is showing.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppUtil;

public class TradeCommonStock extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.TitleListener {
    private FragmentManager fragmentManager;
    /**
     * Fragment made visible by the last selectTab call; OnChildClick casts it according to
     * selectedIndex, so the two must change together.
     */
    private BaseFragment currentFragment;
    private int currentIndex;
    private String[] tabTitles;
    private TextView[] tabViews;
    private Bundle extras;
    /**
     * Index 0 to 4 of the visible tab, in the order of defaultTabTitles and tabViews.
     */
    private int selectedIndex=0;
    /**
     * These three are copied from the scode, saccount and sprice intent extras in init and are
     * public, so other classes can read them.
     */
    public String stockCode;
    public String account;
    public String price;

    /**
     * Labels in tab order; selectTab indexes this array with each tabViews index, so it needs at
     * least as many entries as there are tab views.
     */
    private final String[] defaultTabTitles = {"买入", "卖出", "撤单", "持仓", "查询"};

    public DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.trade_common_stock_layout);
        extras = getIntent().getExtras();
        header = (DzhHeader) findViewById(R.id.trade_header);
        // Position i holds the label of tab i, matching the indices that selectTab and
        // TabClickListener use.
        tabViews = new TextView[5];
        tabViews[0] = ((TextView) findViewById(R.id.tv_buy));
        tabViews[1] = ((TextView) findViewById(R.id.tv_sell));
        tabViews[2] = ((TextView) findViewById(R.id.tv_cancel));
        tabViews[3] = ((TextView) findViewById(R.id.tv_cc));
        tabViews[4] = ((TextView) findViewById(R.id.tv_search));
        tabViews[3].setVisibility(View.VISIBLE);
        TabClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(tabClickListener);
        }
        // Bundle.getInt returns 0 for a missing key, so without a type extra the buy tab opens
        // first.
        selectedIndex = extras.getInt("type");
        stockCode = extras.getString("scode");
        account = extras.getString("saccount");
        price = extras.getString("sprice");
        header.setListeners(this, this);
        // Must be set before selectTab, which skips all fragment work while fragmentManager is
        // null.
        this.fragmentManager = getSupportFragmentManager();
        selectTab(selectedIndex);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The view tag must be an Integer: 0 closes the activity, 3 refreshes the visible tab, and
        // any other value is ignored; the click is always reported as handled.
        switch ((Integer) view.getTag()) {
            case 0: {
                finish();
                break;
            }
            case 3: { // 刷新

                // The refresh call is chosen by selectedIndex to match what selectTab created: buy
                // and sell are TradeEntrust, cancel is TradeCancel or TradeQueryFragment depending
                // on AppUtil.getTradeCancelType, and holdings is CapitalHoldActivity; the query
                // tab has no refresh branch.
                switch (selectedIndex) {
                    case 0:
                    case 1: {
                        ((TradeEntrust) currentFragment).doRefresh();
                        break;
                    }
                    case 2: {
                        if (currentFragment instanceof TradeCancel) {
                            ((TradeCancel) currentFragment).doRefresh();
                        } else if (currentFragment instanceof TradeQueryFragment) {
                            ((TradeQueryFragment) currentFragment).refresh();
                        }
                        break;
                    }
                    case 3: {
                        ((CapitalHoldActivity) currentFragment).requestData(false);
                        break;
                    }
                }
                break;
            }
        }
        return true;
    }



    @Override
    public void onBackPressed() {
        // On the buy and sell tabs the back key goes to the fragment's onBackPressed instead of
        // the activity's, so the activity itself does not finish from here.
        if (currentFragment instanceof TradeEntrust) {
            ((TradeEntrust) currentFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    final void selectTab(int index) {
        this.selectedIndex = index;
        tabTitles = defaultTabTitles;
        // The selected label becomes blue at size 18 and the rest black at size 15; for example
        // index 1 highlights 卖出.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(tabTitles[i]);
            tabViews[i].setTextColor(Color.BLACK);
            tabViews[i].setTextSize(15);
            if (this.selectedIndex == i) {
                tabViews[i].setTextColor(this.getResources().getColor(R.color.bule_color));
                tabViews[i].setTextSize(18);
            }
        }
        switch (this.selectedIndex) {
            case 0: {

                header.setTitle("买入");
                break;
            }
            case 1: {

                header.setTitle("卖出");
                break;
            }
            case 2: {

                header.setTitle("撤单");
                break;
            }
            case 3: {

                header.setTitle("持仓");
                break;
            }
            case 4: {

                header.setTitle("查询");
                break;
            }
        }
        // Kept before currentFragment is replaced so the outgoing fragment can be hidden in the
        // same transaction.
        BaseFragment lastFragment = currentFragment;
        if (fragmentManager != null) {
            // 先从已经显示过的里面找
            String tag = String.valueOf(index);
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            // 如果没有显示过，从各自的Fragment里面创建
            if (fragment == null) {
                // Both trade tabs use TradeEntrust and differ only by the type argument, 0 or 1.
                switch (index) {
                    case 0: {
                        fragment = new TradeEntrust();
                        Bundle buy = new Bundle();
                        buy.putInt("type", 0);
                        fragment.setArguments(buy);
                        break;
                    }
                    case 1: {
                        fragment = new TradeEntrust();
                        Bundle sell = new Bundle();
                        sell.putInt("type", 1);
                        fragment.setArguments(sell);
                        break;
                    }
                    case 2: {
                        // Which cancel screen appears is fixed when the tab is first built; a
                        // fragment already found by tag is reused whatever the cancel type is
                        // later.
                        if (AppUtil.getTradeCancelType() == 0 ) {
                            fragment = new TradeQueryFragment();
                            Bundle fundSearch = new Bundle();
                            fundSearch.putInt("category", 11132);
                            fragment.setArguments(fundSearch);
                        }else{
                            fragment = new TradeCancel();
                        }
                        break;
                    }
                    case 3: {
                        fragment = new CapitalHoldActivity();
                        break;
                    }
                    case 4: {
                        fragment = new TradeQueryMenu();
                        break;
                    }


                }

            }
            currentFragment = fragment;
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            // beforeHidden runs on the outgoing fragment before it is hidden.
            if (lastFragment != null) {
                lastFragment.beforeHidden();
                ft.hide(lastFragment);
            }
            // A fragment is added with its tag only the first time, which lets findFragmentByTag
            // locate it later; after that it is just shown.
            if (!fragment.isAdded()) {
                ft.add(R.id.trade_content, fragment, tag);
            } else {
                ft.show(fragment);
            }
            currentIndex = index;

            // show is called before commit, and FragmentTransaction.commit is applied
            // asynchronously, so the fragment is notified before the transaction takes effect.
            if (currentFragment != null) {
                currentFragment.show();
            }
            ft.commit();
        }
    }
    /**
     * Maps the clicked label's id to a tab index and switches to it; clicking the tab that is
     * already selected does nothing, and only buy, sell and cancel record an event.
     */
    final class TabClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_buy) {

                if (selectedIndex == 0) {
                    return;
                }
                selectedIndex = 0;
                Functions.recordEvent("", 1350);
            }else if (id == R.id.tv_sell) {
                if (selectedIndex == 1) {
                    return;
                }
                selectedIndex = 1;
                Functions.recordEvent("", 1351);
            }else if (id == R.id.tv_cancel) {
                if (selectedIndex == 2) {
                    return;
                }
                selectedIndex = 2;
                Functions.recordEvent("", 1352);
            } else if (id == R.id.tv_cc) {
                if (selectedIndex == 3) {
                    return;
                }
                selectedIndex = 3;
            } else if (id == R.id.tv_search) {
                if (selectedIndex == 4) {
                    return;
                }
                selectedIndex = 4;
            }
            // Hidden fragments are kept, so the outgoing TradeEntrust has its code input cleared
            // before the switch instead of keeping the old code for the next visit.
            if (currentFragment instanceof TradeEntrust) {
                TradeEntrust tf = (TradeEntrust)currentFragment;
                tf.codeView.clear();
            }
            selectTab(selectedIndex);
        }
    }

    @Override
    public void createTitleObj(Context mContext, DzhHeader.TitleObject mTitle) {
        // Header set-up: this activity receives header clicks, with right-side text 撤单 and a
        // refresh icon; the style value is passed through as it stands.
        mTitle.style = 8232;
        mTitle.listener = this;
        mTitle.rightText = "撤单";
        mTitle.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void getTitle(DzhHeader mHead) {
        // Replaces the header found in init with the one DzhHeader hands over, which later title
        // and look-face calls then use.
        header = mHead;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        // The header is refreshed after the base class applies the new look.
        super.changeLookFace(look);
        header.refreshLookFace();
    }
}
