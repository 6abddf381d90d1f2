/*
 * Process-wide singleton that drives FM playback on top of AudioPlayer and mirrors the player's
 * state. Its constructor registers a receiver for status broadcasts, and onMusicStatus turns them
 * into playMode changes through setPlayMode, which notifies listeners and the current activity.
 * startPlayFM binds lazily, parking the item in tempFm until the connection callback replays it,
 * then either opens a new track or resumes the loaded one. musicList and position back
 * previous/next navigation, and onPlayComplete advances automatically. setMusicList must run
 * before an item is started or set current, or position stays -1.
 */
package com.pelnotra.ui.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.service.MediaListener;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.pelnotra.bean.FmItem;
import com.pelnotra.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FMAudioManager {
	/**
	 * Mode values kept in playMode; only NONE, FM_PAUSE and FM_PLAY are passed to setPlayMode in
	 * this class.
	 */
	public static int PLAY_MODE_NONE = 0;
	public static int PLAY_MODE_FM_PLAY = 1;
	public static int PLAY_MODE_FM_PAUSE = 2;
	public static int PLAY_MODE_LIVE_PLAY = 3;
	private static FMAudioManager audioManager;
	private static final String TAG = "FMAudioManager";
	private int playMode = PLAY_MODE_NONE;
	private List<FMPlayStateChangeListener> mFMPlayStateChangeListeners;
	private AudioPlayer.ServiceToken mMusicPlayerToken;
	private ServiceConnection musicServiceConnection;
	/**
	 * Id of the item last opened or resumed; -1 after a stop or clean().
	 */
	private int mCurrentId = -1;
	/**
	 * Item waiting for the service connection; it is cleared by any mode change or by a successful
	 * startPlayFM.
	 */
	private FmItem tempFm;
	private FmItem currentFm;
	/**
	 * Uptime in ms when the current play interval began; 0 means no interval is open.
	 */
	private long mStartTime;
	private PlaySource mPlaySource = PlaySource.FROM_WEB;
	private List<FmItem> musicList;
	private String mBackURL;
	/**
	 * Index of currentFm in musicList, or -1 when it is not in the list.
	 */
	private int position;
	OnPlayModeChangeListener mOnPlayModeChangeListener;
	public enum PlaySource
	{
		FROM_WEB,
		FROM_SPECIAL,
		FROM_NOTICE
	}
	
	private FMAudioManager() {
		// 播放服务的状态广播改变播放模式(status 0 出错,1 播完,2 暂停,3 播放,4 停止)
		Context context = DzhApplication.getInstance();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				onMusicStatus(intent.getIntExtra("status", -1));
			}
		};
		IntentFilter filter = new IntentFilter("com.android.dazhihui.MUSIC");
		// Broadcasts are accepted only from senders holding this permission, built from the
		// application id plus a resource suffix.
		String permission = Utils.getApplicationId(context) + context.getString(R.string.dzh_permission_fm_br);
		Functions.registerReceiver(context, receiver, filter, permission);
	}

	/**
	 * 界面在操作前也发 2/3, 所以暂停/播放以播放器的实际状态为准; 未连上服务时的 3 不清掉待播节目。
	 */
	void onMusicStatus(int status) {
		// A missing extra yields -1, which falls to default and changes nothing.
		switch (status) {
		case 0:
			onPlayError();
			break;
		case 1:
			onPlayComplete();
			break;
		case 2:
			if (!AudioPlayer.isPlaying()) {
				onPlayPause();
			}
			break;
		case 3:
			if (AudioPlayer.isPlaying()) {
				onPlayPlay();
			}
			break;
		case 4:
			onPlayStop();
			break;
		default:
			break;
		}
	}
	
	public static FMAudioManager getInstance() {
		
		// Created lazily on first use, so the receiver is registered once per process.
		if (audioManager == null) {
			synchronized (FMAudioManager.class) {
				if (audioManager == null) {
					audioManager = new FMAudioManager();
				}
			}
		}
		
		return audioManager;
	}
	
	/**
	 * 你需要使用这个函数开启服务
	 */
	public void bindToMusicService() {
		// Guarded so repeated calls do not bind again; if binding failed the token is still null
		// and the next call retries.
		if (mMusicPlayerToken == null) {
			musicServiceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					
					AudioPlayer.mService = MediaListener.MediaListenerStub
							.asInterface(service);
					// By the time this callback runs the token has been assigned, so startPlayFM
					// opens the pending item instead of binding again.
					if (tempFm != null && !TextUtils.isEmpty(tempFm.playUrl)) {
						startPlayFM(tempFm);
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					AudioPlayer.mService = null;
				}
			};
			mMusicPlayerToken = AudioPlayer.bindToService(DzhApplication.getInstance(), musicServiceConnection);
		}
	}

	/**
	 * 使用这个 去解绑 服务
	 */
	public boolean unBindMusicService() {
		if (mMusicPlayerToken != null) {
			// Playback is stopped before the service is unbound and stopped; returns whether a
			// binding existed.
			stopPlayFM();
			AudioPlayer.unbindFromService(mMusicPlayerToken);
			mMusicPlayerToken = null;
			return true;
		}
		return false;
	}
	
	public void playOrPauseFM(FmItem fm, OnPlayModeChangeListener listener,boolean fromNotice) {
		mOnPlayModeChangeListener = listener;
		if (!AudioPlayer.isPlaying()) {
			// The source is switched only for notice starts; other starts keep whatever source was
			// set before.
			if(fromNotice)
			{
				mPlaySource = PlaySource.FROM_NOTICE;
			}
			startPlayFM(fm);
		} else {
			pauseFM();
		}
	}
	
	public void clearPlayModeChangeListener()
	{
		mOnPlayModeChangeListener = null;
	}
	
	public void setMusicList(List<FmItem> musicList) {
		this.musicList = musicList;
	}
	
	public void setBackURL(String url)
	{
		mBackURL = url;
		// Storing the URL also makes sure the service connection is being established.
		bindToMusicService();
	}
	
	public String getBackURL()
	{
		return mBackURL;
	}
	
	private void setPlayMode(int mode) {
		if(mode == PLAY_MODE_FM_PLAY)
		{
			// Entering PLAY closes any open interval and opens a new one; leaving PLAY closes it.
			// Example: PLAY at 1000 sets mStartTime to 1000, and PAUSE at 5000 closes a 4000 ms
			// interval and resets mStartTime to 0.
			if(mStartTime != 0)
			{
				addUserTime();
			}
			mStartTime = SystemClock.uptimeMillis();
		}
		if(playMode == PLAY_MODE_FM_PLAY
				&& mode != PLAY_MODE_FM_PLAY)
		{
			addUserTime();
		}
		playMode = mode;
		updateFMPlayState();
		// Any status change drops the pending item, so it is not replayed on a later connection.
		clearTmpData();
	}
	
	public int getCurrentPlayId() {
		return mCurrentId;
	}
	
	public FmItem getCurrentFm()
	{
		return this.currentFm;
	}
	
	public void setCurrentFm(FmItem item)
	{
		// The item must be non-null, and findFMPosition also reads its lecturer.
		mCurrentId = item.fm_audio_id;
		findFMPosition(item);
		this.currentFm = item;
	}
	
	private void clearTmpData() {
		tempFm = null;
	}
	
	public boolean hasPrevious() {
		return musicList != null && musicList.size() > 0 && position > 0;
	}
	
	public boolean hasNext() {
		// With position -1 and a non-empty list this is true, so getNext starts at index 0; for
		// example, with 3 items, -1 becomes 0.
		return musicList != null && musicList.size() > (position+1);
	}
	
	private FmItem getPrevious() {
		if (hasPrevious()) {
			position -= 1;
			return musicList.get(position);
		}
		return null;
	}
	
	private FmItem getNext() {
		if (hasNext()) {
			position += 1;
			return musicList.get(position);
		}
		return null;
	}
	
	private void findFMPosition(FmItem fmItem)
	{
		position = -1;
		if(musicList != null && musicList.size() > 0)
		{
			for(int i = 0;i < musicList.size();i ++)
			{
				// Matches on both id and lecturer and takes the first hit; fmItem.lecturer must be
				// non-null.
				if(fmItem.fm_audio_id == musicList.get(i).fm_audio_id
						&& fmItem.lecturer.equals(musicList.get(i).lecturer))
				{
					position = i;
					break ;
				}
			}
		}
	}
	
	public void playFmItem(FmItem item) {
		// A track started from another source is stopped first; the source is then forced to
		// FROM_NOTICE.
		if (AudioPlayer.isPlaying() && mPlaySource != PlaySource.FROM_NOTICE) {
			AudioPlayer.stop();
		}
		mPlaySource = PlaySource.FROM_NOTICE;
		startPlayFM(item);
	}

	
	/**
	 * 开始播放,如果服务没有绑定，先绑定
	 * @param fm
	 */
	public void startPlayFM(FmItem fm) {
		if (mMusicPlayerToken == null) {
			tempFm = fm;
			bindToMusicService();
		} else {
			// Records an event code chosen by the current play source, keyed by the item's id.
			if(mPlaySource == PlaySource.FROM_NOTICE)
			{
				Functions.recordEvent(String.valueOf(fm.fm_audio_id),20388);
			}else if(mPlaySource == PlaySource.FROM_SPECIAL)
			{
				Functions.recordEvent(String.valueOf(fm.fm_audio_id),20387);
			}
			else if(mPlaySource == PlaySource.FROM_WEB)
			{
				Functions.recordEvent(String.valueOf(fm.fm_audio_id),20386);
			}
			clearTmpData();
			// fm.playUrl must be non-null. The loaded path is playUrl when streamed and fileName when
			// opened from the download; either match resumes the loaded track instead of reopening it.
			if (!fm.playUrl.equals(AudioPlayer.getPath())
					&& !(fm.isDownload && fm.fileName.equals(AudioPlayer.getPath()))) {

				// The download path is the local fileName and the streamed path is playUrl; both
				// branches make fm current and resolve its list position.
				if (fm.isDownload) {
					mCurrentId = fm.fm_audio_id;
					currentFm = fm;
					findFMPosition(currentFm);
					AudioPlayer.openFile(fm.fileName,fm.detail);
				} else {
					AudioPlayer.openFile(fm.playUrl,fm.detail);
					mCurrentId = fm.fm_audio_id;
					currentFm = fm;
					findFMPosition(currentFm);
				}

				// The cover image is fetched asynchronously and, once loaded, pushed to the
				// service as bytes.
				ImageLoader.getInstance(DzhApplication.getInstance()).loadImage(fm.imgUrl,
						new ImageLoader.ImageLoadCallback() {

							@Override
							public void loadOver(String url, byte[] result) {
								if (result != null) {
									AudioPlayer.setBitmap(result);
								}

							}
						});

			} else {
				// The same track is already loaded, so it is resumed only when paused, and only
				// then does it become current.
				if (!AudioPlayer.isPlaying()) {
					AudioPlayer.play();
					mCurrentId = fm.fm_audio_id;
					currentFm = fm;
					findFMPosition(currentFm);
				}
			}
			// Closes any open timing interval; the next PLAY status opens a fresh one.
			addUserTime();
			
			new StringBuilder().append(position);
			Functions.logError();
			new StringBuilder("开始播放").append(fm.detail);
			Functions.logError();
		}
	}
	
	private void addUserTime()
	{
		// Measures the time since mStartTime and resets it to 0, so each interval is closed once;
		// with no open interval this does nothing.
		if(mStartTime > 0)
		{
			long addTime = SystemClock.uptimeMillis() - mStartTime;
			mStartTime = 0;
		}
	}
	
	/**
	 * 暂停播放
	 */
	public void pauseFM() {
		AudioPlayer.pause();
	}
	/**
	 * 播放还是暂停
	 */
	public void playOrPauseFM() {
		Functions.logError();
		// Toggles on the player's actual state rather than playMode; the event uses mCurrentId,
		// which is -1 after a stop.
		if (AudioPlayer.isPlaying()) {
			AudioPlayer.pause();
		} else {
			if (mPlaySource == PlaySource.FROM_NOTICE) {
				Functions.recordEvent(String.valueOf(mCurrentId), 20388);
			} else if (mPlaySource == PlaySource.FROM_SPECIAL) {
				Functions.recordEvent(String.valueOf(mCurrentId), 20387);
			} else if (mPlaySource == PlaySource.FROM_WEB) {
				Functions.recordEvent(String.valueOf(mCurrentId), 20386);
			}
			AudioPlayer.play();
		}
	}
	/**
	 * 停止播放
	 */
	public void stopPlayFM() {
		AudioPlayer.stop();

	}
	/**
	 * 更新FMfloatWindow图标
	 */
	public void updateFMPlayState() {
		Functions.logError();
		
		// Listeners are called in the order they were added, skipping null entries, then the
		// current activity's popup and the single mode listener.
		if (mFMPlayStateChangeListeners != null) {
			int count = mFMPlayStateChangeListeners.size();
			for (int i = 0; i < count; i++) {
				FMPlayStateChangeListener listener = mFMPlayStateChangeListeners
						.get(i);
				if (null != listener) {
					listener.onFMPlayStateChange();
				}
			}
		}
		
		BaseActivity activity = AppState.getInstance().currentActivity;
		
		if (activity != null) {
			activity.updateFMPopWindow();
		}
		
		if(mOnPlayModeChangeListener != null)
		{
			mOnPlayModeChangeListener.onModeChange();
		}
	}
	
	public int getPlayMode() {
		return playMode;
	}
	
	/**
	 * 是否正在 播放 或者 播放活动区直播
	 */
	public boolean isPlaying() {
		// Reflects the mode set from broadcasts, which can differ from AudioPlayer.isPlaying()
		// until the next status arrives.
		return playMode == PLAY_MODE_FM_PLAY ||
				playMode == PLAY_MODE_LIVE_PLAY;
	}
	
	public void addFMPlayStateChangeListener(FMPlayStateChangeListener listener) {
		if (mFMPlayStateChangeListeners == null) {
			mFMPlayStateChangeListeners = new ArrayList<>();
		}
		// Duplicates are allowed, so the same listener added twice is notified twice; remove drops
		// one occurrence per call.
		mFMPlayStateChangeListeners.add(listener);
	}
	
	public void removeFMPlayStateChangeListener(
			FMPlayStateChangeListener listener) {
		if (mFMPlayStateChangeListeners != null) {
			mFMPlayStateChangeListeners.remove(listener);
		}
	}
	
	public void onPlayError()
	{
		setPlayMode(PLAY_MODE_NONE);
	}
	
	public void onPlayComplete()
	{
		Functions.logError();
		// PLAY becomes PAUSE first so the play interval is closed, then the next list item starts
		// if there is one.
		if(playMode == PLAY_MODE_FM_PLAY)
		{
			setPlayMode(PLAY_MODE_FM_PAUSE);
		}
		if(hasNext())
		{
			playNext();
		}
	}
	
	public void onPlayPause()
	{
		setPlayMode(PLAY_MODE_FM_PAUSE);
	}
	
	public void onPlayStop()
	{
		setPlayMode(PLAY_MODE_NONE);
		// currentFm and position are kept; only the id is reset.
		mCurrentId = -1;
	}
	
	public void onPlayPlay()
	{
		setPlayMode(PLAY_MODE_FM_PLAY);
	}
	
	public void playPrevious()
	{
		FmItem item = getPrevious();
		if(item != null)
		{
			// position has already moved; the current track is stopped before the neighbour is
			// started.
			AudioPlayer.stop();
			startPlayFM(item);
		}
	}
	
	public void playNext()
	{
		FmItem item = getNext();
		if(item != null)
		{
			AudioPlayer.stop();
			startPlayFM(item);
		}
	}
	
	public void clean()
	{
		// Resets the selection only; playback, the list and the binding are left untouched.
		mCurrentId = -1;
		position = -1;
		currentFm = null;
	}
	
	public interface FMPlayStateChangeListener {
		public void onFMPlayStateChange();
	}
	
	public interface OnPlayModeChangeListener
	{
		public void onModeChange();
	}
	
}
