/*
 * Unticks a conflicting checkbox whenever a checkbox is ticked. It scans the activity's checkboxes
 * for the first other ticked box whose account row has the same column-0 value as this position's
 * row, unticks it, and stops.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.widget.CompoundButton;

public final class AccountCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NewStockTwoMainActivity activity;
    final int position;

    public AccountCheckedListener(NewStockTwoMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            for (int i2 = 0; i2 < this.activity.checkBoxes.length; i2++) {
                // Only the first such box is unticked. If that box also uses this listener, the
                // callback it fires with isChecked false does nothing.
                if (this.activity.checkBoxes[i2].isChecked() && this.position != i2 && this.activity.accountRows[this.position][0].equals(this.activity.accountRows[i2][0])) {
                    this.activity.checkBoxes[i2].setChecked(false);
                    return;
                }
            }
        }
    }
}
