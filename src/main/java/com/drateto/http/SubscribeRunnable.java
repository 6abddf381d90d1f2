/*
 * Runs one reconnect-or-resubscribe pass for the held subscriber. If the subscriber reports a
 * connection, the pass calls getCodesArray and then subscribe; otherwise it only tries connect.
 * setSubscriber must be called before run, because run reads the field without a null check. Each
 * step swallows its own exceptions, so a failure in one step does not stop the steps after it.
 */
package com.drateto.http;

import android.text.TextUtils;

public class SubscribeRunnable{
    private final String TAG = SubscribeRunnable.class.getSimpleName();
    CodeList tcpSubscriber;
    public final void setSubscriber(CodeList tcpSubscriber){
        this.tcpSubscriber = tcpSubscriber;
        new StringBuilder().append("Ds2Runable:Ds2Runable: [00088888]=").append(tcpSubscriber.type).append(tcpSubscriber.wantedCodes).append(" ").append(tcpSubscriber.address);
    }

    public final void run() {
        try {
            new StringBuilder().append("Ds2Runable:run: [rrrrrr]=").append(tcpSubscriber.type).append(tcpSubscriber.wantedCodes).append(" ccc=  ").append(tcpSubscriber.address);
        } catch (Exception ex) {
        }

        // The connection state is read only once, so the branch is chosen from that single check.
        boolean isconnect = tcpSubscriber.isConnected();

        if (isconnect) {
            try {
                new StringBuilder().append("Ds2Runablesubscribe:连线存在,重新订阅----").append(tcpSubscriber.type).append(tcpSubscriber.wantedCodes).append(" ccc=  ").append(tcpSubscriber.address);

                // The return value of getCodesArray is ignored; the call runs before subscribe.
                tcpSubscriber.getCodesArray();
                tcpSubscriber.subscribe();
            } catch (Exception ex) {
            }
        } else {
            // TextUtils.isEmpty treats null as empty, so a null or empty address skips connect.
            // This branch never subscribes.
            if (!TextUtils.isEmpty(tcpSubscriber.address)) {
                try {
                    tcpSubscriber.connect();
                } catch (Exception ex) {
                }
            }
            try {
                new StringBuilder().append("Ds2Runable:subscriberun: [ttttt00]=").append(tcpSubscriber.type).append(tcpSubscriber.wantedCodes).append(" ccc=  ").append(tcpSubscriber.address);

            } catch (Exception ex) {
            }

        }

    }

}
