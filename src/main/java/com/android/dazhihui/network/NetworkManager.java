/*
 * Routes the app's requests. SimpleRequest objects run as HTTP calls on a small thread pool, and
 * BatchRequest objects go by mode to the main, sub or trade (dispatch) socket channel. Each
 * channel follows the same cycle: a request waits in a queue until its HttpChannel reaches state
 * 2, then goes to a RequestQueueThread or is written at once, and its reply is matched back among
 * the pending requests by frame marker or service id. Connecting starts with pingers that race the
 * candidate hosts; the first to answer is kept and the others are cancelled. Heartbeats,
 * reconnects and error recovery are posted as messages to one main-looper Handler, and the lock
 * object guards the request vectors and the channel writes.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.app.PushNotificationManager;
import com.android.dazhihui.network.error.NetworkException;
import com.android.dazhihui.network.packet.BaseRequest;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.ListRequest;
import com.android.dazhihui.network.packet.PostRequest;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.SessionRequest;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.network.queue.ChannelStateListener;
import com.android.dazhihui.network.queue.HttpChannel;
import com.android.dazhihui.network.queue.PacketQueueThread;
import com.android.dazhihui.network.queue.RequestQueueThread;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Manages the main, sub and dispatch socket channels and the HTTP requests.
 */
public final class NetworkManager {
  /**
   * Does nothing.
   */
  public static void warmUp() {}

