/*
 * Opens SettingDefaultScreen, picks the market start page and a 10:30 to 15:05 window through the
 * time-wheel dialogs, tries an end of 8:00 that must be refused, and saves through the header. The
 * DefaultScreen prefs are then read back key by key. pickTime drives each dialog by collecting its
 * LoopView wheels in view order and pressing the positive button.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The start page and its time window are picked and saved into the prefs MainScreen reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingDefaultScreenTest {

    @Test
    public void savesStartPageAndTimeWindow() {
        SettingDefaultScreen screen = Robolectric.buildActivity(SettingDefaultScreen.class).setup().get();
        screen.findViewById(R.id.rbMarket).performClick();
        // Begin and end are picked in this order, so the end 15:05 is checked against a begin of
        // 10:30.
        pickTime(screen, R.id.rl_begintime, 10, 30);
        pickTime(screen, R.id.rl_endtime, 15, 5);
        assertEquals("15:05", screen.endTimeText.getText().toString());
        // an end before the start is refused and the old end stays
        pickTime(screen, R.id.rl_endtime, 8, 0);
        assertEquals("15:05", screen.endTimeText.getText().toString());

        // The header child tagged with the Integer 3 is clicked to save; the values below reach
        // the prefs only through it.
        findByTag(screen.findViewById(R.id.customHeader), 3).performClick();
        SharedPreferences prefs = screen.getSharedPreferences("DefaultScreen", Context.MODE_PRIVATE);
        assertEquals(536870912, prefs.getInt("Page_Switch_Tag", -1));
        // The begin 10:30 and end 15:05 are stored as separate hour and minute ints; a missing key
        // would read as -1.
        assertEquals(10, prefs.getInt("Begin_Hour_Tag", -1));
        assertEquals(30, prefs.getInt("Begin_Minute_Tag", -1));
        assertEquals(15, prefs.getInt("End_Hour_Tag", -1));
        assertEquals(5, prefs.getInt("End_Minute_Tag", -1));
    }

    private static void pickTime(SettingDefaultScreen screen, int rowId, int hour, int minute) {
        screen.findViewById(rowId).performClick();
        // The latest dialog is the one the row click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<LoopView> wheels = new ArrayList<LoopView>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // The first wheel found is the hour and the second the minute, in view-tree order.
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the next pick.
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View view, List<LoopView> out) {
        // A LoopView is added without looking inside it; other groups are walked child by child.
        if (view instanceof LoopView) {
            out.add((LoopView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View findByTag(View view, Object tag) {
        // equals is called on the sought tag, so views with no tag simply do not match.
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
