/*
 * Removes a batch of codes from one connection's code list, then closes that connection when no
 * codes remain subscribed on it.
 */
package com.drateto.http;

import java.util.List;

/** Unsubscribes codes on one connection; a connection left without codes is closed. */
final class UnsubscribeTask implements Runnable {
    final TcpManager manager;
    final CodeList codeList;
    final List<String> codes;

    UnsubscribeTask(TcpManager manager, CodeList codeList, List<String> codes) {
        this.manager = manager;
        this.codeList = codeList;
        this.codes = codes;
    }

    @Override
    public void run() {
        codeList.unsubscribe(codes.toArray(new String[codes.size()]));
        // Checked after the unsubscribe, so the batch that removes the last codes is the one that
        // closes the connection.
        if (codeList.getCodesArray().length == 0) {
            codeList.disconnect();
        }
    }
}
