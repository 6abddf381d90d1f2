/*
 * Switches the order form between a priced order and a market order when the side drop-down
 * changes. Index 0 enables the price field and all fourteen percentage buttons, then either
 * restores a cached price or refreshes it. Any other index saves the typed price into cachedPrice,
 * then blanks and disables the price field and the buttons. cachedPrice therefore carries a price
 * across a switch to market order and back.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppUtil;

class MarginCommonEntrust$17 implements DropDownEditTextView.DropDownListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$17(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.DropDownEditTextView.DropDownListener
    public void onItemChange(String value, int index) {
        // Stored before the null check, so sideIndex follows the drop-down even when no value is
        // supplied.
        this.marginEntrust.sideIndex = index;
        if (value == null) {
            return;
        }
        if (index == 0) {
            this.marginEntrust.priceEdit.setEnabled(true);
            // Types 0, 2 and 4 get the buy-price hint, and every other type gets the sell-price
            // hint.
            this.marginEntrust.priceEdit.setHint((this.marginEntrust.entrustType == 0 || this.marginEntrust.entrustType == 2 || this.marginEntrust.entrustType == 4) ? "买入价" : "卖出价");
            this.marginEntrust.pctButton1.setEnabled(true);
            this.marginEntrust.pctButton2.setEnabled(true);
            this.marginEntrust.pctButton3.setEnabled(true);
            this.marginEntrust.pctButton4.setEnabled(true);
            this.marginEntrust.pctButton5.setEnabled(true);
            this.marginEntrust.pctButton6.setEnabled(true);
            this.marginEntrust.pctButton7.setEnabled(true);
            this.marginEntrust.pctButton8.setEnabled(true);
            this.marginEntrust.pctButton9.setEnabled(true);
            this.marginEntrust.pctButton10.setEnabled(true);
            this.marginEntrust.pctButton11.setEnabled(true);
            this.marginEntrust.pctButton12.setEnabled(true);
            this.marginEntrust.pctButton13.setEnabled(true);
            this.marginEntrust.pctButton14.setEnabled(true);
            // With no cached price, refreshPrice runs unless the broker id is 8647 and priceLocked
            // is set. In that single case nothing is fetched and the field stays as it is.
            if (this.marginEntrust.cachedPrice == null) {
                if (AppUtil.getBrokerId() != 8647) {
                    this.marginEntrust.refreshPrice();
                    return;
                }
                if (!this.marginEntrust.priceLocked) {
                    this.marginEntrust.refreshPrice();
                    return;
                }
                return;
            }
            // A saved price is put back instead of fetching a new one. cachedPrice is not cleared
            // here, so it can be restored again later.
            this.marginEntrust.priceEdit.setText(this.marginEntrust.cachedPrice);
            return;
        }
        // market order: remember the typed price and disable price input
        String price = this.marginEntrust.priceEdit.getText().toString();
        // Only a real price is saved. Empty text and the "--" placeholder leave any earlier
        // cachedPrice in place.
        if (price != null && !price.equals("") && !price.equals("--")) {
            this.marginEntrust.cachedPrice = price;
        }
        this.marginEntrust.priceEdit.setEnabled(false);
        this.marginEntrust.priceEdit.setText("");
        this.marginEntrust.priceEdit.setHint("市价委托");
        // Types 1, 3 and 5 skip this step. Types 0, 2 and 4 refresh the price when the market
        // price query is enabled. Every other case sets maxQuantityText to "--".
        if (this.marginEntrust.entrustType != 3 && this.marginEntrust.entrustType != 5 && this.marginEntrust.entrustType != 1) {
            if ((this.marginEntrust.entrustType == 0 || this.marginEntrust.entrustType == 2 || this.marginEntrust.entrustType == 4) && AppUtil.isMarketPriceQueryEnabled()) {
                this.marginEntrust.refreshPrice();
            } else {
                this.marginEntrust.maxQuantityText.setText("--");
            }
        }
        this.marginEntrust.pctButton1.setEnabled(false);
        this.marginEntrust.pctButton2.setEnabled(false);
        this.marginEntrust.pctButton3.setEnabled(false);
        this.marginEntrust.pctButton4.setEnabled(false);
        this.marginEntrust.pctButton5.setEnabled(false);
        this.marginEntrust.pctButton6.setEnabled(false);
        this.marginEntrust.pctButton7.setEnabled(false);
        this.marginEntrust.pctButton8.setEnabled(false);
        this.marginEntrust.pctButton9.setEnabled(false);
        this.marginEntrust.pctButton10.setEnabled(false);
        this.marginEntrust.pctButton11.setEnabled(false);
        this.marginEntrust.pctButton12.setEnabled(false);
        this.marginEntrust.pctButton13.setEnabled(false);
        this.marginEntrust.pctButton14.setEnabled(false);
    }
}
