/*
 * Screen that lists FM programs: sendQueryFM asks the server for episodes, and handleResponse
 * groups the JSON episodes by program id into per-program lists. The first episode of each program
 * becomes one row of the ListView. readMusicData marks rows whose audio is already downloaded by
 * matching play URLs against a cached map, and drops cache entries whose file is gone. Row clicks
 * drive FMAudioManager and AudioPlayer and broadcast a "com.android.dazhihui.MUSIC" intent, which
 * mFMReceiver also listens for to refresh the bottom play bar and the list. onResume repeats the
 * download check and the refresh each time the screen returns.
 */
package com.pelnotra.ui;

import com.android.dazhihui.util.NumberUtils;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MusicTitleView;
import com.android.dazhihui.ui.widget.RoundRectImageView;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.bean.FmItem;
import com.pelnotra.bean.FmVo;
import com.pelnotra.ui.music.AudioPlayer;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.ui.widget.AudioColumnView;
import com.pelnotra.ui.widget.FMPlayBottomLayout;
import com.pelnotra.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FMMain extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener{

	private ListView fmList;
	private FMAdapter fmAdapter;
	private FMPlayBottomLayout fm_play_layout;
	private List<FmItem> columnList = new ArrayList<FmItem>();  //广播主界面列表item
	public static android.support.v4.util.ArrayMap<String, List<FmItem>> columnLists = new android.support.v4.util.ArrayMap<String, List<FmItem>>();  //key为FM名称，value为FM对应的节目列表
	private static android.support.v4.util.ArrayMap<String, List<FmItem>> fmItemsLists = new android.support.v4.util.ArrayMap<String, List<FmItem>>();  // key为FM名称，value为该FM的第一个节目
	/**
	 * Program id to program name, rebuilt from each response; its index order sets the order of
	 * the columns.
	 */
	private android.support.v4.util.ArrayMap<Integer, String> prog_name_map = new android.support.v4.util.ArrayMap<Integer, String>();
	
	private Map<String,FmItem> downMusicMap = new LinkedHashMap<String,FmItem> ();  //使用可以保存顺序的LinkedHashMap
	private boolean[] isDownloading;
	
	/**
	 * Sized to the number of distinct program ids; handleResponse uses its length as the count of
	 * columns to build.
	 */
	private boolean[] prog_isadd;
	/**
	 * Handle of the last list query; handleResponse only parses a response whose request is this
	 * exact object, so replies to type-0 playback requests and to superseded queries are ignored.
	 */
	private SimpleRequest request900107;
    
    /**
     * Refreshes the play bar and the rows whenever the music broadcast arrives, including the
     * broadcasts this screen sends from row clicks.
     */
    private BroadcastReceiver mFMReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
 			 String action = intent.getAction();
 			 if(action.equals("com.android.dazhihui.MUSIC")){
 				 intent.getExtras().getInt("status");
 				 fm_play_layout.updatePlayState();
 				 fmAdapter.notifyDataSetChanged();
 			 }
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_main_layout);
		IntentFilter intfit = new IntentFilter();
		 intfit.addAction("com.android.dazhihui.MUSIC");
		 // Registered with a permission built from the application id plus a resource string; the
		 // sends in getView use the same string.
		 Functions.registerReceiver(this, mFMReceiver, intfit, Utils.getApplicationId(this) + getResources().getString(R.string.dzh_permission_fm_br));
		
		// findViews must run before initData, which attaches the adapter to fmList.
		findViews();
		initData();
	}



	private DzhHeader mTitle;
	
	private void findViews(){
		 mTitle = (DzhHeader) findViewById(R.id.fm_header);
		 mTitle.setListeners(this, this);
		 fmList = (ListView) findViewById(R.id.fmList);
		 fm_play_layout = (FMPlayBottomLayout) findViewById(R.id.fm_play_layout);
	}
	
	private void initData(){
		View view = LayoutInflater.from(this).inflate(R.layout.fm_footer_view, null);
		fmList.addFooterView(view);
		fmAdapter = new FMAdapter();
		fmList.setAdapter(fmAdapter);
		// The list stays empty until the query's response arrives in handleResponse.
		sendQueryFM();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first response columnList is empty, so this call only reloads the cache and
		// writes it back.
		readMusicData();
		if(fmAdapter != null){
			fmAdapter.notifyDataSetChanged();
		}
		if(fm_play_layout != null){
			fm_play_layout.updatePlayState();
		}
	}
	
	private void sendQueryFM(){
		request900107 = Utils.sendXCFMRequst(1, null, this);
	}
	
	
	@Override
	public void handleResponse(Request request, Response response) {
		if (response instanceof ByteResponse){
			if(request == request900107){
			ByteResponse r = (ByteResponse)response;
			if(r != null){
			// All four collections are cleared together so a refresh replaces the previous columns
			// instead of appending; columnLists and fmItemsLists are static, so entries left by
			// any earlier instance are dropped too.
			prog_name_map.clear();
			columnList.clear();
			columnLists.clear();
			fmItemsLists.clear();
		    // The bytes are decoded with the platform default charset before Gson parses them.
		    String jsonResult = new String(r.data);
		    Functions.logError();
		    Gson gson = new Gson();  
		    FmVo fmVo = gson.fromJson(jsonResult, new TypeToken<FmVo>(){}.getType()); 
		    if(fmVo != null && fmVo.getRs() != null){
		    	int size = fmVo.getRs().size();
		    	
		    	// Walking backwards means the lowest index is put last, so when several episodes
		    	// share a program id the first one's name wins; e.g. ids [7,7] with names "A","B"
		    	// map 7 to "A".
		    	for(int i = size - 1; i >= 0; i--){
		    		FmVo.RsBean rsBean = fmVo.getRs().get(i);
		    		prog_name_map.put(rsBean.getFm_prog_id(), rsBean.getFm_prog_name());
		    	}
		    	
		    	prog_isadd = new boolean[prog_name_map.size()];
		    	for(int i = 0; i < prog_isadd.length; i++){
		    		prog_isadd[i] = false;
		    		new StringBuilder().append(prog_name_map.keyAt(i).intValue());
		    		Functions.logError();
		    	}
		    	
		    	// For each distinct program id, in the ArrayMap's index order, every episode is
		    	// scanned and the matching ones form that program's list, so the work is episodes
		    	// × columns.
		    	for(int i = 0; i < prog_isadd.length; i ++){
		    		List<FmItem> list = new ArrayList<FmItem>();
		    		for(int j = 0; j < size; j++){
		    			FmVo.RsBean rsBean = fmVo.getRs().get(j);
		    			FmItem fmItem = new FmItem();
		    			fmItem.fm_prog_id = rsBean.getFm_prog_id();
		    			fmItem.fm_audio_id = rsBean.getFm_audio_id();
		    			fmItem.title = Functions.nonNull(rsBean.getFm_prog_name());
		    			fmItem.content = Functions.nonNull(rsBean.getDraft());
		    			fmItem.imgUrl = Functions.nonNull(rsBean.getFm_img_url());
		    			fmItem.progImgUrl = Functions.nonNull(rsBean.getFm_program_img());
		    			fmItem.realDuration = NumberUtils.parseInt(rsBean.getDuration());  //单位秒
		    			// realDuration is in seconds, so it is scaled to milliseconds for
		    			// getFmTimeString.
		    			fmItem.time = getFmTimeString(fmItem.realDuration * 1000);
		    			fmItem.publish_time = rsBean.getPublish_time();
		    			fmItem.upDate = Utils.millisToDate(fmItem.publish_time);  //时间戳转换成日期
		    			fmItem.detail = Functions.nonNull(rsBean.getFm_audio_title());
		    			fmItem.intruduce = Functions.nonNull(rsBean.getIntruduce());
		    			fmItem.playUrl = Functions.nonNull(rsBean.getAudio_play_url());
		    			fmItem.lecturer = Functions.nonNull(rsBean.getLecturer());
		    			fmItem.fileName = Utils.getMusicName(fmItem);
		    			fmItem.isDownload = false;
		    			
		    			// Every episode is built on each pass but kept only when its id matches
		    			// the current column; Utils.sortList re-sorts the list after each add.
		    			if(rsBean.getFm_prog_id() == prog_name_map.keyAt(i)){
		    				list.add(fmItem);
		    				Utils.sortList(list, 1);
		    			}
		    		 
		    		}
		    		// Keyed by program name, so two ids sharing a name leave only the later list
		    		// here, while columnList still gets a row for each.
		    		columnLists.put(prog_name_map.valueAt(i), list);
		    		// The list can't be empty here because every key in prog_name_map came from
		    		// some episode; its first element after sorting is the row shown for the
		    		// program.
		    		columnList.add(list.get(0));
		    		List<FmItem> mFmItemList = new ArrayList<FmItem>();
		    		mFmItemList.add(list.get(0));
		    		fmItemsLists.put(prog_name_map.valueAt(i), mFmItemList);
		    		
		    	}
		    	// Marks downloaded rows before the adapter redraws.
		    	readMusicData();
		    	fmAdapter.notifyDataSetChanged();
		    }
			
			}
			}
		}
}
	
	/**
	 * Formats milliseconds as minutes and seconds, with minutes not wrapped at an hour: 125000 ms
	 * gives 2 minutes and 125 − 120 = 5 seconds, "02分05秒"; 3700000 ms gives "61分40秒".
	 */
	private String getFmTimeString(long duration){
		String timeStr = "";		
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
		   -TimeUnit.MINUTES.toSeconds(minutes);
				
               timeStr = String.format("%02d分%02d秒", minutes,seconds);
               return timeStr;
	}
	
	/**
	 * Holds a row's child views in the row's tag; imgUrl records which image the row currently
	 * expects.
	 */
	class ViewHolder{
		TextView titleTv;
		TextView lectureer_tv;
		MusicTitleView detailTv;
		TextView timeTv;
		TextView dateTv;
		ImageView playIv;
		TextView playTv;
		LinearLayout more_ll;
		RoundRectImageView headIv;
		AudioColumnView acv;
		String imgUrl;
	}
	
	/**
	 * One row per program, backed by columnList; the footer added in initData is not part of its
	 * count.
	 */
	class FMAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return columnList.size();
		}

		@Override
		public Object getItem(int position) {
			return columnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Rows are inflated once and then reused, so every field below is reset on each call
			// because a reused row may still show another program's state.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FMMain.this).inflate(R.layout.fm_column_item, null);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.nameTv);
				viewHolder.more_ll = (LinearLayout) convertView.findViewById(R.id.more_ll);
				viewHolder.headIv = (RoundRectImageView) convertView.findViewById(R.id.head_iv);
				viewHolder.lectureer_tv = (TextView) convertView.findViewById(R.id.lectureer_tv);
				viewHolder.detailTv = (MusicTitleView) convertView.findViewById(R.id.detail_tv);
				viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.dateTv = (TextView) convertView.findViewById(R.id.up_tv);
				viewHolder.playIv = (ImageView) convertView.findViewById(R.id.play_iv);
				viewHolder.playTv = (TextView) convertView.findViewById(R.id.play_tv);
				viewHolder.acv = (AudioColumnView) convertView.findViewById(R.id.acv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final FmItem fmItem = columnList.get(position);
			viewHolder.titleTv.setText(fmItem.title);
			// The placeholder is set first so a recycled row doesn't keep the previous program's
			// picture while loading.
			viewHolder.headIv.setImageResource(R.drawable.fm_default_png);
			ViewHolder holder = viewHolder;
			holder.imgUrl = fmItem.imgUrl;
			ImageLoader.getInstance(FMMain.this).loadImage(fmItem.imgUrl, new ImageLoader.ImageLoadCallback() {
				
				@Override
				public void loadOver(String url, byte[] image) {
					Bitmap bitmap = decodeBitmap(image);
					// The load can finish after the row was reused for another program; comparing
					// with holder.imgUrl keeps a late image off the wrong row.
					if(bitmap != null && TextUtils.equals(fmItem.imgUrl, holder.imgUrl)){
						holder.headIv.setImageBitmap(bitmap);
					}
				}
			});
			
			viewHolder.detailTv.setText(fmItem.detail);
			viewHolder.timeTv.setText(fmItem.time);
			viewHolder.dateTv.setText(fmItem.upDate);
			// Hidden by default, then shown only in the playing branches below.
			viewHolder.acv.stop();
			viewHolder.acv.setVisibility(View.GONE);
			// Downloaded rows use Utils.isPlaying to choose pause or play; the other rows use
			// Utils.needShowAudioView.
			if(fmItem.isDownload){  //已经下载了
				if(Utils.isPlaying(fmItem)){
					viewHolder.playIv.setImageResource(R.drawable.list_pause);
					viewHolder.playTv.setText("暂停");
					viewHolder.detailTv.setTextColor(getResources().getColor(R.color.nodebar_textcolor_blue));
					setAudioView(viewHolder.detailTv, viewHolder.acv);
					viewHolder.acv.start();
					viewHolder.acv.setVisibility(View.VISIBLE);
				}else{
					viewHolder.playIv.setImageResource(R.drawable.list_start);
					viewHolder.playTv.setText("播放");
					viewHolder.detailTv.setTextColor(getResources().getColor(R.color.indexColor));
					viewHolder.acv.stop();
					viewHolder.acv.setVisibility(View.GONE);
				}
			}else{
				if(Utils.needShowAudioView(fmItem)){
					viewHolder.playIv.setImageResource(R.drawable.list_pause);
					viewHolder.playTv.setText("暂停");
					viewHolder.detailTv.setTextColor(getResources().getColor(R.color.nodebar_textcolor_blue));
					setAudioView(viewHolder.detailTv, viewHolder.acv);
					viewHolder.acv.start();
					viewHolder.acv.setVisibility(View.VISIBLE);
				}else{
					viewHolder.playIv.setImageResource(R.drawable.list_start);
					viewHolder.playTv.setText("播放");
					viewHolder.detailTv.setTextColor(getResources().getColor(R.color.indexColor));
					viewHolder.acv.stop();
					viewHolder.acv.setVisibility(View.GONE);
				}
			}
			
		    // A new listener per bind carries this row's program title, program image URL and
		    // introduction.
		    MoreListener moreListener = new MoreListener(fmItem.title, fmItem.progImgUrl,fmItem.intruduce);
			viewHolder.more_ll.setOnClickListener(moreListener);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Click order: no URL gives a toast; a downloaded row toggles or starts local
					// playback; the row already shown as playing is paused; otherwise the online
					// episode starts after network checks.
					if(TextUtils.isEmpty(fmItem.playUrl)){
						Toast.makeText(FMMain.this, "暂无播放数据", Toast.LENGTH_SHORT).show();
					}else{
						if(fmItem.isDownload == true){
							if(Utils.isPlaying(fmItem)){
								FMAudioManager.getInstance().playOrPauseFM();
							}else{
							FmItem nowMusic = FMAudioManager.getInstance().getCurrentFm();
							// The type-0 request with program and audio ids is sent only when
							// switching to a different episode; handleResponse ignores its reply.
							if(!fmItem.equals(nowMusic)){
								Utils.sendXCFMRequst(0, Utils.getIdMap(fmItem.fm_prog_id,fmItem.fm_audio_id), FMMain.this);
							}
							FMAudioManager.getInstance().playFmItem(fmItem);
						}
							
						}else if(Utils.needShowAudioView(fmItem)){  //收听的是当前播放的节目
							try {
								// Player state 1 makes the click do nothing; if the service call
								// throws, the error is logged and the click goes on.
								if(AudioPlayer.mService.getPlayerState() == 1){
									return;
								}
							} catch (Exception e) {
								Functions.logError();
							}
							// Status 2 is broadcast before pausing, on the same action mFMReceiver
							// listens for.
							Intent intent = new Intent("com.android.dazhihui.MUSIC");
							intent.putExtra("status", 2);
							sendBroadcast(intent, Utils.getApplicationId(FMMain.this) + getResources().getString(R.string.dzh_permission_fm_br));
							AudioPlayer.pause();
						}else{
							try {
								if(AudioPlayer.mService.getPlayerState() == 1){
									return;
								}
							} catch (Exception e) {
								Functions.logError();
							}
							// Without a connection the dialog offers network settings instead of
							// starting playback.
							if(!Utils.isNetworkConnected(FMMain.this) && fmItem.isDownload == false){  //无网络，且该歌曲没有下载
								showNetNotConnectDialog();
							}else{
								if(!Utils.isWifi(FMMain.this)){
								Toast.makeText(FMMain.this, "当前使用流量播放", Toast.LENGTH_SHORT).show();
							
								}
								FmItem nowMusic = FMAudioManager.getInstance().getCurrentFm();
								if(!fmItem.equals(nowMusic)){
									Utils.sendXCFMRequst(0, Utils.getIdMap(fmItem.fm_prog_id,fmItem.fm_audio_id), FMMain.this);
								}
								FMAudioManager.getInstance().setCurrentFm(fmItem);
								// The player's queue is the program's full episode list, looked up
								// by title because title holds the program name.
								FMAudioManager.getInstance().setMusicList(columnLists.get(fmItem.title));
								Intent intent = new Intent("com.android.dazhihui.MUSIC");
								// Status 3 is broadcast before playFmItem starts the episode.
								intent.putExtra("status", 3);
								sendBroadcast(intent, Utils.getApplicationId(FMMain.this) + getResources().getString(R.string.dzh_permission_fm_br));
								FMAudioManager.getInstance().playFmItem(fmItem);
							}
						}
					}
				}
			});
			return convertView;
			}
	}
	
	/**
	 * Opens FinanceMain with the program's title, image URL and introduction as extras under
	 * "title", "url" and "intruduce".
	 */
	class MoreListener implements View.OnClickListener{

		private String title;
		
		private String url;
		
		private String intruduce;
		 
		public MoreListener(String title, String url, String intruduce){
			this.title = title;
			this.url = url;
			this.intruduce = intruduce;
		}
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(FMMain.this, FinanceMain.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			bundle.putString("intruduce", intruduce);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Posted to the view's queue so positions and height are read after layout; the bar's left
	 * edge goes 10 px past detail_tv's x plus getLastX, and its bottom sits 4 px above detail_tv's
	 * bottom.
	 */
	private void setAudioView(final MusicTitleView detail_tv, final AudioColumnView audioView){
		detail_tv.post(new Runnable() {

			@Override
			public void run() {  
				audioView.setX(detail_tv.getX() + detail_tv.getLastX() + 10);
				audioView.setY(detail_tv.getBottom() - audioView.getHeight() * 1 -4);
			}
		});
	}
	

	/**
	 * Confirm opens network settings; cancel only closes the dialog.
	 */
	private void showNetNotConnectDialog() {
		ConfirmDialog2  dialog = new ConfirmDialog2();
		dialog.setTitle(getResources().getString(R.string.warn));
		dialog.message = "网络不可用，请先设置网络！";
		dialog.setPositiveButton(getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onListener() {
				
				Intent intent = null;
				// API level 11 and up has a Wi-Fi settings action; older levels target the
				// wireless settings activity by component name.
				if (Build.VERSION.SDK_INT > 10) {
					// 3.0以上直接打开WiFi设置界面
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		dialog.show(this);
	}
	
	/**
	 * 读取下载过的音乐数据
	 */
	private void readMusicData() {
		// The cache maps play URL to the saved item; if nothing is cached, the previous
		// downMusicMap contents stay.
		Map<String,FmItem> music = (LinkedHashMap<String,FmItem>) (FileCache.readCache(this, "FM_DOWNLOAD_MUSIC"));
		if(music != null){
			downMusicMap.clear();
			downMusicMap.putAll(music);
		}
		
		// Every row starts as not downloaded, so a row ends up downloaded only if a cache entry
		// still matches it below.
		isDownloading = new boolean[columnList.size()];
		for(int i = 0; i < isDownloading.length; i++){
			isDownloading[i] = false;
			columnList.get(i).isDownload = false;
		}
	
		// 遍历副本，以便在循环中删除记录
		for (Map.Entry<String, FmItem> entry : new ArrayList<Map.Entry<String, FmItem>>(downMusicMap.entrySet())) {
			String musicUrl = entry.getKey();
			FmItem musicItem = entry.getValue();
			if (musicUrl == null) {
				continue;
			}
			// Only cache entries whose URL matches a listed row are checked; the others stay
			// untouched and are written back.
			for (FmItem fm : columnList) {   //若本地的歌曲文件丢失，删除文件相应的记录和映射
				if (musicUrl.equals(fm.playUrl)) {
					if (!Utils.isMusicExsit(musicItem)) {
						// Missing file: the record leaves the map and the row stays not
						// downloaded.
						downMusicMap.remove(musicItem.playUrl);
						fm.isDownload = false;
						break;
					} else {
						fm.isDownload = true;
						// The row takes the saved file name and download time.
						fm.fileName = musicItem.fileName;
						fm.downTime = musicItem.downTime;
						break;
					}
				}
			}
		}
		// Written back even when nothing changed, so removed records are persisted.
		saveMusicData();
	}

	private void saveMusicData() {
		// The cast matches the LinkedHashMap that downMusicMap is built as, so the cache keeps
		// insertion order.
		FileCache.writeCache(FMMain.this, "FM_DOWNLOAD_MUSIC", (LinkedHashMap<String, FmItem>)downMusicMap);
	}
	
	/**
	 * Returns null for null data, and BitmapFactory also gives null for bytes it can't decode.
	 */
	private Bitmap decodeBitmap(byte[] data) {
		Bitmap bitmap = null;
		if (data != null) {
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
		}
		return bitmap;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mFMReceiver);
		super.onDestroy();
	}
	
	
	@Override
	public boolean OnChildClick(View v) {
		// Header children must carry Integer tags: 0 closes the screen, 3 reloads the list, and
		// any other tag returns false.
		switch ((Integer) v.getTag()) {
		case 0:
	
			finish();
			return true;
		    
         case 3:
			
			sendQueryFM();
			return true;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		// The title bar gets a refresh icon on the right and routes its clicks to this activity.
		config.style = 8232;
		config.rightIcon = this.getResources().getDrawable(R.drawable.icon_refresh);
		config.title = "示例FM";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces the header reference set in findViews with the one the header hands back.
		mTitle = header;
	}
	
}
