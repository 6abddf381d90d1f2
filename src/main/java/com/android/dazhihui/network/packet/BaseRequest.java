/*
 * Base for requests: it holds the listener weakly, along with the target address, send mode and
 * timeout, and owns a main-looper Handler that turns queued messages into listener calls. Outcomes
 * arrive as message 0 (timeout), 1 (network error) or 2 (response). Handling one of them removes
 * the other two kinds still queued. A timeout or error also sets timedOut, so later messages are
 * ignored until clearTimedOut. Timeouts of batch requests also feed the NetworkManager retry
 * counters, which post server-switch messages to its handler after repeated failures.
 */
package com.android.dazhihui.network.packet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;

public abstract class BaseRequest implements Request {
	/**
	 * Held weakly so a request does not keep its listener alive; once the listener is collected,
	 * the handler skips every outcome callback.
	 */
	protected WeakReference<ResponseListener> listener;
	protected boolean finished;
	protected Handler handler;

	public Object data;
	public Object tag;
	protected String address;
	/**
	 * Set by sendDelayed. It is compared with NetworkManager connect times to decide whether a
	 * timeout counts toward failover, and the request queue uses it to expire in-flight entries.
	 */
	protected long sendTime = 0;

	/**
	 * Zero or negative makes getTimeout fall back to the socket timeout.
	 */
	public long timeoutMs = 0;
	public boolean timedOut; // 是否超时的全局标记

	/** 请求发送模式 */
	protected int mode = Mode.MODE_PRIMARY;// 主站
	/** 请求的回调函数 */
	public RequestCallback reader = null;

