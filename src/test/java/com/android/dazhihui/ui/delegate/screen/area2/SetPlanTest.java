/*
 * Walks one collective-plan subscription from entry to cancellation. The same SetPlanMenu opens
 * the entrust form first and then the cancel query, so the order kept by the stub must survive
 * between the two screens. Each server-side effect is polled through TradeStub.await on
 * Area2.rows("12858") rather than read once.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanEntrust;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the trade tab's plan menu, a collective-plan subscription is listed in the cancel query and cancelled from it. */
@RunWith(RobolectricTestRunner.class)
public class SetPlanTest {

    @Test
    public void subscribeListCancel() throws Exception {
        SetPlanMenu menu = Area2.fromTradeTab(R.string.TradeMenu_SetPlan, SetPlanMenu.class);
        SetPlanEntrust entrust = Area2.tap(menu, R.string.SP_RG, SetPlanEntrust.class);
        Area2.submit(entrust, "880001", "50000");
        // Requiring exactly one row makes a repeated submission fail here instead of passing on
        // get(0).
        TradeStub.await("subscription kept", () -> Area2.rows("12858").size() == 1);
        assertEquals("1", Area2.rows("12858").get(0).get("1026"));

        SetPlanQueryActivity query = Area2.tap(menu, R.string.SP_CD, SetPlanQueryActivity.class);
        TradeTableBaseFragment page = TradeStub.tablePage(query);
        assertEquals(1, page.tableLayout.getDataModel().size());
        page.onRowClicked(page.tableLayout.getDataModel().get(0), 0, new String[] {"x"}, new String[] {"1800"});
        TradeCommonStockTest.confirm(query);
        // Row 0 is read again, so the cancel must change the kept entry's 1043 in place rather
        // than add a second row.
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(Area2.rows("12858").get(0).get("1043")));
    }
}
