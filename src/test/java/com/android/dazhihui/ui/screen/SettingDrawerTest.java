/*
 * Drives the main screen's left settings drawer under Robolectric, with the stub servers started
 * before each test. start() builds MainScreen, runs the main looper, takes the drawer's list and
 * empties the queue of intents the launch fired. This lets awaitStarted() return only intents
 * caused by the test's own taps. tap() finds a row by its label text and clicks it, and
 * awaitStarted() polls until the next started activity shows up. The first test walks several rows
 * in turn on one shared MainScreen. The second changes the stored refresh interval and puts it
 * back in a finally block.
 */
package com.android.dazhihui.ui.screen;

import static com.android.dazhihui.ui.screen.NewsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.screen.stock.HomeFragmentTest;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SettingDefaultScreen;
import com.android.dazhihui.ui.screen.stock.SettingFragment;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** The settings drawer dials the hotline, flips the theme, opens system settings, info pages, 开户 and 附近营业部; notice and template screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingDrawerTest {
    /**
     * Built fresh by start() for each test; every tap goes to its drawer, and every opened screen
     * is read from its shadow.
     */
    private MainScreen main;
    /**
     * The function list inside the left SettingFragment; tap() builds rows from its adapter.
     */
    private ListView menu;

    @Before
    public void start() throws Exception {
        // The stubs come up before the screen is built, so the loads the screen makes during setup
        // have something to answer them.
        StubServers.start();
        main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Runs the work that setup posted to the main thread, so the left fragment's view and its
        // list exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        menu = (ListView) ((SettingFragment) main.getLeftFragment()).getView().findViewById(R.id.listview_func);
        // Each call pops one queued intent, so the loop ends once the queue is empty. Without it,
        // awaitStarted() could return an intent from the launch instead of one opened by a tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    /**
     * Builds every row afresh from the adapter instead of reading the list's children, so a row
     * that is off screen is still found. The first row whose R.id.tv text equals the resource
     * string is clicked, with its position also passed as its id.
     */
    private void tap(int textId) {
        String wanted = main.getString(textId);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (wanted.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                menu.performItemClick(row, i, i);
                return;
            }
        }
        // A label with no matching row fails at once, instead of surfacing later as a timed-out
        // wait.
        throw new AssertionError("no drawer row " + wanted);
    }

    private Intent awaitStarted() throws InterruptedException {
        // One-element array, because the lambda may capture only effectively final locals but must
        // hand back the intent it polled.
        final Intent[] started = new Intent[1];
        // The condition both pops and stores, so the intent consumed by the successful poll is the
        // one returned.
        await("an opened screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void drawerRows() throws Exception {
        tap(R.string.DrawerSettingMenu_CustomeServiceHotline);
        Intent dial = awaitStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());

        // The home page is captured before the look change, so the same news row can be checked
        // afterwards.
        View home = main.getMainContainer().getCurrentPage().baseFragment.getView();
        await("the home news", () -> HomeFragmentTest.find(home, "央行开展逆回购操作") != null);
        // The theme before the tap; the change is proven by the value differing afterwards.
        Object before = Dazhihui.Holder.getInstance().theme;
        tap(R.string.DrawerSettingMenu_ChangeLook);
        // the home news rows keep their height through the look change, which comes as the drawer's list lays out
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, HomeFragmentTest.find(home, "央行开展逆回购操作").getHeight());
        assertNotEquals(before, Dazhihui.Holder.getInstance().theme);
        // The stored look flag follows the new theme: 1 when it is LookFace.WHITE, otherwise 0.
        // The default of -1 would show that nothing was written.
        assertEquals(Dazhihui.Holder.getInstance().theme == LookFace.WHITE ? 1 : 0, SettingsStore.getInstance().getInt("dzh_look_face", -1));

        tap(R.string.DrawerSettingMenu_ImportantNotice);
        Intent page = awaitStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(main.getString(R.string.ImportantNoticeUrl), page.getStringExtra("nexturl"));

        // 开户 and 附近营业部 each open their page once, and the stub serves it
        int[][] rows = {{R.string.DrawerSettingMenu_OpenAccount, R.string.url_open_account},
                {R.string.DrawerSettingMenu_NearbyBusinessOutlets, R.string.BusinessOutletsUrl}};
        // After each page's intent, an empty queue shows the tap opened nothing else. A real HTTP
        // request to the page's URL must then get status 200 from the stub.
        for (int[] row : rows) {
            tap(row[0]);
            page = awaitStarted();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(main.getString(row[1]), page.getStringExtra("nexturl"));
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(200, ((HttpURLConnection) new URL(page.getStringExtra("nexturl")).openConnection()).getResponseCode());
        }

        tap(R.string.DrawerSettingMenu_SystemSetting);
        Intent system = awaitStarted();
        // The recorded intent is replayed into a separately built SystemSetingScreen, since
        // Robolectric records started activities but does not launch them.
        SystemSetingScreen settings = Robolectric.buildActivity(SystemSetingScreen.class, system).setup().get();
        // That screen's list is the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Item 2 of that list must start SettingDefaultScreen.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(SettingDefaultScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** 系统设置's 行情刷新间隔 steps 5 -> 10 -> 30 s, and a new start of the app keeps 30. */
    @Test
    public void refreshIntervalIsKeptOverANewStart() throws Exception {
        tap(R.string.DrawerSettingMenu_SystemSetting);
        SystemSetingScreen settings = Robolectric.buildActivity(SystemSetingScreen.class, awaitStarted()).setup().get();
        ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        try {
            // Each click on item 1 moves the interval one step, so two clicks from the default
            // land on 30. The adapter's item text shows the result.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertEquals("行情刷新间隔：30秒", list.getAdapter().getItem(1));
            AppState.getInstance().refreshInterval = 5; // a new process's
            // Rerunning the application's onCreate loads the interval again, so reading 30 back
            // shows the value was kept in SettingsStore and not just in memory.
            DzhApplication.getInstance().onCreate();
            assertEquals(30, AppState.getInstance().refreshInterval);
        } finally {
            // Restores both the in-memory value and the stored REFRESH_INTERVAL, committed, even
            // when an assertion fails, so later tests start at 5.
            AppState.getInstance().refreshInterval = 5;
            SettingsStore.getInstance().putInt("REFRESH_INTERVAL", 5);
            SettingsStore.getInstance().commit();
        }
    }
}
