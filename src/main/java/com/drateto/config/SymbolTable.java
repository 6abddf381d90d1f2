/*
 * Keeps one shared table of symbols, the table positions callers have selected, and fixed chains
 * of positions in priority order. Callers add selections with select. resolveCode then picks a
 * chain from the code and an IndexStore lookup, takes the first selected position on it, and lets
 * resolveFallback move further down the same chain. formatCode and normalizeCode rewrite a raw
 * code according to the device API version, and formatCode hands some codes to resolveCode. The
 * public marketCode field is read by CffParams when it builds request paths and headers.
 */
package com.drateto.config;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.data.index.IndexItem;
import com.drateto.sdk.exception.QuoteException;
import com.drateto.store.AppPrefs;
import com.drateto.sdk.store.IndexStore;
import com.drateto.sdk.util.NumberParser;

import java.util.List;

public class SymbolTable {
    private final String tag = SymbolTable.class.getSimpleName();
    /**
     * selectedIndices and the three chains hold positions in this array, so every chain value has
     * to stay below its length of seven.
     */
    private final String[] symbols = new String[]{"", "", "", "", "", "", ""};
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SymbolTable instance;
    /**
     * In each chain the first position found in selectedIndices is used, and the positions after
     * it are fallback candidates.
     */
    private final Integer[] defaultChain = {0, 3, 4};
    private final Integer[] firstChain = {0, 1, 3, 4, 5};
    private final Integer[] secondChain = {0, 2, 3, 4, 6};

    public String marketCode = "";

    private SymbolTable() {

    }

    /**
     * Holds positions in the order select added them, and get(0) is treated as the first
     * selection. Nothing in this class removes entries, so selections build up for the life of the
     * singleton.
     */
    SelectionList<Integer> selectedIndices = new SelectionList<>();

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SymbolTable getInstance() {
        if (instance == null) {
            synchronized (SymbolTable.class) {
                if (instance == null) {
                    instance = new SymbolTable();
                }
            }
        }
        return instance;
    }

    /**
     * Records the table position of a symbol. Empty input, or a symbol not in the table, throws
     * QuoteException rather than being ignored. Returns this so calls can be chained.
     */
    public final SymbolTable select(String symbol) {
        if (!TextUtils.isEmpty(symbol)) {
            int index = indexOfSymbol(symbol, -1);
            if (index != -1) {
                selectedIndices.add(index);
            } else {
                throw new QuoteException("");
            }
        } else {
            throw new QuoteException("");
        }
        return this;
    }

