/*
 * Drives the fund screens under Robolectric against a stub trade server, then checks the orders,
 * shares and holdings the stub records. Each test opens a screen by its position in the fund menu,
 * or from a quote or fund page. It fills the screen, taps through the confirmations and polls the
 * server's book with TradeStub.await until the expected state appears. setUp runs before every
 * test, and the helpers orders, shares and held all read the book of TradeStub.ACCOUNT through the
 * server field.
 */
package com.android.dazhihui.ui.delegate.screen.area1;

import static com.android.dazhihui.ui.delegate.screen.area1.AreaOneJobsTest.click;
import static com.android.dazhihui.ui.delegate.screen.area1.AreaOneJobsTest.field;
import static com.android.dazhihui.ui.delegate.screen.area1.AreaOneJobsTest.open;
import static com.android.dazhihui.ui.delegate.screen.area1.AreaOneJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.fund.FundAtone;
import com.android.dazhihui.ui.delegate.screen.fund.FundCompanyTable;
import com.android.dazhihui.ui.delegate.screen.fund.FundDividend;
import com.android.dazhihui.ui.delegate.screen.fund.FundFormFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMSNew;
import com.android.dazhihui.ui.delegate.screen.fund.FundOpenForm;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.screen.stock.FundScreen;
import com.android.dazhihui.ui.screen.stock.FundScreenTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TradeFunds;
import stubserver.TradeServer;

