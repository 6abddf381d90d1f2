package com.android.dazhihui.ui.widget;

/**
 * 加载完 300 毫秒后收起进度条。
 */
public final class ConnectionMonitor$1 implements Runnable {
	private final ConnectionMonitor monitor;

	public ConnectionMonitor$1(ConnectionMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		monitor.progress = 0;
		monitor.setVisibility(android.view.View.GONE);
	}
}
