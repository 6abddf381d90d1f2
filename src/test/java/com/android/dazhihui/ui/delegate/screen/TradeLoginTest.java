package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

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

import java.time.Duration;

/** The trade tab's login page: phone key exchange, branch and account types, then the account login. */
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
        login.getView().findViewById(R.id.rb_mode_type_trade).performClick(); // the page opens on the tab of the last login
        return login;
    }

    public static void login(TradeLogin login, String account, String password) {
        login(login, account, password, "10001002".equals(account) ? "556677" : "445566"); // the account's 认证口令
    }

    public static void login(TradeLogin login, String account, String password, String authentication) {
        if (login.mDepartInput.getText().length() == 0) {
            pickBranch(login, 0, 1); // the accounts' branch: 北京, 北京王府井营业部
        }
        login.mAccountDropDown.getMEditText().setText(account);
        login.mPasswordInput.setText(password);
        login.mVerifyCodeInput.setText(authentication);
        ((Button) login.getView().findViewById(R.id.btn_login)).performClick();
    }

    /** Taps 营业部 on the login page (of main), the zone and its branch in RegionTable, which brings the branch back to the page. */
    static void pickBranch(TradeLogin page, int zone, int branch) {
        page.mDepartInput.performClick();
        RegionTable table = TradeStub.started(page.getActivity(), RegionTable.class);
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) table.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        TradeStub.await("zones", () -> list.getAdapter() != null && list.getAdapter().getCount() > zone);
        list.performItemClick(null, zone, zone);
        list.performItemClick(null, branch, branch);
        Intent back = shadowOf(table).getNextStartedActivity();
        while (!back.hasExtra("depart")) { // finishing the test's lone screen also opened MainScreen
            back = shadowOf(table).getNextStartedActivity();
        }
        main.newIntent(back);
        String code = back.getStringExtra("depart");
        TradeStub.await("branch and key exchange on the login page", () -> code.equals(page.mDepartCode) && PacketData.currentKey != null);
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

        login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD, "1234"); // the right password, a wrong 认证口令
        TradeStub.await("refusal", () -> "\u8ba4\u8bc1\u53e3\u4ee4\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TradeHelper.isLoggedIn());

        login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD);
        TradeStub.await("login", TradeHelper::isLoggedIn);
        assertEquals("\u5f20\u4e09", TradeConstants.userName);
        assertEquals(5, TradeHelper.accounts.length); // Shanghai A and B, Shenzhen, 港股通 and 深港通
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

    /** With 5 minutes' 在线时间 chosen on the login page, 5 minutes without trade activity end the session: the login page. */
    @Test
    public void sessionEndsAfterTheOnlineTime() {
        int minutes = AppConfig.onlineMinutes;
        try {
            TradeLogin page = openLoginPage();
            if (!page.mOnlineTimeTextLayout.isShown()) {
                page.mOnlineTimeCircle.performClick(); // stay-online on
            }
            page.mOnlineTimeTextLayout.performClick();
            page.mOnlineSeekBar.setProgress(0);
            page.mOnlineConfirmButton.performClick();
            assertEquals("5\u5206\u949f", page.mOnlineTimeText.getText().toString());
            login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD);
            TradeStub.await("login", TradeHelper::isLoggedIn);
            TradeStub.accountMenu();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertTrue(TradeHelper.isLoggedIn());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertFalse(TradeHelper.isLoggedIn());
            TradeMainFragment tab = TradeStub.tradeTab(); // MainScreen takes the intent that ended the session
            TradeStub.await("the login page", () -> tab.currentFragment instanceof TradeLogin && tab.currentFragment.isVisible());
        } finally {
            AppConfig.onlineMinutes = minutes;
        }
    }

    /** The broker's customers pick their branch: 营业部 lists the zones of the branch list and their branches; a branch not the account's is refused, the account's logs in. */
    @Test
    public void branchPickedFromTheListLogsIn() {
        TradeLogin page = openLoginPage();
        pickBranch(page, 0, 0);
        assertEquals("\u5317\u4eac\u897f\u5355\u8425\u4e1a\u90e8", page.mDepartInput.getText().toString());
        login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD);
        TradeStub.await("refusal", () -> "\u8425\u4e1a\u90e8\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TradeHelper.isLoggedIn());
        pickBranch(page, 0, 1);
        assertEquals("\u5317\u4eac\u738b\u5e9c\u4e95\u8425\u4e1a\u90e8", page.mDepartInput.getText().toString());
        login(page, TradeStub.ACCOUNT, TradeStub.PASSWORD);
        TradeStub.await("login", TradeHelper::isLoggedIn);
        assertEquals("0102", AppConfig.tradeAccounts[0][1]); // the account is kept with its branch
    }
}
