package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.dazhihui.R;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After login the trade tab shows the account menu with its funds; switch account; exit. */
@RunWith(RobolectricTestRunner.class)
public class TradeMainFragmentTest {

    /** Logs in through the trade tab and returns the tab once it shows the account menu. */
    static TradeMainFragment accountMenu() {
        TradeLoginTest.loggedIn();
        TradeMainFragment tab = TradeStub.tradeTab();
        TradeStub.await("account menu", () -> tab.currentFragment instanceof TradeMenuGpNew);
        return tab;
    }

    @Test
    public void menuFundsSwitchAccountAndExit() throws Exception {
        TradeStub.start();
        TradeMainFragment tab = accountMenu();
        MainScreen screen = TradeLoginTest.main.get();
        TradeMenuGpNew menu = (TradeMenuGpNew) tab.currentFragment;
        java.lang.reflect.Field money = TradeMenuGpNew.class.getDeclaredField("availableMoney");
        money.setAccessible(true);
        TradeStub.await("funds", () -> {
            try {
                return "100000.00".equals(money.get(menu));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // today's winning lots (12024) in the new-stock reminder until it is closed
        android.view.View remind = menu.getView().findViewById(R.id.remind);
        android.widget.TextView lots = (android.widget.TextView) menu.getView().findViewById(R.id.xgsgPay);
        TradeStub.await("new-stock reminder", () -> remind.isShown() && lots.getText().toString().contains("\u793a\u4f8b\u65b0\u80a1"));
        menu.getView().findViewById(R.id.close).performClick();
        assertFalse(remind.isShown());
        assertEquals(0, TradeHelper.getFlagValue("0", TradeConstants.flagKey));

        secondAccountThenBack(tab);
        assertEquals(2, TradeManager.getInstance().accounts.size());

        // exit: the header's right text, confirmed
        tab.tradeHeader.getRightText().performClick();
        TradeCommonStockTest.confirm(screen);
        assertFalse(TradeHelper.isLoggedIn());
        assertTrue(TradeManager.getInstance().accounts.isEmpty());
    }

    /** Logs a second account in from the login page, then switches back to the first by the header's account list. */
    private static void secondAccountThenBack(TradeMainFragment tab) {
        tab.onAccountSwitch(true, "0", null);
        TradeStub.await("login page", () -> tab.currentFragment instanceof TradeLogin && PacketData.currentKey != null);
        TradeLoginTest.login((TradeLogin) tab.currentFragment, "10001002", "246800");
        TradeStub.await("second login", () -> "10001002".equals(TradeConstants.accountNo) && TradeHelper.isLoggedIn());
        tab.onAccountSwitch(false, "0", TradeStub.ACCOUNT);
        TradeStub.await("switched back", () -> TradeStub.ACCOUNT.equals(TradeConstants.accountNo) && TradeHelper.isLoggedIn()
                && tab.currentFragment instanceof TradeMenuGpNew);
    }

    /**
     * The business menu's margin row logs the same customer in again in margin mode: the tab shows the margin menu,
     * also after another account's login in this run (the switch takes the latest login's password).
     */
    @Test
    public void marginRowSwitchesToTheMarginMenu() throws Exception {
        TradeStub.start();
        TradeMainFragment tab = accountMenu();
        secondAccountThenBack(tab);
        TradeStub.tapTradeMenu(R.string.Trade_Margin);
        TradeStub.await("margin menu", () -> tab.currentFragment instanceof com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew);
        assertEquals(1, TradeHelper.accountType);
        assertEquals(TradeStub.ACCOUNT, TradeConstants.accountNo);
        TradeHelper.logout(null);
        com.android.dazhihui.data.store.AppConfig.tradeAccounts = new String[0][]; // the saved margin account
    }

    /** The menu's "more" row opens TradeChecklistMenu (TradeStockMoreMenu); its exit row, confirmed, logs out. */
    @Test
    public void moreMenuExitLogsOut() throws Exception {
        TradeStub.start();
        TradeMainFragment tab = accountMenu();
        MainScreen screen = TradeLoginTest.main.get();
        java.lang.reflect.Field f = TradeMenuGpNew.class.getDeclaredField("menuListViews");
        f.setAccessible(true);
        ListView account = ((ListView[]) f.get(tab.currentFragment))[1];
        int more = account.getAdapter().getCount() - 1;
        assertEquals(screen.getString(R.string.TradeMenu_More), account.getAdapter().getItem(more));
        account.performItemClick(account.getAdapter().getView(more, null, account), more, more);
        TradeChecklistMenu checklist = Robolectric.buildActivity(TradeChecklistMenu.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView items = (ListView) checklist.findViewById(R.id.TradeMenu_ListView);
        assertEquals("6." + screen.getString(R.string.TradeStockMoreMenu_ExitTrade), items.getAdapter().getItem(5));
        items.performItemClick(items.getAdapter().getView(5, null, items), 5, 5);
        TradeCommonStockTest.confirm(checklist);
        assertFalse(TradeHelper.isLoggedIn());
        assertTrue(checklist.isFinishing());
    }
}
