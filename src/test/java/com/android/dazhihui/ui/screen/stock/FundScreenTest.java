/*
 * Reaches FundScreen through the market tab's search. The search screen is built from the started
 * intent, the code is typed into its EditText, and the single result is clicked. The intent it
 * starts must target FundScreen. The test then checks the title strip and switches the fund menu
 * to the share table and then the holder table, reading the table's data model each time. title()
 * and rows() only read views, so they are polled with await until the stub's data shows.
 */
package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.screen.stock.HltCdrTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.MenuItemView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** A fund code, searched, opens its quote screen with its value history (2310/2311), share (2313) and holder (2314) tables. */
@RunWith(RobolectricTestRunner.class)
public class FundScreenTest {

    @Before
    public void connect() throws Exception {
        // The fund data comes over the market channel, so its heartbeat must have arrived before
        // the search.
        HltCdrTest.connectMarket();
    }

    @Test
    public void fundShowsValuesSharesAndHolders() throws Exception {
        FundScreen fund = search("161005");
        // the newest unit value, the accumulated value and the date of the 2311 history
        await("the fund values", () -> title(fund).equals("单位净值|2.2340|涨跌|+0.0080|累计净值|3.1080|日期|20240105|"));

        ((MenuItemView) fund.findViewById(R.id.fund_menu)).getChildAt(3).performClick();
        // shares at the end = start + subscribed - redeemed; net subscription = subscribed - redeemed
        await("the share table", () -> rows(fund).size() == 2);
        // Worked check: 1820000 + 96000 - 120000 = 1796000 at the end, and 96000 - 120000 = -24000
        // net.
        assertEquals(Arrays.asList("20230630", "1820000", "96000", "120000", "1796000", "-24000"), Arrays.asList(rows(fund).get(0).values));

        ((MenuItemView) fund.findViewById(R.id.fund_menu)).getChildAt(4).performClick();
        // The wait also needs seven columns, so a row left from the six-column share table is not
        // taken for the holder table. Worked shares: 402000 / (402000 + 1418000) = 22.09%, and
        // 1418000 / 1820000 = 77.91%.
        await("the holder table", () -> rows(fund).size() == 2 && rows(fund).get(0).values.length == 7);
        // institutions and individuals as shares of the two together
        assertEquals(Arrays.asList("20230630", "412000", "4", "402000", "22.09%", "1418000", "77.91%"), Arrays.asList(rows(fund).get(0).values));
    }

    /** 行情 -> 搜索, the code typed, its row tapped: a fund code opens the fund's screen. */
    public static FundScreen search(String code) throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.switchTab(MainContainer.TAB_MARKET, null, 0);
        Fragment market = screen.getMainContainer().getCurrentPage().baseFragment;
        // The market fragment's view exists only once its transaction has run, so the search
        // button is read after the wait.
        await("the market page", () -> market.getView() != null);
        market.getView().findViewById(R.id.search_button).performClick();
        SearchStockScreen search = Robolectric.buildActivity(SearchStockScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        View root = search.getWindow().getDecorView();
        OptionalStockTest.find(root, EditText.class).setText(code);
        ListView results = OptionalStockTest.find(root, ListView.class);
        // Exactly one result shows the search matched only this code.
        await("the search result", () -> results.getAdapter().getCount() == 1);
        // Clicks the first result, passing a null row view and only its position and id.
        results.performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(FundScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FundScreen.class, intent).setup().get();
    }

    private static String title(FundScreen fund) {
        StringBuilder out = new StringBuilder();
        collect(fund.findViewById(R.id.fund_title), out);
        // Drops two characters from each end: a one-character arrow text and its "|". This leaves
        // the last field's trailing "|" in place.
        return out.substring(2, out.length() - 2); // without the arrows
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

    /**
     * Returns an empty list while the table is not yet in the frame, so await can poll without a
     * null check.
     */
    private static List<TableLayoutGroup.RowData> rows(FundScreen fund) {
        View frame = fund.findViewById(R.id.fund_frame);
        TableLayoutGroup table = (TableLayoutGroup) frame.findViewById(R.id.fundshare_table);
        return table == null ? java.util.Collections.<TableLayoutGroup.RowData>emptyList() : table.getDataModel();
    }
}
