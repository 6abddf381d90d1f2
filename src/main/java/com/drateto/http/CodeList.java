/*
 * Collects the stock codes a TCP subscriber wants and derives from them the set of market keys to
 * open a connection for. Callers add codes through sendSubscribe, then initTcpConnect maps each
 * code to a market key, using TcpManager's code map and SymbolTable for Hong Kong codes and
 * NetworkManager's subscription table for Shanghai index codes. The other methods read, snapshot,
 * drain or prune the same inherited wantedCodes collection.
 */
package com.drateto.http;

import com.drateto.quote.market.SymbolTable;
import com.drateto.sdk.util.AuthChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CodeList extends TcpSubscriber {

    public CodeList(String market, String apiType) {
        super(market, apiType);
    }

    AuthChecker authChecker = null;

    public final void setMarket(String market) {
        this.address = market;
    }

    /**
     * Keys equal values, so the map acts as a set: two codes in the same market yield a single
     * entry, and the subscriber's own type is always included.
     */
    public final Map<String, String> initTcpConnect() {
        Map<String, String> initCodeList = new HashMap<>();
        initCodeList.put(this.type, type);
        for (String code : wantedCodes) {
            // Hong Kong codes resolve to a market through the TCP code map; if that map is null
            // the key stays "hk", and if the lookup throws, the code adds no entry at all.
            if (code.contains("hk")) {
                try {
                    String realCode = "hk";
                    if (TcpManager.getInstance().codeMap != null) {
                        String temp = TcpManager.getInstance().codeMap.get(code);
                        realCode = SymbolTable.getInstance().getMarket(temp);
                    }
                    initCodeList.put(realCode, realCode);
                } catch (Exception e) {

                }

            } else {
                // Takes the text after the first dot as the market, so "600000.sh" gives "sh"; a
                // code with no dot yields the whole code, since indexOf returns -1.
                String market = code.substring(code.indexOf(".") + 1, code.length());
                if ("sh".equals(market)) {
                    // Same option-code rule as NetworkManager.hasOptionCode: "10001234.sh" is 11
                    // characters and becomes key "shOPTION".
                    if (code.startsWith("1000") && code.endsWith(".sh") && code.length() == 11) {
                        market = market + "OPTION";
                        initCodeList.put(market, market);
                        continue;
                    } //期权码
                    // A Shanghai code already in NetworkManager's subscribed table goes to
                    // "shINDEX" instead of plain "sh".
                    if (NetworkManager.isSubscribed(code)) {
                        market = market + "INDEX";
                        initCodeList.put(market, market);
                        continue;
                    }
                }
                initCodeList.put(market, market);
            }
        }
        return initCodeList;
    }

    public final String[] getCodesArray() {
        String[] copy = new String[wantedCodes.size()];
        wantedCodes.toArray(copy);
        return copy;
    }

    /**
     * Returns a snapshot of the wanted codes and empties the collection, so a second call right
     * after returns an empty list.
     */
    public final List<String> drainCodes() {
        List<String> codes = new ArrayList();
        codes.addAll(wantedCodes);
        wantedCodes.clear();
        return codes;
    }

    public final void removeCodes(List<String> codes) {
        wantedCodes.removeAll(codes);
    }

    public final boolean containsCode(String code) {
        return wantedCodes.contains(code);
    }

    /**
     * The parameter shadows the field; codes already present are skipped, so repeated calls never
     * add duplicates.
     */
    public final void sendSubscribe(String[] wantedCodes) {
        for (String wantedCode : wantedCodes) {
            if (!this.wantedCodes.contains(wantedCode)) {
                this.wantedCodes.add(wantedCode);
            }
        }
    }
}
