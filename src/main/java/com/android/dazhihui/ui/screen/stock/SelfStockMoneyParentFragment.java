/*
 * Shows four tabs (watchlist, Shanghai-Shenzhen A shares, industry boards, concept boards) in a
 * ViewPager, and the fragment behind each tab depends on firstMenuType. The host must set
 * firstMenuType before onActivityCreated runs, because that method builds the fragments array once
 * from it. onCreateView inflates the themed layout, and onActivityCreated wires MoneyPagerAdapter
 * over the child fragment manager, fills the array and opens pendingPosition. The adapter reads
 * pages from the shared fragments array and writes back any fragment it finds already registered
 * under its tag. refresh, beforeHidden, show and changeLookFace act only on the page the pager
 * currently shows.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.PagerFragmentHost;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 按模式展示自选、沪深、行业、概念四个页签
 */

public class SelfStockMoneyParentFragment extends BaseFragment {

    /**
     * The length of this array sets the page count in several places: the size of the fragments
     * array, the indicator's tab number, the offscreen page limit and the range of getPageTitle.
     */
    private static final String[] TAB_TITLES = new String[]{"自选", "沪深", "行业", "概念"};

    private View rootView;

    private MyViewPager viewPager;

    private TabPageIndicator tabIndicator;

    private MoneyPagerAdapter pagerAdapter;

    /**
     * Holds one page per tab, with entries in title order. The array stays null until
     * onActivityCreated fills it, and an entry stays null when firstMenuType matches no branch.
     */
    private BaseFragment[] fragments;

    /**
     * The page selected at the end of onActivityCreated, but only if it differs from the current
     * item and lies in 0..fragments.length-1.
     */
    private int pendingPosition = 0;

    private FragmentManager childFragmentManager;

