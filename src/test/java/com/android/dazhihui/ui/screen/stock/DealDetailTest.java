/*
 * Opens DealDeatilActivity the way a user would. The test adds the stock to the own-stock list,
 * switches the main screen to the own-stock tab and clicks that stock's row to get
 * StockChartScreen. It then clicks that screen's trade-by-trade button. Each hand-off takes the
 * started intent from the previous activity's shadow and builds the next activity from it. Trade
 * rows are read by reflection from the trade view's data field as int arrays, and the quote header
 * is gathered into one "|"-joined string. Both are polled with await until the stub servers'
 * answers arrive. Setup connects the market channel and empties the own-stock list first.
 */
package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.screen.stock.HltCdrTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.QuoteSdkServer;


/**
 * Trade-by-trade detail, opened from an own stock's quote screen (自选 -> stock -> 逐笔): a Shenzhen stock's from
 * the quote SDK (its quote, then the L2 ticks from its cursor), other stocks' from the market site (2939 info, 2940
 * price, 2971 tick pages, 2941 pages).
 */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

    @Before
    public void connect() throws Exception {
        // Waits until the market channel has answered a heartbeat, before any screen asks it for
        // quotes.
        HltCdrTest.connectMarket();
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        // An empty own-stock list, so the stock added by the test is the only one in the own-stock
        // tab.
        manager.setLocalSelfStockVector(new Vector<SelfStock>());
    }

    @Test
    public void shanghaiStockShowsItsTicksAndPrice() throws Exception {
        DealDeatilActivity deal = open("浦发银行", "SH600000");
        // an A share reads the ticks forward from the first (2971); the header shows 2940's price on 2939's close
        await("the ticks", () -> ticks(deal).size() == 44 && texts(deal).contains("10.50  +0.96%  +0.10"));
        // Index 0 of a tick is its time as hhmmss (93000 is 9:30:00), and index 2 is its volume.
        int[] first = ticks(deal).get(0);
        assertEquals(93000, first[0]);
        // Integer division: 123450 / 120 is 1028, with the fraction dropped.
        assertEquals(123450 / 120, first[2]);
        assertEquals(View.GONE, deal.findViewById(R.id.linear_bottom).getVisibility());
    }

    /** The quote SDK that the app started serves a Shenzhen stock: its newest trades, newest first, sells green. */
    @Test
    public void shenzhenStockTakesTheQuoteSdk() throws Exception {
        QuoteSdkServer sdk = QuoteSdkServer.instance();
        // Two trades are recorded in the stub before the screen opens: 300 at 12.25, then 500 at
        // 12.20.
        sdk.trade("000001.sz", "12.25", 300, true);
        sdk.trade("000001.sz", "12.20", 500, false); // back at its price
        DealDeatilActivity deal = open("平安银行", "SZ000001");
        // Waiting until index 0 holds 500 confirms that the later trade comes first.
        await("the SDK's ticks", () -> ticks(deal).size() >= 2 && ticks(deal).get(0)[2] == 500);
        // Index 1 holds the price in hundredths (12.20 becomes 1220, 12.25 becomes 1225), and
        // index 4 holds the row's ARGB colour.
        assertArrayEquals(new int[]{1220, 500, 0xFF4CA92A}, new int[]{ticks(deal).get(0)[1], ticks(deal).get(0)[2], ticks(deal).get(0)[4]});
        assertArrayEquals(new int[]{1225, 300, 0xFFEF3939}, new int[]{ticks(deal).get(1)[1], ticks(deal).get(1)[2], ticks(deal).get(1)[4]});
        // The stub's request log must include a tick_l2 path, which ties the rows to the SDK's L2
        // ticks.
        assertTrue(sdk.requests.stream().anyMatch(r -> r.endsWith("/tick_l2")));
        await("the SDK quote's price", () -> texts(deal).contains("12.20  +0.82%  +0.10"));
    }

    /** A Shenzhen stock that only the stock table lists (行情) gets its quote and the day's ticks from the quote SDK too. */
    @Test
    public void everyShenzhenStockHasSdkTicks() throws Exception {
        DealDeatilActivity deal = open("宁德时代", "SZ300750");
        // The change is matched in two pieces, "+2.5" and "%  +4.70", so any further percent
        // digits after 2.5 still pass.
        await("the day's ticks", () -> ticks(deal).size() > 0 && texts(deal).contains("189.90  +2.5") && texts(deal).contains("%  +4.70"));
        assertArrayEquals(new int[]{18990, 0xFFEF3939}, new int[]{ticks(deal).get(0)[1], ticks(deal).get(0)[4]});
    }

    /** Other markets page backward 44 ticks at a time (2941): 120 ticks give pages of 44, 44 and 32. */
    @Test
    public void otherMarketsPageBackAndForth() throws Exception {
        DealDeatilActivity deal = open("汇丰控股", "LNHSBA");
        TextView up = (TextView) deal.findViewById(R.id.tv_up), down = (TextView) deal.findViewById(R.id.tv_down);
        // The newest page comes first; up stays disabled because there is nothing newer.
        await("the newest page", () -> ticks(deal).size() == 44);
        // The newest page's last row is kept, so the later return to that page can be compared
        // field by field.
        int[] newest = ticks(deal).get(43);
        assertFalse(up.isEnabled());
        down.performClick();
        // The second page is recognised by a different time in its last row.
        await("the second page", () -> ticks(deal).get(43)[0] != newest[0]);
        assertTrue(up.isEnabled());
        down.performClick();
        // The oldest page holds the remaining 120 - 44 - 44 = 32 ticks, and down is disabled
        // there.
        await("the oldest page", () -> ticks(deal).size() == 32);
        assertFalse(down.isEnabled());
        up.performClick();
        await("the second page again", () -> ticks(deal).size() == 44);
        up.performClick();
        // Paging up twice must bring back exactly the newest page, checked by comparing the whole
        // kept row.
        await("back to the newest", () -> ticks(deal).size() == 44 && ticks(deal).get(43)[0] == newest[0]);
        assertArrayEquals(newest, ticks(deal).get(43));
    }

    /** The quote screen's news list opens an article, one outside the stock news pages as it is. */
    @Test
    public void quoteNewsOpensArticles() throws Exception {
        StockChartScreen quote = quote("浦发银行", "SH600000");
        ListView news = (ListView) quote.findViewById(R.id.minutelist);
        // The adapter can be null until the news loads, so it is checked before its count.
        await("the stock's news", () -> news.getAdapter() != null && news.getAdapter().getCount() == 3);
        news.performItemClick(news.getAdapter().getView(2, null, news), 2, 2);
        Intent intent = shadowOf(quote).getNextStartedActivity();
        assertEquals(NewsDetailInfo.class.getName(), intent.getComponent().getClassName());
        // The article's JSON URL on the local stub is passed in the intent unchanged.
        assertEquals("http://127.0.0.1:18080/news/a2001.json", intent.getStringExtra("url"));
    }

    /** 自选: the own stock's row, then its quote screen. */
    private static StockChartScreen quote(String name, String code) throws Exception {
        SelfSelectedStockManager.getInstance().addSelfStock(code, name);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_SELF_STOCK, null, 0);
        // The row exists only after the own-stock list has loaded, so the wait comes before the
        // list is searched.
        await("the own stock's row", () -> row(screen, code) != null);
        ExpandableListView list = OptionalStockTest.find(screen.getMainContainer().getCurrentPage().baseFragment.getView(), ExpandableListView.class);
        View row = row(screen, code);
        // performItemClick needs the adapter position: the first visible position plus the row's
        // index among the children. Its id is taken from the list for that position.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return Robolectric.buildActivity(StockChartScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** The own stock's quote screen's trade-by-trade button. */
    private static DealDeatilActivity open(String name, String code) throws Exception {
        StockChartScreen quote = quote(name, code);
        // The button is found by its label text, searched depth first from the decor view.
        button(quote.getWindow().getDecorView(), "\u9010\u7b14").performClick();
        return Robolectric.buildActivity(DealDeatilActivity.class, shadowOf(quote).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns null while the page or its list is not built yet, which lets await keep polling. A
     * row matches when its tag is a SelfStock with that code.
     */
    private static View row(MainScreen screen, String code) {
        View page = screen.getMainContainer().getCurrentPage().baseFragment.getView();
        ExpandableListView list = page == null ? null : OptionalStockTest.find(page, ExpandableListView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof SelfStock && ((SelfStock) list.getChildAt(i).getTag()).getCode().equals(code)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the label, or null.
     */
    private static View button(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows the trade list draws. */
    private static List<int[]> ticks(DealDeatilActivity deal) {
        // Reads the trade view's field named data through reflection, because the test has no
        // public accessor for the rows it draws.
        return ReflectionHelpers.getField(deal.findViewById(R.id.onebyone), "data");
    }

    /**
     * Every TextView text in the quote header, each followed by "|", so substrings such as "12.20
     * +0.82%  +0.10" can be matched.
     */
    private static String texts(DealDeatilActivity deal) {
        StringBuilder out = new StringBuilder();
        collect(deal.findViewById(R.id.stockchart_info), out);
        return out.toString();
    }

    /**
     * Visits children in order, so the joined texts follow the view tree's layout order.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
