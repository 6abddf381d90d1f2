package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.screen.stock.HltCdrTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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


/** M5: a fund's quote screen with its value history (2310/2311), share (2313) and holder (2314) tables. */
@RunWith(RobolectricTestRunner.class)
public class FundScreenTest {

    @Before
    public void connect() throws Exception {
        HltCdrTest.connectMarket();
    }

    @Test
    public void fundShowsValuesSharesAndHolders() throws Exception {
        FundScreen fund = open("SZ161005", "富国天惠", false);
        // the newest unit value, the accumulated value and the date of the 2311 history
        await("the fund values", () -> title(fund).equals("单位净值|2.2340|涨跌|+80|累计净值|3.1080|日期|20240105|"));

        ((MenuItemView) fund.findViewById(R.id.fund_menu)).getChildAt(3).performClick();
        // shares at the end = start + subscribed - redeemed; net subscription = subscribed - redeemed
        await("the share table", () -> rows(fund).size() == 2);
        assertEquals(Arrays.asList("20230630", "1820000", "96000", "120000", "1796000", "-24000"), Arrays.asList(rows(fund).get(0).values));

        ((MenuItemView) fund.findViewById(R.id.fund_menu)).getChildAt(4).performClick();
        await("the holder table", () -> rows(fund).size() == 2 && rows(fund).get(0).values.length == 7);
        // institutions and individuals as shares of the two together
        assertEquals(Arrays.asList("20230630", "412000", "4", "402000", "22.09%", "1418000", "77.91%"), Arrays.asList(rows(fund).get(0).values));
    }

    /** A money-market fund asks 2310 alone: income per 10000 shares, its change and the 7-day yield. */
    @Test
    public void moneyMarketFundTitleComesFromItsIncome() throws Exception {
        FundScreen fund = open("SH511990", "华宝添益", true);
        await("the income", () -> title(fund).equals("万份收益|0.6135|涨跌|0.0055|七日年化|2.2180|日期|2024.0105|"));
    }

    private static FundScreen open(String code, String name, boolean money) {
        Intent intent = new Intent().putExtra("code", code).putExtra("name", name).putExtra("is_currency", money);
        return Robolectric.buildActivity(FundScreen.class, intent).setup().get();
    }

    private static String title(FundScreen fund) {
        StringBuilder out = new StringBuilder();
        collect(fund.findViewById(R.id.fund_title), out);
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

    private static List<TableLayoutGroup.RowData> rows(FundScreen fund) {
        View frame = fund.findViewById(R.id.fund_frame);
        TableLayoutGroup table = (TableLayoutGroup) frame.findViewById(R.id.fundshare_table);
        return table == null ? java.util.Collections.<TableLayoutGroup.RowData>emptyList() : table.getDataModel();
    }
}
