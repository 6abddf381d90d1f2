/*
 * Turns three kinds of broadcast into a playback command for AudioService: the system's
 * becoming-noisy notice, the app's own play-pause and stop actions, and hardware media keys. The
 * helper picks at most one command per intent and starts the service with it through the wakeful
 * start, which holds a wake lock while the service starts. An intent it cannot map starts nothing.
 */
package com.pelnotra.receivers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.pelnotra.ui.music.AudioService;

/**
 * 耳机线控、"声音将外放"和通知栏按钮的广播: 换成 AudioService 的命令(command 附加值)送给服务。
 */
public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaButtonReceiverHelper.onReceive(context, intent);
	}

	/** 线控按键到播放命令 */
	public static final class MediaButtonReceiverHelper {
		private MediaButtonReceiverHelper() {
		}

		public static void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String command = null;
			// Audio becoming noisy, such as headphones being pulled out, pauses rather than
			// toggling, so playback never starts from this notice.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				command = AudioService.MediaButtonCommand.PAUSE;
			} else if (AudioService.PLAY_PAUSE_ACTION.equals(action)) {
				command = AudioService.MediaButtonCommand.TOGGLE_PAUSE;
			} else if (AudioService.STOP_SERVICE.equals(action)) {
				command = AudioService.MediaButtonCommand.STOP;
			} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Only the key-down half of a press is used, so a press and its release give one
				// command, not two; a button intent without a key event is dropped.
				if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
					return;
				}
				switch (event.getKeyCode()) {
				// The headset hook key toggles playback, the same as the play-pause key.
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					command = AudioService.MediaButtonCommand.TOGGLE_PAUSE;
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					command = AudioService.MediaButtonCommand.PLAY;
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					command = AudioService.MediaButtonCommand.PAUSE;
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					command = AudioService.MediaButtonCommand.STOP;
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					command = AudioService.MediaButtonCommand.NEXT;
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					command = AudioService.MediaButtonCommand.PREVIOUS;
					break;
				// Any other key starts nothing.
				default:
					return;
				}
			}
			// An action matching none of the branches leaves command null and sends nothing.
			if (command == null) {
				return;
			}
			Intent service = new Intent(context, AudioService.class);
			service.putExtra(AudioService.MediaButtonCommand.CMD_NAME, command);
			// Every command sent from here carries this flag set to true, including the noisy
			// notice and the notification buttons, not only hardware keys.
			service.putExtra(AudioService.MediaButtonCommand.FROM_MEDIA_BUTTON, true);
			startWakefulService(context, service);
		}
	}
}
