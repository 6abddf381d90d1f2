/*
 * Drives three XWR screens opened from one XwrZxsx menu: a buyback application on the single
 * listed contract, a supplementary pledge whose contract comes from a picker screen, and the
 * contract query. Each kept request is checked on the stub's rows for 12744 or 12746. The pledge
 * screen is held in an ActivityController so it can be paused and resumed after the picker
 * finishes.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * From the trade tab's XWR menu (opened with the account's permissions), a buyback application for a listed
 * contract, a supplementary pledge of a code on the contract picked, and the contract query.
 */
@RunWith(RobolectricTestRunner.class)
public class XwrTest {

    @Test
    public void applyAndPledge() throws Exception {
        XwrZxsx menu = Area2.fromTradeTab(R.string.TradeMenu_XWR, XwrZxsx.class);
        XwrFragmentActivity apply = Area2.tap(menu, R.string.XWRMenu_GHSQ, XwrFragmentActivity.class);
        TradeTableBaseFragment ghsq = TradeStub.tablePage(apply);
        assertEquals(1, ghsq.tableLayout.getDataModel().size());
        ghsq.onRowClicked(ghsq.tableLayout.getDataModel().get(0), 0, null, null);
        ((EditText) apply.findViewById(R.id.et_sqghrq)).setText("20261130");
        EditText amount = (EditText) apply.findViewById(R.id.et_ghje);
        // The amount is filled in by the screen once the contract and date are set, so the test
        // waits for it rather than typing it.
        TradeStub.await("buyback amount", () -> "20450.00".equals(amount.getText().toString()));
        apply.findViewById(R.id.btn_oprate).performClick();
        TradeCommonStockTest.confirm(apply);
        TradeStub.await("application kept", () -> Area2.rows("12744").size() == 1);
        Map<String, String> row = Area2.rows("12744").get(0);
        assertEquals("HT0001", row.get("1800"));
        assertEquals("1", row.get("2429"));

        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // Position 1 is clicked directly on the list rather than through Area2.tap.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 补充质押
        ActivityController<XwrFragmentActivity> screen = Robolectric.buildActivity(XwrFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        XwrFragmentActivity pledge = screen.get();
        pledge.findViewById(R.id.btn_choose).performClick(); // 选择协议: the contracts, one picked
        XwrFragmentActivity pick = NewStockMenuTest.started(pledge, XwrFragmentActivity.class);
        TradeTableBaseFragment contracts = TradeStub.tablePage(pick);
        contracts.onRowClicked(contracts.tableLayout.getDataModel().get(0), 0, null, null);
        // Choosing a contract must finish the picker, which hands control back to the pledge
        // screen.
        assertTrue(pick.isFinishing());
        // The pledge screen is paused and resumed, as on a return from the picker, before its
        // contract field is read.
        screen.pause().resume();
        assertEquals("XY2026001", ((TextView) pledge.findViewById(R.id.et_xybh)).getText().toString());
        ((EditText) pledge.findViewById(R.id.et_code)).setText("600036");
        EditText pledgeable = (EditText) pledge.findViewById(R.id.et_kzysl);
        // The 500 typed next stays within the 700 shown as pledgeable for 600036.
        TradeStub.await("pledgeable", () -> "700".equals(pledgeable.getText().toString()));
        ((EditText) pledge.findViewById(R.id.et_bczysl)).setText("500");
        pledge.findViewById(R.id.btn_oprate).performClick();
        TradeCommonStockTest.confirm(pledge);
        TradeStub.await("pledge kept", () -> Area2.rows("12746").size() == 1);
        // Both fields are joined into one string, so one assertion reports quantity and contract
        // together.
        assertEquals("500 HT0001", Area2.rows("12746").get(0).get("2431") + " " + Area2.rows("12746").get(0).get("1800"));

        XwrFragmentActivity query = Area2.tap(menu, R.string.XWRMenu_RZHYCX, XwrFragmentActivity.class); // open to the account
        // getmTradeData(0) reads the first row's raw fields, so 1800 is compared directly rather
        // than through a displayed column.
        assertEquals("HT0001", TradeStub.tablePage(query).getmTradeData(0).get("1800"));
    }
}
