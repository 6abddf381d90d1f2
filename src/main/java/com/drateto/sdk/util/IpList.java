/*
 * Gathers the server addresses of several markets into ping requests, one per distinct address,
 * each recording every market that listed it. Every method locks the list, and iteration walks a
 * copy, so a caller may add addresses while iterating without a concurrent modification error.
 */
package com.drateto.sdk.util;

import com.drateto.sdk.model.PingRequest;

import java.util.ArrayList;
import java.util.Iterator;

/** The addresses of a server list, one PingRequest per distinct address. */
public class IpList implements Iterable<PingRequest> {
    private final ArrayList<PingRequest> requests = new ArrayList<PingRequest>();

    public synchronized void addIps(String market, String[] ips) {
        if (ips == null) {
            return;
        }
        for (String ip : ips) {
            PingRequest found = null;
            // Scans the whole list without stopping early; since an address is added only when no
            // request has it, at most one request matches.
            for (PingRequest r : requests) {
                if (r.ips.equals(ip)) {
                    found = r;
                }
            }
            if (found == null) {
                found = new PingRequest(ip);
                requests.add(found);
            }
            // A market listing the same address twice is still recorded once on that request.
            if (!found.market.contains(market)) {
                found.market.add(market);
            }
        }
    }

    public synchronized int size() {
        return requests.size();
    }

    @Override
    public synchronized Iterator<PingRequest> iterator() {
        return new ArrayList<PingRequest>(requests).iterator();
    }
}
