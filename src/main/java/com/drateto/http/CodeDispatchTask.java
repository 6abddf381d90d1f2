/*
 * Sorts a batch of quote codes into per-market buckets in the manager's subscriptions map, then
 * asks the manager to connect every bucket. The suffix picks the bucket: codes ending in sh go to
 * shOPTION, shINDEX or sh, and codes ending in sz go to sz. For codes ending in hk, SymbolTable is
 * asked for a market, the code is bucketed under that market, and its full code is recorded in the
 * manager's codeMap. Codes matching no suffix are dropped.
 */
package com.drateto.http;

import android.text.TextUtils;

import com.drateto.quote.market.SymbolTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CodeDispatchTask implements Runnable {
	final TcpManager manager;
	final String[] codes;

	
	public CodeDispatchTask(TcpManager manager,String[] codes) {
		this.manager=manager;
		this.codes = codes;
	}

	
	@Override
	public final void run() {
			for (int i = 0; i < codes.length; i++) {
				if (!TextUtils.isEmpty(codes[i])) {
					// Spaces are stripped before the suffix tests, so the stored code and the
					// length test below see the compacted form.
					String code = codes[i].replace(" ", "");
					CopyOnWriteArrayList<String> list = null;
					if (code.endsWith("sh")) {
						// Example: 10000001.sh starts with 1000, ends with .sh and has 11
						// characters, so it lands in shOPTION; a 12-character code with the same
						// prefix falls through to the later tests.
						if (code.startsWith("1000") && code.endsWith(
								".sh") && code
								.length() == 11) {
							list = manager.subscriptions.get("shOPTION");
							if (list == null) {
								list = new CopyOnWriteArrayList<String>();
							}
							// The contains check keeps each bucket free of duplicates, and the put
							// stores a list created just above.
							if (!list.contains(code)) {
								list.add(code);
							}
							manager.subscriptions.put("shOPTION",
									list);
						} else if (NetworkManager.isSubscribed(code)) {
							list = manager.subscriptions.get("shINDEX");
							if (list == null) {
								list = new CopyOnWriteArrayList<String>();
							}
							if (!list.contains(code)) {
								list.add(code);
							}
							manager.subscriptions.put("shINDEX",
									list);
						} else {
							list = manager.subscriptions.get("sh");
							if (list == null) {
								list = new CopyOnWriteArrayList<String>();
							}
							if (!list.contains(code)) {
								list.add(code);
							}
							manager.subscriptions.put("sh", list);
						}
					} else if (code.endsWith("sz")) {
						list = manager.subscriptions.get("sz");
						if (list == null) {
							list = new CopyOnWriteArrayList<String>();
						}
						if (!list.contains(code)) {
							list.add(code);
						}
						manager.subscriptions.put("sz", list);
					} else if (code.endsWith("hk")) {
						SymbolTable st = SymbolTable.getInstance();
						final String hkcode = st.getFullCode(code);
						final String market = st
								.getMarket(hkcode);
						// An hk code for which SymbolTable gives no market is neither mapped nor
						// subscribed.
						if (!TextUtils.isEmpty(market)) {
							if(manager.codeMap==null){
								manager.codeMap = new ConcurrentHashMap<String, String>();
							}
							manager.codeMap.put(code,hkcode);
							list = manager.subscriptions.get(market);
							if (list == null) {
								list = new CopyOnWriteArrayList<String>();
							}
							if (!list.contains(code)) {
								list.add(code);
							}
							manager.subscriptions.put(
									market, list);
						}
					}
				}
			}
			// Every bucket is connected, including buckets this batch did not touch, so each run
			// re-sends all stored subscriptions.
			for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : manager.subscriptions
					.entrySet()) {
				CopyOnWriteArrayList<String> tempCodes = entry.getValue();
				manager.connect(
						tempCodes.toArray(new String[tempCodes.size()]),
						entry.getKey());
			}
	}
}
