/*
 * Checks radio rules directly on FMAudioManager and the list helpers. One test walks the play mode
 * from play to pause, through an ignored status broadcast, back to play, to the next episode on
 * completion, and to none on stop. The other checks Utils.sortList in both orders and the new
 * badge through a FinanceProgramAdapter built on a real program page.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.AudioService;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Radio rules: play-mode transitions, newest first, the "new" badge window. */
@RunWith(RobolectricTestRunner.class)
public class FmRulesTest {

    @Before
    public void setUp() throws Exception {
        FmTestSupport.setUp();
    }

    /**
     * Builds an episode of program 1 whose playUrl is the function server URL plus
     * fm/audio/a<id>.wav, the stub's audio path.
     */
    private static FmItem item(int audioId, long publishTime) {
        FmItem item = new FmItem();
        item.fm_prog_id = 1;
        item.fm_audio_id = audioId;
        item.detail = "episode " + audioId;
        item.lecturer = "";
        item.playUrl = RuntimeEnvironment.getApplication().getString(R.string.function_server_url) + "fm/audio/a" + audioId + ".wav";
        item.publish_time = publishTime;
        return item;
    }

    @Test
    public void playModeFollowsThePlayerAndAdvancesOnCompletion() throws Exception {
        ServiceController<AudioService> service = FmTestSupport.startAudioService();
        final FMAudioManager fm = FMAudioManager.getInstance();
        final FmItem first = item(101, 0);
        final FmItem second = item(102, 0);
        // The music list gives onCompletion a next episode to advance to: second after first.
        fm.setMusicList(Arrays.asList(first, second));
        fm.setCurrentFm(first);
        fm.playFmItem(first);
        FmTestSupport.idleUntil(() -> fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PLAY);

        fm.pauseFM();
        FmTestSupport.idleUntil(() -> fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PAUSE);
        // the screens announce status 3 before asking to play; only the playing player switches the mode
        Intent intent = new Intent("com.android.dazhihui.MUSIC").putExtra("status", 3);
        RuntimeEnvironment.getApplication().sendBroadcast(intent, Utils.getApplicationId(RuntimeEnvironment.getApplication())
                + RuntimeEnvironment.getApplication().getString(R.string.dzh_permission_fm_br));
        // A condition that is always true idles the looper once, so the broadcast is handled
        // before the mode is checked.
        FmTestSupport.idleUntil(() -> true);
        assertEquals(FMAudioManager.PLAY_MODE_FM_PAUSE, fm.getPlayMode());

        fm.playOrPauseFM();
        FmTestSupport.idleUntil(() -> fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PLAY);
        // Called directly with null as if the player had finished; the manager moves to the second
        // item and keeps playing.
        service.get().onCompletion(null); // the player reached the end: the next episode plays
        FmTestSupport.idleUntil(() -> fm.getCurrentFm() == second && fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PLAY);

        fm.stopPlayFM();
        FmTestSupport.idleUntil(() -> fm.getPlayMode() == FMAudioManager.PLAY_MODE_NONE);
        // Stopping also resets the current play id to -1.
        assertEquals(-1, fm.getCurrentPlayId());
    }

    @Test
    public void newestFirstAndNewBadgeWithinTwoHours() throws Exception {
        // Publish times are 3 h ago for old, 90 min ago for fresh, and 2 h 1 min ago for middle,
        // just past the two-hour badge window.
        long now = System.currentTimeMillis();
        FmItem old = item(101, now - 3 * 3600000L);
        FmItem fresh = item(102, now - 90 * 60000L);
        FmItem middle = item(103, now - 2 * 3600000L - 60000L);
        List<FmItem> list = new ArrayList<FmItem>(Arrays.asList(old, fresh, middle));
        // Mode 1 orders by publish time, newest first: fresh (90 min) ahead of middle (2 h 1 min)
        // ahead of old.
        Utils.sortList(list, 1);
        assertSame(fresh, list.get(0));
        assertSame(middle, list.get(1));
        old.downTime = 9;
        fresh.downTime = 5;
        // Mode 2 orders by downTime, larger first, so old (9) comes ahead of fresh (5).
        Utils.sortList(list, 2); // downloads: latest download first
        assertSame(old, list.get(0));

        FinanceMain page = FmTestSupport.openProgram(FmTestSupport.openRadio(Robolectric.buildActivity(MainScreen.class).setup().get()), 0);
        // An adapter over just fresh and middle is built on the opened program page; getView is
        // called with a null parent.
        FinanceProgramAdapter adapter = new FinanceProgramAdapter(page, (FinanceProgramFragment) page.getCurrentFragment(),
                Arrays.asList(fresh, middle));
        // The badge shows for fresh at 90 minutes and is gone for middle at 2 h 1 min.
        assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.new_iv).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.new_iv).getVisibility());
    }
}
