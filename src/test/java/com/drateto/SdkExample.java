/*
 * Starts the stub servers and the SDK, then calls each public quote feature in turn and prints
 * what comes back. The features are market config, symbols, batch snapshot, one code's detail, day
 * K-lines, TCP push and the event bus. Each asynchronous answer lands in a SdkTestSupport.Result
 * or an AtomicReference, and until() polls for it while idling Robolectric's main looper so
 * callbacks posted there can run. The order matters: the start fills DeviceInfo's token and the
 * server lists that later requests read, and the K-line call needs the live quote fetched just
 * before it.
 */
package com.drateto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.dazhihui.R;
import com.drateto.event.EventBus;
import com.drateto.event.MessageEvent;
import com.drateto.http.CodeDispatchTask;
import com.drateto.http.NetworkManager;
import com.drateto.http.ServerIpManager;
import com.drateto.http.TcpManager;
import com.drateto.http.WorkerPool;
import com.drateto.quote.market.SymbolTable;
import com.drateto.quote.model.QuotePacket;
import com.drateto.quote.request.BaseRequest;
import com.drateto.quote.request.KLineCallback;
import com.drateto.quote.request.KLineRequest;
import com.drateto.quote.request.PollingStartEvent;
import com.drateto.quote.request.QuoteDetailRequest;
import com.drateto.quote.request.QuoteRequest;
import com.drateto.quote.request.QuoteRequestTask;
import com.drateto.sdk.ConfigStore;
import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.ServiceConfig;
import com.drateto.sdk.response.KLineResult;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.QuoteSdkServer;
import stubserver.StubServers;

