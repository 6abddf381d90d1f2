/*
 * Covers the structured fund screens in two ways. holdingsAndPurchase enters through the trade
 * tab's tab activity, its row popup and its purchase strip. splitAndMergeFromTheMenu opens
 * StructuredFundMenu directly and drives split and merge through order. Both tests judge results
 * on the stub server's book, where balances reads the parent 502000 and its two children as one
 * slash-joined string, so a single assertion captures all three positions after each step.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundMS;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundEntrustTabMain;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundMain;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundShengouOrRengou;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundSplitOrMerge;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundTabActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** From the trade tab, structured fund holdings and an on-exchange purchase listed in today's entrusts; split and merge from the menu. */
@RunWith(RobolectricTestRunner.class)
public class StructuredFundTest {

    @Test
    public void holdingsAndPurchase() throws Exception {
        StructuredFundTabActivity tabs = Area2.fromTradeTab(R.string.TradeMenu_StructuredFund, StructuredFundTabActivity.class);
        StructuredFundMain holdings = NewStockMenuTest.fragment(tabs, StructuredFundMain.class);
        TradeStub.await("holdings", () -> holdings.tableLayout != null && TradeStub.replied(holdings));
        assertEquals(1, holdings.tableLayout.getDataModel().size());

        // the parent's row (Shanghai) offers buy, sell, split and quote; split opens on the parent code
        java.lang.reflect.Field f = TableLayoutGroup.class.getDeclaredField("clickListener");
        // clickListener is private to TableLayoutGroup, so it is read reflectively and its
        // onRowClick is called directly on row 0 in place of a touch. mPopup is reached the same
        // way to inspect the popup that this click shows.
        f.setAccessible(true);
        ((TableLayoutGroup.OnTableLayoutClickListener) f.get(holdings.tableLayout)).onRowClick(holdings.tableLayout.getDataModel().get(0), 0);
        f = StructuredFundMain.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        View popup = ((android.widget.PopupWindow) f.get(holdings)).getContentView();
        assertEquals("\u5206\u62c6", ((TextView) popup.findViewById(R.id.tv_fc)).getText().toString());
        ((View) popup.findViewById(R.id.tv_fc).getParent()).performClick(); // the row that holds the label
        StructuredFundSplitOrMerge split = NewStockMenuTest.started(tabs, StructuredFundSplitOrMerge.class);
        // Only the share count is given; the code argument is null because the split form opened
        // on the parent code.
        Area2.submit(split, null, "2000");
        assertTrue(NationalDebtTest.prompt(split).contains("\u5408\u540c\u53f7"));
        // Splitting 2000 parent shares leaves 8000 of the parent and adds 1000 to each child, so
        // the split is shared equally between the two children.
        assertEquals("8000/1000/1000", balances());

        ViewGroup strip = (ViewGroup) holdings.getView().findViewById(R.id.fund_menu_shengou_structured);
        assertEquals("\u7533\u8d2d", ((TextView) strip.getChildAt(0)).getText().toString());
        strip.performClick();
        StructuredFundEntrustTabMain entrust = NewStockMenuTest.started(tabs, StructuredFundEntrustTabMain.class);
        ViewGroup form = (ViewGroup) NewStockMenuTest.fragment(entrust, StructuredFundShengouOrRengou.class).getView();
        ((EditText) form.getChildAt(2)).setText("502000");
        ((EditText) form.getChildAt(4)).setText("10000");
        // Children 2 and 4 are filled by position as code and quantity, and child 5 is clicked, so
        // the test depends on that layout order.
        form.getChildAt(5).performClick(); // the purchase button
        assertTrue(NationalDebtTest.prompt(entrust).contains("\u59d4\u6258\u5df2\u63d0\u4ea4"));
        // The 10000 purchase must come off the account's 1078 balance, leaving 90000.00.
        assertEquals("90000.00", Area2.server.book.funds(TradeStub.ACCOUNT).get("1078"));
        // Today's entrusts are opened directly with category 12912 rather than through a menu, and
        // the purchase must be their only row.
        TradeTableBaseFragment today = TradeStub.tablePage(Area2.open(StructuredFundQuery.class, Area2.extras("category", 12912)));
        assertEquals(1, today.tableLayout.getDataModel().size());
    }

    /** Opens the menu's item, enters the parent code and the shares; returns the screen once the order was answered. */
    private static FundMS order(StructuredFundMenu menu, int item, String available, String shares) throws Exception {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // The entry is chosen by position: this file uses 0 to split and 1 to merge.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        // FundMS is built from the intent the menu just started, so this must follow the item
        // click.
        FundMS screen = Robolectric.buildActivity(FundMS.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.if_tx2)).setText("502000");
        EditText availableEdit = (EditText) screen.findViewById(R.id.if_tx4);
        // Shares are typed only once the available field shows the expected figure, so the order
        // is not sent before that lookup has been answered. A different figure keeps the wait from
        // succeeding.
        TradeStub.await("available shares", () -> available.equals(availableEdit.getText().toString()));
        ((EditText) screen.findViewById(R.id.if_tx5)).setText(shares);
        screen.findViewById(R.id.if_btn).performClick();
        TradeCommonStockTest.confirm(screen);
        return screen;
    }

    /** Balances of the parent 502000 and its children 502001/502002. */
    private static String balances() {
        StringBuilder b = new StringBuilder();
        for (String code : new String[] {"502000", "502001", "502002"}) {
            String balance = "0";
            for (Map<String, String> h : Area2.server.book.holdings(TradeStub.ACCOUNT)) {
                // Every holding row is scanned and the last one whose 1036 matches wins; a code
                // with no row keeps "0".
                balance = code.equals(h.get("1036")) ? h.get("1060") : balance;
            }
            // The separator is added only once the builder holds text, which gives for example
            // "6000/2000/2000" with no leading slash.
            b.append(b.length() == 0 ? "" : "/").append(balance);
        }
        return b.toString();
    }

    @Test
    public void splitAndMergeFromTheMenu() throws Exception {
        Area2.loggedIn();
        StructuredFundMenu menu = Area2.open(StructuredFundMenu.class, new android.os.Bundle());
        // Splitting 4000 of the 10000 available takes 4000 from the parent and gives 2000 to each
        // child, giving 6000/2000/2000.
        assertTrue(NationalDebtTest.prompt(order(menu, 0, "10000", "4000")).contains("\u5408\u540c\u53f7"));
        assertEquals("6000/2000/2000", balances());
        TradeTableBaseFragment holdings = TradeStub.tablePage(Area2.open(StructuredFundActivity.class, Area2.extras("id_Mark", 12902, "mark_type", 1)));
        assertEquals(3, holdings.tableLayout.getDataModel().size()); // the parent and its two children

        // A merge of 5000 against the 4000 that can be merged (2000 from each child) must be
        // refused with a prompt. The final balances show that the refusal changed nothing.
        assertTrue(NationalDebtTest.prompt(order(menu, 1, "4000", "5000")).contains("\u53ef\u5408\u5e76\u4efd\u989d\u4e0d\u8db3"));
        assertTrue(NationalDebtTest.prompt(order(menu, 1, "4000", "3000")).contains("\u5408\u540c\u53f7"));
        // Merging 3000 added 3000 to the parent and took 1500 from each child: 6000 + 3000 = 9000
        // and 2000 - 1500 = 500.
        assertEquals("9000/500/500", balances());
    }
}
