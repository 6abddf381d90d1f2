/*
 * Checks the app update flow under Robolectric against stub HTTP servers. It covers the start's
 * check with its update dialog, download and install offer, a background download through
 * DownloadService after a switch to wifi, the refusal of a too-small package, and the version
 * comparison. The @Before method clears the AppUpdater singleton, the download folder and the
 * app's version fields, so no test sees a result or package left by another. installIntent and
 * runDownload take intents from Robolectric's recorded queues to find the install offer and the
 * service start.
 */
package com.android.dazhihui.ui.screen;

import static com.android.dazhihui.ui.screen.NewsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.AppUpdater;
import com.android.dazhihui.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.HttpStubServer;
import stubserver.StubServers;

/** The start asks the update server, offers the new version, downloads it and offers the install; on wifi the
 *  package is fetched in the background (DownloadService); a too-small package is refused. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Before
    public void start() throws Exception {
        StubServers.start();
        // Dropping the singleton makes getInstance build a fresh updater, so no earlier
        // downloadTask is reused.
        AppUpdater.instance = null;
        // A package left from an earlier test would change what the dialog offers, as the wifi
        // test's second check shows.
        for (File f : new File(StorageUtil.getDownloadPath()).listFiles()) {
            f.delete();
        }
        // Nulling both fields means the version asserted in a test must come from this test's
        // server reply.
        Dazhihui.Holder.getInstance().latestVersion = null;
        Dazhihui.Holder.getInstance().downloadUrl = null;
    }

    private static UpdateDialog dialog(Activity activity) {
        // The update dialog is looked up under the empty tag.
        return (UpdateDialog) activity.getFragmentManager().findFragmentByTag("");
    }

    private static Intent installIntent() {
        Intent intent;
        // Each call takes one recorded intent, so intents that are not ACTION_VIEW are used up and
        // dropped; null means the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void startOffersUpdateDownloadsAndInstalls() throws Exception {
        final MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Waits for the button too, since the dialog fragment can exist before its views are
        // built.
        await("the update dialog", () -> dialog(main) != null && dialog(main).updateButton != null);
        assertEquals("99.0.0", Dazhihui.Holder.getInstance().getLatestVersion());
        assertEquals("立即升级", dialog(main).updateButton.getText().toString());
        dialog(main).updateButton.performClick();
        final Intent[] install = new Intent[1];
        await("the install offer", () -> (install[0] = installIntent()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // 6291456 bytes is 6 × 1024 × 1024, the full stub package, so the install points at a
        // complete download.
        assertEquals(6291456, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void tooSmallPackageIsRefused() throws Exception {
        Dazhihui app = Dazhihui.Holder.getInstance();
        // Presets the version and a package URL that points at the stub's broken package.
        app.latestVersion = "99.0.0";
        app.downloadUrl = "http://127.0.0.1:18080/update/pkg/dzh_broken.apk";
        final Activity main = Robolectric.buildActivity(SystemSetingScreen.class).setup().get();
        final AppUpdater updater = AppUpdater.getInstance();
        updater.checkAndUpdate(false, true, null);
        await("the update dialog", () -> dialog(main) != null && dialog(main).updateButton != null);
        dialog(main).updateButton.performClick();
        final File file = new File(StorageUtil.getDownloadPath(), "dzh_broken.apk");
        // Waiting first for the download to begin keeps the next wait from passing before any
        // download has run.
        await("the download", () -> file.exists() || updater.downloadTask.isRunning());
        // Passes once the task has stopped and the downloaded file is gone.
        await("the refusal", () -> !updater.downloadTask.isRunning() && !file.exists());
        assertNull(installIntent());
    }

    /** Runs the DownloadService start that the app asked for, as Android would, until it stops. */
    private static void runDownload() throws Exception {
        // Takes started-service intents until one names DownloadService; assertNotNull fails if
        // the queue runs out first.
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("DownloadService started", start);
        } while (!DownloadService.class.getName().equals(start.getComponent().getClassName()));
        // Starts the service with flags 0 and start id 1, as Android would deliver the recorded
        // start.
        final ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The service stops itself when its work ends, so this returns after the download has
        // finished or failed.
        await("the download service", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void wifiBackDownloadsInTheBackgroundThenOffersInstall() throws Exception {
        Dazhihui app = Dazhihui.Holder.getInstance();
        HttpStubServer http = StubServers.start().http;
        http.holding = true; // the update server answers after the start's update check: no update tip
        final MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        try {
            // Lets the start's update check run while the server holds its answer; finally
            // releases the hold even if idling throws.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        } finally {
            http.holding = false;
        }
        // The version arrives only after the hold is released, too late for the start to show a
        // dialog.
        await("the version", () -> "99.0.0".equals(app.getLatestVersion()));
        assertNull(dialog(main));
        // the phone moves from mobile data to wifi: the system's networks change and it tells the app
        ConnectivityManager system = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(system).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(system).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until NetworkManager has handled the broadcast and records wifi as the network
        // type.
        await("the network type", () -> NetworkManager.getInstance().networkType == ConnectivityManager.TYPE_WIFI);
        // Advances the main looper 15 seconds so delayed work posted after the change runs before
        // runDownload looks for the service start.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        runDownload();
        // The package is saved under a name built from the version, here 99.0.0, at full size.
        assertEquals(6291456, new File(StorageUtil.getDownloadPath(), "dzh_99.0.0.apk").length());
        assertNull(installIntent()); // in the background: the installer waits for the user
        AppUpdater.getInstance().checkAndUpdate(false, true, null);
        // With the package already downloaded, the new check offers the install rather than a
        // download.
        await("the install offer", () -> dialog(main) != null && dialog(main).updateButton != null);
        assertEquals("现在安装", dialog(main).updateButton.getText().toString());
    }

    @Test
    public void downloadedPackageTooSmallIsDeleted() throws Exception {
        // startDownload returns true when it asks for the service start, which runDownload then
        // finds and runs.
        assertTrue(DownloadService.startDownload(RuntimeEnvironment.getApplication(), "http://127.0.0.1:18080/update/pkg/dzh_broken.apk", false, true));
        runDownload();
        // After the service stops, the too-small file is no longer in the download folder.
        assertFalse(new File(StorageUtil.getDownloadPath(), "dzh_broken.apk").exists());
        assertNull(installIntent());
    }

    @Test
    public void onlyANewerVersionIsAnUpgrade() {
        Dazhihui app = Dazhihui.Holder.getInstance();
        app.currentVersion = "9.9.2";
        // 9.10 against 9.9.2 is newer only if the parts are compared as numbers (10 > 9), since as
        // text "9.10" sorts before "9.9.2".
        app.latestVersion = "9.10";
        assertTrue(app.isNeedUpgrade());
        // An equal version, and below an older one, must not count as an upgrade.
        app.latestVersion = "9.9.2";
        assertFalse(app.isNeedUpgrade());
        app.latestVersion = "9.9.1";
        assertFalse(app.isNeedUpgrade());
    }
}
