/*
 * Walks playback from the home screen through AudioService. The test starts the service with its
 * binder registered and opens the radio. It clicks the second program's row, then checks the
 * player, the play mode, the notification, the media session and the floating button. It pauses
 * and resumes through the bar's play button, then drags and clicks the floating button. Last, it
 * pauses through the notification's broadcast, unbinds, and fires the idle alarm, which stops the
 * service. Intents and the alarm's operation are passed into the ServiceController by hand,
 * standing in for the system.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.pelnotra.ui.FMMain;
import com.pelnotra.ui.music.AudioPlayer;
import com.pelnotra.ui.music.AudioService;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.util.Utils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.FmRoutes;

/** Play, pause and resume an episode in AudioService; bar and floating button follow (dragged, it moves); idle shutdown. */
@RunWith(RobolectricTestRunner.class)
public class FmPlayTest {

    @Before
    public void setUp() throws Exception {
        FmTestSupport.setUp();
    }

    @Test
    public void playPauseResumeThenIdleShutdown() throws Exception {
        // setup() takes the activity through create, start and resume.
        MainScreen home = Robolectric.buildActivity(MainScreen.class).setup().get();
        ViewGroup floating = (ViewGroup) home.findViewById(R.id.floatingview);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // start-up done, nothing playing: no player window
        assertFalse(BaseActivity.isFMPopWindowShowing());
        // The binder is registered for bindService, so the app's binding reaches this service
        // instance.
        ServiceController<AudioService> service = FmTestSupport.startAudioService();
        FMMain main = FmTestSupport.openRadio(home);
        final ListView list = (ListView) main.findViewById(R.id.fmList);
        FmTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        // A baseline report count for program 2 and episode 202; starting playback must add one.
        int reports = FmRoutes.reports(2, 202);

        list.getAdapter().getView(1, null, list).performClick(); // 收盘点评, newest episode 202
        FmTestSupport.idleUntil(() -> AudioPlayer.isPlaying() && FmRoutes.reports(2, 202) == reports + 1);
        final FMAudioManager fm = FMAudioManager.getInstance();
        assertEquals(FMAudioManager.PLAY_MODE_FM_PLAY, fm.getPlayMode());
        assertEquals(202, fm.getCurrentFm().fm_audio_id);
        assertTrue(AudioPlayer.getPath().endsWith("/fm/audio/a202.wav"));
        // A foreground notification shows the service went to the foreground once playback began.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState(service.get()));
        // The floating button shows while playing, and the check after the pause shows it stays
        // visible when paused.
        assertEquals(View.VISIBLE, floating.getVisibility());

        View playButton = main.findViewById(R.id.play_bt); // the player bar
        playButton.performClick();
        FmTestSupport.idleUntil(() -> fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PAUSE);
        assertFalse(AudioPlayer.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState(service.get()));
        assertEquals(View.VISIBLE, floating.getVisibility());

        playButton.performClick();
        FmTestSupport.idleUntil(() -> AudioPlayer.isPlaying() && fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PLAY);
        // The button's icon is the floating view's first child, and its margins place it.
        View icon = floating.getChildAt(0);
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        // at is the icon's live layout params object, so the drag changes these same fields and
        // the old values must be saved first.
        int left = at.leftMargin, top = at.topMargin;
        drag(home, icon, -100, 50); // dragged, the button moves and opens nothing
        // A drag of -100, +50 moves the left margin by -100 and the top margin by +50.
        assertEquals(left - 100, at.leftMargin);
        assertEquals(top + 50, at.topMargin);
        assertFalse(BaseActivity.isFMPopWindowShowing());
        icon.performClick(); // the floating button opens the player window
        assertTrue(BaseActivity.isFMPopWindowShowing());

        // paused from the notification's button, then unbound: the idle alarm, when it fires, stops the service
        Application app = RuntimeEnvironment.getApplication();
        // The app's broadcasts use a permission built from its application id plus this string;
        // granting it lets the pause broadcast below be delivered.
        shadowOf(app).grantPermissions(Utils.getApplicationId(app) + app.getString(R.string.dzh_permission_fm_br)); // its own
        // Clearing earlier starts makes getNextStartedService return the start this broadcast
        // causes.
        shadowOf(app).clearStartedServices();
        // FLAG_NO_CREATE fetches the PendingIntent that already exists instead of making one;
        // sending it fires the same broadcast as the notification's button.
        PendingIntent.getBroadcast(app, 0, new Intent(AudioService.PLAY_PAUSE_ACTION), PendingIntent.FLAG_NO_CREATE).send();
        ShadowLooper.idleMainLooper();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2); // Android delivers the command
        FmTestSupport.idleUntil(() -> fm.getPlayMode() == FMAudioManager.PLAY_MODE_FM_PAUSE);
        // Unbinding a paused service schedules the idle alarm that is read next.
        service.get().onUnbind(new Intent());
        AlarmManager alarms = (AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's saved intent is delivered as start id 3; handling it stops the service and
        // takes it out of the foreground.
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /**
     * Sends a down 5 px inside the view's top-left corner, a move by dx and dy, and an up, 10 ms
     * apart, through the decor view so the whole touch path sees the gesture.
     */
    private static void drag(Activity activity, View view, int dx, int dy) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        float x = xy[0] + 5, y = xy[1] + 5;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Reads AudioService's private session field by reflection, so renaming that field breaks this
     * helper.
     */
    private static int sessionState(AudioService service) throws Exception {
        Field f = AudioService.class.getDeclaredField("session");
        f.setAccessible(true);
        return ((MediaSessionCompat) f.get(service)).getController().getPlaybackState().getState();
    }
}
