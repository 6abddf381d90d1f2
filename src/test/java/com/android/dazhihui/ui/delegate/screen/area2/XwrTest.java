package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** B11: a buyback application for a listed contract, and a supplementary pledge of a code. */
@RunWith(RobolectricTestRunner.class)
public class XwrTest {

    @Test
    public void applyAndPledge() throws Exception {
        Area2.loggedIn();
        XwrFragmentActivity apply = Area2.open(XwrFragmentActivity.class, Area2.extras("id_Mark", 12738, "mark_type", 2));
        TradeTableBaseFragment ghsq = Area2.page(apply);
        assertEquals(1, ghsq.tableLayout.getDataModel().size());
        ghsq.onRowClicked(ghsq.tableLayout.getDataModel().get(0), 0, null, null);
        ((EditText) apply.findViewById(R.id.et_sqghrq)).setText("20261130");
        EditText amount = (EditText) apply.findViewById(R.id.et_ghje);
        TradeStub.await("buyback amount", () -> "20450.00".equals(amount.getText().toString()));
        apply.findViewById(R.id.btn_oprate).performClick();
        TradeCommonStockTest.confirm(apply);
        TradeStub.await("application kept", () -> Area2.rows("12744").size() == 1);
        Map<String, String> row = Area2.rows("12744").get(0);
        assertEquals("HT0001", row.get("1800"));
        assertEquals("1", row.get("2429"));

        XwrFragmentActivity pledge = Area2.open(XwrFragmentActivity.class, Area2.extras("id_Mark", 11146, "mark_type", 3));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) pledge.findViewById(R.id.et_code)).setText("600036");
        TextView name = (TextView) pledge.findViewById(R.id.tv_name);
        TradeStub.await("name", () -> "\u62db\u5546\u94f6\u884c".equals(name.getText().toString()));
        ((TextView) pledge.findViewById(R.id.et_xybh)).setText("XY2026001");
        EditText pledgeable = (EditText) pledge.findViewById(R.id.et_kzysl);
        TradeStub.await("pledgeable", () -> "700".equals(pledgeable.getText().toString()));
        ((EditText) pledge.findViewById(R.id.et_bczysl)).setText("500");
        pledge.findViewById(R.id.btn_oprate).performClick();
        TradeCommonStockTest.confirm(pledge);
        TradeStub.await("pledge kept", () -> Area2.rows("12746").size() == 1);
        assertEquals("500", Area2.rows("12746").get(0).get("2431"));
    }
}
