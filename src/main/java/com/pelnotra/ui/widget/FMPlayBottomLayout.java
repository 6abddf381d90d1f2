/*
 * Implements a custom RelativeLayout that works as an audio player with two states, a compact
 * bottom bar and an expanded detail panel, switched by click handlers. updatePlayState reads the
 * current item from the FMAudioManager singleton and playback state from AudioPlayer's static
 * methods. It then repaints titles, button images, the cover and the times. While audio plays,
 * seekbarUpdateRunnable re-posts itself on mMusicHandler every 100 ms to drive the seek bar and
 * circular button, and it hands back to updatePlayState once playback stops. Play, pause, previous
 * and next send a permission-protected broadcast with a status code before calling the player. A
 * download runs on a background thread and reports back through downSucHandler.
 */
package com.pelnotra.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CircleImageView;
import com.android.dazhihui.ui.widget.CircularImageButton;
import com.android.dazhihui.ui.widget.MarqueeTextView;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.BitmapUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RichTextUtil;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.music.AudioPlayer;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FMPlayBottomLayout extends RelativeLayout implements View.OnClickListener
{
	private Context mContext;
	private View fm_detail_layout,fm_bottom_layout,fm_bottom_left_layout;
	private ImageView play_bt,previous_bt,next_bt;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator circleflowindicator;
	private ViewFlowAdapter mViewFlowAdapter;
	private SeekBar mSeekBar;
	private TextView mSeekTimeText,mTotalTimeText;
	/**
	 * URL of the last cover image loaded successfully into bottom_image, used by updatePlayState
	 * to avoid reloading the same image.
	 */
	private String mBitmapUrl;
	/**
	 * Processed copy of the last loaded cover bitmap, set only inside the image-load callback.
	 */
	private Bitmap mBitmap;
	private DisplayImageOptions options;
	private CircleImageView bottom_image;
	private ImageView download_image_top,shouqi_image;
	private MarqueeTextView bottom_title;
	private MarqueeTextView title_text_top;
	private TextView name_text_top;
	/**
	 * Current item as last read from FMAudioManager; null means nothing is queued, which blocks
	 * expanding and play in onClick.
	 */
	private FmItem musicVo;
	/**
	 * Endless spin applied to bottom_image only while audio is playing.
	 */
	private Animation mRotateAnimation;
	/**
	 * Set while a download is confirmed or running, and cleared when it ends, fails or is
	 * cancelled; onClick ignores the download icon while it is true.
	 */
	private boolean isDownloading;
	/**
	 * Circular button on the compact bar; its status is 1 while playing, 2 when paused with an
	 * item, and 0 with no item.
	 */
	private ButtonCircleProgressBar mPlayBt;
	
	public FMPlayBottomLayout(Context context) 
	{
		// Both shorter constructors chain to the three-argument one so init runs exactly once.
		this(context, null);
	}

	public FMPlayBottomLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs,0);
	}

	public FMPlayBottomLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		mContext = context;
		// init must run after mContext is set, because it inflates with it.
		init();
	}
	
	/**
	 * Inflates the layout, binds child views and click listeners, builds the spin animation and
	 * image options, and finally syncs the UI to the player.
	 */
	private void init()
	{
		
		// Passing this as root attaches the inflated children directly to this layout, so the
		// findViewById calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.fm_bottom_layout, this);
		
		mPlayBt = (ButtonCircleProgressBar) findViewById(R.id.bottom_play_bt);
		mPlayBt.setOnClickListener(this);
		fm_detail_layout = findViewById(R.id.fm_detail_layout);
		fm_bottom_layout = findViewById(R.id.fm_bottom_layout);
		fm_bottom_left_layout = findViewById(R.id.fm_bottom_left_layout);
		fm_bottom_left_layout.setOnClickListener(this);
		play_bt = (ImageView) findViewById(R.id.play_bt);
		play_bt.setOnClickListener(this);
		previous_bt = (ImageView) findViewById(R.id.previous_bt);
		previous_bt.setOnClickListener(this);
		next_bt = (ImageView) findViewById(R.id.next_bt);
		next_bt.setOnClickListener(this);
		download_image_top = (ImageView) findViewById(R.id.download_image_top);
		download_image_top.setOnClickListener(this);
		shouqi_image = (ImageView) findViewById(R.id.shouqi_image);
		shouqi_image.setOnClickListener(this);
		
		bottom_image = (CircleImageView) findViewById(R.id.bottom_image);
		bottom_title = (MarqueeTextView) findViewById(R.id.bottom_title);
		title_text_top = (MarqueeTextView) findViewById(R.id.title_text_top);
		name_text_top = (TextView) findViewById(R.id.name_text_top);
		
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mViewFlowAdapter = new ViewFlowAdapter();
		mViewFlow.setAdapter(mViewFlowAdapter);
		
		circleflowindicator = (CircleFlowIndicator) findViewById(R.id.circleflowindicator);
		// The indicator dots follow whichever of the two adapter pages ViewFlow shows.
		mViewFlow.setFlowIndicator(circleflowindicator);
		
		mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		
		// Pivots of 0.5 relative to self spin the cover around its centre; a 5000 ms duration,
		// linear interpolation and RESTART give one steady turn every five seconds.
		mRotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mRotateAnimation.setDuration(5000);
		mRotateAnimation.setRepeatMode(Animation.RESTART);  
		mRotateAnimation.setRepeatCount(Animation.INFINITE);  
		LinearInterpolator lin = new LinearInterpolator();  
		mRotateAnimation.setInterpolator(lin);
		
		mSeekTimeText = (TextView)findViewById(R.id.seek_time_text);
		mTotalTimeText = (TextView)findViewById(R.id.total_time_text);

		// Empty or failed image URLs fall back to the bottom background drawable, and memory and
		// disk caching avoid fetching the same cover again.
		DisplayImageOptions.Builder bu = new DisplayImageOptions.Builder();
		bu.showImageForEmptyUri(R.drawable.fm_bottom_image_bg); 
		bu.showImageOnFail(R.drawable.fm_bottom_image_bg);
		bu.cacheInMemory(true);
		bu.cacheOnDisk(true);
		options = bu.build();
		
		// Configure the image loader once if it has not been set up yet
		if(!ImageLoader.getInstance().isInited()){
			// The application context keeps the shared loader from holding this view's context;
			// LIFO loads the most recently requested image first.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext()).denyCacheImageMultipleSizesInMemory();
			builder.denyCacheImageMultipleSizesInMemory();
			ImageLoaderConfiguration config = builder.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
		// Runs last so every view above is bound before it is filled.
		updatePlayState();
	}
	
	/**
	 * Pulls the current item and player state and repaints the whole UI from them; it can be
	 * called repeatedly, and seekbarUpdateRunnable calls it when playback stops.
	 */
	public void updatePlayState() 
	{	
		musicVo = FMAudioManager.getInstance().getCurrentFm();
		if(musicVo!=null)
		{			
			if(musicVo.title!=null)
			{
				bottom_title.setText(Html.fromHtml(musicVo.detail));
				title_text_top.setText(musicVo.detail);
			}
			if(!TextUtils.isEmpty(musicVo.lecturer))
			{
				name_text_top.setText("音频讲师："+musicVo.lecturer);
			}else
			{
				name_text_top.setText("音频讲师：");
			}
			// Items already saved locally hide the download icon.
			if(musicVo.isDownload)
			{
				download_image_top.setVisibility(View.GONE);
			}else
			{
				download_image_top.setVisibility(View.VISIBLE);
			}
			// Rebuilds both ViewFlow pages so they show the new item's cover and content.
			mViewFlowAdapter.notifyDataSetChanged();
			// Previous and next switch to their greyed images when the queue has no item in that
			// direction, matching the checks onClick makes before navigating.
			if(FMAudioManager.getInstance().hasPrevious())
			{
				previous_bt.setImageResource(R.drawable.fm_detail_previous_bt);
			}else
			{
				previous_bt.setImageResource(R.drawable.fm_detail_previous_bt_notclick);
			}
			if(FMAudioManager.getInstance().hasNext())
			{
				next_bt.setImageResource(R.drawable.fm_detail_next_bt);
			}else
			{
				next_bt.setImageResource(R.drawable.fm_detail_next_bt_notclick);
			}
			
			// mBitmapUrl is set only in the success callback, so a failed load is tried again on
			// the next call.
			if(musicVo.imgUrl != null && !musicVo.imgUrl.equals(mBitmapUrl))
			{
				ImageLoader.getInstance().displayImage(musicVo.imgUrl, bottom_image, options,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) 
					{
						if(bitmap!=null)
						{
							mBitmapUrl = imageUri;
							mBitmap = BitmapUtil.process(bitmap);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}else if(musicVo.imgUrl == null)
			{
				// Forgetting the URL makes a later item that has a URL load fresh.
				mBitmapUrl = null;
				bottom_image.setImageResource(R.drawable.fm_bottom_image_bg);
			}
			
			if(AudioPlayer.isPlaying())
			{
				// While playing, the player's duration sets the label, the seek bar maximum and
				// the button's total, and then the 100 ms update loop starts.
				mTotalTimeText.setText(getFmTimeString(AudioPlayer.duration()));
				mSeekBar.setMax(AudioPlayer.duration());
				mPlayBt.setmTotalProgress(AudioPlayer.duration());
				mPlayBt.setStatus(1);
				play_bt.setImageResource(R.drawable.fm_detail_pause_bt);
				mMusicHandler.postDelayed(seekbarUpdateRunnable, 100);
				bottom_image.startAnimation(mRotateAnimation);
			}else
			{
				bottom_image.clearAnimation();
				play_bt.setImageResource(R.drawable.fm_detail_play_bt);
				mPlayBt.setStatus(2);
				// If the player reports zero duration, the item's realDuration in seconds is
				// scaled to ms; for example 95 s becomes 95000 ms and shows 01:35.
				int allTime = AudioPlayer.duration();
				if(allTime==0)
				{
					allTime = musicVo.realDuration*1000;
				}
				if(allTime!=0)
				{
					mTotalTimeText.setText(getFmTimeString(allTime));
				}else
				{
					mTotalTimeText.setText("00:00");
				}
				
			}
		}else
		{
			// With no current item, the cover stops spinning and the button goes to idle status 0.
			bottom_image.clearAnimation();
			play_bt.setImageResource(R.drawable.fm_detail_play_bt);
			mPlayBt.setStatus(0);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		// Stops the update loop so the handler does not keep calling into a detached view.
		mMusicHandler.removeCallbacks(seekbarUpdateRunnable);
	}
	
	/**
	 * Formats milliseconds as mm:ss with minutes not capped at 59: 3725000 ms is 62 minutes, minus
	 * 3720 s leaves 5 seconds, giving 62:05.
	 */
	private String getFmTimeString(long allTime)
	{
		long aa = TimeUnit.MILLISECONDS.toMinutes(allTime);
		long bb = TimeUnit.MILLISECONDS.toSeconds(allTime) - TimeUnit.MINUTES.toSeconds(aa);

		return String.format("%02d:%02d",aa,bb);
	}
	
	// Two pages: the cover image and the audio's text content
	public class ViewFlowAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() {
			// The page count is fixed at two; the pages are built in getView from musicVo rather
			// than looked up by position.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Builds a new page on every call without reusing convertView; position 0 is the cover, 1
		 * is the text, and any other position returns null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			RelativeLayout mainLayout = null;
			if(position == 0)
			{
				mainLayout = new RelativeLayout(getContext());
				CircularImageButton mImageView = new CircularImageButton(getContext());
				mImageView.setClickable(false);
				mImageView.setBackgroundResource(R.drawable.fm_circle_image_bg);
				int imgPadding = getResources().getDimensionPixelOffset(R.dimen.dip20);
				mImageView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
				if(musicVo !=null)
				{
					if(musicVo.imgUrl != null)
					{
						ImageLoader.getInstance().displayImage(musicVo.imgUrl, mImageView,options);
					}else
					{
						mImageView.setImageResource(R.drawable.fm_default_png);
					}
				}else
				{
					mImageView.setImageResource(R.drawable.fm_default_png);
				}
				
				mImageView.setMask(20);
				// Uses the dimension default until ViewFlow has a measured width, and then a
				// square of the flow width minus four paddings; for example 1080 px with 60 px
				// padding gives 840 px.
				int width = getResources().getDimensionPixelOffset(R.dimen.dip300);
				if(mViewFlow.getWidth()!=0)
				{
					width = mViewFlow.getWidth()-imgPadding*4;
				}
				RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(width,width);
				imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
				mainLayout.addView(mImageView,imgLp);
				// Tapping the cover page flips forward to the text page, and tapping the text page
				// flips back.
				mainLayout.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) 
					{
						mViewFlow.switchPage(true);
					}
				});
				
			}else if(position == 1)
			{
				mainLayout = new RelativeLayout(getContext());
				TextView mTextView = new TextView(getContext());
				int padding = getResources().getDimensionPixelOffset(R.dimen.dip5);
				mTextView.setTextColor(getResources().getColor(R.color.white));
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				if(musicVo !=null)
				{
					if(musicVo.content != null)
					{
						SpannableStringBuilder currentText = RichTextUtil.buildSpannable(getContext(), musicVo.content);
						// LinkMovementMethod makes links in the rich text respond to taps; without
						// it the spans would show but do nothing.
						mTextView.setMovementMethod(LinkMovementMethod.getInstance());
						mTextView.setClickable(true);
						mTextView.setText(currentText);
					}
				}
				
				// -1 is MATCH_PARENT in both directions; horizontal margins are twice the small
				// padding and vertical margins once.
				RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(-1,-1);
				imgLp.leftMargin = padding*2;
				imgLp.rightMargin = padding*2;
				imgLp.topMargin = padding;
				imgLp.bottomMargin = padding;
				mainLayout.addView(mTextView,imgLp);
				mainLayout.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) 
					{
						mViewFlow.switchPage(false);
					}
				});
				
			}
			return mainLayout;
		}
	}
	
	/**
	 * Dispatches by view id to expand, collapse, play or pause, previous, next or download.
	 */
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();	
		if(id ==  R.id.fm_bottom_left_layout)
        {
        	// Expanding needs a current item, and the panel always opens on the cover page.
        	if(musicVo != null)
        	{
	        	fm_detail_layout.setVisibility(View.VISIBLE);
	        	fm_bottom_layout.setVisibility(View.GONE);
	        	mViewFlow.setSelection(0);
        	}
        }else if(id == R.id.shouqi_image)
        {
        	fm_detail_layout.setVisibility(View.GONE);
        	fm_bottom_layout.setVisibility(View.VISIBLE);
        }else if(id == R.id.play_bt||id == R.id.bottom_play_bt)
        {
        	if(musicVo != null)
        	{
	        	if(AudioPlayer.isPlaying())
	    		{	
	        		try {
	        			// Player state 1 turns the click into a no-op; if reading the state
	        			// throws, the error is logged and the pause goes ahead.
	        			if(AudioPlayer.mService.getPlayerState() == 1)
	        			{
	        				return;
	        			}
					} catch (Exception e1) 
					{
						Functions.logError();
					}
	
                    // Status 2 announces the pause only to receivers holding the permission built
                    // from the application id plus a resource suffix.
                    Intent intent = new Intent("com.android.dazhihui.MUSIC");
                    intent.putExtra("status", 2);
                    mContext.sendBroadcast(intent,Utils.getApplicationId(mContext)+getResources().getString(R.string.dzh_permission_fm_br));
	    			AudioPlayer.pause();
	    		}else
	    		{
	    			try {
	        			if(AudioPlayer.mService.getPlayerState() == 1)
	        			{
	        				return;
	        			}
					} catch (Exception e1) 
					{
						Functions.logError();
					}
	    			// Re-registers the item as current before broadcasting status 3 and starting
	    			// playback.
	    			FMAudioManager.getInstance().setCurrentFm(musicVo);
	    			Intent intent = new Intent("com.android.dazhihui.MUSIC");
                    intent.putExtra("status", 3);
                    mContext.sendBroadcast(intent,Utils.getApplicationId(mContext)+getResources().getString(R.string.dzh_permission_fm_br));
	    			FMAudioManager.getInstance().playFmItem(musicVo);
	    		}
        	}
        }else if(id == R.id.previous_bt)
        {
        	// Each navigation broadcasts its status code, 5 for previous and 6 for next, before
        	// asking FMAudioManager to move.
        	if(FMAudioManager.getInstance().hasPrevious())
        	{
        		Intent intent = new Intent("com.android.dazhihui.MUSIC");
                intent.putExtra("status", 5);
                mContext.sendBroadcast(intent,Utils.getApplicationId(mContext)+getResources().getString(R.string.dzh_permission_fm_br));
        		FMAudioManager.getInstance().playPrevious();
        	}
        }else if(id == R.id.next_bt)
        {
        	if(FMAudioManager.getInstance().hasNext())
        	{
        		Intent intent = new Intent("com.android.dazhihui.MUSIC");
                intent.putExtra("status", 6);
                mContext.sendBroadcast(intent,Utils.getApplicationId(mContext)+getResources().getString(R.string.dzh_permission_fm_br));
        		FMAudioManager.getInstance().playNext();
        	}
        }else if(id == R.id.download_image_top)
        {
        	// A second tap while a download is in progress does nothing.
        	if(isDownloading)
        	{
        		return;
        	}
        	showDownloadDialog();
        }
	}
	
	/**
	 * Starts the download at once on Wi-Fi; otherwise it shows a confirm dialog and starts only
	 * when the positive button is pressed.
	 */
	private void showDownloadDialog()
	{
		// On mobile data, ask for confirmation before downloading
		if(!Utils.isWifi(mContext))
		{
			ConfirmDialog2 dialog = new ConfirmDialog2();
			dialog.setTitle(mContext.getResources().getString(R.string.warn));
			dialog.message="\u60A8\u6B63\u5728\u4F7F\u7528\u79FB\u52A8\u79FB\u52A8\u7F51\u7EDC\uFF0C\u786E\u5B9A\u8981\u4E0B\u8F7D\u5417\uFF1F";
			dialog.setPositiveButton(mContext.getResources().getString(R.string.confirm),new ConfirmDialog2.ConfirmListener() {
				public void onListener() 
				{
					startDownAni(download_image_top);
					isDownloading = true;
					download();
				}
			});
			dialog.setNegativeButton(mContext.getResources().getString(R.string.cancel),
					new ConfirmDialog2.ConfirmListener() {
						public void onListener() 
						{
							isDownloading = false;
						}
					});
			// The cast requires this view to be hosted in a BaseActivity, or it throws
			// ClassCastException.
			dialog.show(((BaseActivity)mContext));
		}else
		{
			isDownloading = true;
			startDownAni(download_image_top);
			download();
		}
	}
	
	/**
	 * Swaps the icon for a spinner image and rotates it once a second without end, until the
	 * success or failure path of download clears the animation.
	 */
	private void startDownAni(ImageView button)
	{
		button.setImageResource(R.drawable.buff_img2);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		LinearInterpolator lin = new LinearInterpolator();  
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setStartOffset(10);
		button.setAnimation(rotateAnimation);
		button.startAnimation(rotateAnimation);
	}
	
	/**
	 * Bound to the thread that builds the view, so the download thread posts here to change views.
	 */
	private Handler downSucHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
				// On success the icon stops spinning and is hidden, and both pages are rebuilt.
				case DOWNLOAD_SUC:
					ImageView img = (ImageView) msg.obj;
					img.clearAnimation();
					img.setImageResource(R.drawable.downloadimg);
					img.setVisibility(View.GONE);
					Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
					mViewFlowAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};
	private static final int DOWNLOAD_SUC = 0;
	/**
	 * Downloaded items keyed by playUrl, read from the FM_DOWNLOAD_MUSIC cache on the first
	 * successful download and written back after each one.
	 */
	private Map<String,FmItem> downMusicMap;
	private void download()
	{
		// Copying the field to a local keeps this download on the same item even if
		// updatePlayState replaces musicVo while it runs.
		final FmItem musicVo = this.musicVo;
		new Thread(new Runnable(){
			@SuppressWarnings("unchecked")
			public void run() 
			{
				InputStream is = null;
				OutputStream output = null;
				try
				{
					// Sends a request carrying the program and audio ids before the file is
					// fetched.
					Utils.sendXCFMRequst(2,Utils.getIdMap(musicVo.fm_prog_id, musicVo.fm_audio_id), (BaseActivity)mContext);
					URL url = new URL(musicVo.playUrl);
					URLConnection uConnection = url.openConnection();  
					is = uConnection.getInputStream();
					uConnection.getContentLength();
					Functions.logError();
					// mkdir creates only the last level of Utils.dirName, so its parent must
					// already exist.
					File musicdir = new File(Utils.dirName);
					if(!musicdir.exists())
					{
						musicdir.mkdir();
					}
					// Any existing file at the target is deleted so the stream writes a fresh
					// copy.
					File musicfile = new File(musicVo.fileName);
					if(musicfile.exists())
					{
						musicfile.delete();
					}

					// Copies in 1 KB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024];
					int byteread = 0; 
					output = new FileOutputStream(musicVo.fileName);				
					while ( (byteread = is.read(buffer)) != -1) 
					{
						output.write(buffer, 0, byteread);
					}
					new StringBuilder().append(musicVo.playUrl).append(" download-finish");
					Functions.logError();
					output.close();
					is.close();
					// The cache is copied into a new LinkedHashMap, which keeps insertion order; a
					// missing cache leaves the map empty.
					if(downMusicMap==null)
					{
						LinkedHashMap<String,FmItem> map = (LinkedHashMap<String,FmItem>)FileCache.readCache((BaseActivity)mContext, "FM_DOWNLOAD_MUSIC");
						downMusicMap = new LinkedHashMap<String, FmItem>();
						if(map!=null){
							downMusicMap.clear();
							downMusicMap.putAll(map);
						}				
					}
					musicVo.isDownload = true;
					// uptimeMillis counts from boot, not wall-clock time.
					musicVo.downTime = SystemClock.uptimeMillis();
					// Keying by playUrl means downloading the same audio again replaces its entry
					// instead of adding a second one.
					downMusicMap.put(musicVo.playUrl, musicVo);
					saveMusicData();
					isDownloading = false;
					Message msg = new Message();
					// The icon view travels in msg.obj so the handler can reset it.
					msg.obj = download_image_top;
					msg.what = DOWNLOAD_SUC;
					downSucHandler.sendMessage(msg);
				}
				catch (Exception e) 
				{
					// On any failure the flag is cleared and the icon is restored on the handler's
					// thread, so the user can try again.
					Functions.logError();
					isDownloading = false;
					downSucHandler.post(new Runnable(){
						public void run()
						{
							download_image_top.clearAnimation();
							download_image_top.setImageResource(R.drawable.downloadimg);
						}
					});
				}
				finally
				{
					// Closing again here is harmless after the explicit closes and covers the
					// exception path.
					try { if(output!=null) output.close(); } catch (Exception e) {}
					try { if(is!=null) is.close(); } catch (Exception e) {}
				}
			}
		}).start();	
	}
	
	private void saveMusicData(){
		// Saves the whole map under the same key it was read from.
		FileCache.writeCache((BaseActivity)mContext, "FM_DOWNLOAD_MUSIC", (LinkedHashMap<String, FmItem>) downMusicMap);
	}
	
	private Handler mMusicHandler = new Handler();
	/**
	 * Copies the position in ms to the seek bar, time label and circular button, and re-posts
	 * every 100 ms while playing; once playback stops it calls updatePlayState, which resets the
	 * controls.
	 */
	public Runnable seekbarUpdateRunnable = new Runnable() {	
		@Override
		public void run() 
		{
			try {
				int position = AudioPlayer.position();
				mSeekBar.setProgress(position);
				mSeekTimeText.setText(getFmTimeString(position));
				mPlayBt.setProgress(position);
				if(AudioPlayer.isPlaying())
				{
					mMusicHandler.postDelayed(seekbarUpdateRunnable, 100);
				}else
				{
					updatePlayState();
				}
			} catch (Exception e) 
			{
				Functions.logError();
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{		
			// Seeks run with no update pending and the loop is posted again afterwards, so a tick
			// cannot move the thumb between the seek and the label update.
			mMusicHandler.removeCallbacks(seekbarUpdateRunnable);
			AudioPlayer.seekTo(seekBar.getProgress());
			mSeekTimeText.setText(getFmTimeString(AudioPlayer.position()));
			mMusicHandler.postDelayed(seekbarUpdateRunnable, 100);
		}	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pauses the update loop while the finger is down.
			mMusicHandler.removeCallbacks(seekbarUpdateRunnable);
		}	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) 
		{
		         // Only user drags seek; setProgress calls from the update loop arrive with
		         // fromUser false and are ignored here.
		         if (fromUser)
		         {

		        	 AudioPlayer.seekTo(progress);
		        	 mMusicHandler.removeCallbacks(seekbarUpdateRunnable);
		        	 mSeekTimeText.setText(getFmTimeString(AudioPlayer.position()));
		        	 mMusicHandler.postDelayed(seekbarUpdateRunnable, 100);
		         }     
		}
	};
	
}