  public static int sessionCount = 0;
  /**
   * Chooses where setProxy and HttpRequestTask read the proxy: system properties from API 14 on,
   * android.net.Proxy before that.
   */
  private static final boolean isModernSdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  /**
   * Timeout in ms, read from resources once; -1 means it has not been read yet.
   * delegateTimeoutCache below works the same way.
   */
  private static long socketTimeoutCache = -1;
  private static long delegateTimeoutCache = -1;
  /**
   * Created by getInstance on its first call; the constructor is private, so this is the only
   * instance.
   */
  private static NetworkManager instance;
  /**
   * Main address locked boolean.
   */
  static boolean mainAddressLocked = false;
  /**
   * Sub address locked boolean.
   */
  static boolean subAddressLocked = false;
  /**
   * Regex that encodeMatches looks for; every match is replaced by its URL-encoded form, and the
   * pattern is compiled again on each call.
   */
  private static String urlEncodePattern = "";
  /**
   * Application configuration.
   */
  public Dazhihui appConfig = Dazhihui.Holder.getInstance();
  /**
   * The Context.
   */
  public Context context;
  /**
   * Main Socket List.
   */
  HostPinger[] mainSockets;
  /**
   * Sub Socket List.
   */
  HostPinger[] subSockets;
  /**
   * Delegate Socket.
   */
  private HostPinger dispatchSocket;
  /**
   * Receives the byte count of everything sent and received over the channels and over HTTP.
   */
  private UserManager userManager = UserManager.getInstance();
  /**
   * Main Queue wait reply.
   */
  public Vector<BatchRequest> pendingMainRequests = new Vector<>();
  /**
   * Main Queue wait connected.
   */
  private Vector<BatchRequest> queuedMainResponses = new Vector<>();
  /**
   * Last main heartbeat built by message 0; each heartbeat tick replaces it.
   */
  private BatchRequest mainHeartbeat = null;
  /**
   * The Pending sub requests.
   */
  public Vector<BatchRequest> pendingSubRequests = new Vector<>();
  /**
   * Sub requests waiting for the sub channel to reach state 2. On connect, startSubConnection
   * moves them into subSendQueue; message 12 instead fails each one with the channel error.
   */
  private Vector<BatchRequest> queuedSubRequests = new Vector<>();
  /**
   * Last sub heartbeat built by message 9.
   */
  private BatchRequest subHeartbeat = null;
  /**
   * Trade requests awaiting a reply. The trade receiver matches packets against them, and the
   * channel's onError reports to every one of them. They also wait here while a trade server
   * lookup runs, until sendPendingDispatchRequests resends them.
   */
  private Vector<BatchRequest> pendingDispatchRequests = new Vector<>();
  /**
   * The Queued requests.
   */
  private Vector<BatchRequest> queuedDispatchRequests = new Vector<>();
  /**
   * Last keep-alive login packet sent on the trade channel by message 1.
   */
  private BatchRequest loginRequest = null;
  /**
   * The List of packet monitors.
   */
  public List<PacketMonitor> packetMonitors = new ArrayList<>();
  /**
   * The List of packet observers.
   */
  public List<PacketObserver> packetObservers = new ArrayList<>();
  /**
   * Told of each setOnline call; the add and remove methods skip nulls and duplicates.
   */
  private List<NetStatusListener> netStatusListeners = new ArrayList<>();
  /**
   * List of connection listeners.
   */
  public List<ConnectionListener> connectionListeners = new ArrayList<>();
  /**
   * List of login listeners.
   */
  public List<ConnectionListener> loginListeners = new ArrayList<>();
  /**
   * Is network online.
   */
  public boolean online = false;
  /**
   * Network state.
   */
  public int networkType = -2;
  /**
   * Two-thread pool for SimpleRequest HTTP calls. sendRequest creates it on first use; shutdownAll
   * and resetAllConnections shut it down and set it to null.
   */
  private ExecutorService executor = null;
  /**
   * Package-visible so MainSocketConnector can close it and set it to null; null means there is no
   * main channel until startMainConnection builds one.
   */
  HttpChannel mainConnection = null;
  /**
   * Same ownership as mainConnection; SubSocketConnector closes and clears this one.
   */
  HttpChannel subConnection = null;
  /**
   * Trade channel to appConfig.tradeHost and tradePort. sendRequest builds it itself; no pinger is
   * involved.
   */
  private HttpChannel dispatchConnection = null;
  /**
   * Connection flags.
   */
  public volatile boolean mainConnectEnabled = true;
  /**
   * The Main pending.
   */
  public boolean mainPending = true;
  /**
   * The Main ready.
   */
  public boolean mainReady = false;
  /**
   * The Main retry count.
   */
  public int mainRetryCount = 0;
  /**
   * The Sub retry count.
   */
  public int subRetryCount = 0;
  /**
   * The Last main connect time.
   */
  public long lastMainConnectTime = 0;
  /**
   * The Sub connect enabled.
   */
  public volatile boolean subConnectEnabled = true;
  /**
   * The Sub ready.
   */
  public boolean subReady = false;
  /**
   * The Sub pending.
   */
  public boolean subPending = true;
  /**
   * The Sub retry count a.
   */
  public int subRetryCountA = 0;
  /**
   * The Sub retry count b.
   */
  public int subRetryCountB = 0;
  /**
   * The Last sub connect time.
   */
  public long lastSubConnectTime = 0;
  /**
   * Set while the trade server still has to be looked up. Trade requests then only wait in
   * pendingDispatchRequests and connectDispatch runs instead of opening dispatchConnection. Going
   * online through setOnline clears it.
   */
  private volatile boolean dispatchConnectEnabled = true;
  /**
   * True when a new dispatch lookup may start. connectDispatch clears it; DispatchSocketConnector
   * and setDispatchEnabled set it again.
   */
  boolean dispatchPending = true;
  /**
   * Value sent with the main heartbeat.
   */
  public long mainHeartbeatSeq = 0;
  /**
   * The Sub heartbeat seq.
   */
  public long subHeartbeatSeq = 0;
  /**
   * Server time from the main site's 2986 reply, 0 when not logged in.
   */
  public long serverTime = 0;
  /**
   * Server time from the secondary site's 2986 reply.
   */
  public long secondaryServerTime = 0;
  /** Markers no request gets: 0 marks a frame that no listener waits for (BatchRequest.setFrameMarker, pushes). */
  private byte[] reservedSequences = new byte[] {0};
  /**
   * Next frame marker to hand out. sendRequest stamps it on each BatchRequest, and nextSequence
   * then advances it.
   */
  private byte sequenceNumber = Byte.MIN_VALUE;
  /**
   * Lock for synchronized.
   */
  private Object lock = new Object();
  /**
   * Main request queue.
   */
  public RequestQueueThread mainSendQueue = new RequestQueueThread() {
    @Override
    public final boolean shouldTrack(BatchRequest req) {
      // Returns true for a request with no packets, or with any non-null packet of type 2206; a
      // request holding only other types returns false.
      List<RequestPacket2> packets = req.packets;
      if (packets.size() != 0) {
        for (RequestPacket2 pkt : packets) {
          if (pkt != null && pkt.type == 2206) {
            return true;
          }
        }
        return false;
      }
      return true;
    }
    @Override
    public final void processRequest(BatchRequest req) {
      // Holding lock keeps this write from interleaving with the clear steps and the receivers'
      // matching, which take the same lock.
      synchronized (lock) {
        notifyPacketMonitors(req);
        byte[] buffer = req.toBytes();
        mainConnection.send(buffer);
        userManager.increaseRequestDataLength(buffer.length);
        req.finish();
      }
    }
    // Sending also stops while the main channel is not in state 2, whatever the base queue would
    // allow.
    @Override
    public final boolean canSendMore() {
      return isMainConnected() && super.canSendMore();
    }
  };
  /**
   * Sub request queue.
   */
  public RequestQueueThread subSendQueue = new RequestQueueThread() {
    // Same rule as the main queue's shouldTrack.
    @Override
    public final boolean shouldTrack(BatchRequest req) {
      List<RequestPacket2> packets = req.packets;
      if (packets.size() != 0) {
        for (RequestPacket2 pkt : packets) {
          if (pkt != null && pkt.type == 2206) {
            return true;
          }
        }
        return false;
      }
      return true;
    }
    @Override
    public final void processRequest(BatchRequest req) {
      // Same steps as the main queue, written to subConnection instead.
      synchronized (lock) {
        notifyPacketMonitors(req);
        byte[] buf = req.toBytes();
        subConnection.send(buf);
        userManager.increaseRequestDataLength(buf.length);
        req.finish();
      }
    }
    @Override
    public final boolean canSendMore() {
      return isSubConnected() && super.canSendMore();
    }
  };
  /**
   * Message handler.
   */
  public Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public final void handleMessage(Message msg) {
      // Message codes: 0, 9 and 1 are the main, sub and trade heartbeats; 2 and 12 handle an
      // escalated main or sub channel error; 6 and 11 reopen the same main or sub channel; 5 and
      // 10 rebuild a side from host selection; 3 tears down the trade side; 4 resets everything; 7
      // and 13 follow a main or sub connect; 8 re-arms the main connect.
      switch (msg.what) {
        // Main heartbeat, sent only while the main channel is in state 2.
        case 0:
          if (isMainConnected()) {
            mainHeartbeat = buildMainHeartbeat();
            sendRequest(mainHeartbeat);
          }
          break;
        case 9:
          if (isSubConnected()) {
            subHeartbeat = buildSubHeartbeat();
            subHeartbeat.setMode(BaseRequest.Mode.MODE_SECONDARY);
            sendRequest(subHeartbeat);
          }
          break;
        // Trade keep-alive: while the trade channel is connected and the user is logged in to
        // trading, a login packet is sent again. On platform C its PacketData is built with an
        // extra argument of 1.
        case 1:
          if (isDispatchConnected()) {
            ServerManager.getInstance();
            if (TradeHelper.isLoggedIn()) {
              ServerManager.getInstance();
              PacketData[] data;
              if (AppUtil.isPlatformC()) {
                data = new PacketData[] {new PacketData(1, DataFormatter.format(""))};
              } else {
                data = new PacketData[] {new PacketData(DataFormatter.format(""))};
              }
              loginRequest = new RequestPacket(data);
              sendRequest(loginRequest);
            }
          }
          break;
        // Escalated main error. Every request still waiting for the channel gets message 1 with
        // the error in obj. Then, if a network is up, the main side is rebuilt from host
        // selection; otherwise everything is reset.
        case 2:
          while (!queuedMainResponses.isEmpty()) {
            BatchRequest request = queuedMainResponses.get(0);
            queuedMainResponses.remove(0);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg.obj;
            request.send(message);
          }
          checkNetworkAvailable();
          if (online) {
            clearMainQueue();
            connectMain();
          } else {
            resetAll();
          }
          break;
        // Trade channel closed while a network is up: drop the trade requests and the channel, and
        // reset the trade parse buffer and TradeManager. With no network, everything is reset.
        case 3:
          checkNetworkAvailable();
          if (online) {
            pendingDispatchRequests.clear();
            queuedDispatchRequests.clear();
            if (dispatchConnection != null) {
              dispatchConnection.close();
              dispatchConnection = null;
            }
            ResponsePacket2.resetBuffer();
            TradeManager.getInstance().reset();
          } else {
            resetAll();
          }
          break;
        // Posted by setOnline, which removes any earlier copy first so only one is queued.
        case 4:
          resetAllConnections();
          break;
        // Sub counterpart of message 2: the waiting sub requests get the error, then the sub side
        // is rebuilt or everything is reset.
        case 12:
          while (!queuedSubRequests.isEmpty()) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg.obj;
            queuedSubRequests.remove(0).send(message);
          }
          checkNetworkAvailable();
          if (online) {
            clearSubQueue();
            connectSub();
          } else {
            resetAll();
          }
          break;
        // Rebuilds the main side: clearMainQueue closes the channel and empties the queues before
        // connectMain races the hosts again.
        case 5:
          clearMainQueue();
          if (online) {
            connectMain();
          }
          break;
        // Sub counterpart of message 5.
        case 10:
          clearSubQueue();
          if (online) {
            connectSub();
          }
          break;
        case 6:
          // Reconnects the same channel to the same server: only the queues are cleared
          // (clearMainQueue would drop the channel), so the rounds of timeouts go on counting.
          synchronized (lock) {
            mainSendQueue.clearAll();
            pendingMainRequests.clear();
            queuedMainResponses.clear();
          }
          mainHeartbeatSeq = 0;
          ResponsePacket.clearBuffer();
          mainSendQueue.clearInFlight();
          // Reopens only when online and the channel object still exists; otherwise the emptied
          // queues wait for a later connect.
          if (online && mainConnection != null) {
            setProxy(context, mainConnection);
            mainConnection.connect(appConfig.currentHost, appConfig.currentPort);
            mainConnection.start();
          }
          break;
        case 11:
          // As message 6: the queues are cleared and the same channel reopens (clearSubQueue would drop it).
          synchronized (lock) {
            subSendQueue.clearAll();
            pendingSubRequests.clear();
            queuedSubRequests.clear();
          }
          subHeartbeatSeq = 0;
          ResponsePacket.clearBuffer();
          subSendQueue.clearInFlight();
          if (online && subConnection != null) {
            setProxy(context, subConnection);
            subConnection.connect(appConfig.lastHost, appConfig.sessionId);
            subConnection.start();
          }
          break;
        // Posted once the main channel reaches state 2.
        case 7:
          appConfig.onResumeRequests();
          break;
        // Posted once the sub channel reaches state 2: log in again, wake the sub send queue, then
        // call onReconnect on each non-null login listener.
        case 13: {
          Dazhihui config = appConfig;
          UserManager.getInstance().login(true, "", false);
          // getInstance returns this same manager, so the wake and the listeners below are this
          // object's own.
          NetworkManager instance = NetworkManager.getInstance();
          instance.subSendQueue.wake();
          for (ConnectionListener listener : instance.loginListeners) {
            if (listener != null) {
              listener.onReconnect();
            }
          }
          break;
        }
        // Lets sendRequest call connectMain again.
        case 8:
          mainPending = true;
          break;
        default:
          break;
      }
    }
  };

  private NetworkManager() {

  }

  /**
   * Provides a single instance of NetworkManager object.
   *
   * @return an instance of NetworkManager
   */
  public static NetworkManager getInstance() {
    // Builds the instance on the first call and returns that same object on every later call.
    if (instance == null) {
      instance = new NetworkManager();
    }
    return instance;
  }

  /**
   * Sets the channel's proxy.
   *
   * @param httpChannel The channel
   */
  public static void setProxy(Context context, HttpChannel httpChannel) {
    // A proxy is used only when a host is set and the port is not -1. A missing http.proxyPort
    // property counts as -1, and a non-numeric one makes parseInt throw NumberFormatException.
    // Otherwise useProxy is cleared and the channel's old proxy host and port fields are left as
    // they were.
    String proxyHost;
    int proxyPort;
    if (isModernSdk) {
      proxyHost = System.getProperty("http.proxyHost");
      proxyPort = Integer.parseInt(System.getProperty("http.proxyPort") == null ? "-1" : System.getProperty("http.proxyPort"));
    } else {
      proxyHost = Proxy.getHost(context);
      proxyPort = Proxy.getPort(context);
    }
    if (!TextUtils.isEmpty(proxyHost) && proxyPort != -1) {
      httpChannel.proxyHost = proxyHost;
      httpChannel.proxyPort = proxyPort;
      httpChannel.useProxy = true;
    } else {
      httpChannel.useProxy = false;
    }
  }

  /**
   * Gets socket timeout.
   *
   * @return the socket timeout
   */
  public static long getSocketTimeout() {
    // The resource holds seconds: a value of 30, for example, gives 30000 ms. Only the first call
    // reads the resource.
    if (socketTimeoutCache < 0) {
      socketTimeoutCache = DzhApplication.getInstance().getResources().getInteger(R.integer.Socket_TimeoutTime) * 1000;
    }
    return socketTimeoutCache;
  }

  /**
   * Gets delegate timeout.
   *
   * @return the delegate timeout
   */
  public static long getDelegateTimeout() {
    // Same caching as getSocketTimeout, for the timeout of MODE_DEFAULT (trade) requests.
    if (delegateTimeoutCache < 0) {
      delegateTimeoutCache = DzhApplication.getInstance().getResources().getInteger(R.integer.SocketDelegate_TimeoutTime) * 1000;
    }
    return delegateTimeoutCache;
  }

  /**
   * Try init connect.
   */
  public final void connectMain() {
    // Starts a race between all main hosts; it does nothing offline or while main connects are
    // disabled. It first clears the parse buffer, the in-flight set, the ready and error flags,
    // the retry counts and the address lock, so a new winner can be picked.
    if (online && mainConnectEnabled) {
      Functions.logError();
      mainPending = false;
      ResponsePacket.clearBuffer();
      mainSendQueue.clearInFlight();
      mainReady = false;
      mainErrorFlag = false;
      mainRetryCount = 0;
      subRetryCount = 0;
      mainAddressLocked = false;
      Dazhihui.resetSocketState();
      // The host list travels in the tag of a quote packet; below, each pinger gets a fresh quote
      // packet of its own.
      List<Dazhihui.HostItem> hosts = (List<Dazhihui.HostItem>) appConfig.buildQuotePacket().tag;
      // A single-host build with no host yet asks DNS for one and stops here, with mainPending
      // left false.
      if (AppUtil.isSingleHost() && hosts.size() == 0) {
        Dazhihui.Holder.getInstance().requestHostFromDns();
        return;
      }
      // Pingers are built only on the first call, one per host, each with a MainAddressSelector.
      // Later calls reuse them, so the host list is expected to keep that length.
      if (mainSockets == null) {
        mainSockets = new HostPinger[hosts.size()];
        for (int i = 0; i < hosts.size(); i++) {
          mainSockets[i] = new MainSocketConnector(this, context);
          mainSockets[i].listener = new MainAddressSelector(this);
        }
      }
      // Each pinger's request is armed with a delayed message 0 at its own timeout before the
      // pinger receives it.
      for (int i = 0; i < hosts.size(); i++) {
        BatchRequest request = appConfig.buildQuotePacket();
        Message message = Message.obtain();
        message.what = 0;
        request.sendDelayed(message, request.getTimeout());
        mainSockets[i].setRequest(request);
      }
      // Read again because the volatile flag can change between the checks; if it was cleared,
      // setting mainPending lets a later send try once more.
      if (mainConnectEnabled) {
        for (int i = 0; i < hosts.size(); i++) {
          // parseHostPort gives the host at index 0 and the port text at index 1; a non-numeric
          // port throws NumberFormatException.
          String[] hap = Functions.parseHostPort(hosts.get(i).address);
          String addr = hap[0];
          int port = Integer.parseInt(hap[1]);
          mainSockets[i].ping(addr, port);
          mainSockets[i].start();
        }
      } else {
        mainPending = true;
      }
    }
  }

  /**
   * Try sub connect.
   */
  public final void connectSub() {
    // Sub counterpart of connectMain. It races the dispatch addresses carried in the tag of
    // userManager.getProtocol1000Request(), resets both sub retry counters, and has no DNS branch.
    if (online && subConnectEnabled) {
      subPending = false;
      ResponsePacket.clearBuffer();
      subSendQueue.clearInFlight();
      subReady = false;
      subErrorFlag = false;
      subRetryCountA = 0;
      subRetryCountB = 0;
      subAddressLocked = false;
      List<UserManager.DispatchAddress> addresses = (List<UserManager.DispatchAddress>) userManager.getProtocol1000Request().tag;
      // Built once and sized by the address list at that time, as mainSockets is.
      if (subSockets == null) {
        subSockets = new HostPinger[addresses.size()];
        for (int i = 0; i < addresses.size(); i++) {
          subSockets[i] = new SubSocketConnector(this, context);
          subSockets[i].listener = new SubAddressSelector(this);
        }
      }
      for (int i = 0; i < addresses.size(); i++) {
        BatchRequest request = userManager.getProtocol1000Request();
        Message message = Message.obtain();
        message.what = 0;
        request.sendDelayed(message, request.getTimeout());
        subSockets[i].setRequest(request);
      }
      if (subConnectEnabled) {
        for (int i = 0; i < addresses.size(); i++) {
          String[] hap = Functions.parseHostPort(addresses.get(i).address);
          String addr = hap[0];
          int port = Integer.parseInt(hap[1]);
          subSockets[i].ping(addr, port);
          subSockets[i].start();
        }
      } else {
        subPending = true;
      }
    }
  }

  /**
   * Inits dispatch connect.
   */
  public final void connectDispatch() {
    // Starts a lookup on the dispatch server, whose reply goes to ServerManager. It runs only
    // online and while dispatchConnectEnabled is set. Clearing dispatchPending stops sendRequest
    // from starting a second lookup until DispatchSocketConnector finishes and sets it again.
    if (online && dispatchConnectEnabled) {
      dispatchPending = false;
      ResponsePacket2.resetBuffer();
      if (dispatchSocket == null) {
        dispatchSocket = new DispatchSocketConnector(this, context);
      }
      HostPinger socket = dispatchSocket;
      ServerManager serverManager = ServerManager.getInstance();
      // External-dispatch builds use request type 10001 instead of 1000; in both cases the four
      // fields are written in this order.
      RequestPacket2 packet = new RequestPacket2(1000);
      if (AppUtil.isExternalDispatch()) {
        packet = new RequestPacket2(10001);
      }
      packet.write(Dazhihui.Holder.getInstance().currentVersion);
      packet.write(Dazhihui.Holder.getInstance().appId);
      packet.write(Dazhihui.Holder.getInstance().clientType);
      packet.write(UserManager.getInstance().isVip());
      // The request belongs to ServerManager, which is set as its listener; it keeps its packets
      // and times out after 20 s.
      serverManager.request = new BatchRequest(packet, BatchRequest.SendType.TYPE_RAW);
      serverManager.request.keepPackets = true;
      serverManager.request.timeoutMs = 20000L;
      serverManager.request.setListener(serverManager);
      socket.setRequest(serverManager.request);
      if (dispatchConnectEnabled) {
        // selectHost gives a "host:port" key, kept as ServerManager.retryKey, or an empty key when
        // no host is available; the key is split at ':' into host and port.
        String key = Functions.selectHost(appConfig.hostAddresses, appConfig.hostPorts);
        Functions.logError();
        if (!TextUtils.isEmpty(key)) {
          ServerManager.getInstance().retryKey = key;
          String[] hap = key.split(":");
          String addr = hap[0];
          int port = Integer.parseInt(hap[1]);
          dispatchSocket.ping(addr, port);
          dispatchSocket.start();
        } else {
          // With no host to try, ServerManager's pending showTask is cancelled instead of
          // connecting.
          ServerManager server = ServerManager.getInstance();
          if (server.showTask != null) {
            server.showTask.cancel();
            server.showTask = null;
          }
        }
      }
    }
  }

  /**
   * Resets all connections and clears all queues.
   */
  public final void resetAll() {
    // Closes all three channels, then shutdownAll stops the HTTP pool and empties every queue.
    // Main and sub are left pending and enabled, so the next send reconnects them.
    Functions.logError();
    resetMainConnection();
    resetSubConnection();
    resetDispatchConnection();
    shutdownAll();
  }

  /**
   * Closing the channel and setting both mainPending and mainConnectEnabled to true is what lets
   * the next sendRequest run connectMain again.
   */
  private void resetMainConnection() {
    mainPending = true;
    mainConnectEnabled = true;
    if (mainConnection != null) {
      mainConnection.close();
      mainConnection = null;
    }
  }

  /**
   * Same as resetMainConnection, for the sub channel.
   */
  private void resetSubConnection() {
    subPending = true;
    subConnectEnabled = true;
    if (subConnection != null) {
      subConnection.close();
      subConnection = null;
    }
  }

  /**
   * The trade side has no pending flag to reset here; dispatchPending belongs to
   * setDispatchEnabled and DispatchSocketConnector.
   */
  private void resetDispatchConnection() {
    if (dispatchConnection != null) {
      dispatchConnection.close();
      dispatchConnection = null;
    }
  }

  /**
   * Stops the HTTP pool (shutdown lets tasks already submitted finish), closes the trade channel
   * and, under lock, empties all eight request queues and the main parse buffer. The main and sub
   * channels stay open.
   */
  public final void shutdownAll() {
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
    resetDispatchConnection();
    synchronized (lock) {
      mainSendQueue.clearAll();
      pendingMainRequests.clear();
      queuedMainResponses.clear();
      subSendQueue.clearAll();
      pendingSubRequests.clear();
      queuedSubRequests.clear();
      pendingDispatchRequests.clear();
      queuedDispatchRequests.clear();
      ResponsePacket.clearBuffer();
    }
  }

  /**
   * On returning to the foreground while online, the trade side is dropped and a new dispatch
   * lookup is started.
   */
  public final void onForeground() {
    if (online) {
      clearDispatchQueue();
      connectDispatch();
    }
  }

  /**
   * Resets the main heartbeat value and stores the state. A single-host build going online asks
   * DNS for a host; in every other case one message 4 is posted to rebuild main and sub on the
   * handler thread.
   */
  public final void setOnline(boolean onlineStatus) {
    mainHeartbeatSeq = 0;
    online = onlineStatus;
    if (AppUtil.isSingleHost() && online) {
      Dazhihui.Holder.getInstance().requestHostFromDns();
    } else {
      handler.removeMessages(4);
      handler.sendEmptyMessage(4);
    }
    // Going online clears TradeManager's reconnect count and turns off the dispatch lookup, which
    // also sets dispatchPending.
    if (online) {
      TradeManager.getInstance().reconnectCount = 0;
      setDispatchEnabled(false);
    }
    Functions.logError();
    boolean isOnline = online;
    // Listeners receive the online value as it stands after the steps above.
    for (NetStatusListener listener : netStatusListeners) {
      listener.onNetStatusChange(isOnline);
    }
  }

  /**
   * Clears both heartbeat values, closes the main and sub channels, stops the HTTP pool and
   * empties the main and sub queues, then reconnects both sides when online. The trade side is
   * left alone.
   */
  public final void resetAllConnections() {
    mainHeartbeatSeq = 0;
    subHeartbeatSeq = 0;
    resetMainConnection();
    resetSubConnection();
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
    synchronized (lock) {
      mainSendQueue.clearAll();
      pendingMainRequests.clear();
      queuedMainResponses.clear();
      subSendQueue.clearAll();
      pendingSubRequests.clear();
      queuedSubRequests.clear();
      ResponsePacket.clearBuffer();
    }
    if (online) {
      connectMain();
      connectSub();
    }
  }

  /**
   * Returns 1, setting online and networkType from the first connected network found. Returns 2
   * and sets online to false when none is connected. Returns 0, with online unchanged, when the
   * system gives no network list.
   */
  public final int checkNetworkAvailable() {
    int result = 0;
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] states = connectivityManager.getAllNetworkInfo();
    if (states != null) {
      for (int i = 0; i < states.length; i++) {
        if (states[i].isConnected()) {
          networkType = states[i].getType();
          online = true;
          return 1;
        }
      }
      online = false;
      result = 2;
    }

    return result;
  }

  /**
   * Stores the flag and sets dispatchPending in either case, so a later trade request can start
   * connectDispatch whenever the flag is set.
   */
  public final void setDispatchEnabled(boolean enabled) {
    new StringBuilder("setRequestDelegateDispatchAddress:").append(enabled ? "true" : "false");
    Functions.logError();
    dispatchConnectEnabled = enabled;
    dispatchPending = true;
  }

  /** Sends the trade requests that waited for the trade server lookup, now to the server it named. */
  public final void sendPendingDispatchRequests() {
    // Iterates a snapshot, because sendRequest adds each request to pendingDispatchRequests again,
    // which would break a for-each over the live Vector.
    for (BatchRequest req : pendingDispatchRequests.toArray(new BatchRequest[0])) {
      sendRequest(req);
    }
  }

  /**
   * Sends request.
   *
   * @param request the request
   */
  public final void sendRequest(Request request) {
    // Without a context nothing is sent and no callback fires.
    if (context == null) {
      return;
    }
    request.clearTimedOut();
    // A SimpleRequest goes to the HTTP pool. Every BatchRequest that is not yet finished is first
    // taken out of any queue it still sits in, so a resend is not queued twice.
    if (request instanceof SimpleRequest) {
      if (executor == null) {
        executor = Executors.newFixedThreadPool(2);
      }

      executor.execute(new HttpRequestTask((SimpleRequest) request));
    } else if (request instanceof BatchRequest) {
      removeRequest(request);
      BatchRequest req = (BatchRequest) request;
      // Fails fast only when offline and the check confirms that no network is connected (result
      // 2); a result of 0 lets the request go on. A failed request gets message 1 and is not
      // queued.
      if (!online && checkNetworkAvailable() == 2) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new NetworkException("The network connection exception");
        req.send(msg);
        return;
      }
      // The marker is stamped before it advances, so this request owns the current value and a
      // reply carrying it is matched to this request.
      req.setFrameMarker(sequenceNumber);
      nextSequence();
      // Channel states: 0 = closed, 1 = connecting, 2 = connected.
      if (req.getMode() == BaseRequest.Mode.MODE_PRIMARY) {
        // A request with no packets, or a ListRequest with no items, is dropped here with no queue
        // entry and no timeout.
        if (!(req instanceof ListRequest ? ((ListRequest)req).items.size() == 0 : req.packets.size() == 0)) {
          // A tracked request waits in pendingMainRequests for its reply; an untracked one leaves
          // no entry to match.
          if (req.tracked) {
            synchronized (lock) {
              pendingMainRequests.add(req);
            }
          }
          // A request still waiting for a connection times out after the socket timeout; only a
          // request handed straight to mainSendQueue uses its own timeout.
          long timeout = getSocketTimeout();
          // While connects are enabled, the request waits for connectMain's host race. Otherwise
          // the channel decides: with none, one is built; when closed, it reconnects to the same
          // host; when connecting, the request just waits; when connected, the request is handed
          // to the send queue.
          if (mainConnectEnabled) {
            synchronized (lock) {
              queuedMainResponses.add(req);
            }
            if (mainPending) {
              connectMain();
            }
          }
          else if (mainConnection == null) {
            synchronized (lock) {
              queuedMainResponses.add(req);
            }
            startMainConnection();
          }
          else if (mainConnection.getState() == 0) {
            synchronized (lock) {
              queuedMainResponses.add(req);
            }
            setProxy(context, mainConnection);
            mainConnection.connect(appConfig.currentHost, appConfig.currentPort);
            mainConnection.start();
          }
          else if (mainConnection.getState() == 1) {
            synchronized (lock) {
              queuedMainResponses.add(req);
            }
          }
          else if (mainConnection.getState() == 2) {
            // Sending counts as traffic, so the next main heartbeat moves 60 s further out.
            mainSendQueue.addRequest(req);
            scheduleHeartbeat(0);
            timeout = req.getTimeout();
          }
          // Arms the timeout for a tracked request as a delayed message 0.
          if (req.tracked) {
            Message msg = Message.obtain();
            msg.what = 0;
            req.sendDelayed(msg, timeout);
          }
        }
      }
      else if (req.getMode() == BaseRequest.Mode.MODE_SECONDARY) {
        // Secondary mode mirrors the primary branch on the sub channel, using heartbeat 9 (40 s).
        if (!(req instanceof ListRequest ? ((ListRequest)req).items.size() == 0 : req.packets.size() == 0)) {
          if (req.tracked) {
            synchronized (lock) {
              pendingSubRequests.add(req);
            }
          }
          long timeout = getSocketTimeout();
          if (subConnectEnabled) {
            synchronized (lock) {
              queuedSubRequests.add(req);
            }
            if (subPending) {
              connectSub();
            }
          }
          else if (subConnection == null) {
            synchronized (lock) {
              queuedSubRequests.add(req);
            }
            startSubConnection();
          }
          else if (subConnection.getState() == 0) {
            synchronized (lock) {
              queuedSubRequests.add(req);
            }
            setProxy(context, subConnection);
            subConnection.connect(appConfig.lastHost, appConfig.sessionId);
            subConnection.start();
          }
          else if (subConnection.getState() == 1) {
            synchronized (lock) {
              queuedSubRequests.add(req);
            }
          }
          else if (subConnection.getState() == 2) {
            subSendQueue.addRequest(req);
            scheduleHeartbeat(9);
            timeout = req.getTimeout();
          }
          if (req.tracked) {
            Message msg = Message.obtain();
            msg.what = 0;
            req.sendDelayed(msg, timeout);
          }
        }
      }
      else if (req.getMode() == BaseRequest.Mode.MODE_DEFAULT) {
        // Within this branch, every trade request joins pendingDispatchRequests, tracked or not,
        // and is matched later by frame marker or service id.
        synchronized (lock) {
          pendingDispatchRequests.add(req);
        }
        long timeout = getDelegateTimeout();
        // During a trade server lookup the request only waits in pendingDispatchRequests, and
        // connectDispatch starts if no lookup is running; its timeout is still armed below.
        if (dispatchConnectEnabled) {
          if (dispatchPending) {
            connectDispatch();
          }
        }
        else if (dispatchConnection == null) {
          // With no trade channel yet, the request is queued and the channel is built with its
          // listener and receiver before it is started.
          synchronized (lock) {
            queuedDispatchRequests.add(req);
          }
          Functions.logError();
          dispatchConnection = new HttpChannel(appConfig.tradeHost, appConfig.tradePort);
          setProxy(context, dispatchConnection);
          dispatchConnection.stateListener = new ChannelStateListener() {
            @Override
            public final void onStateChanged(int state) {
              // Connected: queued trade requests are flushed in order under lock, and each tracked
              // one's timeout is armed from the moment it is sent. A request that serializes to
              // null is not written but is still finished.
              if (state == 2) {
                synchronized (lock) {
                  while (!queuedDispatchRequests.isEmpty()) {
                    BatchRequest request = queuedDispatchRequests.get(0);
                    byte[] buffer = request.toBytes();
                    if (buffer != null) {
                      dispatchConnection.send(buffer);
                      userManager.increaseRequestDataLength(buffer.length);
                    }
                    request.finish();
                    queuedDispatchRequests.remove(0);
                    if (request.tracked) {
                      Message msg = Message.obtain();
                      msg.what = 0;
                      request.sendDelayed(msg, request.getTimeout());
                    }
                  }
                }
                scheduleHeartbeat(1);
                return;
              }
              // Closed: if a network is still up, message 3 tears the trade side down on the
              // handler thread.
              if (state == 0) {
                checkNetworkAvailable();
                if (online) {
                  handler.sendEmptyMessage(3);
                }
              }
            }
            @Override
            public final void onError(Exception ex) {
              Functions.logError();
              synchronized (lock) {
                for (BatchRequest request : pendingDispatchRequests) {
                  Message msg = Message.obtain();
                  msg.what = 1;
                  msg.obj = ex;
                  request.send(msg);
                }
              }
            }
          };
          dispatchConnection.setReceiver(new PacketQueueThread() {
            @Override
            public final void handlePacket(byte[] bytes) {
              userManager.increaseResponseDataLength(bytes.length);
              scheduleHeartbeat(1);
              // Each parsed trade packet goes to at most one pending request: the first one whose
              // id matches.
              for (ResponsePacket packet : ResponsePacket2.parseTradePackets(bytes)) {
                synchronized (lock) {
                  for (BatchRequest request : pendingDispatchRequests) {
                    // Outside platforms A and C both ids are frame markers. On A and C a
                    // RequestPacket uses its serviceId and a ResponsePacket2 uses its serviceId;
                    // other types fall back to the frame marker.
                    int requestId = !AppUtil.isPlatformA() && !AppUtil.isPlatformC() ? (int) request.getFrameMarker() : (request instanceof RequestPacket ? ((RequestPacket)request).serviceId : (int) request.getFrameMarker());
                    int responseId = !AppUtil.isPlatformA() && !AppUtil.isPlatformC() ? (int) packet.getFrameMarker() : (packet instanceof ResponsePacket2 ? ((ResponsePacket2)packet).serviceId : (int) packet.getFrameMarker());
                    if (requestId != responseId) continue;
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = packet;
                    request.send(msg);
                    // The request is removed once it expects no more replies; the break right
                    // after keeps the for-each from advancing over the changed Vector.
                    if (!request.hasPending()) {
                      pendingDispatchRequests.remove(request);
                    }
                    break;
                  }
                }
              }
            }
          });
          dispatchConnection.start();
        }
        else if (dispatchConnection.getState() == 0) {
          // Closed channel: queue the request and reconnect to the trade host.
          synchronized (lock) {
            queuedDispatchRequests.add(req);
          }
          setProxy(context, dispatchConnection);
          dispatchConnection.connect(appConfig.tradeHost, appConfig.tradePort);
        }
        else if (dispatchConnection.getState() == 1) {
          synchronized (lock) {
            queuedDispatchRequests.add(req);
          }
        }
        else if (dispatchConnection.getState() == 2) {
          // Connected: write at once under lock. A request that serializes to null is finished and
          // returns without a timeout being armed.
          synchronized (lock) {
            byte[] buffer = req.toBytes();
            if (buffer != null) {
              dispatchConnection.send(buffer);
            } else {
              req.finish();
              return;
            }
          }
          req.finish();
          scheduleHeartbeat(1);
          timeout = req.getTimeout();
        }
        if (req.tracked) {
          Message msg = Message.obtain();
          msg.what = 0;
          req.sendDelayed(msg, timeout);
        }
      }
    }
  }

  /**
   * Builds and starts the main channel to appConfig.currentHost and currentPort. Its listener
   * flushes the waiting queue on connect and escalates errors; its receiver matches replies to
   * pendingMainRequests by frame marker.
   */
  public final void startMainConnection() {
    mainConnection = new HttpChannel(appConfig.currentHost, appConfig.currentPort);
    setProxy(context, mainConnection);
    mainConnection.stateListener = new ChannelStateListener() {
      @Override
      public final void onStateChanged(int state) {
        // On connect: post one message 7, move every waiting request into mainSendQueue, restart
        // the heartbeat, then set mainReady and record the connect time.
        if (state == 2) {
          handler.removeMessages(7);
          handler.sendEmptyMessage(7);
          synchronized (lock) {
            while (!queuedMainResponses.isEmpty()) {
              BatchRequest request = queuedMainResponses.remove(0);
              mainSendQueue.addRequest(request);
              if (request.tracked) {
                Message msg = Message.obtain();
                msg.what = 0;
                // Cancels the timeout armed while the request waited, so the timeout restarts now
                // with the request's own value instead of the socket timeout.
                request.cancelMessage(msg.what);
                request.sendDelayed(msg, request.getTimeout());
              }
            }
          }
          scheduleHeartbeat(0);
          mainReady = true;
          lastMainConnectTime = System.currentTimeMillis();
        }
      }

      @Override
      public final void onError(Exception ex) {
        Functions.logError();
        mainHeartbeatSeq = 0;
        Message msg = Message.obtain();
        msg.obj = ex;
        // The first error (flag clear) posts message 6 to reopen the same channel. An error while
        // the flag is still set replaces any queued 6 with message 2 for a full rebuild. A
        // successful reopen leaves the flag set; only connectMain and this escalation clear it.
        // Nothing new is posted while a 2 is queued, or, in the first case, a 6.
        if (mainErrorFlag) {
          handler.removeMessages(6);
          if (!handler.hasMessages(2) && !handler.hasMessages(6)) {
            msg.what = 2;
            Functions.logError();
            mainErrorFlag = false;
            handler.sendMessage(msg);
          }
        } else if (!handler.hasMessages(2) && !handler.hasMessages(6)) {
          mainErrorFlag = true;
          msg.what = 6;
          Functions.logError();
          handler.sendMessage(msg);
        }
      }
    };
    mainConnection.setReceiver(new PacketQueueThread() {
      @Override
      public final void handlePacket(byte[] bytes) {
        userManager.increaseResponseDataLength(bytes.length);
        scheduleHeartbeat(0);
        // The packets of one buffer are handled in order. Pushes are consumed by
        // PushNotificationManager. A packet flagged handled or unsolicited after
        // AppState.onResponse only releases its matching request. Any other packet is delivered as
        // message 2 to the first pending request with the same frame marker.
        for (ResponsePacket packet : ResponsePacket.parseAll(bytes)) {
          if (PushNotificationManager.getInstance().onPush(packet)) {
            continue;
          }
          notifyIdle();
          // Channel index 0 tells AppState the packet came from the main channel; the sub receiver
          // passes 1.
          AppState.getInstance().onResponse(packet, 0);
          if (packet.handled) {
            synchronized (lock) {
              for (BatchRequest req : pendingMainRequests) {
                if (req.getFrameMarker() != packet.getFrameMarker()) continue;
                // Instead of receiving the packet, the matching request is released; it leaves
                // pendingMainRequests and the in-flight set once hasPending is false.
                req.release();
                if (!req.hasPending()) {
                  pendingMainRequests.remove(req);
                  mainSendQueue.dropInFlight(req);
                }
                break;
              }
            }
            continue;
          }
          else if (packet.unsolicited) {
            AppState.getInstance().onUnhandled(packet);
            synchronized (lock) {
              for (BatchRequest req : pendingMainRequests) {
                if (req.getFrameMarker() != packet.getFrameMarker()) continue;
                req.release();
                if (!req.hasPending()) {
                  pendingMainRequests.remove(req);
                  mainSendQueue.dropInFlight(req);
                }
                break;
              }
            }
            continue;
          }

          synchronized (lock) {
            for (BatchRequest req : pendingMainRequests) {
              if (req.getFrameMarker() != packet.getFrameMarker()) continue;
              notifyPacketObservers(req);
              Message msg = Message.obtain();
              msg.what = 2;
              msg.obj = packet;
              req.send(msg);
              if (!req.hasPending()) {
                pendingMainRequests.remove(req);
                mainSendQueue.dropInFlight(req);
              }
              // Marking the packet handled makes the check below skip the unhandled path.
              packet.handled = true;
              break;
            }
            // No pending request carried this marker, so AppState receives the packet as
            // unhandled.
            if (!packet.handled) {
              AppState.getInstance().onUnhandled(packet);
              synchronized (lock) {
                for (BatchRequest req : pendingMainRequests) {
                  if (req.getFrameMarker() != packet.getFrameMarker())
                    continue;
                  req.release();
                  if (!req.hasPending()) {
                    pendingMainRequests.remove(req);
                    mainSendQueue.dropInFlight(req);
                  }
                  break;
                }
              }
            }
          }
        }
        // Any received data resets both retry counters.
        mainRetryCount = 0;
        subRetryCount = 0;
      }
    });
    mainConnection.start();
  }

  /**
   * Sub counterpart of startMainConnection. It connects with appConfig.lastHost and
   * appConfig.sessionId, and on connect posts message 13, flushes queuedSubRequests and schedules
   * heartbeat 9.
   */
  public final void startSubConnection() {
    subConnection = new HttpChannel(appConfig.lastHost, appConfig.sessionId);
    setProxy(context, subConnection);
    subConnection.stateListener = new ChannelStateListener() {
      @Override
      public final void onStateChanged(int state) {
        if (state == 2) {
          handler.removeMessages(13);
          handler.sendEmptyMessage(13);
          synchronized (lock) {
            while (!queuedSubRequests.isEmpty()) {
              BatchRequest request = queuedSubRequests.remove(0);
              subSendQueue.addRequest(request);
              if (request.tracked) {
                Message msg = Message.obtain();
                msg.what = 0;
                request.cancelMessage(msg.what);
                request.sendDelayed(msg, request.getTimeout());
              }
            }
          }
          scheduleHeartbeat(9);
          subReady = true;
          lastSubConnectTime = System.currentTimeMillis();
        }
      }

      @Override
      public final void onError(Exception ex) {
        Functions.logError();
        subHeartbeatSeq = 0;
        Message msg = Message.obtain();
        msg.obj = ex;
        // Same escalation as the main channel, with message 11 to reopen the channel and 12 to
        // rebuild the sub side.
        if (subErrorFlag) {
          handler.removeMessages(11);
          if (!handler.hasMessages(12) && !handler.hasMessages(11)) {
            msg.what = 12;
            subErrorFlag = false;
            handler.sendMessage(msg);
          }
        } else if (!handler.hasMessages(12) && !handler.hasMessages(11)) {
          subErrorFlag = true;
          msg.what = 11;
          handler.sendMessage(msg);
        }
      }
    };
    subConnection.setReceiver(new PacketQueueThread() {
      @Override
      public final void handlePacket(byte[] bytes) {
        userManager.increaseResponseDataLength(bytes.length);
        scheduleHeartbeat(9);
        // Same handling as the main receiver, except that there is no push check and AppState gets
        // channel index 1.
        for (ResponsePacket packet : ResponsePacket.parseAll(bytes)) {
          notifyIdle();
          AppState.getInstance().onResponse(packet, 1);
          if (packet.handled) {
            synchronized (lock) {
              for (BatchRequest req : pendingSubRequests) {
                if (req.getFrameMarker() != packet.getFrameMarker()) continue;
                req.release();
                if (!req.hasPending()) {
                  pendingSubRequests.remove(req);
                  subSendQueue.dropInFlight(req);
                }
                break;
              }
            }
            continue;
          }
          else if (packet.unsolicited) {
            AppState.getInstance().onUnhandled(packet);
            synchronized (lock) {
              for (BatchRequest req : pendingSubRequests) {
                if (req.getFrameMarker() != packet.getFrameMarker()) continue;
                req.release();
                if (!req.hasPending()) {
                  pendingSubRequests.remove(req);
                  subSendQueue.dropInFlight(req);
                }
                break;
              }
            }
            continue;
          }

          synchronized (lock) {
            for (BatchRequest req : pendingSubRequests) {
              if (req.getFrameMarker() != packet.getFrameMarker()) continue;
              notifyPacketObservers(req);
              Message msg = Message.obtain();
              msg.what = 2;
              msg.obj = packet;
              req.send(msg);
              if (!req.hasPending()) {
                pendingSubRequests.remove(req);
                subSendQueue.dropInFlight(req);
              }
              packet.handled = true;
              break;
            }
            if (!packet.handled) {
              AppState.getInstance().onUnhandled(packet);
              synchronized (lock) {
                for (BatchRequest req : pendingSubRequests) {
                  if (req.getFrameMarker() != packet.getFrameMarker()) continue;
                  req.release();
                  if (!req.hasPending()) {
                    pendingSubRequests.remove(req);
                    subSendQueue.dropInFlight(req);
                  }
                  break;
                }
              }
            }
          }
        }
        subRetryCountA = 0;
        subRetryCountB = 0;
      }
    });
    subConnection.start();
  }

  /**
   * Remove request.
   *
   * @param request the request
   */
  public final void removeRequest(Request request) {
    // Only an unfinished BatchRequest can sit in a queue. The lists are chosen by type first: any
    // RequestPacket goes to the trade lists, secondary mode to the sub lists, and everything else,
    // including default-mode batches that are not RequestPackets, to the main lists.
    if (!(request instanceof BatchRequest) || request.isFinished()) {
      return;
    }

    synchronized (lock) {
      if (request instanceof RequestPacket) {
        if (pendingDispatchRequests.contains(request)) {
          pendingDispatchRequests.remove(request);
        }
        if (queuedDispatchRequests.contains(request)) {
          queuedDispatchRequests.remove(request);
        }
      } else if (((BatchRequest) request).getMode() == BaseRequest.Mode.MODE_SECONDARY) {
        subSendQueue.removeRequest((BatchRequest) request);
        if (pendingSubRequests.contains(request)) {
          pendingSubRequests.remove(request);
        }
        if (queuedSubRequests.contains(request)) {
          queuedSubRequests.remove(request);
        }
      } else {
        mainSendQueue.removeRequest((BatchRequest) request);
        if (pendingMainRequests.contains(request)) {
          pendingMainRequests.remove(request);
        }
        if (queuedMainResponses.contains(request)) {
          queuedMainResponses.remove(request);
        }
      }
    }
  }

  /**
   * A null channel counts as not connected.
   */
  public final boolean isMainConnected() {
    return mainConnection != null && mainConnection.getState() == 2;
  }

  public final boolean isSubConnected() {
    return subConnection != null && subConnection.getState() == 2;
  }

  public final boolean isDispatchConnected() {
    return dispatchConnection != null && dispatchConnection.getState() == 2;
  }

  /**
   * Closes the main channel, marks it pending and enabled, and empties its queues under lock; a
   * heartbeat already scheduled stays scheduled.
   */
  public final void clearMainQueue() {
    resetMainConnection();
    synchronized (lock) {
      mainSendQueue.clearAll();
      pendingMainRequests.clear();
      queuedMainResponses.clear();
    }
  }

  public final void clearSubQueue() {
    resetSubConnection();
    // Also drops any scheduled sub heartbeat.
    handler.removeMessages(9);
    synchronized (lock) {
      subSendQueue.clearAll();
      pendingSubRequests.clear();
      queuedSubRequests.clear();
    }
  }

  /**
   * Closes the trade channel and empties both trade lists; dispatchPending and the enabled flag
   * keep their values.
   */
  public final void clearDispatchQueue() {
    resetDispatchConnection();
    synchronized (lock) {
      pendingDispatchRequests.clear();
      queuedDispatchRequests.clear();
    }
  }

  public final void clearDispatchConnection() {
    if (dispatchConnection != null) {
      dispatchConnection.close();
      dispatchConnection = null;
    }
    synchronized (lock) {
      pendingDispatchRequests.clear();
      queuedDispatchRequests.clear();
    }
  }

  /**
   * Walks the packet observers without calling them.
   */
  public final void notifyIdle() {
    for (PacketObserver handler : packetObservers) {
    }
  }

  /**
   * Heartbeat timers: main 60 s (message 0), sub 40 s (9), trade 30 s (1). removeMessages first
   * keeps a single timer per channel, so each send or receive pushes that channel's heartbeat
   * back; any other id does nothing.
   */
  private void scheduleHeartbeat(int channelId) {
    if (channelId == 0) {
      handler.removeMessages(0);
      handler.sendEmptyMessageDelayed(0, 60000L);
    } else if (channelId == 9) {
      handler.removeMessages(9);
      handler.sendEmptyMessageDelayed(9, 40000L);
    } else if (channelId == 1) {
      handler.removeMessages(1);
      handler.sendEmptyMessageDelayed(1, 30000L);
    }
  }

  /**
   * Heartbeat packet of type 2925 carrying the current mainHeartbeatSeq; the sub builder below
   * does the same with subHeartbeatSeq.
   */
  private BatchRequest buildMainHeartbeat() {
    RequestPacket2 packet = new RequestPacket2(2925);
    packet.write(mainHeartbeatSeq);
    return new BatchRequest(packet);
  }

  private BatchRequest buildSubHeartbeat() {
    RequestPacket2 packet = new RequestPacket2(2925);
    packet.write(subHeartbeatSeq);
    return new BatchRequest(packet);
  }

  /**
   * Set by the first main channel error and cleared by connectMain, or when a second error
   * escalates to message 2; subErrorFlag does the same for the sub channel.
   */
  private boolean mainErrorFlag = false;
  private boolean subErrorFlag = false;

  /**
   * Replaces every match of urlEncodePattern with URLEncoder.encode of the matched text and keeps
   * the rest as it is; an unknown encoding throws UnsupportedEncodingException.
   */
  public static String encodeMatches(String url, String encoding) throws UnsupportedEncodingException {
    Matcher matcher = Pattern.compile(urlEncodePattern).matcher(url);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      // URLEncoder output contains no '$' or '\', so appendReplacement cannot take it for a group
      // reference.
      matcher.appendReplacement(sb, URLEncoder.encode(matcher.group(0), encoding));
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * Use sequence number to match request and response.
   */
  private synchronized void nextSequence() {
    // Byte arithmetic wraps 127 round to -128, so markers cycle through 255 values. After -1 the
    // increment lands on the reserved 0 and is moved on to 1.
    sequenceNumber++;
    for (int i = 0; i < reservedSequences.length; i++) {
      if (sequenceNumber == reservedSequences[i]) {
        sequenceNumber++;
      }
    }
    if (sequenceNumber > Byte.MAX_VALUE) {
      sequenceNumber = Byte.MIN_VALUE;
    }
  }

  /**
   * Ignores null and any listener already added; addNetStatusListener below does the same.
   */
  public final void addConnectionListener(ConnectionListener listener) {
    if (listener != null && !connectionListeners.contains(listener)) {
      connectionListeners.add(listener);
    }
  }

  public final void removeConnectionListener(ConnectionListener listener) {
    if (listener != null && connectionListeners.contains(listener)) {
      connectionListeners.remove(listener);
    }
  }

  public final void addNetStatusListener(NetStatusListener listener) {
    if (listener != null && !netStatusListeners.contains(listener)) {
      netStatusListeners.add(listener);
    }
  }

  /**
   * Takes any object; the list removes it by equals.
   */
  public final void removeNetStatusListener(Object listener) {
    if (listener != null && netStatusListeners.contains(listener)) {
      netStatusListeners.remove(listener);
    }
  }

  /**
   * Called for each request just before it is written to the main or sub channel.
   */
  public final void notifyPacketMonitors(Request request) {
    for (PacketMonitor handler : packetMonitors) {
      if (handler != null) {
        handler.onPacket(request);
      }
    }
  }

  /**
   * Called for a request just before a reply packet is delivered to it on the main or sub channel.
   */
  public final void notifyPacketObservers(Request request) {
    for (PacketObserver handler : packetObservers) {
      if (handler != null) {
        handler.onPacket(request);
      }
    }
  }

  /**
   * loginListeners entries are told through onReconnect once the sub channel connects (message
   * 13).
   */
  public interface ConnectionListener {
    void onReconnect();
  }

  /**
   * Receives the new state from each setOnline call.
   */
  public interface NetStatusListener {
    void onNetStatusChange(boolean online);
  }

  /**
   * Runs one SimpleRequest on the HTTP pool and reports back to it: message 2 with a ByteResponse
   * on success, message 1 with the exception otherwise.
   */
  private final class HttpRequestTask implements Runnable {
    private SimpleRequest request;
    private int bufferSize = 2048;

    public HttpRequestTask(SimpleRequest request) {
      this.request = request;
      // The timeout is armed when sendRequest builds the task, so time spent waiting for a free
      // pool thread counts toward it.
      Message msg = Message.obtain();
      msg.what = 0;
      request.sendDelayed(msg, request.getTimeout());
    }

    @Override
    public final void run() {
      // A PostRequest goes through Apache HttpClient with its own headers and entity; other
      // requests use HttpURLConnection and may post request.data as raw bytes.
      if (request instanceof PostRequest) {
        PostRequest req = (PostRequest) request;
        String url = request.payload;
        HttpClient httpClient = null;
        HttpEntity httpEntity = null;
        try {
          url = encodeMatches(url, "UTF-8");
          HttpPost httpPost = new HttpPost(url);
          for (Map.Entry<String, String> header : req.getHeaders().entrySet()) {
            httpPost.setHeader(header.getKey(), header.getValue());
          }
          httpPost.setEntity(req.entity);
          HttpParams params = new BasicHttpParams();
          params.setParameter("charset", "UTF-8");
          // 7 s limits for connecting and for each read.
          HttpConnectionParams.setConnectionTimeout(params, 7000);
          HttpConnectionParams.setSoTimeout(params, 7000);
          httpClient = new DefaultHttpClient(params);
          HttpResponse response = httpClient.execute(httpPost);
          int statusCode = response.getStatusLine().getStatusCode();
          httpEntity = response.getEntity();
          // Only a status below 300 with a body counts as success; anything else, redirects
          // included, is reported as an error.
          if (httpEntity != null && statusCode < 300) {
            byte[] data = EntityUtils.toByteArray(httpEntity);
            userManager.increaseResponseDataLength(data.length);
            ByteResponse packet = new ByteResponse(data);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = packet;
            request.send(msg);
          } else {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = new Exception("return code error!");
            request.send(msg);
          }
        } catch (Exception e) {
          Message msg = Message.obtain();
          msg.what = 1;
          msg.obj = e;
          request.send(msg);
          Functions.logError();
        } finally {
          // Each call builds its own client, so its connection manager is shut down here whether
          // or not the call worked.
          if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
          }
          if (httpEntity != null) {
            try {
              httpEntity.getContent().close();
            } catch (IllegalStateException ex) {
              Functions.logError();
            } catch (IOException ex2) {
              Functions.logError();
            }
          }
        }
      } else {
        String url = request.payload;
        try {
          url = encodeMatches(url, "UTF-8");
          URL fullUrl = new URL(url);
          String protocol = fullUrl.getProtocol();
          String proxyHost;
          int proxyPort;
          // Same proxy source as setProxy.
          if (isModernSdk) {
            proxyHost = System.getProperty("http.proxyHost");
            proxyPort = Integer.parseInt(System.getProperty("http.proxyPort") == null ? "-1" : System.getProperty("http.proxyPort"));
          } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
          }

          HttpURLConnection httpURLConnection = null;
          if (TextUtils.isEmpty(proxyHost)) {
            httpURLConnection = (HttpURLConnection) fullUrl.openConnection();
          } else {
            // A proxy host without a port falls back to 443 for https URLs and to 80 for the rest.
            if (proxyPort < 0) {
              if (protocol.equalsIgnoreCase("https")) {
                proxyPort = 443;
              } else {
                proxyPort = 80;
              }
            }
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            httpURLConnection = (HttpURLConnection) fullUrl.openConnection(proxy);
          }
          if (httpURLConnection == null) {
            throw new IOException("URLConnection instance is null");
          }
          httpURLConnection.setConnectTimeout(10000);
          // A session request sends the stored cookie when one exists.
          if (request instanceof SessionRequest && !TextUtils.isEmpty(SessionRequest.getCookie())) {
            httpURLConnection.setRequestProperty("Cookie", SessionRequest.getCookie());
          }

          httpURLConnection.setRequestProperty("accept", "*/*");
          httpURLConnection.setRequestProperty("connection", "Keep-Alive");
          httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream; charset=utf-8");
          byte[] postData = (byte[])request.data;
          // Content-Length and a body are set only when there is data; otherwise doOutput stays
          // unset and nothing is written.
          if (postData != null && postData.length > 0) {
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            httpURLConnection.setDoOutput(true);
          }
          httpURLConnection.connect();
          if (postData != null && postData.length > 0) {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(postData);
            outputStream.flush();
            userManager.increaseRequestDataLength(postData.length);
          }
          InputStream inputStream = httpURLConnection.getInputStream();
          if (request instanceof SessionRequest) {
            String responseHeader = httpURLConnection.getHeaderField("set-cookie");
            if (responseHeader != null && responseHeader.length() > 0) {
              // Keeps only the JSESSIONID pair, from "JSESSIONID=" up to the next ';' or the end.
              // For "JSESSIONID=abc; Path=/" the stored cookie is "JSESSIONID=abc".
              int offset = responseHeader.indexOf("JSESSIONID=");
              if (offset >= 0) {
                int end = responseHeader.indexOf(";", offset);
                if (end < 0) {
                  end = responseHeader.length();
                }
                SessionRequest.setCookie(responseHeader.substring(offset, end));
              }
            }
          }
          // If readStream fails it returns null; data.length then throws, and the catch below
          // reports that as message 1.
          byte[] data = readStream(inputStream, httpURLConnection);
          userManager.increaseResponseDataLength(data.length);
          ByteResponse packet = new ByteResponse(data);
          Message msg = Message.obtain();
          msg.what = 2;
          msg.obj = packet;
          request.send(msg);
        } catch (Exception e) {
          Message msg = Message.obtain();
          msg.what = 1;
          msg.obj = e;
          request.send(msg);
          Functions.logError();
        }
      }
    }

    /**
     * Reads the whole body in 2048-byte chunks; returns null for null arguments or on any read
     * error.
     */
    private byte[] readStream(InputStream inputStream, HttpURLConnection httpURLConnection) {
      byte[] result = null;
      if (httpURLConnection == null || inputStream == null) {
        return result;
      }
      try {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[bufferSize];
        int count = -1;
        // Stops when read returns -1 at the end of the stream, or 0.
        while ((count = inputStream.read(data, 0, bufferSize)) > 0) {
          outStream.write(data, 0, count);
        }
        outStream.close();
        result = outStream.toByteArray();
        return result;
      } catch (Exception e) {
        Functions.logError();
      }
      return result;
    }
  }

  /**
   * Every check and the list of accepted issuers come from the platform's default
   * X509TrustManager, built from the system key store.
   */
  public static final class TrustAllManager implements X509TrustManager
  {
    private final X509TrustManager platformManager = loadPlatformManager();

    /**
     * init with a null KeyStore selects the system default store, and the first X509TrustManager
     * found is used; a factory failure, or finding none, throws IllegalStateException.
     */
    private static X509TrustManager loadPlatformManager()
    {
      try {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
          if (manager instanceof X509TrustManager) {
            return (X509TrustManager) manager;
          }
        }
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
      throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
      platformManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
      platformManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
      return platformManager.getAcceptedIssuers();
    }
  }
}
