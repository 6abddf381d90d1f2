package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppUtil;

/**
 * Price-mode dropdown. Index 0 means a typed price; any other index disables price input and shows
 * "市价委托".
 */
class MarginCommonEntrust$17 implements DropDownEditTextView.DropDownListener {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$17(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.DropDownEditTextView.DropDownListener
    public void onItemChange(String value, int index) {
        // sideIndex is stored before the null check, so it changes even when value is null.
        this.this$0.sideIndex = index;
        if (value == null) {
            return;
        }
        if (index == 0) {
            this.this$0.priceEdit.setEnabled(true);
            // Types 0, 2 and 4 show the buy hint; all other types show the sell hint.
            this.this$0.priceEdit.setHint((this.this$0.entrustType == 0 || this.this$0.entrustType == 2 || this.this$0.entrustType == 4) ? "买入价" : "卖出价");
            this.this$0.pctButton1.setEnabled(true);
            this.this$0.pctButton2.setEnabled(true);
            this.this$0.pctButton3.setEnabled(true);
            this.this$0.pctButton4.setEnabled(true);
            this.this$0.pctButton5.setEnabled(true);
            this.this$0.pctButton6.setEnabled(true);
            this.this$0.pctButton7.setEnabled(true);
            this.this$0.pctButton8.setEnabled(true);
            this.this$0.pctButton9.setEnabled(true);
            this.this$0.pctButton10.setEnabled(true);
            this.this$0.pctButton11.setEnabled(true);
            this.this$0.pctButton12.setEnabled(true);
            this.this$0.pctButton13.setEnabled(true);
            this.this$0.pctButton14.setEnabled(true);
            // A price cached when leaving index 0 is restored. Otherwise a fresh price is fetched,
            // except for broker 8647 while priceLocked is set.
            if (this.this$0.cachedPrice == null) {
                if (AppUtil.getBrokerId() != 8647) {
                    this.this$0.refreshPrice();
                    return;
                }
                if (!this.this$0.priceLocked) {
                    this.this$0.refreshPrice();
                    return;
                }
                return;
            }
            this.this$0.priceEdit.setText(this.this$0.cachedPrice);
            return;
        }
        // market order: remember the typed price and disable price input
        String price = this.this$0.priceEdit.getText().toString();
        // Only a real typed price is cached, so switching back never restores "" or the "--"
        // placeholder.
        if (price != null && !price.equals("") && !price.equals("--")) {
            this.this$0.cachedPrice = price;
        }
        this.this$0.priceEdit.setEnabled(false);
        this.this$0.priceEdit.setText("");
        this.this$0.priceEdit.setHint("市价委托");
        // Types 1, 3 and 5 leave maxQuantityText as is. Types 0, 2 and 4 refresh only when market
        // price query is enabled; the rest show "--".
        if (this.this$0.entrustType != 3 && this.this$0.entrustType != 5 && this.this$0.entrustType != 1) {
            if ((this.this$0.entrustType == 0 || this.this$0.entrustType == 2 || this.this$0.entrustType == 4) && AppUtil.isMarketPriceQueryEnabled()) {
                this.this$0.refreshPrice();
            } else {
                this.this$0.maxQuantityText.setText("--");
            }
        }
        // The fourteen buttons always follow priceEdit's enabled state.
        this.this$0.pctButton1.setEnabled(false);
        this.this$0.pctButton2.setEnabled(false);
        this.this$0.pctButton3.setEnabled(false);
        this.this$0.pctButton4.setEnabled(false);
        this.this$0.pctButton5.setEnabled(false);
        this.this$0.pctButton6.setEnabled(false);
        this.this$0.pctButton7.setEnabled(false);
        this.this$0.pctButton8.setEnabled(false);
        this.this$0.pctButton9.setEnabled(false);
        this.this$0.pctButton10.setEnabled(false);
        this.this$0.pctButton11.setEnabled(false);
        this.this$0.pctButton12.setEnabled(false);
        this.this$0.pctButton13.setEnabled(false);
        this.this$0.pctButton14.setEnabled(false);
    }
}
