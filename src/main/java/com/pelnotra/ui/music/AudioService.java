/*
 * Plays one audio file at a time through a MediaPlayer, driven by binder calls through
 * ServiceStub, start commands, media-session callbacks and a registered broadcast receiver.
 * openFile saves the path and title, goes foreground and prepares asynchronously; the prepared
 * listener then calls play(), which takes audio focus and starts playback. Pause, stop, completion
 * and errors refresh the media session, the custom notification and a permission-guarded status
 * broadcast. Audio-focus changes are posted to a background HandlerThread whose handler fades,
 * pauses or resumes under the service lock. An alarm sends a shutdown command after five idle
 * minutes, and the service stops itself only when nothing is playing, it is not focus-paused and
 * no client is bound.
 */
package com.pelnotra.ui.music;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.dazhihui.service.MediaListener;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.DrawableTint;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;



import com.pelnotra.receivers.MediaButtonIntentReceiver;
import com.pelnotra.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 音乐处理 Service
 */
@SuppressLint("CommitPrefEdits")
public class AudioService extends Service implements
		OnCompletionListener, OnErrorListener {

	/**
	 * Message codes for MusicPlayerHandler: FOCUSCHANGE carries the focus change in arg1, while
	 * FADEDOWN and FADEUP re-post themselves every 10 ms to step the volume.
	 */
	private static final int FOCUSCHANGE = 5;
	private static final int FADEDOWN = 6;
	private static final int FADEUP = 7;

	/**
	 * Idle time before the shutdown alarm fires: 5 * 60 * 1000 = 300000 ms, measured on the
	 * elapsed-realtime clock.
	 */
	private static final int IDLE_DELAY = 5 * 60 * 1000;
	private MediaPlayer mPlayer;
	/**
	 * Path handed to setDataSource; onCompletion and stop() clear it, and play() treats an empty
	 * value as a reason to reopen the last saved file.
	 */
	private String mFileToPlay;
	private MusicPlayerHandler mPlayerHandler;
	private HandlerThread mHandlerThread;
	private AlarmManager alarmManager;
	private AudioManager mAudioManager;
	/**
	 * True while an idle-shutdown alarm is pending, so cancelShutdown only cancels the alarm when
	 * one was set.
	 */
	private boolean shutdownScheduled;
	private ComponentName mMediaButtonReceiverComponent;
	private PendingIntent shutdownIntent;
	// 是否显示通知栏
	private boolean showNotification = false;
	// 通知栏标题content
	private String mTitle = AppUtil.getAppName() + "FM";
	// 通知栏位图
	private byte[] mBitmap = null;
	/**
	 * Index into mPlaylist, set by open(); a negative position given to open() is stored as 0.
	 */
	private int mPlayPos = -1;
	/**
	 * True between onBind/onRebind and onUnbind; releaseServiceUiAndStop calls stopSelf only while
	 * this is false.
	 */
	private boolean mServiceInUse = false;
	// 是否暂时失去音频焦点
	private boolean mPausedByTransientLossOfFocus = false;
	/**
	 * Latest start id from onStartCommand, passed to stopSelf so the stop only takes effect if no
	 * newer start has arrived.
	 */
	private int mServiceStartId = -1;
	/**
	 * The notification layout's resource id doubles as the notification id, for both
	 * startForeground and NotificationManager.notify/cancel.
	 */
	private final int mNotificationId = R.layout.fm_notification_layout;
	// 播放列表文件路径
	private ArrayList<String> mPlaylist = new ArrayList<String>();
	/**
	 * Rebuilt on every buildICSNotification call rather than reused.
	 */
	private NotificationCompat.Builder mNotificationBuilder;
	private MediaSessionCompat session;

	/**
	 * Binder returned from onBind; it holds the service only weakly.
	 */
	private final IBinder mBinder = new ServiceStub(this);

	public static final String SERVICE_COMMAND_PREFIX = "com.pelnotra.music_service_command";
	public static final String INTERNAL_INTENT_PREFIX = "com.pelnotra";
	public static final String PLAY_PAUSE_ACTION = "com.pelnotra.ui.music.AudioService.PLAY_PAUSE_ACTION";
	public static final String STOP_SERVICE = "com.pelnotra.ui.music.AudioService.STOP_SERVICE";

	/**
	 * Runs on whatever thread the system reports focus changes on and only forwards the change in
	 * arg1, so all focus handling happens on the handler thread under the service lock.
	 */
	private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		public void onAudioFocusChange(int focusChange) {
			mPlayerHandler.obtainMessage(FOCUSCHANGE, focusChange, 0)
					.sendToTarget();
		}
	};

	/**
	 * Registered in onCreate for noisy-audio, media-button and the notification's play/pause and
	 * stop actions; unregistered in onDestroy.
	 */
	private MediaButtonIntentReceiver mMediaButtonIntentReceiver = new MediaButtonIntentReceiver();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// A new binding cancels any pending idle shutdown so the service stays alive while a
		// client holds it.
		Functions.logError();
		mServiceInUse = true;
		cancelShutdown();
		return mBinder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onUnbind(final Intent intent) {
		// This builder is created and discarded; its text is not passed anywhere.
		new StringBuilder().append("onUnbind  mServiceStartId=")
				.append(mServiceStartId);
		Functions.logError();
		mServiceInUse = false;
		// While focus-paused, no shutdown is scheduled, so the service can wait indefinitely to
		// resume when focus returns.
		if (mPausedByTransientLossOfFocus) {
		} else {
			scheduleDelayedShutdown();
		}
		// Returning true asks the system to call onRebind, not onBind, when a client binds again.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRebind(Intent intent) {
		mServiceInUse = true;
		cancelShutdown();
		Functions.logError();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// Order matters here: the handler and player must exist before the media session and
		// receiver can deliver commands that use them, and the alarm manager and shutdown intent
		// must exist before scheduleDelayedShutdown runs.
		super.onCreate();
		Functions.logError();
		// Start up the thread running the service. Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		mHandlerThread = new HandlerThread("MusicPlayerHandler",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		// Get the HandlerThread's Looper and use it for our Handler
		mPlayerHandler = new MusicPlayerHandler(this,
				mHandlerThread.getLooper());
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		initPlayer();
		// Use the alarm manager to shut the service down after it has been
		// idle for a while
		final Intent shutdownIntent = new Intent(this, AudioService.class);
		// The alarm delivers this intent back to onStartCommand, where the SHUTDOWN branch decides
		// whether to stop or reschedule.
		shutdownIntent.setAction(ServiceCommand.SHUTDOWN);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		this.shutdownIntent = PendingIntent
				.getService(this, 0, shutdownIntent, 0);
		// Arms the idle timer right away, so a service that is created but never used stops itself
		// after five minutes.
		scheduleDelayedShutdown();

		mMediaButtonReceiverComponent = new ComponentName(getPackageName(),
				MediaButtonIntentReceiver.class.getName());
		setupMediaSession();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		iFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		iFilter.addAction(PLAY_PAUSE_ACTION);  // 通知栏的播放/暂停、关闭按钮
		iFilter.addAction(STOP_SERVICE);
		// Registered with a permission made of the application id plus a string resource, the same
		// string used for the status broadcasts, so only senders holding that permission reach the
		// receiver.
		Functions.registerReceiver(
				this,
				mMediaButtonIntentReceiver,
				iFilter,
				Utils.getApplicationId(AudioService.this)
						+ getResources()
								.getString(R.string.dzh_permission_fm_br));
	}

	/**
	 * Set only by the prepared listener; position, duration, seekTo, isPlaying and getPath all
	 * return neutral values or do nothing while it is false, since MediaPlayer rejects those calls
	 * before preparation.
	 */
	private boolean hasPrepared = false;
	/**
	 * Values assigned in this class: 1 after prepareAsync, 2 when prepared, 3 after start, 4 after
	 * pause, 5 after stop; -1 means none of these has happened yet.
	 */
	private int playerState = -1;

	/**
	 * Creates a fresh, unprepared player and attaches the listeners; callers then set a data
	 * source and prepare it.
	 */
	private void initPlayer() {
		Functions.logError();
		hasPrepared = false;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Functions.logError();
				playerState = 2;
				hasPrepared = true;
				// When the file has been cleared in the meantime, preparation finishes without
				// starting playback or touching the session.
				if (!TextUtils.isEmpty(mFileToPlay)) {
					updateMediaSession(InternalIntents.META_CHANGED);
					play();
				}
			}
		});
		mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Functions.logError();
		// Passes 1 to the status broadcast; the player stays prepared, so a later play() sees the
		// empty path and reopens the saved file from the start.
		sendMusicStatusMessage(1); // playback complete
		// 当播放完毕释放文件地址
		mFileToPlay = null;
		updateMediaSession(InternalIntents.PLAY_STATE_CHANGED);
		updateNotification();
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		Functions.logError();
		hasPrepared = false;
		sendMusicStatusMessage(0); // error
		switch (what) {
		// After a media-server death the old player cannot be reused, so it is released and
		// replaced with a new unprepared one; playback does not restart on its own.
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			mPlayer.release();
			mPlayer = null;
			initPlayer();
			break;
		default:
			// For any other error the session goes inactive and the notification is removed, which
			// also takes the service out of the foreground.
			session.setActive(false);
			cancelNotification();
			break;
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private void setupMediaSession() {
		// Passes the media-button receiver component so that, on older platforms, media-button
		// presses are routed to that receiver.
		session = new MediaSessionCompat(this, "player",
				mMediaButtonReceiverComponent, null);

		MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
			@Override
			public void onPause() {
				pause();
				// A user-requested pause clears the focus flag, so regaining audio focus later
				// does not resume playback.
				mPausedByTransientLossOfFocus = false;
			}

			@Override
			public void onPlay() {
				play();
			}

			@Override
			public void onSeekTo(long pos) {
				seekTo((int) pos);
			}

			@Override
			public void onSkipToNext() {
				gotoNext();
			}

			@Override
			public void onSkipToPrevious() {
				prev();
			}

			@Override
			public void onStop() {
				Functions.logError();
				pause();
				mPausedByTransientLossOfFocus = false;
				// releaseServiceUiAndStop only proceeds when nothing is playing, which the pause
				// just above ensures.
				releaseServiceUiAndStop();
			}

			@Override
			public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
				// Every media-button event goes to the receiver helper, and returning true stops
				// the session's default key handling.
				MediaButtonIntentReceiver.MediaButtonReceiverHelper.onReceive(
						AudioService.this, mediaButtonEvent);
				return true;
			}
		};
		// Created on the thread running onCreate, so session callbacks run on that thread's
		// looper, not on the player handler thread.
		Handler handler = new Handler();
		session.setCallback(callback, handler);
		session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		// Only present where the compat session is backed by a RemoteControlClient; it advertises
		// play, play/pause and pause to the system controls there.
		RemoteControlClient remoteControlClient = (RemoteControlClient) session.getRemoteControlClient();
		if(remoteControlClient!=null){
			remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					);
		}
	}


	public static boolean isDarkNotificationTheme(Context context) {
		// Treats the theme as dark when the notification text color is far from black. Example:
		// white text lies about 441.7 from black, so the result is true; gray (100,100,100) lies
		// about 173.2 from black, under 180, so the result is false.
		return !isSimilarColor(Color.BLACK, getNotificationColor(context));
	}

	public static int getNotificationColor(Context context) {
		// Builds an empty notification only to learn the system's default content layout, whose
		// title text color shows the notification theme.
		RemoteViews contentView = new NotificationCompat.Builder(context).build().contentView;
		if (contentView == null) {  // 7.0 起 build() 不再生成 contentView: 取系统通知标题的文字颜色
			TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title, new int[] { android.R.attr.textColor });
			int color = a.getColor(0, Color.BLACK);
			a.recycle();
			return color;
		}
		// Inflates that layout locally and reads the title TextView's color; when there is no
		// android title view, findColor searches the tree instead.
		int layoutId = contentView.getLayoutId();
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				layoutId, null, false);
		if (viewGroup.findViewById(android.R.id.title) != null) {
			return ((TextView) viewGroup.findViewById(android.R.id.title))
					.getCurrentTextColor();
		}
		return findColor(viewGroup);
	}

	/**
	 * 比较相似颜色
	 */
	private static boolean isSimilarColor(int backGroundColor, int foreGroundColor) {
		// Color distance is the Euclidean distance between RGB triples; anything closer than 180
		// counts as similar.
		final double color_distance = 180.0; // largest possible distance is
		// ~441.672955930063

		int baseRed = Color.red(backGroundColor);
		int baseGreen = Color.green(backGroundColor);
		int baseBlue = Color.blue(backGroundColor);
		int foreRed = Color.red(foreGroundColor);
		int foreGreen = Color.green(foreGroundColor);
		int foreBlue = Color.blue(foreGroundColor);
		double distance = Math.sqrt((baseRed - foreRed)
				* (baseRed - foreRed) + (baseGreen - foreGreen)
				* (baseGreen - foreGreen) + (baseBlue - foreBlue)
				* (baseBlue - foreBlue));
		if (distance < color_distance) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查找颜色
	 */
	private static int findColor(ViewGroup viewGroup) {
		// Breadth-first walk over the view tree, using the linked list as a queue of ViewGroups.
		// Each TextView whose color is not opaque white overwrites primaryColor, so the last one
		// visited wins; with no such TextView the result is 0.
		final int WHITE = 0xFFFFFFFF;
		int primaryColor = 0;
		LinkedList<ViewGroup> viewLinkedList = new LinkedList<ViewGroup>();
		viewLinkedList.add(viewGroup);
		while (viewLinkedList.size() > 0) {
			ViewGroup viewNode = (ViewGroup) viewLinkedList.getFirst();
			for (int n = 0; n < viewNode.getChildCount(); n++) {
				if (viewNode.getChildAt(n) instanceof ViewGroup) {
					viewLinkedList.add((ViewGroup) viewNode.getChildAt(n));
				} else if (viewNode.getChildAt(n) instanceof TextView) {
					if (((TextView) viewNode.getChildAt(n))
							.getCurrentTextColor() != WHITE) {
						primaryColor = ((TextView) viewNode.getChildAt(n))
								.getCurrentTextColor();
					}
				}
			}
			// Removing the processed node lets the loop end once the queue is empty.
			viewLinkedList.remove(viewNode);
			// don't check again next time.
		}
		return primaryColor;
	}

	private Bitmap decodeBitmap(byte[] bitmap) {
		// Returns null for null input; BitmapFactory also returns null when the bytes cannot be
		// decoded.
		if (bitmap != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(bitmap);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			return bmp;
		}
		return null;
	}

	@SuppressLint("NewApi")
	private Notification buildICSNotification() {
		mNotificationBuilder = new NotificationCompat.Builder(this);
		mNotificationBuilder.setOngoing(true);
		mNotificationBuilder.setAutoCancel(false);
		mNotificationBuilder.setSmallIcon(R.drawable.fm_small_icon);
		Intent mNotifiyActivityIntent = new Intent(getApplicationContext(),
				NotificationActivity.class);
		mNotifiyActivityIntent.putExtra("notificationId", 21);
		mNotifiyActivityIntent.setFlags(mNotifiyActivityIntent.getFlags()
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
		// each rebuild carries fresh extras.
		PendingIntent intent = PendingIntent.getActivity(
				getApplicationContext(), 30, mNotifiyActivityIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mNotificationBuilder.setContentIntent(intent);
		RemoteViews bigContentView = new RemoteViews(getPackageName(),
				R.layout.fm_notification_layout);

		Intent playIntent = new Intent(
				"com.pelnotra.ui.music.AudioService.PLAY_PAUSE_ACTION");
		// Play and stop both use request code 0 but differ in action, so they remain two separate
		// PendingIntents whose broadcasts reach the receiver registered in onCreate.
		PendingIntent piPlay = PendingIntent.getBroadcast(
				getApplicationContext(), 0, playIntent, 0);
		Intent stopIntent = new Intent(
				"com.pelnotra.ui.music.AudioService.STOP_SERVICE");
		PendingIntent piStop = PendingIntent.getBroadcast(
				getApplicationContext(), 0, stopIntent, 0);
		// One text color is computed per build and used to tint the play/pause and close icons and
		// the title, so they stay readable on light and dark notification themes.
		int color=getNotificationColor(getApplicationContext());
		// The icon reflects the state at build time: pause while playing, play otherwise, which is
		// why every play/pause change calls updateNotification.
		if (isPlaying()) {
			Bitmap playBitmap = DrawableTint.tintBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_playback_pause),color);
			bigContentView.setImageViewBitmap(R.id.notification_base_play, playBitmap);
		} else {
			Bitmap playBitmap = DrawableTint.tintBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_playback_play),color);
			bigContentView.setImageViewBitmap(R.id.notification_base_play, playBitmap);
		}
		Bitmap stopBitmap = DrawableTint.tintBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_notification_close),color);
		bigContentView.setImageViewBitmap(R.id.notification_base_collapse, stopBitmap);
		bigContentView.setTextViewText(R.id.notification_base_line_one,
				mTitle);
		bigContentView.setTextColor(R.id.notification_base_line_one,color);
		bigContentView.setOnClickPendingIntent(
				R.id.notification_base_play, piPlay);
		bigContentView.setOnClickPendingIntent(
				R.id.notification_base_collapse, piStop);
		// Uses the image set through setBitmap when one exists, otherwise the small app icon.
		if (mBitmap != null) {
			Bitmap bmp = decodeBitmap(mBitmap);
			bigContentView.setImageViewBitmap(
					R.id.notification_base_image, bmp);
		} else {
			bigContentView.setImageViewBitmap(
					R.id.notification_base_image, BitmapFactory
							.decodeResource(getResources(),
									R.drawable.fm_small_icon));
		}
		mNotificationBuilder.setContent(bigContentView);
		Notification notification = mNotificationBuilder.build();
		// This assignment replaces every flag the builder set, leaving the notification ongoing,
		// not clearable and marked as a foreground-service notification.
		notification.flags =Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR
				| Notification.FLAG_FOREGROUND_SERVICE;
		return notification;
	}

	private Notification buildNotification() {
		Notification notification = buildICSNotification();
		return notification;
	}

	public void updateNotification() {
		// Posts a rebuilt notification only after openFile has enabled it; otherwise it cancels
		// the notification and leaves the foreground state.
		if(showNotification){
			Notification notification = buildICSNotification();
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(mNotificationId, notification);
		}else {
			cancelNotification();
		}
	}

	private long getMediaSessionActions() {
		// Play/pause, play and pause are the only actions advertised, matching the transport flags
		// set in setupMediaSession.
		long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE
				| PlaybackStateCompat.ACTION_PLAY
				| PlaybackStateCompat.ACTION_PAUSE;

		return actions;
	}

	/**
	 * Reads mPlayer directly, so it is only called while a player exists. Position, play-state and
	 * metadata changes publish the same title, duration, icon and state; any other key changes
	 * nothing. Duration and position report 0 until the player is prepared.
	 */
	private void updateMediaSession(String what) {
		int playState = mPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
				: PlaybackStateCompat.STATE_PAUSED;
		long mediaSessionActions = getMediaSessionActions();
		if (InternalIntents.PLAY_STATE_CHANGED.equals(what)
				|| InternalIntents.POSITION_CHANGED.equals(what)) {
			MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
			metaDataBuilder
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
							mTitle)
					.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
							duration())
					.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
							BitmapFactory
									.decodeResource(getResources(),
											R.drawable.fm_big_icon));
			session.setMetadata(metaDataBuilder.build());
			PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
			stateBuilder.setActions(mediaSessionActions);
			// Speed 1.0 with the current position lets controllers extrapolate progress while the
			// state is playing.
			session.setPlaybackState(stateBuilder
					.setState(playState, position(), 1.0f)
					.build());
		}else if (InternalIntents.META_CHANGED.equals(what)) {
			MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
			metaDataBuilder
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
							mTitle)
					.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
							duration())
					.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
							BitmapFactory
									.decodeResource(getResources(),
											R.drawable.fm_big_icon));
			session.setMetadata(metaDataBuilder.build());
			PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
			stateBuilder.setActions(mediaSessionActions);
			session.setPlaybackState(stateBuilder
					.setState(playState, position(), 1.0f)
					.build());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		Functions.logError();
		hasPrepared = false;
		session.setActive(false);
		session.release();
		cancelNotification();
		// Remove any sound effects
		mPlayerHandler.removeCallbacksAndMessages(null);
		mHandlerThread.quit();
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		// Cancels the idle alarm so it cannot start the service again after it has been destroyed.
		alarmManager.cancel(shutdownIntent);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		mAudioManager = null;
		mMediaButtonReceiverComponent = null;
		unregisterReceiver(mMediaButtonIntentReceiver);
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		Functions.logError();
		// Saved so that a later releaseServiceUiAndStop stops only for the most recent start.
		mServiceStartId = startId;
		if (intent != null) {
			final String action = intent.getAction();
			// A command can arrive either as the command extra from the media-button path or as a
			// ServiceCommand action; either form selects the same branch.
			final String cmd = intent
					.getStringExtra(MediaButtonCommand.CMD_NAME);
			// This builder's text is built and discarded.
			new StringBuilder().append("onStartCommand cmd=").append(cmd)
					.append(";action=").append(action);
			Functions.logError();
			if (MediaButtonCommand.NEXT.equals(cmd)
					|| ServiceCommand.NEXT_ACTION.equals(action)) {
				gotoNext();
			} else if (MediaButtonCommand.PREVIOUS.equals(cmd)
					|| ServiceCommand.PREV_ACTION.equals(action)) {
				prev();
			} else if (MediaButtonCommand.TOGGLE_PAUSE.equals(cmd)
					|| ServiceCommand.TOGGLE_PAUSE_ACTION.equals(action)) {
				if (isPlaying()) {
					pause();
					mPausedByTransientLossOfFocus = false;
				} else {
					play();
				}
			} else if (MediaButtonCommand.PAUSE.equals(cmd)
					|| ServiceCommand.PAUSE_ACTION.equals(action)) {
				pause();
				mPausedByTransientLossOfFocus = false;
			} else if (MediaButtonCommand.PLAY.equals(cmd)) {
				play();
			} else if (MediaButtonCommand.STOP.equals(cmd)
					|| ServiceCommand.STOP_ACTION.equals(action)) {
				pause();
				mPausedByTransientLossOfFocus = false;
				releaseServiceUiAndStop();
			} else if (ServiceCommand.SHUTDOWN.equals(action)) {
				shutdownScheduled = false;
				// The alarm found the service still busy, so shutdown is pushed back another five
				// minutes instead of stopping.
				if (isPlaying() || mPausedByTransientLossOfFocus) {
					scheduleDelayedShutdown();
					return START_NOT_STICKY;
				}
				releaseServiceUiAndStop();
				// After releasing, the shutdown path returns here so it does not schedule another
				// shutdown.
				return START_NOT_STICKY;
			}
		}
		// Every other command, including an unrecognised one, restarts the five-minute idle
		// countdown.
		scheduleDelayedShutdown();
		if (intent != null) {
			if (intent.getBooleanExtra(MediaButtonCommand.FROM_MEDIA_BUTTON,
					false)) {
				// Media-button intents arrive through a wakeful receiver, whose wake lock must be
				// released once the command has been handled.
				MediaButtonIntentReceiver.completeWakefulIntent(intent);
			}
		}
		return START_NOT_STICKY; // Do not restart
	}

	/**
	 * Broadcast whether the current media is playing or paused
	 */
	private void sendBroadcastPlayOrPause() {
		// Passes 3 when the player reports playing and 2 otherwise, so calling this right after
		// start or pause reports the new state.
		if (isPlaying()) {
			sendMusicStatusMessage(3); // playing
		} else {
			sendMusicStatusMessage(2); // paused
		}
	}

	private void sendMusicStatusMessage(int what) {
		Functions.logError();
		// The broadcast is limited to receivers holding the application-id-based permission, the
		// same string used when registering the receiver.
		final Intent intent = new Intent("com.android.dazhihui.MUSIC");
		intent.putExtra("status", what);
		sendBroadcast(intent, Utils.getApplicationId(AudioService.this)
				+ getResources().getString(R.string.dzh_permission_fm_br));
	}

	private void scheduleDelayedShutdown() {
		// Setting an alarm with the same PendingIntent replaces the earlier one, so repeated calls
		// move the deadline rather than stacking alarms.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + IDLE_DELAY, shutdownIntent);
		shutdownScheduled = true;
	}

	private void cancelShutdown() {
		if (shutdownScheduled) {
			alarmManager.cancel(shutdownIntent);
			shutdownScheduled = false;
		}
	}

	/**
	 * Called when the service has to release its resources and shut down
	 */
	synchronized void releaseServiceUiAndStop() {
		Functions.logError();
		// Refuses to tear down while audio is playing or waiting to resume after a transient focus
		// loss; callers that want a hard stop pause first and clear that flag.
		if (isPlaying() || mPausedByTransientLossOfFocus) {
			return;
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		cancelNotification();
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		session.setActive(false);
		hasPrepared = false;
		// A bound client keeps the service alive; the idle alarm scheduled at unbind will try
		// again later.
		if (!mServiceInUse) {
			stopSelf(mServiceStartId);
		}
	}
	private void cancelNotification() {
		Functions.logError();
		// Clearing the flag keeps later updateNotification calls from bringing the notification
		// back until openFile enables it again.
		showNotification = false;
		stopForeground(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(mNotificationId);
	}

	private void savaLatestFileInfo(String path, String title) {
		// commit writes synchronously, so the saved path is on disk before preparation starts;
		// openLatestFile reads it back when play() has no usable file.
		getSharedPreferences("AudioService", Context.MODE_PRIVATE)
				.edit()
				.putString("path", path)
				.putString("title", title)
				.commit();
	}

	private void openLatestFile() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"AudioService", Context.MODE_PRIVATE);
		String path = sharedPreferences.getString("path", "");
		String title = sharedPreferences.getString("title", "");
		// With nothing saved there is nothing to open, so only the notification is refreshed,
		// which cancels it while notifications are off.
		if (!TextUtils.isEmpty(path)) {
			openFile(path, title);
		} else {
			updateNotification();
		}
		// This builder's text is built and discarded.
		new StringBuilder().append("openLatestFile() path=").append(path)
				.append(";title=").append(title);
		Functions.logError();
	}

	/**
	 * 
	 * @param path
	 *            The full path of the file to be opened
	 */
	public boolean openFile(String path, String title) {
		synchronized (this) {
			// An empty or null path returns false and leaves the current playback, title and saved
			// file untouched.
			if (!TextUtils.isEmpty(path)) {
				savaLatestFileInfo(path, title);
				mTitle = title;
				mFileToPlay = path;
				showNotification = true;
				// Goes foreground with the notification before preparing, so the service keeps
				// running while the stream loads.
				startForeground(mNotificationId,buildNotification());
				try {
					// Clearing the flag before reset stops position, duration and seekTo from
					// calling into the player until the new source is prepared.
					hasPrepared = false;
					if (mPlayer == null) {
						initPlayer();
					} else {
						// Reusing the player requires reset to return it to the idle state before
						// a new data source can be set.
						mPlayer.reset();
					}
					mPlayer.setDataSource(mFileToPlay);
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Preparation finishes on the prepared listener, which publishes metadata and
					// calls play(); failures during setup are reported as status 0 and return
					// false.
					mPlayer.prepareAsync();
					playerState = 1;
				} catch (IOException ex) {
					Functions.logError();
					sendMusicStatusMessage(0); // error
					return false;
				} catch (IllegalArgumentException ex) {
					Functions.logError();
					sendMusicStatusMessage(0); // error
					return false;
				} catch (Exception e) {
					sendMusicStatusMessage(0); // error
					Functions.logError();
					Functions.logError();
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the current audio session id
	 *
	 * @return The current media player audio session id
	 */
	public int getAudioSessionId() {
		synchronized (this) {
			if (mPlayer != null) {
				return mPlayer.getAudioSessionId();
			} else {
				// Returned when no player exists.
				return 0x00000000;
			}
		}
	}

	public void setBitmap(byte[] image) {
		synchronized (this) {
			// Used by the next notification build, not the current one; the bytes are decoded on
			// each build.
			mBitmap = image;
		}
	}

	public String getPath() {
		// Returns null until the current file has finished preparing, even if a path is already
		// set.
		return hasPrepared ? mFileToPlay : null;
	}

	public int position() {
		return mPlayer != null && hasPrepared ? mPlayer
				.getCurrentPosition() : 0;
	}

	public void seekTo(int pos) {
		if (mPlayer != null && hasPrepared) {
			mPlayer.seekTo(pos);
		}
	}

	public int duration() {
		return mPlayer != null && hasPrepared ? mPlayer.getDuration() : 0;
	}

	public boolean isPlaying() {
		return mPlayer != null && hasPrepared ? mPlayer.isPlaying()
				: false;
	}

	public void gotoNext() {

	}

	public void prev() {
	}

	/**
	 * Copies the paths into the service's own list and records the start index; it does not open
	 * or start any file.
	 */
	public void open(List<String> list, int position) {
		synchronized (this) {
			mPlaylist.clear();
			for (String filePath : list) {
				mPlaylist.add(filePath);
			}
			if (position >= 0) {
				mPlayPos = position;
			} else {
				mPlayPos = 0;
			}
		}
	}

	public synchronized void stop() {
		if (mPlayer != null) {
			// Rewinds before stopping; after stop() the player must be prepared again before it
			// can start.
			mPlayer.seekTo(0);
			mPlayer.stop();
			// 当播放完毕释放文件地址
			mFileToPlay = null;
			updateMediaSession(InternalIntents.PLAY_STATE_CHANGED);
			updateNotification();
			sendMusicStatusMessage(4); // stopped
			stopForeground(true);
			playerState = 5;
		}
	}

	/**
	 * Resumes or starts playback.
	 */
	public synchronized void play() {
		if (mPlayer == null) {
			initPlayer();
		}
		// Focus is requested on every play call; when it is refused, status 0 is broadcast and
		// playback stays as it was.
		int status = mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			sendMusicStatusMessage(0); // error
		} else {
			Functions.logError();
			// With no current path or no prepared player, play() reopens the last saved file.
			// openFile prepares it asynchronously, and onPrepared then calls play() again, which
			// takes the start branch.
			if (TextUtils.isEmpty(mFileToPlay) || !hasPrepared) {
				openLatestFile();
			} else {
				mPlayer.start();
				// Update the session state
				if (session != null) {
					// Activation can throw on some platforms; the error is swallowed so playback
					// still goes on.
					if (!session.isActive()) {
						try {
							session.setActive(true);
						} catch (Exception e) {
						}
					}
				}
				sendBroadcastPlayOrPause();
				updateMediaSession(InternalIntents.PLAY_STATE_CHANGED);
				updateNotification();
				playerState = 3;
			}
		}

	}

	/**
	 * Pauses playback.
	 */
	public synchronized void pause() {
		Functions.logError();
		// Does nothing unless the player is prepared and playing, so repeated pauses send no extra
		// broadcasts or updates.
		if (isPlaying()) {
			mPlayer.pause();
			updateMediaSession(InternalIntents.PLAY_STATE_CHANGED);
			updateNotification();
			sendBroadcastPlayOrPause();
			playerState = 4;
		}
	}

	public int getPlayerState() {
		return playerState;
	}

	/**
	 * Runs on the service's HandlerThread and holds the service weakly, so a queued message does
	 * not keep a destroyed service alive. Each message is handled while holding the service's
	 * lock, the same lock as the synchronized playback methods.
	 */
	private static final class MusicPlayerHandler extends Handler {
		private final WeakReference<AudioService> mService;
		/**
		 * Current duck level shared by the fade steps; fade up and fade down continue from
		 * whatever value the other left.
		 */
		private float mCurrentVolume = 1.0f;

		/**
		 * Constructor of <code>MusicPlayerHandler</code>
		 * 
		 * @param looper
		 *            The thread to run on
		 */
		public MusicPlayerHandler(final AudioService mService,
				final Looper looper) {
			super(looper);
			this.mService = new WeakReference<AudioService>(mService);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void handleMessage(final Message msg) {
			final AudioService service = mService.get();
			if (service != null) {
				synchronized (service) {
					switch (msg.what) {
					case FADEDOWN:
						// Ducks in 0.05 steps every 10 ms down to a floor of 0.2; from full volume
						// that takes about 16 steps, roughly 160 ms.
						mCurrentVolume -= .05f;

						if (mCurrentVolume > .2f) {
							sendEmptyMessageDelayed(FADEDOWN, 10);
						} else {
							mCurrentVolume = .2f;
						}
						service.mPlayer.setVolume(mCurrentVolume,
								mCurrentVolume);
						break;
					case FADEUP:
						// Restores volume in 0.01 steps every 10 ms; from the 0.2 floor that takes
						// about 80 steps, roughly 0.8 s, to reach 1.0.
						mCurrentVolume += .01f;
						if (mCurrentVolume < 1.0f) {
							sendEmptyMessageDelayed(FADEUP, 10);
						} else {
							mCurrentVolume = 1.0f;
						}
						service.mPlayer.setVolume(mCurrentVolume,
								mCurrentVolume);
						break;
					case FOCUSCHANGE:
						switch (msg.arg1) {
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							// Lost focus for a short time, but it's ok to keep
							// playing
							// quietly
							removeMessages(FADEUP);
							sendEmptyMessage(FADEDOWN);
							break;
						// Transient loss falls through to the permanent-loss case; both pause, but
						// only a transient loss while playing marks the pause for automatic
						// resume.
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							// Lost focus for a short time, used to test if we
							// should pause
						case AudioManager.AUDIOFOCUS_LOSS:
							if (service.isPlaying()) {
								// The flag is only touched while playing, so a focus loss arriving
								// when already paused does not arm an automatic resume.
								service.mPausedByTransientLossOfFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
							}
							service.pause();
							Functions.logError();
							break;
						case AudioManager.AUDIOFOCUS_GAIN:
							// Gain back focus
							if (!service.isPlaying()
									&& service.mPausedByTransientLossOfFocus) {
								service.mPausedByTransientLossOfFocus = false;
								mCurrentVolume = 1.0f;
								service.mPlayer
										.setVolume(mCurrentVolume,
												mCurrentVolume);
								service.play();
							} else {
								removeMessages(FADEDOWN);
								sendEmptyMessage(FADEUP);
							}
							break;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Action strings formed by adding a suffix to SERVICE_COMMAND_PREFIX; onStartCommand matches
	 * them against the intent's action, and SHUTDOWN is the action of the idle alarm.
	 */
	public interface ServiceCommand {
		String SERVICE_COMMAND = SERVICE_COMMAND_PREFIX;
		String SHUTDOWN = SERVICE_COMMAND_PREFIX + ".shutdown";
		String STOP_ACTION = SERVICE_COMMAND_PREFIX + ".stop";
		String PAUSE_ACTION = SERVICE_COMMAND_PREFIX + ".pause";
		String PREV_ACTION = SERVICE_COMMAND_PREFIX + ".prev";
		String NEXT_ACTION = SERVICE_COMMAND_PREFIX + ".next";
		String TOGGLE_PAUSE_ACTION = SERVICE_COMMAND_PREFIX + ".togglepause";
		String REPEAT_ACTION = SERVICE_COMMAND_PREFIX + ".repeat";
		String SHUFFLE_ACTION = SERVICE_COMMAND_PREFIX + ".shuffle";
	}

	/**
	 * Keys passed to updateMediaSession to choose what gets republished.
	 */
	public interface InternalIntents {
		String POSITION_CHANGED = INTERNAL_INTENT_PREFIX + ".positionchanged";
		String META_CHANGED = INTERNAL_INTENT_PREFIX + ".metachanged";
		String PLAY_STATE_CHANGED = INTERNAL_INTENT_PREFIX
				+ ".playstatechanged";
	}

	/**
	 * Values for the command extra named by CMD_NAME, plus the boolean extra that marks intents
	 * whose wakeful receiver must be completed.
	 */
	public interface MediaButtonCommand {
		String TOGGLE_PAUSE = "togglepause";
		String PAUSE = "pause";
		String PREVIOUS = "previous";
		String NEXT = "next";
		String STOP = "stop";
		String PLAY = "play";
		String CMD_NAME = "command";
		String FROM_MEDIA_BUTTON = "frommediabutton";
	}

	/**
	 * Binder handed to clients by onBind; each call forwards to the service through its weak
	 * reference.
	 */
	private static final class ServiceStub extends MediaListener.MediaListenerStub {

		private final WeakReference<AudioService> mService;

		/**
		 * Constructor of <code>ServiceStub</code>
		 *
		 */
		private ServiceStub(final AudioService mService) {
			this.mService = new WeakReference<AudioService>(mService);
		}

		@Override
		public final void openFile(final String path,String title) {
			// Dereferences the weak reference without a check, so calls are only valid while the
			// service still exists.
			mService.get().openFile(path,title);
		}

		@Override
		public final void open(final List<String> listPlay, final int position) {
			mService.get().open(listPlay, position);
		}

		@Override
		public final void stop() {
			mService.get().stop();
		}

		@Override
		public final void pause() {
			mService.get().pause();
		}

		@Override
		public final void play() {
			mService.get().play();
		}

		@Override
		public final void prev(final boolean cycle) {
		}

		@Override
		public final void next() {
		}

		@Override
		public final boolean isPlaying() {
			return mService.get().isPlaying();
		}

		@Override
		public final int duration() {
			return mService.get().duration();
		}

		@Override
		public final int position() {
			return mService.get().position();
		}

		@Override
		public final void seekTo(final int position) {
			mService.get().seekTo(position);
		}

		@Override
		public final String getPath() {
			return mService.get().getPath();
		}

		@Override
		public final int getAudioSessionId() {
			return mService.get().getAudioSessionId();
		}

		@Override
		public final int getPlayerState() {
			return mService.get().getPlayerState();
		}

		@Override
		public final void setBitmap(byte[] image) {
			mService.get().setBitmap(image);
		}
	}
}