/** The fund menu: redemption from the fund quote, today's orders and their cancel, dividend mode, conversion, account opening, split/merge. */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {
    /**
     * Assigned in setUp; every helper reads its book, so no helper may run before setUp.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        TradeLoginTest.loggedIn();
    }

    /**
     * Queried again on each call, so the await conditions see orders placed after the lambda was
     * built.
     */
    private List<Map<String, String>> orders() {
        return TradeFunds.STATE.orders(server.book, TradeStub.ACCOUNT);
    }

    @Test
    public void redeemFromFundQuoteThenCancelTodaysOrder() throws Exception {
        // the fund's quote screen (searched from 行情): 下单 -> 卖出 (redeem)
        FundScreen quote = FundScreenTest.search("161005");
        // assertTrue fails the test if click returns false.
        assertTrue(click(quote.findViewById(R.id.fund_header), "\u4e0b\u5355"));
        // The menu is the latest popup window, and its content is a ListView; position 1 is the
        // redeem entry.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // Robolectric does not start the next activity, so the intent the quote screen fired is
        // built into an activity here.
        FundFragmentActivity redeem = Robolectric.buildActivity(FundFragmentActivity.class, shadowOf(quote).getNextStartedActivity()).setup().get();
        FundAtone form = page(redeem);
        android.view.ViewGroup fields = (android.view.ViewGroup) form.getView(); // code, then shares
        assertEquals("161005", ((EditText) fields.getChildAt(1)).getText().toString()); // prefilled with the quote's fund
        ((EditText) fields.getChildAt(3)).setText("1200");
        // The first tap opens the form's confirmation popup; the second tap, inside that popup,
        // sends the 1200-share redemption.
        assertTrue(click(fields, "\u786e\u5b9a"));
        assertTrue(click(form.popup.getContentView(), "\u786e\u5b9a"));
        // Polled rather than asserted because the reply comes later; a second order would also
        // fail this wait.
        TradeStub.await("redemption kept", () -> orders().size() == 1);

        FundTableFragment today = page(open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 5, FundFragmentActivity.class));
        // tableLayout stays null until the fragment builds it, so it is checked before its rows
        // are read.
        TradeStub.await("today's order", () -> today.tableLayout != null && today.tableLayout.getDataModel().size() == 1);
        // The row tap goes straight to the table's clickListener, read by reflection, with row 0
        // and its data; confirm then accepts the cancel prompt.
        TableLayoutGroup table = today.tableLayout;
        ((TableLayoutGroup.OnTableLayoutClickListener) field(table, "clickListener")).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(today.getActivity());
        // orders().get(0) relies on the book still holding only the redemption placed above.
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(orders().get(0).get("1043")));
    }

    /** Fills the fund page's fields (the code first) and taps its 确定. */
    private static void submit(FundFormFragment page, String... values) {
        android.view.ViewGroup fields = (android.view.ViewGroup) page.getView();
        // Only EditText children take values, in child order, so a Spinner is skipped. Fewer
        // values than fields throws ArrayIndexOutOfBoundsException, and extra values are ignored.
        for (int i = 0, v = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                ((EditText) fields.getChildAt(i)).setText(values[v++]);
            }
        }
        assertTrue(click(fields, "\u786e\u5b9a"));
    }

    /** The field of the account's shares of the fund (1061 available, 1094 dividend mode) as the stub keeps it, null for none. */
    private String shares(String fund, String field) {
        // The first row for the fund wins; a later row with the same code is never read.
        for (Map<String, String> s : TradeFunds.STATE.shares(server.book, TradeStub.ACCOUNT)) {
            if (fund.equals(s.get("1090"))) {
                return s.get(field);
            }
        }
        // Callers compare with a literal's equals, so this null simply keeps their await polling.
        return null;
    }

    /** 分红设置 (11928): the mode picked (现金分红) is kept on the fund held. */
    @Test
    public void dividendModeIsKept() throws Exception {
        // Position 3 opens the dividend page; child 2 of its view is the mode spinner, and
        // position 1 is expected to be stored as "1".
        FundDividend page = page(open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 3, FundFragmentActivity.class));
        ((Spinner) ((android.view.ViewGroup) page.getView()).getChildAt(2)).setSelection(1);
        submit(page, "161005");
        TradeStub.await("mode kept", () -> "1".equals(shares("161005", "1094")));
    }

    /** 基金转换 (11930): 1000 shares of 161005 (2.234) buy 2000 of 100020 (1.117), of the same company. */
    @Test
    public void conversionFromFundMenuMovesShares() throws Exception {
        // The values fill the source code, the target code and the share count, in that on-screen
        // order.
        submit(page(open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 4, FundFragmentActivity.class)), "161005", "100020", "1000");
        // Worked: 1000 × 2.234 = 2234, and 2234 / 1.117 = 2000, kept as "2000.00".
        TradeStub.await("shares moved", () -> "2000.00".equals(shares("100020", "1061")));
        // Read after the await, so the source holding already shows 1000 taken off, leaving 4000.
        assertEquals("4000", shares("161005", "1061"));
    }

    /** The fund page's 基金转换 (11906), from 开放式基金, likewise. */
    @Test
    public void conversionFromFundPageMovesShares() throws Exception {
        FundActivity fund = TradeStub.fromTradeMenu(R.string.TradeMenu_OpenFund, FundActivity.class);
        // The page adds its fragment after start-up, so the fragment list is polled before its
        // first entry is read.
        TradeStub.await("fund page", () -> !fund.getSupportFragmentManager().getFragments().isEmpty());
        ListView list = (ListView) fund.getSupportFragmentManager().getFragments().get(0).getView();
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        submit(page(TradeStub.started(fund, FundFragmentActivity.class)), "161005", "100020", "1000");
        TradeStub.await("shares moved", () -> "2000.00".equals(shares("100020", "1061")));
        assertEquals("4000", shares("161005", "1061"));
    }

    @Test
    public void openFundAccountAtCompany() throws Exception {
        FundCompanyTable companies = open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 7, FundCompanyTable.class);
        ListView list = (ListView) companies.findViewById(R.id.RegionTable_ListView);
        // Index 1 picks the second company, so a list of fewer than two entries would time out
        // here.
        TradeStub.await("companies", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        FundOpenForm form = Robolectric.buildActivity(FundOpenForm.class, shadowOf(companies).getNextStartedActivity()).setup().get();
        assertTrue(click(form.getWindow().getDecorView(), "\u5f00\u6237"));
        // Success is read from the stub's state for HX, not from the screen.
        TradeStub.await("opened", () -> TradeFunds.STATE.isOpened(server.book, TradeStub.ACCOUNT, "HX"));
    }

    @Test
    public void splitStructuredFundShowsChildShares() throws Exception {
        FundMSNew split = open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 8, FundMSNew.class);
        ((EditText) split.findViewById(R.id.if_tx2)).setText("502000");
        TextView a = (TextView) split.findViewById(R.id.aNumText);
        // aNumText is filled when the reply arrives; if_tx4 and bFundCode are read only after
        // that.
        TradeStub.await("available and A/B shares", () -> "5000\u4efd".equals(a.getText().toString()));
        assertEquals("10000", ((EditText) split.findViewById(R.id.if_tx4)).getText().toString());
        assertEquals("502002", ((TextView) split.findViewById(R.id.bFundCode)).getText().toString());
        ((EditText) split.findViewById(R.id.if_tx5)).setText("2000");
        split.findViewById(R.id.if_btn).performClick();
        TradeCommonStockTest.confirm(split);
        // Worked: splitting 2000 leaves 10000 − 2000 = 8000 of 502000 and gives 1000 held of
        // 502001.
        TradeStub.await("split", () -> held("502001") == 1000);
        assertEquals(8000, held("502000"));
        ((EditText) split.findViewById(R.id.if_tx2)).setText("50200");
        split.findViewById(R.id.if_btn).performClick(); // the code confirmed is the one the order sends
        // Runs the queued main-looper work so the dialog fragment exists before the fragment list
        // is searched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The five-digit code typed just before must appear in the message, not the earlier
        // 502000.
        assertTrue(split.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.android.dazhihui.ui.widget.ConfirmDialog2
                && ((com.android.dazhihui.ui.widget.ConfirmDialog2) f).message.contains("\u57fa\u91d1\u4ee3\u7801\uff1a50200\n")));
    }

    private long held(String code) {
        long n = 0;
        // Every matching row adds to the total; a missing or non-numeric 1061 throws
        // NumberFormatException.
        for (Map<String, String> h : server.book.holdings(TradeStub.ACCOUNT)) {
            if (code.equals(h.get("1036"))) {
                n += Long.parseLong(h.get("1061"));
            }
        }
        // Returns 0 when no row matches, which the split's await treats as not yet done.
        return n;
    }
}
