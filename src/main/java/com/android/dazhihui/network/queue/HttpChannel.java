package com.android.dazhihui.network.queue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A long-lived socket to one server, opened directly or through an HTTP proxy (CONNECT). A
 * background thread reads what arrives and hands each chunk to the receiver.
 * States: 0 closed, 1 connecting, 2 connected.
 */
public class HttpChannel implements Runnable {
	public static final int STATE_CLOSED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	private static final int CONNECT_TIMEOUT_MS = 10000;

	public String host;
	public int port;
	public String proxyHost;
	public int proxyPort;
	public boolean useProxy;
	public ChannelStateListener stateListener;

	private PacketQueueThread receiver;
	private volatile int state = STATE_CLOSED;
	private Socket socket;
	private OutputStream out;

	public HttpChannel(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public final void setReceiver(PacketQueueThread receiver) {
		this.receiver = receiver;
	}

	public final int getState() {
		return state;
	}

	/**
	 * Sets the server and opens a new connection to it; an open one (a stalled server) is dropped
	 * first without telling the listener, and the receiver keeps running.
	 */
	public final void connect(String host, int port) {
		synchronized (this) {
			closeSocket();
			state = STATE_CLOSED;
		}
		this.host = host;
		this.port = port;
		start();
	}

	/** Opens the connection on a new thread unless it is already open or opening. */
	public final synchronized void start() {
		if (state != STATE_CLOSED) {
			return;
		}
		setState(STATE_CONNECTING);
		Thread thread = new Thread(this);
		thread.setName("HttpChannel " + host + ":" + port);
		thread.start();
	}

	@Override
	public void run() {
		Socket s = new Socket();
		try {
			synchronized (this) {
				socket = s;
			}
			if (useProxy) {
				s.connect(new InetSocketAddress(proxyHost, proxyPort), CONNECT_TIMEOUT_MS);
				openTunnel(s);
			} else {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			}
			synchronized (this) {
				if (socket != s) {
					try {
						s.close();
					} catch (IOException e) {
					}
					return;
				}
				out = s.getOutputStream();
			}
			setState(STATE_CONNECTED);
			InputStream in = s.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				byte[] chunk = new byte[n];
				System.arraycopy(buf, 0, chunk, 0, n);
				if (receiver != null) {
					receiver.enqueue(chunk);
				}
			}
			fail(s, new IOException("Connection closed by server"));
		} catch (IOException | IllegalArgumentException e) {
			fail(s, e);
		}
	}

	/** Asks the proxy for a tunnel and reads its reply headers; any status but 200 fails. */
	private void openTunnel(Socket s) throws IOException {
		String target = host + ":" + port;
		OutputStream o = s.getOutputStream();
		o.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes("ISO-8859-1"));
		o.flush();
		InputStream in = s.getInputStream();
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			head.append((char) c);
			if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
				break;
			}
		}
		String status = head.toString();
		if (!status.startsWith("HTTP/") || status.indexOf(' ') < 0
				|| !status.substring(status.indexOf(' ') + 1).startsWith("200")) {
			throw new IOException("Proxy refused tunnel: " + status.trim());
		}
	}

	/** A socket that was not closed on purpose reports the error, then the closed state. */
	private void fail(Socket s, Exception e) {
		synchronized (this) {
			if (socket != s) {
				return;
			}
			closeSocket();
		}
		if (stateListener != null) {
			stateListener.onError(e);
		}
		setState(STATE_CLOSED);
	}

	/** Writes the bytes; a write error is reported like a read error. */
	public final void send(byte[] data) {
		if (data == null) {
			return;
		}
		Socket s;
		OutputStream o;
		synchronized (this) {
			s = socket;
			o = out;
		}
		if (o == null) {
			return;
		}
		try {
			synchronized (o) {
				o.write(data);
				o.flush();
			}
		} catch (IOException e) {
			fail(s, e);
		}
	}

	/** Closes the socket and stops the receiver without telling the listener. */
	public final void close() {
		synchronized (this) {
			closeSocket();
		}
		state = STATE_CLOSED;
		if (receiver != null) {
			receiver.stop();
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
	}

	private void setState(int newState) {
		state = newState;
		if (stateListener != null) {
			stateListener.onStateChanged(newState);
		}
	}
}
