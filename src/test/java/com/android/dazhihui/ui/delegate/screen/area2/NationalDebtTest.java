/*
 * Drives the repo pages against the stub server. The repo page shows available cash, and its
 * variety list starts the lending screen. Each lending entrust is judged by the message of the
 * dialog the screen shows afterwards. OtcTest reuses prompt. Each submit must be followed by one
 * prompt call before the next submit; otherwise a later lookup by tag could still find the earlier
 * dialog.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtTradingVariety;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.TransactionLending;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the repo page a variety opens the lending screen; the lending is checked, freezes its cash
 * (the page's figure drops on return) and stands on the cancel tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtTest {

    /** The message of the prompt the screen shows after it sent the entrust. */
    static String prompt(Activity screen) {
        // The dialog appears only after the server's reply is handled, so its lookup is polled
        // rather than done once.
        TradeStub.await("prompt", () -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        ConfirmDialog2 dialog = (ConfirmDialog2) screen.getFragmentManager().findFragmentByTag("ConfirmDialog2");
        dialog.dismiss();
        // Waiting until the dialog is detached keeps the next prompt call from returning this same
        // dialog.
        TradeStub.await("prompt closed", () -> !dialog.isAdded());
        return dialog.message;
    }

    @Test
    public void lendFromTheVarietyList() throws Exception {
        Area2.loggedIn();
        // The controller is kept so the page can be paused and resumed later. The money extra
        // gives the page a first figure, which the funds reply then replaces.
        ActivityController<NationalDebtMain> controller = Robolectric.buildActivity(NationalDebtMain.class,
                new Intent().putExtras(Area2.extras("money", "--"))).setup();
        NationalDebtMain main = controller.get();
        TextView money = (TextView) main.findViewById(R.id.tv_money);
        // 100000.00 is the test account's starting cash. The later drop is measured against it.
        TradeStub.await("available cash", () -> "100000.00".equals(money.getText().toString()));

        main.findViewById(R.id.btn_variety).performClick();
        // Robolectric only records the started intent, so the next screen is built from it by
        // hand.
        NationalDebtTradingVariety variety = Robolectric.buildActivity(NationalDebtTradingVariety.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) variety.findViewById(R.id.FundMenu_ListView);
        // Position 0 is the first variety the list shows. Its click must start TransactionLending,
        // as the next assertion checks.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(variety).getNextStartedActivity();
        assertEquals(TransactionLending.class.getName(), intent.getComponent().getClassName());
        TransactionLending lending = Robolectric.buildActivity(TransactionLending.class, intent).setup().get();

        Area2.submit(lending, null, "2.15", "105"); // not in tens of units
        assertTrue(prompt(lending).contains("\u6574\u6570\u500d"));
        Area2.submit(lending, null, "2.15", "1010"); // 101,000 yuan: more than the cash
        assertTrue(prompt(lending).contains("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3"));
        // 100 units make 10,000 yuan, a multiple of ten within the 100,000 cash. This time the
        // first field is filled with the code instead of left as it was.
        Area2.submit(lending, "204001", "2.15", "100");
        assertTrue(prompt(lending).contains("\u59d4\u6258\u5df2\u63d0\u4ea4"));

        controller.pause().resume(); // back on the repo page: 10,000 yuan lent
        // 100,000 less the 10,000 lent gives 90000.00. The figure only changes after the resume,
        // which makes the page read its funds again.
        TradeStub.await("cash after lending", () -> "90000.00".equals(money.getText().toString()));
        main.findViewById(R.id.btn_cancel).performClick();
        TradeStub.await("cancel tab", () -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
        TradeTableBaseFragment cancel = (TradeTableBaseFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        // The table and the reply arrive after the tab is added. replied keeps the size check from
        // passing on a table that was not yet refreshed. The one row is the lending just made.
        TradeStub.await("cancellable lending", () -> cancel.tableLayout != null && TradeStub.replied(cancel)
                && cancel.tableLayout.getDataModel().size() == 1);
    }
}
