/*
 * Reacts to the price-type drop-down on the entrust form. Position 0 turns on limit-price entry,
 * and every other position switches the form to market-order mode. Null text is ignored.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppUtil;

final class TradeEntrust$15 implements DropDownEditTextView.DropDownListener {
    final TradeEntrust entrust;

    TradeEntrust$15(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onItemChange(String text, int position) {
        if (text != null) {

            // Position 0 enables the price box, its four step controls and ten quote views, with
            // hint 买入价 when entrustType is 0 and 卖出价 otherwise.
            if (position == 0) {
                entrust.priceEdit.setEnabled(true);
                entrust.priceEdit.setHint(entrust.entrustType == 0 ? "买入价" : "卖出价");
                entrust.priceControl1.setEnabled(true);
                entrust.priceControl2.setEnabled(true);
                entrust.priceControl3.setEnabled(true);
                entrust.priceControl4.setEnabled(true);

                entrust.quoteView1.setEnabled(true);
                entrust.quoteView2.setEnabled(true);
                entrust.quoteView3.setEnabled(true);
                entrust.quoteView4.setEnabled(true);
                entrust.quoteView5.setEnabled(true);
                entrust.quoteView10.setEnabled(true);
                entrust.quoteView9.setEnabled(true);
                entrust.quoteView8.setEnabled(true);
                entrust.quoteView7.setEnabled(true);
                entrust.quoteView6.setEnabled(true);
                // With no saved price, requestAvailable is called here only when autoRequest is
                // off; a saved price is put back with the cursor at its end, so "10.50" leaves the
                // cursor at position 5.
                if (entrust.savedPrice == null) {
                    if (!entrust.autoRequest) {
                        entrust.requestAvailable();
                    }
                } else {
                    entrust.priceEdit.setText(entrust.savedPrice);
                    entrust.priceEdit.setSelection(entrust.savedPrice.length());
                }
            } else {
                // The typed price is kept unless it is empty or "--", so returning to position 0
                // restores it; savedPrice is not cleared after a restore.
                String price = entrust.priceEdit.getText().toString();
                if ((price != null) && (!price.equals("")) && (!price.equals("--"))) {
                    entrust.savedPrice = price;
                }
                entrust.priceEdit.setEnabled(false);
                entrust.priceEdit.setText("");
                entrust.priceEdit.setHint("市价委托");

                // The available text is reset to -- for any entrustType other than 1, unless
                // AppUtil.keepMarketAvailable() is true.
                if ((entrust.entrustType != 1) && (!AppUtil.keepMarketAvailable())) {
                    entrust.availableText.setText("--");
                }
                entrust.priceControl1.setEnabled(false);
                entrust.priceControl2.setEnabled(false);
                entrust.priceControl3.setEnabled(false);
                entrust.priceControl4.setEnabled(false);
                entrust.quoteView1.setEnabled(false);
                entrust.quoteView2.setEnabled(false);
                entrust.quoteView3.setEnabled(false);
                entrust.quoteView4.setEnabled(false);
                entrust.quoteView5.setEnabled(false);
                entrust.quoteView10.setEnabled(false);
                entrust.quoteView9.setEnabled(false);
                entrust.quoteView8.setEnabled(false);
                entrust.quoteView7.setEnabled(false);
                entrust.quoteView6.setEnabled(false);
            }
        }
    }
}
