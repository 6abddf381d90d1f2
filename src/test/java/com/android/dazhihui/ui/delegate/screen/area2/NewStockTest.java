package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** B3: one-key subscription lists today's new stocks, all checked; one batch request orders every one of them. */
@RunWith(RobolectricTestRunner.class)
public class NewStockTest {

    @Test
    public void oneKeySubscriptionOrdersEveryListedStock() throws Exception {
        Area2.loggedIn();
        NewStockTwoMainActivity screen = Area2.open(NewStockTwoMainActivity.class, new Bundle());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        OneKeyStock oneKey = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OneKeyStock) {
                oneKey = (OneKeyStock) f;
            }
        }
        ListView list = (ListView) oneKey.getView().findViewById(R.id.listview);
        TradeStub.await("new stocks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        oneKey.getView().findViewById(R.id.sendEntrust).performClick();
        TradeCommonStockTest.confirm(screen);
        TradeStub.await("subscriptions kept", () -> Area2.rows("12926").size() == 3);
        Map<String, String> ordered = new TreeMap<>();
        for (Map<String, String> sub : Area2.rows("12926")) {
            ordered.put(sub.get("1036"), sub.get("1019") + " " + sub.get("1040") + " " + sub.get("1041"));
        }
        assertEquals("{002999=0100000001 4000 8.80, 732888=A100000001 5000 12.50, 754999=A100000001 1000 100.00}", ordered.toString());
        TradeStub.await("a result line per stock", () -> {
            ConfirmDialog2 result = (ConfirmDialog2) screen.getFragmentManager().findFragmentByTag("ConfirmDialog2");
            return result != null && String.valueOf(result.spannableMessage).split("\u7533\u8d2d\u6210\u529f", -1).length == 4;
        });
    }
}
