package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** M1: the home tab loads its grid, bulletins and news from the stub server; a tile opens its page, 更多 the more tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void homeLoadsAndTilesOpen() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        View home = screen.getMainContainer().getCurrentPage().baseFragment.getView();
        OptionalStockTest.await("grid, bulletin and news", () -> texts(home).containsAll(List.of("在线客服", "系统升级公告", "央行开展逆回购操作")));

        find(home, "在线客服").performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.toUri(0), intent.toUri(0).contains("service.html"));

        find(home, "更多").performClick();
        assertEquals(MainContainer.TAB_MORE, screen.getMainContainer().getTabId());
        OptionalStockTest.await("more functions", () -> texts(screen.getMainContainer().getCurrentPage().baseFragment.getView()).contains("重要公告"));
    }

    /** Every text shown under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The clickable view showing that text (the text's nearest clickable ancestor). */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
