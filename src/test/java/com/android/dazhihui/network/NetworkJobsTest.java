/*
 * Drives the app's network layer end to end against the stub servers, with each test starting from
 * the Application's own connection start. @Before starts the servers, lets replies flow again and
 * lets the main looper run what the Application queued. Listener records whichever callback a
 * request gets, and tests poll it through two helpers: await moves the looper clock in step with
 * real time, while skip moves it a second per step so long timeouts pass quickly. NAME_ASCENDING
 * runs the numbered tests in their number order, both s2 tests before s3, and timeoutThenReconnect
 * last.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.LoginTokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.PostRequest;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.SessionRequest;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.MobileLoginTest;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.ui.screen.stock.HomeFragmentTest;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.MarketServer;
import stubserver.QuoteHandlers;
import stubserver.StubServers;

/** The market site race, the secondary site and market-account login, HTTP fetches, push notifications and the timeout/reconnect path (the trade server lookup: MobileLoginTest), from the Application's start against the stub servers. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkJobsTest {
    private MarketServer server;
    private NetworkManager network;

    /** Keeps what a request got. */
    static final class Listener implements ResponseListener {
        /**
         * Each field keeps its default until its callback runs, so a test polls for a non-null
         * response, timedOut true or a non-null failure.
         */
        Response response;
        boolean timedOut;
        Exception failure;

        public void handleResponse(Request request, Response r) {
            response = r;
        }

        public void handleTimeout(Request request) {
            timedOut = true;
        }

        public void netException(Request request, Exception e) {
            failure = e;
        }
    }

    private int mirrorPings;

    @Before
    public void start() throws IOException {
        StubServers.start();
        server = MarketServer.instance();
        // Clears any stall an earlier test left behind, so the server answers again.
        server.holding = false;
        // The mirror's count of accepted connections before this test, so s2MainSite can tell a
        // new ping from earlier ones.
        mirrorPings = server.accepted.get(18003).get();
        // DzhApplication set the context and the online state, which starts the race (message 4).
        network = NetworkManager.getInstance();
        // Idling runs the queued race message, so connection attempts are under way when the test
        // body starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(network.context);
        assertTrue(network.online);
    }

    /**
     * Runs the main looper until done. Its clock moves on only as much real time as has passed, so the
     * app's request timeouts stay as long as they are against the stub servers (a test skips time itself).
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long last = System.nanoTime();
        // The deadline is twenty seconds of real time (2e10 ns) from the first check.
        long end = last + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            long now = System.nanoTime();
            if (now > end) {
                fail("timed out waiting for " + what);
            }
            // Each step moves the clock by exactly the real time since the last step, about 20 ms
            // plus the check's own cost, so a timeout never fires sooner than it would on a
            // device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            // The sleep gives other threads, such as the stub servers', time to send data between
            // steps.
            Thread.sleep(20);
        }
    }

    private static BatchRequest quoteRequest(Listener listener, String... codes) {
        RequestPacket2 packet = new RequestPacket2(2955);
        // firstStock expects this 107 back as the reply's first int.
        packet.writeInt(107);
        packet.writeInt(0x00008081);
        packet.setCodes(Arrays.asList(codes));
        BatchRequest request = new BatchRequest(packet);
        request.setListener(listener);
        return request;
    }

    private static SelfStock firstStock(Response response) {
        PacketReader reader = new PacketReader(((ResponsePacket) response).body.data);
        assertEquals(107, reader.readInt());
        // Two ints that no test checks are skipped before the stock count.
        reader.readInt();
        reader.readInt();
        // The reply must hold exactly one stock, and only that one is decoded.
        assertEquals(1, reader.readInt());
        SelfStock stock = new SelfStock();
        stock.decode(reader);
        return stock;
    }

    @Test
    public void s2MainSiteRaceHeartbeatAndQuote() throws Exception {
        // Waits until a quote server is connected; which one won is checked after the mirror's
        // ping.
        await("the main channel", network::isMainConnected);
        // both quote servers were tried (the stub may count the mirror's connect late); the faster one was kept
        await("the mirror's ping", () -> server.accepted.get(18003).get() > mirrorPings);
        // currentPort names the site that won the race, here the main site over the mirror.
        assertEquals(18001, Dazhihui.getInstance().currentPort);
        int beats = server.heartbeats.get();
        // Sixty-one seconds of looper time bring a heartbeat due; await then gives it time to
        // reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await("a heartbeat", () -> server.heartbeats.get() > beats);

        Listener listener = new Listener();
        // SZ999999 is asked for first, but firstStock requires a count of one and the name checked
        // is SH600000's, so the reply carries only SH600000's row.
        network.sendRequest(quoteRequest(listener, "SZ999999", "SH600000"));
        await("the quote", () -> listener.response != null);
        SelfStock stock = firstStock(listener.response);
        assertEquals("浦发银行", stock.getName());
        assertEquals(1050, stock.getLatestPrice());
        // The year is checked after the quote exchange, so AppState must have it by then.
        assertTrue(AppState.getInstance().year > 2000);
    }

    /** Runs start (a start or a phone registration) and waits for the market login's token (2972: key 125, login 130, token 151). */
    public static <T> T awaitMarketLogin(Supplier<T> start) throws InterruptedException {
        String[] token = new String[1];
        // The listener is registered before start runs, so a token that arrives while start is
        // still running is not missed.
        LoginTokenManager.LoginTokenListener tokens = t -> token[0] = t;
        LoginTokenManager.addListener(tokens);
        try {
            T started = start.get();
            await("the login's token", () -> token[0] != null);
            // The token itself is the failure message, so a wrong token shows in the report.
            assertTrue(token[0], token[0].startsWith("tk"));
            return started;
        } finally {
            // Removing the listener in finally, even on failure, keeps a later login from writing
            // into this test's array.
            LoginTokenManager.removeListener(tokens);
        }
    }

    /**
     * Restarts the app (Application, then start) with a phone that an earlier run registered, kept only in the app's
     * database, and waits for its market login: the secondary site connects through the dispatch server's 1000 reply,
     * and its connect logs the phone in.
     */
    public static <T> T startWithMarketLogin(Supplier<T> start) throws Exception {
        TradeStub.start(); // the phone's communication password as kept in stubs/data
        MobileLoginTest.freshInstall();
        AppConfig.mobileLoginData = new String[] {TradeStub.PHONE, TradeStub.PHONE_PASSWORD};
        AppConfig.getInstance().save(43);
        MobileLoginTest.freshInstall();
        // onCreate runs the Application's start again by hand, as a process restart would;
        // awaitMarketLogin then runs start after it.
        DzhApplication.getInstance().onCreate();
        T started = awaitMarketLogin(start);
        // The login travels over the secondary channel, so that channel must be up once the token
        // has arrived.
        assertTrue(NetworkManager.getInstance().isSubConnected());
        return started;
    }

    private static MainScreen startLoggedIn() throws Exception {
        return startWithMarketLogin(() -> Robolectric.buildActivity(MainScreen.class).setup().get());
    }

    @Test
    public void s3SecondarySiteAndMarketLogin() throws Exception {
        MainScreen main = startLoggedIn();
        // sessionId is expected to hold 18001, the same number as the main site's port.
        assertEquals(18001, Dazhihui.getInstance().sessionId);
        UserManager user = UserManager.getInstance();
        assertTrue(user.isLogin());
        // The user name comes from the login; the statistics report below must begin with this
        // same name followed by the phone.
        assertEquals("\u5f20\u4e09", user.getUserName());
        await("the server time", () -> network.serverTime > 0);

        ArrayList<View> tabs = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(tabs, "\u8d44\u8baf", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(tabs.size() - 1).performClick(); // the news tab counts the visit
        shadowOf(Looper.getMainLooper()).idle();
        // The count of reports already received, so the wait below looks only for a new one and
        // reads it at that index.
        int reports = server.statistics.size();
        // the five-minute statistics timer (message 0), which Robolectric's looper reset between tests drops
        Field timer = UserManager.class.getDeclaredField("mHandler");
        // mHandler is private, so reflection opens it; sending message 0 does at once what the
        // timer would do later.
        timer.setAccessible(true);
        ((Handler) timer.get(user)).sendEmptyMessage(0);
        await("the statistics", () -> server.statistics.size() > reports);
        String report = server.statistics.get(reports);
        // The report is separated by '|', starting with the user name and then the phone.
        assertTrue(report, report.startsWith("\u5f20\u4e09|" + TradeStub.PHONE + "|"));

        // the server drops its connections: the secondary channel reopens to the same site and logs in again
        awaitMarketLogin(() -> {
            // The drop runs inside awaitMarketLogin, so the token listener is in place before the
            // new login can send a token.
            server.dropConnections();
            return null;
        });
        assertTrue(network.isSubConnected());
    }

    @Test
    public void s5HttpGetPostAndSession() throws Exception {
        // The function server address from the app's resources is the base of every HTTP path
        // below.
        String base = DzhApplication.getInstance().getString(com.android.dazhihui.R.string.function_server_url);
        Listener get = new Listener();
        SimpleRequest getRequest = new SimpleRequest();
        getRequest.payload = base + "fm/programs.json";
        getRequest.setListener(get);
        network.sendRequest(getRequest);

        Listener post = new Listener();
        PostRequest postRequest = new PostRequest();
        postRequest.payload = base + "echo";
        postRequest.entity = new StringEntity("code=600000", "UTF-8");
        postRequest.setListener(post);
        network.sendRequest(postRequest);
        // The GET and the POST are both sent before waiting, so they are in flight at the same
        // time.
        await("the replies", () -> get.response != null && post.response != null);
        // The programme list carries the "rs" key that FmVo maps.
        assertTrue(new String(((ByteResponse) get.response).data, "UTF-8").contains("\"rs\""));
        JSONObject echo = new JSONObject(new String(((ByteResponse) post.response).data, "UTF-8"));
        assertEquals("POST", echo.getString("method"));
        // The echo page answers with JSON naming the method and the body it received.
        assertEquals("code=600000", echo.getString("body"));

        Listener missing = new Listener(); // a POST answered with an error status fails; its body is no reply
        PostRequest lost = new PostRequest();
        lost.payload = base + "no-such-page";
        lost.entity = new StringEntity("code=600000", "UTF-8");
        lost.setListener(missing);
        network.sendRequest(lost);
        // Waits for either outcome, so a wrong success also ends the wait and then fails the
        // assert below instead of timing out.
        await("the refusal", () -> missing.failure != null || missing.response != null);
        assertNull(missing.response);

        // Two session requests in a row; only the second's echo is kept, and the cookie it reports
        // receiving must equal the one SessionRequest holds.
        for (int i = 0; i < 2; i++) {
            Listener session = new Listener();
            SessionRequest request = new SessionRequest();
            request.payload = base + "echo?n=" + i;
            request.setListener(session);
            network.sendRequest(request);
            await("the session reply", () -> session.response != null);
            echo = new JSONObject(new String(((ByteResponse) session.response).data, "UTF-8"));
        }
        assertEquals(SessionRequest.getCookie(), echo.getString("cookie"));
    }

    @Test
    public void s7RegisteredPhoneLogsInAndPushOpensNotificationActivity() throws Exception {
        TradeStub.start();
        MobileLoginTest.freshInstall();
        // A plain start with no saved phone, unlike startWithMarketLogin.
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        await("the secondary site", network::isSubConnected);
        long connected = System.nanoTime();
        // Three seconds of real time, with the looper following, let the secondary site's login
        // try run before the phone login screen opens.
        await("its login try, with no phone yet", () -> System.nanoTime() - connected > 3_000_000_000L);
        MobileLogin phone = MobileLoginTest.openPhoneLogin(main);
        // Registering goes through awaitMarketLogin, so the new phone's login token is awaited
        // before the push.
        awaitMarketLogin(() -> MobileLoginTest.register(phone, TradeStub.PHONE, TradeStub.PHONE_PASSWORD));
        assertEquals(1, server.push(2, "新快讯", "http://127.0.0.1:18080/notice.html"));
        NotificationManager manager = (NotificationManager) DzhApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // 12 is the id of the notification posted for this push; the same id is checked gone after
        // the tap.
        await("the notification", () -> shadowOf(manager).getNotification(12) != null);
        Notification notification = shadowOf(manager).getNotification(12);
        // The saved intent of the notification's pending intent is what a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // NotificationActivity hands the pushed address on to the browser in the nexturl extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/notice.html", opened.getStringExtra("nexturl"));
        // Opening the activity removes the notification.
        assertNull(shadowOf(manager).getNotification(12));
    }

    /** Runs the main looper a second a step (its clock ahead of real time, for long timeouts) until done. */
    static void skip(String what, BooleanSupplier done) throws InterruptedException {
        for (int s = 0; !done.getAsBoolean(); s++) {
            // At most 600 one-second steps, ten minutes of looper time.
            if (s > 600) {
                fail("timed out waiting for " + what);
            }
            // Unlike await, each step moves the clock a full second whatever real time has passed,
            // so request timeouts fall due quickly, while the sleep still gives other threads time
            // to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    /** From the start: a market site that stops answering times out, is reconnected, then raced again. */
    @Test
    public void s2StalledSiteTimesOutReconnectsThenRaces() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Opening this tab starts the polling of its index strip that the stall below relies on.
        HomeFragmentTest.find(screen.getWindow().getDecorView(), "自选").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = screen.getMainContainer().getCurrentPage().baseFragment.getView();
        // 3050.12 is the stub's last price for SH000001, the value the finally puts back.
        await("the index strip", () -> HomeFragmentTest.texts(page).contains("3050.12"));
        await("the secondary site", network::isSubConnected); // it connects to the same server
        // The accepted counts before the stall, so new connections to each site can be told apart.
        int site = server.accepted.get(18001).get();
        int mirror = server.accepted.get(18003).get();
        // From here the server withholds its replies, so each poll times out.
        server.holding = true;
        try {
            // the tab polls its index strip; five timeouts reconnect to the same site (message 6)
            skip("the reconnect", () -> server.accepted.get(18001).get() > site);
            // The reconnect stays on the same site, so the mirror has no new connection yet.
            assertEquals(mirror, server.accepted.get(18003).get());
            // five more race the quote servers again (message 5)
            skip("the new race", () -> server.accepted.get(18003).get() > mirror);
            // A new last price shows that the index displayed after the race came from a fresh
            // reply and not from the old one.
            QuoteHandlers.instance().setLast("SH000001", "3100.00");
            server.holding = false;
            skip("the index after the race", () -> HomeFragmentTest.texts(page).contains("3100.00"));
        } finally {
            server.holding = false;
            // Puts the price back, so later code that expects 3050.12 still finds it.
            QuoteHandlers.instance().setLast("SH000001", "3050.12");
        }
    }

    @Test
    public void timeoutThenReconnect() throws Exception {
        await("the main channel", network::isMainConnected);
        server.holding = true;
        Listener stalled = new Listener();
        network.sendRequest(quoteRequest(stalled, "SH600036"));
        // Moves the clock by the whole socket timeout at once; await then runs the timeout
        // callback that has fallen due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkManager.getSocketTimeout()));
        await("the timeout", () -> stalled.timedOut);
        server.holding = false;

        // a lost connection is opened again to the same site (message 6)
        int site = server.accepted.get(18001).get();
        server.dropConnections();
        // Waits for both the new connection and the manager's own connected state, since the count
        // can rise before the channel is ready for requests.
        await("the reconnect", () -> server.accepted.get(18001).get() > site && network.isMainConnected());
        Listener again = new Listener();
        network.sendRequest(quoteRequest(again, "SH600036"));
        await("the answer after the reconnect", () -> again.response != null);
        // 3560 is the price the reply gives SH600036, so the answer shows the reopened channel
        // carries requests again.
        assertEquals(3560, firstStock(again.response).getLatestPrice());
        assertTrue(network.isMainConnected());
    }
}
