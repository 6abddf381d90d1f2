/*
 * Sends one notice query, function "18016", through a host fragment and turns the first row of a
 * successful reply into a NoticeInfo that it passes to a NewStockListener. The fragment sends the
 * request and must route responses to onResponse, where request identity filters out replies to
 * other requests. requestNotice has to run first, because until then no request is stored and
 * every response is ignored.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

import java.io.Serializable;

public final class NoticeRequester implements NewStockCallback {
  private DelegateBaseFragment fragment = null;
  private NewStockListener callback = null;
  /**
   * The last packet sent by requestNotice; only a response to this exact object is parsed.
   */
  private RequestPacket request = null;

  public NoticeRequester(DelegateBaseFragment fragment, NewStockListener callback) {
    this.fragment = fragment;
    this.callback = callback;
  }

  @Override
  public void requestNotice() {
    TradeResult tradeResult = TradeHelper.newRequest("18016");
    PacketData requestData = new PacketData(tradeResult.build());
    PacketData[] requestDatas = {requestData};
    request = new RequestPacket(requestDatas);
    fragment.registRequestListener(request);
    fragment.sendRequest(request, true);
  }

  @Override
  public void onResponse(Request request, Response response) {
    // The cast happens before the identity check, so any response routed here must be a
    // ResponsePacket2.
    PacketData responseData = ((ResponsePacket2) response).packetData;
    if (PacketData.isValid(responseData, fragment.getActivity())) {
      if (request == this.request) {
        TradeResult tradeResult = TradeResult.parse(responseData.data);
        if (!tradeResult.isSuccess()) {
          // A failed reply shows the server's text from field "21009" as a short toast in the
          // center of the screen.
          Toast ts = Toast.makeText(fragment.getActivity(), tradeResult.getString("21009"), Toast.LENGTH_SHORT);
          ts.setGravity(Gravity.CENTER, 0, 0);
          ts.show();
        } else if (tradeResult.getRowCount() > 0) {
          // Only row 0 is read; the date comes from field "1208" passed through Functions.nonNull,
          // and flagged is true only when field "1863" equals "1". A successful reply with no rows
          // calls nothing.
          NoticeInfo info = new NoticeInfo(Functions.nonNull(tradeResult.getString(0, "1208")),
              "1".equals(tradeResult.getString(0, "1863")));
          callback.onRobotAction(info);
        }
      }
    }
  }

  /**
   * Immutable result passed to the listener; it is Serializable so it can be stored or passed on
   * in that form.
   */
  public static final class NoticeInfo implements Serializable {
    public final String date;
    public final boolean flagged;

    public NoticeInfo(String date, boolean flagged) {
      this.date = date;
      this.flagged = flagged;
    }
  }
}
