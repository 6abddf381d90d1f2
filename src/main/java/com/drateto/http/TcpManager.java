/*
 * Singleton that owns the live quote connections: subscriptions maps a market key to its codes,
 * and connections holds the CodeList for each market. connect resolves a server address from the
 * market key and API version, then reuses a CodeList at that address, retargets one of the same
 * market, or creates one. Connection work runs on a single-thread executor per market, while
 * subscribe, resubscribe and error recovery are serialized on the shared executor. The listener of
 * a created CodeList turns each pushed field map into a QuoteData with offer and bid lists and
 * posts it to NetworkManager's main handler.
 */
package com.drateto.http;

import android.os.Message;
import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.OrderItem;
import com.drateto.sdk.QuoteData;
import com.drateto.event.EventBus;
import com.drateto.quote.model.QuotePacket;
import com.drateto.sdk.parser.HkOrderParser;
import com.drateto.sdk.parser.OrderParser;
import com.drateto.sdk.parser.QuoteBatchParser;
import com.drateto.sdk.parser.QuoteFields;
import com.drateto.sdk.parser.QuoteService;
import com.drateto.sdk.util.NumberParser;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpManager {
	private final String TAG = TcpManager.class.getSimpleName();
	/**
	 * Maps an hk code as dispatched to the full code that SymbolTable returned. It is null until
	 * the first hk code is dispatched, and onData reads it to decide whether order queues are
	 * kept.
	 */
	ConcurrentHashMap<String, String> codeMap;
	/**
	 * Market key to codes: filled by CodeDispatchTask, replayed by resubscribeAll and pruned by
	 * subscribe. The lists are copy-on-write, so iterating them is unaffected by edits from other
	 * threads.
	 */
	ConcurrentHashMap<String, CopyOnWriteArrayList<String>> subscriptions = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
	/**
	 * CodeList per market key, as registered by connect.
	 */
	private ConcurrentMap<String, CodeList> connections = new ConcurrentHashMap<String, CodeList>();
	/**
	 * Shared single-thread executor: subscribe, scheduleResubscribe and each ResubscribeTask run
	 * one at a time in submission order.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * One single-thread executor per CodeList type, so reconnects and subscription sends for one
	 * market never overlap.
	 */
	private ConcurrentHashMap<String, ExecutorService> marketExecutors = new ConcurrentHashMap<String, ExecutorService>();
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile TcpManager instance;
	boolean debugEnabled = true;
	
	private TcpManager(){}
	
	public static TcpManager getInstance(){
		if(instance==null){
			synchronized(TcpManager.class){
				if(instance==null){
					instance = new TcpManager();
					// Registration on the default EventBus happens once, inside the lock, when the
					// instance is created.
					EventBus.getDefault().register(instance);
				}
			}
		}
		return instance;		
	}   
	
	/**
	 * Hands a bucket of codes to a connection for the market key via sendSubscribe, then queues
	 * the network work on that market's executor, so the call returns without waiting for it.
	 */
	final void connect(String[] codess,final String market){
		
		String tcp_add = "";
		
		
		// Example: under API version 2, sz maps to tcpszl2 and shOPTION to tcpsh. shINDEX maps to
		// tcpshl2 under both versions, and any other key maps to tcp plus the key. Any other API
		// version leaves the address empty.
		if (DeviceInfo.getApiVersion().equals("2")) {
			if(market.equals("sh") || market.equals("sz")||market.equals("hk")){
				tcp_add = ServerIpManager.getInstance().getServerAddress("tcp"+market+"l2",
						"v1");
			} else if(market.equals("shOPTION")){
				tcp_add = ServerIpManager.getInstance().getServerAddress("tcpsh",
						"v1");
			} else if(market.equals("shINDEX")){
				tcp_add = ServerIpManager.getInstance().getServerAddress("tcpshl2",
						"v1");
			} else {
				tcp_add = ServerIpManager.getInstance().getServerAddress(
						"tcp" + market, "v1");
			}
		} else if (DeviceInfo.getApiVersion().equals("1")) {
			if(market.equals("shINDEX")){
				tcp_add = ServerIpManager.getInstance().getServerAddress("tcpshl2",
						"v1");
			} else if(market.equals("shOPTION")){
				tcp_add = ServerIpManager.getInstance().getServerAddress("tcpsh",
						"v1");
			} else {
				tcp_add = ServerIpManager.getInstance().getServerAddress(
						"tcp" + market, "v1");
			}
		}
		
		final String tcp_address = tcp_add;

		try {
			String s = "TCPManager:createtcpConnect: [codess, market]= "+market+" "+Arrays.asList(codess)+" "+tcp_address;
		} catch (Exception e) {
		}

		// An empty address means no server was resolved for this key, so nothing is created or
		// changed.
		if (!TextUtils.isEmpty(tcp_address)) {
			//连接那些已存在的
			for(final Map.Entry<String, CodeList> entry:connections.entrySet()){
				//连接正在被使用
				if(tcp_address.equals(entry.getValue().getAddress())){
					// First pass: a connection already using this address takes the new codes.
					// Only the first match is used, because the method returns right after it.
					final CodeList sub = entry.getValue();
					
					sub.sendSubscribe(codess);
					sub.setMarket(tcp_address);
					if (debugEnabled) {
						try {
							final String s = "mMarketCodes:=="+sub.type+"连线已存在更新code"+sub.wantedCodes+" "+sub.address;
						} catch (Exception e) {
						}
					}
					connections.put(entry.getKey(), sub);
					
					// The executor is created lazily when this type has none.
					ExecutorService executorService = marketExecutors
							.get(sub.type);
					if (executorService == null) {
						executorService = Executors
								.newSingleThreadExecutor();
						marketExecutors.put(sub.type, executorService);
					}
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							// Only a dropped connection is torn down: its held codes are
							// unsubscribed, then it is disconnected and reconnected. A live one
							// just runs the subscribe step.
							if (!sub.isConnected()) {
									sub.unsubscribe(sub.getCodesArray());									
									sub.disconnect();
								try {
									final String s = "mMarketCodes:66666666=="+sub.type+"连线已存在更新code"+sub.wantedCodes+" "+sub.address;
								} catch (Exception e) {
								}
								sub.reconnect();
							}
							try {
								final String s = "TCPManager:dsConnecttcp: [ds233333]="+sub.type+" "+Arrays.asList(sub.getCodesArray());
							} catch (Exception e) {
							}
							// SubscribeRunnable is run directly on the market thread rather than
							// submitted, so it always follows the reconnect.
							SubscribeRunnable subscribeRunnable = new SubscribeRunnable();
							subscribeRunnable.setSubscriber(sub);
							subscribeRunnable.run();
						}
					});
					return ;
				}
			}
			
			for(final Map.Entry<String, CodeList> entry:connections.entrySet()){
				//如果需要修改 之前的已存在连线
				if(market.equals(entry.getValue().type)){
					// Second pass, reached only when no connection uses this address: a connection
					// of the same market is given the new address and the codes. It is then always
					// unsubscribed, disconnected and reconnected before subscribing.
					final CodeList sub = entry.getValue();
					
					sub.setMarket(tcp_address);
					sub.sendSubscribe(codess);
					//更新连线
					connections.put(market, sub);
					
					ExecutorService executorService = marketExecutors
							.get(sub.type);
					if (executorService == null) {
						executorService = Executors
								.newSingleThreadExecutor();
						marketExecutors.put(sub.type, executorService);
					}
					executorService.submit(new Runnable() {
						@Override
						public void run() {
								sub.unsubscribe(sub.getCodesArray());									
								sub.disconnect();
							try {
								final String s = "mMarketCodes:0000=="+sub.type+"连线已存在更新code"+sub.wantedCodes+" "+sub.address;
							} catch (Exception e) {
							}
							sub.reconnect();
							try {
								final String s = "TCPManager:dsConnecttcp: [ds233333]="+sub.type+" "+Arrays.asList(sub.getCodesArray());
							} catch (Exception e) {
							}
							SubscribeRunnable subscribeRunnable = new SubscribeRunnable();
							subscribeRunnable.setSubscriber(sub);
							subscribeRunnable.run();
						}
					});
					return ;
				}
			}
			
			
			
			if (debugEnabled) {
				try {
					final String s = "mMarketCodes:=="+market+"==连线不存在创建连线对象tcp=  "+tcp_address;
				} catch (Exception e) {
				}
			}
			// Third case: no connection fits, so a new CodeList is built for the address with
			// DeviceInfo.authToken. It is tagged with the market key as its type and given the
			// codes before it connects.
			final CodeList sub = new CodeList(tcp_address,DeviceInfo.authToken);
			sub.type = market;
			sub.sendSubscribe(codess);
			sub.listener = new TcpSubscriber.SubscriberListener() {
				@Override
				public void onConnected() {
					// On connect, the codes already handed to the CodeList are subscribed.
					sub.getCodesArray();
					sub.subscribe();
				}

				@Override
				public final void onData(String code, ConcurrentHashMap<String,String> fieldMap) {
					// A null field map is ignored.
					if(fieldMap == null){
						return ;
					}
					// The single code and its fields are wrapped in a one-entry map because
					// QuoteBatchParser.parse takes a batch; each parsed entry becomes one pushed
					// message.
					QuoteBatchParser.QuoteEntry qe = new QuoteBatchParser.QuoteEntry();
					ConcurrentHashMap<String, QuoteBatchParser.QuoteEntry> quoteMap = new ConcurrentHashMap<String, QuoteBatchParser.QuoteEntry>();
					qe.fields = fieldMap;
					quoteMap.put(code, qe);
					ArrayList<QuoteBatchParser.QuoteEntry> quoteEntryList = QuoteBatchParser.parse(quoteMap);
					if(quoteEntryList.size()>0){
						for (int i = 0; i < quoteEntryList.size(); i++) {
							QuoteData item = new QuoteData();
							ArrayList<OrderItem> orderSet = new ArrayList<OrderItem>();
							ArrayList<OrderItem> bidSet = new ArrayList<OrderItem>();
							if (quoteEntryList.get(i) != null) {
								if (quoteEntryList.get(i).fields != null) {
									if (quoteEntryList.get(i).fields.size() > 0) {
										// Fields 5 and 6 are read before the loop because the map
										// iterates in no fixed order, and the volume and price
										// formatting below needs market and subtype.
										item.market = quoteEntryList.get(i).fields.get("5");
										item.subtype = quoteEntryList.get(i).fields.get("6");
										for (Map.Entry<String, String> entry : quoteEntryList.get(i).fields.entrySet()) {
											String fieldId = entry.getKey();
											String rs = entry.getValue();
											if (!TextUtils.isEmpty(fieldId)) {
												// matches requires the whole id to be digits.
												// Numeric ids go to QuoteFields.setField, and a
												// failure there skips only that field. Other ids are
												// matched by substring in this order, so an id
												// containing two tokens takes the first matching
												// branch.
												if (fieldId.matches("^[0-9]*")) {
													try {
														QuoteFields.setField(fieldId,
																item, rs);
													} catch (Exception e) {
													}
												} else if (fieldId.contains("toq")) {
													item.totalOfferVolume = Base93
															.getDecodeNumber(rs);
													item.totalOfferVolume = NumberParser.formatVolume(item.totalOfferVolume,
															item.market, item.subtype);
												} else if (fieldId.contains("tbq")) {
													item.totalBidVolume = Base93
															.getDecodeNumber(rs);
													item.totalBidVolume = NumberParser.formatVolume(item.totalBidVolume,
															item.market, item.subtype);
												} else if (fieldId.contains("abp")) {
													item.averageBidPrice = Base93
															.getDecodeNumber(rs);
													item.averageBidPrice = NumberParser.formatPrice(item.averageBidPrice,
															item.market, item.subtype);
												} else if (fieldId.contains("aop")) {
													item.averageOfferPrice = Base93
															.getDecodeNumber(rs);
													item.averageOfferPrice = NumberParser.formatPrice(item.averageOfferPrice,
															item.market, item.subtype);
												} else if (fieldId.contains("bs")) {
														// hk codes use HkOrderParser; other codes need
														// market and subtype for OrderParser.
														if(quoteEntryList
																.get(i).code.endsWith("hk")){
															bidSet = HkOrderParser.parse(rs);
														}else
															bidSet = OrderParser.parseBids(rs, item.market, item.subtype);
												} else if (fieldId.contains("os")) {
													if(quoteEntryList
															.get(i).code.endsWith("hk")){
														orderSet = HkOrderParser.parse(rs);
													}else
														orderSet = OrderParser.parseOffers(rs, item.market,
																item.subtype);
												} else if (fieldId.contains("wbn")) {
													item.withdrawBuyCount = Base93
															.getDecodeNumber(rs);
												} else if (fieldId.contains("wba")) {
													item.withdrawBuyAmount = Base93
															.getDecodeNumber(rs);
												} else if (fieldId.contains("wbm")) {
													item.withdrawBuyMoney = Base93
															.getDecodeNumber(rs);
												} else if (fieldId.contains("wsn")) {
													item.withdrawSellCount = Base93
															.getDecodeNumber(rs);
												} else if (fieldId.contains("wsa")) {
													item.withdrawSellAmount = Base93
															.getDecodeNumber(rs);
												} else if (fieldId.contains("wsm")) {
													item.withdrawSellMoney = Base93
															.getDecodeNumber(rs);
												} else if(fieldId.contains("down")){
													item.downCount = rs;
												} else if(fieldId.contains("equal")){
													item.flatCount = rs;
												} else if(fieldId.contains("up")){
													item.upCount = rs;
												}
											}
										}
										// Update, complete and format run only after every field
										// of the entry is set.
										QuoteService.update(item);
										QuoteFields.complete(item);
										QuoteFields.format(item);
										
										if(!TextUtils.isEmpty(item.code)){
											if(item.code.endsWith("hk")){
												// order queues are kept only when the mapped code ends with "10"
												try {
													// codeMap stays null until the first hk code is
													// dispatched. Until then no code is mapped and the
													// queues are cleared.
													String val = codeMap != null ? codeMap.get(item.code) : null;
													if(val == null || !val.endsWith("10")){
														if(orderSet != null){
															// removeAll on itself empties the list in place, so
															// the pushed data carries empty queues rather than
															// null.
															orderSet.removeAll(orderSet);
														}
														
														if(bidSet != null){
															bidSet.removeAll(bidSet);
														}
													}
													} catch (Exception e) {
													}
											}
										}
										
										// Message what 1 carries PushData to the main handler.
										TcpManager.PushData pd = new TcpManager.PushData(
												item, orderSet, bidSet);
										Message pushMessage = new Message();
										pushMessage.what = 1;
										pushMessage.obj = pd;
										NetworkManager.getInstance().mainHandler.sendMessage(pushMessage);
									}
								}
							}
						}
					}
				}

				@Override
				public void onError(final String code) {
						// Recovery runs on the shared executor, so it never overlaps a subscribe
						// call or another recovery.
						executor.submit(new ResubscribeTask(TcpManager.this, sub, code));
				}
				
				@Override
				public void onSubscribeResult(QuotePacket qp) {
					// Subscribe results reach the main handler as what 3 only while debugEnabled
					// is set, and any failure in posting is dropped.
					if (debugEnabled) {
						try {
							Message resultMessage = Message
									.obtain();
							resultMessage.what = 3;
							resultMessage.obj = qp;
							NetworkManager.getInstance().mainHandler
									.sendMessage(resultMessage);
						} catch (Exception e) {
						}
					}
				}
			};
			// The new connection is registered under the market key and gets a fresh executor,
			// which replaces any executor stored for that key.
			connections.put(market, sub);
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			marketExecutors.put(market, executorService);
			executorService.submit(new Runnable() {			
				@Override
				public void run() {
					try {
						final String s = "TCPManager:dsConnecttcp: [ds233333]="+sub.type+" "+Arrays.asList(sub.getCodesArray());
					} catch (Exception e) {
					}
					SubscribeRunnable subscribeRunnable = new SubscribeRunnable();
					subscribeRunnable.setSubscriber(sub);
					subscribeRunnable.run();
				}
			});
		}
	}

	/**
	 * Queues resubscribeAll on the shared executor, so it runs after any pending subscribe work.
	 */
	protected final void scheduleResubscribe() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				resubscribeAll();
			}
		});
	}
	
	/**
	 * Replays each non-empty bucket through connect on the calling thread; buckets emptied by
	 * subscribe are skipped.
	 */
	final void resubscribeAll() {
		for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : subscriptions
				.entrySet()) {
			String key = entry.getKey();
			CopyOnWriteArrayList<String> value = entry.getValue();
			if (value.size() > 0) {
				connect(
						value.toArray(new String[value.size()]),
						key);
			}
		}
	}
	
	/**
	 * Removes the given codes rather than adding them. For each connection it collects the codes
	 * that connection holds and removes every code from all buckets and from codeMap. It then
	 * drops the held codes from the CodeList and queues an UnsubscribeTask on that market's
	 * executor.
	 */
	public final void subscribe(final String[] codes) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					if(codes!=null && codes.length>0){
						int codeLength = codes.length;
						for(final Map.Entry<String, CodeList> entry:connections.entrySet()){
							
							final CodeList codelist = entry.getValue();

							String temp = "";
							final List<String> innerCodes=new ArrayList<String>();
							String code = "";
							for (int i = 0; i < codeLength; i++) {
								try {
									// A null entry throws on replace and is skipped.
									code = codes[i];
									temp = code.replace(" ", "");
								} catch (Exception e) {
									continue;
								}
								if(!TextUtils.isEmpty(temp)){
									if(codelist.containsCode(temp)){
										innerCodes.add(temp);
									}
									// Each code is removed from every bucket, whatever its market,
									// so a later resubscribeAll does not restore it.
									for(Map.Entry<String, CopyOnWriteArrayList<String>> tempentry:subscriptions.entrySet()){
										CopyOnWriteArrayList<String> list=tempentry.getValue();
										list.remove(temp);
										subscriptions.put(tempentry.getKey(), list);
									}
									
								}
								if(codeMap!=null){
									codeMap.remove(temp);
								}
							}
							
							codelist.removeCodes(innerCodes);
							
							if (codelist != null) {
								if(innerCodes != null && !innerCodes.isEmpty()){
									ExecutorService executorService = marketExecutors
											.get(codelist.type);
									// Without an executor for this type no unsubscribe is sent,
									// although the codes are already removed locally.
									if (executorService != null) {
										executorService.submit(new UnsubscribeTask(
												TcpManager.this, codelist, innerCodes));
									}
								}

							}
						}
					}
					
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Bundle posted as what 1: the quote with its offer list (orderItems) and bid list, either of
	 * which may be empty.
	 */
	final class PushData {
		QuoteData item;

		ArrayList<OrderItem> orderItems;

		ArrayList<OrderItem> bidItems;

		public PushData(QuoteData item, ArrayList<OrderItem> orderItems,
				ArrayList<OrderItem> bidItems) {
			this.item = item;
			this.orderItems = orderItems;
			this.bidItems = bidItems;
		}

		@Override
		public String toString() {
			return "PushData{" + "item=" + item + ", orderItems=" + orderItems
					+ ", bidItems=" + bidItems + '}';
		}
	}

}
