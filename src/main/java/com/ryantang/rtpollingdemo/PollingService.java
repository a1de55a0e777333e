package com.ryantang.rtpollingdemo;

import java.util.Calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Started by the polling alarm. Posts the reminder that MainActivity.A_AddNotify stored for the
 * current minute, while A_SetNotifyEnabled has stored Enabled "true", then stops.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		Calendar now = Calendar.getInstance();
		// Keyed as A_AddNotify keys it: 8:05 is "8_5".
		String key = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
		String notify = prefs.getString(key, null);
		if ("true".equals(prefs.getString("Enabled", null)) && notify != null) {
			showNotification(key.hashCode(), notify);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	// notify is "title_content", split at the first "_". A tap opens the game.
	private void showNotification(int id, String notify) {
		int split = notify.indexOf('_');
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(notify.substring(0, split))
				.setContentText(notify.substring(split + 1))
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
