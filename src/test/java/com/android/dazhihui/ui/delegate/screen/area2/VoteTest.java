/*
 * Follows a vote through a chain of list screens, from meeting to code to proposal, each built
 * from the intent its predecessor started. The test then picks an option in the alert dialog and
 * checks both the kept 12886 row and the results query. next, list, find and pick let the chain be
 * written as nested calls; pick returns its own screen so that next can read that screen's started
 * intent.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Meeting, vote code and proposal picked from the trade tab's vote menu; the vote is recorded and listed in the results query. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    /** The next screen the activity started, built from its intent. */
    private static Activity next(Activity from) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target class comes from the intent's component name, so an intent without a
            // component fails here with a NullPointerException. A class that cannot be found
            // becomes an AssertionError.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(Activity screen) {
        return find((ViewGroup) screen.getWindow().getDecorView());
    }

    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // The search is depth first in child order, so the first ListView found is returned
            // whatever its visibility; null means the subtree has none.
            ListView found = v instanceof ListView ? (ListView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity pick(Activity screen, int rows) {
        ListView view = list(screen);
        // Waits until the adapter holds exactly rows items and then clicks position 0, so the
        // first entry is always the one chosen.
        TradeStub.await("list of " + rows, () -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        return screen;
    }

    @Test
    public void voteAndResults() throws Exception {
        VoteMenu menu = Area2.fromTradeTab(R.string.TradeMenu_VoteShareholderMeeting, VoteMenu.class);
        menu.findViewById(R.id.img_vote).performClick();
        Activity codes = next(pick(next(menu), 1));
        Activity proposals = next(pick(codes, 1));
        pick(proposals, 2);
        // Item 1 of the choice dialog is the option whose text the results query must show in
        // column 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TradeStub.await("vote recorded", () -> Area2.rows("12886").size() == 1);
        Map<String, String> vote = Area2.rows("12886").get(0);
        assertEquals("1.00", vote.get("6076"));
        assertEquals("2", vote.get("1026"));

        menu.findViewById(R.id.img_vote_query).performClick();
        TradeTableBaseFragment results = TradeStub.tablePage((TradeQueryActivity) next(menu));
        assertEquals(1, results.tableLayout.getDataModel().size());
        assertEquals("\u53cd\u5bf9", results.tableLayout.getDataModel().get(0).values[3]); // the 表决意见 column: the vote against
    }
}
