package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.NewsTest;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * The home tab loads its grid, bulletins and news from the stub server; a tile opens its page, 更多 the more tab,
 * where an item not on the grid is added to it; a news section's 更多 opens the section's news list.
 */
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
        OptionalStockTest.await("more functions", () -> texts(page(screen)).containsAll(List.of("重要公告", "新股分析")));
        assertTrue(!texts(home).contains("新股分析"));
        // the grid's items are marked "✓", the others "+"
        assertTrue(texts(find(page(screen), "重要公告")).contains("✓"));
        assertTrue(texts(find(page(screen), "新股分析")).contains("+"));
        // an item that is not on the grid is added to it; back on the home page the grid shows it and it opens its page
        find(page(screen), "新股分析").performClick();
        assertTrue(texts(find(page(screen), "新股分析")).contains("✓"));
        screen.onBackPressed();
        assertEquals(MainContainer.TAB_HOME, screen.getMainContainer().getTabId());
        OptionalStockTest.await("the added item", () -> texts(home).contains("新股分析"));
        find(home, "新股分析").performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().toUri(0).contains("newstock_analyse.html"));
    }

    @Test
    public void newsSectionMoreOpensItsNewsList() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        View home = screen.getMainContainer().getCurrentPage().baseFragment.getView();
        OptionalStockTest.await("the news sections", () -> texts(home).contains("热点新闻"));
        // the section's title row: its name, then its 更多
        ViewGroup titleRow = (ViewGroup) label(home, "热点新闻").getParent();
        assertEquals("更多", ((TextView) titleRow.getChildAt(1)).getText().toString());
        titleRow.getChildAt(1).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoreNewsListScreen.class.getName(), intent.getComponent().getClassName());
        MoreNewsListScreen list = Robolectric.buildActivity(MoreNewsListScreen.class, intent).setup().get();
        // the section's moreurl (list_gs.json) under news_server_url
        ListView rows = NewsTest.awaitList(list);
        assertTrue(String.valueOf(rows.getItemAtPosition(0)).startsWith("浦发银行发布季度报告"));
        // the header's button 2 refreshes the list
        list.findViewById(R.id.customHeader).findViewWithTag(2).performClick();
        assertTrue(String.valueOf(NewsTest.awaitList(list).getItemAtPosition(0)).startsWith("浦发银行发布季度报告"));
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

    private static View page(MainScreen screen) {
        return screen.getMainContainer().getCurrentPage().baseFragment.getView();
    }

    /** The text view showing that text. */
    static TextView label(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = label(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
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
