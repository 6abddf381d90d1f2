/*
 * Opens the market tab of the main screen and checks three of its pages by moving the home
 * fragment's pager: the first page's table, page 4, and page 2 with plates. A tap on the first
 * plate starts an activity, and the test builds MarketListScreenActivity from that intent to read
 * the plate's stocks. Every read goes through home, pager, page and codes, which return null or an
 * empty list while views are missing, so OptionalStockTest.await can keep polling them.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** The market tab takes its tabs from the server menu; each page lists its market (2955-104); a plate opens its stocks. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void tabsListMarketsAndPlates() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_MARKET, null, 0);
        // Waits until the home fragment is attached and its pager reports eight pages; isAdded
        // comes first so the fragment's view is only asked for once it is attached.
        OptionalStockTest.await("the server menu's eight tabs", () -> home(screen).isAdded() && pager(screen).getAdapter().getCount() == 8);
        ViewPager pager = pager(screen);
        // 综合 lists 沪深A股 by change rate, highest first
        OptionalStockTest.await("the 沪深A股 rows", () -> codes(page(screen, MarketHSPlateFragment.class)).size() == 6);
        // Only the first of the six codes is pinned down here.
        assertEquals("SZ300750", codes(page(screen, MarketHSPlateFragment.class)).get(0));

        pager.setCurrentItem(4);
        // The await compares the whole list, so it holds only once both 港股 rows are loaded, in
        // that order.
        OptionalStockTest.await("the 港股 rows", () -> codes(page(screen, MarketHKFragment.class)).equals(List.of("HK00700", "HK09988")));

        pager.setCurrentItem(2);
        // The plate page is looked up once after the switch and reused, so the later search of its
        // view reads the same fragment the await saw.
        Fragment plates = page(screen, MarketPlateFragment.class);
        OptionalStockTest.await("the 行业板块 rows", () -> codes(plates).equals(List.of("BI880001", "BI880002")));
        ListView rows = OptionalStockTest.find(plates.getView(), ListView.class);
        // Clicking position 0 with a null view reaches the list's item listener and opens the
        // first plate, BI880001.
        rows.performItemClick(null, 0, 0);
        // Robolectric does not run the started activity; its intent is taken from the screen's
        // shadow and carries the plate code.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("BI880001", intent.getStringExtra("code"));
        MarketListScreenActivity list = Robolectric.buildActivity(MarketListScreenActivity.class, intent).setup().get();
        // The list activity's first support fragment is taken as the page holding the plate's
        // table.
        OptionalStockTest.await("the plate's stocks", () -> codes(list.getSupportFragmentManager().getFragments().get(0)).size() == 3);
        assertEquals(List.of("SH600036", "SH600000", "SZ000001"), codes(list.getSupportFragmentManager().getFragments().get(0)));
    }

    private static Fragment home(MainScreen screen) {
        return screen.getMainContainer().getCurrentPage().baseFragment;
    }

    private static ViewPager pager(MainScreen screen) {
        return OptionalStockTest.find(home(screen).getView(), ViewPager.class);
    }

    /**
     * Returns null while the home fragment is not attached, since its child fragment manager is
     * only read after that; otherwise the first child of that type, with or without a view.
     */
    private static Fragment page(MainScreen screen, Class<?> type) {
        if (!home(screen).isAdded()) {
            return null;
        }
        for (Fragment f : home(screen).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static List<String> codes(Fragment page) {
        List<String> out = new ArrayList<>();
        // A null page or a page without a view gives no table, so codes returns an empty list
        // instead of failing.
        TableLayoutGroup table = page == null || page.getView() == null ? null : OptionalStockTest.find(page.getView(), TableLayoutGroup.class);
        if (table != null) {
            for (TableLayoutGroup.RowData row : table.getDataModel()) {
                out.add(row.code);
            }
        }
        return out;
    }
}
