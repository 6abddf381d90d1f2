package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TradeServer;

/** The query tab's menu opens each query page, which lists what the book holds. */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryMenuTest {

    /** Taps the menu item and returns the rows of the query page it opens. */
    private static int rowsOf(TradeCommonStock screen, int item) {
        return queryPage(screen, item).tableLayout.getDataModel().size();
    }

    private static TradeTableBaseFragment queryPage(TradeCommonStock screen, int item) {
        TradeQueryMenu menu = TradeCommonStockTest.page(screen, 4);
        View view = menu.adapter.getView(item, null, menu.listView);
        menu.listView.performItemClick(view, item, item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        TradeQueryActivity query = Robolectric.buildActivity(TradeQueryActivity.class, intent).setup().get();
        return TradeStub.tablePage(query);
    }


    @Test
    public void queriesReadTheBook() throws Exception {
        TradeServer server = TradeStub.start();
        TradeLoginTest.loggedIn();
        String contract = server.book.order(TradeStub.ACCOUNT, "0", "1", "A100000001", "600000", "10.00", "200", false);
        server.book.fill(contract);
        TradeCommonStock screen = TradeStub.fromTradeMenuButton(R.id.ll_search, TradeCommonStock.class);
        assertEquals(1, rowsOf(screen, 0)); // today's deals
        // today's orders, in the columns of the dictionary the app ships (name, code, side, price, quantity, ...)
        java.util.List<String> order = java.util.Arrays.asList(queryPage(screen, 1).tableLayout.getDataModel().get(0).values);
        assertEquals(java.util.Arrays.asList("600000", "10.00", "200"), java.util.Arrays.asList(order.get(1), order.get(3), order.get(4)));
        assertEquals(3, rowsOf(screen, 2)); // history deals (this week)
        assertEquals(3, rowsOf(screen, 3)); // history orders
        assertEquals(1, rowsOf(screen, 4)); // new-stock numbers
        assertEquals(3, rowsOf(screen, 7)); // delivery slips (11152 reads the login's account type)
        assertEquals(0, rowsOf(screen, 8)); // open repurchases

        TradeQueryMenu menu = TradeCommonStockTest.page(screen, 4); // shareholder accounts: those the login answered
        menu.listView.performItemClick(menu.adapter.getView(10, null, menu.listView), 10, 10);
        ShareholderInfo info = Robolectric.buildActivity(ShareholderInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.ListAdapter accounts = ((android.widget.ListView) info.findViewById(R.id.TradeMenu_ListView)).getAdapter();
        assertEquals(5, accounts.getCount()); // and the 沪B, 港股通 and 深港通 accounts
        assertEquals("\u6caaA A100000001", accounts.getItem(0));
        assertEquals("\u6df1A 0100000001", accounts.getItem(1));
        assertEquals("\u6e2f\u80a1\u901a H100000001 \u6df1\u6e2f\u901a S100000001", accounts.getItem(2) + " " + accounts.getItem(4));
    }
}
