package com.android.dazhihui.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/**
 * Dispatches on the label text at the tapped position. Reordering menuItems needs no change here,
 * but renaming a label means updating the matching string.
 */
final class StockBottomFastWidget$MenuItemClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ StockBottomFastWidget this$0;

    StockBottomFastWidget$MenuItemClickListener(StockBottomFastWidget stockBottomFastWidget) {
        this.this$0 = stockBottomFastWidget;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.this$0.menuItems[i].equals("分享")) {
            this.this$0.shareStock();
        } else if (this.this$0.menuItems[i].equals("预警")) {
            this.this$0.showPriceAlert();
        } else if (this.this$0.menuItems[i].equals("小智诊股")) {
            // The full stock code, including any leading characters, is appended to the query
            // as-is.
            StockNavigator.openUrl(this.this$0.context, "http://stock-diagnosis.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=" + this.this$0.stock.getCode(), null);
        } else if (this.this$0.menuItems[i].equals("添至桌面")) {
            Functions.addToDesktop(this.this$0.context, this.this$0.stock);
        } else if (this.this$0.menuItems[i].equals("换肤")) {
            this.this$0.changeSkin();
        }
        // Labels with no match fall through and only close the popup.
        if (this.this$0.menuPopup.isShowing()) {
            this.this$0.menuPopup.dismiss();
        }
    }
}