/**
 * The quote SDK's example (README): a caller on a plain Application starts the SDK, then makes its
 * public calls against the stub server (market config, symbols, batch snapshot, one code's detail,
 * day K-lines, push subscribe/unsubscribe, events) and prints what comes back. Not part of the
 * normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // The stub servers must be up before the start event so that the start's requests have
        // something to answer them.
        StubServers.start();
        QuoteSdkServer server = QuoteSdkServer.instance();
        Context app = RuntimeEnvironment.getApplication();

        // start: device info, the settings' servers and token, echo, request-log upload
        new PollingStartEvent().send(app.getString(R.string.sdk_app_key), "2", app, new SdkTestSupport.Result());
        // DeviceInfo and ServerIpManager are static, process-wide state, and every later call in
        // this run reads from it.
        System.out.println("start: package " + DeviceInfo.packageName + ", token " + DeviceInfo.authToken
                + ", sh servers " + Arrays.toString(ServerIpManager.getInstance().serverIps.get("sh")));

        // market config and symbols
        ConfigStore.loadConfig("{\"sh\":{\"float\":\"2\",\"unit\":\"100\",\"timezone\":[{\"open\":\"0930\",\"close\":\"1130\"},{\"open\":\"1300\",\"close\":\"1500\"}]}}");
        // The JSON above gives sh 2 decimals, a unit of 100 and two sessions (0930–1130,
        // 1300–1500), which getService hands back as floatDigits, unit and timezones.
        ServiceConfig sh = ConfigStore.getService("sh");
        System.out.println("config sh: " + sh.floatDigits + " decimals, unit " + sh.unit + ", sessions " + Arrays.deepToString(sh.timezones));
        SymbolTable symbols = SymbolTable.getInstance();
        System.out.println("symbols: 600000.sh is " + symbols.typeOf("600000.sh") + " served by " + symbols.hostOf("sh")
                + "; 00700.hk is " + symbols.getFullCode("00700.hk"));

        // batch snapshot over markets
        SdkTestSupport.Result batch = new SdkTestSupport.Result();
        // The task runs on WorkerPool, so the answer arrives on another thread, and await() below
        // blocks until the Result is filled.
        WorkerPool.execute(new QuoteRequestTask(new QuoteRequest(), new String[]{"600000.sh", "000001.sz", "00700.hk"}, null, batch));
        // Result keeps a plain Response, so the cast to QuotePacket depends on QuoteRequestTask
        // answering with one.
        for (QuoteData q : ((QuotePacket) await("snapshot", batch)).quotes) {
            System.out.println("snapshot: " + q.code + " " + q.name + " last " + q.lastPrice + " change " + q.change);
        }

        // one code's detail with its order book
        SdkTestSupport.Result detail = new SdkTestSupport.Result();
        new QuoteDetailRequest().requestDetail("600036.sh", null, null, null, detail);
        QuoteData quote = ((QuotePacket) await("detail", detail)).quotes.get(0);
        // get(0) on buyLevels and sellLevels assumes the stub server sends at least one level on
        // each side of the book.
        System.out.println("detail: " + quote.code + " last " + quote.lastPrice + ", best bid " + quote.buyLevels.get(0)
                + ", best offer " + quote.sellLevels.get(0) + ", linked " + quote.linkedCode + " at " + quote.linkedClose);

        // day K-lines, today's bar from the live quote
        SdkTestSupport.Result live = new SdkTestSupport.Result();
        // A second detail request, this time for 600000.sh, supplies the live quote that
        // KLineCallback turns into today's bar.
        new QuoteDetailRequest().requestDetail("600000.sh", null, null, null, live);
        QuoteData today = ((QuotePacket) await("quote", live)).quotes.get(0);
        SdkTestSupport.Result bars = new SdkTestSupport.Result();
        // The auth header carries the token that the start stored in DeviceInfo, so this call
        // relies on the start having finished.
        new BaseRequest().request("sh", "/dayk/600000.sh", new String[][]{{HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken}},
                new KLineCallback(new KLineRequest(), "dayk ", today, 0, bars, "sh", ""), "v3");
        for (KLineItem bar : ((KLineResult) await("day K-lines", bars)).items) {
            System.out.println("day bar: " + bar.date + " open " + bar.open + " high " + bar.high + " low " + bar.low
                    + " close " + bar.close + " volume " + bar.volume);
        }

        // push: subscribe, a trade on the server, unsubscribe
        final AtomicReference<QuoteData> pushed = new AtomicReference<QuoteData>();
        // pushListener is a static field, so setting it replaces any earlier listener in the
        // process. The AtomicReference lets the push thread hand the quote to the polling loop.
        NetworkManager.pushListener = (item, offers, bids) -> {
            pushed.set(item);
            System.out.println("push: " + item.code + " last " + item.lastPrice + ", best bid " + (bids.isEmpty() ? "-" : bids.get(0)));
        };
        TcpManager push = TcpManager.getInstance();
        // The subscription is sent on TcpManager's own executor, and the first push for the code
        // arrives without any trade.
        push.executor.submit(new CodeDispatchTask(push, new String[]{"600000.sh"}));
        until("the subscription's first push", () -> pushed.get() != null);
        // The trade at 10.56 for 800 is expected to come back as a push whose lastPrice is exactly
        // the string "10.56".
        server.trade("600000.sh", "10.56", 800, true);
        until("the trade's push", () -> "10.56".equals(pushed.get().lastPrice));
        // Calling subscribe with a code that is already subscribed ends its subscription, which
        // the next wait confirms on the server side.
        push.subscribe(new String[]{"600000.sh"});
        until("the unsubscription", () -> !server.subscribedCodes().contains("600000.sh"));
        System.out.println("unsubscribed: the server holds " + server.subscribedCodes());

        // events go to the subscribers of the class they are posted for
        EventBus.getDefault().register(new Listener());
        // The post names Listener.class, so only subscribers registered for that class receive the
        // event.
        EventBus.getDefault().post(new MessageEvent("quote SDK example done"), Listener.class);
    }

    /** An event subscriber. */
    public static class Listener {
        /**
         * This is the handler that the event bus calls for a MessageEvent posted to Listener
         * subscribers.
         */
        public void onEvent(MessageEvent event) {
            System.out.println("event: " + event.message);
        }
    }

    /**
     * If the error slot is filled, the "code message" text the Result stored becomes an
     * AssertionError. Otherwise the response is returned for the caller to cast.
     */
    private static Object await(String what, SdkTestSupport.Result result) throws Exception {
        until(what, result::done);
        if (result.error.get() != null) {
            throw new AssertionError(what + ": " + result.error.get());
        }
        return result.response.get();
    }

    /**
     * The condition is checked before each idle, so an answer that is already present returns at
     * once. Each pass idles the main looper and sleeps 20 ms, and after 10 s it throws an
     * AssertionError naming what it waited for.
     */
    private static void until(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
