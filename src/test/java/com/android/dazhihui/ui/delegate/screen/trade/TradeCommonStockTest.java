/*
 * Runs a buy, a sell, a cancel and a holdings check on one trade screen against the stub server.
 * It also supplies static helpers the other trade tests reuse: open builds TradeCommonStock on a
 * tab, page fetches a tab's fragment by tag, and confirm presses the confirm dialog's positive
 * button. setUp starts the server and logs in before each test. The test keeps one screen
 * throughout, switching tabs by their buttons, so each step depends on the orders the earlier
 * steps left in the book.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TradeServer;

/** Buy and sell on the trade screen, cancel the order, the holdings page. */
@RunWith(RobolectricTestRunner.class)
public class TradeCommonStockTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        TradeLoginTest.loggedIn();
    }

    public static TradeCommonStock open(int tab) {
        // The tab index travels in the "type" extra.
        return Robolectric.buildActivity(TradeCommonStock.class, new Intent().putExtra("type", tab)).setup().get();
    }

    public static <T> T page(TradeCommonStock screen, int tab) {
        // Idling lets pending fragment transactions run, so the tab's fragment, tagged with its
        // index as a string, is found. The unchecked cast means a wrong T fails only where the
        // caller uses the result.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        T page = (T) screen.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        return page;
    }

    /** Presses the positive button of the confirm dialog the screen shows. */
    public static void confirm(Activity activity) throws Exception {
        // Idled first, so a dialog queued by the last click is showing before the lookup.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ConfirmDialog2 dialog = (ConfirmDialog2) activity.getFragmentManager().findFragmentByTag("ConfirmDialog2");
        assertNotNull(dialog);
        // positiveButton is private in ConfirmDialog2, so reflection reaches it; renaming that
        // field breaks every test that confirms.
        java.lang.reflect.Field button = ConfirmDialog2.class.getDeclaredField("positiveButton");
        button.setAccessible(true);
        ((View) button.get(dialog)).performClick();
        // Callers go on only after the dialog has been removed, so they read the book after its
        // action ran.
        TradeStub.await("dialog closed", () -> !dialog.isAdded());
    }

    private String openOrders() {
        // Counts today's orders for the test account as a string, for direct comparison inside
        // awaits.
        return String.valueOf(server.book.orders(TradeStub.ACCOUNT, server.book.today, server.book.today, true).size());
    }

    @Test
    public void buySellCancelAndHoldings() throws Exception {
        TradeCommonStock screen = TradeStub.fromTradeMenuButton(R.id.ll_buy, TradeCommonStock.class);
        TradeEntrust buy = page(screen, 0);
        buy.codeView.setStockCode("600000");
        TradeStub.await("name and price", () -> "\u6d66\u53d1\u94f6\u884c".equals(buy.nameText.getText().toString()));
        assertEquals("10.25", buy.priceEdit.getText().toString());
        buy.priceEdit.setText("1.25");
        // The appended digit would be a third decimal; the field must refuse it and keep 1.25.
        buy.priceEdit.getText().append("9"); // no third decimal
        assertEquals("1.25", buy.priceEdit.getText().toString());
        buy.priceEdit.setText("10.25");
        // 9700 is 100000 / 10.25 = 9756, cut to lots of 100.
        TradeStub.await("buyable quantity", () -> "9700".equals(buy.availableText.getText().toString()));
        buy.quantityEdit.setText("1000");
        clickSubmit(buy);
        confirm(screen);
        TradeStub.await("order placed", () -> openOrders().equals("1"));
        assertEquals("600000", stubserver.TradeAreaOne.STATE.lastRecord(TradeStub.ACCOUNT)); // after the suitability check
        // 100000.00 − 1000 × 10.25 = 89750.00.
        assertEquals("89750.00", server.book.funds(TradeStub.ACCOUNT).get("1078"));

        screen.findViewById(R.id.tv_sell).performClick();
        TradeEntrust sell = page(screen, 1);
        sell.codeView.setStockCode("600036");
        TradeStub.await("sellable quantity", () -> "1000".equals(sell.availableText.getText().toString()));
        sell.quantityEdit.setText("300");
        clickSubmit(sell);
        confirm(screen);
        TradeStub.await("sell order placed", () -> openOrders().equals("2"));

        // The cancel tab lists both open orders; cancel the first
        screen.findViewById(R.id.tv_cancel).performClick();
        TradeTableBaseFragment cancel = page(screen, 2);
        TradeStub.await("open orders listed", () -> cancel.tableLayout.getDataModel().size() == 2);
        // Cancelling row 0 must bring funds back to 100000.00, which only the 10250 buy accounts
        // for. One column keyed 1042 is handed to onRowClicked.
        cancel.onRowClicked(cancel.tableLayout.getDataModel().get(0), 0, new String[] {"x"}, new String[] {"1042"});
        confirm(screen);
        TradeStub.await("order cancelled", () -> openOrders().equals("1"));
        assertEquals("100000.00", server.book.funds(TradeStub.ACCOUNT).get("1078"));

        // Holdings, with the 300 shares under the open sell order no longer available
        screen.findViewById(R.id.tv_cc).performClick();
        CapitalHoldActivity hold = page(screen, 3);
        // the book's three holdings, area two's structured fund, the options' underlying and area one's two HK connect holdings (joined from the login)
        TradeStub.await("holdings listed", () -> hold.tableLayout.getDataModel().size() == 7);
        Map<String, String> first = hold.getmTradeData(0);
        // Row 0 must be 600036, the code sold from.
        assertEquals("600036", first.get("1036"));
        assertEquals("700", first.get("1061"));
    }

    private static void clickSubmit(TradeEntrust entrust) {
        // The submit button is the first Button directly under the fragment view's first child; a
        // button nested deeper is not seen.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) entrust.getView()).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.Button) {
                root.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no submit button");
    }
}
