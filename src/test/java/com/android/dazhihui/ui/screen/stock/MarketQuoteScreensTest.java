package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRJiChuFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRLinkFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTHQFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MenuItemView;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** M4/M5: the HLT, CDR and fund screens build their tab pages (no server needed to open them). */
@RunWith(RobolectricTestRunner.class)
public class MarketQuoteScreensTest {

    @Test
    public void screensOpenTheirTabPages() {
        MarketHLTScreen hlt = Robolectric.buildActivity(MarketHLTScreen.class, new Intent().putExtra("type", 207)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment page = current(hlt);
        assertTrue(page instanceof MarketHLTFragment);
        // header row plus the 沪伦通CDR section title
        assertEquals(2, listOf(page).getAdapter().getCount());
        ((DzhHeader) hlt.findViewById(R.id.dzhMainHeader)).checkTab(1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(current(hlt) instanceof MarketHLTHQFragment);

        MarketCDRScreen cdr = Robolectric.buildActivity(MarketCDRScreen.class).setup().get();
        DzhHeader header = (DzhHeader) cdr.findViewById(R.id.dzhMainHeader);
        header.checkTab(1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(current(cdr) instanceof MarketCDRLinkFragment);
        header.checkTab(2, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(current(cdr) instanceof MarketCDRJiChuFragment);

        Intent intent = new Intent().putExtra("code", "OF000001").putExtra("name", "华夏成长")
                .putExtra("values", new String[] { "1.2340", "+0.0100", "3.4560", "20240105" });
        FundScreen fund = Robolectric.buildActivity(FundScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(fund.getSupportFragmentManager().findFragmentById(R.id.fund_frame) instanceof FundTrendFragment);
        ((MenuItemView) fund.findViewById(R.id.fund_menu)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fund.getSupportFragmentManager().findFragmentById(R.id.fund_frame) instanceof FundShareFragment);
    }

    private static Fragment current(FragmentActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown = f;
            }
        }
        return shown;
    }

    private static ListView listOf(Fragment page) {
        return ((DzhRefreshListView) page.getView().findViewById(R.id.dzh_listview)).getRefreshableView();
    }
}
