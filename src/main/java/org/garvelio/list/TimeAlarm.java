package org.garvelio.list;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.garvelio.LeftAndRightActivity;
import org.garvelio.R;

/**
 * Posts a notification for an alarm broadcast, using the record name as the title and the status
 * plus the time of receipt as the text.
 */
public class TimeAlarm extends BroadcastReceiver {
	/**
	 * This is the notification id and the tap's request code, taken from the record, so later
	 * notifications do not replace earlier ones and each tap opens its own record.
	 */
	int notificationId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();

		String name = intent.getStringExtra("name");
		String status = intent.getStringExtra("status");

		// A missing status shows as "null"; the time uses the pattern yyyy-MM-dd HH:mm.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon)
				.setContentTitle(name)
				.setContentText(status + " at " + dateFormat.format(date));
		// Creates an explicit intent for an Activity in your app
		Intent in = new Intent(context, LeftAndRightActivity.class);

		// NEW_TASK is required when starting an activity from a non-activity context.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		in.putExtra("recordId", intent.getStringExtra("id"));
		in.putExtra("recordName", name);
		in.putExtra("moduleName", intent.getStringExtra("moduleName"));
		in.putExtra("moduleLabel", intent.getStringExtra("moduleLabel"));
		notificationId = intent.getStringExtra("id").hashCode();
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, in, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = mBuilder.build();
		// This assignment replaces any flags the builder set; auto cancel removes the notification
		// when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.contentIntent = resultPendingIntent;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, notification);

	}
}
