/*
 * Drives the NEEQ order screens end to end under Robolectric against a started stub trade server.
 * Each test logs in, walks from the trade menu's other-menu through the NEEQ row to an order form,
 * fills it, confirms the dialog, then polls the server's order book and funds. open and neeqMenu
 * share that navigation, so both tests depend on the same menu path. The mutual-report test then
 * reaches today's orders through the query tab. TradeHelper is called statically, so tearDown logs
 * out after every test.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.threetrade.OrderWithEachOtherEntrustNew;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeEntrustNew;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TradeServer;

/** NEEQ (three-board) buy, sell and mutual-report orders from the trade menu's NEEQ entry. */
@RunWith(RobolectricTestRunner.class)
public class NeeqTradeTest {

    @After
    public void tearDown() {
        // The session outlives the test instance, so logging out here keeps one test's login from
        // carrying into the next.
        TradeHelper.logout(null);
    }

    /**
     * Opens NEEQ menu row item (0 buy, 1 sell as used below) and returns the order fragment of the
     * screen it starts. Under Robolectric the row click only records an intent, so the activity is
     * built by hand from that intent. The fragment is read only after the await sees one added.
     */
    private static ThreeTradeEntrustNew open(int item) {
        ThreeTradeMenu menu = neeqMenu();
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        list.performItemClick(null, item, item);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, intent).setup().get();
        TradeStub.await("entrust page", () -> screen.getSupportFragmentManager().getFragments().size() > 0);
        // The cast assumes the first added fragment is the order page; any other fragment type
        // there fails with ClassCastException.
        return (ThreeTradeEntrustNew) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /** The trade menu's 其他 (TradeOtherMenu), its 三板交易 row tapped. */
    private static ThreeTradeMenu neeqMenu() {
        // Rows are matched by the end of their text against the NEEQ label rather than by
        // position, so reordered rows still resolve.
        TradeChecklistMenu other = TradeStub.fromTradeMenu(R.string.TradeMenu_Other, TradeChecklistMenu.class);
        ListView items = other.findViewById(R.id.TradeMenu_ListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(items.getAdapter().getItem(i)).endsWith(other.getString(R.string.TradeMenu_ThreeTrade))) {
                // The first matching row wins; a later row with the same ending is never tapped.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return TradeStub.started(other, ThreeTradeMenu.class);
            }
        }
        // Reached only when no row ends with the label, which fails the test at once instead of
        // waiting.
        throw new AssertionError("no NEEQ row");
    }

    private static android.widget.TextView text(ThreeTradeEntrustNew page, int id) {
        // Needs the fragment's view to exist, so it is only used after open has returned an added
        // page.
        return page.getView().findViewById(id);
    }

    @Test
    public void buyAndSellWithLargestQuantity() throws Exception {
        // The server must start before login, since the login and every later assertion go through
        // its book; the login finishes later, hence the await.
        TradeServer server = TradeStub.start();
        TradeLoginTest.login(TradeLoginTest.openLoginPage(), "10001002", "246800");
        TradeStub.await("login", TradeHelper::isLoggedIn);

        ThreeTradeEntrustNew buy = open(0);
        // the holdings under the form (11146), not function 0's "unsupported" dialog
        TradeStub.await("holdings", () -> buy.tableLayout != null && buy.tableLayout.getDataModel().size() == 2);
        text(buy, R.id.stock_code_et).setText("430047");
        TradeStub.await("name", () -> "\u8bfa\u601d\u5170\u5fb7".equals(text(buy, R.id.stock_name_text).getText().toString()));
        // The expected largest quantity is 5000 over the quoted price, cut to whole lots of 100.
        // For example, at 2.30: 5000 / 2.30 = 2173.9, then / 100 = 21.7, and the long cast floors
        // it to 21, so 2100 must show. The price field is checked non-empty first, so parseDouble
        // never sees an empty string.
        TradeStub.await("largest quantity", () -> text(buy, R.id.stock_price_et).length() > 0 && String.valueOf(
                (long) (5000 / Double.parseDouble(text(buy, R.id.stock_price_et).getText().toString()) / 100) * 100)
                .equals(text(buy, R.id.can_num_value_text).getText().toString())); // 5000 yuan cash, lots of 100
        // The price is overwritten only after the check above, so that check used the quoted
        // price, not this one.
        text(buy, R.id.stock_price_et).setText("2.30");
        text(buy, R.id.stock_operate_et).setText("1000");
        buy.getView().findViewById(R.id.operate_btn).performClick();
        TradeCommonStockTest.confirm(buy.getActivity());
        // today as both bounds and true select today's orders for the account; a count of one
        // means the buy reached the book.
        TradeStub.await("buy order", () -> server.book.orders("10001002", server.book.today, server.book.today, true).size() == 1);
        // 2700.00 is the 5000 cash less 1000 × 2.30 = 2300 for the buy.
        assertEquals("2700.00", server.book.funds("10001002").get("1078"));

        ThreeTradeEntrustNew sell = open(1);
        text(sell, R.id.stock_code_et).setText("430047");
        // Waits for the sellable quantity of the code to load before typing 500.
        TradeStub.await("sellable", () -> "3000".equals(text(sell, R.id.can_num_value_text).getText().toString()));
        text(sell, R.id.stock_operate_et).setText("500");
        sell.getView().findViewById(R.id.operate_btn).performClick();
        TradeCommonStockTest.confirm(sell.getActivity());
        TradeStub.await("sell order", () -> server.book.orders("10001002", server.book.today, server.book.today, true).size() == 2);
        // Index 1 is the second order, the sell; its 1040 entry must equal the 500 typed.
        assertEquals("500", server.book.orders("10001002", server.book.today, server.book.today, true).get(1).get("1040"));
    }

    @Test
    public void mutualReportOrderShowsInTheOrderQuery() throws Exception {
        TradeServer server = TradeStub.start();
        TradeLoginTest.login(TradeLoginTest.openLoginPage(), "10001002", "246800");
        TradeStub.await("login", TradeHelper::isLoggedIn);
        // The mutual-report row starts OrderWithEachOtherEntrustNew as its own activity, not a
        // fragment screen, so open cannot be reused.
        ThreeTradeMenu menu = neeqMenu();
        ((ListView) menu.findViewById(R.id.FundMenu_ListView)).performItemClick(null, 2, 2); // mutual-report buy
        OrderWithEachOtherEntrustNew page = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((android.widget.TextView) page.findViewById(R.id.stock_code_et)).setText("430047");
        TradeStub.await("name", () -> "\u8bfa\u601d\u5170\u5fb7".equals(((android.widget.TextView) page.findViewById(R.id.stock_name_text)).getText().toString()));
        // ids and values are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.price_et, R.id.stock_operate_et, R.id.contract_num_et, R.id.other_xiwei_et, R.id.other_account_et};
        String[] values = {"2.30", "1000", "886", "002001", "C200000001"};
        for (int i = 0; i < ids.length; i++) {
            ((android.widget.TextView) page.findViewById(ids[i])).setText(values[i]);
        }
        page.findViewById(R.id.operate_btn).performClick();
        TradeCommonStockTest.confirm(page);
        TradeStub.await("order", () -> server.book.orders("10001002", server.book.today, server.book.today, true).size() == 1);

        // the trade menu's 查询, its today's orders (11134)
        com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock search =
                TradeStub.fromTradeMenuButton(R.id.ll_search, com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock.class);
        // Tab 4 of TradeCommonStock is the query menu; page idles the looper before looking it up
        // by tag.
        com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu queries = TradeCommonStockTest.page(search, 4);
        queries.listView.performItemClick(queries.adapter.getView(1, null, queries.listView), 1, 1);
        TradeQueryActivity orders = TradeStub.started(search, TradeQueryActivity.class);
        TradeStub.await("query page", () -> orders.getSupportFragmentManager().findFragmentById(R.id.flContent) != null);
        TradeTableBaseFragment table = (TradeTableBaseFragment) orders.getSupportFragmentManager().findFragmentById(R.id.flContent);
        TradeStub.await("today's orders", () -> table.tableLayout != null && TradeStub.replied(table) && table.tableLayout.getDataModel().size() == 1);
        assertEquals("886", table.getmTradeData(0).get("1347")); // the agreement number
        assertEquals("C100000002", table.getmTradeData(0).get("1019")); // the NEEQ shareholder account, chosen by the code's market
    }
}
