/*
 * Keeps the server address lists that requests pick from, keyed by server type, and adjusts them
 * as requests and pings fail or succeed. Lists come from a serialized string holding
 * type;addr,addr,@ per type. That string is either parsed wholesale or restored one type at a time
 * from the copy in AppPrefs. Addresses containing "tcp" are filed under a "tcp"-prefixed key.
 * getServerAddress hands out each list's first entry, so the change methods drop a failing first
 * entry and post "httpfail" once no fallback remains. Events run in turn on one worker thread,
 * which records ping states in marketStates and sets each market's info level through
 * NetworkManager.
 */
package com.drateto.http;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.util.IpList;
import com.drateto.store.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerIpManager {

    private final String TAG = ServerIpManager.class.getSimpleName();


    public static String serverInfo = "";
    public static String serverPath = "";
    public static int marketType = -1;
    private static volatile ServerIpManager instance;
    /**
     * Single worker thread, so market events posted through postMarketEvent run one at a time in
     * the order they were submitted.
     */
    ExecutorService executor;
    /**
     * key : server type
     * value : server addresses
     */
    public ConcurrentHashMap<String, String[]> serverIps;
    /**
     * Keyed by market key, with or without a "tcp" prefix. The value is either the key itself, put
     * by getServerAddress to mark a market as tracked, or the last ping state; changeMarketType
     * treats any non-empty value as tracked.
     */
    public ConcurrentHashMap<String, String> marketStates;
    /** Markets whose only server answered a final error. */
    public final ConcurrentHashMap<String, String> unavailableMarkets = new ConcurrentHashMap<String, String>();
    /**
     * Supplies the resources read by getDefaultServers, so it must be set before that method or
     * setAuthServers runs.
     */
    public static Context context;

    private ServerIpManager() {
        executor = Executors.newSingleThreadExecutor();
        serverIps = new ConcurrentHashMap<String, String[]>();
        marketStates = new ConcurrentHashMap<String, String>();
    }

    /**
     * Double-checked locking on the class; the volatile field makes the constructed instance
     * visible to other threads.
     */
    public static ServerIpManager getInstance() {
        if (instance == null)
            synchronized (ServerIpManager.class) {
                if (instance == null)
                    instance = new ServerIpManager();
            }
        return instance;
    }

    /**
     * Counts the addresses under the exact key; an unknown key or any failure yields 0.
     */
    public final int getServerCount(String guid) {
        try {
            if (serverIps == null || !serverIps.containsKey(guid))
                return 0;
            else return serverIps.get(guid).length;
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getServerAddress(String src, String ver) {
        String url = null;
        if (serverIps == null)
            return url;
        if (TextUtils.isEmpty(ver))
            ver = "v1";
        String[] ipList = serverIps.get(src);
        String keyStr;
        if (src.contains("l2") && ipList != null && ipList.length > 0) {
            if (src.contains("tcp")) {
                url = ipList[0];
            } else url = ipList[0] + "/" + ver;
            return url;
        }
        keyStr = src.replace("l2", "");
        ipList = serverIps.get(keyStr);
        if (ipList == null || ipList.length == 0) {
            String allServerIp = AppPrefs.instance().getAllServerIp();
            restoreSite(keyStr, allServerIp);
            ipList = serverIps.get(keyStr);
            // Storing the key as its own value marks the market as tracked, so later ping results
            // are recorded for it in changeMarketType.
            marketStates.put(keyStr, keyStr);
            if (ipList == null || ipList.length == 0)
                return url;
        }
        if (keyStr.contains("tcp"))
            url = ipList[0];
        else
            url = ipList[0] + "/" + ver;
        return url;
    }

    /**
     * Writes each non-empty list as key;addr,addr,@, keeping the trailing comma and separator;
     * {"sh": ["a","b"]} gives "sh;a,b,@". Entry order follows Hashtable enumeration, and an error
     * stops the output at what was built so far.
     */
    public static String serializeServerIps(Hashtable<String, String[]> ipsTable) {
        StringBuffer bufIps = new StringBuffer();
        try {
            Enumeration<String> enumKey;
            enumKey = ipsTable.keys();
            while (enumKey.hasMoreElements()) {
                String keys = (String) enumKey.nextElement();
                if (ipsTable.get(keys).length == 0)
                    continue;
                bufIps.append(keys).append(";");
                String[] ser = ipsTable.get(keys);
                for (int i = 0; i < ser.length; i++) {
                    String v = ser[i];
                    bufIps.append(v).append(",");
                }
                bufIps.append("@");
            }
        } catch (Exception err) {
        }
        return bufIps.toString();
    }

    /**
     * Replaces serverIps with the contents of ipData, clearing nothing when ipData is empty, and
     * returns the plain addresses for every type except auth and echo. String.split drops trailing
     * empty parts, so the trailing comma and "@" written by serializeServerIps create no empty
     * entries. An error after the clear leaves the map holding only the types parsed so far.
     */
    public final IpList parseServerIps(String ipData) {
        IpList httpIpList = new IpList();
        try {

            if (!TextUtils.isEmpty(ipData)) {
                String[] src = ipData.split("@");
                int len = src.length;
                serverIps.clear();
                for (int i = 0; i < len; i++) {
                    String[] ipData2 = src[i].split(";");
                    List<String> tcpList = new ArrayList<String>();
                    List<String> httpList = new ArrayList<String>();
                    // An entry without ";" throws here and keeps empty lists, so it adds nothing
                    // to serverIps but still reaches the returned list with no addresses.
                    try {
                        String[] mars = ipData2[1].split(",");
                        for (String ip : mars) {
                            if (ip.contains("tcp")) {
                                tcpList.add(ip);
                            } else
                                httpList.add(ip);
                        }
                    } catch (Exception err) {
                    }
                    // A key that already contains "tcp" keeps its name; otherwise the tcp
                    // addresses go under "tcp" plus the key, so "sh" becomes "tcpsh".
                    if (tcpList.size() > 0)
                        if (ipData2[0].contains("tcp")) {
                            serverIps.put(ipData2[0], tcpList.toArray(new String[tcpList.size()]));
                        } else {
                            serverIps.put("tcp" + ipData2[0], tcpList.toArray(new String[tcpList.size()]));
                        }
                    String[] shuffleHttp = new String[httpList.size()];
                    shuffleHttp = httpList.toArray(shuffleHttp);
                    boolean auth = false;
                    if (ipData2[0].equals("auth") || ipData2[0].equals("echo"))
                        auth = true;
                    if (!auth) {
                        httpIpList.addIps(ipData2[0], shuffleHttp);
                    }

                    // Plain addresses keep the order given; an empty list leaves the key absent
                    // rather than mapped to an empty array.
                    if (shuffleHttp.length > 0)
                        serverIps.put(ipData2[0], shuffleHttp);
                }

            }
        } catch (Exception err) {
        }
        return httpIpList;
    }

    /**
     * Looks up the exact key s and returns its tcp addresses when s contains "tcp", otherwise its
     * plain ones. It returns null when s is not found or either input is empty. Each entry's
     * address part is split before its key is compared, so an entry without ";" ahead of the match
     * ends the search with null.
     */
    public static String[] getIpsFromData(String s, String ipData) {
        try {
            if (!TextUtils.isEmpty(ipData) && !TextUtils.isEmpty(s)) {
                String[] src = ipData.split("@");
                int len = src.length;
                for (int i = 0; i < len; i++) {
                    String[] ipData2 = src[i].split(";");
                    String[] mars = ipData2[1].split(",");
                    List<String> moveList = new ArrayList<String>();
                    if (s.equals(ipData2[0])) {
                        if (s.contains("tcp")) {
                            for (String ip : mars) {
                                if (ip.contains("tcp")) {
                                    moveList.add(ip);
                                }
                            }
                        } else {
                            for (String ip : mars) {
                                if (!ip.contains("tcp")) {
                                    moveList.add(ip);
                                }
                            }
                        }

                        return moveList.toArray(new String[moveList.size()]);
                    }
                }

            }
        } catch (Exception err) {
        }
        return null;
    }

    /**
     * 从服务器ip字符串中还原指定类型的服务器地址
     */
    public final String restoreSite(String type, String ipData) {
        // Returns the first matching address in stored order, taken before any shuffle, or "" when
        // there is none. Every entry whose key equals type overwrites serverIps[type], even with
        // an empty array, and tcp lists are shuffled first. An empty tcp list makes shuffle throw;
        // the catch swallows it and the scan ends without storing that entry.
        String datrip2 = "";
        try {
            if (!TextUtils.isEmpty(ipData)) {
                String[] markets = ipData.split("@");
                for (String s : markets) {
                    String[] mars = s.split(";");
                    String[] ips = mars[1].split(",");
                    if (type.equals(mars[0]) && serverIps != null) {
                        List<String> data = new ArrayList<String>();
                        String[] shuffleHttp;
                        if (type.contains("tcp")) {
                            for (String ip : ips) {
                                if (ip.contains("tcp"))
                                    data.add(ip);
                            }
                        } else {
                            for (String ip : ips) {
                                if (!ip.contains("tcp"))
                                    data.add(ip);
                            }
                        }
                        shuffleHttp = new String[data.size()];
                        shuffleHttp = data.toArray(shuffleHttp);
                        if (shuffleHttp.length > 0)
                            datrip2 = shuffleHttp[0];
                        if (type.contains("tcp"))
                            shuffleHttp = shuffle(shuffleHttp);
                        serverIps.put(type, shuffleHttp);
                    }
                }
            }
        } catch (Exception err) {
        }

        return datrip2;
    }

    /**
     * Joins the bundled sdk_auth_servers resource array with commas, so ["a","b"] gives "a,b".
     */
    public static String getDefaultServers() {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.join(",", context.getResources().getStringArray(com.android.dazhihui.R.array.sdk_auth_servers)));
        return sb.toString();
    }

    /**
     * Stores, for both auth and echo, the given servers that are not among the defaults, in their
     * order, followed by all defaults. Only those extra servers are persisted, as a comma-joined
     * string. Example: defaults "a,b" and servers ["c","a"] give ["c","a","b"] and save "c". When
     * every server is a default, "" is saved. Null or empty input changes nothing.
     */
    public final void setAuthServers(String[] servers) {
        if (servers != null && servers.length != 0) {
            StringBuilder sb = new StringBuilder();
            List<String> authServers = new ArrayList<>();
            if (ServerIpManager.getInstance() != null) {
                String defaultIps = ServerIpManager.getDefaultServers();
                String[] defaultIpList = defaultIps.split(",");
                if (servers != null && servers.length > 0) {
                    for (String s : servers) {
                        boolean has = false;
                        for (String ip : defaultIpList) {
                            if (ip.equals(s)) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            authServers.add(s);
                            sb.append(s).append(",");
                        }
                    }
                }
                authServers.addAll(Arrays.asList(defaultIpList));
                String data = sb.toString();
                // Drops the trailing comma left by the loop, so "c," becomes "c".
                if (!TextUtils.isEmpty(data) && (data.length() > 1)) {
                    data = data.substring(0, data.length() - 1);
                }
                String[] ips = new String[authServers.size()];
                authServers.toArray(ips);
                serverIps.put("auth", ips);
                // Both keys get the same array instance.
                serverIps.put("echo", ips);
                AppPrefs.instance().setAuth(data);
            }
        }

    }

    /**
     * Returns a random permutation in a new array. It draws from the shrinking unused front of ips
     * and moves the last unused element into the drawn slot, so ips itself is overwritten. ips
     * must hold at least one element, since nextInt(0) throws. Example: from [A,B,C], drawing 1
     * gives B and ips becomes [A,C,C]; drawing 0 gives A and ips becomes [C,C,C]; the last draw
     * gives C, for a result of [B,A,C].
     */
    public static String[] shuffle(String[] ips) {
        String[] dist = new String[ips.length];
        int total = ips.length;
        int index;
        int i = 0;
        while (true) {
            Random rando = new Random();
            index = rando.nextInt(total - i);
            dist[i++] = ips[index];
            ips[index] = ips[total - i];
            if (i >= total)
                break;
        }
        return dist;
    }

    /**
     * Splits dataArr into tcp and plain addresses. Tcp ones are shuffled and stored under "tcp"
     * plus src, and that prefix is added even when src already contains "tcp"; plain ones go under
     * src in the given order. A null array stores nothing and a null element is skipped by the
     * catch. An existing list stays in place when no address of its kind arrives.
     */
    public final void addServerIps(String src, String[] dataArr) {
        String[] ips = dataArr;
        if (ips == null)
            ips = new String[0];
        List<String> http = new ArrayList<String>();
        List<String> tcp = null;
        String keyStr;
        for (String s : ips) {
            try {
                if (s.contains("tcp")) {
                    if (tcp == null)
                        tcp = new ArrayList<>();
                    tcp.add(s);
                } else {
                    http.add(s);
                }
            } catch (Exception err) {
            }
        }
        String[] shuffleHttp;
        if (tcp != null) {
            keyStr = src;
            shuffleHttp = new String[tcp.size()];
            shuffleHttp = tcp.toArray(shuffleHttp);
            shuffleHttp = shuffle(shuffleHttp);
            keyStr = "tcp" + keyStr;
            serverIps.put(keyStr, shuffleHttp);
        }

        shuffleHttp = new String[http.size()];
        shuffleHttp = http.toArray(shuffleHttp);
        keyStr = src;
        if (shuffleHttp.length > 0) {
            serverIps.put(keyStr, shuffleHttp);
        }
        return;
    }

    private void removeMarketState(String marketName) {
        marketStates.remove(marketName);

    }

    /**
     * Hands the state change to the executor, so it runs off the caller's thread and in order with
     * other events.
     */
    public final void postMarketEvent(final String src, final String state) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                changeMarketType(src, state);
            }
        });
    }

    /**
     * 根据ping结果或请求失败调整行情的信息等级
     */
    private void changeMarketType(String src, String state) {
        // States containing "pingsuccess" or "pingfail" record ping results, and "pingfinish"
        // turns the recorded result into an info level. Any other state, such as "httpfail" from
        // the change methods, counts as a failed connection and lowers the level at once. Every
        // exception is swallowed, so a bad event never reaches the caller.
        try {
            if (!state.contains("pingfail") && !state.contains("pingsuccess")) {
                if ("pingfinish".equals(state)) {
                    // market is the bare name used for info levels and keyStr the tracking key, so
                    // "tcpshl2" gives "sh" and "shl2".
                    String market = src.replace("l2", "").replace("tcp", "");
                    String keyStr = src.replace("tcp", "");
                    String pingState = marketStates.get(keyStr);
                    // No recorded result means the market was never tracked, so it is only
                    // removed.
                    if (TextUtils.isEmpty(pingState)) {
                        marketStates.remove(keyStr);
                    } else if (src.contains("l2")) {
                        // Level-2 results only count under API version "2". Success clears both
                        // tracking keys, reloads the tcp list and sets level2; failure drops a
                        // level2 market to level1.
                        if ("2".equals(DeviceInfo.getApiVersion())) {
                            if ("pingsuccess".equals(pingState)) {
                                removeMarketState(keyStr);
                                removeMarketState("tcp" + keyStr);
                                String allServerIp = AppPrefs.instance().getAllServerIp();
                                restoreSite("tcp" + keyStr, allServerIp);
                                NetworkManager.getInstance().setInfoLevel(market, "level2");
                            } else if ("pingfail".equals(pingState)) {
                                String infoLevel = NetworkManager.getInstance().getInfoLevel(market);
                                if ("level2".equals(infoLevel)) {
                                    NetworkManager.getInstance().setInfoLevel(market, "level1");
                                }
                            }
                        }
                    } else {
                        // For a plain market, success clears its tracking keys and reloads its tcp
                        // list. It then sets level2 only when a level-2 list exists under API "2",
                        // otherwise level1. Example: src "tcpsh" with "pingsuccess" stored under
                        // "sh", a non-empty "shl2" list and API "2" ends at level2.
                        String[] level2_data = serverIps.get(market + "l2");
                        if ("pingsuccess".equals(pingState)) {
                            removeMarketState(keyStr);
                            removeMarketState("tcp" + keyStr);
                            String allServerIp = AppPrefs.instance().getAllServerIp();
                            restoreSite("tcp" + keyStr, allServerIp);
                            if (level2_data != null && level2_data.length > 0
                                    && "2".equals(DeviceInfo.getApiVersion())) {
                                removeMarketState(keyStr + "l2");
                                removeMarketState("tcp" + keyStr + "l2");
                                restoreSite("tcp" + keyStr + "l2", allServerIp);
                                NetworkManager.getInstance().setInfoLevel(market, "level2");
                            } else {
                                NetworkManager.getInstance().setInfoLevel(market, "level1");
                            }
                        } else if ("pingfail".equals(pingState) && ("1".equals(DeviceInfo.getApiVersion())
                                || level2_data == null || level2_data.length == 0)) {
                            // Reached on a recorded failure when the API version is "1" or there
                            // is no level-2 list, so no level-2 server can take over.
                            NetworkManager.getInstance().setInfoLevel(market, "none");
                        }
                    }
                } else {
                    // A connection failure marks the key without "tcp" as "pingfail". A level-2
                    // key under API "2" drops its market to level1. A plain market goes to none
                    // unless API "2" has a level-2 list to fall back on. A tcp key also has its
                    // list reloaded from the stored string, which resets it to the full stored
                    // set.
                    String tmp;
                    try {
                        if (src.contains("tcp")) {
                            tmp = src.replace("tcp", "");
                        } else
                            tmp = src;
                        marketStates.put(tmp, "pingfail");
                        if (!TextUtils.isEmpty(tmp)) {
                            String infoLevelN;
                            if (tmp.contains("l2")) {
                                if ("2".equals(DeviceInfo.getApiVersion())) {
                                    infoLevelN = tmp.replace("l2", "");
                                    NetworkManager.getInstance().setInfoLevel(infoLevelN, "level1");
                                }
                            } else {
                                String[] level2_data = serverIps.get(tmp + "l2");
                                if ("2".equals(DeviceInfo.getApiVersion())) {
                                    if (level2_data == null || level2_data.length == 0) {
                                        if (src.contains("tcp")) {
                                            String allServerIp = AppPrefs.instance().getAllServerIp();
                                            restoreSite(src, allServerIp);
                                        }
                                        NetworkManager.getInstance().setInfoLevel(tmp, "none");
                                    }
                                } else {
                                    if (src.contains("tcp")) {
                                        String allServerIp = AppPrefs.instance().getAllServerIp();
                                        restoreSite(src, allServerIp);
                                    }
                                    NetworkManager.getInstance().setInfoLevel(tmp, "none");
                                }
                            }
                        }
                    } catch (Exception serr) {
                    }
                }
            } else {
                // only markets already being tracked are updated, untracked ones record failures only
                boolean untracked = true;
                if (!TextUtils.isEmpty(marketStates.get(src))) {
                    marketStates.put(src, state);
                    untracked = false;
                }
                // The tcp-prefixed key is checked on its own, so a market tracked under either
                // form receives the state.
                if (!TextUtils.isEmpty(marketStates.get("tcp" + src))) {
                    marketStates.put("tcp" + src, state);
                    untracked = false;
                }
                // An untracked success is dropped, so a later pingfinish finds no state and
                // changes no level.
                if (untracked && state.contains("pingfail")) {
                    marketStates.put(src, state);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void changeServerIp(String type, String changedIp) {
        synchronized (ServerIpManager.class) {
            String keyStr = type;
            try {
                if (keyStr.contains("INDEX")) {
                    keyStr = keyStr.replace("INDEX", "");
                    keyStr += "l2";
                } else if (keyStr.contains("OPTION"))
                    keyStr = keyStr.replace("OPTION", "");
                String[] ipData = serverIps.get(keyStr);
                if (keyStr.contains("l2") && ipData != null && ipData.length > 0) {
                    // When the last level-2 address fails, both the plain and tcp level-2 lists
                    // are emptied, so getServerAddress falls back to the plain market. A single
                    // address that does not match is left alone.
                    if (ipData.length == 1) {
                        if (changedIp.contains(ipData[0])) {
                            serverIps.put(keyStr, new String[0]);
                            serverIps.put("tcp" + keyStr, new String[0]);
                            postMarketEvent(keyStr, "httpfail");

                        } else {
                            return;
                        }
                    } else {
                        ipData = removeIpFromList(changedIp, ipData);
                        serverIps.put(keyStr, ipData);
                    }
                } else {
                    // An empty level-2 list, or a plain type, is handled on the plain key; here a
                    // single remaining address is kept and only the event is posted.
                    if (keyStr.contains("l2")) {
                        keyStr = keyStr.replace("l2", "");
                        ipData = serverIps.get(keyStr);
                    }
                    if (ipData != null && ipData.length > 0) {
                        if (ipData.length == 1) {
                            if (changedIp.contains(ipData[0])) {
                                postMarketEvent(keyStr, "httpfail");
                            } else {
                                return;
                            }
                        } else {
                            ipData = removeIpFromList(changedIp, ipData);
                            serverIps.put(keyStr, ipData);
                        }
                    } else {
                        // Having no list at all also reports the market as failed.
                        postMarketEvent(keyStr, "httpfail");
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    private static String[] removeIpFromList(String changedIp, String[] ipData) {
        try {
            if (changedIp.contains(ipData[0])) {
                CopyOnWriteArrayList<String> newIp = new CopyOnWriteArrayList<String>(Arrays.asList(ipData));
                for (String ip : newIp) {
                    try {
                        if (changedIp.contains(ip)) {
                            if (newIp.size() > 1)
                                newIp.remove(ip);
                        }
                    } catch (Exception e) {

                    }
                }
                String[] data = new String[newIp.size()];
                data = newIp.toArray(data);
                return data;
            }
        } catch (Exception serr) {
        }
        return ipData;
    }

    /**
     * Tcp counterpart of changeServerIp for keys such as "tcpsh" or "tcpshl2". Here INDEX is only
     * stripped, and a single level-2 address must equal changedIp exactly, while other matches use
     * containment. Posting the tcp form of a plain market's key lets changeMarketType reload that
     * market's tcp list from stored data.
     */
    public final void changeTcpServerIp(String type, String changedIp) {
        String keyStr = type;
        synchronized (ServerIpManager.class) {
            try {
                if (keyStr.contains("INDEX")) {
                    keyStr = keyStr.replace("INDEX", "");
                } else if (keyStr.contains("OPTION")) {
                    keyStr = keyStr.replace("OPTION", "");
                }
                if (keyStr.contains("l2")) {
                    String[] ips = serverIps.get(keyStr);
                    if (ips != null && ips.length > 0) {
                        if (ips.length == 1) {
                            // When the last level-2 tcp address fails, both its tcp and plain
                            // lists are cleared, which sends getServerAddress back to the plain
                            // market.
                            if (ips[0].equals(changedIp)) {
                                serverIps.put(keyStr, new String[0]);
                                String httpKey = keyStr.replace("tcp", "");
                                serverIps.put(httpKey, new String[0]);
                                postMarketEvent(keyStr, "httpfail");
                            }
                        } else {
                            String[] ips2 = removeIpFromList(changedIp, ips);
                            serverIps.put(keyStr, ips2);
                        }
                    } else {
                        // With no level-2 list, the failure is charged to the plain market's tcp
                        // key, so "tcpshl2" becomes "tcpsh".
                        keyStr = keyStr.replace("l2", "");
                        ips = serverIps.get(keyStr);
                        if (ips != null && ips.length > 0) {
                            if (ips.length == 1) {
                                if (changedIp.contains(ips[0])) {
                                    postMarketEvent(keyStr, "httpfail");
                                } else {
                                    return;
                                }
                            } else {
                                String[] ips2 = removeIpFromList(changedIp, ips);
                                serverIps.put(keyStr, ips2);
                            }
                        } else {
                            postMarketEvent(keyStr, "httpfail");
                        }
                    }

                } else {
                    // For plain tcp keys, an empty list or a matching last address posts
                    // "httpfail" and leaves the list as it is; otherwise the failing address is
                    // removed.
                    String[] ips = serverIps.get(keyStr);
                    if (ips == null || ips.length == 0) {
                        postMarketEvent(keyStr, "httpfail");
                    } else {
                        if (ips.length == 1) {
                            if (changedIp.contains(ips[0])) {
                                postMarketEvent(keyStr, "httpfail");
                            } else {
                                return;
                            }
                        } else {
                            String[] ips2 = removeIpFromList(changedIp, ips);
                            serverIps.put(keyStr, ips2);
                        }
                    }
                }
            } catch (Exception serr) {

            }
        }

    }


}
