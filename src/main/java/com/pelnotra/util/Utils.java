/*
 * Static helpers for an FM audio feature: sending encrypted requests, formatting times, sorting
 * and locating downloaded audio items, checking playback and network state, and wrapping local
 * broadcasts. A request flows from sendXCFMRequst into getRequestURL. That method merges the
 * common parameters from getParams with the caller's map through getJsonstr, pads and encrypts the
 * JSON, and appends it to the host address. The path helpers share dirName, so isMusicExsit and
 * getMusicName derive the same path for an item. The playback checks read the shared
 * FMAudioManager singleton.
 */
package com.pelnotra.util;

import com.android.dazhihui.util.NumberUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.fund.FundCipher;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.StorageUtil;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.crypto.Md5Util;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.music.AudioPlayer;
import com.pelnotra.ui.music.FMAudioManager;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
	
	/**
	 * 正式环境URL
	 */
	private static final String FORMAL_URL= "";
	
	/**
	 * 测试环境URL
	 */
	private static final String TEST_URL= "http://203.0.113.22:8601/api/synUserStock?";
	
	private static final String PASSKEY="";
	
	//音频文件路径
	public static final  String dirName=StorageUtil.getRootDir()+"/FmDownLoad/";
	
	/**
	 * 发送FM的请求
	 * @param namelist 网络请求的参数
	 * @param listener 回调
	 */
   public  static SimpleRequest sendXCFMRequst(int requsttype,Map<String, String> namelist,ResponseListener listener){
	   // The request is handed to NetworkManager before it is returned, so the caller receives a
	   // request that is already in flight.
	   SimpleRequest simpleRequest = new SimpleRequest();
	   simpleRequest.payload = getRequestURL(requsttype,namelist);
	   simpleRequest.setListener(listener);
	   NetworkManager.getInstance().sendRequest(simpleRequest);
	   return simpleRequest;
   }

   /**
    * Builds the parameters common to every request. getJsonstr writes these first, so any caller
    * key with the same name replaces them.
    */
   private static Map<String,String> getParams(int type){
	   String functionid="";
	   String mobile=getPhonenum();
	   switch(type){
	   case 0:
		   functionid="";
		   break;
	   case 1:
		   functionid="";
		   break;
	   case 2:
		   functionid="";
		   break;
	   }
	   Map<String, String> map = new HashMap<String, String>();
	   map.put("version", "1.0.0");
	   map.put("function_id", functionid);
	   map.put("passkey", PASSKEY);
	   // Type 1 always carries a mobile key, while types 0 and 2 include it only when a phone
	   // number is known; any other type never sends one.
	   if(type==1){
		   map.put("mobile", functionid.equals("")?"":mobile);
	   }else if(type==0 ||type==2 ){
		   if(!TextUtils.isEmpty(mobile)){
			   map.put("mobile",mobile);
		   }
	   }
	   map.put("app_id", "");
	   map.put("chanel_id", "1");
       map.put("op_station", getOpStation());
	   return map;
   }
   
   
   private static String getOpStation(){
	   // Joins the session id, phone number, OS release, app version and client MAC in that order
	   // into one string.
	   return ""+TradeHelper.getSessionId()+","+getPhonenum()+""+Build.VERSION.RELEASE+","+Dazhihui.Holder.getInstance().currentVersion+","+TradeHelper.clientMac;
   }
   
   private static String getPhonenum(){
	   // Only the first configured phone number is used; a null or empty array, or a blank first
	   // entry, yields an empty string.
	   if(AppConfig.phoneNumbers!=null &&AppConfig.phoneNumbers.length>0 && !TextUtils.isEmpty(AppConfig.phoneNumbers[0])){
		   return AppConfig.phoneNumbers[0];
		 }else{
		  return "";
		 }
   }
   
   /**
    * 获取网络请求的url
    * @return 网络请求的url
    */
   private static String getRequestURL(int requsttype,Map<String, String> namelist){
	   String url="";
		//-----加密-----
		Date date=new Date();
      	SimpleDateFormat sdf = new SimpleDateFormat("");
	   	String bj_date = sdf.format(date);
	   	SimpleDateFormat sdf_time = new SimpleDateFormat("");
	   	String bj_time = sdf_time.format(date);
	   	String zipcode=bj_date+bj_time;
	   	String key=Md5Util.md5(zipcode);
	   	String json="";
		json=getJsonstr(getParams(requsttype),namelist);
		// 补齐为16字节的整数倍
		int batch = json.getBytes().length % 16;
		if (batch > 0) {
			for (int i = 0; i < 16 - batch; i++) {
				json += " ";
			}
		}
		String secret = FundCipher.encrypt(key.substring(0, 16), json);
		StringBuilder sb = new StringBuilder();
		try {
			String hostaddr=null;
		    if (AppUtil.isTestServer()) {
		    	hostaddr="";
			}else{
				hostaddr="";
			  }
			// When neither branch above supplies a host, the address comes from the fm_server_url
			// string resource.
			if (TextUtils.isEmpty(hostaddr)) {  // 地址来自设置(config.xml)
				hostaddr = DzhApplication.getAppContext().getString(R.string.fm_server_url);
			}
			sb.append(hostaddr);
			String timeurl="";
			sb.append("");
			timeurl=URLEncoder.encode(bj_time, "utf-8");
			sb.append(timeurl);
			sb.append("&secret=");
			sb.append(URLEncoder.encode(secret, "utf-8"));
			url=sb.toString();
		} catch (Exception e2) {
			Functions.logError();
		}		
		Functions.logError();
		return url;
   }
   
   /**
    * Merges two maps into one JSON object. namelist is written second, so its values overwrite
    * duplicate keys, and null maps are skipped; an exception keeps whatever was added before it.
    */
   private static String getJsonstr(Map<String, String> map1,Map<String, String> namelist){
	   String json = "";
       JSONObject object = new JSONObject();
		try {
			if (map1 != null) {
				for (String key : map1.keySet()) {
					object.put(key, map1.get(key));
				}
			}
			if (namelist != null) {
				for (String key : namelist.keySet()) {
					object.put(key, namelist.get(key));
				}
			}
		} catch (Exception e) {
			Functions.logError();
		}

		json = object.toString();
		Functions.logError();
        return json;
   }
   
   /**
    * 根据秒数显示时间格式
    */
	public static String getFormalTime(String stimr){
		// Splits the seconds into whole minutes and a two-digit remainder. For example, "125"
		// gives 125/60 = 2 and 125%60 = 5, which is padded to "05", so the result is "205".
		int time=NumberUtils.parseInt(stimr);
		String result="";
		int yu=time%60;
		String yushu="";
		yushu=yu<10?("0"+yu):(String.valueOf(yu));
		result=time/60+""+yushu+"";
		return result;
	}
	
	/**
     * 时间戳转换成时间格式
     */
    public  static  String millisToDate(long timeMillis){
		Date date = new Date();
		date.setTime(timeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("");
		// A timestamp that falls today gets a different pattern from older timestamps.
		if(DateUtils.isToday(date.getTime())){
			 sdf = new SimpleDateFormat("");
		}
		return sdf.format(date);
	}

    /**
     * 根据频道id 节目id 获取id的map
     */
   public static Map<String,String> getIdMap(int progId,int audioid){
	   // Both ids are stored as decimal strings under fm_prog_id and fm_audio_id, ready to be
	   // passed as namelist to sendXCFMRequst.
	   Map<String,String> map=new HashMap<String,String>();
	   map.put("fm_prog_id",String.valueOf(progId));
	   map.put("fm_audio_id",String.valueOf(audioid));
	   return map;
   }
   
  
   /**
    * 列表根据传入参数的项目排序
    * @param type 0 不排序；1 按照上传时间排序；2 按照下载时间排序
    */
   public   static List<FmItem> sortList(List<FmItem> fmlist,int type){
	   // Sorts the list in place into descending order with a selection sort. Each pass finds the
	   // largest publish_time (type 1) or downTime (type 2) from index i onward and swaps it into
	   // i. For example, [3,9,5] becomes [9,3,5] and then [9,5,3]. With any other type min stays
	   // i, so every swap is a no-op and the same list instance is returned unchanged.
	   int num=fmlist.size();
	   // 原始数组:A[n]；参照物（存放大或小的元素）：B；
	   FmItem b=null;
	   // 位置变量：min
	   int min=0;
	   int i;
	   // 选择次数
	   for(i=0;i<num-1;i++){
		   // 每次选取的参照物开头
		   b=fmlist.get(i);
		   // 每次选择的参照物的下标
		   min=i;
		   int k;
		   for(k=i+1;k<num;k++){
			   // 选取每次与参照物比较
			   if(type==1){
				   // Strict < means an equal value does not replace the reference, so among ties
				   // the earliest one is picked.
				   if (b.publish_time <fmlist.get(k).publish_time) {
				       // 大的元素
				       b=fmlist.get(k);  
				       // 它的下标
				       min=k;
				      }
			   }else if(type==2){
				   if (b.downTime <fmlist.get(k).downTime) {
					   // 大的元素
					   b=fmlist.get(k);
					   // 它的下标
					   min=k;
				   }
			   }
		   }
		   // 参照物与第一个元素交换
		   FmItem temitem=fmlist.get(i);
		   fmlist.set(i, fmlist.get(min));
		   fmlist.set(min, temitem);
	   }
	   return fmlist;
   }
   
   
   /**
    * 删除音频文件
    * @return 删除结果
    */
   public static boolean deleteMusic(FmItem fmitem){
	   // Deletes by the stored fileName, not by the path getMusicName builds; it returns false
	   // when the file is missing or deletion fails.
	   String fileSegments = fmitem.fileName;
	   File file=new File(fileSegments);
	   if(file.exists()){
		   return file.delete();
	   }
	   return false;
   }
   
   /**
    * 判断这个音频是否存在
    */
   public static boolean isMusicExsit(FmItem fmitem){
	   if(fmitem!=null &&!TextUtils.isEmpty(fmitem.playUrl)){
		   String playurl = fmitem.playUrl;
		   // The extension is taken from the last dot-separated segment, so "a/b.mp3" gives
		   // ".mp3". A URL with no dot yields the whole URL prefixed with a dot.
		   String[] subcontent = playurl.split("\\.");
		   String jsonstring = "";
		   if (subcontent != null && subcontent.length > 0) {
			 jsonstring = "." + subcontent[subcontent.length - 1];
		   }
		   String musicfilename = Utils.dirName + fmitem.detail +jsonstring;
		   File file=new File(musicfilename);
		   return file.exists();
	   }
	   return false;
   }	
   
   
   public static  String getMusicName(FmItem fmitem){
	 String result="";
	 // Follows the same path rule as isMusicExsit, but returns an empty string when playUrl is
	 // blank; a null item is not checked here.
	 if(TextUtils.isEmpty(fmitem.playUrl)){
		 result="";
	   }else{
		   String playurl = fmitem.playUrl;
		   String[] subcontent = playurl.split("\\.");
		   String jsonstring = "";
		   if (subcontent != null && subcontent.length > 0) {
			 jsonstring = "." + subcontent[subcontent.length - 1];
		   }
	       String musicfilename = Utils.dirName+fmitem.detail+jsonstring;
	       result=musicfilename;
	   }	
	  return result;
   }
   
   /**
    * 判断目前是否正在播放这个fmitem
    */
   public static boolean isPlaying(FmItem fmitem){
	    // True only while the player is actively playing and the current item equals the given one
	    // by FmItem.equals.
	    return FMAudioManager.getInstance().getCurrentFm()!=null && fmitem!=null && AudioPlayer.isPlaying()
	    		&& FMAudioManager.getInstance().getCurrentFm().equals(fmitem);
    }
   
   /**
    * 判断这个item是否需要加载相关的数据
    */
  public static boolean  needShowAudioView(FmItem fmitem){
    boolean  result=false;
    if(FMAudioManager.getInstance().getCurrentFm()!=null && fmitem!=null){
      // Unlike isPlaying, this ignores whether audio is sounding; it needs only FM-play mode and
      // the same current item.
      result=FMAudioManager.getInstance().getPlayMode()==FMAudioManager.PLAY_MODE_FM_PLAY && FMAudioManager.getInstance().getCurrentFm().equals(fmitem);
     }
     return result;
  }
  
  /**
   * 是否有网络链接
   */
  public static boolean isNetworkConnected(Context context) {
      // A null context or no active network gives false; otherwise it reports availability, not
      // whether a connection is established.
      if (context != null) {
          ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                  .getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
          if (mNetworkInfo != null) {
              return mNetworkInfo.isAvailable();
          }
      }
      return false;
  }


   /**
    * 是否是wifi网络
    */
  public static boolean isWifi(Context context) {
      // Only the active network's type is checked, and context is dereferenced without a null
      // check.
      ConnectivityManager cm = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkinfo = cm.getActiveNetworkInfo();
      if (networkinfo == null) {
          return false;
      }
      if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
          return true;
      }

      return false;
  }
  
  /**
   * 发送本地broadcast
   *
   * @param intent broadcast Intent
   */
  public static void sendLocalBroadcast(Context mConext, Intent intent) {
      // sendBroadcastSync runs the matching receivers on the calling thread before this method
      // returns.
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mConext);
      // Broadcast intent
      broadcastManager.sendBroadcastSync(intent);
  }

  /**
   * 注册本地broadcast
   *
   * @param receiver 监听到后的广播器，其中需要重写onReceive函数
   * @param intent   broadcast IntentFilter
   */
  public static void registerLocalReceiver(Context mContext, BroadcastReceiver receiver, IntentFilter intent) {
      // Receivers registered here only see intents sent through LocalBroadcastManager, such as
      // those from sendLocalBroadcast, and should be paired with unregisterLocalReceiver.
      LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intent);
  }

  /**
   * 注销本地broadcast
   *
   * @param receiver 需要注销的广播器
   */
  public static void unregisterLocalReceiver(Context mContext, BroadcastReceiver receiver) {
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
  }
  
   public static   String getApplicationId(Context context){
	  // The value returned is the process name from the application info.
	  return context.getApplicationInfo().processName;
  }
}
