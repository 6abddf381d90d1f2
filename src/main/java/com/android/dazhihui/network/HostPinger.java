package com.android.dazhihui.network;

import android.content.Context;
import android.os.Message;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.ResponsePacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tries one server: opens a socket, sends its request and waits for the reply frames. The first
 * reply asks the listener whether this server is taken; if so the replies go to the request's
 * listener. A failure goes to the request as a network exception, then onFinished() runs.
 */
public abstract class HostPinger implements Runnable {

  /** The server being tried. */
  public static final class Target {
    public String host;
    public int port;
  }

  /** Told of the first reply; returns true when this server is taken. */
  public interface PingListener {
    boolean onPingResult(String host, int port);
  }

  public Context context;
  public PingListener listener;
  public final Target item = new Target();
  private BatchRequest request;
  private volatile boolean cancelled;
  private Socket socket;

  public HostPinger(Context context) {
    this.context = context;
  }

  public final void setRequest(BatchRequest request) {
    this.request = request;
  }

  public final void ping(String host, int port) {
    item.host = host;
    item.port = port;
  }

  /**
   * Starts the try on a new thread with the request and server set before. A try still running (a
   * race started again) is ended and reports nothing, so it can't close the channel of the new one.
   */
  public final synchronized void start() {
    cancel();
    socket = null;
    cancelled = false;
    new Thread(this, "HostPinger " + item.host + ":" + item.port).start();
  }

  /** Stops the try; nothing more is reported. */
  public final synchronized void cancel() {
    cancelled = true;
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
      }
    }
  }

  private synchronized boolean ended(Socket s) {
    return cancelled || socket != s;
  }

  /** Runs when the try ended without a reply (error or timeout). */
  public abstract void onFinished();

  @Override
  public void run() {
    BatchRequest req = request;
    String host = item.host;
    int port = item.port;
    if (req == null || host == null) {
      return;
    }
    req.setAddress(host + ":" + port);
    Socket s = new Socket();
    try {
      synchronized (this) {
        if (cancelled) {
          return;
        }
        socket = s;
      }
      int timeout = (int) req.getTimeout();
      s.connect(new InetSocketAddress(host, port), timeout);
      s.setSoTimeout(timeout);
      byte[] data = req.toBytes();
      s.getOutputStream().write(data == null ? new byte[0] : data);
      s.getOutputStream().flush();
      DataInputStream in = new DataInputStream(s.getInputStream());
      boolean taken = false;
      do {
        byte[] head = new byte[ResponsePacket.HEADER_SIZE];
        in.readFully(head);
        byte[] body = new byte[(head[5] & 255) | ((head[6] & 255) << 8)];
        in.readFully(body);
        if (ended(s)) {
          return;
        }
        if (!taken) {
          taken = listener == null || listener.onPingResult(host, port);
          if (!taken) {
            return;
          }
        }
        ResponsePacket packet = new ResponsePacket(head[0], new ResponsePacket.ResponseBody(
            (head[1] & 255) | ((head[2] & 255) << 8), head[3] & 255, body));
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = packet;
        req.send(msg);
      } while (req.hasPending());
    } catch (IOException e) {
      if (!ended(s)) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = e;
        req.send(msg);
        onFinished();
      }
    } finally {
      try {
        s.close();
      } catch (IOException e) {
      }
    }
  }
}
