/*
 * Opens the market tab's 其他 page and, from its list, the 沪伦通 and CDR screens. Each screen's shown
 * fragment is checked for rows from the market stub. The class also holds helpers used by other
 * stock-screen tests. connectMarket() starts the stubs and waits for a fresh heartbeat on the main
 * channel. await() polls a condition while advancing the main looper. current() picks the fragment
 * that is not hidden. texts() renders every adapter row of that fragment's refresh list into one
 * string of visible TextView texts, so assertions can match substrings.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRJiChuFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTHQFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MarketServer;
import stubserver.StubServers;

/** The 沪伦通 and CDR screens, opened from the market tab's 其他 page, list the stub server's tables. */
@RunWith(RobolectricTestRunner.class)
public class HltCdrTest {

    @Before
    public void connect() throws Exception {
        connectMarket();
    }

    /** The market channel up and answering (a heartbeat came through it). */
    static void connectMarket() throws Exception {
        StubServers.start();
        MarketServer server = MarketServer.instance();
        // Resets holding on the shared stub instance before the wait depends on it answering.
        server.holding = false;
        NetworkManager network = NetworkManager.getInstance();
        // Snapshot of the heartbeat count, so only a heartbeat arriving after this point satisfies
        // the wait. A count already reached earlier would not show the channel is live now.
        int beats = server.heartbeats.get();
        await("the market channel", () -> network.isMainConnected() && server.heartbeats.get() > beats);
    }

    @Test
    public void hltAndCdrScreensListTheirSecurities() throws Exception {
        // 行情 -> its menu's 其他 page (menu id 8) -> 沪伦通
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_MARKET, null, 0);
        Fragment market = screen.getMainContainer().getCurrentPage().baseFragment;
        // isAdded guards against reading the view before the fragment is attached. Reaching 8
        // pages makes index 7 safe to read.
        await("the market menu", () -> market.isAdded() && OptionalStockTest.find(market.getView(), ViewPager.class).getAdapter().getCount() == 8);
        ViewPager pager = OptionalStockTest.find(market.getView(), ViewPager.class);
        assertEquals("其他", pager.getAdapter().getPageTitle(7).toString());
        pager.setCurrentItem(7);
        // Selecting page 7 creates its fragment later, so others() is polled until it has a view.
        await("the 其他 page", () -> others(market) != null);
        ListView more = (ListView) others(market).getView();
        more.performItemClick(null, 3, 3); // 沪伦通
        Intent intent = shadowOf(screen).getNextStartedActivity();
        MarketHLTScreen hlt = Robolectric.buildActivity(MarketHLTScreen.class, intent).setup().get();
        Fragment cdrList = current(hlt);
        assertTrue(cdrList instanceof MarketHLTFragment);
        // A row renders as name and code in one text, then price and change, each followed by "|".
        await("the CDR list", () -> texts(cdrList).contains("汇丰CDR\nSH689001|58.30|+0.69%"));

        ((DzhHeader) hlt.findViewById(R.id.dzhMainHeader)).checkTab(1, 0);
        // current() runs the looper first, so the tab switch's fragment transaction has completed
        // before the shown fragment is chosen.
        Fragment linked = current(hlt);
        assertTrue(linked instanceof MarketHLTHQFragment);
        // each CDR with its related securities (3214): name, price, change, linkage
        await("the related securities", () -> texts(linked).contains("汇丰控股 6.420 +0.62% 1.000"));

        // The same 其他 list, still attached to the main screen, opens the CDR screen from another
        // position.
        more.performItemClick(null, 7, 7); // CDR
        MarketCDRScreen cdr = Robolectric.buildActivity(MarketCDRScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((DzhHeader) cdr.findViewById(R.id.dzhMainHeader)).checkTab(2, 0);
        Fragment base = current(cdr);
        assertTrue(base instanceof MarketCDRJiChuFragment);
        await("the base stocks", () -> texts(base).contains("招商银行\nSH600036|35.60|+1.71%")
                && texts(base).contains("汇丰控股\nLNHSBA|6.420|+0.62%"));
    }

    /**
     * Null until the 其他 page's MarketMoreFragment exists and has a view, letting await poll for
     * it.
     */
    private static Fragment others(Fragment market) {
        for (Fragment f : market.getChildFragmentManager().getFragments()) {
            if (f instanceof MarketMoreFragment && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Each round advances the main looper's clock by 100 ms to run posted and delayed work, then
     * sleeps 20 ms so threads talking to the stub servers can progress. After 20 seconds an
     * AssertionError names what was awaited.
     */
    static void await(String what, Supplier<Boolean> done) throws InterruptedException {
        // 20_000_000_000 ns is 20 s. nanoTime is used because it is not affected by changes to the
        // wall clock.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.get()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * If several fragments are not hidden, the last one in the manager's list is returned; if none
     * is, the result is null.
     */
    private static Fragment current(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown = f;
            }
        }
        return shown;
    }

    /** The texts of the page's list rows, columns joined by "|" and rows by "|". */
    private static String texts(Fragment page) {
        // The refresh widget wraps the real ListView, whose adapter holds the rows.
        ListView list = ((DzhRefreshListView) page.getView().findViewById(R.id.dzh_listview)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        // A list with no adapter yet gives an empty string, so a wait simply goes on.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only visible TextViews are included, so hidden columns do not break the expected
        // substrings.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
