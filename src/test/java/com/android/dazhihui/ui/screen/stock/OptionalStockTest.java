/*
 * Exercises the own-stock (自选) tab against the stub servers: quotes arriving by poll and by push,
 * pin and delete through the long-press popup, the list surviving a new manager, ordering and sort
 * modes, and the 3003 sync per account. setUp empties the shared SelfSelectedStockManager and
 * resets QuoteHandlers, so each test starts with no stocks. The static helpers await and find are
 * also used by the other screen tests: await advances the main looper in 100 ms steps until a
 * condition holds, and find walks a view tree depth first.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkJobsTest;
import com.android.dazhihui.ui.screen.NewsTest;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.QuoteHandlers;
import stubserver.StubServers;

/** The own-stock tab shows live quotes (2955 poll, 2978 push); pin and delete work and are kept; 3003 keeps the list per account. */
@RunWith(RobolectricTestRunner.class)
public class OptionalStockTest {
    /**
     * The manager singleton, fetched in setUp; tests change its lists directly and read them back.
     */
    private SelfSelectedStockManager manager;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // QuoteHandlers is one shared instance, so it is reset to keep an earlier test's changes
        // from leaking in.
        QuoteHandlers.instance().reset();
        manager = SelfSelectedStockManager.getInstance();
        // An empty local vector means each test adds its own stocks from nothing.
        manager.setLocalSelfStockVector(new Vector<SelfStock>());
        // Browse stocks are removed one at a time at index 0 until none are left, since each
        // removal shifts the rest down.
        while (!manager.getBrowseStockVector().isEmpty()) {
            manager.removeBrowseStockByIndex(0);
        }
    }

    /** 自选 on the main screen, with 浦发银行 and then 平安银行 added. */
    private MainScreen twoOwnStocks() {
        // Added in this order, so with the newest shown first the list reads SZ000001 then
        // SH600000.
        manager.addSelfStock("SH600000", "浦发银行");
        manager.addSelfStock("SZ000001", "平安银行");
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_SELF_STOCK, null, 0);
        return screen;
    }

    @Test
    public void quotesPushPinDeleteAndRestart() throws Exception {
        MainScreen screen = twoOwnStocks();
        // Both prices must appear in the page's texts before the push is tried.
        await("the 2955 quotes", () -> HomeFragmentTest.texts(page(screen)).containsAll(List.of("10.50", "12.20")));

        // the page registered its codes for the 2978 push; a price change reaches it
        await("the push registration", () -> QuoteHandlers.instance().setLast("SH600000", "10.80") == 1);
        try {
            await("the pushed price", () -> HomeFragmentTest.texts(page(screen)).contains("10.80"));
        } finally {
            // The stub's price goes back to 10.50 even when the wait fails, so later checks in
            // this run see the first quote.
            QuoteHandlers.instance().setLast("SH600000", "10.50");
        }

        // the newest own stock shows first; long press 浦发银行 -> 置顶: the list shows it first at once;
        // long press 平安银行 -> 删除 -> confirm
        assertEquals(List.of("SZ000001", "SH600000"), shown(screen));
        // Pinning changes the manager's order at once, while the view only catches up after the
        // looper runs, hence the await after the two checks.
        edit(screen, "SH600000", R.id.move_view);
        assertEquals(List.of("SH600000", "SZ000001"), codes(manager.getSelfStockVector()));
        assertTrue(manager.getSelfStockVector().get(0).getPingTop());
        await("the pinned stock first", () -> shown(screen).equals(List.of("SH600000", "SZ000001")));
        edit(screen, "SZ000001", R.id.del_view);
        // The delete only takes effect after the confirm dialog is accepted.
        TradeCommonStockTest.confirm(screen);
        assertEquals(List.of("SH600000"), codes(manager.getSelfStockVector()));

        // a restart reads the kept list
        Field instance = SelfSelectedStockManager.class.getDeclaredField("instance");
        // Clearing the static instance field makes getInstance build a new manager, which plays
        // the part of a restart by reading the stored list.
        instance.setAccessible(true);
        instance.set(null, null);
        SelfSelectedStockManager restarted = SelfSelectedStockManager.getInstance();
        assertEquals(List.of("SH600000"), codes(restarted.getSelfStockVector()));
        assertTrue(restarted.getSelfStockVector().get(0).getPingTop());
    }

    /** 自选 -> 资讯: the own stocks' news, newest first; the index strip shows its three indexes. */
    @Test
    public void ownStocksNewsAndIndexes() throws Exception {
        MainScreen screen = twoOwnStocks();
        // The index strip's value shows the page has loaded before 资讯 is tapped.
        await("the index strip", () -> HomeFragmentTest.texts(page(screen)).contains("1912.36"));
        HomeFragmentTest.find(page(screen), "资讯").performClick();
        // The news activity is built from the intent the tap started, since Robolectric does not
        // launch it itself.
        MoreNewsListScreen news = Robolectric.buildActivity(MoreNewsListScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView rows = NewsTest.awaitList(news);
        // Four rows in all; only the first two are checked, newest first.
        assertEquals(4, rows.getCount());
        assertTrue(String.valueOf(rows.getItemAtPosition(0)).startsWith("浦发银行：季度净利润稳中有升"));
        assertTrue(String.valueOf(rows.getItemAtPosition(1)).startsWith("平安银行：零售业务稳步增长"));
    }

    /** Own stocks added after pinned ones go after them; unpinning puts a stock first among the unpinned. */
    @Test
    public void newStocksGoAfterPinnedOnes() {
        manager.addSelfStock("SH600000", "浦发银行");
        manager.getSelfStockVector().get(0).setPingTop(true);
        // SH600000 is pinned before the others arrive; SZ000001 then goes right after it, and
        // SH600036, as the newest unpinned stock, goes before SZ000001, giving SH600000, SH600036,
        // SZ000001.
        manager.addSelfStock("SZ000001", "平安银行");
        manager.addSelfStock("SH600036", "招商银行");
        assertEquals(List.of("SH600000", "SH600036", "SZ000001"), codes(manager.getSelfStockVector()));
        // addSelfStock returns true for a new code and false for one already in the list; the size
        // of 4 shows the duplicate was not added.
        assertTrue(manager.addSelfStock("SZ300750", "宁德时代"));
        assertTrue(!manager.addSelfStock("SZ300750", "宁德时代"));
        assertEquals(4, manager.getSelfStockVectorSize());
    }

    /** Sorting by rate or price orders the shown own stocks; none restores the kept order. */
    @Test
    public void sortByRateAndPrice() {
        Vector<SelfStock> list = new Vector<>();
        // quote's rate is (last - close) * 10000 / close in integer math: A gives 0, B gives 100 *
        // 10000 / 1900 = 526, C gives -20 * 10000 / 520 = -384, so rate descending is B, A, C and
        // price ascending is C (500), A (1000), B (2000).
        list.add(quote("A", 1000, 1000));
        list.add(quote("B", 2000, 1900));
        list.add(quote("C", 500, 520));
        manager.setLocalSelfStockVector(list);
        // The adapter is built with only a context; the stocks it sorts are the ones just set on
        // the manager.
        OptionalHomeViewAdapter adapter = new OptionalHomeViewAdapter(RuntimeEnvironment.getApplication());
        adapter.setSortMode(OptionalHomeViewAdapter.SortMode.SORT_MODE_RATE_DESC);
        assertEquals(List.of("B", "A", "C"), codes(adapter.getSelfStockVector()));
        adapter.setSortMode(OptionalHomeViewAdapter.SortMode.SORT_MODE_PRICE_ASC);
        assertEquals(List.of("C", "A", "B"), codes(adapter.getSelfStockVector()));
        // SORT_MODE_NONE gives back the order the list was set in, A, B, C.
        adapter.setSortMode(OptionalHomeViewAdapter.SortMode.SORT_MODE_NONE);
        assertEquals(List.of("A", "B", "C"), codes(adapter.getSelfStockVector()));
    }

    /** 3003 keeps the own list per account: merge adds, replace sets. */
    @Test
    public void ownListSyncKeptPerAccount() throws Exception {
        UserManager user = UserManager.getInstance();
        manager.addSelfStock("SH600000", "浦发银行");
        NetworkJobsTest.startWithMarketLogin(() -> null);
        // The sync below runs as a logged-in user, after the market login.
        assertTrue(user.isLogin());
        // With 0 the local SH600000 ends up in this account's server list.
        manager.syncSelectedStks3003(0, true);
        await("the merged list", () -> QuoteHandlers.instance().ownList(TradeStub.PHONE).equals(List.of("SH600000")));
        manager.addSelfStock("SZ000001", "平安银行");
        manager.removeSelfStock("SH600000");
        // With 1 the server list is replaced by the local one, so SH600000, removed locally, is
        // gone and only SZ000001 stays.
        manager.syncSelectedStks3003(1, true);
        await("the replaced list", () -> QuoteHandlers.instance().ownList(TradeStub.PHONE).equals(List.of("SZ000001")));
        // A second account's list stays empty, which shows the lists are kept per account.
        assertEquals(List.of(), QuoteHandlers.instance().ownList("13900000002"));
    }

    /** Runs the main looper, its clock moving 100 ms a step, until the condition holds. */
    static void await(String what, BooleanSupplier done) {
        // The 15 s deadline is wall-clock time, not the looper's clock, so a condition that never
        // holds ends the test.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so an await that already holds returns at
        // once.
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each step moves the looper clock 100 ms, running posted and delayed work such as
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A short real sleep gives other threads time to run between steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private static SelfStock quote(String code, int last, int close) {
        // The code doubles as the name; the sort test only compares codes.
        SelfStock s = new SelfStock(code, code);
        // The first two arguments are passed as 0; the change is last - close and the rate is
        // scaled by 10000.
        s.updateQuote(0, 0, last, last - close, (last - close) * 10000 / close);
        return s;
    }

    private static View page(MainScreen screen) {
        return screen.getMainContainer().getCurrentPage().baseFragment.getView();
    }

    /** Long-presses the row of that code and taps an entry of the edit popup. */
    private static void edit(MainScreen screen, String code, int entry) {
        // Only rows the list has laid out as children are searched, so the row must be on screen.
        ExpandableListView list = find(page(screen), ExpandableListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof SelfStock && ((SelfStock) row.getTag()).getCode().equals(code)) {
                // The long-click listener is called directly with the row and its child index.
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, 0);
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The 删除 label shows the popup is the row edit menu before an entry is tapped.
                assertEquals("删除", ((TextView) popup.getContentView().findViewById(R.id.del_view)).getText().toString());
                popup.getContentView().findViewById(entry).performClick();
                // Idles the main looper so work the entry posted runs before edit returns.
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row for " + code);
    }

    /** The codes of the own-stock rows the list shows, top down. */
    private static List<String> shown(MainScreen screen) {
        ExpandableListView list = find(page(screen), ExpandableListView.class);
        // Measuring and laying out at 720 by 1280 makes the list build its child rows, which the
        // loop then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a SelfStock tag, and those whose self type is 1, are left out.
            if (list.getChildAt(i).getTag() instanceof SelfStock && ((SelfStock) list.getChildAt(i).getTag()).getSelfType() != 1) {
                out.add(((SelfStock) list.getChildAt(i).getTag()).getCode());
            }
        }
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // The start view itself counts, so find returns v when it already has that type.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            // Children are searched in order, depth first, and the first match wins; null means
            // none in the tree.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static List<String> codes(List<SelfStock> list) {
        List<String> out = new ArrayList<>();
        for (SelfStock s : list) {
            out.add(s.getCode());
        }
        return out;
    }
}
