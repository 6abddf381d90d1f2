package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundEntrust;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundQuiry;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B9: a money-fund purchase shows in the Tianfu cancel list and is cancelled from it. */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundTest {

    @Test
    public void purchaseListCancel() throws Exception {
        Area2.loggedIn();
        TianfuFundEntrust entrust = Area2.open(TianfuFundEntrust.class, Area2.extras("mark_id", 0));
        Area2.submit(entrust, "519888", "20000");
        TradeStub.await("purchase kept", () -> Area2.rows("12344").size() == 1);
        assertEquals("2", Area2.rows("12344").get(0).get("1026"));

        Bundle extras = Area2.extras("mark_id", 12344, "mark_name", "cancel");
        extras.putBoolean("mark_Cancel", true);
        TianfuFundQuiry query = Area2.open(TianfuFundQuiry.class, extras);
        TableLayoutGroup table = (TableLayoutGroup) query.findViewById(com.android.dazhihui.R.id.entrustable_tableLayout_h);
        TradeStub.await("cancel list", () -> table.getDataModel().size() == 1);
        java.lang.reflect.Field f = TableLayoutGroup.class.getDeclaredField("clickListener");
        f.setAccessible(true);
        ((TableLayoutGroup.OnTableLayoutClickListener) f.get(table)).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(query);
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(Area2.rows("12344").get(0).get("1043")));
    }
}
