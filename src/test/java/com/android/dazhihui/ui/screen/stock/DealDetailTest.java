package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.screen.stock.HltCdrTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/** M6: trade-by-trade detail, opened from the stock's quote screen, from the stub server's ticks (2939 info, 2940 price, 2971 tick pages, 2941 pages). */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

    @Before
    public void connect() throws Exception {
        HltCdrTest.connectMarket();
    }

    @Test
    public void shanghaiStockShowsItsTicksAndPrice() throws Exception {
        DealDeatilActivity deal = open("浦发银行", "SH600000");
        // an A share reads the ticks forward from the first (2971); the header shows 2940's price on 2939's close
        await("the ticks", () -> ticks(deal).size() == 44 && texts(deal).contains("10.50  +0.96%  +0.10"));
        int[] first = ticks(deal).get(0);
        assertEquals(93000, first[0]);
        assertEquals(123450 / 120, first[2]);
        assertEquals(View.GONE, deal.findViewById(R.id.linear_bottom).getVisibility());
    }

    /** Other markets page backward 44 ticks at a time (2941): 120 ticks give pages of 44, 44 and 32. */
    @Test
    public void otherMarketsPageBackAndForth() throws Exception {
        DealDeatilActivity deal = open("汇丰控股", "LNHSBA");
        TextView up = (TextView) deal.findViewById(R.id.tv_up), down = (TextView) deal.findViewById(R.id.tv_down);
        await("the newest page", () -> ticks(deal).size() == 44);
        int[] newest = ticks(deal).get(43);
        assertFalse(up.isEnabled());
        down.performClick();
        await("the second page", () -> ticks(deal).get(43)[0] != newest[0]);
        assertTrue(up.isEnabled());
        down.performClick();
        await("the oldest page", () -> ticks(deal).size() == 32);
        assertFalse(down.isEnabled());
        up.performClick();
        await("the second page again", () -> ticks(deal).size() == 44);
        up.performClick();
        await("back to the newest", () -> ticks(deal).size() == 44 && ticks(deal).get(43)[0] == newest[0]);
        assertArrayEquals(newest, ticks(deal).get(43));
    }

    /** The stock's quote screen, then its trade-by-trade button. */
    private static DealDeatilActivity open(String name, String code) {
        Intent intent = new Intent().putExtra("stock_vo", new StockVo(name, code, 1, false));
        StockChartScreen quote = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        button(quote.getWindow().getDecorView(), "\u9010\u7b14").performClick();
        return Robolectric.buildActivity(DealDeatilActivity.class, shadowOf(quote).getNextStartedActivity()).setup().get();
    }

    private static View button(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows the trade list draws. */
    private static List<int[]> ticks(DealDeatilActivity deal) {
        return ReflectionHelpers.getField(deal.findViewById(R.id.onebyone), "data");
    }

    private static String texts(DealDeatilActivity deal) {
        StringBuilder out = new StringBuilder();
        collect(deal.findViewById(R.id.stockchart_info), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
