/*
 * Posts one fixed "taxi arrives in one minute" notification, with the brand icon and the
 * call-center name taken from CallCenterUtils. On API 26 and above, sound and vibration belong to
 * a notification channel, so the channel is created first and the builder points at it. On older
 * versions they are set on the builder itself. Also reports whether the GPS provider is on.
 */
package com.galtevik.app.galtevik_customer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galtevik.android.chungjucall.R;

public class NotificationHelper {
	
	public static void showTaxiNotification(Context context) {
		// The icon is picked by isCjBrand, which is true under the current region flags.
		int icon_id = true == CallCenterUtils.isCjBrand() ? R.drawable.taxi_cj : R.drawable.taxi;
		
		// Android reads this as alternating wait and vibrate times in ms: wait 0, vibrate 500,
		// pause 200, vibrate 400, pause 100.
		long[] vibration = {0, 500, 200, 400, 100};
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;
		// Creating a channel with an existing id is allowed on every call, but an existing channel
		// keeps the sound and vibration it was first created with.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel mChannel = new NotificationChannel("1", "택시 도착 알림", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription("택시 도착 1분전 알림입니다.");
			mChannel.setVibrationPattern(vibration);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_NOTIFICATION)
									.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
									.build();
			mChannel.setSound(soundUri, audioAttributes);
			notificationManager.createNotificationChannel(mChannel);
			builder = new NotificationCompat.Builder(context, mChannel.getId())
			.setSmallIcon(icon_id)
			.setContentTitle(CallCenterUtils.getCallCenterName() + " 알림")
			.setAutoCancel(true);
		} else {
			builder = new NotificationCompat.Builder(context).setSmallIcon(icon_id)
			.setContentTitle(CallCenterUtils.getCallCenterName() + " 알림")
			.setAutoCancel(true)
			.setSound(RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_NOTIFICATION))
			.setVibrate(vibration);
		}
		
		builder.setContentText("택시 도착 1분전입니다.");
		if (notificationManager == null) return;
		// The fixed id 1 means a later call replaces the shown notification instead of adding a
		// second one.
		notificationManager.notify(1, builder.build());
	}
	
	/**
	 * Returns false when no LocationManager is available; only the GPS provider is checked, not
	 * network location.
	 */
	public static boolean isGpsEnabled(Context mContext) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) return false;
	    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
