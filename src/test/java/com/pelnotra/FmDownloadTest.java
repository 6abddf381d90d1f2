/*
 * Runs one episode through download, listing and deletion the way a user would. The test goes from
 * the home screen to the radio and into the first program's page, then clicks the row's download
 * icon. It waits for the done toast and for the stub to count one more report, and compares the
 * saved file with the stub's audio bytes. It then checks the downloads tab, deletes through the
 * confirm dialog, and downloads again from the player bar. FmRoutes.reports counts the report
 * requests the stub has seen for a program and episode.
 */
package com.pelnotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.FinanceDownloadFragment;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.FMAudioManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.FmRoutes;

/** Download an episode on the program page (file saved, listed under downloads), then delete it. */
@RunWith(RobolectricTestRunner.class)
public class FmDownloadTest {
    /** The toast both download paths show once the file is written and listed. */
    private static final String DONE = "\u4e0b\u8f7d\u6210\u529f";

    @Before
    public void setUp() throws Exception {
        FmTestSupport.setUp();
        // Sets an active wifi connection through Robolectric's ConnectivityManager shadow before
        // any screen is built.
        FmTestSupport.wifi();
    }

    @Test
    public void downloadsListsAndDeletesAnEpisode() throws Exception {
        FinanceMain page = FmTestSupport.openProgram(FmTestSupport.openRadio(Robolectric.buildActivity(MainScreen.class).setup().get()), 0);
        final FinanceProgramFragment programs = (FinanceProgramFragment) page.getCurrentFragment();
        FmTestSupport.idleUntil(() -> programs.getFinanceAdapter() != null);
        final FmItem item = (FmItem) programs.getFinanceAdapter().getItem(0);
        // A baseline report count for program 1 and this episode; each download below must add
        // exactly one.
        int reports = FmRoutes.reports(1, item.fm_audio_id);
        ListView list = (ListView) programs.getView().findViewById(R.id.fp_listview);

        // Resetting makes the toast check see only toasts that this click causes.
        ShadowToast.reset();
        // Builds a row straight from the adapter and clicks its download icon, so no layout pass
        // of the list is needed.
        programs.getFinanceAdapter().getView(0, null, list).findViewById(R.id.download_state_iv).performClick();
        // done when the UI thread says so: the flag is set before the download list is saved
        FmTestSupport.idleUntil(() -> ShadowToast.showedToast(DONE) && FmRoutes.reports(1, item.fm_audio_id) == reports + 1);
        assertTrue(item.isDownload);
        File file = new File(item.fileName);
        // The saved file must match the stub's source wav byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/http/fm/audio/a" + item.fm_audio_id + ".wav").toPath()),
                Files.readAllBytes(file.toPath()));

        // Tab 2 holds the downloads fragment; idling lets the switch finish before
        // getCurrentFragment is read.
        page.gotoTab(2);
        ShadowLooper.idleMainLooper();
        FinanceDownloadFragment downloads = (FinanceDownloadFragment) page.getCurrentFragment();
        assertEquals(1, downloads.getFinanceAdapter().getCount());
        assertEquals(item, downloads.getFinanceAdapter().getItem(0));

        ListView downloadList = (ListView) downloads.getView().findViewById(R.id.fp_listview);
        downloads.getFinanceAdapter().getView(0, null, downloadList).findViewById(R.id.download_state_iv).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting asks for confirmation in the dialog tagged ConfirmDialog2, and clickText finds
        // its confirm button by its text.
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("ConfirmDialog2");
        assertTrue(FmTestSupport.clickText(dialog.getView(), page.getString(R.string.confirm)));
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        // After the delete the list is empty, and the no-record panel is shown in its place.
        assertEquals(0, downloads.getFinanceAdapter().getCount());
        assertEquals(View.VISIBLE, downloads.getView().findViewById(R.id.norecord_ll).getVisibility());

        // again from the player bar's download button, for the episode in the player
        FMAudioManager.getInstance().setCurrentFm(item);
        // Refreshes the player bar for the item just set as current, before its download button is
        // clicked.
        page.getFm_play_layout().updatePlayState();
        ShadowToast.reset();
        page.getFm_play_layout().findViewById(R.id.download_image_top).performClick();
        // item.isDownload is still true from the first download, and the report goes out before the file
        FmTestSupport.idleUntil(() -> ShadowToast.showedToast(DONE) && FmRoutes.reports(1, item.fm_audio_id) == reports + 2);
        assertTrue(file.exists());
        // Called directly to reload the downloads list, since the fragment was not switched away
        // from and back.
        downloads.onVisible();
        assertEquals(1, downloads.getFinanceAdapter().getCount());
    }
}