	public BaseRequest() {
		// 绑定的主线程的句柄用于提取消息
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Skipped once a timeout or network error has been delivered, or when the listener
				// is unset or collected; the Callback below still runs in those cases.
				if (!timedOut && listener != null && listener.get() != null) {
					switch (msg.what) {
					case 0:// 超时；注意注释的部分是内部切换逻辑
						// Cancel queued error and response messages so this request reports only
						// the timeout.
						removeMessages(1);
						removeMessages(2);
						onServerError(msg.what, msg.obj);
						listener.get().handleTimeout(BaseRequest.this);
						timedOut = true;

						// ------------------网站超时切换逻辑------------------//
						NetworkManager nm = NetworkManager.getInstance();
						BaseRequest request = BaseRequest.this;
						// Only batch requests that are not RequestPacket instances count. A
						// timeout counts only if the request is in its server's pending list, that
						// server is marked ready, and the request was sent after the last connect,
						// so timeouts from before a reconnect are ignored.
						if (request instanceof BatchRequest && !(request instanceof RequestPacket)) {// 筛选请求
							if (nm.pendingMainRequests.contains(request) && nm.mainReady
									&& ((BatchRequest) request).getSendTime() > nm.lastMainConnectTime) {// 主网站请求超时
								nm.subRetryCount++;// 统计失败次数
								// Every fifth counted timeout completes a round: mainRetryCount
								// goes up and message 6 is posted unless one is already queued.
								if (nm.subRetryCount >= 5) {
									nm.mainRetryCount++;
									nm.subRetryCount = 0;
									if (!nm.handler.hasMessages(6)) {
										nm.handler.sendEmptyMessage(6);
										Functions.logError();
									}
								}
								// After two rounds, that is 10 counted timeouts, both counters
								// reset and the main server is marked not ready; if message 5 is
								// not queued yet, a queued message 6 is removed and message 5 is
								// posted.
								if (nm.mainRetryCount >= 2) {
									nm.mainRetryCount = 0;
									nm.subRetryCount = 0;
									nm.mainReady = false;
									if (!nm.handler.hasMessages(5)) {
										nm.handler.removeMessages(6);
										nm.handler.sendEmptyMessage(5);
										Functions.logError();
									}
								}
							} else if (nm.pendingSubRequests.contains(request) && nm.subReady
									&& ((BatchRequest) request).getSendTime() > nm.lastSubConnectTime) {// 辅网站请求超时
								// Same counting for the secondary server, with messages 11 and 10
								// in place of 6 and 5.
								nm.subRetryCountB++;
								if (nm.subRetryCountB >= 5) {
									nm.subRetryCountA++;
									nm.subRetryCountB = 0;
									if (!nm.handler.hasMessages(11)) {
										nm.handler.sendEmptyMessage(11);
									}
								}
								if (nm.subRetryCountA >= 2) {
									nm.subRetryCountA = 0;
									nm.subRetryCountB = 0;
									nm.subReady = false;
									if (!nm.handler.hasMessages(10)) {
										nm.handler.removeMessages(11);
										nm.handler.sendEmptyMessage(10);
									}
								}
							}
						}// ------------------网站超时切换逻辑------------------//

						// A timed-out request stops receiving network status notifications.
						NetworkManager.getInstance().removeNetStatusListener(BaseRequest.this);
						break;

					case 1:// 网络异常
						removeMessages(0);
						removeMessages(2);
						onServerError(msg.what, msg.obj);
						// msg.obj must be an Exception here, otherwise the cast throws.
						listener.get().netException(BaseRequest.this, (Exception) msg.obj);
						timedOut = true;

						NetworkManager.getInstance().removeNetStatusListener(BaseRequest.this);
						break;

					case 2:// 收到响应
						removeMessages(1);
						removeMessages(0);

						// A true result from the subclass turns the response into a netException;
						// for timeouts and errors the return value is ignored.
						if (onServerError(msg.what, msg.obj)) {
							listener.get().netException(BaseRequest.this, new Exception("Server Exception"));
						} else {
							// Listener failures are logged and swallowed so they do not propagate
							// out of handleMessage.
							try {
								listener.get().handleResponse(BaseRequest.this, (Response) msg.obj);
							} catch (Exception e) {
								Log.e("BaseRequest", "handleResponse failed", e);
								Functions.logError();
							}
						}
						break;
					}
				}

				// Runs for every handled message, including ones the guard above skipped.
				if (callback != null) {
					callback.onHandled();
				}

			}
		};
	}

	/**
	 * Marks the request done and then runs the subclass hook; isFinished reports the flag.
	 */
	public final void finish() {
		finished = true;
		onFinished();
	}

	protected void onFinished() {

	}

	/**
	 * 子类通过此方法通知，服务器返回了错误码
	 */
	protected boolean onServerError(int code, Object obj) {
		return false;
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	public final long getTimeout() {
		// Example: timeoutMs 0 returns the socket timeout, while 8000 returns 8000.
		return (timeoutMs <= 0 ? NetworkManager.getSocketTimeout() : timeoutMs);
	}

	public final long getSendTime() {
		return sendTime;
	}

	@Override
	public final void setListener(ResponseListener listener) {
		this.listener = new WeakReference<ResponseListener>(listener);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Records the send time used for expiry and timeout counting and posts the message, unless one
	 * with the same what is still pending: a request sent again before its reply or timeout keeps
	 * both, so a polled request that gets no reply still times out. cancelMessage first restarts it.
	 */
	public final boolean sendDelayed(Message msg, long delayMs) {
		if (handler.hasMessages(msg.what)) {
			return true;
		}
		sendTime = System.currentTimeMillis();
		return handler.sendMessageDelayed(msg, delayMs);
	}

	/**
	 * Counts one reply through release, then posts with no delay; BatchRequest overrides this to
	 * also number the response.
	 */
	public void send(Message msg) {
		release();
		handler.sendMessage(msg);
	}

	/**
	 * After a queued message of this kind is removed, the next sendDelayed with the same what
	 * posts again and records a new send time.
	 */
	public final void cancelMessage(int what) {
		handler.removeMessages(what);
	}

	/**
	 * Called by send once per delivered reply.
	 */
	public abstract void release();

	public static final class Mode {
		public static final int MODE_PRIMARY = 1;// 主站
		public static final int MODE_SECONDARY = 2;// 辅站
		public static final int MODE_DEFAULT = 3;
		private static final int[] MODES = { MODE_PRIMARY, MODE_SECONDARY, MODE_DEFAULT };

		protected Mode() {
		}
	}

	public interface Callback {
		void onHandled();
	}

	public Callback callback;

	@Override
	public final RequestCallback getReader() {
		return reader;
	}

	@Override
	public final void parse() {
		if (reader != null) {
			reader.execute();
		}
	}

	@Override
	public final Object getTag() {
		return tag;
	}

	@Override
	public final void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	@Override
	public final void clearTimedOut() {
		timedOut = false;
	}
}
