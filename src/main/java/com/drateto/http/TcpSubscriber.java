package com.drateto.http;

import android.text.TextUtils;

import com.drateto.sdk.parser.QuoteFields;
import com.drateto.quote.model.QuotePacket;
import com.drateto.sdk.response.Response;
import com.drateto.util.Compress;
import com.push.tcp.client.ActionCallback;
import com.push.tcp.client.MessageCallback;
import com.push.tcp.client.TcpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcpSubscriber {

    private static final String TAG = TcpSubscriber.class.getSimpleName();
    boolean busy;
    public String type;

    public static interface SubscriberListener {
        public void onData(String code, ConcurrentHashMap<String, String> data);

        public void onConnected();

        void onSubscribeResult(QuotePacket qp);

        void onError(String cause);
    }
    SubscriberListener listener;

    protected CopyOnWriteArrayList<String> wantedCodes = new CopyOnWriteArrayList();

    protected CopyOnWriteArrayList<String> subscribedCodes = new CopyOnWriteArrayList();

    private TcpClient client;

    protected String address = null;
    private String account = null;
    MessageCallback callback;
    String callbackId = "";
    ConcurrentMap<String, ConcurrentHashMap<String, String>> quoteMap = new ConcurrentHashMap();

    public TcpSubscriber(String address, String account) {
        this.address = address;
        this.account = account;

        initTcpConnect();
    }

    public static void noop(){
    }

    public final String getAddress() {
        return address;
    }

    private void initTcpConnect() {
        try {
            client = new TcpClient(address, account);
            new StringBuilder().append("Ds2:initTcpConnect: [tcptpppp]=type= ").append(type).append(address);
            subscribedCodes.clear();
            callback = new MessageCallback() {
                @Override
                public final void messageArrived(String code, byte[] data) {
                    try {
                        if (data != null) {
                            StatsRecorder recorder = StatsRecorder.getInstance();
                            String size = "" + data.length;
                            // records the received byte count
                            if (recorder.context != null) {
                                synchronized (TcpManager.class) {
                                    recorder.traffic = StatsRecorder.accumulate(recorder.traffic, size);
                                }
                            }
                        }
                        if (!(this.toString().equals(TcpSubscriber.this.callbackId)) || code == null || code.length() == 0) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                    try {
                        new StringBuilder().append("Ds2 aaaatcp11111= :").append(type).append(" ").append(address).append(" ").append(code).append(" ").append(wantedCodes.toString()).append(" sss ").append(subscribedCodes);
                    } catch (Exception e) {
                    }
                    ConcurrentHashMap<String, String> hash;
                    //如果不在订阅队列里了，table要移除
                    try {
                        if (!wantedCodes.contains(code)) {
                            subscribedCodes.remove(code);
                            return;
                        }
                        String data1;
                        byte[] decompressed;
                        if (data != null && (decompressed = Compress.getDecompressByByteArray(data)) != null) {
                            data1 = new String(decompressed);
                        } else {
                            data1 = "";
                        }
                        try {
                            new StringBuilder().append("Ds2 aaaatcp= :").append(address).append(" ").append(code);
                        } catch (Exception e) {
                        }
                        hash = quoteMap.get(code);
                        if (hash == null) {
                            return;
                        }
                        parseFields(data1, hash);
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        if (listener != null) {
                            listener.onData(code, hash);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public final void connectionLost(String cause) {
                    String tag = TAG;
                    new StringBuilder().append("Ds2:connectionLost: [cause]= ").append(type).append(" ").append(address);
                    subscribedCodes.clear();
                    if (listener != null) {
                        listener.onError(cause);
                    }
                }
            };
            this.callbackId = callback.toString();
            if (this.client != null) {
                this.client.setCallback(callback);
            }
        } catch (Exception e) {
        }
    }

    protected final void reconnect() {
        if (client != null) {
            client.setCallback(null);
            client = null;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        initTcpConnect();
    }

    public final int connect() {
        if (account == null || account.length() == 0) {
            return -1;
        }
        if (address == null || address.length() == 0) {
            return -1;
        }
        if (isConnected()) {// no need to reconnect
            return 0;
        }
        busy = true;
        try {
            TcpClient client1 = client;
            ActionCallback callback = new ActionCallback() {
                @Override
                public final void onSuccess(String input) {
                    if(listener != null){
                        try {
                            listener.onConnected();
                        }catch (Exception e){
                        }
                    }
                    busy = false;
                }

                @Override
                public final void onFailure(Throwable cause, String input) {
                    if(listener != null){
                        listener.onError(input);
                    }

                    busy = false;
                }
            };
            try {
                client1.connection.connect(client1.options);
                callback.onSuccess(client1.serverUri);
            } catch (Exception ex) {
                callback.onFailure(ex, client1.serverUri);
            }

        } catch (Exception e) {
            busy = false;
        }

        while (busy) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }
        return isConnected() ? 0 : -1;
    }

    public final void disconnect() {
        if (client != null && isConnected()) {
            busy = true;
            subscribedCodes.clear();
            TcpClient client1 = client;
            ActionCallback callback = new ActionCallback() {
                @Override
                public final void onSuccess(String input1) {
                    new StringBuilder().append("Ds2 disconnect onSuccess! ").append(type).append(" ").append(address);
                    noop();

                    if(listener != null){

                    }

                    busy = false;
                }

                @Override
                public final void onFailure(Throwable cause, String input1) {
                    try {
                        new StringBuilder().append("Ds2 disconnect onFailure! ").append(cause.toString()).append(" ").append(type).append(" ").append(address);
                        noop();
                    } catch (Exception ex) {
                    }
                    busy = false;


                }
            };
            try {
                client1.connection.disconnect();
                callback.onSuccess(client1.serverUri);
            } catch (Exception ex) {
                callback.onFailure(ex, client1.serverUri);
            }

            while (busy) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
            }
        }
    }

    public final int subscribe() {

        try {

            CopyOnWriteArrayList<String> allCodes = (CopyOnWriteArrayList<String>) wantedCodes.clone();

            if (allCodes.isEmpty()) {
                return 0;
            }

            if (subscribedCodes.containsAll(allCodes)){
                return 0;
            }

            busy = true;

            allCodes.removeAll(subscribedCodes);
            List<String> keys = new ArrayList();
            for (String code : allCodes) {
                if (!quoteMap.containsKey(code)) {
                    keys.add(code);
                }
            }
            final String[] codes = allCodes.toArray(new String[]{});
            try {
                new StringBuilder().append("Ds2:subscribeeeeee: [codes]=66666666666 ").append(type).append(" ").append(subscribedCodes).append(" ").append(codes);
            } catch (Exception ex) {
            }
            if (keys.isEmpty()) {
                sendSubscribe(codes);

            } else {

                TcpSubscriber2 tcpSubscriber2 = new TcpSubscriber2();
                TcpSubscriber2.Listener requestListener = new TcpSubscriber2.Listener() {
                    @Override
                    public final void onMessage(String responseText) {
                        if (responseText == null) {
                            return;
                        }
                        String[] allStockInfo = TcpSubscriber.splitCodes(responseText);
                        if (allStockInfo == null || allStockInfo.length == 0) {
                            return;
                        }

                        for (String oneQuote : allStockInfo) {
                            ConcurrentHashMap<String, String> hash = TcpSubscriber.parseQuote(oneQuote);
                            if (hash == null || hash.size() == 0) {
                                continue;
                            }
                            String code = hash.get("1");
                            try {
                                new StringBuilder().append("tcpsubscribe===>>> allStockInfo.length ").append(allStockInfo.length).append(",").append(oneQuote).append(",").append(oneQuote.length()).append(",").append(code);
                                noop();
                            } catch (Exception ex) {
                            }
                            if (TextUtils.isEmpty(code)) {
                                continue;
                            }
                            quoteMap.put(code, hash);
                        }
                    }

                    @Override
                    public final void onSuccess(Response response){

                        try {
                            QuotePacket qp = (QuotePacket) response;
                            if (listener != null) {
                                listener.onSubscribeResult(qp);
                            }
                        } catch (Exception ex) {
                        }
                        sendSubscribe(codes);
                    }

                    @Override
                    public final void onError(int errorCode, String msg){

                        String locs = TAG;
                        try {
                            TcpManager.getInstance().scheduleResubscribe();
                        } catch (Exception ex) {
                        }
                        busy = false;
                    }
                };
                tcpSubscriber2.request((String[]) keys.toArray(new String[]{}), requestListener);
            }

        } catch (Exception ex) {
            busy = false;
        }
        while (busy) {
            try {
                new StringBuilder().append("Ds2:subscribe: [codes1dddddtcp]订阅队列等待= ").append(type).append(" ").append(busy);
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }

        return 0;
    }

    private void sendSubscribe(String[] codes){
        try {

            if (client == null || !isConnected() || codes == null || codes.length <= 0) {
                busy = false;
                return;
            }
            TcpClient client1 = client;
            ActionCallback callback = new ActionCallback() {
                @Override
                public final void onSuccess(String responseText) {
                    try {
                        List<String> currentCodes = Arrays.asList(codes);
                        subscribedCodes.addAllAbsent(currentCodes);
                    } catch (Exception ex2) {
                    }

                    try {
                        String locs = TAG;
                        new StringBuilder().append("Ds2:onSuccesssubscribetcp: [66666]=").append(type).append(" ").append(Arrays.asList(codes)).append(" ").append(responseText).append(" ").append(wantedCodes).append(" sss ").append(subscribedCodes);
                    } catch (Exception ex) {
                    }
                    busy = false;
                }

                @Override
                public final void onFailure(Throwable cause, String responseText) {
                    try {
                        TcpManager.getInstance().scheduleResubscribe();
                    } catch (Exception ex) {
                    }
                    busy = false;
                }

            };
            if (codes != null && codes.length != 0) {
                try {
                    int[] requestTypes = new int[codes.length];
                    for (int i = 0; i < requestTypes.length; i++) {
                        requestTypes[i] = 0;
                    }
                    client1.connection.subscribe(codes, requestTypes);
                    callback.onSuccess(client1.serverUri);
                } catch (Exception e) {
                    callback.onFailure(e, client1.serverUri);
                }
            } else {
                callback.onFailure(new Throwable("empty subscribe array"), client1.serverUri);
            }

            client.setCallback(this.callback);

        } catch (Exception ex) {
            busy = false;
        }
    }

    public final void unsubscribe(String[] strings) {
        if (strings == null || strings.length == 0) {
            return;
        }
        if (client == null) {
            return;
        }

        List<String> subscribeArray = Arrays.asList(strings);
        subscribedCodes.removeAll(subscribeArray);


        try {
            new StringBuilder().append("Ds2:unsubscribe: [unsubscribesubscribeArray11111]======  ").append(type).append(" ").append(address).append(" ").append(subscribeArray);
        } catch (Exception ex2) {
        }

        busy = true;

        try {
            for (String code : strings) {
                if(code == null){
                    continue;
                }
                if (quoteMap == null) {
                    continue;
                }
                if (quoteMap.get(code) == null) {
                    continue;
                }
                if (quoteMap.containsKey(code)){
                    quoteMap.remove(code);
                }
            }
            TcpClient client1 = client;
            ActionCallback callback = new ActionCallback() {
                @Override
                public final void onSuccess(String responseText) {
                    busy = false;
                }

                @Override
                public final void onFailure(Throwable cause, String responseText) {
                    busy = false;
                }


            };
            try {
                client1.connection.unsubscribe(strings);
                callback.onSuccess(client1.serverUri);
            } catch (Exception e) {
                callback.onFailure(e, client1.serverUri);
            }
        } catch (Exception ex) {
            busy = false;
        }
        while (busy) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }
    }

    public final boolean isConnected() {
        try {
            if (client == null) {
                return false;
            }
            if (TextUtils.isEmpty(address)) {
                return false;
            }
            return client.isConnected() && address.equals(client.serverUri);
        } catch (Exception ex) {
            return false;
        }
    }

    public static String[] splitCodes(String text) {
        String[] parts = null;
        try {
            parts = text.split("\u0003");
            if ((parts != null) && (parts.length == 0)) {
                parts = null;
            }
            return parts;
        } catch (Exception e) {
        }
        return parts;
    }

    public static ConcurrentHashMap<String, String> parseQuote(String text) {
        ConcurrentHashMap<String, String> ret = null;
        String[] parts = null;
        try {
            parts = text.split("\u0002");
            if (parts == null) {
                return ret;
            }
            if (parts.length == 0) {
                return ret;
            }
            ret = new ConcurrentHashMap();
            try {
                for (int i = 0; i < parts.length; i++) {
                    if (i < QuoteFields.KEYS.length) {
                        ret.put(QuoteFields.KEYS[i], parts[i]);
                    }
                }
                return ret;
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static void parseFields(String text, ConcurrentHashMap<String, String> fields) {
        String[] parts = text.split("\u0002");
        for (int i = 0; i < parts.length; i++) {
            String str = parts[i];
            if (str.indexOf("=") > 0) {
                String[] fieldSet = str.split("=", 2);
                if ((fieldSet != null) && (fieldSet[0] != null) && (fieldSet.length >= 2) && (fieldSet[1] != null)) {
                    fields.put(fieldSet[0], fieldSet[1]);
                }
            }
        }
    }
}
