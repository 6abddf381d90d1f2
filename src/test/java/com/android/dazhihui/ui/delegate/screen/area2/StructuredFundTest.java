package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B7: structured fund holdings and today's (empty) entrust list. */
@RunWith(RobolectricTestRunner.class)
public class StructuredFundTest {

    @Test
    public void holdingsAndPurchase() throws Exception {
        Area2.loggedIn();
        TradeTableBaseFragment holdings = Area2.page(Area2.open(StructuredFundActivity.class, Area2.extras("id_Mark", 12902, "mark_type", 1)));
        assertEquals(1, holdings.tableLayout.getDataModel().size());

        TradeTableBaseFragment today = Area2.page(Area2.open(StructuredFundQuery.class, Area2.extras("category", 12912)));
        assertEquals(0, today.tableLayout.getDataModel().size());
    }
}
