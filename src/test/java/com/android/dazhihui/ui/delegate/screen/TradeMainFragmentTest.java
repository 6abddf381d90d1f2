package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T3/T4: after login the trade tab shows the account menu with its funds; switch account; exit. */
@RunWith(RobolectricTestRunner.class)
public class TradeMainFragmentTest {

    @Test
    public void menuFundsSwitchAccountAndExit() throws Exception {
        TradeStub.start();
        TradeLoginTest.loggedIn();
        MainScreen screen = TradeLoginTest.main.get();
        Intent back = shadowOf(screen).getNextStartedActivity();
        while (back != null && !MainScreen.class.getName().equals(back.getComponent().getClassName())) {
            back = shadowOf(screen).getNextStartedActivity();
        }
        TradeLoginTest.main.newIntent(back);
        TradeMainFragment tab = (TradeMainFragment) screen.getMainContainer().getCurrentPage().tradeFragment;
        TradeStub.await("account menu", () -> tab.currentFragment instanceof TradeMenuGpNew);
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

        // switch: log in a second account from the login page, then back to the first by the header's account list
        tab.onAccountSwitch(true, "0", null);
        TradeStub.await("login page", () -> tab.currentFragment instanceof TradeLogin && PacketData.currentKey != null);
        TradeLoginTest.login((TradeLogin) tab.currentFragment, "10001002", "246800");
        TradeStub.await("second login", () -> "10001002".equals(TradeConstants.accountNo) && TradeHelper.isLoggedIn());
        tab.onAccountSwitch(false, "0", TradeStub.ACCOUNT);
        TradeStub.await("switched back", () -> TradeStub.ACCOUNT.equals(TradeConstants.accountNo) && TradeHelper.isLoggedIn());
        assertEquals(2, TradeManager.getInstance().accounts.size());

        // exit: the header's right text, confirmed
        tab.tradeHeader.getRightText().performClick();
        TradeCommonStockTest.confirm(screen);
        assertFalse(TradeHelper.isLoggedIn());
        assertTrue(TradeManager.getInstance().accounts.isEmpty());
    }
}