    public SelfStockMoneyParentFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater over a ContextThemeWrapper lets the inflated views resolve
        // attributes from R.style.MarketPageIndicator without changing the activity's theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));//自定义指示器的Style
        rootView = inflater.inflate(R.layout.money_parent_layout, container, false);
        viewPager = (MyViewPager) rootView.findViewById(R.id.market_pager);
        viewPager.setIsCanScroll(false);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.market_tab);
        tabIndicator.setTabDisplayNumber(TAB_TITLES.length);
        // On first creation fragments is still null, so this call only sets the root background
        // and styles the indicator before returning early.
        changeLookFace(mLookFace);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        childFragmentManager = getChildFragmentManager();
        // The adapter is attached while fragments is still null, so getCount reports 0 until the
        // notifyDataSetChanged calls below.
        pagerAdapter = new MoneyPagerAdapter(childFragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the tab count, every page stays instantiated. destroyItem never
        // removes a fragment either, so switching tabs keeps each page alive.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length);
        tabIndicator.setViewPagerScrollSmooth(false);
        tabIndicator.setViewPager(viewPager);
        // The pages are built only once per fragment instance. If this runs again, the adapter and
        // indicator are rewired, but the page listener, the notify calls and the pendingPosition
        // jump below are skipped.
        if (this.fragments != null) {
            return;
        }
        // If the child manager is destroyed or the activity is finishing, the method leaves
        // fragments null. getCount then stays 0, and the forwarding methods return early.
        if (childFragmentManager != null && childFragmentManager.isDestroyed()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        this.fragments = new BaseFragment[TAB_TITLES.length];
        for (int i = 0; i < this.fragments.length; i++) {
            if (this.fragments[i] == null) {
                new StringBuilder("guquan---mFirstMenuType = ").append(firstMenuType);
                Functions.logError();
                MarketBaseFragment fragment = null;
                Bundle arguments = null;
                // firstMenuType chooses the page set. For 1002, tab 0 is a
                // SelfStockMoreListFragment with listType 101 and the rest are
                // StockSecondFragment. For 1003, tab 0 uses listType 106 and the rest are
                // DDESecondFragment. For 1004, tab 0 uses listType 107, tab 1 is
                // ZiJinSecondFragment and tabs 2 and 3 are ZijinSecondPlateFragment. Any other
                // value leaves every entry null.
                if (firstMenuType == 1002) {
                    switch (i) {
                        case 0:
                            fragment = new SelfStockMoreListFragment();
                            ((SelfStockMoreListFragment) fragment).listType = 101;
                            break;
                        case 1://沪深A股
                            arguments = new Bundle();
                            // Each non-watchlist page gets a MarketVo named after its tab and
                            // plate_list_sequence 1. The 1003 and 1004 branches repeat this
                            // pattern with the same keys.
                            arguments.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = StockSecondFragment.newInstance(arguments);
                            break;
                        case 2://行业板块
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = StockSecondFragment.newInstance(arguments);
                            break;
                        case 3://概念板块
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = StockSecondFragment.newInstance(arguments);
                            break;
                        default:
                            break;
                    }

                } else if (firstMenuType == 1003) {

                    switch (i) {
                        case 0:
                            fragment = new SelfStockMoreListFragment();
                            ((SelfStockMoreListFragment) fragment).listType = 106;
                            break;
                        case 1://沪深A股
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = DDESecondFragment.newInstance(arguments);
                            break;
                        case 2://行业板块
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = DDESecondFragment.newInstance(arguments);
                            break;
                        case 3://概念板块
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = DDESecondFragment.newInstance(arguments);
                            break;
                        default:
                            break;
                    }

                } else if (firstMenuType == 1004) {

                    switch (i) {
                        case 0:
                            fragment = new SelfStockMoreListFragment();
                            ((SelfStockMoreListFragment) fragment).listType = 107;
                            break;
                        case 1://沪深A股
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            // Only the 1004 A-share page also carries KEY_TYPE set to TYPE_STOCK.
                            arguments.putInt(ZiJinSecondFragment.KEY_TYPE, ZiJinSecondFragment.TYPE_STOCK);
                            fragment = ZiJinSecondFragment.newInstance(arguments);
                            break;
                        case 2://行业板块
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = ZijinSecondPlateFragment.newInstance(arguments);
                            break;
                        case 3://概念板块
                            arguments = new Bundle();
                            arguments.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                            arguments.putInt("plate_list_sequence", 1);
                            fragment = ZijinSecondPlateFragment.newInstance(arguments);
                            break;
                        default:
                            break;
                    }
                }
                // This stores null when no branch matched, which later makes instantiateItem
                // return null for that position.
                this.fragments[i] = fragment;
            }
        }

        if(pagerAdapter != null) {
            // The listener only copies the selected index into currentPosition. Its scroll
            // callbacks do nothing.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }


                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                }


                @Override
                public void onPageScrollStateChanged(int value) {
                }
            });
        }

        // The adapter was set while getCount was 0. Now that it reports TAB_TITLES.length, the
        // pager must be told, and getItemPosition returning POSITION_NONE makes it instantiate
        // every page again.
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();

        // These calls lay out and redraw the pager with its newly available pages.
        viewPager.requestLayout();
        viewPager.postInvalidate();

        // The indicator rebuilds its tabs from the adapter's titles and count.
        if (tabIndicator != null) {
            tabIndicator.notifyDataSetChanged();
        }

        // For example, with pendingPosition 0 and current item 0 no jump happens. With
        // pendingPosition 2 the pager moves to the industry tab without animation.
        if (pendingPosition != viewPager.getCurrentItem() && this.fragments != null && pendingPosition >= 0 && pendingPosition < this.fragments.length) {
            viewPager.setCurrentItem(pendingPosition, false);
        }
    }

    //模式：1002、1003、1004 对应不同的页签内容
    int firstMenuType = 0;
    /**
     * This index is updated by the page listener in onActivityCreated.
     */
    int currentPosition = 0;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //刷新当前Fragment
    @Override
    public void refresh() {
        super.refresh();

        // refresh can arrive before the view or the pages exist, so each piece is checked first.
        if (viewPager == null || pagerAdapter == null || fragments == null) {
            return;
        }
        // Only the visible page is refreshed, and the other pages are left as they are.
        int currenItem = viewPager.getCurrentItem();
        if (currenItem < 0 || currenItem >= fragments.length) {
            return;
        }
        MarketBaseFragment fragment = (MarketBaseFragment) fragments[currenItem];
        fragment.refreshMarket();
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
        if (viewPager == null || fragments == null) {
            return;
        }
        int currenItem = viewPager.getCurrentItem();
        if (currenItem < 0 || currenItem >= fragments.length) {
            return;
        }
        if (fragments[currenItem] == null) {
            return;
        }
        fragments[currenItem].beforeHidden();
    }

    @Override
    public void show() {
        super.show();
        if (viewPager == null || fragments == null) {
            return;
        }
        int currenItem = viewPager.getCurrentItem();
        if (currenItem < 0 || currenItem >= fragments.length) {
            return;
        }
        if (fragments[currenItem] == null) {
            return;
        }
        fragments[currenItem].show();
    }

    @Override
    public void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);

        if (skin == null || getActivity() == null) {
            return;
        }
        if (tabIndicator != null) {
            tabIndicator.applyLookFace();
        }
        switch (skin) {
            case BLACK:
                mLookFace = LookFace.BLACK;
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                }
                break;
            case WHITE:
                mLookFace = LookFace.WHITE;
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;

            default:
                break;
        }

        if (viewPager == null || fragments == null) {
            return;
        }
        int currenItem = viewPager.getCurrentItem();
        if (currenItem < 0 || currenItem >= fragments.length) {
            return;
        }
        if (fragments[currenItem] == null) {
            return;
        }
        fragments[currenItem].changeLookFace(skin);

        if (!(fragments[currenItem] instanceof AdvertBaseFragment)) {
            return;
        }

        fragments[currenItem].isVisible();
    }

    /**
     * The adapter replaces FragmentPagerAdapter's transaction handling with its own.
     * instantiateItem or destroyItem opens one transaction lazily, and finishUpdate commits it.
     * Pages are added under tags built by makeSwitcherTag.
     */
    private final class MoneyPagerAdapter extends FragmentPagerAdapter implements PagerFragmentHost {

        private FragmentTransaction transaction = null;

        private Fragment currentFragment = null;
        private FragmentManager fragmentManager;

        public MoneyPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One transaction is shared by every instantiateItem call in a single update pass.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            if (transaction == null) {
                return null;
            }
            long id = position;
            // This reuses a fragment already registered under the tag, such as one restored by the
            // child manager. For example, position 2 in mode 1004 uses the tag
            // "android:zijin:switcher:<containerId>:2:1004".
            Fragment fragment = fragmentManager.findFragmentByTag(makeSwitcherTag(container.getId(), id, firstMenuType));
            if (fragment == null) {
                fragment = getItem(position);
                if (fragment == null) {
                    return null;
                }
                transaction.add(container.getId(), fragment, makeSwitcherTag(container.getId(), id, firstMenuType));
            } else if (fragment instanceof BaseFragment) {
                // The restored instance is written back into fragments, so refresh, show and the
                // other forwarders reach the live fragment.
                fragments[position] = (BaseFragment) fragment;
            }
            // Every page other than the current primary starts with its menu and user-visible hint
            // turned off. setPrimaryItem turns them on for the selected page.
            if (fragment != currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only a transaction is opened here and no remove or detach is queued, so pages stay
            // added, and finishUpdate may commit an empty transaction.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // This swaps the menu and visibility hints from the old primary page to the new one.
            // When the same fragment arrives again, nothing changes.
            Fragment fragment = (Fragment) object;
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // commitAllowingStateLoss avoids an exception if state was already saved.
                // executePendingTransactions runs the adds immediately, so page views exist when
                // the pager matches them.
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the fragment's root view. A null object, returned by
            // instantiateItem for a missing page, matches no view.
            return object != null && ((Fragment) object).getView() == view;
        }

        @Override
        public long getItemId(int i) {

            // The position is the item id, the same value makeSwitcherTag puts in the tag.
            return i;
        }

        private String makeSwitcherTag(int viewId, long id, int firstMenu) {
            return "android:zijin:switcher:" + viewId + ":" + id + ":" + firstMenu;
        }

        @Override
        public int getPageIconResId(int position) {
            if (fragments != null) {
            }
            return 0;
        }

        @Override
        public int getCount() {
            // This returns 0 until onActivityCreated has built the array, which keeps the pager
            // empty.
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // The value -2 is PagerAdapter.POSITION_NONE. Each notifyDataSetChanged therefore
            // makes the pager reinstantiate every item, and the tag lookup in instantiateItem
            // returns the existing fragments.
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside the titles gets an empty title instead of an index exception.
            if (TAB_TITLES == null || TAB_TITLES.length == 0 || position < 0 || position >= TAB_TITLES.length) {
                return "";
            }
            return TAB_TITLES[position];
        }

    }
}
