package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

/**
 * Confirm listener with an empty action. Choosing it triggers nothing on this screen.
 */
class MarginCommonEntrust$6 implements ConfirmDialog2.ConfirmListener {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$6(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener
    public void onListener() {
    }
}
