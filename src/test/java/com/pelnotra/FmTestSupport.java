package com.pelnotra;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.HomeFragmentTest;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.ui.FMMain;
import com.pelnotra.ui.FinanceMain;

import com.pelnotra.ui.music.AudioPlayer;
import com.pelnotra.ui.music.AudioService;
import com.pelnotra.ui.music.FMAudioManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServers;

/** What the FM tests share: the stub server, a fresh player, the system's part in binding AudioService. */
final class FmTestSupport {
    private FmTestSupport() {
    }

    /** Starts the stub servers and forgets the player of an earlier test (its Application is gone). */
    static void setUp() throws Exception {
        StubServers.start();
        Field f = FMAudioManager.class.getDeclaredField("audioManager");
        f.setAccessible(true);
        f.set(null, null);
        AudioPlayer.mService = null;
        // Robolectric's MediaPlayer decodes nothing: every source plays as a 10 min clip, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The radio as a user opens it: the home page's 财经电台 tile (function 20020) starts FMMain. */
    static FMMain openRadio(MainScreen home) throws Exception {
        View page = home.getMainContainer().getCurrentPage().baseFragment.getView();
        idleUntil(() -> HomeFragmentTest.find(page, "财经电台") != null);
        HomeFragmentTest.find(page, "财经电台").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FMMain.class, intent).setup().get();
    }

    /** A program's page as a user opens it: its row's more button on the radio's list. */
    static FinanceMain openProgram(FMMain main, int row) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.fmList);
        idleUntil(() -> list.getAdapter().getCount() == 3); // two programs + footer
        list.getAdapter().getView(row, null, list).findViewById(R.id.more_ll).performClick();
        return Robolectric.buildActivity(FinanceMain.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Creates AudioService and has bindService hand out its binder, as Android would. */
    static ServiceController<AudioService> startAudioService() {
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), controller.get().onBind(new Intent(app, AudioService.class)));
        return controller;
    }

    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (the stub server answers on other threads). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Clicks the first view under root showing text. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