    // Looks for the next selected entry after the given position of the chain; otherwise returns the symbol unchanged
    private String resolveFallback(String symbol, int index, Integer[] fallbackChain) {
        // A null or empty symbol, a null chain or an empty chain returns the symbol exactly as
        // given.
        if (!TextUtils.isEmpty(symbol) && fallbackChain != null && fallbackChain.length != 0) {
            // Once this condition holds, the method returns a later selected chain symbol or null,
            // never the input symbol.
            if (symbol != null && "".equals(symbol) && !"".equals(AppPrefs.instance().getNotice())) {
                try {
                    // Only positions after index are tried. With index 0 on a five-entry chain,
                    // positions 1 to 4 are checked in order and the first selected one wins.
                    if (fallbackChain.length > index + 1) {
                        for (int i = index + 1; i < fallbackChain.length; i++) {
                            if (selectedIndices.contains(fallbackChain[i])) {
                                return symbols[fallbackChain[i]];
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
                // null means no later position on the chain was selected.
                return null;
            }
        }
        return symbol;
    }

    /**
     * Lowercases and trims the code, drops the text up to the index that indexOf returns, and
     * picks one of four branches. If no branch matches, the result stays null; any other result is
     * uppercased.
     */
    public final String formatCode(String originCode) {
        String finalCode = null;
        if (!TextUtils.isEmpty(originCode)) {
            String lowerCode = originCode.toLowerCase().trim();

            int dotIdx = lowerCode.indexOf("");
            // A dotIdx of -1 gives substring(0), which keeps the whole lowercased code.
            String pureCode = lowerCode.substring(dotIdx + 1);

            if ("".equals(pureCode)) {
                // resolveCode receives the untrimmed original code, not pureCode.
                finalCode = resolveCode(originCode);
            } else if (NumberParser.isSpecialCode(lowerCode)) {
                finalCode = "";
            } else if (DeviceInfo.getApiVersion().equals("")) {
                finalCode = pureCode;
                if (finalCode.equalsIgnoreCase("") || finalCode.equalsIgnoreCase(""))
                    finalCode = finalCode + "";
            } else if (DeviceInfo.getApiVersion().equals("")) {
                finalCode = pureCode;
                if (finalCode.equalsIgnoreCase("") || finalCode.equalsIgnoreCase(""))
                    finalCode = finalCode + "";
            }

            if (finalCode != null) {
                finalCode = finalCode.toUpperCase();
            }

        }
        return finalCode;
    }

    /**
     * Finds the first firstChain position present in selectedIndices and lets resolveFallback
     * consider the positions after it. Returns null when no position on the chain is selected.
     */
    private String resolveFirstChain() {
        for (int i = 0; i < firstChain.length; i++) {
            if (selectedIndices.contains(firstChain[i])) {
                return resolveFallback(symbols[firstChain[i]], i, firstChain);
            }
        }
        return null;
    }

    /**
     * Works the same way as resolveFirstChain, but over secondChain.
     */
    private String resolveSecondChain() {
        for (int i = 0; i < secondChain.length; i++) {
            if (selectedIndices.contains(secondChain[i])) {
                return resolveFallback(symbols[secondChain[i]], i, secondChain);
            }
        }
        return null;
    }

    /**
     * Returns null for an empty code or when nothing is selected. Otherwise the chain depends on
     * the code and, in the first branch, on how many IndexStore entries match. No match uses
     * defaultChain, one match picks firstChain or secondChain by the entry's type, and several
     * matches use the selection order itself.
     */
    public final String resolveCode(String code) {
        // This local shadows the public marketCode field, so resolving a code never updates that
        // field.
        String marketCode = null;

        if (!TextUtils.isEmpty(code) && !selectedIndices.isEmpty()) {
            if (code.contains("")) {
                List<IndexItem> indexItems = IndexStore.getInstance().findByCode(code);
                if (indexItems == null || indexItems.isEmpty()) {
                    for (int i = 0; i < defaultChain.length; i++) {
                        if (selectedIndices.contains(defaultChain[i])) {
                            marketCode = resolveFallback(symbols[defaultChain[i]], i, defaultChain);
                            break;
                        }
                    }
                } else if (indexItems.size() == 1) {
                    if ("".equals(indexItems.get(0).type)) {
                        marketCode = resolveFirstChain();
                    } else {
                        marketCode = resolveSecondChain();
                    }
                } else {
                    // With several matches the first selected position is the primary symbol, and
                    // the selection list turned into an array serves as its fallback chain.
                    int index = selectedIndices.get(0);
                    String symbol = symbols[index];
                    marketCode = resolveFallback(symbol, 0, selectedIndices.toArray(new Integer[]{}));
                }
            } else {
                // The outer check already ensures at least one selection, so index is always
                // replaced by get(0) here.
                int index = -2;
                if (!selectedIndices.isEmpty()) {
                    index = selectedIndices.get(0);
                }
                String symbol = null;
                if (!(index < 0)) {
                    symbol = symbols[index];
                }

                // firstResult only decides whether the first branch below applies. Otherwise its
                // value is not used.
                String firstResult = resolveFallback(symbol, 0, selectedIndices.toArray(new Integer[]{}));

                if ("".equals(firstResult)) {
                    marketCode = "";
                } else if (code.equals("")) {
                    marketCode = resolveFirstChain();
                } else if (code.equals("")) {
                    marketCode = resolveSecondChain();
                } else {
                    for (int i = 0; i < defaultChain.length; i++) {
                        if (selectedIndices.contains(defaultChain[i])) {
                            marketCode = resolveFallback(symbols[defaultChain[i]], i, defaultChain);
                            break;
                        }
                    }
                }
            }

            if (marketCode != null) {
                marketCode = marketCode.toUpperCase();
            }
        }

        return marketCode;
    }

    /**
     * Lowercases the code. Codes that pass the first check are stripped and looked up in the
     * symbol table, giving the table entry or null if the code is absent. All other codes are
     * rewritten with replace and then adjusted by API version.
     */
    public final String normalizeCode(String code) {
        String finalCode = null;
        if (!TextUtils.isEmpty(code)) {
            code = code.toLowerCase();
            if (code.contains("")) {
                String pureCode = code.replace("", "");
                // A stripped code that is not in the table leaves finalCode null.
                int index = indexOfSymbol(pureCode, -1);
                if (index != -1) {
                    finalCode = symbols[index];
                }
            } else {
                if (code.equals("") || "".equals(code)) {
                    finalCode = "";
                } else if (code.equals("")) {
                    finalCode = "";
                } else {
                    finalCode = code.replace("", "");
                    if (DeviceInfo.getApiVersion().equals("")) {
                        if (finalCode.equalsIgnoreCase("") || finalCode.equalsIgnoreCase(""))
                            finalCode = finalCode + "";
                    } else if (DeviceInfo.getApiVersion().equals("") && finalCode.endsWith("")) {
                        finalCode = finalCode.replace("", "");
                    }
                }
            }
        }

        return finalCode;
    }

    /**
     * Scans from the start and returns the first matching position, or idxDefault if none matches.
     * symbol must be non-null, since equals is called on it.
     */
    private int indexOfSymbol(String symbol, int idxDefault) {
        for (int i = 0; i < symbols.length; i++) {
            if (symbol.equals(symbols[i])) {
                return i;
            }
        }
        return idxDefault;
    }
}
