/*
 * Feeds BatchRequests from a pending queue to processRequest on one background thread, and holds
 * back sending while five or more requests are in flight. addRequest appends a request and wakes
 * the worker; if the thread has died, it first restarts it with both lists cleared. A request
 * counts as in flight only if tracked is true and shouldTrack returns false. It leaves that list
 * through removeRequest, dropInFlight or clearInFlight, or when the worker finds it past its send
 * time plus timeout.
 */
package com.android.dazhihui.network.queue;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.util.Functions;

import java.util.Vector;

/**
 * 用于发包并监听返回封装的工具类
 */
public abstract class RequestQueueThread implements Runnable {

	private boolean running = true;
	private Thread thread = null;
	private Vector<BatchRequest> pending = new Vector<BatchRequest>(255);
	private Vector<BatchRequest> inFlight = new Vector<BatchRequest>(255);

	public RequestQueueThread() {
		thread = new Thread(this);
		thread.start();
	}

	public final synchronized void addRequest(BatchRequest packet) {
		boolean isDead = (thread == null || !thread.isAlive());
		if (isDead) {
			pending.clear();
			inFlight.clear();
			running = true;
			notifyAll();
			thread = new Thread(this);
			thread.start();
		}

		if (packet != null) {
			pending.add(packet);
			notifyAll();
		}
	}

	public final synchronized void removeRequest(BatchRequest packet) {
		if (pending.contains(packet)) {
			pending.remove(packet);
		}
		if (inFlight.contains(packet)) {
			inFlight.remove(packet);
		}
		// Wakes the worker so it rechecks capacity after a slot frees.
		wake();
	}

	public final synchronized void dropInFlight(BatchRequest packet) {
		if (inFlight.contains(packet)) {
			inFlight.remove(packet);
		}
		wake();
	}

	public final synchronized void clearInFlight() {
		inFlight.clear();
	}

	public final synchronized void clearAll() {
		pending.clear();
		inFlight.clear();
	}

	public final void wake() {
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Thread.currentThread().setName("RequestHandler");
		thread = Thread.currentThread();
		while (running) {

			try {
				synchronized (this) {
					if (pending.size() <= 0) {
						wait();
					}
				}
			} catch (InterruptedException e1) {
				Functions.logError();
			}

			// This check runs outside the lock, so the size is tested again inside before
			// removing.
			if (canSendMore() && pending.size() > 0) {
				BatchRequest packet = null;
				synchronized (this) {
					if (pending.size() > 0) {
						packet = pending.remove(0);
						if (packet != null && packet.tracked && !shouldTrack(packet)) {
							inFlight.add(packet);
						}
					}
				}
				if (packet != null) {
					try {
						processRequest(packet);
					} catch (Exception ex) {
						Functions.logError();
						// A failing processRequest drops the request from both lists so it does
						// not keep holding an in-flight slot.
						removeRequest(packet);
					}
				}
			} else {
				synchronized (this) {
					// Only the oldest in-flight request is checked per pass. For example, one sent
					// at 10,000 ms with a 15,000 ms timeout is dropped after 25,000 ms. The 500 ms
					// wait repeats this check even without a wake.
					if (inFlight.size() > 0) {
						BatchRequest packet = inFlight.get(0);
						if (packet != null) {
							if (System.currentTimeMillis() > packet.getSendTime() + packet.getTimeout()) {
								inFlight.remove(packet);
							}
						}
					}
					try {
						wait(500);
					} catch (InterruptedException e) {
						Functions.logError();
					}
				}
			}
		}
	}

	/**
	 * 可以添加更多包
	 */
	public boolean canSendMore() {
		return (inFlight.size() < 5);
	}

	public abstract boolean shouldTrack(BatchRequest request);

	public abstract void processRequest(BatchRequest request);
}
