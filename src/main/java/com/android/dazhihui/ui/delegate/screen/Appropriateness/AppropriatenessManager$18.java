/*
 * Confirm listener for one option: once the manager's countdown has ended, it marks checkedItems
 * at val$i and greys the option text. For two broker ids only, it also shows the selected check
 * image and sets agreedFlag when every item is checked. While the countdown is still running, it
 * shows tipDialog instead.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;

final class AppropriatenessManager$18 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;
    final int val$i;
    final View val$txtOption;
    final ImageView val$imgCheck;

    AppropriatenessManager$18(AppropriatenessManager _manager, int _i, View _view, ImageView _imgCheck) {
        this.manager = _manager;
        this.val$i = _i;
        this.val$txtOption = _view;
        this.val$imgCheck = _imgCheck;
    }

    @Override
    public final void onListener() {
        boolean allSelected = false;
        // Either check ends the wait. For example, countdownSeconds 3 with countdownMillis 0 fails
        // both tests and takes the tip-dialog branch.
        if (manager.countdownSeconds <= 0 || manager.countdownMillis < 0) {
            manager.checkedItems[val$i] = true;

            // val$txtOption must be a TextView, or this cast throws ClassCastException.
            TextView txtOption = (TextView)val$txtOption;
            txtOption.setTextColor(manager.activity.getResources().getColor(R.color.gray));

            // Without a check image the option stays marked and greyed, but agreedFlag is not
            // touched.
            if (val$imgCheck == null) {
                return;
            }

            if (AppUtil.getBrokerId() != 8659 && (AppUtil.getBrokerId() != 8606)) {
                return;
            }

            int k = 0;
            while (k < manager.checkedItems.length) {
                if (!manager.checkedItems[k]) {
                    break;
                }
                k++;
            }
            // every option is selected only when the loop ran past the last one
            allSelected = k >= manager.checkedItems.length;

            if (allSelected) {
                val$imgCheck.setImageDrawable(manager.activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                manager.agreedFlag = true;
            }
        } else {
            manager.tipDialog.show(manager.activity);
        }
    }
}
