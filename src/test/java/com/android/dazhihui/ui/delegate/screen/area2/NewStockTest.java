package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** B3: one-key subscription lists today's new stocks with the quota; the checked one is subscribed. */
@RunWith(RobolectricTestRunner.class)
public class NewStockTest {

    @Test
    public void oneKeySubscription() throws Exception {
        Area2.loggedIn();
        NewStockTwoMainActivity screen = Area2.open(NewStockTwoMainActivity.class, new Bundle());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        OneKeyStock oneKey = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OneKeyStock) {
                oneKey = (OneKeyStock) f;
            }
        }
        View root = oneKey.getView();
        ListView list = (ListView) root.findViewById(R.id.listview);
        TradeStub.await("new stocks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, new FrameLayout(screen));
        ((CheckBox) row.findViewById(R.id.checkItem)).setChecked(true);
        root.findViewById(R.id.sendEntrust).performClick();
        TradeCommonStockTest.confirm(screen);
        TradeStub.await("subscription kept", () -> Area2.rows("12926").size() == 1);
        Map<String, String> sub = Area2.rows("12926").get(0);
        assertEquals("732888", sub.get("1036"));
        assertEquals("5000", sub.get("1040"));
        assertEquals("A100000001", sub.get("1019"));
    }
}
