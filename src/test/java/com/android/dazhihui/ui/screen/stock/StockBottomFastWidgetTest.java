/*
 * Drives StockBottomFastWidget buttons by child index, taps rows of the popup each opens, and
 * checks where the app goes: a theme change, intents back to MainScreen carrying the stock, and
 * the trade tab's buy, sell or login pages after TradeStub logins. Started activities are not run;
 * each intent is read from the screen's shadow and fed back with pause, newIntent and resume, as
 * on a device. Login state and saved accounts live in statics (TradeHelper, AppConfig), so the
 * tests that log in clear them at the end. The helpers open, tapRow, bar and noSellPage are shared
 * across the tests.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen2;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

/** The quick-action bar opens its menu and trade popups and acts on the tapped row. */
@RunWith(RobolectricTestRunner.class)
public class StockBottomFastWidgetTest {

    @Test
    public void menuChangesSkinAndTradeOpensTradeTab() {
        // A bare Activity hosts the bar for the first test, with no trade login set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StockBottomFastWidget bar = new StockBottomFastWidget(activity);
        bar.setStock(new StockVo("平安银行", "SZ000001", 1, false));
        activity.setContentView(bar);
        ShadowLooper.idleMainLooper();

        // 更多 -> 换肤 flips the theme and stores it
        LookFace before = Dazhihui.Holder.getInstance().theme;
        PopupWindow menu = open(bar, 3);
        tapRow(menu, 4);
        // The menu popup must close after the row tap.
        assertFalse(menu.isShowing());
        LookFace after = Dazhihui.Holder.getInstance().theme;
        assertNotEquals(before, after);
        // The stored flag is 1 when the new theme is WHITE and 0 otherwise.
        assertEquals(after == LookFace.WHITE ? 1 : 0, SettingsStore.getInstance().getInt("dzh_look_face", -1));

        // 买入, logged out: the trade tab opens for the stock with the row's screen
        TradeHelper.logout(null);
        PopupWindow buy = open(bar, 0);
        // Row 1 of the buy popup; the intent targets MainScreen with the code cut to 000001 and
        // gotoFlag 3.
        tapRow(buy, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("000001", intent.getStringExtra("code"));
        assertEquals("3", intent.getStringExtra("gotoFlag"));
        // The theme lives in the shared Dazhihui holder, so it is put back for later tests.
        Dazhihui.Holder.getInstance().theme = before;
    }

    /** Logged in, 买入 -> 普通买入: the trade tab goes on to the buy screen, filled in for the stock. */
    @Test
    public void loggedInBuyOpensBuyScreenForStock() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_trade, 0, TradeMenuGpNew.class);
        MainScreen screen = TradeLoginTest.main.get();
        StockBottomFastWidget bar = new StockBottomFastWidget(screen);
        bar.setStock(new StockVo("浦发银行", "SH600000", 1, false));
        // Row 0 of the buy popup is 普通买入 for SH600000.
        tapRow(open(bar, 0), 0);
        // as on a device, the activity pauses for the new intent and resumes after it
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        // A one-element array lets the lambda keep the intent it matched, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the started queue, so intents for other activities are
        // dropped until the buy screen's appears.
        TradeStub.await("the buy screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && TradeCommonStock.class.getName().equals(next[0].getComponent().getClassName()));
        TradeCommonStock trade = Robolectric.buildActivity(TradeCommonStock.class, next[0]).setup().get();
        // Page 0 of the trade screen is the buy entry; its first EditText holds the code without
        // the SH prefix.
        TradeEntrust buy = TradeCommonStockTest.page(trade, 0);
        assertEquals("600000", OptionalStockTest.find(buy.getView(), android.widget.EditText.class).getText().toString());
        // The name comes later than the code, so it is awaited.
        TradeStub.await("the stock's name", () -> HomeFragmentTest.texts(buy.getView()).contains("浦发银行"));
    }

