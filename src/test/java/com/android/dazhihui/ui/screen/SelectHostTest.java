package com.android.dazhihui.ui.screen;

import static com.android.dazhihui.ui.screen.NewsTest.await;
import static com.android.dazhihui.ui.screen.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.screen.stock.ScrectScreen;
import com.android.dazhihui.ui.screen.stock.ScrectScreen2;
import com.android.dazhihui.ui.screen.stock.SelectHostScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** S8: the host list is speed-tested and a tap switches the market site; the diagnostics pages show the sites. */
@RunWith(RobolectricTestRunner.class)
public class SelectHostTest {
    private NetworkManager network;

    @Before
    public void start() throws Exception {
        StubServers.start();
        TradeHelper.logout(null); // a trade login left by earlier tests makes a tap ask to confirm first
        network = NetworkManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        await("the main channel", network::isMainConnected);
    }

    private static String speed(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_speed)).getText().toString();
    }

    private static long millis(String speed) {
        return Long.parseLong(speed.replace("ms", ""));
    }

    private void switchTo(SelectHostScreen screen, ListView list, int row, int port) throws Exception {
        list.performItemClick(list.getChildAt(row), row, 0);
        await("the switch to " + port, () -> Dazhihui.Holder.getInstance().currentPort == port && network.isMainConnected()
                && list.getChildAt(row).findViewById(R.id.img_state).getVisibility() == View.VISIBLE);
        assertEquals("127.0.0.1:" + port, ScrectScreen.currentAddress);
    }

    @Test
    public void speedTestOrdersHostsAndSwitches() throws Exception {
        SelectHostScreen screen = Robolectric.buildActivity(SelectHostScreen.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        await("both speeds", () -> list.getChildCount() == 2 && speed(list, 0).endsWith("ms") && speed(list, 1).endsWith("ms"));
        // the mirror answers 300 ms later than the first market server
        assertTrue(millis(speed(list, 1)) > millis(speed(list, 0)) + 200);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_state).getVisibility());
        switchTo(screen, list, 1, 18003);
        switchTo(screen, list, 0, 18001);
    }

    @Test
    public void diagnosticsShowSitesAndToggleWebCheck() {
        ScrectScreen secret = Robolectric.buildActivity(ScrectScreen.class).setup().get();
        String shown = text(secret.getWindow().getDecorView());
        assertTrue(shown, shown.contains("127.0.0.1:18000"));
        assertEquals("127.0.0.1:18001", ((TextView) secret.findViewById(R.id.tv_current_diaodu)).getText().toString());
        ScrectScreen2 check = Robolectric.buildActivity(ScrectScreen2.class).setup().get();
        String before = ((TextView) check.findViewById(R.id.tv)).getText().toString();
        check.findViewById(R.id.btn).performClick();
        assertEquals(before, ((TextView) check.findViewById(R.id.tv)).getText().toString());
    }
}
