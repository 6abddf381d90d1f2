/*
 * Stand-in for the quote push client library (com.push.tcp.client), called members only, over a real
 * socket. serverUri is "tcp://host:port". Wire format (shared with stubs/server QuoteSdkServer):
 * the client writes text lines "AUTH account", "SUB code,code,...", "UNSUB code,..."; the server
 * sends frames of writeUTF(code), writeInt(length), length bytes of (deflated) data.
 */
package com.push.tcp.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Connects a socket, sends the AUTH line, then a daemon thread reads frames and hands each to the
 * callback until the stream fails; connectionLost fires only when that socket is still the current
 * one, so disconnect() reports nothing.
 */
public class TcpClient {
    public final String serverUri;
    public final Options options = new Options();
    public final Connection connection = new Connection();
    private final String account;
    private volatile MessageCallback callback;
    private volatile Socket socket;

    public TcpClient(String serverUri, String account) {
        this.serverUri = serverUri;
        this.account = account;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public static class Options {
        public int connectTimeoutMs = 5000;
    }

    public class Connection {
        public synchronized void connect(Options opts) throws IOException {
            if (isConnected()) {
                return;
            }
            URI uri = URI.create(serverUri);
            Socket s = new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), opts.connectTimeoutMs);
            socket = s;
            send("AUTH " + account);
            final DataInputStream in = new DataInputStream(s.getInputStream());
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s, in);
                }
            }, "TcpClient " + serverUri);
            reader.setDaemon(true);
            reader.start();
        }

        public void disconnect() throws IOException {
            Socket s = socket;
            socket = null;
            if (s != null) {
                s.close();
            }
        }

        public void subscribe(String[] codes, int[] types) throws IOException {
            send("SUB " + String.join(",", codes));
        }

        public void unsubscribe(String[] codes) throws IOException {
            send("UNSUB " + String.join(",", codes));
        }
    }

    private synchronized void send(String line) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected: " + serverUri);
        }
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void read(Socket s, DataInputStream in) {
        try {
            while (true) {
                String code = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                MessageCallback cb = callback;
                if (cb != null) {
                    cb.messageArrived(code, data);
                }
            }
        } catch (IOException e) {
            boolean lost = socket == s;
            try {
                s.close();
            } catch (IOException ignored) {
            }
            MessageCallback cb = callback;
            if (lost && cb != null) {
                socket = null;
                cb.connectionLost(String.valueOf(e.getMessage()));
            }
        }
    }
}