    @Test
    public void creditLoginSellOpensShortSellForStock() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_margin, 1, MarginMenuMainFragmentNew.class);
        MainScreen screen = TradeLoginTest.main.get();
        StockBottomFastWidget bar = new StockBottomFastWidget(screen);
        bar.setStock(new StockVo("浦发银行", "SH600000", 1, false));
        tapRow(open(bar, 1), 1); // 卖出 -> 信用卖出
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        Intent[] next = new Intent[1];
        TradeStub.await("the short-sell screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && MarginCommonScreen2.class.getName().equals(next[0].getComponent().getClassName()));
        // mode 1 and scode 600000 are what the margin screen gets for a credit sell of SH600000.
        assertEquals(1, next[0].getIntExtra("mode", -1));
        assertEquals("600000", next[0].getStringExtra("scode"));
        // Logs out so the next test does not start logged in.
        TradeHelper.logout(null);
    }

    /** 融资融券, then 账户 -> "10001001 普通" logs in ordinary again and the trade tab shows its menu; "信用" goes back. */
    @Test
    public void accountRowsSwitchBetweenOrdinaryAndCredit() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_trade, 0, TradeMenuGpNew.class);
        TradeMainFragment tab = TradeStub.tradeTab();
        // Moving to 融资融券 switches the session before the 账户 rows are tried.
        TradeStub.tapTradeMenu(R.string.Trade_Margin);
        TradeStub.await("the margin menu", () -> tab.currentFragment instanceof MarginMenuMainFragmentNew);
        StockBottomFastWidget bar = bar(TradeLoginTest.main.get());
        // Rows are picked by their text: the account, then its type.
        switchAccount(bar, tab, TradeStub.ACCOUNT + " 普通", 0, TradeMenuGpNew.class);
        switchAccount(bar, tab, TradeStub.ACCOUNT + " 信用", 1, MarginMenuMainFragmentNew.class);
        TradeHelper.logout(null);
        AppConfig.tradeAccounts = new String[0][]; // the saved margin account
    }

    /** Taps the 账户 row from the stock page (over the main screen), then goes back to the trade tab. */
    private static void switchAccount(StockBottomFastWidget bar, TradeMainFragment tab, String row, int mode, Class<?> menu) {
        // The main screen is paused while the row is tapped, as if the stock page covered it, and
        // resumed only after the login with that mode.
        TradeLoginTest.main.pause();
        // Button 2 opens the 账户 popup.
        tapRow(open(bar, 2), row);
        // The row's login is done when TradeHelper reports logged in with the wanted account type.
        TradeStub.await(row, () -> TradeHelper.isLoggedIn() && TradeHelper.accountType == mode);
        TradeLoginTest.main.resume();
        // After the resume, the trade tab must show the menu for that mode, and visibly.
        TradeStub.await("its trade menu", () -> menu.isInstance(tab.currentFragment) && tab.currentFragment.isVisible());
    }

    /** The sell page a quick-bar 普通卖出 opened is not opened again by the logins of 融资融券 and of the switch back. */
    @Test
    public void loginsDoNotReopenTheSellPage() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_trade, 0, TradeMenuGpNew.class);
        MainScreen screen = TradeLoginTest.main.get();
        tapRow(open(bar(screen), 1), 0); // 卖出 -> 普通卖出
        // The sell intent is fed back to the screen so the trade tab opens the sell page once.
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        TradeStub.started(screen, TradeCommonStock.class);
        TradeMainFragment tab = TradeStub.tradeTab();
        TradeStub.tapTradeMenu(R.string.Trade_Margin);
        TradeStub.await("the margin menu", () -> tab.currentFragment instanceof MarginMenuMainFragmentNew && tab.currentFragment.isResumed());
        // A sell page that the margin login started again would still sit in the queue here.
        noSellPage(screen);
        // Switching back to the ordinary account must not start it either.
        switchAccount(bar(screen), tab, TradeStub.ACCOUNT + " 普通", 0, TradeMenuGpNew.class);
        noSellPage(screen);
        TradeHelper.logout(null);
        AppConfig.tradeAccounts = new String[0][];
    }

    /** After 退出 from the margin menu, the quick bar's 普通买入 shows the login page, not an order page. */
    @Test
    public void loggedOutBuyAfterMarginExitShowsTheLoginPage() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_margin, 1, MarginMenuMainFragmentNew.class);
        MainScreen screen = TradeLoginTest.main.get();
        TradeMainFragment tab = TradeStub.tradeTab();
        ((TradeHeader) tab.getView().findViewById(R.id.trade_header)).getRightText().performClick(); // 退出
        // The exit is confirmed in the dialog; the saved accounts are then cleared so the tab
        // shows the login page.
        TradeCommonStockTest.confirm(screen);
        AppConfig.tradeAccounts = new String[0][];
        TradeStub.tradeTab(); // the login page
        tapRow(open(bar(screen), 0), 0); // 买入 -> 普通买入
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        // The buy request leads only to the login page, resumed in the trade tab.
        TradeStub.await("the login page", () -> tab.currentFragment instanceof TradeLogin && tab.currentFragment.isResumed());
        // Nothing was started, so no order page opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
        TradeHelper.gotoExtras = new android.os.Bundle(); // the buy request would wait for the next test's login
    }

    /**
     * Logged out, 普通买入 on a new user's login page (no branch yet): the branch pick keeps the request, the login goes
     * on to the stock's buy page, and 融资融券 then opens no order page of its own.
     */
    @Test
    public void loggedOutBuyThroughTheBranchPickOpensTheBuyPage() throws Exception {
        TradeStub.start();
        // With no saved accounts this is a new user, so the login page has no branch filled in.
        AppConfig.tradeAccounts = new String[0][];
        TradeLogin login = TradeLoginTest.openLoginPage();
        MainScreen screen = TradeLoginTest.main.get();
        tapRow(open(bar(screen), 0), 0); // 买入 -> 普通买入
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        // The branch field is still empty when the buy request comes in.
        assertEquals("", ((android.widget.EditText) login.getView().findViewById(R.id.et_depart)).getText().toString());
        TradeLoginTest.login(login, TradeStub.ACCOUNT, TradeStub.PASSWORD); // 营业部 first
        // The login finishes after the branch is picked; the kept buy request then starts the buy
        // page.
        TradeStub.await("the login", TradeHelper::isLoggedIn);
        TradeMainFragment tab = TradeStub.tradeTab();
        Intent[] next = new Intent[1];
        TradeStub.await("the buy page", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && TradeCommonStock.class.getName().equals(next[0].getComponent().getClassName()));
        // The bar's stock is SZ000001, so the buy page gets 000001.
        assertEquals("000001", next[0].getStringExtra("scode"));
        TradeStub.tapTradeMenu(R.string.Trade_Margin);
        TradeStub.await("the margin menu", () -> tab.currentFragment instanceof MarginMenuMainFragmentNew && tab.currentFragment.isResumed());
        // After 融资融券 no sell-page start may be left in the queue.
        noSellPage(screen);
        TradeHelper.logout(null);
        AppConfig.tradeAccounts = new String[0][];
    }

    private static void noSellPage(MainScreen screen) {
        // Drains every started intent and fails on any for TradeCommonStock; the queue is empty
        // afterwards.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNotEquals(TradeCommonStock.class.getName(), next.getComponent().getClassName());
        }
    }

    private static StockBottomFastWidget bar(MainScreen screen) {
        // A new bar for SZ000001 is built on each call, without being added to the screen's
        // layout.
        StockBottomFastWidget bar = new StockBottomFastWidget(screen);
        bar.setStock(new StockVo("平安银行", "SZ000001", 1, false));
        return bar;
    }

    private static void tapRow(PopupWindow popup, String text) {
        ListView list = (ListView) popup.getContentView();
        int row = 0;
        // Walks the adapter items until one equals the text exactly, so the text must be among
        // them.
        while (!text.equals(list.getAdapter().getItem(row))) {
            row++;
        }
        tapRow(popup, row);
    }

    private static PopupWindow open(StockBottomFastWidget bar, int button) {
        // The button index is the bar's child index; the click shows a popup once the looper runs.
        bar.getChildAt(button).performClick();
        ShadowLooper.idleMainLooper();
        // The latest popup of the whole application is taken as the one just opened, and it must
        // be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void tapRow(PopupWindow popup, int row) {
        ListView list = (ListView) popup.getContentView();
        // The row view comes from the adapter, as the popup's list may have no laid-out children,
        // and is passed to performItemClick with the row as both position and id.
        View view = list.getAdapter().getView(row, null, list);
        list.performItemClick(view, row, row);
        // Runs whatever the row click posted before the test checks its result.
        ShadowLooper.idleMainLooper();
    }
}
