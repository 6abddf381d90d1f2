package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtTradingVariety;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.TransactionLending;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B2: the repo page shows the lendable cash; a variety opens the lending screen for its code. */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtTest {

    @Test
    public void fundsAndVariety() throws Exception {
        Area2.loggedIn();
        NationalDebtMain main = Area2.open(NationalDebtMain.class, Area2.extras("money", "--"));
        TextView money = (TextView) main.findViewById(R.id.tv_money);
        TradeStub.await("available cash", () -> "100000.00".equals(money.getText().toString()));

        main.findViewById(R.id.btn_variety).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        NationalDebtTradingVariety variety = Robolectric.buildActivity(NationalDebtTradingVariety.class, intent).setup().get();
        ListView list = (ListView) variety.findViewById(R.id.FundMenu_ListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        intent = shadowOf(variety).getNextStartedActivity();
        assertEquals(TransactionLending.class.getName(), intent.getComponent().getClassName());
        assertEquals("204001", intent.getStringExtra("scode"));
    }
}
