/*
 * Walks the trade tab's business menu on a logged-in stub account. Each screen a menu row or
 * button starts is built from the recorded intent by started. Fragments inside a host are found by
 * type with fragment. Orders are checked in the rows the area keeps, and results are checked on
 * screen. menuItem, tap, started and fragment are shared with NewStockTest and Area2. tap relies
 * on menuItem having shown the trade tab first.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotCancel;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** From the trade tab's business menu: the IPO robot (agreement, standing order, cancel, details) and one-key convertible bonds. */
@RunWith(RobolectricTestRunner.class)
public class NewStockMenuTest {

    @Test
    public void robotAgreementStandingOrderAndCancel() throws Exception {
        // menuItem logs in, shows the trade tab and taps the robot row. The main screen is kept so
        // the row can be tapped again at the end.
        MainScreen screen = menuItem(R.string.TradeMenu_NewRobot);
        NewRobotRiskAgreementActivity agreement = started(screen, NewRobotRiskAgreementActivity.class);
        TextView text = (TextView) agreement.findViewById(R.id.tv_content);
        // Only a prefix of the agreement text is compared, so the rest of the body may change
        // freely.
        assertTrue(text.getText().toString().startsWith("\u6253\u65b0\u673a\u5668\u4eba\u670d\u52a1\u534f\u8bae"));
        agreement.findViewById(R.id.btn).performClick();
        NewRobotTabActivity robot = started(agreement, NewRobotTabActivity.class);

        NewRobotEntrust entrust = fragment(robot, NewRobotEntrust.class);
        TextView hint = (TextView) entrust.getView().findViewById(R.id.tv_sged);
        // The hint stays empty until the quota reply is shown. That gives the entrust page a
        // loaded state before a code is typed.
        TradeStub.await("quota", () -> hint.getText().length() > 0);
        ((EditText) entrust.getView().findViewById(R.id.et_stockcode)).setText("780111");
        TextView name = (TextView) entrust.getView().findViewById(R.id.tv_stockname);
        // Typing the code starts a lookup. The name field matches only once the stub answers with
        // its listed coming stock.
        TradeStub.await("coming new stock", () -> "\u793a\u4f8b\u5f85\u53d1\u65b0\u80a1".contentEquals(name.getText()));
        ((EditText) entrust.getView().findViewById(R.id.et_count)).setText("1000");
        entrust.getView().findViewById(R.id.btn).performClick();
        TradeCommonStockTest.confirm(robot);
        // The order is checked in kept table 18006, not on screen. Fields 1036 and 1040 hold the
        // typed code and count; the other two hold values the test never typed.
        TradeStub.await("standing order", () -> Area2.rows("18006").size() == 1);
        Map<String, String> order = Area2.rows("18006").get(0);
        assertEquals("780111 A100000001 1000 15.20", order.get("1036") + " " + order.get("1019") + " " + order.get("1040") + " " + order.get("1041"));

        robot.findViewById(R.id.tradeTabBase_Tab2).performClick();
        NewRobotCancel cancel = fragment(robot, NewRobotCancel.class);
        ListView list = (ListView) cancel.getView().findViewById(R.id.listview);
        TradeStub.await("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The cancel button is taken from a row view that the adapter builds for position 0, so no
        // laid-out list row is needed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancel).performClick();
        TradeCommonStockTest.confirm(robot);
        // Cancelling changes the status field 1043 of the kept order and does not remove it, so
        // get(0) still finds the order.
        TradeStub.await("cancelled", () -> "\u5df2\u64a4".equals(Area2.rows("18006").get(0).get("1043")));
        robot.findViewById(R.id.tradeTabBase_Tab3).performClick(); // 埋单明细: the order, in its columns
        NewStockQueryFragment details = fragment(robot, NewStockQueryFragment.class);
        TradeStub.await("details", () -> details.tableLayout.getDataModel().size() == 1);
        // subList(1, 4) takes columns 1 to 3, the end being exclusive. The expected text shows
        // they hold code, price and count.
        assertEquals("780111 15.20 1000", String.join(" ", java.util.Arrays.asList(details.tableLayout.getDataModel().get(0).values).subList(1, 4)));
        // started fails unless the next started activity is NewRobotTabActivity itself, which
        // proves the agreement page was skipped.
        started(tap(screen, R.string.TradeMenu_NewRobot), NewRobotTabActivity.class); // signed: no agreement page again
    }

    @Test
    public void convertibleBondOneKeySubscription() throws Exception {
        MainScreen screen = menuItem(R.string.TradeMenu_ConvertibleBond);
        NewStockFragmentActivity host = started(screen, NewStockFragmentActivity.class);
        // Tag "0" is the first page the host adds. It is polled because the page is attached after
        // startup.
        TradeStub.await("bond page", () -> host.getSupportFragmentManager().findFragmentByTag("0") != null);
        ConBondEntrustOneKey oneKey = (ConBondEntrustOneKey) host.getSupportFragmentManager().findFragmentByTag("0");
        ListView list = (ListView) oneKey.getView().findViewById(R.id.listview);
        TradeStub.await("bonds open today", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        // Child 1 of the built row holds the bond's code with its market prefix.
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().contains("SH754999"));
        oneKey.getView().findViewById(R.id.btn_confirm).performClick();
        TradeCommonStockTest.confirm(host);
        TradeStub.await("subscription kept", () -> Area2.rows("12926").size() == 1);
        // Only one bond is open, so the one-key confirm keeps exactly one row in 12926, with 1000
        // in field 1040.
        assertEquals("754999 A100000001 1000", Area2.rows("12926").get(0).get("1036") + " "
                + Area2.rows("12926").get(0).get("1019") + " " + Area2.rows("12926").get(0).get("1040"));
    }

    /** Logs in, then taps the item of the trade tab's account menu labelled label; the main screen is returned. */
    static MainScreen menuItem(int label) throws Exception {
        Area2.loggedIn();
        // The trade tab must be shown first, because tap reads the fragment of the current page.
        TradeStub.tradeTab();
        return tap(TradeLoginTest.main.get(), label);
    }

    static MainScreen tap(MainScreen screen, int label) {
        TradeMainFragment tab = (TradeMainFragment) screen.getMainContainer().getCurrentPage().tradeFragment;
        // The account menu is the trade tab's current fragment only after login finishes, so it is
        // awaited.
        TradeStub.await("account menu", () -> tab.currentFragment instanceof TradeMenuGpNew);
        List<View> views = new java.util.ArrayList<>();
        // Any ListView in the menu's view tree is searched, so the label may sit in any of the
        // menu's lists.
        collect(tab.currentFragment.getView(), views);
        String text = screen.getString(label);
        for (View v : views) {
            if (v instanceof ListView) {
                ListView list = (ListView) v;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Items are compared with equals against the bare label, unlike the numbered
                    // menus Area2.tap handles. The first matching row of the first list that has
                    // it is clicked.
                    if (text.equals(list.getAdapter().getItem(i))) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                        return screen;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Depth-first, parent before children, so every nested view lands in out.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The screen from starts next (waiting for the reply that starts it), set up. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // A one-slot array lets the lambda hand back the intent it polled, since locals a lambda
        // captures must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. A started screen of another class
        // is therefore dropped and polling goes on until the wanted one is started.
        TradeStub.await(screen.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /**
     * Only the host's top-level fragments are searched, not child managers. The first fragment of
     * the type wins, and a missing one fails the test instead of returning null.
     */
    static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
