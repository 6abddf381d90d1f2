package com.android.dazhihui.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import stubserver.StubServers;
import stubserver.TradeServer;

/** Test support: the stub trade server (the app finds it through the dispatch server's reply), waiting for replies. */
public final class TradeStub {
    public static final String PHONE = "13800138000";
    public static final String PHONE_PASSWORD = "246810";
    public static final String ACCOUNT = "10001001";
    public static final String PASSWORD = "135790";

    private TradeStub() {
    }

    public static TradeServer start() throws Exception {
        TradeServer trade = StubServers.start().trade;
        trade.reset();
        // the reset ended every session: forget the app's, so each test logs in afresh
        TradeHelper.logout(null);
        return trade;
    }

    /** Runs the main looper until the condition holds (replies arrive on the channel's thread). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Logs in on the login page's tab modeRadio (an account of accountType), lets MainScreen take the intent that
     * brings it back, and returns the trade tab's page once it is a page.
     */
    public static <T> T loginOnTab(int modeRadio, int accountType, Class<T> page) throws Exception {
        TradeLogin login = TradeLoginTest.openLoginPage();
        View radio = login.getView().findViewById(modeRadio);
        assertTrue("the login page shows the tab", radio.isShown());
        radio.performClick();
        TradeLoginTest.login(login, ACCOUNT, PASSWORD);
        await("the login", TradeHelper::isLoggedIn);
        assertEquals(accountType, TradeHelper.accountType);
        TradeMainFragment tab = tradeTab();
        await("the trade tab's page", () -> page.isInstance(tab.currentFragment));
        return page.cast(tab.currentFragment);
    }

    /** The trade tab, once MainScreen has taken the intent that the login brought it back with. */
    public static TradeMainFragment tradeTab() {
        MainScreen screen = TradeLoginTest.main.get();
        Intent back = shadowOf(screen).getNextStartedActivity();
        while (back != null && !MainScreen.class.getName().equals(back.getComponent().getClassName())) {
            back = shadowOf(screen).getNextStartedActivity();
        }
        if (back != null) {
            TradeLoginTest.main.newIntent(back);
        }
        return (TradeMainFragment) screen.getMainContainer().getCurrentPage().tradeFragment;
    }

    /** The trade tab's account menu of the logged-in user, once the login has brought the main screen back. */
    public static TradeMenuGpNew accountMenu() {
        TradeMainFragment tab = tradeTab();
        await("the account menu", () -> tab.currentFragment instanceof TradeMenuGpNew && tab.currentFragment.isVisible());
        return (TradeMenuGpNew) tab.currentFragment;
    }

    /** Taps the account menu's row labelled label (as the logged-in user sees it) and returns the screen it starts. */
    public static <T extends Activity> T fromTradeMenu(int label, Class<T> screen) {
        return started(tapTradeMenu(label).getActivity(), screen);
    }

    /** Taps the account menu's row labelled label; returns the menu. */
    public static TradeMenuGpNew tapTradeMenu(int label) {
        TradeMenuGpNew menu = accountMenu();
        String text = menu.getString(label);
        ListView row = null;
        int position = -1;
        for (View v : views(menu.getView())) {
            if (v instanceof ListView && v.isShown()) {
                ListView list = (ListView) v;
                for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
                    if (text.equals(list.getAdapter().getItem(i))) {
                        row = list;
                        position = i;
                    }
                }
            }
        }
        assertTrue("the account menu shows " + text, row != null);
        row.performItemClick(row.getAdapter().getView(position, null, row), position, position);
        return menu;
    }

    /** Taps the account menu's button (buy, sell, query, transfer...) and returns the screen it starts. */
    public static <T extends Activity> T fromTradeMenuButton(int viewId, Class<T> screen) {
        TradeMenuGpNew menu = accountMenu();
        View button = menu.getView().findViewById(viewId);
        assertTrue("the account menu shows its button", button.isShown());
        button.performClick();
        return started(menu.getActivity(), screen);
    }

    /** The screen that from starts next (waiting for the reply that starts it), set up. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        await(screen.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The trade table page a query screen shows (in its flContent), once its first reply is in. */
    public static TradeTableBaseFragment tablePage(FragmentActivity query) {
        await("query page", () -> query.getSupportFragmentManager().findFragmentById(R.id.flContent) != null);
        TradeTableBaseFragment page = (TradeTableBaseFragment) query.getSupportFragmentManager().findFragmentById(R.id.flContent);
        await("query reply", () -> page.tableLayout != null && replied(page));
        return page;
    }

    /** Whether the table page has had a reply (its private responseReceived). */
    public static boolean replied(TradeTableBaseFragment page) {
        try {
            java.lang.reflect.Field f = TradeTableBaseFragment.class.getDeclaredField("responseReceived");
            f.setAccessible(true);
            return f.getBoolean(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
