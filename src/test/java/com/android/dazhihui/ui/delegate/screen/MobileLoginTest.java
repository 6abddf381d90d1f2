package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.config.ServerConfig;
import com.android.dazhihui.network.NetworkJobsTest;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import stubserver.MarketServer;
import stubserver.TradeServer;

/**
 * From a fresh start: 交易 looks up the trade server (1000 to the dispatch server) and opens the phone
 * login; the SMS password, the key exchange on the trade server the reply named (the registered phone has no market
 * account: its market login is refused), then the account login.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

    @Test
    public void freshStartLooksUpTheTradeServerRegistersThePhoneAndLogsIn() throws Exception {
        TradeServer server = TradeStub.start();
        freshInstall();
        MarketServer dispatch = MarketServer.instance();
        int lookups = dispatch.accepted.get(18000).get();
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        String phone = "13900001111";
        MobileLogin screen;
        dispatch.dispatchDelay = 2000; // the phone's first request goes out while the lookup runs
        try {
            screen = openPhoneLogin(main);
            assertNull(server.book.phonePassword(phone));
            screen.et_phone_num.setText(phone);
            screen.et_randomcode.setText(screen.randomcodeview.getRandomCode());
            screen.btn_getyzm.performClick();
            assertNull("the lookup has not answered yet", Dazhihui.getInstance().tradeHost);
        } finally {
            dispatch.dispatchDelay = 0;
        }
        // the lookup's answer names the trade server, and the waiting request goes there
        TradeStub.await("SMS sent", () -> server.book.phonePassword(phone) != null);
        assertTrue(dispatch.accepted.get(18000).get() > lookups);
        assertEquals("127.0.0.1", Dazhihui.getInstance().tradeHost);
        assertEquals(server.port, Dazhihui.getInstance().tradePort);
        String password = server.book.phonePassword(phone);

        // a wrong password fails the key check on the phone
        screen.et_password.setText("999999");
        screen.btn.performClick();
        TradeStub.await("key check", () -> "\u3000\u3000\u9a8c\u8bc1\u7801\u9519\u8bef\u3002".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PacketData.currentKey);

        screen.et_password.setText(password);
        screen.btn.performClick();
        TradeStub.await("key exchange", () -> PacketData.currentKey != null);
        assertEquals(phone, AppConfig.mobileLoginData[0]);
        assertEquals(password, AppConfig.mobileLoginData[1]);
        assertTrue(screen.isFinishing());
        // the phone has no market account: its market login is refused (2972/130 result 1)
        NetworkJobsTest.await("the market login", () -> "[130-1]\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\u3002".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());

        // back on the trade tab's login page (the phone is verified again there), the account logs in
        Intent trade = shadowOf(screen).getNextStartedActivity();
        while (!TradeHelper.isTradeRequest(trade.getExtras())) {
            trade = shadowOf(screen).getNextStartedActivity();
        }
        controller.newIntent(trade);
        TradeLoginTest.main = controller; // the branch picked on its login page comes back to it
        TradeMainFragment tab = (TradeMainFragment) main.getMainContainer().getCurrentPage().tradeFragment;
        TradeStub.await("the login page", () -> tab.currentFragment instanceof TradeLogin && ((TradeLogin) tab.currentFragment).mBusinessCodes != null);
        TradeLoginTest.login((TradeLogin) tab.currentFragment, TradeStub.ACCOUNT, TradeStub.PASSWORD);
        TradeStub.await("login", TradeHelper::isLoggedIn);
    }

    /** A new install's process: no phone registered or read by the market login, no app database loaded, no trade server looked up. */
    public static void freshInstall() throws ReflectiveOperationException {
        Field config = AppConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        AppConfig.mobileLoginData = null;
        UserManager.getInstance().setPhoneNumber(null);
        ServerConfig.getInstance().servers = null;
        Dazhihui.getInstance().setTradeHost(null);
        NetworkManager.getInstance().clearDispatchQueue();
        TradeHelper.clearLoginState();
    }

    /** The 交易 tab of a start with no registered phone opens the phone login. */
    public static MobileLogin openPhoneLogin(MainScreen main) {
        ArrayList<View> tabs = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(tabs, "\u4ea4\u6613", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(tabs.size() - 1).performClick(); // the tab bar is drawn last
        TradeStub.await("trade tab", () -> main.getMainContainer().getTabId() == MainContainer.TAB_TRADE);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !MobileLogin.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("MobileLogin opened", next);
        return Robolectric.buildActivity(MobileLogin.class, next).setup().get();
    }

    /** Registers the phone on the phone login (picture code, 获取通信密码, the SMS password, 验证登录). */
    public static boolean register(MobileLogin screen, String phone, String password) {
        screen.et_phone_num.setText(phone);
        screen.et_randomcode.setText(screen.randomcodeview.getRandomCode());
        screen.btn_getyzm.performClick();
        TradeStub.await("the SMS", () -> AppConfig.mobileLoginData != null);
        screen.et_password.setText(password);
        return screen.btn.performClick();
    }
}
