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
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.fund.FundAtone;
import com.android.dazhihui.ui.delegate.screen.fund.FundCompanyTable;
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

/** Job A7, the fund menu: redemption from the fund quote, today's orders and their cancel, account opening, split/merge. */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        TradeLoginTest.loggedIn();
    }

    private List<Map<String, String>> orders() {
        return TradeFunds.STATE.orders(server.book, TradeStub.ACCOUNT);
    }

    @Test
    public void redeemFromFundQuoteThenCancelTodaysOrder() throws Exception {
        // the fund's quote screen (searched from 行情): 下单 -> 卖出 (redeem)
        FundScreen quote = FundScreenTest.search("161005");
        assertTrue(click(quote.findViewById(R.id.fund_header), "\u4e0b\u5355"));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        FundFragmentActivity redeem = Robolectric.buildActivity(FundFragmentActivity.class, shadowOf(quote).getNextStartedActivity()).setup().get();
        FundAtone form = page(redeem);
        android.view.ViewGroup fields = (android.view.ViewGroup) form.getView(); // code, then shares
        ((EditText) fields.getChildAt(1)).setText("161005");
        ((EditText) fields.getChildAt(3)).setText("1200");
        assertTrue(click(fields, "\u786e\u5b9a"));
        assertTrue(click(form.popup.getContentView(), "\u786e\u5b9a"));
        TradeStub.await("redemption kept", () -> orders().size() == 1);

        FundTableFragment today = page(open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 5, FundFragmentActivity.class));
        TradeStub.await("today's order", () -> today.tableLayout != null && today.tableLayout.getDataModel().size() == 1);
        TableLayoutGroup table = today.tableLayout;
        ((TableLayoutGroup.OnTableLayoutClickListener) field(table, "clickListener")).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(today.getActivity());
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(orders().get(0).get("1043")));
    }

    @Test
    public void openFundAccountAtCompany() throws Exception {
        FundCompanyTable companies = open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 7, FundCompanyTable.class);
        ListView list = (ListView) companies.findViewById(R.id.RegionTable_ListView);
        TradeStub.await("companies", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        FundOpenForm form = Robolectric.buildActivity(FundOpenForm.class, shadowOf(companies).getNextStartedActivity()).setup().get();
        assertTrue(click(form.getWindow().getDecorView(), "\u5f00\u6237"));
        TradeStub.await("opened", () -> TradeFunds.STATE.isOpened(server.book, TradeStub.ACCOUNT, "HX"));
    }

    @Test
    public void splitStructuredFundShowsChildShares() throws Exception {
        FundMSNew split = open(TradeStub.fromTradeMenu(R.string.TradeMenu_IFund, IFundMenu.class), R.id.FundMenu_ListView, 8, FundMSNew.class);
        ((EditText) split.findViewById(R.id.if_tx2)).setText("502000");
        TextView a = (TextView) split.findViewById(R.id.aNumText);
        TradeStub.await("available and A/B shares", () -> "5000\u4efd".equals(a.getText().toString()));
        assertEquals("10000", ((EditText) split.findViewById(R.id.if_tx4)).getText().toString());
        assertEquals("502002", ((TextView) split.findViewById(R.id.bFundCode)).getText().toString());
        ((EditText) split.findViewById(R.id.if_tx5)).setText("2000");
        split.findViewById(R.id.if_btn).performClick();
        TradeCommonStockTest.confirm(split);
        TradeStub.await("split", () -> held("502001") == 1000);
        assertEquals(8000, held("502000"));
    }

    private long held(String code) {
        long n = 0;
        for (Map<String, String> h : server.book.holdings(TradeStub.ACCOUNT)) {
            if (code.equals(h.get("1036"))) {
                n += Long.parseLong(h.get("1061"));
            }
        }
        return n;
    }
}
