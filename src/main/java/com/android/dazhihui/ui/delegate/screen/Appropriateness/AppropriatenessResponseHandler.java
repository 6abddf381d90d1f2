/*
 * ResponseListener that forwards network callbacks for one tracked request to the listener inside
 * holder. Callers set request to the packet they send, and callbacks for any other request are
 * dropped. A valid response is parsed into a TradeResult and handed to onResult, then the raw
 * response is forwarded as well. Network exceptions and timeouts are passed on unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.result.ResultHolder;

public final class AppropriatenessResponseHandler implements ResponseListener {
    /**
     * Matched by identity (==), so it must be the very packet object that was sent.
     */
    public RequestPacket request;
    public ResultHolder<TradeResult> holder = new ResultHolder<TradeResult>();

    @Override
    public final void handleResponse(final Request request, final Response response) {
        final PacketData packetData = ((ResponsePacket2) response).packetData;
        // Invalid packets are dropped before the request check, so neither onResult nor
        // handleResponse runs for them.
        if (PacketData.isValid(packetData, AppState.getInstance().currentActivity)) {
            TradeResult r = TradeResult.parse(packetData.data);

            if (request == this.request) {
                if (this.holder.listener != null) {
                    // onResult always runs before handleResponse on the same listener, and both
                    // are skipped when no listener is set.
                    this.holder.listener.onResult(r);
                    this.holder.listener.handleResponse(request, response);
                }
            }
        }
    }

    @Override
    public final void netException(final Request request, final Exception exception) {
        if (request == this.request) {
            if (this.holder.listener != null) {
                this.holder.listener.netException(request, exception);
            }
        }
    }

    @Override
    public final void handleTimeout(final Request request) {
        if (request == this.request) {
            if (this.holder.listener != null) {
                this.holder.listener.handleTimeout(request);
            }
        }
    }
}
