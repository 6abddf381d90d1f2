/*
 * Opens the own-stock tab with two stocks, follows its 资金 button to SelfStockMoreListScreen, and
 * checks the money-flow mode, then the DDE mode and its 沪深 page. The screen keeps a mode fragment
 * per tab; shown picks the visible one and rows reads the user-visible page inside it, rendering
 * each row as its code followed by its values. Every wait goes through HltCdrTest.await.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.widget.IndexTopLayout;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The own-stock tab's 资金 button opens the money lists: own stocks and markets with their money flow or DDE. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockMoreListTest {

    @Before
    public void connect() throws Exception {
        // Connects as HltCdrTest does, then empties the own list so only the two stocks added in
        // the test appear.
        HltCdrTest.connectMarket();
        SelfSelectedStockManager.getInstance().setLocalSelfStockVector(new Vector<SelfStock>());
    }

    @Test
    public void moneyButtonOpensOwnAndMarketMoneyLists() throws Exception {
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        SelfSelectedStockManager.getInstance().addSelfStock("SZ000001", "平安银行");
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_SELF_STOCK, null, 0);
        // The top layout exists once the page view is inflated; the 资金 label is found inside it
        // and its parent is clicked.
        HltCdrTest.await("the own-stock page", () -> top(screen) != null);
        ((View) withText(top(screen), "资金").getParent()).performClick();
        // The money screen is built from the intent the click started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        SelfStockMoreListScreen money = Robolectric.buildActivity(SelfStockMoreListScreen.class, intent).setup().get();
        // 资金 first: the own stocks (2955-107) with main inflow, outflow and net inflow
        HltCdrTest.await("the own stocks' money flow", () -> rows(money).size() == 2);
        // Row 1 reads the code, then name, price, rate and the three money values, in
        // Arrays.toString form.
        assertEquals("SH600000[浦发银行, 10.50, +0.96%, 52000000, 48000000, 4000000]", rows(money).get(1));
        // The tab strip and the page pager both need a height above 0 after layout.
        assertTrue("the mode tabs and the list pages have room", money.findViewById(R.id.tab_indicator).getHeight() > 0
                && OptionalStockTest.find(shown(money).getView(), ViewPager.class).getHeight() > 0);

        // DDE: the own stocks with DDX, DDY, DDZ; its 沪深 page lists 沪深A股 (2955-104) with theirs
        withText(money.findViewById(R.id.tab_indicator), "DDE").performClick();
        // The DDE rows replace the money rows in place, so the await holds for two rows whose last
        // values are DDE's.
        HltCdrTest.await("the own stocks' DDE", () -> rows(money).size() == 2 && rows(money).get(1).endsWith("0.012, 0.005, 0.030]"));
        // Pager page 1 of the DDE mode is its 沪深 page.
        OptionalStockTest.find(shown(money).getView(), ViewPager.class).setCurrentItem(1);
        HltCdrTest.await("沪深A股 with DDE", () -> rows(money).size() == 6);
        // Row 0 is the top 沪深A股 stock, with its three DDE values last.
        assertEquals("SZ300750[宁德时代, 189.90, +2.53%, 0.035, 0.012, 0.060]", rows(money).get(0));
    }

    private static View top(MainScreen screen) {
        View page = screen.getMainContainer().getCurrentPage().baseFragment.getView();
        // Null until the page's view exists, which the await above polls on.
        return page == null ? null : OptionalStockTest.find(page, IndexTopLayout.class);
    }

    static TextView withText(View v, String text) {
        // Matches the exact text; the first match in depth-first order is returned, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The mode page shown. */
    private static Fragment shown(SelfStockMoreListScreen money) {
        for (Fragment f : money.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The rows of the page in front of the shown mode: code and values. */
    private static List<String> rows(SelfStockMoreListScreen money) {
        List<String> out = new ArrayList<>();
        for (Fragment page : shown(money).getChildFragmentManager().getFragments()) {
            // Only a child page with the user-visible hint and a view is read, and it is expected
            // to hold a TableLayoutGroup.
            if (page.getUserVisibleHint() && page.getView() != null) {
                for (TableLayoutGroup.RowData row : OptionalStockTest.find(page.getView(), TableLayoutGroup.class).getDataModel()) {
                    out.add(row.code + Arrays.toString(row.values));
                }
            }
        }
        return out;
    }
}
