/*
 * Result callback for a function-info lookup started from a button view. On success, it opens the
 * returned link through StockNavigator with a code chosen from the button's id. On timeout or a
 * network error, it shows a short toast.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$40$1 implements ResultListener {
    final TradeLogin$40 this$1;
    
    final View var$view;
    
    TradeLogin$40$1(TradeLogin$40 outer,
	    final View var$view) {
    	this.this$1 = outer;
	    this.var$view = var$view;
    }
    
    @Override
    public final void onResult(Object resultObject) {
        FunctionItemInfo info = (FunctionItemInfo)resultObject;
        // A null result opens nothing.
        if(info != null) {
            int i = 0;
            // btnFindAccount maps to 5011 and btnFindPsw to 5004, the same codes that
            // TradeLogin$34 and TradeLogin$38 dispatch. Any other id keeps 0.
            if(this.var$view.getId() == R.id.btnFindAccount) {
                i = 5011;
            } else if(this.var$view.getId() == R.id.btnFindPsw) {
                i = 5004;
            }
            // The link URL travels under url; the page the dispatcher gives is started.
            Bundle bundle = new Bundle();
            bundle.putString("url", info.getLinkurl());
            StockNavigator.openFunction(this.this$1.tradeLogin.getActivity(), bundle, i);
        }
    }
    
    @Override
    public final void handleResponse(Request request, Response response) {}
    
    @Override
    public final void handleTimeout(Request request) {
        this.this$1.tradeLogin.showShortToast("网络超时，请稍候再试！");
    }
    
    @Override
    public final void netException(Request request, Exception exception) {
        this.this$1.tradeLogin.showShortToast("网络异常，请稍候再试！");
    }
}
