/*
 * Exercises the stock-option screens under Robolectric against the stub trade server's option
 * state. setUp starts the server and logs in on the options tab, keeping the StockOptionsMenu that
 * every test navigates from. open taps a menu row by label, and next builds whatever activity that
 * tap started, skipping main-screen intents. The order, lock and exercise helpers then fill forms
 * and confirm dialogs. Results are checked in TradeOptions.STATE and the server's funds, the same
 * book the screens write to.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.TradeOptions;
import stubserver.TradeServer;

/** Stock options from the trade tab's options menu after an options login, on the stub's kept option book. */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsTest {
    /**
     * Both fields are replaced in setUp before each test; menu is the options menu the login lands
     * on.
     */
    private TradeServer server;
    private StockOptionsMenu menu;

    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        // loginOnTab logs in from the options tab and returns the screen reached, typed as
        // StockOptionsMenu.
        menu = TradeStub.loginOnTab(R.id.rb_mode_type_stockoptions, 2, StockOptionsMenu.class);
    }

    @After
    public void tearDown() {
        // Logging out clears the static session, so the next test's setUp logs in afresh.
        TradeHelper.logout(null);
        AppConfig.tradeAccounts = new String[0][]; // the saved options account would open the next login page on its tab
    }

    /** Taps the menu row with this label and starts the screen it opens. */
    private Activity open(String label) {
        // The menu fragment's root view is itself the ListView; labels must match exactly, and the
        // first match wins.
        ListView list = (ListView) menu.getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                // The menu's activity is the one that recorded the start, so next reads its queue.
                return next(menu.getActivity());
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Builds and sets up the activity most recently queued from the given activity, whatever its
     * class. MainScreen intents are dropped first, then the component's class name is loaded
     * reflectively, so any screen type can come back.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (MainScreen.class.getName().equals(intent.getComponent().getClassName())) { // a finished task root opens the main screen
            intent = shadowOf(from).getNextStartedActivity();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test rather than returning null.
            throw new AssertionError(e);
        }
    }

    private Map<String, String> position(String contract, String side) {
        // Scans the option positions the stub keeps for the test account and returns the first
        // whose 2285 and 2286 entries match. It returns null otherwise, which callers read as "not
        // yet" inside awaits.
        for (Map<String, String> p : TradeOptions.STATE.positions(server.book, TradeStub.ACCOUNT)) {
            if (contract.equals(p.get("2285")) && side.equals(p.get("2286"))) {
                return p;
            }
        }
        return null;
    }

    private static String dialogText(Activity screen) {
        ConfirmDialog2 dialog = (ConfirmDialog2) screen.getFragmentManager().findFragmentByTag("ConfirmDialog2");
        // An absent dialog gives an empty string, so a contains check keeps polling instead of
        // throwing.
        return dialog == null ? "" : String.valueOf(dialog.message);
    }

    /** Second verification (a wrong password is refused), then the lock / unlock screen it opens: locks or unlocks shares. */
    private StockOptionsWithStocksEntrust verifyAndAct(String label, String available, String count) throws Exception {
        StockOptionsSecondVerify verify = (StockOptionsSecondVerify) open(label);
        // The account field must come prefilled with the logged-in account.
        assertEquals(TradeStub.ACCOUNT, ((EditText) verify.findViewById(R.id.editText1)).getText().toString());
        ((EditText) verify.findViewById(R.id.editText2)).setText("000000");
        // A wrong password goes first: the screen must show a refusal dialog and start nothing.
        verify.findViewById(R.id.button1).performClick();
        TradeStub.await("refusal", () -> dialogText(verify).contains("\u5bc6\u7801\u9519\u8bef"));
        assertNull(shadowOf(verify).getNextStartedActivity());
        ((EditText) verify.findViewById(R.id.editText2)).setText(TradeStub.PASSWORD);
        // With the right password the verify screen finishes itself, and only then is the next
        // screen looked up.
        verify.findViewById(R.id.button1).performClick();
        TradeStub.await("verified", () -> verify.isFinishing());
        assertEquals(3, PriceScaleUtils.accountList.size()); // the securities account's shareholder accounts (Shanghai A and B, Shenzhen A; not HK connect)
        StockOptionsWithStocksEntrust screen = (StockOptionsWithStocksEntrust) next(verify);
        // The list must show its single row before a code is typed.
        TradeStub.await("list", () -> screen.table.getDataModel().size() == 1);
        screen.codeEdit.setText("510050");
        // available is the quantity the form must report for 510050: 50000 before locking, and
        // 20000 when unlocking after the lock.
        TradeStub.await("name and quantity", () -> "50ETF".equals(screen.nameEdit.getText().toString())
                && available.equals(screen.availableCountEdit.getText().toString()));
        screen.countEdit.setText(count);
        screen.findViewById(R.id.btn_confirm).performClick();
        // The screen is returned after confirming, so the caller can watch its table refresh.
        TradeCommonStockTest.confirm(screen);
        return screen;
    }

    @Test
    public void verifyLockAndUnlock() throws Exception {
        // Locks 20000 of the 50000 available, so the state must read 20000 locked.
        StockOptionsWithStocksEntrust lock = verifyAndAct("\u8bc1\u5238\u9501\u5b9a", "50000", "20000");
        TradeStub.await("locked", () -> TradeOptions.STATE.locked(server.book, TradeStub.ACCOUNT, "510050") == 20000);
        // the list is asked again: 30000 shares left to lock
        TradeStub.await("lockable listed", () -> lock.table.getDataModel().size() == 1 && "30000".equals(lock.table.getDataModel().get(0).values[2]));

        // Unlock sees the 20000 locked as available and frees 5000, leaving 20000 − 5000 = 15000
        // locked in both the state and the refreshed list.
        StockOptionsWithStocksEntrust unlock = verifyAndAct("\u8bc1\u5238\u89e3\u9501", "20000", "5000");
        TradeStub.await("unlocked", () -> TradeOptions.STATE.locked(server.book, TradeStub.ACCOUNT, "510050") == 15000);
        TradeStub.await("locked listed", () -> unlock.table.getDataModel().size() == 1 && "15000".equals(unlock.table.getDataModel().get(0).values[2]));
    }

    private StockOptionsEntrustFragment orderPage(String label) {
        StockOptionsEntrustActivity screen = (StockOptionsEntrustActivity) open(label);
        // The form fragment appears in flContent only after setup, hence the await before reading
        // it.
        TradeStub.await("order page", () -> screen.getSupportFragmentManager().findFragmentById(R.id.flContent) != null);
        return (StockOptionsEntrustFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static void order(StockOptionsEntrustFragment page, String price, String max, String quantity) throws Exception {
        // Both the quoted price and the largest quantity must match before typing, so the quantity
        // never goes into a half-loaded form; an empty price is expected for a market type.
        TradeStub.await("quote and largest quantity", () -> price.equals(page.priceEdit.getText().toString())
                && max.equals(page.availableQuantityText.getText().toString()));
        page.quantityEdit.setText(quantity);
        page.getView().findViewById(R.id.operate_btn).performClick();
        TradeCommonStockTest.confirm(page.getActivity());
    }

    /** Opens the order-type drop-down and taps this type. */
    private static void pickType(StockOptionsEntrustFragment page, String type) {
        DropDownEditTextView types = (DropDownEditTextView) page.getView().findViewById(R.id.sp_wtsf);
        // Child 1 of the drop-down opens its popup, and idling the looper makes the popup exist
        // before the latest popup window is read.
        types.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The row comes from the view's own data list, so it follows the list order rather than a
        // fixed position.
        int row = types.getDataList().indexOf(type);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void buyOpenThenSellClose() throws Exception {
        StockOptionsEntrustFragment buy = orderPage("\u4e70\u5165\u5f00\u4ed3");
        buy.codeEdit.setText("10000002");
        order(buy, "0.0560", "178", "3"); // at the ask; 100000.00 cash buys 178 contracts of 10000 at 0.0560
        TradeStub.await("bought", () -> position("10000002", "0") != null);
        // Three contracts at 0.0560 × 10000 = 560 each cost 1680, so 100000.00 − 1680 = 98320.00
        // must remain.
        assertEquals("3", position("10000002", "0").get("1060"));
        assertEquals("98320.00", server.book.funds(TradeStub.ACCOUNT).get("1079"));

        StockOptionsEntrustFragment sell = orderPage("\u5356\u51fa\u5e73\u4ed3");
        // Two long positions are listed, and their order is not relied on.
        TradeStub.await("positions listed", () -> sell.tableLayout.getDataModel().size() == 2);
        // Picks whichever row holds contract 10000001.
        int row = "10000001".equals(sell.tableLayout.getDataModel().get(0).code) ? 0 : 1;
        // Calling onRowClicked directly fills the form as a tap would; the extra arguments are
        // passed as null.
        sell.onRowClicked(sell.tableLayout.getDataModel().get(row), row, null, null);
        // The row's bid must load before the type changes, which shows the selection took.
        TradeStub.await("bid", () -> "0.0840".equals(sell.priceEdit.getText().toString()));
        pickType(sell, "\u5e02\u4ef7\u5373\u65f6\u6210\u4ea4\u5269\u4f59\u64a4\u5355"); // at market: no price, up to the long position
        // Market type means an empty price and a maximum of 10; selling 4 of 10 leaves 6.
        order(sell, "", "10", "4");
        TradeStub.await("sold", () -> "6".equals(position("10000001", "0").get("1060")));
        // 98320.00 + 4 × 0.0850 × 10000 = 98320.00 + 3400 = 101720.00.
        assertEquals("101720.00", server.book.funds(TradeStub.ACCOUNT).get("1079")); // 4 contracts at the last price 0.0850
        // the reset form is back on the limit type, with its price field open again
        DropDownEditTextView types = (DropDownEditTextView) sell.getView().findViewById(R.id.sp_wtsf);
        // Position 0 is the limit type; an enabled price field shows the market choice did not
        // stay after the order.
        TradeStub.await("limit type again", () -> types.getSelectedItemPosition() == 0 && sell.priceEdit.isEnabled());
    }

    @Test
    public void exercise() throws Exception {
        StockOptionsWarrant screen = (StockOptionsWarrant) open("\u884c\u6743");
        // One exercisable contract must be listed before a code is typed.
        TradeStub.await("exercisable contracts", () -> screen.warrantTable.getDataModel().size() == 1);
        screen.codeEdit.setText("1000000");
        screen.codeEdit.setText("10000001"); // typed: the last digit completes the code
        // 10 exercisable matches the 10 held in 10000001; exercising 4 must leave 6 under the
        // position's 1061 entry.
        TradeStub.await("price and exercisable quantity", () -> "2.500".equals(screen.priceEdit.getText().toString())
                && "10".equals(screen.availableCountText.getText().toString()));
        screen.countEdit.setText("4");
        screen.findViewById(R.id.btn_confirm).performClick();
        TradeCommonStockTest.confirm(screen);
        TradeStub.await("exercised", () -> "6".equals(position("10000001", "0").get("1061")));
    }
}
