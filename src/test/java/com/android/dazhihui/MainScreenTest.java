/*
 * Starts the main screen under Robolectric and checks its tabs, the settings drawer page and the
 * sequence of back presses. Each step idles the main looper, so work the screen posted, such as
 * fragment changes, has run before the asserts.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The launcher starts MainScreen with its tab pages and the settings drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsWithTabsAndDrawer() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = controller.get();
        ShadowLooper.idleMainLooper();
        MainContainer container = screen.getMainContainer();
        assertNotNull(container);
        assertEquals(MainContainer.TAB_HOME, container.getTabId());
        screen.switchTab(MainContainer.TAB_MARKET, null, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(MainContainer.TAB_MARKET, container.getTabId());
        // Page 0 of the sliding frame shows the left drawer, which is checked next; page 1 is the
        // content page that the back presses return to.
        screen.setCurrentPage(0);
        ShadowLooper.idleMainLooper();
        Fragment drawer = screen.getLeftFragment();
        assertTrue(drawer instanceof SettingFragment);
        assertEquals(0, screen.slideableFrame.getCurrentItem());

        // back: market -> home, drawer closes, then two presses exit
        screen.onBackPressed();
        assertEquals(MainContainer.TAB_HOME, container.getTabId());
        // With the market tab already left, the next back press slides the frame from the drawer's
        // page 0 to page 1.
        screen.onBackPressed();
        assertEquals(1, screen.slideableFrame.getCurrentItem());
        // The first of the two final presses must leave the activity open; only the second
        // finishes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
