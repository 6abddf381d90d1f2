package com.android.dazhihui.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.NotificationActivity;

/**
 * 推送消息通知<br>
 * 按消息类型显示通知及未读条数，点击通知后打开NotificationActivity<br>
 */
public final class PushNotificationManager {
	private static PushNotificationManager instance;

	public static PushNotificationManager getInstance() {
		if (instance == null)
			instance = new PushNotificationManager();
		return instance;
	}

	private PushNotificationManager() {

	}

	/**
	 * context, notificationManager, appName and smallIconRes must be set before createBuilders or
	 * show, which use them unchecked.
	 */
	public Context context;

	public NotificationManager notificationManager;

	Notification.Builder alertBuilder;

	/**
	 * 预先创建各类通知的Builder
	 */
	public void createBuilders() {

		alertBuilder = new Notification.Builder(context);
		alertBuilder.setSmallIcon(smallIconRes);
		alertBuilder.setDefaults(Notification.DEFAULT_ALL);
		alertBuilder.setAutoCancel(true);

		messageBuilder = new Notification.Builder(context);
		messageBuilder.setSmallIcon(smallIconRes);
		messageBuilder.setDefaults(Notification.DEFAULT_ALL);
		messageBuilder.setAutoCancel(true);

		activityBuilder = new Notification.Builder(context);
		activityBuilder.setSmallIcon(smallIconRes);
		activityBuilder.setDefaults(Notification.DEFAULT_ALL);
		activityBuilder.setAutoCancel(true);

		spareBuilder = new Notification.Builder(context);
		spareBuilder.setSmallIcon(smallIconRes);
		spareBuilder.setDefaults(Notification.DEFAULT_ALL);
		spareBuilder.setAutoCancel(true);
	}

