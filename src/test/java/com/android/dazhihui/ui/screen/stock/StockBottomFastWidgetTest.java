package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen2;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

/** M8: the quick-action bar opens its menu and trade popups and acts on the tapped row. */
@RunWith(RobolectricTestRunner.class)
public class StockBottomFastWidgetTest {

    @Test
    public void menuChangesSkinAndTradeOpensTradeTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StockBottomFastWidget bar = new StockBottomFastWidget(activity);
        bar.setStock(new StockVo("平安银行", "SZ000001", 1, false));
        activity.setContentView(bar);
        ShadowLooper.idleMainLooper();

        // 更多 -> 换肤 flips the theme and stores it
        LookFace before = Dazhihui.Holder.getInstance().theme;
        PopupWindow menu = open(bar, 3);
        tapRow(menu, 4);
        assertFalse(menu.isShowing());
        LookFace after = Dazhihui.Holder.getInstance().theme;
        assertNotEquals(before, after);
        assertEquals(after == LookFace.WHITE ? 1 : 0, SettingsStore.getInstance().getInt("dzh_look_face", -1));

        // 买入, logged out: the trade tab opens for the stock with the row's screen
        TradeHelper.logout(null);
        PopupWindow buy = open(bar, 0);
        tapRow(buy, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("000001", intent.getStringExtra("code"));
        assertEquals("3", intent.getStringExtra("gotoFlag"));
        Dazhihui.Holder.getInstance().theme = before;
    }

    /** Logged in, 买入 -> 普通买入: the trade tab goes on to the buy screen, filled in for the stock. */
    @Test
    public void loggedInBuyOpensBuyScreenForStock() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_trade, 0, TradeMenuGpNew.class);
        MainScreen screen = TradeLoginTest.main.get();
        StockBottomFastWidget bar = new StockBottomFastWidget(screen);
        bar.setStock(new StockVo("浦发银行", "SH600000", 1, false));
        tapRow(open(bar, 0), 0);
        // as on a device, the activity pauses for the new intent and resumes after it
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        Intent[] next = new Intent[1];
        TradeStub.await("the buy screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && TradeCommonStock.class.getName().equals(next[0].getComponent().getClassName()));
        TradeCommonStock trade = Robolectric.buildActivity(TradeCommonStock.class, next[0]).setup().get();
        TradeEntrust buy = TradeCommonStockTest.page(trade, 0);
        assertEquals("600000", OptionalStockTest.find(buy.getView(), android.widget.EditText.class).getText().toString());
        TradeStub.await("the stock's name", () -> HomeFragmentTest.texts(buy.getView()).contains("浦发银行"));
    }

    @Test
    public void creditLoginSellOpensShortSellForStock() throws Exception {
        TradeStub.start();
        TradeStub.loginOnTab(R.id.rb_mode_type_margin, 1, MarginMenuMainFragmentNew.class);
        MainScreen screen = TradeLoginTest.main.get();
        StockBottomFastWidget bar = new StockBottomFastWidget(screen);
        bar.setStock(new StockVo("浦发银行", "SH600000", 1, false));
        tapRow(open(bar, 1), 1); // 卖出 -> 信用卖出
        TradeLoginTest.main.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
        Intent[] next = new Intent[1];
        TradeStub.await("the short-sell screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && MarginCommonScreen2.class.getName().equals(next[0].getComponent().getClassName()));
        assertEquals(1, next[0].getIntExtra("mode", -1));
        assertEquals("600000", next[0].getStringExtra("scode"));
        TradeHelper.logout(null);
    }

    private static PopupWindow open(StockBottomFastWidget bar, int button) {
        bar.getChildAt(button).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void tapRow(PopupWindow popup, int row) {
        ListView list = (ListView) popup.getContentView();
        View view = list.getAdapter().getView(row, null, list);
        list.performItemClick(view, row, row);
        ShadowLooper.idleMainLooper();
    }
}
