/*
 * Runs a worker thread, started by the constructor, that takes byte arrays from a queue bounded at
 * 255 and passes each to handlePacket in arrival order. enqueue drops the oldest entries until the
 * new one fits. stop clears the running flag and interrupts the worker so a blocked take returns.
 */
package com.android.dazhihui.network.queue;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 用于数据解析线程封装的工具类
 */
public abstract class PacketQueueThread implements Runnable {

	private boolean running = true;
	private Thread thread = null;
	ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(255);

	public PacketQueueThread() {
		new Thread(this).start();
	}

	public final void enqueue(byte[] packet) {
		while (!queue.offer(packet)) {
			queue.poll();
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Thread.currentThread().setName("PacketHandler");
		thread = Thread.currentThread();
		while (running) {
			try {
				byte[] packet = queue.take();
				if (packet != null) {
					handlePacket(packet);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public final void stop() {
		running = false;
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	public abstract void handlePacket(byte[] packet);
}