	/**
	 * @param message
	 *            要展示的推送消息
	 */
	public void show(AppState.PushMessage message) {
		int level;
		String ticker;
		int requestCode;

		// createBuilders sets all four builders together, so this one check also covers
		// activityBuilder, used for type 1.
		if (messageBuilder == null)
			createBuilders();
		int version = android.os.Build.VERSION.SDK_INT;

		// Each type has its own notification id (0→2, 1→4, 2→12, 3→13), so a new message replaces
		// the last one of its type. Any other type posts nothing.
		if (message.type == 0) {// 显示最新公共信息
			ticker = appName;
			// The count is added only above one unread; for example, 3 unread gives appName +
			// "（3条新公共信息）".
			if (unreadCounter.getUnreadCount(0) > 1) {
				ticker += "（"
						+ unreadCounter.getUnreadCount(0)
						+ "条新公共信息）";
			}
			Intent intent;

			Bundle bundle = new Bundle();
			intent = new Intent(context, NotificationActivity.class);
			level = 2;
			// The notificationId extra carries the same id that is passed to notify below.
			bundle.putInt("notificationId", level);
			bundle.putInt("BUNDLE_PUSH_ID", message.id);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request codes 0, 2, 20 and 21 differ per type. Every intent targets
			// NotificationActivity and extras are not compared, so a shared code would let
			// FLAG_CANCEL_CURRENT cancel another type's pending intent.
			requestCode = 0;
			PendingIntent pintent = PendingIntent.getActivity(context,
					requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (version < Build.VERSION_CODES.HONEYCOMB)
			{
				NotificationCompat.Builder compatMessageBuilder = new NotificationCompat.Builder(
						context);
				compatMessageBuilder.setSmallIcon(smallIconRes);
				compatMessageBuilder.setTicker(appName + ":" + message.content);
				compatMessageBuilder.setContentTitle(ticker);
				compatMessageBuilder.setContentText(message.content);
				compatMessageBuilder.setWhen(message.time);
				compatMessageBuilder.build();
				compatMessageBuilder.setAutoCancel(true);
				compatMessageBuilder.setContentIntent(pintent);
				notificationManager.notify(level,
						compatMessageBuilder.build());
			} else {
				// This local shadows the field of the same name; the field is not touched.
				NotificationCompat.Builder messageBuilder = new NotificationCompat.Builder(
						context);
				messageBuilder.setContentIntent(pintent);
				Notification notification = messageBuilder
						.setSmallIcon(smallIconRes)
						.setTicker(appName + ":" + message.content)
						.setWhen(message.time).setAutoCancel(true)
						.setContentTitle(ticker)
						.setContentText(message.content)
						.build();
				notificationManager.notify(level, notification);
			}
		} else if (message.type == 1) {// 显示活动公告消息
			ticker = appName;
			if (unreadCounter.getUnreadCount(1) > 1) {
				ticker += "（"
						+ unreadCounter
								.getUnreadCount(1) + "条活动公告）";
			}
			// activityBuilder is shared across calls. Ticker, time, title, text and intent are
			// overwritten each time, while icon, defaults and auto-cancel come from
			// createBuilders.
			activityBuilder.setTicker(appName + ":" + message.content);
			activityBuilder.setWhen(message.time);
			Intent intent;

			intent = new Intent(context, NotificationActivity.class);
			level = 4;

			intent.putExtra("notificationId", level);
			intent.putExtra("url", message.url);
			intent.putExtra("BUNDLE_PUSH_ID", message.id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			requestCode = 2;
			PendingIntent pintent = PendingIntent.getActivity(context,
					requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			activityBuilder.setContentTitle(ticker);
			activityBuilder.setContentText(message.content);
			activityBuilder.setContentIntent(pintent);

			notificationManager.notify(level, activityBuilder.build());
		} else if (message.type == 2) {// 显示普通快讯公告消息
			// The current quick-news notification is removed first, so the new one is posted
			// afresh under id 12 rather than updated in place.
			notificationManager.cancel(12);
			ticker = appName;
			if (unreadCounter.getUnreadCount(2) > 1) {
				ticker += "（"
						+ unreadCounter
								.getUnreadCount(2) + "条普通快讯）";
			}
			Intent intent;
			intent = new Intent(context, NotificationActivity.class);
			level = 12;

			intent.putExtra("notificationId", level);
			intent.putExtra("url", message.url);
			intent.putExtra("BUNDLE_PUSH_ID", message.id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			requestCode = 20;
			PendingIntent pintent = PendingIntent.getActivity(context,
					requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (version < Build.VERSION_CODES.HONEYCOMB) {// 11
				NotificationCompat.Builder compatMessageBuilder = new NotificationCompat.Builder(
						context);
				compatMessageBuilder.setSmallIcon(smallIconRes);
				compatMessageBuilder.setTicker(appName + ":" + message.content);
				compatMessageBuilder.setContentTitle(ticker);
				compatMessageBuilder.setContentText(message.content);
				compatMessageBuilder.setWhen(message.time);
				compatMessageBuilder.build();
				compatMessageBuilder.setAutoCancel(true);
				compatMessageBuilder.setContentIntent(pintent);
				notificationManager.notify(level,
						compatMessageBuilder.build());
			} else {
				NotificationCompat.Builder messageBuilder = new NotificationCompat.Builder(
						context);
				messageBuilder.setContentIntent(pintent);
				Notification notification = messageBuilder
						.setSmallIcon(smallIconRes)
						.setTicker(appName + ":" + message.content)
						.setWhen(message.time).setAutoCancel(true)
						.setContentTitle(ticker)
						.setContentText(message.content)
						.build();
				notificationManager.notify(level, notification);
			}
		} else if (message.type == 3) {// 显示活动快讯消息
			// As for type 2, but with id 13.
			notificationManager.cancel(13);
			ticker = appName;
			if (unreadCounter.getUnreadCount(3) > 1) {
				ticker += "（"
						+ unreadCounter
								.getUnreadCount(3) + "条活动快讯）";
			}
			Intent intent;
			intent = new Intent(context, NotificationActivity.class);
			level = 13;

			intent.putExtra("notificationId", level);
			intent.putExtra("url", message.url);
			intent.putExtra("BUNDLE_PUSH_ID", message.id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			requestCode = 21;
			PendingIntent pintent = PendingIntent.getActivity(context,
					requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (version < Build.VERSION_CODES.HONEYCOMB) {// 11
				NotificationCompat.Builder compatMessageBuilder = new NotificationCompat.Builder(
						context);
				compatMessageBuilder.setSmallIcon(smallIconRes);
				compatMessageBuilder.setTicker(appName + ":" + message.content);
				compatMessageBuilder.setContentTitle(ticker);
				compatMessageBuilder.setContentText(message.content);
				compatMessageBuilder.setWhen(message.time);
				compatMessageBuilder.build();
				compatMessageBuilder.setAutoCancel(true);
				compatMessageBuilder.setContentIntent(pintent);
				notificationManager.notify(level,
						compatMessageBuilder.build());
			} else {
				NotificationCompat.Builder messageBuilder = new NotificationCompat.Builder(
						context);
				messageBuilder.setContentIntent(pintent);
				Notification notification = messageBuilder
						.setSmallIcon(smallIconRes)
						.setTicker(appName + ":" + message.content)
						.setWhen(message.time).setAutoCancel(true)
						.setContentTitle(ticker)
						.setContentText(message.content)
						.build();
				notificationManager.notify(level, notification);
			}
		}
	}

	/** Frame type of a message the market server pushes: byte type, int id, string content, string url, long time. */
	public static final int PUSH_MESSAGE = 3005;

	/** Counts and shows a pushed message frame; false for any other frame. */
	public boolean onPush(ResponsePacket packet) {
		if (packet.body == null || packet.body.type != PUSH_MESSAGE || context == null) {
			return false;
		}
		PacketReader reader = new PacketReader(packet.body.data);
		AppState.PushMessage message = new AppState.PushMessage();
		message.type = reader.readByte();
		message.id = reader.readInt();
		message.content = reader.readString();
		message.url = reader.readString();
		message.time = reader.readLong();
		reader.close();
		if (message.type >= 0 && message.type <= 3) {
			unreadCounter.addUnread(message.type);
			show(message);
		}
		return true;
	}

	/**
	 * 取消活动公告通知
	 */
	public void cancelActivityNotification() {
		// 4 is the id that type 1 messages are posted under.
		notificationManager.cancel(4);
	}

	/**
	 * The unread count is cleared together with the notification, so the next ticker counts only
	 * messages after this point.
	 */
	public void clearNewsNotification() {
		unreadCounter.clearUnreadCount(2);
		notificationManager.cancel(12);
	}
	public void clearFastNotification() {
		unreadCounter.clearUnreadCount(3);
		notificationManager.cancel(13);
	}
	/**
	 * Fetched once, when this manager is built.
	 */
	AppState unreadCounter = AppState.getInstance();
	public String appName;


	public int smallIconRes;

	Notification.Builder spareBuilder;

	private Notification.Builder messageBuilder;

	private Notification.Builder activityBuilder;

}
