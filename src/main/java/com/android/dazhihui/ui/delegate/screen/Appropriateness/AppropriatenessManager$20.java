/*
 * Confirm listener that waits for the manager's countdown to finish. It then records the option at
 * index as checked and turns its text gray. For two broker ids, it also swaps imgCheck to the
 * selected drawable and sets agreedFlag once all entries of checkedItems are true. Before the
 * countdown ends it shows tipDialog.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;

final class AppropriatenessManager$20 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;
    final int index;
    final View txtOption;
    final ImageView imgCheck;

    AppropriatenessManager$20(AppropriatenessManager _manager, int _index, View _txtOption, ImageView _imgCheck) {
        this.manager = _manager;
        this.index = _index;
        this.txtOption = _txtOption;
        this.imgCheck = _imgCheck;
    }

    @Override
    public final void onListener() {
        boolean allSelected = false;
        if (manager.countdownSeconds <= 0 || manager.countdownMillis < 0) {
            // index must lie within checkedItems, or this throws ArrayIndexOutOfBoundsException.
            // Checking an already checked option again changes nothing.
            manager.checkedItems[index] = true;

            TextView txtOption = (TextView)this.txtOption;
            txtOption.setTextColor(manager.activity.getResources().getColor(R.color.gray));

            if (this.imgCheck == null) {
                return;
            }

            // All other broker ids stop here, so they never reach the all-checked test.
            if (AppUtil.getBrokerId() != 8659 && (AppUtil.getBrokerId() != 8606)) {
                return;
            }

            // For example, with checkedItems {true, false, true}, k stops at 1, below the length
            // 3, so agreedFlag stays as it was.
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
                this.imgCheck.setImageDrawable(manager.activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                manager.agreedFlag = true;
            }
        } else {
            manager.tipDialog.show(manager.activity);
        }
    }
}
