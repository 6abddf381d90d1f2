/*
 * Carries one money-fund purchase from the trade tab's TianfuFundMenu to its cancellation, with
 * the same menu opening both the entrust form and the cancel query. The cancel list's
 * TableLayoutGroup is found by id, and its row is clicked through the private clickListener read
 * by reflection. Each server-side effect is polled on Area2.rows("12344").
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundEntrust;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundQuiry;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the trade tab's money-fund menu, a purchase shows in the Tianfu cancel list and is cancelled from it. */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundTest {

    @Test
    public void purchaseListCancel() throws Exception {
        TianfuFundMenu menu = Area2.fromTradeTab(R.string.TradeMenu_MoneyFund, TianfuFundMenu.class);
        TianfuFundEntrust entrust = Area2.tap(menu, R.string.TianfuFundMenu_SG, TianfuFundEntrust.class);
        Area2.submit(entrust, "519888", "20000");
        TradeStub.await("purchase kept", () -> Area2.rows("12344").size() == 1);
        assertEquals("2", Area2.rows("12344").get(0).get("1026"));

        TianfuFundQuiry query = Area2.tap(menu, R.string.TianfuFundMenu_CD, TianfuFundQuiry.class);
        TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        // The row count is polled, not read once, before the reflective click uses row 0.
        TradeStub.await("cancel list", () -> table.getDataModel().size() == 1);
        java.lang.reflect.Field f = TableLayoutGroup.class.getDeclaredField("clickListener");
        f.setAccessible(true);
        ((TableLayoutGroup.OnTableLayoutClickListener) f.get(table)).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(query);
        // The status is checked on the same kept row, so the cancel must update that row rather
        // than add one.
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(Area2.rows("12344").get(0).get("1043")));
    }
}
