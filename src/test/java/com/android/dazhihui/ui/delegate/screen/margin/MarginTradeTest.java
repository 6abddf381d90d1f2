/*
 * Exercises the margin menu after a margin login, against the stub server's credit book. Tests
 * open screens by tapping labelled entries in MarginMenuMainFragmentNew and place and confirm
 * orders through the shared order helper. Results are then checked both on screen and directly in
 * the book through margin(). The stub does no matching, so tests fill orders explicitly with
 * margin().fill before checking debts, contracts and funds. setUp starts the server and logs in
 * before each test, and tearDown logs out and clears the saved accounts after it.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

import stubserver.TradeMargin;
import stubserver.TradeServer;

/** Margin trading from the trade tab after a margin login, on the stub server's kept credit book. */
@RunWith(RobolectricTestRunner.class)
public class MarginTradeTest {
    /**
     * The stub server started for the current test; margin() and the fund assertions read its
     * book.
     */
    private TradeServer server;
    /**
     * The margin main menu reached by the login; open searches its list and starts screens from
     * its activity's intents.
     */
    private MarginMenuMainFragmentNew menu;

    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        // the margin tab of the login page (the generated layout keeps the radio buttons outside their group)
        menu = TradeStub.loginOnTab(com.android.dazhihui.R.id.rb_mode_type_margin, 1, MarginMenuMainFragmentNew.class);
    }

    @After
    public void tearDown() {
        TradeHelper.logout(null);
        AppConfig.tradeAccounts = new String[0][]; // the saved margin account would open the next login page on the margin tab
    }

    TradeMargin margin() {
        try {
            // The credit book is obtained anew on every call, and an IOException is rethrown as an
            // AssertionError so callers need no throws clause.
            return TradeMargin.current.on(server.book);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the menu entry with this label and starts the screen it opens. */
    private Activity open(String label) {
        android.widget.ListView list = (android.widget.ListView) menu.getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by equals against the adapter's items, so the label must be the
            // exact item string; a label that is not found fails with the label in the message.
            if (label.equals(list.getAdapter().getItem(i))) {
                // The click passes no view, and the started intent is read from the menu's
                // activity straight after it.
                list.performItemClick(null, i, i);
                return start(shadowOf(menu.getActivity()).getNextStartedActivity());
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static Activity start(Intent intent) {
        try {
            // Builds the activity named in the intent's component; an unknown class name becomes
            // an AssertionError.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MarginCommonEntrust entrust(Activity screen) {
        // Waits until the host has any fragment and treats the first one as the entrust page, so a
        // screen whose first fragment is something else fails on the cast.
        TradeStub.await("entrust page", () -> ((MarginCommonScreen2) screen).getSupportFragmentManager().getFragments().size() > 0);
        return (MarginCommonEntrust) ((MarginCommonScreen2) screen).getSupportFragmentManager().getFragments().get(0);
    }

    /** Types the order in and confirms it. */
    static void order(Activity screen, MarginCommonEntrust page, String code, String quantity) throws Exception {
        // A null code skips code entry and its wait, for screens such as cash repayment that take
        // only an amount.
        if (code != null) {
            page.stockCodeInput.setStockCode(code);
            // The quantity is typed only after the name and price are filled, so the order carries
            // the price the lookup set.
            TradeStub.await("name and price", () -> page.nameText.getText().length() > 0 && page.priceEdit.getText().length() > 0);
        }
        page.quantityEdit.setText(quantity);
        // The submit button is sought among the direct children of the page's first child, by a
        // text pattern covering the submit labels used here; the first match is clicked and
        // confirmed.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().matches("\u878d\u8d44\u4e70\u5165|\u878d\u5238\u5356\u51fa|\u62c5\u4fdd\u54c1.*|\u4e70\u5238\u8fd8\u5238|\u5356\u5238\u8fd8\u6b3e|\u73b0.*")) {
                v.performClick();
                TradeCommonStockTest.confirm(screen);
                return;
            }
        }
        // Reached when no child of that layout is a Button with a matching label.
        throw new AssertionError("no submit button");
    }

    private TradeTableBaseFragment query(Activity screen) {
        return TradeStub.tablePage((android.support.v4.app.FragmentActivity) screen);
    }


    private int openOrders() {
        int n = 0;
        for (Map<String, String> o : margin().orders()) {
            // Counts only orders whose 1043 equals the single status text compared here; every
            // other status adds nothing.
            n += "\u672a\u6210\u4ea4".equals(o.get("1043")) ? 1 : 0;
        }
        return n;
    }

    private String limit(String key) {
        try {
            // Any exception from the lookup, not only an IOException, becomes an AssertionError.
            return margin().limits(TradeStub.ACCOUNT).get(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void buyOnCreditCancelFillRepayAndQuery() throws Exception {
        Activity buy = open("\u878d\u8d44\u4e70\u5165");
        MarginCommonEntrust page = entrust(buy);
        order(buy, page, "600000", "1000");
        TradeStub.await("credit order", () -> openOrders() == 1);
        // The 10250 on order is 1000 shares at 10.25, the same price the amount preview test
        // starts from.
        assertEquals("29850.00", limit("1836")); // 16000 + 3600 owed, 10250 on order

        // cancel: the open-order list, a row click, confirmed
        TradeTableBaseFragment cancel = query(open("\u64a4\u5355"));
        assertEquals(1, cancel.tableLayout.getDataModel().size());
        assertTrue(java.util.Arrays.asList(cancel.tableLayout.getDataModel().get(0).values).contains("\u878d\u8d44\u4e70\u5165")); // 买卖: the credit type
        cancel.onRowClicked(cancel.tableLayout.getDataModel().get(0), 0, new String[] {"x"}, new String[] {"1042"});
        TradeCommonStockTest.confirm(cancel.getActivity());
        TradeStub.await("cancelled", () -> openOrders() == 0);
        // After the cancel, only the 16000 + 3600 already owed remain, so the limit drops by the
        // order's 10250.
        assertEquals("19600.00", limit("1836"));

        // filled: a contract (debt) and collateral
        order(buy, page, "600000", "1000");
        TradeStub.await("credit order", () -> openOrders() == 1);
        // Index 1 is the second order; the cancelled first one stays at index 0.
        margin().fill(margin().orders().get(1).get("1042"));
        // Filling turns the order into debt: 19600 + 10250 = 29850.
        assertEquals(new BigDecimal("29850.00"), margin().debt(TradeStub.ACCOUNT));
        assertEquals(2, query(open("\u5f53\u65e5\u59d4\u6258")).tableLayout.getDataModel().size()); // cancelled and filled

        // cash repayment pays the oldest contract first
        Activity repay = open("\u73b0\u91d1\u8fd8\u6b3e");
        order(repay, entrust(repay), null, "5000");
        // Repaying 5000 in cash lowers the debt from 29850 to 24850.
        TradeStub.await("repaid", () -> margin().debt(TradeStub.ACCOUNT).compareTo(new BigDecimal("24850.00")) == 0);
        // The 5000 leaves 95000.00 in 1079, which fits a starting balance of 100000.00.
        assertEquals("95000.00", server.book.funds(TradeStub.ACCOUNT).get("1079"));
        TradeTableBaseFragment open = queryPage(menu.getString(com.android.dazhihui.R.string.MarginMenuMain_FZCX),
                com.android.dazhihui.R.string.MarginDebtQueryMenu_WLJRZFZ); // the debt menu's open financing debts
        assertEquals(3, open.tableLayout.getDataModel().size());
        // Oldest first means the 5000 came off the first contract (16000 - 5000 = 11000), while
        // all three contracts stay listed as open.
        assertEquals("11000.00", open.getmTradeData(0).get("1830"));
    }

    /** The last credit order is filled (the stub has no matching engine). */
    private void fillLast() throws Exception {
        // Expects exactly one open order, so each step must fill the previous order before the
        // next one is placed.
        TradeStub.await("credit order", () -> openOrders() == 1);
        java.util.List<Map<String, String>> all = margin().orders();
        // The newest order is the last entry of the list, whatever orders came before it.
        margin().fill(all.get(all.size() - 1).get("1042"));
    }

    private Map<String, String> contract(String number) {
        for (Map<String, String> c : margin().contracts()) {
            if (number.equals(c.get("1911"))) {
                return c;
            }
        }
        // Fails with the contract number when no contract carries it in 1911.
        throw new AssertionError("no contract " + number);
    }

    @Test
    public void shortSellCollateralAndRepayBySelling() throws Exception {
        Activity sell = open("\u878d\u5238\u5356\u51fa");
        order(sell, entrust(sell), "600036", "200");
        fillLast(); // a share debt of 200
        // Short selling 200 shares opens contract C1001 with 200 in 1060.
        assertEquals("200", contract("C1001").get("1060"));

        Activity back = open("\u4e70\u5238\u8fd8\u5238");
        order(back, entrust(back), "600036", "200");
        fillLast();
        // Buying back the 200 shares settles C1001, whose 1043 must then show the expected status.
        assertEquals("\u5df2\u4e86\u7ed3", contract("C1001").get("1043"));

        Activity collateral = open("\u62c5\u4fdd\u54c1\u5356\u51fa");
        order(collateral, entrust(collateral), "000001", "100");
        fillLast();
        assertEquals("94115.00", server.book.funds(TradeStub.ACCOUNT).get("1079"));

        Activity repay = open("\u5356\u5238\u8fd8\u6b3e");
        order(repay, entrust(repay), "600036", "100");
        fillLast(); // 3540 of proceeds pay the oldest contract
        // The 3540 of proceeds come off the oldest contract C0001: 16000 - 3540 = 12460.
        assertEquals("12460.00", contract("C0001").get("1830"));
        assertEquals("400", margin().collateral(TradeStub.ACCOUNT).get(0).get("1060"));
    }

    @Test
    public void creditLimitChangeAndInterest() throws Exception {
        Activity limits = open("\u4fe1\u7528\u989d\u5ea6");
        android.widget.ListView list = limits.findViewById(com.android.dazhihui.R.id.lv_credit_limit);
        TradeStub.await("limits", () -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 1);
        assertEquals("50000.00", list.getAdapter().getItem(4)); // 1475 financing limit

        android.support.v4.app.FragmentActivity change = (android.support.v4.app.FragmentActivity) open(menu.getString(com.android.dazhihui.R.string.MarginMenuMain_SXBG));
        change.findViewById(com.android.dazhihui.R.id.tradeTabBase_Tab2).performClick(); // the financing tab
        // The tab's fragment may exist before its current amount is shown, so the test waits for
        // both.
        TradeStub.await("financing change tab", () -> fundTab(change) != null && fundTab(change).currentAmountEdit.length() > 0);
        MarginCreditChangeEntrust fund = fundTab(change);
        assertEquals("50000.00", fund.currentAmountEdit.getText().toString());
        // Asking for 80000 against the current 50000 must raise the 1475 limit to 80000.00 once
        // confirmed.
        fund.changeEdit.setText("80000");
        fund.getView().findViewById(com.android.dazhihui.R.id.btn).performClick();
        TradeCommonStockTest.confirm(change);
        TradeStub.await("limit changed", () -> "80000.00".equals(limit("1475")));

        Activity interest = open(menu.getString(com.android.dazhihui.R.string.MarginMenuMain_GHRQLX));
        android.widget.TextView due = interest.findViewById(com.android.dazhihui.R.id.list_value2);
        TradeStub.await("interest due", () -> "107.30".equals(due.getText().toString())); // 94.80 interest + 12.50 fees
        ((android.widget.EditText) interest.findViewById(com.android.dazhihui.R.id.EditText3)).setText(".");
        interest.findViewById(com.android.dazhihui.R.id.sure).performClick(); // a malformed amount is refused with a prompt
        // Idling the main looper lets the refusal dialog be shown before prompt reads it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(prompt(interest).contains("\u6709\u6548"));
        // Dismisses the refusal so that the next submit starts from the bare screen.
        TradeCommonStockTest.confirm(interest);
        ((android.widget.EditText) interest.findViewById(com.android.dazhihui.R.id.EditText3)).setText("50");
        interest.findViewById(com.android.dazhihui.R.id.sure).performClick();
        TradeCommonStockTest.confirm(interest);
        TradeStub.await("paid", () -> "0.00".equals(limit("1988")));
        // Paying 50 clears the 12.50 of fees first and puts the remaining 37.50 on interest: 94.80
        // - 37.50 = 57.30.
        assertEquals(new BigDecimal("57.30"), margin().interest(TradeStub.ACCOUNT)); // fees first, then interest
    }

    @Test
    public void amountPreviewPriceStepAndRepaymentCap() throws Exception {
        MarginCommonEntrust page = entrust(open("\u878d\u8d44\u4e70\u5165"));
        page.priceEdit.setText("10.25");
        page.quantityEdit.setText("300");
        // The preview is price times quantity, 10.25 × 300 = 3075.00, shown after the sign in the
        // literal.
        assertEquals("\uffe53075.00", page.amountText.getText().toString());
        page.pctButton5.performClick(); // +0.01
        assertEquals("10.26", page.priceEdit.getText().toString());
        // The new price gives 10.26 × 300 = 3078.00.
        assertEquals("\uffe53078.00", page.amountText.getText().toString());
        // a repayment above the debt pays only the debt, oldest contract first
        assertEquals(new BigDecimal("19600.00"), margin().repay(TradeStub.ACCOUNT, new BigDecimal("50000"), true));
        assertEquals(0, margin().debt(TradeStub.ACCOUNT).signum());
        // Cash falls only by the 19600 repaid: 100000.00 - 19600 = 80400.00.
        assertEquals("80400.00", server.book.funds(TradeStub.ACCOUNT).get("1079"));
    }

    @Test
    public void contractExtensionMovesTheDueDate() throws Exception {
        android.support.v4.app.FragmentActivity screen = (android.support.v4.app.FragmentActivity) open("\u5408\u7ea6\u5c55\u671f");
        // The extension fragment is awaited until it has a view, since extensionPage returns null
        // before then.
        TradeStub.await("extension page", () -> extensionPage(screen) != null);
        MarginContractExtensionEntrust page = extensionPage(screen);
        TradeStub.await("contracts due", () -> page.tableLayout.getDataModel().size() == 1); // C0001 falls due in 10 days, C0002 later
        // C0001's due date is saved before the extension so the change can be detected and
        // measured.
        String due = contract("C0001").get("1621");
        page.getView().findViewById(com.android.dazhihui.R.id.chooseAll).performClick();
        page.getView().findViewById(com.android.dazhihui.R.id.btn_zq).performClick();
        TradeCommonStockTest.confirm(screen); // the extension notice
        TradeCommonStockTest.confirm(screen); // the chosen contracts
        TradeStub.await("extended", () -> !due.equals(contract("C0001").get("1621")));
        // Dates are yyyyMMdd strings, so the kept date is parsed with BASIC_ISO_DATE and must move
        // exactly 180 days.
        assertEquals(java.time.LocalDate.parse(due, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).plusDays(180)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), contract("C0001").get("1621"));
        TradeStub.await("list refreshed", () -> page.tableLayout.getDataModel().isEmpty()); // no longer due soon
        TradeCommonStockTest.confirm(screen); // the result

        // a window out to 200 days lists both; neither falls due within 30 days, so both are refused
        String due2 = contract("C0002").get("1621");
        page.getView().findViewById(com.android.dazhihui.R.id.ll_end_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.time.LocalDate end = java.time.LocalDate.now().plusDays(200);
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1. A 200-day end date
        // also covers C0001, now about 190 days out after its extension.
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the positive button to close the picker before the query is run.
        TradeStub.await("date set", () -> !picker.isShowing());
        page.getView().findViewById(com.android.dazhihui.R.id.btn_query).performClick();
        TradeStub.await("wider window", () -> page.tableLayout.getDataModel().size() == 2);
        page.getView().findViewById(com.android.dazhihui.R.id.chooseAll).performClick();
        page.getView().findViewById(com.android.dazhihui.R.id.btn_zq).performClick();
        TradeCommonStockTest.confirm(screen);
        TradeCommonStockTest.confirm(screen);
        TradeStub.await("refusal shown", () -> prompt(screen).contains("C0002\u672a\u5230\u5c55\u671f\u7533\u8bf7\u671f"));
        // The refused contract keeps the due date saved before the attempt.
        assertEquals(due2, contract("C0002").get("1621"));
    }

    private static String prompt(Activity screen) {
        com.android.dazhihui.ui.widget.ConfirmDialog2 d = (com.android.dazhihui.ui.widget.ConfirmDialog2) screen.getFragmentManager().findFragmentByTag("ConfirmDialog2");
        // Returns an empty string when no ConfirmDialog2 with that tag is shown or it has no
        // message, so the callers' contains checks fail instead of throwing.
        return d == null || d.message == null ? "" : d.message;
    }

    /** The margin query menu's ledgers and delivery slips show what the credit book did. */
    @Test
    public void queryMenuLedgersShowTheChanges() throws Exception {
        java.util.List<Map<String, String>> reply = new java.util.ArrayList<>();
        // The order goes straight to the stub through answer, bypassing the screens, and its reply
        // lands in reply.
        margin().answer(server.book, TradeStub.ACCOUNT, "12026", Map.of("1026", "0", "1036", "600000", "1040", "100", "1041", "10.00",
                "1019", "A100000001"), reply);
        // Filling the 100 shares at 10.00 creates the financing contract of 1000.
        margin().fill(reply.get(0).get("1042")); // a financing contract of 1000
        margin().repay(TradeStub.ACCOUNT, new BigDecimal("500"), true); // pays C0001 from cash
        String queries = "\u67e5\u8be2";
        assertEquals(2, queryRows(queries, com.android.dazhihui.R.string.MarginCommonQueryMenu_FZBDLS)); // debt flow: opened, repaid
        assertEquals(1, queryRows(queries, com.android.dazhihui.R.string.MarginCommonQueryMenu_ZJLS)); // cash flow: the repayment
        assertEquals(1, queryRows(queries, com.android.dazhihui.R.string.MarginCommonQueryMenu_JGD)); // delivery slip of the fill
        assertEquals(1, queryRows(queries, com.android.dazhihui.R.string.MarginCommonQueryMenu_XGPH)); // new-stock numbers
        assertEquals(1, queryRows(queries, com.android.dazhihui.R.string.MarginCommonQueryMenu_XGZQ)); // winning lots
        assertEquals(2, queryRows(queries, com.android.dazhihui.R.string.MarginCommonQueryMenu_KRQBD)); // short-selling targets
        Activity host = open(queries); // and every row of the query menu opens a screen
        android.widget.ListView rows = ((MarginCommonQueryMenu) ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager()
                .findFragmentById(com.android.dazhihui.R.id.flContent)).listView;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is clicked and its intent read at once; getNextStartedActivity takes the
            // intent off the queue, so each check sees only its own click.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            assertTrue(rows.getAdapter().getItem(i) + " opens nothing", shadowOf(host).getNextStartedActivity() != null);
        }
        String special = menu.getString(com.android.dazhihui.R.string.MarginMenuMain_ZSCX);
        assertEquals(1, queryRows(special, com.android.dazhihui.R.string.MarginSprcialMenu_GFCX)); // special share positions
        assertEquals(1, queryRows(special, com.android.dazhihui.R.string.MarginSprcialMenu_ZJCX)); // special funds
    }

    /** Opens the main-menu entry's query menu, taps the entry labelled label; the rows (queryRows) or the query page (queryPage) it opens. */
    private int queryRows(String entry, int label) {
        return queryPage(entry, label).tableLayout.getDataModel().size();
    }

    private TradeTableBaseFragment queryPage(String entry, int label) {
        Activity host = open(entry);
        // The host's type decides where the entry list lives: one id on MarginSpecialMenu, another
        // on MarginDebtQueryMenu, and otherwise the listView of the MarginCommonQueryMenu fragment
        // in flContent.
        android.widget.ListView list = host instanceof MarginSpecialMenu ? (android.widget.ListView) host.findViewById(com.android.dazhihui.R.id.listview)
                : host instanceof MarginDebtQueryMenu ? (android.widget.ListView) host.findViewById(com.android.dazhihui.R.id.lv)
                : ((MarginCommonQueryMenu) ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager()
                .findFragmentById(com.android.dazhihui.R.id.flContent)).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are compared as strings taken from the menu's resources, so a missing entry
            // fails with its text.
            if (menu.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return query(start(shadowOf(host).getNextStartedActivity()));
            }
        }
        throw new AssertionError("no query entry " + menu.getString(label));
    }

    private static MarginContractExtensionEntrust extensionPage(android.support.v4.app.FragmentActivity screen) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists is returned, so await keeps polling while the page
            // is still being created.
            if (f instanceof MarginContractExtensionEntrust && f.getView() != null) {
                return (MarginContractExtensionEntrust) f;
            }
        }
        return null;
    }

    private static MarginCreditChangeEntrust fundTab(android.support.v4.app.FragmentActivity screen) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // entrustType 0 selects the financing tab's fragment, the one the test's tab click
            // opens; a fragment without a view is passed over.
            if (f instanceof MarginCreditChangeEntrust && ((MarginCreditChangeEntrust) f).entrustType == 0 && f.getView() != null) {
                return (MarginCreditChangeEntrust) f;
            }
        }
        return null;
    }
}
