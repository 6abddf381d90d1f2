/*
 * Backs a list of FM audio items: each row shows a title, date, listen count, duration, a new
 * badge, a play-state animation and a download/delete button. Downloaded items are kept in a map
 * keyed by playUrl, stored in FileCache under "FM_DOWNLOAD_MUSIC". The map is reconciled against
 * the list whenever data is set, and written back after reconciling, deleting or finishing a
 * download. Tapping a row either plays a downloaded item through FMAudioManager or broadcasts a
 * status intent and plays a streamed one. The button either confirms deletion or starts a
 * background download, and downSucHandler returns its result to the main thread.
 */
package com.pelnotra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.MusicTitleView;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.R;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.AudioPlayer;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.ui.widget.AudioColumnView;
import com.pelnotra.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑
 */
public class FinanceProgramAdapter extends BaseAdapter {

	private FinanceProgramFragment fragment;
	private Context context;
	private List<FmItem> dataList;
	/**
	 * Keyed by playUrl. It must stay a LinkedHashMap because saveMusicData casts it to that type
	 * before writing.
	 */
	private Map<String, FmItem> downMusicMap = new LinkedHashMap<String, FmItem>();
	/**
	 * One flag per list position, true while that row's download runs. getView indexes it by
	 * position, so it must be at least as long as dataList.
	 */
	private boolean[] isDownloading;

	/**
	 * Worked value: 2 × 60 × 60 × 1000 = 7,200,000 ms.
	 */
	private static final long TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000;
	/**
	 * The msg.what value the download thread sends when a download succeeds; handled by
	 * downSucHandler.
	 */
	private static final int DOWNLOAD_SUC = 0;

	/**
	 * initData casts the context to BaseActivity for the cache read, so the context passed here
	 * must already be one.
	 */
	public FinanceProgramAdapter(Context context, FinanceProgramFragment fragment, List<FmItem> dataList) {
		this.context = context;
		this.fragment = fragment;
		this.dataList = dataList;
		initData();
	}

	/**
	 * Only replaces the list and reconciles download state; it does not call notifyDataSetChanged
	 * itself.
	 */
	public void setDataList(List<FmItem> datas) {
		dataList = datas;
		initData();
	}

	public void initData() {
		readMusicData();
	}

	/**
	 * 读取下载过的音乐
	 */
	private void readMusicData() {
		// A null result leaves the in-memory map as it was; otherwise the map is replaced
		// wholesale by the cached contents.
		LinkedHashMap<String, FmItem> tmpMap = (LinkedHashMap<String, FmItem>) FileCache.readCache((BaseActivity) context,
				"FM_DOWNLOAD_MUSIC");
		if (tmpMap != null) {
			downMusicMap.clear();
			downMusicMap.putAll(tmpMap);
		}
		// The array is created on the first call and again only when the list grows, so the
		// flags of downloads in progress survive a data refresh. The loop also clears every item's
		// isDownload before the reconcile below.
		if (isDownloading == null || isDownloading.length < dataList.size()) {
			isDownloading = new boolean[dataList.size()];
			for (int i = 0; i < isDownloading.length; i++) {
				isDownloading[i] = false;
				dataList.get(i).isDownload = false;
			}
		}
		// Reconcile each item. If the file is not reported present, the item is marked not
		// downloaded and its URL is dropped from the map. Otherwise the item is marked downloaded
		// only when the map holds its URL. The break right after remove stops the entrySet
		// iteration, which would otherwise throw ConcurrentModificationException.
		for (FmItem fmItem : dataList) {
			if (!Utils.isMusicExsit(fmItem)) {
				fmItem.isDownload = false;
				for (Map.Entry<String, FmItem> entry : downMusicMap.entrySet()) {
					String key = entry.getKey();
					if (key != null && key.equals(fmItem.playUrl)) {
						downMusicMap.remove(fmItem.playUrl);
						break;
					}
				}
			} else {
				for (Map.Entry<String, FmItem> entry : downMusicMap.entrySet()) {
					String key = entry.getKey();
					if (key != null && key.equals(fmItem.playUrl)) {
						fmItem.isDownload = true;
						break;
					}
				}
			}
		}
		// Persists the map so that URLs dropped above stay dropped.
		saveMusicData();
	}

