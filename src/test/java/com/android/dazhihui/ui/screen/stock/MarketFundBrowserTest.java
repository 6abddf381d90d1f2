/*
 * Drives the main screen to its market tab, waits for the eight-page menu pager, then moves that
 * pager to page 5 to reach the fund page and to page 6 to reach the link page. Each wait goes
 * through HltCdrTest.await, which polls a condition while the app loads. The helpers below look
 * fragments up by type among the home fragment's children and read codes from the visible table,
 * so every check copes with pages that are not built yet.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The market menu's 基金 tab takes its own tabs from the fund menu and lists the fund markets; a link tab shows its page. */
@RunWith(RobolectricTestRunner.class)
public class MarketFundBrowserTest {

    /**
     * Runs HltCdrTest's market connection before every test; the menus and rows asserted below
     * depend on it.
     */
    @Before
    public void connect() throws Exception {
        HltCdrTest.connectMarket();
    }

    @Test
    public void fundTabListsFundMarketsAndLinkTabShowsItsPage() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_MARKET, null, 0);
        Fragment home = screen.getMainContainer().getCurrentPage().baseFragment;
        // isAdded is checked first, so pager(home) does not ask for a view before the fragment has
        // one.
        HltCdrTest.await("the market menu", () -> home.isAdded() && pager(home).getAdapter().getCount() == 8);
        pager(home).setCurrentItem(5);
        HltCdrTest.await("the fund page", () -> page(home, MarketFundFragment.class) != null);
        MarketFundFragment fund = (MarketFundFragment) page(home, MarketFundFragment.class);
        // The fund page holds its own pager, and three pages there is the sign that its tabs have
        // arrived.
        HltCdrTest.await("the fund menu's tabs", () -> pager(fund).getAdapter().getCount() == 3);
        // its first tab lists the market 基金 (2955-104) by change rate, highest first
        HltCdrTest.await("the 基金 rows", () -> codes(fund).size() == 3);
        assertEquals(List.of("SH510050", "SZ161005", "SH511990"), codes(fund));

        pager(home).setCurrentItem(6);
        HltCdrTest.await("the link page", () -> page(home, MarketBrowserFragment.class) != null
                && ((MarketBrowserFragment) page(home, MarketBrowserFragment.class)).webView != null);
        // Only the part of the URL before any '?' is compared below, so a query string on the
        // loaded URL does not fail the check.
        MarketBrowserFragment link = (MarketBrowserFragment) page(home, MarketBrowserFragment.class);
        // a theme left by an earlier test may add its style parameter
        assertEquals("http://127.0.0.1:18080/news/topic.html", shadowOf(link.webView).getLastLoadedUrl().split("\\?")[0]);
    }

    private static ViewPager pager(Fragment host) {
        return OptionalStockTest.find(host.getView(), ViewPager.class);
    }

    /**
     * Returns the first child fragment of that type whose view exists, or null, so the awaits
     * above keep polling until the page is both created and inflated.
     */
    private static Fragment page(Fragment host, Class<?> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** The codes of the shown page of the fund tab. */
    private static List<String> codes(Fragment fund) {
        List<String> out = new ArrayList<>();
        for (Fragment f : fund.getChildFragmentManager().getFragments()) {
            // Only fragments whose user-visible hint is set and that hold a table are read, so
            // pages the pager keeps off screen add no codes; before any table exists the list is
            // empty.
            if (f.getUserVisibleHint() && f.getView() != null && OptionalStockTest.find(f.getView(), TableLayoutGroup.class) != null) {
                for (TableLayoutGroup.RowData row : OptionalStockTest.find(f.getView(), TableLayoutGroup.class).getDataModel()) {
                    out.add(row.code);
                }
            }
        }
        return out;
    }
}
