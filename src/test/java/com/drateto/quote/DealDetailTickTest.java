package com.drateto.quote;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.DealDeatilActivity;
import com.android.dazhihui.ui.widget.OneByeOneView;
import com.drateto.SdkTestSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.QuoteSdkServer;

/**
 * M6's L2 tick path: DealDeatilActivity asks the quote SDK for the quote, then for the newest trades
 * from its tick cursor. The screen takes this path only where R.bool.isSupportSzy is set (false in
 * this build), so the test calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTickTest {
    @Test
    @SuppressWarnings("unchecked")
    public void ticksReachTheTradeList() throws Exception {
        QuoteSdkServer server = SdkTestSupport.setUp();
        server.trade("600000.sh", "10.57", 300, true);
        server.trade("600000.sh", "10.48", 500, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDeatilActivity.class)
                .putExtra("stock_vo", new StockVo("浦发银行", "SH600000", 1, false));
        DealDeatilActivity screen = Robolectric.buildActivity(DealDeatilActivity.class, intent).setup().get();
        // the quote (its tick cursor), then the ticks from that cursor
        Method requestQuote = DealDeatilActivity.class.getDeclaredMethod("requestQuote");
        requestQuote.setAccessible(true);
        requestQuote.invoke(screen);

        Field data = OneByeOneView.class.getDeclaredField("data");
        data.setAccessible(true);
        final OneByeOneView view = (OneByeOneView) screen.findViewById(com.android.dazhihui.R.id.onebyone);
        // the market site's own ticks (2971) may land in the same list: find the SDK's two trades, newest first
        SdkTestSupport.await(() -> indexOf((List<int[]>) data.get(view), 1048, 500) >= 0);
        List<int[]> rows = (List<int[]>) data.get(view);
        int i = indexOf(rows, 1048, 500);
        assertEquals(0xFF4CA92A, rows.get(i)[4]);
        assertEquals(1057, rows.get(i + 1)[1]);
        assertEquals(0xFFEF3939, rows.get(i + 1)[4]);
    }

    private static int indexOf(List<int[]> rows, int price, int volume) {
        for (int i = 0; i < rows.size() - 1; i++) {
            if (rows.get(i)[1] == price && rows.get(i)[2] == volume) {
                return i;
            }
        }
        return -1;
    }
}
