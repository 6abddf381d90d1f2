/*
 * Opens the radio from the home tile and checks its list: one row per program showing the newest
 * episode, plus a footer. Clicking a row's more button starts FinanceMain. The test builds that
 * activity from the captured intent, then checks the program's episodes newest first, the detail
 * text and the empty downloads panel.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.FMMain;
import com.pelnotra.ui.FinanceDetailFragment;
import com.pelnotra.ui.FinanceDownloadFragment;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The radio, opened from the home page's tile, lists each program's newest episode; a program page shows detail, episodes, downloads. */
@RunWith(RobolectricTestRunner.class)
public class FmProgramListTest {

    @Before
    public void setUp() throws Exception {
        FmTestSupport.setUp();
    }

    @Test
    public void listsProgramsAndOpensProgramPage() throws Exception {
        FMMain main = FmTestSupport.openRadio(Robolectric.buildActivity(MainScreen.class).setup().get());
        final ListView list = (ListView) main.findViewById(R.id.fmList);
        FmTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3); // two programs + footer
        // Program rows show their newest episode, 102 for the first program and 202 for the
        // second.
        assertEquals(102, ((FmItem) list.getAdapter().getItem(0)).fm_audio_id);
        assertEquals(202, ((FmItem) list.getAdapter().getItem(1)).fm_audio_id);
        View row = list.getAdapter().getView(0, null, list);
        // The first row's name is the first program's title as the stub serves it.
        assertEquals("早盘直播", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());

        row.findViewById(R.id.more_ll).performClick();
        // Robolectric records the started activity without launching it, so the page is built from
        // the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FinanceMain.class.getName(), intent.getComponent().getClassName());
        final FinanceMain page = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();
        final FinanceProgramFragment programs = (FinanceProgramFragment) page.getCurrentFragment();
        FmTestSupport.idleUntil(() -> programs.getFinanceAdapter() != null);
        assertEquals(3, programs.getFinanceAdapter().getCount()); // only this program, newest first
        // Episodes 102, 101, 103 in that order, newest publish time first.
        int[] order = {102, 101, 103};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((FmItem) programs.getFinanceAdapter().getItem(i)).fm_audio_id);
        }
        // Each fragment is checked by type: detail must contain the program's description, and
        // downloads shows its no-record panel because nothing has been downloaded.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof FinanceDetailFragment) {
                String text = ((TextView) f.getView().findViewById(R.id.show)).getText().toString();
                assertTrue(text, text.contains("每个交易日开盘前解读隔夜消息"));
            } else if (f instanceof FinanceDownloadFragment) {
                assertEquals(View.VISIBLE, f.getView().findViewById(R.id.norecord_ll).getVisibility());
            }
        }
        // Exactly three fragments are attached to the page's support fragment manager.
        assertEquals(3, page.getSupportFragmentManager().getFragments().size());
    }
}
