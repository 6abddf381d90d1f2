/*
 * Checks the two new-stock subscription paths against the stub's three listed stocks. The one-key
 * screen orders every listed stock in one batch; the kept rows and the per-stock result lines are
 * then checked. The trade menu tab fills its form from a clicked row and sends one subscription.
 * Its analysis link and the other tab's subscription-info page are checked after that. Both paths
 * count kept subscriptions in table 12926.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockBrowerActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** One-key subscription lists today's new stocks, all checked; one batch request orders every one of them. */
@RunWith(RobolectricTestRunner.class)
public class NewStockTest {

    @Test
    public void oneKeySubscriptionOrdersEveryListedStock() throws Exception {
        Area2.loggedIn();
        NewStockTwoMainActivity screen = Area2.open(NewStockTwoMainActivity.class, new Bundle());
        // Idling the main looper lets the activity attach its fragments before the manager is
        // searched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        OneKeyStock oneKey = null;
        // The last OneKeyStock found is the one used.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OneKeyStock) {
                oneKey = (OneKeyStock) f;
            }
        }
        ListView list = (ListView) oneKey.getView().findViewById(R.id.listview);
        // All three listed stocks must be loaded before the button is pressed, or fewer would be
        // ordered.
        TradeStub.await("new stocks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        oneKey.getView().findViewById(R.id.sendEntrust).performClick();
        TradeCommonStockTest.confirm(screen);
        TradeStub.await("subscriptions kept", () -> Area2.rows("12926").size() == 3);
        // A TreeMap keyed by code sorts the rows, so the expected text does not depend on the
        // order the stub keeps them.
        Map<String, String> ordered = new TreeMap<>();
        for (Map<String, String> sub : Area2.rows("12926")) {
            ordered.put(sub.get("1036"), sub.get("1019") + " " + sub.get("1040") + " " + sub.get("1041"));
        }
        assertEquals("{002999=0100000001 4000 8.80, 732888=A100000001 5000 12.50, 754999=A100000001 1000 100.00}", ordered.toString());
        TradeStub.await("a result line per stock", () -> {
            ConfirmDialog2 result = (ConfirmDialog2) screen.getFragmentManager().findFragmentByTag("ConfirmDialog2");
            // A limit of -1 keeps trailing empty pieces. With one success phrase per stock, three
            // phrases split into exactly four pieces: for "aXbXcX", that is a, b, c and the empty
            // tail.
            return result != null && String.valueOf(result.spannableMessage).split("\u7533\u8d2d\u6210\u529f", -1).length == 4;
        });
    }

    /** The trade menu's 新股申购 tab lists today's new stocks; a row fills in the form and the subscription is kept (其他 -> 认购信息 lists it); 新股分析 opens its page. */
    @Test
    public void singleSubscriptionFromTheTradeMenu() throws Exception {
        // fromTradeTab logs in and taps the menu row, so no separate loggedIn call is needed.
        NewStockFragmentActivity host = Area2.fromTradeTab(R.string.NewStockMenu_XGSG, NewStockFragmentActivity.class);
        NewStockFragmentMain tabs = NewStockMenuTest.fragment(host, NewStockFragmentMain.class);
        TradeStub.await("subscription tab", () -> tabs.getChildFragmentManager().findFragmentByTag("0") != null);
        NewStockEntrust page = (NewStockEntrust) tabs.getChildFragmentManager().findFragmentByTag("0");
        // replied makes the row count come from the new-stock reply and not from an earlier, empty
        // table.
        TradeStub.await("today's new stocks", () -> page.tableLayout != null && TradeStub.replied(page) && page.tableLayout.getDataModel().size() == 3);
        java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<>(); // the rows show under the form, in rows of 4/5 the usual height
        // The third stock's first value is found exactly once among the table's views, which shows
        // the rows are rendered, not just held in the model.
        page.tableLayout.findViewsWithText(shown, page.tableLayout.getDataModel().get(2).values[0], android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // Clicking row 0 with column key 1036 fills code, price and count from that row, as the
        // next assertion shows.
        page.onRowClicked(page.tableLayout.getDataModel().get(0), 0, new String[] {"x"}, new String[] {"1036"});
        assertEquals("732888 12.50 5000", text(page, R.id.et_code) + " " + text(page, R.id.et_price) + " " + text(page, R.id.et_count));
        page.getView().findViewById(R.id.btn).performClick();
        TradeCommonStockTest.confirm(host);
        TradeStub.await("subscription kept", () -> Area2.rows("12926").size() == 1);
        Map<String, String> sub = Area2.rows("12926").get(0);
        // The stock and count come from the clicked row. The kept row adds the account value the
        // server assigned.
        assertEquals("732888 A100000001 5000 12.50", sub.get("1036") + " " + sub.get("1019") + " " + sub.get("1040") + " " + sub.get("1041"));

        page.getView().findViewById(R.id.tv_analyse).performClick();
        NewStockBrowerActivity analysis = NewStockMenuTest.started(host, NewStockBrowerActivity.class);
        BrowserFragment browser = (BrowserFragment) analysis.getSupportFragmentManager().findFragmentByTag("browserFragment");
        assertEquals("http://127.0.0.1:18080/newstock_analyse.html",
                org.robolectric.Shadows.shadowOf(browser.webView).getLastLoadedUrl().split("\\?")[0]);

        tabs.getView().findViewById(R.id.tv_zqfq).performClick(); // 其他 -> 认购信息: the subscription, in its columns
        TradeStub.await("other tab", () -> tabs.getChildFragmentManager().findFragmentByTag("2") != null);
        ListView other = (ListView) tabs.getChildFragmentManager().findFragmentByTag("2").getView();
        // Position 2 of the other tab's list opens the subscription-info page in a new
        // NewStockFragmentActivity.
        other.performItemClick(other.getAdapter().getView(2, null, other), 2, 2);
        TradeTableBaseFragment info = TradeStub.tablePage(NewStockMenuTest.started(host, NewStockFragmentActivity.class));
        assertEquals("732888 12.50 5000", String.join(" ", java.util.Arrays.asList(info.tableLayout.getDataModel().get(0).values).subList(1, 4)));
    }

    /**
     * Reads a form field's text so the three filled fields can be compared as one string.
     */
    private static String text(android.support.v4.app.Fragment page, int id) {
        return ((android.widget.TextView) page.getView().findViewById(id)).getText().toString();
    }
}
