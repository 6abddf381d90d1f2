/*
 * Exercises the OTC menu on a logged-in stub account. Menu rows are tapped through tap, which
 * starts each screen from the recorded intent. Subscriptions and redemptions go through
 * Area2.submit. Each result is read with NationalDebtTest.prompt, and the test then checks the
 * funds or rows the stub keeps. A rejected submit changes nothing kept, so the same screen is
 * reused for the next attempt.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.ui.delegate.screen.otc.OtcFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The OTC institution list and the product query tabs read the server's lists; subscribe and redeem from the menu. */
@RunWith(RobolectricTestRunner.class)
public class OtcTest {

    @Test
    public void institutions() throws Exception {
        Area2.loggedIn();
        OtcInstitutionList list = tap(TradeStub.fromTradeMenu(R.string.TradeMenu_Otc, OtcMenu.class), R.string.HZ_OTCLCFXCP, OtcInstitutionList.class);
        ListView view = (ListView) list.findViewById(R.id.listView);
        TradeStub.await("institutions", () -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
        // The list numbers its rows from 1, so the first institution's text starts with "1.".
        assertEquals("1.\u56fd\u76db\u8bc1\u5238\u67dc\u53f0\u5e02\u573a", view.getAdapter().getItem(0));

    }

    /** Taps the OTC menu's row of that label (a numbered row as the menu shows it) and opens the screen it starts. */
    private static <T extends android.app.Activity> T tap(OtcMenu menu, int label, Class<T> screen) {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // The listener gets a row that a one-item MenuAdapter builds from the label numbered "1.",
        // always at position 0. The menu's handler must therefore pick the screen from the row's
        // text, not from the row's real position.
        android.view.View row = new MenuAdapter(menu, new String[] {"1." + menu.getString(label)}).getView(0, null, list);
        list.getOnItemClickListener().onItemClick(list, row, 0, 0);
        android.content.Intent intent = shadowOf(menu).getNextStartedActivity();
        // Fails at once if the row started a different screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void subscribeAndRedeemFromTheMenu() throws Exception {
        Area2.loggedIn();
        OtcMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_Otc, OtcMenu.class);
        OtcEntrust subscribe = tap(menu, R.string.HZ_OTCRG, OtcEntrust.class);
        Area2.submit(subscribe, "OT0001", "30000"); // below the product's minimum of 50,000
        assertTrue(NationalDebtTest.prompt(subscribe).contains("\u6700\u4f4e"));
        Area2.submit(subscribe, "OT0003", "60000"); // offer ended
        assertTrue(NationalDebtTest.prompt(subscribe).contains("\u53d1\u552e\u671f"));
        Area2.submit(subscribe, "OT0001", "60000");
        assertTrue(NationalDebtTest.prompt(subscribe).contains("\u59d4\u6258\u5df2\u63d0\u4ea4"));
        // Starting cash of 100,000 less the 60,000 subscribed leaves 40000.00 in funds entry 1078.
        // The two rejected attempts took nothing.
        assertEquals("40000.00", Area2.server.book.funds(TradeStub.ACCOUNT).get("1078"));

        OtcEntrust redeem = tap(menu, R.string.HZ_OTCSH, OtcEntrust.class);
        Area2.submit(redeem, "OT0002", "30000"); // 20,000 shares held
        assertTrue(NationalDebtTest.prompt(redeem).contains("\u4efd\u989d\u4e0d\u8db3"));
        Area2.submit(redeem, "OT0002", "5000");
        assertTrue(NationalDebtTest.prompt(redeem).contains("\u59d4\u6258\u5df2\u63d0\u4ea4"));
        // The 20,000 shares held less the 5,000 redeemed leave 15000 in field 1061 of the first
        // row of 12696.
        assertEquals("15000", Area2.rows("12696").get(0).get("1061"));

        TradeTableBaseFragment today = TradeStub.tablePage(tap(menu, R.string.HZ_OTCDRWT, OtcFragmentActivity.class));
        // Today's entrust page lists the accepted subscription and redemption. The rejected
        // submits add no rows.
        assertEquals(2, today.tableLayout.getDataModel().size());
    }

    /** The cancel page (12698) sends 11902 for the OTC order it lists: the order is cancelled and its cash comes back. */
    @Test
    public void cancelFromTheCancelPage() throws Exception {
        Area2.loggedIn();
        OtcMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_Otc, OtcMenu.class);
        OtcEntrust subscribe = tap(menu, R.string.HZ_OTCRG, OtcEntrust.class);
        Area2.submit(subscribe, "OT0001", "60000");
        assertTrue(NationalDebtTest.prompt(subscribe).contains("\u59d4\u6258\u5df2\u63d0\u4ea4"));

        TradeTableBaseFragment cancel = TradeStub.tablePage(tap(menu, R.string.HZ_OTCCD, OtcFragmentActivity.class));
        TableLayoutGroup table = cancel.tableLayout;
        assertEquals(1, table.getDataModel().size());
        // The table's row listener is private, so it is read by reflection and called for row 0,
        // just as a tap on that row would be.
        java.lang.reflect.Field f = TableLayoutGroup.class.getDeclaredField("clickListener");
        f.setAccessible(true);
        ((TableLayoutGroup.OnTableLayoutClickListener) f.get(table)).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(cancel.getActivity());
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(Area2.rows("12702").get(0).get("1043")));
        // Cancelling returns the 60,000 frozen by the subscription, so the cash is back at the
        // starting 100000.00.
        assertEquals("100000.00", Area2.server.book.funds(TradeStub.ACCOUNT).get("1078"));
    }
}
