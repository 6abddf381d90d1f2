package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** T2: the trade tab's login page: phone key exchange, branch and account types, then the account login. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {

    /** The main screen of the last openLoginPage. */
    public static ActivityController<MainScreen> main;

    @Before
    public void setUp() throws Exception {
        TradeStub.start();
    }

    /** Opens the trade tab with a verified phone and waits until the login page can log in. */
    public static TradeLogin openLoginPage() {
        AppConfig.mobileLoginData = new String[] {TradeStub.PHONE, TradeStub.PHONE_PASSWORD};
        TradeHelper.clearLoginState();
        main = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = main.get();
        screen.switchTab(MainContainer.TAB_TRADE, null, 0);
        TradeStub.await("trade tab", () -> screen.getMainContainer().getTabId() == MainContainer.TAB_TRADE);
        TradeMainFragment main = (TradeMainFragment) screen.getMainContainer().getCurrentPage().tradeFragment;
        TradeLogin login = (TradeLogin) main.currentFragment;
        TradeStub.await("key exchange and account types", () -> PacketData.currentKey != null && login.mBusinessCodes != null);
        return login;
    }

    public static void login(TradeLogin login, String account, String password) {
        login.mAccountDropDown.getMEditText().setText(account);
        login.mPasswordInput.setText(password);
        login.mVerifyCodeInput.setText("1234");
        ((Button) login.getView().findViewById(R.id.btn_login)).performClick();
    }

    /** Logs the test account in through the trade tab; the login page is returned. */
    public static TradeLogin loggedIn() {
        TradeLogin page = openLoginPage();
        login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD);
        TradeStub.await("login", TradeHelper::isLoggedIn);
        return page;
    }

    @Test
    public void rightPasswordLogsInWrongOneIsRefused() {
        TradeLogin page = openLoginPage();
        login(page, TradeStub.ACCOUNT, "000000");
        TradeStub.await("refusal", () -> "\u4ea4\u6613\u5bc6\u7801\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TradeHelper.isLoggedIn());

        login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD);
        TradeStub.await("login", TradeHelper::isLoggedIn);
        assertEquals("\u5f20\u4e09", TradeConstants.userName);
        assertEquals(2, TradeHelper.accounts.length);
        assertTrue(TradeManager.getInstance().accounts.size() > 0);
    }

    @Test
    public void loginOptionsAndSavedAccountDelete() throws Exception {
        TradeLogin page = loggedIn();
        assertEquals(TradeStub.ACCOUNT, AppConfig.tradeAccounts[0][2]); // saved on login
        int minutes = AppConfig.onlineMinutes;
        page.mOnlineTimeCircle.performClick(); // stay-online on/off
        assertTrue(minutes != AppConfig.onlineMinutes);
        boolean protect = SharedPrefs.getInstance(page.getActivity()).getBoolean("IS_PROTECT_ACCOUNT", false);
        page.mProtectAccountCircle.performClick();
        assertEquals(!protect, SharedPrefs.getInstance(page.getActivity()).getBoolean("IS_PROTECT_ACCOUNT", false));

        new TradeLogin$19(page).onItemDelete(TradeStub.ACCOUNT);
        com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest.confirm(page.getActivity());
        for (String[] row : AppConfig.tradeAccounts) {
            assertFalse(TradeStub.ACCOUNT.equals(row[2]));
        }
    }
}
