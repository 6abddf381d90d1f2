/*
 * Checks the row-detail screen. After logging in against the stub server, it opens the e-contract
 * state query from the trade menu and waits for its two rows. It then fires the table's row-click
 * listener on the second row and builds the TradeText screen from the intent that click started.
 * The expected text is rebuilt from the query's private headers and the row's values, then
 * compared with the screen's text view.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tapping a row of a plain query (e-contract state) opens TradeText with the row's header: value lines. */
@RunWith(RobolectricTestRunner.class)
public class TradeTextTest {

    @Test
    public void rowDetailPage() throws Exception {
        TradeStub.start();
        TradeLoginTest.loggedIn();
        ElectronContractMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_ElectronContract, ElectronContractMenu.class);
        ListView items = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ElectronContractQuiry query = Robolectric.buildActivity(ElectronContractQuiry.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        // The table fills only when the stub's answer arrives, so the test polls until both rows
        // are in; the index 1 used next depends on this count.
        TradeStub.await("contracts", () -> table.getDataModel().size() == 2);
        TableLayoutGroup.RowData row = table.getDataModel().get(1);
        ((TableLayoutGroup.OnTableLayoutClickListener) field(table, "clickListener")).onRowClick(row, 1);
        TradeText text = Robolectric.buildActivity(TradeText.class, shadowOf(query).getNextStartedActivity()).setup().get();
        String[] headers = (String[]) field(query, "headers");
        StringBuilder expected = new StringBuilder();
        // Each value gives one line led by a newline, so the text starts with a newline and has
        // none at the end, and a null value shows as "-". For headers {A, B} and values {x, null}
        // the expected text is a newline, "A: x", a newline, then "B: -".
        for (int i = 0; i < row.values.length; i++) {
            expected.append('\n').append(headers[i]).append(": ").append(row.values[i] == null ? "-" : row.values[i]);
        }
        assertEquals(expected.toString(), ((TextView) text.findViewById(R.id.show)).getText().toString());
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a parent
     * class throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