	private void saveMusicData() {
		FileCache.writeCache((BaseActivity) context, "FM_DOWNLOAD_MUSIC", (LinkedHashMap<String, FmItem>) downMusicMap);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row's ViewHolder from its tag, or inflates fp_item and caches its view
		// lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fp_item, null);
			holder.title_tv = (MusicTitleView) convertView.findViewById(R.id.title_tv);
			holder.acv = (AudioColumnView) convertView.findViewById(R.id.acv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.listen_tv = (TextView) convertView.findViewById(R.id.listen_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.new_iv = (ImageView) convertView.findViewById(R.id.new_iv);
			holder.download_state_iv = (ImageView) convertView.findViewById(R.id.download_state_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FmItem fmItem = dataList.get(position);
		holder.title_tv.setText(fmItem.detail);
		holder.date_tv.setText(fmItem.upDate);
		holder.listen_tv.setText(fmItem.listen_num+"人");
		holder.time_tv.setText(fmItem.time);
		// A recycled row may still be animating from its previous item, so the animation view is
		// reset before its state is decided below.
		holder.acv.stop();
		holder.acv.setVisibility(View.GONE);

		// publish_time is compared in milliseconds. Published 90 minutes ago gives 5,400,000 ≤
		// 7,200,000, so the badge shows; 3 hours ago gives 10,800,000, so it is hidden.
		if (System.currentTimeMillis() - fmItem.publish_time <= TWO_HOURS_MILLIS) {
			holder.new_iv.setVisibility(View.VISIBLE);
		} else {
			holder.new_iv.setVisibility(View.GONE);
		}

		// 判断播放状态
		if (fmItem.isDownload) {
			// Downloaded items are checked with Utils.isPlaying and positioned with no delay.
			// Streamed items below use Utils.needShowAudioView and a 500 ms delay.
			if (Utils.isPlaying(fmItem)) {
				holder.title_tv.setTextColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
				setAudioView(holder.title_tv, holder.acv, 0);
				holder.acv.start();
				holder.acv.setVisibility(View.VISIBLE);
			} else {
				holder.title_tv.setTextColor(context.getResources().getColor(R.color.indexColor));
				holder.acv.stop();
				holder.acv.setVisibility(View.GONE);
			}
		} else {
			if (Utils.needShowAudioView(fmItem)) {
				holder.title_tv.setTextColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
				setAudioView(holder.title_tv, holder.acv, 500);
				holder.acv.start();
				holder.acv.setVisibility(View.VISIBLE);
			} else {
				holder.title_tv.setTextColor(context.getResources().getColor(R.color.indexColor));
				holder.acv.stop();
				holder.acv.setVisibility(View.GONE);
			}
		}

		// While a row's flag is set, the spinner replaces the icon, so a row that is rebound
		// mid-download keeps showing progress.
		if (!isDownloading[position]) {
			if (fmItem.isDownload) {
				holder.download_state_iv.setImageResource(R.drawable.program_delete);
			} else {
				holder.download_state_iv.setImageResource(R.drawable.downloadimg);
			}
		} else {
			startDownAni(holder.download_state_iv);
		}
		// The holder must be captured in a final local for the anonymous listener below.
		final ViewHolder finalHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null playUrl only shows a toast; nothing is played or broadcast.
				if (TextUtils.isEmpty(fmItem.playUrl)) {
					Toast.makeText(context, "暂无播放数据", Toast.LENGTH_SHORT).show();
				} else {
					if (fmItem.isDownload) {
						// For a downloaded item that is playing, the tap toggles play/pause.
						// Otherwise sendXCFMRequst is sent only when the item differs from the
						// manager's current one, and the item is then played.
						if (Utils.isPlaying(fmItem)) {
							FMAudioManager.getInstance().playOrPauseFM();
						} else {
							FmItem tmp = FMAudioManager.getInstance().getCurrentFm();
							if (!fmItem.equals(tmp)) {
								Utils.sendXCFMRequst(0, Utils.getIdMap(fmItem.fm_prog_id, fmItem.fm_audio_id), (BaseActivity) context);
							}
							FMAudioManager.getInstance().playFmItem(fmItem);
						}
					} else {
						// Streamed path. If the audio view applies, a status-2 broadcast is sent
						// and the player paused; otherwise a status-3 broadcast is sent and the
						// item played. Receivers need the permission built from the application id
						// plus dzh_permission_fm_br.
						Intent intents = new Intent("com.android.dazhihui.MUSIC");
						if (Utils.needShowAudioView(fmItem)) {
							try {
								// Player state 1 makes the tap a no-op. An exception here, for
								// example from mService, is only logged, and the tap proceeds.
								if (AudioPlayer.mService.getPlayerState() == 1) {
									// 播放器状态为1时不响应
									return;
								}
							} catch (Exception e) {
								Functions.logError();
							}
							intents.putExtra("status", 2);
							context.sendBroadcast(intents, Utils.getApplicationId(context)+context.getResources().getString(R.string.dzh_permission_fm_br));
							AudioPlayer.pause();
						} else {
							// Hands the whole list to the manager before playback starts.
							FMAudioManager.getInstance().setMusicList(dataList);
							try {
								if (AudioPlayer.mService.getPlayerState() == 1) {
									// 播放器状态为1时不响应
									return;
								}
							} catch (Exception e) {
								Functions.logError();
							}
							// isDownload is always false in this branch, so only the connectivity
							// check decides whether the dialog is shown.
							if (!Utils.isNetworkConnected(context) && !fmItem.isDownload) {
								showNetNotConnectDialog();
							} else {
								if (!Utils.isWifi(context)) {
									Toast.makeText(context, "当前使用流量播放", Toast.LENGTH_SHORT).show();
								}
								FmItem tmp = FMAudioManager.getInstance().getCurrentFm();
								if (!fmItem.equals(tmp)) {
									Utils.sendXCFMRequst(0, Utils.getIdMap(fmItem.fm_prog_id, fmItem.fm_audio_id), (BaseActivity) context);
								}
								FMAudioManager.getInstance().setCurrentFm(fmItem);
								intents.putExtra("status", 3);
								context.sendBroadcast(intents, Utils.getApplicationId(context)+context.getResources().getString(R.string.dzh_permission_fm_br));
								FMAudioManager.getInstance().playFmItem(fmItem);
							}
						}
					}
				}
			}
		});
		// The row button either confirms deleting a downloaded item or, with a URL and a network,
		// starts a download.
		holder.download_state_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已经下载-确认删除
				if (fmItem.isDownload) {
					isConfirmDel(fmItem);
					// 没有下载
				} else {
					if (TextUtils.isEmpty(fmItem.playUrl)) {
						Toast.makeText(context, "资源不存在", Toast.LENGTH_SHORT).show();
					} else {
						if (!Utils.isNetworkConnected(context)) {
							showNetNotConnectDialog();
						} else {
							// The flag stops a second download of the same row while one is
							// running.
							if (!isDownloading[position]) {
								showDownloadDialog(finalHolder.download_state_iv, position);
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Positioning is posted with a delay so the title has been laid out. Example: title x 20 and
	 * getLastX 150 give audio x 180; title bottom 60 and audio height 16 give y 40.
	 */
	private void setAudioView(final MusicTitleView titleView, final AudioColumnView audioView, long delay) {
		titleView.postDelayed(new Runnable() {
			@Override
			public void run() {
				audioView.setX(titleView.getX() + titleView.getLastX() + 10);
				audioView.setY(titleView.getBottom() - audioView.getHeight() - 4);
			}
		}, delay);
	}

	/**
	 * 是否删除已下载的音乐
	 * 
	 * @param fmItem
	 */
	private void isConfirmDel(final FmItem fmItem) {
		// Deletion happens only on the positive button; cancel does nothing.
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(context.getResources().getString(R.string.warn));
		dialog.message = "是否删除" + fmItem.detail + "？";
		dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
			@Override
			public void onListener() {
				deleteMusic(fmItem);
			}
		});
		dialog.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		dialog.show((BaseActivity) context);
	}

	/**
	 * Looks up the map entry by playUrl. The entry is removed and saved, and the item unmarked,
	 * only if Utils.deleteMusic returns true. The list is refreshed in every case.
	 */
	private void deleteMusic(FmItem fmItem) {
		for (Map.Entry<String, FmItem> entry : downMusicMap.entrySet()) {
			String key = entry.getKey();
			FmItem value = entry.getValue();
			if (key != null && key.equals(fmItem.playUrl)) {
				if (Utils.deleteMusic(value)) {
					downMusicMap.remove(value.playUrl);
					saveMusicData();
					fmItem.isDownload = false;
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 网络连接不可用提示
	 */
	private void showNetNotConnectDialog() {
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(context.getResources().getString(R.string.warn));
		dialog.message = "网络不可用，请先设置网络！";
		dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
			@Override
			public void onListener() {
				Intent intent;
				// Above SDK 10 the standard Wi-Fi settings action is used; older versions get an
				// explicit component for the wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				((BaseActivity) context).startActivity(intent);
			}
		});
		dialog.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		dialog.show((BaseActivity) context);
	}

	/**
	 * 下载-动画
	 */
	private void startDownAni(ImageView download_state_iv) {
		// The buffer icon spins about its own center once per second, with no end, until
		// clearAnimation is called.
		download_state_iv.setImageResource(R.drawable.buff_img);
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setFillAfter(true);
		anim.setStartOffset(10);
		download_state_iv.setAnimation(anim);
		download_state_iv.startAnimation(anim);
	}

	/*
	 * 下载确认,非WiFi网络时先提示
	 */
	private void showDownloadDialog(final ImageView imageView, final int position) {
		// On a non-Wi-Fi network the download needs confirming, and cancel leaves the flag false.
		// On Wi-Fi it starts at once.
		if (!Utils.isWifi(context)) {
			ConfirmDialog2 dialog = new ConfirmDialog2();
			dialog.setTitle(context.getResources().getString(R.string.warn));
			dialog.message = "您正在使用移动移动网络，确定要下载吗？";
			dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
				@Override
				public void onListener() {
					isDownloading[position] = true;
					startDownAni(imageView);
					download(imageView, position);
				}
			});
			dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
				@Override
				public void onListener() {
					isDownloading[position] = false;
				}
			});
			dialog.show((BaseActivity) context);
		} else {
			isDownloading[position] = true;
			startDownAni(imageView);
			download(imageView, position);
		}
	}

	private void download(final ImageView imageView, final int position) {
		// The fragment is notified before the transfer starts, so it is told even when the
		// download later fails.
		final FmItem fmItem = dataList.get(position);
		fragment.sendDownloadFM(Utils.getIdMap(fmItem.fm_prog_id, fmItem.fm_audio_id));

		new Thread(new Runnable() {
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				try {
					URL url = new URL(fmItem.playUrl);
					URLConnection conn = url.openConnection();
					in = conn.getInputStream();
					@SuppressWarnings("unused")
					int lenghtOfFile = conn.getContentLength();
					Functions.logError();
					// mkdir creates only the last directory level. Any existing file at fileName
					// is deleted before the stream is written in 1 KB chunks.
					File dirFile = new File(Utils.dirName);
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					File file = new File(fmItem.fileName);
					if (file.exists()) {
						file.delete();
					}
					byte[] buf = new byte[1024];
					out = new FileOutputStream(fmItem.fileName);
					while (true) {
						int numread = in.read(buf);
						if (numread == -1) {
							break;
						}
						out.write(buf, 0, numread);
					}
					new StringBuilder().append(fmItem.playUrl).append(" download-finish");
					Functions.logError();
					out.close();
					in.close();
					// downTime is milliseconds since boot, not wall-clock time.
					fmItem.downTime=SystemClock.uptimeMillis();// 下载时间
					// This runnable is queued on the same handler before the success message, so
					// the flag, isDownload and the saved map are updated before that message
					// triggers notifyDataSetChanged.
					downSucHandler.post(new Runnable() {
						public void run() {
							isDownloading[position] = false;
							fmItem.isDownload = true;
							downMusicMap.put(fmItem.playUrl, fmItem);
							saveMusicData();
						}
					});
					// 下载完了发送消息
					Message msg = new Message();
					// The ImageView goes with the message so the handler can stop its spinner.
					msg.obj = imageView;
					msg.what = DOWNLOAD_SUC;
					downSucHandler.sendMessage(msg);
				} catch (Exception e) {
					Functions.logError();
					downSucHandler.post(new Runnable() {
						public void run() {
							isDownloading[position] = false;
							imageView.clearAnimation();
							notifyDataSetChanged();
						}
					});
				} finally {
					// On success both streams were already closed. These closes run anyway, and
					// any exception they throw is ignored.
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so the
	 * adapter must be built on a thread with a Looper, normally the main thread.
	 */
	private Handler downSucHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DOWNLOAD_SUC:
					// Stops the spinner, shows the delete icon, shows a toast and refreshes the
					// list so rows pick up the new isDownload state.
					ImageView imageView = (ImageView) msg.obj;
					imageView.clearAnimation();
					imageView.setImageResource(R.drawable.program_delete);
					Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					break;
			}
		};
	};

	/**
	 * Caches one row's child views. It is stored as the row's tag so getView skips findViewById on
	 * reuse.
	 */
	class ViewHolder {
		ImageView new_iv;
		ImageView download_state_iv;
		MusicTitleView title_tv;
		AudioColumnView acv;
		TextView date_tv;
		TextView listen_tv;
		TextView time_tv;
	}

}
